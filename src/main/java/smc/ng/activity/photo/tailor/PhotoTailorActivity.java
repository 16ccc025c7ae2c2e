/*
 * Loads the photo whose path arrives in the intent, shows a downscaled and rotated preview, and
 * lets the user turn it in quarter steps and pick a crop aspect before handing the crop back.
 * onCreate sizes the header and footer, then waits for the first layout to learn the preview box
 * before loadPhoto runs. loadPhoto decodes on a worker thread and posts the preview to the
 * ImageView and the TailorView. The next button stores the TailorView crop in the static slot and
 * restarts the activity named by the "originator" extra, which collects it through tailorBitmap().
 */
package smc.ng.activity.photo.tailor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ng.custom.view.TailorView;

import smc.ng.data.Public;
import smc.ng.yuetv.a.R;

public class PhotoTailorActivity extends Activity {
	private ImageView drawingDoard;
	private TailorView tailor;
	/**
	 * Shared hand-off slot. It holds the cropped result until tailorBitmap() takes it.
	 */
	private static Bitmap bitmap;
	/**
	 * Holds -1 when no proportion was passed; the aspect buttons set it to 0 (free), 0.75, 1.333
	 * or 1, and it is handed to the TailorView.
	 */
	private double proportion;
	private String photoPath;
	/**
	 * maxWidth and maxHeight bound the preview and are set only in the layout callback, so
	 * loadPhoto must not run before it.
	 */
	private int maxWidth;
	private int maxHeight;
	/**
	 * Quarter turns from 0 to 3; loadPhoto multiplies it by 90 for the rotation.
	 */
	private int direction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_edit);

		photoPath = getIntent().getStringExtra("photo_path");
		proportion = getIntent().getDoubleExtra("tailor_proportion", -1);

		final int screenWidth = Public.getScreenWidthPixels(this);
		// Header and footer are each a tenth of the screen width, e.g. 108 px on a 1080 px wide
		// screen.
		final int headHeight = screenWidth / 10;

		final View topView = findViewById(R.id.top);
		RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams) topView.getLayoutParams();
		topParams.height = headHeight;
		// The listener removes itself once the top bar has a positive height, so this path calls
		// loadPhoto only once.
		topView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (topView.getHeight() > 0) {
							topView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							Rect hitRect = new Rect();
							getWindow().getDecorView().getWindowVisibleDisplayFrame(hitRect);
							maxWidth = screenWidth - 40;
							// Screen height minus header and footer, a 40 px margin and the status
							// bar top; e.g. 1920 - 216 - 40 - 72 = 1592.
							maxHeight = Public.getScreenHeightPixels(PhotoTailorActivity.this)
									- headHeight * 2 - 40 - hitRect.top;
							loadPhoto();
						}
					}
				});

		TextView btnCancel = (TextView) topView.findViewById(R.id.btn_back);
		btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
		btnCancel.setText("取消");
		btnCancel.setOnClickListener(OnClickListener);
		RelativeLayout.LayoutParams btnParams = (RelativeLayout.LayoutParams) btnCancel.getLayoutParams();
		btnParams.leftMargin = 20;

		TextView title = (TextView) topView.findViewById(R.id.title);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		title.setText("旋转/裁剪");

		TextView btnOver = (TextView) topView.findViewById(R.id.btn_next);
		btnOver.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
		btnOver.setText("下一步");
		btnOver.setOnClickListener(OnClickListener);
		btnParams = (RelativeLayout.LayoutParams) btnOver.getLayoutParams();
		btnParams.rightMargin = 20;

		drawingDoard = (ImageView) findViewById(R.id.drawing_board);

		tailor = (TailorView) findViewById(R.id.tailor);

		View bottomView = findViewById(R.id.bottom);
		bottomView.getLayoutParams().height = headHeight;

		TextView btnRotate = (TextView) bottomView.findViewById(R.id.btn_rotate);
		btnRotate.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		btnRotate.setText("旋转");
		btnRotate.setOnClickListener(OnClickListener);
		// the aspect buttons are only offered when no proportion was passed in
		if (proportion <= -1) {
			btnFree = (TextView) bottomView.findViewById(R.id.btn_free);
			btnFree.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
			btnFree.setText("自由");
			btnFree.setOnClickListener(OnClickListener);
			btnFree.setVisibility(View.VISIBLE);

			btnLandscape = (TextView) bottomView.findViewById(R.id.btn_landscape);
			btnLandscape.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
			btnLandscape.setText("4:3");
			btnLandscape.setOnClickListener(OnClickListener);
			btnLandscape.setVisibility(View.VISIBLE);

			btnPortrait = (TextView) bottomView.findViewById(R.id.btn_portrait);
			btnPortrait.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
			btnPortrait.setText("3:4");
			btnPortrait.setOnClickListener(OnClickListener);
			btnPortrait.setVisibility(View.VISIBLE);

			btnSquare = (TextView) bottomView.findViewById(R.id.btn_square);
			btnSquare.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
			btnSquare.setText("1:1");
			btnSquare.setOnClickListener(OnClickListener);
			btnSquare.setVisibility(View.VISIBLE);
		}
	}

	private void loadPhoto() {
		// The direction is copied so the worker uses one value throughout and the posted result
		// can be checked against later rotations.
		final int dir = direction;
		new Thread(new Runnable() {

			@Override
			public void run() {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A bounds-only decode fills outWidth and outHeight without allocating pixels.
				options.inJustDecodeBounds = true;
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				BitmapFactory.decodeFile(photoPath, options);
				// odd directions are rotated by 90 degrees, so width and height swap
				if (dir % 2 != 0) {
					// The longer side is divided by the box side it will face after rotation; e.g.
					// 4000x3000 unrotated with maxWidth 1040 gives 4000 / 1040 = 3 in integer
					// division.
					if (options.outWidth >= options.outHeight)
						options.inSampleSize = options.outHeight / maxWidth;
					else
						options.inSampleSize = options.outWidth / maxHeight;
				} else {
					if (options.outWidth >= options.outHeight)
						options.inSampleSize = options.outWidth / maxWidth;
					else
						options.inSampleSize = options.outHeight / maxHeight;
				}
				options.inJustDecodeBounds = false;
				Bitmap decoded = BitmapFactory.decodeFile(photoPath, options);
				if (decoded == null) {
					return;
				}

				// The smaller ratio makes the whole image fit the box; for odd directions height
				// is set against maxWidth because the image will lie on its side.
				float scale;
				if (dir % 2 != 0) {
					scale = Math.min((maxWidth * 1.0f) / (decoded.getHeight()),
							(maxHeight * 1.0f) / (decoded.getWidth()));
				} else {
					scale = Math.min((maxWidth * 1.0f) / decoded.getWidth(), (maxHeight * 1.0f)
							/ decoded.getHeight());
				}

				Matrix matrix = new Matrix();
				// Rotation is applied first and scaling after, both folded into the one
				// createBitmap call.
				matrix.postRotate(90 * dir);
				matrix.postScale(scale, scale);
				final Bitmap preview = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(),
						decoded.getHeight(), matrix, true);

				// Views may only be touched on the main thread. A preview for a rotation that
				// has since changed is dropped.
				drawingDoard.post(new Runnable() {
					@Override
					public void run() {
						if (dir != direction) {
							return;
						}
						drawingDoard.setImageBitmap(preview);
						tailor.tailored(proportion, preview);
					}
				});
			}
		}).start();
	}

	/**
	 * The result is returned and the slot cleared, so each crop is handed out once and a second
	 * call returns null.
	 */
	public static Bitmap tailorBitmap() {
		Bitmap temp = null;
		if (bitmap != null) {
			temp = bitmap;
			bitmap = null;
		}
		return temp;
	}

	private TextView btnSquare;
	private TextView btnPortrait;
	private TextView btnLandscape;
	private TextView btnFree;

	private View.OnClickListener OnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_free:
				// updateBtn runs before proportion changes so it resets the colour of the
				// previously chosen button.
				updateBtn();
				proportion = 0;
				tailor.alterProportion(0);
				btnFree.setTextColor(getResources().getColor(R.color.app_style));
				break;
			case R.id.btn_landscape:
				updateBtn();
				proportion = 0.75;
				tailor.alterProportion(0.75);
				btnLandscape.setTextColor(getResources().getColor(R.color.app_style));
				break;
			case R.id.btn_portrait:
				updateBtn();
				proportion = 1.333;
				tailor.alterProportion(1.333);
				btnPortrait.setTextColor(getResources().getColor(R.color.app_style));
				break;
			case R.id.btn_square:
				updateBtn();
				proportion = 1;
				tailor.alterProportion(1);
				btnSquare.setTextColor(getResources().getColor(R.color.app_style));
				break;
			case R.id.btn_rotate:
				// Wraps after 3 back to 0, giving a full turn in four presses.
				direction++;
				if (direction > 3) {
					direction = 0;
				}
				loadPhoto();
				break;
			case R.id.btn_next:
				try {
					// The crop is stored before the originator starts, so it can collect it
					// through tailorBitmap().
					bitmap = tailor.tailorBitmap(photoPath, direction);
					// The originator extra must be a fully qualified class name; if Class.forName
					// fails, the exception is caught below and no activity is started.
					Intent intent = new Intent(PhotoTailorActivity.this, Class.forName(getIntent()
							.getStringExtra("originator")));
					// CLEAR_TOP with SINGLE_TOP brings an existing originator in the task to the
					// front and closes activities above it, delivering the intent to that
					// instance.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}

		// Picks the button to reset by the current proportion; any value other than 0, 0.75 or
		// 1.333 falls through to the square button.
		private void updateBtn() {
			if (0 == proportion)
				btnFree.setTextColor(0xffffffff);
			else if (0.75 == proportion)
				btnLandscape.setTextColor(0xffffffff);
			else if (1.333 == proportion)
				btnPortrait.setTextColor(0xffffffff);
			else
				btnSquare.setTextColor(0xffffffff);
		}
	};

}
