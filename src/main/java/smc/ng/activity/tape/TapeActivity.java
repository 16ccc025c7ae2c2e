/*
 * Drives a hold-to-record audio screen. Pressing the record button starts a Tape segment and
 * releasing it stops that segment; the delete button removes the newest segment in two taps; the
 * play button previews the joined recording; and publish converts it to MP3 and opens the edit
 * screen with its path. Tape's listener callbacks arrive on worker threads, so each one becomes a
 * message for the handler, which updates the volume view and time text on the thread that created
 * it. The segment list is shared with TapeProgress, so that view reflects each record and delete.
 */
package smc.ng.activity.tape;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.util.QLStringUtils;
import com.ng.custom.view.tape.TapeProgress;
import com.ng.custom.view.tape.VolumeView;

import smc.ng.activity.main.mediaself.home.edit.MediaSelfEditActivity;
import smc.ng.activity.tape.Tape.OnConversionListener;
import smc.ng.activity.tape.Tape.OnTapeListener;
import smc.ng.data.Public;
import smc.ng.yuetv.a.R;

public class TapeActivity extends Activity {
	/**
	 * Durations are in milliseconds: a recording must reach 3 seconds to be published and may grow
	 * to 3 minutes.
	 */
	private final int MIN_DURATION = 3000;
	private final int MAX_DURATION = 180000;

