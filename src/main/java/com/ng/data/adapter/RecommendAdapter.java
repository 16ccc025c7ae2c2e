/*
 * Shows a small list of related recommendations, fetched page by page from the section content
 * list service and filtered by the keywords passed to setKeywords. The host activity decides the
 * request's contentType, which POJO type the JSON results become, and which row layout getView
 * builds. Gallery rows size themselves after their first layout and resize the parent once so it
 * holds one or two rows. Each reply replaces the whole list, and loadMore steps through later
 * pages, going back to the start once it passes totalCount.
 */
package com.ng.data.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ng.activity.GalleryActivity;
import com.ng.activity.search.pojo.PojoArticleInfo;
import com.ng.activity.search.pojo.PojoGalleryInfo;
import com.ng.activity.search.pojo.PojoSectionContent;
import com.ng.activity.web.ArticleActivity;
import smc.ng.data.Public;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;
import smc.ng.yuetv.a.R;

/**
 * 此类用于底部推荐的信息
 */
public class RecommendAdapter extends BaseAdapter {
	/**
	 * Holds only the current page of results; every successful reply clears it and refills it.
	 */
	private List<PojoSectionContent> datas;
	private Activity activity;
	private final int DEFAULT_PAGESIZE = 4;
	/**
	 * Counts the pages moved forward since the last reset to offset 0; loadMore uses it to work
	 * out the next start offset.
	 */
	private int page;
	/**
	 * Total number of matches reported by the last reply; used only by loadMore to decide when to
	 * wrap around.
	 */
	private int totalCount;
	private String keywords;

	public RecommendAdapter(Activity activity){
		this.activity = activity;
		datas = new ArrayList<PojoSectionContent>();
	}

	public void setKeywords(String keywords){
		this.keywords = keywords;
		// A new keyword always restarts from offset 0, which also resets the page counter.
		getDatas(0);
	}

