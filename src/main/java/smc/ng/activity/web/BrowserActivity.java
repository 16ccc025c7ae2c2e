/*
 * Shows a web page in a WebView under a custom top bar, and lets the page's JavaScript call into
 * the app through bridge objects. The bar's height and button sizes are scaled from the screen
 * width. onCreate does all setup in one pass: it sizes the bar, routes the back, refresh and close
 * buttons to one shared click listener, and registers the bridges. It also installs clients that
 * keep navigation inside the view and copy the page title and load progress into the bar. Back,
 * from either the bar button or the hardware key, walks the page history first and leaves the
 * activity only when no history remains.
 */
package smc.ng.activity.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import smc.ng.data.Public;
import smc.ng.yuetv.a.R;

public class BrowserActivity extends Activity {
    private WebView webView;
    private TextView tvTitle;
    private ProgressBar progressBar;

    /**
     * One listener serves all three bar buttons by switching on the view id; any other id falls
     * through with no effect.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_back:
                    // Same rule as onKeyDown: step back through page history, and finish only when
                    // there is nothing left to go back to.
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else
                        finish();
                    break;
                case R.id.btn_refresh:
                    webView.reload();
                    break;
                case R.id.btn_close:
                    finish();
                    break;
            }
        }
    };


    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        // Every bar dimension is derived from this width. For example, a 1080-pixel-wide screen
        // gives a 108-pixel bar and 43-pixel square buttons (1080 / 25 = 43 after integer
        // truncation).
        int width = Public.getScreenWidthPixels(this);

        View topView = findViewById(R.id.top);
        // The padding and the refresh button's right margin below are raw pixel values, not
        // density-scaled units.
        topView.setPadding(35, 0, 35, 0);
        ViewGroup.LayoutParams layoutParams =
                topView.getLayoutParams();
        layoutParams.height = width / 10;

        View back = topView.findViewById(R.id.btn_back);
        back.setOnClickListener(onClickListener);
        // The cast requires each button's parent in the layout to be a RelativeLayout; otherwise
        // it throws ClassCastException.
        layoutParams = (RelativeLayout.LayoutParams)
                back.getLayoutParams();
        layoutParams.width = width / 25;
        layoutParams.height = layoutParams.width;

        View refresh = topView.findViewById(R.id.btn_refresh);
        refresh.setOnClickListener(onClickListener);
        layoutParams = (RelativeLayout.LayoutParams)
                refresh.getLayoutParams();
        layoutParams.width = width / 25;
        layoutParams.height = layoutParams.width;
        ((RelativeLayout.LayoutParams) layoutParams).rightMargin = 35;

        View close = topView.findViewById(R.id.btn_close);
        close.setOnClickListener(onClickListener);
        layoutParams = (RelativeLayout.LayoutParams)
                close.getLayoutParams();
        layoutParams.width = width / 25;
        layoutParams.height = layoutParams.width;

        tvTitle = (TextView) topView.findViewById(R.id.title);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // The click listener and onKeyDown both dereference webView, so it is assigned here,
        // before any user input can reach them.
        webView = (WebView) findViewById(R.id.web_view);
        Intent intent = getIntent();
        // If the extras are missing, the values fall back to 0 and 8.
        int vId = intent.getIntExtra("id", 0);
        int type = intent.getIntExtra("type", 8);


        if (Build.VERSION.SDK_INT < 17) {
            // Below API 17 the interface methods need no @JavascriptInterface annotation
            webView.addJavascriptInterface(
                    new JSUtils(this), "egdtvAndroid");
        } else {
            // From API 17 on, JavaScript can reach only methods annotated with
            // @JavascriptInterface, which is why the annotated class is used here. Both branches
            // register the bridge under the same name.
            webView.addJavascriptInterface(
                    new JSUtilsSDK16Up(this), "egdtvAndroid");
        }

        // The page title goes straight into the bar's title view, replacing whatever was there.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String s) {
                tvTitle.setText(s);
            }

            @Override
            public void onProgressChanged(WebView webView, int i) {
                // At 100 the progress bar is hidden rather than updated, so it is visible only
                // while a page is loading. The visibility check skips redundant setVisibility
                // calls on every progress tick.
                if (i == 100)
                    progressBar.setVisibility(View.INVISIBLE);
                else {
                    if (progressBar.getVisibility() != View.VISIBLE)
                        progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(i);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            //重写 shouldOverrideUrlLoading 方法，使点击链接后不使用其他的浏览器打开。
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //如果不需要其他对点击链接事件的处理返回true，否则返回false
                view.loadUrl(url);
                return true;
            }
        });

        //支持双指拉伸
        webView.getSettings().setUseWideViewPort(true);
        // Together with the wide viewport, overview mode makes pages first render zoomed out to
        // the screen width, and the built-in controls allow zooming back in.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);

        //支持js
        webView.getSettings().setJavaScriptEnabled(true);
        // A second bridge is exposed under a different name, so a page may call either name. This
        // one always uses the unannotated class, whatever the API level.
        webView.addJavascriptInterface(
                new JSUtils(this), "SmcAndroid");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back is consumed only while there is page history; otherwise the default
        // handling runs, which finishes the activity.
        if (KeyEvent.KEYCODE_BACK == keyCode && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
