/*
 * Bridge object handed to the WebView. It turns a page's play request into an app playback call,
 * using PlayerManager.play or playDemand depending on the static WebPlayerActivity.actionType
 * string.
 */
package smc.ng.activity.web;

import android.content.Context;

import smc.ng.activity.main.homemediaSelf.WebPlayerActivity;
import smc.ng.data.manager.PlayerManager;

public class JSUtils {
    private Context context;

    public JSUtils(Context context) {
        this.context = context;
    }

    public void play(int videoId, int albumId, int
            contentType) {
        // If actionType matches neither name, the call does nothing.
        if (WebPlayerActivity.actionType.equals("egdtvAndroid")) {
            PlayerManager.play(context, contentType, videoId, albumId, null);
        } else if (WebPlayerActivity.actionType.equals("SmcAndroid")) {
            PlayerManager.playDemand(context,
                    17, contentType, videoId, albumId);
        }
    }

}
