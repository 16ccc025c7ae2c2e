// Stand-in for the Umeng feedback service: there is no feedback server, so no reply ever arrives and
// no notification is shown.
package com.umeng.fb;

import android.content.Context;

public class UMFeedbackService {

	public static void enableNewReplyNotification(Context context, NotificationType type) {
	}

	public static void setGoBackButtonVisible() {
	}
}
