/*
 * Adapts a no-argument Listener so that, when fired, it opens the subscription status flow through
 * serviceorder for the captured activity.
 */
package smc.ng.activity.main.serviceorder;

import android.app.Activity;

import com.ng.custom.util.Listener;

class ServiceorderCallback extends Listener<Void, Void> {
	
	final Serviceorder serviceorder;
	final Activity activity;

	ServiceorderCallback(Serviceorder serviceorder, Activity activity) {this.serviceorder=serviceorder;this.activity=activity;}
	@Override
	public void onCallBack(Void t1, Void t2) {
		serviceorder.serviceorder(activity,false);
	}
}
