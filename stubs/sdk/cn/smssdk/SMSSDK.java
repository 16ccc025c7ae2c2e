// Stand-in for SMSSDK: no SMS is sent; the code for a number is written to the log (the text the phone would get) and a submitted code is checked against it.
package cn.smssdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SMSSDK {

	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;

	public static final int EVENT_GET_SUPPORTED_COUNTRIES = 1;
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

	private static final String TAG = "SMSSDK";

	private static final List<EventHandler> handlers = new ArrayList<EventHandler>();
	/** 国家代码+手机号 -> 发出的验证码 */
	private static final Map<String, String> codes = new HashMap<String, String>();
	private static final Random random = new Random();

	/**
	 * appKey and appSecret are ignored in this stub; SMSSDK uses them to register the app with its
	 * service.
	 */
	public static void initSDK(Context context, String appKey, String appSecret) {
	}

	public static synchronized void registerEventHandler(EventHandler handler) {
		handlers.add(handler);
	}

	public static synchronized void unregisterEventHandler(EventHandler handler) {
		handlers.remove(handler);
	}

	public static void getSupportedCountries() {
		// Only China, zone 86, is listed in this stub, whereas SMSSDK fetches the supported
		// countries from its service.
		ArrayList<HashMap<String, Object>> countries = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> china = new HashMap<String, Object>();
		china.put("zone", "86");
		countries.add(china);
		afterEvent(EVENT_GET_SUPPORTED_COUNTRIES, RESULT_COMPLETE, countries);
	}

	/**
	 * 生成4位验证码，把短信内容写到日志
	 */
	public static void getVerificationCode(String country, String phone) {
		String code = String.valueOf(1000 + random.nextInt(9000));
		synchronized (codes) {
			codes.put(country + " " + phone, code);
		}
		Log.i(TAG, "短信 -> +" + country + " " + phone + "：您的验证码是" + code + "，请勿泄露。");
		afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, false);
	}

	/**
	 * 与发给该号码的验证码比对：一致时回调号码信息（用过即失效），否则回调错误
	 */
	public static void submitVerificationCode(String country, String phone, String code) {
		String sent;
		synchronized (codes) {
			sent = codes.get(country + " " + phone);
			if (sent != null && sent.equals(code)) {
				codes.remove(country + " " + phone);
			}
		}
		if (sent != null && sent.equals(code)) {
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("country", country);
			data.put("phone", phone);
			afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
		} else {
			String detail = sent == null ? "请先获取验证码" : "验证码错误";
			afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR,
					new Throwable("{\"status\":" + (sent == null ? 1 : 2) + ",\"detail\":\"" + detail + "\"}"));
		}
	}

	/**
	 * 在主线程通知所有已注册的监听
	 */
	private static void afterEvent(final int event, final int result, final Object data) {
		final List<EventHandler> list;
		synchronized (SMSSDK.class) {
			list = new ArrayList<EventHandler>(handlers);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (EventHandler handler : list) {
					handler.afterEvent(event, result, data);
				}
			}
		});
	}
}
