/*
 * Shows search results for one content type as a paged list and reports back to the search
 * activity. refresh calls contentListAsString, which sends the query over HTTP; the reply is
 * parsed into the list type that getGsonType picks for the content type and is added to data,
 * which the adapter renders. The start field tracks how many items are loaded and drives
 * pull-to-load. The hasData flag decides whether an empty result removes this tab or shows a
 * no-data message. Row clicks pass the item to PlayerManager.play.
 */
package com.ng.activity.search;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ng.activity.search.pojo.ContentType;
import com.ng.activity.search.pojo.PojoAlbumInfo;
import com.ng.activity.search.pojo.PojoArticleInfo;
import com.ng.activity.search.pojo.PojoBroadcastChannel;
import com.ng.activity.search.pojo.PojoGalleryInfo;
import com.ng.activity.search.pojo.PojoOriginalVideo;
import com.ng.activity.search.pojo.PojoSectionContent;
import com.ng.activity.search.pojo.PojoTopicInfo;
import com.ng.activity.search.pojo.PojoVideoInfo;
import com.ng.custom.util.Listener;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.debug.QLLog;
import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;
import com.ng.custom.view.listview.QLXListView;
import com.ng.custom.view.listview.QLXView;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

import smc.ng.activity.search.SearchActivity;
import smc.ng.data.Public;
import smc.ng.data.manager.PlayerManager;
import smc.ng.yuetv.a.R;

public class ListFragments  implements AbsListView.OnScrollListener,QLXView.QLXViewListener,AdapterView.OnItemClickListener {

	private View contentView;
	private QLXListView listview;

	/**
	 * data backs mSearchAdapter and holds every page loaded so far, in server order.
	 */
	private final List<PojoSectionContent> data = new ArrayList<PojoSectionContent>();
	/**
	 * searchId is sent as the request id and passed again to PlayerManager.play on item click.
	 */
	private final int searchId = 320;
	private String keyword = "";
	/**
	 * Offset for the next page, kept equal to data.size() after each reply.
	 */
	private int start = 0;
	/**
	 * Set to true the first time any page returns items, and never reset in this class.
	 */
	private boolean hasData = false;
	
	/**
	 * Only ever set to true, at the end of the first reply that is processed.
	 */
	private boolean loadComplete = false;
	private final SearchActivity context;
	private final QLAsyncImage asynImg;
	private final ContentType contentType;

	public ListFragments(SearchActivity activity, ContentType contentType) {
		this.context = activity;
		this.contentType = contentType;
		this.asynImg = new QLAsyncImage(activity);
		onCreateView();
	}
	public synchronized boolean isLoadComplete(){
		return loadComplete;
	}
	public void release() {
		if (asynImg != null) {
			asynImg.release();
		}
	}
	private void onCreateView() {

		contentView = View.inflate(context,
				R.layout.search_fragment_listview, null);
		
		listview = (QLXListView) contentView.findViewById(R.id.listview);
		// The adapter is bound to the data list before it is attached, and pull-to-load stays off
		// until a reply shows more items remain.
		mSearchAdapter.setList(data);
		listview.setOnScrollListener(this);
		listview.setAdapter(mSearchAdapter);
		listview.setPullLoadEnable(false);
		listview.setQLXViewListener(this);
		listview.setOnItemClickListener(this);
	}
	public void setKeyword(String key) {
		keyword = key;
	}

	public ContentType getContentType() {
		return contentType;
	}

