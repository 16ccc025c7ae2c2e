/*
 * Shows one article: it reads the article's section, id and content type either from a URI whose
 * scheme is the app's package name or from intent extras, fetches the article from the server, and
 * loads it into a WebView. The fetched content is Base64-decoded, inserted into an HTML template
 * from assets, written to article.html in the files directory, and then loaded from that file.
 * Around the article it runs a recommendation list, a collapsible comment panel with an emoticon
 * popup, a favorite toggle, a share popup and a swipe-right-to-close gesture. onDestroy logs the
 * time span the screen was open.
 */
package com.ng.activity.web;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ng.activity.share.ShareContent;
import smc.ng.data.Public;
import com.ng.data.adapter.CommentsAdapter;
import com.ng.data.adapter.CommentsAdapter.OnGetDataslistener;
import com.ng.data.adapter.RecommendAdapter;
import com.ng.custom.util.Listener;
import com.jalnefen.pms.controller.VideoPlayLogController;
import com.jalnefen.pms.core.pojo.ArticleInfo;
import com.jalnefen.pms.util.EncryptUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.ql.utils.QLToastUtils;

import com.ng.custom.util.QLFileUtil;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;
import com.ng.custom.view.listview.LinearLayoutForListView;
import com.ng.custom.view.listview.QLXListView;
import com.ng.custom.view.listview.QLXView.QLXViewListener;

import smc.ng.activity.main.MainActivity;
import smc.ng.data.manager.FavoriteManager;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.FavoriteInfo;
import smc.ng.data.pojo.UserInfo;
import smc.ng.weibo.android.WeiboType;
import smc.ng.yuetv.a.R;

/**
 * Keeps the article keys in fields that clicks and network callbacks read later, so a
 * recommendation click only has to replace id and reload.
 */
public class ArticleActivity extends Activity {

	/**
	 * The id, section and content type keys are read as intent extras and also as URI query
	 * parameter names. The push key is only read as a boolean extra.
	 */
	public final static String EXTRA_ID = "id";
	public final static String EXTRA_SECTION_ID = "sectionId";
	public final static String EXTRA_CONTENT_TYPE = "contentType";
	public final static String EXTRA_PUSH = "isPush";
	public final static String EXTRA__FEEFLAG = "feeFlag";

	/**
	 * Current article id; a recommendation click replaces it while sectionId and contentType keep
	 * their values.
	 */
	private int id;
	private int sectionId;
	private int contentType;
	private boolean isPush;

	/**
	 * Points at the same article.html that getArticle rewrites before each loadUrl call.
	 */
	private String url;
	private ArticleInfo articleInfo;

	private TextView topBar;
	private TextView title, copyright, update, clickNum;
	private WebView webView;
	private ScrollView scrollView;
	private View loading;

	private TextView btnNextBatch;
	private LinearLayoutForListView recommendList;

	private View bottomBar;
	private Button btnExpression;
	private EditText editComment;
	private TextView btnCommentSend;
	private View operationBar;
	private ImageView btnShowComment, btnCollection, btnShare;
	private QLXListView commentList;
	private View btnShareParent;

	private RecommendAdapter recommendAdapter;
	private CommentsAdapter commentAdapter;

	/**
	 * Raw down position of the last gesture, written by both the scroll view and web view touch
	 * listeners and read by the scroll view's up check.
	 */
	private PointF point;

	private View expressionView, shareView;
	private PopupWindow expressionWindow, shareWindow;

	private ShareContent shareContent;

	/**
	 * One listener for every button in the top and bottom bars, dispatched by view id.
	 */
	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_exit:
				// When launched through the package-name URI scheme, MainActivity is started
				// before this screen finishes.
				if (getPackageName().equals(getIntent().getScheme())) {
					startActivity(new Intent(ArticleActivity.this,
							MainActivity.class));
				}
				ArticleActivity.this.finish();
				break;

			case R.id.btn_next_batch:
				recommendAdapter.loadMore();
				break;

			case R.id.btn_comment_send:
				// Empty text is not sent; the edit box itself is passed along with the text.
				if (!TextUtils.isEmpty(editComment.getText())) {
					Public.saveComment(ArticleActivity.this, editComment
							.getText().toString(), 0, id, contentType,
							editComment);
				}
				break;

