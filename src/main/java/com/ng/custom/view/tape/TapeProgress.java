package com.ng.custom.view.tape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import smc.ng.activity.tape.PCMFile;

/**
 * 录音进度条：已录片段、片段分隔、最短时长标记；删除模式下高亮最后一段
 */
public class TapeProgress extends View {

	private int minDuration, maxDuration;
	private ArrayList<PCMFile> pcmFiles;
	private boolean delete;
	private Paint paint;

	public TapeProgress(Context context) {
		this(context, null);
	}

	public TapeProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	public void setMinDuration(int minDuration) {
		this.minDuration = minDuration;
		invalidate();
	}

	public void setMaxDuration(int maxDuration) {
		this.maxDuration = maxDuration;
		invalidate();
	}

	public void setPCMFiles(ArrayList<PCMFile> pcmFiles) {
		this.pcmFiles = pcmFiles;
		invalidate();
	}

	public boolean isDelete() {
		return delete;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth(), height = getHeight();
		canvas.drawColor(0xFF333333);
		if (maxDuration <= 0) {
			return;
		}
		float unit = width * 1f / maxDuration;
		long start = 0;
		if (pcmFiles != null) {
			int size = pcmFiles.size();
			for (int i = 0; i < size; i++) {
				long end = Math.min(pcmFiles.get(i).getEnd(), maxDuration);
				paint.setColor(delete && i == size - 1 ? Color.RED : 0xFFFFAA00);
				canvas.drawRect(start * unit, 0, end * unit, height, paint);
				// 片段之间的分隔线
				paint.setColor(Color.WHITE);
				canvas.drawRect(end * unit - 2, 0, end * unit, height, paint);
				start = end;
			}
		}
		// 最短时长标记
		paint.setColor(Color.WHITE);
		float min = minDuration * unit;
		canvas.drawRect(min, 0, min + 2, height, paint);
		// 录制中不断刷新
		postInvalidateDelayed(100);
	}
}
