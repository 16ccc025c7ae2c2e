/*
 * Shows an update prompt whose message, button labels and sizes come from the launching intent and
 * the screen width. The positive button either installs a download that has already finished or
 * starts the update download service and opens ClientUpdateActivity. The updateUrl and forceUpdate
 * fields are read in onCreate and shared by the click listener and onKeyDown, so onCreate must run
 * before either of them. When forceUpdate is true, both the negative button and back hand control
 * to Public.killAPP instead of only closing the prompt.
 */
package smc.ng.activity.my.update;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ng.custom.util.MD5;
import com.ng.custom.util.QLFileUtil;

import java.io.File;

import smc.ng.AndroidFactory;
import smc.ng.data.Public;
import smc.ng.data.downloader.core.Downloader;
import smc.ng.data.downloader.db.DownloadHelper;
import smc.ng.yuetv.a.R;

public class UpdateRemindActivity extends Activity{
	private String updateUrl;//更新的版本url
	/**
	 * Stays false when the intent lacks the extra. It picks the negative label (退出 or 取消) and
	 * decides whether cancel and back go through Public.killAPP.
	 */
	private boolean forceUpdate=false;//是否强制更新 true强制更新 false不强制更新

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_remind);
		
		updateUrl = getIntent().getStringExtra("updateUrl");
		forceUpdate = getIntent().getBooleanExtra("forceUpdate", false);
		String message = getIntent().getStringExtra("message");
		int sreenWidth = Public.getScreenWidthPixels(this);
		
		RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) findViewById(R.id.title).getLayoutParams();
        // Every size scales with screen width. At 1080 px the title is 1582 x 129 and its top
        // margin is (int)(-129*0.53) = -68, a negative margin that shifts the title up.
        params.width = (int)(sreenWidth*1.46484375);
        params.height = (int)(sreenWidth*0.12);
        params.topMargin = (int)(-params.height*0.53);
		
		View main_panel = findViewById(R.id.main_panel);
		main_panel.getLayoutParams().width=(int)(sreenWidth*0.76);
		main_panel.getLayoutParams().height=(int)(sreenWidth*0.8067);
		
		int padding = (int)(sreenWidth*0.08);
		TextView message_tv = (TextView)main_panel.findViewById(R.id.message);
		message_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30px);
		// An empty or missing message falls back to the default prompt text.
		message_tv.setText(TextUtils.isEmpty(message)?"已有更高版本，建议更新。":message);
		message_tv.setPadding(padding, padding, padding, 0);
		
		/*************命令区*****************/
		padding = (int)(sreenWidth*0.0613);
		int margin = (int)(sreenWidth*0.0293);
		View btn_bar = main_panel.findViewById(R.id.btn_bar);
		btn_bar.getLayoutParams().height = (int) (sreenWidth*0.16);
		btn_bar.setPadding(padding, margin, padding, margin);
		
		TextView btn_negative = (TextView) btn_bar.findViewById(R.id.btn_negative);
		btn_negative.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30px);
		btn_negative.setText(forceUpdate ? "退出" : "取消");
		btn_negative.setOnClickListener(onClickListener);
		((LinearLayout.LayoutParams)btn_negative.getLayoutParams()).rightMargin=margin;
		
		TextView btn_positive = (TextView) btn_bar.findViewById(R.id.btn_positive);
		btn_positive.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30px);
		btn_positive.setText("更新");
		btn_positive.setOnClickListener(onClickListener);
	}
	
	private OnClickListener onClickListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			switch(v.getId())
			{
			case R.id.btn_negative:
				if(forceUpdate)
				{
					Public.killAPP(AndroidFactory.getApplicationContext());
				}
				break;
			case R.id.btn_positive:
				// Without mounted external storage the handler returns before finish(), so the
				// prompt stays open and nothing is downloaded.
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
					return;
				
				// A stored record is reused only when it is marked finished and the file on disk
				// is at least the recorded size. Otherwise the record is deleted so that a fresh
				// download can start below.
				Downloader downloader = DownloadHelper.getInstance().isFinished(updateUrl);
				if(downloader != null)
				{
					File file = new File(downloader.getFileDirectory(), downloader.getFileName());
					if(downloader.isFinished() && file.length()>=downloader.getSize())
					{
						Public.installApk(UpdateRemindActivity.this, file.getAbsolutePath());
						return;
					}
					else
						DownloadHelper.getInstance().delete(downloader);
				}
				
				String name = getResources().getString(R.string.app_name)+"更新下载";
				
				// The service start is skipped while this URL is already downloading, so a second
				// download is not queued. ClientUpdateActivity is opened in both cases.
				if(!DownloadHelper.getInstance().isDownloading(updateUrl))
				{
					String extension = QLFileUtil.getUrlDownExtension(updateUrl);//获取格式
					if(TextUtils.isEmpty(extension)) extension = "apk";
					// Naming the file by the MD5 of the URL gives the same URL the same file name.
					// A URL with no extension yields <md5>.apk.
					String fileName = MD5.encode(updateUrl.getBytes())+"."+extension;
					// Only the package directory is created here. The cache/download path beneath
					// it is handed to the Downloader as it is.
					File file = new File(Environment.getExternalStorageDirectory(),"android/data/"+AndroidFactory.getApplicationContext().getPackageName());
					if(!file.exists()) file.mkdirs();
					String fileDirectory = (new File(file.getAbsolutePath(),"/cache/download")).getAbsolutePath();
					downloader = new Downloader(updateUrl,null,name,fileDirectory,fileName);
					downloader.setType("clientupdate");
					Intent downloadService = new Intent();
					downloadService.setPackage(getPackageName());
					downloadService.setAction("smc.ng.downloader.clientupdate");
					downloadService.putExtra("data", downloader);
					startService(downloadService);
				}
				
				Intent updateIntent = new Intent(UpdateRemindActivity.this,ClientUpdateActivity.class);
				updateIntent.putExtra("name", name);
				updateIntent.putExtra("url", updateUrl);
				startActivity(updateIntent);
				break;
			}
			
			// Both buttons reach this point; the install path and the no-storage path return
			// before it.
			finish();
			overridePendingTransition(0, R.anim.alpha_out);
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(forceUpdate)
				Public.killAPP(this);
			else
			{
				finish();
				overridePendingTransition(0, R.anim.alpha_out);
			}
			// Returning true consumes back, so the default handling never runs for it.
			flag = true;
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

}
