/*
 * Runs the app update download in the background and reflects it in a status bar notification.
 * onCreate makes sure the download Core exists and registers fdListener on its update
 * DownloadManager, which bound clients receive through DownloadBinder. Start and bind intents
 * overwrite the display name and url and switch notifying on, while ACTION_STOP switches it off
 * and clears notifications. Listener callbacks pass through a Handler to the main thread, where
 * the task matching updateUrl refreshes the single cached notification; on completion it also
 * opens the package installer for the file.
 */
package smc.ng.activity.my.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.ng.custom.util.QLFileUtil;
import com.ng.custom.util.debug.QLLog;

import java.io.File;

import smc.ng.data.downloader.core.Core;
import smc.ng.data.downloader.core.DownloadManager;
import smc.ng.data.downloader.core.Downloader;
import smc.ng.data.downloader.core.UpdateListener;
import smc.ng.data.downloader.db.DownloadHelper;
import smc.ng.yuetv.a.R;

public class ClientUpdateService extends Service {

	public static final String ACTION_BACKSTAGE = "action.backstage";
	public static final String ACTION_START = "action.start";
	public static final String ACTION_STOP = "action.stop";
	public static final String ACTION_BIND = "action.bind";
	
	public static final String TAG = ClientUpdateService.class.getSimpleName();

	/**
	 * The manager shared with bound activities; the listener added to it in onCreate is removed in
	 * onDestroy.
	 */
	private DownloadManager downClientUpdate;

	private final int notifyId = 999;

	/**
	 * Gate for updateNotification: start, backstage and bind turn it on, and stop turns it off.
	 */
	private boolean notify = false;

	private NotificationManager notificationManager;
	private Notification notification;

	private String name = "";
	private String updateUrl = "";

