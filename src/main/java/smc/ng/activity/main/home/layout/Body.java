/*
 * Builds one home-page section block from a SectionInfo: a title bar with up to three links to
 * related sections, followed by a content area chosen by showmode. After building the block it
 * loads the section's content list and hands it to the adapter. Mode 10 uses an inflated layout
 * whose five fixed slots are registered with a BodyNoneListAdapter. Modes 6, 8, 11 and 9 use a
 * TableView grid, with a column count and adapter chosen per mode. The adapter field is shared by
 * construction, the grid click handler and the network reply.
 */
package smc.ng.activity.main.home.layout;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;
import com.ng.custom.view.gridview.TableView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

import smc.ng.activity.main.home.layout.adapter.BodyNoneListAdapter;
import smc.ng.activity.main.home.layout.adapter.ContentAdapter;
import smc.ng.activity.main.home.layout.adapter.FMAdapter;
import smc.ng.activity.main.home.layout.adapter.LayoutAdapter;
import smc.ng.activity.main.home.section.SectionActivity;
import smc.ng.data.Public;
import smc.ng.data.manager.PlayerManager;
import smc.ng.data.pojo.SectionContentInfo;
import smc.ng.data.pojo.SectionInfo;
import smc.ng.data.pojo.SectionJson;
import smc.ng.data.pojo.SectionJsonData;
import smc.ng.yuetv.a.R;

public class Body {
	private Context context;
	/**
	 * The section's showmode. Mode 9 selects the icon-style title bar, mode 10 the fixed five-slot
	 * layout, and modes 6, 8, 11 and 9 the grid setups in initList.
	 */
	private int type;
	private LayoutAdapter adapter;
	private TableView list;
	private View view;

	public Body(Context context, QLAsyncImage asyncImage, ViewGroup.LayoutParams layoutParams, SectionInfo sectionInfo) {
		this.context = context;
		this.type = sectionInfo.getShowmode();
		// Supplies the title-bar icon choice and the related-section links.
		SectionJson sectionJson = new SectionJson(sectionInfo.getJsonprameters());
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Mode 9 gives the caller's layout params to the whole block. Every other mode gives them
		// to the title bar only.
		if (9 == type) {
			layout.setLayoutParams(layoutParams);
			layout.addView(createTopBar(sectionInfo.getSectionname(), sectionJson));
		} else {
			layout.addView(createTopBar(layoutParams, sectionInfo.getSectionname(), sectionJson));
		}
		if (10 == type) {
			adapter = new BodyNoneListAdapter(context, asyncImage);
			layout.addView(initView(View.inflate(context, R.layout.home_tab_layout_body, null)));
		} else {
			initList(asyncImage);
			layout.addView(list);
		}
		view = layout;
		// Runs last because the reply hands its data to the adapter chosen above.
		getSectionContentInfo(sectionInfo.getId());
	}

