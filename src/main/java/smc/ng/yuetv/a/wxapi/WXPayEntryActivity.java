/*
 * Answers a payment result to waiting screens and closes itself at once, showing no layout.
 */
package smc.ng.yuetv.a.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

/**
 * 微信支付结果页：把支付结果以本地广播发给打赏页面（GiveActivity、MyGiveDialog）。
 * 本工程未集成微信支付SDK，没有支付结果可读，一律回复未支付（-1）。
 */
public class WXPayEntryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The broadcast is sent before finish, although the activity never appears.
		onResp(-1);
		finish();
	}

	private void onResp(int errCode) {
		// Receivers match this action string and the extra key; the code is sent as a string, so
		// -1 arrives as "-1".
		Intent intent = new Intent("WXPayEntryActivityTOPaymentActivity");
		intent.putExtra("arg0.errCode", String.valueOf(errCode));
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

}
