// Stand-in for the Alibaba feedback SDK's FeedbackAPI: the feedback service is not available; opening it shows a notice instead.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.Callable;

public class FeedbackAPI {

	private static final String UNAVAILABLE = "反馈服务暂不可用";

	public static Activity activity;

	private static Application application;
	private static Fragment feedbackFragment;

	public static void init(Application app, String appKey, String appSecret) {
		application = app;
	}

	public static void openFeedbackActivity() {
		if (application != null) {
			// Only a toast is shown in this stub, whereas the feedback SDK opens its own feedback
			// screen.
			Toast.makeText(application, UNAVAILABLE, Toast.LENGTH_SHORT).show();
		}
	}

	public static Fragment getFeedbackFragment() {
		if (feedbackFragment == null) {
			feedbackFragment = new UnavailableFragment();
		}
		return feedbackFragment;
	}

	/**
	 * 页面已备好，直接执行success
	 */
	public static void setFeedbackFragment(Callable<?> success, Callable<?> fail) {
		try {
			success.call();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void cleanFeedbackFragment() {
		feedbackFragment = null;
	}

	public static void cleanActivity() {
		activity = null;
	}

	/**
	 * 反馈页：只显示服务不可用
	 */
	public static class UnavailableFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			TextView text = new TextView(inflater.getContext());
			text.setGravity(Gravity.CENTER);
			text.setText(UNAVAILABLE);
			return text;
		}
	}
}
