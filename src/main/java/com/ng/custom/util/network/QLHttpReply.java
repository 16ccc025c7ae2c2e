/*
 * Holds the body text and HTTP status of one finished request, filled in by QLHttpUtil before the
 * main-thread callback.
 */
package com.ng.custom.util.network;

/**
 * 网络请求的返回结果
 */
public class QLHttpReply {
	/** 返回内容，请求失败时为null **/
	private Object replyMsg;
	/** HTTP状态码 **/
	private int code;

	public QLHttpReply() {
	}

	public Object getReplyMsg() {
		return replyMsg;
	}

	public String getReplyMsgAsString() {
		return replyMsg == null ? null : replyMsg.toString();
	}

	public void setReplyMsg(Object replyMsg) {
		this.replyMsg = replyMsg;
	}

	public void setCode(int code) {
		this.code = code;
	}

	/** 状态码是否为2xx **/
	public boolean isSuccessCode() {
		// A code of 0, meaning no response arrived, counts as failure.
		return code >= 200 && code < 300;
	}
}
