/*
 * Handles links opened with the app's custom URI scheme: reads the target's ids from the query,
 * releases any running player, and dispatches by content type. Live content is sent to
 * MainActivity with a channel reservation and the activity closes at once. Other types are handed
 * to PlayerManager, and when the user comes back to this activity it brings MainActivity forward
 * and closes. Intents without the scheme or data close immediately.
 */
package smc.ng.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import smc.ng.activity.main.live.ChannelInfoManager;
import smc.ng.data.Public;
import smc.ng.data.manager.PlayerManager;
import smc.ng.data.pojo.ReserveInfo;
import smc.ng.player.VideoPlayer;
import smc.ng.yuetv.a.R;

/**
 * 浏览器请求Activity
 */
public class WebOpenActivity extends Activity {
	/**
	 * True once a non-live link is dispatched; onRestart then redirects to the main screen.
	 */
	private boolean wait;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Toast.makeText(this, getResources().getString(R.string.app_name)+"启动中...", Toast.LENGTH_SHORT).show();
		
		Intent intent = getIntent();
		// 判断该请求为指定的请求并请求有传递Schema拦截Url
		if ("egdtv.yuetv".equals(intent.getScheme()) && intent.getData() != null) {
			Uri uri = getIntent().getData();
			// 获取目标的信息ID
			int id = Public.parseInt(uri.getQueryParameter("id"), 0);
			// 获取目标的内容类型
			int type = Public.parseInt(uri.getQueryParameter("contentType"), 0);
			// 获取目标的栏目ID
			int sectionId = Public.parseInt(uri.getQueryParameter("sectionId"), 0);
			int feeflag = Public.parseInt(uri.getQueryParameter("feeflag"), 0);
			int albumId = Public.parseInt(uri.getQueryParameter("albumId"), 0);
			
			wait = true;
			if (!VideoPlayer.isRelease())
				VideoPlayer.release();
			
			switch (type) {
			// 点播
			case 111:
				PlayerManager.playDemand(this, 17, 1, sectionId, id);
				break;
			// 直播
			case 4:
				// Live content is handled by the main screen, so no redirect is needed on return.
				wait = false;
				// 重定向Intent到主页面，并将操作移动到Task顶部
				Intent channel = new Intent(WebOpenActivity.this, MainActivity.class);
				channel.putExtra("TAB2", true);
				channel.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				channel.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(channel);
				
				ReserveInfo reserve = new ReserveInfo();
				reserve.setFeeflag(feeflag);
				reserve.setChannelid(id);
				reserve.setSectionid(sectionId);
				// The reservation is left in the shared channel manager before finishing, for the
				// main screen to pick up.
				ChannelInfoManager.getInstance().setReserve(true, reserve);
				
				finish();
				break;
			// 节目单
			case 2:
				PlayerManager.playToAlbum(this, 17, type, sectionId, albumId, true, id, null);
				break;
			default:
				PlayerManager.play(this, type, sectionId, id, null);
				break;
			}
		} else
			finish();
	}
	
	protected void onRestart() {
		super.onRestart();
		// Only links that started playback here redirect; CLEAR_TOP with SINGLE_TOP reuses an
		// existing MainActivity instance.
		if (wait) {
			// 重定向Intent到主页面，并将操作移动到Task顶部
			Intent channel = new Intent(WebOpenActivity.this, MainActivity.class);
			channel.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			channel.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(channel);
			finish();
		}
	}
}
