/*
 * Shows one self-media user's profile page: a collapsing header, a subscribe button and a pager of
 * content tabs. onCreate sizes the views from the screen width, then fetches the profile
 * asynchronously and fills the header and a "视频 N" tab from it. That fetched MediaSelfInfo is
 * shared state: btnSubscribe reads and flips its follow flag, and onNewIntent lowers its counts
 * when content is deleted elsewhere. The app bar offset listener and dispatchTouchEvent work
 * together through mTopUnfold and mNotDecide to decide whether the current page fragment may pull
 * to refresh. The shared VideoPlayer is paused in onPause and released in onDestroy and on every
 * page change.
 */
package smc.ng.activity.main.mediaself.home;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.util.Listener;
import com.ng.custom.view.CustomTabLayout;
import com.ng.custom.view.gesture.GestureViewPager;
import com.umeng.analytics.MobclickAgent;

import smc.ng.activity.main.MainActivity;
import smc.ng.data.Public;
import smc.ng.data.Publics;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.MediaSelfContent;
import smc.ng.data.pojo.MediaSelfInfo;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.activity.MyAccouActivity;
import smc.ng.fristvideo.activity.MyLoginActivity;
import smc.ng.fristvideo.views.CircularImage;
import smc.ng.player.VideoPlayer;
import smc.ng.yuetv.a.R;

/**
 * Profile screen; when started with the upload extra, both the back button and the back key lead
 * to MainActivity.
 */
public class MediaSelfHomeActivity extends AppCompatActivity {

    /**
     * Extra key for the MediaSelfContent that onNewIntent reads to update or remove an item.
     */
    public static final String KEY_CONTENT = "content";

    /**
     * Extra key for the profile id; when it is missing, 0 is passed to both the adapter and the
     * profile request.
     */
    public static final String KEY_MEDIA_ID = "media_self_id";
    /**
     * When true, back navigation goes to MainActivity, and onCreate also forces visitor to true.
     */
    public static final String KEY_UPLOAD = "upload";

