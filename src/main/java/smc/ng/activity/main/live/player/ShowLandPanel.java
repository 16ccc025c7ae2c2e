/*
 * Builds two full-screen overlay panels for the landscape player: a settings panel whose two image
 * switches read and toggle global flags in Publics, and a share panel listing share targets. The
 * caller constructs it with the player, a Context and the screen width, then calls
 * initSettingPanel or initSharePanel before reading that panel through its getter. Switch and icon
 * sizes are fractions of the stored screen width.
 */
package smc.ng.activity.main.live.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ng.custom.share.ShareApps;
import com.ng.custom.share.ShareEditActivity;

import java.util.HashMap;

import smc.ng.activity.inform.InformActivity;
import smc.ng.activity.player.data.VideoInfo;
import smc.ng.data.Public;
import smc.ng.data.Publics;
import smc.ng.yuetv.a.R;

/**
 * 
 * 全屏播放下分享和设置的面板。
 *
 */
public class ShowLandPanel {
	

	// 设置面板上用到的控件
	private ImageView btnWifiAutoSwitch;			// wifi自动播放按钮
	private ImageView btnNowifiRemindSwitch;		// 移动网络播放提醒按钮
	
	
	/**
	 * 分享和设置面板
	 */
	private View settingPanel;
	/**
	 * Returns null until initSettingPanel has run; each later call to initSettingPanel replaces
	 * the view returned here.
	 */
	public View getSettingPanel(){
		return settingPanel != null ? settingPanel : null;
	}
	
	private View sharePanel;
	/**
	 * Null until initSharePanel is called, and replaced by each later call.
	 */
	public View getSharePanel(){
		return sharePanel != null ? sharePanel : null;
	}
	
	
	/**
	 * Only stores the values; no view is built here. The context stored here is also what
	 * ShareAdapter uses to build its ShareApps.
	 */
	public ShowLandPanel(LiveVideoPlayer liveVideoPlayer, Context context, int screenW){	
		this.liveVideoPlayer = liveVideoPlayer;
		this.context = context;
		this.screenWidth = screenW;
		
	}
	
