/*
 * A small dialog-sized activity that prompts the user to bind an account. Its window is sized to a
 * fraction of the screen, and it listens for touches outside itself. The bind button opens
 * BindingActivity and closes this prompt. The close button, or any tap outside the window, just
 * closes it.
 */
package smc.ng.fristvideo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import smc.ng.data.Public;
import smc.ng.yuetv.a.R;

public class BindDialogShow extends Activity implements View.OnClickListener {
	
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);//设置对话框无标题
		super.onCreate(savedInstanceState);
		// FLAG_NOT_TOUCH_MODAL passes touches outside this window on to the windows behind it.
		// FLAG_WATCH_OUTSIDE_TOUCH also delivers such touches here as ACTION_OUTSIDE, which
		// onTouchEvent uses to close the prompt.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, 
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);//对话框以外的可点击
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		//接收对话框以外的触摸事件
		setContentView(R.layout.activity_bindingdialog);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// The window is 75% of the screen width and 35% of its height, so a 1080×1920 screen gives
		// 810×672 px. Alpha 1 keeps the window opaque, and dimAmount sets how strongly content
		// behind is darkened when dimming applies.
		params.width = (int) (dm.widthPixels * 0.75);
		params.height = (int) (dm.heightPixels * 0.35);
		params.alpha = 1.0f;
		params.dimAmount = 0.5f;
		getWindow().setAttributes(params);
		initUI();
	}
	
	private void initUI() {
		Button toBindBtn = (Button)findViewById(R.id.toBind_btn);
		toBindBtn.setOnClickListener(this);
		Button deletIv = (Button)findViewById(R.id.delet_iv);
		toBindBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		deletIv.setOnClickListener(this);
		TextView bindTitle = (TextView)findViewById(R.id.bindTitle_tv);
		bindTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		TextView bind = (TextView)findViewById(R.id.bind_tv);
		bind.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toBind_btn:
			// finish after starting BindingActivity so the prompt is not left on the back stack
			// behind it.
			Intent intent = new Intent(this,BindingActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.delet_iv:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Outside touches arrive here because of FLAG_WATCH_OUTSIDE_TOUCH. Returning true consumes
		// the event after closing the prompt.
		if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
			finish();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
