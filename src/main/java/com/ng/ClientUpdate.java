/*
 * Decides whether to show the update prompt. checkClientUpdate uses a ClientInfo passed in at
 * once, or first fetches one through Public.getClientInfo. Either way, check compares the
 * installed versionCode with the server version, opens UpdateRemindActivity when an update
 * applies, and then reports to the listener unless it is null or cancelled.
 */
package com.ng;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ng.custom.util.Listener;

import smc.ng.activity.my.update.UpdateRemindActivity;
import smc.ng.data.Public;
import smc.ng.data.pojo.ClientInfo;
import smc.ng.yuetv.a.R;

/**
 * 客户端更新检查：服务器版本比本地新且有下载地址时打开更新提示
 */
public class ClientUpdate {

	/**
	 * @param info 已取得的客户端信息，为 null 时向服务器获取
	 * @param listener 检查完成后回调是否提示了更新，可为 null
	 */
	public static void checkClientUpdate(final Context context, ClientInfo info, final Listener<Boolean, ClientInfo> listener) {
		if (info != null) {
			check(context, info, listener);
			return;
		}
		Public.getClientInfo(context, new Listener<Void, ClientInfo>() {
			@Override
			public void onCallBack(Void t, ClientInfo u) {
				check(context, u, listener);
			}
		});
	}

	private static void check(Context context, ClientInfo u, Listener<Boolean, ClientInfo> listener) {
		boolean update = false;
		// A null info or a finishing Activity skips the check, and the listener still gets false.
		if (u != null && !(context instanceof Activity && ((Activity) context).isFinishing())) {
			int clientVersion = 0;
			try {
				// If the app's own package can't be found, clientVersion stays 0, so any positive
				// server version with a file path triggers the prompt.
				clientVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			if (!TextUtils.isEmpty(u.getFilepath()) && clientVersion < u.getVersion()) {
				update = true;
				Intent intent = new Intent(context, UpdateRemindActivity.class);
				intent.putExtra("updateUrl", u.getFilepath());
				intent.putExtra("forceUpdate", u.getForceupdate() > 0);
				intent.putExtra("message", u.getDescription());
				if (!(context instanceof Activity)) {
					// Starting an activity from a non-Activity context needs
					// FLAG_ACTIVITY_NEW_TASK.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
				if (context instanceof Activity) {
					((Activity) context).overridePendingTransition(R.anim.alpha_in, 0);
				}
			}
		}
		if (listener != null && !listener.isCancel()) {
			listener.onCallBack(update, u);
		}
	}
}
