/*
 * Builds a WeChat Pay order as a sorted parameter map, signs it, serialises it to XML and opens
 * WXPayEntryActivity with that XML as the "order" extra. The constructor does all of this at once,
 * so creating a WXPay starts the activity. The sign covers every non-empty parameter except the
 * sign itself.
 */
package smc.ng.fristvideo.activity;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import smc.ng.yuetv.a.wxapi.Constants;
import smc.ng.yuetv.a.wxapi.MD5;
import smc.ng.yuetv.a.wxapi.MD5Util;
import smc.ng.yuetv.a.wxapi.WXPayEntryActivity;

/**
 * 微信支付：生成带签名的统一下单参数并交给支付结果页。
 * 本工程未集成微信支付SDK，支付结果页一律回复未支付。
 */
public class WXPay {

	public WXPay(Activity activity, String orderNo, String body, String detail, String totalFee, String ip) {
		// A TreeMap keeps the keys in alphabetical order, which createSign depends on and which
		// also fixes the element order in the XML.
		Map<String, String> order = new TreeMap<String, String>();
		order.put("appid", Constants.APP_ID);
		order.put("mch_id", Constants.MCH_ID);
		order.put("nonce_str", MD5.getMessageDigest(String.valueOf(new Random().nextInt(10000)).getBytes()));
		order.put("body", body);
		order.put("detail", detail);
		order.put("out_trade_no", orderNo);
		order.put("total_fee", totalFee);
		order.put("spbill_create_ip", ip);
		order.put("trade_type", "APP");
		// The sign is computed before its own key is added, so it is not part of the string it
		// signs.
		order.put("sign", createSign(order));

		Intent intent = new Intent(activity, WXPayEntryActivity.class);
		intent.putExtra("order", toXml(order));
		activity.startActivity(intent);
	}

	/**
	 * 参数按名称排序拼接，加上商户key后MD5并转大写
	 */
	private String createSign(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// Null and empty values are left out of the signed string, though toXml still writes
			// them.
			if (entry.getValue() != null && entry.getValue().length() > 0) {
				sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
			}
		}
		// Example: with an empty detail, the string reads "appid=…&body=…&mch_id=…&nonce_str=…"
		// and so on through "trade_type=APP&", then "key=" plus the API key. Its upper-cased MD5
		// is the sign.
		sb.append("key=").append(Constants.API_KEY);
		return MD5Util.MD5Encode(sb.toString(), "UTF-8").toUpperCase();
	}

	/**
	 * Writes each entry as an element named after its key, in map order, inside one <xml> root.
	 * Values are written as they are.
	 */
	private String toXml(Map<String, String> params) {
		StringBuilder sb = new StringBuilder("<xml>");
		for (Map.Entry<String, String> entry : params.entrySet()) {
			sb.append('<').append(entry.getKey()).append('>');
			sb.append(entry.getValue());
			sb.append("</").append(entry.getKey()).append('>');
		}
		sb.append("</xml>");
		return sb.toString();
	}

}