    /**
     * Tab strip bound to the pager; initView gives it zero height, so it stays linked but takes no
     * space.
     */
    private CustomTabLayout mIndicator;
    //标志是否展开顶部
    private boolean mTopUnfold;
    //高层会出现在Action_Down时确定事件的情况，但是实际上一下步会是Action_Move
    //如果是这样就需要做一步判断，故使用此标志判断
    private boolean mNotDecide;
    /**
     * Shows one of three states: subscribe, unsubscribe or editor. On click its image changes
     * before the request finishes, and btnSubscribe restores it if the request fails.
     */
    private ImageView btnSubscribe;
    /**
     * Y of the last DOWN or MOVE event; the first MOVE after a DOWN compares against it to get the
     * drag direction.
     */
    private float mMotionY;
    /**
     * Null until the profile fetch succeeds; while it is null the subscribe click does nothing and
     * onNewIntent skips the count updates.
     */
    private MediaSelfInfo mediaSelfInfo;
    private MediaSelfHomePageAdapter pageAdapter;
    /**
     * Shared by the back button and the subscribe button and dispatched on view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    // Clear-top plus single-top returns to an existing MainActivity instead of
                    // stacking a new one, which removes this page.
                    if (getIntent().getBooleanExtra(KEY_UPLOAD, false)) {
                        Intent intent = new Intent(MediaSelfHomeActivity.this, MainActivity.class);
                        intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);

                    } else {
                        finish();
                    }
                    break;

                case R.id.btn_subscribe:
                    // No logged-in user leads to a toast and the login screen, the user's own
                    // profile opens the account page, and any other profile toggles the
                    // subscription.
                    final UserInfo userInfo = UserManager.getInstance().getLoginedUserInfo();
                    if (userInfo != null) {
                        if (mediaSelfInfo == null) {
                            break;
                        }
                        // Equal ids mean the viewer is looking at their own page, so the button
                        // acts as an edit link.
                        if (mediaSelfInfo.getId() != userInfo.getUserId()) {
                            if (1 == mediaSelfInfo.getIsFollow()) {
                                // Unsubscribing asks for confirmation first, and the icon changes
                                // only when the user confirms; subscribing below happens at once.
                                Public.showDialog(MediaSelfHomeActivity.this,"是否取消订阅该用户？", new Listener<Boolean, Void>() {
                                            @Override
                                            public void onCallBack(Boolean data, Void extra) {
                                                if (data) {
                                                    btnSubscribe.setImageResource(R.drawable.btn_mediaself_subscribe);
                                                    btnSubscribe(userInfo, false, btnSubscribe);
                                                }
                                            }
                                        }
                                );
                            } else {
                                // The icon switches before the request starts; the callback in
                                // btnSubscribe resets it if the call fails.
                                btnSubscribe.setImageResource(R.drawable.btn_mediaself_unsubscribe);
                                btnSubscribe(userInfo, true, btnSubscribe);
                            }
                        } else {
                            startActivity(new Intent(v.getContext(),MyAccouActivity.class));
                        }
                    } else {
                        Toast.makeText(MediaSelfHomeActivity.this,
                                "请登录后使用订阅功能",
                                Toast.LENGTH_LONG).show();
                        MediaSelfHomeActivity.this.startActivity(new Intent(MediaSelfHomeActivity.this, MyLoginActivity.class));
                    }
                    break;
            }
        }
    };
    private GestureViewPager viewPager;
    private TextView title;
    private CircularImage userPortrait;
    private ImageView userCertification;
    private TextView userName;
    private TextView userAbstract;
    private TextView subscribeCount;
    private View infoDivider;
    private TextView worksCount;
    private View topDivider;
    /**
     * Set lazily on the first ACTION_DOWN and replaced on each page selection.
     */
    private MediaSelfHomeFragment mCurrentFragment;
    /**
     * Passed to the page adapter; it comes from the upload extra when that is true, otherwise from
     * the "visitor" extra.
     */
    private boolean visitor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mediaself_home);
        int id = getIntent().getIntExtra(KEY_MEDIA_ID, 0);

        if (getIntent().getBooleanExtra(KEY_UPLOAD, false)) {
            visitor = getIntent().getBooleanExtra(KEY_UPLOAD, false);
        } else {
            visitor = getIntent().getBooleanExtra("visitor", false);
        }

        // The views must exist before the asynchronous fetch below, because its callback writes
        // into them and into pageAdapter.
        initView(id, visitor);
        //获取当前的自媒体信息
        Public.getMediaSelfInfo(this, id, UserManager.getInstance().getLoginedUserInfo(), new Listener<Boolean, MediaSelfInfo>() {

            @Override
            public void onCallBack(Boolean flag, MediaSelfInfo mediaSelf) {
                // If the fetch fails, the header keeps its layout defaults and mediaSelfInfo stays
                // null.
                if (flag) {
                    mediaSelfInfo = mediaSelf;
                    // Glide loads the portrait only for a non-empty URL, with the default portrait
                    // as placeholder.
                    if (!TextUtils.isEmpty(mediaSelfInfo.getHeadImg())) {
                        Publics.glideImage(MediaSelfHomeActivity.this, mediaSelfInfo.getHeadImg(), R.drawable.img_mediaself_portrait, userPortrait);
                    }
                    Public.setCertificationIcon(userCertification, mediaSelfInfo.getAuthName());
                    title.setText(mediaSelfInfo.getName());
                    userName.setText(mediaSelfInfo.getName());
                    // "保密" gets no icon and "男" gets the boy icon; any other value, including
                    // null, gets the girl icon.
                    if (!("保密").equals(mediaSelfInfo.getSex())) {
                        Drawable drawable;
                        if (("男").equals(mediaSelfInfo.getSex())) { //determine sex
                            drawable = getResources().getDrawable(R.drawable.img_media_self_boy);
                        } else {
                            drawable = getResources().getDrawable(R.drawable.img_media_self_girl);
                        }
                        // The icon is a square sized from the screen width, for example 1080 /
                        // 25.7143 = 42 px.
                        int widthAndHeight = (int) (Public.getScreenWidthPixels(userName.getContext()) / 25.7143);
                        // setCompoundDrawables uses the drawable's bounds as they are, so the
                        // bounds must be set first or the icon will not show at the right size.
                        drawable.setBounds(0, 0, widthAndHeight, widthAndHeight);
                        userName.setCompoundDrawables(null, null, drawable, null);
                    }

                    if (TextUtils.isEmpty(mediaSelfInfo.getDescription())) {
                        userAbstract.setText("这个人很懒，什么也没有留下");
                    } else {
                        userAbstract.setText(mediaSelfInfo.getDescription());
                    }
                    pageAdapter.setMediaSelfInfo(mediaSelfInfo);
                    // The newline puts the number above its label, for example "12\n订阅".
                    subscribeCount.setText(mediaSelfInfo.getFollowCount() + "\n订阅");
                    worksCount.setText(mediaSelfInfo.getMediaCount() + "\n作品");
                    //用户id==当前账号id,右侧按钮变成编辑按钮，点击跳转到个人账户
                    //当前账号与详情账号不想等的时候分两种不同的状态更改不同按钮
                    //未订阅
                    if (mediaSelfInfo.getId() != UserManager.getInstance().getUserId()) {
                        // A follow flag of 0 shows the subscribe image; any other value shows the
                        // unsubscribe image.
                        if (mediaSelfInfo.getIsFollow() == 0) {
                            btnSubscribe.setImageResource(R.drawable.btn_mediaself_subscribe);
                        }
                        //已订阅
                        else {
                            btnSubscribe.setImageResource(R.drawable.btn_mediaself_unsubscribe);
                        }
                    } else {
                        btnSubscribe.setImageResource(R.drawable.btn_mediaself_editor);
                    }
                    // The only tab title is added here after the fetch, so the tab appears only
                    // after a successful fetch; for example, 7 items give "视频 7".
                    pageAdapter.addClassify("视频 " + mediaSelfInfo.getMediaCount());
                    pageAdapter.notifyDataSetChanged();
                }
            }

        });
    }

    //如果已经创建了HomeActivity，就进行刷新
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // -1 (missing extra) ends the method; 1 updates an item and 0 deletes one. Any other value
        // passes through the switches without changing anything.
        int type = intent.getIntExtra("action_type", -1);
        if (type == -1) {
            return;
        } else {
            MediaSelfContent content = (MediaSelfContent) intent.getSerializableExtra(KEY_CONTENT);
            //所有分类为0的，先进行数据同步
            MediaSelfHomeFragment allFragment = (MediaSelfHomeFragment) viewPager.getFragmentByIndex(0);
            if (allFragment != null) {
                switch (type) {
                    case 1:
                        allFragment.alterData(content);
                        break;

                    case 0:
                        allFragment.deleteData(content);
                        break;
                }

            }

            MediaSelfHomeFragment fragment;

            // Content type maps to tab index: 1 goes to 1, 2 to 3, 3 to 4, and any other type to
            // 2; a tab the adapter does not hold gives null.
            switch (content.getType()) {
                case 1:
                    fragment = (MediaSelfHomeFragment) viewPager.getFragmentByIndex(1);
                    break;

                case 2:
                    fragment = (MediaSelfHomeFragment) viewPager.getFragmentByIndex(3);
                    break;

                case 3:
                    fragment = (MediaSelfHomeFragment) viewPager.getFragmentByIndex(4);
                    break;

                default:
                    fragment = (MediaSelfHomeFragment) viewPager.getFragmentByIndex(2);
                    break;
            }

            // The type tab may be missing from the adapter, so the null check keeps the update
            // from failing.
            if (fragment != null) {

                switch (type) {
                    case 1:
                        fragment.alterData(content);
                        break;

                    case 0:
                        fragment.deleteData(content);
                        break;
                }
            }

            //改变tab团体各个数量，只有删除
            if (type == 0 && mediaSelfInfo != null) {
                // Each delete lowers exactly one counter by one, matching the type-to-tab mapping
                // above; for example, deleting a type 1 item drops media count from 5 to 4.
                switch (content.getType()) {
                    case 1:
                        mediaSelfInfo.setMediaCount(mediaSelfInfo.getMediaCount() - 1);
                        break;

                    case 2:
                        mediaSelfInfo.setAudioCount(mediaSelfInfo.getAudioCount() - 1);
                        break;

                    case 3:
                        mediaSelfInfo.setAlbumCount(mediaSelfInfo.getAlbumCount() - 1);
                        break;

                    default:
                        mediaSelfInfo.setImgAndTextCount(mediaSelfInfo.getImgAndTextCount() - 1);
                        break;
                }

                // 适配器只有一个标题“视频 N”（onCreate 加的），更新它
                pageAdapter.setClassify(0, "视频 " + mediaSelfInfo.getMediaCount());
                pageAdapter.notifyDataSetChanged();
                // The works label is refreshed from getContentCount(), while the tab title above
                // uses the media count.
                worksCount.setText(mediaSelfInfo.getContentCount() + "\n作品");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking; each onResume call is paired with onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        // The player is paused only while it is still alive; it is released in onDestroy or when
        // the page changes.
        if (!VideoPlayer.isRelease()) {
            VideoPlayer.pause();
        }
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        if (!VideoPlayer.isRelease()) {
            VideoPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * Every event still goes to super; this method only switches pull-to-refresh on the current
     * fragment. On DOWN, refresh is allowed only when the header is fully unfolded. The first MOVE
     * after that decides: an upward drag turns refresh off so the gesture collapses the header
     * instead, and a downward drag keeps it on. For example, DOWN at y=500 then MOVE to 480 gives
     * -20, which turns refresh off.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:
                if (mCurrentFragment == null) {
                    mCurrentFragment = (MediaSelfHomeFragment) viewPager.getCurrentFragment();
                }
                // mNotDecide is armed only when the header is unfolded, so the direction check
                // runs only when both refresh and collapse are possible.
                mNotDecide = mTopUnfold;
                mCurrentFragment.setEnablePullRefresh(mTopUnfold);
                mMotionY = ev.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                if (mNotDecide) {
                    mNotDecide = false;
                    if ((ev.getY() - mMotionY) < 0) {
                        mCurrentFragment.setEnablePullRefresh(false);
                    } else {
                        mCurrentFragment.setEnablePullRefresh(true);
                    }
                }
                // Y is updated on every move, but only the first move after a DOWN uses it.
                mMotionY = ev.getY();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With the upload extra, the back key starts MainActivity, and super still handles the key
        // afterwards.
        if ((KeyEvent.KEYCODE_BACK == keyCode) && getIntent().getBooleanExtra(KEY_UPLOAD, false)) {
            Intent intent = new Intent(MediaSelfHomeActivity.this, MainActivity.class);
            intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * All sizes scale with screen width. At 1080 px the toolbar is 1080 / 7.2 = 150 px tall, the
     * back button has 150 / 2.5 = 60 px padding, and the base margin is 1080 / 37.5 = 28 px after
     * truncation.
     */
    private void initView(final int id, boolean visitor) {
        final int width = Public.getScreenWidthPixels(this);

        int height = (int) (width / 7.2);
        final int padding = (int) (height / 2.5);
        int margin = (int) (width / 37.5);
        final AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Offset 0 means fully expanded and sets mTopUnfold. At the full scroll range the
                // toolbar title replaces the counts. In between, the header is marked folded, and
                // the counts come back only if the title was showing, meaning the header is moving
                // out of the collapsed state.
                if (verticalOffset == 0) {
                    mTopUnfold = true;
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    title.setVisibility(View.VISIBLE);
                    worksCount.setVisibility(View.INVISIBLE);
                    infoDivider.setVisibility(View.INVISIBLE);
                    subscribeCount.setVisibility(View.INVISIBLE);
                    topDivider.setVisibility(View.VISIBLE);
                } else {
                    mTopUnfold = false;
                    if (title.getVisibility() == View.VISIBLE) {
                        title.setVisibility(View.INVISIBLE);
                        worksCount.setVisibility(View.VISIBLE);
                        infoDivider.setVisibility(View.VISIBLE);
                        subscribeCount.setVisibility(View.VISIBLE);
                        topDivider.setVisibility(View.GONE);
                    }
                }
            }
        });

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.getLayoutParams().height = height;

        View button = toolbar.findViewById(R.id.btn_back);
        button.setOnClickListener(onClickListener);
        button.getLayoutParams().width = height;
        button.setPadding(padding, 0, padding, 0);

        title = (TextView) toolbar.findViewById(R.id.title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_32px);
        View infoPanel = appBarLayout.findViewById(R.id.info_panel);
        userPortrait = (CircularImage) infoPanel.findViewById(R.id.user_portrait);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) userPortrait.getLayoutParams();

        // At 1080 px the portrait is 158 px square with a 66 px top margin.
        params.width = (int) (width / 6.8182);
        params.height = params.width;
        params.topMargin = (int) (width / 16.3043);

        userCertification = (ImageView) findViewById(R.id.user_certification);
        userCertification.getLayoutParams().width = width / 20;
        userCertification.getLayoutParams().height = userCertification.getLayoutParams().width;


        userName = (TextView) infoPanel.findViewById(R.id.user_name);
        userName.setCompoundDrawablePadding(width / 75);
        userName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_32px);
        params = (RelativeLayout.LayoutParams) userName.getLayoutParams();
        params.topMargin = margin;

        userAbstract = (TextView) infoPanel.findViewById(R.id.user_abstract);
        userAbstract.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26px);
        params = (RelativeLayout.LayoutParams) userAbstract.getLayoutParams();
        params.setMargins(0, margin * 3, 0, margin * 3);

        subscribeCount = (TextView) infoPanel.findViewById(R.id.subscribe_count);
        subscribeCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26px);
        ((RelativeLayout.LayoutParams) subscribeCount.getLayoutParams()).width = (int) (width / 5.7692);

        infoDivider = appBarLayout.findViewById(R.id.info_divider);
        infoDivider.getLayoutParams().height = (int) (width / 17.4419);

        worksCount = (TextView) infoPanel.findViewById(R.id.works_count);
        worksCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26px);
        // Works count copies the subscribe count width, 1080 / 5.7692 = 187 px, so the two counts
        // form equal columns.
        worksCount.getLayoutParams().width = subscribeCount.getLayoutParams().width;

        btnSubscribe = (ImageView) infoPanel.findViewById(R.id.btn_subscribe);
        btnSubscribe.setOnClickListener(onClickListener);
        params = (RelativeLayout.LayoutParams) btnSubscribe.getLayoutParams();
        // At 1080 px the button is 180 x 66 px with a right margin of 42 px (28 * 1.5).
        params.width = width / 6;
        params.height = (int) (width / 16.3636);
        params.rightMargin = (int) (margin * 1.5);

        params = (RelativeLayout.LayoutParams) infoPanel.findViewById(R.id.divider_line).getLayoutParams();
        params.topMargin = (int) (margin * 1.5);

        ((RelativeLayout.LayoutParams) infoPanel.findViewById(R.id.bot_divider).getLayoutParams()).height = margin;

        topDivider = findViewById(R.id.top_divider);

        //page setting
        viewPager = (GestureViewPager) findViewById(R.id.view_pager);
        // Keeps one page on each side of the current page alive.
        viewPager.setOffscreenPageLimit(1);
        pageAdapter = new MediaSelfHomePageAdapter(this, viewPager, id, visitor);
        viewPager.setAdapter(pageAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Releasing the player stops video from the page being left. Updating
                // mCurrentFragment makes touch dispatch control refresh on the newly shown page.
                if (!VideoPlayer.isRelease())
                    VideoPlayer.release();
                mCurrentFragment = (MediaSelfHomeFragment) viewPager.getFragmentByIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mIndicator = (CustomTabLayout) findViewById(R.id.indicator);
        // The text size is doubled here, although the strip is given zero height below.
        mIndicator.setTabTextSize(Public.textSize_24px * 2);
        mIndicator.setupWithViewPager(viewPager);
        mIndicator.setSelectedTabIndicatorHeight(6);
        mIndicator.getLayoutParams().height = 0;
    }

    /**
     * The request direction comes from subscribe, but the callback branches on the follow flag.
     * Only a successful callback changes that flag, so it still holds the state from before the
     * request. On success the flag flips; on failure the icon set in onClick is put back. For
     * example, flag 1 and success set it to 0 and show the unsubscribe-success toast.
     */
    private void btnSubscribe(UserInfo userInfo, boolean subscribe, final ImageView button) {
        Public.subscribeMediaSelf(this, subscribe, userInfo, mediaSelfInfo.getId(), new Listener<Boolean, Void>() {

            @Override
            public void onCallBack(Boolean flag, Void unused) {
                if (1 == mediaSelfInfo.getIsFollow()) {
                    if (flag) {
                        mediaSelfInfo.setIsFollow(0);
                        Toast.makeText(MediaSelfHomeActivity.this, "退订\"" + mediaSelfInfo.getName() + "\"成功!", Toast.LENGTH_SHORT).show();
                    } else {
                        button.setImageResource(R.drawable.btn_mediaself_unsubscribe);
                        Toast.makeText(MediaSelfHomeActivity.this, "退订\"" + mediaSelfInfo.getName() + "\"失败!", Toast.LENGTH_SHORT).show();
                    }
                    //未订阅的状态，抽离的部分则是未订阅状态
                    //这里请求成功说明订阅成功，进行改变ui
                } else {
                    if (flag) {
                        mediaSelfInfo.setIsFollow(1);
                        Toast.makeText(MediaSelfHomeActivity.this, "订阅\"" + mediaSelfInfo.getName() + "\"成功!", Toast.LENGTH_SHORT).show();
                    } else {
                        button.setImageResource(R.drawable.btn_mediaself_subscribe);
                        Toast.makeText(MediaSelfHomeActivity.this, "订阅\"" + mediaSelfInfo.getName() + "\"失败!", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
    }
}
