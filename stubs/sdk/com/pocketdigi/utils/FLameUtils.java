// Stand-in for the pocketdigi FLameUtils (LAME over JNI): encodes raw 16-bit big-endian PCM (as Tape writes it with DataOutputStream) to MP3 with the pure-Java jump3r encoder.
package com.pocketdigi.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;

import de.sciss.jump3r.lowlevel.LameEncoder;

public class FLameUtils {

	private int numChannels;
	private int sampleRate;
	private int bitRate;

	/**
	 * @param numChannels 声道数
	 * @param sampleRate  采样率
	 * @param bitRate     MP3码率(kbps)
	 */
	public FLameUtils(int numChannels, int sampleRate, int bitRate) {
		this.numChannels = numChannels;
		this.sampleRate = sampleRate;
		this.bitRate = bitRate;
	}

	/**
	 * 把PCM文件转成MP3文件
	 *
	 * @return 是否成功
	 */
	public boolean raw2mp3(String rawPath, String mp3Path) {
		InputStream in = null;
		OutputStream out = null;
		LameEncoder encoder = null;
		try {
			AudioFormat format = new AudioFormat(sampleRate, 16, numChannels, true, true); // Tape 用 DataOutputStream.writeShort 写：高字节在前
			encoder = new LameEncoder(format, bitRate,
					numChannels == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO,
					LameEncoder.QUALITY_MIDDLE, false);
			in = new BufferedInputStream(new FileInputStream(rawPath));
			out = new BufferedOutputStream(new FileOutputStream(mp3Path));
			byte[] pcm = new byte[encoder.getPCMBufferSize()];
			byte[] mp3 = new byte[encoder.getMP3BufferSize()];
			int len;
			while ((len = readFully(in, pcm)) > 0) {
				// 末尾不满一个采样的字节丢掉
				len -= len % (2 * numChannels);
				if (len == 0) {
					break;
				}
				int n = encoder.encodeBuffer(pcm, 0, len, mp3);
				out.write(mp3, 0, n);
			}
			int n = encoder.encodeFinish(mp3);
			out.write(mp3, 0, n);
			out.flush();
			return true;
		} catch (Throwable e) {
			// 包括没有javax.sound的运行环境
			e.printStackTrace();
			return false;
		} finally {
			if (encoder != null) {
				encoder.close();
			}
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 读满缓冲（文件末尾除外），让每次送给编码器的都是完整的采样
	 */
	private static int readFully(InputStream in, byte[] buffer) throws java.io.IOException {
		int total = 0;
		int n;
		while (total < buffer.length && (n = in.read(buffer, total, buffer.length - total)) > 0) {
			total += n;
		}
		return total;
	}
}
