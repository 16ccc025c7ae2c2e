/*
 * Shows each SectionContent as its horizontal picture in a recycled row. getView reuses a
 * ViewHolder stored in the row tag, shows a centered loading placeholder, then loads the picture
 * through QLAsyncImage. The image URL is kept as the ImageView tag, so a picture that arrives
 * after the row was recycled for another item is dropped.
 */
package com.ng.activity.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import smc.ng.data.pojo.live.SectionContent;

import java.util.List;

import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.util.image.QLAsyncImage.ImageCallback;

import smc.ng.yuetv.a.R;

public class CommunityAdapter extends BaseAdapter {

    private final LayoutInflater layoutInflater;
    private List<SectionContent> datas;
    protected Context context;
    private final QLAsyncImage asyncImage;

    public CommunityAdapter(Context context) {

        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The context is cast to Activity for the image loader, so it must be an Activity.
        asyncImage = new QLAsyncImage((Activity) context);
    }

    /**
     * 设置数据
     * 
     * @param datas
     */
    public void setData(List<SectionContent> datas) {

        this.datas = datas;
    }

    @Override
    public int getCount() {

        // With no data set, the list is empty.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {

        return 0;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_community, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(org.ql.weibo.R.id.icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SectionContent info = datas.get(position);

        final ImageView icon1 = holder.icon;
        // Resets the placeholder on every bind, so a recycled row never shows the previous item's
        // picture while loading.
        icon1.setImageResource(R.drawable.nodata_loading);
        icon1.setScaleType(ScaleType.CENTER);
        String imgUrl = info.getHorizontalPic();
        icon1.setTag(imgUrl);
        // A null URL leaves the placeholder in place. A loaded bitmap is shown with FIT_XY only if
        // the tag still holds the same URL.
        if (imgUrl != null) {
            asyncImage.loadImage(info.getHorizontalPic(), new ImageCallback() {

                @Override
                public void imageLoaded(Bitmap bitmap, String imageUrl) {

                    if (bitmap != null) {
                        if (imageUrl.equals(icon1.getTag())) {
                            icon1.setScaleType(ScaleType.FIT_XY);
                            icon1.setImageBitmap(bitmap);
                        }
                    }
                }
            });
        }
        return convertView;
    }

    public class ViewHolder {

        public ImageView icon;

    }

}
