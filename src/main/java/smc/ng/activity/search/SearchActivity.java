/*
 * Runs the search screen: a top bar with a back button, an input box and a clear button, a
 * hot-word list shown while the box is empty, and a result panel backed by ResultPagerAdapter. Two
 * intent extras choose the mode: a boolean for live or demand search, and a content type whose
 * value 4 hides hot words. Typing hides the results and switches between the hot words and the
 * clear button, and pressing Enter or tapping a hot word passes the text to
 * ResultPagerAdapter.search. Hot words are loaded in the hot-word list's refresh callback, and all
 * sizes are derived from the screen width.
 */
package smc.ng.activity.search;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.ng.activity.search.pojo.ContentType;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;
import com.ng.custom.view.listview.QLXListView;
import com.ng.custom.view.listview.QLXView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

import smc.ng.data.Public;
import smc.ng.data.pojo.live.SectionContent;
import smc.ng.yuetv.a.R;

/**
 * 
 * description:搜索栏，搜索结果采用分页，
 *  另外一种是展示搜索栏和搜索热词，
 *  都是根据搜索的条件不同展示不同的模块
 */
public class SearchActivity extends Activity
{

	private View resultPanel;
	private View hotWordPanel;
	private EditText inputBox;
	private View btnClear;

	private QLXListView hotWordList;
	private HotWordAdapter hotWordAdapter;
	private ResultPagerAdapter pageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		int screenWidthPixels = Public.getScreenWidthPixels(this);
		// The bar height and padding come from the screen width; for example, 720 px gives a 100
		// px bar and 40 px padding.
		int topBarHeight = (int) (screenWidthPixels / 7.2);
		int secondary_25px = (int) (topBarHeight / 2.5);

		Intent intent = getIntent();
		// 是否是直播或点播
		boolean isLiveOrDemand = intent.getBooleanExtra("KEY_PUBLICS", false);
		// Defaults to 99 when absent; it is passed on to the result pager and also controls
		// hot-word visibility here.
		int contentType = intent.getIntExtra("KEY_VOD_CONTENTTYOE", 99);

		// top bar
		View barPanel = findViewById(R.id.top_bar);
		barPanel.getLayoutParams().height = topBarHeight;
		// back button
		ImageView btn1 = (ImageView) barPanel.findViewById(R.id.btn_back);
		btn1.setOnClickListener(onClickListener);
		btn1.setPadding(secondary_25px, 0, secondary_25px, 0);
		btn1.getLayoutParams().width = topBarHeight;
		btn1.getLayoutParams().height = topBarHeight;

		// search input bar
		View inputBar = barPanel.findViewById(R.id.input_bar);
		inputBar.getLayoutParams().height = screenWidthPixels / 10;
		((LinearLayout.LayoutParams) inputBar.getLayoutParams()).rightMargin = secondary_25px;
		View searchIcon = inputBar.findViewById(R.id.icon);
		RelativeLayout.LayoutParams iconParam = (RelativeLayout.LayoutParams) searchIcon
				.getLayoutParams();
		// The icon width is a fraction of the input bar height; for example, a 72 px bar (720 px
		// screen) gives a 33 px icon.
		iconParam.width = (int) (inputBar.getLayoutParams().height * 0.4625);
		iconParam.setMargins(secondary_25px / 2, 0, secondary_25px / 3, 0);
		// input box
		inputBox = (EditText) inputBar.findViewById(R.id.input_box);
		inputBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		inputBox.setHintTextColor(Color.rgb(169, 169, 169));
		inputBox.setHint("请输入关键字");

