/*
 * A live-TV player view built on StandardVideoPlayer that plays one of several sources for a
 * channel and lets the viewer switch between them. setUp takes a list of SwitchVideoModel, picks a
 * source index, fills the channel labels and hands that entry's url to the base player. The
 * clarity popup restarts playback on another entry half a second later, seeking to the saved
 * position. startWindowFullscreen copies the source index, type, transform size, list and
 * VideoInfo into the landscape instance; resolveNormalVideoShow copies the index, type and
 * transform size back. In landscape, initView adds collect, share, setting and volume controls,
 * and onSurfaceTextureAvailable builds the volume bar and a related-channels panel, which calls
 * setUp again when a channel is picked. The static isMore and ChannlName fields carry the picked
 * channel's name between the two instances.
 */
package smc.ng.activity.main.live.player;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.Listener;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;
import com.ng.custom.view.listview.QLXListView;
import com.ng.custom.view.listview.QLXView;
import com.ng.custom.view.seekbar.VerticalSeekBar;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.GSYVideoPlayer;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.video.GSYBaseVideoPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

import smc.ng.activity.main.live.ChannelInfoManager;
import smc.ng.activity.player.data.VideoInfo;
import smc.ng.data.Public;
import smc.ng.data.Publics;
import smc.ng.data.manager.FavoriteManager;
import smc.ng.data.manager.PlayerManager;
import smc.ng.data.pojo.BroadcastChannel;
import smc.ng.yuetv.a.R;

public class LiveVideoPlayer extends StandardVideoPlayer {

    //切换清晰度
    private TextView mSwitchSize;
    /**
     * In landscape this label is overwritten with "正在直播" once the surface is ready; in portrait it
     * shows the current source's channel name.
     */
    private TextView channel_name;

    /**
     * These are looked up only in initLandUI, so they stay null in the portrait layout;
     * showOrGoneView catches the resulting exception.
     */
    private ImageView btn_more, btn_setting, btn_volume, btn_share_panel, btn_collect;

    /**
     * A scratch reference that is reassigned to several views' layout params in turn; each cast
     * requires that view's parent to be a LinearLayout.
     */
    private LinearLayout.LayoutParams linrarparams;
    private RelativeLayout.LayoutParams params;

    /**
     * The selectable sources for the current channel; mSourcePosition indexes into it, and setUp
     * replaces the whole list.
     */
    private List<SwitchVideoModel> mUrlList = new ArrayList<>();

    /**
     * The clarity popup; showSwitchDialog builds a new one each time it opens.
     */
    private PopupWindow popupWindow;

    /**
     * Holds the last entry TextView created by showSwitchDialog, so showOrHindLoading re-enables
     * only that one.
     */
    private TextView tv;

    /**
     * Copied to the fullscreen instance and back again, alongside mTransformSize.
     */
    private int mType = 4;

    private int mTransformSize = 0;

    /**
     * Index of the playing source in mUrlList; setUp and the clarity listener change it.
     */
    private int mSourcePosition = 0;

    /**
     * The bar is rebuilt by initVolumeSeekBar each time a landscape surface appears; volumeView
     * hosts it inside volumeAdjustWindow.
     */
    private VerticalSeekBar volumeSeekBar;
    private RelativeLayout volumeView;

    /**
     * Created once on the first showVolumeAdjustWindow call and reused after that.
     */
    private PopupWindow volumeAdjustWindow;

    /**
     * Assigned in init as well as in the two attribute and context constructors, because every
     * Toast, inflate and image loader here uses it.
     */
    private Context context;

    private TextView thumb_channel_name;
    /**
     * Set in initView to 2.5% of width and reused as the inner padding for the landscape buttons.
     */
    private int padding;

    /**
     * Supplies the setting and share panel views that get placed in the slide panel.
     */
    private ShowLandPanel showLandPanel;
    private TextView program_live_tv;
    private View divider;
    /**
     * The image loader made by setThumeImage; releaseasyncImage releases it.
     */
    private QLAsyncImage asyncImage;

    /**
     * Landscape only: the slide panel enters and leaves from the right, and slidePanelColse is its
     * close control, kept disabled while the panel is hidden.
     */
    private Animation slidePanelIn, slidePanelOut;
    private View panelView, slidePanelColse, slidePanel;
    private RelativeLayout slidePanelContent;
    /**
     * These are static, so every instance shares them, including the fullscreen copy and the
     * normal player. They are set when a channel is picked in the "more" panel, so the picked
     * channel name keeps showing after leaving fullscreen; setUp with a VideoInfo resets isMore.
     */
    private static boolean isMore = false;
    private static String ChannlName;
    /**
     * width is the shorter screen side in pixels and scales nearly every control; height is a
     * third of the display height, set by initVolumeSeekBar.
     */
    private int width, height;
    /**
     * The music-stream volume read when the volume bar is built.
     */
    private int currentVolume;
    /**
     * The channel description; setUp, the collect button and the more panel read it, and landscape
     * reloads it from ChannelInfoManager.
     */
    private VideoInfo videoInfo;

    /**
     * These views belong to the landscape "more" panel that initMorePanel builds.
     */
    private RelatedAdapter relatedAdapter;
    private QLXListView relatedList;
    private GridView seriesList;
    private TextView btnRelatedSelect, btnSeriesSelect;
    private View morePanel;

