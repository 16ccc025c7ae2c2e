/*
 * Shows a channel's program guide as tabbed pages. onCreate scales the title bar to the screen
 * width, builds a VideoInfo from this activity, shows its program title and asks its
 * LiveProgramsData to fetch the programs. initView then sets up the pager and the tab indicator.
 * LiveProgramsData is shared with the page fragments: page changes select the week in it, and its
 * today-refresh listener moves the tabs to the day it reports.
 */
package smc.ng.activity.main.live;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ng.custom.view.viewpager.indicator.TabPageIndicator;
import com.yixia.camera.util.Log;

import smc.ng.activity.player.data.LiveProgramsData;
import smc.ng.activity.player.data.VideoInfo;
import smc.ng.data.Public;
import smc.ng.yuetv.a.R;

public class LiveProgramActivity extends FragmentActivity{

    private ViewPager viewPager;
    private LiveProgramPagerAdapter pagerAdapter;
    /**
     * Returned by getVideoInfo; a LiveProgramFragment rebuilt by the system reads it from here, so
     * it must be set before the pager creates pages.
     */
    public VideoInfo videoInfo;
    private TabPageIndicator indicator;
    private LinearLayout liveProgramPanel;

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_live_program);

        int screenWidthPixels = Public.getScreenWidthPixels(this);
        View top_bar = findViewById(R.id.top_bar);							
        // Sizes follow the width: on a 1080 px screen the bar is 150 px high and the back button
        // 172 px wide, padded 64 px on the left and 48 px at top and bottom.
        top_bar.getLayoutParams().height = (int) (screenWidthPixels / 7.2);
        View backView = top_bar.findViewById(R.id.secation_back);
        backView.getLayoutParams().width = (int) (screenWidthPixels * 0.16);
        backView.setPadding((int) (screenWidthPixels * 0.06), (int) (screenWidthPixels * 0.045), 0, (int) (screenWidthPixels * 0.045));
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv = (TextView) top_bar.findViewById(R.id.secation_title);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_36px);
        videoInfo = new VideoInfo(this);
        if(videoInfo != null){
            tv.setText(videoInfo.getKeyProgramTitle());
            Log.e("信息", "--》" + videoInfo.getVideoId());

            // The fetch starts before initView attaches the pager; the page fragments register
            // their refresh listeners on this same LiveProgramsData.
            videoInfo.getLiveProgramsData().getPrograms(this, videoInfo.getVideoId(), videoInfo);
        }

        initView();
    }

    private void initView() {
        pagerAdapter = new LiveProgramPagerAdapter(getSupportFragmentManager(), videoInfo);
        viewPager = (ViewPager) findViewById(R.id.live_program_pager);
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to 7 pages on each side of the current one alive, so pages and the listeners
        // they registered are not torn down during swipes.
        viewPager.setOffscreenPageLimit(7);

        indicator = (TabPageIndicator) findViewById(R.id.live_program_indicator);
        // The tab bar is a tenth of the screen width high, 108 px on a 1080 px screen.
        indicator.getLayoutParams().height = Public.getScreenWidthPixels(this) / 10;
        indicator.setTextConfig(Public.textSize_34px, true);
        indicator.setVisibility(View.VISIBLE);
        indicator.setViewPager(viewPager);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int week) {
                // The week index is set first; the page title is then passed too, but only when it
                // reads "今天", and "" for any other day.
                videoInfo.getLiveProgramsData().selectWeek(week);
                if(pagerAdapter.getPageTitle(week).toString().equals("今天")){
                    videoInfo.getLiveProgramsData().selectWeek(pagerAdapter.getPageTitle(week).toString());
                }else{
                    videoInfo.getLiveProgramsData().selectWeek("");
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int status) {
            }
        });
        videoInfo.getLiveProgramsData().setOnRefreshTodayListener(new LiveProgramsData.OnRefreshListener() {
            @Override
            public void refresh(int updateDay) {
                // Moves the tabs to the day index that LiveProgramsData reports as updated.
                indicator.setCurrentItem(updateDay);
            }
        });
    }
}
