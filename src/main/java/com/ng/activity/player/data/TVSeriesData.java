/*
 * Manages an album's episode list for the player: it tracks which episode is playing and supplies
 * a list adapter that draws the episodes and their download buttons. getDatas loads the album's
 * videos, starts the first one through activity.resetData, marks episodes already downloading, and
 * tells listeners the count and show mode. lastOne, nextOne and taps in the adapter all move
 * playingPosition, restart playback, redraw the list and refresh the previous/next button states
 * through btnUpdate. When the album's update status is "连载", moving to the next episode means a
 * lower index. The download button fetches the video detail and passes the chosen URL to the
 * activity's download data.
 */
package com.ng.activity.player.data;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ng.activity.player.VideoPlayerActivity;
import com.ng.data.Public;
import com.ng.data.adapter.ClarityAdapter;
import com.ng.downloader.db.DownloadHelper;
import com.ng.util.Listener;
import com.jalnefen.pms.core.pojo.VideoInfo;
import com.jalnefen.pms.core.pojo.VideoMedia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;
import org.ql.utils.QLJsonUtil;
import org.ql.utils.QLToastUtils;
import org.ql.utils.network.QLHttpReply;
import org.ql.utils.network.QLHttpResult;
import org.ql.utils.network.QLHttpUtil;

import smc.ng.network.SMCHttpGet;
import smc.ng.yuetv.a.R;

public class TVSeriesData {
	
	private VideoPlayerActivity activity;
	/**
	 * Replaced with a new list on each getDatas reply. The adapter reads this field directly, so
	 * it shows the new list after notifyDataSetChanged.
	 */
	private List<VideoInfo> datas;
	/**
	 * Index into datas of the episode being played; the adapter highlights it.
	 */
	private int playingPosition;
	/**
	 * Server value, defaulting to 1. Mode 1 uses the picture item layouts, and any other value
	 * uses the text layouts.
	 */
	private int showMode;
	private TVSeriesAdapter adapter;
	private List<Listener<Integer, Integer>> listeners;
	private BtnUpdateListener btnUpdateListener;

	public TVSeriesData(VideoPlayerActivity activity) {
		this.activity = activity;
		datas = new ArrayList<VideoInfo>();
		adapter = new TVSeriesAdapter();
		listeners = new ArrayList<Listener<Integer, Integer>>();
	}

	public void addListener(Listener<Integer, Integer> listener) {
		this.listeners.add(listener);
	}

	public void setBtnUpdateListener(BtnUpdateListener btnUpdateListener) {
		this.btnUpdateListener = btnUpdateListener;
	}

	/**
	 * Reports (left, right) enablement. In normal order, left is off at index 0 and right is off
	 * at the last index; for "连载" the two are swapped. For example, with 5 episodes and playing 4:
	 * normal gives (true, false), and "连载" gives (false, true).
	 */
	private void btnUpdate() {
		if (btnUpdateListener != null) {
			if ("连载".equals(activity.getCommonalityInfo().getAlbumInfo().getUpdateStatus()))
				btnUpdateListener.btnUpdate(playingPosition != (datas.size() - 1), playingPosition != 0);
			else
				btnUpdateListener.btnUpdate(playingPosition != 0, playingPosition != (datas.size() - 1));
		}
	}

	public void lastOne() {
		int position = playingPosition;
		if ("连载".equals(activity.getCommonalityInfo().getAlbumInfo().getUpdateStatus())) 
			position++;
		else
			position--;
		// datas.get runs before playingPosition changes, so at either end the index error leaves
		// the state untouched and only shows the "no previous episode" toast. For example, index 0
		// in normal order asks for get(-1).
		try {
			activity.resetData(datas.get(position).getId());
			playingPosition = position;
			adapter.notifyDataSetChanged();

			btnUpdate();

			QLToastUtils.showToast(
					activity, 1,
					"正在切换到上一集:" + activity.getCommonalityInfo().getAlbumInfo().getAlbumName()
					+ ":" + datas.get(playingPosition).getName() + "，请稍后...",
					80, 0, 31);
		} catch (IndexOutOfBoundsException e) {
			QLToastUtils.showToast(activity, "没有上一集了，请返回上一级选择其他集数播放");
		} catch (Exception e) {
			Log.e("TVSeriesData", "lastOne", e);
		}
	}

