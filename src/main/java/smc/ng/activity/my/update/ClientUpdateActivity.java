/*
 * Shows a dialog-sized screen that mirrors one update download, identified by the url extra,
 * running in ClientUpdateService. onCreate starts the service with ACTION_START, and onStart binds
 * to it. The binding hands over the shared DownloadManager, whose lists are searched for the url:
 * a running task is resumed and a completed one is installed at once. Download callbacks reach
 * fdListener and are posted to a Handler, so the bar and percent text change on the main thread,
 * and completion closes the screen. The cancel and background buttons send ACTION_STOP or
 * ACTION_BACKSTAGE to the service before closing.
 */
package smc.ng.activity.my.update;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import smc.ng.data.Public;
import smc.ng.data.downloader.core.DownloadManager;
import smc.ng.data.downloader.core.Downloader;
import smc.ng.data.downloader.core.UpdateListener;
import smc.ng.yuetv.a.R;

public class ClientUpdateActivity extends Activity {

	/**
	 * Set only when the service connection is made, so it is null until then and the listener
	 * removal in onStop checks for that.
	 */
	protected DownloadManager downloadManager = null;
	
	private ProgressBar progressBar;
	private TextView progressText;
	private String url;
	
	/**
	 * Both lists start empty and are replaced by the manager's own lists on connection, so the
	 * loops over them never see null.
	 */
	private ArrayList<Downloader> downloadingTaskes = new ArrayList<Downloader>();
	private ArrayList<Downloader> completedTaskes = new ArrayList<Downloader>();
	/**
	 * One intent is reused for every start and bind, so the name and url extras set in onCreate
	 * travel with each later action.
	 */
	private Intent intent = new Intent();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without mounted external storage the screen closes straight away and the service is not
		// started.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "没有SD卡，请插入SD后再进行操作", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			String name = getIntent().getStringExtra("name");
			url = getIntent().getStringExtra("url");
			intent.putExtra("name", name);
			intent.putExtra("url", url);
			intent.setAction(ClientUpdateService.ACTION_START);
			intent.setClass(this, ClientUpdateService.class);
			startService(intent);
			
			View contentView = View.inflate(this, R.layout.activity_client_update, null);
			int width = Public.getScreenWidthPixels(this);
			contentView.findViewById(R.id.title).getLayoutParams().height = (int) (width * 0.1227);
			int margin = (int) (width * 0.0613);
			progressBar = (ProgressBar) contentView.findViewById(R.id.progressBar);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) progressBar.getLayoutParams();
			// Sizes are fractions of screen width; a 750 px screen gives a 32 px tall bar, an 80
			// px top margin and 45 px side margins.
			layoutParams.height = (int) (width / 23.4375);
			layoutParams.topMargin = (int) (width / 9.375);
			layoutParams.leftMargin = margin;
			layoutParams.rightMargin = margin;
			progressText = (TextView) contentView.findViewById(R.id.progress_text);
			progressText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
			progressText.getLayoutParams().height = (int) (width * 0.1467);
			int padding = (int) (width * 0.0293);
			View buttonBar = contentView.findViewById(R.id.btn_bar);
			buttonBar.getLayoutParams().height = (int) (width * 0.16);
			buttonBar.setPadding(margin, padding, margin, padding);
			TextView button = (TextView) buttonBar.findViewById(R.id.btn_cancel);
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30px);
			button.setText("取消");
			button.setOnClickListener(onClickListener);
			((LinearLayout.LayoutParams) button.getLayoutParams()).rightMargin = padding;
			button = (TextView) buttonBar.findViewById(R.id.btn_multithreading);
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30px);
			button.setText("后台下载");
			button.setOnClickListener(onClickListener);
			// The content is 76 percent of the screen width with wrapped height, and the window
			// behind it is dimmed.
			setContentView(contentView, new ViewGroup.LayoutParams((int) (width  * 0.76), ViewGroup.LayoutParams.WRAP_CONTENT));
			getWindow().getAttributes().dimAmount = 0.8f;	// 灰度
		}
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_cancel:
				// Cancel pauses every task the manager lists, not only this url's task, and then
				// tells the service to stop notifying and clear its notification.
				for (Downloader downloader : downloadingTaskes) {
					downloadManager.pauseResouseDownload(downloader);
				}
				intent.setAction(ClientUpdateService.ACTION_STOP);
				startService(intent);
				break;
			case R.id.btn_multithreading:
				intent.setAction(ClientUpdateService.ACTION_BACKSTAGE);
				startService(intent);
				break;
			}
			// Both buttons end here, so either choice closes the screen with a fade-out.
			finish();
			overridePendingTransition(0, R.anim.alpha_out);
		}
	};
	
	@Override
	protected void onStart() {
		super.onStart();
		// Binding with this intent makes the service turn notifying on and take its name and url
		// from the extras.
		intent.setAction(ClientUpdateService.ACTION_BIND);
		bindService(intent, serviceConn, BIND_AUTO_CREATE);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (downloadManager != null) {
			// The listener is removed before unbinding, so the shared manager stops calling into a
			// screen that is no longer visible.
			downloadManager.removeListener(fdListener);
		}
		unbindService(serviceConn);
	}

	// the back key is consumed so the dialog can only be left through its buttons
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private final ServiceConnection serviceConn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			downloadManager = ((ClientUpdateService.DownloadBinder) service).getDownloadManager4Update();
			downloadManager.addListener(fdListener);
			downloadingTaskes = downloadManager.getResourceList();
			completedTaskes = downloadManager.getCompletedList();
			boolean hasFound = false;
			// A running task with this url is resumed. If none is running, a completed task with
			// the same url is installed from its saved file and the screen closes, so a finished
			// download is not fetched again.
			for (Downloader downloader : downloadingTaskes) {
				if (downloader.getResourceUrl().equals(url)) {
					hasFound = true;
					downloadManager.resumeResourceDownload(downloader);
				}
			}
			if (!hasFound) {
				for (Downloader downloader : completedTaskes) {
					if (downloader.getResourceUrl().equals(url)) {
						File file = new File(downloader.getFileDirectory(), downloader.getFileName());
						Public.installApk(ClientUpdateActivity.this, file.getAbsolutePath());
						finish();
						return;
					}
				}
			}
		}
	};

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				for (Downloader downloader : downloadingTaskes) {
					if (downloader.getResourceUrl().equals(url)) {
						// The percent is computed in floating point and truncated; 3,500 of 7,000
						// gives 50.
						int progress = (int) (Integer.valueOf(downloader.getCurLength()).doubleValue() / downloader.getSize() * 100.0);
						progressBar.setProgress(progress);
						progressText.setText(progress + "%");
					}
				}
				break;
			case 1:
				// Completion closes the screen only while a task with this url is still in the
				// running list.
				for (Downloader downloader : downloadingTaskes) {
					if (downloader.getResourceUrl().equals(url)) {
						finish();
						overridePendingTransition(0, R.anim.alpha_out);
					}
				}
				break;
			}
		}
	};
	
	private final UpdateListener fdListener = new UpdateListener() {

		@Override
		public void notifyUpdate(final String url) {
			// Listener calls are turned into messages for the main-thread handler: what 0 means
			// progress and 1 means completion. obj carries the url, but the handler matches
			// against the activity's own url field instead.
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

}
