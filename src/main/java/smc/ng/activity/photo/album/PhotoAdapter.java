/*
 * Feeds a GridView with one image cell per file path and loads each thumbnail through the shared
 * NativeImageLoader. Cells are ProportionImageView instances that are reused as they are. Each
 * cell is tagged with its current path, so a late load result for a reused cell is discarded. A
 * placeholder is shown while a load is pending.
 */
package smc.ng.activity.photo.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ng.custom.util.Listener;
import com.ng.custom.util.image.NativeImageLoader;
import com.ng.custom.view.proportion.ProportionImageView;

import java.util.ArrayList;

import smc.ng.data.Public;
import smc.ng.yuetv.a.R;

public class PhotoAdapter extends BaseAdapter {
    private Context context;
    private int imgWidth;
    private ArrayList<String> paths;
    private NativeImageLoader imageLoader;

    public PhotoAdapter(Context context, NativeImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.paths = new ArrayList<String>();
        // Decode size is a third of the screen width, e.g. 1080 px gives 360 px per side.
        this.imgWidth = Public.getScreenWidthPixels(context) / 3;
    }

    public void setPaths(ArrayList<String> paths) {
        this.paths = paths;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public String getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            ProportionImageView imageView = new ProportionImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
            imageView.setHeightProportion(1f);
            imageView.setHeightProportionType(ProportionImageView.ProportionType.anotherBorder);
            convertView = imageView;
        }
        final ImageView imageView = (ImageView) convertView;
        // The path tag is what the load callback compares against, so it has to be set before
        // loadImage is called.
        imageView.setTag(paths.get(position));
        // A true return shows the loading placeholder fit-centered; the callback later replaces it
        // with the center-cropped bitmap.
        if (imageLoader.loadImage(paths.get(position), imgWidth, imgWidth, new Listener<String, Bitmap>() {
            @Override
            public void onCallBack(String path, Bitmap bitmap) {
                // Drops null results, and drops results for a path this recycled cell no longer
                // shows.
                if (bitmap != null && path.equals(imageView.getTag())) {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setImageBitmap(bitmap);
                }
            }
        })) {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageResource(R.drawable.img_nodata_loading_small);
        }
        return convertView;
    }
}
