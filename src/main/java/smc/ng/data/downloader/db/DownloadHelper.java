/*
 * Stores download tasks in SQLite and rebuilds Downloader objects from the stored rows. There is
 * one instance, and it gets its SQLHelper through the application context. The insert method
 * writes a new task's fixed details, and update later writes only its progress, size, finished
 * flag and headers, matched by UUID. Every lookup goes through query, which sets the restored
 * length as both preLength and curLength. It also forces the state to paused, so a task loaded
 * after a restart waits to be resumed.
 */
package smc.ng.data.downloader.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ng.custom.util.debug.QLLog;

import java.util.ArrayList;

import smc.ng.AndroidFactory;
import smc.ng.data.downloader.core.Downloader;

public class DownloadHelper {
	
	private static final String TAG = "DownloadHelper";
	
	private static DownloadHelper instance = null;
	private SQLHelper helper = null;
	
	public static synchronized DownloadHelper getInstance(){
		if(instance==null){
			instance = new DownloadHelper();
		}
		
		return instance;
	}
	
	private DownloadHelper(){
		helper = SQLHelper.getInstance(AndroidFactory.getApplicationContext());
	}

	/**
	 * Returns the new row id, or -1 when SQLite rejects the insert.
	 */
	public long insert(Downloader downloadTask) {
		
		QLLog.i(TAG, "insert to db:"+downloadTask);
		
		SQLiteDatabase db = helper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put(DownloadKey.KEY_UUID, downloadTask.getUUID());
		values.put(DownloadKey.KEY_URL, downloadTask.getResourceUrl());
		values.put(DownloadKey.KEY_IMGURL, downloadTask.getImgUrl());
		values.put(DownloadKey.KEY_LABEL, downloadTask.getLabel());
		values.put(DownloadKey.KEY_CONTENT_TYPE, downloadTask.getContentType());
		values.put(DownloadKey.KEY_VIDEO_ID, downloadTask.getVideoId());
		values.put(DownloadKey.KEY_FILE_NAME, downloadTask.getFileName());
		values.put(DownloadKey.KEY_DIRECTORY, downloadTask.getFileDirectory());
		// The finished flag is kept as the text "true"/"false" and read back with
		// Boolean.parseBoolean. A new row always starts as "false", and curlength is not written
		// at this point.
		values.put(DownloadKey.KEY_ISFINISHED, "false");
		values.put(DownloadKey.KEY_SIZE, downloadTask.getSize());
		// The type column is written only when a type is set, so an empty type stays null in the
		// row.
		if (!TextUtils.isEmpty(downloadTask.getType()) ) {
			values.put(DownloadKey.KEY_TYPE, downloadTask.getType());	
		}
		// Headers are saved as a JSON object, or "{}" when the task has none.
		values.put(DownloadKey.KEY_HEADER_DATA, HeaderTool.buildRequestProperty(downloadTask.getConnProperties()));
		return db.insert(SQLHelper.TABLE_DOWNLOAD_TASK, null, values);
	}


