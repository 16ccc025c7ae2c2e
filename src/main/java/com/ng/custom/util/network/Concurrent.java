/*
 * Starts every added request at once and gives the caller one map of all replies, keyed by
 * request, when the last reply arrives. Each reply comes through QLHttpUtil's main-thread
 * callback, so the shared map is filled one reply at a time.
 */
package com.ng.custom.util.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 并发请求，全部返回后统一回调(主线程)
 */
public class Concurrent {
	private List<QLHttpUtil> httpUtils = new ArrayList<QLHttpUtil>();

	public void addHttpUtil(QLHttpUtil httpUtil) {
		httpUtils.add(httpUtil);
	}

	public void startConnection(final ConcurrentResult result) {
		final HashMap<QLHttpUtil, QLHttpReply> replies = new HashMap<QLHttpUtil, QLHttpReply>();
		// The size is taken here, so requests added after this call are neither started nor
		// counted.
		final int count = httpUtils.size();
		for (final QLHttpUtil httpUtil : httpUtils) {
			httpUtil.startConnection(new QLHttpResult() {
				@Override
				public void reply(QLHttpReply reply) {
					replies.put(httpUtil, reply);
					if (replies.size() == count && result != null) {
						result.reply(replies);
					}
				}
			});
		}
	}

	public interface ConcurrentResult {
		void reply(HashMap<QLHttpUtil, QLHttpReply> replies);
	}
}
