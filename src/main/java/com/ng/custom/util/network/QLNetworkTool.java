/*
 * Static helpers that ask ConnectivityManager for the active connected network and report whether
 * it is WiFi or mobile, give its generation as a short name, and read the system default proxy
 * host and port.
 */
package com.ng.custom.util.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 网络状态工具
 */
public class QLNetworkTool {

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return null;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// An active network that is not connected counts as none, so each helper then reports no
		// network.
		return info != null && info.isConnected() ? info : null;
	}

	/**
	 * 是否连接WIFI
	 */
	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 是否连接移动网络
	 */
	public static boolean isMobileConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/**
	 * 是否设置了代理
	 */
	public static boolean isProxy(Context context) {
		// A null or empty default host means no proxy.
		return !TextUtils.isEmpty(getProxyHost(context));
	}

	@SuppressWarnings("deprecation")
	public static String getProxyHost(Context context) {
		// The host comes from the system-wide default proxy setting, not from the context.
		return android.net.Proxy.getDefaultHost();
	}

	@SuppressWarnings("deprecation")
	public static int getProxyPort(Context context) {
		return android.net.Proxy.getDefaultPort();
	}

	/**
	 * 网络类型名称：wifi、2g、3g、4g，无网络返回none
	 */
	public static String getNetworkName(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null) {
			return "none";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		// Any mobile subtype not listed here, including unknown ones, is reported as 3g; e.g. UMTS
		// or HSPA give 3g, while LTE gives 4g.
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return "2g";
		case TelephonyManager.NETWORK_TYPE_LTE:
			return "4g";
		default:
			return "3g";
		}
	}
}