	/**
	 * 初始化设置面版
	 */
	public void initSettingPanel(){

		// Inflated with no parent, so the -1, -1 (MATCH_PARENT) FrameLayout params set next take
		// effect only once the caller adds the view to a FrameLayout.
		settingPanel = View.inflate(context, R.layout.video_seting, null);
		settingPanel.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
		settingPanel.setPadding(30, 30, 30, 30);
		
		TextView playerSettingText = (TextView) settingPanel.findViewById(R.id.player_setting_text);
		playerSettingText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
		playerSettingText.setText("播放设置");
		
		TextView btnWifiAutoText = (TextView) settingPanel.findViewById(R.id.btn_wifi_auto_text);
		btnWifiAutoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
		btnWifiAutoText.setText("WIFI环境自动播放");
		
	
		btnWifiAutoSwitch = (ImageView) settingPanel.findViewById(R.id.btn_wifi_auto_switch);
		// Switch size follows the screen width rather than resources: on a 1080-pixel-wide screen
		// this gives 216 by 54 pixels.
		btnWifiAutoSwitch.getLayoutParams().width = (int) (screenWidth * 0.2);
		btnWifiAutoSwitch.getLayoutParams().height = (int) (screenWidth * 0.05);
		// The image starts out matching the stored flag, so the panel shows the current setting
		// each time it is built.
		btnWifiAutoSwitch.setImageResource(Publics.isWifiAutoPlaying() ? R.drawable.btn_switch_press : R.drawable.btn_switch_default);

		
		
		TextView btnNowifiRemindText = (TextView) settingPanel.findViewById(R.id.btn_nowifi_remind_text);
		btnNowifiRemindText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
		btnNowifiRemindText.setText("移动网络播放提醒");
		
		btnNowifiRemindSwitch = (ImageView) settingPanel.findViewById(R.id.btn_nowifi_remind_switch);
		btnNowifiRemindSwitch.getLayoutParams().width = (int) (screenWidth * 0.2);
		btnNowifiRemindSwitch.getLayoutParams().height = (int) (screenWidth * 0.05);
		btnNowifiRemindSwitch.setImageResource( Publics.isMobileTip() ? R.drawable.btn_switch_press : R.drawable.btn_switch_default);
		
		
		
		btnWifiAutoSwitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is read again on each tap instead of being cached, so each tap flips
				// whatever value Publics holds at that moment and the image follows it.
				if(Publics.isWifiAutoPlaying()){
					btnWifiAutoSwitch.setImageResource(R.drawable.btn_switch_default);
					Publics.setWifiAuto(false);
				}
				else{
					btnWifiAutoSwitch.setImageResource(R.drawable.btn_switch_press);	
					Publics.setWifiAuto(true);
				}
			}
		});
		
		
		
		btnNowifiRemindSwitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(Publics.isMobileTip()){
					// The player is told directly as well, keeping its tip state equal to the
					// stored flag for the current playback.
					liveVideoPlayer.setNeedShowWifiTip(false);
					btnNowifiRemindSwitch.setImageResource(R.drawable.btn_switch_default);	
					Publics.setMobileTip(false);
				}
				else{
					liveVideoPlayer.setNeedShowWifiTip(true);
					btnNowifiRemindSwitch.setImageResource(R.drawable.btn_switch_press);
					Publics.setMobileTip(true);
				}
				
			}
		});
		
		
		
		
		
		
		
	}

	public void initSharePanel(final VideoInfo videoInfo){

		sharePanel = View.inflate(context, R.layout.video_player_landscape_share_panel, null);
		sharePanel.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
		TextView shareText = (TextView) sharePanel.findViewById(R.id.share_text);
		shareText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
		shareText.setText("分享至");
		((LinearLayout.LayoutParams)shareText.getLayoutParams()).bottomMargin = 15;
		
		shareAdapter = new ShareAdapter();
		shareList = (ListView) sharePanel.findViewById(R.id.share_list);
		shareList.setAdapter(shareAdapter);
		

		shareList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


				// Positions 4 and 5 are handled here; every other position is passed to
				// ShareApps.share with the same index, so the order of entries in ShareApps
				// decides which target each row means.
				switch(position){

				case 4: 
					Intent intent = new Intent(view.getContext(), ShareEditActivity.class);
					// The share info goes to the editor as a JSON string under the key share_info.
					intent.putExtra("share_info", Public.getGson().toJson(videoInfo.getShareInfo(context)));
					context.startActivity(intent);
					break;
				case 5: 
					// The id and content type come from the query of the share URL; for example a
					// URL ending in ?id=12&contentType=3 gives videoId 12 and videoType 3, with 0
					// passed to Public.parseInt as the fallback.
					Uri uri = Uri.parse(videoInfo.getShareInfo((context)).getUrl());
					intent = new Intent(view.getContext(), InformActivity.class);
					intent.putExtra("videoId", Public.parseInt(uri.getQueryParameter("id"), 0));
					intent.putExtra("videoType", Public.parseInt(uri.getQueryParameter("contentType"), 0));
					intent.putExtra("video_name", videoInfo.getShareInfo((context)).getName(false));
					context.startActivity(intent);
					
					break;
				default:

					shareAdapter.shareApps.share(position, videoInfo.getShareInfo(context));
					break;
				}
			}});
	}



	/**
	 * Each row index is used directly as the ShareApps index for both the icon and the name.
	 */
	private class ShareAdapter extends BaseAdapter{

		private ShareApps shareApps = new ShareApps(context, false);

		@Override
		public int getCount() {
			// One fewer row than ShareApps has, so the last ShareApps entry gets no row: with 7
			// entries, rows 0 to 5 appear.
			return shareApps.getCount() - 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HashMap<String, View> viewHolder = null;

			if(convertView != null){
				// The tag holds a map of the img and text views; a recycled view without such a
				// tag is dropped and a fresh row is inflated.
				viewHolder = (HashMap<String, View>) convertView.getTag();

			}

			if(viewHolder == null){

				convertView = View.inflate(context, R.layout.item_video_player_landscape_share, null);
				TextView text = (TextView) convertView.findViewById(R.id.text);
				text.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
				((LinearLayout.LayoutParams) text.getLayoutParams()).setMargins(30, 15, 0, 15);
				View img = convertView.findViewById(R.id.img);
				((LinearLayout.LayoutParams) img.getLayoutParams()).setMargins(0, 15, 0, 15);
				// The icon is a square one tenth of the screen width, 108 pixels on a 1080-wide
				// screen.
				img.getLayoutParams().width = (int) (screenWidth * 0.1);
				img.getLayoutParams().height = (int) (screenWidth * 0.1);
				viewHolder = new HashMap<String, View>();
				viewHolder.put("img", img);
				viewHolder.put("text", text);
				convertView.setTag(viewHolder);
			}

			((ImageView)viewHolder.get("img")).setImageResource(shareApps.getAppIcon(position));
			((TextView)viewHolder.get("text")).setText(shareApps.getAppName(position));

			return convertView;
		}
	}





	/**
	 * 分享列表
	 */
	private ListView shareList;
	/**
	 * Created by initSharePanel; the item click listener also uses it to reach its ShareApps.
	 */
	private ShareAdapter shareAdapter;


	private Context context;
	
	private LiveVideoPlayer liveVideoPlayer;
	
	int screenWidth;
}
