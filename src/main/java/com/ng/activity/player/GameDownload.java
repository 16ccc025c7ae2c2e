/*
 * Drives one button that downloads, installs or opens the game passed in the activity's intent
 * under the key "game", using the button's own label as the state. A tap reads the label and
 * starts a download, an install or a launch. A package broadcast receiver and a download content
 * observer change the label as things happen. The constructor registers the receiver at once, but
 * the observer is registered only when a download starts and unregisters itself on success.
 * onResume rebuilds the label from the SDK status after a failure or on return to the screen, and
 * onDestroy must run before the activity goes away so both listeners are released.
 */
package com.ng.activity.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.joyport.android.embedded.gamecenter.GameCenterSdk;
import com.joyport.android.embedded.gamecenter.entity.GameInfo;
import com.joyport.android.embedded.gamecenter.provider.DownloadContentObserver;

import org.ql.utils.QLToastUtils;

import smc.ng.yuetv.a.R;

public class GameDownload {
	private Activity activity;
	private GameInfo mGameInfo;
	private TextView btnDownload;
	private BroadcastReceiver mGameInstalledReceiver;
	private DownloadContentObserver mDownloadContentObserver;

	public GameDownload(Activity _activity, View _btnDownload) {
		activity = _activity;
		btnDownload = (TextView) _btnDownload;
		mGameInfo = (GameInfo) activity.getIntent().getSerializableExtra(
				"game");

		// 游戏安装状态广播监听
		mGameInstalledReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The filter matches every package, so the status is queried on each broadcast
				// whatever package changed; only this game's own status decides whether the label
				// moves.
				int status = GameCenterSdk.getInstance().checkDownloadStatus(
						activity, mGameInfo);
				// An added package switches the label to open only if the SDK reports status 5; a
				// removal returns it to the complete label only on status 1, and a
				// replaced-package broadcast matches neither branch.
				if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
					// 5: installed
					if (status == 5)
						btnDownload.setText(R.string.open);
				}
				if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
					// 1: downloaded
					if (status == 1)
						btnDownload.setText(R.string.complete);
				}
			}
		};
		IntentFilter gameFilter = new IntentFilter();
		gameFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		gameFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		gameFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		// Package broadcasts carry a package: URI as data, and a filter with actions but no data
		// scheme would not match them.
		gameFilter.addDataScheme("package");
		activity.registerReceiver(mGameInstalledReceiver, gameFilter);

		// 下载进度更新的监听
		mDownloadContentObserver = new DownloadContentObserver(activity,
				new Handler(), mGameInfo) {
			@Override
			public void onSuccess() {
				// Unregistering first stops later changes to the downloads table from touching the
				// button; it is then re-enabled with the complete label, so the next tap installs.
				activity.getContentResolver().unregisterContentObserver(
						mDownloadContentObserver);
				btnDownload.setClickable(true);
				btnDownload.setText(R.string.complete);
			}

			@Override
			public void onRunning(int progress) {
				// 正在下载
				btnDownload.setText(R.string.downloading);
				// The button is disabled while running or paused so a second tap cannot start
				// another download; onResume re-enables it once the status is 0, 1 or 5.
				btnDownload.setClickable(false);
			}

			@Override
			public void onPending() {
				// 等待
				btnDownload.setText(R.string.pending);
			}

			@Override
			public void onPaused(int progress) {
				super.onPaused(progress);
				// 暂停
				btnDownload.setText(R.string.downloading);
				btnDownload.setClickable(false);
			}

			@Override
			public void haveNotDownload() {
				super.haveNotDownload();
				btnDownload.setText(R.string.download);
			}
		};

		btnDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While the SDK asks for the agreement, a tap only opens it, and the chosen action
				// runs on a later tap.
				if (GameCenterSdk.getInstance().isShowDownloadAgreement()) {
					GameCenterSdk.getInstance()
							.openDownloadAgreement(activity);
				} else {
					// 点击后，根据当前按钮上的文字来判断下一步要执行的动作
					String flag = btnDownload.getText().toString();

					// Each branch compares the label with the resource string, so a label of
					// downloading or pending matches none of them and the tap does nothing.
					if (activity.getResources().getString(R.string.download)
							.equals(flag)) {
						try {
							GameCenterSdk.getInstance().startDownload(
									activity.getApplicationContext(),
									mGameInfo);
							// The observer watches the downloads URI built from the SDK authority,
							// with descendants included, so row changes for the running download
							// reach onRunning and onSuccess.
							activity.getContentResolver().registerContentObserver(
									Uri.parse("content://"
											+ GameCenterSdk.getInstance()
													.getAUTHORITY()
											+ ".downloads/apk_downloads"),
									true, mDownloadContentObserver);
						} catch (Exception e) {
							QLToastUtils.showToast(activity, "出错了，请稍后在下载!");// 出错了，请稍后在下载!
							// After a failure the label is rebuilt from the real status, so the
							// button does not stay on an action that just failed.
							onResume();
						}
					} else if (activity.getResources().getString(
							R.string.complete).equals(flag)) {
						try {
							GameCenterSdk.getInstance().installGame(activity,
									mGameInfo);
						} catch (Exception e) {
							QLToastUtils.showToast(activity, "出错了，请等待下载完成后再安装!");// 出错了，请等待下载完成后再安装!
							onResume();
						}
					} else if (activity.getResources().getString(R.string.open)
							.equals(flag)) {
						try {
							GameCenterSdk.getInstance().openGame(activity,
									mGameInfo);
						} catch (Exception e) {
							QLToastUtils.showToast(activity, "游戏已被删除!");
							onResume();
						}
					}
				}
			}
		});
	}

	/**
	 * Maps the SDK status onto label and clickability: 0 gives download, 1 complete, 3 or 4
	 * downloading and disabled, 5 open. Any other code leaves the button as it is.
	 */
	public void onResume() {
		int status = GameCenterSdk.getInstance().checkDownloadStatus(activity,
				mGameInfo);
		switch (status) {
		case 0:
			btnDownload.setText(R.string.download);
			btnDownload.setClickable(true);
			break;
		case 1:
			btnDownload.setText(R.string.complete);
			btnDownload.setClickable(true);
			break;
		case 3:
		case 4:
			btnDownload.setText(R.string.downloading);
			btnDownload.setClickable(false);
			break;
		case 5:
			btnDownload.setText(R.string.open);
			btnDownload.setClickable(true);
			break;
		default:
			break;
		}
	}

	public void onDestroy() {
		// unregisterReceiver throws if the receiver is no longer registered, so this must run once
		// per instance.
		activity.unregisterReceiver(mGameInstalledReceiver);
		activity.getContentResolver().unregisterContentObserver(
				mDownloadContentObserver);
	}
}
