/*
 * Shows a full-screen picture gallery in one of two modes. In remote mode the gallery is fetched
 * by id from the gallery_detail service and then from gallery_pic_list. In local mode, chosen when
 * a nonzero current-item extra is passed, it lists the .png/.jpg files in the local image folder.
 * Each picture gets one inflated page in `views`, kept index-parallel to `pictures`, and the pager
 * adapter decodes or asynchronously loads an image only when its page is instantiated. A Handler
 * drives the slideshow and the auto-hiding of the top and bottom bars, while animation listeners
 * set final visibilities and the busy flags that keep overlapping animations from starting.
 * Boolean state for the slideshow, download mode, favorite and pending reload lives in view tags,
 * which initView sets before any parseBoolean(getTag().toString()) reads them.
 */
package com.ng.activity;

import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.view.animation.AnimationAdapter;
import com.ng.activity.share.ShareApp;
import com.ng.activity.share.ShareAppsAdapter;
import com.ng.activity.share.ShareContent;
import smc.ng.data.Public;
import com.ng.data.adapter.CommentsAdapter;
import com.ng.data.adapter.CommentsAdapter.OnGetDataslistener;
import com.ng.data.adapter.RecommendAdapter;
import com.ng.custom.util.Listener;
import com.jalnefen.pms.controller.VideoPlayLogController;
import com.jalnefen.pms.core.pojo.GalleryInfo;
import com.jalnefen.pms.core.pojo.ResourceInfo;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;
import org.ql.activity.customtitle.ActActivity;
import com.ng.custom.util.QLJsonUtil;
import org.ql.utils.QLToastUtils;
import org.ql.views.QLViewPager;

import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.util.image.QLAsyncImage.DownloadType;
import com.ng.custom.util.image.QLAsyncImage.ImageCallback;
import com.ng.custom.util.image.QLMutilTouchImageView;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;
import com.ng.custom.view.listview.QLXListView;
import com.ng.custom.view.listview.QLXView;

import smc.ng.activity.main.MainActivity;
import smc.ng.data.manager.FavoriteManager;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.FavoriteInfo;
import smc.ng.data.pojo.UserInfo;
import smc.ng.weibo.android.WeiboType;
import smc.ng.yuetv.a.R;

/**
 * The Handler below is an anonymous inner class that holds the activity, hence the suppressed lint
 * warning; onDestroy removes all of its pending messages.
 */
@SuppressLint("HandlerLeak")
public class GalleryActivity extends ActActivity {

	// Intent extra tags
	public static final String EXTRA_ID = "id";
	/**
	 * These keys are read as intent extras, or as URI query parameters when the intent's scheme
	 * equals the package name.
	 */
	public static final String EXTRA_CONTENT_TYPE = "contentType";
	public static final String EXTRA_SECTION_ID = "sectionId";
	public static final String EXTRA__FEEFLAG = "feeFlag";
	/**
	 * 1-based index of the picture to open first; any nonzero value also switches the activity
	 * into local-folder mode.
	 */
	public static final String EXTRA_CURRENT_ITEM = "currentItem";
	/**
	 * When true, getGalleryInfo adds push=1 to the detail request.
	 */
	public static final String EXTRA_PUSH = "isPush";

	private View topBar;
	/**
	 * Shows "current / total", for example "3 / 12", updated from the 1-based currentItem.
	 */
	private TextView ordinal = null;




	private View bottomBar;
	private TextView title;
	private TextView updateTime;
	/**
	 * In remote mode this shows the gallery's click count; in local mode it shows the picture's
	 * "尺寸:w x h" text.
	 */
	private TextView clickNumber;

	/**
	 * Panel holding share targets, the comment editor, expressions and the comments list, opened
	 * from btnMoreIcon.
	 */
	private View morePage;
	private Button btnPublished;
	/**
	 * Acts as the set-wallpaper button, and its post() carries the result toasts back to the UI
	 * thread.
	 */
	private TextView wallpaper;
	/**
	 * Pull-to-load is switched on only when the comments adapter reports more data.
	 */
	private QLXListView commentsList;


	/**
	 * The tag of this button is the download-mode flag; while it is true, btnCollection downloads
	 * the current picture and btnMoreIcon downloads the whole gallery.
	 */
	private ImageView btnDownload;
	private ImageView btnCollection;
	private ImageView btnMoreIcon;

	private QLViewPager viewPager = null;

	/**
	 * The pages are the prebuilt views in `views`, so every change to that list must be followed
	 * by notifyDataSetChanged before the pager asks for the count or a position.
	 */
	private final PagerAdapter pagerAdapter = new PagerAdapter() {

		// False until the first instantiateItem call completes; only that first local call writes
		// the bars directly.
		private boolean instantiate;

	


		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			// Reads `views`, not `pictures`, so the count is zero until a list has been built, and
			// it drops to zero when a reload clears the list.
			return views.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// Clears the bitmap before removing the page so the pager no longer holds its image.
			// The page is the object itself: views may already be cleared for another gallery.
			ImageView iv = (ImageView) ((View) object).findViewById(R.id.image);
			iv.setImageBitmap(null);
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// A data change rebuilds every page.
			return POSITION_NONE;
		}

	
		// Attaches the prebuilt page for this position and tags its image view with the picture
		// path. Asynchronous callbacks find their page by that tag, not by position.
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			// imgView is a shared field that is reassigned here, in the load callback and in
			// getGalleryPicList; it refers to whichever page was touched last.
			imgView = (QLMutilTouchImageView) views.get(position).findViewById(R.id.image);
			final View loddingView = views.get(position).findViewById(R.id.loadding);
			// In local mode this is a bare file name resolved against LOCAL_IMAGE_FOLDER; in
			// remote mode it is the path given to the image loader.
			String url = pictures.get(position).getFilePath();
			imgView.setTag(url);
			imgView.setScrollParent(viewPager);

