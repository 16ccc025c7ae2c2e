/*
 * Builds the personal-centre tab: a column of tappable rows whose sizes are all derived from the
 * screen width, a header that reflects the logged-in user, an unread-message badge and a
 * cache-size label. onCreateView inflates the layout once and initView wires every row to the
 * single onClickListener, so onResume, which fills those views, depends on onCreateView having run
 * first. Each resume refreshes the user header, asks UserManager for the message count and starts
 * a background cache-size scan. A cache-clear task and the size scan coordinate through the
 * volatile clearing and computing flags so only one touches the cache directories at a time.
 */
package smc.ng.activity.main;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ng.custom.util.Listener;
import com.ng.custom.util.QLFileUtil;
import com.ng.custom.util.image.QLAsyncImage;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileFilter;

import smc.ng.AndroidFactory;
import smc.ng.activity.main.mediaself.home.MediaSelfHomeActivity;
import smc.ng.activity.main.mediaself.subscription.SubscriptionActivity;
import smc.ng.activity.main.serviceorder.Serviceorder;
import smc.ng.activity.my.download.DownloadVideoActivity;
import smc.ng.activity.my.favorite.FavoriteActivity;
import smc.ng.activity.my.help.HelpActivity;
import smc.ng.activity.my.message.MessageActivity;
import smc.ng.activity.my.play_record.PlayRecordActivity;
import smc.ng.activity.my.reserve.ReserveActivity;
import smc.ng.activity.my.update.AboutActivity;
import smc.ng.data.Public;
import smc.ng.data.Publics;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.MessageCountInfo;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.activity.AccouManageActivtiy;
import smc.ng.fristvideo.activity.BindDialogShow;
import smc.ng.fristvideo.activity.MyAccouActivity;
import smc.ng.fristvideo.activity.MyGiveAcrivity;
import smc.ng.fristvideo.activity.MyLoginActivity;
import smc.ng.fristvideo.views.CircularImage;
import smc.ng.yuetv.a.R;

/**
 * Fragment for the personal-centre tab; it keeps its inflated view across view recreation and
 * starts every row's destination activity from one shared click listener.
 */
public class MyFragment extends Fragment {
    /**
     * Page name reported to MobclickAgent; onResume opens the page with onPageStart and onPause
     * closes it with onPageEnd using the same name.
     */
    private final String mPageName = "MyFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and laid out only on the first call, so initView runs once per
        // fragment instance and later calls reuse the same views and sizes.
        if (view == null) {
            view = View.inflate(getActivity(), R.layout.fragment_my, null);
            initView();
        }
        // A reused view may still be attached to the container from the previous pass; a view can
        // have only one parent, so it is detached before being returned or adding it again would
        // throw.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }

    @Override
    public void onResume() {
        // A null user means nobody is logged in; the two branches swap the login prompt for the
        // name and description rows.
        UserInfo user = UserManager.getInstance().getLoginedUserInfo();
        if (user != null) {
            userText.setVisibility(View.INVISIBLE);
            userName.setVisibility(View.VISIBLE);
            userDescribe.setVisibility(View.VISIBLE);
            // An empty image URL keeps the default portrait background instead of starting a Glide
            // load.
            if (!(TextUtils.isEmpty(user.getUserImg()))) {
                // The portrait's tag is compared with the user's image URL so a load is started
                // only when it is unset or has changed; with no tag the URL is always loaded.
                if (userPortrait.getTag() == null || !user.getUserImg().equals(userPortrait.getTag().toString())) {
                    userPortrait.setBackgroundResource(R.drawable.img_mediaself_portrait);
                    Publics.glideImage(getContext(), user.getUserImg(), R.drawable.img_mediaself_portrait,
                            userPortrait);
                }
            } else {
                userPortrait.setBackgroundResource(R.drawable.img_mediaself_portrait);
            }
            // Passing the user's autoname lets Public pick the certification badge; the logged-out
            // branch passes null for the same view.
            Public.setCertificationIcon(userCertification, user.getAutoname());
            userName.setText(user.getUserName());
            userDescribe.setText(user.getDescription());
        } else {
            userText.setVisibility(View.VISIBLE);
            // Clearing the tag makes the next logged-in resume reload the portrait even if the
            // same user logs back in.
            userPortrait.setTag(null);
            userPortrait.setImageResource(R.drawable.img_mediaself_portrait);
            Public.setCertificationIcon(userCertification, null);
            userName.setVisibility(View.INVISIBLE);
            userDescribe.setVisibility(View.INVISIBLE);
        }
        // The count arrives asynchronously through the Listener; the badge shows only for a
        // successful call with a positive count, so a count of 0 or a failed request hides it.
        UserManager.getInstance().getMessageCountInfo(getActivity(), new Listener<Boolean, MessageCountInfo>() {
            @Override
            public void onCallBack(Boolean success, MessageCountInfo entity) {
                if (success) {
                    int count = entity.getCount();
                    if (count > 0) {
                        msgCount.setText(String.valueOf(count));
                        msgCount.setVisibility(View.VISIBLE);
                    } else {
                        msgCount.setVisibility(View.INVISIBLE);
                    }
                } else {
                    msgCount.setVisibility(View.INVISIBLE);
                }
            }
        });
        // A new scan starts only when none is running and no clear is in progress; computing is
        // set here on the UI thread before the thread starts, so a quick second resume cannot
        // start a second scan.
        if (!computing && !clearing) {
            computing = true;
            new Thread(computeCacheSize).start();
        }
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
    }

