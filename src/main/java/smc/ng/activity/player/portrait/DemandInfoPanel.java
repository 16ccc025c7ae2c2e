/*
 * Builds and drives the portrait-mode info area under the video player: an uploader header with
 * avatar, name, counts and a subscribe toggle, an action row (comment, tip, praise, collect,
 * download, share) and a slide-up detail panel. The constructor looks up, sizes and wires every
 * view, so it must run before either updateVideoInfo overload or updateBtn, which fill those views
 * from the activity's VideoInfo. One shared click listener dispatches on view id. The subscribe
 * flag is shared by the async follow lookup, the subscribe click and btnSubscribe. The detail
 * panel opens and closes through animIn and animOut, and onKeyDown lets the host close it with the
 * back key.
 */
package smc.ng.activity.player.portrait;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.share.ShareActivity;
import com.ng.custom.util.Listener;
import com.ng.custom.view.animation.AnimationAdapter;

import smc.ng.activity.main.mediaself.home.MediaSelfHomeActivity;
import smc.ng.activity.main.serviceorder.Serviceorder;
import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.activity.player.VideoPlayerPortrait;
import smc.ng.activity.player.data.CommentData;
import smc.ng.activity.player.data.VideoInfo;
import smc.ng.data.Public;
import smc.ng.data.Publics;
import smc.ng.data.manager.PlayerManager;
import smc.ng.data.manager.PraiseManager;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.AlbumInfo;
import smc.ng.data.pojo.AlbumItem;
import smc.ng.data.pojo.AudioInfo;
import smc.ng.data.pojo.MediaSelfAlbumInfo;
import smc.ng.data.pojo.MediaSelfDemandInfo;
import smc.ng.data.pojo.MediaSelfInfo;
import smc.ng.data.pojo.MediaSelfVideoInfo;
import smc.ng.data.pojo.UserInfo;
import smc.ng.data.pojo.VideoContentInfo;
import smc.ng.fristvideo.activity.BindDialogShow;
import smc.ng.fristvideo.activity.MyGiveDialog;
import smc.ng.fristvideo.activity.MyLoginActivity;
import smc.ng.fristvideo.views.CircularImage;
import smc.ng.yuetv.a.R;

public class DemandInfoPanel {

    private VideoPlayerActivity activity;
    private VideoPlayerPortrait portrait;

    private View mediaselfPanel;
    private CircularImage mediaselfPortrait;
    private ImageView mediaselfCertification;
    private TextView mediaselfName;
    private TextView mediaselfInfo;
    private ImageView btnSubscribe;
    /**
     * Follow state of the uploader as last reported by the server. It is set by the follow lookup
     * and flipped only after a subscribe request succeeds, so during a request it still holds the
     * old state.
     */
    private boolean subscribe;

    private TextView videoName;
    /**
     * VIP marker drawn to the right of the title when a paid item is shown; its bounds are fixed
     * once in the constructor.
     */
    private final Drawable vip_drawable;
    private TextView videoWatch;
    private TextView btnComment;
    private ImageView btnTip;
    private ImageView btnPraise;
    private ImageView btnCollet;
    private ImageView btnDownload;
    private ImageView btnShare;
    /**
     * The share button's drawable as inflated from the layout, kept so the normal icon can be
     * restored after it has been swapped for the prohibited icon.
     */
    private Drawable shareDrawable;

    private View videoInfoPanel;
    private TextView videoInfoName;
    private View btnVideoInfoColse;
    private TextView videoInfoSource;
    private TextView videoInfoProtagonist;
    private TextView videoInfoDescription;

    /**
     * Slide-in and slide-out animations for the detail panel; both report to animAdapter, which
     * compares the instance to tell them apart.
     */
    private Animation animIn;
    private Animation animOut;

    /**
     * Receives (true, 0) or (false, 0) when the download button is tapped; it is called without a
     * null check, so it must be set before that button can be used.
     */
    private Listener<Boolean, Integer> showPanelListener;

    public void showPanelListener(Listener<Boolean, Integer> showPanelListener) {
        this.showPanelListener = showPanelListener;
    }

