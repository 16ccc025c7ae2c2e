/*
 * Picks one playback URL from a list of quality variants, each a map with name, url and
 * streamProtocol keys, and tracks which variant is selected. The choice first matches the quality
 * name stored in PrefsHelper, then a fixed fallback name, then the first entry. The no-argument
 * getVideoUrl also moves selectPosition and notifies every registered listener. The callback form
 * then runs addParamToUrl, which appends the sec parameter and fills the msisdn placeholder,
 * before handing the URL over. setData must supply the list before any lookup, since the
 * constructor starts it empty.
 */
package com.ng.data.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import com.ng.data.Public;
import com.ng.helpers.PrefsHelper;
import com.ng.util.Listener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ql.utils.debug.QLLog;

public class ClarityAdapter {
    public static final String KEY_NAME = "name";
    public static final String KEY_URL = "url";
    public static final String KEY_STREAM_PROTOCOL = "streamProtocol";

    /**
     * Index into resources of the chosen variant; it stays 0 until a lookup or setSelectPosition
     * changes it.
     */
    private int selectPosition = 0;//默认为0
    private Context context;
    private List<Map<String,String>> resources;
    /**
     * Notified in order of registration with the old and new index on each setSelectPosition call,
     * even when both are equal.
     */
    private List<Listener<Integer, Integer>> listeners;

    public ClarityAdapter(Context context) {
        this.context = context;
        resources = new ArrayList<>();
        listeners = new ArrayList<>();
    }

    /**
     * 根据配置文件获取需要播放的视频
     */
    public String getVideoUrl(){
        QLLog.e("ClarityAdapter", "getVideoUrl()");
        // A null or empty list skips every lookup and yields an empty string, leaving
        // selectPosition unchanged.
        if (resources != null && resources.size() >= 1) {
            String resultURL = null;
            PrefsHelper prefsHelper = new PrefsHelper(context, -1);
            String clarity = prefsHelper.getQualityAsString();
            Map<String, String> resource;
            for (int i = 0; i < resources.size(); i++) {
                resource = resources.get(i);
                QLLog.e("ClarityAdapter", "" + clarity + " : " + i + " : " + resource.get(KEY_NAME));
                // The stored quality is the receiver, so an entry with no name simply fails to
                // match; the first matching entry wins.
                if (clarity.equals(resource.get(KEY_NAME))) {
                    resultURL = resource.get(KEY_URL);
                    //设置选中在list中的位置
                    setSelectPosition(i);
                    break;
                }
            }

            // Second pass: no entry carried the stored quality, so the fixed fallback name is
            // tried instead.
            if (resultURL == null) {
                clarity = "高清";
                for (int i = 0; i < resources.size(); i++) {
                    resource = resources.get(i);
                    QLLog.e("ClarityAdapter", "" + clarity + " : " + i + " : " + resource.get(KEY_NAME));

                    if (clarity.equals(resource.get(KEY_NAME))) {
                        resultURL = resource.get(KEY_URL);
                        //设置选中在list中的位置
                        setSelectPosition(i);
                        break;
                    }
                }
            }

            // Last resort when neither name matched. For example, a three-entry list with no match
            // for either name gives the first URL and index 0.
            if (resultURL == null) {
                resultURL = resources.get(0).get(KEY_URL);
                //设置选中在list中的位置
                setSelectPosition(0);
            }

            QLLog.e("ClarityAdapter", "selectPosition is " + selectPosition);
            QLLog.e("ClarityAdapter", "url is " + resultURL);


            return resultURL;
        }
        return "";
    }

    /**
     * 根据配置文件获取需要播放的视频
     * @param resources,视频源
     */
    public String  getVideoUrl(List<Map<String,String>> resources){
        // Makes the same three-step choice as the no-argument form, but over the given list. It
        // never touches selectPosition or the listeners, so a list can be probed without changing
        // the selection.
        QLLog.e("ClarityAdapter", "getVideoUrl(List<Map<String, String>> resources)");
        if (resources != null && resources.size() >= 1) {
            String resultURL = null;
            PrefsHelper prefsHelper = new PrefsHelper(context, -1);
            String clarity = prefsHelper.getQualityAsString();
            Map<String, String> resource;
            for (int i = 0; i < resources.size(); i++) {
                resource = resources.get(i);
                QLLog.e("ClarityAdapter", "" + clarity + " : " + i + " : " + resource.get(KEY_NAME));
                if (clarity.equals(resource.get(KEY_NAME))) {
                    resultURL = resource.get(KEY_URL);
                    break;
                }
            }

            if (resultURL == null) {
                clarity = "高清";
                for (int i = 0; i < resources.size(); i++) {
                    resource = resources.get(i);
                    QLLog.e("ClarityAdapter", "" + clarity + " : " + i + " : " + resource.get(KEY_NAME));

                    if (clarity.equals(resource.get(KEY_NAME))) {
                        resultURL = resource.get(KEY_URL);
                        break;
                    }
                }
            }

            if (resultURL == null) {
                resultURL = resources.get(0).get(KEY_URL);

            }
            return resultURL;
        }
        return "";
    }

    /**
     * 给url添加sec等信息
     */
    public String addParamToUrl(String url){
        //获取sec
        String sec = Public.getPlayerSec(url);
        // The separator depends on whether a query already exists: a URL without ? gets ?sec=...,
        // and one with ? gets &sec=.... The sec value is computed from the URL as passed in,
        // before this suffix and the placeholder change.
        if (url.indexOf("?")!=-1) {
            url += "&sec=" + sec;
        } else {
            url += "?sec=" + sec;
        }
        //修改参数
        int msisdnIndex = url.indexOf("[msisdn]");
        // Every [msisdn] occurrence is replaced with 9 followed by the current epoch milliseconds,
        // so separate calls normally produce different values.
        if (msisdnIndex != -1) {
            String msisdn = "9" + System.currentTimeMillis();
            url = url.replace("[msisdn]", msisdn);
        }
        return url;
    }


    @SuppressLint("NewApi")
    public void getVideoUrl(final Context context,
                            final GetVideoUrlCallBack callBack) {
        final String[] url = {""};
        // With resources present, the callback fires synchronously with the chosen, parameterised
        // URL. With none, an empty string goes to the callback only when the context is an
        // Activity that is not finishing; any other context gets no callback.
        if (resources != null && resources.size() >= 1) {
            url[0] = getVideoUrl();
            url[0] = addParamToUrl(url[0]);
            if (callBack != null){
                callBack.callBack(url[0]);
            }
        } else if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {//退出该activity
                return;
            }
            if (callBack != null) {
                callBack.callBack(url[0]);
            }
        }
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public void setSelectPosition(int selectPosition) {
        // Listeners run before the field changes, so getSelectPosition called inside a callback
        // still returns the old index.
        for (Listener<Integer,Integer> listener : listeners)
            listener.onCallBack(this.selectPosition,selectPosition);
        this.selectPosition = selectPosition;
    }

    public void addListener(Listener<Integer,Integer> listener) {
        listeners.add(listener);
    }

    public void setData(List<Map<String, String>> resources) {
        // Only the reference is replaced. A null list makes isEmpty and the accessors throw, while
        // getVideoUrl returns an empty string.
        this.resources = resources;
    }

    public boolean isEmpty() {
        return resources.isEmpty();
    }

    public Map<String, String> getResourcesAt(int position) {
        return resources.get(position);
    }

    public int resourcesSize() {
        return resources.size();
    }

    public interface  GetVideoUrlCallBack{
        void callBack(String url);
    }

}
