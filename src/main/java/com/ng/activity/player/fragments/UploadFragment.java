/*
 * Shows the upload queue kept by UploadService as a list and lets the user pause, resume, select
 * and delete uploads. The fragment starts the service in onCreateView, binds to it between onStart
 * and onStop, and listens for its broadcasts between onResume and onPause. A whole-list broadcast
 * replaces arrayList, which backs MyAdapter, while a per-item broadcast patches the status and
 * progress of one row in place. Taps on a row go to the binder by list position, and the selection
 * flag on each UploadInfo drives the checkbox rows that the delete methods read.
 */
package com.ng.activity.player.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ng.custom.util.QLFileUtil;
import com.ng.custom.util.image.QLAsyncImage;
import com.ng.upload.ui.UploadActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;

import smc.ng.data.upload.core.UploadInfo;
import smc.ng.data.upload.core.UploadService;
import smc.ng.yuetv.a.R;

@SuppressLint("ValidFragment")
public class UploadFragment extends Fragment {
	private View contentView;
	private ListView listView;
	private MyAdapter adapter;
	private QLAsyncImage asyncImage;
	private View loaddingLayout;

	private ArrayList<UploadInfo> arrayList = new ArrayList<UploadInfo>();

	/**
	 * Set by the one-argument constructor; otherwise onAttach fills it with the host activity, so
	 * it is non-null from onAttach on and is used for the service, the receivers and the image
	 * loader.
	 */
	private Context context;

	public UploadFragment() {
		super();
	}

	public UploadFragment(Context context) {
		super();
		this.context = context;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (context == null) {
			context = activity;
		}
	}

	/**
	 * Assigned in onServiceConnected and cleared on disconnect; the row click handler and
	 * deleteLocalVideo call it directly.
	 */
	private UploadService.UploadBinder binder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	private boolean editStatus = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		contentView = inflater.inflate(R.layout.fragment_upload, null, false);
		// QLAsyncImage takes an Activity, so context must be one here; with the default
		// constructor it is the activity set in onAttach.
		asyncImage = new QLAsyncImage((Activity) context);