    /**
     * Looks up every view once, sizes it relative to screen width and wires it to the shared click
     * listener. Paddings and margins are raw pixel values, while text sizes are given in SP using
     * the Public constants.
     */
    public DemandInfoPanel(VideoPlayerActivity activity, VideoPlayerPortrait portrait, View rootView) {

        this.activity = activity;
        this.portrait = portrait;

        RelativeLayout.LayoutParams layoutParams;
        // Screen width in pixels is the base for icon sizes. For example, 1080 gives iconSize 54
        // and vipIconSize 14.
        int pixels = Public.getScreenWidthPixels(activity);

        final int iconSize = pixels / 20;
        final int vipIconSize = pixels / 75;

        View videoAbstractPanel = rootView.findViewById(R.id.video_abstract_panel);
        videoAbstractPanel.setVisibility(View.VISIBLE);

        mediaselfPanel = videoAbstractPanel.findViewById(R.id.mediaself_panel);

        VideoInfo videoInfo = activity.getVideoInfo();
        int videoType = videoInfo.getVideoType();

        // Header views are looked up only for demand type 17 or video types 1, 2, 3 and 1113. For
        // other types the header fields stay null.
        if (17 == activity.getVideoInfo().getDemandType() || 2 == videoType || 1 == videoType || 3 == videoType || 1113 == videoType) {


            mediaselfPanel.setPadding(20, 30, 20, 30);
            ((LinearLayout.LayoutParams) mediaselfPanel.getLayoutParams()).bottomMargin = 20;

            mediaselfPortrait = (CircularImage) mediaselfPanel.findViewById(R.id.mediaself_portrait);
            layoutParams = (RelativeLayout.LayoutParams) mediaselfPortrait.getLayoutParams();
            // Avatar is a square of one twelfth of the screen width, e.g. 90 px on a 1080 px
            // screen.
            layoutParams.width = pixels / 12;
            layoutParams.height = layoutParams.width;
            layoutParams.rightMargin = 20;
            mediaselfPortrait.setOnClickListener(onClickListener);

            mediaselfCertification = (ImageView) mediaselfPanel.findViewById(R.id.mediaself_certification);
            layoutParams = (RelativeLayout.LayoutParams) mediaselfCertification.getLayoutParams();
            layoutParams.width = pixels / 25;
            layoutParams.height = layoutParams.width;
            // Negative right margin pulls the badge partly over the avatar edge. At 1080 px the
            // width is 43, and -43 / 4 truncates to -10.
            layoutParams.rightMargin = -layoutParams.width / 4;

            mediaselfName = (TextView) mediaselfPanel.findViewById(R.id.mediaself_name);
            mediaselfName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);

            mediaselfInfo = (TextView) mediaselfPanel.findViewById(R.id.mediaself_info);
            mediaselfInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_22px);

