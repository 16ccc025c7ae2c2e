/*
 * Names the columns of the download task table that SQLHelper creates and DownloadHelper reads and
 * writes. Through BaseColumns it also inherits _ID, which matches the table's "_id" primary key.
 */
package smc.ng.data.downloader.db;

import android.provider.BaseColumns;

public final class DownloadKey implements BaseColumns{

		public static final String KEY_UUID = "uuid";
		
		public static final String KEY_URL = "url";
		
		public static final String KEY_IMGURL = "imgurl";
		
		public static final String KEY_DIRECTORY = "directory";
		
		public static final String KEY_LABEL = "label";
		
		public static final String KEY_CONTENT_TYPE = "contenttype";
	
		public static final String KEY_VIDEO_ID = "videoid";
		
		public static final String KEY_FILE_NAME = "filename";
		
		/**
		 * Holds the text "true" or "false", not a number.
		 */
		public static final String KEY_ISFINISHED = "isfinished";
		
		public static final String KEY_SIZE = "size";
		
		public static final String KEY_CUR_LENGTH = "curlength";
		
		public static final String KEY_TYPE = "type";
		
		/**
		 * Holds the request headers as JSON object text.
		 */
		public static final String KEY_HEADER_DATA = "header";
}
