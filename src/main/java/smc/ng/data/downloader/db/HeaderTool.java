/*
 * Converts a task's connection headers to and from JSON text for the header column. The build
 * method turns the map into a JSON object string. The parse method reads such a string and adds
 * each key back into a Downloader.
 */
package smc.ng.data.downloader.db;

import android.text.TextUtils;

import com.ng.custom.util.debug.QLLog;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import smc.ng.data.downloader.core.Downloader;

public class HeaderTool {
	
	private static final String TAG = HeaderTool.class.getSimpleName();
	
	public static String buildRequestProperty(HashMap<String, String> connProperties) {
		String result = "{}";
		
		// A null or empty map gives "{}", so the column always holds valid JSON.
		if (connProperties != null && !connProperties.isEmpty()) {
			JSONObject object = new JSONObject(connProperties);
			result = object.toString();
			QLLog.i(TAG, "result:"+result);
		}
		
		return result;
	}

	public static void parseRequestProperty(Downloader downloadTask,
			String header) {
	
		// An empty or null column leaves the task's headers unset.
		if (!TextUtils.isEmpty(header)) {
			try {
				Object obj = new JSONTokener(header).nextValue();
				JSONObject object = (JSONObject)obj;
				Iterator<String> iterator = object.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();
					// Each value is read as a string and merged through setConnProperty, which
					// creates the map on first use.
					downloadTask.setConnProperty(key, object.getString(key));
				}
			} catch (JSONException e) {
				// Malformed JSON is logged and skipped, so the task keeps whatever headers were
				// added before the error.
				e.printStackTrace();
			}
		}
			
	}
	
}
