/*
 * Reports one viewing to the pms-service play-log endpoint as a GET sent on a new thread, with
 * nothing returned to the caller.
 */
package com.jalnefen.pms.controller;

import android.net.Uri;

import java.net.HttpURLConnection;
import java.net.URL;

import smc.ng.data.Public;

public class VideoPlayLogController {

	/**
	 * 记录一次观看（开始、结束时间），不等结果
	 */
	public static void save(final int contentId, final int contentType, final String sectionId, final String userId, final String startTime,
			final String endTime, final String channelId) {
		// Uri.Builder encodes each query value; a null sectionId, userId or channelId is left out,
		// while startTime and endTime are appended unchecked.
		Uri.Builder b = Uri.parse(Public.getUrl("/pms-service/play/play_log_save")).buildUpon();
		b.appendQueryParameter("portalId", "1");
		b.appendQueryParameter("contentId", String.valueOf(contentId));
		b.appendQueryParameter("contentType", String.valueOf(contentType));
		if (sectionId != null)
			b.appendQueryParameter("sectionId", sectionId);
		if (userId != null)
			b.appendQueryParameter("userId", userId);
		b.appendQueryParameter("startTime", startTime);
		b.appendQueryParameter("endTime", endTime);
		if (channelId != null)
			b.appendQueryParameter("channelId", channelId);
		final String url = b.build().toString();
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					// Reading the status code is what sends the request; the body is ignored, and
					// any exception, such as a 10-second connect or read timeout, is dropped.
					conn.getResponseCode();
					conn.disconnect();
				} catch (Exception e) {
				}
			}
		}.start();
	}
}
