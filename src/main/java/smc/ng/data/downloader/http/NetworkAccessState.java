/*
 * Reports whether the device has a usable network, a check HttpConnection.connect makes before
 * opening each connection.
 */
package smc.ng.data.downloader.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ng.custom.util.debug.QLLog;

import smc.ng.AndroidFactory;

public class NetworkAccessState {
	
	private static final String TAG = NetworkAccessState.class.getSimpleName();
	private static NetworkAccessState access = null;

	/** 获取当前实例 */
	public static NetworkAccessState getInstance() {
		// The one instance is created on the first call and reused after that.
		if (access == null) {
			access = new NetworkAccessState();
		}
		return access;

	}
	
	public boolean isNetWorkValid(){
		
		// Queried again on every call, so the result follows current connectivity. When there is
		// no active network, it returns false rather than throwing.
		ConnectivityManager manger = (ConnectivityManager) AndroidFactory.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manger.getActiveNetworkInfo();
		boolean isvalid = (info  != null) ? info.isAvailable(): false;
		
		QLLog.i(TAG, isvalid ? "当前网络可用":"当前网络不可用");
		
		return isvalid;
	}
	
}
