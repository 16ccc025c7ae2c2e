/*
 * Runs one HTTP request as a Runnable: run checks the network, opens and sets up the connection,
 * sends any body, then hands a 2xx response stream to a subclass through handleResponse. Progress
 * and errors go to the listener with the request's UUID, and state moves from 0 to 1 to 2. The
 * connection and response stream sit in fields so close can release them. Subclasses supply the
 * three handle methods.
 */
package smc.ng.data.downloader.http;

import com.ng.custom.util.debug.QLLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class HttpConnection implements Runnable {

	private static final String TAG = HttpConnection.class.getSimpleName();

	private String name = "";
	
	/**
	 * -1 until run starts; run then sets 0 for connecting, 1 for connected and 2 for ended.
	 */
	protected int state = -1;

	protected HttpRequest request = null;
	protected HttpConnectionListener listener = null;
	protected HttpURLConnection connection = null;

	protected InputStream inputStream = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public void run() {
		// Stays true unless connect returns, so the finally below closes and calls
		// handleConnectingFail on each connect failure. Those catch blocks return, so the later
		// finally and handleConnectionFinished do not run then, and state stays 0.
		boolean hasException = true;

		state = 0; // connecting

		if (listener != null) {
			listener.onConnecting(request.getUUID());
		}

		try {
			connect();
			hasException = false;
		} catch (NetWorkInvalidException e) {
			e.printStackTrace();
			if (listener != null) {
				// network invalid
				listener.onError(100, request.getUUID());
			}
			return;

		} catch (MalformedURLException e) {
			e.printStackTrace();
			if (listener != null) {
				// invalid address
				listener.onError(101, request.getUUID());
			}
			return;

		} catch (IOException e) {
			e.printStackTrace();
			if (listener != null) {
				// connecting failed
				listener.onError(102, request.getUUID());
			}
			return;

		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				// connecting failed
				listener.onError(102, request.getUUID());
			}
			return;
		} finally {
			QLLog.i(TAG, "finally hasException " + hasException);
			if (hasException) {
				close();
				handleConnectingFail();
			}
		}

		state = 1; // connected

		if (listener != null) {
			listener.onConnected(request.getUUID());
		}

		try {

			if (request.getData() != null && request.getData().length > 0) {
				QLLog.i(TAG, "send data");
				sendData(request.getData());
			}

			int responseCode = connection.getResponseCode();
			QLLog.i(TAG, "responseCode " + responseCode);

			// Integer division keeps only the hundreds digit: 200 and 206 give 2 and are handled,
			// while 304 and 404 give 3 and 4 and are reported as error 103.
			if (responseCode / 100 == 2) {
				handleResponse(getInputStream(), responseCode);
			} else {
				if (listener != null) {
					// response status is not 2xx
					listener.onError(103, request.getUUID());
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onError(104, request.getUUID());
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onError(104, request.getUUID());
			}
		} finally {

			QLLog.i(TAG, " run end ");

			state = 2; // end

			// Runs after success and after any send or read error, and releases the stream stored
			// by getInputStream.
			close();
			
			handleConnectionFinished();
		}
	}

	public HttpURLConnection connect() throws MalformedURLException, IOException, NetWorkInvalidException {

		QLLog.i(TAG, name + " connect");

		if (!NetworkAccessState.getInstance().isNetWorkValid()) {
			QLLog.i(TAG, "NetWorkInvalid");
			throw new NetWorkInvalidException();
		}

		URL url = new URL(request.getUrl());
		try {
			connection = (HttpURLConnection) url.openConnection();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		connection.setRequestMethod(request.getMethod());
		// Output is enabled only for POST, so that sendData can write the body through
		// getOutputStream.
		if ("POST".equalsIgnoreCase(request.getMethod())) {
			connection.setDoInput(true);
			connection.setDoOutput(true);
		}

		HashMap<String, String> headers = request.getHeaders();

		if (headers != null && !headers.isEmpty()) {
			Iterator<Map.Entry<String, String>> iter = headers.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				connection.setRequestProperty(entry.getKey(), entry.getValue());
			}
		}

		// Both connecting and reading wait up to 60000 ms before failing with an IOException.
		connection.setConnectTimeout(60 * 1000);
		connection.setReadTimeout(60 * 1000);

		try {
			connection.connect();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}

		QLLog.i(TAG, name + " connected");

		return connection;
	}

	protected void sendData(byte[] data) throws IOException {
		QLLog.i(TAG, "POST send data");
		OutputStream out = connection.getOutputStream();
		out.write(data);
		out.flush();
		out.close();
	}

	public InputStream getInputStream() throws IOException {
		// Kept in the field so that close can close it.
		inputStream = connection.getInputStream();
		return inputStream;
	}

	/**
	 * Disconnects in the finally so the connection is released even if closing the stream throws.
	 * Both fields are set to null, so a second call does nothing.
	 */
	public void close() {

		QLLog.i(TAG, "close ---- ");

		try {

			if (inputStream != null) {
				inputStream.close();
				inputStream = null;
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {

			if (connection != null) {
				connection.disconnect();
				connection = null;
			}

		}
	}

	public abstract void handleResponse(InputStream inputStream, int responseCode) throws IOException;
	
	public abstract void handleConnectingFail();
	
	public abstract void handleConnectionFinished();
	
}
