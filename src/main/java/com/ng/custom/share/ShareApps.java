/*
 * Holds the names and icon resource ids of the share targets, loaded from array resources, and
 * sends a ShareInfo to one of five ShareSDK platforms chosen by position. Each platform method
 * fills that platform's ShareParams, attaches the one shared PlatformActionListener and calls
 * share. The listener forwards success, failure or cancel as messages to a Handler, which shows a
 * matching Toast. The Handler is bound to the Looper of the thread that constructs this object, so
 * the Toasts appear on that thread.
 */
package com.ng.custom.share;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QQClientNotExistException;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import java.util.ArrayList;
import java.util.HashMap;

import smc.ng.data.pojo.ShareInfo;
import smc.ng.yuetv.a.R;

public class ShareApps {
    /**
     * These are the message what codes sent from the listener to the handler, and the three values
     * must stay distinct.
     */
    private final int SHARE_SUCCEED = 0;
    private final int SHARE_FAILURE = 1;
    private final int SHARE_CANCEL = 2;
    private String[] shareAppNames;
    private ArrayList<Integer> shareAppIcons;
    private Context context;

    public ShareApps(Context context, boolean isComment) {
        this.context = context;
        shareAppIcons = new ArrayList<>();
        TypedArray ar;
        // Comment mode loads only the comment icon array and leaves shareAppNames null, so
        // getAppName works only when the object is built with isComment false.
        if (isComment) {
            ar = context.getResources().obtainTypedArray(R.array.share_app_icon_comment);
            for (int i = 0; i < ar.length(); i++) {
                // getResourceId returns the fallback 0 for any entry that is not a resource
                // reference.
                shareAppIcons.add(ar.getResourceId(i, 0));
            }
        } else {
            shareAppNames = context.getResources().getStringArray(R.array.share_app_names);
            ar = context.getResources().obtainTypedArray(R.array.share_app_icon_press);
            for (int i = 0; i < ar.length(); i++) {
                shareAppIcons.add(ar.getResourceId(i, 0));
            }
        }
        // The TypedArray is recycled once, after every id has been copied into the list, because
        // it may not be read after recycling.
        ar.recycle();
    }

    public String getAppName(int position) {
        return shareAppNames[position];
    }

    public int getAppIcon(int position) {
        return shareAppIcons.get(position);
    }

    public int getCount() {
        // With names present, the count is the shorter of the two lists, e.g. 6 names and 7 icons
        // give 6. In comment mode it is half the icon count, e.g. 10 icons give 5.
        return shareAppNames != null ? Math.min(shareAppNames.length, shareAppIcons.size()) : shareAppIcons.size() / 2;
    }

    /**
     * A Handler built without a Looper argument binds to the Looper of the constructing thread, so
     * the Toasts run there whatever thread the listener callbacks come from.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHARE_SUCCEED:
                    Toast.makeText(context, "分享成功！", Toast.LENGTH_SHORT).show();
                    break;
                case SHARE_FAILURE:
                    // msg.obj carries the Throwable from onError. A missing WeChat or QQ client
                    // gets its own message, and any other failure gets the generic one.
                    if (msg.obj instanceof WechatClientNotExistException) {
                        Toast.makeText(context, "请先安装微信客户端，再进行分享！", Toast.LENGTH_SHORT).show();
                    } else if (msg.obj instanceof QQClientNotExistException) {
                        Toast.makeText(context, "请先安装QQ客户端，再进行分享！", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "分享失败！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case SHARE_CANCEL:
                    Toast.makeText(context, "取消分享！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    private PlatformActionListener shareListener = new PlatformActionListener() {
        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            handler.sendMessage(handler.obtainMessage(SHARE_FAILURE, throwable));
        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            handler.sendEmptyMessage(SHARE_SUCCEED);
        }

        @Override
        public void onCancel(Platform platform, int action) {
            handler.sendEmptyMessage(SHARE_CANCEL);
        }
    };

    public void share(int position, ShareInfo shareInfo) {
        // shareInfo is dereferenced for logging before dispatch, so it must not be null. Positions
        // outside 0 to 4 do nothing after the log line.
        com.yixia.camera.util.Log.i("信息", "share" + position + "-" + shareInfo.toString());
        switch (position) {
            case 0:
                shareWechatMoments(shareInfo);
                break;
            case 1:
                shareWeChat(shareInfo);
                break;
            case 2:
                shareQZone(shareInfo);
                break;
            case 3:
                shareQQ(shareInfo);
                break;
            case 4:
                shareSina(shareInfo);
                break;
        }
    }

    /**
     * 微信
     */
    private void shareWeChat(ShareInfo shareInfo) {
        Wechat.ShareParams sp = new Wechat.ShareParams();
        sp.setTitle(shareInfo.getName(true));
        sp.setText(shareInfo.getDescription());
        sp.setImageUrl(shareInfo.getPoster());
        sp.setUrl(shareInfo.getUrl());
        sp.setShareType(Platform.SHARE_WEBPAGE);
        Platform wechat = ShareSDK.getPlatform(context, Wechat.NAME);
        wechat.setPlatformActionListener(shareListener); // 设置分享事件回调
        // share is called last, after the shared listener is set, so its outcome reaches the
        // handler.
        wechat.share(sp);
    }

