/*
 * Shows a service-order payment page in a WebView, loaded from the web_url extra, under a top bar
 * scaled to the screen width. The outcome is not returned through setResult; instead it is sent as
 * an ACTION_PAY broadcast with a boolean activity_result, and then the activity finishes with a
 * fade. Success is recognised when a page load starts on the callback URL's scheme and host and
 * the page's query or fragment has a non-empty order_for value; its phoneNumber is then handed to
 * the Serviceorder singleton. The back button reports failure, and the back key first walks back
 * through the web history. Links using the sms: scheme go to a messaging app instead of the
 * WebView.
 */
package smc.ng.activity.main.serviceorder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

import smc.ng.data.Public;
import smc.ng.yuetv.a.R;

@SuppressLint("SetJavaScriptEnabled")
public class PayActivity extends Activity {
	
	private WebView wv;
	public static String ACTION_PAY = "action_pay";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);

		int screenWidth = Public.getScreenWidthPixels(this);
		
		View topBar = findViewById(R.id.top_bar);
		// Top bar height is one 7.2th of the screen width; for example, 1080 / 7.2 = 150 px.
		topBar.getLayoutParams().height = (int) (screenWidth / 7.2);

		View btnBack = topBar.findViewById(R.id.btn_back);
		// At a 1080 px width this gives a 172 px wide button with 64 px left padding and 48 px top
		// and bottom padding.
		btnBack.getLayoutParams().width = (int) (screenWidth * .16);
		btnBack.setPadding((int) (screenWidth * .06), (int)(screenWidth * .045), 0, (int)(screenWidth * .045));
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				result(false);
			}
		});
		
		TextView title = (TextView) topBar.findViewById(R.id.title);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		title.setText("服务订购");
		
		wv = (WebView) findViewById(R.id.web_view);
		wv.loadUrl(getIntent().getStringExtra("web_url"));
		WebSettings webSettings = wv.getSettings();
	    webSettings.setAllowFileAccess(true);
	    webSettings.setJavaScriptEnabled(true);
	    webSettings.setSupportZoom(false);
	    webSettings.setBuiltInZoomControls(false);
	    
		wv.setWebViewClient(new PayWebViewClient());
		wv.setWebChromeClient(new PayWebChromeClient());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through the web history first and reports failure only when no history is
		// left; it is always consumed, while other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && wv.canGoBack()) {
	 		wv.goBack();
	    } else if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	result(false);
	    } else {
	    	return super.onKeyDown(keyCode, event);
	    }
		return true;
	}
	
	private boolean isComplete(String url) {
		Bundle params = parseUrl(url); 
		// order_for being present and non-empty is the only completion test; phoneNumber is passed
		// along as found, which is null when it is absent.
		String status = params.getString("order_for"); 
		boolean complete = false;
		
		if (!TextUtils.isEmpty(status)) {
			String phoneNum = params.getString("phoneNumber");
			
			Serviceorder.getInstance().updatePayAccount(phoneNum);
			
			complete = true;
		}
		return complete;
	}
	
	public Bundle parseUrl(String url) {  
        try {  
            URL u = new URL(url);  
            Bundle b = decodeUrl(u.getQuery());  
            b.putAll(decodeUrl(u.getRef()));  
            return b;  
        } catch (MalformedURLException e) {  
            return new Bundle();  
        }  
    }  
  
    public Bundle decodeUrl(String s) {  
        Bundle params = new Bundle();  
        if (s != null) {  
            // Only the first two pieces of each pair are kept, so a=b=c maps a to b; null input
            // gives an empty Bundle.
            String array[] = s.split("&");  
            for (String parameter : array) {  
                String v[] = parameter.split("=");  
                // a parameter without a value ("key" or "key=") gets an empty one
                params.putString(URLDecoder.decode(v[0]), v.length > 1 ? URLDecoder.decode(v[1]) : "");  
            }  
        }  
        return params;  
    }

    /**
     * A broadcast lets any receiver registered for ACTION_PAY learn the outcome after this
     * activity has finished.
     */
    private void result(boolean bool) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PAY);
        intent.putExtra("activity_result", bool);
        sendBroadcast(intent);
		finish();
		overridePendingTransition(0, R.anim.alpha_out);
    }
    
   
	private class PayWebViewClient extends WebViewClient {
		@Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
			String schemeSMS = "sms:";
			// For example, sms:123?body=a%20b gives the number 123 and the body "a b"; without
			// ?body= the whole remainder is taken as the number and the body stays empty.
			if (!TextUtils.isEmpty(url) && url.startsWith(schemeSMS)) {
				String smsNum = "";
				String smsBody = "";
				if (url.contains("?body=")) {
					String subStr = "?body=";
					int start = url.indexOf(subStr, 0);
					int end = url.length();
					smsBody = Uri.decode(url.substring(start + subStr.length(), end));
					smsNum = url.substring(schemeSMS.length(), start);
				} else {
					smsNum = url.substring(schemeSMS.length(), url.length());
				}
				
				Uri uri = Uri.parse("smsto:" + smsNum);
				Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, uri);
				intent.putExtra("sms_body", smsBody);
				startActivity(intent);
			} else {
				// Every URL that is not an sms link is loaded in this same WebView, and returning
				// true means the override always handles the navigation itself.
				view.loadUrl(url);
			}
			return true;
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}		

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			String successCallBack = "http://u.3gtv.net";
			// Checked when each page starts loading, so a successful return is caught before the
			// callback page is shown; result(true) then closes the activity.
			if (isSameOrigin(url, successCallBack)) {
				if (isComplete(url)) {
					Toast.makeText(PayActivity.this, "订购完成", Toast.LENGTH_LONG).show();
					result(true);
				} else {
					super.onPageStarted(view, url, favicon);
				}
			} else {
				super.onPageStarted(view, url, favicon);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		/**
		 * Only scheme and host are compared, case-insensitively; port and path are ignored, and a
		 * relative URL has a null scheme, so equalsIgnoreCase returns false for it.
		 */
		private boolean isSameOrigin(String url, String base) {
			if (TextUtils.isEmpty(url)) {
				return false;
			}
			Uri target = Uri.parse(url);
			Uri expected = Uri.parse(base);
			return expected.getScheme().equalsIgnoreCase(target.getScheme())
					&& expected.getHost().equalsIgnoreCase(target.getHost());
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// refuse pages whose certificate cannot be verified
			handler.cancel();
		}
   }
	
	
	/**
	 * Each override only calls the superclass, so JavaScript dialogs, progress and titles keep the
	 * default WebView behaviour.
	 */
	private class PayWebChromeClient extends WebChromeClient {
	
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return super.onJsAlert(view, url, message, result);
			
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			return super.onJsConfirm(view, url, message, result);
			
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
			return super.onJsPrompt(view, url, message, defaultValue, result);
			
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

	}
}
