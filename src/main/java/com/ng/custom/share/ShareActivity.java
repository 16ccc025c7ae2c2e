/*
 * Shows a full-screen, dimmed share sheet as a four-column grid of app icons built from ShareApps,
 * set up from a JSON ShareInfo and an int demand type read from the launching intent. A tap at
 * position 4 opens ShareEditActivity and a tap at position 5 opens InformActivity, and both finish
 * this screen. Every other position is handed to ShareApps.share. The back button, the cancel
 * button and the hardware back key all go through close, which finishes the screen with a
 * slide-out-bottom exit animation.
 */
package com.ng.custom.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ng.custom.view.gridview.TableView;

import smc.ng.activity.inform.InformActivity;
import smc.ng.data.Public;
import smc.ng.data.pojo.ShareInfo;
import smc.ng.yuetv.a.R;

public class ShareActivity extends Activity {
    public static final String KEY_SHARE_INFO = "share_info";
    public static final String KEY_DEMAND_TYPE = "demand_type";

    private int demandType;
    private ShareAdapter shareAdapter;
    private ShareInfo shareInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_share);

        // -1 is MATCH_PARENT for both width and height, and with the decor padding cleared the
        // window fills the screen, while dimAmount 0.5 dims whatever lies behind it.
        getWindow().setLayout(-1, -1);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().getAttributes().dimAmount = 0.5f;

        // Gson yields null when the extra is missing, and the item click handlers read shareInfo
        // without a check, so the launcher must pass KEY_SHARE_INFO.
        shareInfo = Public.getGson().fromJson(getIntent().getStringExtra(KEY_SHARE_INFO), ShareInfo.class);
        demandType = getIntent().getIntExtra(KEY_DEMAND_TYPE, 0);
        final int screenWidth = Public.getScreenWidthPixels(this);
        // The grid gap and the vertical padding are one fifteenth of the screen width, e.g. 1080
        // px gives 72 px.
        int spacing = screenWidth / 15;
        // onClickListener is a field initialised when the activity object is constructed, so it is
        // already set by the time onCreate runs.
        findViewById(R.id.btn_back).setOnClickListener(onClickListener);

        TableView tableView = (TableView) findViewById(R.id.list);
        tableView.setNumColumns(4);
        tableView.setHorizontalSpacing(spacing);
        tableView.setOnItemClickListener(new TableView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions 4 and 5 are caught here, so from this screen ShareApps.share only
                // receives the other positions.
                switch (position) {
                    case 4:
                        Intent intent = new Intent(view.getContext(), ShareEditActivity.class);
                        intent.putExtra(KEY_SHARE_INFO, Public.getGson().toJson(shareInfo));
                        startActivity(intent);
                        finish();
                        break;
                    case 5:
                        // The video id and content type come from the id and contentType query
                        // parameters of the share URL, and each is passed to Public.parseInt with
                        // 0 as the fallback.
                        Uri uri = Uri.parse(shareInfo.getUrl());
                        Intent intent1 = new Intent(view.getContext(), InformActivity.class);
                        intent1.putExtra("videoId", Public.parseInt(uri.getQueryParameter("id"), 0));
                        intent1.putExtra("videoType", Public.parseInt(uri.getQueryParameter("contentType"), 0));
                        intent1.putExtra("video_name", shareInfo.getName(false));
                        startActivity(intent1);
                        finish();
                        break;
                    default:
                        shareAdapter.shareApps.share(position, shareInfo);
                        break;
                }
            }
        });
        tableView.setPadding(0, spacing, 0, spacing);
        shareAdapter = new ShareAdapter(screenWidth);
        tableView.setAdapter(shareAdapter);

        TextView btnCancel = (TextView) findViewById(R.id.btn_cancel);
        btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
        btnCancel.setText("取消");
        btnCancel.setOnClickListener(onClickListener);
        // The cancel bar is one tenth of the screen width tall, e.g. 108 px on a screen 1080 px
        // wide.
        btnCancel.getLayoutParams().height = screenWidth / 10;
    }

    private class ShareAdapter extends BaseAdapter {
        private ShareApps shareApps;
        private int iconSide;

        public ShareAdapter(int screenWidth) {
            shareApps = new ShareApps(ShareActivity.this, false);
            // The icon side is 10% of the screen width, truncated to an int, so a width of 1080 px
            // gives 108 px.
            iconSide = (int) (screenWidth * 0.1);
        }

        @Override
        public int getCount() {
            // Demand type 17 drops the last entry, e.g. a count of 6 becomes 5 and the grid ends
            // at position 4.
            if (demandType == 17) {
                return shareApps.getCount() - 1;
            } else {
                return shareApps.getCount();
            }
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout layout = new LinearLayout(ShareActivity.this);
            layout.setGravity(Gravity.CENTER_HORIZONTAL);
            layout.setOrientation(LinearLayout.VERTICAL);

            ImageView imageView = new ImageView(ShareActivity.this);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(iconSide, iconSide));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Icon and label are looked up by the same position, so both ShareApps lists must
            // cover every position below getCount.
            imageView.setImageResource(shareApps.getAppIcon(position));
            layout.addView(imageView);

            TextView textView = new TextView(ShareActivity.this);
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setSingleLine(true);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
            textView.setTextColor(0xff999999);
            textView.setText(shareApps.getAppName(position));
            layout.addView(textView);

            return layout;
        }
    }

    // 关闭当前界面
    private void close() {
        // overridePendingTransition must come after finish, so that the exit uses slide_out_bottom
        // and the screen underneath gets no enter animation.
        this.finish();
        this.overridePendingTransition(0, R.anim.slide_out_bottom);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_back:
                case R.id.btn_cancel:
                    close();
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed here so that leaving goes through close and gets the same exit
            // animation as the buttons.
            case KeyEvent.KEYCODE_BACK:
                close();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

}