		listView = (ListView) contentView.findViewById(R.id.listview);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				UploadInfo i = (UploadInfo) parent.getItemAtPosition(position);
				// Status 10 or 40 (labelled uploading and connecting in getView) pauses the item,
				// 30 ignores the tap, and any other status starts it; the list position is the
				// index passed to the binder.
				if (i.status == 10
						|| i.status == 40) {
					binder.stop(position);// 暂停上传
				} else if (i.status == 30) {

				} else {
					binder.start(position);// 开始上传
				}
			}
		});
		// Starting the service as well as binding it keeps it running after onStop unbinds.
		context.startService(UploadActivity.getUploadIntent(context));

		return contentView;
	}

	/**
	 * When delete mode is on, every selection is cleared first; the refresh then shows or hides
	 * the checkboxes according to UploadActivity.isDelete.
	 */
	public void isDeleteShow() {
		if (UploadActivity.isDelete) {
			for (int i = 0; i < arrayList.size(); i++) {
				UploadInfo item = arrayList.get(i);
				item.setSelect(false);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Marks every item selected and returns true only if the list has at least one item.
	 */
	public boolean selectAll() {
		boolean isZero = false;
		for (int i = 0; i < arrayList.size(); i++) {
			UploadInfo item = arrayList.get(i);
			isZero = true;
			item.setSelect(true);
		}
		adapter.notifyDataSetChanged();
		return isZero;
	}

	/**
	 * Builds a comma-separated list of selected video ids, walking from the end, so the order is
	 * reversed and a trailing comma remains; e.g. selected items 0 and 2 with ids 7 and 9 give
	 * "9,7,". No selection yields an empty string.
	 */
	public String deleteVideoIds() {
		String ids = "";
		for (int i = arrayList.size() - 1; i >= 0; i--) {
			UploadInfo item = arrayList.get(i);
			if (item.isSelect()) {
				ids += item.getVideoId() + ",";
			}
		}
		return ids;
	}

	/**
	 * Hands each selected item to the binder for deletion, back to front; this method does not
	 * change arrayList itself.
	 */
	public void deleteLocalVideo() {
		for (int i = arrayList.size() - 1; i >= 0; i--) {
			UploadInfo item = arrayList.get(i);
			if (item.isSelect()) {
				binder.delete(item);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * One decimal place, so 25f formats as "25.0".
	 */
	DecimalFormat formatter = new DecimalFormat("0.0");

	/**
	 * Returns progress as a percentage of the total, or 0 unless both are positive, so a zero
	 * total never divides; e.g. 512 of 2048 gives 25.0.
	 */
	public float getPercent(long progress, long sumProgree) {
		if (progress > 0 && sumProgree > 0) {
			return (progress * 100f) / sumProgree;
		}
		return 0;
	}

	/**
	 * Reads arrayList live, so when the receiver replaces that field the next notifyDataSetChanged
	 * shows the new list.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public UploadInfo getItem(int position) {
			return arrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View v, final ViewGroup parent) {
			final UploadInfo info = getItem(position);
			ViewHolder holder;
			// Reuses a recycled row and its holder; a row without a holder tag is inflated fresh.
			if (v == null || (holder = (ViewHolder) v.getTag()) == null) {
				holder = new ViewHolder();
				v = View.inflate(getActivity(),
						R.layout.downloader_list_item, null);
				holder.icon = (ImageView) v.findViewById(org.ql.weibo.R.id.icon);
				holder.name = (TextView) v.findViewById(R.id.name);
				holder.progressBar = (ProgressBar) v
						.findViewById(R.id.progressBar);
				holder.length = (TextView) v.findViewById(R.id.length);
				holder.speed = (TextView) v.findViewById(R.id.speed);
				holder.status = (ImageView) v.findViewById(R.id.status);
				holder.checkbox = (ImageView) v.findViewById(org.ql.weibo.R.id.checkbox);
				v.setTag(holder);
			}
			// Placeholder first, then the row is tagged with the image path so the async callback
			// can find it by tag; if the row has since been reused for another path,
			// findViewWithTag misses it and the late bitmap is dropped.
			holder.icon.setImageResource(R.drawable.img_broken_large);
			holder.icon.setTag(info.getLocalImageFilePath());

			Bitmap icon = asyncImage.loadImage(info.getLocalImageFilePath(),
					new QLAsyncImage.ImageCallback() {
						public void imageLoaded(Bitmap imageBitmap,
								String imageUrl) {
							ImageView imageViewByTag = (ImageView) parent
									.findViewWithTag(imageUrl);
							if (imageViewByTag != null && imageBitmap != null) {
								imageViewByTag.setImageBitmap(imageBitmap);
							}
						}
					});
			// A non-null return is a bitmap available at once, set without waiting for the
			// callback.
			if (icon != null) {
				holder.icon.setImageBitmap(icon);
			}
			float uploadProgress = getPercent(info.progress, info.sumProgree);
			// The bar takes the truncated percentage, e.g. 37.9 becomes 37, while the text shows
			// one decimal.
			holder.progressBar.setProgress((int) uploadProgress);
			holder.name.setText(info.getTitle());
			holder.length.setText(QLFileUtil.showFileSize(info.progress) + "/"
					+ QLFileUtil.showFileSize(info.sumProgree));
			holder.length.append("\t\t" + formatter.format(uploadProgress)
					+ "%");

			switch (info.status) {
			case 20:
				holder.speed.setText("暂停");
				break;
			case 10:
				holder.speed.setText("上传中");
				break;
			case 40:
				holder.speed.setText("连接中");
				break;
			case 30:
				holder.speed.setText("");
				break;
			}
			// The position is stored in the tag so the shared click listener can find the item;
			// the status icon stays hidden.
			holder.status.setTag(position);
			holder.status.setVisibility(View.GONE);
			holder.status.setOnClickListener(click);
			holder.checkbox.setVisibility(UploadActivity.isDelete ? View.VISIBLE
					: View.GONE);
			holder.checkbox.setTag(position);
			holder.checkbox.setOnClickListener(click);
			holder.checkbox
					.setImageResource(info.isSelect() ? R.drawable.my_checkbox_on
							: R.drawable.my_checkbox_off);
			return v;
		}

		private final View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Position comes from the view tag set in getView; the status icon always selects,
				// and the checkbox toggles the item's selection.
				int position = (Integer) v.getTag();
				UploadInfo item = getItem(position);
				switch (v.getId()) {
				case R.id.status:
					item.setSelect(true);
					notifyDataSetChanged();
					break;
				case org.ql.weibo.R.id.checkbox:
					if (item.isSelect()) {
						item.setSelect(false);
					} else {
						item.setSelect(true);
					}
					notifyDataSetChanged();
					break;
				}
			}
		};

		class ViewHolder {
			public ImageView icon;
			public TextView name;
			public ProgressBar progressBar;
			public TextView length;
			public TextView speed;
			public ImageView status;
			public ImageView checkbox;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		context.unregisterReceiver(mReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both actions go to the same receiver; onPause unregisters it, so it is registered only
		// while resumed.
		IntentFilter intentF = new IntentFilter("action.update.list");
		context.registerReceiver(mReceiver, intentF);

		intentF = new IntentFilter("action.update.list.data");
		context.registerReceiver(mReceiver, intentF);

		// Before the first connection binder is null, and onServiceConnected asks for the list
		// instead.
		if (binder != null) {
			binder.updateList();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Intent intentS = UploadActivity.getUploadIntent(context);
		context.bindService(intentS, serviceConn, Context.BIND_AUTO_CREATE);
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action.update.list")) {
				// The whole list is replaced by the one carried in the broadcast, and the
				// empty-state view is shown when it has no items.
				arrayList = (ArrayList<UploadInfo>) intent
						.getSerializableExtra("extra.update.list.date");
				adapter.notifyDataSetChanged();
				if (adapter.getCount() < 1) {
					contentView.findViewById(R.id.nodata).setVisibility(
							View.VISIBLE);
					((ImageView) contentView.findViewById(R.id.nodataImage)).setImageResource(R.drawable.nodata_upload);
					((TextView) contentView.findViewById(R.id.nodateText)).setText("您没有视频正在上传!");
				} else {
					contentView.findViewById(R.id.nodata).setVisibility(View.GONE);
				}
			} else if (action.equals("action.update.list.data")) {
				int index = intent.getIntExtra("extra.index",
						-1);
				// Negative or out-of-range indices are ignored; missing extras fall back to status
				// 20, type 1 and zero progress.
				if (index < 0) {
					return;
				}
				if (arrayList.size() > index) {
					UploadInfo i = (UploadInfo) listView
							.getItemAtPosition(index);
					i.status = intent.getIntExtra("extra.status",
							20);
					i.sendType = intent
							.getIntExtra("extra.type",
									1);
					i.progress = intent.getLongExtra(
							"extra.progress", 0);
					i.sumProgree = intent.getLongExtra(
							"extra.sum.progress", 0);
					adapter.notifyDataSetChanged();
				}
			}
		}
	};

	@Override
	public void onStop() {
		super.onStop();
		// Pairs with bindService in onStart.
		context.unbindService(serviceConn);
	}

	private final ServiceConnection serviceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			binder = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			binder = (UploadService.UploadBinder) service;
			binder.updateList();
		}
	};

}
