/*
 * Builds the home screen: a TabHost whose five tabs run child activities inside a
 * LocalActivityManager, switched by five image buttons. onCreate starts feedback, update,
 * analytics and push services, location polling and the exit animation, then builds the tabs. Each
 * button click resets every button background, marks its own, and asks a Handler to switch tabs 50
 * ms later. The activity forwards its own pause and resume to the child manager. It also takes
 * media picked or recorded elsewhere, writes a thumbnail for a video and opens the upload editor
 * with the video's path. doFinish plays the exit animation, whose end tears the process down.
 */
package com.ng.activity.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import com.ng.custom.util.image.VideoThumbnail;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TabHost;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ng.ClientUpdate;
import com.ng.activity.home.tv.TVParentSectionActivity;
import com.ng.activity.my.MyActivity;
import smc.ng.data.Public;
import smc.ng.data.upload.core.UploadInfo;
import com.ng.util.AppDialog;
import smc.ng.data.pojo.ClientInfo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;
import com.umeng.update.UmengUpdateAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.ng.custom.util.QLFileUtil;
import com.ng.custom.view.proportion.ProportionImageView;

import smc.ng.activity.main.mediaself.home.edit.MediaSelfEditActivity;
import smc.ng.data.Publics;
import smc.ng.yuetv.a.R;

