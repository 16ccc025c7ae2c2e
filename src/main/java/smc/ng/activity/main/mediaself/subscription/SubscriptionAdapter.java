/*
 * Binds self-media subscription rows to list views and handles the subscribe and unsubscribe
 * button on each row. Row sizes come from the screen width, computed once in the constructor. A
 * button tap checks for a logged-in user, changes the icon straight away, and calls btnSubscribe.
 * When the server answers, btnSubscribe removes or marks the item, or restores the icon on
 * failure. The `subscribed` flag is not used for rendering; the activity uses it to track which
 * list is shown.
 */
package smc.ng.activity.main.mediaself.subscription;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.util.Listener;
import com.ng.custom.util.image.QLAsyncImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import smc.ng.data.Public;
import smc.ng.data.Publics;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.MediaSelfSubscribe;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.activity.MyLoginActivity;
import smc.ng.fristvideo.views.CircularImage;
import smc.ng.yuetv.a.R;

public class SubscriptionAdapter extends BaseAdapter {

	private Context context;
	private QLAsyncImage asyncImage;

	/**
	 * Backing rows. setDatas replaces this reference, while addDatas, clearDatas and a successful
	 * unsubscribe modify the current list in place.
	 */
	private List<MediaSelfSubscribe> datas;
	// 控件布局参数
	private int imgSide;
	/**
	 * At 720px wide, imgSide is 135px, iconSide is 20px and autoSide is 40px.
	 */
	private int iconSide;
	private int autoSide;
	// 自媒体订阅数
	private float followCount;
	/**
	 * Which list the activity is showing. Rows use each item's own subscribed flag instead.
	 */
	private boolean subscribed;

	public SubscriptionAdapter(Context context, QLAsyncImage asyncImage) {
		this.context = context;
		this.asyncImage = asyncImage;
		datas = new ArrayList<MediaSelfSubscribe>();

		int width = Public.getScreenWidthPixels(context);
		imgSide = (int) (width * 0.1875);
		iconSide = (int) (width * 0.028);
		autoSide = (int) (width * 0.056);
	}

	public void setDatas(List<MediaSelfSubscribe> datas) {
		this.datas = datas;
	}

	public void addDatas(List<MediaSelfSubscribe> datas) {
		// Appends to whatever list setDatas last supplied; the caller must call
		// notifyDataSetChanged.
		this.datas.addAll(datas);
	}

	/**
	 * 清除数据
	 */
	public void clearDatas() {
		// Unlike setDatas and addDatas, this notifies the list itself so the rows vanish
		// immediately.
		this.datas.clear();
		notifyDataSetChanged();
	}

	public boolean isSubscribed() {
		return subscribed;
	}

