/*
 * Builds the home recommendation tab: a rotating banner with caption, a notification ticker, up to
 * five live-channel tiles, and rows of content cards that rotate on their own. onCreate sets up
 * the views, shows a loading mask and starts a handler poll that checks Public.linkComplete every
 * 500 ms. Once the link is complete it fires the style, banner, notification, live and subsection
 * requests. Each request fills its own part of the screen in its callback. The subsection callback
 * groups content into Item cards. Once every card has been measured, it starts a 5 s handler
 * rotation, removes the mask and enables pull-to-refresh. State shared across callbacks includes
 * styles, items, measure and notificationPosition.
 */
package com.ng.activity.home;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import smc.ng.data.Public;
import com.ng.data.adapter.home.HomeBannerAdapter;
import smc.ng.data.manager.PlayerManager;
import com.ng.custom.util.Listener;
import com.jalnefen.pms.controller.HomeRecommendController;
import smc.ng.data.pojo.BroadcastChannel;
import smc.ng.data.pojo.live.SectionContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.view.listview.QLXListViewHeader;
import org.ql.views.proportion.ProportionImageSwitcher;
import com.ng.custom.view.proportion.ProportionImageView;
import com.ng.custom.view.scrollview.RefreshScrollView;
import com.ng.custom.view.viewflow.CircleFlowIndicator;
import org.taptwo.android.widget.ScrollViewFlow;
import com.ng.custom.view.viewflow.ViewFlow;

import com.ng.custom.util.network.SMCHttpGet;
import smc.ng.yuetv.a.R;

/**
 * Implements ViewSwitcher.ViewFactory so that makeView below supplies the TextViews for the
 * notification TextSwitcher.
 */
@SuppressLint("HandlerLeak")
public class RecommendActivity extends BaseHomeTabActivity implements ViewSwitcher.ViewFactory {

	/**
	 * 通知数据
	 */
	private List<SectionContent> notificationData;

	/**
	 * 直播视图集合
	 */
	private View[] lives;

	/**
	 * 等待连接完成后获取数据的消息
	 */
	private final int SECTION_FEE_FLAG_HTTPS = 500;

	/**
	 * 节目单自动刷新频率
	 */
	private final int AUTOMATIC_REFRESH_RATE = 5 * 1000;

	/**
	 * 广告条显示标题
	 */
	private TextView adTextView;

	/**
	 * 通知条显示标题
	 */
	private TextSwitcher notificationView;

	/**
	 * 当前显示的通知位置
	 */
	private int notificationPosition = 0;

	/**
	 * banner数据
	 */
	private final List<SectionContent> bannerData = new ArrayList<SectionContent>();

	/**
	 * 直播数据
	 */
	private final List<BroadcastChannel> sectionData = new ArrayList<BroadcastChannel>();

	/**
	 * banner列表适配器
	 */
	private HomeBannerAdapter homeBannerAdapter;

	/**
	 * 获取图片工具
	 */
	private QLAsyncImage asyncImage;

	/**
	 * 轮播图指示器
	 */
	private CircleFlowIndicator indic;

	/**
	 * 推荐页item集合
	 */
	private List<Item> items;

	/**
	 * 已完成测量的item数量
	 */
	private int measure;

	/**
	 * 获取推荐页版块数据的样式
	 */
	private String[] styles;

	/**
	 * viewflow控件
	 */
	private ViewFlow viewFlow;

	/**
	 * item数据类型
	 */
	private enum ItemType {
		/**
		 * 竖版
		 */
		PICTURE,
		/**
		 * 海报
		 */
		POSTERS,
		/**
		 * 横版
		 */
		LANDSCAPE
	}

