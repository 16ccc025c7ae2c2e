/*
 * Adds to the connection callbacks one that delivers the whole response body.
 */
package smc.ng.data.downloader.http;

/**
 * 以字节数组返回请求数据
 */
public interface DefaultHttpConnectionListener extends HttpConnectionListener {

	void onResponse(byte[] data);

}
