/*
 * Wraps the "player_settings" SharedPreferences for the video player: a stored quality name and
 * two Wi-Fi related switches. Reads supply defaults, and writes use apply().
 */
package smc.ng.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 播放器设置
 */
public class PrefsHelper {

	private static final String PREFS_NAME = "player_settings";

	private static final String KEY_QUALITY = "quality";
	private static final String KEY_WIFI_AUTO_PLAY = "wifi_auto_play";
	private static final String KEY_NO_WIFI_PLAY_REMIND = "no_wifi_play_remind";

	private SharedPreferences prefs;

	public PrefsHelper(Context context) {
		// The application context is used, so holding a PrefsHelper does not keep an Activity
		// alive.
		prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 清晰度名称，默认"高清"
	 */
	public String getQualityAsString() {
		// Returns "高清" until something else is stored under this key.
		return prefs.getString(KEY_QUALITY, "高清");
	}

	/**
	 * WIFI下自动播放
	 */
	public boolean isWifiAutoPlay() {
		// Defaults to on when never set.
		return prefs.getBoolean(KEY_WIFI_AUTO_PLAY, true);
	}

	public void setWifiAutoPlay(boolean wifiAutoPlay) {
		// apply() writes asynchronously; the new value is readable at once from this same prefs
		// object.
		prefs.edit().putBoolean(KEY_WIFI_AUTO_PLAY, wifiAutoPlay).apply();
	}

	/**
	 * 非WIFI网络播放提醒
	 */
	public boolean isNoWifiPlayRemind() {
		// Defaults to on, so the reminder shows until the user turns it off.
		return prefs.getBoolean(KEY_NO_WIFI_PLAY_REMIND, true);
	}

	public void setNoWifiPlayRemind(boolean noWifiPlayRemind) {
		prefs.edit().putBoolean(KEY_NO_WIFI_PLAY_REMIND, noWifiPlayRemind).apply();
	}

}