/**
 * The annotation silences the lint check raised by the anonymous Handler subclass below, which
 * keeps a reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class MainTabActivity extends Activity implements View.OnClickListener {

	private TabHost mHost;
	/**
	 * Runs the tab child activities; it is created in onCreate before init because TabHost.setup
	 * needs it to launch Intent-based tab content.
	 */
	private LocalActivityManager lam;
	/**
	 * Bottom bar buttons; onClick, TVMore and resetBtn swap their backgrounds between pressed and
	 * default drawables.
	 */
	public ProportionImageView btnRecommend, btnLive, btnNews, btnChanel;
	private ProportionImageView btnMore;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, otherwise the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 意见反馈
		UMFeedbackService.enableNewReplyNotification(this,
				NotificationType.AlertDialog);
		UMFeedbackService.setGoBackButtonVisible();

		// 友盟检查更新
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);

		MobclickAgent.onError(this);

		JPushInterface.init(getApplicationContext());

		getLocation();

		// The animation is loaded up front so that doFinish can start it at any later time.
		initTVOffAnimation(this);

		setContentView(R.layout.activity_home_main);
		mHost = (TabHost) findViewById(android.R.id.tabhost);
		// With singleMode false the manager may keep more than one child activity resumed at once.
		lam = new LocalActivityManager(MainTabActivity.this, false);
		// Restores the children's saved state; this has to happen before init hands the manager to
		// the TabHost.
		lam.dispatchCreate(savedInstanceState);
		init();
		
		// The extra key must be spelled exactly as here by the sender; if the extra is absent,
		// null is passed on.
		ClientInfo clientInfo = (ClientInfo) getIntent().getSerializableExtra("ClitentInfo");
		ClientUpdate.checkClientUpdate(this, clientInfo, null);
		
		// canBack becomes true only once onCreate has run to this point, and isCanBack reports it.
		canBack = true;
		
	}

	/**
	 * initView must run first because the last step sets a button background. The order of addTab
	 * fixes the indexes the handler uses: 0 recommend, 1 TV sections, 2 channels, 3 news, 4 my.
	 */
	private void init() {
		initView();
		mHost.setup(lam);
		mHost.addTab(mHost.newTabSpec("Tab1").setIndicator("Tab1")
				.setContent(new Intent(MainTabActivity.this, RecommendActivity.class)));
		mHost.addTab(mHost
				.newTabSpec("Tab2")
				.setIndicator("Tab2")
				.setContent(
						new Intent(MainTabActivity.this,
								TVParentSectionActivity.class)));
		mHost.addTab(mHost.newTabSpec("Tab3").setIndicator("Tab3")
				.setContent(new Intent(MainTabActivity.this, ChannelActivity.class)));
		mHost.addTab(mHost.newTabSpec("Tab4").setIndicator("Tab4")
				.setContent(new Intent(MainTabActivity.this, NewsActivity.class)));
		mHost.addTab(mHost.newTabSpec("Tab5").setIndicator("Tab5")
				.setContent(new Intent(MainTabActivity.this, MyActivity.class)));
		mHost.setOnTabChangedListener(onTabChangedListener);
		// Tab index 0 is current after setup, so its button starts out pressed.
		btnRecommend.setBackgroundResource(R.drawable.btn_recomment_pressed);
	}

	private void initView() {
		btnRecommend = (ProportionImageView) findViewById(R.id.btn_recommend);
		btnMore = (ProportionImageView) findViewById(R.id.btn_more);
		btnLive = (ProportionImageView) findViewById(R.id.btn_live);
		btnNews = (ProportionImageView) findViewById(R.id.btn_news);
		btnChanel = (ProportionImageView) findViewById(R.id.btn_chanel);
		btnRecommend.setOnClickListener(this);
		btnMore.setOnClickListener(this);
		btnLive.setOnClickListener(this);
		btnNews.setOnClickListener(this);
		btnChanel.setOnClickListener(this);
	}

	/**
	 * Switching to Tab1, Tab2 or Tab5 sends the manager a pause and then a resume. Switching to
	 * Tab3 or Tab4 does nothing here.
	 */
	private final TabHost.OnTabChangeListener onTabChangedListener = new TabHost.OnTabChangeListener() {
		@Override
		public void onTabChanged(String tabId) {
			if (tabId.equals("Tab1")) {
				lam.dispatchPause(isFinishing());
				lam.dispatchResume();
			} else if (tabId.equals("Tab2")) {
				lam.dispatchPause(isFinishing());
				lam.dispatchResume();
			} else if (tabId.equals("Tab5")) {
				lam.dispatchPause(isFinishing());
				lam.dispatchResume();
			}
		}

	};

	@Override
	public void onPause() {
		// Children are paused before this activity; the finishing flag tells the manager whether
		// the parent is going away.
		lam.dispatchPause(this.isFinishing());
		super.onPause();
	}

	@Override
	public void onResume() {
		lam.dispatchResume();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Each case sends its tab index as the message code: btn_recommend 0, btn_live 1, btn_news
		// 2 (ChannelActivity), btn_chanel 3 (NewsActivity), btn_more 4 (MyActivity).
		switch (v.getId()) {
		case R.id.btn_recommend:
			resetBtn();
			btnRecommend.setBackgroundResource(R.drawable.btn_recomment_pressed);
			// The tab switch runs 50 ms later on the main thread, after the background change.
			handler.sendEmptyMessageDelayed(0, 50);
			break;
		case R.id.btn_live:
			resetBtn();
			btnLive.setBackgroundResource(R.drawable.btn_live_pressed);
			handler.sendEmptyMessageDelayed(1, 50);
			break;
		case R.id.btn_news:
			resetBtn();
			btnNews.setBackgroundResource(R.drawable.btn_news_pressed);
			handler.sendEmptyMessageDelayed(2, 50);
			break;
		case R.id.btn_chanel:
			resetBtn();
			btnChanel.setBackgroundResource(R.drawable.btn_chanel_pressed);
			handler.sendEmptyMessageDelayed(3, 50);
			break;
		case R.id.btn_more:
			resetBtn();
			btnMore.setBackgroundResource(R.drawable.btn_setting_pressed);
			handler.sendEmptyMessageDelayed(4, 50);
			break;
		}
	}

	/**
	 * Does the same as a btn_live click, selecting tab index 1 with the live button marked.
	 */
	public void TVMore() {
		resetBtn();
		btnLive.setBackgroundResource(R.drawable.btn_live_pressed);
		handler.sendEmptyMessageDelayed(1, 50);
	}

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what is used directly as the tab index, so every code sent here must lie between
			// 0 and 4.
			mHost.setCurrentTab(msg.what);
		}
	};

	/**
	 * Clears all five buttons to their default drawable so that only the one set afterwards looks
	 * pressed.
	 */
	private void resetBtn() {
		btnRecommend
				.setBackgroundResource(R.drawable.btn_recommend_default);
		btnMore.setBackgroundResource(R.drawable.btn_setting_default);
		btnLive.setBackgroundResource(R.drawable.btn_live_default);
		btnNews.setBackgroundResource(R.drawable.btn_news_default);
		btnChanel.setBackgroundResource(R.drawable.btn_chanel_default);
	}
	
	private boolean canBack = false;

	private Animation mTVOffAnimation;

	private void initTVOffAnimation(final Context context) {
		mTVOffAnimation = AnimationUtils.loadAnimation(this, R.anim.tv_off);
		mTVOffAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// killBackgroundProcesses exists from API level 8; below that, the branch uses the
				// older restartPackage call.
				if (Build.VERSION.SDK_INT < 8) {
					MainTabActivity.this.finish();
					android.os.Process
							.killProcess(android.os.Process.myPid());
					// 改用restartPackage方法
					ActivityManager am = (ActivityManager) context
							.getSystemService(Context.ACTIVITY_SERVICE);
					am.restartPackage(context.getPackageName());
					System.exit(0);
				} else {
					MainTabActivity.this.finish();
					android.os.Process
							.killProcess(android.os.Process.myPid());
					ActivityManager am = (ActivityManager) context
							.getSystemService(Context.ACTIVITY_SERVICE);
					am.killBackgroundProcesses(context.getPackageName());
					System.exit(0);
				}
			}

		});
	}
	
	/**
	 * Hides the content layout and plays the animation on tv_close; the animation's end listener
	 * finishes the activity and ends the process.
	 */
	public void doFinish() {
		findViewById(R.id.ly_content).setVisibility(View.GONE);
		findViewById(R.id.tv_close).setVisibility(View.VISIBLE);
		findViewById(R.id.tv_close).startAnimation(mTVOffAnimation);
	}
	
	public boolean isCanBack() {
		return canBack;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Every dialog id gets the same AppDialog, built with false as its second argument.
		return new AppDialog(this, false);
	}

	/**
	 * Request 10 carries a media URI in getData(). Request 5 carries a video row in the "id"
	 * extra, where 0 means none. Request 20 carries a camera Bitmap in the "data" extra. A video
	 * (type 3) opens the upload form with its path; a photo (type 2) has no upload screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == 10 && data.getData() != null) {
			UploadInfo info = initUploadInfo(data.getData());
			// initUploadInfo returns null when no thumbnail could be written, and then no editor
			// is opened.
			if (info != null) {
				Intent intent = new Intent();
				intent.setClass(this, MediaSelfEditActivity.class);
				intent.putExtra(MediaSelfEditActivity.KEY_PATH, info.getLocalVideoFilePath());
				startActivity(intent);
			}
		} else if (resultCode == RESULT_OK && requestCode == 5) {
			long id = data.getLongExtra("id", 0);
			if (id != 0) {
				// Looks up the row by its id in the external video store.
				UploadInfo info = initUploadInfo(id);
				if (info != null) {
					Intent intent = new Intent();
					intent.setClass(this, MediaSelfEditActivity.class);
					intent.putExtra(MediaSelfEditActivity.KEY_PATH, info.getLocalVideoFilePath());
					startActivity(intent);
				}
			}
		} else if (resultCode == RESULT_OK && requestCode == 20) {
			String path = null;
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				Bitmap bm = (Bitmap) bundle.get("data");
				try {
					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"yyyyMMddHHmmss", Locale.getDefault());
					// The yyyyMMddHHmmss pattern yields one file name per second.
					String fileName = dateFormat.format(new Date()) + ".jpg";
					File file = new File(Environment
							.getExternalStorageDirectory(), "/DCIM/tiyuhiu/"
							+ fileName);

					if (!file.getParentFile().exists()) {
						file.getParentFile().mkdirs();
					}
					path = file.getAbsolutePath();
					FileOutputStream out = new FileOutputStream(path);
					// Writes the camera bitmap at JPEG quality 100 under DCIM on external storage.
					bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.flush();
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			// 图片上传（type 2）在当前程序中没有对应页面，照片只保存下来

		} else {
			// Any result that is not OK, and any other request code, goes to the default handling.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Reads the first row the URI returns for the file's display name and path. The Images.Media
	 * constants are the shared MediaColumns names, so they match a video row too.
	 */
	private UploadInfo initUploadInfo(Uri uri) {
		UploadInfo info = null;
		String[] proj = { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.SIZE, MediaStore.Video.Media.DURATION };

		ContentResolver cr = getContentResolver();
		Cursor c = cr.query(uri, proj, null, null, null);
		c.moveToFirst();

		String fileName = c
				.getString(c.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
		String videoPath = c.getString(c
				.getColumnIndex(MediaStore.Images.Media.DATA));
		// One millisecond stamp prefixes both upload names, each followed by a dot and the
		// extension QLFileUtil reports for its own file.
		String date = new SimpleDateFormat("yyyyMMddHHmmssSSS",
				Locale.getDefault()).format(new Date());
		String imgPath = ceratebitmap(videoPath);
		// Upload info is built only when a thumbnail path came back; otherwise the method returns
		// null.
		if (!TextUtils.isEmpty(imgPath)) {
			info = new UploadInfo();
			info.setTitle(fileName);
			info.setLocalVideoFilePath(videoPath);
			info.setLocalImageFilePath(imgPath);
			info.setVideoFileName(date + "."
					+ QLFileUtil.getFileExtension(new File(videoPath)));
			info.setImageFileName(date + "."
					+ QLFileUtil.getFileExtension(new File(imgPath)));
			// Both lookups set the upload directory to "video".
			info.setUploadDirectoyPath("video");
		}
		return info;
	}

	private UploadInfo initUploadInfo(long id) {
		UploadInfo info = null;
		ContentResolver mResolver = getContentResolver();
		// The selection is built from the numeric id; a null or empty cursor leaves info null.
		Cursor c = mResolver.query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
				MediaStore.Video.Media._ID + "=" + id, null, null);
		if (c != null && c.getCount() > 0 && c.moveToFirst()) {

			String fileName = c
					.getString(c
							.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
			String videoPath = c.getString(c
					.getColumnIndex(MediaStore.Video.Media.DATA));
			String date = new SimpleDateFormat("yyyyMMddHHmmssSSS",
					Locale.getDefault()).format(new Date());
			String imgPath = ceratebitmap(videoPath);

			if (!TextUtils.isEmpty(imgPath)) {
				info = new UploadInfo();
				info.setTitle(fileName);
				info.setLocalVideoFilePath(videoPath);
				info.setLocalImageFilePath(imgPath);

				info.setVideoFileName(date + "."
						+ QLFileUtil.getFileExtension(new File(videoPath)));
				info.setImageFileName(date + "."
						+ QLFileUtil.getFileExtension(new File(imgPath)));
				info.setUploadDirectoyPath("video");
			}
		}

		return info;
	}

	/**
	 * Asks VideoThumbnail for a frame with the arguments 320 and 240 and saves it as PNG under
	 * thumb/ in the app's sdcard path. Returns the absolute path, or null when no bitmap comes
	 * back or the write throws.
	 */
	private String ceratebitmap(String filePath) {
		String result = null;
		Bitmap bitmap = null;
		bitmap = VideoThumbnail.createVideoThumbnail(filePath, 320, 240);
		if (bitmap != null) {
			try {
				String imgFileName = new SimpleDateFormat("yyyyMMddHHmmssSSS")
						.format(new Date()) + ".png";

				File file = new File(Publics.getAppSdcardPath(), "thumb/"
						+ imgFileName);
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(file));
				// PNG is lossless, so Bitmap.compress ignores the quality value 40 here.
				bitmap.compress(Bitmap.CompressFormat.PNG, 40, bos);
				bos.flush();
				bos.close();
				// The path is assigned only after close succeeds, so any exception above leaves
				// result null.
				result = file.getAbsolutePath();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	private LocationClient locationClient;

	/**
	 * Asks for battery-saving fixes with addresses every 3600000 ms, which is one hour. Each fix
	 * stores its city and district through Public.setLocation.
	 */
	private void getLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);// 设置定位模式
		option.setIsNeedAddress(true);
		option.setScanSpan(3600000);
		option.setProdName(getResources().getString(R.string.prod_name));
		locationClient = new LocationClient(getApplicationContext());
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				Public.setLocation(MainTabActivity.this, location.getCity(),
						location.getDistrict());
			}
		});
		locationClient.start();
	}

	@Override
	protected void onDestroy() {
		// Stops the client that onCreate started through getLocation.
		locationClient.stop();
		super.onDestroy();
	}
	
}
