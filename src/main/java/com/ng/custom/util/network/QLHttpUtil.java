/*
 * Base for HTTP requests: callers set the URL, parameters and options, then startConnection runs
 * the subclass's connect on a pool of five threads shared by all instances and posts one
 * QLHttpReply to the main thread. The query is the raw entity string if set, otherwise the encoded
 * map. With caching on, a successful body is saved to a file named by the MD5 of url and query,
 * and a failed request falls back to that file when notifyUseCache is also set. The reply code is
 * the one recorded by the last readReply call, or 0 if none was reached.
 */
package com.ng.custom.util.network;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.ng.custom.util.MD5;
import com.ng.custom.util.debug.QLLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求基类<br>
 * 请求在后台线程执行(HttpURLConnection)，结果在主线程回调，每次请求回调一次
 */
public abstract class QLHttpUtil {
	/** 当前类名称 **/
	private final String tag = QLHttpUtil.class.getSimpleName();
	/** 线程池 **/
	private static final ExecutorService executor = Executors.newFixedThreadPool(5);

	protected Context context;
	/** 请求名称(日志用) **/
	protected String name;
	protected String url;
	/** 编码 **/
	protected String charset = "UTF-8";
	/** 请求参数 **/
	protected Map<String, ? extends Object> params;
	/** 已拼好的参数串 k=v&k=v **/
	protected String entityText;
	/** 是否使用缓存(网络失败时返回缓存内容) **/
	protected boolean useCache = true;
	/** 当缓存可用时是否通知 **/
	protected boolean notifyUseCache = true;
	/** 连网超时时间(毫秒) **/
	protected int connectionTimeOut = 15 * 1000;
	/** 最近一次请求的HTTP状态码，未收到时为0 **/
	private int replyCode;

	public QLHttpUtil(Context context) {
		this.context = context;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@SuppressWarnings("unchecked")
	public void setEntity(Map<?, ?> params) {
		this.params = (Map<String, ? extends Object>) params;
		// Map and string bodies are exclusive; setting one clears the other, so later steps see
		// only one source.
		this.entityText = null;
	}

	public void setEntity(String entity) {
		this.entityText = entity;
		this.params = null;
	}

	public void setUseCache(boolean useCache) {
		this.useCache = useCache;
	}

	public void setNotifyUseCache(boolean notifyUseCache) {
		this.notifyUseCache = notifyUseCache;
	}

	public void setConnectionTimeOut(int connectionTimeOut) {
		this.connectionTimeOut = connectionTimeOut;
	}

	protected String getLogName() {
		return "[" + name + "] ";
	}

	/**
	 * 参数编码为 k=v&k=v
	 */
	protected String encodeParams(Map<String, ? extends Object> params) throws UnsupportedEncodingException {
		StringBuilder builder = new StringBuilder();
		if (params != null) {
			for (String key : params.keySet()) {
				Object value = params.get(key);
				if (value != null) {
					if (builder.length() > 0) {
						builder.append('&');
					}
					// Only the value is URL-encoded and the key goes in as given; null values are
					// skipped with no separator added.
					builder.append(key).append('=').append(URLEncoder.encode(value.toString(), charset));
				}
			}
		}
		return builder.toString();
	}

	/**
	 * 执行请求(后台线程)
	 *
	 * @param query
	 *            编码后的参数串
	 * @return 返回内容，失败返回null
	 */
	protected abstract String connect(String query) throws IOException;

	protected HttpURLConnection openConnection(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Connect and read timeouts share one value, 15 seconds by default.
		conn.setConnectTimeout(connectionTimeOut);
		conn.setReadTimeout(connectionTimeOut);
		conn.setUseCaches(false);
		return conn;
	}

	/**
	 * 读取返回内容，非2xx返回null
	 */
	protected String readReply(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		// Recorded before the 2xx check, so a failing status still reaches the reply.
		replyCode = code;
		QLLog.i(tag, getLogName() + "code : " + code);
		if (code < 200 || code >= 300) {
			return null;
		}
		InputStream in = conn.getInputStream();
		try {
			return new String(readBytes(in), charset);
		} finally {
			in.close();
		}
	}

	private static byte[] readBytes(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		// Copies in 4096-byte chunks until the stream ends.
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	/**
	 * 开始请求，结果在主线程回调
	 */
	public void startConnection(final QLHttpResult result) {
		// Bound to the main looper, so the callback runs on the main thread whatever thread calls
		// this method.
		final Handler handler = new Handler(Looper.getMainLooper());
		executor.execute(new Runnable() {
			@Override
			public void run() {
				String body = null;
				String query = null;
				// Cleared on each run, so a request that fails before any response reports 0
				// rather than an older code.
				replyCode = 0;
				try {
					query = entityText != null ? entityText : encodeParams(params);
					QLLog.i(tag, getLogName() + "url : " + url + " params : " + query);
					body = connect(query);
				} catch (Exception e) {
					// Any failure, from encoding through connect, leaves body null so the cache
					// step below can supply one.
					QLLog.e(tag, getLogName() + e);
				}
				if (useCache) {
					// The key includes the query, so the same URL with different parameters uses a
					// separate file; if encoding failed, the query part reads "null".
					File cacheFile = getCacheFile(url + "?" + query);
					if (body != null) {
						writeCache(cacheFile, body);
					} else if (notifyUseCache) {
						body = readCache(cacheFile);
					}
				}
				QLLog.i(tag, getLogName() + "reply : " + body);
				final QLHttpReply reply = new QLHttpReply();
				// A non-null body with a non-2xx code can only have come from the cache.
				reply.setReplyMsg(body);
				reply.setCode(replyCode);
				handler.post(new Runnable() {
					@Override
					public void run() {
						onCallBack(reply, result);
					}
				});
			}
		});
	}

	/**
	 * 回调(主线程)
	 */
	public void onCallBack(QLHttpReply reply, QLHttpResult result) {
		if (result != null) {
			result.reply(reply);
		}
	}

	private File getCacheFile(String key) {
		// Without a context there is no cache file, and the read and write helpers then do
		// nothing.
		if (context == null) {
			return null;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "android/data/" + context.getPackageName() + "/cache/network");
		return new File(dir, MD5.encode(key.getBytes()));
	}

	private void writeCache(File file, String body) {
		if (file == null) {
			return;
		}
		try {
			// Creates the cache directory on first write; any failure is only logged.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(body.getBytes(charset));
			} finally {
				out.close();
			}
		} catch (Exception e) {
			QLLog.e(tag, getLogName() + "缓存写入失败 : " + e);
		}
	}

	private String readCache(File file) {
		// A missing file or a read error yields null, the same as having no cache.
		if (file == null || !file.isFile()) {
			return null;
		}
		try {
			FileInputStream in = new FileInputStream(file);
			try {
				QLLog.i(tag, getLogName() + "使用缓存");
				return new String(readBytes(in), charset);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
