/*
 * Binds a list of ListGiveInfo records to list rows, each showing the payment user's round head
 * image, name, a shortened video name, the amount and a trimmed time string. The constructor casts
 * the context to Activity for the image loader, so it must be an Activity. getView reuses rows
 * through a holder kept in the view tag, resets the icon to a placeholder, then starts an
 * asynchronous image load whose callback checks the icon's tag so a recycled row does not show
 * another row's image. Tapping the icon opens that user's self-media home page; tapping the video
 * name starts playback through PlayerManager.
 */
package smc.ng.fristvideo.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ng.custom.util.image.QLAsyncImage;

import java.util.List;

import smc.ng.activity.main.mediaself.home.MediaSelfHomeActivity;
import smc.ng.data.Public;
import smc.ng.data.manager.PlayerManager;
import smc.ng.fristvideo.entity.ListGiveInfo;
import smc.ng.fristvideo.views.CircularImage;
import smc.ng.yuetv.a.R;

public class GiveInfoAdapter extends BaseAdapter {

    private List<ListGiveInfo> list;
    private Context context;
    private QLAsyncImage asyncImage;

    public GiveInfoAdapter(List<ListGiveInfo> list, Context context) {
        this.list = list;
        this.context = context;
        asyncImage = new QLAsyncImage((Activity) context);
    }

    /**
     * Replaces the backing list by reference and refreshes the rows, so later changes to the
     * caller's list show up on the next refresh.
     */
    public void setList(List<ListGiveInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The list must not be null, from the constructor or from setList, or this call throws.
        return list.size();
    }

    @Override
    public ListGiveInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift whenever the list is replaced.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MyHolder holder;
        // A fresh row inflates the layout and caches its five child views in a holder stored as
        // the view tag; a recycled row reads the holder back instead of calling findViewById
        // again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_adapter, null);
            holder = new MyHolder();
            holder.userIcon = (CircularImage) convertView.findViewById(R.id.user_icon);
            holder.userName = (TextView) convertView.findViewById(R.id.userName);
            holder.describe = (TextView) convertView.findViewById(R.id.describe);
            holder.forRmb = (TextView) convertView.findViewById(R.id.forRmb);
            holder.forTime = (TextView) convertView.findViewById(R.id.forTime);
            convertView.setTag(holder);
        } else {
            holder = (MyHolder) convertView.getTag();
        }
        // The placeholder goes on first so a recycled row never keeps showing the previous row's
        // head image while the new one loads.
        holder.userIcon.setImageResource(R.drawable.img_mediaself_portrait);
        String url = list.get(position).getPayment_headImg();
        String newUrl = "";
        // relative paths are resolved against the image server
        if (!url.contains("http://") && !url.contains("https://")) {
            url = "http://203.0.113.10:9090/" + url;
            // The icon width is 0 until the view has been laid out, so the first binding of a
            // fresh row passes width 0.
            newUrl = Public._addParamsToImageUrl(url, holder.userIcon.getWidth(), 0);
        } else {
            newUrl = Public._addParamsToImageUrl(url, holder.userIcon.getWidth(), 0);
        }
        final CircularImage iconImage = holder.userIcon;
        final String requestUrl = newUrl;
        // The tag holds the URL of the latest request for this view, which the callback compares
        // before drawing.
        iconImage.setTag(requestUrl);
        asyncImage.loadImage(newUrl, new QLAsyncImage.ImageCallback() {
            @Override
            public void imageLoaded(Bitmap bitmap, String imageUrl) {
                // A null bitmap, or one for a row this view no longer shows, leaves the view as is.
                if (bitmap != null && requestUrl.equals(iconImage.getTag())) {
                    iconImage.setImageBitmap(bitmap);
                }
            }
        });

        holder.userName.setText(list.get(position).getPayment_user_name());
        String describe = list.get(position).getPay_self_video_id_name();
        // Names of 12 or more characters are cut to their first 12 plus "..."; a 15-character name
        // shows 12 characters and the ellipsis, and a name of exactly 12 also gains it.
        if (describe.length() >= 12) {
            holder.describe.setText(describe.substring(0, 12) + "...");
        } else {
            holder.describe.setText(describe);
        }
        // Appending an empty string turns the amount into a String for setText.
        holder.forRmb.setText(list.get(position).getAmount() + "");
        // Keeps characters 5 through 15 of the time string; a string shorter than 16 characters
        // makes substring throw.
        String time = list.get(position).getPay_time_str().substring(5, 16);

        holder.forTime.setText(time);
        // Listeners are set again on every bind and capture this call's position, so a recycled
        // row acts on the row it now shows.
        holder.userIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MediaSelfHomeActivity.class);
                intent.putExtra("visitor", false);
                // The first five characters of the payment user id are dropped and the rest parsed
                // as an int; a non-numeric remainder throws NumberFormatException.
                String user_id = list.get(position).getPayment_user_id().substring(5);
                intent.putExtra("media_self_id", Integer.valueOf(user_id).intValue());
                context.startActivity(intent);
            }
        });
        holder.describe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String user_id = list.get(position).getPayment_user_id().substring(5);
                // The same trimmed user id and the parsed video id are passed along with the row's
                // self type.
                PlayerManager.play(context, list.get(position).getPay_self_type(), Integer.valueOf(user_id),
                        Integer.valueOf(list.get(position).getPay_self_video_id()), null);
            }
        });
        return convertView;
    }

    class MyHolder {
        TextView userName, describe, forRmb, forTime;
        CircularImage userIcon;
    }
}
