/*
 * Hosts the app's five bottom tabs in a CustomFragmentTabHost. The middle slot is an empty tab
 * with its own selection handler and a click listener that shows a toast. The static currentTabId
 * and onResumable fields let other screens, through setCurrentTab, choose the tab shown at the
 * next onResume. Startup checks the Vitamio libraries, keeps the screen on, and compares the
 * installed versionCode with the server's client info to open an update prompt. Back is
 * intercepted to close panels, leave landscape and require a second press to exit, which plays an
 * animation before killing the process.
 */
package smc.ng.activity.main;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.util.Listener;
import com.ng.custom.view.CustomFragmentTabHost;
import com.ng.custom.view.animation.AnimationAdapter;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.umeng.analytics.MobclickAgent;

import io.vov.vitamio.LibsChecker;

import smc.ng.activity.camera.ui.record.MediaRecorderActivity;
import smc.ng.activity.main.homemediaSelf.HomeMediaSelfFragment;
import smc.ng.activity.my.update.UpdateRemindActivity;
import smc.ng.data.Public;
import smc.ng.data.Publics;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.ClientInfo;
import smc.ng.fristvideo.activity.MyLoginActivity;
import smc.ng.player.VideoPlayer;
import smc.ng.yuetv.a.R;

/**
 * 主页面
 */
public class MainActivity extends AppCompatActivity {
	/**
	 * Tag of the last selected tab; static so setCurrentTab can set it before this activity
	 * resumes.
	 */
	private static String currentTabId;
	/**
	 * When true, the next onResume selects currentTabId and clears the flag.
	 */
	private static boolean onResumable;

	/**
	 * Time of the Back press that last showed the exit toast; it anchors the two-second
	 * double-press window.
	 */
	private long                lastKeyTime;
	private CustomFragmentTabHost mTabHost;

	/**
	 * Set once the exit animation starts, after which Back presses are swallowed so the animation
	 * is not restarted.
	 */
	private boolean animimg;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		getSupportActionBar().hide();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without the Vitamio libraries nothing else in onCreate is set up.
		if (!LibsChecker.checkVitamioLibs(this)) {
			return;
		}
		//设置页面为常亮

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		getSupportActionBar().hide(); // 隐藏标题栏
		//禁止默认的页面统计方式
		MobclickAgent.openActivityDurationTrack(false);

		Publics.getOverallSituation();

		mTabHost = (CustomFragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		// For logged-in users, selecting the empty Tab3 opens the recorder. Others land on index
		// 4, the "我的" tab, and are sent to the login screen.
		mTabHost.setEmptyTab("Tab3", new CustomFragmentTabHost.OnEmptyTabSelectedListener() {

			@Override
			public void onSelected() {
				if (UserManager.getInstance().isLogin()) {
					// 返回时恢复之前选中的tab
					onResumable = true;
					startActivity(new Intent(MainActivity.this, MediaRecorderActivity.class));
					MainActivity.this.overridePendingTransition(R.anim.alpha_in, 0);
				} else {
					mTabHost.setCurrentTab(4);
					startActivity(new Intent(MainActivity.this, MyLoginActivity.class));
					Toast.makeText(MainActivity.this, "先登录才能发布内容", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Insertion order fixes indices 0 to 4, which onKeyDown and the empty-tab handler use:
		// index 3 is MediaSelfFragment and index 4 is MyFragment.
		mTabHost.addTab(mTabHost.newTabSpec("Tab1").setIndicator(getTabView("首页", R.drawable.selector_main_btn_home)), HomeMediaSelfFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("Tab2").setIndicator(getTabView("电视", R.drawable.selector_main_btn_handpick)), LiveFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("Tab3").setIndicator(View.inflate(this, R.layout.item_main_tab_empty, null)), null, null);
		mTabHost.addTab(mTabHost.newTabSpec("Tab4").setIndicator(getTabView("悦客", R.drawable.selector_main_btn_subscribe)), MediaSelfFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("Tab5").setIndicator(getTabView("我的", R.drawable.selector_main_btn_my)), MyFragment.class, null);

		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// Each tab change records the new tag and releases any VideoPlayer that is not yet
				// released.
				currentTabId = tabId;
				if (!VideoPlayer.isRelease()) {
					VideoPlayer.release();
				}
			}
		});

		// Tapping the view at index 2 shows a maintenance toast.
		mTabHost.getTabWidget().getChildTabViewAt(2).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			Toast.makeText(MainActivity.this, "功能维护 敬请期待",Toast.LENGTH_SHORT).show();
				
				}

		});

		// Seeds currentTabId with the initially selected tab before any change is recorded.
		currentTabId = mTabHost.getCurrentTabTag();

