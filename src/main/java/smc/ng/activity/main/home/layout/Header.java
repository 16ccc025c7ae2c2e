/*
 * Builds one home-tab section block: a banner image with a title on top and, for every show mode
 * except 2, a grid of further items beneath it. The constructor assembles the views, wires them in
 * init, then requests the section's content list. When the reply arrives, its first item fills the
 * banner and the rest go to a ContentAdapter that renders the grid. A click on the banner or on a
 * grid cell hands that item's type, section ID, item ID and visit path to PlayerManager.play.
 */
package smc.ng.activity.main.home.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import org.json.simple.JSONObject;

import smc.ng.activity.main.home.layout.adapter.ContentAdapter;
import smc.ng.data.Public;
import smc.ng.data.manager.PlayerManager;
import smc.ng.data.pojo.SectionContentInfo;
import smc.ng.data.pojo.SectionInfo;
import smc.ng.yuetv.a.R;

public class Header {

	private Context context;
	private QLAsyncImage asyncImage;

	private int type;
	private View view;
	private ImageView banner;
	private TextView bannerName;
	/**
	 * init and the reply handler both test this for null, so in mode 2 no grid adapter is ever
	 * created.
	 */
	private TableView list; // 内容布局是box时，没有list布局
	private ContentAdapter contentAdapter;

	public Header(Context context, QLAsyncImage asyncImage, SectionInfo info) {
		this.context = context;
		this.asyncImage = asyncImage;
		this.type = info.getShowmode();
		// Mode 2 uses the inflated header alone; any other mode stacks that header above a
		// TableView inside a vertical LinearLayout.
		if (2 == type) {
			view = View.inflate(context, R.layout.home_tab_layout_header, null);
		} else {
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(0, 0, 0, 15);
			// 为上部区域创建视图
			View headerView = View.inflate(context, R.layout.home_tab_layout_header, null);
			headerView.setPadding(20, 20, 20, 0);
			layout.addView(headerView);
			// 为下部区域创建视图
			list = new TableView(context);
			list.setPadding(20, 0, 0, 0);
			list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			layout.addView(list);
			// 赋值
			view = layout;
		}
		// init must run before the request: it looks up the banner views and creates the adapter
		// that the reply callback writes into.
		init();
		getSectionContentInfo(info.getId()); // 根据分类ID获取数据
	}

	private void init() {
		banner = (ImageView) view.findViewById(R.id.banner);
		bannerName = (TextView) view.findViewById(R.id.name);
		bannerName.setPadding(20, 10, 0, 5);
		bannerName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
		if (list != null) {
			// Mode 3 gets two columns and every other mode gets three.
			if (3 == type) {
				list.setNumColumns(2);
			} else {
				list.setNumColumns(3);
			}
			contentAdapter = new ContentAdapter(context, asyncImage, type);
			list.setAdapter(contentAdapter);
			list.setOnItemClickListener(new TableView.OnItemClickListener() {
				@Override
				public void onItemClick(View arg0, int position) {
					// position indexes the adapter's list, which no longer holds the banner item,
					// so cell 0 is the second result from the server.
					SectionContentInfo info = contentAdapter.getItem(position);
					PlayerManager.play(context, info.getType(), info.getSectionId(), info.getId(), info.getVisitPath());
				}
			});
		}
	}

	public View getView() {
		return view;
	}

	/**
	 * 获取栏目内容数据，第一项作为横幅，其余交给列表
	 * @param sectionId 栏目ID
	 */
	private void getSectionContentInfo(int sectionId) {
		QLHttpUtil httpGet = new SMCHttpGet(context);
		httpGet.setUrl(Public._getUrl("/topic-service/section/contentList.to?portal=2"));
		HashMap<String,Object> entity = new HashMap<String,Object>();
		// Asks for up to 1000 items starting at 1 in a single request, so the section is loaded in
		// one page with no paging.
		entity.put("start", 1);
		entity.put("limit", 1000);
		entity.put("portalId", Public.portalId);
		entity.put("id", sectionId);
		httpGet.setEntity(entity);
		httpGet.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply httpReply) {
				JSONObject result = QLJsonUtil.doJSONObject(httpReply.getReplyMsgAsString());
				if (result != null) {
					// "[]" is passed as the fallback text for a missing field.
					String jsonObject = QLJsonUtil.doString(result.get("jsonObject"), "[]");
					// This local list shadows the TableView field of the same name for the rest of
					// the callback.
					final List<SectionContentInfo> list = Public.getGson().fromJson(jsonObject, new TypeToken<List<SectionContentInfo>>() {}.getType());
					if (list != null && !list.isEmpty()) {
						final SectionContentInfo content = list.get(0);
						// The banner is requested wider than a grid cover: with coverWidth 300,
						// 300 / 0.75 gives 400 pixels, and height 0 is passed to the URL helper.
						int width = new Double(Public.coverWidth / 0.75).intValue();
						asyncImage.loadImage(Public._addParamsToImageUrl(content.getCover(), width, 0), new QLAsyncImage.ImageCallback() {
							@Override
							public void imageLoaded(Bitmap bitmap, String imageUrl) {
								// A failed load leaves the banner showing whatever it showed
								// before.
								if (bitmap != null) {
									banner.setImageBitmap(bitmap);
								}
							}
						});
						banner.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								PlayerManager.play(context, content.getType(), content.getSectionId(), content.getId(), content.getVisitPath());
							}
						});
						bannerName.setText(list.get(0).getShowName());
						// Drops the banner item so the grid starts from the second result; in mode
						// 2 contentAdapter is null and these remaining items are not shown
						// anywhere.
						list.remove(0);
						if (contentAdapter != null) {
							contentAdapter.setInfos(list);
							contentAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		});
	}
}