	public View getContentView() {
		return contentView;
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// While the list is being dragged or flung the adapter is marked busy; going idle clears
		// the flag.
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			mSearchAdapter.setBusy(false);
			mSearchAdapter.notifyDataSetChanged();// 一定要刷新数据才能进行图片加载
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			mSearchAdapter.setBusy(true);
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			mSearchAdapter.setBusy(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Empties the list and redraws, but leaves start unchanged, so only refresh(true) begins again
	 * from offset 0.
	 */
	public void clean(){
		data.clear();
		mSearchAdapter.notifyDataSetChanged();
	}
	public synchronized void refresh(final boolean clean) {
		// This local start shadows the field: a clean refresh asks for offset 0, otherwise paging
		// continues from the field. With 18 items loaded, the next page asks for start 18 with
		// limit 18.
		int start = clean ? 0 : this.start;
		contentListAsString(searchId, start, 18, 1, contentType.getType(),
				keyword, null, null, null, -1, new Listener<Boolean, String>() {
					@Override
					public void onCallBack(Boolean status, String reply) {
						// A null or empty reply becomes "", so the JSON parse yields no object and
						// the list falls back to empty below.
						reply = TextUtils.isEmpty(reply) ? "" : reply;

						JSONObject jsonObject = QLJsonUtil.doJSONObject(reply);
						
						List<? extends PojoSectionContent> list = null;
						int totalCount = 0;
						int showMode = 1;
						if (jsonObject != null) {
							// When fields are missing, totalCount defaults to 0, showMode to 1 and
							// results to an empty array.
							totalCount = QLJsonUtil.doInt(jsonObject.get("totalCount"), 0);
							showMode = QLJsonUtil.doInt(jsonObject.get("showMode"), 1);
							String results = QLJsonUtil.doString(jsonObject.get("results"), "[]");
							Gson gson = Public.getGson();
							list = gson.fromJson(results, getGsonType(contentType.getType()));
						}
						if (list == null) {
							list = new ArrayList<PojoSectionContent>();
						}
						// A clean refresh replaces the data and stops the refresh spinner; a
						// load-more appends and stops the footer loader.
						if (clean) {
							ListFragments.this.data.clear();
							listview.stopRefresh();
						} else {
							listview.stopLoadMore();
						}
						ListFragments.this.data.addAll(list);
						// Pull-to-load stays on only while some items are loaded and fewer than
						// totalCount. With totalCount 40, 18 items leave it on, 36 leave it on,
						// and 40 turn it off; with totalCount 0 it is always off.
						ListFragments.this.start = ListFragments.this.data.size();
						ListFragments.this.listview.setPullLoadEnable(ListFragments.this.start != 0
								&& ListFragments.this.start < totalCount);


						if (ListFragments.this.start < 1 ) {//已加载了了数据，无刷新数据，则不删除标签
							// An empty result removes this type's tab from the activity when no
							// items were ever shown; otherwise the tab stays and shows a no-data
							// message built from the type's name.
							if (!hasData) {//没有显示过任何数据项
								context.removeTab(contentType);

							}else{//显示过任何数据项,但你显示的无数据
								contentView.findViewById(R.id.nodata).setVisibility(
										View.VISIBLE);
								TextView tvMsg = (TextView) contentView
										.findViewById(R.id.nodateText);
								tvMsg.setText("无相关" + contentType.getName());
							}
						} else {
							hasData = true;
							contentView.findViewById(R.id.nodata).setVisibility(
									View.GONE);
						}
						mSearchAdapter.setShowMode(showMode);
						mSearchAdapter.notifyDataSetChanged();
						// loadComplete is set before notifying the activity, so a read of
						// isLoadComplete during that call already returns true.
						loadComplete = true;
						context.checkComplete();
						
					}
				});
	}
	/**
	 * Maps the content type code to the Gson list type, so parsing builds the matching subclass of
	 * PojoSectionContent; any other code, including null, falls back to the base class.
	 */
	public Type getGsonType(String mFormation) {
		Type type = null;
		if ("1".equals(mFormation)) {
			type = new TypeToken<List<PojoVideoInfo>>() {
			}.getType();
		} else if ("2".equals(mFormation)) {
			type = new TypeToken<List<PojoAlbumInfo>>() {
			}.getType();
		} else if ("3".equals(mFormation)) {
			type = new TypeToken<List<PojoTopicInfo>>() {
			}.getType();
		} else if ("4".equals(mFormation)) {
			type = new TypeToken<List<PojoBroadcastChannel>>() {
			}.getType();
		} else if ("5".equals(mFormation)) {
			type = new TypeToken<List<PojoArticleInfo>>() {
			}.getType();
		} else if ("6".equals(mFormation)) {
			type = new TypeToken<List<PojoGalleryInfo>>() {
			}.getType();
		} else if ("7".equals(mFormation)) {
			type = new TypeToken<List<PojoOriginalVideo>>() {
			}.getType();
		} else {
			type = new TypeToken<List<PojoSectionContent>>() {
			}.getType();
		}

		return type;
	}

	@Override
	public void onRefresh() {
		refresh(true);
	}

	@Override
	public void onLoadMore() {
		refresh(false);
	}
	/**
	 * Optional parameters are added only when non-empty or non-negative. refresh passes null tags,
	 * area and year and a sort of -1, so those are omitted, while portalId 1 is included. The
	 * cache parameter and setUseCache both turn caching off.
	 */
	private void contentListAsString(int id, int start, int limit,
			int portalId, String contentType, String keywords, String tags,
			String area, String year, int sort,
			final Listener<Boolean, String> listener) {

		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("id", id);
		entity.put("start", start);
		entity.put("limit", limit);
		if (portalId >= 0) {
			entity.put("portalId", portalId);
		}
		if (!TextUtils.isEmpty(contentType)) {
			entity.put("contentType", contentType);
		}
		if (!TextUtils.isEmpty(keywords)) {
			entity.put("keywords", keywords);
		}
		if (!TextUtils.isEmpty(tags)) {
			entity.put("tags", tags);
		}
		if (!TextUtils.isEmpty(area)) {
			entity.put("area", area);
		}
		if (!TextUtils.isEmpty(year)) {
			entity.put("year", year);
		}
		if (sort >= 0) {
			entity.put("sort", sort);
		}
		entity.put("cache", false);
		QLHttpUtil http = new SMCHttpGet(context);
		http.setName("搜索：contentType=" + contentType);
		http.setUseCache(false);
		http.setUrl(Public.getUrl("/pms-service/section/content_list"));

		http.setEntity(entity);
		http.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				// A cancelled listener receives nothing. Otherwise the status is true only for a
				// non-empty body, and a missing body is passed as "".
				if (listener != null && !listener.isCancel()) {
					String result = reply.getReplyMsgAsString();
					listener.onCallBack(!TextUtils.isEmpty(result),
							TextUtils.isEmpty(result) ? "" : result);
				}
			}
		});
	}

	/**
	 * Each of the three row views is drawn by getViewOne, so showMode changes nothing about how a
	 * row looks.
	 */
	private final SearchAdapter mSearchAdapter = new SearchAdapter() {
		@Override
		public View getViewOne(int position, View convertView, ViewGroup parent) {

			final PojoSectionContent item = getItem(position);
			HashMap<String, View> mTag = null;
			// A recycled row is reused only if it carries the tag map of its child views;
			// otherwise a new row is inflated. Text sizes scale with screen width: at 1080 px the
			// name is 43.2 px and the description and date are 36 px.
			if (convertView == null
					|| (mTag = (HashMap<String, View>) convertView.getTag()) == null) {
				convertView = View.inflate(context,
						R.layout.search_list_item, null);
				mTag = new HashMap<String, View>();
				// 名称
				mTag.put("name", convertView.findViewById(R.id.name));
				((TextView) convertView.findViewById(R.id.name))
						.setTextSize(TypedValue.COMPLEX_UNIT_PX,
								Public.getScreenWidthPixels(context) / 25.0f);
				// 简介
				mTag.put("description", convertView.findViewById(R.id.description));
				((TextView) convertView.findViewById(R.id.description))
						.setTextSize(TypedValue.COMPLEX_UNIT_PX,
								Public.getScreenWidthPixels(context) / 30.0f);
				// 日期
				mTag.put("date", convertView.findViewById(R.id.date));
				((TextView) convertView.findViewById(R.id.date))
						.setTextSize(TypedValue.COMPLEX_UNIT_PX,
								Public.getScreenWidthPixels(context) / 30.0f);
				// 标记
				mTag.put("type", convertView.findViewById(R.id.type));
				// 图片
				mTag.put("icon", convertView.findViewById(org.ql.weibo.R.id.icon));
				convertView.setTag(mTag);
			}
			// 名称
			TextView nameView = (TextView) mTag.get("name");
			nameView.setText(item.getName());
			// 简介
			TextView descriptionView = (TextView) mTag.get("description");
			descriptionView.setText(item.getDescription());
			// 日期
			TextView dateView = (TextView) mTag.get("date");
			dateView.setText(new SimpleDateFormat("yyyy-MM-dd").format(item.getCreateTime()));
			// 标记
			ImageView type = (ImageView) mTag.get("type");
			// The small type badge comes from the item's content type code, not from this
			// fragment's type.
			int icon = Public.getContentIconFormContentType(item.getContentType());
			type.setImageResource(icon);
			// 图片
			final ImageView icon_view = (ImageView) mTag.get("icon");
			// Items without a horizontal picture hide the image. Otherwise a placeholder is shown
			// while the sized URL loads.
			if (TextUtils.isEmpty(item.getHorizontalPic())) {
				icon_view.setVisibility(View.GONE);
			} else {
				icon_view.setVisibility(View.VISIBLE);
				icon_view.setImageResource(R.drawable.nodata_list_cf);
				String url = Public.addParamsToImageUrl(item.getHorizontalPic(),
						icon_view.getWidth(), icon_view.getHeight());
				// The URL is stored on the view so that a late callback sets the bitmap only if
				// this row was not recycled for another item in the meantime.
				icon_view.setTag(url);
				asynImg.loadImage(url,
						new QLAsyncImage.ImageCallback() {
							@Override
							public void imageLoaded(Bitmap imageDrawable,
									String imageUrl) {
								if (imageDrawable != null && icon_view.getTag() != null
										&& icon_view.getTag().equals(imageUrl)) {
									icon_view.setImageBitmap(imageDrawable);
								}
							}
						});
			}
			return convertView;
		}
		@Override
		public View getViewTwo(int position, View convertView, ViewGroup parent) {
			return getViewOne(position, convertView, parent);
		}
		@Override
		public View getViewThree(int position, View convertView, ViewGroup parent) {
			return getViewOne(position, convertView, parent);
		}
	};
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        QLLog.v("ListFragment", "position="+position+" ,id="+id);
        // Rows with a negative id are ignored.
        if (id >= 0) {
            PojoSectionContent content = (PojoSectionContent) parent.getItemAtPosition(position);
            // A non-positive content type is treated as 0. Types 5 and 6 add a guide extra to the
            // activity's intent before playback starts.
            int contentType = content.getContentType() > 0 ? content.getContentType() : 0;
            int contentId = content.getId();
            int feeFlag = content.getFeeFlag();
            switch (contentType) {
                case 5:
                    context.getIntent().putExtra("guide","搜索 文章");
                    break;
                case 6:
                    context.getIntent().putExtra("guide","搜索 图集");
                    break;
            }
            PlayerManager.play(context, contentType, contentId, feeFlag, searchId);
        }
	}
}
