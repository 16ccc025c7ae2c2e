/*
 * Builds the "more" panel of the landscape sliding drawer: one inflated view holding a share grid,
 * an expression grid, a back label, and download and collect buttons. The constructor wires each
 * widget to the activity's commonality info. The download and collection data objects call back
 * into listeners registered here, which restyle the buttons once an operation finishes. initShare
 * and initComments must run after their grid fields are assigned, since each sets an adapter on
 * its grid. updateInfo re-syncs the collect button and share grid with the current video, and
 * getContentView hands the panel to its container.
 */
package com.ng.activity.player.landscape.qlslidingdrawer.content;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.ng.activity.player.VideoPlayerActivity;
import com.ng.activity.share.ShareApp;
import com.ng.activity.share.ShareAppsAdapter;
import com.ng.data.Public;
import com.ng.util.Listener;
import com.jalnefen.pms.core.pojo.ResultInfo;

import java.util.ArrayList;
import java.util.List;

import org.ql.utils.QLToastUtils;

import smc.ng.weibo.android.WeiboType;
import smc.ng.yuetv.a.R;

public class More {
	/**
	 * Source of all playback state, read through getCommonalityInfo() each time a handler runs
	 * rather than cached, so handlers act on whatever video is current then.
	 */
	private VideoPlayerActivity activity;
	private View contentView;
	private GridView sharePlatform;
	private GridView commentsExpression;
	private TextView back;
	private Button btnDownload;
	private Button btnCollect;