            btnSubscribe = (ImageView) mediaselfPanel.findViewById(R.id.btn_subscribe);
            btnSubscribe.setOnClickListener(onClickListener);
            layoutParams = (RelativeLayout.LayoutParams) btnSubscribe.getLayoutParams();
            // Keeps the subscribe image at a fixed aspect ratio: at 1080 px the width is (int)
            // 202.5 = 202 and the height is (int) (202 * 0.4286) = 86.
            layoutParams.width = (int) (pixels * 0.1875);
            layoutParams.height = (int) (layoutParams.width * 0.4286);

        }

        View actionPanel = videoAbstractPanel.findViewById(R.id.action_panel);
        actionPanel.setPadding(20, 40, 30, 50);
        ((LinearLayout.LayoutParams) actionPanel.getLayoutParams()).bottomMargin = 20;

        videoName = (TextView) actionPanel.findViewById(R.id.video_name);
        videoName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
        videoName.setOnClickListener(onClickListener);
        ((RelativeLayout.LayoutParams) videoName.getLayoutParams()).rightMargin = 40;

        vip_drawable = activity.getResources().getDrawable(R.drawable.vip);
        // Bounds are required because the drawable is later passed to setCompoundDrawables, which
        // uses them as given. At 1080 px the marker is 56 x 42.
        vip_drawable.setBounds(0, 0, vipIconSize * 4, vipIconSize * 3);

        View videoEnterBtn = actionPanel.findViewById(R.id.video_enter);
        videoEnterBtn.getLayoutParams().width = pixels / 25;
        videoEnterBtn.getLayoutParams().height = videoEnterBtn.getLayoutParams().width;

        videoEnterBtn.setOnClickListener(onClickListener);

        videoWatch = (TextView) actionPanel.findViewById(R.id.video_watch);
        videoWatch.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
        ((RelativeLayout.LayoutParams) videoWatch.getLayoutParams()).setMargins(0, 10, 0, 30);

        btnComment = (TextView) actionPanel.findViewById(R.id.btn_comment);
        btnComment.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
        Drawable drawable = activity.getResources().getDrawable(R.drawable.btn_comment);
        // Comment icon is slightly taller than wide: at iconSize 54 the bounds are 54 x (int)
        // 55.35 = 55.
        drawable.setBounds(0, 0, iconSize, (int) (iconSize * 1.025));
        btnComment.setCompoundDrawables(drawable, null, null, null);
        btnComment.setCompoundDrawablePadding(10);
        btnComment.setOnClickListener(onClickListener);

        // Re-labels the comment button whenever the comment total loads. A positive total is shown
        // before a suffix label; zero or less shows a plain label.
        activity.getVideoInfo().getCommentData().setOnTotalListener(new CommentData.OnLoadDataListener() {
            @Override
            public void loadData(boolean manual, boolean refresh) {
                int totalCount = activity.getVideoInfo().getCommentData().getTotalCount();
                btnComment.setText(totalCount > 0 ? totalCount + "热评" : "评论");
            }
        });

        btnTip = (ImageView) actionPanel.findViewById(R.id.btn_tip);
        btnTip.setOnClickListener(onClickListener);
        layoutParams = (RelativeLayout.LayoutParams) btnTip.getLayoutParams();
        layoutParams.width = iconSize;
        layoutParams.height = iconSize;
        layoutParams.rightMargin = 50;

        btnPraise = (ImageView) actionPanel.findViewById(R.id.btn_praise);
        btnPraise.setOnClickListener(onClickListener);
        // Praise starts hidden; updateBtn or the typed branch in updateVideoInfo decides later
        // whether it appears.
        btnPraise.setVisibility(View.GONE);
        layoutParams = (RelativeLayout.LayoutParams) btnPraise.getLayoutParams();
        layoutParams.width = iconSize;
        layoutParams.height = iconSize;
        layoutParams.rightMargin = 50;

        btnCollet = (ImageView) actionPanel.findViewById(R.id.btn_collect);
        btnCollet.setOnClickListener(onClickListener);
        layoutParams = (RelativeLayout.LayoutParams) btnCollet.getLayoutParams();
        layoutParams.width = iconSize;
        layoutParams.height = iconSize;
        layoutParams.setMargins(0, 0, 50, 0);

        btnDownload = (ImageView) actionPanel.findViewById(R.id.btn_download);
        btnDownload.setOnClickListener(onClickListener);
        layoutParams = (RelativeLayout.LayoutParams) btnDownload.getLayoutParams();
        layoutParams.width = iconSize;
        layoutParams.height = iconSize;
        layoutParams.setMargins(0, 0, 50, 0);

        btnShare = (ImageView) actionPanel.findViewById(R.id.btn_share);
        // Captured before any state change so updateVideoInfo can put the original share icon
        // back.
        shareDrawable = btnShare.getDrawable();
        btnShare.setOnClickListener(onClickListener);
        layoutParams = (RelativeLayout.LayoutParams) btnShare.getLayoutParams();
        layoutParams.width = iconSize;
        layoutParams.height = iconSize;

        videoInfoPanel = rootView.findViewById(R.id.video_info_panel);
        videoInfoPanel.setPadding(20, 30, 20, 30);

        videoInfoName = (TextView) videoInfoPanel.findViewById(R.id.video_info_name);
        videoInfoName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);

        btnVideoInfoColse = videoInfoPanel.findViewById(R.id.btn_video_info_colse);
        btnVideoInfoColse.setOnClickListener(onClickListener);
        ((RelativeLayout.LayoutParams) btnVideoInfoColse.getLayoutParams()).rightMargin = 40;

        videoInfoSource = (TextView) videoInfoPanel.findViewById(R.id.video_info_source);
        videoInfoSource.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
        // Each detail row starts with only its label prefix; updateVideoInfo later writes the
        // prefix plus the value.
        videoInfoSource.setText("来源：");
        ((LinearLayout.LayoutParams) videoInfoSource.getLayoutParams()).topMargin = 20;

        videoInfoProtagonist = (TextView) videoInfoPanel.findViewById(R.id.video_info_protagonist);
        videoInfoProtagonist.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
        videoInfoProtagonist.setText("主演：");
        ((LinearLayout.LayoutParams) videoInfoProtagonist.getLayoutParams()).topMargin = 20;

        videoInfoDescription = (TextView) videoInfoPanel.findViewById(R.id.video_info_description);
        videoInfoDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
        videoInfoDescription.setText("描述：");
        ((LinearLayout.LayoutParams) videoInfoDescription.getLayoutParams()).topMargin = 20;


        animIn = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.slide_in_bottom);
        // Both animations share one listener that decides the final panel visibility when the
        // slide ends.
        animIn.setAnimationListener(animAdapter);

        animOut = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.slide_out_bottom);
        animOut.setAnimationListener(animAdapter);
    }

    /**
     * Starts the async follow-count lookup for the uploader and then sets praise and download
     * visibility for the given video type. The subscribe button is hidden until the lookup
     * answers.
     */
    public void updateVideoInfo(UserInfo userInfo, int videoType) {
        if (activity.getVideoInfo().getMediaSelfDemandInfo() != null) {

            int pmsId = activity.getVideoInfo().getMediaSelfDemandInfo().getUserInfo().getId();

            // Hidden first so a stale state is never shown while the request is pending. If the
            // lookup fails, or the uploader is the logged-in user, it stays hidden.
            btnSubscribe.setVisibility(View.INVISIBLE);
            Public.getMediaSelfInfo(activity, pmsId, userInfo, new Listener<Boolean, MediaSelfInfo>() {
                @Override
                public void onCallBack(Boolean b, MediaSelfInfo info) {
                    if (b) {
                        // Fills the works and subscriber count line, which updateVideoInfo(int)
                        // cleared before this request.
                        mediaselfInfo.setText(info.getContentCount() + "个作品 | " + info.getFollowCount() + "订阅");
                        // Only another user's channel gets a subscribe button; the logged-in
                        // user's own PMS id leaves it invisible.
                        if (info.getId() != UserManager.getInstance().getPMSId()) {
                            // An isFollow of 0 means not followed. The icon then shows the
                            // subscribe action and the flag is false; any other value shows the
                            // unsubscribe action.
                            if (info.getIsFollow() == 0) {
                                btnSubscribe.setImageResource(R.drawable.btn_subscribe_subscribe);
                                subscribe = false;
                            } else {
                                btnSubscribe.setImageResource(R.drawable.btn_subscribe_unsubscribe);
                                subscribe = true;
                            }
                            btnSubscribe.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }

        // For types 115 and 3, demand type 17 shows download instead of praise. Otherwise praise
        // is INVISIBLE, which keeps its layout space, and download is GONE. All other types defer
        // to updateBtn.
        if (115 == videoType || 3 == videoType) {
            if (activity.getVideoInfo().getDemandType() == 17) {
                btnPraise.setVisibility(View.GONE);
                btnDownload.setVisibility(View.VISIBLE);
            } else {
                btnPraise.setVisibility(View.INVISIBLE);
                btnDownload.setVisibility(View.GONE);
            }
        } else {
            updateBtn();
        }

    }

    /**
     * Sets praise, download and collect from the current VideoInfo. Demand type 17 swaps praise
     * for download. Otherwise the praise icon reflects isPraise and download is removed. The
     * collect icon always follows isFavorite and is always shown.
     */
    public void updateBtn() {
        if (activity.getVideoInfo().getDemandType() == 17) {
            btnPraise.setVisibility(View.GONE);
            btnDownload.setVisibility(View.VISIBLE);

        } else {
            if (activity.getVideoInfo().isPraise()) {
                btnPraise.setImageResource(R.drawable.btn_praise_pressed);
            } else {
                btnPraise.setImageResource(R.drawable.btn_praise_default);
            }
            btnPraise.setVisibility(View.VISIBLE);
            btnDownload.setVisibility(View.GONE);
        }

        btnCollet.setImageResource(activity.getVideoInfo().isFavorite() ? R.drawable.btn_favorite_pressed : R.drawable.btn_favorite_default);
        btnCollet.setVisibility(View.VISIBLE);
    }

    /**
     * Called by the host on a key press. It returns true only when it started closing a visible
     * detail panel, telling the caller the key was consumed; otherwise it returns false.
     */
    public boolean onKeyDown() {
        if (videoInfoPanel != null && videoInfoPanel.getVisibility() == View.VISIBLE) {
            // Disabled until animAdapter sees the slide-out end, so the close action cannot be
            // started twice.
            btnVideoInfoColse.setEnabled(false);
            videoInfoPanel.startAnimation(animOut);
            return true;
        }

        return false;
    }

    /**
     * Refreshes the whole panel for the current item. It fills the header, runs the two-argument
     * overload with the logged-in user, picks title, play count, source, cast and description from
     * the data object matching the type, then updates the VIP, share and detail rows.
     */
    public void updateVideoInfo(int videoType) {
        if (activity.getVideoInfo().getMediaSelfDemandInfo() != null) {
            UserInfo userInfo = activity.getVideoInfo().getMediaSelfDemandInfo().getUserInfo();
            Publics.glideImage(activity, userInfo.getHeadimg(), R.drawable.img_mediaself_portrait, mediaselfPortrait);

            // Demand type 17 keeps the header data loaded but removes the header from the layout.
            if (activity.getVideoInfo().getDemandType() == 17) {
                mediaselfPanel.setVisibility(View.GONE);
            } else {
                mediaselfPanel.setVisibility(View.VISIBLE);
            }
            Public.setCertificationIcon(mediaselfCertification, userInfo.getAutoname());
            mediaselfName.setText(userInfo.getName());
            // Cleared so the previous item's counts do not linger until the async lookup writes
            // new ones.
            mediaselfInfo.setText("");
        }

        updateVideoInfo(UserManager.getInstance().getLoginedUserInfo(), videoType);


        String protagonist, description, videoNameStr, source;
        // Play count defaults to 0. Branches that never read a count, such as type 3, the default
        // case and a missing media-self video, therefore display 0 plays.
        int millis = 0;

        // Demand type 17 with video type 2 reads a dedicated media-self video object that may be
        // absent. In that case all strings are null and the TextViews show empty text.
        if (activity.getVideoInfo().getDemandType() == 17 && activity.getVideoInfo().getVideoType() == 2) {
            MediaSelfVideoInfo mediaSelfVideoInfo = activity.getVideoInfo().getMediaSelfVideoInfo();
            if (mediaSelfVideoInfo != null) {
                videoNameStr = mediaSelfVideoInfo.getName();
                source = mediaSelfVideoInfo.getSource();
                millis = mediaSelfVideoInfo.getPlaycount();
                protagonist = "";
                description = mediaSelfVideoInfo.getDescription();
            } else {
                videoNameStr = null;
                source = null;
                protagonist = null;
                description = null;
            }


        } else {

            switch (videoType) {
                case 1:
                case 2:
                case 1113:
                    // Types 1, 2 and 1113 take content from the media-self demand info and use the
                    // uploader's name as the source; this expects getMediaSelfDemandInfo to be
                    // non-null.
                    MediaSelfVideoInfo mediaSelfVideoInfo2 = activity.getVideoInfo().getMediaSelfDemandInfo().getContentInfo();
                    videoNameStr = mediaSelfVideoInfo2.getName();
                    millis = mediaSelfVideoInfo2.getPlaycount();
                    source = activity.getVideoInfo().getMediaSelfDemandInfo().getUserInfo().getName();
                    protagonist = mediaSelfVideoInfo2.getActor();
                    description = mediaSelfVideoInfo2.getDescription();

                    break;
                case 3:
                    // Album type 3 has no cast and no play count; the title is the album name and
                    // the source is the owner name.
                    MediaSelfAlbumInfo mediaSelfAlbumInfo = activity.getVideoInfo().getMediaSelfAlbumInfo();
                    videoNameStr = mediaSelfAlbumInfo.getAlbumname();
                    source = mediaSelfAlbumInfo.getName();
                    protagonist = "";
                    description = mediaSelfAlbumInfo.getDescription();

                    break;
                case 111:
                    VideoContentInfo contentInfo = activity.getVideoInfo().getDemandInfo().getContentInfo();
                    videoNameStr = contentInfo.getName();
                    millis = contentInfo.getPlaycount();
                    source = contentInfo.getSourceurl();
                    protagonist = contentInfo.getActor();
                    description = contentInfo.getDescription();

                    break;
                case 112:
                    // Audio type 112 has neither cast nor description, so both detail rows end up
                    // hidden.
                    AudioInfo audioInfo = activity.getVideoInfo().getAudioInfo();
                    videoNameStr = audioInfo.getName();
                    millis = audioInfo.getPlaycount();
                    source = audioInfo.getSourceurl();
                    protagonist = "";
                    description = "";

                    break;
                case 115:
                    AlbumInfo albumInfo = activity.getVideoInfo().getAlbumInfo();
                    videoNameStr = albumInfo.getAlbumname();
                    millis = albumInfo.getPlaycount();
                    source = albumInfo.getSourceurl();
                    protagonist = albumInfo.getArtist();
                    description = albumInfo.getDescription();
                    break;
                // Unknown types null every string, which empties the title and hides the cast and
                // description rows.
                default:
                    videoNameStr = null;
                    source = null;
                    protagonist = null;
                    description = null;
                    break;
            }
        }


        videoName.setText(videoNameStr);
        videoWatch.setText(millis + "次播放");

        // The cast row is removed rather than left empty when there is no cast, including for the
        // "" set by several branches.
        if (TextUtils.isEmpty(protagonist)) {
            videoInfoProtagonist.setVisibility(View.GONE);

        } else {
            videoInfoProtagonist.setText("主演：" + protagonist);
            videoInfoProtagonist.setVisibility(View.VISIBLE);
        }

        videoInfoName.setText(videoNameStr);

        // Demand type 17 hides the source row. The fee flag then decides between a VIP title with
        // sharing disabled and a plain title with the original share icon restored and enabled.
        if (activity.getVideoInfo().getDemandType() == 17) {
            videoInfoSource.setVisibility(View.GONE);

            if (PlayerManager.getDemandFeeFlag()) {
                videoName.setCompoundDrawables(null, null, vip_drawable, null);
                videoName.setCompoundDrawablePadding(20);

                // Disabling the button blocks its click, so the share case in onClickListener
                // never runs for a paid demand item.
                btnShare.setEnabled(false);
                btnShare.setImageResource(R.drawable.btn_shared_prohibit);
            } else {
                videoName.setCompoundDrawables(null, null, null, null);
                btnShare.setEnabled(true);
                btnShare.setImageDrawable(shareDrawable);
                btnShare.setVisibility(View.VISIBLE);
            }

        } else {
            videoInfoSource.setText("来源：" + source);
        }

        if (!TextUtils.isEmpty(description)) {
            // strip leading non-breaking spaces
            String stringBuffer = description.trim();
            for (int i = 0, length = stringBuffer.length(); i < length; i++) {
                if (stringBuffer.charAt(i) != '\u00A0') {
                    if (i != 0) {
                        stringBuffer = stringBuffer.substring(i);
                    }
                    break;
                }
            }

            videoInfoDescription.setText("描述：" + stringBuffer);
            videoInfoDescription.setVisibility(View.VISIBLE);
            // A description being shown also re-runs updateBtn, which applies its own praise and
            // download rules after the type-specific branch.
            updateBtn();
        } else {
            videoInfoDescription.setVisibility(View.GONE);
        }
    }


    /**
     * Finishes each slide. Sliding in leaves the panel VISIBLE and re-enables the title that
     * opened it. Sliding out leaves it INVISIBLE and re-enables the close button. Those views were
     * disabled when the animation started.
     */
    private AnimationAdapter animAdapter = new AnimationAdapter() {

        @Override
        public void onAnimationEnd(Animation animation) {
            if (animIn == animation) {
                videoInfoPanel.setVisibility(View.VISIBLE);
                videoName.setEnabled(true);
            } else {
                videoInfoPanel.setVisibility(View.INVISIBLE);
                btnVideoInfoColse.setEnabled(true);
            }

        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Single handler for every clickable view in the panel, selected by view id.
            switch (v.getId()) {
                case R.id.mediaself_portrait:
                    Intent intent = new Intent(activity, MediaSelfHomeActivity.class);
                    intent.putExtra("visitor", true);
                    // Opens the uploader's home page in visitor mode, passing the uploader's user
                    // id rather than the PMS id used elsewhere.
                    intent.putExtra("media_self_id", activity.getVideoInfo().getMediaSelfDemandInfo().getUserInfo().getUserId());

                    activity.startActivity(intent);
                    break;
                case R.id.btn_tip:
					// Tipping needs a login. Users with a non-zero login type who are not bound
					// are sent to the binding screen first. Users who are not logged in get a
					// toast and the login screen.
					UserInfo loginedUserInfo = UserManager.getInstance().getLoginedUserInfo();
					if(loginedUserInfo!=null){
						if(loginedUserInfo.getLoginType()!=0&&!loginedUserInfo.isBinding()){
							activity.startActivity(new Intent(activity, BindDialogShow.class));
                        }else{
                        	 String userId = UserManager.getInstance().getLoginedUserInfo().getId()+"";
                             MediaSelfDemandInfo mediaSelfDemandInfo = activity.getVideoInfo().getMediaSelfDemandInfo();
                             if(mediaSelfDemandInfo!=null){
                                  String movieid = mediaSelfDemandInfo.getUserInfo().getId()+"";
                             	 String contentid = mediaSelfDemandInfo.getContentInfo().getId()+"";
                                  if(!TextUtils.isEmpty(userId)&&!TextUtils.isEmpty(movieid)&&!TextUtils.isEmpty(contentid)){
                                  	// Builds the tip dialog from the uploader id and the content
                                  	// id as strings. Nothing happens when the item has no
                                  	// media-self demand info.
                                  	final MyGiveDialog dialog = new MyGiveDialog(activity,mediaSelfDemandInfo,0,0,userId,movieid,contentid,R.style.myTransparent);
                          			dialog.show();
                          			Display display = activity.getWindowManager().getDefaultDisplay();
                          			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                          			lp.alpha = 1.0f;
                          			lp.dimAmount = 0.8f;
                          			// Window size is applied after show() and scales with the
                          			// display; a 1080 x 1920 display gives 810 x 1066.
                          			lp.width = (int)(display.getWidth()*0.75);
                          			lp.height = (int)(display.getHeight()/1.8);

                          			dialog.getWindow().setAttributes(lp);
                                  }
                             }
                        }
                    } else {
                        Toast.makeText(activity, "请登录后使用打赏功能", Toast.LENGTH_SHORT).show();
                        activity.startActivity(new Intent(activity, MyLoginActivity.class));
                    }
                    break;

                case R.id.btn_share:
                    Intent shareServiceIntent = new Intent(activity, ShareActivity.class);

                    shareServiceIntent.putExtra("demand_type", activity.getVideoInfo().getDemandType());
                    // Share data travels to the share screen as a Gson JSON string along with the
                    // demand type.
                    shareServiceIntent.putExtra("share_info", Public.getGson().toJson(activity.getVideoInfo().getShareInfo(activity)));

                    activity.startActivity(shareServiceIntent);

                    // Replaces the default activity transition with the same slide-in used by the
                    // detail panel.
                    activity.overridePendingTransition(R.anim.slide_in_bottom, 0);
                    break;

                case R.id.video_enter:
                // Title and arrow both open the detail panel; only the title is disabled during
                // the slide, and animAdapter re-enables it.
                case R.id.video_name:
                    videoName.setEnabled(false);
                    videoInfoPanel.startAnimation(animIn);
                    break;

                case R.id.btn_download:
                    VideoInfo videoInfo = activity.getVideoInfo();
                    if (videoInfo != null) {
                        // Video type 2 only reports (true, 0) to the listener and downloads
                        // nothing here. Other types report (false, 0) and then download directly.
                        if (videoInfo.getVideoType() == 2) {
                            showPanelListener.onCallBack(true, 0);
                        } else {
                            showPanelListener.onCallBack(false, 0);

                            final String posterUrl = activity.getVideoPosterUrl();

                            // When the fee flag is set, the download starts only after
                            // Serviceorder confirms payment. With or without the check, a null
                            // poster URL skips the download silently.
                            if (PlayerManager.getDemandFeeFlag()) {
                                Serviceorder.getInstance().isPay(activity, videoInfo.getVideoId(), videoInfo.getVideoType(), true, new Listener<Boolean, Void>() {
                                    @Override
                                    public void onCallBack(Boolean b, Void aVoid) {
                                        if (b) {
                                            if (posterUrl != null) {
                                                // The current title text becomes the download's
                                                // display name.
                                                Publics.downLoadVideo(activity, videoInfo.getUrl(), videoName.getText().toString(), posterUrl, videoInfo.getContentType(), activity.getVideoInfo().getVideoId(), null);
                                            }
                                        }
                                    }
                                });
                            } else {
                                if (posterUrl != null) {
                                    Publics.downLoadVideo(activity, videoInfo.getUrl(), videoName.getText().toString(), posterUrl, videoInfo.getContentType(), activity.getVideoInfo().getVideoId(), null);
                                }
                            }
                        }
                    }
                    break;

                case R.id.btn_comment:
                    portrait.visitCommentPanel();
                    break;

                case R.id.btn_collect:
                    try {
                        // Album items favorite the album together with the currently playing
                        // episode's id; other items pass zeros. Any exception thrown by either
                        // call is reported with a busy toast instead of propagating.
                        if (activity.getVideoInfo().getAlbumId()>0) {
                            activity.getVideoInfo().favorite(activity,false,true,activity.getVideoInfo().getAlbumId(),activity.getVideoInfo().getSeriesData().getPlayingAlbumItem().getId(), activity.getVideoInfo().getDemandType(), btnCollet);
                        } else {
                            activity.getVideoInfo().favorite(activity,false,false,0,0,activity.getVideoInfo().getDemandType(), btnCollet);
                        }
                    } catch (Exception e) {
                        Toast.makeText(activity, "系统繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
                    }


                    break;

                case R.id.btn_praise:
                    // Praise is one-way: an item already praised only shows a toast, and there is
                    // no unpraise path here.
                    if (activity.getVideoInfo().isPraise()) {
                        Toast.makeText(activity, "您已经点过赞啦", Toast.LENGTH_SHORT).show();
                    } else {
                        if (UserManager.getInstance().isLogin()) {
                            // The pressed icon is shown before the request is sent and is not
                            // reverted here if the request fails.
                            btnPraise.setImageResource(R.drawable.btn_praise_pressed);

                            VideoInfo videoInfo2 = activity.getVideoInfo();
                            switch (videoInfo2.getVideoType()) {
                                // Album types 3 and 115 praise the playing episode's id and type;
                                // every other type praises the video id and video type.
                                case 3:
                                case 115:
                                    AlbumItem playingAlbumItem = videoInfo2.getSeriesData().getPlayingAlbumItem();
                                    PraiseManager.getInstance().praiseContent(activity, playingAlbumItem.getId(), playingAlbumItem.getType());
                                    break;
                                default:
                                    PraiseManager.getInstance().praiseContent(activity, videoInfo2.getVideoId(), videoInfo2.getVideoType());
                                    break;
                            }

                        } else {
                            Toast.makeText(activity, "请登录后使用点赞功能", Toast.LENGTH_SHORT).show();
                            Intent loginIntent = new Intent(activity, MyLoginActivity.class);
                            activity.startActivity(loginIntent);
                        }
                    }
                    break;

                case R.id.btn_video_info_colse:
                    // Same close path as onKeyDown; the button stays disabled until the slide-out
                    // ends.
                    btnVideoInfoColse.setEnabled(false);
                    videoInfoPanel.startAnimation(animOut);
                    break;

                case R.id.btn_subscribe:
                    final UserInfo userInfo = UserManager.getInstance().getLoginedUserInfo();
                    if (userInfo != null) {
                        // Unsubscribing asks for confirmation, while subscribing does not. In both
                        // paths the icon flips immediately and btnSubscribe restores it if the
                        // request fails.
                        if (subscribe) {
                            Public.showDialog(activity, "是否取消订阅该用户？", new Listener<Boolean, Void>() {
                                @Override
                                public void onCallBack(Boolean b, Void aVoid) {
                                    if (b) {
                                        btnSubscribe.setImageResource(R.drawable.btn_subscribe_subscribe);
                                        btnSubscribe(btnSubscribe, userInfo);
                                    }
                                }
                            });

                        } else {
                            btnSubscribe.setImageResource(R.drawable.btn_subscribe_unsubscribe);
                            btnSubscribe(btnSubscribe, userInfo);
                        }
                    } else {
                        Toast.makeText(activity, "请登录后使用订阅功能", Toast.LENGTH_SHORT).show();
                        Intent loginIntent = new Intent(activity, MyLoginActivity.class);
                        activity.startActivity(loginIntent);
                    }
                    break;
            }
        }
    };

    /**
     * Sends the opposite of the current subscribe flag as the requested state. Because the flag is
     * changed only in this callback, it still names the old state when the answer arrives. Success
     * flips the flag; failure puts back the icon for the old state. Either way a toast with the
     * uploader's name reports the result.
     */
    private void btnSubscribe(final ImageView button, UserInfo userInfo) {
        // The target is the uploader's PMS id, the same id the follow lookup in updateVideoInfo
        // uses.
        Public.subscribeMediaSelf(activity, !subscribe, userInfo, activity.getVideoInfo().getMediaSelfDemandInfo().getUserInfo().getId(), new Listener<Boolean, Void>() {
            @Override
            public void onCallBack(Boolean aBoolean, Void aVoid) {
                if (subscribe) {
                    if (aBoolean) {
                        subscribe = false;
                        Toast.makeText(activity, "退订\"" + mediaselfName.getText().toString() + "\"成功!", Toast.LENGTH_SHORT).show();
                    } else {
                        // Failed unsubscribe: the user is still subscribed, so the unsubscribe
                        // icon the click replaced is shown again.
                        button.setImageResource(R.drawable.btn_subscribe_unsubscribe);
                        Toast.makeText(activity, "退订\"" + mediaselfName.getText().toString() + "\"失败!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (aBoolean) {
                        subscribe = true;
                        Toast.makeText(activity, "订阅\"" + mediaselfName.getText().toString() + "\"成功!", Toast.LENGTH_SHORT).show();
                    } else {
                        // Failed subscribe: the user is still not subscribed, so the subscribe
                        // icon comes back.
                        button.setImageResource(R.drawable.btn_subscribe_subscribe);
                        Toast.makeText(activity, "订阅\"" + mediaselfName.getText().toString() + "\"失败!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

}
