/*
 * File helpers for size text, external-storage capacity, file creation, extensions taken from URLs
 * or names, and text read and write. writeStringToFile builds on createFile, and getFileExtension
 * runs the URL parser on a bare file name.
 */
package com.ng.custom.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;

/**
 * 文件工具
 */
public class QLFileUtil {

	/**
	 * 文件大小格式化 B/KB/MB/GB
	 */
	public static String FormetFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		// Each unit is 1024 of the one below, so 1536 gives 1.50KB and 1048576 gives 1.00MB;
		// anything under 1024 stays in whole bytes.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024d) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024d * 1024)) + "MB";
		} else {
			return df.format(size / (1024d * 1024 * 1024)) + "GB";
		}
	}

	/**
	 * 显示文件大小
	 */
	public static String showFileSize(long size) {
		return FormetFileSize(size);
	}

	/**
	 * 外部存储总大小
	 */
	public static long getTotalExternalMemorySize() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Block count times block size, computed in long arithmetic so large volumes don't
		// overflow.
		return stat.getBlockCountLong() * stat.getBlockSizeLong();
	}

	/**
	 * 外部存储可用大小
	 */
	public static long getAvailableExternalMemorySize() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}

	/**
	 * 创建文件；已存在时保留（下载按已有长度续传）
	 *
	 * @param mkdirs
	 *            是否创建父目录
	 */
	public static boolean createFile(File file, boolean mkdirs) throws IOException {
		if (file.exists()) {
			// Also true when the path is an existing directory, since exists() doesn't tell the
			// two apart.
			return true;
		}
		File parent = file.getParentFile();
		if (mkdirs && parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		// Without mkdirs, or if creating the parent failed, a missing parent makes createNewFile
		// throw IOException.
		return file.createNewFile();
	}

	/**
	 * 获取url中文件的扩展名(不含点)，没有返回null
	 */
	public static String getUrlDownExtension(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		int end = url.length();
		int index = url.indexOf('?');
		if (index != -1) {
			end = index;
		}
		index = url.indexOf('#');
		if (index != -1 && index < end) {
			end = index;
		}
		String path = url.substring(0, end);
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		if (dot == -1 || dot == name.length() - 1) {
			return null;
		}
		return name.substring(dot + 1);
	}

	/**
	 * 读取 assets 中的文本文件，lineBreak 时保留换行；失败返回 ""
	 */
	public static String getFromAssets(Context context, String fileName, boolean lineBreak) {
		StringBuilder result = new StringBuilder();
		try {
			// Any IOException ends reading, so a missing asset gives "" and a failure midway keeps
			// the lines read so far.
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				result.append(line);
				if (lineBreak) {
					result.append('\n');
				}
			}
			reader.close();
		} catch (IOException e) {
		}
		return result.toString();
	}

	/**
	 * 文本写入文件（覆盖）
	 */
	public static boolean writeStringToFile(String filePath, String content) {
		try {
			File file = new File(filePath);
			// The stream truncates an existing file, so content replaces it; any IOException,
			// including one from createFile, returns false.
			createFile(file, true);
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(content.getBytes("UTF-8"));
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 获取文件的扩展名(不含点)，没有返回null
	 */
	public static String getFileExtension(File file) {
		return getUrlDownExtension(file.getName());
	}
}