	/**
	 * Mirrors lastOne with the direction reversed: normally index + 1, or index - 1 for "连载".
	 */
	public void nextOne() {
		int position = playingPosition;
		if ("连载".equals(activity.getCommonalityInfo().getAlbumInfo().getUpdateStatus())) 
			position--;
		else
			position++;
		try {
			activity.resetData(datas.get(position).getId());
			playingPosition = position;
			adapter.notifyDataSetChanged();

			btnUpdate();

			QLToastUtils.showToast(
					activity, 1,
					"正在切换到下一集:" + activity.getCommonalityInfo().getAlbumInfo().getAlbumName()
					+ ":" + datas.get(playingPosition).getName() + "，请稍后...",
					80, 0, 31);
		} catch (IndexOutOfBoundsException e) {
			QLToastUtils.showToast(activity, "没有下一集了，请返回上一级选择其他集数播放");
		} catch (Exception e) {
			Log.e("TVSeriesData", "nextOne", e);
		}
	}

	/**
	 * Loads the videos of album id. Playback restarts at index 0 only when the result is
	 * non-empty.
	 */
	@SuppressWarnings("unchecked")
	public void getDatas(int id) {
		QLHttpUtil httpUtil = new SMCHttpGet(activity);
		httpUtil.setName("读取专辑视频列表");
		httpUtil.setUrl(Public.getUrl("/pms-service/album/album_video_list"));
		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("albumId", id + "");
		httpUtil.setEntity(entity);
		httpUtil.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				if (reply.getReplyMsg() != null) {
					JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsg().toString());
					if (jsonObj != null) {
						String jsonStr = QLJsonUtil.doString(jsonObj.get("results"), "[]");
						datas = (List<VideoInfo>) Public.getGson().fromJson(jsonStr, new TypeToken<List<VideoInfo>>() {}.getType());
						showMode = QLJsonUtil.doInt(jsonObj.get("showMode"), 1);
						if (datas != null && datas.size() > 0) {
							activity.resetData(datas.get(0).getId());
							playingPosition = 0;
							btnUpdate();

							// Each episode's download flag is set from
							// DownloadHelper.isDownloading(1, id), so the adapter can disable its
							// button.
							if (datas != null && datas.size() > 0)
								for(VideoInfo data : datas) 
									data.setDownload(DownloadHelper.getInstance().isDownloading(1, data.getId()));
						}
						
						// Listeners receive the episode count and the show mode.
						for (Listener<Integer, Integer> listener : listeners)
							listener.onCallBack(datas.size(), showMode);
					}
				}