		Public.getClientInfo(this, new Listener<Void, ClientInfo>() {

			@Override
			public void onCallBack(Void t, ClientInfo u) {
				// The reply can arrive after the activity has started finishing; no update screen
				// is opened then.
				if (isFinishing()) {
					return;
				}

				// 比较本地最新版本号
				if (u != null) {
					// If the lookup fails, versionCode stays 0, so any positive server version
					// opens the prompt.
					int client_version = 0;
					try {
						client_version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}

					// Prompts only when a download path exists and the server version is higher;
					// for example, installed 12 and server 13 opens it. forceUpdate is true for
					// any forceupdate above 0.
					if (!TextUtils.isEmpty(u.getFilepath()) && client_version < u.getVersion()) {
							Intent intent = new Intent(MainActivity.this, UpdateRemindActivity.class);
							intent.putExtra("updateUrl", u.getFilepath());
							intent.putExtra("forceUpdate", u.getForceupdate() > 0);
							intent.putExtra("message", u.getDescription());
							MainActivity.this.startActivity(intent);
							MainActivity.this.overridePendingTransition(R.anim.alpha_in, 0);
					}

				}

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// onNewIntent replaces the intent; TAB2 selects Tab2 once and is then removed, so a later
		// resume keeps the user's tab.
		if (getIntent().getBooleanExtra("TAB2", false)) {
			setCurrentTab("Tab2");
			getIntent().removeExtra("TAB2");
		}

		// 页面时长统计，与MobclickAgent.onPause配合使用
		MobclickAgent.onResume(this);
		// Set by setCurrentTab or the recorder path and consumed once, so ordinary resumes keep
		// the current tab.
		if (onResumable) {
			onResumable = false;
			mTabHost.setCurrentTabByTag(currentTabId);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 方向转换
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The tab bar is shown in portrait and hidden in landscape; other orientation values leave
		// it unchanged.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mTabHost.setVisibility(View.VISIBLE);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mTabHost.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			// On tabs 0 and 3, Back first lets the fragment close an open panel. hideTabPanel
			// returning true consumes the key.
			if (mTabHost.getCurrentTab() == 0 || mTabHost.getCurrentTab() == 3) {
				getSupportActionBar().hide(); // 隐藏标题栏

				Fragment currentFragment = mTabHost.getFragment(mTabHost.getCurrentTab());
				if (currentFragment instanceof HomeMediaSelfFragment && ((HomeMediaSelfFragment) currentFragment).hideTabPanel()) {
					return true;
				}

				if (currentFragment instanceof MediaSelfFragment && ((MediaSelfFragment) currentFragment).hideTabPanel()) {
					return true;
				}
			}

			// While the exit animation runs, Back does nothing more.
			if (animimg) {
				return true;
			}

			// In landscape, Back forces portrait instead of counting toward exit.
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				CommonUtil.getAppCompActivity(this).getSupportActionBar().hide();

			} else {
				long startime = System.currentTimeMillis();

				// Exit needs two presses within 2000 ms. A press at 10000 after a toast at 9000
				// exits; a press at 12000 shows the toast again and restarts the window.
				if (startime - lastKeyTime > 2000) {
					lastKeyTime = startime;
					Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_LONG).show();
					return true;
				} else {
					VideoPlayer.release();
					// The process is killed only when the tv_off animation on the tab content's
					// parent ends.
					Animation anim = AnimationUtils.loadAnimation(this, R.anim.tv_off);
					anim.setAnimationListener(new AnimationAdapter() {

						public void onAnimationEnd(Animation animation) {
							MobclickAgent.onKillProcess(MainActivity.this);
							Public.killAPP(MainActivity.this);
						};
					});
					((View) findViewById(R.id.realtabcontent).getParent()).startAnimation(anim);
					animimg = true;
				}
			}
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	private View getTabView(String text, int resId) {
		View view = View.inflate(this, R.layout.item_main_tab_normal, null);
		ImageView tab_icon = (ImageView) view.findViewById(R.id.tab_icon);
		tab_icon.setImageResource(resId);
		TextView tab_text = (TextView) view.findViewById(R.id.tab_text);
		tab_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.getTextSize(this, 0.028F));
		tab_text.setText(text);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tab_text.getLayoutParams();
		// Leaves a 4-pixel gap below the label.
		layoutParams.setMargins(0,0,0,4);
		return view;
	}
	
	/**
	 * Records the tab to show at this activity's next onResume; it does not switch tabs
	 * immediately.
	 */
	public static void setCurrentTab(String currentTabId){
		onResumable = true;
		MainActivity.currentTabId = currentTabId;
	}
}
