/*
 * Shows a bottom action sheet over the current screen for one MediaSelfContent taken from the
 * intent extra "content", with delete, edit and cancel buttons. Edit opens the image-text screen
 * or the general edit screen with the same content. Delete first slides the sheet out. When that
 * animation ends a confirmation dialog appears, and a yes sends a delete request. A success reply
 * returns to MediaSelfHomeActivity with the deleted content; any other reply shows a failure toast
 * and closes.
 */
package smc.ng.activity.main.mediaself.home.edit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.util.Listener;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;
import com.ng.custom.view.animation.AnimationAdapter;

import java.util.HashMap;

import org.json.simple.JSONObject;

import smc.ng.activity.main.mediaself.home.MediaSelfHomeActivity;
import smc.ng.activity.main.publish.ImgTxtActivity;
import smc.ng.data.Public;
import smc.ng.data.pojo.MediaSelfContent;
import smc.ng.yuetv.a.R;

public class MediaSelfActionActivity extends Activity {
	/**
	 * Extra key for the intent sent to the home screen; after a successful delete it carries
	 * ACTION_DELETE.
	 */
	public static final String KEY_ACTION_TYPE = "action_type";
	public static final int ACTION_DELETE = 0;
	public static final int ACTION_ALTER = 1;
	
	private MediaSelfContent content;
	private View actionBar, loadding;
	/**
	 * Slide-out animation for actionBar; its end listener drives the delete confirmation, and the
	 * delete button is the only place that starts it.
	 */
	private Animation animOut;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View v = View.inflate(this, R.layout.activity_mediaself_action, null);
		v.setOnClickListener(onClickListener);
		setContentView(v);
		
		// 设置dialog的宽和高
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		getWindow().getDecorView().setPadding(0, 0, 0, 0);
        LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.5f;
		
		content = (MediaSelfContent) getIntent().getSerializableExtra("content");
		// Each button is 40 px narrower than the screen and a tenth of that width tall, so a 1080
		// px screen gives buttons of 1040 by 104.
		int width = Public.getScreenWidthPixels(this)-40, height = width/10;
		
		actionBar = findViewById(R.id.action_bar);
		
		TextView delete = (TextView) actionBar.findViewById(R.id.btn_delete);
		delete.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		delete.setText("删   除");
		delete.setOnClickListener(onClickListener);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) delete.getLayoutParams();
		params.width = width;
		params.height = height;
		
		// For these content types or status 6 only delete and cancel are set up: the edit button
		// keeps its layout defaults and gets no click listener, and delete takes the cancel-style
		// background.
		if (content.getType() == 1111 || content.getType() == 1112 || content.getType() == 1113 || content.getStatus()==6) {
			delete.setBackgroundResource(R.drawable.shape_mediaself_home_edit_cancel);
		} else {
			TextView alter = (TextView) actionBar.findViewById(R.id.btn_alter);
			alter.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
			alter.setText("编   辑");
			alter.setOnClickListener(onClickListener);
			params = (LinearLayout.LayoutParams) alter.getLayoutParams();
			params.width = width;
			params.height = height;
		}
		
		TextView cancel = (TextView) actionBar.findViewById(R.id.btn_cancel);
		cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		cancel.setText("取   消");
		cancel.setOnClickListener(onClickListener);
		params = (LinearLayout.LayoutParams) cancel.getLayoutParams();
		params.width = width;
		params.height = height;
		params.setMargins(0, 30, 0, 30);
		
		loadding = findViewById(R.id.loadding);
		
		animOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
		animOut.setAnimationListener(new AnimationAdapter(){
			@Override
			public void onAnimationEnd(Animation animation) {
				actionBar.setVisibility(View.INVISIBLE);
				// The confirmation appears only after the sheet is hidden; declining finishes the
				// activity, and confirming shows the loading view and starts the request.
				Public.showDialog(MediaSelfActionActivity.this, "请确认是否删除？", new Listener<Boolean, Void>() {
					@Override
					public void onCallBack(Boolean b, Void t) {
						if (b) {
							loadding.setVisibility(View.VISIBLE);
							deleteMediaSelf();
						} else {
							finish();
						}
					}
				});
			}
			
		});
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.root:
			case R.id.btn_cancel:
				close();
				break;
			case R.id.btn_delete:
				actionBar.startAnimation(animOut);
				break;
			case R.id.btn_alter:
				Intent intent;
				// Types 1111 and 1112 are edited in ImgTxtActivity and every other type in
				// MediaSelfEditActivity; both receive the content under the same extra key.
				switch (content.getType()) {
				case 1111:
				case 1112:
					intent = new Intent(MediaSelfActionActivity.this, ImgTxtActivity.class);
					intent.putExtra("content", content);
					break;
				default:
					intent = new Intent(MediaSelfActionActivity.this, MediaSelfEditActivity.class);
					intent.putExtra("content", content);
					break;
				}
				startActivity(intent);
				break;
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes with the same slide-out transition as the cancel button.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			close();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 退出
	 */
	private void close(){
		finish();
        // Runs after finish so the window leaves with a slide-out-bottom exit animation and no
        // enter animation for the screen below.
        overridePendingTransition(0, R.anim.slide_out_bottom);
	}
	
	private void deleteMediaSelf(){
		final MediaSelfContent content = (MediaSelfContent) getIntent().getSerializableExtra("content");
		HashMap<String, Object> map = new HashMap<String, Object>();  
		map.put("id", content.getId());
		
		
		QLHttpUtil httpUtil = new SMCHttpGet(this);
		// Type 3 is deleted through the album endpoint and every other type through the video
		// endpoint, both with the content id as the only parameter.
		switch(content.getType()){
		case 3:
			httpUtil.setUrl(Public._getUrl("/topic-service/original/deleteAlbum.to?portal=2"));
			break;
		default:
			httpUtil.setUrl(Public._getUrl("/topic-service/original/deleteVideoInfo.to?portal=2"));
			break;
		}
		
		httpUtil.setEntity(map);
		
		httpUtil.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply httpReply) {
				JSONObject json = QLJsonUtil.doJSONObject(httpReply.getReplyMsgAsString());
				if (json != null) {
					JSONObject dataJson = QLJsonUtil.doJSONObject((Object) json.get("parameterMap"));
					if (dataJson != null) {
						String resultMsg = QLJsonUtil.doString(dataJson.get("message"));
						// Success is recognised only by this exact message inside parameterMap; an
						// unparsable body, a missing map or any other message falls through to the
						// failure path.
						if("删除成功".equals(resultMsg)){
							Intent intent = new Intent(MediaSelfActionActivity.this, MediaSelfHomeActivity.class);
							// With CLEAR_TOP and SINGLE_TOP, a MediaSelfHomeActivity already in
							// the task is brought forward with the activities above it removed,
							// and it receives this intent through onNewIntent instead of being
							// recreated.
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							intent.putExtra("content", content);
							intent.putExtra(MediaSelfActionActivity.KEY_ACTION_TYPE, MediaSelfActionActivity.ACTION_DELETE);
							startActivity(intent);
							return;
						}
					}
				}
				// On failure the loading view is hidden before the toast, and the screen leaves
				// with the slide-out animation.
				loadding.setVisibility(View.GONE);
				Toast.makeText(MediaSelfActionActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
				close();
			}
		});
	}
}
