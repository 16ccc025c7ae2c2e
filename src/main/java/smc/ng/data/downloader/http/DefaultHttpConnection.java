/*
 * Reads a whole successful HTTP response body into one byte array and hands it to the listener's
 * onResponse. The connecting, sending and status checks are inherited from HttpConnection.run,
 * which calls handleResponse only for 2xx codes and closes the stream afterwards.
 */
package smc.ng.data.downloader.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/****
 * 以字节数组的形式返回请求数据
 */
public class DefaultHttpConnection extends HttpConnection {
	
	public DefaultHttpConnection(HttpRequest request){
		this(request,null);
	}

	/**
	 * The listener is kept in the inherited field, and handleResponse casts it back to
	 * DefaultHttpConnectionListener. With null, the body is still read but dropped.
	 */
	public DefaultHttpConnection(HttpRequest req, DefaultHttpConnectionListener listener) {

		this.request = req;
		this.listener = listener;

	}

	@Override
	public void handleResponse(InputStream inputStream, int responseCode)
			throws IOException {
		byte[] data = readAll(inputStream);
		
		if (listener != null) {
			((DefaultHttpConnectionListener)listener).onResponse(data);
		}
	}

	@Override
	public void handleConnectingFail() {

	}

	@Override
	public void handleConnectionFinished() {
	}
	
	
	/**
	 * Copies the stream in chunks of up to 4096 bytes until read returns -1. A 10000-byte body
	 * comes back as a 10000-byte array, and an empty stream gives a zero-length array. The input
	 * stream is left open here.
	 */
	protected static byte[] readAll(InputStream inputStream) throws IOException {

		byte[] buff = new byte[4096];
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		int len = 0;

		while ((len = inputStream.read(buff)) != -1) {
			output.write(buff, 0, len);
		}
		
		byte[] outBuff = output.toByteArray();
		
		output.flush();
		output.close();
		
		return outBuff;

	}

}
