/*
 * Supplies six report-reason labels to a grid and tracks one selected position, which starts at -1
 * for none. Callers change the selection through setCurrentPosition, which triggers a redraw.
 * getView then paints the chosen cell with white text on the pressed background, and every other
 * cell in grey on the default background.
 */
package smc.ng.activity.inform;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import smc.ng.data.Public;
import smc.ng.yuetv.a.R;

/**
 * Adapter for the report reason categories.
 */
public class ClassifyAdapter extends BaseAdapter {

    private Context context;

    /**
     * Pixel height given to each cell; InformActivity passes one tenth of the screen width.
     */
    private int viewHeight;

    /**
     * -1 means nothing is chosen; InformActivity checks for it before submitting.
     */
    private int currentPosition;

    private String[] classifys = {"虚假广告", "色情低俗", "政治敏感", "人身攻击", "血腥暴力", "其他"};

    public ClassifyAdapter(Context context, int viewHeight) {
        this.context = context;
        this.viewHeight = viewHeight;
        this.currentPosition = -1;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
        // Makes the grid rebind its cells so the highlight moves; without it the old cell would
        // stay highlighted.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Fixed at 6, matching the length of the label array; getItem and getView index that array
        // directly with the position.
        return 6;
    }

    @Override
    public String getItem(int position) {
        return classifys[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // New TextViews are configured only here, and recycled views keep this setup, so only
        // colour, background and text are reset below for every position.
        if (view == null) {
            TextView item = new TextView(context);
            view = item;
            item.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, viewHeight));
            item.setGravity(Gravity.CENTER);
            item.setMaxLines(1);
            item.setEllipsize(TextUtils.TruncateAt.END);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26px);
        }
        if (currentPosition == position) {
            ((TextView) view).setTextColor(0xffffffff);
            view.setBackgroundResource(R.drawable.shape_item_publish_link_classify_press);
        } else {
            ((TextView) view).setTextColor(0xff999999);
            view.setBackgroundResource(R.drawable.shape_item_publish_link_classify_default);
        }
        ((TextView) view).setText(classifys[position]);
        return view;
    }


}