	/**
	 * The argument is an item offset sent as "start", not a page number. The page counter moves
	 * forward before the request, so a failed reply has to undo it.
	 */
	private void getDatas(int pageIndex) {
		if(pageIndex == 0) page = 0;
		else page++;
		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("id", 320);
		entity.put("start", pageIndex);
		entity.put("limit", DEFAULT_PAGESIZE);
		entity.put("portalId", 1);
		// An activity of any other type sends no contentType, and its reply is not mapped to any
		// list type.
		if(activity instanceof GalleryActivity){
			entity.put("contentType", 6);
		}else if (activity instanceof ArticleActivity) {
			entity.put("contentType", 5);
		}
		if(!TextUtils.isEmpty(keywords))
			entity.put("keywords", keywords);
		entity.put("cache", false);

		QLHttpUtil http = new SMCHttpGet(activity);
		http.setName("搜索");
		http.setUseCache(false);
		http.setUrl(Public.getUrl("/pms-service/section/content_list"));
		http.setEntity(entity);

		http.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply result) {
				// With no reply message the page advance is rolled back, so the next loadMore asks
				// for the same offset again.
				if(result.getReplyMsg()!=null){
					JSONObject jsonObj = QLJsonUtil.doJSONObject(result.getReplyMsg().toString());
					if(jsonObj!=null){
						String jsonStr = QLJsonUtil.doString(jsonObj.get("results"), "[]");
						totalCount = QLJsonUtil.doInt(jsonObj.get("totalCount"));						
						List<? extends PojoSectionContent> list = null;
						if (activity instanceof GalleryActivity) {
							list = Public.getGson().fromJson(jsonStr,new TypeToken<List<PojoGalleryInfo>>() {}.getType());
						}else if (activity instanceof ArticleActivity) {
							list = Public.getGson().fromJson(jsonStr,new TypeToken<List<PojoArticleInfo>>(){}.getType());
						}
						// Results are not appended; the adapter only ever shows the latest page.
						if(!datas.isEmpty()) datas.clear();
						datas.addAll(list);
						notifyDataSetChanged();
					}
				}else
					if(page>0) page--;
			}
		});
	}

	/**
	 * Example with totalCount 10: page 0 gives start 4, page 1 gives start 8, page 2 gives start
	 * 12, and since 10 <= 12 the offset goes back to 0, which also resets page to 0.
	 */
	public void loadMore(){
		int start = (page+1) * DEFAULT_PAGESIZE;
		if(totalCount <= start) start = 0;
		getDatas(start);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public PojoSectionContent getItem(int position) {

		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(activity instanceof GalleryActivity){
			convertView = getGalleryView(position, convertView, parent);
		}else if (activity instanceof ArticleActivity) {
			convertView = getArticleView(position, convertView, parent);
		}
		return convertView;
	}
	
	private View getGalleryView(int position, View convertView, final ViewGroup parent) {
		final PojoSectionContent data = datas.get(position);
		Map<String, View> tag;
		// Reuses the row only if it carries the tag map set below; otherwise a new row is
		// inflated.
		if(convertView == null || ((tag = (HashMap<String,View>)convertView.getTag()) == null)){
			convertView = View.inflate(activity, R.layout.item_gallery_recommend, null);
			tag = new HashMap<String, View>();
			final View view = convertView;
			ViewTreeObserver vto = view.getViewTreeObserver(); 
			// Width is not known until layout, so sizing runs in a global layout listener that
			// removes itself after its first call with nonzero widths.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {  
				@Override  
				public void onGlobalLayout() {  
					if(parent.getWidth() <= 0 || view.getWidth() <= 0) return;
					view.getViewTreeObserver().removeGlobalOnLayoutListener(this);  
					AbsListView.LayoutParams layout = (AbsListView.LayoutParams) view.getLayoutParams();
					// Integer division happens first: a width of 410 gives 102 * 3 = 306.
					layout.height = view.getWidth() / 4 * 3;
					view.setLayoutParams(layout);
					((TextView)view.findViewById(org.ql.weibo.R.id.title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, layout.height / 9f);
					
					// The parent's "adjust" tag makes sure its height is set only once, by
					// whichever row lays out first.
					if(parent.getTag() == null){
						LinearLayout.LayoutParams llayout = (LinearLayout.LayoutParams) parent.getLayoutParams();
						// More than two items need room for two rows; otherwise room for one, plus
						// 35dp in both cases.
						if(datas.size() > 2){
							llayout.height = layout.height * 2 + Public.dip2px(activity, 35);
						}else{
							llayout.height = layout.height + Public.dip2px(activity, 35);
						}
						parent.setLayoutParams(llayout);
						parent.setTag("adjust");
					}
					((GalleryActivity)activity).adjustRecommend( layout.height / 8f);
				}  
			});  
			tag.put("img", convertView.findViewById(R.id.img));
			tag.put("title", convertView.findViewById(org.ql.weibo.R.id.title));
			convertView.setTag(tag);
		}
		final ImageView img = (ImageView)convertView.findViewById(R.id.img);
		// The image view's size is read while binding, so a row that has not been laid out yet
		// passes a size of 0.
		final String imgUrl = Public.addParamsToImageUrl(data.getHorizontalPic(), img.getWidth(), img.getHeight());
		// The URL tag lets the load callback skip its bitmap if this view has since been bound to
		// another item.
		img.setTag(imgUrl);
		
		Bitmap bitmap = ((GalleryActivity) activity).getAsyncImage()
				.loadImage(imgUrl, new QLAsyncImage.ImageCallback() {

					@Override
					public void imageLoaded(Bitmap bitmap, String imageUrl) {
						if (bitmap != null && img.getTag() == imgUrl)
							img.setImageBitmap(bitmap);
					}
				});
		// A null return means the image is not ready yet, so the placeholder stays until the
		// callback arrives.
		if (bitmap == null)
			img.setImageResource(R.drawable.nodata);
		
		TextView title = (TextView)tag.get("title");
		title.setText(data.getName());
		return convertView;
	}

	private View getArticleView(int position, View convertView, ViewGroup parent) {
		final PojoSectionContent data = datas.get(position);

		Map<String, View> tag;
		// Uses the same tag-map check as gallery rows, but the row only holds a text view.
		if(convertView == null || ((tag = (HashMap<String,View>)convertView.getTag()) == null)){
			convertView = View.inflate(activity, R.layout.item_article_recommend, null);
			tag = new HashMap<String, View>();
			tag.put("text", convertView.findViewById(R.id.text));
			convertView.setTag(tag);
		}

		TextView text = (TextView)tag.get("text");
		text.setText(data.getName());
		return convertView;
	}
}
