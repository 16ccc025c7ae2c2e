/*
 * Drives the comment panel under the portrait player. It loads comments page by page from the
 * comment_list service and rebuilds a LinearLayout of rows, turning slash codes in each comment
 * into inline emotion images. It also runs a composer with an emotion popup and a send action. Two
 * composer bars exist: one scrolls with the content, and a pinned copy is shown while the
 * scrolling one sits above the scroll area; the scrolling bar's text view only mirrors the pinned
 * EditText. Shared fields link the steps: page, totalCount and datas tie getDatas to load-more,
 * the fill flag ties panel enlargement to the scroll listener, and the popup view's tag ties
 * dismissal, touch dispatch and the switch buttons.
 */
package com.ng.activity.player.portrait;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ng.activity.player.ListeningModule;
import com.ng.activity.player.VideoPlayerActivity;
import com.ng.data.Public;
import com.jalnefen.pms.core.pojo.CommentInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;
import org.ql.utils.QLJsonUtil;
import org.ql.utils.image.QLAsyncImage;
import org.ql.utils.network.QLHttpReply;
import org.ql.utils.network.QLHttpResult;
import org.ql.utils.network.QLHttpUtil;
import org.ql.views.horizontallistview.QLScrollView;

import smc.ng.network.SMCHttpGet;
import smc.ng.yuetv.a.R;

public class CommentView extends ListeningModule {

	/**
	 * Page size used both as the request limit and to compute the next start offset in load-more.
	 */
	private final int DEFAULT_PAGESIZE = 8;

	private VideoPlayerActivity activity;

	private InputMethodManager inputMethodManager;
	/**
	 * True while commentView has been stretched beyond its content so the scroll view can move the
	 * composer to the top; the scroll listener clears it and shrinks the panel back.
	 */
	private boolean fill;

	private View commentView;
	private LinearLayout listView;
	/**
	 * All comments loaded so far, in server order; every refresh rebuilds the list view from this
	 * whole list.
	 */
	private List<CommentInfo> datas;

	private QLScrollView scrollView;
	private View commentSendViewMobile;
	private View commentSendViewFixed;

	private Button btnExpSwiMob;
	private Button btnExpSwiFix;

	private TextView editCommentMobile;
	private EditText editCommentFixed;
	private TextView btnCommentSendMobile;
	private TextView btnCommentSendFixed;

	private View loadMoreView;
	private ImageView loadMoreImg;
	private TextView loadMoreText;
	private Animation animation;

	/**
	 * Zero-based index of the last requested page; getDatas resets it on start 0 and increments it
	 * otherwise.
	 */
	private int page;
	private int totalCount;

	private View expressionView;
	private PopupWindow expressionWindow;

