/*
 * Displays the image at the intent's photo_path in a multi-touch view and offers a save button
 * that downloads the same path through one QLAsyncImage instance. That instance is created in
 * onCreate before any load and released in onDestroy.
 */
package smc.ng.activity.photo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.util.image.QLAsyncImage.ImageCallback;
import com.ng.custom.util.image.QLAsyncImage.ImageDownload;
import com.ng.custom.util.image.QLMutilTouchImageView;

import smc.ng.data.Public;
import smc.ng.yuetv.a.R;

public class DownloadActivity extends Activity{
	
	private QLAsyncImage asyncImage;
	private TextView btnSave;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		asyncImage = new QLAsyncImage(this);
		setContentView(R.layout.activity_photo_download);
		final QLMutilTouchImageView imgView = (QLMutilTouchImageView) findViewById(R.id.img_view);
		final String photoPath=getIntent().getStringExtra("photo_path");
		
		asyncImage.loadImage(photoPath, new ImageCallback() {
			
			@Override
			public void imageLoaded(Bitmap bitmap, String path) {
				if(bitmap!=null)//长宽处理，否则超过4096*4096不显示
				{
					// Only oversized bitmaps are scaled, and the aspect ratio is kept: 8192 x 2048
					// gives a scale of 0.5 and a 4096 x 1024 copy.
					if(bitmap.getWidth()>4096 || bitmap.getHeight()>4096)
					{
						float scale = 4096f/Math.max(bitmap.getWidth(), bitmap.getHeight());
						Matrix matrix = new Matrix();
						matrix.postScale(scale, scale);
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),matrix,true);
					}
					imgView.setImageRotateBitmapResetBase(bitmap, true,true);
				}
			}
		});
		
		btnSave = (TextView) findViewById(R.id.btn_save);
		btnSave.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26px);
		btnSave.setText("保存");
		btnSave.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Disabling the button blocks repeat taps while saving. It is re-enabled only on
				// failure, so after success it stays disabled and shows 已保存.
				btnSave.setText("保存中");
				btnSave.setEnabled(false);
				asyncImage.download(photoPath, new ImageDownload() {
					
					@Override
					public void imageDownload(boolean isSuccess) {
						if(isSuccess)
							btnSave.setText("已保存");
						else
						{
							btnSave.setText("保存");
							btnSave.setEnabled(true);
						}
					}
				});
			}
		});
		RelativeLayout.LayoutParams btnSaveParam = (RelativeLayout.LayoutParams) btnSave.getLayoutParams();
		// At a screen width of 1080 px the button is 72 px high and 180 px wide.
		btnSaveParam.height = Public.getScreenWidthPixels(this)/15;
		btnSaveParam.width = (int) (btnSaveParam.height*2.5);
		btnSaveParam.setMargins(0, 0, 20, 20);
	}
	
	@Override
	protected void onDestroy() {
		// Releases the loader shared by the load and save callbacks before the activity is torn
		// down.
		asyncImage.release();
		super.onDestroy();
	}

}
