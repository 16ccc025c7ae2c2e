/*
 * Shows one content list on a self-media user's home page inside a pager; the owner's
 * MediaSelfInfo count for the chosen content type decides whether an empty placeholder or a paged
 * list is laid out. The list fetches pages of ten items from the topic service, replacing the data
 * on pull-to-refresh and appending on load-more, and stamps each item with the owner's name and
 * images. Scrolling throttles image loading through the adapter and stops the shared
 * ListVideoPlayer once its row leaves the screen. The hosting screen can edit or delete shown
 * items later through alterData and deleteData.
 */
package smc.ng.activity.main.mediaself.home;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;
import com.ng.custom.view.recyclerview.QLRecyclerView;

import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

import smc.ng.data.Public;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.MediaSelfContent;
import smc.ng.data.pojo.MediaSelfInfo;
import smc.ng.player.VideoPlayer;
import smc.ng.player.concise.ListVideoPlayer;
import smc.ng.yuetv.a.R;

public class MediaSelfHomeFragment extends Fragment {
	private int contentType;
	private MediaSelfHomeAdapter videoAdapter;
	/**
	 * Page number sent as the "start" parameter; reset to 1 by refresh and raised by one on each
	 * load-more, and read again when a reply arrives to choose between replacing and appending.
	 */
	private int page;
	private QLRecyclerView listView;
	/**
	 * When false, requests also carry the logged-in user's id as "myId".
	 */
	private boolean visitor;
	private MediaSelfInfo mediaSelfInfo;
	private int userId;
	private QLAsyncImage asyncImage;
	private View scrollView;
	/**
	 * Player owned by the pager adapter and shared by all pages; a null value in onCreateView
	 * means this instance was not built by newInstance.
	 */
	private ListVideoPlayer listVideoPlayer;

	/**
	 * The values are kept in the arguments too. A fragment the system recreates takes them from
	 * there in onCreateView, and the shared player from the pager's adapter.
	 */
	public static MediaSelfHomeFragment newInstance(int contentType, int userId, MediaSelfInfo mediaSelfInfo, boolean visitor, ListVideoPlayer listVideoPlayer) {
		MediaSelfHomeFragment fragment = new MediaSelfHomeFragment();
		fragment.contentType = contentType;
		fragment.userId = userId;
		fragment.mediaSelfInfo = mediaSelfInfo;
		fragment.visitor = visitor;
		fragment.listVideoPlayer = listVideoPlayer;
		Bundle args = new Bundle();
		args.putInt("contentType", contentType);
		args.putInt("userId", userId);
		args.putSerializable("mediaSelfInfo", mediaSelfInfo);
		args.putBoolean("visitor", visitor);
		fragment.setArguments(args);
		return fragment;
	}

	@SuppressWarnings("Convert2Lambda")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = View.inflate(getActivity(), R.layout.pager_mediaself_home, null);
		if (listVideoPlayer == null) {
			contentType = getArguments().getInt("contentType");
			userId = getArguments().getInt("userId");
			mediaSelfInfo = (MediaSelfInfo) getArguments().getSerializable("mediaSelfInfo");
			visitor = getArguments().getBoolean("visitor");
			// Requires the container to be the ViewPager whose adapter is a
			// MediaSelfHomePageAdapter, otherwise the cast fails.
			listVideoPlayer = ((MediaSelfHomePageAdapter) ((ViewPager) container).getAdapter()).getListVideoPlayer();
		}
		boolean isEmpty = false;
		// Content types 0 to 4 map to the total, media, audio, album and image-text counts; any
		// other value leaves isEmpty false and builds the list.
		switch (contentType) {
			case 0:
				if (mediaSelfInfo.getContentCount() == 0) {
					isEmpty = true;
				}
				break;
			case 1:
				if (mediaSelfInfo.getMediaCount() == 0) {
					isEmpty = true;
				}
				break;
			case 2:
				if (mediaSelfInfo.getAudioCount() == 0) {
					isEmpty = true;
				}
				break;
			case 3:
				if (mediaSelfInfo.getAlbumCount() == 0) {
					isEmpty = true;
				}
				break;
			case 4:
				if (mediaSelfInfo.getImgAndTextCount() == 0) {
					isEmpty = true;
				}
				break;
		}

