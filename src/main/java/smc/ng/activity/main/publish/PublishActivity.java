/*
 * Shows a three-column grid of publish choices that slides in from the top once after creation and
 * slides out again before the screen closes. A tap on a grid cell opens a recording, image-text,
 * tape or link screen, picked by the cell's position. The close button and the back key both start
 * the exit animation. The shared animing flag, kept by the animation listener, stops a second
 * animation from starting while one is still running. When the exit animation ends, the activity
 * finishes with a fade, and the help button opens a help screen.
 */
package smc.ng.activity.main.publish;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ng.custom.view.animation.AnimationAdapter;
import com.ng.custom.view.gridview.TableView;

import smc.ng.activity.camera.ui.record.MediaRecorderActivity;
import smc.ng.activity.my.help.HelpActivity;
import smc.ng.activity.tape.TapeActivity;
import smc.ng.data.Public;
import smc.ng.yuetv.a.R;

public class PublishActivity extends Activity {

	private TableView list;
	private Animation animIn;
	private Animation animOut;
	private boolean firstFace;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish);

		int screenWidth = Public.getScreenWidthPixels(this);

		// One fifth of the screen width sizes each grid icon and the list's bottom margin; for
		// example, a 1080 px screen gives 216 px cells.
		final int cellWidth = screenWidth / 5;

		// list 的初始化
		list = (TableView) findViewById(R.id.list);
		list.setNumColumns(3);
		// The adapter gets cellWidth so that every icon is a square of that size.
		list.setAdapter(new PublishAdapter(this, cellWidth));
		list.setOnItemClickListener(new TableView.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// Positions follow the order of entries in the adapter's resource arrays, so
				// reordering those arrays changes which screen each cell opens.
				switch (position) {
				case 0:
					startActivity(new Intent(PublishActivity.this, MediaRecorderActivity.class));
					break;
				case 1:
					startActivity(new Intent(PublishActivity.this, ImgTxtActivity.class));
					break;
				case 2:
					startActivity(new Intent(PublishActivity.this, TapeActivity.class));
					break;
				case 3:
					startActivity(new Intent(PublishActivity.this, LinkActivity.class));
					break;
				default:
					break;
				}
			}
		});
		RelativeLayout.LayoutParams paramsList = (RelativeLayout.LayoutParams) list.getLayoutParams();
		// Lifts the grid by 1.133 cell widths; for example, 216 * 1.133 = 244.728, which truncates
		// to a 244 px margin.
		paramsList.bottomMargin = (int) (cellWidth * 1.133);
		
		// Both animations share one listener, which tells them apart by identity when they end;
		// the 500 ms set here replaces the resource's own duration.
		animIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_top);
		animIn.setDuration(500);
		animIn.setInterpolator(new OvershootInterpolator());
		animIn.setAnimationListener(animAdapter);
		
		animOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
		animOut.setDuration(500);
		animOut.setInterpolator(new AnticipateInterpolator());
		animOut.setAnimationListener(animAdapter);

		// For example, a 1080 px screen gives a 144 px button with 48 px of top and bottom
		// padding, which shrinks the icon inside it.
		int btnHeight = (int) (screenWidth / 7.5);
		int pad = btnHeight / 3;
		View close = findViewById(R.id.btn_close);
		close.getLayoutParams().height = btnHeight;
		close.setPadding(0, pad, 0, pad);
		close.setOnClickListener(OnClickListener);
		
		TextView help = (TextView) findViewById(R.id.btn_help);
		help.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26px);
		help.setText("网页上传内容");
		help.setOnClickListener(OnClickListener);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) help.getLayoutParams();
		params.setMargins(0, 0, 30, 30);
		// pad is reused as the help icon's side length, for example (int) 38.88 = 38 px; setBounds
		// is required because setCompoundDrawables draws at the drawable's bounds, not at its
		// intrinsic size.
		pad = (int) (screenWidth * .036f);
		Drawable drawable = getResources().getDrawable(R.drawable.btn_publish_help);
		drawable.setBounds(0, 0, pad, pad);
		help.setCompoundDrawables(null, null, drawable, null);
		help.setCompoundDrawablePadding(10);

		
		// With this flag, onResume plays the entry animation only on the first resume, not when
		// the user returns from a screen opened from the grid.
		firstFace = true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (firstFace) {
			firstFace = false;
			// The entry animation starts 300 ms after the first resume rather than at once.
			list.postDelayed(new Runnable() {
				@Override
				public void run() {
					list.startAnimation(animIn);
				}
			}, 300);
		}
	}

	/**
	 * True from the start to the end of either animation; the back key and the close button check
	 * it.
	 */
	private boolean animing;
	
	private AnimationAdapter animAdapter = new AnimationAdapter() {
		@Override
		public void onAnimationStart(Animation animation) {
			animing = true;
		}
		@Override
		public void onAnimationEnd(Animation animation) {
			// The entry animation ends with the grid visible; the exit animation hides the grid,
			// finishes the activity and replaces the closing transition with a fade-out.
			if (animIn == animation) {
				list.setVisibility(View.VISIBLE);
			} else {
				list.setVisibility(View.INVISIBLE);
				finish();
				overridePendingTransition(0, R.anim.alpha_out);
			}
			animing = false;
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press during an animation is ignored, but it is still consumed by the return
		// below.
		if (!animing) {
			if (KeyEvent.KEYCODE_BACK == keyCode) {
				list.startAnimation(animOut);
			}
		}
		// Back always returns true, so the default back handling never closes the screen without
		// the exit animation; other keys go to the superclass.
		return KeyEvent.KEYCODE_BACK == keyCode || super.onKeyDown(keyCode, event);
	}
	
	private View.OnClickListener OnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_close:
				if (!animing) {
					list.startAnimation(animOut);
				}
				break;
			case R.id.btn_help:
				startActivity(new Intent(PublishActivity.this, HelpActivity.class));
				break;
			default:
				break;
			}
		}
	};
}