		inputBox.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence sequence, int start, int before,
					int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence sequence, int start,
					int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable editable)
			{
				// 如果contentType为4的话就不展示热搜
				if (contentType==4)
				{
					// With content type 4, hot words stay hidden and the result panel is left
					// alone. Otherwise any edit hides the results, and whether the box is empty
					// decides if the hot words or the clear button are shown.
					hotWordPanel.setVisibility(View.INVISIBLE);
				}else {
					
					if (resultPanel.getVisibility() == View.VISIBLE)
					{
						resultPanel.setVisibility(View.INVISIBLE);
					}
					if (TextUtils.isEmpty(editable.toString()))
					{
						btnClear.setVisibility(View.INVISIBLE);
						hotWordPanel.setVisibility(View.VISIBLE);
						
					}
					else
					{
						btnClear.setVisibility(View.VISIBLE);
						hotWordPanel.setVisibility(View.INVISIBLE);
					}
				}
				}
			
		});

		inputBox.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event)
			{
				// Only the key-down half of Enter triggers a search, and returning true consumes
				// the key. An empty box shows a toast instead of searching.
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& KeyEvent.KEYCODE_ENTER == keyCode)
				{
					if (TextUtils.isEmpty(inputBox.getText().toString()))
					{
						// The duration value 1 is Toast.LENGTH_LONG.
						Toast.makeText(SearchActivity.this, "请输入关键字", 1)
								.show();
					}
					else
					{
						pageAdapter.search(inputBox.getText().toString());
					}

					return true;
				}
				return false;
			}
		});

		// btn clear
		btnClear = inputBar.findViewById(R.id.btn_clear);
		btnClear.setOnClickListener(onClickListener);
		RelativeLayout.LayoutParams clearParam = (RelativeLayout.LayoutParams) btnClear
				.getLayoutParams();
		// Square clear button sized from the screen width; a 720 px screen gives 40 px.
		clearParam.width = screenWidthPixels / 18;
		clearParam.height = clearParam.width;
		clearParam.setMargins(20, 0, 20, 0);

		// hot word panel
		hotWordPanel = findViewById(R.id.hot_word_panel);

		TextView hotWordText = (TextView) hotWordPanel
				.findViewById(R.id.hot_word_text);
		hotWordText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		hotWordText.setText("大家都在搜");
		((LinearLayout.LayoutParams) hotWordText.getLayoutParams()).setMargins(
				40, 60, 0, 30);
		Drawable d = getResources().getDrawable(R.drawable.icon_hot_word);
		// The icon bounds scale with the screen width; for example, 720 px gives 18 by 24 px.
		d.setBounds(0, 0, (int) (screenWidthPixels * 0.026),
				(int) (screenWidthPixels * 0.034));
		hotWordText.setCompoundDrawables(d, null, null, null);
		hotWordText.setCompoundDrawablePadding(10);

		hotWordAdapter = new HotWordAdapter(this,
				new HotWordAdapter.OnHotWordClickListener() {
					@Override
					public void getText(String text) {
						// setText fires afterTextChanged with non-empty text, which hides the hot
						// words and old results before the search runs.
						inputBox.setText(text);
						pageAdapter.search(text);
					}
				});

		// The initial hot-word visibility follows the same content-type-4 rule as the text
		// watcher.
		if (contentType==4)
		{
			hotWordPanel.setVisibility(View.GONE);
		}else {
			
			hotWordPanel.setVisibility(View.VISIBLE);
		}
		
		hotWordList = (QLXListView) hotWordPanel.findViewById(R.id.hot_word_list);
		hotWordList.setAdapter(hotWordAdapter);
		hotWordList.setQLXViewListener(new QLXView.QLXViewListener() {
			@Override
			public void onRefresh() {
				getHotWords();
			}

			@Override
			public void onLoadMore() {

			}
		});
		// Hot words come from a single request of up to 1000 rows, so load-more is disabled.
		hotWordList.setPullLoadEnable(false);
		hotWordList.startRefresh();
		((LinearLayout.LayoutParams) hotWordList.getLayoutParams()).setMargins(40,0,40,0);

		// result panel
		resultPanel = findViewById(R.id.result_panel);
		// resultPanel must be assigned before the adapter is built, because the adapter takes its
		// pager, indicator and label from it; the text watcher above also reads this field.
		pageAdapter = new ResultPagerAdapter(this, isLiveOrDemand, contentType,
				resultPanel);

	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.btn_back: {
					finish();
				}
					break;

				case R.id.btn_clear: {
					// Clearing the box goes through afterTextChanged, which brings the hot words
					// back.
					inputBox.setText("");
				}
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onDestroy()
	{
		// Releases the image loader that every result fragment shares through the pager adapter.
		pageAdapter.getAsyncImage().release();
		super.onDestroy();
	}

	/**
	 * 旧版按内容类型的结果页（com.ng.activity.search.ListFragments）首次加载无结果时调用：移除该类型名称的标签页
	 */
	public void removeTab(ContentType contentType)
	{
		pageAdapter.removeTab(contentType.getName());
	}

	/**
	 * 结果页每次加载完成时调用：显示结果区
	 */
	public void checkComplete()
	{
		resultPanel.setVisibility(View.VISIBLE);
	}

	private void getHotWords()
	{
		QLHttpUtil http = new SMCHttpGet(this);
		http.setUrl(Public.getUrl("/pms-service/section/content_list?portal=2"));
		HashMap<String, Object> entity = new HashMap<String, Object>();
		entity.put("start", 0);
		entity.put("limit", 1000);
		entity.put("portalId", Public.portalId);
		// Hot words are read from a fixed section id of the current portal, starting at 0 with up
		// to 1000 rows.
		entity.put("id", 866);
		http.setEntity(entity);
		http.startConnection(new QLHttpResult()
		{
			@Override
			public void reply(QLHttpReply reply)
			{
				JSONObject json = QLJsonUtil.doJSONObject(reply
						.getReplyMsgAsString());
				if (json != null)
				{
					String results = QLJsonUtil.doString(json.get("results"),
							"[]");
					List<SectionContent> list = Public.getGson()
							.fromJson(
									results,
									new TypeToken<List<SectionContent>>()
									{
									}.getType());
					// An unparseable reply leaves the previous hot words in place, but the refresh
					// indicator stops either way.
					hotWordAdapter.setDatas(list);
					hotWordAdapter.notifyDataSetChanged();
				}
				hotWordList.stopRefresh();
			}
		});
	}

	//友盟统计
	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking is started here and ended in onPause, so each visible period counts as one
		// page view.
		MobclickAgent.onPageStart("SearchActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SearchActivity");
		MobclickAgent.onPause(this);
	}
}