    public LiveVideoPlayer(Context context, Boolean fullFlag) {
        // This constructor does not assign context; init sets it.
        super(context, fullFlag);
    }

    public LiveVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public LiveVideoPlayer(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public int getLayoutId() {
        // The landscape layout must contain the ids that initLandUI looks up, such as btn_setting
        // and slide_panel.
        if (isIfCurrentIsFullscreen()) {
            return R.layout.live_video_land;
        } else {
            return R.layout.live_video_normal;
        }
    }

    @Override
    protected void init(Context context) {
        // super.init runs first so that the layout views which initView finds by id already exist.
        super.init(context);
        this.context = context;
        initView();
    }

    @Override
    public void onError(int what, int extra) {
        // The Toast is shown before the base class handles the error state.
        Toast.makeText(context, "播放出错！", Toast.LENGTH_SHORT).show();
        super.onError(what, extra);
    }

    /*加载中显示*/
    public void showOrHindLoading(int loadpanelValue, int startValue) {
        // Both arguments are View visibility constants, one for the loading panel and one for the
        // start button.
        videoLoadingPanel.setVisibility(loadpanelValue);
        mStartButton.setVisibility(startValue);
        if (tv != null) {
            tv.setEnabled(true);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        super.onSurfaceTextureSizeChanged(surface, width, height);

    }

    @Override
    protected void refreshStartButton() {
        // While playing, the thumbnail channel name is hidden and the pause icon is shown.
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            thumb_channel_name.setVisibility(View.GONE);
            mStartButton.setImageResource(R.drawable.video_click_pause_selector);
        } else if (mCurrentState == CURRENT_STATE_ERROR) {
            mStartButton.setImageResource(R.drawable.video_click_error_selector);
            // On error the old thumbnail is cleared, the error panel is shown, and a placeholder
            // image becomes the thumbnail.
            clearThumbImageView();
            errorPanel.setVisibility(View.VISIBLE);
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageResource(R.drawable.img_nodata_loading_small);
            setThumbImageView(imageView);
        } else {
            mStartButton.setImageResource(R.drawable.video_click_play_selector);
        }
    }

    @Override
    protected void dismissPopupWindows() {
        // This class's own popups close first, then the base class closes its dialogs.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if (volumeAdjustWindow != null) {
            volumeAdjustWindow.dismiss();
        }
        super.dismissPopupWindows();

    }

    /**
     * A null url shows the placeholder; any other url is loaded into coverView. The context is
     * cast to Activity here, so it must be one. Each call releases the previous QLAsyncImage and
     * makes a new one.
     */
    public void setThumeImage(String url, ImageView coverView) {
        // The old thumbnail view is cleared first so that only coverView stays set as the
        // thumbnail.
        clearThumbImageView();
        releaseasyncImage();
        asyncImage = new QLAsyncImage((Activity) context);
        if (url == null) {
            coverView.setImageResource(R.drawable.img_nodata_loading_small);
            setThumbImageView(coverView);
        } else {
            Publics.glideImage(context, url, R.drawable.img_nodata_loading_small, coverView);
            setThumbImageView(coverView);
        }
    }

    /**
     * Releases both the player's thumbnail loader and the related list's loader.
     */
    public void releaseasyncImage() {
        if (asyncImage != null) {
            asyncImage.release();
        }
        releaseRelatedImages();
    }

    /**
     * The adapter's loader is set to null after release so that getLiveView creates a fresh one
     * the next time a row is bound.
     */
    private void releaseRelatedImages() {
        if (relatedAdapter != null && relatedAdapter.asyncImage != null) {
            relatedAdapter.asyncImage.release();
            relatedAdapter.asyncImage = null;
        }
    }

    /**
     * The first argument sets the landscape buttons and the cover image; the second sets the
     * fullscreen button. In portrait the landscape buttons are null, so the exception is caught
     * and the views after the failing one are not changed.
     */
    private void showOrGoneView(int i_mid, int i_s) {
        try {
            btn_setting.setVisibility(i_mid);
            btn_volume.setVisibility(i_mid);
            btn_share_panel.setVisibility(i_mid);
            btn_collect.setVisibility(i_mid);
            btn_more.setVisibility(i_mid);
            mCoverImageView.setVisibility(i_mid);
            mFullscreenButton.setVisibility(i_s);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /*根据屏幕尺寸调整界面控件尺寸*/
    private void initView() {
        // The smaller of the two sides is used so that sizes come out the same in either
        // orientation. For example, 1080x1920 gives width 1080, and the switch label is then
        // 1080/7.5 = 144 px wide.
        int screenWidth = Public.getScreenWidthPixels(context);
        int screenHeight = Public.getScreenHeightPixels(context);
        width = screenWidth <= screenHeight ? screenWidth : screenHeight;

        int switchSize = (int) (width / 7.5);
        // With width 1080, padding is 27 px, the logo is 154x77, the start button is 91 px square
        // and both bars are 108 px tall.
        padding = (int) (width * 0.025);

        linrarparams = (LinearLayout.LayoutParams) ((ImageView) findViewById(R.id.app_logo)).getLayoutParams();
        linrarparams.width = width / 7;
        linrarparams.height = width / 14;

        mSwitchSize = (TextView) findViewById(R.id.switchSize);
        mSwitchSize.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30px);
        mSwitchSize.setPadding(3, 3, 3, 3);
        mSwitchSize.getLayoutParams().width = switchSize;
        linrarparams = (LinearLayout.LayoutParams) mSwitchSize.getLayoutParams();
        linrarparams.setMargins(0, 0, (int) (width * 0.02), 0);
        channel_name = (TextView) findViewById(R.id.channel_name);
        channel_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30px);

        thumb_channel_name = (TextView) findViewById(R.id.thumb_channel_name);
        thumb_channel_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30px);
        // The thumbnail name bar is 9.5% of width tall, e.g. 102 px when width is 1080.
        thumb_channel_name.getLayoutParams().height = (int) (width * 0.095);

