/*
 * Lays out hot search words two to a row: row i shows word 2i on the left and word 2i+1 on the
 * right. The right cell is hidden on the last row when the word count is odd. Clicking a cell
 * passes that cell's displayed text to the OnHotWordClickListener given at construction. Rows are
 * recycled, with their child views cached in a HashMap stored as the view's tag.
 */
package smc.ng.activity.search;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import smc.ng.data.Public;
import smc.ng.data.pojo.live.SectionContent;
import smc.ng.yuetv.a.R;

/**
 * 搜索-热词-适配器
 */

public class HotWordAdapter extends BaseAdapter {
    private OnHotWordClickListener onHotWordClickListener;
    private Context context;
    private List<SectionContent> datas;

    public HotWordAdapter(Context context, OnHotWordClickListener onHotWordClickListener) {
        this.context = context;
        this.onHotWordClickListener = onHotWordClickListener;
        datas = new ArrayList<>();
    }

    /**
     * Only swaps the list reference, so notifyDataSetChanged must be called for the rows to
     * redraw.
     */
    public void setDatas(List<SectionContent> datas) {
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // The row count is the word count divided by two, rounded up. For example, 5 words give 2
        // + 1 = 3 rows, 4 words give 2 rows, and an empty list gives 0.
        return datas.size() / 2 + datas.size() % 2;
    }

    @Override
    public SectionContent getItem(int i) {
        // Takes a word index, not a row index, so getItem(1) returns the right-hand word of row 0.
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        HashMap<String, View> hashMap;
        // A recycled view is reused only when its tag holds the cached map. Otherwise the row is
        // inflated and its margins and text sizes are set once.
        if (view == null || (hashMap = (HashMap<String, View>) view.getTag()) == null) {
            view = View.inflate(context, R.layout.item_hot_word, null);
            View left = view.findViewById(R.id.left);
            ((LinearLayout.LayoutParams) left.getLayoutParams()).setMargins(10, 0, 10, 0);
            View right = view.findViewById(R.id.right);
            ((LinearLayout.LayoutParams) right.getLayoutParams()).setMargins(10, 0, 10, 0);
            TextView leftText = (TextView) view.findViewById(R.id.left_text);
            leftText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
            ((LinearLayout.LayoutParams) leftText.getLayoutParams()).setMargins(0, 30, 0, 20);
            TextView rightText = (TextView) view.findViewById(R.id.right_text);
            rightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
            ((LinearLayout.LayoutParams) rightText.getLayoutParams()).setMargins(0, 30, 0, 20);
            hashMap = new HashMap<>();
            hashMap.put("left", left);
            hashMap.put("leftText", leftText);
            hashMap.put("right", right);
            hashMap.put("rightText", rightText);
            view.setTag(hashMap);
        }
        // Turns the row index into the left word's index, so row 2 shows words 4 and 5.
        i = i * 2;
        final TextView leftText = (TextView) hashMap.get("leftText");
        leftText.setText(datas.get(i).getName());
        // Listeners are set again on every bind because a recycled row still shows the previous
        // word. Reading the text at click time reports the word the row shows now.
        hashMap.get("left").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHotWordClickListener.getText(leftText.getText().toString());
            }
        });
        View right = hashMap.get("right");
        // After the increment, i is the right word's index. With 5 words, row 2 gives i = 5, which
        // equals the size, so the right cell is hidden.
        if (++i < datas.size()) {
            if (right.getVisibility() != View.VISIBLE) {
                right.setVisibility(View.VISIBLE);
            }
            final TextView rightText = (TextView) hashMap.get("rightText");
            rightText.setText(datas.get(i).getName());
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onHotWordClickListener.getText(rightText.getText().toString());
                }
            });
        } else {
            // The hidden cell keeps its old text and listener. A later bind that shows it again
            // also sets both anew.
            right.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    /**
     * Receives the text of the clicked hot word.
     */
    public interface OnHotWordClickListener {
        void getText(String name);
    }
}
