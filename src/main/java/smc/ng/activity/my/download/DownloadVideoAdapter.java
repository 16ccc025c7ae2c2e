/*
 * Binds the download manager's task list to list rows, one row per entry of the resource list
 * passed to setDatas; the completed list is stored alongside it. getView builds each row once,
 * keeps its child views in a string-keyed map set as the row's tag, and on every bind shows the
 * selection tick in delete mode, the thumbnail, sizes, progress and a status text chosen by task
 * state. While binding it also records the last task drawn as downloading, which the activity
 * reads to pause that task on mobile data.
 */
package smc.ng.activity.my.download;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ng.custom.util.QLFileUtil;
import com.ng.custom.util.image.QLAsyncImage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import smc.ng.data.Public;
import smc.ng.data.Publics;
import smc.ng.data.downloader.core.DownloadManager;
import smc.ng.data.downloader.core.Downloader;
import smc.ng.yuetv.a.R;

public class DownloadVideoAdapter extends BaseAdapter {

	/**
	 * Both lists start empty so getCount returns 0 before setDatas is called.
	 */
	private ArrayList<Downloader> downloadingTaskes = new ArrayList<>();
	private ArrayList<Downloader> completedTaskes = new ArrayList<>();
	private Context context;
	private QLAsyncImage asyncImage;
	private DownloadManager downloadMgr;
	/**
	 * Used to scale the progress bar height.
	 */
	private final int width;//屏幕的宽度
	/**
	 * True while the activity is in edit mode; rows then show a selection tick.
	 */
	private boolean delete;

	/**
	 * Set during binding to the last task drawn in state 1 or 2, and kept until another such row
	 * is bound.
	 */
	private Downloader currentDownloader;

	public DownloadVideoAdapter(Context context, QLAsyncImage asyncImage) {
		this.context = context;
		this.asyncImage = asyncImage;
		this.width = Public.getScreenWidthPixels(context);
	}

	/**
	 * Stores the given list objects, not copies, and redraws, so rows and positions follow
	 * whatever the manager later does to the resource list.
	 */
	public void setDatas(DownloadManager downloadMgr, ArrayList<Downloader> downloadingTaskes,
	                     ArrayList<Downloader> completedTaskes) {
		this.downloadingTaskes = downloadingTaskes;
		this.completedTaskes = completedTaskes;
		this.downloadMgr = downloadMgr;
		notifyDataSetChanged();
	}

	public boolean isDelete() {
		return delete;
	}

	/**
	 * Redraws so every row shows or hides its tick at once.
	 */
	public void setDelete(boolean delete) {
		this.delete = delete;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return downloadingTaskes.size();
	}

	@Override
	public Downloader getItem(int position) {
		return downloadingTaskes.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String, View> holder = null;
		// A recycled view is reused only if it carries the holder map; otherwise a fresh row is
		// inflated and its paddings, text sizes and bar height are set once.
		if (convertView == null || (holder = (HashMap<String, View>) convertView.getTag()) == null) {
			convertView = View.inflate(context, R.layout.item_download_video, null);

			convertView.setPadding(20, 20, 20, 20);
			// 勾选
			View check_iv = convertView.findViewById(R.id.check_iv);
			check_iv.setPadding(0, 0, 20, 0);
			View textPanel = convertView.findViewById(R.id.text_panel);
			LinearLayout.LayoutParams textPanelParams = (LinearLayout.LayoutParams) textPanel.getLayoutParams();
			textPanelParams.leftMargin = 30;
			TextView name_tv = (TextView) convertView.findViewById(R.id.name_tv);
			name_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
			TextView fileSize = (TextView) convertView.findViewById(R.id.file_size);
			fileSize.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26px);
			TextView status_tv = (TextView) convertView.findViewById(R.id.status_tv);
			status_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26px);

