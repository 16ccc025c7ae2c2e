/*
 * Makes a Gallery into a looping, self-advancing image banner. start keeps the inputs, builds a
 * Glide-loaded ImageView per URI, draws the indicator dots and starts a Timer. It also sets an
 * adapter that reports Integer.MAX_VALUE items for two or more images and maps positions back by
 * modulo. Each tick goes through a main-thread Handler that steps one item right; a touch stops
 * the timer, and lifting or cancelling restarts it. Selection moves the focused dot and clicks
 * report the wrapped index. start must come first, since the other calls read listImgs.
 */
package smc.ng.activity.main.homemediaSelf.bannerview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import smc.ng.activity.main.homemediaSelf.data.BannerInfo;
import smc.ng.yuetv.a.R;

/**
 * Gallery自动滚动
 *
 */
@SuppressLint("HandlerLeak")
public class ViewFlowGallery extends Gallery implements View.OnTouchListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
    /**
     * curIndex is the selected image index after wrapping; oldIndex is the dot currently shown as
     * focused.
     */
    private int curIndex = 0;
    private int oldIndex = 0;
    private Context mContext;
    private List<BannerInfo> bannerInfoList;
    private ImageView imageview;
    private List<String> mUriList;
    private List<ImageView> listImgs;
    private LinearLayout mOvalLayout;
    private int mFocusedId;
    private int mNormalId;

    private int mSwitchTime;
    private Timer mTimer;
    private MyOnItemClickListener mMyOnItemClickListener;

    public List<BannerInfo> getBannerInfoList() {
        return bannerInfoList;
    }

    public void setBannerInfoList(List<BannerInfo> bannerInfoList) {
        this.bannerInfoList = bannerInfoList;
    }

    public interface MyOnItemClickListener {
        void onItemClick(int position, List<BannerInfo> bannerInfoList);
    }

    public ViewFlowGallery(Context context) {
        super(context);
    }

    public ViewFlowGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewFlowGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * switchTime is in milliseconds, as Timer.schedule takes it; zero or less turns auto-advance
     * off. The images must exist before the adapter and dots are set up.
     */
    public void start(Context context, List<BannerInfo> bannerInfoList, List<String> uriList, int switchTime, LinearLayout ovalLayout, int focusedId, int normalId) {
        mContext = context;
        this.bannerInfoList = bannerInfoList;
        mUriList = uriList;
        mSwitchTime = switchTime;
        mOvalLayout = ovalLayout;
        mFocusedId = focusedId;
        mNormalId = normalId;

        // 初始化变量
        ininImages();
        AdAdapter adAdapter = new AdAdapter();
        setAdapter(adAdapter);
        setOnItemClickListener(this);
        setOnTouchListener(this);
        setOnItemSelectedListener(this);
        setSoundEffectsEnabled(false);

        // 700 ms slide, neighbours kept fully opaque, no gap between images.
        setAnimationDuration(700);
        setUnselectedAlpha(1);
        setSpacing(0);
        setSelection(0);

        setFocusableInTouchMode(true);
        initOvalLayout();
        startTimer();
    }

    // 内容适配器
    class AdAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // With 0 or 1 image the real count is used, so nothing loops; with more, positions
            // wrap, so for 3 images position 7 shows image 1.
            return listImgs.size() < 2 ? listImgs.size() : Integer.MAX_VALUE;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return listImgs.get(position % listImgs.size());
        }
    }

    /**
     * 初始化小圆圈
     */
    private void initOvalLayout() {

        // Fewer than two images hide the row by zeroing its height. Otherwise dot size and margins
        // come from the row's layout height, so a 20 px row gets 11 px dots with 6 px side
        // margins.
        if (mOvalLayout != null && listImgs.size() < 2) {
            mOvalLayout.getLayoutParams().height = 0;
        } else if (mOvalLayout != null) {
            int ovalSize = (int) (((mOvalLayout.getLayoutParams().height * 0.55)));
            int margin = (int) (mOvalLayout.getLayoutParams().height * 0.3);
            LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(ovalSize, ovalSize);
            vp.setMargins(margin, 0, margin, 0);
            mOvalLayout.removeAllViews();

            for (int index = 0; index < listImgs.size(); index++) {
                View imgView = new View(mContext);
                imgView.setLayoutParams(vp);
                imgView.setBackgroundResource(mNormalId);
                mOvalLayout.addView(imgView);
            }
            //初始化第一个默认选中
            mOvalLayout.getChildAt(0).setBackgroundResource(mFocusedId);
        }
    }

    @Override
    public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
        // 向左滑动
        if (isScrollingLeft(arg0, arg1)) {
            // Super is not called, so a fling steps at most one item, backward or forward as
            // isScrollingLeft decides.
            this.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
            // 下一条
        } else {
            this.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        }
        return true;
    }

    private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
        // True when the finger ended more than 50 px right of where it began; a shorter or
        // leftward move counts as next.
        return e2.getX() > e1.getX() + 50;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so the Gallery still handles the touch itself.
        if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
            startTimer();
        } else {
            stopTimer();
        }
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // For 3 images, position 10 gives index 1. Dots change only with two or more images,
        // matching the rows built by initOvalLayout.
        curIndex = position % listImgs.size();
        // 改变滚动原点的状态
        if (mOvalLayout != null && listImgs.size() > 1) {
            mOvalLayout.getChildAt(oldIndex).setBackgroundResource(mNormalId);
            mOvalLayout.getChildAt(curIndex).setBackgroundResource(mFocusedId);
            oldIndex = curIndex;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reports the wrapped index kept by onItemSelected, not the raw adapter position.
        if (mMyOnItemClickListener != null) {
            mMyOnItemClickListener.onItemClick(curIndex, bannerInfoList);
        }
    }

    public void setMyOnItemClickListener(MyOnItemClickListener mMyOnItemClickListener) {
        this.mMyOnItemClickListener = mMyOnItemClickListener;
    }

    public void stopTimer() {
        if (mTimer != null) {
            // A cancelled Timer cannot take new tasks, so it is dropped and startTimer builds a
            // fresh one.
            mTimer.cancel();
            mTimer = null;
        }
    }

    public void startTimer() {
        // The null check keeps one timer at a time; the first tick comes one interval after
        // starting.
        if (mTimer == null && listImgs.size() > 1 && mSwitchTime > 0) {
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.sendMessage(handler.obtainMessage(1));// 向handler发消息
                }
            }, mSwitchTime, mSwitchTime);
        }
    }

    /**
     * Created on the thread that builds the view, so ticks from the Timer's background thread are
     * handled there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ViewFlowGallery.this.onScroll(null, null, 1, 0);
            // Moves one item right as a D-pad right key would, with no key event attached.
            ViewFlowGallery.this.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        }
    };

    /**
     * 初始化轮播图片
     */
    private void ininImages() {
        // Any exception while building images is printed and swallowed, leaving listImgs with the
        // images made so far.
        try {
            listImgs = new ArrayList<ImageView>();
            if (mUriList.size() >= 0 && mUriList != null) {
                for (int index = 0; index < mUriList.size(); index++) {
                    imageview = new ImageView(mContext);
                    imageview.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageview.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

                    //加载网络图片
                    Glide.with(mContext).load(mUriList.get(index))
                            .placeholder(R.drawable.img_nodata_loading_small)
                            .error(R.drawable.img_nodata_loading_small)
                            .priority(Priority.HIGH).into(imageview);
                    listImgs.add(imageview);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
