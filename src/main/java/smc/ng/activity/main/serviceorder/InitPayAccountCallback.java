/*
 * Adapts a no-argument Listener into a payment check: when fired, it logs and calls isPay with the
 * captured activity, content id and pay type, with isJump false.
 */
package smc.ng.activity.main.serviceorder;

import android.app.Activity;

import com.ng.custom.util.Listener;
import com.yixia.camera.util.Log;

class InitPayAccountCallback extends Listener<Void, Void> {

	final Serviceorder serviceorder;
	final Activity activity;
	final int contentId;
	final int payType;
	final Listener listener;
	
	InitPayAccountCallback(Serviceorder serviceorder, Activity activity, int contentId, int payType, Listener listener) {
		 this.serviceorder=serviceorder;
		 this.activity=activity;
		 this.contentId=contentId;
		 this.payType=payType;
		 this.listener=listener;
	}
	@Override
	public void onCallBack(Void v1, Void v2) {
		Log.e("信息","initPayAccount:");
		// The passed-through listener receives isPay's result, but isPay may open the login screen
		// instead of calling back.
		serviceorder.isPay(activity, contentId, payType, false, listener);
	}
	
	
}
