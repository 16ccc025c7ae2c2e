/*
 * Chooses playable stream URLs for a broadcast channel. getBroadcastResource filters the channel's
 * resources and keeps one entry per name, as maps with the keys name, url and streamProtocol.
 * getBestestUrl probes those URLs in list order on a background thread and passes the first
 * reachable one, or null, to the callback. isValidable performs each probe; getRealUrl only logs
 * the response code, final URL and content type.
 */
package com.ng.activity.player;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import com.jalnefen.pms.core.pojo.BroadcastChannel;
import com.jalnefen.pms.core.pojo.BroadcastResource;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.ql.utils.debug.QLLog;

public class VideoMediasFilter {
	/**
	 * Returns null rather than an empty list when the channel has no resources or none pass the
	 * filter.
	 */
	public static List<Map<String, String>> getBroadcastResource(BroadcastChannel channelInfo, int resType){
		List<Map<String, String>> ress = null;
		if(channelInfo.getResources() != null && !channelInfo.getResources().isEmpty()){
			List<BroadcastResource> list = new ArrayList<BroadcastResource>();
			for(BroadcastResource res:channelInfo.getResources()){
				if(res.getResType() == resType){
					// Keeps only resources with operator 2 whose name is not the one excluded
					// literal.
					if(res.getOperator() == 2){
						if(!"流畅".equals(res.getResName())){
							list.add(res);
						}
					}
				}
			}
			
			if(list.size() != 0){
				ress = new ArrayList<Map<String,String>>();
				for(BroadcastResource res:list){
					boolean bool = true;
					// For one name, the lowest streamProtocol wins and a tie keeps the earlier
					// entry: A/3 then A/1 gives A/1, and a later A/2 is dropped.
					for(int i=0, size=ress.size();i < size ;i++){
						Map<String, String> map = ress.get(i);
						if(map.get("name").equals(res.getResName())){
							if(res.getStreamProtocol() < Integer.parseInt(map.get("streamProtocol"))){
								bool = true;
							}else{
								bool = false;
							}
							if(bool){
								// The loop stops right after the removal, so the shifted indexes
								// are never read; the replacement is appended at the end, which
								// can change the list order.
								ress.remove(i);
							}
							break;
						}
					}
					if(bool){
						Map<String, String> map = new HashMap<String, String>();
						map.put("name", res.getResName());
						map.put("url", res.getResUrl());
						// Stored as a decimal string and parsed back when a later resource with
						// the same name is compared.
						map.put("streamProtocol", ""+res.getStreamProtocol());
						ress.add(map);
					}
				}
			}
		}
		return ress;
	}
	
	public interface OnBestestUrlResult{
		public void onResult(String url);
	}
	
	public static void getRealUrl(String strUrl) {
		HttpURLConnection conn = null;
		try {
			URL url = new URL(strUrl);
			conn = (HttpURLConnection) url.openConnection();
			int responseCode = conn.getResponseCode();
			String realurl = conn.getURL().toString();
			QLLog.e("code: "+responseCode+" url: "+realurl + "mimeType: "
					+ conn.getContentType());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
	
	public static String isValidable(String strUrl) {
		QLLog.e("资源检查 :" + strUrl);
		HttpURLConnection conn = null;
		try {
			URL url = new URL(strUrl);
			conn = (HttpURLConnection) url.openConnection();
			// Only a 200 response counts as valid; any other code, a timeout or an exception
			// returns null.
			conn.setRequestProperty("Accept-Encoding","gzip,deflate");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.connect();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				QLLog.e("这个资源没问题  :" + strUrl);
				return strUrl;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		QLLog.e("这个资源有问题  :" + strUrl);
		return null;
	}
	
	@SuppressLint("NewApi")
	public static void getBestestUrl(final List<Map<String, String>> ress, final OnBestestUrlResult callback){
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				// URLs are probed one by one, so each unreachable URL can take up to both
				// 10-second timeouts before the next is tried.
				for(Map<String, String> res:ress){
					String url = res.get("url");
					String result = isValidable(url);
					if(result != null){
						return result;
					}
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(String result) {
				// This runs on the main thread; result is null when no URL passed.
				callback.onResult(result);
				super.onPostExecute(result);
			}
		};
		if(Build.VERSION.SDK_INT >= 11){
			// On API 11 and later a new cached pool is used instead of the default executor, so
			// the probe is not queued behind other tasks.
			task.executeOnExecutor(Executors.newCachedThreadPool());
		}else{
			task.execute();
		}
	}
}
