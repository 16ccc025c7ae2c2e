/*
 * Fetches the ad configuration for the current video with an asynchronous HTTP request when
 * constructed. Once the reply is parsed, it binds only the ad views the reply enables: a pre-roll
 * video or timed image, a scrolling caption banner, a pause overlay and a hanging image. The
 * player activity then drives these views through showAds/hideAds, onPause/onPlaying and the
 * pre-roll start, stop, pause and resume calls. Fields for an ad kind that is absent stay null, so
 * the public methods null-check before touching them. adsVideoState decides the mode: while it is
 * Playing, show and hide only resize the pre-roll controls; otherwise they toggle the caption,
 * hanging and pause views.
 */
package com.ng.activity.player;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.joyport.android.embedded.gamecenter.GameCenterSdk;
import com.ng.activity.player.data.CommonalityInfo;
import com.ng.activity.web.BrowserActivity;
import com.ng.data.Public;
import com.ng.data.manager.AccountManager;
import com.jalnefen.pms.core.pojo.AdsInfo;
import com.jalnefen.pms.core.pojo.UserInfo;

import java.util.HashMap;
import java.util.Map;

import org.ql.utils.QLJsonUtil;
import org.ql.utils.image.QLAsyncImage;
import org.ql.utils.image.QLAsyncImage.ImageCallback;
import org.ql.utils.network.QLHttpReply;
import org.ql.utils.network.QLHttpResult;
import org.ql.utils.network.QLHttpUtil;
import org.ql.views.ViewMoveAnimation;
import org.ql.views.ViewMoveAnimation.STATE;
import org.ql.views.gifview.GifView;

import smc.ng.network.SMCHttpGet;
import smc.ng.yuetv.a.R;

/**
 * 广告控制器
 */
public class AdsController {

	// 视频是否播放过
	public enum ADS_VIDEO_STATE {
		/**
		 * NotPlaying is set when a pre-roll video or timed image is bound, Played when there is
		 * none or it has ended; the state stays null until a non-null AdsInfo is parsed.
		 */
		NotPlaying, Playing, Played
	}

	// 广告视频类型
	public enum ADS_VIDEO_TYPE {
		/**
		 * Chosen by getAdsVideoType from which ad object the reply holds, not from whether its URL
		 * is empty.
		 */
		Null, Image, Video
	}

	private VideoPlayerActivity activity;

	/**
	 * Container the caption end-callbacks and onPause/onPlaying check; they act only while it is
	 * VISIBLE.
	 */
	private View fullScreen;

	private QLAsyncImage asyncImage;

	/**
	 * Kept after the request starts so getAdsHttpState can report its progress.
	 */
	private QLHttpUtil adsHttp;

	/**
	 * Null until the reply arrives; every method that dereferences it assumes the reply has been
	 * parsed.
	 */
	private AdsInfo adsInfo;

	private ADS_VIDEO_STATE adsVideoState;

	private ViewMoveAnimation<RelativeLayout.LayoutParams> viewMoveAnim;
	private ViewMoveAnimation<LinearLayout.LayoutParams> textMoveAnim;

	private GifView adsHangingView;
	/**
	 * Non-null only when the hanging image's show/rest cycling is enabled; while it is null, the
	 * hanging image is instead shown and hidden opposite the caption banner.
	 */
	private Runnable adsHangingVisibility;

	private View adsLanternView;
	private TextView adsLanternText;
	private ImageView adsLanternImg;

	private TextView adsVideoTime;
	private ImageView adsVideoMute;
	private ImageView adsVideoSwitchScreen;
	private ImageView adsVideoLearnMore;
	/**
	 * Countdown posted on adsVideoTime; initAdsVideo and initAdsImage each build a different
	 * version of it.
	 */
	private Runnable adsVideoTimeRun;
	private GifView adsVideoImage;

	private View adsPauseView;
	private GifView adsPauseImage;
	private Button adsPauseColse;
	/**
	 * Set to true when the overlay is closed, which keeps showAds from showing it again; onPause
	 * resets it to false.
	 */
	private boolean adsPauseIsColse;

	// 构造方法
	public AdsController(VideoPlayerActivity activity, View parentView) {
		this.activity = activity;
		fullScreen = parentView
				.findViewById(R.id.mediaplayer_landscape);
		asyncImage = activity.getAsyncImage();
		// The request is asynchronous, so no ad view is bound when the constructor returns.
		getAdsInfo(activity.getCommonalityInfo(), parentView);
	}

