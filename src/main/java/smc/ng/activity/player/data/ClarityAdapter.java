/*
 * Keeps a list of clarity entries, each a map with name and url keys, and picks the URL to play
 * from them. Selection prefers the entry whose name matches the stored quality preference, then
 * the entry named 高清, then the first entry. The no-argument getVideoUrl also records the chosen
 * index and notifies listeners, and the callback variant appends the sec parameter before handing
 * the URL back.
 */
package smc.ng.activity.player.data;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import com.ng.custom.util.Listener;
import com.ng.custom.util.debug.QLLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import smc.ng.data.Public;
import smc.ng.helpers.PrefsHelper;

public class ClarityAdapter {
	
	public static final String KEY_NAME = "name";
	public static final String KEY_URL = "url";
	public static final String KEY_STREAM_PROTOCOL = "streamProtocol";
	/**
	 * Static, so the index last picked by any instance's getVideoUrl() is shared by all instances;
	 * it is 4 before any pick.
	 */
	public static int KEY_Name_varl = 4 ;
	
	private Context context;
	private List<Map<String, String>> resources;
	private int selectPosition = 0;
	private List<Listener<Integer, Integer>> listeners;
	
	public ClarityAdapter(Context context) {
		this.context = context;
		resources = new ArrayList<Map<String,String>>();
		listeners = new ArrayList<Listener<Integer,Integer>>();
	}
	
	public String getVideoUrl() {
		QLLog.e("ClarityAdapter", "getVideoUrl()");
		String url = "";
		if (resources==null || resources.size()<1) return url;
		// From here null means no match yet, and a matching entry whose url value is absent also
		// leaves null, so the next fallback still runs.
		url = null;
		String definition = new PrefsHelper(context).getQualityAsString();
		for (int i = 0; i < resources.size(); i++) {
			Map<String, String> map = resources.get(i);
			QLLog.e("ClarityAdapter", definition+" : "+i+" : "+map.get(KEY_NAME));
			if (definition.equals(map.get(KEY_NAME))) {
				url = map.get(KEY_URL);
				setSelectPosition(i);
				KEY_Name_varl = i;
				break;
			}
		}
		if (url == null) {
			for (int i = 0; i < resources.size(); i++) {
				Map<String, String> map = resources.get(i);
				QLLog.e("ClarityAdapter", "高清 : "+i+" : "+map.get(KEY_NAME));
				if ("高清".equals(map.get(KEY_NAME))) {
					url = map.get(KEY_URL);
					setSelectPosition(i);
					KEY_Name_varl = i;
					break;
				}
			}
		}
		if (url == null) {
			url = resources.get(0).get(KEY_URL);
			KEY_Name_varl = 0;
			setSelectPosition(0);
		}
		QLLog.e("ClarityAdapter", "selectPosition is "+selectPosition);
		QLLog.e("ClarityAdapter", "url is "+url);
		return url;
	}
	
	/**
	 * Makes the same three-step choice on the given list, but it neither moves selectPosition,
	 * notifies listeners nor touches KEY_Name_varl.
	 */
	public String getVideoUrl(List<Map<String, String>> resources) {
		QLLog.e("ClarityAdapter", "getVideoUrl(List<Map<String, String>> resources)");
		String url = "";
		if (resources==null || resources.size()<1) return url;
		url = null;
		String definition = new PrefsHelper(context).getQualityAsString();
		for (int i = 0; i < resources.size(); i++) {
			Map<String, String> map = resources.get(i);
			QLLog.e("ClarityAdapter", definition+" : "+i+" : "+map.get(KEY_NAME));
			if (definition.equals(map.get(KEY_NAME))) {
				url = map.get(KEY_URL);
				break;
			}
		}
		if (url == null) {
			for (int i = 0; i < resources.size(); i++) {
				Map<String, String> map = resources.get(i);
				QLLog.e("ClarityAdapter", "高清 : "+i+" : "+map.get(KEY_NAME));
				if ("高清".equals(map.get(KEY_NAME))) {
					url = map.get(KEY_URL);
					break;
				}
			}
		}
		if (url == null) {
			url = resources.get(0).get(KEY_URL);
		}
		return url;
	}
	
	/**
	 * Adds sec with '?' or '&' depending on whether a query already exists, then replaces every
	 * [msisdn] with 9 followed by the current milliseconds, so a.m3u8?x=1 becomes
	 * a.m3u8?x=1&sec=S.
	 */
	public String addParamToUrl(String url) {
        String player_sec = Public.getPlayerSec(url);
        if (url.indexOf("?")!=-1) {
			url += "&sec="+player_sec;
		} else {
			url += "?sec="+player_sec;
		}
        if (url.indexOf("[msisdn]")!=-1) {
			url = url.replace("[msisdn]", "9"+System.currentTimeMillis());
		}
        return url;
    }
	
	@SuppressLint("NewApi")
	public void getVideoUrl(Context context, final GetVideoUrlCallBack callBack) {
		// With no entries the callback gets an empty string only when the context is an Activity
		// that is not finishing; otherwise it is called synchronously with the decorated URL.
		if (resources==null 
				|| resources.size() < 1) {
			if (context!=null 
					&& context instanceof Activity
					&& !((Activity)context).isFinishing()
					&& callBack != null) {
				callBack.callBack("");
			}
		} else {
			String url = addParamToUrl(getVideoUrl());
			if (callBack != null) {
				callBack.callBack(url);
			}
		}
	}
	
	public int getSelectPosition() {
		return selectPosition;
	}

	public void setSelectPosition(int selectPosition) {
		// Listeners receive the old index and then the new one before the field changes, and they
		// are called even when the index is unchanged.
		for (Listener<Integer, Integer> listener : listeners) {
			listener.onCallBack(this.selectPosition, selectPosition);
		}
		this.selectPosition = selectPosition;
	}
	
	public void addListener(Listener<Integer, Integer> listener) {
		listeners.add(listener);
	}
	
	public void setData(List<Map<String, String>> resources) {
		this.resources = resources;
	}
	
	public boolean isEmpty() {
		return resources.isEmpty();
	}
	
	public Map<String, String> getResourcesAt(int position) {
		return resources.get(position);
	}
	
	public int resourcesSize() {
		return resources.size();
	}
	
	public interface GetVideoUrlCallBack {
		void callBack(String url);
	}
	
}
