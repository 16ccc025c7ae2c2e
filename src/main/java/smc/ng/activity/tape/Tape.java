/*
 * Records microphone audio as 16-bit mono PCM at 8000 Hz into a list of segment files, plays the
 * segments back joined, and converts the joined data to MP3. record() appends a segment entry and
 * starts a worker thread that streams samples into that segment's file. audition() plays a
 * concatenated copy on another thread, and conversionMP3() joins and encodes on a third. The
 * volatile state field is shared by these threads: stop() sets it to idle, which ends whichever
 * read or write loop is running. Level, progress and end events reach the OnTapeListener from the
 * worker threads.
 */
package smc.ng.activity.tape;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Environment;
import android.text.TextUtils;

import com.pocketdigi.utils.FLameUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class Tape {
	private final int STATE_IDLE = 0; // 空闲
	private final int STATE_RECORDING = 1;// 录音
	private final int STATE_AUDITIONING = 2; // 试听
	private final int SAMPLE_RATE_IN_HZ = 8000; // 采样频率
	private final int CHANNELS = 1;	//录音音道

	/**
	 * The three folders sit under the external storage cache path built in the constructor: PCM
	 * holds one file per segment, RAW holds joined copies and MP3 holds encoded output.
	 */
	private final String PCM_FOLDER; // pcm存储目录
	private final String RAW_FOLDER; // raw存储目录
	private final String MP3_FOLDER; // mp3存储目录

	private int bufferSizeInBytes;// 最小录音缓冲区大小
	private int bufferSizeOutBytes;// 最小播放缓冲区大小
	/**
	 * Number of shorts returned by the first successful read of any recording; it is set once and
	 * then reused as the chunk size when playing back.
	 */
	private int recordSize; // 录音大小
	/**
	 * Written by the UI thread through stop() and by the worker threads; volatile so each loop
	 * sees a change on its next check.
	 */
	private volatile int state;

	/**
	 * Segments in recording order; each entry's file lives in PCM_FOLDER under the entry's name.
	 */
	private ArrayList<PCMFile> pcmFiles; // 存储音频文件集合
	private OnTapeListener onTapeListener;

	public Tape(Context context, OnTapeListener onTapeListener) {
		String folder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/android/data/" + context.getPackageName() + "/cache/tape/";
		PCM_FOLDER = folder + "pcm";
		RAW_FOLDER = folder + "raw";
		MP3_FOLDER = folder + "mp3";
		File file = new File(PCM_FOLDER);
		if (!file.exists()) {
			file.mkdirs();
		}
		file = new File(RAW_FOLDER);
		if (!file.exists()) {
			file.mkdirs();
		}
		file = new File(MP3_FOLDER);
		if (!file.exists()) {
			file.mkdirs();
		}
		this.onTapeListener = onTapeListener;
		// 获取最小缓存区
		bufferSizeInBytes = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		bufferSizeOutBytes = AudioTrack.getMinBufferSize(SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		pcmFiles = new ArrayList<PCMFile>();
	}

	/**
	 * Each new segment starts at the previous segment's end, or at 0 for the first, so the last
	 * entry's getEnd() is read elsewhere as the total recorded length. The entry is added before
	 * the thread starts because the runnable takes the last list element as its target.
	 */
	public void record() {
		if (pcmFiles.isEmpty()) {
			pcmFiles.add(new PCMFile(System.currentTimeMillis() + ".pcm", 0L));
		} else {
			pcmFiles.add(new PCMFile(System.currentTimeMillis() + ".pcm", pcmFiles.get(pcmFiles.size() - 1).getEnd()));
		}
		new Thread(audioRecordRunnable).start();
	}

	public void audition() {
		new Thread(audioTrackRunnable).start();
	}

	public void stop() {
		state = STATE_IDLE;
	}

	/**
	 * Streams microphone samples into the newest segment file until state leaves STATE_RECORDING,
	 * either through stop() or by reaching the listener's maximum duration.
	 */
	private Runnable audioRecordRunnable = new Runnable() {
		@SuppressWarnings("resource")
		@Override
		public void run() {
			state = STATE_RECORDING;
			AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
					bufferSizeInBytes);
			audioRecord.startRecording();

			PCMFile pcmFile = pcmFiles.get(pcmFiles.size() - 1);
			DataOutputStream dos = null;
			try {
				File f = new File(PCM_FOLDER, pcmFile.getName());
				if (f.exists()) {
					f.delete();
				}
				dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(f)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If the file could not be opened, the recorder is released and the empty segment is
			// dropped, so the list keeps only segments that have files.
			if (dos == null) {
				state = STATE_IDLE;
				audioRecord.stop();
				audioRecord.release();
				pcmFiles.remove(pcmFile);
				return;
			}
			int readSize;
			short[] buffer = new short[bufferSizeInBytes];// 定义缓冲
			// Segment duration is measured in wall-clock milliseconds from here, not from the
			// number of samples written.
			long offset = System.currentTimeMillis();
			while (STATE_RECORDING == state) {
				readSize = audioRecord.read(buffer, 0, bufferSizeInBytes);
				if (recordSize == 0 && readSize > 0) {// 初始化录音大小
					recordSize = readSize;
				}
				if (onTapeListener != null) {
					// Level is ten times log10 of the mean squared sample, divided by 100: a mean
					// square of 1,000,000 gives log10 of 6, so 60, reported as 0.6.
					long volume = 0;
					for (int i = 0; i < readSize; i++) { // 累加采样平方
						volume += buffer[i] * buffer[i];
					}
					onTapeListener.recording((float) (Math.log10((double) volume / readSize) * 10 / 100.0));	//计算分贝
				}
				if (AudioRecord.ERROR_INVALID_OPERATION != readSize) {
					if (dos != null) {
						try {
							pcmFile.setDuration((int) (System.currentTimeMillis() - offset));
							if (onTapeListener != null) {
								// Once the segment's end reaches the maximum, state goes idle so
								// the loop exits after this buffer is written, and full() tells
								// the listener.
								if (pcmFile.getEnd() >= onTapeListener.getMaxDuration()) {
									state = STATE_IDLE;
									onTapeListener.full();
								}
							}
							// writeShort stores each sample high byte first; playback reads them
							// back with readShort in the same order.
							for (int i = 0; i < readSize; i++) { // 录音输出文件
								dos.writeShort(buffer[i]);
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			audioRecord.stop();
			audioRecord.release();
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The segment is marked complete only after its stream is closed, which is what
			// isPCMFilesWrited() checks.
			pcmFile.setWrited(true);
		}
	};

	/**
	 * Plays the joined segments in chunks of recordSize samples until end of file or until state
	 * leaves STATE_AUDITIONING, reporting level, elapsed wall-clock time and the total length
	 * after each chunk.
	 */
	private Runnable audioTrackRunnable = new Runnable() {
		@Override
		public void run() {
			state = STATE_AUDITIONING;
			AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
					bufferSizeOutBytes, AudioTrack.MODE_STREAM);
			audioTrack.play();
			DataInputStream dis = null;
			try {
				dis = new DataInputStream(new BufferedInputStream(new FileInputStream(merge())));
				int len = 0;
				boolean hasMore = true;
				short[] buffer = new short[recordSize];
				long offset = System.currentTimeMillis();
				// The total shown to the listener is the last segment's end, the same value
				// getDuration() returns.
				long end = pcmFiles.get(pcmFiles.size() - 1).getEnd();
				do {
					try {
						for (len = 0; len < recordSize; len++) {
							buffer[len] = dis.readShort();
						}
					} catch (EOFException e) {
						// On end of file the samples read so far are still written and reported,
						// and then the loop ends.
						hasMore = false;
					}
					audioTrack.write(buffer, 0, len);
					if (onTapeListener != null) {
						if (len > 0) {
							long volume = 0;
							for (int i = 0; i < len; i++) {
								volume += buffer[i] * buffer[i];
							}
							onTapeListener.auditioning((float) (Math.log10((double) volume / len) * 10 / 100.0), System.currentTimeMillis() - offset, end);	//计算分贝
						}
						// auditionOver() is sent on the final pass, whether the file ran out or
						// stop() was called.
						if (!hasMore || state == STATE_IDLE) {
							onTapeListener.auditionOver();
						}
					}
				} while (hasMore && STATE_AUDITIONING == state);
				dis.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Returns to idle and releases the track whether playback ended normally or
				// merge() or reading threw.
				state = STATE_IDLE;
				closeQuietly(dis);
				audioTrack.pause();
				audioTrack.stop();
				audioTrack.release();
			}
		}
	};

	// 合并音频
	private String merge() {
		// With an empty list isPCMFilesWrited() is true, so null comes back when there is no
		// segment or when joining the segments fails.
		if (pcmFiles.isEmpty() && isPCMFilesWrited()) {
			return null;
		}
		// Each join writes a new timestamped file, so earlier joined copies stay until
		// clearFolder() runs.
		File outComplete = new File(RAW_FOLDER, System.currentTimeMillis() + ".raw");
		if (outComplete.exists()) { // 如果以前有了就删除掉
			outComplete.delete();
		}
		int size = pcmFiles.size();
		OutputStream outputStream = null;
		InputStream inputStream = null;
		try {
			byte[] buf = new byte[4096]; // Buffer to hold data
			outputStream = new BufferedOutputStream(new FileOutputStream(outComplete));
			// Segment files are copied byte for byte in list order, so the joined file is one
			// continuous sample stream.
			for (int i = 0; i < size; i++) { // Loop through files, connect them
				inputStream = new BufferedInputStream(new FileInputStream(new File(PCM_FOLDER, pcmFiles.get(i).getName())));
				int byteRead = inputStream.read(buf);
				while (byteRead != -1) {
					outputStream.write(buf, 0, byteRead);
					byteRead = inputStream.read(buf);
				}
				inputStream.close();
				inputStream = null;
			}
			outputStream.close();
			outputStream = null;
		} catch (FileNotFoundException e) {
			System.out.println("File not found " + e);
			return null;
		} catch (IOException e) {
			System.out.println("Exception while reading the file " + e);
			return null;
		} finally {
			closeQuietly(inputStream);
			closeQuietly(outputStream);
		}
		return outComplete.getAbsolutePath();
	}

	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// 是否文件音频都写入了
	public boolean isPCMFilesWrited() {
		for (PCMFile pcmFile : pcmFiles) {
			if (!pcmFile.isWrited()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Removes only the list entry; its PCM file stays on disk until clearFolder(). Returns true
	 * when no segment is left, which the caller uses to hide its buttons.
	 */
	public boolean deleteLast() {
		if (!pcmFiles.isEmpty()) {
			pcmFiles.remove(pcmFiles.size() - 1);
		}
		return pcmFiles.isEmpty();
	}

	/**
	 * Runs on a new thread, so the listener is called on that thread. An empty or null joined path
	 * reports failure with no path; otherwise the listener gets raw2mp3's result and the chosen
	 * MP3 path.
	 */
	public void conversionMP3(final OnConversionListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				FLameUtils flameUtils = new FLameUtils(CHANNELS, SAMPLE_RATE_IN_HZ, 96);
				String rawFile = merge();
				if (TextUtils.isEmpty(rawFile)) {
					if (listener != null) {
						listener.complete(false, null);
					}
				} else {
					String path = MP3_FOLDER + "/" + System.currentTimeMillis() + ".mp3";
					if (listener != null) {
						listener.complete(flameUtils.raw2mp3(rawFile, path), path);
					} else {
						flameUtils.raw2mp3(rawFile, path);
					}
				}
			}
		}).start();
	}

	/**
	 * Returns the live list, not a copy, so a holder sees segments as they are added and removed
	 * here.
	 */
	public ArrayList<PCMFile> getPCMFiles() {
		return pcmFiles;
	}

	/**
	 * Each file in the PCM and RAW folders is deleted inside the filter, and returning false keeps
	 * the listed array empty. Files in the MP3 folder are left in place.
	 */
	public void clearFolder() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File pcm = new File(PCM_FOLDER);
				pcm.listFiles(new FileFilter() {
					@Override
					public boolean accept(File pathname) {
						pathname.delete();
						return false;
					}
				});
				File mp3 = new File(RAW_FOLDER);
				mp3.listFiles(new FileFilter() {
					@Override
					public boolean accept(File pathname) {
						pathname.delete();
						return false;
					}
				});
			}
		}).start();
	}

	/**
	 * true compares the total against the maximum, false against the minimum; with no listener or
	 * no segment the answer is false.
	 */
	public boolean isFull(boolean isFullMax) {
		if (onTapeListener != null && !pcmFiles.isEmpty()) {
			if (isFullMax) {
				return pcmFiles.get(pcmFiles.size() - 1).getEnd() >= onTapeListener.getMaxDuration();
			} else {
				return pcmFiles.get(pcmFiles.size() - 1).getEnd() >= onTapeListener.getMinDuration();
			}
		}
		return false;
	}

	public long getDuration() {
		return pcmFiles.isEmpty() ? 0 : pcmFiles.get(pcmFiles.size() - 1).getEnd();
	}

	public boolean isRecord() {
		return STATE_RECORDING == state;
	}

	public boolean isAudition() {
		return STATE_AUDITIONING == state;
	}

	public interface OnTapeListener {
		public int getMinDuration(); // 获取最小audio时间长度

		public int getMaxDuration(); // 获取最大audio时间长度

		public void recording(float progress); // 录制更新

		public void full(); // 已达到录制最大值

		public void auditioning(float progress, long perform, long durationTotal); // 试听更新

		public void auditionOver(); // 试听结束
	}

	public interface OnConversionListener {
		public void complete(boolean b, String path); // 是否转换成功，路径
	}
}
