/*
 * Builds and drives the top bar of the landscape video player: title, back, favorite, share and
 * "more" buttons, plus a share panel and a "more" panel that are built once in the constructor.
 * initView reads the screen width and the activity's video info, sizes the bar, then builds the
 * share panel, the more panel (related list and series grid) and the slide animations.
 * updateVideoInfo must run after construction to fill the title and choose which list the more
 * panel shows. One click listener dispatches every button by view id, and both panels are passed
 * to VideoPlayerLandscape.slidePanel, whose visibility callback toggles whether the panel's lists
 * are enabled.
 */
package smc.ng.activity.player.landscape;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.share.ShareApps;
import com.ng.custom.share.ShareEditActivity;
import com.ng.custom.util.Listener;
import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.view.animation.AnimationAdapter;
import com.ng.custom.view.listview.QLXListView;
import com.ng.custom.view.listview.QLXView;

import java.util.HashMap;
import java.util.List;

import smc.ng.activity.inform.InformActivity;
import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.activity.player.VideoPlayerLandscape;
import smc.ng.activity.player.data.RecommendData.ContentData;
import smc.ng.data.Public;
import smc.ng.data.manager.PlayerManager;
import smc.ng.data.pojo.AlbumInfo;
import smc.ng.data.pojo.AudioInfo;
import smc.ng.data.pojo.MediaSelfAlbumInfo;
import smc.ng.data.pojo.MediaSelfVideoInfo;
import smc.ng.data.pojo.VideoContentInfo;
import smc.ng.yuetv.a.R;

/**
 * Holds views looked up from the panel passed in plus two panels it inflates itself; every field
 * is assigned during construction, so no method needs a null check for the views it creates.
 */
public class TopBar {
	private VideoPlayerActivity activity;
	private VideoPlayerLandscape landscape;
	
	/**
	 * Screen width in pixels, read once in initView; most sizes are fractions of it, e.g. on a
	 * 1080 px screen item_height is 141, padding 37, the share button 162 wide and the more
	 * button's right margin 1080/37.5 = 28.8, truncated to 28.
	 */
	private int width;
	
	private View topBar;
	private TextView videoName, videoSrc;
	private ImageView btnBarrageSwitch, btnCollet;
	
	private View morePanel, divider;
	private TextView btnRelatedSelect, btnSeriesSelect;
	private RelatedAdapter relatedAdapter;
	private QLXListView relatedList;
	private GridView seriesList;
	
	private View sharePanel;
	private ShareAdapter shareAdapter;
	private ListView shareList;
	
	private Animation topAnimIn, topAnimOut;
	
	public TopBar(VideoPlayerActivity activity, VideoPlayerLandscape landscape, View panel) {
		this.activity = activity;
		this.landscape = landscape;
		
		initView(panel);
	}
	
	private void initView(View panel) {
		width = Public.getScreenWidthPixels(activity);
		int item_height = (int) (width * 0.1307);
		
		topBar = panel.findViewById(R.id.top_bar);
		topBar.findViewById(R.id.btn_back).setOnClickListener(onClickListener);
		videoName = (TextView) topBar.findViewById(R.id.video_name);
		videoName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		videoSrc = (TextView) topBar.findViewById(R.id.video_source);
		videoSrc.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_22px);
		btnBarrageSwitch = (ImageView) topBar.findViewById(R.id.btn_barrage_switch);
		btnBarrageSwitch.setVisibility(View.GONE);
		btnCollet = (ImageView) topBar.findViewById(R.id.btn_collect);
		btnCollet.setOnClickListener(onClickListener);
		int padding = (int) (width * 0.0347);
		View shareBtn = topBar.findViewById(R.id.btn_share_panel);
		shareBtn.setOnClickListener(onClickListener);
		shareBtn.getLayoutParams().width = (int) (width * 0.15);
		shareBtn.setPadding(padding, padding, padding, padding);
		
