/*
 * Annotated JavaScript bridge used from API 17 on. play dispatches on WebPlayerActivity.actionType
 * in the same way as the unannotated variant. getPhoneNumberByAndroid returns the logged-in user's
 * account string to the page.
 */
package smc.ng.activity.web;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import smc.ng.activity.main.homemediaSelf.WebPlayerActivity;
import smc.ng.data.manager.PlayerManager;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.UserInfo;

public class JSUtilsSDK16Up {
    private Context context;

    public JSUtilsSDK16Up(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void play(int videoId, int albumId, int
            contentType) {
        if (WebPlayerActivity.actionType.equals("egdtvAndroid")) {
            PlayerManager.play(context, videoId, contentType, albumId, null);
        } else if (WebPlayerActivity.actionType.equals("SmcAndroid")) {
            PlayerManager.playDemand(context,
                    17, videoId, contentType, albumId);
        }
    }

    @JavascriptInterface
    public String getPhoneNumberByAndroid() {
        // When no user is logged in, or the account is blank, the page receives this empty default
        // and never null.
        String phoneNumber = "";
        UserInfo loginedInfo =
                UserManager.getInstance().getLoginedUserInfo();
        if (loginedInfo != null &&
                !TextUtils.isEmpty(loginedInfo.getAccount())) {
            phoneNumber = loginedInfo.getAccount();
        }
        return phoneNumber;
    }

}
