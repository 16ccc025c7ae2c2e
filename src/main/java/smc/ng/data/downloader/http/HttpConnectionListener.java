/*
 * Each callback names the request by its uuid; onError also passes a numeric code.
 */
package smc.ng.data.downloader.http;

/**
 * 连接状态回调
 */
public interface HttpConnectionListener {

	void onConnecting(String uuid);

	void onConnected(String uuid);

	void onError(int code, String uuid);

}