    /**
     * 微信朋友圈
     */
    private void shareWechatMoments(ShareInfo shareInfo) {
        WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
        // Types 1111 and 1112 use the description as the Moments title, every other type uses the
        // name, and no separate text is set.
        switch (shareInfo.getType()) {
            case 1111:
            case 1112:
                sp.setTitle(shareInfo.getDescription());
                break;
            default:
                sp.setTitle(shareInfo.getName(true));
                break;
        }
        sp.setImageUrl(shareInfo.getPoster());
        sp.setUrl(shareInfo.getUrl());
        sp.setShareType(Platform.SHARE_WEBPAGE);
        Platform wechatMoments = ShareSDK.getPlatform(context, WechatMoments.NAME);
        wechatMoments.setPlatformActionListener(shareListener); // 设置分享事件回调
        wechatMoments.share(sp);
    }

    /**
     * QQ 空间
     */
    private void shareQZone(ShareInfo shareInfo) {
        QZone.ShareParams sp = new QZone.ShareParams();
        sp.setTitle(shareInfo.getName(true));
        // QZone, like QQ below, takes the link as the title URL rather than as a page URL.
        sp.setTitleUrl(shareInfo.getUrl());
        sp.setText(shareInfo.getDescription());
        sp.setImageUrl(shareInfo.getPoster());
        // The site label is the app_name string resource.
        sp.setSite(context.getResources().getString(R.string.app_name));
        Platform qzone = ShareSDK.getPlatform(context, QZone.NAME);
        qzone.setPlatformActionListener(shareListener); // 设置分享事件回调
        qzone.share(sp);
    }

    /**
     * QQ
     */
    private void shareQQ(ShareInfo shareInfo) {
        QQ.ShareParams sp = new QQ.ShareParams();
        String title = shareInfo.getName(true);
        String text = shareInfo.getDescription();
        sp.setTitle(title);
        sp.setTitleUrl(shareInfo.getUrl());
        sp.setText(text);
        sp.setImageUrl(shareInfo.getPoster());
        Platform qq = ShareSDK.getPlatform(context, QQ.NAME);
        qq.setPlatformActionListener(shareListener); // 设置分享事件回调
        qq.share(sp);
    }

    /**
     * 新浪微博
     */
    private void shareSina(ShareInfo shareInfo) {
        SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
        // Weibo gets a single text made of the name, a space and the URL, e.g. name "A" and URL
        // "u" give "A u".
        sp.setText(shareInfo.getName(true) + " " + shareInfo.getUrl());
        sp.setImageUrl(shareInfo.getPoster());
        Platform sina = ShareSDK.getPlatform(context, SinaWeibo.NAME);
        sina.setPlatformActionListener(shareListener); // 设置分享事件回调
        sina.share(sp);
    }
}
