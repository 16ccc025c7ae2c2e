/*
 * Binds ListSendInfo records to list rows showing the payee's round head image, name, shortened
 * video name, amount and trimmed time, using the same row layout as the received list. getView
 * caches child views in a holder stored as the row tag, puts a placeholder on the icon, builds the
 * image URL and loads it asynchronously; the holder also keeps the URL of the latest request so a
 * late callback for a recycled row is ignored. Tapping the icon opens the payee's self-media home
 * page and tapping the video name starts playback. The context must be an Activity because the
 * constructor casts it for the image loader.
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
import smc.ng.fristvideo.entity.ListSendInfo;
import smc.ng.fristvideo.views.CircularImage;
import smc.ng.yuetv.a.R;

public class SendInfoAdapter extends BaseAdapter {
    private List<ListSendInfo> list;
    private Context context;
    private QLAsyncImage asyncImage;

    /**
     * Takes the context first, the reverse of GiveInfoAdapter's argument order.
     */
    public SendInfoAdapter(Context context, List<ListSendInfo> list) {
        this.context = context;
        this.list = list;
        asyncImage = new QLAsyncImage((Activity) context);
    }

    @Override
    public int getCount() {
        // A null list makes this throw.
        return list.size();
    }

    @Override
    public ListSendInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MyHolder holder;
        // A fresh row inflates the layout and caches its child views in a holder; a recycled row
        // reads that holder back from its tag.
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
        // Reset first so a recycled row does not keep the old head image while the new one loads.
        holder.userIcon.setImageResource(R.drawable.img_mediaself_portrait);
        // A relative head image path is prefixed with the server address. Width is 0 before the
        // icon has been laid out.
        String headImg = list.get(position).getPayee_headImg();
        if (!headImg.contains("http://") && !headImg.contains("https://")) {
            headImg = "http://203.0.113.10:9090/" + headImg;
        }
        final String url = Public._addParamsToImageUrl(headImg, holder.userIcon.getWidth(), 0);
        // The holder stays with the row view, so rebinding it for another position overwrites this
        // URL and a late callback for the old position no longer matches.
        holder.iconUrl = url;
        final CircularImage iconImage = holder.userIcon;
        asyncImage.loadImage(url, new QLAsyncImage.ImageCallback() {
            @Override
            public void imageLoaded(Bitmap bitmap, String imageUrl) {
                if (bitmap != null && url.equals(holder.iconUrl)) {
                    iconImage.setImageBitmap(bitmap);
                }
            }
        });

        holder.userName.setText(list.get(position).getPayee_user_name());
        String describe = list.get(position).getPay_self_video_id_name();
        // Names of 12 or more characters show only their first 12 plus "..."; an 11-character name
        // is shown whole.
        if (describe.length() >= 12) {
            holder.describe.setText(describe.substring(0, 12) + "...");
        } else {
            holder.describe.setText(describe);
        }
        // Appending an empty string turns the amount into a String for setText.
        holder.forRmb.setText(list.get(position).getAmount() + "");

        // Keeps characters 5 through 15; the time string needs at least 16 characters or substring
        // throws.
        String time = list.get(position).getPay_time_str().substring(5, 16);
        holder.forTime.setText(time);
        // Listeners are replaced on every bind and capture this call's position.
        holder.userIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MediaSelfHomeActivity.class);
                intent.putExtra("visitor", false);
                // The payee id is parsed whole, unlike the trimmed id in the received list; a
                // non-numeric id throws NumberFormatException.
                String user_id = list.get(position).getPayee_user_id();
                intent.putExtra("media_self_id", Integer.valueOf(user_id).intValue());
                context.startActivity(intent);
            }
        });
        holder.describe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String user_id = list.get(position).getPayee_user_id();
                // Passes the row's self type, the parsed payee id and the parsed video id.
                PlayerManager.play(context, list.get(position).getPay_self_type(), Integer.valueOf(user_id),
                        Integer.valueOf(list.get(position).getPay_self_video_id()), null);
            }
        });
        return convertView;
    }

    class MyHolder {
        TextView userName, describe, forRmb, forTime;
        CircularImage userIcon;
        String iconUrl;
    }
}
