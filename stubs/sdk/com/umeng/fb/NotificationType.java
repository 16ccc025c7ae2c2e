// Stand-in for the Umeng feedback SDK's notification kinds.
package com.umeng.fb;

public enum NotificationType {
	AlertDialog, NotificationBar
}
