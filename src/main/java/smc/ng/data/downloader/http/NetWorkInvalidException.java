/*
 * A checked exception with no message or cause; its type alone signals the condition.
 */
package smc.ng.data.downloader.http;

/**
 * 网络不可用
 */
public class NetWorkInvalidException extends Exception {

	private static final long serialVersionUID = 1L;

	public NetWorkInvalidException() {
		super();
	}

}
