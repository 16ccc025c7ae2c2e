/*
 * Shows the user's favorites in a paged grid and runs a two-tap delete mode from the top-bar
 * button. onCreate sizes the views from the screen width and shows the shared loading view, which
 * a page hides once its list reply is parsed. The first tap on the edit button puts the current
 * page's fragment into selection mode. The second tap sends the selected ids to FavoriteManager,
 * or just leaves the mode if nothing is selected; the callback removes the rows locally and resets
 * the mode. currentFragment holds the selecting page between taps, and switching pages cancels
 * selection mode.
 */
package smc.ng.activity.my.favorite;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.util.Listener;
import com.ng.custom.view.gesture.GestureViewPager;
import com.ng.custom.view.viewpager.indicator.TabPageIndicator;

import smc.ng.data.Public;
import smc.ng.data.manager.FavoriteManager;
import smc.ng.yuetv.a.R;

/**
 * 收藏页面
 */

public class FavoriteActivity extends FragmentActivity {
    private TabPageIndicator indicator;
    private GestureViewPager viewPager;
    private FavoritePageAdapter pageAdapter;
    private TextView btnDelete;
    /**
     * Page whose fragment is in selection mode. It is set when the edit button is tapped and reset
     * to null each time that mode ends, so the page listener can tell whether there is a mode to
     * cancel.
     */
    private FavoriteFragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        // 获取屏幕宽度
        int pixels = Public.getScreenWidthPixels(this);
        View top = findViewById(R.id.top);
        // The top bar height scales with screen width; on a 1080-pixel-wide screen it is 1080 /
        // 7.20 = 150 pixels.
        int topHeight = (int) (pixels / 7.20);
        top.getLayoutParams().height = topHeight;
        // 返回
        View btnBack = top.findViewById(R.id.btn_back);
        btnBack.getLayoutParams().width = (int) (pixels * 0.16);
        // Padding is also a fraction of the width. At 1080 pixels this gives 64 on the left and 48
        // above and below, which shrinks the icon inside the 172-pixel-wide button.
        btnBack.setPadding((int) (pixels * 0.06), (int) (pixels * 0.045), 0, (int) (pixels * 0.045));
        btnBack.setOnClickListener(onClickListener);
        // 标题
        TextView title = top.findViewById(R.id.title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
        title.setText("我的收藏");
        // 编辑按钮
        btnDelete = top.findViewById(R.id.btn_delete);
        btnDelete.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
        btnDelete.setText("编辑");
        btnDelete.setOnClickListener(onClickListener);
        ((RelativeLayout.LayoutParams) btnDelete.getLayoutParams()).rightMargin = 20;
        // 加载进度
        loadding = findViewById(R.id.loadding);
        RelativeLayout.LayoutParams loaddingParams = (RelativeLayout.LayoutParams) loadding.findViewById(R.id.loadding_progress).getLayoutParams();
        // The spinner is square, a nineteenth of the screen width, e.g. 56 pixels at 1080.
        loaddingParams.width = pixels / 19;
        loaddingParams.height = loaddingParams.width;

        // It is shown before any page exists; a FavoriteFragment hides it after its list reply is
        // parsed.
        loadding.setVisibility(View.VISIBLE);
        // 绑定viewpager
        pageAdapter = new FavoritePageAdapter(getSupportFragmentManager(), loadding);
        viewPager = findViewById(R.id.view_pager);
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pageAdapter);

        // 进行TabPageIndicator绑定viewpager。
        indicator = findViewById(R.id.indicator);
        indicator.setTextConfig(Public.textSize_26px, true);
        indicator.setViewPager(viewPager);
        // The indicator is still bound to the pager, but no tab strip is shown.
        indicator.setVisibility(View.GONE);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Leaving a page while it is in selection mode ends that mode, so a selection
                // never carries over to another page. currentFragment is only non-null after the
                // edit button has been tapped.
                if (currentFragment != null){
                    if (currentFragment.isDelete()) {
                        btnDelete.setText("编辑");
                        currentFragment.setDelete(false);
                        currentFragment = null;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        indicator.getLayoutParams().height = pixels / 12;
    }

    private View loadding;
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.btn_delete:
                    // Read again on each tap so the button acts on the page now showing.
                    currentFragment = (FavoriteFragment) viewPager.getCurrentFragment();
                    // Second tap: the page is already selecting, so the button now submits the
                    // selection.
                    if (currentFragment.isDelete()) {
                        final int[] deleteIds = currentFragment.getDeleteIds();
                        // With nothing selected, the tap only leaves selection mode and sends no
                        // request.
                        if (deleteIds == null || deleteIds.length == 0) {
                            btnDelete.setText("编辑");
                            currentFragment.setDelete(false);
                            currentFragment = null;
                            return;
                        }

                        // The loading view stays visible until the callback below runs.
                        loadding.setVisibility(View.VISIBLE);
                        FavoriteManager.getInstance().delete(FavoriteActivity.this, false, new Listener<Boolean, Void>() {
                            @Override
                            public void onCallBack(Boolean t0, Void t1) {
                                // Only a successful reply removes the rows locally; on failure the
                                // list is left as it was.
                                if (t0) {
                                    currentFragment.delete();
                                    Toast.makeText(FavoriteActivity.this, "删除收藏成功！", Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(FavoriteActivity.this, "删除收藏失败！", Toast.LENGTH_LONG).show();
                                }
                                // Both outcomes leave selection mode and recheck the empty panel,
                                // since the list may now be empty.
                                loadding.setVisibility(View.INVISIBLE);
                                btnDelete.setText("编辑");
                                currentFragment.setDelete(false);
                                currentFragment.setEmptyVisibility();
                                currentFragment = null;
                            }
                        }, deleteIds);
                    } else {
                        // First tap: the label switches to 删除 and the page starts showing per-item
                        // selection buttons.
                        btnDelete.setText("删除");
                        currentFragment.setDelete(true);
                    }
                    break;
            }
        }
    };
}
