/*
 * Static helpers shared across the app: server URL building, a client-config request, two booleans
 * stored in SharedPreferences, time formatting, Glide image loading, a controller for a
 * loading/reload view, and a video download flow. getOverallSituation's reply callback writes the
 * public mutable fields Overall, Overall_boo and Overall_tag. Downloading runs in stages.
 * _isNetWorkTool checks connectivity (asking the user when on mobile data) and records the outcome
 * in Public.networkType. downLoadVideo then builds a parameterised URL, rejects duplicates through
 * DownloadHelper, and hands a Downloader to a service by intent.
 */
package smc.ng.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.util.Util;
import com.ng.custom.util.Listener;
import com.ng.custom.util.MD5;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.QLStringUtils;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.QLNetworkTool;
import com.ng.custom.util.network.SMCHttpGet;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.simple.JSONObject;

import smc.ng.AndroidFactory;
import smc.ng.data.downloader.core.Downloader;
import smc.ng.data.downloader.db.DownloadHelper;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.util.NetWorkUtils;
import smc.ng.yuetv.a.R;

public class Publics {

    public static final String NO_Toll_sign = "0x41";
    public static final String Toll_sign = "0x88";
    public static boolean Overall_boo = false;
    public static String Overall_tag = "0x77";
    public static final String KEY_PREF = "KEY_PREF";
    public static final String KEY_PUBLICS = "KEY_PUBLICS";
    public static int Overall = 2;

    public static final String KEY_VOD_CONTENTTYOE = "KEY_VOD_CONTENTTYOE";

    public static final String KEY_LIVE_CONTENTTYOE = "LIVE_CONTENTTYOE";
    public static final int VOD_CONTENTTYOE = 1;
    public static final int ARTICLE_CONTENTTYOE = 5;
    public static final int ALBUM_CONTENTTYOE = 2;
    public static final int TOPIC_CONTENTTYOE = 3;
    public static final int LIVE_CONTENTTYOE = 4;

    public static final int GALLERY_CONTENTTYOE = 6;
    public static final int LiveID = 5041;
    public static final int ADS_CONTENTTYOE = 11;

    private static final String URL_HOST = "http://media.example:2080";
    private static final String _URL_HOST = "http://pictures.example:8080";
    /**
     * Paths are appended as-is, so each path constant carries its own leading slash and, where
     * needed, a trailing '?'.
     */
    public static String getUrl(String path) {
        return URL_HOST + path;
    }
    public static String _getUrl(String path){
        return _URL_HOST + path;}

    private static final String URL_CLIENT = "/pms-service/client/client_last?";
    public static final String URL_SECTION_DETAIL = "/pms-service/section/section_detail?";
    public static final String URL_CONTENT_LIST = "/pms-service/section/content_list?";
    public static final String URL_SUBSECTION_LIST = "/pms-service/section/subsection_list";
    public static final String URL_DOUPLOAD = "/topic-service//imgUpload/doUpload.to?";

    public static final String URL_SUBSECATION_CONTENT_LIST = "/pms-service/section/subsection_content_list";
    /**
     * These three constants embed a full main-host address, unencoded, as the url query value of
     * another path. Passing one to getUrl produces the host followed by that proxied path.
     */
    public static final String URL_SEARCH_RELATED = "/actualSnatch/getVideoInfoListPage?url=" + URL_HOST + "/pms-service/common/search_related";
    public static final String URL_SEARCH_LIST = "/pms-service/common/search_list?";
    public static final String URL_VIDEO_DETAIL = "/actualSnatch/getVideoDetail?url=" + URL_HOST + "/pms-service/video/video_detail";
    public static final String URL_ALBUM_VIDEO_LIST = "/actualSnatch/getVideoInfoByAlbum?url=" + URL_HOST + "/pms-service/album/album_video_list";


    /**
     * Returns the digits after feeFlag": at their first occurrence. For example, text containing
     * "feeFlag":12 gives "12". A space after the colon or a quoted value means no match, and the
     * method returns null.
     */
    public static String getPrametersId(String json){
        Pattern pattern = Pattern.compile("feeFlag\":(\\d+)");
        Matcher matcher = pattern.matcher(json);
        if (matcher.find()){
            return matcher.group(1);
        }
        return null;
    }