	@Override
	public void onCreate() {
		super.onCreate();
		startCore();
		downClientUpdate = Core.getInstance().getDownloadManager4Update();
		downClientUpdate.addListener(fdListener);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	@Override
	public synchronized void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null) {
			name = intent.getStringExtra("name");
			updateUrl = intent.getStringExtra("url");
			String action = intent.getAction();
			QLLog.e("t", "onStart --- action=" + action);
			if (ACTION_STOP.equals(action)) {
				notify = false;
				removeNotification();
			} else if (ACTION_BACKSTAGE.equals(action) || ACTION_START.equals(action)) {
				notify = true;
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		QLLog.e("t", "onBind --- " + intent.getAction());
		// Binding always turns notifying on, even after an earlier stop.
		notify = true;
		name = intent.getStringExtra("name");
		updateUrl = intent.getStringExtra("url");
		return new DownloadBinder();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	
	@Override
	public void onDestroy() {
		if (downClientUpdate != null) {
			downClientUpdate.removeListener(fdListener);
		}
		super.onDestroy();
	}

	private synchronized void startCore() {
		// The Core is created and started only when none exists, so a recreated service reuses the
		// running one; DownloadHelper.getInstance runs before Core.createInstance.
		if (Core.getInstance() == null) {
			DownloadHelper.getInstance();
			Core.createInstance();
			Core.getInstance().startCore();
		}
	}

	public class DownloadBinder extends Binder {
		public DownloadManager getDownloadManager4Update() {
			return downClientUpdate;
		}
	}

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Only the first task whose url equals updateUrl is used; callbacks for other
				// tasks change nothing.
				for (Downloader downloader : downClientUpdate.getResourceList()) {
					if (downloader.getResourceUrl().equals(updateUrl)) {
						updateNotification(downloader);
						break;
					}
				}
				break;
			case 1:
				// On completion the file is rebuilt from the task's directory and name, the
				// installer is opened, and the notification switches to its finished text.
				for (Downloader downloader : downClientUpdate.getResourceList()) {
					if (downloader.getResourceUrl().equals(updateUrl)) {
						File file = new File(downloader.getFileDirectory(), downloader.getFileName());
						installApk(getApplicationContext(), file.getAbsolutePath());
						updateNotification(downloader);
						break;
					}
				}
				break;
			}
		}
	};

	public static void installApk(Context ctx, String filePath) {
		File file = new File(filePath);
		Intent intent = new Intent();
		// NEW_TASK is required because callers may pass the application context rather than an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("android.intent.action.VIEW");
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		ctx.startActivity(intent);
	}

	private final UpdateListener fdListener = new UpdateListener() {

		@Override
		public void notifyUpdate(final String url) {
			Message msg = new Message();
			msg.what = 0;
			msg.obj = url;
			handler.sendMessage(msg);
		}

		@Override
		public void notifyTaskCompleted(String url) {
			Message msg = new Message();
			msg.what = 1;
			msg.obj = url;
			handler.sendMessage(msg);
		}

	};
	
	private static final double MB = 1024D;
	private static final double GB = 1024D * 1024;
	
	/**
	 * Treats its argument as kilobytes: below 1024 it prints the number, e.g. "512K"; below 1024 *
	 * 1024 it divides by 1024, so 1536 gives "1.5M"; larger values are shown in gigabytes.
	 */
	public static String showFileSize(long FileSize) {
		if (FileSize < MB) {
			return FileSize + "K";
		} else if (FileSize < GB) {
			double d = FileSize / MB;
			return String.format("%.1f", d) + "M";
		} else {
			double d = FileSize / GB;
			return String.format("%.1f", d) + "G";
		}
	}
	
	private synchronized void removeNotification() {
		// Cancels every notification this app has posted, not only notifyId.
		notificationManager.cancelAll();
	}
	
	private synchronized void updateNotification(Downloader downloader) {
		QLLog.v("t", "===updateNotification===" + notify);
		Notification notification = getNotification();
		// Nothing is posted while notifying is off, so after a stop the progress callbacks leave
		// the status bar unchanged.
		if (notify && notification != null) {
			RemoteViews views = notification.contentView;

			views.setTextViewText(R.id.name, name);

			if (downloader.isFinished()) {
				views.setViewVisibility(R.id.progressBar, View.INVISIBLE);
				views.setViewVisibility(R.id.speed, View.INVISIBLE);
				views.setTextViewText(R.id.length, "下载完成点击安装更新");
			} else {
				views.setViewVisibility(R.id.progressBar, View.VISIBLE);
				views.setViewVisibility(R.id.speed, View.VISIBLE);
				views.setViewVisibility(R.id.length, View.VISIBLE);
				// Bar progress is a 0 to 100 percent, truncated from current length over total
				// size.
				views.setProgressBar(R.id.progressBar, 100, (int) (Integer.valueOf(downloader.getCurLength()).doubleValue() / downloader.getSize() * 100.0),
						false);
				StringBuilder sbl = new StringBuilder();
				// A size of zero or less shows the unknown-size text instead of byte counts, and
				// the speed is appended only in state 2.
				if (downloader.getSize() > 0) {
					sbl.append(QLFileUtil.FormetFileSize(downloader.getCurLength()) + "/" + QLFileUtil.FormetFileSize(downloader.getSize()));
					if (downloader.getState() == 2) {
						sbl.append("\t\t" + showFileSize(downloader.getSpeed()) + "/S");
					}
				} else {
					sbl.append("未知大小");
				}
				views.setTextViewText(R.id.length, sbl.toString());
				String speedTxt = "";
				// States 0 to 2 share one text, 3 has its own, 5 shows the connection message, and
				// any other state leaves the text empty.
				switch (downloader.getState()) {
				case 0:
				case 1:
				case 2:
					speedTxt = "下载中";
					break;
				case 3:
					speedTxt = "暂停";
					break;
				case 5:
					speedTxt = downloader.getConnMessage();
					break;
				}
				views.setTextViewText(R.id.speed, speedTxt);
			}
			notificationManager.notify(notifyId, notification);
		}
	}

	private synchronized Notification getNotification() {
		// The notification and its views are built once and reused, so its tap intent keeps the
		// name and url from the first call.
		if (notification != null)
			return notification;
		Context ctx = getApplicationContext();
		notification = new Notification();
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.icon = android.R.drawable.stat_sys_download;
		notification.tickerText = TextUtils.isEmpty(name) ? ctx.getString(R.string.app_name) : name;
		notification.when = System.currentTimeMillis();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		final RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.client_update_notify);
		notification.contentView = views;
		Intent intent = new Intent(getApplicationContext(), ClientUpdateActivity.class);
		intent.putExtra("name", name);
		intent.putExtra("url", updateUrl);
		// A tap reopens ClientUpdateActivity with CLEAR_TOP and SINGLE_TOP, and
		// FLAG_UPDATE_CURRENT replaces the extras of any existing pending intent with request code
		// notifyId.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = contentIntent;
		return notification;
	}

}
