/*
 * Builds a title bar from a back label and the activity's current title; ActActivity places it
 * above its content.
 */
package com.ng.tiyuhui;

import android.app.Activity;
import android.view.View;

import smc.ng.data.Public;

/**
 * 标题栏：返回 + 页面标题
 */
public class ActTitleHandler {

	public View createTitle(Activity activity) {
		return Public.createTitleBar(activity, "返回", String.valueOf(activity.getTitle()));
	}
}