				// Runs even when the reply failed, so the list is redrawn from whatever datas
				// currently holds.
				adapter.notifyDataSetChanged();
			}
		});
	}

	public TVSeriesAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Marks the episode at position as downloaded and redraws, which disables its download button.
	 */
	public void notifyDataSetChanged(int position) {
		datas.get(position).setDownload(true);
		adapter.notifyDataSetChanged();
	}

	public void downloadplayingPosition() {
		datas.get(playingPosition).setDownload(true);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Fetches the video detail and builds one entry per media, using the first non-null of the
	 * HTTP, m3u8 and RTSP URLs. A ClarityAdapter chooses the URL. The label is the album name, the
	 * episode name and "集".
	 */
	private void download(int id, final int position) {
		QLHttpUtil httpUtil = new SMCHttpGet(activity);
		httpUtil.setUrl(Public.getUrl("/pms-service/video/video_detail"));
		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("id", id);
		httpUtil.setEntity(entity);
		httpUtil.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				if (reply.getReplyMsg() != null) {
					VideoInfo videoInfo = Public.getGson().fromJson(reply.getReplyMsg().toString(),VideoInfo.class);
					List<Map<String, String>> ress = new ArrayList<Map<String, String>>();
					for (VideoMedia res : videoInfo.getVideoMedias()) {
						String url = res.getHttpUrl();
						if (url == null)
							url = res.getM3u8Url();
						if (url == null)
							url = res.getRtspUrl();
						Map<String, String> map = new HashMap<String, String>();
						map.put("name", res.getMediaUsageDesc());
						map.put("url", url);
						map.put("fileName", res.getMediaFileName());
						ress.add(map);
					}
					if (ress.size() > 0) {
						ClarityAdapter adapter = new ClarityAdapter(activity);
						adapter.setData(ress);
						String label = activity.getCommonalityInfo().getAlbumInfo().getAlbumName()
								+ " " + datas.get(position).getName() + "集"; 
						activity.getCommonalityInfo().getDownloadData().downloadVideo(adapter.getVideoUrl(), label, videoInfo.getId(), position);
					}
				}
			}
		});
	}

	/**
	 * left and right say whether the previous and next controls should be enabled.
	 */
	public interface BtnUpdateListener {
		public void btnUpdate(boolean left, boolean right);
	}

	/**
	 * The constructor is private, so only TVSeriesData creates it. getItem returns the position
	 * instead of the episode.
	 */
	public class TVSeriesAdapter extends BaseAdapter {
		private TVSeriesAdapter() {
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The parent's tag "portrait" chooses the portrait layouts and colors; any other tag,
			// or none, uses the drawer layouts.
			boolean isPortrait = parent.getTag() != null && "portrait".equals(parent.getTag().toString());
			VideoInfo data = datas.get(position);
			View view;
			Map<String, View> tag;
			// A recycled view is reused only when its tag holds the title/download view map.
			// Otherwise a layout is inflated for the current showMode, so a view inflated under a
			// different mode can still be reused.
			if (convertView == null || (tag = (Map<String, View>) convertView.getTag()) == null) {
				switch (showMode) {
				case 1:
					if (isPortrait)
						convertView = View.inflate(activity, R.layout.item_mediacontroller_tvseries, null);
					else
						convertView = View.inflate(activity, R.layout.item_slidingdrawer_tvseries, null);
					break;
				default:
					if (isPortrait)
						convertView = View.inflate(activity, R.layout.item_mediacontroller_tvseries_text, null);
					else
						convertView = View.inflate(activity, R.layout.item_slidingdrawer_tvseries_text, null);
					break;
				}
				tag = new HashMap<String, View>();
				tag.put("title", convertView.findViewById(org.ql.weibo.R.id.title));
				tag.put("download", convertView.findViewById(R.id.download));
				convertView.setTag(tag);
			}

			TextView title = (TextView) tag.get("title");
			// The playing row is marked by text color in portrait, and by background color
			// otherwise.
			if (playingPosition == position) {
				if (isPortrait)
					title.setTextColor(Color.rgb(0, 169, 182));
				else
					title.setBackgroundColor(activity.getResources().getColor(R.color.slidingdrawer_tvseries_press));
			} else {
				if (isPortrait)
					title.setTextColor(Color.rgb(127, 127, 127));
				else
					title.setBackgroundColor(activity.getResources().getColor(R.color.slidingdrawer_tvseries_default));
			}
			title.setText(data.getName());
			// The position is stored in the view's tag and read back on click, because recycled
			// views get new listeners for each position.
			title.setTag(position);
			title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Repeats the switch steps of nextOne for the tapped row, without the toast.
					int position = Integer.parseInt(view.getTag().toString());
					activity.resetData(datas.get(position).getId());
					playingPosition = position;
					adapter.notifyDataSetChanged();
					btnUpdate();
				}
			});

			view = tag.get("download");
			ImageView imageView = (ImageView) view;
			// An episode already downloading shows the pressed icon and its button is disabled, so
			// it cannot be queued twice.
			if (datas.get(position).isDownload()) {
				if (isPortrait)
					imageView.setImageResource(R.drawable.btn_mediacontroller_tvseries_download_press);
				else
					imageView.setImageResource(R.drawable.btn_slidingdrawer_tvseries_download_press);
				imageView.setEnabled(false);
			} else {
				if (isPortrait)
					imageView.setImageResource(R.drawable.btn_mediacontroller_tvseries_download_default);
				else
					imageView.setImageResource(R.drawable.btn_slidingdrawer_tvseries_download_default);
				imageView.setEnabled(true);
			}
			imageView.setTag(position);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int position = Integer.parseInt(view.getTag().toString());
					download(datas.get(position).getId(), position);
				}
			});
			return convertView;
		}
	}
}
