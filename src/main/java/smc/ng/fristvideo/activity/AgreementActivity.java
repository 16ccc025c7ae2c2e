/*
 * Shows a web page under a title bar whose sizes are computed from the screen width. A nonzero
 * "id" extra loads a remote page, a topic page when "type" is 3 or an article page otherwise, and
 * the title follows the page's own title. With no id, the bundled registration agreement asset is
 * loaded under a fixed title.
 */
package smc.ng.fristvideo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import smc.ng.data.Public;
import smc.ng.yuetv.a.R;

/**
 * 注册协议界面
 * @ClassName AgreementActivity
 */
public class AgreementActivity extends Activity {
	TextView titleTv;
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		int startWidth = Public.getScreenWidthPixels(this);
		View top_bar = findViewById(R.id.top_bar);
		// Sizes are fractions of the screen width. At 1080 px the bar is 150 px tall, the back
		// icon is 172 px wide, and its padding is 64 px on the left and 48 px on the top and
		// bottom.
		top_bar.getLayoutParams().height = (int) (startWidth/7.2);
		ImageView iv = (ImageView)top_bar.findViewById(R.id.agreement_back);
		iv.getLayoutParams().width = (int) (startWidth * 0.16);
		iv.setPadding((int)(startWidth * 0.06), (int)(startWidth * 0.045), 0, (int)(startWidth * 0.045));
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleTv = (TextView)top_bar.findViewById(R.id.agreementReg_tv);
		titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		WebView wb = (WebView)findViewById(R.id.wb);
		WebSettings ws = wb.getSettings();
		ws.setJavaScriptEnabled(true); 			
		ws.setSupportZoom(true);
		ws.setBuiltInZoomControls(true);
		// GBK is used to decode pages that declare no charset of their own.
		ws.setDefaultTextEncodingName("GBK");
		ws.setBlockNetworkImage(false);
		Intent intent = getIntent();
		// The default id of 0 selects the local agreement. The default type of 8 selects the
		// article page.
		int id = intent.getIntExtra("id", 0);//专题或文章ID
		int type = intent.getIntExtra("type", 8);//=3的时候是专题
		if(id != 0){
			final String imgurl = " http://portal.example/info/article/"+id+"/info.do?noNav=true";
			String topicurl = " http://203.0.113.9:9999/_file/topic/html/"+id+"//index.html ";
			if(type == 3){
				wb.loadUrl(topicurl);
			}else{
				wb.loadUrl(imgurl);
			}
			//获取WebView中网页的标题
			wb.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onReceivedTitle(WebView view, String title) {
					titleTv.setText(view.getTitle());
				}
			});
		}else{
			titleTv.setText("用户注册协议");
			wb.loadUrl("file:///android_asset/user_pact.html");
		}
	}
}