	/**
	 * viewflow点击事件监听
	 */
	private final AdapterView.OnItemClickListener onBannerItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The id is reduced modulo the banner count so any id maps into the list; with 3
			// banners, an id of 3001 selects banner 1.
			SectionContent info = bannerData.get((int) id
					% bannerData.size());
			// The guide extra is written on this activity's own intent just before the player is
			// started.
			getIntent().putExtra("guide", "首页 推荐");
			// Content type 11 opens the web player with the banner's advert URL; every other type
			// goes to PlayerManager.play, and both pass 5 as the trailing code.
			if (11 == info.getContentType()) {
				PlayerManager.playerToWebPlayer(RecommendActivity.this, 11, info.getId(), 5, null, 0, info.getFeeFlag(), info.getAdvertUrl());
			} else
			PlayerManager.play(RecommendActivity.this, info.getContentType(),
					info.getId(), info.getFeeFlag(), 5);
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);
		initView();
		// homeBannerAdapter is created inside initView, so this line must come after it.
		homeBannerAdapter.setOnItemClickListener(onBannerItemClickListener);
		asyncImage = new QLAsyncImage(this);
		showLoaddingMask();
		// After this request, the handler message below waits for Public.linkComplete before any
		// page data is requested.
		Public.getSectionFeeFlag(this, 2, "获取栏目收费标识");
		handler.sendEmptyMessage(SECTION_FEE_FLAG_HTTPS);
	}

	/**
	 * The five requests are fired back to back and each callback updates only its own part, so
	 * they may finish in any order. If styles is still null when subsection data arrives, the row
	 * builder falls back to two-up rows.
	 */
	private void getDatas() {
		getSubSectionStyle();
		getBannerData();
		getNotificationData();
		getLiveData();
		getSubSectionData();
	}

	private void getBannerData() {
		HomeRecommendController.getBannderData(this,
				new Listener<Boolean, List<SectionContent>>() {
					@Override
					public void onCallBack(Boolean b, List<SectionContent> data) {
						// The final list is refilled in place, because the click listener and the
						// switch listener both read this same field.
						bannerData.clear();
						bannerData.addAll(data);
						if (bannerData == null || bannerData.size() == 0) {
							return;
						}

						homeBannerAdapter.setData(bannerData);
						viewFlow.setFlowIndicator(indic);
						viewFlow.setAdapter(homeBannerAdapter);
						// The side buffer equals the banner count, and the selection jumps to
						// size*1000, which is a multiple of the size; with 4 banners it lands on
						// 4000, and 4000 % 4 = 0 is banner 0.
						viewFlow.setmSideBuffer(bannerData.size());
						viewFlow.setTimeSpan(4500);
						viewFlow.setSelection(0);
						viewFlow.setSelection(bannerData.size() * 1000);
						// Restarts the auto-advance timer with the 4500 ms span set above.
						viewFlow.stopAutoFlowTimer();
						viewFlow.startAutoFlowTimer();
						// The caption starts on banner 0 to match the selection.
						adTextView.setText(bannerData.get(0).getName());

						viewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
							@Override
							public void onSwitched(View arg0, int position) {
								if (position % bannerData.size() < bannerData
										.size()) {
									// The caption follows the shown banner through position modulo
									// size.
									adTextView.setText(bannerData.get(
											position % bannerData.size())
											.getName());
									// Each banner switch also moves the notification ticker one
									// step, wrapping from the last entry to 0; with 3 notices it
									// shows 0, 1, 2, 0. The ticker has no timer of its own.
									if (notificationData != null
											&& notificationData.size() > 0) {
										if (notificationPosition < notificationData
												.size() - 1) {
											notificationPosition++;
										} else {
											notificationPosition = 0;
										}
										notificationView
												.setText(notificationData.get(
														notificationPosition)
														.getName());
									}
								}
							}
						});
						indic.setVisibility(View.GONE);
						indic.setVisibility(View.VISIBLE);
					}
				});
	}

	private void getNotificationData() {
		HomeRecommendController.getNotificationData(this,
				new Listener<Boolean, List<SectionContent>>() {
					@Override
					public void onCallBack(Boolean b, List<SectionContent> data) {
						// The list is only replaced when the callback's flag is true; otherwise
						// the earlier notices and position stay.
						if (b) {
							notificationData = data;
							if (notificationData != null
									&& notificationData.size() > 0) {
								notificationView.setText(notificationData.get(0)
										.getName());
							}
						}
					}
				});
	}

	private void getSubSectionData() {
		HomeRecommendController.subsectionContentList(this,
				new Listener<Boolean, List<SectionContent>>() {
					// Groups built in onCallBack are kept on the listener so that addItem can look
					// them up by key; the SparseArray is rebuilt on every callback.
					private SparseArray<List<SectionContent>> array;

					@Override
					public void onCallBack(Boolean b, List<SectionContent> data) {
						// On a failed or empty reply, the existing rows and cards are left
						// untouched.
						if (!b || data == null || data.size() <= 0) {
							return;
						}

						int index;

						array = new SparseArray<List<SectionContent>>();
						for (int i = 0; i < data.size(); i++) {
							SectionContent sectionContent = data.get(i);
							// Integer division groups sortNo values by hundreds: 205 and 210 go to
							// key 2, and 99 or -50 go to key 0, which the row loop never reaches
							// because it starts at 1. Values of -100 or below give a negative key
							// and are dropped.
							int key = sectionContent.getSortNo() / 100;
							if (key < 0) {
								continue;
							}
							if (array.get(key) == null) {
								array.put(key,
										new ArrayList<SectionContent>());
							}
							array.get(key).add(sectionContent);
						}

						// In the loop below, i walks keys from 1 and j walks styles. The bound is
						// the largest key, so with keys 1, 2 and 5 the loop runs through key 5.
						LinearLayout recommend_items = (LinearLayout) findViewById(R.id.recommend_items);
						// Old rows are removed before rebuilding; on refresh, the items list is
						// cleared by the refresh listener before the reload.
						recommend_items.removeAllViews();

						// 样式索引j只在该样式处理完成后才前进
						for (int i = 1, j = 0; array.size() > 0 && i <= array.keyAt(array.size() - 1);) {
							LayoutInflater layoutInflater = LayoutInflater
									.from(RecommendActivity.this);
							// 记录局部元素
							View view = null;
							// 如果返回推荐页样式不为空，且数量合法继续，否则为空
							if (styles == null || j >= styles.length) {
								// Fallback when no style code is left: a two-up row is filled from
								// keys i and i+1, i moves on by 2, and j stays put. With keys 1 to
								// 4 this gives rows (1,2) and (3,4).
								view = layoutInflater.inflate(
										R.layout.recommend_style_two, null);
								View[] layoutStyleTwo = new View[2];
								layoutStyleTwo[0] = view.findViewById(R.id.left);
								layoutStyleTwo[1] = view
										.findViewById(R.id.right);
								// 放入items中记录item
								index = addItem(layoutStyleTwo, i, 2);
								if (index == 0) {
									view = null;
									continue;
								}
								i += index;
							}
							// 类型1，如果i对应的key无数据则跳过
							else if ("1".equals(styles[j])) {
								// A style-1 row is a single landscape card and needs data at key
								// i. An empty key advances i without consuming the style. With
								// styles "1,2" and keys 2, 3, 4, key 1 is skipped, key 2 becomes
								// the landscape row, and keys 3 and 4 fill the two-up row.
								if (array.get(i) == null) {
									view = null;
									i++;
									continue;
								}
								view = layoutInflater.inflate(
										R.layout.recommend_item, null);
								items.add(new Item(view, array.get(i++),
										ItemType.LANDSCAPE));
								j++;
							}
							// 类型2，如果i对应的key无数据则跳过
							else if ("2".equals(styles[j])) {
								// A style-2 row takes keys i and i+1 and is added even when a slot
								// is empty; empty slots are hidden by addItem.
								view = layoutInflater.inflate(
										R.layout.recommend_style_two, null);
								View[] layoutStyleTwo = new View[2];
								layoutStyleTwo[0] = view.findViewById(R.id.left);
								layoutStyleTwo[1] = view
										.findViewById(R.id.right);
								// 放入items中记录item

								index = addItem(layoutStyleTwo, i, 2);
								if (index == 0) {
									view = null;
									continue;
								}
								i += index;
								j++;
							}
							// 类型-3，如果i对应的key无数据则跳过
							else if ("-3".equals(styles[j])) {
								// A style -3 row has three slots: left, right1 and right2. The
								// type -3 makes the left slot a poster and the other two pictures.
								view = layoutInflater.inflate(
										R.layout.recommend_style_three, null);
								View[] layoutStyleThree = new View[3];
								layoutStyleThree[0] = view
										.findViewById(R.id.left);
								layoutStyleThree[1] = view
										.findViewById(R.id.right1);
								layoutStyleThree[2] = view
										.findViewById(R.id.right2);

								index = addItem(layoutStyleThree, i, -3);
								if (index == 0) {
									view = null;
									continue;
								}
								i += index;
								j++;
							}
							// 类型3，如果i对应的key无数据则跳过
							else if ("3".equals(styles[j])) {
								// A style-3 row has slots left1, left2 and right. The type 3 makes
								// the right slot (slot 2) a poster.
								view = layoutInflater.inflate(
										R.layout.recommend_style_four, null);
								View[] layoutStyleFour = new View[3];
								layoutStyleFour[0] = view
										.findViewById(R.id.left1);
								layoutStyleFour[1] = view
										.findViewById(R.id.left2);
								layoutStyleFour[2] = view
										.findViewById(R.id.right);

								index = addItem(layoutStyleFour, i, 3);
								if (index == 0) {
									view = null;
									continue;
								}
								i += index;
								j++;
							}
							// 其他情况进入下次循环
							else {
								// An unknown style code is skipped without consuming a key.
								j++;
								continue;
							}

							if (view != null) {
								recommend_items.addView(view);
								// Each row fills the container's width and wraps its height.
								view.setLayoutParams(new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT));
							}
						}
						// 有数据且遮罩仍显示时，等全部item测量完成后再开始轮播

						if (items.size() != 0
								&& maskLoadding.getVisibility() == View.VISIBLE) {
							// Cards load images sized by their view's width and height, so the
							// first rotation waits until every card has been laid out. Each card
							// gets a one-shot global layout listener, and measure counts the cards
							// that have a width.
							for (final Item item : items) {
								item.view.getViewTreeObserver()
										.addOnGlobalLayoutListener(
												new ViewTreeObserver.OnGlobalLayoutListener() {
													@SuppressWarnings("deprecation")
													@Override
													public void onGlobalLayout() {
														// 宽度尚未测量出来时直接返回
														if (item.view.getWidth() > 0) {
															// The listener is removed once a width is known, so
															// each card is counted only once.
															item.view.getViewTreeObserver()
																	.removeGlobalOnLayoutListener(
																			this);
														} else {
															return;
														}

														measure++;
														// With 7 cards, the 7th measured callback triggers
														// the start.
														if (measure == items
																.size()) {
															// The first rotation message is sent without delay
															// so every card shows its first image at once; later
															// ticks come every 5 s.
															handler.sendEmptyMessage(AUTOMATIC_REFRESH_RATE);
															// The scroll view is shown and wired to the banner
															// flow and the refresh header only after this first
															// full load.
															ScrollViewFlow svf = (ScrollViewFlow) findViewById(R.id.scroll_view);
															svf.setVisibility(View.VISIBLE);
															svf.setViewFlow(viewFlow);
															svf.setRefreshView((QLXListViewHeader) findViewById(R.id.refresh_view));
															// Refresh stops the rotation, empties the card list
															// and reloads everything. Because the mask is gone
															// by then, the next subsection callback takes the
															// else branch below.
															svf.setOnRefreshListener(new RefreshScrollView.OnRefreshListener() {
																@Override
																public void refresh() {
																	// 停止自动刷新
																	handler.removeMessages(AUTOMATIC_REFRESH_RATE);
																	items.clear();
																	getDatas();
																}
															});
															removeLoaddingMask();
														}
													}
												});
							}
						} else if (maskLoadding.getVisibility() != View.VISIBLE) {
							// On reload, rotation restarts straight away without waiting for
							// another measurement pass.
							handler.sendEmptyMessage(AUTOMATIC_REFRESH_RATE);
						}
					}

					/**
					 * 根据样式过滤并放入集合中
					 * 
					 * @param layouts
					 *            放入的元素
					 * @param key
					 *            集合便利的第一个key
					 * @param type
					 *            3表示前海报，-3表示后海报，2两个横向图片
					 * @return 处理的视图数量
					 */
					private int addItem(View[] layouts, int key, int type) {
						// The loop visits every slot and hides those whose key has no group. A
						// hidden slot gets no Item but still uses up its key.
						int i;
						for (i = 0; i < layouts.length; i++) {
							if (array.get(key + i) == null) {
								layouts[i].setVisibility(View.INVISIBLE);
								continue;
							}
							// A type-3 row makes slot 2 a poster and a type -3 row makes slot 0 a
							// poster; every other filled slot is a picture.
							if (3 == type && i == 2 || -3 == type && i == 0) {
								items.add(new Item(layouts[i], array.get(key
										+ i), ItemType.POSTERS));
							} else {
								items.add(new Item(layouts[i], array.get(key
										+ i), ItemType.PICTURE));
							}
						}
						// The return value is the number of slots (2 or 3), and the caller adds it
						// to its key counter.
						return i;
					}

				});
	}

	private void getSubSectionStyle() {
		// 参数
		HashMap<String, Object> entity = new HashMap<String, Object>();
		// Asks for detail on section 3024 in portal 1; the same 3024 is later passed as the card
		// play code and to getSectionFeeFlagById.
		entity.put("id", 3024);
		entity.put("portalId", 1);
		// 封装参数
		QLHttpUtil http = new SMCHttpGet(this);
		http.setName("获取推荐样式信息");
		http.setUrl(Public.getUrl("/pms-service/section/section_detail"));
		http.setEntity(entity);
		http.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				String json = reply.getReplyMsgAsString();
				if (!TextUtils.isEmpty(json)) {
					// The reply's jsonPrameters field is pulled out as a string before the style
					// parameter is looked up in it.
					json = QLJsonUtil.doString(QLJsonUtil.doJSONObject(json).get("jsonPrameters"));
					String str = Public.getJsonPrameters(json, "style_");
					if (!TextUtils.isEmpty(str)) {
						// The first characters are dropped, up to the length of the prefix, and
						// the rest is split on commas; "style_2,3" would become {"2","3"}. An
						// empty reply or an empty value leaves styles as it was.
						str = str.substring("style_".length());
						styles = str.split(",");
					}
				}
			}
		});
	}

	private void getLiveData() {
		HomeRecommendController.getLiveData(this,
				new Listener<Boolean, List<BroadcastChannel>>() {
					@Override
					public void onCallBack(Boolean b, List<BroadcastChannel> data) {
						// Up to five channels fill the five tiles built in initView. Extra
						// channels are ignored, and with fewer channels the remaining tiles keep
						// their previous content.
						sectionData.clear();
						sectionData.addAll(data);
						if (sectionData == null || sectionData.size() == 0) {
							return;
						}
						for (int i = 0; i < 5 && i < sectionData.size(); i++) {
							final BroadcastChannel info = sectionData.get(i);
							final ImageView img = (ImageView) lives[i]
									.findViewById(R.id.live_img);
							// A current-time query parameter is appended so the screenshot URL is
							// different on each load.
							info.setScreenshotURL(info.getScreenshotURL() + "?flag=" + System.currentTimeMillis());
							asyncImage.loadImage(info.getScreenshotURL(),
									new QLAsyncImage.ImageCallback() {
										@Override
										public void imageLoaded(Bitmap bitmap,
												String url) {
											// If the screenshot fails to load, the channel logo is
											// tried in the same ImageView.
											if (bitmap != null) {
												img.setImageBitmap(bitmap);
											} else {
												asyncImage.loadImage(
														info.getChannelLogo(),
														new QLAsyncImage.ImageCallback() {
															@Override
															public void imageLoaded(
																	Bitmap bitmap,
																	String url) {
																if (bitmap != null) {
																	img.setImageBitmap(bitmap);
																}
															}
														});
											}
										}
									});
							((TextView) lives[i].findViewById(R.id.live_text))
									.setText(info.getChannelName());
							img.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									// Live tiles always play with type 4 and code 816.
									PlayerManager.play(
											RecommendActivity.this, 4,
											info.getId(), info.getFeeFlag(),
											816);
								}
							});

						}
					}
				});

	}

	/**
	 * 提供item封装
	 */
	private class Item {

		/**
		 * The card's root view, which holds the img switcher, the title and the type icon.
		 */
		private View view;

		/**
		 * The content group for one sortNo hundred.
		 */
		private List<SectionContent> sections;

		/**
		 * The position of the next content to show; loadItem shows it and then moves it forward.
		 */
		private int index;

		/**
		 * Decides the image height ratio; posters get no ratio.
		 */
		private ItemType itemType;

		/**
		 * 制动轮播暂停标识
		 */
		private boolean pause;

		private Item(View view, List<SectionContent> sections, ItemType itemType) {
			this.view = view;
			this.sections = sections;
			// Starts each card at a random entry of its group.
			Random random = new Random(System.currentTimeMillis());
			if (this.sections.size() != 0) {
				index = random.nextInt(sections.size());
			}
			this.itemType = itemType;

			final ProportionImageSwitcher img = (ProportionImageSwitcher) view
					.findViewById(R.id.img);
			// Picture cards use a height proportion of 0.75 and landscape cards 0.375; both use
			// the anotherBorder proportion type.
			if (ItemType.PICTURE == this.itemType) {
				img.setHeightProportion(0.75f);
				img.setHeightProportionType(ProportionImageSwitcher.ProportionType.anotherBorder);
			} else if (ItemType.LANDSCAPE == this.itemType) {
				img.setHeightProportion(0.375f);
				img.setHeightProportionType(ProportionImageSwitcher.ProportionType.anotherBorder);
			}

			// Switcher children get the same ratio as the card and start on the nodata
			// placeholder.
			img.setFactory(new ViewSwitcher.ViewFactory() {
				@Override
				public View makeView() {
					ProportionImageView image = new ProportionImageView(
							RecommendActivity.this);
					if (ItemType.LANDSCAPE == itemType) {
						image.setHeightProportion(0.375f);
						image.setHeightProportionType(ProportionImageView.ProportionType.anotherBorder);
					} else if (ItemType.PICTURE == itemType) {
						image.setHeightProportion(0.75f);
						image.setHeightProportionType(ProportionImageView.ProportionType.anotherBorder);
					}
					image.setLayoutParams(new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.MATCH_PARENT));
					image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);// 设置源区域图像的缩放比例建Matrix，以便适应塞进的目标区域
					image.setImageResource(R.drawable.nodata);
					return image;
				}
			});

			TextView title = (TextView) view.findViewById(org.ql.weibo.R.id.title);
			// Title size is screen width / 25 px, so a 1080 px screen gives 43.2 px.
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					Public.getScreenWidthPixels(RecommendActivity.this) / 25f);

			/**
			 * 按下时记录落点X坐标，进行后面节目切换动画
			 */
			view.setOnTouchListener(new View.OnTouchListener() {
				// The touch-down x position and the once-per-gesture flag, kept for each card.
				private float downX;
				private boolean trigger;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Clickability is restored on each press because a swipe leaves it off.
						view.setClickable(true);
						downX = event.getX();
						trigger = false;
						break;
					case MotionEvent.ACTION_MOVE:
						// 防止多次动画叠加
						if (trigger) {
							break;
						}
						float diffX = downX - event.getX();
						// A horizontal move under 30 px is not a swipe.
						if (Math.abs(diffX) < 30) {
							break;
						}
						trigger = true;
						// 动画标识，防止动画触发时二次触发动画,diffX<0右滑，>0左滑走
						if (diffX < 0) {
							// index already points past the shown entry, so going back one needs
							// -2. With 5 entries showing 3, index 4 becomes 2; showing 0, index 1
							// becomes -1 and wraps to 4.
							index -= 2;
							while (index < 0 && sections.size() > 0) {
								index = index + sections.size();
							}
							((ProportionImageSwitcher) view.findViewById(R.id.img))
							.setInAnimation(RecommendActivity.this,
									R.anim.slide_in_left);
							((ProportionImageSwitcher) view.findViewById(R.id.img))
									.setOutAnimation(RecommendActivity.this,
											R.anim.slide_out_right);
						}
						// A backward swipe loads with left-in/right-out animations, then the
						// default right-in/left-out pair is restored.
						loadItem(false);

						if (diffX < 0) {
							((ProportionImageSwitcher) view.findViewById(R.id.img))
							.setInAnimation(RecommendActivity.this,
									R.anim.slide_in_right);
							((ProportionImageSwitcher) view.findViewById(R.id.img))
									.setOutAnimation(RecommendActivity.this,
											R.anim.slide_out_left);
						}
						// The card turns unclickable so that releasing the finger is not taken as
						// a click, and pause makes the next auto tick skip this card.
						view.setClickable(false);
						pause = true;
						break;
					}
					// Returns false so the events keep flowing to the view's other handlers.
					return false;
				}
			});
		}

		/**
		 * 加载视图
		 * 
		 * @param isAuto
		 *            自动滚动时为true，手动滚动时为false
		 */
		private void loadItem(boolean isAuto) {
			// An auto tick on a paused card clears the pause and does nothing else, so a swipe
			// delays that card by one tick. A card with an empty group returns here as well.
			if (sections.size() == 0 || isAuto && pause) {
				pause = false;
				return;
			}
			// 保留当前加载的视图信息
			final SectionContent content = sections.get(index);

			String imgUrl = Public.addParamsToImageUrl(sections.get(index)
					.getHorizontalPic(), view.getWidth(), view.getHeight());

			ProportionImageSwitcher imgSwitcher = (ProportionImageSwitcher) view
					.findViewById(R.id.img);
			// The image goes into the switcher's hidden child. Its tag records the requested URL
			// so that a late callback for an older URL is ignored.
			final ProportionImageView imgView = (ProportionImageView) imgSwitcher
					.getChildAtVisibility(View.GONE);
			// 给视图设置要加载的地址标识
			imgView.setTag(imgUrl);

			Bitmap bitmap = asyncImage.loadImage(imgUrl,
					new QLAsyncImage.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap imageBitmap, String url) {
							if (imageBitmap != null
									&& url.equals(imgView.getTag().toString())) {
								imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
								imgView.setImageBitmap(imageBitmap);
							}
						}
					});
			// A bitmap returned directly is shown by switching the switcher to it; otherwise the
			// placeholder is shown and the callback fills the view later.
			if (bitmap != null) {
				imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imgSwitcher.setImageDrawable(new BitmapDrawable(
						getResources(), bitmap));
			} else {
				imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				imgSwitcher.setImageResource(R.drawable.nodata_channel);
			}

			// The icon is set for types 1, 5/6 and 2; other types keep whatever icon was shown
			// before.
			if (1 == content.getContentType()) {
				((ImageView) view.findViewById(R.id.type))
						.setImageResource(R.drawable.recommend_type_video);
			} else if (5 == content.getContentType()
					| 6 == content.getContentType()) {
				((ImageView) view.findViewById(R.id.type))
						.setImageResource(R.drawable.recommend_type_pic_art);
			} else if (2 == content.getContentType()) {
				((ImageView) view.findViewById(R.id.type))
						.setImageResource(R.drawable.recommend_type_album);
			}
			((TextView) view.findViewById(org.ql.weibo.R.id.title)).setText(content
					.getName());
			// The click target is rebound on each load to the content now shown.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getIntent().putExtra("guide", "首页 推荐");
					if (11 == content.getContentType()) {
						PlayerManager.playerToWebPlayer(RecommendActivity.this, 11, content.getId(), 3024, null, 0, content.getFeeFlag(), content.getAdvertUrl());
					} else
					PlayerManager.play(RecommendActivity.this,
							content.getContentType(), content.getId(),
							content.getFeeFlag(),
							3024);
				}
			});

			// Advances with wraparound (with 3 entries, 2 becomes 0), then pre-fetches the next
			// image with no callback.
			index = ++index == sections.size() ? 0 : index;
			/**
			 * 下一个要滚过来的进行缓存避免卡顿
			 */
			asyncImage.loadImage(Public.addParamsToImageUrl(sections
					.get(index).getHorizontalPic(), view.getWidth(), view
					.getHeight()), null);
		}
	}

	/**
	 * Handles two message codes. AUTOMATIC_REFRESH_RATE (5000) is used both as the rotation
	 * message code and as its delay.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SECTION_FEE_FLAG_HTTPS:
				// Polls every 500 ms until the link is complete, then loads the fee flag for
				// section 3024 and all page data.
				if (Public.linkComplete) {
					Public.getSectionFeeFlagById(RecommendActivity.this,
							3024);
					getDatas();
				} else {
					handler.sendEmptyMessageDelayed(SECTION_FEE_FLAG_HTTPS,
							500);
				}
				break;
			/**
			 * 自动切换节目
			 */
			case AUTOMATIC_REFRESH_RATE:
				// Advances every card by one entry and schedules the next tick.
				for (int i = 0; i < items.size(); i++) {
					items.get(i).loadItem(true);
				}
				handler.sendEmptyMessageDelayed(AUTOMATIC_REFRESH_RATE,
						AUTOMATIC_REFRESH_RATE);
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		// Rotation resumes only after the first load has removed the mask; before that, the
		// measurement callback starts it.
		viewFlow.startAutoFlowTimer();
		if (maskLoadding.getVisibility() != View.VISIBLE) {
			handler.sendEmptyMessageDelayed(AUTOMATIC_REFRESH_RATE,
					AUTOMATIC_REFRESH_RATE);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Stops both the banner timer and the card rotation while the tab is hidden.
		viewFlow.stopAutoFlowTimer();
		handler.removeMessages(AUTOMATIC_REFRESH_RATE);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Also drops a pending link poll, so no load starts after destroy.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void initView() {
		// 初始化直播模块
		lives = new View[5];
		LayoutInflater layoutInflater = LayoutInflater
				.from(RecommendActivity.this);
		LinearLayout livesLayout = (LinearLayout) findViewById(R.id.recommend_live_list);
		for (int i = 0; i < lives.length; i++) {
			lives[i] = layoutInflater.inflate(R.layout.recommend_live_item,
					null);
			livesLayout.addView(lives[i], new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			TextView linve_text = (TextView) lives[i]
					.findViewById(R.id.live_text);
			// Tile text is sized like card titles: screen width / 25 px.
			linve_text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					Public.getScreenWidthPixels(RecommendActivity.this) / 25f);
		}

		// 初始化items模块
		items = new ArrayList<RecommendActivity.Item>();

		// 初始化通知模块
		notificationView = (TextSwitcher) findViewById(R.id.notification)
				.findViewById(R.id.tv_info);
		// The activity's own makeView supplies the ticker's TextViews.
		notificationView.setFactory(this);
		Animation in = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in);
		Animation out = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out);
		notificationView.setInAnimation(in);
		notificationView.setOutAnimation(out);
		notificationView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click opens the notice currently shown, using notificationPosition as the
				// banner switches advance it.
				if (notificationData != null && notificationData.size() > 0) {
					SectionContent data = notificationData
							.get(notificationPosition);
					getIntent().putExtra("guide", "首页 通知");
					if (11 == data.getContentType()) {
						// Notices play with code 881.
						PlayerManager.playerToWebPlayer(RecommendActivity.this, 11, data.getId(), 881, null, 0, data.getFeeFlag(), data.getAdvertUrl());
					} else
					PlayerManager.play(RecommendActivity.this,
							data.getContentType(), data.getId(),
							data.getFeeFlag(),
							881);
				}
			}
		});

		// 初始化轮播模块
		viewFlow = (ViewFlow) findViewById(R.id.view_flow).findViewById(
				R.id.viewflow);
		adTextView = (TextView) findViewById(R.id.view_flow).findViewById(
				R.id.ad_text);

		homeBannerAdapter = new HomeBannerAdapter(this);

		indic = (CircleFlowIndicator) findViewById(R.id.view_flow)
				.findViewById(R.id.viewflowindic);

		// Moves to the live tab by clicking the parent MainTabActivity's btnLive.
		findViewById(R.id.jump_live_list).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((MainTabActivity) RecommendActivity.this.getParent()).btnLive.performClick();
					}
				});
	}

	/**
	 * Ticker text is centred vertically at 17 dip in a fixed colour.
	 */
	@Override
	public View makeView() {
		TextView t = new TextView(RecommendActivity.this);
		t.setGravity(Gravity.CENTER_VERTICAL);
		t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);
		t.setTextColor(0xff665f48);
		return t;
	}
}