			case R.id.btn_expression_switch:
				// expressionView and expressionWindow are created together in
				// showExpressionWindow, so this ignores the click only while the popup is already
				// open.
				if (expressionView != null && expressionWindow.isShowing()) {
					return;
				}
				if (View.GONE == commentList.getVisibility()) {// 先打开评论，再显示表情
					// The one-shot layout listener removes itself, then opens the popup after the
					// expanded comment panel has been laid out, so the popup's position is read
					// from the new layout.
					btnShowComment
							.getViewTreeObserver()
							.addOnGlobalLayoutListener(
									new OnGlobalLayoutListener() {

										@Override
										public void onGlobalLayout() {
											btnShowComment
													.getViewTreeObserver()
													.removeGlobalOnLayoutListener(
															this);
											showExpressionWindow();
										}
									});
					btnShowComment.performClick();
				} else {
					showExpressionWindow();
				}
				break;

			case R.id.edit_comment:
				if (View.GONE == commentList.getVisibility()) {// 打开评论
					btnShowComment.performClick();
				}
				break;

			case R.id.btn_show_comment:
				// Both layouts are adjusted in the branches below and applied together after them.
				RelativeLayout.LayoutParams params1 = (LayoutParams) btnCommentSend
						.getLayoutParams();
				LinearLayout.LayoutParams params2 = (android.widget.LinearLayout.LayoutParams) operationBar
						.getLayoutParams();
				if (commentList.getVisibility() == View.VISIBLE) {// 隐藏评论
					btnShowComment
							.setImageResource(R.drawable.btn_show_comment_default);

					// 隐藏键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editComment.getWindowToken(), 0);

					// Collapsed state: the send button gets zero width and the operation bar gets
					// 110dp for its three buttons.
					params1.width = 0;
					params2.width = Public.dip2px(ArticleActivity.this, 110);

					((View) btnCollection.getParent()).setVisibility(View.VISIBLE);
					((View) btnShare.getParent()).setVisibility(View.VISIBLE);

					commentList.setVisibility(View.GONE);
				} else {// 展开评论
					btnShowComment
							.setImageResource(R.drawable.btn_show_comment_press);

					// The height is fixed only on the first expansion. For example, a 1920 px tall
					// display gives 1920 / 2 + 20 = 980 px.
					if (commentList.getHeight() <= 0) {
						// 设置评论的高度
						LinearLayout.LayoutParams layout = (android.widget.LinearLayout.LayoutParams) commentList
								.getLayoutParams();
						layout.height = getResources().getDisplayMetrics().heightPixels / 2 + 20;
						commentList.setLayoutParams(layout);
					}

					params1.width = LayoutParams.WRAP_CONTENT;
					// 110 / 3 is about 36.7dp, enough for the comment toggle alone, because
					// collection and share are hidden below.
					params2.width = Public.dip2px(ArticleActivity.this, 110 * 1 / 3f);

					((View) btnCollection.getParent()).setVisibility(View.GONE);
					((View) btnShare.getParent()).setVisibility(View.GONE);

					commentList.setVisibility(View.VISIBLE);
				}
				btnCommentSend.setLayoutParams(params1);
				operationBar.setLayoutParams(params2);
				break;

