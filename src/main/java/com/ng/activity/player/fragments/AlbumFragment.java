/*
 * Shows the episode list of one album in a grid and drives episode switching for the player.
 * onCreateView requests the album's video list with this fragment as callback. onResponse parses
 * the list, marks each video's download status, chooses the column count from showMode and
 * requests the detail of the first entry through detailCallback. currentIndex tracks the entry
 * being played: playPrevious and playNext move it one step, in a direction flipped when
 * reverseOrder is set, then request that entry's detail and update the activity's prev/next
 * buttons.
 */
package com.ng.activity.player.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.ng.util.ApiUtil;
import com.ng.activity.player.VideoPlayerActivity;
import com.ng.downloader.core.DownloadManager;
import com.jalnefen.pms.core.pojo.VideoInfo;
import smc.ng.net.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;
import org.ql.utils.JsonUtil;
import org.ql.utils.ToastUtil;
import org.ql.utils.http.Request;
import org.ql.utils.http.RequestCallback;
import org.ql.utils.http.Response;
import org.ql.views.gifview.GifView;

public final class AlbumFragment extends BaseFragment implements
		RequestCallback {

	VideoGridAdapter adapter;
	/**
	 * Position in videos of the entry being played; it starts at 0, matching the first entry that
	 * onResponse requests.
	 */
	int currentIndex = 0;
	RequestCallback detailCallback = new DetailCallback(this);
	View emptyView;
	RequestCallback listCallback = new ListCallback(this);
	PageItem pageInfo;
	int showMode; // 显示模式: 1-网格, 其他-列表
	int reservedValue;
	String reservedText;
	/**
	 * Created empty in onCreate and given to the adapter; onResponse replaces it with the parsed
	 * list and passes the new list on through setItems.
	 */
	List<VideoInfo> videos;

	@Override
	public final void onResponse(Response response) {
		// Hides the loading view (View.GONE) as soon as any response arrives, whether or not it
		// carries a result.
		emptyView.setVisibility(8);
		if (response.getResult() != null) {
			JSONObject object = JsonUtil.parse(response.getResult().toString());// 解析节目信息
			if (object != null) {
				// A missing results field defaults to "[]", so gson produces an empty list.
				String results = JsonUtil.getString(object.get("results"), "[]");
				videos = (List<VideoInfo>) ApiUtil.gson().fromJson(results,
						new VideoListType(this).getType());
				showMode = JsonUtil.getInt(object.get("showMode"), 1); // 默认网格模式
				if (videos != null && (videos.size() > 0)) {
					// 排序
					if (videos.size() > 1 && 1 == (showMode)) {
						try {
							int id0 = Integer.parseInt(videos.get(0).getName());
							int id1 = Integer.parseInt(videos.get(1).getName());
							reverseOrder = (id0 > id1);
						} catch (NumberFormatException nfe) {
							Log.getStackTraceString(nfe);
						}
					}
					// 打开第一集
					requestVideoDetail(videos.get(0).getId(), detailCallback);
					if (videos != null && videos.size() > 0) {
						for (VideoInfo video : videos) {
							int videoId = video.getId();
							// Each VideoInfo gets its download status, with 1 passed as the first
							// argument, before updateNavigation redraws the grid.
							int status = downloadManager.getStatus(1, videoId);
							video.setDownload(status);
						}
					}
					updateNavigation();
				}
				// showMode 1 gives three columns; any other value, including 2, gives one.
				switch ((showMode)) {
				case 1:
					gridView.setNumColumns(3);
					break;
				case 2:
				default:
					gridView.setNumColumns(1);
					break;
				}
			}
		}
		// Also runs when the result is null or unparsable; in that case videos keeps its previous
		// list.
		adapter.setItems(videos);
		adapter.notifyDataSetChanged();
	}

	/**
	 * The detail is requested before the index is stored; the position must lie within videos.
	 */
	private void switchAlbumItem(int position) {
		requestVideoDetail(videos.get(position).getId(), detailCallback);
		currentIndex = position;
	}

	// 请求节目详情
	final void requestVideoDetail(final int videoId,
			RequestCallback callback) {
		VideoPlayerActivity playerActivity = (VideoPlayerActivity) getActivity();
		if (playerActivity != null) { // 打开正在播放的节目
			emptyView.setVisibility(0);
			Request request = new HttpRequest(
					getActivity());
			playerActivity.attachRequest(request);
			request.setUrl(ApiUtil.buildUrl("/pms-service/video/video_detail"));
			// 播放参数
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("id", videoId);
			request.setParams(params);
			request.execute(callback);
		}
	}

	private int albumId;
	private boolean reverseOrder; // 逆序排列
	private GridView gridView;
	private View rootView;

	private DownloadManager downloadManager;

	/**
	 * With reverseOrder the list runs backwards, so the previous episode sits at the next index:
	 * for example, index 2 becomes 1 normally but 3 when reversed. The toast reads the name at the
	 * new index.
	 */
	public final void playPrevious() {
		if (reverseOrder) {
			switchAlbumItem(++currentIndex);
		} else {
			switchAlbumItem(--currentIndex);
		}
		String playerTitle = ((VideoPlayerActivity) getActivity())
				.getTitle().toString();
		ToastUtil.show(
				getActivity(),
				"正在切换到上一集:" + playerTitle + ":"
						+ videos.get(currentIndex).getName() + "，请稍后...");
		updateNavigation();
	}

	/**
	 * Mirror of playPrevious: index 2 becomes 3 normally but 1 when reverseOrder is set.
	 */
	public final void playNext() {
		if (reverseOrder) {
			switchAlbumItem(--currentIndex);
		} else {
			switchAlbumItem(++currentIndex);
		}
		String playerTitle = ((VideoPlayerActivity) getActivity())
				.getTitle().toString();
		ToastUtil.show(
				getActivity(),
				"正在切换到下一集:" + playerTitle + ":"
						+ videos.get(currentIndex).getName() + "，请稍后...");
		updateNavigation();
	}

	/**
	 * The album id comes from pageInfo.itemId and is what onCreateView sends in the list request.
	 */
	public static AlbumFragment newInstance(PageItem pageInfo) {
		AlbumFragment f = new AlbumFragment();
		f.albumId = pageInfo.itemId;
		f.pageInfo = pageInfo;
		return f;
	}

	@Override
	public final void refresh() {
		VideoPlayerActivity activity = (VideoPlayerActivity) getActivity();
		Request request = activity
				.createAdRequest("获取剧集页广告", "/pms-service/ads/album/album_list");
		activity.loadAd(request, rootView);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		videos = new ArrayList<VideoInfo>();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Obtained before the list request is sent, so onResponse can query download statuses.
		downloadManager = DownloadManager.getInstance();
		rootView = inflater.inflate(2130903089, null, false);
		gridView = (GridView) rootView.findViewById(2131296313);
		adapter = new VideoGridAdapter(this, getActivity(), videos);
		gridView.setAdapter(adapter);
		emptyView = rootView.findViewById(2131296327);
		Request request = null;
		int albumId = this.albumId;
		// 更新剧集内容
		emptyView.setVisibility(0);
		request = new HttpRequest(getActivity());
		((VideoPlayerActivity) getActivity()).attachRequest(request);
		request.setUrl(ApiUtil.buildUrl("/pms-service/album/album_video_list"));
		Map<String, Object> params = new HashMap<String, Object>();
		// The album id is sent as a string.
		params.put("albumId", String.valueOf(albumId));
		request.setParams(params);
		request.execute(this);
		return rootView;
	}

	@Override
	public final void onDestroyView() {
		((GifView) rootView.findViewById(2131296440)
				.findViewById(2131296374)).destroy();
		super.onDestroyView();
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	// 更新工具栏显示状态
	public final void updateNavigation() {
		VideoPlayerActivity activity = (VideoPlayerActivity) getActivity();
		activity.prevButton.setEnabled(true);
		activity.nextButton.setEnabled(true);
		if (currentIndex == 0) {
			if (reverseOrder) {
				activity.nextButton.setEnabled(false);
			} else {
				activity.prevButton.setEnabled(false);
			}
		}
		if (currentIndex == videos.size() - 1) {
			if (reverseOrder) {
				activity.prevButton.setEnabled(false);
			} else {
				activity.nextButton.setEnabled(false);
			}
		}
		adapter.notifyDataSetChanged();
	}

}