	private Tape tape;
	private VolumeView volumeView;// 音量进度条
	private TapeProgress tapeProgress; // 录音实时进度条
	private TextView durationText;
	private ImageView btnTape, btnDelete, btnAudition;
	private View loadding;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tape);
		tape = new Tape(this, new OnTapeListener() {

			@Override
			public int getMinDuration() {
				return MIN_DURATION;
			}

			@Override
			public int getMaxDuration() {
				return MAX_DURATION;
			}

			@Override
			public void full() {
				handler.sendEmptyMessage(HANDLER_RECORD_FULL);
			}

			@Override
			public void recording(float progress) {
				handler.sendMessage(handler.obtainMessage(HANDLER_RECORDING, progress));
			}

			@Override
			public void auditioning(float progress, long perform, long totalDuration) {
				handler.sendMessage(handler.obtainMessage(HANDLER_AUDITIONING, (int) perform, (int) totalDuration, progress));
			}

			@Override
			public void auditionOver() {
				handler.sendEmptyMessage(HANDLER_AUDITION_OVER);
			}
		});
		final int screenWidthPixels = Public.getScreenWidthPixels(this);
		// top
		View top = findViewById(R.id.top);
		top.getLayoutParams().height = screenWidthPixels / 10;
		View close = top.findViewById(R.id.btn_close);
		close.setOnClickListener(onClickListener);
		// Centers the icon in the bar: on a 1080-pixel-wide screen the bar is 108 tall and the
		// icon 43, so top and bottom padding are 32 each. The width adds the fixed 35-pixel left
		// padding to the icon width.
		int padding = (screenWidthPixels / 10 - screenWidthPixels / 25) / 2;
		close.setPadding(35, padding, 0, padding);
		((RelativeLayout.LayoutParams) close.getLayoutParams()).width = screenWidthPixels / 25 + 35;
		TextView titleText = (TextView) top.findViewById(R.id.title);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		titleText.setText("录制音频");
		TextView publish = (TextView) top.findViewById(R.id.btn_publish);
		publish.setOnClickListener(onClickListener);
		publish.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		publish.setText("发表");
		((RelativeLayout.LayoutParams) publish.getLayoutParams()).rightMargin = 35;
		// content
		volumeView = (VolumeView)findViewById(R.id.audio_volume);
		volumeView.getLayoutParams().height = (int)(screenWidthPixels * 0.75);
		durationText = (TextView)findViewById(R.id.duration_text);
		durationText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.getTextSize(this, 0.06f, false));
		// Before recording, the text shows the whole allowed time; later it shows what remains.
		durationText.setText(QLStringUtils.generateTime(MAX_DURATION));
		((RelativeLayout.LayoutParams) durationText.getLayoutParams()).topMargin = 20;
		tapeProgress = (TapeProgress)findViewById(R.id.tape_progress);
		tapeProgress.setMinDuration(MIN_DURATION);
		tapeProgress.setMaxDuration(MAX_DURATION);
		// Passes Tape's own list, so the progress bar draws segments as they are added or removed.
		tapeProgress.setPCMFiles(tape.getPCMFiles());
		((RelativeLayout.LayoutParams) tapeProgress.getLayoutParams()).height = 18;
		// bottom
		View bottom = findViewById(R.id.bottom);
		bottom.getLayoutParams().height = screenWidthPixels / 2;
		btnDelete = (ImageView)bottom.findViewById(R.id.btn_delete);
		btnDelete.setOnClickListener(onClickListener);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) btnDelete.getLayoutParams();
		layoutParams.width = screenWidthPixels / 10;
		layoutParams.height = layoutParams.width;
		layoutParams.leftMargin = 40;
		btnTape = (ImageView)bottom.findViewById(R.id.btn_tape);
		// Returning false on ACTION_DOWN means this view gets no later events for that press. So
		// leaving delete mode, hitting the full limit or stopping a preview never starts a
		// recording, and the release does not call stop().
		btnTape.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (tapeProgress.isDelete()) {
						btnDelete.setImageResource(R.drawable.btn_tape_delete_default);
						tapeProgress.setDelete(false);
						return false;
					}
					if (tape.isFull(true)) {
						Toast.makeText(TapeActivity.this, "已达到录音最大时长", Toast.LENGTH_SHORT).show();
						return false;
					}
					if (tape.isAudition()) {
						tape.stop();
						return false;
					}
					// Delete and preview are hidden for the length of the press, so neither can be
					// tapped while a segment records.
					btnDelete.setVisibility(View.INVISIBLE);
					btnTape.setImageResource(R.drawable.btn_tape_record_pressed);
					btnAudition.setVisibility(View.INVISIBLE);
					tape.record();
					break;
				// Release or cancel ends the segment; stop() only sets state, and the recording
				// thread finishes writing and closes the file on its own.
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					btnDelete.setVisibility(View.VISIBLE);
					btnTape.setImageResource(R.drawable.btn_tape_record_default);
					btnAudition.setVisibility(View.VISIBLE);
					tape.stop();
					break;
				}
				return true;
			}
		});
		layoutParams = (RelativeLayout.LayoutParams) btnTape.getLayoutParams();
		layoutParams.width = screenWidthPixels / 5;
		layoutParams.height = layoutParams.width;
		btnAudition = (ImageView)bottom.findViewById(R.id.btn_audition);
		btnAudition.setOnClickListener(onClickListener);
		layoutParams = (RelativeLayout.LayoutParams) btnAudition.getLayoutParams();
		layoutParams.width = screenWidthPixels / 10;
		layoutParams.height = layoutParams.width;
		layoutParams.rightMargin = 40;
		// Loadding
		loadding = findViewById(R.id.loadding);
		layoutParams = (RelativeLayout.LayoutParams) loadding.findViewById(R.id.loadding_progress).getLayoutParams();
		layoutParams.width = screenWidthPixels / 5;
		layoutParams.height = layoutParams.width;
	}

	@Override
	protected void onDestroy() {
		// Stops only a preview; the PCM and RAW files are then deleted on a background thread.
		if (tape.isAudition()) {
			tape.stop();
		}
		tape.clearFolder();
		super.onDestroy();
	}

	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_close:
				finish();
				break;
			// The button toggles: a tap during a preview stops it, otherwise the volume history is
			// cleared and playback begins. The image returns to default in the handler once
			// auditionOver() arrives.
			case R.id.btn_audition:
				if (tape.isAudition()) {
					btnAudition.setImageResource(R.drawable.btn_tape_play_default);
					tape.stop();
				} else {
					volumeView.clearVolumes();
					btnDelete.setVisibility(View.INVISIBLE);
					btnAudition.setImageResource(R.drawable.btn_tape_play_pressed);
					tape.audition();
				}
				break;
			case R.id.btn_delete:
				// Delete takes two taps: the first puts tapeProgress into delete mode and shows
				// the pressed icon, and the second drops the last segment and refreshes the
				// remaining time. Pressing record in between cancels the mode.
				if (tapeProgress.isDelete()) {	// 删除逻辑
					if (tape.deleteLast()) {
						btnDelete.setVisibility(View.INVISIBLE);
						btnAudition.setVisibility(View.INVISIBLE);
					}
					btnDelete.setImageResource(R.drawable.btn_tape_delete_default);
					tapeProgress.setDelete(false);
					durationText.setText(QLStringUtils.generateTime(MAX_DURATION - tape.getDuration()));
				} else {
					btnDelete.setImageResource(R.drawable.btn_tape_delete_pressed);
					tapeProgress.setDelete(true);
				}
				break;
			case R.id.btn_publish:
				// isFull(false) checks the total against MIN_DURATION, so at least 3000 ms must be
				// recorded.
				if(!tape.isFull(false)) {
					Toast.makeText(TapeActivity.this, "请录制最短3秒的音频", Toast.LENGTH_SHORT).show();
					return;
				}
				// A running preview is stopped before conversion joins the segment files on its
				// own thread.
				if (tape.isAudition()) {
					tape.stop();
				}
				Toast.makeText(TapeActivity.this, "开始转换音频，请稍后！", Toast.LENGTH_SHORT).show();
				loadding.setVisibility(View.VISIBLE);
				// complete() runs on Tape's conversion thread, so view changes are posted to the
				// UI thread.
				tape.conversionMP3(new OnConversionListener() {
					@Override
					public void complete(boolean b, String path) {
						if(b) {
							loadding.post(new Runnable() {
								@Override
								public void run() {
									loadding.setVisibility(View.INVISIBLE);
								}
							});
							Intent intent = new Intent(TapeActivity.this, MediaSelfEditActivity.class);
							intent.putExtra("path", path);
							startActivity(intent);
						} else {
							loadding.post(new Runnable() {
								@Override
								public void run() {
									loadding.setVisibility(View.INVISIBLE);
									Toast.makeText(TapeActivity.this, "格式转换失败！", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				});
				break;
			default: break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While recording, every key, including back, is consumed so the screen cannot close
		// mid-segment.
		if (tape.isRecord()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private final int HANDLER_RECORDING = 0;
	private final int HANDLER_RECORD_FULL = 1;
	private final int HANDLER_AUDITIONING = 2;
	private final int HANDLER_AUDITION_OVER = 3;
	/**
	 * Runs on the thread that created the activity, so the view updates from Tape callbacks happen
	 * there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_RECORDING: // 录制中
				volumeView.addVolume((Float) msg.obj);
				durationText.setText(QLStringUtils.generateTime(MAX_DURATION - tape.getDuration()));
				break;
			case HANDLER_RECORD_FULL: // 录制已达到最大值
				Toast.makeText(TapeActivity.this, "已达到录音最大时长", Toast.LENGTH_SHORT).show();
				btnTape.setImageResource(R.drawable.btn_tape_record_default);
				break;
			case HANDLER_AUDITIONING: // 试听中
				volumeView.addVolume((Float) msg.obj);
				// arg1 and arg2 carry the elapsed and total milliseconds, cast to int when the
				// message was built.
				durationText.setText(QLStringUtils.generateTime(msg.arg1) + "/" + QLStringUtils.generateTime(msg.arg2));
				break;
			case HANDLER_AUDITION_OVER: // 试听已结束
				btnDelete.setVisibility(View.VISIBLE);
				volumeView.clearVolumes();
				durationText.setText(QLStringUtils.generateTime(MAX_DURATION - tape.getDuration()));
				btnAudition.setImageResource(R.drawable.btn_tape_play_default);
				break;
			default: break;
			}
		}
	};
}