			case R.id.btn_collection:
				// The tag holds the favorite state as a Boolean; initView sets it to false before
				// any click, and getFavorite keeps it in step with the icon.
				if (!(Boolean) btnCollection.getTag()) {// 收藏
					UserInfo userInfo = UserManager.getInstance()
							.getLoginedUserInfo();
					// Nothing happens when no user is logged in or the article has not arrived
					// yet.
					if (userInfo != null && articleInfo != null) {
						int uid = UserManager.getInstance().getLoginedUserInfo()
								.getId();
						// The icon changes before the server answers; the failure branch of the
						// callback restores it and resets the tag.
						btnCollection
								.setImageResource(R.drawable.btn_mediacontroller_collectionicon_press);
						FavoriteInfo info = new FavoriteInfo(uid, 0, sectionId,
								id, contentType, articleInfo.getArticleName(), "",
								articleInfo.getHorizontalPic());
						FavoriteManager.getInstance().saveFavorite(
								ArticleActivity.this, false, 0, 0, 0, info,
								new Listener<Boolean, Void>() {

							@Override
							public void onCallBack(Boolean status,
									Void reply) {
								if (status) {
									QLToastUtils.showToast(
											ArticleActivity.this, "已加入收藏夹");
									btnCollection.setTag(true);
								} else {
									btnCollection
											.setImageResource(R.drawable.btn_mediacontroller_collectionicon_default);
									QLToastUtils
											.showToast(
													ArticleActivity.this,
													"操作失败");
									btnCollection.setTag(false);
								}
							}
						});
					}
				} else {// 取消收藏
					// Removal also changes the icon first and restores the pressed icon if the
					// delete call reports failure.
					btnCollection
							.setImageResource(R.drawable.btn_mediacontroller_collectionicon_default);
					FavoriteManager.getInstance().delete(ArticleActivity.this,
							sectionId, id, contentType,
							new Listener<Boolean, Void>() {

						@Override
						public void onCallBack(Boolean status,
								Void reply) {
							if (status) {
								QLToastUtils.showToast(ArticleActivity.this,
										"已取消收藏");
								btnCollection.setTag(false);
							} else {
								QLToastUtils
								.showToast(
										ArticleActivity.this,
										"操作失败");
								btnCollection
										.setImageResource(R.drawable.btn_mediacontroller_collectionicon_press);
								btnCollection.setTag(true);
							}
						}
					});
				}
				break;

			case R.id.btn_share:
				// Only opens the popup when it is absent or closed; the popup's dismiss listener
				// undoes this highlight.
				if (shareWindow == null || !shareWindow.isShowing()) {
					btnShare.setImageResource(R.drawable.btn_mediacontroller_share_press);
					btnShareParent.setBackgroundResource(R.drawable.article_btn_share_bar);
					showShareWindow();
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Maps each emoticon button to a drawable and a short text token, then inserts the token into
	 * the comment box with the image drawn in its place.
	 */
	private OnClickListener expressionWindowClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// This local id shadows the activity's article id field inside this listener.
			int id = 0;
			String emotions = null;
			switch (v.getId()) {
			case R.id.happy:
				id = R.drawable.btn_halfvideo_emotions_happy;
				emotions = "/哈";
				break;
			case R.id.sad:
				id = R.drawable.btn_halfvideo_emotions_sad;
				emotions = "/闷";
				break;
			case R.id.angry:
				id = R.drawable.btn_halfvideo_emotions_angry;
				emotions = "/怒";
				break;
			case R.id.love:
				id = R.drawable.btn_halfvideo_emotions_love;
				emotions = "/心";
				break;
			case R.id.han:
				id = R.drawable.btn_halfvideo_emotions_han;
				emotions = "/汗";
				break;
			case R.id.ku:
				id = R.drawable.btn_halfvideo_emotions_ku;
				emotions = "/哭";
				break;
			case R.id.disgorge:
				id = R.drawable.btn_halfvideo_emotions_tu;
				emotions = "/吐";
				break;
			}

			Drawable drawable = getResources().getDrawable(id);
			// The image is a square a little shorter than the edit box. For example, a 60 px box
			// with 7dp converting to 14 px gives a 46 × 46 image.
			int height = editComment.getHeight() - Public.dip2px(ArticleActivity.this, 7);
			drawable.setBounds(0, 0, height, height);// 这里设置图片的大小
			ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
			SpannableString spannable = new SpannableString(emotions);
			spannable.setSpan(span, 0, emotions.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			int start = editComment.getSelectionStart();
			int end = editComment.getSelectionEnd();
			Editable editable = editComment.getText();
			// A selection is replaced by the token, a cursor at the end appends it, and any other
			// cursor position inserts it there.
			if (start != end) {
				editable.delete(start, end);
				editable.insert(start, spannable);
			} else if (editable.length() == start) {
				editable.append(spannable);
			} else {
				editable.insert(start, spannable);
			}
			expressionWindow.dismiss();
		}
	};

