/*
 * Builds the help screen entirely in code: a title bar above a scroll view that lists each
 * question in black with its answer in grey beneath it. All spacing comes from one padding value,
 * five percent of the screen width.
 */
package smc.ng.activity.my.help;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import smc.ng.data.Public;

/**
 * 帮助
 */
public class HelpActivity extends Activity {

	/**
	 * Each row holds a question at index 0 and its answer at index 1; adding a row adds one more
	 * pair of views with no other change needed.
	 */
	private static final String[][] HELPS = {
			{ "如何发布视频？", "登录后点击底部中间的发布按钮，录制3秒以上的视频，点击完成后填写标题、简介并选择分类即可上传。" },
			{ "如何发布音频或图文？", "在发布页面选择录音或图文，按提示录制音频或选择图片、填写文字后发布。" },
			{ "如何打赏？", "在自媒体视频的详情页点击打赏，选择或输入金额后通过微信支付。" },
			{ "如何提现？", "在“我的-打赏”中进入收到的打赏，点击提现，输入金额（单笔不低于2元）后提交申请。" },
			{ "如何缓存视频？", "在播放页点击下载，缓存的视频可在“我的-本地视频”中查看。" },
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		int screenWidth = Public.getScreenWidthPixels(this);
		// On a 1080-pixel-wide screen this is 54 pixels, so each question gets 54 pixels above it
		// and 18 below it.
		int padding = (int) (screenWidth * 0.05);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		// 标题栏
		RelativeLayout top = Public.createTitleBar(this, "返回", "帮助");
		root.addView(top);

		ScrollView scrollView = new ScrollView(this);
		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setPadding(padding, 0, padding, padding);
		for (String[] help : HELPS) {
			TextView question = new TextView(this);
			question.setText(help[0]);
			question.setTextColor(Color.BLACK);
			question.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_32px);
			question.setPadding(0, padding, 0, padding / 3);
			content.addView(question);
			TextView answer = new TextView(this);
			answer.setText(help[1]);
			answer.setTextColor(0xff666666);
			answer.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
			content.addView(answer);
		}
		scrollView.addView(content);
		// Height 0 with weight 1 lets the scroll view take whatever height the title bar leaves.
		root.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1));

		setContentView(root);
	}

}
