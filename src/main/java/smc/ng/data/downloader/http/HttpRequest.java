/*
 * Holds one request's URL, UUID, method, optional body and headers for HttpConnection to read. The
 * shorter constructors use GET with no body, or POST when a body is given.
 */
package smc.ng.data.downloader.http;

import java.util.HashMap;

public class HttpRequest {
	
	private String url;
	private String uuid;
	private String method = null;
	private byte[] data = null;
	/**
	 * Starts empty and is never null. getHeaders returns this same map, so edits made through it
	 * change the request.
	 */
	private HashMap<String, String> headers = new HashMap<String, String>();

	public HttpRequest(String url, String uuid, String method, byte[] data){
		this.url = url;
		this.uuid = uuid;
		this.method = method;
		this.data = data;
	}
	
	public HttpRequest(String url, String uuid){
		this(url,uuid, "GET");
	}
	
	public HttpRequest(String url, String uuid,byte[] data){
		this(url,uuid, "POST", data);
	}
	
	public HttpRequest(String url, String uuid,String method){
		this(url,uuid, method, null);
	}
	
	public String getUrl() {
		return url;
	}

	public String getUUID() {
		return uuid;
	}

	public String getMethod() {
		return method;
	}

	public byte[] getData() {
		return data;
	}

	public String getHeader(String key) {
		return headers.get(key);
	}

	public void setHeader(String key, String value) {
		headers.put(key, value);
	}

	public HashMap<String, String> getHeaders() {
		return headers;
	}

	/**
	 * Merges into the existing map rather than replacing it. A null or empty map is ignored, and a
	 * key already present takes the new value.
	 */
	public void setHeaders(HashMap<String, String> headers) {
		if (headers != null && !headers.isEmpty()) {
			this.headers.putAll(headers);
		}
	}

}