	public void setSubscribed(boolean subscribed) {
		this.subscribed = subscribed;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public MediaSelfSubscribe getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they change when an item is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String, View> tag = null;
		// The row's views are kept in a map keyed by name. A new row is inflated whenever there is
		// no convertView or it carries no such map.
		if (convertView == null || (tag = (HashMap<String, View>) convertView.getTag()) == null) {
			convertView = View.inflate(context, R.layout.item_mediaself_subscription, null);
			tag = new HashMap<String, View>();

			View img = convertView.findViewById(R.id.img);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) img
					.getLayoutParams();
			layoutParams.width = imgSide;
			layoutParams.height = imgSide;
			// These margins are raw pixels and do not scale with the screen.
			layoutParams.setMargins(20, 30, 0, 30);

			View certification = convertView.findViewById(R.id.certification);
			layoutParams = (RelativeLayout.LayoutParams) certification.getLayoutParams();
			layoutParams.width = autoSide;
			layoutParams.height = autoSide;

			layoutParams = (RelativeLayout.LayoutParams) convertView.findViewById(R.id.text_panel)
					.getLayoutParams();
			layoutParams.height = imgSide;
			layoutParams.setMargins(20, 30, 20, 0);

			View btnSubscribe = convertView.findViewById(R.id.btn_subscribe);
			layoutParams = (RelativeLayout.LayoutParams) btnSubscribe.getLayoutParams();
			layoutParams.width = imgSide;
			// The button is as wide as the portrait and about 0.43 of its height; at imgSide 135
			// that is 57px.
			layoutParams.height = (int) (imgSide * 0.4286);
			layoutParams.setMargins(20, 0, 20, 0);

			TextView name = (TextView) convertView.findViewById(R.id.name);
			name.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26px);
			TextView describe = (TextView) convertView.findViewById(R.id.describe);
			describe.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26px);
			TextView subscribeCount = (TextView) convertView.findViewById(R.id.subscribe_count);
			subscribeCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26px);
			Drawable drawable = context.getResources().getDrawable(R.drawable.img_subscribe_count);
			drawable.setBounds(0, 0, iconSide, iconSide);
			subscribeCount.setCompoundDrawables(drawable, null, null, null);

			tag.put("img", img);
			tag.put("certification", certification);
			tag.put("name", name);
			tag.put("describe", describe);
			tag.put("subscribeCount", subscribeCount);
			tag.put("btnSubscribe", btnSubscribe);
		}
		final MediaSelfSubscribe item = datas.get(position);
		CircularImage img = (CircularImage) tag.get("img");
		// The placeholder is set and the old image cleared first, so a reused row does not show
		// another account's portrait. Loading is skipped when the head image is empty.
		img.setBackgroundResource(R.drawable.img_mediaself_portrait);
		img.setImageDrawable(null);
		if (!TextUtils.isEmpty(item.getHeadImg())) {
			Publics.glideImage(context, item.getHeadImg(),
					R.drawable.img_mediaself_portrait, img);
		}
		Public.setCertificationIcon((ImageView) tag.get("certification"), item.getAutoName());
		((TextView) tag.get("name")).setText(item.getName());
		((TextView) tag.get("describe")).setText(item.getDescription());

		// 超过9999时以万为单位，保留1位小数
		followCount = item.getFollowCount();

		if (followCount > 9999) {
			// Counts above 9999 are truncated, not rounded, to one decimal in units of ten
			// thousand. For example, 12345 gives 12 / 10.0 = 1.2, shown as "1.2万人订阅"; 9999 stays
			// "9999人订阅".
			followCount = ((int) followCount) / 1000 / 10.0f;
			((TextView) tag.get("subscribeCount")).setText(followCount + "万人订阅");
		} else {
			((TextView) tag.get("subscribeCount")).setText((int) followCount + "人订阅");
		}
		final ImageView btnSubscribe = (ImageView) tag.get("btnSubscribe");
		// The button is tagged with the item id so the async callback can tell whether the button
		// still shows the same item.
		btnSubscribe.setTag(item.getId());
		if (item.isSubscribed()) {
			// A subscribed item shows the unsubscribe image, and an unsubscribed item shows the
			// subscribe image.
			btnSubscribe.setImageResource(R.drawable.btn_subscribe_unsubscribe);
		} else {
			btnSubscribe.setImageResource(R.drawable.btn_subscribe_subscribe);
		}
		btnSubscribe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 是否登录用户
				final UserInfo loginUser = UserManager.getInstance().getLoginedUserInfo();
				// Unsubscribing asks for confirmation first; subscribing does not. In both cases
				// the icon is flipped before the request, and btnSubscribe reverts it on failure.
				if (null != loginUser) {
					if (item.isSubscribed()) {
						Public.showDialog(context, "是否取消订阅该用户？", new Listener<Boolean, Void>() {
							@Override
							public void onCallBack(Boolean data, Void arg1) {
								if (data) {
									btnSubscribe.setImageResource(R.drawable.btn_subscribe_subscribe);
									btnSubscribe(item, btnSubscribe, loginUser);
								}
							}
						});
					} else {
						btnSubscribe.setImageResource(R.drawable.btn_subscribe_unsubscribe);
						btnSubscribe(item, btnSubscribe, loginUser);
					}
				} else {
					// With no logged-in user, the toast explains why and the login screen opens
					// instead of a request being sent.
					Toast.makeText(context, "请登录后使用订阅功能", Toast.LENGTH_LONG).show();
					context.startActivity(new Intent(context, MyLoginActivity.class));
				}
			}
		});
		return convertView;
	}

	/**
	 * 订阅按钮操作。
	 */
	private void btnSubscribe(final MediaSelfSubscribe item, final ImageView btnSubscribe, UserInfo loginUser) {
		// Asks the server for the opposite of the item's current state. The item's flag still
		// holds the state from before the tap, and the callback branches on it.
		Public.subscribeMediaSelf(context, !item.isSubscribed(), loginUser, item.getId(),
				new Listener<Boolean, Void>() {
					@Override
					public void onCallBack(Boolean data, Void arg1) {
						if (item.isSubscribed()) {
							if (data) {
								// A successful unsubscribe removes the row rather than clearing
								// its flag.
								datas.remove(item);
								notifyDataSetChanged();
								Toast.makeText(context, "退订\"" + item.getName() + "\"成功!", Toast.LENGTH_SHORT).show();
							} else {
								// The icon is restored only if the button's tag still equals this
								// item's id; a tag that does not parse becomes 0.
								if (item.getId() == Public.parseInt(btnSubscribe.getTag().toString(),
										0)) {
									btnSubscribe.setImageResource(R.drawable.btn_subscribe_unsubscribe);
								}
								Toast.makeText(context, "退订\"" + item.getName() + "\"失败!", Toast.LENGTH_SHORT).show();
							}
						} else {
							if (data) {
								// Marking the item subscribed makes the next tap offer to
								// unsubscribe.
								item.setSubscribed(true);
								Toast.makeText(context, "订阅\"" + item.getName() + "\"成功!", Toast.LENGTH_SHORT).show();
							} else {
								if (item.getId() == Public.parseInt(btnSubscribe.getTag().toString(),
										0)) {
									btnSubscribe.setImageResource(R.drawable.btn_subscribe_subscribe);
								}
								Toast.makeText(context, "订阅\"" + item.getName() + "\"失败!", Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
	}
}
