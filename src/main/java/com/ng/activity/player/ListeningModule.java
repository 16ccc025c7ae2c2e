/*
 * Overridable no-op hooks for screen destruction and touch dispatch.
 */
package com.ng.activity.player;

import android.view.MotionEvent;

public abstract class ListeningModule{
	/**
	 * 屏幕onDestroy方法调用
	 */
	public void onDestroy(){}
	
	public boolean dispatchTouchEvent(MotionEvent ev){return true;}
}
