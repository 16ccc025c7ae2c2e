package com.ng.custom.view.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class QLScrollView extends ScrollView {

	public QLScrollView(Context context) {
		super(context);
	}

	public QLScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
