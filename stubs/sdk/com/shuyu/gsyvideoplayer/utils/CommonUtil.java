// Stand-in for GSYVideoPlayer's CommonUtil: activity lookup, navigation keys, Wi-Fi state, action/status bar hiding.
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

public class CommonUtil {

	public static Activity scanForActivity(Context context) {
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				return (Activity) context;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}
		return null;
	}

	public static AppCompatActivity getAppCompActivity(Context context) {
		Activity activity = scanForActivity(context);
		return activity instanceof AppCompatActivity ? (AppCompatActivity) activity : null;
	}

	public static void showNavKey(Context context, int systemUiVisibility) {
		Activity activity = scanForActivity(context);
		if (activity != null) {
			activity.getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
		}
	}

	public static void hideNavKey(Context context) {
		Activity activity = scanForActivity(context);
		if (activity != null) {
			activity.getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static void hideSupportActionBar(Context context, boolean actionBar, boolean statusBar) {
		if (actionBar) {
			AppCompatActivity activity = getAppCompActivity(context);
			if (activity != null && activity.getSupportActionBar() != null) {
				activity.getSupportActionBar().hide();
			}
		}
		if (statusBar) {
			Activity activity = scanForActivity(context);
			if (activity != null) {
				activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}
	}
}
