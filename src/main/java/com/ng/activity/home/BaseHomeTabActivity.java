/*
 * Base for activities shown as pages inside a MainTabActivity, giving them shared title buttons, a
 * loading mask and back-key handling. Every setContentView override calls initTitleView after the
 * layout is set, so the optional title buttons and mask are found and wired without subclass code.
 * The left title button opens search, and the right one switches MainActivity to "Tab5" and opens
 * it. The third sends a signed-out user to log in, or else offers the parent activity a dialog to
 * capture or pick a video. Back works as press-twice-to-exit when the page is hosted in
 * MainTabActivity.
 */
package com.ng.activity.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import smc.ng.activity.search.SearchActivity;
import smc.ng.data.manager.UserManager;
import com.ng.util.AppDialog;

import org.ql.activity.customtitle.FragmentActActivity;
import android.app.AlertDialog;
import org.ql.utils.QLToastUtils;
import org.ql.utils.db.MapSQLiteHelper;
import com.ng.custom.util.debug.QLLog;

import smc.ng.activity.main.MainActivity;
import smc.ng.fristvideo.activity.MyLoginActivity;
import smc.ng.yuetv.a.R;

/**
 * 如果tab中有多个页面，可以继承此基类
 */

public class BaseHomeTabActivity extends FragmentActActivity {

    /**
     * These views are null when the current layout lacks the matching id, and every use checks for
     * that.
     */
    protected View btnSearch;
    protected View btnFollow;

    protected View btnPhoto;
    protected View maskLoadding;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    public void setContentView(int layoutResID) {

        super.setContentView(layoutResID);
        // Must run after the layout is set, because the views it looks up only exist then.
        initTitleView();
    }

    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {

        super.setContentView(view, params);
        initTitleView();
    }

    public void setContentView(View view) {

        super.setContentView(view);
        initTitleView();
    }

    @Override
    protected void onResume() {

        QLLog.v("t", this.getClass().getName() + "--------onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {

        super.onPause();
        QLLog.v("t", this.getClass().getName() + "--------onPause");
    }

    public void initTitleView() {

        btnSearch = findViewById(R.id.btn_title_left);
        btnFollow = findViewById(R.id.btn_title_right);
        btnPhoto = findViewById(R.id.btn_title_right_l);

        maskLoadding = findViewById(R.id.mask_loadding);
        if (maskLoadding != null) {
            // Consumes every touch, so taps do not reach the views under the mask.
            maskLoadding.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    return true;
                }
            });
        }

        if (btnSearch != null) {
            btnSearch.setOnClickListener(titleOnClickListener);
        }
        if (btnFollow != null) {
            btnFollow.setOnClickListener(titleOnClickListener);
        }
        if (btnPhoto != null) {
            btnPhoto.setOnClickListener(titleOnClickListener);
        }
    }

    /**
     * Time of the last back press that showed the exit hint; starting at 0 makes the first press
     * always show it.
     */
    long lastKeyTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean flag = true;
        // Example: a press at time T shows the hint and stores T. Another press at T+1500 is
        // within 2000 ms and exits; one at T+2500 shows the hint again. When the parent refuses
        // back (isCanBack false), the key is still consumed because flag stays true.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (getParent() != null && getParent() instanceof MainTabActivity) {

                if (((MainTabActivity) getParent()).isCanBack()) {
                    if (System.currentTimeMillis() - lastKeyTime > 2000) {
                        lastKeyTime = System.currentTimeMillis();
                        QLToastUtils.showToast(BaseHomeTabActivity.this, "再按一次退出程序");
                    } else {
                        // Clears the stored section fee flags and closes the helper before asking
                        // the parent to finish the whole tab host.
                        MapSQLiteHelper sql = new MapSQLiteHelper(this, "section_fee_flag_");
                        sql.clear();
                        sql.close();
                        ((MainTabActivity) this.getParent()).doFinish();
                    }
                }
            } else {
                flag = super.onKeyDown(keyCode, event);
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }

    private void exit() {

        AlertDialog dig = new AlertDialog.Builder(this).create();
        dig.setTitle("提示");
        dig.setMessage("要退出程序吗？");

        dig.setButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                BaseHomeTabActivity.this.finish();
            }
        });

        dig.setButton2("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        dig.show();
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        // Every dialog id gets a new AppDialog.
        AppDialog dialog = new AppDialog(this);
        return dialog;
    }

    public void showLoaddingMask() {

        // Both mask methods do nothing when the layout has no mask view.
        if (maskLoadding != null)
            maskLoadding.setVisibility(View.VISIBLE);
    }

    public void removeLoaddingMask() {

        if (maskLoadding != null)
            maskLoadding.setVisibility(View.GONE);
    }

    private final View.OnClickListener titleOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Intent intent;
            switch (v.getId()) {
            // 查看搜索界面
                case R.id.btn_title_left:
                    intent = new Intent(BaseHomeTabActivity.this, SearchActivity.class);
                    startActivity(intent);
                    break;
                // 查看更多
                case R.id.btn_title_right:
                    MainActivity.setCurrentTab("Tab5");
                    intent = new Intent(BaseHomeTabActivity.this, MainActivity.class);
                    startActivity(intent);
                    break;
                case R.id.btn_title_right_l:
                    // A signed-out user is sent to log in.
                    // Otherwise the video source picker is shown on the parent activity.
                    if (!UserManager.getInstance().isLogin()) {
                        startActivity(new Intent(BaseHomeTabActivity.this, MyLoginActivity.class));
                    } else {
                        selectDialog(BaseHomeTabActivity.this.getParent(), "");
                    }
                    break;
            }
        }
    };

    /**
     * Request codes for startActivityForResult; the picker below sends REQUEST_CODE_2_VIDEO for
     * both of its choices.
     */
    public static final int REQUEST_CODE_2_VIDEO = 10;
    public static final int REQUEST_CODE_2_LOCALVIDEO = 5;
    public static final int REQUEST_CODE_2_IMAGE = 20;

    /**
     * Builds the picker on the given activity rather than this one, so the capture or pick result
     * returns to that activity, here the tab host parent.
     */
    private void selectDialog(final Activity activity, String content) {

        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setItems(new String[] { "拍摄视频", "本地视频" }, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                Intent intent;
                switch (which) {
                    case 0:
                        // Starts the system camera's video capture; the result carries the
                        // recorded video.
                        intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                        activity.startActivityForResult(intent, REQUEST_CODE_2_VIDEO);
                        break;
                    case 1:
                        // 本地视频：系统的视频选择，结果（视频 Uri）同拍摄视频
                        Intent intentV = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                        activity.startActivityForResult(intentV, REQUEST_CODE_2_VIDEO);
                        break;
                }
            }
        });
        alert.show();
    }
}
