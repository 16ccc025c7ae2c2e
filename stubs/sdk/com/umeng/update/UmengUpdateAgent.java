// Stand-in for the Umeng update agent: there is no Umeng update server, so no update is ever found
// (the app's own check against its client-info path still runs).
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void update(Context context) {
	}
}