			Bitmap bitmap = null;
			// Local pictures are decoded synchronously here, at full size, whenever their page is
			// created.
			if (local) {
				File file = new File(Public.LOCAL_IMAGE_FOLDER, url);
				if (file != null && file.exists()) {
					bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
					if (bitmap != null) {
						// instantiate is false only on the very first call. That call writes the
						// bars directly, using currentItem - 1 rather than position. Every call
						// caches the file time and the "尺寸:w x h" text on the ResourceInfo
						// once, and onPageSelected reads them back.
						if (pictures.get(position).getCreateTime() == null) {
							pictures.get(position).setCreateTime(new Date(file.lastModified()));
							pictures.get(position).setDescription("尺寸:" + bitmap.getWidth() + " x " + bitmap.getHeight());
						}
						if (!instantiate) {
							title.setText(pictures.get(currentItem - 1).getResName());
							updateTime.setText(Public.formatterCH.format(file.lastModified()));
							clickNumber.setText("尺寸:" + bitmap.getWidth() + " x " + bitmap.getHeight());
						}
					}
				}
				// The loading indicator is hidden even when the file is missing or fails to
				// decode, which leaves the default bitmap showing.
				loddingView.setVisibility(View.GONE);
			} else {
				// A non-null return is shown at once below; otherwise the default bitmap stays
				// until the callback supplies the real one.
				bitmap = asyncImage.loadImage(url, new ImageCallback() {
					@Override
					public void imageLoaded(Bitmap bitmap, String imageUrl) {
						if (bitmap != null) {
							// Every page is scanned by tag because the page that asked may have
							// been rebuilt. Any page whose tag equals the delivered URL gets the
							// bitmap, including duplicates.
							for (View v : views) {
								imgView = (QLMutilTouchImageView) v.findViewById(R.id.image);
								if (imgView.getTag() != null && imgView.getTag().equals(imageUrl))
									imgView.setImageRotateBitmapResetBase(bitmap, true, true);
							}
						}
						// Runs for a null bitmap too, so a failed load ends with the spinner gone
						// and the default image left in place.
						loddingView.setVisibility(View.GONE);
					}
				});
			}

			// Falls back to the shared default bitmap, decoded once in onCreate, when nothing
			// could be shown yet.
			if (bitmap != null)
				imgView.setImageRotateBitmapResetBase(bitmap, true, true);
			else
				imgView.setImageRotateBitmapResetBase(defaultBitmap, true, false);

