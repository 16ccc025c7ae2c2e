/*
 * Presents a full-window, dimmed chooser with take-photo, album and cancel buttons, and passes the
 * caller's originator and tailor_proportion extras on to whichever screen follows. Taking a photo
 * gives the camera intent a fixed output file under the package's external cache. When the camera
 * returns success, onActivityResult forwards that same path to PhotoTailorActivity. The output
 * field is set in onCreate only when external storage is mounted, and the camera branch checks it
 * before use. The root, cancel and back close the chooser with a slide-out animation.
 */
package smc.ng.activity.photo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import smc.ng.activity.photo.album.PhotoAlbumActivity;
import smc.ng.activity.photo.tailor.PhotoTailorActivity;
import smc.ng.data.Public;
import smc.ng.yuetv.a.R;

/**
 * 摄影图片
 * 
 */
public class PhotoActivity extends Activity {
	/**
	 * Intent extra keys shared with the screens this one launches.
	 */
	public final static String PHOTO_PATH = "photo_path";
	public final static String TAILOR_PROPORTION = "tailor_proportion";
	private String output;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(this, R.layout.activity_photo, null);
		// Clicks on the inflated view itself are handled by the R.id.root case of the listener,
		// which closes the chooser.
		view.setOnClickListener(onClickListener);
		setContentView(view);
		getWindow().setLayout(-1, -1);
		getWindow().getDecorView().setPadding(0, 0, 0, 0);
		getWindow().getAttributes().dimAmount = 0.5f;
		
		// The buttons span the screen width minus 40 px, at a tenth of that as height: 1080 px
		// gives 1040 x 104.
		int width = Public.getScreenWidthPixels(this) - 40;
		int height = width / 10;
		
		TextView btnPhotograph = (TextView) findViewById(R.id.btn_photograph);
		btnPhotograph.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		btnPhotograph.setText("拍   照");
		btnPhotograph.setOnClickListener(onClickListener);
		RelativeLayout.LayoutParams btnPhotographParams = (RelativeLayout.LayoutParams) btnPhotograph.getLayoutParams();
		btnPhotographParams.width = width;
		btnPhotographParams.height = height;
		
		TextView btnPhotoAlbum = (TextView) findViewById(R.id.btn_photo_album);
		btnPhotoAlbum.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		btnPhotoAlbum.setText("相   册");
		btnPhotoAlbum.setOnClickListener(onClickListener);
		RelativeLayout.LayoutParams btnPhotoAlbumParams = (RelativeLayout.LayoutParams) btnPhotoAlbum.getLayoutParams();
		btnPhotoAlbumParams.width = width;
		btnPhotoAlbumParams.height = height;
		
		TextView btnCancel = (TextView) findViewById(R.id.btn_cancel);
		btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		btnCancel.setText("取   消");
		btnCancel.setOnClickListener(onClickListener);
		RelativeLayout.LayoutParams btnCancelParams = (RelativeLayout.LayoutParams) btnCancel.getLayoutParams();
		btnCancelParams.width = width;
		btnCancelParams.height = height;
		btnCancelParams.setMargins(0, 30, 0, 30);
		
		// When storage is not mounted, output stays null, and the camera branch then shows a toast
		// instead of launching.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			output = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/android/data/"
					+ getPackageName()
					+ "/cache/image/photograph.ql";
	}

	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.root:
				close();
				break;
				
			case R.id.btn_photograph:
				if (TextUtils.isEmpty(output)) {
					Toast.makeText(PhotoActivity.this, "请插入SD卡！", Toast.LENGTH_SHORT)
							.show();
					break;
				}

				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(output)));
				startActivityForResult(intent, 0);// 使用startActivityForResult来实现跳转，并设置RequstCode为0
				break;
			case R.id.btn_photo_album:
				Intent intent1 = new Intent(PhotoActivity.this,PhotoAlbumActivity.class);
				intent1.putExtra("originator", getIntent().getStringExtra("originator"));
				// Defaults to -1 when the caller passed no proportion, and that -1 is forwarded
				// unchanged.
				intent1.putExtra(TAILOR_PROPORTION, getIntent().getDoubleExtra(TAILOR_PROPORTION, -1));
				startActivity(intent1);
				break;
			case R.id.btn_cancel:
				close();
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK. Only resultCode decides, so any successful result opens the
		// crop screen with the photo path, and this chooser stays open underneath.
		if (-1 == resultCode)// 拍照成功后进入裁取图片页
		{
			Intent intent = new Intent(this, PhotoTailorActivity.class);
			intent.putExtra(PHOTO_PATH, output);
			intent.putExtra("originator", getIntent().getStringExtra("originator"));
			intent.putExtra(TAILOR_PROPORTION, getIntent().getDoubleExtra(TAILOR_PROPORTION, -1));
			startActivity(intent);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			close();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 关闭
	 */
	private void close() {
		finish();
		overridePendingTransition(0, R.anim.slide_out_bottom);
	}
}
