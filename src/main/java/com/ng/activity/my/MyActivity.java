/*
 * Hosts the "My" screen: a ViewPager of BaseFragment pages with a tab indicator, title-bar buttons
 * and one shared delete button. The delete button's enabled state follows the current page's edit
 * status on each page change, and pressing it forwards to that page's delete. A key press first
 * takes any page out of edit mode before normal key handling runs.
 */
package com.ng.activity.my;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ng.activity.home.BaseHomeTabActivity;
import smc.ng.activity.search.SearchActivity;
import smc.ng.data.Public;
import com.ng.util.AppDialog;

import android.util.Log;

import com.ng.custom.view.viewpager.indicator.TabPageIndicator;
import com.ng.custom.view.proportion.ProportionImageView;

import smc.ng.activity.main.MainActivity;
import smc.ng.yuetv.a.R;

/**
 * 我的页面
 */
public class MyActivity extends BaseHomeTabActivity implements View.OnClickListener {
    private TabPageIndicator indicator;
    private ViewPager pager;
    private PagerAdapter adapter;

    private Button btnDelete;
    private ProportionImageView btnMore;

    private final ViewPager.SimpleOnPageChangeListener mPagerListener = new ViewPager.SimpleOnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            Log.e(tag, "position = " + position);
            // Re-reads the newly selected page's edit status, so the shared delete button does not
            // stay enabled from another page.
            boolean editStatus = adapter.getItem(position).getEditStatus();
            btnDelete.setEnabled(editStatus);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreen(-1);
        setContentView(R.layout.my_activity);

        adapter = new PagerAdapter(getSupportFragmentManager());
        pager = (ViewPager) findViewById(R.id.pager);
        indicator = (TabPageIndicator) findViewById(R.id.indicator);
        btnDelete = (Button) findViewById(R.id.delete);
        btnMore = (ProportionImageView) findViewById(R.id.btn_title_right);

        // Keeps up to ten pages on each side alive, so pages retain their lists and selections
        // when swiped away.
        pager.setOffscreenPageLimit(10);
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);
        // The page listener is registered on the indicator, which is bound to the pager.
        indicator.setOnPageChangeListener(mPagerListener);

        findViewById(R.id.btn_title_left).setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnMore.setOnClickListener(this);

        TextView title = (TextView) findViewById(org.ql.weibo.R.id.title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, Public.getScreenWidthPixels(this) / 20f);
        title.setText("我的");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // One AppDialog is returned for any id, including id 1 that FragmentReserve shows while it
        // deletes.
        return new AppDialog(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Lets a page set the shared delete button's enabled state directly.
     */
    public void updateEditStatus(boolean flag) {
        btnDelete.setEnabled(flag);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.btn_title_left:
            startActivity(new Intent(this, SearchActivity.class));
            break;
        case R.id.btn_title_right:
            // Selects the main screen's tab by its name before starting MainActivity.
            MainActivity.setCurrentTab("Tab5");
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            break;
        case R.id.delete:
            int itemId = pager.getCurrentItem();
            // Delete acts only on the page currently shown.
            BaseFragment fragment = adapter.getItem(itemId);
            fragment.delete();
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For any key code, the first page found in edit mode leaves it, is redrawn, and the key
        // is consumed. Only when no page is editing does default handling run, so Back first exits
        // edit mode.
        for (int i = 0; i < adapter.getCount(); i++) {
            BaseFragment fragment = adapter.getItem(i);
            if (fragment.getEditStatus()) {
                fragment.setEditStatus(false);
                fragment.notifyDataSetChanged();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
