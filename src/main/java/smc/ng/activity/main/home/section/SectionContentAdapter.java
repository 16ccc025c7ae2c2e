/*
 * List adapter for a channel's content rows, each showing a cover image beside a name and a
 * description. The show mode passed to the constructor fixes the cover's height proportion and the
 * image/text width split for every row. Row views are inflated once and cached in a HashMap kept
 * in the view's tag, so recycled rows only rebind data. The adapter keeps whatever list setDatas
 * receives; callers append to getDatas() and then call notifyDataSetChanged themselves.
 */
package smc.ng.activity.main.home.section;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.view.proportion.ProportionImageView;

import java.util.HashMap;
import java.util.List;

import smc.ng.data.Public;
import smc.ng.data.Publics;
import smc.ng.data.pojo.SectionContentInfo;
import smc.ng.yuetv.a.R;

public class SectionContentAdapter extends BaseAdapter {

    /**
     * Mode codes compared with the show mode passed in; getView treats any other value like
     * SHOW_MODE_LANDSCAPE.
     */
    private final int SHOW_MODE_FM = 17;
    private final int SHOW_MODE_LANDSCAPE = 18;
    private final int SHOW_MODE_PORTRAIT = 19;

    private Context context;
    private List<SectionContentInfo> datas;
    private QLAsyncImage asyncImage;

    private int showMode;
    /**
     * Set to 1, 0.5625 (9/16) or 1.5 by mode; an unmatched mode leaves it at 0.
     */
    private double imgRatio;

    public SectionContentAdapter(Context context, QLAsyncImage asyncImage, int showMode) {
        this.context = context;
        this.asyncImage = asyncImage;
        this.showMode = showMode;

        switch (showMode) {
            case SHOW_MODE_FM:
                imgRatio = 1;
                break;
            case SHOW_MODE_LANDSCAPE:
                imgRatio = 0.5625;
                break;
            case SHOW_MODE_PORTRAIT:
                imgRatio = 1.5;
                break;
        }
    }

    @Override
    public int getCount() {
        // Reports zero rows until setDatas supplies a non-null list.
        return datas == null ? 0 : datas.size();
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

        // Indexes datas directly, relying on getCount having been non-zero so that datas is set.
        SectionContentInfo info = datas.get(position);

        HashMap<String, View> views;
        // A recycled view is reused only if it carries the HashMap tag; the assignment inside the
        // condition loads that cache for the bind step below.
        if (convertView == null || ((views = (HashMap<String, View>) convertView.getTag()) == null)) {
            convertView = View.inflate(context, R.layout.item_home_section, null);
            // Padding is in raw pixels: 20 left and right, 30 top and bottom.
            convertView.setPadding(20, 30, 20, 30);

            ProportionImageView img = (ProportionImageView) convertView.findViewById(R.id.img);
            View textParent = convertView.findViewById(R.id.text_parent);
            LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) textParent.getLayoutParams();

            // Each weight pair sums to 10, so the image takes 28% of the row in FM mode, 25% in
            // portrait and 38% in landscape, with text taking the rest.
            switch (showMode) {
                case SHOW_MODE_FM:
                    ((LinearLayout.LayoutParams) img.getLayoutParams()).weight = 2.8f;
                    img.setHeightProportion(1);
                    textParams.weight = 7.2f;
                    break;
                case SHOW_MODE_PORTRAIT:
                    ((LinearLayout.LayoutParams) img.getLayoutParams()).weight = 2.5f;
                    img.setHeightProportion(1.5f);
                    textParams.weight = 7.5f;
                    break;
                case SHOW_MODE_LANDSCAPE:
                default:
                    ((LinearLayout.LayoutParams) img.getLayoutParams()).weight = 3.8f;
                    img.setHeightProportion(0.5625f);
                    textParams.weight = 6.2f;
                    break;
            }

            img.setHeightProportionType(ProportionImageView.ProportionType.anotherBorder);
            textParams.leftMargin = 20;

            TextView name = (TextView) convertView.findViewById(R.id.name);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);

            TextView synopsis = (TextView) convertView.findViewById(R.id.synopsis);
            synopsis.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
            ((LinearLayout.LayoutParams) synopsis.getLayoutParams()).topMargin = 10;


            // Caches the three views bound on every call, so recycled rows skip the findViewById
            // lookups.
            views = new HashMap<>();
            views.put("img", img);
            views.put("name", name);
            views.put("synopsis", synopsis);

            convertView.setTag(views);
        }

        // This bind step runs for both fresh and recycled rows.
        ImageView img = (ImageView) views.get("img");
        // The cover is loaded through Publics.glideImage into the cached image view.
        Publics.glideImage(context, info.getCover(), img);

        ((TextView) views.get("name")).setText(info.getName());
        ((TextView) views.get("synopsis")).setText(info.getDescription());

        return convertView;
    }

    public List<SectionContentInfo> getDatas() {
        return datas;
    }

    public void setDatas(List<SectionContentInfo> datas) {
        // Only stores the reference; the caller must call notifyDataSetChanged.
        this.datas = datas;
    }


}