		// The share button stays visible unless the demand type is 17 and
		// PlayerManager.getDemandFeeFlag() returns true.
		int share_visibility = View.VISIBLE;
		if(activity.getVideoInfo().getDemandType()==17){
			share_visibility = PlayerManager.getDemandFeeFlag()?View.GONE:View.VISIBLE;
		}
		topBar.findViewById(R.id.btn_share_panel).setVisibility(share_visibility);
		
		ImageView btn_more = (ImageView) topBar.findViewById(R.id.btn_more);
		btn_more.setOnClickListener(onClickListener);
		btn_more.setPadding(padding, 0, padding, 0);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btn_more.getLayoutParams();
		layoutParams.width = item_height;
		layoutParams.rightMargin = (int) (width/37.5);
		
		// The switch has only a default branch, so the share panel is built for every video type.
		switch (activity.getVideoInfo().getVideoType()) {
		default:
			initSharePanel();
			break;
		}

		// Both panels and the animations must exist before updateVideoInfo or startAnimation is
		// called, since those touch the tab buttons, lists and animation fields without checks.
		initMorePanel();
		initAnim();
	}

	private void initSharePanel() {
		// Inflated with no parent and given MATCH_PARENT params, so it carries its own layout
		// params when it is later attached.
		sharePanel = View.inflate(activity, R.layout.video_player_landscape_share_panel, null);
		sharePanel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		TextView shareText = (TextView)sharePanel.findViewById(R.id.share_text);
		shareText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
		shareText.setText("分享至");
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)(shareText.getLayoutParams());
		// The margin, like the other spacings set with literals in this class, is in raw pixels
		// and does not scale with screen width.
		layoutParams.bottomMargin = 15;
		
		shareAdapter=new ShareAdapter();
		shareList = (ListView) sharePanel.findViewById(R.id.share_list);
		shareList.setAdapter(shareAdapter);
		shareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
				// Positions 4 and 5 are intercepted here; every other position is passed unchanged
				// to ShareApps.share, so list rows must map one-to-one to ShareApps indices.
				switch (pos) {
				case 4:
					// The share info is serialized with Gson into the "share_info" extra for the
					// edit screen.
					Intent intent = new Intent(v.getContext(), ShareEditActivity.class);
		            intent.putExtra("share_info", Public.getGson().toJson(activity.getVideoInfo().getShareInfo(activity)));
		            activity.startActivity(intent);
					break;
				case 5:
					// The id and contentType query parameters of the share URL become the report
					// screen's extras, with 0 passed to Public.parseInt as the fallback; e.g.
					// "...?id=123&contentType=5" gives videoId 123 and videoType 5.
					Uri parse = Uri.parse(activity.getVideoInfo().getShareInfo(activity).getUrl());
					intent=new Intent(v.getContext(),InformActivity.class);
					intent.putExtra("videoId", Public.parseInt(parse.getQueryParameter("id"), 0));
					intent.putExtra("videoType", Public.parseInt(parse.getQueryParameter("contentType"),0));
					intent.putExtra("video_name", activity.getVideoInfo().getShareInfo(activity).getName(false));
					activity.startActivity(intent);
					break;
				default:
					shareAdapter.shareApps.share(pos, activity.getVideoInfo().getShareInfo(activity));
					break;
				}
			}
		});
	}
	
	private void initMorePanel() {
		morePanel = View.inflate(activity, R.layout.video_player_landscape_more_panel, null);
		morePanel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		// This top_bar is looked up inside morePanel, so it is a different view from the topBar
		// field.
		morePanel.findViewById(R.id.top_bar).setPadding(30, 30, 30, 0);
		
		btnRelatedSelect = (TextView) morePanel.findViewById(R.id.btn_related_select);
		btnRelatedSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
		btnRelatedSelect.setText("相关");
		btnRelatedSelect.setOnClickListener(onClickListener);
		
		// The adapter keeps the list reference returned by getContentDatas(); the load-more
		// listener below calls notifyDataSetChanged so rows are re-read from it.
		relatedAdapter = new RelatedAdapter(activity.getVideoInfo().getRecommendData().getContentDatas());
		relatedList = (QLXListView) morePanel.findViewById(R.id.related_list);
		relatedList.setPadding(30, 20, 30, 0);
		relatedList.setAdapter(relatedAdapter);
		relatedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Click positions count the QLXListView's header rows, so they are subtracted to
				// index datas; with one header, tapped position 3 reads datas index 2.
				ContentData contentData = relatedAdapter.datas.get(position-relatedList.getHeaderViewsCount());
				// For demand type 17 the item's content type and 17 are passed to resetData;
				// otherwise its type and 0.
				if(activity.getVideoInfo().getDemandType() == 17){
					activity.resetData(contentData.getSectionId(), contentData.getContentType(), contentData.getId(), 17);
				}else{
					activity.resetData(contentData.getSectionId(), contentData.getType(), contentData.getId(), 0);
				}
			}
		});
		relatedList.setQLXViewListener(new QLXView.QLXViewListener() {
			
			@Override
			public void onRefresh() {
				// Pull-to-refresh reloads from offset 0 through getDatas; pulling up asks the
				// recommend data for the next page.
				activity.getVideoInfo().getRecommendData().getDatas(activity, 0);
			}
			
			@Override
			public void onLoadMore() {
				activity.getVideoInfo().getRecommendData().loadMore(activity);
			}
		});
		activity.getVideoInfo().getRecommendData().addLoadMoreListener(new Listener<Boolean, Boolean>() {
			@Override
			public void onCallBack(Boolean value, Boolean isLoadMore) {
				// Pull-to-load stays enabled only while the callback reports true and the
				// recommend data is not at its maximum.
				if (value && !activity.getVideoInfo().getRecommendData().isMax()) {
					relatedList.setPullLoadEnable(true);
				} else {
					relatedList.setPullLoadEnable(false);
				}
				relatedAdapter.notifyDataSetChanged();
				// Both spinners are stopped on every callback, so whichever of refresh or
				// load-more triggered the fetch ends either way.
				relatedList.stopRefresh();
				relatedList.stopLoadMore();
			}
		});
		divider = morePanel.findViewById(R.id.divider);
		
		seriesList = (GridView) morePanel.findViewById(R.id.series_list);
		seriesList.setTag(-1);
		seriesList.setVerticalSpacing(30);
		seriesList.setHorizontalSpacing(30);
		seriesList.setPadding(30, 20, 30, 0);
		seriesList.setAdapter(activity.getVideoInfo().getSeriesData().getSeriesAdapter());
		// When the callback value is true, the second argument picks a 3-column grid (true) or a
		// single column (false); when it is false the column count is left as it was.
		activity.getVideoInfo().getSeriesData().addListener(new Listener<Boolean, Boolean>() {
			@Override
			public void onCallBack(Boolean value, Boolean data) {
				if (value) {
					if (data) {
						seriesList.setNumColumns(3);
					} else {
						seriesList.setNumColumns(1);
					}
				}
			}
		});
		
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) divider.getLayoutParams();
		layoutParams.setMargins(30, 0, 30, 0);
		btnSeriesSelect = (TextView) morePanel.findViewById(R.id.btn_series_select);
		btnSeriesSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
		btnSeriesSelect.setText("选集");
		btnSeriesSelect.setOnClickListener(onClickListener);
	}
	
	/**
	 * Both animations share animAdapter, which applies the bar's final visibility when each one
	 * ends.
	 */
	private void initAnim() {
		topAnimIn = AnimationUtils.loadAnimation(activity, R.anim.slide_in_top);
		topAnimIn.setAnimationListener(animAdapter);
		topAnimOut = AnimationUtils.loadAnimation(activity, R.anim.slide_out_top);
		topAnimOut.setAnimationListener(animAdapter);
	}
	
	/**
	 * Picks the title from one of several info objects, chosen by demand type and videoType; with
	 * demand type 17 only types 1 and 2 are recognized, and any unmatched type leaves name null.
	 */
	public void updateVideoInfo(int videoType) {
		String name = null, src = null;
		if(17==activity.getVideoInfo().getDemandType()){
			switch (videoType) {
			case 1://视频
				MediaSelfVideoInfo mediaSelfDemandInfo = activity.getVideoInfo().getMediaSelfDemandInfo().getContentInfo();
				name = mediaSelfDemandInfo.getName();
				src  = mediaSelfDemandInfo.getSourceurl();
				break;
			case 2://专辑
				MediaSelfAlbumInfo mediaSelfAlbumInfo = activity.getVideoInfo().getMediaSelfAlbumInfo();
				name = mediaSelfAlbumInfo.getAlbumname();
				src = mediaSelfAlbumInfo.getName();
				break;
			}
			
		}else{
			switch (videoType) {
			case 111:
				VideoContentInfo contentInfo = activity.getVideoInfo().getDemandInfo().getContentInfo();
				name = contentInfo.getName();
				src  = contentInfo.getSourceurl();
				break;
			case 115:
				AlbumInfo albumInfo = activity.getVideoInfo().getAlbumInfo();
				name = albumInfo.getAlbumname();
				src = albumInfo.getSourceurl();
				break;
			case 112:
				AudioInfo audioInfo = activity.getVideoInfo().getAudioInfo();
				name = audioInfo.getName();
				src = audioInfo.getSourceurl();
				break;
			case 1://流媒体视频
			case 2://流媒体视频
				MediaSelfVideoInfo mediaSelfDemandInfo = activity.getVideoInfo().getMediaSelfDemandInfo().getContentInfo();
				name = mediaSelfDemandInfo.getName();
				src  = mediaSelfDemandInfo.getSourceurl();
				break;
			case 3://流媒体专辑
				MediaSelfAlbumInfo mediaSelfAlbumInfo = activity.getVideoInfo().getMediaSelfAlbumInfo();
				name = mediaSelfAlbumInfo.getAlbumname();
				src = mediaSelfAlbumInfo.getName();
				break;
			case 4://频道直播
				name = activity.getVideoInfo().getChannelInfo().getChannelName();
				src = activity.getResources().getString(R.string.app_name);
				break;
			}
		}
		videoName.setText(name);
		// The source label is hidden for every type.
		videoSrc.setVisibility(View.GONE);
		updateBtn();
		
		// The more panel's tabs change only when videoType equals the activity's current video
		// type.
		if (activity.getVideoInfo().getVideoType() == videoType) {
			// For demand type 17, type 2 is remapped to 3 so it takes the album branch; e.g.
			// demand type 17 with videoType 2 shows the series tab, while type 2 with any other
			// demand type falls to default.
			switch (17 == activity.getVideoInfo().getDemandType() && videoType == 2 ? 3 : videoType) {
			case 115:
			case 3://流媒体专辑
				// Album layout: the series tab is shown and highlighted, the related tab turns
				// white and clickable, and the series grid replaces the related list.
				btnSeriesSelect.setVisibility(View.VISIBLE);
				btnSeriesSelect.setTextColor(activity.getResources().getColor(R.color.app_style));
				divider.setVisibility(View.VISIBLE);
				btnRelatedSelect.setTextColor(0xFFFFFFFF);
				btnRelatedSelect.setOnClickListener(onClickListener);
				seriesList.setVisibility(View.VISIBLE);
				relatedList.setVisibility(View.INVISIBLE);
				break;
			default:
				// Non-album layout: the series tab and divider are removed, and the related tab is
				// highlighted with its click listener cleared because it is the only tab.
				btnSeriesSelect.setVisibility(View.GONE);
				divider.setVisibility(View.GONE);
				btnRelatedSelect.setTextColor(activity.getResources().getColor(R.color.app_style));
				btnRelatedSelect.setOnClickListener(null);
				seriesList.setVisibility(View.INVISIBLE);
				relatedList.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	/**
	 * Shows the pressed favorite icon when the video info reports a favorite, otherwise the
	 * default landscape icon.
	 */
	public void updateBtn() {
		if (activity.getVideoInfo().isFavorite()) {
			btnCollet.setImageResource(R.drawable.btn_favorite_pressed);
		} else {
			btnCollet.setImageResource(R.drawable.btn_favorite_l_default);
		}
	}

	/**
	 * Passing true plays topAnimOut, which leaves the bar INVISIBLE when it ends; passing false
	 * plays topAnimIn, which leaves it VISIBLE.
	 */
	public void startAnimation(boolean show) {
		if (show) {
			topBar.startAnimation(topAnimOut);
		} else {
			topBar.startAnimation(topAnimIn);
		}
	}

	/**
	 * Returns the barrage switch, which initView sets to GONE.
	 */
	public ImageView getBtnBarrageSwitch() {
		return btnBarrageSwitch;
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@SuppressLint("ResourceAsColor")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				// Back switches the activity to portrait orientation instead of finishing it.
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case R.id.btn_barrage_switch:
				landscape.hideSeekBar(true);
				activity.getVideoPlayer().onBarrage();
				landscape.animBarrageEdit();
				break;
			case R.id.btn_collect:
				try {
					// With a positive album id the album is favorited together with the id of the
					// playing album item; otherwise both ids are passed as 0. Any exception from
					// either call shows a "system busy" toast.
					if (activity.getVideoInfo().getAlbumId() > 0) {
						activity.getVideoInfo().favorite(activity, false, true, activity.getVideoInfo().getAlbumId(),
								activity.getVideoInfo().seriesData.getPlayingAlbumItem().getId(),activity.getVideoInfo().getDemandType(), btnCollet);
					} else {
						activity.getVideoInfo().favorite(activity, false, false, 0, 0, activity.getVideoInfo().getDemandType(), btnCollet);
					}
				} catch (Exception e) {
					Toast.makeText(activity, "系统繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btn_more:
				// The button is disabled and handed to slidePanel together with the panel and a
				// callback.
				v.setEnabled(false);
				landscape.slidePanel(morePanel, v, new VideoPlayerLandscape.SlidePanelListener() {
					@Override
					public void slide(boolean visible) {
						if (seriesList != null) {
							// Each list's enabled state is set to the opposite of the visibility
							// that slidePanel reports.
							seriesList.setEnabled(!visible);
						}
						relatedList.setEnabled(!visible);
					}
				});
				break;
			case R.id.btn_related_select:
				// The tabs switch only when the target list is not already visible, so tapping the
				// active tab does nothing.
				if (relatedList.getVisibility() != View.VISIBLE) {
					btnSeriesSelect.setTextColor(0xFFFFFFFF);
					btnRelatedSelect.setTextColor(activity.getResources().getColor(R.color.app_style));
					seriesList.setVisibility(View.INVISIBLE);
					relatedList.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.btn_series_select:
				if (seriesList.getVisibility() != View.VISIBLE) {
					btnRelatedSelect.setTextColor(0xFFFFFFFF);
					btnSeriesSelect.setTextColor(activity.getResources().getColor(R.color.app_style));
					relatedList.setVisibility(View.INVISIBLE);
					seriesList.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.btn_share_panel:
				v.setEnabled(false);
				landscape.slidePanel(sharePanel, v, new VideoPlayerLandscape.SlidePanelListener() {
					@Override
					public void slide(boolean visible) {
						shareList.setEnabled(!visible);
					}
				});
				break;
			default:
				break;
			}
		}
	};// end OnClickListener
	
	/**
	 * Supplies rows for the related list from the recommend data; the row layout depends on the
	 * activity's current video type, with type 4 getting channel rows and every other type video
	 * rows. getItem and getItemId both return the position.
	 */
	private class RelatedAdapter extends BaseAdapter {
		private List<ContentData> datas;
		/**
		 * One white circle bitmap shared as the background of every channel logo, built once from
		 * the first measured logo width.
		 */
		private Bitmap background;
		private int imgWidth;
		/**
		 * imgSide is two thirds of the logo width and is the size requested for logo images;
		 * logoSide is the full logo width.
		 */
		private int imgSide, logoSide;
		public RelatedAdapter(List<ContentData> datas) {
			this.datas = datas;
			// Video thumbnails are requested at 16% of the screen width, e.g. 172 px on a 1080 px
			// screen.
			imgWidth = (int) (Public.getScreenWidthPixels(activity) * 0.16);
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view =null;
			switch (activity.getVideoInfo().getVideoType()) {
			case 4://频道直播
				view = getLiveView(position, convertView);
				break;
			default:
				view = getVideoView(position, convertView);
				break;
			}
			
			return view;
		}
		
		@SuppressWarnings("unchecked")
		private View getLiveView(int position, View convertView) {
			final ContentData contentData = datas.get(position);
			HashMap<String, View> item = null;
			// A recycled row is reused only if it carries the HashMap holder in its tag; otherwise
			// a new row is inflated and its holder stored.
			if (convertView == null || (item = (HashMap<String, View>) convertView.getTag()) == null) {
				convertView = View.inflate(activity, R.layout.item_live_related, null);
				convertView.setPadding(0, 20, 0, 20);
				View text_panel = convertView.findViewById(R.id.text_panel);
				text_panel.setPadding(20, 0, 0, 0);
				TextView tv_name = (TextView) convertView.findViewById(R.id.name);
				tv_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
				TextView tv_now_program = (TextView) convertView.findViewById(R.id.now_program);
				tv_now_program.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
				item = new HashMap<String, View>();
				item.put("logo", convertView.findViewById(R.id.logo));
				item.put("name", tv_name);
				item.put("now_program", convertView.findViewById(R.id.now_program));
				convertView.setTag(item);
			}
			((TextView) item.get("name")).setText(contentData.getName());
			((TextView) item.get("now_program")).setText("正在直播:" + contentData.getProgramPlaying());
			final ImageView logo = (ImageView) item.get("logo");
			// A height of 0 means the logo has not been laid out yet; when the list is scrolled to
			// the top, the code waits for layout to measure it, otherwise it applies the shared
			// background straight away.
			if (logo.getHeight() <= 0) {
				if (relatedList.getFirstVisiblePosition() == 0) {
					logo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						
						@SuppressWarnings("deprecation")
						@SuppressLint("NewApi")
						@Override
						public void onGlobalLayout() {
							// The listener removes itself once the logo has a height, so it runs
							// only once per logo.
							if (logo.getHeight() > 0) {
								logo.getViewTreeObserver().removeGlobalOnLayoutListener(this);
								if (background == null) {
									logoSide = logo.getWidth();
									// E.g. a 120 px wide logo gives logoSide 120, imgSide 80 and a
									// circle of radius 60 centred at (60, 60).
									imgSide = (int) (logo.getWidth() * 0.667);
									background = Bitmap.createBitmap(logoSide, logoSide, Bitmap.Config.ARGB_4444);
									Paint paint = new Paint();
									paint.setColor(0xFFFFFFFF);
									paint.setAntiAlias(true);
									Canvas canvas = new Canvas(background);
									canvas.drawCircle(logoSide / 2, logoSide / 2, logoSide / 2, paint);
								}
								logo.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), background));
								setImg(contentData, logo);
							}
						}
					});
				} else {
					logo.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), background));
					setImg(contentData, logo);
				}
			} else {
				setImg(contentData, logo);
			}
			
			return convertView;
		}
		
		private void setImg(ContentData contentData, final ImageView image){
			// The URL is requested at imgSide by imgSide and stored in the view's tag under
			// R.id.logo, so a recycled row can tell whether a finished load still belongs to it.
			final String url = Public._addParamsToImageUrl(contentData.getHorizontalPic(), imgSide, imgSide);
			image.setTag(R.id.logo, url);
			activity.getAsyncImage().loadImage(url, new QLAsyncImage.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap bitmap, String path) {
					// A bitmap is applied only if both the loaded path and the view's current tag
					// equal this request's URL; otherwise the row has since been bound to another
					// item.
					if(!(url.equals(path)) || !(url.equals(image.getTag(R.id.logo)))){
						return;
					}
					if (null != bitmap) {
						image.setImageBitmap(bitmap);
					}
				}
			});
		}
		
		@SuppressWarnings("unchecked")
		private View getVideoView(int position, View convertView) {
			final ContentData contentData = datas.get(position);
			HashMap<String, View> item = null;
			if (convertView == null || (item = (HashMap<String, View>) convertView.getTag()) == null) {
				convertView = View.inflate(activity, R.layout.item_video_related, null);
				convertView.setPadding(0, 20, 0, 20);
				View text_panel = convertView.findViewById(R.id.text_panel);
				text_panel.setPadding(20, 0, 0, 0);
				TextView tv_name = (TextView) convertView.findViewById(R.id.name);
				tv_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
				TextView tv_time = (TextView) convertView.findViewById(R.id.time);
				tv_time.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
				item = new HashMap<String, View>();
				item.put("img", convertView.findViewById(R.id.img));
				item.put("name", tv_name);
				item.put("time", tv_time);
				convertView.setTag(item);
			}
			((TextView) item.get("name")).setText(contentData.getName());
			((TextView) item.get("time")).setText(contentData.getCreateTime());
			
			final ImageView image = (ImageView) item.get("img");
			// Each bind resets the image to a placeholder at FIT_CENTER, and a loaded bitmap
			// switches it to FIT_XY, so recycled rows never keep a previous item's picture.
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			image.setImageResource(R.drawable.img_nodata_loading_small);
			// Thumbnails are requested at imgWidth wide, with 0 passed for the height.
			final String url = Public._addParamsToImageUrl(contentData.getHorizontalPic(), imgWidth, 0);
			image.setTag(R.id.img, url);
			activity.getAsyncImage().loadImage(url, new QLAsyncImage.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap bitmap, String path) {
					if(!(url.equals(path)) || !(url.equals(image.getTag(R.id.img)))){
						return;
					}
					if (null != bitmap) {
						image.setScaleType(ImageView.ScaleType.FIT_XY);
						image.setImageBitmap(bitmap);
					}
				}
			});
			
			return convertView;
		}

	}
	
	/**
	 * Lists share targets from ShareApps; with demand type 17 the count is one less, so the last
	 * ShareApps entry is not offered while the remaining rows keep the same indices.
	 */
	private class ShareAdapter extends BaseAdapter {
        private ShareApps shareApps;
        public ShareAdapter() {
            shareApps = new ShareApps(activity,false);
        }

        @Override
        public int getCount() {
        	if(activity.getVideoInfo().getDemandType() == 17){
        		return (shareApps.getCount()-1);
        	}
        	else
            return shareApps.getCount();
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
            HashMap<String, View> item = null;
            if (convertView == null || (item = (HashMap<String, View>) convertView.getTag()) == null) {
                convertView = View.inflate(activity, R.layout.item_video_player_landscape_share, null);
                TextView text = (TextView) convertView.findViewById(R.id.text);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) text.getLayoutParams();
                // Text and icon margins are raw pixels; the icon is a square of 10% of the screen
                // width, e.g. 108 px on a 1080 px screen.
                layoutParams.setMargins(30, 15, 0, 15);
                View img = convertView.findViewById(R.id.img);
                layoutParams = (LinearLayout.LayoutParams) img.getLayoutParams();
				layoutParams.setMargins(0, 15, 0, 15);
                layoutParams = (LinearLayout.LayoutParams) img.getLayoutParams();
                layoutParams.width = (int) (width * 0.1);
                layoutParams.height = (int) (width * 0.1);
                item = new HashMap<String, View>();
                item.put("img", img);
                item.put("text", text);
                convertView.setTag(item);
            }

            ((ImageView) item.get("img")).setImageResource(shareApps.getAppIcon(position));
            ((TextView) item.get("text")).setText(shareApps.getAppName(position));

            return convertView;
        }
    }
	
	/**
	 * Visibility is applied only when an animation ends, so the bar keeps its previous visibility
	 * while it slides.
	 */
	private AnimationAdapter animAdapter = new AnimationAdapter() {
		@Override
		public void onAnimationEnd(Animation animation) {
			if (animation == topAnimIn) {
				topBar.setVisibility(View.VISIBLE);
			} else if (animation == topAnimOut) {
				topBar.setVisibility(View.INVISIBLE);
			}
		}
	};

}