		// 无内容时，为其赋予空白页面
		this.scrollView = rootView.findViewById(R.id.scroll_view);
		if (isEmpty) {
			rootView.findViewById(R.id.list_view).setVisibility(View.INVISIBLE);
			scrollView.setVisibility(View.VISIBLE);
			layoutEmpty();
		} else {
			asyncImage = new QLAsyncImage(getActivity());
			videoAdapter = new MediaSelfHomeAdapter(getContext(), visitor, asyncImage, listVideoPlayer);
			videoAdapter.setLoadMoreBackgroundColor(Color.WHITE);

			listView = (QLRecyclerView) rootView.findViewById(R.id.list_view);
			StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
			listView.setLayoutManager(layoutManager);
			listView.setAdapter(videoAdapter);

			listView.addItemDecoration(new RecyclerView.ItemDecoration() {
				// One spacing step is 1/37.5 of the screen width, e.g. 1080 px gives 28 px after
				// truncation.
				int spacing = (int) (Public.getScreenWidthPixels(listView.getContext()) / 37.5);

				@Override
				public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
					int itemViewType = parent.getChildViewHolder(view).getItemViewType();
					// 头部、尾部视图不设置间距
					if (itemViewType != 2147483646 && itemViewType != Integer.MAX_VALUE) {
						// Position 1 also gets spacing above it, while every other item only gets
						// it below, so neighbouring items end up one step apart rather than two.
						if (parent.getChildAdapterPosition(view) == 1) {
							outRect.top = spacing;
						}
						outRect.bottom = spacing;
					}
				}
			});

			listView.setQLRecyclerViewListener(new QLRecyclerView.QLRecyclerViewListener() {
				@Override
				public void onRefresh() {
					// Any playing video is released before new data arrives, since rows are about
					// to be replaced or rebound.
					if (!VideoPlayer.isRelease()) {
						VideoPlayer.release();
					}
					page = 1;
					getMediaSelfContent(page);
				}

				@Override
				public void onLoadMore() {
					if (!VideoPlayer.isRelease()) {
						VideoPlayer.release();
					}
					page++;
					getMediaSelfContent(page);
				}
			});

			listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
				private boolean overSpeed;

