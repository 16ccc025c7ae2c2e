/*
 * Builds the detail screen in code: a web view showing the shareable page for the content, above a
 * comment header and a plain list. The ids come from the starting intent, the web view loads at
 * once, and the comments are redrawn whenever CommentData reports a load through its listener.
 */
package smc.ng.activity.player;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import smc.ng.activity.player.data.CommentData;
import smc.ng.data.Public;
import smc.ng.data.pojo.CommentInfo;
import smc.ng.data.pojo.ShareInfo;

/**
 * 图文详情（1111 文章、1112 电子报）：网页内容加评论列表
 * extras: sectionId, videoId, videoType
 */
public class ImgTxtPlayerActivity extends Activity {

	private int sectionId;
	private int contentId;
	private int contentType;

	private CommentData commentData;
	private TextView commentTitle;
	private ArrayAdapter<String> commentAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		sectionId = intent.getIntExtra("sectionId", 0);
		contentId = intent.getIntExtra("videoId", 0);
		// Without a videoType extra, 1111 is used; any type other than 1112 gets the 图文 title.
		contentType = intent.getIntExtra("videoType", 1111);

		int screenWidth = Public.getScreenWidthPixels(this);
		int padding = (int) (screenWidth * 0.05);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		// 标题栏
		RelativeLayout top = Public.createTitleBar(this, "返回", 1112 == contentType ? "电子报" : "图文");
		root.addView(top);

		// 内容页与分享出去的页面相同
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// Setting a WebViewClient keeps link navigation inside this web view instead of handing it
		// to a browser.
		webView.setWebViewClient(new WebViewClient());
		ShareInfo shareInfo = new ShareInfo(this, contentType);
		shareInfo.setUrl(contentType, contentId, sectionId, 0);
		// trim strips surrounding whitespace from the built URL before it is loaded.
		webView.loadUrl(shareInfo.getUrl().trim());
		// Weights 2 and 1 split the height left after the title bar and comment header: two thirds
		// go to the page and one third to the list.
		root.addView(webView, new LinearLayout.LayoutParams(-1, 0, 2));

		commentTitle = new TextView(this);
		commentTitle.setText("评论");
		commentTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30px);
		commentTitle.setPadding(padding, padding / 3, padding, padding / 3);
		commentTitle.setBackgroundColor(0xfff2f2f2);
		root.addView(commentTitle);

		// Starts empty; showComments replaces its rows on each load.
		commentAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		ListView commentList = new ListView(this);
		commentList.setAdapter(commentAdapter);
		root.addView(commentList, new LinearLayout.LayoutParams(-1, 0, 1));

		setContentView(root);

		commentData = new CommentData();
		commentData.setOnLoadDataListener(new CommentData.OnLoadDataListener() {
			@Override
			public void loadData(boolean loadAll, boolean data) {
				showComments();
			}
		});
		commentData.loadData(this);
	}

	/**
	 * Rebuilds every row as user name, full-width colon and content, and updates the header total;
	 * clearing first means repeated calls never duplicate rows.
	 */
	private void showComments() {
		commentTitle.setText("评论(" + commentData.getTotalCount() + ")");
		List<String> rows = new ArrayList<String>();
		for (CommentInfo info : commentData.getDatas()) {
			rows.add(info.getUserName() + "：" + info.getContent());
		}
		commentAdapter.clear();
		commentAdapter.addAll(rows);
	}

	public int getContentId() {
		return contentId;
	}

	public int getContentType() {
		return contentType;
	}

}