        program_live_tv = (TextView) findViewById(R.id.program_live_tv);
        program_live_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_24px);
        program_live_tv.setPadding(padding, 3, padding, 3);

        mStartButton.getLayoutParams().width = (int) (width * 0.085);
        mStartButton.getLayoutParams().height = (int) (width * 0.085);

        mBottomContainer.getLayoutParams().height = (int) (width * 0.1);
        mTopContainer.getLayoutParams().height = (int) (width * 0.1);

        // Only the landscape layout has the extra buttons and the slide panel, so portrait skips
        // them.
        if (isIfCurrentIsFullscreen()) {
            initLandUI();
        }
        // showSwitchDialog shows nothing until playback has started.
        mSwitchSize.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap while the popup is showing closes it instead of building another
                // one.
                if (popupWindow == null || !popupWindow.isShowing()) {
                    showSwitchDialog(mSwitchSize);
                } else {
                    popupWindow.dismiss();
                }
            }
        });
        program_live_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This relies on setUp having stored the VideoInfo as this view's tag. The channel
                // id is passed for two of the arguments.
                if (((VideoInfo) v.getTag()).getChannelInfo() != null) {
                    BroadcastChannel mBroadcastChannel = ((VideoInfo) v.getTag()).getChannelInfo();
                    PlayerManager.playLiveProgram(context, mBroadcastChannel.getChannelName(), mBroadcastChannel.getId(), mBroadcastChannel.getId());
                }
            }
        });
    }

    private void initLandUI() {
        // The same bar heights that initView set are applied again here.
        mBottomContainer.getLayoutParams().height = (int) (width * 0.1);
        mTopContainer.getLayoutParams().height = (int) (width * 0.1);

        btn_setting = (ImageView) findViewById(R.id.btn_setting);
        btn_setting.getLayoutParams().width = (int) (width * 0.15);
        btn_setting.setPadding(padding, padding, padding, padding);

        btn_volume = (ImageView) findViewById(R.id.btn_volume);
        btn_volume.getLayoutParams().width = (int) (width * 0.15);
        btn_volume.setPadding(padding, padding, 0, padding);

        mBackButton.getLayoutParams().width = (int) (width * 0.15);
        mBackButton.setPadding(padding, padding, 0, padding);

        btn_share_panel = (ImageView) findViewById(R.id.btn_share_panel);// 分享
        btn_share_panel.getLayoutParams().width = (int) (width * 0.15);
        btn_share_panel.setPadding(padding, padding, 0, padding);

        btn_collect = (ImageView) findViewById(R.id.btn_collect);//收藏
        btn_collect.getLayoutParams().width = (int) (width * 0.15);
        btn_collect.setPadding(padding, padding, 0, padding);

        slidePanelIn = AnimationUtils.loadAnimation(context, R.anim.slide_in_right);
        slidePanelOut = AnimationUtils.loadAnimation(context, R.anim.slide_out_right);
        slidePanel = findViewById(R.id.slide_panel);
        slidePanelContent = (RelativeLayout) findViewById(R.id.slide_panel_content);
        slidePanelColse = findViewById(R.id.slide_panel_colse);
        // Close stays disabled until a panel is opened, and is disabled again when the panel
        // closes.
        slidePanelColse.setEnabled(false);

        // Landscape takes the channel info from ChannelInfoManager and not from the portrait
        // instance.
        videoInfo = ChannelInfoManager.getInstance().getVideoInfo();
        btn_more = (ImageView) findViewById(R.id.btn_more);// 更多
        linrarparams = (LinearLayout.LayoutParams) btn_more.getLayoutParams();
        linrarparams.width = (int) (width * 0.1);
        btn_more.setPadding(padding, padding, padding, padding);

        showLandPanel = new ShowLandPanel(this, context, width);
        showLandPanel.initSettingPanel();
        btn_collect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoInfo != null) {
                    // Fee channels are marked with 1, all others with 0, for the favorite request.
                    int flag = ChannelInfoManager.getInstance().isFeeflag() ? 1 : 0;
                    videoInfo.favorite(context, videoInfo.getChannelInfo().getChannelName(), videoInfo.getChannelInfo().getChannelLogo(), flag, btn_collect, null);
                }
            }
        });

        btn_share_panel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The content is cleared first so that the share panel is the only child,
                // whichever panel was open before.
                slidePanelContent.removeAllViews();
                slidePanel.setVisibility(View.VISIBLE);

                panelView = showLandPanel.getSharePanel();
                slidePanelContent.addView(panelView);

                slidePanelColse.setEnabled(true);
                slidePanel.startAnimation(slidePanelIn);
            }
        });

        btn_more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping only shows a message; this listener opens no panel.
                Toast.makeText(context, "该功能正在开发中，请期待...", Toast.LENGTH_SHORT).show();

            }
        });

        slidePanelColse.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is hidden and close is disabled, then the slide-out animation runs.
                slidePanel.setVisibility(View.GONE);
                slidePanelColse.setEnabled(false);
                slidePanel.startAnimation(slidePanelOut);
            }
        });

        btn_volume.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The volume bar must already exist; initVolumeSeekBar creates it when the
                // landscape surface becomes available.
                showVolumeAdjustWindow(btn_volume);
            }
        });

        btn_setting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with share: the content is cleared, the setting panel is added, and it slides
                // in.
                slidePanelContent.removeAllViews();
                slidePanel.setVisibility(View.VISIBLE);
                panelView = showLandPanel.getSettingPanel();
                slidePanelContent.addView(panelView);
                slidePanelColse.setEnabled(true);
                slidePanel.startAnimation(slidePanelIn);
            }
        });

    }

    private void startButtonLogic() {
        // From the NORMAL state onClickStartIcon fires, from any other state onClickStartError;
        // prepareVideo runs either way.
        if (mVideoAllCallBack != null && mCurrentState == CURRENT_STATE_NORMAL) {
            Debuger.printfLog("onClickStartIcon");
            mVideoAllCallBack.onClickStartIcon(mUrl, mObjects);
        } else if (mVideoAllCallBack != null) {
            Debuger.printfLog("onClickStartError");
            mVideoAllCallBack.onClickStartError(mUrl, mObjects);
        }
        prepareVideo();
    }

    public void startPlayer() {
        // NORMAL and ERROR start playback, AUTO_COMPLETE restarts it, PLAYING pauses and PAUSE
        // resumes; any other state does nothing.
        switch (mCurrentState) {
            case CURRENT_STATE_NORMAL:
            case CURRENT_STATE_ERROR:
                // A non-file url on a network other than Wi-Fi shows the Wi-Fi prompt instead of
                // starting, when mNeedShowWifiTip is set.
                if (!this.mUrl.startsWith("file") && !CommonUtil.isWifiConnected(getContext()) && mNeedShowWifiTip) {
                    showWifiDialog();
                    return;
                }
                startButtonLogic();
                break;
            case CURRENT_STATE_AUTO_COMPLETE:
                startButtonLogic();
                break;
            case CURRENT_STATE_PLAYING:
            /*直播暂停只能停止*/
                GSYVideoManager.instance().getMediaPlayer().pause();
                setStateAndUi(CURRENT_STATE_PAUSE);
                // Pause callbacks fire only when this player is the manager's current listener,
                // and the fullscreen variant is chosen in fullscreen.
                if (mVideoAllCallBack != null && isCurrentMediaListener()) {
                    if (mIfCurrentIsFullscreen) {
                        Debuger.printfLog("onClickStopFullscreen");
                        mVideoAllCallBack.onClickStopFullscreen(mUrl, mObjects);
                    } else {
                        Debuger.printfLog("onClickStop");
                        mVideoAllCallBack.onClickStop(mUrl, mObjects);
                    }
                }
                break;
            case CURRENT_STATE_PAUSE:
                // The resume callback fires before the media player restarts and the state returns
                // to PLAYING.
                if (mVideoAllCallBack != null && isCurrentMediaListener()) {
                    if (mIfCurrentIsFullscreen) {
                        Debuger.printfLog("onClickResumeFullscreen");
                        mVideoAllCallBack.onClickResumeFullscreen(mUrl, mObjects);
                    } else {
                        Debuger.printfLog("onClickResume");
                        mVideoAllCallBack.onClickResume(mUrl, mObjects);
                    }
                }
                GSYVideoManager.instance().getMediaPlayer().start();
                setStateAndUi(CURRENT_STATE_PLAYING);
                break;
        }
    }

    /**
     * 需要path的视频地址
     *
     * @param cacheWithPlay false 不缓存
     */
    public boolean setUp(List<SwitchVideoModel> url, VideoInfo videoInfo, boolean cacheWithPlay, Object... objects) {
        this.videoInfo = videoInfo;
        this.mUrlList = url;
        // Resetting isMore here is why the more-panel callback sets it to true only after it calls
        // this method.
        isMore = false;
        // The "高清" entry is the default source. If there is none, the first entry is used. An
        // empty list fails on get.
        this.mSourcePosition = 0;
        // For example, names ["标清","高清","超清"] give mSourcePosition 1.
        for (int i = 0; i < mUrlList.size(); i++) {
            if (mUrlList.get(i).getName().equals("高清")) {
                this.mSourcePosition = i;
                break;
            }
        }
        // The program-guide button keeps the VideoInfo as its tag for its click handler.
        program_live_tv.setVisibility(View.VISIBLE);//节目单
        program_live_tv.setText("节目单");
        program_live_tv.setTag(videoInfo);

        thumb_channel_name.setVisibility(View.VISIBLE);
        mFullscreenButton.setVisibility(View.VISIBLE);
        this.mSwitchSize.setText(url.get(this.mSourcePosition).getName());
        // The top bar stays hidden in portrait; startWindowFullscreen shows it again.
        this.mTopContainer.setVisibility(View.GONE);
        this.channel_name.setText(url.get(this.mSourcePosition).getChannelName());
        thumb_channel_name.setText(url.get(this.mSourcePosition).getChannelName());
        // This is a static setting, so it applies to every GSY player, and the layout is requested
        // again so the texture view picks it up.
        GSYVideoType.setShowType(-4);
        if (mTextureView != null)
            mTextureView.requestLayout();
        // The base setUp is given the chosen entry's url, and its channel name as the third
        // argument.
        return setUp(url.get(this.mSourcePosition).getUrl(), cacheWithPlay, url.get(this.mSourcePosition).getChannelName());
    }

    public boolean setUp(List<SwitchVideoModel> url, boolean cacheWithPlay, File cachePath, Object... objects) {
        // The current mSourcePosition is kept, so the new list must have an entry at that index;
        // resolveNormalVideoShow depends on this.
        this.mUrlList = url;
        return setUp(url.get(this.mSourcePosition).getUrl(), cacheWithPlay, cachePath, objects);
    }

    @Override
    public int getShrinkImageRes() {
        // -1 means no custom icon was set, so the enlarge drawable is used.
        return mShrinkImageRes == -1 ? R.drawable.enlarge : mShrinkImageRes;
    }

    @Override
    public int getEnlargeImageRes() {
        return mEnlargeImageRes == -1 ? R.drawable.enlarge : mEnlargeImageRes;
    }

    @Override
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        // The base class creates the fullscreen instance; the source state is then copied onto it
        // so it plays and labels the same entry.
        LiveVideoPlayer liveVideoPlayer = (LiveVideoPlayer) super.startWindowFullscreen(context, actionBar, statusBar);
        liveVideoPlayer.mSourcePosition = mSourcePosition;
        liveVideoPlayer.mType = mType;
        liveVideoPlayer.mTransformSize = mTransformSize;
        liveVideoPlayer.mUrlList = mUrlList;
        liveVideoPlayer.videoInfo = videoInfo;
        // This sets the top bar on this portrait instance, not on the fullscreen copy.
        mTopContainer.setVisibility(View.VISIBLE);
        return liveVideoPlayer;
    }

    @Override
    protected void resolveNormalVideoShow(View oldF, ViewGroup vp, GSYVideoPlayer gsyVideoPlayer) {
        // On return from fullscreen, the source index, type and transform size come back from the
        // fullscreen instance before setUp reloads the url at that index.
        super.resolveNormalVideoShow(oldF, vp, gsyVideoPlayer);
        CommonUtil.hideSupportActionBar(context, true, false);
        if (gsyVideoPlayer != null) {
            LiveVideoPlayer liveVideoPlayer = (LiveVideoPlayer) gsyVideoPlayer;
            this.mSourcePosition = liveVideoPlayer.mSourcePosition;
            this.mType = liveVideoPlayer.mType;
            setUp(this.mUrlList, this.mCache, this.mCachePath, this.mObjects);
            this.mSwitchSize.setText(this.mUrlList.get(this.mSourcePosition).getName());
            this.mTransformSize = liveVideoPlayer.mTransformSize;
            // isMore is true only after a channel was picked in the more panel, whose name is then
            // kept in the static ChannlName.
            if (isMore != false) {
                channel_name.setText(ChannlName);
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        super.onSurfaceTextureAvailable(surface, width, height);
        if (isMore != false) {
            channelNameView.setText(ChannlName);
        }
        // The clarity label is refreshed whenever a surface appears, so it matches the entry in
        // use.
        if (mUrlList != null && this.mUrlList.get(this.mSourcePosition).getName() != null) {
            this.mSwitchSize.setText(this.mUrlList.get(this.mSourcePosition).getName());
        }
        // Landscape setup runs here, after the base class has handled the surface: buttons become
        // visible, the favorite icon is updated, and the volume bar, share panel and more panel
        // are built.
        if (isIfCurrentIsFullscreen()) {
            thumb_channel_name.setVisibility(View.GONE);
            showOrGoneView(View.VISIBLE, View.GONE);
            channel_name.setText("正在直播");
            videoInfo = ChannelInfoManager.getInstance().getVideoInfo();
            // The favorite check looks up the current source's channel name.
            boolean ifFavorite = FavoriteManager.getInstance().isFavorite(this.mUrlList.get(this.mSourcePosition).getChannelName()); //判断频道是否已收藏
            btn_collect.setImageResource(ifFavorite ? R.drawable.btn_favorite_pressed : R.drawable.btn_favorite_l_default);

            initVolumeSeekBar();
            showLandPanel.initSharePanel(videoInfo);
            initMorePanel(videoInfo);
        }
    }

    private void showSwitchDialog(View view) {
        // Nothing is shown until playback has started at least once.
        if (this.mHadPlay) {
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setGravity(Gravity.CENTER);
            for (int i = 0; i < this.mUrlList.size(); i++) {
                tv = new TextView(context);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tv.setLayoutParams(lp);
                tv.setText(this.mUrlList.get(i).getName());
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26px);
                tv.setTextColor(Color.WHITE);
                tv.setGravity(Gravity.CENTER);
                tv.setPadding(3, 3, 3, 3);
                // The tag holds the entry's index, which btnClaritycClickListener reads back.
                tv.setTag(i);
                // The entry for the current source is drawn in the app colour.
                if (this.mUrlList.get(this.mSourcePosition).getName() == this.mUrlList.get(i).getName()) {
                    tv.setTextColor(context.getResources().getColor(R.color.app_style));
                }
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tv.getLayoutParams();
                layoutParams.setMargins((int) (width * 0.004), (int) (width * 0.002), (int) (width * 0.004), 0);
                tv.setOnClickListener(btnClaritycClickListener);
                root.addView(tv);
            }
            // The popup is 10% of width wide and 7.5% of width tall per entry. For example, width
            // 1080 and three sources give 108 x 243 px.
            popupWindow = new PopupWindow(root, (int) (width * 0.1), (int) (width * 0.075) * mUrlList.size());
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.img_video_player_clarity_window));
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // Its top-left corner goes at the anchor's screen x and the anchor's top minus the
            // popup height, so it sits directly above the label.
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1] - popupWindow.getHeight());
        }
    }

    //调整音量大小
    private void initVolumeSeekBar() {
        // The bar is 50 px shorter than a third of the display height.
        height = context.getResources().getDisplayMetrics().heightPixels / 3;
        volumeView = new RelativeLayout(context);
        volumeView.setLayoutParams(new LayoutParams(-1, -1));
        RelativeLayout.LayoutParams seekBarParam = new RelativeLayout.LayoutParams(-2, height - 50);
        seekBarParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        volumeSeekBar = new VerticalSeekBar(context);
        volumeSeekBar.setLayoutParams(seekBarParam);
        volumeSeekBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.video_player_volume_seekbar));
        volumeSeekBar.setThumb(context.getResources().getDrawable(R.drawable.progress_thumb_other));
        volumeSeekBar.setThumbOffset(0);
        volumeSeekBar.setMax(100);
        currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Progress is the stream volume as a percent of its maximum, using integer division. For
        // example, volume 7 of 15 gives 700/15 = 46.
        volumeSeekBar.setProgress(currentVolume * 100 / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
    }

    private void showVolumeAdjustWindow(View view) {
        // The listener and window are made only on the first call; later calls only show the
        // existing window in position again.
        if (volumeAdjustWindow == null) {
            volumeSeekBar.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(VerticalSeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(VerticalSeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
                    int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    // Progress is scaled against the bar range of 0..100 using integer division.
                    // For example, with max 15 and progress 50 this gives 50*15/100 = 7.
                    int index = progress * max / 100;
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
                    // 变更进度条
                    if (volumeProgressBar != null) {
                        volumeProgressBar.setProgress(progress);
                    }
                }
            });
            volumeView.addView(volumeSeekBar);
            volumeAdjustWindow = new PopupWindow(volumeView, (int) (width * 0.1), (int) (width * 0.3));
            volumeAdjustWindow.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.img_video_player_clarity_window));
            volumeAdjustWindow.setOutsideTouchable(true);
        }
        volumeAdjustWindow.setFocusable(true);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // The window is centred horizontally on the anchor and ends at the anchor's top. For
        // example, x 100, anchor width 162 and window width 108 give x = 100 + 81 - 54 = 127.
        volumeAdjustWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + view.getWidth() / 2 - volumeAdjustWindow.getWidth() / 2, location[1] - volumeAdjustWindow.getHeight());

    }

    @Override
    protected void showVolumeDialog(float deltaY, int volumePercent) {
        // The base class runs first; this class's own dialog is built only if volumeDialog is
        // still null afterwards.
        super.showVolumeDialog(deltaY, volumePercent);
        if (volumeDialog == null) {
            View localView = LayoutInflater.from(getContext()).inflate(R.layout.video_volume_dialog, null);
            FrameLayout localLinearLayout = (FrameLayout) localView.findViewById(R.id.volume_layout);
            localLinearLayout.getLayoutParams().width = (int) (width * 0.24);
            localLinearLayout.getLayoutParams().height = (int) (width * 0.24);
            volumeProgressBar = ((ProgressBar) localView.findViewById(R.id.volume_progressbar));
            volumeProgressBar.getLayoutParams().width = (int) (width * 0.185);
            if (volumeProgressDrawable != null) {
                volumeProgressBar.setProgressDrawable(volumeProgressDrawable);
            }
            volumeDialog = new Dialog(getContext(), R.style.video_style_dialog_progress);
            volumeDialog.setContentView(localView);
            // These flags make the dialog neither focusable nor touchable, so touches pass through
            // to the player underneath.
            volumeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            volumeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            volumeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            volumeDialog.getWindow().setLayout(-2, -2);
            WindowManager.LayoutParams localLayoutParams = volumeDialog.getWindow().getAttributes();
            localLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            // The dialog is given the player's own size and its top-left screen position, so it
            // lies exactly over the player.
            localLayoutParams.width = getWidth();
            localLayoutParams.height = getHeight();
            int[] location = new int[2];
            getLocationOnScreen(location);
            localLayoutParams.x = location[0];
            localLayoutParams.y = location[1];
            volumeDialog.getWindow().setAttributes(localLayoutParams);
        }
        if (!volumeDialog.isShowing()) {
            volumeDialog.show();
        }
        // The landscape seek bar, if built, and the dialog's bar both show the same percent.
        if (volumeSeekBar != null) {
            volumeSeekBar.setProgress(volumePercent);
        }
        this.volumeProgressBar.setProgress(volumePercent);
    }

    private void initMorePanel(final VideoInfo videoInfo) {
        // A new panel is inflated on every call, and it fills its parent.
        morePanel = View.inflate(context, R.layout.video_player_landscape_more_panel, null);
        morePanel.setLayoutParams(new LayoutParams(-1, -1));
        morePanel.findViewById(R.id.top_bar).setPadding(30, 30, 30, 0);

        btnRelatedSelect = (TextView) morePanel.findViewById(R.id.btn_related_select);
        btnRelatedSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
        btnRelatedSelect.setText("相关");
        btnRelatedSelect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to the related tab happens only when the list is not already visible:
                // the series grid is hidden and the tab colours swap.
                if (relatedList.getVisibility() != View.VISIBLE) {
                    btnSeriesSelect.setTextColor(Color.WHITE);
                    btnRelatedSelect.setTextColor(context.getResources().getColor(R.color.app_style));
                    seriesList.setVisibility(View.INVISIBLE);
                    relatedList.setVisibility(View.VISIBLE);
                }

            }
        });

        // The old adapter's image loader is released before a new adapter replaces it.
        releaseRelatedImages();
        relatedAdapter = new RelatedAdapter();
        relatedList = (QLXListView) morePanel.findViewById(R.id.related_list);
        relatedList.setPadding(30, 20, 30, 0);
        relatedList.setPullRefreshEnable(true);
        relatedList.setPullLoadEnable(true);
        relatedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            private BroadcastChannel data;
            private VideoInfo info;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list may have header views, so their count is subtracted. For example, one
                // header and position 3 give data index 2.
                data = (BroadcastChannel) relatedAdapter.datas.get(position - relatedList.getHeaderViewsCount());
                releaseAllVideos();
                // A VideoInfo is built for the picked channel from the current section id and the
                // channel id, with content type 4.
                info = new VideoInfo(context, videoInfo.getSectionId(), data.getId(), 4);
                getMorePanelDatas(context, info);
                // A fee flag of 1 selects the paid-channel request.
                boolean isFeeFlag = data.getFeeFlag() == 1 ? true : false;
                ChannelInfoManager.getInstance().getLiveChannelInfo(isFeeFlag, context, info);
                ChannelInfoManager.getInstance().addUrlListener(new Listener<VideoInfo, List<SwitchVideoModel>>() {
                    @Override
                    public void onCallBack(VideoInfo callbackInfo, List<SwitchVideoModel> object) {
                        // The first returned entry's channel name becomes the shared ChannlName
                        // used after leaving fullscreen.
                        ChannlName = object.get(0).getChannelName();
                        setUp(object, info, false, "");
                        // This is set after setUp, because setUp resets isMore to false.
                        isMore = true;
                        // A screenshot becomes the new thumbnail only when its URL is not empty.
                        if (!TextUtils.isEmpty(data.getScreenshotURL())) {
                            ImageView imageView = new ImageView(context);
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            setThumeImage(data.getScreenshotURL(), imageView);
                        }
                        // After the new channel is set up, the progress timer and popups are
                        // stopped and the slide panel closes with its animation.
                        cancelProgressTimer();
                        dismissPopupWindows();
                        slidePanel.setVisibility(View.GONE);
                        slidePanelColse.setEnabled(false);
                        slidePanel.startAnimation(slidePanelOut);
                    }
                });

            }
        });
        // The first fetch is sent here, and the list shows its refresh indicator until the reply
        // arrives.
        getMorePanelDatas(context, videoInfo);
        relatedList.startRefresh();
        relatedList.setQLXViewListener(new QLXView.QLXViewListener() {
            @Override
            public void onRefresh() {
                // Refresh and load-more send the same request, which always starts at 0, so each
                // reply replaces the whole list.
                getMorePanelDatas(context, videoInfo);
            }

            @Override
            public void onLoadMore() {
                getMorePanelDatas(context, videoInfo);
            }
        });

        divider = morePanel.findViewById(R.id.divider);
        divider.setVisibility(View.GONE);

        seriesList = (GridView) morePanel.findViewById(R.id.series_list);
        // The series grid is tagged -1, hidden and spaced 30 px; only the related list is shown at
        // first.
        seriesList.setTag(-1);
        seriesList.setVerticalSpacing(30);
        seriesList.setHorizontalSpacing(30);
        seriesList.setPadding(30, 20, 30, 0);
        seriesList.setVisibility(View.GONE);


        relatedList.setVisibility(View.VISIBLE);
    }

    public void getMorePanelDatas(final Context context, final VideoInfo videoInfo) {
        Map map = new HashMap<>();
        // start 0 with limit 10000 asks for the section's whole list in a single page.
        map.put("start", 0);
        map.put("limit", 10000);

        QLHttpUtil httpUtil = new SMCHttpGet(context);

        // The section id comes from the given VideoInfo, and content type 4 is requested.
        map.put("id", videoInfo.getSectionId());
        map.put("contentType", 4);
        httpUtil.setUrl(Public.getLiveUrl("/pms-service/section/content_list?portal=2"));
        httpUtil.setName("获取视频相关推荐信息");

        httpUtil.setEntity(map);

        httpUtil.startConnection(new QLHttpResult() {

            @Override
            public void reply(QLHttpReply reply) {
                // The refresh and load-more indicators stop whatever the reply. A missing
                // "results" falls back to "[]" and gives an empty list.
                if (reply != null) {
                    JSONObject jsonObject = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
                    if (jsonObject != null) {

                        String listString = QLJsonUtil.doString(jsonObject.get("results"), "[]");
                        List<BroadcastChannel> list = Public.getGson().fromJson(listString, new TypeToken<List<BroadcastChannel>>() {
                        }.getType());
                        // The adapter keeps the parsed list as-is and is attached again, so the
                        // rows rebuild from the new data.
                        relatedAdapter.setDatas(list);
                        relatedList.setAdapter(relatedAdapter);

                    }
                }
                // These run whether or not the reply could be parsed.
                relatedList.stopRefresh();
                relatedList.stopLoadMore();
            }
        });
    }

    /**
     * 切换的点击listener
     */
    private OnClickListener btnClaritycClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the entry index that showSwitchDialog set.
            final int position = (int) v.getTag();
            final String name = mUrlList.get(position).getName();

            if (mSourcePosition != position) {
                // A switch is done only while playing or paused with a media player present; in
                // any other state the popup just closes.
                if ((mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE) && GSYVideoManager.instance().getMediaPlayer() != null) {
                    final String url = mUrlList.get(position).getUrl();
                    // The position is read before releaseAllVideos, since the release stops the
                    // media player it comes from.
                    final long currentPosition = getCurrentPositionWhenPlaying();
                    GSYVideoPlayer.releaseAllVideos();
                    cancelProgressTimer();
                    dismissPopupWindows();
                    mSwitchSize.setText(name);
                    // After 500 ms the new url is set up, told to seek to the saved position, and
                    // started.
                    mSwitchSize.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setUp(url, mCache, mCachePath, mObjects);
                            setSeekOnStart(currentPosition);
                            startPlayLogic();
                            cancelProgressTimer();
                            dismissPopupWindows();
                        }
                    }, 500);
                    popupWindow.dismiss();
                    mSwitchSize.setText(name);
                    // mSourcePosition changes right away, before the delayed restart runs.
                    mSourcePosition = position;
                }
            } else {
                // Choosing the current entry only shows a toast, "已经是" followed by the entry's
                // name.
                Toast.makeText(getContext(), "已经是" + name, Toast.LENGTH_LONG).show();
            }
            popupWindow.dismiss();

        }
    };

    /**
     * Rows for related live channels, each with a logo, a name and the program now playing.
     */
    private class RelatedAdapter extends BaseAdapter {
        private List<BroadcastChannel> datas;
        private QLAsyncImage asyncImage;

        public void setDatas(List<BroadcastChannel> datas) {
            this.datas = datas;
        }

        @Override
        public int getCount() {
            // setDatas must be called before the adapter is attached, because a null list fails
            // here; getMorePanelDatas sets the data first.
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            // The position is returned instead of the row data; the click handler reads datas
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            view = getLiveView(position, convertView);
            return view;
        }

        private View getLiveView(int position, View convertView) {
            HashMap<String, Object> holder;
            final BroadcastChannel data = datas.get(position);
            // A recycled row is reused only when it carries a holder tag; otherwise a fresh row is
            // inflated.
            if (convertView == null || (holder = (HashMap<String, Object>) convertView.getTag()) == null) {
                convertView = View.inflate(context, R.layout.item_live_related, null);
                holder = new HashMap<String, Object>();

                final ImageView logoView = (ImageView) convertView.findViewById(R.id.logo);
                // The logo is square, 9.5% of width on each side, e.g. 102 px when width is 1080.
                logoView.getLayoutParams().width = (int) (width * 0.095);
                logoView.getLayoutParams().height = (int) (width * 0.095);

                TextView nameView = (TextView) convertView.findViewById(R.id.name);
                nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);

                TextView liveView = (TextView) convertView.findViewById(R.id.now_program);
                liveView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
                ImageView vipView = (ImageView) convertView.findViewById(R.id.vip);

                holder.put("logo", logoView);
                holder.put("vip", vipView);
                holder.put("name", nameView);
                // The holder stores the views by key, so the bind code below works for fresh and
                // recycled rows alike.
                holder.put("now_program", convertView.findViewById(R.id.now_program));
                convertView.setTag(holder);
            }
            ((TextView) holder.get("name")).setText(data.getChannelName());
            ((TextView) holder.get("now_program")).setText("正在直播:" + data.getProgramPlaying());

            ImageView vipView = (ImageView) holder.get("vip");
            final ImageView logoView = (ImageView) holder.get("logo");
            // The logo URL is built from the channel logo and the logo view's current width.
            final String logoUrl = Public._addParamsToImageUrl(data.getChannelLogo(), logoView.getWidth(), 0);
            // The loader is created lazily; releaseRelatedImages sets it to null so the next bind
            // makes a new one.
            if (asyncImage == null) {
                asyncImage = new QLAsyncImage((Activity) context);
            }
            asyncImage.loadImage(logoUrl, new QLAsyncImage.ImageCallback() {
                @Override
                public void imageLoaded(Bitmap image, String imageUrl) {
                    // The bitmap is applied only if the row still wants this URL and the image is
                    // not null, so a recycled row does not show another channel's late-loading
                    // logo.
                    if (logoUrl.equals(imageUrl) && image != null) {
                        logoView.setImageBitmap(image);
                    }
                }
            });
            return convertView;
        }
    }
}