	/**
	 * Title bar for modes other than 9. It shows the section name with one of three left icons,
	 * picked by the icon value 0, 1 or 2, plus the links on the right.
	 */
	@SuppressWarnings("deprecation")
	private View createTopBar(ViewGroup.LayoutParams layoutParams, String name, SectionJson sectionJson) {
		RelativeLayout layout = new RelativeLayout(context);
		layout.setLayoutParams(layoutParams);
		TextView title = new TextView(context);
		title.setTextColor(Color.rgb(69, 69, 69));
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		Drawable leftDrawable = null;
		switch (sectionJson.getIcon()) {
		case 0:
			leftDrawable = context.getResources().getDrawable(R.drawable.img_item_tab_recommend_name);
			break;
		case 1:
			leftDrawable = context.getResources().getDrawable(R.drawable.img_item_tab_recommend_name_praise);
			break;
		case 2:
			leftDrawable = context.getResources().getDrawable(R.drawable.img_item_tab_recommend_name_like);
			break;
		}
		// setCompoundDrawables draws a drawable within its current bounds, so the bounds are set
		// to its minimum size first.
		leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());// 设置边界
		title.setCompoundDrawables(leftDrawable, null, null, null);// 画在左边
		title.setText(name);
		title.setCompoundDrawablePadding(5);
		layout.addView(title);
		createTopBarRight(layout, sectionJson.getDatas());
		return layout;
	}

	/**
	 * Title bar for mode 9: a square icon box beside the name, sized at 5.5% of the screen width.
	 * A 1080 px screen gives 59 px.
	 */
	private View createTopBar(String name, SectionJson sectionJson) {
		int size = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.055);
		RelativeLayout layout = new RelativeLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		LinearLayout wrapLayout = new LinearLayout(context);
		wrapLayout.setOrientation(LinearLayout.HORIZONTAL);
		layout.addView(wrapLayout);
		RelativeLayout icon = new RelativeLayout(context);
		icon.setLayoutParams(new ViewGroup.LayoutParams(size, size));
		wrapLayout.addView(icon);
		TextView div = new TextView(context);
		// A 1 px line half the box height, at the bottom centre of the box. With a size of 59 it
		// is 29 px tall.
		RelativeLayout.LayoutParams divParams = new RelativeLayout.LayoutParams(1, size / 2);
		divParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		divParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		div.setLayoutParams(divParams);
		div.setBackgroundColor(context.getResources().getColor(R.color.app_style));
		icon.addView(div);
		ImageView iconView = new ImageView(context);
		iconView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
		iconView.setScaleType(ImageView.ScaleType.CENTER);
		iconView.setImageResource(R.drawable.img_item_tab_recommend_name);
		// Added after the line, so the icon is drawn on top of it.
		icon.addView(iconView);
		TextView title = new TextView(context);
		// The title gets the box height so that the name lines up with the icon.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, size);
		lp.leftMargin = 5;
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		title.setLayoutParams(lp);
		title.setTextColor(Color.rgb(69, 69, 69));
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		title.setText(name);
		wrapLayout.addView(title);
		createTopBarRight(layout, sectionJson.getDatas());
		return layout;
	}

	/**
	 * Adds up to three related-section links at the right edge, vertically centred and separated
	 * by dividers. Entries past the third are ignored, and a null or empty list adds nothing. A
	 * size above 1 implies a non-empty list, so linearLayout already exists when the dividers are
	 * added.
	 */
	private void createTopBarRight(RelativeLayout layout, List<SectionJsonData> datas) {
		if (datas != null) {
			LinearLayout linearLayout = null;
			if (!datas.isEmpty()) {
				linearLayout = new LinearLayout(context);
				linearLayout.addView(createTextView(datas.get(0)));
			}
			if (datas.size() > 1) {
				linearLayout.addView(createDivider());
				linearLayout.addView(createTextView(datas.get(1)));
			}
			if (datas.size() > 2) {
				linearLayout.addView(createDivider());
				linearLayout.addView(createTextView(datas.get(2)));
			}
			if (linearLayout != null) {
				layout.addView(linearLayout);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				linearLayout.setLayoutParams(layoutParams);
			}
		}
	}

	/**
	 * Each link opens SectionActivity with the link's parent flag and id as extras.
	 */
	private View createTextView(final SectionJsonData data) {
		TextView label = new TextView(context);
		label = new TextView(context);
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
		label.setTextColor(Color.rgb(120, 79, 46));
		label.setText(data.getName());
		label.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, SectionActivity.class);
				intent.putExtra("parent", data.isParent());
				intent.putExtra("id", data.getId());
				context.startActivity(intent);
			}
		});
		return label;
	}

	private View createDivider() {
		TextView div = new TextView(context);
		div.setBackgroundColor(Color.rgb(120, 79, 46));
		// The divider is 1 dp wide and the full row height, with 15 px of space on each side.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Public.dip2px(context, 1), ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.setMargins(15, 0, 15, 0);
		div.setLayoutParams(layoutParams);
		return div;
	}

	/**
	 * Builds the grid for the list modes. The click handler reads the item back from the shared
	 * adapter field by its position and starts playback.
	 */
	private void initList(QLAsyncImage asyncImage) {
		list = new TableView(context);
		list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		list.setOnItemClickListener(new TableView.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// The cast expects every adapter item to be a SectionContentInfo.
				SectionContentInfo info = (SectionContentInfo) adapter.getItem(position);
				PlayerManager.play(context, info.getType(), info.getSectionId(), info.getId(), info.getVisitPath());
			}
		});
		// Mode 6 gets 2 columns and modes 8 and 11 get 3, all with a ContentAdapter and 20 px left
		// padding. Mode 9 gets 1 column with an FMAdapter.
		switch (type) {
		case 6:
			list.setNumColumns(2);
			list.setPadding(20, 0, 0, 0);
			adapter = new ContentAdapter(context, asyncImage, type);
			list.setAdapter(adapter);
			break;
		case 8:
		case 11:
			list.setNumColumns(3);
			list.setPadding(20, 0, 0, 0);
			adapter = new ContentAdapter(context, asyncImage, type);
			list.setAdapter(adapter);
			break;
		case 9:
			list.setNumColumns(1);
			adapter = new FMAdapter(context, asyncImage);
			list.setAdapter(adapter);
			break;
		}
	}

	/**
	 * Prepares the five fixed slots of mode 10 and registers each with the BodyNoneListAdapter, in
	 * the order item, item_top, item_bottom, item_left, item_right.
	 */
	private View initView(View view) {
		view.setPadding(20, 0, 0, 0);
		// The space is 0.10625 / 10 of the screen width, so a 1080 px screen gives 11 px. initItem
		// uses it as a negative right margin on each corner badge.
		int space = (int) (Public.getScreenWidthPixels(context) * 0.10625 / 10);
		View item = initItem(view.findViewById(R.id.item), space, false);
		item.setPadding(0, 30, 0, 0);
		item = initItem(view.findViewById(R.id.item_top), space, true);
		item.setPadding(0, 30, 0, 0);
		item = initItem(view.findViewById(R.id.item_bottom), space, true);
		// The bottom slot is the only one without the 30 px top padding.
		item.setPadding(0, 0, 0, 0);
		item = initItem(view.findViewById(R.id.item_left), space, false);
		item.setPadding(0, 30, 0, 0);
		item = initItem(view.findViewById(R.id.item_right), space, false);
		item.setPadding(0, 30, 0, 0);
		return view;
	}

	/**
	 * In top slots the name sits in a RelativeLayout and the synopsis in a LinearLayout; in the
	 * others both sit in LinearLayouts. These casts must match the parents in the item layouts, or
	 * they throw ClassCastException.
	 */
	private View initItem(View view, int space, boolean top) {
		ImageView img = (ImageView) view.findViewById(R.id.img);
		((RelativeLayout.LayoutParams) img.getLayoutParams()).rightMargin = 20;
		((RelativeLayout.LayoutParams) ((ImageView) view.findViewById(R.id.corner)).getLayoutParams()).rightMargin = -space;
		TextView title = (TextView) view.findViewById(R.id.name);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
		TextView describe = (TextView) view.findViewById(R.id.synopsis);
		describe.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
		if (top) {
			((RelativeLayout.LayoutParams) title.getLayoutParams()).setMargins(0, 10, 20, 0);
			((LinearLayout.LayoutParams) describe.getLayoutParams()).rightMargin = 20;
		} else {
			((LinearLayout.LayoutParams) title.getLayoutParams()).setMargins(0, 10, 20, 0);
			((LinearLayout.LayoutParams) describe.getLayoutParams()).setMargins(0, 10, 20, 0);
		}
		((BodyNoneListAdapter) adapter).addView(view, img, title, describe);
		return view;
	}

	public View getView() {
		return view;
	}

	@SuppressWarnings("unchecked")
	private void getSectionContentInfo(int sectionId) {
		QLHttpUtil http = new SMCHttpGet(context);
		http.setUrl(Public._getUrl("/topic-service/section/contentList.to?portal=2"));
		Map<Object, Object> entity = new HashMap<Object, Object>();
		entity.put("start", 1);
		entity.put("limit", 1000);
		entity.put("portalId", Public.portalId);
		entity.put("id", sectionId);
		http.setEntity(entity);
		http.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				JSONObject rst = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
				if (rst != null) {
					String jsonObject = QLJsonUtil.doString(rst.get("jsonObject"), "[]");
					List<SectionContentInfo> list = Public.getGson().fromJson(jsonObject,
							new TypeToken<List<SectionContentInfo>>() {
							}.getType());
					if (list != null) {
						adapter.setInfos(list);
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	public LayoutAdapter getAdapter() {
		return adapter;
	}
}
