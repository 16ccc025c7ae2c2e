/*
 * Shows the video download list held by the download service and lets the user pause, resume, play
 * or delete tasks. onCreate starts the service so it runs apart from this screen's binding.
 * onStart binds to it, and onServiceConnected hands the manager's task lists to
 * DownloadVideoAdapter and subscribes fdListener. onStop removes the listener and unbinds, so
 * progress updates arrive only while the screen is started. Listener callbacks are funnelled
 * through handler, which redraws the list; the edit button toggles a mode in which row taps change
 * selection instead of controlling downloads, and a connectivity receiver records the network type
 * in Public.networkType.
 */
package smc.ng.activity.my.download;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.util.Listener;
import com.ng.custom.util.QLFileUtil;
import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.util.network.QLNetworkTool;

import java.io.File;
import java.util.ArrayList;

import smc.ng.activity.main.MainActivity;
import smc.ng.data.Public;
import smc.ng.data.downloader.core.DownloadManager;
import smc.ng.data.downloader.core.DownloadService;
import smc.ng.data.downloader.core.Downloader;
import smc.ng.data.downloader.core.UpdateListener;
import smc.ng.data.manager.PlayerManager;
import smc.ng.yuetv.a.R;

public class DownloadVideoActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	public static final String EXTRA_VIDEO_URL = "url";
	public static final String EXTRA_VIDEO_TITLE = "title";

	private View btnBack;
	private TextView btnDelete;
	private TextView delet_tv;
	private TextView btn_selectAll;
	private ListView download_list;
	private TextView memorySize;
	private TextView memoryProgerss;
	private View emptyPanel;
	private DownloadVideoAdapter adapter;
	/**
	 * Replaced in onServiceConnected by the lists the manager returns; until the service connects
	 * the adapter keeps its own empty lists and shows no rows.
	 */
	private ArrayList<Downloader> downloadingTaskes = new ArrayList<>();
	private ArrayList<Downloader> completedTaskes = new ArrayList<>();
	/**
	 * Null until onServiceConnected runs; set again from the binder on every bind.
	 */
	protected DownloadManager downloadManager = null;
	private QLAsyncImage asyncImage;
	/**
	 * True when the next select-all press should tick every row, false when it should clear them.
	 */
	private boolean isChanged = true;
	/**
	 * True while nothing counts as selected, which makes the delete button show a prompt instead
	 * of leaving edit mode. Select-all and any row tap in edit mode clear it; clearing all or
	 * entering edit mode sets it.
	 */
	private boolean isSelect = true;
	private RelativeLayout bottom_layout;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// changeUIStatus reads this button's own text to decide whether edit mode is being
			// entered or left.
			case R.id.btn_delete:
				changeUIStatus();
				break;
			case R.id.btn_selectAll:
				// Only rows reachable through the adapter are marked, which are the entries of the
				// manager's resource list.
				if (isChanged) {
					for (int i = 0; i < adapter.getCount(); i++) {
						Downloader item = adapter.getItem(i);
						item.setSelect(true);
					}
					adapter.notifyDataSetChanged();
					isChanged = false;
					isSelect = false;
				} else {
					for (int i = 0; i < adapter.getCount(); i++) {
						Downloader item = adapter.getItem(i);
						item.setSelect(false);
					}
					adapter.notifyDataSetChanged();
					isChanged = true;
					isSelect = true;
				}

				break;
			case R.id.delet_tv:
				// The deletion runs 100 ms later on the main thread through a new Handler, so
				// database and file removal happen on the UI thread after the click has returned.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// Walking from the last row down keeps the lower indices valid if
						// deleteResouseDownload shrinks the list the adapter reads.
						for (int i = adapter.getCount() - 1; i >= 0; i--) {
							Downloader item = adapter.getItem(i);
							if (item.isSelect()) {
								// 删除数据库
								downloadManager.deleteResouseDownload(item);
								String path = new File(item.getFileDirectory(), item.getFileName()).getAbsolutePath();
								//删除文件
								if (path != null) {
									File file = new File(path);
									if (file.exists()) {
										file.delete();
									}
								}
							}
						}
						// With nothing picked the user stays in edit mode and gets a prompt;
						// otherwise changeUIStatus leaves edit mode, since the button reads 取消 at
						// this point.
						if (isSelect) {
							Toast.makeText(DownloadVideoActivity.this, "您还没选择任何内容", Toast.LENGTH_SHORT).show();

						} else {
							changeUIStatus();
							adapter.setDelete(false);
						}
						// Code 2 makes handler redraw the list once all deletions are done.
						Message msg = new Message();
						msg.what = 2;
						handler.sendMessage(msg);
					}
				}, 100);
				break;
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_empty:
				// Switches the main screen to its first tab and closes this one.
				MainActivity.setCurrentTab("Tab1");
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startService(new Intent(DownloadVideoActivity.this, DownloadService.class)); // 启动下载的服务
		setContentView(R.layout.activity_download_video);
		initView();
		// Starts at 3; the connectivity receiver registered next overwrites it with 0, 1, 2 or -1
		// when a broadcast arrives.
		Public.networkType = 3;
		IntentFilter filter_network = new IntentFilter();
		filter_network.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkChangeBroadcastReceiver, filter_network);// 网络
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		// All sizes below scale with the screen width w in pixels: for w = 1080 the title bar is
		// 150 px high, the back button 172 px wide and the storage bar 81 px high.
		int w = Public.getScreenWidthPixels(this);
		View top = findViewById(R.id.top);
		LayoutParams layoutParams = top.getLayoutParams();
		layoutParams.height = (int) (w / 7.2);

		btnBack = top.findViewById(R.id.btn_back);
		layoutParams = btnBack.getLayoutParams();
		layoutParams.width = (int) (w * .16);

		btnBack.setPadding((int) (w * 0.06), (int) (w * 0.045), 0, (int) (w * 0.045));
		btnBack.setOnClickListener(this);
		/* 全选 */
		btn_selectAll = (TextView) findViewById(R.id.btn_selectAll);
		btn_selectAll.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30px);
		LayoutParams params = btn_selectAll.getLayoutParams();
		((RelativeLayout.LayoutParams) params).leftMargin = (int) (w * 0.04);
		btn_selectAll.setText("全选");
		btn_selectAll.setOnClickListener(this);

		TextView mTitle = (TextView) top.findViewById(R.id.title);
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_36px);
		mTitle.setText("本地视频");

		btnDelete = (TextView) top.findViewById(R.id.btn_delete);
		btnDelete.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30px);
		btnDelete.setText("编辑");
		btnDelete.setOnClickListener(this);
		LayoutParams params2 = btnDelete.getLayoutParams();
		((RelativeLayout.LayoutParams) params2).rightMargin = (int) (w * 0.04);

		download_list = (ListView) findViewById(R.id.download_list);// 列表

		emptyPanel = findViewById(R.id.empty_panel);
		View icon = emptyPanel.findViewById(R.id.empty_icon);
		LinearLayout.LayoutParams empIconParams = (LinearLayout.LayoutParams) icon.getLayoutParams();
		empIconParams.width = w / 5;
		empIconParams.height = empIconParams.width;
		TextView empty_title = (TextView) emptyPanel.findViewById(R.id.empty_title);
		empty_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		empty_title.setText("您还没有缓存视频噢");
		LinearLayout.LayoutParams empTitleParams = (LinearLayout.LayoutParams) empty_title.getLayoutParams();
		empTitleParams.setMargins(0, 30, 0, 30);

		TextView btn_empty = (TextView) emptyPanel.findViewById(R.id.btn_empty);
		btn_empty.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		btn_empty.setText("到处逛逛");
		btn_empty.setOnClickListener(this);
		LinearLayout.LayoutParams empBtnParams = (LinearLayout.LayoutParams) btn_empty.getLayoutParams();
		empBtnParams.width = w / 4;
		empBtnParams.height = (int) (empBtnParams.width / 2.5);
		bottom_layout = (RelativeLayout) findViewById(R.id.bottom_layout);
		bottom_layout.getLayoutParams().height = (int) (w * .075);
		// 删除
		delet_tv = (TextView) findViewById(R.id.delet_tv);
		delet_tv.getLayoutParams().height = (int) (w / 9);
		delet_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		delet_tv.setText("删除");
		delet_tv.setOnClickListener(this);
		// 内存总大小
		long mTotalExternalMemory = QLFileUtil.getTotalExternalMemorySize();
		// 内存可用大小
		long mAvailableExternalMemorySize = QLFileUtil.getAvailableExternalMemorySize();
		// 进度条显示占比
		float percent = 1 - (float) mAvailableExternalMemorySize / mTotalExternalMemory;
		// percent is the used share of external storage and sets the bar width: with 64 GB total
		// and 16 GB free it is 1 - 16/64 = 0.75, giving 810 px on a 1080 px screen.
		memoryProgerss = (TextView) findViewById(R.id.memoryProgerss_tv);// 画个进度框
		memoryProgerss.getLayoutParams().width = (int) (percent * w);
		memorySize = (TextView) findViewById(R.id.memorySize_tv);// 描述
		LayoutParams memorysize_PARAM = memorySize.getLayoutParams();
		((RelativeLayout.LayoutParams) memorysize_PARAM).leftMargin = (int) (w * 0.04);
		memorySize.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
		memorySize.setText("总内存" + QLFileUtil.FormetFileSize(mTotalExternalMemory) + "/" + "剩余内存" + QLFileUtil.FormetFileSize(mAvailableExternalMemorySize));

		// The adapter starts empty; its data arrives in onServiceConnected.
		asyncImage = new QLAsyncImage(DownloadVideoActivity.this);
		adapter = new DownloadVideoAdapter(this, asyncImage);
		download_list.setAdapter(adapter);
		download_list.setOnItemClickListener(this);// 为ListView的列表项的单击事件绑定监听器

	}

	/**
	 * Switches between edit mode and normal mode, using the edit button's text as the current
	 * state, where 取消 means edit mode is on. Leaving clears every selection and resets the
	 * select-all toggle; entering hides the back button and storage bar and shows the select-all
	 * and delete controls.
	 */
	private void changeUIStatus() {
		if (btnDelete.getText().toString().equals("取消")) {
			//还原列表
			btnDelete.setText("编辑");
			btnBack.setVisibility(View.VISIBLE);
			btn_selectAll.setVisibility(View.GONE);
			memoryProgerss.setVisibility(View.VISIBLE);
			memorySize.setVisibility(View.VISIBLE);
			delet_tv.setVisibility(View.GONE);
			bottom_layout.setVisibility(View.VISIBLE);
			adapter.setDelete(false);
			isSelect = false;
			isChanged = true;
			for (int i = 0; i < adapter.getCount(); i++) {
				Downloader item = adapter.getItem(i);
				item.setSelect(false);
			}
			adapter.notifyDataSetChanged();
		} else {
			btnDelete.setText("取消");
			bottom_layout.setVisibility(View.GONE);
			btnBack.setVisibility(View.GONE);
			btn_selectAll.setVisibility(View.VISIBLE);
			memoryProgerss.setVisibility(View.GONE);
			memorySize.setVisibility(View.GONE);
			delet_tv.setVisibility(View.VISIBLE);
			adapter.setDelete(true);
			isSelect = true;
		}
		setEmptyVisibility();
	}

	/**
	 * INVISIBLE rather than GONE keeps the panel's space in the layout when the list has rows.
	 */
	public void setEmptyVisibility() {

		if (adapter.getCount() == 0) {
			emptyPanel.setVisibility(View.VISIBLE);
		} else {
			emptyPanel.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// 绑定到下载的服务上，获取downloadManager
		Intent intent = new Intent(this, DownloadService.class);
		// BIND_AUTO_CREATE creates the service if it is not running; this binding is matched by
		// unbindService in onStop.
		bindService(intent, serviceConn, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onStop() {
		super.onStop();
		if (downloadManager != null) {
			// The null check covers a stop that happens before the service has connected.
			downloadManager.removeListener(fdListener);
		}
		unbindService(serviceConn);
	}

	// 界面装载到界面上后，就自动与Service绑定，并获取对应业务对象
	private final ServiceConnection serviceConn = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName name) {// Service被终止
		}

		// Each connection subscribes fdListener and gives the adapter the list objects the manager
		// returns, not copies, so changes the manager makes to them show on the next redraw.
		public void onServiceConnected(ComponentName name, IBinder service) {// Service被绑定
			downloadManager = ((DownloadService.DownloadBinder) service) // 取得DownloadManager
					.getDownloadManager4Video();
			downloadManager.addListener(fdListener);

			downloadingTaskes = downloadManager.getResourceList();
			completedTaskes = downloadManager.getCompletedList();
			// 初始化列表
			adapter.setDatas(downloadManager, downloadingTaskes, completedTaskes);
			setEmptyVisibility();
		}
	};

	/**
	 * Built on the main thread as the activity is constructed, so messages sent from fdListener
	 * callbacks are handled on the UI thread. Codes 0 (progress), 1 (task finished) and 2 (after
	 * deletion) all simply redraw the list.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
				case 1:
					adapter.notifyDataSetChanged();
					break;
				case 2:
					adapter.notifyDataSetChanged();
					break;
			}
		}
	};
	/**
	 * Turns manager callbacks into handler messages rather than touching the adapter from the
	 * callback's thread.
	 */
	private final UpdateListener fdListener = new UpdateListener() {
		@Override
		public void notifyUpdate(String downUrl) {// 刷新全部显示的数据
			Message msg = new Message();
			msg.what = 0;
			msg.obj = downUrl;
			handler.sendMessage(msg);
		}

		@Override
		public void notifyTaskCompleted(String downUrl) {
			Message msg = new Message();
			msg.what = 1;
			msg.obj = downUrl;
			handler.sendMessage(msg);
		}
	};

	/**
	 * 网络状态监听器
	 */
	private final BroadcastReceiver networkChangeBroadcastReceiver = new BroadcastReceiver() {

		// Wi-Fi gives 0, mobile data 1 and anything else 2; afterwards a missing or unavailable
		// active network overrides the value with -1.
		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getAction();
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (QLNetworkTool.isWifiConnected(DownloadVideoActivity.this)) {
				Public.networkType = 0;

			} else if (QLNetworkTool.isMobileConnected(DownloadVideoActivity.this)) {
				Public.networkType = 1;
				// 如果正在下载则暂停下载
				if (adapter != null && adapter.getCurrentDownloader() != null) {
					switch (adapter.getCurrentDownloader().getState()) {
						case 2:
						case 5:// 当前正在下载，暂停下载
							downloadManager.pauseResouseDownload(adapter.getCurrentDownloader());
							adapter.notifyDataSetChanged();
							// 网络变为非wifi环境，弹出dialog
							Public.showDialog(context, "非wifi环境下载可能产生流量\n是否继续？", "继续", new Listener<Boolean, Void>() {

								@Override
								public void onCallBack(Boolean isConfirm, Void t) {
									// The task is resumed only when the dialog callback's flag is
									// false.
									if (!isConfirm) {
										downloadManager.resumeResourceDownload(adapter.getCurrentDownloader());
										adapter.notifyDataSetChanged();
									}
								}
							});
							break;
						default:
							break;
					}
				}
			} else {
				Public.networkType = 2;
			}
			if (info == null || !info.isAvailable()) {
				// 网络连接中断
				Public.networkType = -1;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Releases the image loader shared with the adapter, then removes the receiver registered
		// in onCreate; a failure to unregister is only logged.
		asyncImage.release();
		if (networkChangeBroadcastReceiver != null) {
			try {
				unregisterReceiver(networkChangeBroadcastReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}

	/**
	 * In edit mode a tap flips the row's selection; otherwise it acts on the task according to its
	 * state.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final Downloader downloader = adapter.getItem(position);
		if (adapter.isDelete()) {
			if (downloader.isSelect()) {
				downloader.setSelect(false);
			} else {
				downloader.setSelect(true);
			}
			// Any tap in edit mode clears isSelect, including one that unselects a row.
			isSelect = false;
			adapter.notifyDataSetChanged();
		} else {
			// A finished task is played only if its file still exists. Otherwise it is removed
			// from the manager's lists and the list is redrawn.
			if (downloader.isFinished()) {// 点击已完成的文件
				String path = new File(downloader.getFileDirectory(), downloader.getFileName()).getAbsolutePath();
				if (path != null) {
					File file = new File(path);
					if (file.exists()) {
						PlayerManager.playSimpleVideo(this, path, downloader.getLabel());
					} else {
						Toast.makeText(this, "该文件已不存在", Toast.LENGTH_SHORT).show();
						// 移除downloadmanger集合
						downloadManager.deleteCompleted(downloader);
						adapter.notifyDataSetChanged();
					}
				}
			} else {// 下载队列等状态
				// States 0, 1 and 2 are paused; 3 and 5 are resumed, behind a confirmation dialog
				// when Public.networkType is 1 (mobile data); 4 plays the file without checking
				// that it exists.
				switch (downloader.getState()) {
					case 0:
					case 1:
					case 2:// 当前为正在下载状态或等待状态，做暂停
						downloadManager.pauseResouseDownload(downloader);
						adapter.notifyDataSetChanged();
						break;
					case 3:
					case 5:
						if (Public.networkType == 1) {// 处于非wifi网络状态
							Public.showDialog(this, "非wifi环境下载可能产生流量\n是否继续？", "继续", new Listener<Boolean, Void>() {

								@Override
								public void onCallBack(Boolean isConfirm, Void t) {
									if (!isConfirm) {
										downloadManager.resumeResourceDownload(downloader);
										adapter.notifyDataSetChanged();
									}
								}
							});

						} else {
							downloadManager.resumeResourceDownload(downloader);
							adapter.notifyDataSetChanged();
						}

						break;
					case 4:
						String path = new File(downloader.getFileDirectory(), downloader.getFileName()).getAbsolutePath();
						PlayerManager.playSimpleVideo(this, path, downloader.getLabel());
						break;
					default:
						break;
				}
			}
		}

	}
}
