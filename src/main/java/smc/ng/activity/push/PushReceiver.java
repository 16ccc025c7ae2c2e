/*
 * Handles JPush broadcasts by logging each intent's action and every extra, then passing only
 * notification-received intents on to notificationReceived. That method parses the EXTRA_EXTRA
 * string as JSON and reads its "extras" field, which is a JSON string of its own, so it is parsed
 * again. When that inner object's "action" is "message", a new MessageCountInfo is built from its
 * "content" and the current time and handed to UserManager.
 */
package smc.ng.activity.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.ng.custom.util.QLJsonUtil;

import org.json.simple.JSONObject;

import smc.ng.data.Public;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.MessageCountInfo;

/**
 * 自定义广播接收器
 */
public class PushReceiver extends BroadcastReceiver {
    private final String TAG = "PushReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.i(TAG, "onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

        if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            notificationReceived(context,bundle);
        }
    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            // The notification id is read with getInt, while every other key is read with
            // getString. A non-string value under any other key therefore prints as null.
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    /**
     * 接收推送
     */
    private synchronized void notificationReceived(Context context, Bundle bundle) {
        //extra是一个json格式的字符串
        String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
        Log.i(TAG,"extra="+extra);
        if (TextUtils.isEmpty(extra) == false) {
            JSONObject jsonObject = QLJsonUtil.doJSONObject(extra);
            if (jsonObject != null) {
                // A missing "extras" field becomes an empty string before the second parse. A null
                // result from that parse is skipped without any log line.
                JSONObject jsonExtras = QLJsonUtil.doJSONObject(QLJsonUtil.doString(jsonObject.get("extras"), ""));
                if (jsonExtras != null) {
                    String action = QLJsonUtil.doString(jsonExtras.get("action"), "");
                    // Only action "message" is handled. Each push adds one to the system count
                    // of every saved account, replaces the preview text with "content" and stamps
                    // the time.
                    if ("message".equals(action)) {
                        UserManager userManager = UserManager.getInstance();
                        MessageCountInfo messageCountInfo = new MessageCountInfo();
                        messageCountInfo.setSystemCount(messageCountInfo.getSystemCount() + 1);
                        messageCountInfo.setSystemStr(QLJsonUtil.doString(jsonExtras.get("content"), ""));
                        messageCountInfo.setSystemUpdateTime(Public.currentTimeMillis());
                        userManager.setSysMsgCountInfo(messageCountInfo);
                    }
                }
            } else {
                // Both else branches log the same message, whether the extra string was empty or
                // the outer JSON could not be parsed.
                Log.i(TAG, "接收到extra为null或json格式不正确");
            }
        } else {
            Log.i(TAG, "接收到extra为null或json格式不正确");
        }
    }
}