				// 用于控制部分图片加载时机
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					// Once the adapter reports a scroll step too fast for loading images, the flag
					// stays set until the list comes to rest.
					if (!overSpeed && !videoAdapter.updateLoadableImg(dy)) {
						overSpeed = true;
					}
					// Only in portrait with a live player widget: if the playing row's position
					// falls outside the first and last visible adapter positions, playback ends.
					if (!listVideoPlayer.isReleaseWidget() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						int start = listView.getChildAdapterPosition(listView.getChildAt(0));
						int end = listView.getChildAdapterPosition(listView.getChildAt(listView.getChildCount() - 1));
						if (start > listVideoPlayer.getPosition() || listVideoPlayer.getPosition() > end) {
							listVideoPlayer.endPlay();
						}
					}
				}

				// 对部分图片按顺序进行加载
				@Override
				public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
					if (newState == RecyclerView.SCROLL_STATE_IDLE && overSpeed) {
						// The 100 ms delay lets the list settle before the adapter loads every
						// deferred image and the flag is cleared.
						recyclerView.postDelayed(new Runnable() {
							@Override
							public void run() {
								videoAdapter.loadAllImages();
								overSpeed = false;
							}
						}, 100);
					}
				}
			});
			// Triggers onRefresh, which loads page 1.
			listView.startRefresh();
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// asyncImage exists only when the list was built, so an empty page has nothing to release.
		if (asyncImage != null) {
			asyncImage.release();
		}

		super.onDestroyView();
	}

	/** 自媒体主页为空时的页面 */
	private void layoutEmpty() {
		int screenWidth = Public.getScreenWidthPixels(getContext());
		View emptyIcon = scrollView.findViewById(R.id.empty_icon);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) emptyIcon.getLayoutParams();
		// Icon is a square about 1/5.6 of the screen width; at 1080 px it is 191 px wide, with 360
		// px above and 43 px below.
		params.width = (int) (screenWidth / 5.6391);
		params.height = params.width;
		params.topMargin = screenWidth / 3;
		params.bottomMargin = screenWidth / 25;

		TextView emptyText = (TextView) scrollView.findViewById(R.id.empty_text);
		emptyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30px);
		emptyText.setText("还没发布任何内容哦");
	}

	/** 更新自媒体内容数据 */
	public void alterData(MediaSelfContent content) {
		// Requires a non-empty page, since videoAdapter is only created when the owner's count was
		// nonzero.
		videoAdapter.updateContent(content);
	}

	/** 删除自媒体内容数据 */
	public void deleteData(MediaSelfContent content) {
		videoAdapter.removeContent(content);
		// Removing the last item swaps in the same placeholder shown for an owner with no content.
		if (videoAdapter._getItemCount() == 0) {
			layoutEmpty();
			scrollView.setVisibility(View.VISIBLE);
		}
	}

	private void getMediaSelfContent(int start) {
		HashMap<String, Object> map = new HashMap<>();
		map.put("userId", userId);
		map.put("type", contentType);
		map.put("start", start);
		// Exactly 10 items in a reply is taken to mean more may follow, so this limit and the size
		// check in reply must stay equal.
		map.put("limit", 10);
		if (!visitor) {
			map.put("myId", UserManager.getInstance().getUserId());
		}

		QLHttpUtil http = new SMCHttpGet(getContext());
		http.setName("获取自媒体内容");
		http.setUrl(Public._getUrl("/topic-service/original/getVideoInfoList.to?portal=2"));
		http.setUseCache(false);
		http.setEntity(map);
		http.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				JSONObject jsonObject = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
				if (jsonObject != null) {
					// A missing "jsonObject" field is read as an empty array, giving an empty list
					// instead of a parse failure.
					String jsonObj = QLJsonUtil.doString(jsonObject.get("jsonObject"), "[]");
					List<MediaSelfContent> contentList = Public.getGson().fromJson(jsonObj, new TypeToken<List<MediaSelfContent>>() {}.getType());
					// 判断是否加载更多（上拉加载更多可用）
					if (contentList.size() == 10) {
						listView.setNoMore(false);
					} else {
						listView.setNoMore(true);
					}
					// 内容类型为专辑时，同时将每条内容的类型标记为3
					if (3 == contentType) {
						for (MediaSelfContent content : contentList) {
							content.setUserName(mediaSelfInfo.getName());
							content.setUserImg(mediaSelfInfo.getHeadImg());
							content.setAutoName(mediaSelfInfo.getAuthName());
							content.setType(3);
						}
					} else {
						for (MediaSelfContent content : contentList) {
							// Items come back without author data, so each one is given the
							// owner's name, head image and auth name from mediaSelfInfo.
							content.setUserName(mediaSelfInfo.getName());
							content.setUserImg(mediaSelfInfo.getHeadImg());
							content.setAutoName(mediaSelfInfo.getAuthName());
						}
					}
					if (page == 1) {
						videoAdapter.setDatas(contentList);
					} else {
						if (!contentList.isEmpty()) {
							videoAdapter.addDatas(contentList);
							// Example: if the adapter counts 21 items after 10 are added, rows 10
							// to 20 are refreshed, covering the new items and the one just before
							// them.
							videoAdapter.notifyItemRangeChanged(videoAdapter.getItemCount() - contentList.size() - 1, contentList.size() + 1);
						}
					}
					videoAdapter.notifyDataSetChanged();
				}
				// Both indicators are stopped even when the reply cannot be parsed, so the list
				// never stays stuck in a loading state.
				listView.stopRefresh();
				listView.stopLoadMore();
			}
		});
	}

	public void setEnablePullRefresh(boolean enablePullRefresh) {
		// listView is null for an empty page or before onCreateView, and the call is then ignored.
		if (listView != null) {
			listView.setEnablePullRefresh(enablePullRefresh);
		}
	}
}