			instantiate = true;
			return views.get(position);
		}

	};

	/**
	 * Keeps currentItem and the ordinal label in step with the page the user lands on.
	 */
	class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {

			// Converts the 0-based pager position to the 1-based index: position 0 gives
			// currentItem 1 and the label "1 / 12".
			currentItem = position + 1;
			ordinal.setText(currentItem + " / " + pictures.size());

			// Only local mode changes the bars per picture; remote mode shows gallery-level text
			// set once in getGalleryInfo.
			if (local) {
				title.setText(pictures.get(position).getResName());
				// The time and size exist only after instantiateItem has decoded this file; until
				// then the bars keep the previous picture's values.
				if (pictures.get(position).getCreateTime() != null) {
					updateTime.setText(Public.formatterCH.format(pictures.get(position).getCreateTime()));
					clickNumber.setText(pictures.get(position).getDescription());
				}
			}
		}

	}

	private GalleryInfo galleryInfo;
	/**
	 * Index-parallel to `views`: pictures.get(i) describes the page views.get(i).
	 */
	private List<ResourceInfo> pictures;

	private int id;
	private int contentType;
	private int sectionId;
	private boolean isPush;

	/**
	 * 1-based index of the shown picture, so array access uses currentItem - 1. The value 0 from
	 * the intent means no local start item.
	 */
	private int currentItem;
	// 定时器标记。
	private final int PLAY_SLIDE = 1;
	private final int HIDE_TOP_AND_BOM_BAR = 2;

	/**
	 * The tag is true while the slideshow is playing.
	 */
	private View btnSlide;
	private ImageView btnSlideIcon;
	/**
	 * Bottom-bar animations have no flag of their own; they always start together with the top-bar
	 * ones, so topAniming guards both.
	 */
	private boolean topAniming, moreAniming;
	private Animation animBomOut, animTopOut;
	private Animation animBomIn, animTopIn;
	private Animation animOperationOut, animOperationIn;
	private Animation animMoreOpen, animMoreClose;
	private Animation animRecommendOut, animRecommendIn;

	private List<View> views;

	private QLAsyncImage asyncImage;

	private Bitmap defaultBitmap;
	/**
	 * twoFinger blocks recommend swipes during a pinch. recAnimedGestures makes a gesture that has
	 * already triggered a recommend animation swallow its later moves until ACTION_UP.
	 */
	private boolean twoFinger, recAnimedGestures, recAniming;
	/**
	 * X of the last ACTION_DOWN outside slideshow mode, used for both the swipe threshold and tap
	 * detection.
	 */
	private float downX;
	private QLMutilTouchImageView imgView;
	private CommentsAdapter commentsAdapter;
	/**
	 * True when showing local files; that mode has no comments, favorites, recommendations or
	 * operation bar.
	 */
	private boolean local;

	/**
	 * One listener serves all buttons and dispatches on view id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_exit:
				// When opened through the app-scheme URI there may be no screen behind this one,
				// so exiting also starts MainActivity.
				if (getPackageName().equals(getIntent().getScheme())) {
					startActivity(new Intent(GalleryActivity.this, MainActivity.class));
				}
				finish();
				break;
			case R.id.btn_slide:
				// Stopping clears both pending timers so neither an advance nor an auto-hide fires
				// later, and it restores the pager's default interpolator.
				if (Boolean.parseBoolean(btnSlide.getTag().toString())) {
					handler.removeMessages(HIDE_TOP_AND_BOM_BAR);
					handler.removeMessages(PLAY_SLIDE);
					btnSlideIcon.setImageResource(R.drawable.img_play_portrait);
					btnSlide.setTag(false);
					viewPager.setInterpolator(null);
				} else if (!topAniming) {
					topBar.startAnimation(animTopOut);
					bottomBar.startAnimation(animBomOut);
					handler.sendEmptyMessageDelayed(PLAY_SLIDE, 1500);
					btnSlideIcon.setImageResource(R.drawable.img_pause_portrait);
					btnSlide.setTag(true);
					viewPager.setInterpolator(new LinearInterpolator());
				}
				break;
			case R.id.btn_download:
				// Only flips download mode; the icon swap happens when animOperationOut ends, and
				// that listener then slides the bar back in.
				if (Boolean.parseBoolean(btnDownload.getTag().toString())) {
					btnDownload.setTag(false);
				} else {
					btnDownload.setTag(true);
				}
				operationBar.startAnimation(animOperationOut);
				break;
			case R.id.wallpaper:
				QLToastUtils.showToast(GalleryActivity.this, "设置中");
				// Local mode takes the wallpaper from the image view's drawing cache, so the
				// result is the picture as currently displayed on screen, not the file.
				if (local) {
					WallpaperManager wm = WallpaperManager.getInstance(GalleryActivity.this);
					QLMutilTouchImageView iv = (QLMutilTouchImageView) views.get(currentItem - 1).findViewById(R.id.image);
					iv.setDrawingCacheEnabled(true);
					try {
						wm.setBitmap(iv.getDrawingCache());
						QLToastUtils.showToast(GalleryActivity.this, "设置成功");
					} catch (Exception e) {
						QLToastUtils.showToast(GalleryActivity.this, "设置失败");
						Log.i("信息", "com.ng.activity.GalleryActivity:" + Log.getStackTraceString(e));
					}
					// Turning the cache off again after use releases the captured bitmap.
					iv.setDrawingCacheEnabled(false);
				} else {
					// Remote mode downloads the full picture under the name galleryName +
					// currentItem. A null bitmap ends without any toast.
					asyncImage.download(pictures.get(currentItem - 1).getFilePath(), galleryInfo.getGalleryName() + currentItem, DownloadType.gallery, new ImageCallback() {
						@Override
						public void imageLoaded(Bitmap bitmap, String imageUrl) {
							if (bitmap != null) {
								try {
									WallpaperManager wm = WallpaperManager.getInstance(GalleryActivity.this);
									wm.setBitmap(bitmap);
									wallpaper.post(new Runnable() {
										@Override
										public void run() {
											QLToastUtils.showToast(GalleryActivity.this, "设置成功");
										}
									});
								} catch (IOException e) {
									Log.i("信息", "com.ng.activity.GalleryActivity:" + Log.getStackTraceString(e));
									wallpaper.post(new Runnable() {
										@Override
										public void run() {
											QLToastUtils.showToast(GalleryActivity.this, "设置失败");
										}
									});
								}
							}
						}
					});
				}
				break;
			case R.id.btn_collection:
				// In download mode this button saves only the current picture. `item` is captured
				// so the final toast names that picture even if the user pages on.
				if (Boolean.parseBoolean(btnDownload.getTag().toString())) {
					QLToastUtils.showToast(GalleryActivity.this, "《" + galleryInfo.getGalleryName() + currentItem + "》开始下载");
					final int item = currentItem;
					asyncImage.download(pictures.get(currentItem - 1).getFilePath(), galleryInfo.getGalleryName() + currentItem, DownloadType.gallery, new ImageCallback() {
						@Override
						public void imageLoaded(Bitmap bitmap, String imageUrl) {
							btnCollection.post(new Runnable() {
								@Override
								public void run() {
									QLToastUtils.showToast(GalleryActivity.this, "《" + galleryInfo.getGalleryName() + item + "》已下载至相册");
								}
							});
						}
					});
					// Returns so the favorite toggle below does not also run in download mode.
					return;
				}
				// A tag of false means the gallery is not a favorite yet. If no user is logged in,
				// the click does nothing.
				if (!(Boolean) btnCollection.getTag()) {
					UserInfo ui = UserManager.getInstance().getLoginedUserInfo();
					if (ui != null) {
						int userId = UserManager.getInstance().getLoginedUserInfo().getId();
						// The icon changes before saveFavorite answers; the failure branch reverts
						// both the icon and the tag.
						btnCollection.setImageResource(R.drawable.btn_mediacontroller_collectionicon_press);
						FavoriteInfo fi = new FavoriteInfo(userId, 0, sectionId, id, contentType, galleryInfo.getGalleryName(), "", galleryInfo.getHorizontalPic());
						FavoriteManager.getInstance().saveFavorite(GalleryActivity.this, false, 0, 0, 0, fi, new Listener<Boolean, Void>() {
							@Override
							public void onCallBack(Boolean s, Void reply) {
								if (s) {
									QLToastUtils.showToast(GalleryActivity.this, "已加入收藏夹");
									btnCollection.setTag(true);
								} else {
									btnCollection.setImageResource(R.drawable.btn_gallery_collection);
									QLToastUtils.showToast(GalleryActivity.this, "操作失败");
									btnCollection.setTag(false);
								}
							}
						});
					}
				} else {
					// The un-favorite path is just as optimistic: the icon changes at once and is
					// restored if the delete fails.
					btnCollection.setImageResource(R.drawable.btn_gallery_collection);
					FavoriteManager.getInstance().delete(GalleryActivity.this, sectionId, id, contentType, new Listener<Boolean, Void>() {
						@Override
						public void onCallBack(Boolean s, Void reply) {
							if (s) {
								QLToastUtils.showToast(GalleryActivity.this, "已取消收藏");
								btnCollection.setTag(false);
							} else {
								QLToastUtils.showToast(GalleryActivity.this, "操作失败");
								btnCollection.setImageResource(R.drawable.btn_mediacontroller_collectionicon_press);
								btnCollection.setTag(true);
							}
						}
					});
				}
				break;
			case R.id.btn_moreicon:
				// Starts one download per picture, named galleryName + 1 through galleryName + n.
				// Each callback adds its URL, whether or not a bitmap arrived, and the toast fires
				// when the count reaches pictures.size(): with 12 pictures, on the 12th callback.
				if (Boolean.parseBoolean(btnDownload.getTag().toString())) {
					QLToastUtils.showToast(GalleryActivity.this, "《" + galleryInfo.getGalleryName() + "》图集开始下载");
					final List<String> list = new ArrayList<String>();
					for (int i = 0; i < pictures.size(); i++) {
						asyncImage.download(pictures.get(i).getFilePath(), galleryInfo.getGalleryName() + (i + 1), DownloadType.gallery, new ImageCallback() {
							@Override
							public void imageLoaded(Bitmap bitmap, String imageUrl) {
								list.add(imageUrl);
								if (pictures.size() == list.size()) {
									btnMoreIcon.post(new Runnable() {
										@Override
										public void run() {
											QLToastUtils.showToast(GalleryActivity.this, "《" + galleryInfo.getGalleryName() + "》图集已下载至相册");
										}
									});
								}
							}
						});
					}
				} else if (!moreAniming) {
					topBar.startAnimation(animTopOut);
					bottomBar.startAnimation(animBomOut);
					morePage.startAnimation(animMoreOpen);
				}
				break;
			case R.id.btn_close_more:
				if (!moreAniming) {
					// Hides the soft keyboard first so it does not stay over the gallery after the
					// panel slides away.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editComments.getWindowToken(), 0);
					morePage.startAnimation(animMoreClose);
					topBar.startAnimation(animTopIn);
					bottomBar.startAnimation(animBomIn);
				}
				break;
			case R.id.btn_published:
				// Empty text is ignored; saveComment receives the EditText itself along with the
				// text.
				if (!TextUtils.isEmpty(editComments.getText())) {
					Public.saveComment(GalleryActivity.this, editComments.getText().toString(), 0, id, contentType, editComments);
				}
				break;
			case R.id.btn_next_batch:
				recommendAdapter.loadMore();
				break;
			}
		}
	};
	private View operationBar;
	/**
	 * Consumes every touch that reaches the bars or the recommend page, so taps on their empty
	 * areas do not reach the pager beneath.
	 */
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	};
	private EditText editComments;
	private GridView recommendList;
	private View recommendPage;
	private TextView btnNextBatch;
	private RecommendAdapter recommendAdapter;

	private TextView titleRecommend;
	private GridView shareList;
	private ShareContent shareContent;
	private GridView expressionList;

	// 播放图集、隐藏状态栏
	private Handler handler = new Handler() {

		// PLAY_SLIDE advances one page per message and re-posts itself; HIDE_TOP_AND_BOM_BAR is
		// the auto-hide posted by dispatchTouchEvent.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PLAY_SLIDE:
				// On the last picture the slideshow stops itself through btnSlide. Local mode then
				// brings the bars back, while remote mode hides them and slides in the recommend
				// page.
				if (pictures.size() == currentItem) {
					btnSlide.performClick();
					if (local) {
						if (topBar.getVisibility() != View.VISIBLE) {
							topBar.startAnimation(animTopIn);
							bottomBar.startAnimation(animBomIn);
						}
					} else {
						if (topBar.getVisibility() == View.VISIBLE) {
							topBar.startAnimation(animTopOut);
							bottomBar.startAnimation(animBomOut);
						}
						recommendPage.startAnimation(animRecommendIn);
					}
				} else {
					// currentItem is 1-based, so passing it targets the next 0-based page: on
					// picture 3 it moves to index 3, the fourth picture, and the next step follows
					// 3500 ms later.
					viewPager.setCurrentItem(currentItem, true);
					sendEmptyMessageDelayed(PLAY_SLIDE, 3500);
				}
				break;
			case HIDE_TOP_AND_BOM_BAR:
				topBar.startAnimation(animTopOut);
				bottomBar.startAnimation(animBomOut);
				break;
			}
		}
	};
	/**
	 * Start of the viewing session, logged with the end time in onDestroy.
	 */
	private Date startTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startTime = new Date(System.currentTimeMillis());
		// The window must be made title-less and full-screen before setContentView, otherwise
		// requestWindowFeature throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_gallery);

		// views and asyncImage must exist before initView attaches the adapter, because getCount
		// reads views at once.
		views = new ArrayList<View>();
		asyncImage = new QLAsyncImage(this);
		defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.nodata_gallery);

		initView();
		initAnim();

		// In the deep-link path the ids come from query parameters, with 0 and 6 as defaults for
		// unparsable or missing values.
		if (getPackageName().equals(getIntent().getScheme())) {
			Uri uri = getIntent().getData();
			sectionId = Public.parseInt(uri.getQueryParameter(EXTRA_SECTION_ID), 0);
			id = Public.parseInt(uri.getQueryParameter(EXTRA_ID), 0);
			contentType = Public.parseInt(uri.getQueryParameter(EXTRA_CONTENT_TYPE), 6);
		} else {
			((TextView) findViewById(R.id.guide_bar)).setText(getIntent().getStringExtra("guide"));
			currentItem = getIntent().getIntExtra(EXTRA_CURRENT_ITEM, 0);
			// A nonzero start item means a local browse, listing the image folder instead of
			// querying the server.
			if (currentItem != 0) {
				local = true;
				pictures = new ArrayList<ResourceInfo>();
				File file = new File(Public.LOCAL_IMAGE_FOLDER);
				// The filter is used only for its side effect: accept collects each .png/.jpg name
				// with a page view and returns false, so the array returned by list() is empty and
				// ignored.
				file.list(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String filename) {
						if (filename.endsWith(".png") || filename.endsWith(".jpg")) {
							// The display name drops the extension: "sunset.jpg" becomes "sunset".
							ResourceInfo ri = new ResourceInfo(filename, filename.substring(0, filename.lastIndexOf(".")));
							pictures.add(ri);
							View v = View.inflate(GalleryActivity.this, R.layout.item_imageinfo, null);
							views.add(v);
						}
						return false;
					}
				});
				// An empty folder leaves the pager with no pages and the ordinal untouched.
				if (!pictures.isEmpty()) {
					pagerAdapter.notifyDataSetChanged();
					viewPager.setCurrentItem(currentItem - 1);
					// Selecting page 0 while the pager is already on page 0 raises no
					// onPageSelected, so the label for item 1 is set here.
					if (1 == currentItem) {
						ordinal.setText(currentItem + " / " + pictures.size());
					}
				}
				// Local pictures have no download, favorite or more actions, so the whole
				// operation bar is hidden.
				operationBar.setVisibility(View.GONE);
			} else {
				sectionId = getIntent().getIntExtra(EXTRA_SECTION_ID, 0);
				id = getIntent().getIntExtra(EXTRA_ID, 0);
				contentType = getIntent().getIntExtra(EXTRA_CONTENT_TYPE, 6);
			}
		}

		isPush = getIntent().getBooleanExtra(EXTRA_PUSH, false);

		if (!local) {
			// The comments are read for this gallery's id, so the adapter is built once the id is known.
			commentsAdapter = new CommentsAdapter(this);
			commentsAdapter.setOnGetDataslistener(new OnGetDataslistener() {
				@Override
				public void loadMore(boolean isMore) {
					if (isMore) {
						commentsList.setPullLoadEnable(true);
					} else {
						commentsList.setPullLoadEnable(false);
					}
				}
			});
			commentsList.setAdapter(commentsAdapter);
			// getGalleryInfo goes on to request the picture list when its reply arrives;
			// getFavorite sets the favorite icon right away for the same id.
			getGalleryInfo();
			getFavorite();
		}
	}

	/**
	 * Runs before any child sees the event, so it can consume gestures meant for slideshow control
	 * and the recommend page.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// While the slideshow plays, every ACTION_DOWN is consumed, so the pager cannot be
			// swiped. A tap either hides the bars or shows them with a 3000 ms auto-hide, and a
			// tap on the pause button stops the show.
			if (Boolean.parseBoolean(btnSlide.getTag().toString())) {
				if (!topAniming) {
					handler.removeMessages(HIDE_TOP_AND_BOM_BAR);
					if (topBar.getVisibility() == View.VISIBLE) {
						Rect rect = new Rect();
						btnSlide.getHitRect(rect);
						if (rect.contains((int) ev.getX(), (int) ev.getY())) {
							// 执行暂停
							btnSlide.performClick();
							return true;
						}
						topBar.startAnimation(animTopOut);
						bottomBar.startAnimation(animBomOut);
					} else {
						topBar.startAnimation(animTopIn);
						bottomBar.startAnimation(animBomIn);
						handler.sendEmptyMessageDelayed(HIDE_TOP_AND_BOM_BAR, 3000);
					}
				}
				return true;
			}
			// Recorded only outside slideshow mode, since the branch above always returns.
			downX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// The recommend swipe applies only on the last remote picture, with one finger and no
			// slideshow. Moving left by more than 50 px opens it: downX 400 to x 330 gives 70.
			// Moving right by more than 50 px closes it.
			if (null != galleryInfo) {
				if (pictures != null && pictures.size() == currentItem && !local && !twoFinger && !Boolean.parseBoolean(btnSlide.getTag().toString())) {
					if (recAniming || recAnimedGestures) {
						recAnimedGestures = true;
						return true;
					} else if (4 == recommendPage.getVisibility()) {
						if (downX - ev.getX() > 50) {
							recAnimedGestures = true;
							if (topBar.getVisibility() == View.VISIBLE) {
								topBar.startAnimation(animTopOut);
								bottomBar.startAnimation(animBomOut);
							}
							recommendPage.startAnimation(animRecommendIn);
							return true;
						}
					} else if (recommendPage.getVisibility() == View.VISIBLE && downX - ev.getX() < -50) {
						recAnimedGestures = true;
						recommendPage.startAnimation(animRecommendOut);
						topBar.startAnimation(animTopIn);
						bottomBar.startAnimation(animBomIn);
						return true;
					}
				}
			}
			break;
		// A second pointer marks a pinch, which turns off recommend swipes until ACTION_UP.
		case MotionEvent.ACTION_POINTER_2_DOWN:
			twoFinger = true;
			break;
		// ACTION_UP resets the gesture flags. A release within 3 px horizontally of downX counts
		// as a tap and toggles the bars, unless it lands inside a visible bar or an overlay page
		// is open.
		case MotionEvent.ACTION_UP:
			twoFinger = false;
			recAnimedGestures = false;
			Rect rect = new Rect();
			if (topBar.getVisibility() == View.VISIBLE) {
				topBar.getHitRect(rect);
				if (rect.contains((int) ev.getX(), (int) ev.getY())) {
					break;
				}
			}
			if (bottomBar.getVisibility() == View.VISIBLE) {
				bottomBar.getHitRect(rect);
				if (rect.contains((int) ev.getX(), (int) ev.getY())) {
					break;
				}
			}
			if (Math.abs(downX - ev.getX()) <= 3 && recommendPage.getVisibility() != View.VISIBLE && !topAniming && morePage.getVisibility() != View.VISIBLE) {
				if (topBar.getVisibility() == View.VISIBLE) {
					topBar.startAnimation(animTopOut);
					bottomBar.startAnimation(animBomOut);
				} else {
					topBar.startAnimation(animTopIn);
					bottomBar.startAnimation(animBomIn);
				}
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDestroy() {

		// Clears pending slideshow and auto-hide messages so none of them touch views after
		// destruction.
		handler.removeCallbacksAndMessages(null);

		if (null != defaultBitmap)
			defaultBitmap.recycle();

		if (null != asyncImage)
			asyncImage.release();

		Date endTime = new Date(System.currentTimeMillis());
		if (null != startTime && null != endTime) {
			// Logs the viewing session for this id and content type with both times formatted by
			// Public.formatter.
			VideoPlayLogController.save(id, contentType, null, null, Public.formatter.format(startTime), Public.formatter.format(endTime), null);
		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key, not only Back, first closes an open more page or recommend page and is consumed
		// there.
		if (morePage.getVisibility() == View.VISIBLE && !moreAniming) {
			btnCloseMore.performClick();
		} else if (recommendPage.getVisibility() == View.VISIBLE && !recAniming) {
			recommendPage.startAnimation(animRecommendOut);
			topBar.startAnimation(animTopIn);
			bottomBar.startAnimation(animBomIn);
		} else {
			// A deep-link launch returns to MainActivity on Back instead of leaving the app.
			if (KeyEvent.KEYCODE_BACK == keyCode && getPackageName().equals(getIntent().getScheme())) {
				startActivity(new Intent(GalleryActivity.this, MainActivity.class));
				finish();
			}
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/** 获取图集信息 */
	private void getGalleryInfo() {
		QLHttpUtil util = new SMCHttpGet(this);
		util.setUrl(Public.getUrl("/pms-service/gallery/gallery_detail"));
		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("id", id);
		entity.put("contentType", contentType);
		if (isPush) {
			entity.put("push", "1");
		}
		util.setEntity(entity);
		util.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				// A null reply leaves the screen as it is, without a toast.
				if (reply.getReplyMsg() != null) {
					galleryInfo = Public.getGson().fromJson(reply.getReplyMsgAsString(), GalleryInfo.class);
					// The picture list is requested only after the detail succeeds, so galleryInfo
					// is set before pages exist.
					getGalleryPicList();

					title.setText(galleryInfo.getGalleryName());
					updateTime.setText("更新时间:" + Public.formatterDate.format(galleryInfo.getCreateTime()));
					clickNumber.setText("点击数:" + galleryInfo.getPlayCount());

					// The gallery's keywords select what the recommend page offers.
					recommendAdapter.setKeywords(galleryInfo.getKeywords());
				}
			}
		});
	}

	/** 获取图片列表 */
	private void getGalleryPicList() {
		// Requests up to 1000 pictures starting at 0 in a single call; nothing pages further.
		QLHttpUtil util = new SMCHttpGet(this);
		util.setUrl(Public.getUrl("/pms-service/gallery/gallery_pic_list"));
		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("galleryId", id);
		entity.put("start", "0");
		entity.put("limit", "1000");
		util.setEntity(entity);
		util.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				if (reply.getReplyMsg() != null) {
					JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsg().toString());
					if (jsonObj != null) {
						// A missing "results" key falls back to "[]", which gives an empty list
						// and an empty pager.
						String jsonStr = QLJsonUtil.doString(jsonObj.get("results"), "[]");
						pictures = Public.getGson().fromJson(jsonStr, new TypeToken<List<ResourceInfo>>() {
						}.getType());
						if (pictures != null) {
							for (ResourceInfo img : pictures) {
								// One page per picture is appended to views, which a
								// recommendation reload clears beforehand.
								View v = View.inflate(GalleryActivity.this, R.layout.item_imageinfo, null);
								imgView = (QLMutilTouchImageView) v.findViewById(R.id.image);
								views.add(v);
							}
							pagerAdapter.notifyDataSetChanged();
							// A freshly loaded gallery always starts at its first picture.
							currentItem = 1;
							ordinal.setText(currentItem + " / " + pictures.size());
							viewPager.setCurrentItem(0);
						}
					}
				} else {
					QLToastUtils.showToast(GalleryActivity.this, "数据加载失败！");
				}
			}
		});
	}

	private void initView() {

		viewPager = (QLViewPager) findViewById(R.id.view_pager);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new PageChangeListener());
		// The 1500 ms scroller duration makes each slideshow advance a slow slide.
		viewPager.setScrollerDuration(1500);

		topBar = findViewById(R.id.top_bar);
		topBar.setOnTouchListener(onTouchListener);
		findViewById(R.id.btn_exit).setOnClickListener(onClickListener);
		btnSlide = findViewById(R.id.btn_slide);
		// The tags are set to false here because the later parseBoolean(getTag().toString()) calls
		// would throw on a null tag.
		btnSlide.setTag(false);
		btnSlide.setOnClickListener(onClickListener);
		btnSlideIcon = (ImageView) findViewById(R.id.btn_slide_icon);

		bottomBar = findViewById(R.id.bottom_bar);
		bottomBar.setOnTouchListener(onTouchListener);
		ordinal = (TextView) findViewById(R.id.ordinal);
		wallpaper = (TextView) findViewById(R.id.wallpaper);
		wallpaper.setOnClickListener(onClickListener);
		title = (TextView) findViewById(org.ql.weibo.R.id.title);
		updateTime = (TextView) findViewById(R.id.update_time);
		clickNumber = (TextView) findViewById(R.id.click_number);

		// operation bar
		operationBar = findViewById(R.id.operation_bar);
		/* download picture */
		btnDownload = (ImageView) findViewById(R.id.btn_download);
		btnDownload.setTag(false);
		btnDownload.setOnClickListener(onClickListener);
		/* collection */
		btnCollection = (ImageView) findViewById(R.id.btn_collection);
		btnCollection.setTag(false);
		btnCollection.setOnClickListener(onClickListener);
		/* more */
		btnMoreIcon = (ImageView) findViewById(R.id.btn_moreicon);
		btnMoreIcon.setOnClickListener(onClickListener);

		// more page
		morePage = findViewById(R.id.more_page);
		btnCloseMore = findViewById(R.id.btn_close_more);
		btnCloseMore.setOnClickListener(onClickListener);
		/* share */
		shareList = (GridView) findViewById(R.id.share_list);
		initShare();
		editComments = (EditText) findViewById(R.id.edit_comments);
		btnPublished = (Button) findViewById(R.id.btn_published);
		btnPublished.setOnClickListener(onClickListener);
		expressionList = (GridView) findViewById(R.id.expression_list);
		initExpression();
		commentsList = (QLXListView) findViewById(R.id.comments_list);
		commentsList.setPullRefreshEnable(false);
		commentsList.setPullLoadEnable(false);
		commentsList.setQLXViewListener(new QLXView.QLXViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				// Pull-load is enabled only by the comments adapter's listener, so this runs only
				// after commentsAdapter exists in remote mode.
				commentsAdapter.loadMore();
			}
		});

		// page recommend
		recommendPage = findViewById(R.id.recommend_page);
		recommendPage.setOnTouchListener(onTouchListener);
		// True means a recommendation was picked and the gallery must reload when the page
		// finishes sliding out.
		recommendPage.setTag(false);
		titleRecommend = (TextView) findViewById(R.id.title_recommend);
		/* next batch */
		btnNextBatch = (TextView) findViewById(R.id.btn_next_batch);
		btnNextBatch.setOnClickListener(onClickListener);
		recommendList = (GridView) findViewById(R.id.recommend_list);
		recommendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!recAniming) {
					recommendPage.setTag(true);
					recommendPage.startAnimation(animRecommendOut);
					topBar.startAnimation(animTopIn);
					bottomBar.startAnimation(animBomIn);
					// The id is switched now; animRecommendOut reloads the detail, pictures and
					// favorite state for it at animation end.
					GalleryActivity.this.id = recommendAdapter.getItem(position).getId();
				}
			}
		});
		recommendAdapter = new RecommendAdapter(this);
		recommendList.setAdapter(recommendAdapter);
	}

	/**
	 * Builds four share targets; each builds or reuses the share content on click and does nothing
	 * while it is null.
	 */
	private void initShare() {
		List<ShareApp> data = new ArrayList<ShareApp>();
		data.add(new ShareApp(R.drawable.share_wechat, "") {
			@Override
			public void onClick(View v) {
				ShareContent sc = getShareContent();
				if (sc != null)
					sc.shareToWinxin(GalleryActivity.this, false);
			}
		});
		data.add(new ShareApp(R.drawable.share_friends, "") {
			@Override
			public void onClick(View v) {
				ShareContent sc = getShareContent();
				if (sc != null)
					sc.shareToWinxin(GalleryActivity.this, true);
			}
		});
		data.add(new ShareApp(R.drawable.share_tencent, "") {
			@Override
			public void onClick(View v) {
				ShareContent sc = getShareContent();
				if (sc != null)
					sc.shareToWeibo(GalleryActivity.this, WeiboType.TENCENT_WEIBO);
			}
		});
		data.add(new ShareApp(R.drawable.share_sina, "") {
			@Override
			public void onClick(View v) {
				ShareContent sc = getShareContent();
				if (sc != null)
					sc.shareToWeibo(GalleryActivity.this, WeiboType.SINA_WEIBO);
			}
		});
		ShareAppsAdapter adapter = new ShareAppsAdapter(this, data);
		shareList.setAdapter(adapter);
	}

	/**
	 * Returns null with a toast while the gallery is loading. Otherwise the content is rebuilt
	 * when none exists or the gallery's horizontal picture is not the same String instance as the
	 * cached one, so a new gallery gets new content.
	 */
	private ShareContent getShareContent() {
		if (null == galleryInfo) {
			QLToastUtils.showToast(this, "图集内容正在努力获取中，暂时无法分享，请稍后···");
		} else {
			if (null == shareContent || galleryInfo.getHorizontalPic() != shareContent.getPicPath()) {
				String[] content = { "我在用悦TV，图集《", galleryInfo.getGalleryName(), "》非常有趣，与你分享。" };
				UserInfo ui = UserManager.getInstance().getLoginedUserInfo();
				// -1 stands for a share made without a logged-in user.
				int userId = ui != null ? ui.getId() : -1;
				shareContent = new ShareContent(content, galleryInfo.getHorizontalPic(), userId, galleryInfo.getId(), contentType);
			}
		}
		return shareContent;
	}

	/**
	 * Builds eight expression buttons, each inserting its short text key into the comment.
	 */
	private void initExpression() {
		List<ShareApp> data = new ArrayList<ShareApp>();
		data.add(new ShareApp(R.drawable.btn_expression_happy_selector, "") {
			@Override
			public void onClick(View v) {
				inputExpression(R.drawable.btn_expression_happy_default, "/哈");
			}
		});
		data.add(new ShareApp(R.drawable.btn_expression_shocked_selector, "") {
			@Override
			public void onClick(View v) {
				inputExpression(R.drawable.btn_expression_shocked_default, "/惊");
			}
		});
		data.add(new ShareApp(R.drawable.btn_expression_sad_selector, "") {
			@Override
			public void onClick(View v) {
				inputExpression(R.drawable.btn_expression_sad_default, "/闷");
			}
		});
		data.add(new ShareApp(R.drawable.btn_expression_angry_selector, "") {
			@Override
			public void onClick(View v) {
				inputExpression(R.drawable.btn_expression_angry_default, "/怒");
			}
		});
		data.add(new ShareApp(R.drawable.btn_expression_love_selector, "") {
			@Override
			public void onClick(View v) {
				inputExpression(R.drawable.btn_expression_love_default, "/心");
			}
		});
		data.add(new ShareApp(R.drawable.btn_expression_helpless_selector, "") {
			@Override
			public void onClick(View v) {
				inputExpression(R.drawable.btn_expression_helpless_default, "/汗");
			}
		});
		data.add(new ShareApp(R.drawable.btn_expression_cry_selector, "") {
			@Override
			public void onClick(View v) {
				inputExpression(R.drawable.btn_expression_cry_default, "/哭");
			}
		});
		data.add(new ShareApp(R.drawable.btn_expression_disgorge_selector, "") {
			@Override
			public void onClick(View v) {
				inputExpression(R.drawable.btn_expression_disgorge_default, "/吐");
			}
		});
		ShareAppsAdapter adapter = new ShareAppsAdapter(this, data);
		expressionList.setAdapter(adapter);
	}

	/**
	 * Inserts the key as text covered by a 20 dp image span, so the comment text sent holds the
	 * key, such as "/哈", while the editor shows the icon.
	 */
	private void inputExpression(int drawableId, String key) {
		Drawable drawable = getResources().getDrawable(drawableId);
		int wh = Public.dip2px(this, 20);
		drawable.setBounds(0, 0, wh, wh);
		ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
		SpannableString spannableString = new SpannableString(key);
		spannableString.setSpan(span, 0, key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		int start = editComments.getSelectionStart();
		int end = editComments.getSelectionEnd();
		Editable edit = editComments.getText();
		// A selected range is replaced by the key, a caret at the end appends it, and any other
		// caret position inserts it there.
		if (start != end) {
			edit.delete(start, end);
			edit.insert(start, spannableString);
		} else if (edit.length() == start) {
			edit.append(spannableString);
		} else {
			edit.insert(start, spannableString);
		}
	}

	/**
	 * Every listener sets the final visibility at animation end, so views end INVISIBLE rather
	 * than GONE, and the flags mark the spans during which new animations are refused.
	 */
	private void initAnim() {
		animTopOut = AnimationUtils.loadAnimation(this, R.anim.media_control_translate_top_out);
		animTopOut.setAnimationListener(new AnimationAdapter() {
			@Override
			public void onAnimationStart(Animation animation) {
				topAniming = true;
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				topAniming = false;
				topBar.setVisibility(View.INVISIBLE);
			}
		});
		animTopIn = AnimationUtils.loadAnimation(this, R.anim.media_control_translate_top_in);
		animTopIn.setAnimationListener(new AnimationAdapter() {
			@Override
			public void onAnimationStart(Animation animation) {
				topAniming = true;
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				topAniming = false;
				topBar.setVisibility(View.VISIBLE);
			}
		});
		animBomOut = AnimationUtils.loadAnimation(this, R.anim.media_control_translate_out);
		animBomOut.setAnimationListener(new AnimationAdapter() {
			@Override
			public void onAnimationEnd(Animation animation) {
				bottomBar.setVisibility(View.INVISIBLE);
			}
		});
		animBomIn = AnimationUtils.loadAnimation(this, R.anim.media_control_translate_in);
		animBomIn.setAnimationListener(new AnimationAdapter() {
			@Override
			public void onAnimationEnd(Animation animation) {
				bottomBar.setVisibility(View.VISIBLE);
			}
		});

		animMoreClose = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
		animMoreClose.setAnimationListener(new AnimationAdapter() {
			@Override
			public void onAnimationStart(Animation animation) {
				moreAniming = true;
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				moreAniming = false;
				morePage.setVisibility(View.INVISIBLE);
			}
		});
		animMoreOpen = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
		animMoreOpen.setAnimationListener(new AnimationAdapter() {
			@Override
			public void onAnimationStart(Animation animation) {
				moreAniming = true;
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				moreAniming = false;
				morePage.setVisibility(View.VISIBLE);
			}
		});

		// Ending the slide-out swaps the icons for the mode just chosen and then chains
		// animOperationIn, so the bar reappears already changed.
		animOperationOut = AnimationUtils.loadAnimation(this, R.anim.media_control_translate_out);
		animOperationOut.setAnimationListener(new AnimationAdapter() {
			@Override
			public void onAnimationEnd(Animation animation) {
				operationBar.setVisibility(View.INVISIBLE);
				if (Boolean.parseBoolean(btnDownload.getTag().toString())) {
					// Download mode gives the bar a half-transparent black backdrop (alpha 127)
					// and download icons.
					operationBar.setBackgroundColor(Color.argb(127, 0, 0, 0));

					btnCollection.setScaleType(ScaleType.CENTER_INSIDE);
					btnCollection.setImageResource(R.drawable.btn_gallery_download_pic);
					btnMoreIcon.setScaleType(ScaleType.CENTER_INSIDE);
					btnMoreIcon.setImageResource(R.drawable.btn_gallery_download_gal);
				} else {
					operationBar.setBackgroundColor(Color.argb(0, 0, 0, 0));

					btnCollection.setScaleType(ScaleType.CENTER);
					// Leaving download mode restores the collection icon from the favorite tag,
					// not from a default.
					if (Boolean.parseBoolean(btnCollection.getTag().toString())) {
						btnCollection.setImageResource(R.drawable.btn_mediacontroller_collectionicon_press);
					} else {
						btnCollection.setImageResource(R.drawable.btn_gallery_collection);
					}
					btnMoreIcon.setScaleType(ScaleType.CENTER);
					btnMoreIcon.setImageResource(R.drawable.btn_gallery_moreicon);
				}
				operationBar.startAnimation(animOperationIn);
			}
		});
		animOperationIn = AnimationUtils.loadAnimation(this, R.anim.media_control_translate_in);
		animOperationIn.setAnimationListener(new AnimationAdapter() {
			@Override
			public void onAnimationEnd(Animation animation) {
				operationBar.setVisibility(View.VISIBLE);
			}
		});

		animRecommendOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
		animRecommendOut.setAnimationListener(new AnimationAdapter() {
			@Override
			public void onAnimationStart(Animation animation) {
				recAniming = true;
				// The translucent backdrop is removed as the slide-out starts so it does not move
				// with the page.
				recommendPage.setBackgroundColor(Color.argb(0, 0, 0, 0));
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				recAniming = false;
				recommendPage.setVisibility(View.INVISIBLE);

				// Reloads the picked gallery: clearing views, removing the pager's children and
				// notifying empties the pager, then the new detail, pictures and favorite state
				// are fetched.
				if (Boolean.parseBoolean(recommendPage.getTag().toString())) {
					recommendPage.setTag(false);
					views.clear();
					viewPager.removeAllViews();
					pagerAdapter.notifyDataSetChanged();
					getGalleryInfo();
					getFavorite();
					// getFavorite has just reset the collection icon, so in download mode the
					// download icon is put back.
					if (Boolean.parseBoolean(btnDownload.getTag().toString()))
						btnCollection.setImageResource(R.drawable.btn_gallery_download_pic);
				}
			}
		});
		animRecommendIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
		animRecommendIn.setAnimationListener(new AnimationAdapter() {
			@Override
			public void onAnimationStart(Animation animation) {
				recAniming = true;
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				recAniming = false;
				// The backdrop is added only after the slide-in ends, once the page is settled.
				recommendPage.setBackgroundColor(Color.argb(127, 0, 0, 0));
				recommendPage.setVisibility(View.VISIBLE);
			}
		});
	}

	private void getFavorite() {
		// Sets the tag and icon together for the current section, id and content type, so later
		// toggles start from the stored favorite state.
		if (FavoriteManager.getInstance().isFavorite(this, sectionId, id, contentType)) {
			btnCollection.setTag(true);
			btnCollection.setImageResource(R.drawable.btn_mediacontroller_collectionicon_press);
		} else {
			btnCollection.setTag(false);
			btnCollection.setImageResource(R.drawable.btn_gallery_collection);
		}
	}

	public QLAsyncImage getAsyncImage() {
		return asyncImage;
	}

	/**
	 * Returns the current gallery id as text; it changes when a recommendation is picked.
	 */
	public String getId() {
		return String.valueOf(id);
	}

	private View btnCloseMore;

	/**
	 * Both sizes are in pixels, not sp.
	 */
	public void adjustRecommend(float size) {
		titleRecommend.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		btnNextBatch.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
}
