/*
 * Shows the page from the web_url extra in a WebView under a top bar sized from the screen width.
 * Same-host links load in place, and other links go out through ACTION_VIEW. A JavaScript bridge
 * named by the action-type extra is added at creation and again after every finished page. Back
 * walks the page history before finishing.
 */
package smc.ng.activity.main.homemediaSelf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import smc.ng.activity.web.JSUtils;
import smc.ng.activity.web.JSUtilsSDK16Up;
import smc.ng.data.Public;
import smc.ng.yuetv.a.R;

@SuppressLint("SetJavaScriptEnabled")
public class WebPlayerActivity extends Activity {

    /**
     * Static, so the latest onCreate overwrites it for every instance; its value names the
     * JavaScript bridge object.
     */
    public static String actionType;
    private TextView titleView;
    private ProgressBar progressBar;
    private WebView webView;
    private String webHost;

    @SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_player);

        int screenWidth = Public.getScreenWidthPixels(this);
        // Bar sizes scale with screen width: at 720 px the bar is 100 px tall and the icon padding
        // is 40 px, and the back button is 115 px wide with 43 px left padding.
        int topViewHeight = (int) (screenWidth / 7.20);
        int topIconPadding = (int) (topViewHeight / 2.5);

        View topView = findViewById(R.id.top);
        ViewGroup.LayoutParams params = topView.getLayoutParams();
        params.height = topViewHeight;

        View back = topView.findViewById(R.id.btn_back);
        back.setOnClickListener(onClickListener);
        params = back.getLayoutParams();
        params.width = (int) (screenWidth * 0.16);
        back.setPadding((int) (screenWidth * 0.06), (int) (screenWidth * 0.045), 0, (int) (screenWidth * 0.045));

        View refresh = topView.findViewById(R.id.btn_refresh);
        refresh.setOnClickListener(onClickListener);
        params = refresh.getLayoutParams();
        // Icon width plus its right padding: at 720 px that is 32 + 40 = 72 px.
        params.width = screenWidth / 22 + topIconPadding;
        refresh.setPadding(0, 0, topIconPadding, 0);

        TextView close = (TextView) topView.findViewById(R.id.btn_close);
        close.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
        close.setText("关闭");
        close.setOnClickListener(onClickListener);

        titleView = (TextView) topView.findViewById(R.id.title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_36px);
        params = titleView.getLayoutParams();
        params.width = (int) (screenWidth * 0.44);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        actionType = getIntent().getStringExtra(Public.KEY_ACTION_TYPE);

        webView = (WebView) findViewById(R.id.web_view);
        webView.setWebChromeClient(new WebChromeClient() {
            public void onReceivedTitle(WebView view, String title) {
                titleView.setText(view.getTitle());
            }

            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden with INVISIBLE, which keeps its layout space; any other
                // value shows the bar and sets its level.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.INVISIBLE);
                } else {
                    if (progressBar.getVisibility() != View.VISIBLE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only links whose host matches the start URL's host, ignoring case, load inside
                // the WebView. Links without a host, or any link when webHost is null, are handed
                // to another app. Returning true keeps the WebView from loading the URL itself.
                String host = Uri.parse(url).getHost();
                if (host != null && host.equalsIgnoreCase(webHost)) {
                    view.loadUrl(url);// 跳转到新的URL
                } else {
                    try {
                        // If no app can open the link, the exception is swallowed and the current
                        // page stays.
                        WebPlayerActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                    }
                }
                return true;
            }

            public void onPageFinished(WebView view, String url) {
                titleView.setText(view.getTitle());
                // The bridge is registered again after each page, with the same version split as
                // in onCreate: JSUtils below 17, otherwise JSUtilsSDK16Up.
                if (Build.VERSION.SDK_INT < 17) {
                    webView.addJavascriptInterface(new JSUtils(WebPlayerActivity.this), actionType);
                } else {
                    webView.addJavascriptInterface(new JSUtilsSDK16Up(WebPlayerActivity.this), actionType);
                }
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        // Appends client tokens to the default user agent string so served pages receive them.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + "/yuetv|yitv|tiyuhui|gdtv|SMC_Client|SMCClient/i;");
        if (Build.VERSION.SDK_INT < 17) {
            webView.addJavascriptInterface(new JSUtils(this), actionType);
        } else {
            webView.addJavascriptInterface(new JSUtilsSDK16Up(this), actionType);
        }

        String webUrl = getIntent().getStringExtra("web_url");
        // A missing web_url gives a null host, so every clicked link then takes the external
        // branch.
        webHost = webUrl == null ? null : Uri.parse(webUrl).getHost();
        webView.loadUrl(webUrl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first; the default handling runs only when no history is
        // left.
        if ((KeyEvent.KEYCODE_BACK == keyCode) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The back button mirrors the back key, close finishes even with history left, and
            // refresh reloads the current page.
            switch (view.getId()) {
                case R.id.btn_back:
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                    break;
                case R.id.btn_close:
                    finish();
                    break;
                case R.id.btn_refresh:
                    webView.reload();
                    break;
            }
        }
    };
}
