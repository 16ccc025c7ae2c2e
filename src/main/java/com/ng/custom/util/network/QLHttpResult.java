/*
 * Callback that receives one QLHttpReply per started request, called on the main thread.
 */
package com.ng.custom.util.network;

/**
 * 网络请求回调(主线程)
 */
public interface QLHttpResult {

	void reply(QLHttpReply reply);
}