    /**
     * Every preference accessor below opens this same file: the package name plus a suffix, opened
     * in multi-process mode. The local string serves only as the file-name suffix.
     */
    private static SharedPreferences getSharedPreferences() {
        Context context = AndroidFactory.getApplicationContext();
        String MODE_MULTI_PROCESS = "_SAVE_WifiAuto";
        return context.getSharedPreferences(
                context.getPackageName() + MODE_MULTI_PROCESS, Context.MODE_MULTI_PROCESS);
    }

    public static void setWifiAuto(boolean flag) {
        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor et = sp.edit();
        // commit writes synchronously and blocks until the value is stored; both setters work this
        // way.
        et.putBoolean("SAVE_WifiAuto", flag);
        et.commit();
    }

    public static boolean isWifiAutoPlaying() {
        SharedPreferences sp = getSharedPreferences();
        // Both getters return false when the key has never been written.
        return sp.getBoolean("SAVE_WifiAuto", false);
    }

    public static void setMobileTip(boolean flag) {
        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor et = sp.edit();
        et.putBoolean("SAVE_MobileTip", flag);
        et.commit();
    }

    public static boolean isMobileTip() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getBoolean("SAVE_MobileTip", false);
    }

    /**
     * Reformats a "yyyy-MM-dd HH:mm:ss" string to hours and minutes, so a time part of 20:05:33
     * yields "20:05". Unparseable input returns an empty string instead of throwing.
     */
    public static String getPlayingSrartTime(String str) {
        String nowTime = "";
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = format1.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
            return nowTime;
        }
        SimpleDateFormat format2 = new SimpleDateFormat("HH:mm");
        nowTime = format2.format(date);
        return nowTime;
    }

    /**
     * Off the main thread the load is skipped entirely. The request is bound to the application
     * context, so it is not tied to the caller's lifecycle.
     */
    public static void glideImage(Context context, String url, ImageView imageView) {
        if (Util.isOnMainThread())
            Glide.with(AndroidFactory.getApplicationContext())
                    .load(url)
                    .fitCenter()
                    .placeholder(R.drawable.img_nodata_loading_small)
                    .error(R.drawable.img_nodata_loading_small)
                    .priority(Priority.HIGH)
                    .dontAnimate()
                    .into(imageView);
    }

    /**
     * Same as the overload above, except that the caller's resource serves as both the placeholder
     * and the error image.
     */
    public static void glideImage(Context context, String url, int errorRes, ImageView imageView) {
        if (Util.isOnMainThread())
            Glide.with(AndroidFactory.getApplicationContext())
                    .load(url)
                    .fitCenter()
                    .placeholder(errorRes)
                    .error(errorRes)
                    .priority(Priority.HIGH)
                    .dontAnimate()
                    .into(imageView);
    }
    /**
     * Pauses every request on the application-level Glide manager, not just one screen's.
     */
    public static void pauseRequestGlide(Context context){
        if (Util.isOnMainThread())
            Glide.with(AndroidFactory.getApplicationContext()).pauseRequests();
    }


    /**
     * Sends an asynchronous request to the client endpoint with a fixed portal id and client type.
     * The reply's jsonParam string then sets the Overall fields. With no reply, or a reply that
     * does not parse as JSON, those fields keep their current values.
     */
    public static void getOverallSituation() {
        QLHttpUtil util = new SMCHttpGet(AndroidFactory.getApplicationContext());
        util.setUrl(getUrl(URL_CLIENT));
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("portalId", 66);
        parameter.put("clientType", "android");
        util.setEntity(parameter);
        util.startConnection(new QLHttpResult() {
            @Override
            public void reply(QLHttpReply qlHttpReply) {

                if (qlHttpReply != null) {
                    JSONObject jsonObject = QLJsonUtil.doJSONObject(qlHttpReply.getReplyMsgAsString());
                    if (jsonObject != null) {
                        String string = QLJsonUtil.doString(jsonObject.get("jsonParam"), "");
                        // A non-empty jsonParam sets Overall to its feeFlag number and marks the
                        // state as set. A missing or empty one, which doString turns into "",
                        // clears the flag and sets the other tag.
                        if (!string.isEmpty() && string != null) {
                            Overall = Integer.valueOf(getPrametersId(string));
                            Overall_boo = true;
                            Overall_tag = Toll_sign;
                        } else {
                            Overall_boo = false;
                            Overall_tag = "0x44";
                        }
                    }
                }

            }

        });
    }


    /**
     * 获取加载页监听器
     */
    public static Listener<Boolean, Boolean> getLoadListener(final View loadView, final View contentView) {
        // All sizes scale with screen width. For 1080 pixels: margin is 43, the spinner is 56 by
        // 56, and the reload image is 191 by 204 (1080 / 5.6391 and 1080 / 5.2817, truncated).
        int width = Public.getScreenWidthPixels(loadView.getContext());
        int margin = width / 25;

        /**
         * 加载进度条
         */
        final View loadingView = loadView.findViewById(R.id.loading);
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) loadingView.getLayoutParams();
        params.width = width / 19;
        params.height = params.width;

        /**
         * 刷新提示
         */
        Drawable drawable = loadView.getContext().getResources().
                getDrawable(R.drawable.img_reload);
        // Explicit bounds are required, because setCompoundDrawables draws the drawable at
        // whatever bounds it already has.
        drawable.setBounds(0, 0, (int) (width / 5.6391),
                (int) (width / 5.2817));
        final TextView reloadView = (TextView) loadView.findViewById(R.id.reload);
        reloadView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30px);
        reloadView.setText("抱歉，无法获取页面\n点击屏幕重试");
        float lineHeight = reloadView.getLineHeight();
        // The multiplier adds about margin / 1.5 pixels between lines. With margin 43 and line
        // height 40 it is (28.67 + 40) / 40, about 1.72.
        reloadView.setLineSpacing(0, (margin / 1.5f + lineHeight) / lineHeight);
        reloadView.setCompoundDrawablePadding(margin);
        reloadView.setCompoundDrawables(null, drawable, null, null);

        // Contract: isLoading true shows the spinner and hides the retry text. Otherwise,
        // isSuccess true reveals the content and hides the whole load view. false shows the retry
        // text. The tag is set to "loading" or "reload" to match.
        Listener<Boolean, Boolean> listener = new Listener<Boolean, Boolean>() {
            @Override
            public void onCallBack(Boolean isLoading, Boolean isSuccess) {
                if (isLoading) {

                    if (reloadView.getVisibility() == View.VISIBLE) {
                        setTag("loading");
                        loadingView.setVisibility(View.VISIBLE);

                        reloadView.setVisibility(View.GONE);
                    } else {
                        setTag("loading");
                        loadingView.setVisibility(View.VISIBLE);
                        reloadView.setVisibility(View.GONE);
                    }

                } else if (isSuccess) {
                    // Hiding loadView also hides the spinner, since the spinner was found inside
                    // loadView.
                    contentView.setVisibility(View.VISIBLE);
                    loadView.setVisibility(View.GONE);
                    reloadView.setVisibility(View.GONE);
                } else {
                    setTag("reload");
                    loadingView.setVisibility(View.GONE);
                    reloadView.setVisibility(View.VISIBLE);

                }
            }
        };
        // The cast requires loadView's context to be an Activity. If the network is already
        // unavailable, the content is hidden and the listener is driven into the failed state
        // before it is returned.
        if (!NetWorkUtils.isNetworkAvailable((Activity) loadView.getContext())) {
            Toast.makeText(loadView.getContext(), "请检查网络数据", Toast.LENGTH_SHORT).show();
            contentView.setVisibility(View.GONE);
            listener.onCallBack(false, false);
        }

        return listener;
    }

    /**
     * Reports the outcome through both Public.networkType and the callback. On Wi-Fi it is 1 and
     * true, immediately. On mobile data the answer comes later, from the dialog. With no network
     * it is 2 and false, with a toast.
     */
    public static void _isNetWorkTool(Context context, final Listener<Boolean, Integer> callback) {
        if (QLNetworkTool.isWifiConnected(context)) {
            //WIFI
            //下载
            Public.networkType = 1;
            callback.onCallBack(true, Public.networkType);

        } else if (QLNetworkTool.isMobileConnected(context)) {
            //非wifi环境下载可能产生流量
            Public.showDialog(context, "非wifi环境下载可能产生流量\n是否继续？", "继续", new Listener<Boolean, Void>() {
                @Override
                public void onCallBack(Boolean isSuccess, Void param) {
                    // The dialog's boolean is read inverted here: false continues with type 1, and
                    // true cancels with type 3.
                    if (!isSuccess) {
                        //下载
                        Public.networkType = 1;
                        callback.onCallBack(true, Public.networkType);
                    } else {
                        //取消下载
                        Public.networkType = 3;
                        callback.onCallBack(false, Public.networkType);
                    }
                }
            });
        } else {
            //无网络
            Toast.makeText(context, "请检查网络数据", Toast.LENGTH_SHORT).show();
            Public.networkType = 2;
            callback.onCallBack(false, Public.networkType);
        }
    }

    public static void downLoadVideo(final Context context, final String url, final String title, final String cover, final int contentType, final int contentId, final Listener<Boolean, Integer> callback) {
        _isNetWorkTool(context, new Listener<Boolean, Integer>() {
            @Override
            public void onCallBack(Boolean isSuccess, Integer netType) {
                // When the network check fails, this method's own callback is never invoked.
                if (isSuccess) {
                    final String videoUrl = url;
                    if (TextUtils.isEmpty(videoUrl)) {
                        if (callback != null)
                            callback.onCallBack(false, 0);
                        return;
                    }
                    // contentId and then contentType are always appended. Account and phone are
                    // added only when non-empty, so the same video yields different URLs for
                    // different users.
                    final String _url = QLStringUtils.addParamToUrl(QLStringUtils.addParamToUrl(videoUrl, "contentId", contentId), "contentType", contentType);
                    UserInfo info = UserManager.getInstance().getLoginedUserInfo();
                    String _user = "";
                    String _userMobile = "";
                    if (info != null) {
                        _user = info.getAccount();
                        _userMobile = info.getPhone();
                    }
                    String user = _user;
                    String userMobile = _userMobile;
                    final String __url = !TextUtils.isEmpty(user) ? QLStringUtils.addParamToUrl(_url, "userAccount", user) : _url;
                    final String ___url = !TextUtils.isEmpty(userMobile) ? QLStringUtils.addParamToUrl(__url, "mobilePhone", userMobile) : __url;
                    // A duplicate is detected either by content type and id, or by the exact final
                    // URL; either match rejects the request.
                    if (DownloadHelper.getInstance().isDownloading(contentType, contentId) ||
                            DownloadHelper.getInstance().isDownloading(___url)) {
                        Toast.makeText(context, "已在下载队列", Toast.LENGTH_SHORT).show();
                        if (callback != null)
                            callback.onCallBack(false, 0);
                        return;
                    }


                    // The file name is the MD5 of the final URL. The same content requested by the
                    // same user therefore always maps to the same file.
                    final String fileName = MD5.encode(___url.getBytes()) + ".v";
                    String savePath = Publics.getAppSdcardPath() + "/cache/download";
                    Downloader downloader = new Downloader(___url, null, title, cover, savePath, fileName);
                    downloader.setType("video");
                    downloader.setContentType(contentType);
                    downloader.setVideoId(contentId);
                    {
                        Intent intent = new Intent();
                        // Setting the package restricts the intent to this app's own service.
                        // Putting the Downloader in the extras requires it to be Serializable or
                        // Parcelable.
                        intent.setPackage(context.getPackageName());
                        intent.setAction("smc.ng.downloader.add");
                        intent.putExtra("data", downloader);
                        context.startService(intent);
                    }
                    if (callback != null)
                        callback.onCallBack(true, 0);
                    Toast.makeText(context, "开始缓存！", Toast.LENGTH_SHORT).show();

                }
            }
        });
    }

    /**
     * Builds the path under external storage at android/data/ plus the package name, creating the
     * directories when they do not yet exist.
     */
    public static String getAppSdcardPath() {
        File path = new File(
                Environment.getExternalStorageDirectory(),
                "android/data/" + AndroidFactory.getApplicationContext().getPackageName()
        );
        if (!path.exists()) {
            path.mkdirs();
        }
        return path.getAbsolutePath();
    }

}