	public More(VideoPlayerActivity activity) {
		this.activity = activity;

		// Inflated with a null parent, so the caller must attach the view returned by
		// getContentView.
		contentView = LayoutInflater.from(activity).inflate(
				R.layout.slidingdrawer_more, null);

		sharePlatform = (GridView) contentView.findViewById(R.id.share_platform);
		// Must follow the lookup above, because initShare sets the adapter on sharePlatform.
		initShare();

		commentsExpression = (GridView) contentView
				.findViewById(R.id.comments_expression);
		initComments();

		back = (TextView) contentView.findViewById(R.id.back);
		// Only recolors the label: white while pressed, back to the transparent_white color on
		// release. Returning true consumes every touch event the label receives.
		back.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					back.setTextColor(0xFFFFFFFF);
					break;
				case MotionEvent.ACTION_UP:
					back.setTextColor(activity.getResources().getColor(
							R.color.transparent_white));
					break;
				}
				return true;
			}
		});

		btnDownload = (Button) contentView.findViewById(R.id.btn_cache);
		btnDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Video type 4 is never downloaded; the user only gets a toast saying the program
				// offers no download.
				if (4 == activity.getCommonalityInfo()
						.getVideoType()) {
					QLToastUtils
							.showToast(activity, "本节目不提供下载");
				} else {
					// For video type 12 the album name and a space come before the video name,
					// e.g. album "A" and video "Ep 2" give the label "A Ep 2"; other types use the
					// video name alone.
					StringBuilder label = new StringBuilder();

					if (12 == activity.getCommonalityInfo()
							.getVideoType()) {
						label.append(
								activity.getCommonalityInfo().getAlbumInfo()
										.getAlbumName()).append(" ");
					}

					label.append(activity.getCommonalityInfo().getVideoInfo()
							.getName());

					int id;
					// Type 7 downloads under the original video's id; every other type uses the
					// current video info's id.
					if (7 == activity.getCommonalityInfo()
							.getVideoType()) {
						id = activity.getCommonalityInfo().getOriginalVideo()
								.getId();
					} else {
						id = activity.getCommonalityInfo().getVideoInfo()
								.getId();
					}

					activity.getCommonalityInfo().getDownloadData().downloadVideo(
							activity.getCommonalityInfo().getUrl(),
							label.toString(), id);
				}
			}
		});
		// Reply true shows the pressed drawable and disables the button; false restores the
		// default drawable and re-enables it.
		activity.getCommonalityInfo().getDownloadData()
				.addListener(new Listener<Integer, Boolean>() {
					@Override
					public void onCallBack(Integer status, Boolean reply) {
						if (reply) {
							btnDownload.setBackgroundResource(R.drawable.btn_slidingdrawer_cache_press);
							btnDownload.setEnabled(false);
						} else {
							btnDownload.setBackgroundResource(R.drawable.btn_slidingdrawer_cache_default);
							btnDownload.setEnabled(true);
						}
					}
				});

		btnCollect = (Button) contentView.findViewById(R.id.btn_collect);
		// The button is restyled to the opposite of the current collection state before
		// collection() runs; the listener below then confirms or reverts that look when the result
		// arrives.
		btnCollect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (activity.getCommonalityInfo().getCollectionData().isCollection()) {
					btnCollect.setBackgroundResource(R.drawable.btn_slidingdrawer_collect_default);
				} else {
					btnCollect.setBackgroundResource(R.drawable.btn_slidingdrawer_collect_press);
				}

				activity.getCommonalityInfo().getCollectionData().collection();
			}
		});
		// The branches treat reply true as a removal (its success toast says the item was taken
		// out of favorites) and false as an addition. On success the button shows the new state;
		// on failure it shows the old one and toasts the result message, or a generic failure text
		// when that message is null. Toasts appear only when the activity is not in portrait.
		activity.getCommonalityInfo().getCollectionData()
				.addListener(new Listener<ResultInfo, Boolean>() {
					@Override
					public void onCallBack(ResultInfo status, Boolean reply) {
						if (reply) {
							if (status.isSuccess()) {
								btnCollect
										.setBackgroundResource(R.drawable.btn_slidingdrawer_collect_default);
								if (!activity.isPortrait()) {
									QLToastUtils.showToast(activity, "已取消收藏");
								}
							} else {
								if (!activity.isPortrait()) {
									QLToastUtils
											.showToast(
													activity,
													status.getMsg() == null ? "操作失败"
															: status.getMsg());
								}
								btnCollect
										.setBackgroundResource(R.drawable.btn_slidingdrawer_collect_press);
							}
						} else {
							if (status.isSuccess()) {
								btnCollect.setBackgroundResource(R.drawable.btn_slidingdrawer_collect_press);
								if (!activity.isPortrait()) {
									QLToastUtils.showToast(activity, "已加入收藏夹");
								}
							} else {
								btnCollect.setBackgroundResource(R.drawable.btn_slidingdrawer_collect_default);
								if (!activity.isPortrait()) {
									QLToastUtils
											.showToast(
													activity,
													status.getMsg() == null ? "操作失败"
															: status.getMsg());
								}
							}
						}
					}
				});
	}

	/**
	 * Four share targets in fixed grid order: WeChat with false, WeChat with true, Tencent Weibo,
	 * then Sina Weibo. Each item only forwards its click to the shared share content, passing the
	 * activity.
	 */
	private void initShare() {
		List<ShareApp> shareApps = new ArrayList<ShareApp>();

		shareApps.add(new ShareApp(R.drawable.share_wechat, "") {
			@Override
			public void onClick(View v) {
				activity.getCommonalityInfo().getShareContent().shareToWinxin(activity, false);
			}
		});
		shareApps.add(new ShareApp(R.drawable.share_friends, "") {
			@Override
			public void onClick(View v) {
				activity.getCommonalityInfo().getShareContent().shareToWinxin(activity, true);
			}
		});
		shareApps.add(new ShareApp(R.drawable.share_tencent, "") {
			@Override
			public void onClick(View v) {
				activity.getCommonalityInfo().getShareContent().shareToWeibo(
						activity, WeiboType.TENCENT_WEIBO);
			}
		});
		shareApps.add(new ShareApp(R.drawable.share_sina, "") {
			@Override
			public void onClick(View v) {
				activity.getCommonalityInfo().getShareContent().shareToWeibo(activity,
						WeiboType.SINA_WEIBO);
			}
		});

		ShareAppsAdapter shareAppsAdapter = new ShareAppsAdapter(activity,
				shareApps);

		sharePlatform.setAdapter(shareAppsAdapter);
	}

	/**
	 * Eight expression buttons in fixed grid order, each sending its own short slash-prefixed code
	 * through sendExpression when clicked.
	 */
	private void initComments() {
		List<ShareApp> shareApps = new ArrayList<ShareApp>();

		shareApps.add(new ShareApp(R.drawable.btn_expression_happy_selector, "") {
			@Override
			public void onClick(View v) {
				sendExpression("/哈");
			}
		});
		shareApps.add(new ShareApp(R.drawable.btn_expression_shocked_selector,
				"") {
			@Override
			public void onClick(View v) {
				sendExpression("/惊");
			}
		});
		shareApps.add(new ShareApp(R.drawable.btn_expression_sad_selector, "") {
			@Override
			public void onClick(View v) {
				sendExpression("/闷");
			}
		});
		shareApps
				.add(new ShareApp(R.drawable.btn_expression_angry_selector, "") {
					@Override
					public void onClick(View v) {
						sendExpression("/怒");
					}
				});
		shareApps.add(new ShareApp(R.drawable.btn_expression_love_selector, "") {
			@Override
			public void onClick(View v) {
				sendExpression("/心");
			}
		});
		shareApps.add(new ShareApp(R.drawable.btn_expression_helpless_selector,
				"") {
			@Override
			public void onClick(View v) {
				sendExpression("/汗");
			}
		});
		shareApps.add(new ShareApp(R.drawable.btn_expression_cry_selector, "") {
			@Override
			public void onClick(View v) {
				sendExpression("/哭");
			}
		});
		shareApps.add(new ShareApp(R.drawable.btn_expression_disgorge_selector,
				"") {
			@Override
			public void onClick(View v) {
				sendExpression("/吐");
			}
		});

		ShareAppsAdapter shareAppsAdapter = new ShareAppsAdapter(activity,
				shareApps);

		commentsExpression.setAdapter(shareAppsAdapter);
	}

	/**
	 * Saves the expression as a comment through Public.saveComment against the current album id
	 * and video type, passing 0 and null for the other arguments; case 12 and the default make the
	 * same call.
	 */
	private void sendExpression(String expression) {
		switch (activity.getCommonalityInfo().getVideoType()) {
		case 12:
			Public.saveComment(activity, expression, 0, activity.getCommonalityInfo()
					.getAlbumId(), activity.getCommonalityInfo().getVideoType(), null);
			break;
		default:
			Public.saveComment(activity, expression, 0, activity.getCommonalityInfo()
					.getAlbumId(), activity.getCommonalityInfo().getVideoType(), null);
			break;
		}
	}

	/**
	 * Sets the collect button from the current collection state, then hides the share grid for
	 * video type 14 and shows it for every other type.
	 */
	public void updateInfo() {
		if (activity.getCommonalityInfo().getCollectionData().isCollection()) {
			btnCollect.setBackgroundResource(R.drawable.btn_slidingdrawer_collect_press);
		} else {
			btnCollect.setBackgroundResource(R.drawable.btn_slidingdrawer_collect_default);
		}

		if (14 == activity.getCommonalityInfo().getVideoType()) {
			sharePlatform.setVisibility(View.GONE);
		} else {
			sharePlatform.setVisibility(View.VISIBLE);
		}
	}

	public View getContentView() {
		return contentView;
	}
}
