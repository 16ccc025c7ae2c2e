/*
 * BaseAdapter that draws one row per BroadcastChannel in the live list. The constructor sizes
 * everything from the screen width. getView inflates a row once, caches its child views in a
 * HashMap kept as the row's tag, and binds the channel on every call. Binding covers the
 * screenshot, logo, program names and times, a progress bar, and the favorite and schedule
 * buttons. The column fee settings from setLiveColum are copied onto each channel and passed to
 * PlayerManager, which decides the VIP badge. Buttons get tag 1 for VIP and 0 otherwise, and their
 * click handlers read that tag back. setDatas must be called before rows are drawn.
 */
package smc.ng.activity.main.live;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.view.textview.MarqueeTextView;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import smc.ng.activity.player.data.VideoInfo;
import smc.ng.data.Public;
import smc.ng.data.Publics;
import smc.ng.data.manager.FavoriteManager;
import smc.ng.data.manager.PlayerManager;
import smc.ng.data.pojo.BroadcastChannel;
import smc.ng.data.pojo.live.SectionInfo;
import smc.ng.yuetv.a.R;

public class LiveContentAdapter extends BaseAdapter {

	private Context context;
	private QLAsyncImage asyncImage;

	private List<BroadcastChannel> datas;

	private RelativeLayout.LayoutParams params;
	private LinearLayout.LayoutParams lparams;

	/**
	 * All in pixels, from the screen width. On a 1080-pixel screen: progress bar 10 high,
	 * screenshot 359 by 269, fee badge 115 square, logo 54 square.
	 */
	private int width, progressBarHeight, imgWidth, imgHeight, logoSide, feeFlagSide;

	/**
	 * Defaults to 2 and a null tag until setLiveColum supplies the column configuration.
	 */
	private int columnFeeFlag = 2;
	private String columnFeeFlag_tag;

	private SectionInfo sectionInfo;

	/**
	 * When set, a row whose program times cannot be parsed shows a full progress bar instead of an
	 * empty one.
	 */
	private boolean radio;

	public LiveContentAdapter(Context context, QLAsyncImage asyncImage, SectionInfo sectionInfo) {
		this.context = context;
		this.asyncImage = asyncImage;
		this.sectionInfo = sectionInfo;

		width = Public.getScreenWidthPixels(context);
		progressBarHeight = (int) (width * 0.01);
		imgWidth = (int) (width * 0.333);
		imgHeight = (int) (imgWidth * (3 / 4f));
		feeFlagSide = (int) (width / 9.375);
		logoSide = width / 20;
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the channel; callers must index getDatas() to get the
		// channel.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final BroadcastChannel channel = datas.get(position);
		HashMap<String, View> hashMap = null;
		// Inflates a new row when there is nothing to recycle, or when the recycled view's tag is
		// not the cached view map.
		if (convertView == null || (hashMap = (HashMap<String, View>) convertView.getTag()) == null) {
			convertView = View.inflate(context, R.layout.item_live_channel, null);

			final ImageView screenshotView = (ImageView) convertView.findViewById(R.id.screenshot);
			// The params fields are scratch space. Each LayoutParams object is edited in place, so
			// sizes take effect at the first layout without calling setLayoutParams.
			params = (RelativeLayout.LayoutParams) screenshotView.getLayoutParams();
			params.width = imgWidth;
			params.height = imgHeight;
			// The screenshot view is hidden but still gets an image below, so it is ready if
			// shown.
			screenshotView.setVisibility(View.GONE);


			View dividerLine = convertView.findViewById(R.id.divider_line);
			params = (RelativeLayout.LayoutParams) dividerLine.getLayoutParams();
			params.setMargins((int) (width * 0.04), 0, 0, 0);


			//等级，等级标签
			final View feeFlagView = convertView.findViewById(R.id.fee_flag);
			params = (RelativeLayout.LayoutParams) feeFlagView.getLayoutParams();
			params.width = feeFlagSide;
			params.height = feeFlagSide;


			View rightLayout = convertView.findViewById(R.id.right_panel);
			params = (RelativeLayout.LayoutParams) rightLayout.getLayoutParams();
			params.height = (int) (imgHeight * 0.85);
			params.setMargins((int) (width * 0.035), 0, 20, 0);

			//头部layout
			LinearLayout layoutParent = (LinearLayout) rightLayout.findViewById(R.id.channel_layout);
			lparams = (LinearLayout.LayoutParams) layoutParent.getLayoutParams();
			lparams.height = logoSide;
			lparams.setMargins((int) (width * 0.01), 0, 0, 0);


			//标识
			final ImageView logoView = (ImageView) rightLayout.findViewById(R.id.logo);
			lparams = (LinearLayout.LayoutParams) logoView.getLayoutParams();
			lparams.width =logoSide;
			lparams.height = logoSide;

			//频道名称
			final TextView channel_name = (TextView) rightLayout.findViewById(R.id.channel_name);
			channel_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30px);
			lparams = (LinearLayout.LayoutParams) channel_name.getLayoutParams();

			//vip标识
			final ImageView vip_iv = (ImageView) rightLayout.findViewById(R.id.vip_iv);
			lparams = (LinearLayout.LayoutParams) vip_iv.getLayoutParams();
			lparams.width = (int) (width * 0.05);
			lparams.height = (int) (width * 0.03);

			//以下layout
			LinearLayout next_layout = (LinearLayout) rightLayout.findViewById(R.id.next_layout);
			lparams = (LinearLayout.LayoutParams) next_layout.getLayoutParams();
			lparams.height = logoSide;
			lparams.setMargins((int) (width * 0.01), 0, 0, 0);

			//收藏按钮
			final TextView collectBtn = (TextView) convertView.findViewById(R.id.collect_live_btn);
			collectBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_24px);
			// Both buttons share one size: on a 1080-pixel screen about 157 by 73 pixels.
			collectBtn.getLayoutParams().width = (int) (width / 6.85);
			collectBtn.getLayoutParams().height = (int) (width / 14.75);
			collectBtn.setGravity(Gravity.CENTER);