	/**
	 * Sends the article to the chosen share target; getShareContent returns null and shows a toast
	 * when the article is not loaded, and the popup closes in every case.
	 */
	private OnClickListener shareWindowClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (getShareContent() == null) {
				shareWindow.dismiss();
				return;
			}
			switch (v.getId()) {
			case R.id.btn_share_friend:
				getShareContent().shareToWinxin(ArticleActivity.this, true);
				break;

			case R.id.btn_share_tencent:
				getShareContent().shareToWeibo(ArticleActivity.this,
						WeiboType.TENCENT_WEIBO);
				break;
			case R.id.btn_share_sina:
				getShareContent().shareToWeibo(ArticleActivity.this,
						WeiboType.SINA_WEIBO);
				break;
			case R.id.btn_share_weixin:
				getShareContent().shareToWinxin(ArticleActivity.this, false);
				break;

			default:
				break;
			}
			shareWindow.dismiss();
		}
	};

	private Date startTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Start of the viewing span that onDestroy logs.
		startTime = new Date(System.currentTimeMillis()) ;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_article);

		// The file URL is built from the files directory, matching the path getArticle writes to.
		url = "file:///" + getFilesDir() + "/article.html";
		// Deep-link launches carry the keys as URI query parameters; unparseable or missing values
		// fall back to 0.
		if (getPackageName().equals(getIntent().getScheme())) {
			Uri uri = getIntent().getData();
			sectionId = Public.parseInt(
					uri.getQueryParameter(EXTRA_SECTION_ID), 0);
			id = Public.parseInt(uri.getQueryParameter(EXTRA_ID), 0);
			contentType = Public.parseInt(
					uri.getQueryParameter(EXTRA_CONTENT_TYPE), 0);
		} else {
			sectionId = getIntent().getIntExtra(EXTRA_SECTION_ID, 0);
			id = getIntent().getIntExtra(EXTRA_ID, 0);
			contentType = getIntent().getIntExtra(EXTRA_CONTENT_TYPE, 0);
		}
		// When this flag is true, getArticle adds push=1 to the request.
		isPush = getIntent().getBooleanExtra(EXTRA_PUSH, false);
		point = new PointF();
		initView();
		getArticle();
		// Exceptions while reading favorite state are logged and do not stop the screen from
		// opening.
		try {
			getFavorite();
		} catch (Exception e) {
			Log.i("信息", Log.getStackTraceString(e));
		}
	}

	@Override
	protected void onDestroy() {
		Date endTime = new Date(System.currentTimeMillis()) ;
		if(startTime != null && endTime != null){
			// Logs the article id and content type with the formatted start and end times of this
			// screen's lifetime.
			VideoPlayLogController.save(id, contentType, null, null, Public.formatter.format(startTime), Public.formatter.format(endTime), null);
		}
		super.onDestroy();
	}

	private void initView() {
		scrollView = (ScrollView) findViewById(R.id.scroll_view);
		scrollView.setOnTouchListener(new OnTouchListener() {

			// The swipe threshold is one third of the screen width, for example 360 px on a 1080
			// px screen.
			final float distance = Public.getScreenWidthPixels(ArticleActivity.this) / 3f;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					point.x = event.getRawX();
					point.y = event.getRawY();
					break;
				case MotionEvent.ACTION_UP:
					// 向右滑动超过屏幕宽度的三分之一时关闭页面
					if (Math.abs(event.getRawY() - point.y) <= distance) {
						if (event.getRawX() - point.x >= distance) {
							finish();
							return true;
						}
					}
					break;
				default:
					break;
				}
				// Other events are not consumed, so the scroll view still scrolls normally.
				return false;
			}
		});
		// Waits until both views have a non-zero height, then removes itself and shrinks the
		// scroll view by the bottom bar's height once, so the bar does not cover the content.
		scrollView.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						if (scrollView.getHeight() == 0
								|| bottomBar.getHeight() == 0)
							return;
						scrollView.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);

						RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) scrollView
								.getLayoutParams();
						params.height = scrollView.getHeight()
								- bottomBar.getHeight();
						scrollView.setLayoutParams(params);
					}
				});

		findViewById(R.id.btn_exit).setOnClickListener(onClickListener);
		topBar = (TextView) findViewById(R.id.top_bar);
		String guide = getIntent().getStringExtra("guide");
		topBar.setText(TextUtils.isEmpty(guide) ? "" : guide);

		title = (TextView) findViewById(R.id.title);
		copyright = (TextView) findViewById(R.id.copyright);
		update = (TextView) findViewById(R.id.update);
		clickNum = (TextView) findViewById(R.id.click_num);
		webView = (WebView) findViewById(R.id.webview);
		// At full load progress the page is shown scrolled to the top and the loading view is
		// hidden; getArticle hides them at the start of each load.
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (100 == newProgress) {
					scrollView.scrollTo(0, 0);
					loading.setVisibility(View.INVISIBLE);
					scrollView.setVisibility(View.VISIBLE);
				}
			}
		});
		// Records the down point for gestures that start on the web view, so the scroll view's up
		// check compares against a current start.
		webView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					point.x = event.getRawX();
					point.y = event.getRawY();
					break;
				}
				return false;
			}
		});
		loading = findViewById(R.id.loading);

		btnNextBatch = (TextView) findViewById(R.id.btn_next_batch);
		btnNextBatch.setOnClickListener(onClickListener);
		recommendList = (LinearLayoutForListView) findViewById(R.id.recommend_list);
		recommendAdapter = new RecommendAdapter(ArticleActivity.this);
		recommendList.setAdapter(recommendAdapter);
		// Loads the clicked recommendation in place by replacing id and rerunning the article and
		// favorite lookups.
		recommendList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ArticleActivity.this.id = recommendAdapter.getItem(position)
						.getId();
				getArticle();
				try {
					getFavorite();
				} catch (Exception e) {
					Log.i("信息", Log.getStackTraceString(e));
				}
			}
		});

		bottomBar = findViewById(R.id.bottom_bar);
		btnExpression = (Button) findViewById(R.id.btn_expression_switch);
		btnExpression.setOnClickListener(onClickListener);
		editComment = (EditText) findViewById(R.id.edit_comment);
		editComment.setOnClickListener(onClickListener);
		// Gaining focus opens the comment panel the same way a click on the edit box does.
		editComment.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && View.GONE == commentList.getVisibility()) {// 打开评论
					btnShowComment.performClick();
				}
			}
		});
		btnCommentSend = (TextView) findViewById(R.id.btn_comment_send);
		btnCommentSend.setOnClickListener(onClickListener);
		operationBar = findViewById(R.id.operation_bar);
		btnShowComment = (ImageView) findViewById(R.id.btn_show_comment);
		btnShowComment.setOnClickListener(onClickListener);
		btnCollection = (ImageView) findViewById(R.id.btn_collection);
		btnCollection.setTag(false);
		btnCollection.setOnClickListener(onClickListener);
		btnShare = (ImageView) findViewById(R.id.btn_share);
		btnShare.setOnClickListener(onClickListener);
		btnShareParent = (View) btnShare.getParent();
		commentList = (QLXListView) findViewById(R.id.comment_list);
		// Both pulls start off; the adapter callback below turns load-more on when it reports that
		// more comments exist.
		commentList.setPullRefreshEnable(false);
		commentList.setPullLoadEnable(false);
		commentList.setQLXViewListener(new QLXViewListener() {

			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				commentAdapter.loadMore();
			}
		});
		commentAdapter = new CommentsAdapter(ArticleActivity.this);
		commentAdapter.setOnGetDataslistener(new OnGetDataslistener() {

			@Override
			public void loadMore(boolean loadMore) {
				if (loadMore)
					commentList.setPullLoadEnable(true);
				else
					commentList.setPullLoadEnable(false);
			}
		});
		commentList.setAdapter(commentAdapter);
	}

	/**
	 * 获取图文
	 */
	private void getArticle() {
		// Shows the loading view and hides the content until the page finishes or the request
		// fails.
		loading.setVisibility(View.VISIBLE);
		scrollView.setVisibility(View.INVISIBLE);
		QLHttpUtil httpUtil = new SMCHttpGet(this);
		httpUtil.setUrl(Public.getUrl("/pms-service/article/article_detail"));
		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("id", id);
		entity.put("contentType", contentType);
		// Push launches are sent with push=1; other launches send no push key.
		if (isPush)
			entity.put("push", "1");
		httpUtil.setEntity(entity);
		httpUtil.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply reply) {
				if (reply.getReplyMsg() != null) {
					articleInfo = Public.getGson().fromJson(
							reply.getReplyMsgAsString(), ArticleInfo.class);
					if (articleInfo != null) {
						// Only the text before the first full-width comma is used for
						// recommendations. For example, "新闻，体育" gives "新闻".
						if (!TextUtils.isEmpty(articleInfo.getKeywords())
								&& articleInfo.getKeywords().contains("，")) {
							recommendAdapter.setKeywords(articleInfo
									.getKeywords().split("，")[0]);
						} else {
							recommendAdapter.setKeywords(articleInfo.getKeywords());
						}
						// The content arrives Base64-encoded and is decoded before it goes into
						// the template.
						articleInfo.setArticleContent(EncryptUtils
								.getBase64Decrypt(articleInfo
										.getArticleContent()));
						title.setText(articleInfo.getArticleName());
						copyright.setText(TextUtils.isEmpty(articleInfo
								.getCopyright()) ? "" : "来自"
										+ articleInfo.getCopyright());
						update.setText("更新时间:"
								+ Public.formatter.format(articleInfo
										.getCreateTime()));
						clickNum.setText("点击数:"
								+ articleInfo.getPlayCount());

						// The template's _content_ placeholder receives the decoded article HTML.
						String tmp = QLFileUtil.getFromAssets(
								ArticleActivity.this, "article_tmp.htm", false);
						String configFile = getFilesDir() + "/article.html";
						tmp = tmp.replace("_content_",
								articleInfo.getArticleContent());
						StringBuffer strBuf = new StringBuffer(tmp);
						String head = "<center> ";
						String end = " </center>";
						int count = 0;
						// Each image tag is wrapped in center tags. Positions are found in tmp,
						// which stays unchanged, and shifted by 19 characters (9 for the head plus
						// 10 for the end) per image already wrapped. For example, an image at 5
						// whose tag closes at 20 gets its head at 5 and its end at 20 + 1 + 9 =
						// 30. A second image found at 40 gets its head at 40 + 19 = 59.
						int index = tmp.indexOf("<img");
						while (index > -1) {
							strBuf.insert(index + (head.length() + end.length()) * count, head);
							index = tmp.indexOf(">", index);
							strBuf.insert(index + 1 + (head.length() + end.length()) * count + head.length(), end);
							count++;
							index = tmp.indexOf("<img", index);
						}
						tmp = strBuf.toString();
						// The style block is appended after the whole template.
						tmp += "<style> strong{ font-weight:bold!important; } </style>";
						// The page is written to disk first because the web view loads it through
						// the file URL.
						QLFileUtil.writeStringToFile(configFile, tmp);
						webView.loadUrl(url);
					}
				}
				// A missing reply or an unparseable one hides the loading view; the web view's
				// progress callback does not run in that case.
				if (reply.getReplyMsg() == null || articleInfo == null) {
					loading.setVisibility(View.INVISIBLE);
					scrollView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * 是否收藏
	 */
	private void getFavorite() {
		// Always not favorited when nobody is logged in.
		if (FavoriteManager.getInstance().isFavorite(this,
				sectionId, id, contentType)) {
			// Tag and icon are set together so the collection click handler toggles from the state
			// the user sees.
			btnCollection.setTag(true);
			btnCollection
					.setImageResource(R.drawable.btn_mediacontroller_collectionicon_press);
		} else {
			btnCollection.setTag(false);
			btnCollection
					.setImageResource(R.drawable.btn_mediacontroller_collectionicon_default);
		}
	}

	/**
	 * 表情窗口
	 */
	private void showExpressionWindow() {
		// The popup is built on first use and reused afterwards. Its width leaves the button's x
		// offset as a margin on both sides, for example 1080 − 2 × 20 = 1040 px.
		int[] location = new int[2];
		this.btnExpression.getLocationOnScreen(location);
		if (this.expressionWindow == null) {
			expressionView = View.inflate(this,
					R.layout.mediacontroller_expression_popupwindow, null);
			int width = Public.getScreenWidthPixels(this) - location[0] * 2;

			expressionView.findViewById(R.id.happy).setOnClickListener(
					this.expressionWindowClickListener);
			expressionView.findViewById(R.id.sad).setOnClickListener(
					this.expressionWindowClickListener);
			expressionView.findViewById(R.id.angry).setOnClickListener(
					this.expressionWindowClickListener);
			expressionView.findViewById(R.id.love).setOnClickListener(
					this.expressionWindowClickListener);
			expressionView.findViewById(R.id.han).setOnClickListener(
					this.expressionWindowClickListener);
			expressionView.findViewById(R.id.ku).setOnClickListener(
					this.expressionWindowClickListener);
			expressionView.findViewById(R.id.disgorge).setOnClickListener(
					this.expressionWindowClickListener);

			this.expressionWindow = new PopupWindow(
					this.expressionView,
					width, LinearLayout.LayoutParams.WRAP_CONTENT);
			// A background drawable together with outside-touchable lets a tap outside the popup
			// dismiss it.
			this.expressionWindow.setBackgroundDrawable(new BitmapDrawable());
			this.expressionWindow.setOutsideTouchable(true);
			this.expressionWindow.update();
		}
		// Shown just under the emoticon button, overlapping it by 2 px.
		this.expressionWindow.showAtLocation(this.expressionView,
				Gravity.NO_GRAVITY, location[0], location[1]
						+ this.btnExpression.getHeight() - 2);
	}

	/**
	 * Builds the share popup on first use: it is 26 px wider than the share button's container and
	 * 200dp tall. It is drawn 26 px to the left and 200dp above the container, and its dismiss
	 * listener resets the highlight that the share click set.
	 */
	private void showShareWindow() {
		View parent = (View) this.btnShare.getParent();
		int[] location = new int[2];
		parent.getLocationOnScreen(location);
		if (this.shareWindow == null) {
			shareView = View.inflate(this, R.layout.popupwindow_share, null);

			shareView.findViewById(R.id.btn_share_weixin).setOnClickListener(
					this.shareWindowClickListener);
			shareView.findViewById(R.id.btn_share_friend).setOnClickListener(
					this.shareWindowClickListener);
			shareView.findViewById(R.id.btn_share_tencent).setOnClickListener(
					this.shareWindowClickListener);
			shareView.findViewById(R.id.btn_share_sina).setOnClickListener(
					this.shareWindowClickListener);
			this.shareWindow = new PopupWindow(
					this.shareView,
					parent.getWidth() + 26,
					Public.dip2px(ArticleActivity.this, 200));
			this.shareWindow.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					btnShare.setImageResource(R.drawable.btn_mediacontroller_share_default);
					btnShareParent.setBackgroundResource(0);
				}
			});
			this.shareWindow.setBackgroundDrawable(new BitmapDrawable());
			this.shareWindow.setOutsideTouchable(true);
			this.shareWindow.update();
		}
		this.shareWindow.showAtLocation(this.shareView, Gravity.NO_GRAVITY,
				location[0] - 26, location[1]
						- Public.dip2px(ArticleActivity.this, 200));// 弹窗显示在分享按钮上方
	}

	/**
	 * Returns null and shows a toast while the article is not loaded. Otherwise it rebuilds the
	 * share content when there is none yet or when the picture path differs by reference (!=), so
	 * a new string with equal text also triggers a rebuild. The user id is -1 when no one is
	 * logged in.
	 */
	private ShareContent getShareContent() {
		if (this.articleInfo == null) {
			QLToastUtils.showToast(ArticleActivity.this,
					"图文内容正在努力获取中，暂时无法分享，请稍后···");
		} else if (this.shareContent == null
				|| this.articleInfo.getHorizontalPic() != this.shareContent
				.getPicPath()) {
			String[] content = { "我在用悦TV，《", articleInfo.getArticleName(),
					"》非常有趣，与你分享。" };
			int i = -1;
			UserInfo ui = UserManager.getInstance().getLoginedUserInfo();
			if (ui != null) {
				i = ui.getId();
			}
			this.shareContent = new ShareContent(content,
					this.articleInfo.getHorizontalPic(), i, this.articleInfo.getId(), this.contentType);
		}
		return this.shareContent;
	}

	/**
	 * Returns the article currently shown, which changes after a recommendation click.
	 */
	public int getId() {
		return id;
	}

}
