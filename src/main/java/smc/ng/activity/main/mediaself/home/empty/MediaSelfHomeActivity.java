/*
 * Shows a media-self home header for the user passed as JSON in the "user_info" extra, then a tab
 * strip over a ViewPager of five category pages. Every size is a fraction of the screen width, set
 * by editing the inflated views' layout params in onCreate. Whether that user differs from the
 * logged-in one picks the header variant, and the same flag goes to the page adapter as its
 * visitor argument.
 */
package smc.ng.activity.main.mediaself.home.empty;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.view.CustomTabLayout;

import smc.ng.data.Public;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.UserInfo;
import smc.ng.yuetv.a.R;

public class MediaSelfHomeActivity extends FragmentActivity{
    private QLAsyncImage asyncImage;
    private MediaSelfHomePageAdapter mPageAdapter;
    private CustomTabLayout mIndicator;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mediaself_home_empty);

        // The extra must hold UserInfo JSON; if it is absent, Gson returns null and the first
        // getter below throws.
        final UserInfo mUserInfo = Public.getGson().fromJson(getIntent().getStringExtra("user_info"), UserInfo.class);// 传递的用户信息

        int screenWidthPixels = Public.getScreenWidthPixels(this);

        // On a 720 px wide screen the back button is 100 px square with 40 px icon padding on each
        // side, and topMargin is 34 px (34.56 cut down by the int cast).
        int backWidth = (int) (screenWidthPixels / 7.2);
        int backIconPadding = (int) (backWidth / 2.5);
        int topMargin = (int) (screenWidthPixels * 0.048);

        View mBackBtn = findViewById(R.id.btn_back);
        mBackBtn.setPadding(backIconPadding, 0, backIconPadding, 0);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Editing the inflated params in place needs no setLayoutParams call because no layout
        // pass has run yet in onCreate.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBackBtn.getLayoutParams();
        params.width = backWidth;
        params.height = backWidth;

        // 头像
        final ImageView userIcon = (ImageView) findViewById(R.id.user_portrait);
        params = (RelativeLayout.LayoutParams) userIcon.getLayoutParams();
        // At 720 px the portrait is 105 px square with a 44 px top margin.
        params.width = (int) (screenWidthPixels / 6.8182);
        params.height = params.width;
        params.topMargin = (int) (screenWidthPixels / 16.3043);
        asyncImage = new QLAsyncImage(this);
        // The portrait URL gets size parameters from Public; a null bitmap leaves the layout's own
        // background unchanged.
        asyncImage.loadImage(Public._addParamsToImageUrl(mUserInfo.getThirdImg(), Public.headSide, 0), new QLAsyncImage.ImageCallback() {
            @Override
            public void imageLoaded(Bitmap bitmap, String url) {
                if (bitmap != null) {
                    userIcon.setBackgroundDrawable(new BitmapDrawable(bitmap));
                }
            }
        });

        // 认证图标
        ImageView authIcon = (ImageView) findViewById(R.id.user_certification);
        authIcon.getLayoutParams().width = screenWidthPixels / 20;
        authIcon.getLayoutParams().height = authIcon.getLayoutParams().width;
        Public.setCertificationIcon(authIcon, mUserInfo.getAutoname());

        // 昵称
        TextView nameView = (TextView) findViewById(R.id.user_name);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_32px);
        nameView.setText(mUserInfo.getThirdNickName());
        params = (RelativeLayout.LayoutParams) nameView.getLayoutParams();
        params.topMargin = topMargin;

        // True when the shown user is not the logged-in one; getLoginedUserInfo must not return
        // null here.
        boolean otherSelf = UserManager.getInstance().getLoginedUserInfo().getThirdId() != mUserInfo.getThirdId();

        if(otherSelf){
            TextView abstractView = (TextView) findViewById(R.id.user_abstract);
            abstractView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26px);
            abstractView.setText("社交账号登录用户暂时无法订阅哦");
            abstractView.setVisibility(View.VISIBLE);
            params = (RelativeLayout.LayoutParams) abstractView.getLayoutParams();
            // At 720 px this gives 34 px above the notice and 34 + 9 = 43 px below it.
            params.setMargins(0, topMargin, 0, topMargin + screenWidthPixels / 75);

            params = (RelativeLayout.LayoutParams) findViewById(R.id.top_line).getLayoutParams();
            // Hanging top_line below whichever view ends the header keeps the line under the
            // visible text in both branches.
            params.addRule(RelativeLayout.BELOW, abstractView.getId());
        }else{
            params = (RelativeLayout.LayoutParams) nameView.getLayoutParams();
            params.bottomMargin = (int) (screenWidthPixels / 10.7143);

            params = (RelativeLayout.LayoutParams) findViewById(R.id.top_line).getLayoutParams();
            params.addRule(RelativeLayout.BELOW, nameView.getId());
        }

        params = (RelativeLayout.LayoutParams) findViewById(R.id.top_divider).getLayoutParams();
        params.height = (int) (screenWidthPixels / 37.5);



        mPageAdapter = new MediaSelfHomePageAdapter(this, otherSelf);

        // All five titles must be added before setAdapter, because ViewPager throws if the count
        // later changes without notifyDataSetChanged.
        mPageAdapter.addClassify("全部 0");
        mPageAdapter.addClassify("视频 0");
        mPageAdapter.addClassify("图文 0");
        mPageAdapter.addClassify("音频 0");
        mPageAdapter.addClassify("专辑 0");

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // Keeps one page alive on each side of the current one; the state adapter destroys the
        // rest and keeps only their saved state.
        viewPager.setOffscreenPageLimit(1);//限制页面数量
        viewPager.setAdapter(mPageAdapter);

        mIndicator = (CustomTabLayout) findViewById(R.id.indicator);
        mIndicator.setTabTextSize(Public.textSize_24px * 2);
        mIndicator.setupWithViewPager(viewPager);
        mIndicator.setSelectedTabIndicatorHeight(4);
        mIndicator.getLayoutParams().height = (int) (screenWidthPixels / 7.8125);
    }

    @Override
    protected void onDestroy() {
        asyncImage.release();

        super.onDestroy();
    }
}