			ProgressBar pb_progress_bar = (ProgressBar) convertView.findViewById(R.id.pb_progress_bar);
			LayoutParams params = pb_progress_bar.getLayoutParams();
			// For a 1080 px screen the bar is 6 px high.
			params.height = (int) (width * .006);
			holder = new HashMap<String, View>();
			holder.put("check_iv", check_iv);
			holder.put("img", convertView.findViewById(R.id.img));
			holder.put("name_tv", name_tv);
			holder.put("fileSize", fileSize);
			holder.put("status_tv", status_tv);
			holder.put("pbProgress", pb_progress_bar);
			convertView.setTag(holder);
		}

		final Downloader downloader = getItem(position);
		// When the row's file is missing, the task is removed from the manager's lists and
		// another redraw is requested. This row is still filled in on the current pass.
		String path = new File(downloader.getFileDirectory(), downloader.getFileName()).getAbsolutePath();
		if (path != null) {
			File file = new File(path);
			if (!file.exists()) {
				downloadMgr.deleteCompleted(downloader);
				notifyDataSetChanged();
			}
		}

		if (downloader != null) {
			ImageView icon = (ImageView) holder.get("check_iv");
			ImageView img = (ImageView) holder.get("img");
			TextView name_tv = (TextView) holder.get("name_tv");
			name_tv.setText(downloader.getLabel());
			TextView fileSize = (TextView) holder.get("fileSize");
			ProgressBar pb = (ProgressBar) holder.get("pbProgress");
			final TextView status_tv = (TextView) holder.get("status_tv");
			if (delete) {
				// In delete mode the tick shows my_choose for selected tasks and my_choose_2
				// otherwise; outside it the tick is reset and hidden.
				if (icon.getVisibility() != View.VISIBLE) {
					icon.setVisibility(View.VISIBLE);
				}
				if (downloader.isSelect()) {
					icon.setImageResource(R.drawable.my_choose);
				} else {
					icon.setImageResource(R.drawable.my_choose_2);
				}

			} else {
				if (icon.getVisibility() == View.VISIBLE) {
					icon.setImageResource(R.drawable.my_choose_2);
					icon.setVisibility(View.GONE);
				}
			}

			// The placeholder is set first so a recycled row does not keep the previous task's
			// thumbnail while glideImage loads the new one.
			img.setScaleType(ScaleType.FIT_CENTER);
			// 设置为默认图片
			img.setImageResource(R.drawable.img_nodata_loading_small);
			Publics.glideImage(context, downloader.getImgUrl(), img);
			// A size of 0 or less means the total is unknown.
			if (downloader.getSize() > 0) {
				fileSize.setText(QLFileUtil.FormetFileSize(downloader.getCurLength()) + "/"
						+ QLFileUtil.FormetFileSize(downloader.getSize()));
			} else {
				fileSize.setText("未知大小");
			}
			// Finished tasks hide the bar and size line and show only the downloaded length.
			if (downloader.isFinished()) {
				pb.setVisibility(View.INVISIBLE);
				fileSize.setVisibility(View.GONE);
				status_tv.setText("大小： " + QLFileUtil.FormetFileSize(downloader.getCurLength()));
			} else {
				pb.setVisibility(View.VISIBLE);
				// 显示进度
				if (downloader.getSize() <= 0) {
					pb.setProgress(0);

				} else if (downloader.getCurLength() > 0) {
					long lo = downloader.getSize();
					// Percent done is bytes so far over total bytes: 30 MB of 120 MB gives 25.
					Double d = Integer.valueOf(downloader.getCurLength()).doubleValue() / lo * 100;
					pb.setProgress(d.intValue());
				}
				fileSize.setVisibility(View.VISIBLE);
				// State codes as shown here: 0 waiting, 3 paused, 5 shows the manager's connection
				// message, 4 shows the size, and 1 and 2 downloading.
				switch (downloader.getState()) {
					// 准备开始下载
					case 0:
						status_tv.setText("等待中");
						break;
					case 3:// 暂停
						status_tv.setText("暂停中");
						break;
					case 5:
						status_tv.setText(downloader.getConnMessage());
						break;
					case 4:
						status_tv.setText("大小： " + QLFileUtil.FormetFileSize(downloader.getCurLength()));
						break;
					case 1:
					case 2:
						status_tv.setText("下载中");
						// 更新完成正在下载的downloader
						setCurrentDownloader(downloader);
						break;
					default:
						break;
				}

			}
			// The colour follows the status text, so only the paused label gets app_style.
			if (status_tv.getText().toString().equals("暂停中")) {
				status_tv.setTextColor(context.getResources().getColor(R.color.app_style));
			} else {
				status_tv.setTextColor(context.getResources().getColor(R.color.video_status));
			}

		}

		return convertView;
	}

	public Downloader getCurrentDownloader() {
		return currentDownloader;
	}

	public void setCurrentDownloader(Downloader currentDownloader) {
		this.currentDownloader = currentDownloader;
	}
}