	// 信息获取与解析处理
	private void getAdsInfo(CommonalityInfo info, final View parentView) {
		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("portalId", 1);
		entity.put("sectionId", info.getSectionId());
		// Video type 12 (album playback) also sends albumId; every type sends contentType.
		if (12 != info.getVideoType()) {
			entity.put("contentType", info.getVideoType());
		} else // 专辑视频播放
		{
			entity.put("albumId", info.getAlbumId());
			entity.put("contentType", info.getVideoType());
		}
		// userId is sent only for a logged-in user with a non-empty phone number.
		UserInfo userInfo = AccountManager.getInstance().getUserInfo();
		if (null != userInfo && !TextUtils.isEmpty(userInfo.getMobilePhone())) {
			entity.put("userId", userInfo.getMobilePhone());
		}

		adsHttp = new SMCHttpGet(activity);
		// Type 4 (live) uses the broadcast endpoint with broadcastId; every other type uses the
		// video endpoint with contentId.
		if (4 == info.getVideoType()) // 直播视频广告
		{
			adsHttp.setName("获取直播广告信息");
			entity.put("broadcastId", info.getVideoId());
			adsHttp.setUrl(Public.getUrl("/pms-service/ads/broadcast/broadcast_detail"));
		} else // 点播视频广告
		{
			adsHttp.setName("获取点播广告信息");
			entity.put("contentId", info.getVideoId());
			adsHttp.setUrl(Public.getUrl("/pms-service/ads/video/video_detail"));
		}
		adsHttp.setUseCache(false);
		adsHttp.setEntity(entity);
		adsHttp.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				// The body is parsed as JSON, and its "adsInfo" member is turned back into a
				// string and mapped onto AdsInfo with Gson.
				if (null != reply.getReplyMsg()) {
					adsInfo = Public.getGson().fromJson(
							QLJsonUtil
									.doJSONObject(reply.getReplyMsgAsString())
									.get("adsInfo").toString(), AdsInfo.class);

					if (null != adsInfo) {
						View layout = parentView
								.findViewById(R.id.ads_layout);
						layout.setVisibility(View.VISIBLE);
						// A video URL takes precedence over an image URL; with neither, the
						// pre-roll is marked Played at once.
						if (null != adsInfo.getAdsVideo()
								&& !TextUtils.isEmpty(adsInfo.getAdsVideo()
										.getAdsVideoUrl())) {
							initAdsVideo(layout);
						} else if (null != adsInfo.getAdsImg()
								&& !TextUtils.isEmpty(adsInfo.getAdsImg()
										.getAdsImgUrl())) {
							initAdsImage(layout);
						} else {
							adsVideoState = ADS_VIDEO_STATE.Played;
						}

						// Caption, pause and hanging ads are independent of the pre-roll and of
						// each other; each is bound only when its text or URL is non-empty.
						if (null != adsInfo.getAdsCaption()
								&& !TextUtils.isEmpty(adsInfo.getAdsCaption()
										.getAdsLanternContent())) {
							initLanternView(layout);
						}

						if (null != adsInfo.getAdsPause()
								&& !TextUtils.isEmpty(adsInfo.getAdsPause()
										.getPauseImgUrl())) {
							initPauseView(parentView, layout);
						}

						if (null != adsInfo.getAdsHangImg()
								&& !TextUtils.isEmpty(adsInfo.getAdsHangImg()
										.getHangImgUrl())) {
							initHangingView(layout);
						}

						// Reached only for a non-null AdsInfo, after every enabled view has been
						// bound.
						activity.hideForeground();
					}
				}
			}
		});
	}

	private void initAdsVideo(View layout) {
		adsVideoState = ADS_VIDEO_STATE.NotPlaying;
		adsVideoTime = (TextView) layout.findViewById(R.id.ads_video_time);
		adsVideoMute = (ImageView) layout.findViewById(R.id.ads_video_mute);
		// The tag records the mute state: "" means sound on, "mute" means muted; each click flips
		// the tag, the icon and the player volume between 0 and 1.
		adsVideoMute.setTag("");
		adsVideoMute.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("".equals(String.valueOf(adsVideoMute.getTag()))) {
					adsVideoMute
							.setImageResource(R.drawable.mute_on);
					activity.getPlayer().setVolume(0.0f, 0.0f);
					adsVideoMute.setTag("mute");
				} else {
					adsVideoMute
							.setImageResource(R.drawable.mute_off);
					activity.getPlayer().setVolume(1.0f, 1.0f);
					adsVideoMute.setTag("");
				}
			}
		});
		adsVideoSwitchScreen = (ImageView) layout
				.findViewById(R.id.ads_video_switch_screen);
		adsVideoSwitchScreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only portrait and landscape swap; any other requested orientation is left
				// unchanged.
				if (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT == activity
						.getRequestedOrientation()) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
		});
		adsVideoTimeRun = new Runnable() {
			@Override
			public void run() {
				// Remaining seconds are duration/1000 minus position/1000, each truncated; for
				// example 15500 ms and 4200 ms give 15 - 4 = 11. The loop stops posting itself
				// once the player is not prepared or not playing, and it only starts again when
				// posted from outside.
				if (null != activity.getPlayer()
						&& activity.getPlayer().isPrepared()
						&& activity.getPlayer().isPlaying()) {
					adsVideoTime.setText(String.valueOf((int) (activity
							.getPlayer().getDuration()
							/ 1000L - activity.getPlayer()
							.getCurrentPosition() / 1000L)));
					adsVideoTime.postDelayed(this, 600);
				}
			}
		};
		// The learn-more control is bound only when a click target exists.
		if (!TextUtils.isEmpty(adsInfo.getAdsVideo().getAdsVideoUrlTarget())) {
			adsVideoLearnMore = (ImageView) layout
					.findViewById(R.id.ads_learn_more_video);
			adsVideoLearnMore
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// A target with a gameid query parameter opens that game's detail
							// screen in the game-center SDK; without one, the target URL opens in
							// BrowserActivity. The caption, hanging and pause ads use the same
							// rule.
							String gameid = Uri.parse(adsInfo.getAdsVideo().getAdsVideoUrlTarget()).getQueryParameter("gameid");
							if(TextUtils.isEmpty(gameid)){
								Intent intent = new Intent(activity, BrowserActivity.class);
								intent.putExtra("url", adsInfo.getAdsVideo().getAdsVideoUrlTarget());
								activity.startActivity(intent);
							} else {
								GameCenterSdk.getInstance().enterGameDetail(activity, gameid);
							}
						}
					});
		}
	}

	private void initAdsImage(View layout) {
		// A display time of 0 means no image pre-roll: the state becomes Played and none of the
		// pre-roll views are bound.
		if (0 == adsInfo.getAdsImg().getAdsImgDisplayTime()) {
			adsVideoState = ADS_VIDEO_STATE.Played;
		} else {
			adsVideoState = ADS_VIDEO_STATE.NotPlaying;
			adsVideoImage = (GifView) layout.findViewById(R.id.ads_video_image);
			// A decoded bitmap is shown directly; when there is no bitmap but there is a URL, the
			// URL is handed to the GifView as a GIF.
			asyncImage.load(adsInfo.getAdsImg().getAdsImgUrl(), new ImageCallback() {
						@Override
						public void imageLoaded(Bitmap bitmap, String imageUrl) {
							if (null != bitmap) {
								adsVideoImage.setImageBitmap(bitmap);
							} else if (null != imageUrl) {
								adsVideoImage.setGifImage(imageUrl);
							}
						}
					});
			if (!TextUtils.isEmpty(adsInfo.getAdsImg().getAdsImgUrlTarget())) {
				adsVideoLearnMore = (ImageView) layout.findViewById(R.id.ads_learn_more_video)  ;
				adsVideoLearnMore.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String gameid = Uri.parse(adsInfo.getAdsImg().getAdsImgUrlTarget()).getQueryParameter("gameid");
						if(TextUtils.isEmpty(gameid)){
							Intent intent = new Intent(activity, BrowserActivity.class);
							intent.putExtra("url", adsInfo.getAdsImg().getAdsImgUrlTarget());
							activity.startActivity(intent);
						} else {
							GameCenterSdk.getInstance().enterGameDetail(activity, gameid);
						}
					}
				});
			}
			adsVideoTime = (TextView) layout.findViewById(R.id.ads_video_time);
			adsVideoMute = (ImageView) layout.findViewById(R.id.ads_video_mute);
			// An image pre-roll has no volume to toggle, so its mute control stays hidden.
			adsVideoMute.setVisibility(View.INVISIBLE);
			adsVideoSwitchScreen = (ImageView) layout.findViewById(R.id.ads_video_switch_screen);
			adsVideoSwitchScreen.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT == activity
									.getRequestedOrientation()) {
								activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							} else if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
								activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							}
						}
					});
			// Each tick shows the stored display time and then decrements it inside adsInfo, so
			// pausing and resuming continues from where it stopped. A time of 3 shows 3, 2, 1, 0
			// at 1 s intervals; on the fifth tick the value is -1, which ends the pre-roll and
			// triggers the activity's play/pause handler.
			adsVideoTimeRun = new Runnable() {@Override
				public void run() {
					int time = adsInfo.getAdsImg().getAdsImgDisplayTime();
					if(-1 == time){
						playedAdsVideo();
						activity.onPlayOrPauseButtonClick(null);
					} else {
						adsVideoTime.setText(String.valueOf(time));
						adsInfo.getAdsImg().setAdsImgDisplayTime(--time);
						adsVideoTime.postDelayed(this, 1000);
					}
				}
			};
		}
	}

	private void initLanternView(View layout) {
		adsLanternView = layout.findViewById(R.id.ads_lantern_view);
		// Runs once, at the first layout with a non-zero width, and then replaces the banner's
		// params with WRAP_CONTENT RelativeLayout params.
		adsLanternView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (0 != adsLanternView.getWidth()) {
							adsLanternView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							adsLanternView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						}
					}
				});
		adsLanternText = (TextView) layout.findViewById(R.id.ads_lantern_text);
		adsLanternText.setText(adsInfo.getAdsCaption().getAdsLanternContent());
		// Also one-shot: the text is given a fixed width of its measured length plus 1 px, so the
		// whole caption sits on one line. textMoveAnim is then built with 0 and -width as its
		// first two offsets. textMoveAnim stays null until this first layout.
		adsLanternText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (0 != adsLanternText.getWidth()) {
							adsLanternText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							int width = (int) adsLanternText.getPaint()
									.measureText(adsLanternText.getText().toString()) + 1;
							adsLanternText.setLayoutParams(new LinearLayout.LayoutParams(width, adsLanternText.getHeight()));
							textMoveAnim = new ViewMoveAnimation<LinearLayout.LayoutParams>(adsLanternText,
									(LinearLayout.LayoutParams) adsLanternText.getLayoutParams(),
									0, -width, 0, 0);
							textMoveAnim.setInterpolator(new LinearInterpolator());
							textMoveAnim.setAnimationListener(new AnimationAdapter() {
								@Override
								public void onAnimationEnd(Animation animation) {
									// Acts only when the text scroll really COMPLETEs while the
									// container is visible. It clears the text, and 500 ms later
									// hides the banner, shows a non-cycling hanging image and
									// schedules the restart after the caption's rest time in
									// seconds.
									if (View.VISIBLE == fullScreen.getVisibility()
											&& ViewMoveAnimation.STATE.COMPLETE == textMoveAnim
													.getState()) {
										adsLanternText.setText("");
										adsLanternText.postDelayed(new Runnable() {
													@Override
													public void run() {
														if (View.VISIBLE == adsLanternView
																.getVisibility()) {
															adsLanternView
																	.setVisibility(View.GONE);
															if (null != adsHangingView
																	&& null == adsHangingVisibility) {
																adsHangingView
																		.setVisibility(View.VISIBLE);
															}
															adsLanternView
																	.postDelayed(
																			viewMoveAnimRestart,
																			adsInfo.getAdsCaption()
																					.getAdsCapRestTime() * 1000);
														}
													}
												}, 500);
									}
								}
							});
						}
					}
				});
		// The caption icon becomes visible only if a bitmap arrives; GIF URLs are not used here.
		if (!TextUtils.isEmpty(adsInfo.getAdsCaption().getAdsCapImgUrl())) {
			asyncImage.loadImage(adsInfo.getAdsCaption().getAdsCapImgUrl(),
					new ImageCallback() {
						@Override
						public void imageLoaded(Bitmap bitmap, String imageUrl) {
							if (null != bitmap) {
								adsLanternImg = (ImageView) layout
										.findViewById(R.id.ads_lantern_img);
								adsLanternImg.setImageBitmap(bitmap);
								adsLanternImg.setVisibility(View.VISIBLE);
							}
						}
					});
		}
		// The whole banner is clickable, using the same gameid/browser rule as the pre-roll.
		if (!TextUtils.isEmpty(adsInfo.getAdsCaption().getAdsCapTarget())) {
			adsLanternView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String gameid = Uri.parse(adsInfo.getAdsCaption().getAdsCapTarget()).getQueryParameter("gameid");
							if(TextUtils.isEmpty(gameid)){
								Intent intent = new Intent(activity, BrowserActivity.class);
								intent.putExtra("url", adsInfo.getAdsCaption().getAdsCapTarget());
								activity.startActivity(intent);
							}else {
								GameCenterSdk.getInstance().enterGameDetail(activity, gameid);
							}
						}
					});
		}
		// The banner's first offset is the larger screen dimension, so the same value serves both
		// portrait and landscape.
		viewMoveAnim = new ViewMoveAnimation<RelativeLayout.LayoutParams>(
				adsLanternView, (RelativeLayout.LayoutParams) adsLanternView
						.getLayoutParams(), Math.max(
						Public.screenWidth(activity),
						Public.screenHeight(activity)), 0, 0, 0);
		viewMoveAnim.setInterpolator(new LinearInterpolator());
		viewMoveAnim.setAnimationListener(new AnimationAdapter() {
			@Override
			public void onAnimationEnd(Animation animation) {
				if (View.VISIBLE == fullScreen.getVisibility()
						&& ViewMoveAnimation.STATE.COMPLETE == viewMoveAnim
								.getState()) {
					// The text duration is its width divided by the banner's speed (maximum
					// dimension / animTime), so both parts move at the same rate. With 1920 px and
					// 10000 ms the speed is 0.192 px/ms, and a 960 px caption scrolls in 5000 ms.
					textMoveAnim
							.setDuration((long) (adsLanternText.getWidth() / (Math
									.max(Public.screenWidth(activity),
											Public.screenHeight(activity))
									* 1.0 / animTime)));
					adsLanternText.startAnimation(textMoveAnim);
				}
			}
		});
	}
	
	/**
	 * Banner slide duration in ms; it also sets the text scroll speed above.
	 */
	private int animTime = 10000;
	/**
	 * One full caption cycle: it hides a non-cycling hanging image and restores the text cleared
	 * at the end of the last scroll. It then shows the banner and restarts the slide. It reads
	 * viewMoveAnim, so it may run only after initLanternView.
	 */
	private Runnable viewMoveAnimRestart = new Runnable() {
		@Override
		public void run() {
			if (null != adsHangingView && null == adsHangingVisibility) {
				adsHangingView.setVisibility(View.GONE);
			}
			viewMoveAnim.setDuration(animTime);
			adsLanternText.setText(adsInfo.getAdsCaption().getAdsLanternContent());
			adsLanternView.setVisibility(View.VISIBLE);
			adsLanternView.startAnimation(viewMoveAnim);
		}
	};

	private void initHangingView(View layout) {
		adsHangingView = (GifView) layout.findViewById(R.id.ads_hanging_view);
		// Same bitmap-or-GIF choice as the image pre-roll, but an empty URL is also skipped.
		asyncImage.load(adsInfo.getAdsHangImg().getHangImgUrl(), new ImageCallback() {
					@Override
					public void imageLoaded(Bitmap bitmap, String imageUrl) {
						if (null != bitmap) {
							adsHangingView.setImageBitmap(bitmap);
						} else if (!TextUtils.isEmpty(imageUrl)) {
							adsHangingView.setGifImage(imageUrl);
						}
					}
				});
		if (!TextUtils.isEmpty(adsInfo.getAdsHangImg().getHangImgUrlTarget())) {
			adsHangingView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String gameid = Uri.parse(adsInfo.getAdsHangImg().getHangImgUrlTarget()).getQueryParameter("gameid");
							if(TextUtils.isEmpty(gameid)){
								Intent intent = new Intent(activity, BrowserActivity.class);
								intent.putExtra("url", adsInfo.getAdsHangImg().getHangImgUrlTarget());
								activity.startActivity(intent);
							}else {
								GameCenterSdk.getInstance().enterGameDetail(activity, gameid);
							}
							
						}
					});
		}
		// The hanging image alternates on its own timer: while it is GONE it is shown for the
		// display time, then hidden for the rest time. Display 5 and rest 10 give 5 s visible and
		// 10 s hidden, repeated. A zero time for the current phase stops the cycle in that phase.
		if (adsInfo.getAdsHangImg().isHangImgShowEnable()) {
			adsHangingVisibility = new Runnable() {
				@Override
				public void run() {
					if (View.GONE == adsHangingView.getVisibility()) {
						if (0 != adsInfo.getAdsHangImg()
								.getHangImgDisplayTime()) {
							adsHangingView.setVisibility(View.VISIBLE);
							adsHangingView
									.postDelayed(this, adsInfo.getAdsHangImg()
											.getHangImgDisplayTime() * 1000);
						}
					} else if (0 != adsInfo.getAdsHangImg().getHangImgRestTime()) {
						adsHangingView.setVisibility(View.GONE);
						adsHangingView.postDelayed(this, adsInfo.getAdsHangImg().getHangImgRestTime() * 1000);
					}
				}
			};
		}
	}

	private void initPauseView(View parentView, View layout) {
		adsPauseView = layout.findViewById(R.id.ads_pause);
		adsPauseImage = (GifView) layout.findViewById(R.id.ads_pause_image);
		asyncImage.load(adsInfo.getAdsPause().getPauseImgUrl(), new ImageCallback() {
					@Override
					public void imageLoaded(Bitmap bitmap, String imageUrl) {
						if (null != bitmap) {
							adsPauseImage.setImageBitmap(bitmap);
						} else if (!TextUtils.isEmpty(imageUrl)) {
							adsPauseImage.setGifImage(imageUrl);
						}
					}
				});
		// Closing hides the overlay and sets the flag, so showAds leaves it hidden until the next
		// onPause.
		adsPauseColse = (Button) layout.findViewById(R.id.ads_pause_close);
		adsPauseColse.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						adsPauseIsColse = true;
						adsPauseView.setVisibility(View.GONE);
					}
				});
		// The learn-more label is shown and the image made clickable only when a target exists.
		if (!TextUtils.isEmpty(adsInfo.getAdsPause().getPauseImgUrlTarget())) {
			layout.findViewById(R.id.ads_pause_learn_more).setVisibility(View.VISIBLE);
			adsPauseImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String gameid = Uri.parse(adsInfo.getAdsPause().getPauseImgUrlTarget()).getQueryParameter("gameid");
							if(TextUtils.isEmpty(gameid)){
								Intent intent = new Intent(activity, BrowserActivity.class);
								intent.putExtra("url", adsInfo.getAdsPause().getPauseImgUrlTarget());
								activity.startActivity(intent);
							}else {
								GameCenterSdk.getInstance().enterGameDetail(activity, gameid);
							}
						}
					});
		}
	}

	// 广告界面显示
	public void showAds() {
		// During the pre-roll, mute and time grow by 15 px each; hideAds subtracts the same 15, so
		// calls must stay paired or the sizes drift.
		if (ADS_VIDEO_STATE.Playing == adsVideoState) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adsVideoMute
					.getLayoutParams();
			params.width = params.width + 15;
			params.height = params.height + 15;
			adsVideoMute.setLayoutParams(params);

			params = (RelativeLayout.LayoutParams) adsVideoTime.getLayoutParams();
			params.width = params.width + 15;
			params.height = params.height + 15;
			adsVideoTime.setLayoutParams(params);
		} else {
			// The caption resumes while the player is playing or still seeking.
			if (null != adsLanternText
					&& (activity.getPlayer().isPlaying() || !activity
							.getPlayer().isSeekComplete())) {
				startAdsLanternText();
			}

			// A cycling hanging image restarts its timer; otherwise it is shown only when there is
			// no caption or the caption text is GONE.
			if (null != adsHangingView) {
				if (null != adsHangingVisibility) {
					adsHangingView.post(adsHangingVisibility);
				} else if (null == adsLanternText
						|| View.GONE == adsLanternText.getVisibility()) {
					adsHangingView.setVisibility(View.VISIBLE);
				}
			}

			// The pause overlay reappears only if it was not closed and the player is prepared,
			// paused and done seeking.
			if (null != adsPauseView
					&& !adsPauseIsColse
					&& activity.getPlayer().isPrepared()
					&& !activity.getPlayer().isPlaying()
					&& activity.getPlayer().isSeekComplete()) {
				adsPauseView.setVisibility(View.VISIBLE);
			}
		}
	}

	// 广告界面隐藏
	public void hideAds() {
		if (ADS_VIDEO_STATE.Playing == adsVideoState) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adsVideoMute
					.getLayoutParams();
			params.width = params.width - 15;
			params.height = params.height - 15;
			adsVideoMute.setLayoutParams(params);

			params = (RelativeLayout.LayoutParams) adsVideoTime.getLayoutParams();
			params.width = params.width - 15;
			params.height = params.height - 15;
			adsVideoTime.setLayoutParams(params);
		} else {
			// The banner is hidden and its animations paused; a pending restart is cancelled only
			// if both animations had completed.
			if (null != adsLanternText) {
				adsLanternView.setVisibility(View.GONE);
				stopAdsLanternText();
			}
			if (null != adsHangingView) {
				if (null != adsHangingVisibility) {
					adsHangingView.removeCallbacks(adsHangingVisibility);
				}
				adsHangingView.setVisibility(View.GONE);
			}
			if (null != adsPauseView) {
				adsPauseView.setVisibility(View.GONE);
			}
		}
	}
	
	// 开始播放广告跑马灯
	public void startAdsLanternText() {
		// Resumes the caption by state. If the slide is INIT it starts; if STOP it proceeds. If
		// the slide is COMPLETE, a stopped text scroll proceeds, while a completed one schedules
		// the restart and returns, leaving the banner's visibility to the restart.
		if (null != adsLanternText) {
			if (STATE.INIT == viewMoveAnim.getState()) {
				viewMoveAnim.setDuration(animTime);
				adsLanternView.startAnimation(viewMoveAnim);
			} else if (STATE.STOP == viewMoveAnim.getState()) {
				viewMoveAnim.proceed();
			} else if (STATE.COMPLETE == viewMoveAnim.getState()) {
				if (STATE.STOP == textMoveAnim.getState()) {
					textMoveAnim.proceed();
				} else if (STATE.COMPLETE == textMoveAnim.getState()) {
					adsLanternView.postDelayed(viewMoveAnimRestart, adsInfo
							.getAdsCaption().getAdsCapRestTime() * 1000);
					return;
				}
			}
			adsLanternView.setVisibility(View.VISIBLE);
		}
	}

	// 停止广告跑马灯
	public void stopAdsLanternText() {
		// Mirrors startAdsLanternText: it pauses whichever animation is running, or cancels the
		// scheduled restart when both have completed.
		if (null != adsLanternText) {
			if (STATE.START == viewMoveAnim.getState()) {
				viewMoveAnim.stop();
			} else if (STATE.COMPLETE == viewMoveAnim.getState()) {
				if (STATE.START == textMoveAnim.getState()) {
					textMoveAnim.stop();
				} else if (STATE.COMPLETE == textMoveAnim.getState()) {
					adsLanternView.removeCallbacks(viewMoveAnimRestart);
				}
			}
		}
	}

	// 播放器暂停
	public void onPause() {
		Log.i("信息", "显示暂停广告视图");
		// Ignored during the pre-roll. Every pause re-arms the overlay by clearing the close flag,
		// but views change only while the container is visible.
		if (ADS_VIDEO_STATE.Playing != adsVideoState) {
			adsPauseIsColse = false;
			if (View.VISIBLE == fullScreen.getVisibility()) {
				if (null != adsPauseView) {
					adsPauseView.setVisibility(View.VISIBLE);
				}
				if (null != adsLanternText) {
					stopAdsLanternText();
				}
				if (null != adsHangingView && null != adsHangingVisibility) {
					adsHangingView.removeCallbacks(adsHangingVisibility);
				}
			}
		}
	}

	// 视频播放
	public void onPlaying() {
		// Ignored during the pre-roll; it hides the overlay, then restarts the hanging timer and
		// the caption.
		if (ADS_VIDEO_STATE.Playing != adsVideoState) {
			adsPauseIsColse = true; // 视频暂停之后播放，就算关闭了暂停广告，再次
									// 暂停的时候，依旧弹出暂停广告
			if (View.VISIBLE == fullScreen.getVisibility()) {
				if (null != adsPauseView
						&& View.GONE != adsPauseView.getVisibility()) {
					adsPauseView.setVisibility(View.GONE);
				}
				if (null != adsHangingView && null != adsHangingVisibility) {
					adsHangingView.post(adsHangingVisibility);
				}
				if (null != adsLanternText) {
					startAdsLanternText();
				}
			}
		}
	}
	
	// 判断广告暂停界面是否显示
	public boolean isAdsPauseShow() {
		// True only when a pause overlay exists and is VISIBLE.
		if (null != adsPauseView && View.VISIBLE == adsPauseView.getVisibility())
			return true;
		return false;
	}
	
	// 获取广告视频是否播放过的状态
	public ADS_VIDEO_STATE getAdsVideoState() {
		// Null until a non-null AdsInfo has been parsed.
		return adsVideoState;
	}
	
	// 视频播放开始
	public void playingAdsVideo() {
		// Requires a bound pre-roll: video shows mute, image shows its image view. Both post the
		// countdown and move the state to Playing.
		adsVideoTime.setVisibility(View.VISIBLE);
		adsVideoSwitchScreen.setVisibility(View.VISIBLE);
		if (null != adsVideoLearnMore) {
			adsVideoLearnMore.setVisibility(View.VISIBLE);
		}
		if (null != adsInfo.getAdsVideo()) {
			adsVideoMute.setVisibility(View.VISIBLE);
			adsVideoTime.post(adsVideoTimeRun);
		} else if (null != adsInfo.getAdsImg()) {
			adsVideoTime.post(adsVideoTimeRun);
			adsVideoImage.setVisibility(View.VISIBLE);
		}
		adsVideoState = ADS_VIDEO_STATE.Playing;
	}
	
	// 视频播放结束
	public void playedAdsVideo() {
		// Hides every pre-roll control, cancels the countdown and marks it Played; the image path
		// reaches here itself when its countdown passes 0.
		adsVideoTime.setVisibility(View.GONE);
		adsVideoMute.setVisibility(View.GONE);
		adsVideoSwitchScreen.setVisibility(View.GONE);
		adsVideoTime.removeCallbacks(adsVideoTimeRun);
		if (null != adsVideoLearnMore) { 
			adsVideoLearnMore.setVisibility(View.GONE); }
		if (null != adsVideoImage) { adsVideoImage.setVisibility(View.GONE); }
		adsVideoState = ADS_VIDEO_STATE.Played;
	}
	
	// 视频播放暂停
	public void pauseAdsVideo() {
		// Only the image countdown needs cancelling, because the video loop stops by itself once
		// the player is not playing.
		if (ADS_VIDEO_TYPE.Image == getAdsVideoType()) {
			adsVideoTime.removeCallbacks(adsVideoTimeRun);
		}
	}
	
	// 视频播放恢复
	public void resumeAdsVideo() {
		// Reposting restarts either countdown; the video version checks the player again before
		// updating.
		adsVideoTime.post(adsVideoTimeRun);
	}
	
	// 获取广告视频URL
	public String getAdsVideoUrl() {
		// Null when the reply has no video object.
		return null != adsInfo.getAdsVideo() ? adsInfo.getAdsVideo().getAdsVideoUrl() : null;
	}
	
	// 获取广告资源类型
	public ADS_VIDEO_TYPE getAdsVideoType() {
		// Video wins over image when both objects are present.
		return null != adsInfo.getAdsVideo() ? ADS_VIDEO_TYPE.Video
				: null != adsInfo.getAdsImg() ? ADS_VIDEO_TYPE.Image
						: ADS_VIDEO_TYPE.Null;
	}
	
	// 图片GIF销毁
	public void deliverGif() {
		// Releases every GifView that was bound; views never bound are skipped.
		if (null != adsVideoImage) { adsVideoImage.destroy(); }
		if (null != adsHangingView) { adsHangingView.destroy(); }
		if (null != adsPauseImage) { adsPauseImage.destroy(); }
	}
	
	// Http请求的状态
	public int getAdsHttpState () {
		// Returns the state of the ad request created in getAdsInfo.
		return adsHttp.getState();
	}
}