    /**
     * Root view kept across onCreateView calls so layout and listeners survive the fragment's view
     * being destroyed and recreated.
     */
    private View view;
    /**
     * Screen width in pixels, read once in initView; every row dimension below is a fraction of
     * it.
     */
    private int width;
    /**
     * Icon size and left margin, 5% of the width; for a 1080 px screen that is 54 px.
     */
    private int iconWidth;
    private QLAsyncImage asyncImage;
    private CircularImage userPortrait;
    private ImageView userCertification;
    private TextView userText;
    private TextView userName;
    private TextView userDescribe;
    private TextView cacheSize;
    private TextView msgCount;
    /**
     * Set for the whole run of a cache clear; it stops the size scan's summing loop early and
     * keeps a scan from starting or posting its result.
     */
    private volatile boolean clearing;
    /**
     * True while computeCacheSize is running; the clear task's worker thread waits on it, and
     * volatile makes changes from the scan thread visible there.
     */
    private volatile boolean computing;

    /**
     * Sizes a row's trailing arrow icon: 2% of the width wide, 4% tall, with a right margin of
     * iconWidth; at 1080 px that gives 21 x 43 px and a 54 px margin.
     */
    private void setTOEntityView(ImageView enterIcon) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) enterIcon.getLayoutParams();
        // The layout params object is changed in place; the new values apply because this runs
        // before the view is first laid out.
        params.width = (int) (width * 0.02);
        params.height = (int) (width * 0.04);
        params.rightMargin = iconWidth;
    }

    /**
     * Looks up each row, sets its click listener, text and sizes; row height is width / 8 and row
     * icons are iconWidth square with marginRight after them.
     */
    private void initView() {
        asyncImage = new QLAsyncImage(getActivity());
        TextView moduleName = (TextView) view.findViewById(R.id.title);
        moduleName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
        moduleName.setText("我的");
        // Title bar height is width / 7.2, 150 px on a 1080 px screen.
        moduleName.getLayoutParams().height = (int) (Public.getScreenWidthPixels(getContext()) / 7.2);

        width = Public.getScreenWidthPixels(getContext());
        // Standard row height; width 1080 gives 135 px.
        int height = width / 8;
        int margin = (int) (width * 0.07);
        iconWidth = (int) (width * 0.05);
        // Gap between a row's icon and its text, 3% of the width: 32 px at 1080.
        int marginRight = (int) (width * 0.03);

        View parent = view.findViewById(R.id.user_parent);
        parent.setOnClickListener(onClickListener);
        // The user header is taller than a normal row: width / 3.75, 288 px at 1080.
        parent.getLayoutParams().height = (int) (width / 3.75);
        userPortrait = (CircularImage) parent.findViewById(R.id.user_portrait);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) userPortrait.getLayoutParams();
        // Portrait is square at width / 5.5, so 1080 px gives 196 px; height is copied from width
        // after the division.
        layoutParams.width = (int) (width / 5.5);
        layoutParams.height = layoutParams.width;
        layoutParams.setMargins(iconWidth, 0, iconWidth, 0);
        userCertification = (ImageView) parent.findViewById(R.id.user_certification);
        layoutParams = (RelativeLayout.LayoutParams) userCertification.getLayoutParams();
        layoutParams.width = width / 20;
        layoutParams.height = layoutParams.width;
        // A negative right margin of a quarter of the badge width lets the certification badge
        // overlap the portrait edge: 54 px wide gives -13 px.
        layoutParams.rightMargin = -(layoutParams.width / 4);
        userText = (TextView) parent.findViewById(R.id.user_text);
        userText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
        userText.setText("登陆/注册");
        userName = (TextView) parent.findViewById(R.id.user_name);
        userName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
        userDescribe = (TextView) parent.findViewById(R.id.user_describe);
        userDescribe.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26px);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) userDescribe.getLayoutParams();
        // Gap above the description line, width / 37.5, which is 28 px at 1080 after truncation.
        params.topMargin = (int) (width / 37.5);
        setTOEntityView((ImageView) parent.findViewById(R.id.user_enter));

        parent = view.findViewById(R.id.media_self_parent);
        parent.setOnClickListener(onClickListener);
        LinearLayout.LayoutParams LLparams = (LinearLayout.LayoutParams) parent.getLayoutParams();
        LLparams.height = height;
        // The first row after the header gets no top gap; later groups (messages, play record,
        // cache) use marginRight as their top gap to split the list into sections.
        LLparams.topMargin = 0;
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) parent.findViewById(R.id
                .media_self_icon).getLayoutParams();
        params1.width = iconWidth;
        params1.height = iconWidth;
        params1.setMargins(iconWidth, 0, marginRight, 0);
        TextView textView = (TextView) parent.findViewById(R.id.media_self_text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30px);
        textView.setText("我的视频");
        setTOEntityView((ImageView) parent.findViewById(R.id.media_self_enter));

        parent = view.findViewById(R.id.serviceorder_parent);
        parent.setOnClickListener(onClickListener);
        parent.getLayoutParams().height = height;
        params1 = (RelativeLayout.LayoutParams) parent.findViewById(R.id
                .serviceorder_icon).getLayoutParams();
        params1.width = iconWidth;
        params1.height = iconWidth;
        params1.setMargins(iconWidth, 0, marginRight, 0);
        textView = (TextView) parent.findViewById(R.id.serviceorder_text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30px);
        textView.setText("服务订购");
        setTOEntityView((ImageView) parent.findViewById(R.id.serviceorder_enter));

        parent = view.findViewById(R.id.subscribe_parent);
        parent.setOnClickListener(onClickListener);
        parent.getLayoutParams().height = height;
        params1 = (RelativeLayout.LayoutParams) parent.findViewById(R.id
                .subscribe_icon).getLayoutParams();
        params1.width = iconWidth;
        params1.height = iconWidth;
        params1.setMargins(iconWidth, 0, marginRight, 0);
        textView = (TextView) parent.findViewById(R.id.subscribe_text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30px);
        textView.setText("我的订阅");
        setTOEntityView((ImageView) parent.findViewById(R.id.subscribe_enter));

        parent = view.findViewById(R.id.log_off_parent);
        parent.setOnClickListener(onClickListener);
        parent.getLayoutParams().height = height;
        params1 = (RelativeLayout.LayoutParams) parent.findViewById(R.id
                .log_off_icon).getLayoutParams();
        params1.width = iconWidth;
        params1.height = iconWidth;
        params1.setMargins(iconWidth, 0, marginRight, 0);
        textView = (TextView) parent.findViewById(R.id.log_off_text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30px);
        textView.setText("注销");
        setTOEntityView((ImageView) parent.findViewById(R.id.log_off_enter));


        parent = view.findViewById(R.id.tip_parent);
        parent.setOnClickListener(onClickListener);
        parent.getLayoutParams().height = height;
        params1 = (RelativeLayout.LayoutParams) parent.findViewById(R.id
                .tip_icon).getLayoutParams();
        params1.width = iconWidth;
        params1.height = iconWidth;
        params1.setMargins(iconWidth, 0, marginRight, 0);
        textView = (TextView) parent.findViewById(R.id.tip_text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30px);
        textView.setText("我的打赏");
        setTOEntityView((ImageView) parent.findViewById(R.id.tip_enter));

        parent = view.findViewById(R.id.msg_parent);
        parent.setOnClickListener(onClickListener);
        LLparams = (LinearLayout.LayoutParams) parent.getLayoutParams();
        LLparams.height = height;
        LLparams.topMargin = marginRight;
        params1 = (RelativeLayout.LayoutParams) parent.findViewById(R.id.msg_icon).getLayoutParams();
        params1.width = iconWidth;
        params1.height = iconWidth;
        params1.setMargins(iconWidth, 0, marginRight, 0);
        textView = (TextView) parent.findViewById(R.id.msg_text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30px);
        textView.setText("消息通知");
        // The unread badge is looked up from the root view rather than from the row and stays
        // hidden until onResume gets a positive count.
        msgCount = (TextView) view.findViewById(R.id.msg_count);
        msgCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30px);
        // Padding here and the margins at 331 and 358 are raw pixel values, not derived from the
        // width like the others.
        msgCount.setPadding(15, 0, 15, 0);
        setTOEntityView((ImageView) parent.findViewById(R.id.msg_enter));

        parent = view.findViewById(R.id.play_record_parent);
        parent.setOnClickListener(onClickListener);
        LLparams = (LinearLayout.LayoutParams) parent.getLayoutParams();
        LLparams.height = height;
        LLparams.topMargin = marginRight;
        params1 = (RelativeLayout.LayoutParams) parent.findViewById(R.id
                .play_record_icon).getLayoutParams();
        params1.width = iconWidth;
        params1.height = iconWidth;
        params1.setMargins(iconWidth, 0, marginRight, 0);
        textView = (TextView) parent.findViewById(R.id.play_record_text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30px);
        textView.setText("播放记录");
        setTOEntityView((ImageView) parent.findViewById(R.id.play_record_enter));

        parent = view.findViewById(R.id.favorite_parent);
        parent.setOnClickListener(onClickListener);
        parent.getLayoutParams().height = height;
        params1 = (RelativeLayout.LayoutParams) parent.findViewById(R.id
                .favorite_icon).getLayoutParams();
        params1.width = iconWidth;
        params1.height = iconWidth;
        params1.setMargins(iconWidth, 0, marginRight, 0);
        textView = (TextView) parent.findViewById(R.id.favorite_text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30px);
        textView.setText("我的收藏");
        setTOEntityView((ImageView) parent.findViewById(R.id.favorite_enter));
        //预约
        parent = view.findViewById(R.id.reserve_parent);
        // The reservation row is forced visible in code, regardless of the visibility the layout
        // sets.
        parent.setVisibility(View.VISIBLE);
        parent.setOnClickListener(onClickListener);
        parent.getLayoutParams().height = height;
        params1 = (RelativeLayout.LayoutParams) parent.findViewById(R.id
                .reserve_icon).getLayoutParams();
        params1.width = iconWidth;
        params1.height = iconWidth;
        params1.setMargins(iconWidth, 0, marginRight, 0);
        textView = (TextView) parent.findViewById(R.id.reserve_text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30px);
        textView.setText("我的预约");
        params1 = (RelativeLayout.LayoutParams) parent.findViewById(R.id
                .reserve_enter).getLayoutParams();
        params1.rightMargin = iconWidth;
        setTOEntityView((ImageView) parent.findViewById(R.id.reserve_enter));

        parent = view.findViewById(R.id.video_parent);
        parent.setOnClickListener(onClickListener);
        parent.getLayoutParams().height = height;
        params1 = (RelativeLayout.LayoutParams) parent.findViewById(R.id
                .video_icon).getLayoutParams();
        params1.width = iconWidth;
        params1.height = iconWidth;
        params1.setMargins(iconWidth, 0, marginRight, 0);
        textView = (TextView) parent.findViewById(R.id.video_text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30px);
        textView.setText("本地视频");
        setTOEntityView((ImageView) parent.findViewById(R.id.video_enter));

        parent = view.findViewById(R.id.share_account_parent);
        parent.setOnClickListener(onClickListener);
        LLparams = (LinearLayout.LayoutParams) parent.getLayoutParams();
        LLparams.height = height;
        LLparams.topMargin = 20;
        params1 = (RelativeLayout.LayoutParams) parent.findViewById(R.id
                .share_account_icon).getLayoutParams();
        params1.width = iconWidth;
        params1.height = iconWidth;
        params1.setMargins(iconWidth, 0, marginRight, 0);
        textView = (TextView) parent.findViewById(R.id.share_account_text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30px);
        textView.setText("分享账号管理");
        setTOEntityView((ImageView) parent.findViewById(R.id.share_account_enter));

        parent = view.findViewById(R.id.cache_parent);
        parent.setOnClickListener(onClickListener);
        LLparams = (LinearLayout.LayoutParams) parent.getLayoutParams();
        LLparams.height = height;
        LLparams.topMargin = marginRight;
        params1 = (RelativeLayout.LayoutParams) parent.findViewById(R.id
                .cache_icon).getLayoutParams();
        params1.width = iconWidth;
        params1.height = iconWidth;
        params1.setMargins(iconWidth, 0, marginRight, 0);
        textView = (TextView) parent.findViewById(R.id.cache_text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30px);
        textView.setText("清理缓存");
        // Label that shows the formatted cache size in parentheses, the in-progress text while
        // clearing, and is empty after a clear.
        cacheSize = (TextView) parent.findViewById(R.id.cache_size);
        cacheSize.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30px);
        RelativeLayout.LayoutParams RLparams = (RelativeLayout.LayoutParams) cacheSize.getLayoutParams();
        RLparams.leftMargin = 18;
        setTOEntityView((ImageView) parent.findViewById(R.id.cache_enter));

        parent = view.findViewById(R.id.help_parent);
        parent.setOnClickListener(onClickListener);
        parent.getLayoutParams().height = height;
        params1 = (RelativeLayout.LayoutParams) parent.findViewById(R.id
                .help_icon).getLayoutParams();
        params1.width = iconWidth;
        params1.height = iconWidth;
        params1.setMargins(iconWidth, 0, marginRight, 0);
        textView = (TextView) parent.findViewById(R.id.help_text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30px);
        textView.setText("帮助");
        setTOEntityView((ImageView) parent.findViewById(R.id.help_enter));

        parent = (RelativeLayout) view.findViewById(R.id.about_parent);
        parent.setOnClickListener(onClickListener);
        parent.getLayoutParams().height = height;
        params1 = (RelativeLayout.LayoutParams) parent.findViewById(R.id
                .about_icon).getLayoutParams();
        params1.width = iconWidth;
        params1.height = iconWidth;
        params1.setMargins(iconWidth, 0, marginRight, 0);
        textView = (TextView) parent.findViewById(R.id.about_text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30px);
        textView.setText("关于我们");
        setTOEntityView((ImageView) parent.findViewById(R.id.about_enter));
    }

    /**
     * One listener serves every row and dispatches on the tapped view's id; rows that need a user
     * send logged-out users to MyLoginActivity, some with a toast first.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.user_parent:
                    // The header opens the account screen for a logged-in user and the login
                    // screen otherwise.
                    if (UserManager.getInstance().isLogin()) {
                        startActivity(new Intent(getActivity(), MyAccouActivity.class));
                    } else {
                        startActivity(new Intent(getActivity(), MyLoginActivity.class));
                    }
                    break;
                case R.id.media_self_parent:
                    // Logged-in users with a positive id open their media home with visitor false
                    // and their id; an id of 0 or less opens the empty-home variant with the user
                    // serialised to JSON by Gson.
                    UserInfo user = UserManager.getInstance().getLoginedUserInfo();
                    if (user != null) {
                        if (user.getId() > 0) {
                            Intent intent = new Intent(getActivity(), MediaSelfHomeActivity.class);
                            intent.putExtra("visitor", false);
                            intent.putExtra("media_self_id", user.getId());
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getContext(), smc.ng.activity.main.mediaself.home.empty
                                    .MediaSelfHomeActivity.class);
                            intent.putExtra("user_info", Public.getGson().toJson(user));
                            startActivity(intent);
                        }
                    } else {
                        Toast.makeText(getActivity(), "请先登陆！", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(getActivity(), MyLoginActivity.class));
                    }
                    break;
                case R.id.serviceorder_parent:
                    // Service ordering is delegated to Serviceorder, passing the activity and
                    // true.
                    Serviceorder.getInstance().serviceorder(getActivity(), true);
                    break;
                case R.id.subscribe_parent:
                    if (UserManager.getInstance().isLogin()) {
                        startActivity(new Intent(getActivity(), SubscriptionActivity.class));
                    } else {
                        startActivity(new Intent(getActivity(), MyLoginActivity.class));
                    }
                    break;
                case R.id.log_off_parent:
                    // Log-off only reports the boolean result of Serviceorder.logOffPayAccount
                    // through a toast: success when true, no registered account when false.
                    if (Serviceorder.getInstance().logOffPayAccount()) {
                        Toast.makeText(getContext(), "注销付费账号成功！", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), "未登记付费账号！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.msg_parent:
                    startActivity(new Intent(getActivity(), MessageActivity.class));
                    break;
                case R.id.play_record_parent:
                    //播放记录
                    startActivity(new Intent(getActivity(), PlayRecordActivity.class));
                    break;
                case R.id.tip_parent:
                    //打赏
                    UserInfo userInfo = UserManager.getInstance().getLoginedUserInfo();
                    if (UserManager.getInstance().isLogin()) {
                        if (userInfo == null) {
                            break;
                        } else {
                            // A non-zero login type whose account is not bound opens the binding
                            // dialog first; type 0 or a bound account goes straight to the tip
                            // screen.
                            if (userInfo.getLoginType() != 0 && !userInfo.isBinding()) {
                                startActivity(new Intent(getActivity(), BindDialogShow.class));
                            } else {
                                startActivity(new Intent(getActivity(), MyGiveAcrivity.class));
                            }
                        }
                    } else {
                        Toast.makeText(getActivity(), "请先登陆！", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(getActivity(), MyLoginActivity.class));
                    }
                    break;
                case R.id.reserve_parent:
                    //预约
                    startActivity(new Intent(getActivity(), ReserveActivity.class));
                    break;
                case R.id.favorite_parent:
                    if (UserManager.getInstance().isLogin()) {
                        startActivity(new Intent(getActivity(), FavoriteActivity.class));
                    } else {
                        Toast.makeText(getActivity(), "请先登陆！", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(getActivity(), MyLoginActivity.class));
                    }
                    break;
                case R.id.video_parent:
                    startActivity(new Intent(getActivity(), DownloadVideoActivity.class));
                    break;
                case R.id.share_account_parent:
                    // Login here is judged by whether user info exists, not by isLogin as the
                    // other rows do.
                    if (UserManager.getInstance().getLoginedUserInfo() == null) {
                        Toast.makeText(getActivity(), "请先登陆！", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(getActivity(), MyLoginActivity.class));
                    } else {
                        startActivity(new Intent(getActivity(), AccouManageActivtiy.class));
                    }
                    break;
                case R.id.cache_parent:
                    // Clearing needs mounted external storage, because the cache directories live
                    // under the external storage root.
                    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                        // The label shows progress at once on the UI thread, before the background
                        // task starts.
                        cacheSize.setText("缓存清理中...");
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                            }

                            @Override
                            protected Void doInBackground(Void... params) {
                                // Raising clearing first makes a running scan cut its summing loop
                                // short and skip posting a size, so the wait below ends soon.
                                clearing = true;
                                // wait until a running size computation has finished
                                while (computing) {
                                }
                                // Same cache root as computeCacheSize: the package's folder under
                                // android/data on external storage, created if absent so later
                                // paths resolve.
                                File cacheDir = new File(Environment.getExternalStorageDirectory(), "android/data/" +
                                        AndroidFactory.getApplicationContext().getPackageName());
                                if (!cacheDir.exists()) {
                                    cacheDir.mkdirs();
                                }
                                String cacheRoot = cacheDir.getAbsolutePath();
                                // Only the image and network subfolders under cache are emptied;
                                // each is handled by cleanCache, which skips a folder that does
                                // not exist.
                                File file = new File(cacheRoot + "/cache/image");
                                cleanCache(file);
                                file = new File(cacheRoot + "/cache/network");
                                cleanCache(file);
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                // Runs on the UI thread after both folders are cleaned, so
                                // updating the label and showing the toast here is allowed.
                                onCleanCacheFinished(aVoid);
                            }

                            protected void onCleanCacheFinished(Void aVoid) {
                                super.onPostExecute(aVoid);
                                // The label is left empty after a clear; a new size appears only
                                // after the next onResume scan.
                                cacheSize.setText("");
                                // The toast uses the application context, which remains valid even
                                // if the fragment has been detached while the task ran.
                                Toast.makeText(AndroidFactory.getApplicationContext(), "清理完成", Toast.LENGTH_SHORT).show();
                                // Reset last, after the UI update, so a scan started by a later
                                // resume can run again.
                                clearing = false;
                            }
                        }.execute();
                    } else {
                        Toast.makeText(getActivity(), "SD卡不存在", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.help_parent:
                    startActivity(new Intent(getActivity(), HelpActivity.class));
                    break;
                case R.id.about_parent:
                    startActivity(new Intent(getActivity(), AboutActivity.class));
                    break;
            }
        }
    };

    /**
     * Deletes every file under the given folder, recursing into subfolders; the folders themselves
     * are kept, so only their contents go.
     */
    private void cleanCache(File file) {
        // Glide's memory cache is cleared on the UI thread by posting to the view, since this
        // method runs on the clear task's worker thread; each recursive call posts again.
        view.post(new Runnable() {
            @Override
            public void run() {
                Glide.get(getContext()).clearMemory();
            }
        });
        // listFiles is used only for its filter callback, which deletes each file or recurses as
        // it visits it; the returned array is discarded.
        if (file.exists()) {
            // the filter deletes files and recurses into directories as it visits them
            file.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    // The return value only decides what goes into the discarded array; files
                    // return true after their delete attempt, folders return false.
                    boolean delete = false;
                    if (pathname.isFile()) {
                        pathname.delete();
                        delete = true;
                    } else {
                        if (pathname.isDirectory()) {
                            // Recursion into a subfolder empties it before listing continues in
                            // the parent.
                            cleanCache(pathname);
                        }
                    }
                    return delete;
                }
            });
        }
    }

    /**
     * Background job that sums the sizes of entries in the image and network cache folders and
     * posts the formatted total to cacheSize; one instance is reused for every scan.
     */
    private Runnable computeCacheSize = new Runnable() {
        // Running total kept on the reused Runnable, so it is reset to 0 at the start of each run.
        private long mCacheSize;

        @Override
        public void run() {
            // Set again on the scan thread so the flag is true for the whole run even if the
            // thread was started without onResume having set it.
            computing = true;
            mCacheSize = 0;
            File cacheDir = new File(Environment.getExternalStorageDirectory(), "android/data/" +
                    AndroidFactory.getApplicationContext().getPackageName());
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            String cacheRoot = cacheDir.getAbsolutePath();
            // listFiles returns null when the folder is missing or unreadable; compute treats null
            // as contributing nothing.
            File[] files = new File(cacheRoot + "/cache/image").listFiles();
            compute(files);
            files = new File(cacheRoot + "/cache/network").listFiles();
            compute(files);
            // A clear that began during the scan leaves a partial total, so nothing is posted and
            // the label keeps its in-progress text.
            if (!clearing) {
                // The result is posted to the label's view so the text is set on the UI thread
                // rather than on the scan thread.
                cacheSize.post(new Runnable() {
                    @Override
                    public void run() {
                        cacheSize.setText("(" + QLFileUtil.showFileSize(mCacheSize) + ")");
                    }
                });
            }
            // Cleared last so the clear task's wait ends only after the scan is done posting its
            // result.
            computing = false;
        }

        // Adds File.length of each direct entry; subfolders are not descended, so only files
        // directly in the two folders are counted in full.
        private void compute(File[] files) {
            if (files != null) {
                int length = files.length;
                // The loop checks clearing on every step and stops as soon as a clear begins,
                // leaving the total incomplete.
                for (int i = 0; !clearing && i < length; i++) {
                    mCacheSize += files[i].length();
                }
            }
        }
    };
}