	/**
	 * 更新下载信息
	 */
	public synchronized void update(Downloader downloadTask) {
		
		QLLog.i(TAG, "update db:"+downloadTask.toString());
		
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Writes the combined result of isFinished(), so the flag saved is true only when the
		// length check also passes.
		values.put(DownloadKey.KEY_ISFINISHED, ""+downloadTask.isFinished());
		values.put(DownloadKey.KEY_SIZE, downloadTask.getSize());
		values.put(DownloadKey.KEY_CUR_LENGTH, downloadTask.getCurLength());
		values.put(DownloadKey.KEY_HEADER_DATA, HeaderTool.buildRequestProperty(downloadTask.getConnProperties()));
		try {
			// Rows are matched by UUID, so a task must have been inserted with the same UUID for
			// this to take effect.
			int rows = db.update(SQLHelper.TABLE_DOWNLOAD_TASK, values, DownloadKey.KEY_UUID+" = ? ", new String[]{""+downloadTask.getUUID()});
			QLLog.i(TAG, rows +"rows affected");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	public void delete(Downloader downloadTask) {
		
		QLLog.i(TAG, "deleteDownloadTask from db ");
				
		SQLiteDatabase db = helper.getWritableDatabase();
		// Removes the row only; the downloaded file on disk is not touched here.
		int rows = db.delete(SQLHelper.TABLE_DOWNLOAD_TASK, DownloadKey.KEY_UUID+"=?", new String[] {downloadTask.getUUID()});
		
		QLLog.i(TAG, rows +"rows deleted");
		
		return;
	}
	public ArrayList<Downloader> query(String selection, String[] selectionArgs) {
		
		QLLog.i(TAG, "queryAllDownloadTask from db");
		
		SQLiteDatabase db = helper.getReadableDatabase();
		// A null selection returns every row, in the order SQLite gives them.
		Cursor cursor = db.query(SQLHelper.TABLE_DOWNLOAD_TASK, 
								 null, 
								 selection, 
								 selectionArgs, 
								 null, null,
								 null);
		ArrayList<Downloader> results = new ArrayList<Downloader>();
		try {
			
			while (cursor.moveToNext()) {
				String uuid     = cursor.getString(cursor.getColumnIndex(DownloadKey.KEY_UUID));
				String url  	= cursor.getString(cursor.getColumnIndex(DownloadKey.KEY_URL));
				String imgUrl  	= cursor.getString(cursor.getColumnIndex(DownloadKey.KEY_IMGURL));
				String directory= cursor.getString(cursor.getColumnIndex(DownloadKey.KEY_DIRECTORY));
				String label    = cursor.getString(cursor.getColumnIndex(DownloadKey.KEY_LABEL));
				int contentType = cursor.getInt(cursor.getColumnIndex(DownloadKey.KEY_CONTENT_TYPE));
				int videoId 	= cursor.getInt(cursor.getColumnIndex(DownloadKey.KEY_VIDEO_ID));
				String fileName = cursor.getString(cursor.getColumnIndex(DownloadKey.KEY_FILE_NAME));
				boolean isFinished = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(DownloadKey.KEY_ISFINISHED)));
				int size 		= cursor.getInt(cursor.getColumnIndex(DownloadKey.KEY_SIZE));
				String type  	= cursor.getString(cursor.getColumnIndex(DownloadKey.KEY_TYPE));
				
				Downloader downloader = new Downloader(url, uuid, label, imgUrl, directory, fileName );
				downloader.setContentType(contentType);
				downloader.setVideoId(videoId);
				downloader.setSize(size);
				downloader.setFinished(isFinished);
				
				downloader.setType(type);
				
				int curLength = cursor.getInt(cursor.getColumnIndex(DownloadKey.KEY_CUR_LENGTH));
				String headerData = cursor.getString(cursor.getColumnIndex(DownloadKey.KEY_HEADER_DATA));
				
				downloader.setPreLength(curLength);
				downloader.setCurLength(curLength);
				
				HeaderTool.parseRequestProperty(downloader, headerData);
				
				// Restored tasks always start paused, whatever state they had before the app
				// exited.
				downloader.setState(Downloader.STATE_PAUSED);
				
				QLLog.i(TAG, "get task from db:"+downloader);
				
				results.add(downloader);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// The cursor is closed on both the normal path and the error path.
			cursor.close();			
		}
		
		return results;
	}
	
	public boolean isDownloading(String url){
		boolean result = false;
		if (!TextUtils.isEmpty(url)) {
			// True for any stored row with this URL, whether finished or not. An empty URL gives
			// false without a query.
			ArrayList<Downloader> queryResult = query(DownloadKey.KEY_URL + "=?", new String[]{url});
			if (queryResult != null && !queryResult.isEmpty()) {
				result = true;
			}
		}
		return result;
	}
	
	public boolean isDownloading(int contentType, int contentId){
		// The content id is matched against the videoid column; both numbers are passed as text
		// arguments.
		ArrayList<Downloader> queryResult = query(DownloadKey.KEY_CONTENT_TYPE + "=? and " + DownloadKey.KEY_VIDEO_ID + "=?", new String[]{""+contentType, ""+contentId});
		return queryResult != null && !queryResult.isEmpty();
	}

	public Downloader isFinished(String url){		
		Downloader downloader = null;
		if (!TextUtils.isEmpty(url)) {
			ArrayList<Downloader> queryResult = query(DownloadKey.KEY_URL + "=?", new String[]{url});
			if (queryResult!=null && !queryResult.isEmpty()){
				// Only the first matching row is checked. A row that has not finished makes the
				// result null, just like a URL that was never stored.
				downloader = queryResult.get(0);
				if (!downloader.isFinished()) {
					downloader=null;
				}
			}
		}
		return downloader;
	}
	
	public Downloader isFinished(int contentType, int contentId){
		Downloader downloader = null;
		ArrayList<Downloader> queryResult = query(DownloadKey.KEY_CONTENT_TYPE + "=? and " + DownloadKey.KEY_VIDEO_ID + "=?", new String[]{""+contentType, ""+contentId});
		if (queryResult!=null && !queryResult.isEmpty()){
			downloader = queryResult.get(0);
			if (!downloader.isFinished()) {
				downloader = null;
			}
		}
		return downloader;
	}

}