	/**
	 * All views are looked up and wired here, so updateInfo must only be called after
	 * construction.
	 */
	public CommentView(VideoPlayerActivity activity, View parent) {
		this.activity = activity;
		activity.addListeningModule(this);

		this.inputMethodManager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		this.commentView = parent.findViewById(R.id.comment_view);
		this.commentView.setVisibility(View.VISIBLE);
		this.listView = (LinearLayout) parent.findViewById(R.id.comment_list);
		this.datas = new ArrayList<CommentInfo>();

		this.scrollView = (QLScrollView) parent
				.findViewById(R.id.scrollview);
		this.scrollView.setScrollViewListener(scrollViewListener);

		this.commentSendViewMobile = parent
				.findViewById(R.id.comment_send_view_mobile);
		this.commentSendViewFixed = parent
				.findViewById(R.id.comment_send_view_fixed);
		// Runs once after first layout and gives the pinned bar left and right margins equal to
		// the scrolling bar's left offset, so the two line up horizontally when swapped.
		this.commentSendViewFixed.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						commentSendViewFixed.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) commentSendViewFixed.getLayoutParams();
						params.setMargins(commentSendViewMobile.getLeft(), 0, commentSendViewMobile.getLeft(), 0);
						commentSendViewFixed.setLayoutParams(params);
					}
				}
		);

		this.btnExpSwiMob = (Button) parent
				.findViewById(R.id.btn_expression_switch_mobile);
		this.btnExpSwiMob.setOnClickListener(clickListener);
		this.btnExpSwiFix = (Button) parent
				.findViewById(R.id.btn_expression_switch_fixed);
		this.btnExpSwiFix.setOnClickListener(clickListener);

		this.editCommentMobile = (TextView) parent
				.findViewById(R.id.edit_comment_mobile);
		// Tapping the mirrored text scrolls the scrolling bar up to the scroll view's top edge,
		// where the pinned bar takes over, then forces the keyboard onto the pinned EditText.
		this.editCommentMobile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final int[] location = new int[2];
				editCommentMobile.getLocationOnScreen(location);
				// Screen height minus the scroll view height, which is the scroll view's top on
				// screen if it reaches the screen bottom.
				final int border = Public.screenHeight(activity)
						- scrollView.getHeight();
				// If the panel is shorter than the scroll viewport it cannot scroll far enough, so
				// it is stretched to the viewport plus 5dp and the scroll waits for the next
				// layout pass.
				if (commentView.getHeight() < Public.screenHeight(activity)
						- border) {
					fill = true;
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) commentView
							.getLayoutParams();
					params.height = Public.screenHeight(activity) - border
							+ Public.dip2px(activity, 5);
					commentView.setLayoutParams(params);
					commentView.getViewTreeObserver().addOnGlobalLayoutListener(
							new ViewTreeObserver.OnGlobalLayoutListener() {
								@Override
								public void onGlobalLayout() {
									commentView.getViewTreeObserver()
											.removeGlobalOnLayoutListener(this);
									scrollView
											.scrollBy(0, location[1] - border);
									inputMethodManager.showSoftInput(
											editCommentFixed,
											InputMethodManager.SHOW_FORCED);
								}
							});
				} else {
					scrollView.scrollBy(0, location[1] - border);
					inputMethodManager.showSoftInput(
							editCommentFixed, InputMethodManager.SHOW_FORCED);
				}
			}
		});

		this.editCommentFixed = (EditText) parent
				.findViewById(R.id.edit_comment_fixed);
		// Keeps the mirrored text in step with the pinned EditText and colours both send buttons,
		// teal when there is text and grey when it is empty.
		this.editCommentFixed.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				editCommentMobile.setText(s);
				if (s.length() != 0) {
					btnCommentSendMobile.setTextColor(Color.rgb(0, 169, 182));
					btnCommentSendFixed.setTextColor(Color.rgb(0, 169, 182));
				} else {
					btnCommentSendMobile.setTextColor(Color.rgb(127, 127, 127));
					btnCommentSendFixed.setTextColor(Color.rgb(127, 127, 127));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		this.editCommentFixed
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						return false;
					}
				});
		this.btnCommentSendMobile = (TextView) parent
				.findViewById(R.id.btn_comment_send_mobile);
		this.btnCommentSendMobile.setOnClickListener(clickListener);
		this.btnCommentSendFixed = (TextView) parent
				.findViewById(R.id.btn_comment_send_fixed);
		this.btnCommentSendFixed.setOnClickListener(clickListener);

		this.loadMoreView = parent.findViewById(R.id.load_more_view);
		this.loadMoreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The image is hidden once everything is loaded, so a visible image is the signal
				// that more pages exist.
				if (loadMoreImg.getVisibility() == View.VISIBLE) {
					loadMoreImg.startAnimation(animation);
					loadMoreText.setText("加载中，请稍后...");
					// Example: with page 0 this requests start 8 and limit 8, and getDatas then
					// sets page to 1; the next tap requests start 16.
					getDatas((page + 1) * DEFAULT_PAGESIZE,
							DEFAULT_PAGESIZE);
				}
			}
		});
		this.loadMoreImg = (ImageView) parent.findViewById(R.id.load_more_img);
		this.loadMoreText = (TextView) parent.findViewById(R.id.load_more_text);
		animation = AnimationUtils.loadAnimation(activity, R.anim.player_loading);
		LinearInterpolator lir = new LinearInterpolator();
		animation.setInterpolator(lir);
	}

	/**
	 * Reloads from offset 0, which resets page and makes the reply replace datas instead of
	 * appending.
	 */
	public void updateInfo() {
		getDatas(0, DEFAULT_PAGESIZE);
	}

	/**
	 * The page counter changes before the request is sent, so the reply handler sees the new page
	 * when choosing between replace and append.
	 */
	private void getDatas(int start, final int limit) {
		if (start == 0) {
			page = 0;
		} else {
			page++;
		}
		QLHttpUtil httpUtil = new SMCHttpGet(activity);
		httpUtil.setUrl(Public.getUrl("/pms-service/comment/comment_list"));
		Map<String, Object> entity = new HashMap<String, Object>();
		// Video type 12 uses the album id as the content id and every other type uses the video
		// id; the send action follows the same rule.
		switch (activity.getCommonalityInfo().getVideoType()) {
		case 12:
			entity.put("contentId", activity.getCommonalityInfo()
					.getAlbumId() + "");
			break;
		default:
			entity.put("contentId", activity.getCommonalityInfo()
					.getVideoId() + "");
			break;
		}
		entity.put("contentType", activity.getCommonalityInfo().getVideoType()
				+ "");
		// Newest first, ordered by descending id.
		entity.put("sort", "id");
		entity.put("dir", "desc");
		entity.put("start", start);
		entity.put("limit", limit);
		httpUtil.setEntity(entity);
		httpUtil.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				if (reply.getReplyMsg() != null) {
					JSONObject jsonObj = QLJsonUtil.doJSONObject(reply
							.getReplyMsg().toString());
					if (jsonObj != null) {
						// A missing results field falls back to an empty JSON array, so Gson
						// yields an empty list.
						String jsonStr = QLJsonUtil.doString(
								jsonObj.get("results"), "[]");
						totalCount = QLJsonUtil.doInt(jsonObj.get("totalCount"));
						List<CommentInfo> list = Public.getGson().fromJson(
								jsonStr,
								new TypeToken<List<CommentInfo>>() {
								}.getType());
						// A reply for page 0 replaces the list, and any later page is appended to
						// it.
						if (page == 0) {
							datas = list;
						} else {
							datas.addAll(list);
						}
					}
				}
				// Runs even when the reply or its JSON is null, so the spinner stops and the view
				// is redrawn from whatever datas already holds.
				loadMoreImg.clearAnimation();
				// Example: totalCount 20 with 16 loaded keeps load-more active, while 20 of 20
				// hides the image and shows the end text.
				if (totalCount > datas.size()) {
					loadMoreImg.setVisibility(View.VISIBLE);
					loadMoreText.setText("点击加载更多...");
				} else {
					loadMoreImg.setVisibility(View.GONE);
					loadMoreText.setText("没有更多了...");
				}
				if (listView.getChildCount() != 0) {
					listView.removeAllViews();
				}
				for (int index = 0; index < datas.size(); index++) {
					listView.addView(getView(index));
				}
			}
		});
	}

	/**
	 * Inflates one comment row: a default portrait that is replaced when the head image loads, a
	 * nickname or fallback label with the formatted time, and the body with emotion codes
	 * rendered.
	 */
	private View getView(int position) {
		final CommentInfo data = datas.get(position);
		final View view = View.inflate(activity,
				R.layout.item_mediacontroller_comment, null);
		((ImageView) view.findViewById(org.ql.weibo.R.id.portrait))
				.setImageResource(R.drawable.comment_portrait);
		if (!TextUtils.isEmpty(data.getHeadImg())) {
			activity.getAsyncImage().loadImage(
					data.getHeadImg(),
					new QLAsyncImage.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap bitmap, String imageUrl) {
							// The callback may fire after the row is built, so it writes into the
							// captured row view and keeps the default portrait on a null bitmap.
							if (bitmap != null) {
								((ImageView) view
										.findViewById(org.ql.weibo.R.id.portrait))
										.setImageBitmap(bitmap);
							}
						}

					});
		}
		if (TextUtils.isEmpty(data.getNickname())) {
			((TextView) view.findViewById(R.id.send_time)).setText("游客   "
					+ Public.formatterCH.format(data.getCreateTime()));
		} else {
			((TextView) view.findViewById(R.id.send_time)).setText(data
					.getNickname()
					+ "  "
					+ Public.formatterCH.format(data.getCreateTime()));
		}
		TextView content = (TextView) view.findViewById(R.id.send_content);
		int start = 0;
		int end = data.getContent().indexOf("/", start);

		// "/X" codes in the text are shown as emotion images
		if (-1 == end) {
			content.setText(data.getContent());
		} else {
			// Each slash starts a candidate two-character code, and Math.min trims it to a lone
			// slash at the very end of the text. Example: for "hi/哈yo/x", "/哈" at 2 appends "hi"
			// plus an image; start becomes 4; "/x" at 6 is not a code, so "yo/x" is appended as
			// text; start becomes 8, which equals the length, so nothing remains.
			while (end != -1) {
				String convention = data.getContent().substring(end,
						Math.min(end + 2, data.getContent().length()));
				if ("/哈".equals(convention)) {
					addEmotions(content, data.getContent(), convention,
							1, start, end);
				} else if ("/闷".equals(convention)) {
					addEmotions(content, data.getContent(), convention,
							2, start, end);
				} else if ("/怒".equals(convention)) {
					addEmotions(content, data.getContent(), convention,
							3, start, end);
				} else if ("/心".equals(convention)) {
					addEmotions(content, data.getContent(), convention,
							4, start, end);
				} else if ("/汗".equals(convention)) {
					addEmotions(content, data.getContent(), convention,
							5, start, end);
				} else if ("/哭".equals(convention)) {
					addEmotions(content, data.getContent(), convention,
							6, start, end);
				} else if ("/吐".equals(convention)) {
					addEmotions(content, data.getContent(), convention,
							7, start, end);
				} else if ("/惊".equals(convention)) {
					addEmotions(content, data.getContent(), convention,
							8, start, end);
				} else {
					// An unknown code is appended as plain text together with the text before it.
					content.append(data.getContent().substring(start,
							end + convention.length()));
				}
				start = end + convention.length();
				end = data.getContent().indexOf("/", start);
			}
			// Appends any text after the last slash or code.
			end = data.getContent().length();
			if (start != end) {
				content.append(data.getContent().substring(start, end));
			}
		}
		return view;
	}

	/**
	 * Appends the plain text between start and end, then the code itself carrying an ImageSpan, so
	 * the visible character is the image while the underlying text keeps the code.
	 */
	private void addEmotions(TextView view, String src, String emotions,
			int type, int start, int end) {
		if (start != end) {
			view.append(src.substring(start, end));
		}
		// Only 1 to 8 are passed in, matching the order of the codes in getView.
		switch (type) {
		case 1:
			type = R.drawable.btn_halfvideo_emotions_happy;
			break;
		case 2:
			type = R.drawable.btn_halfvideo_emotions_sad;
			break;
		case 3:
			type = R.drawable.btn_halfvideo_emotions_angry;
			break;
		case 4:
			type = R.drawable.btn_halfvideo_emotions_love;
			break;
		case 5:
			type = R.drawable.btn_halfvideo_emotions_han;
			break;
		case 6:
			type = R.drawable.btn_halfvideo_emotions_ku;
			break;
		case 7:
			type = R.drawable.btn_halfvideo_emotions_tu;
			break;
		case 8:
			type = R.drawable.btn_expression_shocked_onclick;
			break;
		}
		Drawable drawable = activity.getResources().getDrawable(type);
		// Images are a 17sp square so they scale with the text size.
		int width = Public.sp2px(activity, 17);
		drawable.setBounds(0, 0, width, width);
		ImageSpan span = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM);
		SpannableString spannable = new SpannableString(emotions);
		spannable.setSpan(span, 0, emotions.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.append(spannable);
	}

	/**
	 * Creates the emotion popup once and reuses it, showing it 2px above the bottom edge of the
	 * given switch button.
	 */
	private void showExpressionWindow(View parent) {
		final int[] location = new int[2];
		parent.getLocationOnScreen(location);
		if (expressionWindow == null) {
			expressionView = View.inflate(activity,
					R.layout.mediacontroller_expression_popupwindow,
					null);
			// Example: a button at x=40 on a 720px-wide screen gives a popup 640px wide, centred
			// by equal side gaps.
			int samll = location[0];
			int big = Public.screenWidth(activity) - samll;
			int width = big - samll;
			expressionView.findViewById(R.id.happy).setOnClickListener(
					expressionWindowClickListener);
			expressionView.findViewById(R.id.sad).setOnClickListener(
					expressionWindowClickListener);
			expressionView.findViewById(R.id.angry).setOnClickListener(
					expressionWindowClickListener);
			expressionView.findViewById(R.id.love).setOnClickListener(
					expressionWindowClickListener);
			expressionView.findViewById(R.id.han).setOnClickListener(
					expressionWindowClickListener);
			expressionView.findViewById(R.id.ku).setOnClickListener(
					expressionWindowClickListener);
			expressionView.findViewById(R.id.disgorge).setOnClickListener(
					expressionWindowClickListener);
			expressionWindow = new PopupWindow(expressionView, width,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			expressionWindow
					.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							// The tag marks a dismissal, which lets the next tap on a switch
							// button close the picker instead of reopening it.
							expressionView.setTag(true);
						}
					});
			// A background is set together with outside touchability so that a touch outside the
			// popup dismisses it.
			expressionWindow.setBackgroundDrawable(new BitmapDrawable());
			expressionWindow.setOutsideTouchable(true);
			expressionWindow.update();
		}
		expressionWindow.showAtLocation(expressionView, Gravity.NO_GRAVITY,
				location[0], location[1] + parent.getHeight()-2);

		// Only the scrolling bar's button can leave the popup below the screen; after layout the
		// overflow is measured and the content scrolled up by it.
		if (parent == btnExpSwiMob) {
			expressionView
					.getViewTreeObserver()
					.addOnGlobalLayoutListener(
							new ViewTreeObserver.OnGlobalLayoutListener() {
								@Override
								public void onGlobalLayout() {
									expressionView
											.getViewTreeObserver()
											.removeGlobalOnLayoutListener(this);
									// Example: button at y=1100 with height 60 and a 300px popup
									// on a 1280px screen gives 180, so the content scrolls by 178.
									final int height = location[1]
											+ btnExpSwiMob.getHeight()
											+ expressionView.getHeight()
											- Public.screenHeight(activity);
									if (height > 0) {
										// If the panel below the button is shorter than the popup,
										// it is stretched to fit it plus 10dp before scrolling,
										// and fill is set so the scroll listener can undo this.
										if (commentView.getHeight()
												- btnExpSwiMob.getBottom() < expressionView
													.getHeight()) {
											fill = true;
											LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) commentView
													.getLayoutParams();
											params.height = btnExpSwiMob
													.getBottom()
													+ expressionView.getHeight()
													+ Public.dip2px(activity,
															10);
											commentView.setLayoutParams(params);
											commentView
													.getViewTreeObserver()
													.addOnGlobalLayoutListener(
															new ViewTreeObserver.OnGlobalLayoutListener() {
																@Override
																public void onGlobalLayout() {
																	commentView
																			.getViewTreeObserver()
																			.removeGlobalOnLayoutListener(
																					this);
																	scrollView
																			.scrollBy(
																					0,
																					height-2);
																}
															});
										} else {
											scrollView
													.scrollBy(0, height-2);
										}
									}
								}
							});
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (expressionView != null
					&& Boolean.TRUE.equals(expressionView.getTag())) {
				int[] location = new int[2];
				Rect rect = new Rect();
				if (btnExpSwiFix.getVisibility() != View.VISIBLE) {
					btnExpSwiMob.getLocationOnScreen(location);
					btnExpSwiMob.getHitRect(rect);
				} else {
					btnExpSwiFix.getLocationOnScreen(location);
					btnExpSwiFix.getHitRect(rect);
				}
				// getHitRect is relative to the parent, so it is moved to the button's screen
				// position before being compared with raw screen coordinates.
				rect.offsetTo(location[0], location[1]);
				if (!rect.contains((int) event.getRawX(), (int) event.getRawY())) {
					expressionView.setTag(false);
				}
			}
			break;
		default:
			break;
		}
		// Always reports the event as handled.
		return true;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			// A true tag means the popup was just dismissed by this same tap, so the flag is reset
			// instead of reopening the popup.
			case R.id.btn_expression_switch_mobile:
				if (expressionView != null
						&& Boolean.parseBoolean(expressionView.getTag()
								.toString())) {
					expressionView.setTag(false);
				} else {
					showExpressionWindow(btnExpSwiMob);
				}
				break;
			case R.id.btn_expression_switch_fixed:
				if (expressionView != null
						&& Boolean.parseBoolean(expressionView.getTag()
								.toString())) {
					expressionView.setTag(false);
				} else {
					showExpressionWindow(btnExpSwiFix);
				}
				break;
			case R.id.btn_comment_send_mobile:
			case R.id.btn_comment_send_fixed:
				// Both send buttons post the pinned EditText's text, and only when it is not
				// empty; the EditText itself is passed along with the text.
				if (editCommentFixed.getText().length() != 0) {
					switch (activity.getCommonalityInfo().getVideoType()) {
					case 12:
						Public.saveComment(activity, editCommentFixed.getText()
								.toString(), 0, activity.getCommonalityInfo()
								.getAlbumId(), activity.getCommonalityInfo()
								.getVideoType(), editCommentFixed);
						break;
					default:
						Public.saveComment(activity, editCommentFixed.getText()
								.toString(), 0, activity.getCommonalityInfo()
								.getVideoId(), activity.getCommonalityInfo()
								.getVideoType(), editCommentFixed);
						break;
					}
				}
				break;
			}
		}
	};

	/**
	 * Inserts the chosen emotion code into the pinned EditText as an image span sized to the field
	 * height minus 7dp, then dismisses the popup, which sets the dismissal flag.
	 */
	private View.OnClickListener expressionWindowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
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
			Drawable drawable = activity.getResources().getDrawable(id);
			int size = editCommentFixed.getHeight()
					- Public.dip2px(activity, 7);
			drawable.setBounds(0, 0, size, size);
			ImageSpan span = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM);
			SpannableString spannable = new SpannableString(emotions);
			spannable.setSpan(span, 0, emotions.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			int start = editCommentFixed.getSelectionStart();
			int end = editCommentFixed.getSelectionEnd();
			Editable editable = editCommentFixed.getText();
			// A selection is replaced by the code, an empty selection at the end is appended to,
			// and anywhere else the code is inserted at the cursor.
			if (start != end) {
				editable.delete(start, end);
				editable.insert(start, spannable);
			} else {
				if (editable.length() == start) {
					editable.append(spannable);
				} else {
					editable.insert(start, spannable);
				}
			}
			expressionWindow.dismiss();
		}
	};
	
	/**
	 * On every scroll this hides the keyboard, undoes a stretched panel, and swaps which composer
	 * bar is visible.
	 */
	private QLScrollView.ScrollViewListener scrollViewListener = new QLScrollView.ScrollViewListener() {
		@Override
		public void onScrollChanged(QLScrollView scrollView,
				int x, int y, int oldx, int oldy) {
			if (fill) {
				int[] location = new int[2];
				loadMoreView.getLocationOnScreen(location);
				// Once the load-more row's bottom reaches the screen bottom, the panel height is
				// set back to the sum of its three parts.
				if (Public.screenHeight(activity) <= location[1]
						+ loadMoreView.getHeight()) {
					fill = false;
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) commentView
							.getLayoutParams();
					params.height = commentSendViewMobile.getHeight()
							+ listView.getHeight() + loadMoreView.getHeight();
					commentView.setLayoutParams(params);
				}
			}
			inputMethodManager.hideSoftInputFromWindow(
					editCommentFixed.getWindowToken(), 0);

			int[] location = new int[2];
			commentSendViewMobile.getLocationOnScreen(location);
			// Scrolling up with the scrolling bar above the scroll view's top shows the pinned
			// bar; scrolling down with it back below that line hides the pinned bar again.
			if (View.INVISIBLE == commentSendViewFixed.getVisibility()
					&& (oldy - y < 0)
					&& (location[1] < Public.screenHeight(activity)
							- scrollView.getHeight())) {
				commentSendViewFixed.setVisibility(View.VISIBLE);
			} else if (commentSendViewFixed.getVisibility() == View.VISIBLE
					&& (oldy - y > 0)
					&& (location[1] > Public.screenHeight(activity)
							- scrollView.getHeight())) {
				commentSendViewFixed.setVisibility(View.INVISIBLE);
			}
		}
	};
}
