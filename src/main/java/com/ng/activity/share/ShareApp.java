/*
 * One cell of a share grid, holding an icon resource id and a label; each subclass supplies the
 * click action through onClick.
 */
package com.ng.activity.share;

import android.view.View;

/**
 * 分享/表情格子中的一项：图标、名字，点击时做自己的事
 */
public abstract class ShareApp implements View.OnClickListener {

	private int logo;
	private String name;

	public ShareApp(int logo, String name) {
		this.logo = logo;
		this.name = name;
	}

	public int getLogo() {
		return logo;
	}

	public String getName() {
		return name;
	}
}
