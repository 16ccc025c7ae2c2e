/*
 * Initialises process-wide state at application start. It first publishes the application Context
 * through AndroidFactory. Then, only when the current process name matches a fixed name, it fills
 * the shared sizes in Public, starts time sync, analytics, feedback, sharing and SMS SDKs, and
 * triggers auto-login. When external storage is mounted, it also configures the camera cache and
 * starts AssertService. getCurProcessName identifies the current process by matching its pid.
 */
package smc.ng;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import cn.sharesdk.framework.ShareSDK;
import cn.smssdk.SMSSDK;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.umeng.analytics.MobclickAgent;
import com.yixia.camera.VCamera;

import smc.ng.activity.camera.service.AssertService;
import smc.ng.data.Public;
import smc.ng.data.manager.UserManager;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        Context appContext = getApplicationContext();
        // This runs before the process check, so every process of the app, not only the main one,
        // gets a non-null Context from AndroidFactory.
        AndroidFactory.setApplicationContext(appContext);

        // only initialise in the main process
        if ("smc.ng.yuetv.a".equals(getCurProcessName(appContext))) {

            // text sizes as a fraction of the screen
            Public.textSize_36px = Public.getTextSize(this, 0.0483F);
            Public.textSize_34px = Public.getTextSize(this, 0.0455F);
            Public.textSize_32px = Public.getTextSize(this, 0.043F);
            Public.textSize_30px = Public.getTextSize(this, 0.0403F);
            Public.textSize_28px = Public.getTextSize(this, 0.0375F);
            Public.textSize_26px = Public.getTextSize(this, 0.0352F);
            Public.textSize_24px = Public.getTextSize(this, 0.0323F);
            Public.textSize_22px = Public.getTextSize(this, 0.0297F);
            Public.textSize_20px = Public.getTextSize(this, 0.027F);

            int screenWidthPixels = Public.getScreenWidthPixels(appContext);
            // Integer division of the screen width, e.g. 1080 pixels gives coverWidth 540 and
            // headSide 216.
            Public.coverWidth = screenWidthPixels / 2;
            Public.headSide = screenWidthPixels / 5;

            Public.networkTimeSynchronous();

            //友盟统计
            MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
            MobclickAgent.setDebugMode(true);

            FeedbackAPI.init(this, DEFAULT_APPKEY, DEFAULT_APPSECRET);
            //分享
            ShareSDK.initSDK(this);

            //短信验证
            SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");

            UserManager.getInstance().autologin(appContext);
            // 设置视频缓存路径
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // The cache path is built under the external storage root from the package name.
                // When storage is not mounted, this block is skipped, so the camera is neither
                // configured nor initialised and AssertService is not started.
                VCamera.setVideoCachePath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/android/data/" + getPackageName() + "/cache/camera/");
                VCamera.setDebugMode(true);
                VCamera.initialize(this, 600);
                startService(new Intent(this, AssertService.class));
            }
        }
    }

    public static final String DEFAULT_APPKEY = "YOUR_FEEDBACK_APP_KEY";

    public static final String DEFAULT_APPSECRET = "YOUR_FEEDBACK_APP_SECRET";

    /**
     * Returns null when no running process has this pid; the caller's equals check then fails and
     * main-process setup is skipped.
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }
}
