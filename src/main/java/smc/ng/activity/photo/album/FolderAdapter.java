/*
 * Lists photo folders in a ListView, each row showing a square thumbnail of the folder's first
 * path next to its name. Rows are built in code on first use and then reused through a tag map
 * that holds their image and title views. Thumbnails come from the shared NativeImageLoader
 * asynchronously, and each image view is tagged with its path so that a late callback for a
 * recycled row is dropped. getAllPath treats index 0 as a summary entry and skips it.
 */
package smc.ng.activity.photo.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ng.custom.util.Listener;
import com.ng.custom.util.image.NativeImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import smc.ng.data.Public;
import smc.ng.yuetv.a.R;

public class FolderAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<PhotoFolder> photoFolders;
    private int imgWidth;
    private NativeImageLoader imageLoader;

    public FolderAdapter(Context context, NativeImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.photoFolders = new ArrayList<PhotoFolder>();
        // Thumbnail side is one fifth of the screen width, e.g. 1080 px gives 216 px squares, used
        // both for the image view size and for the loader's decode size.
        imgWidth = Public.getScreenWidthPixels(context) / 5;
    }

    public void setPhotoFolders(ArrayList<PhotoFolder> photoFolders) {
        // The caller's list is kept by reference, so the adapter shows that list directly.
        this.photoFolders = photoFolders;
        notifyDataSetChanged();
    }
    /**
     * Concatenates the paths of every folder from index 1 onward, skipping the summary entry that
     * the activity puts at index 0. With folders [all, A(2), B(3)] the result holds 5 paths, A's
     * first and then B's.
     */
    public ArrayList<String> getAllPath() {
        ArrayList<String> list = new ArrayList<String>();
        int sz = photoFolders.size();
        for (int i = 1; i < sz; i++)
            list.addAll(photoFolders.get(i).getPaths());
        return list;
    }
    @Override
    public int getCount() {
        return photoFolders.size();
    }

    @Override
    public PhotoFolder getItem(int position) {
        return photoFolders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HashMap<String, Object> hash = null;
        // A fresh row is built when there is nothing to recycle or when the recycled view carries
        // no tag map.
        if (convertView == null || (hash = (HashMap<String, Object>) convertView.getTag()) == null) {
            LinearLayout layout = new LinearLayout(context);
            layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setPadding(20, 20, 20, 20);
            convertView = layout;

            final ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(imgWidth, imgWidth));
            layout.addView(imageView);

            TextView textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
            textView.setTextColor(0xff000000);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setPadding(20, 0, 0, 0);
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    imgWidth));
            layout.addView(textView);
            // The tag map lets later calls reach the child views without searching the layout.
            convertView.setTag(hash = new HashMap<String, Object>());
            hash.put("img", imageView);
            hash.put("title", textView);
        }
        final PhotoFolder pf = photoFolders.get(position);
        final ImageView imageView = (ImageView) hash.get("img");
        // The tag must be set before loading, because the callback compares against it to tell
        // whether this view still shows the same path.
        imageView.setTag(pf.getPaths().get(0));
        // When loadImage returns true, the loading placeholder is shown fit-centered until the
        // callback delivers the bitmap, which is then center-cropped.
        if (imageLoader.loadImage(pf.getPaths().get(0), imgWidth, imgWidth, new Listener<String, Bitmap>() {
            @Override
            public void onCallBack(String path, Bitmap bitmap) {
                // Ignores null bitmaps, and ignores results for a path this view no longer
                // displays after being recycled.
                if (bitmap != null && path.equals(imageView.getTag())) {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setImageBitmap(bitmap);
                }
            }
        })) {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageResource(R.drawable.img_nodata_loading_small);
        }
        ((TextView) hash.get("title")).setText(pf.getFolderName());
        return convertView;
    }
}
