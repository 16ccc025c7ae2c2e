/*
 * Picks and checks stream addresses for a broadcast channel. getBroadcastResource filters the
 * channel's resources by type and operator and keeps one entry per name, as a map with "name",
 * "url" and "streamProtocol" keys. getBestestUrl then probes those entries in order on a
 * background thread with isValidable. It hands the first address that answers HTTP 200 to a
 * listener. getRealUrl only logs a probe's response code, final URL and content type.
 */
package smc.ng.activity.player;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import com.ng.custom.util.debug.QLLog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import smc.ng.data.pojo.BroadcastChannel;
import smc.ng.data.pojo.BroadcastResource;

public class VideoMediasFilter {

    /**
     * 过滤视频资源，同名资源只保留流协议值最小的一个
     *
     * @param opr 资源类型
     * @return 没有符合条件的资源时返回 null
     */
    public static List<Map<String, String>> getBroadcastResource(BroadcastChannel channel, int opr) {
        List<Map<String, String>> mediaResources = null;
        if (channel.getResources() != null && !channel.getResources().isEmpty()) {
            List<BroadcastResource> oprResources = new ArrayList<BroadcastResource>();
            for (BroadcastResource resource : channel.getResources()) {
                // Only resources of the requested type with operator 2 are kept, and any whose
                // name equals the literal here is skipped.
                if (resource.getResType() == opr && resource.getOperator() == 2 && !"流畅".equals(resource.getResName())) {
                    oprResources.add(resource);
                }
            }
            // When no resource matches, the result stays null rather than becoming an empty list.
            if (oprResources.size() != 0) {
                mediaResources = new ArrayList<Map<String, String>>();

                for (BroadcastResource resource : oprResources) {
                    boolean add = true;
                    // On a name clash the lower streamProtocol wins, and a tie keeps the earlier
                    // entry. The winner is appended, so order can change: A(3), B(1), A(2) gives
                    // [A3], then [A3, B1], then A2 replaces A3 as [B1, A2].
                    for (int i = 0, count = mediaResources.size(); i < count; ++i) {
                        Map<String, String> mediaResource = mediaResources.get(i);
                        if (mediaResource.get("name").equals(resource.getResName())) {
                            add = false;
                            if (resource.getStreamProtocol() < Integer.parseInt(mediaResource.get("streamProtocol"))) {
                                add = true;
                            }

                            if (add) {
                                mediaResources.remove(i);
                            }
                            break;
                        }
                    }

                    if (add) {
                        Map<String, String> mediaResource = new HashMap<String, String>();
                        mediaResource.put("name", resource.getResName());
                        mediaResource.put("url", resource.getResUrl());
                        // streamProtocol is stored as text and parsed back with Integer.parseInt
                        // when names clash.
                        mediaResource.put("streamProtocol", "" + resource.getStreamProtocol());
                        mediaResources.add(mediaResource);
                    }
                }
            }
        }
        return mediaResources;
    }

    /**
     * Opens the address, logs the response code, the connection's URL after the request and the
     * content type, then disconnects. Failures are only printed, and nothing is returned.
     */
    public static void getRealUrl(String tokenUrl) {
        HttpURLConnection urlConn = null;

        try {
            URL url = new URL(tokenUrl);
            urlConn = (HttpURLConnection) url.openConnection();
            String code = "code: " + urlConn.getResponseCode();
            String URL = "url: " + urlConn.getURL().toString();
            String mimeType = "mimeType: " + urlConn.getContentType();

            QLLog.e(code + " " + URL + mimeType);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConn != null) {
                urlConn.disconnect();
            }
        }
    }

    /**
     * 检查资源是否可用
     */
    public static String isValidable(String url) {
        QLLog.e("资源检查 :" + url);
        HttpURLConnection urlConnection = null;
        try {
            URL websiteUrl = new URL(url);
            urlConnection = (HttpURLConnection) websiteUrl.openConnection();
            urlConnection.setRequestProperty("Accept-Encoding", "gzip,deflate");
            // Connecting and reading are each limited to 10 seconds.
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);
            urlConnection.connect();
            int code = urlConnection.getResponseCode();
            // Only status 200 counts as available. Any other code, a timeout or an exception
            // returns null after the connection is closed.
            if (code == 200) {
                QLLog.e("这个资源没问题  :" + url);
                return url;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        QLLog.e("这个资源有问题  :" + url);
        return null;
    }

    /**
     * 在后台依次检查资源，把第一个可用的地址交给 listener，全部不可用时交给 null
     */
    @SuppressLint("NewApi")
    public static void getBestestUrl(final List<Map<String, String>> results, final OnBestestUrlResult listener) {
        AsyncTask<String, Void, String> async = new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... strings) {
                // Entries are checked one at a time in list order, so list order sets the
                // preference; an empty list delivers null.
                for (Map<String, String> map : results) {
                    String url = map.get("url");
                    if (isValidable(url) != null) {
                        return url;
                    }
                }
                return null;
            }
            @Override
            protected void onPostExecute(String url) {
                // onPostExecute runs on the main thread, so the listener receives its result
                // there.
                deliverResult(url);
            }
            protected void deliverResult(String result) {
                listener.onResult(result);
                super.onPostExecute(result);
            }
        };

        // From Honeycomb on, the task runs on a new cached thread pool created for each call
        // instead of AsyncTask's default serial queue.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            async.executeOnExecutor(Executors.newCachedThreadPool());
        } else {
            async.execute();
        }
    }

    /**
     * Receives the first address that answered 200, or null when none did.
     */
    public interface OnBestestUrlResult {
        void onResult(String url);
    }
}