			//节目单按钮
			final TextView programBtn = (TextView) convertView.findViewById(R.id.program_live_btn);
			programBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_24px);
			programBtn.getLayoutParams().width = (int) (width / 6.85);
			programBtn.getLayoutParams().height = (int) (width / 14.75);
			programBtn.setGravity(Gravity.CENTER);


			//播放实时
			final View proView = rightLayout.findViewById(R.id.propress);
			// Replaces the bar's params entirely: full parent width, height one percent of the
			// screen width.
			proView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, progressBarHeight));

			//正在播放时间
			final TextView now_time = (TextView) rightLayout.findViewById(R.id.now_time);
			now_time.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26px);

			final TextView now_name = (TextView) rightLayout.findViewById(R.id.now_name);
			now_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26px);

			final TextView next_time = (TextView) rightLayout.findViewById(R.id.next_time);
			next_time.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26px);

			final TextView next_name = (TextView) rightLayout.findViewById(R.id.next_name);
			next_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26px);

			// Keys in this map are the lookup names used in the binding code below and must match
			// them exactly.
			hashMap = new HashMap<String, View>();
			hashMap.put("screenshot", screenshotView);
			hashMap.put("feeFlag", feeFlagView);
			hashMap.put("logo", logoView);


			hashMap.put("channel_name", channel_name);

			hashMap.put("now_time", now_time);
			hashMap.put("now_name", now_name);
			hashMap.put("next_time", next_time);
			hashMap.put("next_name", next_name);
			hashMap.put("progress", proView);
			hashMap.put("vip_iv", vip_iv);

			hashMap.put("collect_live_btn", collectBtn);
			hashMap.put("program_live_btn", programBtn);

			convertView.setTag(hashMap);
		}

		//用来判断截图是否加载到
		class IsObtain{
			boolean obtain = false;
		}
		final IsObtain isObtain = new IsObtain();

		final ImageView screenshotView = (ImageView) hashMap.get("screenshot");
		String url = Public.addParamsToImageUrl(channel.getScreenshotURL(), Public.coverWidth, 0);
		// The URL is stored as the view's tag so a late image for a recycled row is ignored. The
		// callback sets the bitmap only when its URL still equals the current tag.
		screenshotView.setTag(url);
		// A null return from loadImage shows the placeholder until the callback delivers the
		// bitmap.
		if (asyncImage.loadImage(screenshotView.getTag().toString(), new QLAsyncImage.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap imageBitmap,String url) {
				if (imageBitmap != null && url.equals(screenshotView.getTag().toString())) {
					screenshotView.setImageBitmap(imageBitmap);
					isObtain.obtain = true;
				}
			}
		}) == null) {
			screenshotView.setImageResource(R.drawable.img_nodata_loading_small);
		}

		// 频道标识
		ImageView logoView = (ImageView) hashMap.get("logo");
		Publics.glideImage(context, channel.getChannelLogo(), R.drawable.img_nodata_loading_small, logoView);

		if (channel.getFeeFlag() == 0) {
			hashMap.get("feeFlag").setVisibility(View.VISIBLE);
		}else {
			hashMap.get("feeFlag").setVisibility(View.INVISIBLE);
		}
		// Writes the column settings into the shared channel object, so every channel in the list
		// carries them after it is shown.
		channel.setColumnFeeFlag_tag(columnFeeFlag_tag);
		channel.setColumnFeeFlag(columnFeeFlag);
		hashMap.get("feeFlag").setVisibility(View.GONE);

		// 频道名称
		((TextView) hashMap.get("channel_name")).setText(channel.getChannelName());
		// 正在播放
		TextView now_time = (TextView) hashMap.get("now_time");
		if (TextUtils.isEmpty(channel.getProgramPlayingStartTime())) {
			now_time.setText("");
		}
		MarqueeTextView now_name = (MarqueeTextView) hashMap.get("now_name");
		if (TextUtils.isEmpty(channel.getProgramPlaying())) {
			now_name.setText("");
		} else {
			if (!now_name.getText().equals(channel.getProgramPlaying())) {
				// Programs longer than 10 characters show the first 10 plus "...". For example, a
				// 14-character title shows 10 characters and the ellipsis.
				if (channel.getProgramPlaying().length() > 10) {
					now_name.setText(channel.getProgramPlaying().substring(0, 10)+"...");
				} else {
					now_name.setText(channel.getProgramPlaying());
				}
			}
		}
		// 下次播放
		TextView next_time = (TextView) hashMap.get("next_time");
		if (!TextUtils.isEmpty(channel.getProgramPlayingStartTime())) {

			next_time.setText(Publics.getPlayingSrartTime(channel.getProgramPlayingStartTime()));
		}
		TextView next_name = (TextView) hashMap.get("next_name");
		if (!TextUtils.isEmpty(channel.getProgramPlaying())) {
			// This line allows 12 characters before truncating. The placeholder text appears only
			// when the program name is empty.
			if (channel.getProgramPlaying().length() > 12) {

				next_name.setText(TextUtils.isEmpty(channel.getProgramPlaying())?"暂无节目预告":channel.getProgramPlaying().substring(0, 12)+"...");
			} else {
				next_name.setText(TextUtils.isEmpty(channel.getProgramPlaying())?"暂无节目预告":channel.getProgramPlaying());
			}
		} else {
			next_name.setText("暂无节目预告");
		}
		ProgressBar pro = (ProgressBar) hashMap.get("progress");
		// Reset first because rows are reused; the value stays 0 on a parse failure unless radio
		// is set.
		pro.setProgress(0);
		try {
			// Parsing a null or badly formatted time throws, which sends control to the catch
			// below. No time text or progress is set in that case.
			Date playingStartTime = Public.formatter.parse(channel.getProgramPlayingStartTime());
			Date playingEndTime = Public.formatter.parse(channel.getProgramNextStartTime());

			// Overwrites the text set earlier with the start time in the short time format.
			next_time.setText(Public.formatterTime.format(playingStartTime));

			// Elapsed share of the slot from this program's start to the next program's start. For
			// example, a start of 20:00, a next start of 21:00 and a current time of 20:15 give
			// 25.
			pro.setProgress((int) (((double) (Public.currentTimeMillis() - playingStartTime.getTime()) / (playingEndTime.getTime() - playingStartTime.getTime())) * 100));
		} catch (Exception e) {
			if (radio) {
				pro.setProgress(pro.getMax());
			}
			Log.getStackTraceString(e);
		}

		//收藏按钮
		final TextView collectBtn = (TextView) hashMap.get("collect_live_btn");
		//节目单按钮
		final TextView programBtn = (TextView) hashMap.get("program_live_btn");
		// Favorite state is looked up by channel name, not id.
		if (FavoriteManager.getInstance().isFavorite(channel.getChannelName())) {
			collectBtn.setText("已收藏");
		} else {
			collectBtn.setText("收藏");
		}

		collectBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					VideoInfo videoInfo = new VideoInfo(context,sectionInfo.getId(),channel.getId(),4);
					// The tag is 1 or 0, set below on every bind. A failure anywhere in the
					// favorite call is reported as a busy-system toast.
					int favoriteStatus = (Integer) v.getTag();
					videoInfo.favorite(context,channel.getChannelName(),channel.getChannelLogo(),favoriteStatus,null, collectBtn);
				} catch (Exception e) {
					Toast.makeText(context, "系统繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
				}
			}
		});

		ImageView vip_iv = (ImageView) hashMap.get("vip_iv");
		// PlayerManager is told the column tag, the column flag and the channel's fee flag. The
		// next line reads back the VIP decision that this call produces, so the two calls must
		// stay together and in this order.
		PlayerManager.setDemandFeeFlag_tag(columnFeeFlag_tag,columnFeeFlag,channel.getFeeFlag());
		if(PlayerManager.getDemandFeeFlag()){
			//展示VIP标识
			collectBtn.setTag(1);
			programBtn.setTag(1);
			vip_iv.setVisibility(View.VISIBLE);
		}else{
			//不展示VIP标识
			collectBtn.setTag(0);
			programBtn.setTag(0);
			vip_iv.setVisibility(View.GONE);
		}

		//点击事件
		programBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
							// Passes the same VIP tag as the favorite button so the schedule
							// screen gets the fee state.
							PlayerManager.playLiveProgram(context,channel.getChannelName(), sectionInfo.getId(),channel.getId(),channel.getChannelLogo(),(Integer) v.getTag());

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});


		return convertView;
	}

	/**
	 * Only replaces the reference; the caller must still call notifyDataSetChanged for the list to
	 * redraw.
	 */
	public void setDatas(List<BroadcastChannel> datas) {
		this.datas = datas;
	}

	public List<BroadcastChannel> getDatas() {
		return datas;
	}
	public void setRadio(boolean radio){
		this.radio = radio;
	}

	/**
	 * 设置直播收费栏位配置
	 * @param columnFeeFlag_tag
	 * @param columnFeeFlag
	 */
	public void setLiveColum(String columnFeeFlag_tag, int columnFeeFlag){
		// Affects rows bound after this call, because getView copies these values onto each
		// channel as it is drawn.
		this.columnFeeFlag = columnFeeFlag;
		this.columnFeeFlag_tag = columnFeeFlag_tag;
	}
}
