/*
 * Pages comments for the gallery or article shown by the hosting Activity from the comment_list
 * service, eight per request. Each row shows an avatar, a name plus time, and text in which
 * emotion tokens become inline images. The constructor fetches the first page and loadMore asks
 * for the next offset. Each reply appends to datas, reports whether the server total exceeds what
 * is loaded, and refreshes the list. getView scans the text for a slash followed by one of eight
 * characters, and addEmotions appends the preceding text plus an ImageSpan drawn over the token.
 * Drawables and colours differ between GalleryActivity and other hosts.
 */
package com.ng.data.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ng.activity.GalleryActivity;
import com.ng.activity.web.ArticleActivity;
import smc.ng.data.Public;
import com.jalnefen.pms.core.pojo.CommentInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;
import smc.ng.yuetv.a.R;

public class CommentsAdapter extends BaseAdapter{
    /**
     * Sent as the limit and used by loadMore to compute the next start offset.
     */
    private final int DEFAULT_PAGESIZE = 8;//页面大小

    private List<CommentInfo> datas;

    private Activity activity;

    /**
     * Zero-based count of pages requested since the last request that started at 0; only loadMore
     * reads it.
     */
    private int page;
    private OnGetDataslistener onGetDataslistener;

    public CommentsAdapter(Activity activity) {
        this.activity = activity;
        datas = new ArrayList<>();
        // The first page starts at offset 0; rows appear when the reply arrives, not when the
        // constructor returns.
        getDatas(0);
    }

    private void getDatas(int start){
        // page advances when the request is sent, not when its reply arrives, so two quick
        // loadMore calls ask for consecutive offsets.
        if (start == 0) {
            page = 0;
        } else {
            page ++;
        }
        QLHttpUtil request = new SMCHttpGet(activity);
        request.setUrl(Public.getUrl("/pms-service/comment/comment_list"));
        Map<String, Object> params = new HashMap<String, Object>();
        // The host decides what is commented on: content type 6 for a gallery and 5 for an
        // article. Any other Activity sends neither contentId nor contentType.
        if (activity instanceof GalleryActivity) {
            //6图集评论
            params.put("contentId", ((GalleryActivity) activity).getId());
            params.put("contentType", String.valueOf(6));
        } else if (activity instanceof ArticleActivity) {
            //5新闻评论
            params.put("contentId", ((ArticleActivity) activity).getId());
            params.put("contentType", String.valueOf(5));
        }
        // Asks for the newest comments first, by descending id, starting at row start and
        // returning at most DEFAULT_PAGESIZE rows.
        params.put("sort", "id");
        params.put("dir", "desc");
        params.put("start", start);
        params.put("limit", DEFAULT_PAGESIZE);

        request.setEntity(params);
        request.startConnection(new QLHttpResult() {
            @Override
            public void reply(QLHttpReply reply) {
                if (reply.getReplyMsg() != null) {
                    JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsg().toString());
                   if ( json != null ) {
                       // A missing results field parses as an empty array, so nothing is appended.
                       String results = QLJsonUtil.doString(json.get("results"), "[]");
                       List<CommentInfo> items = Public.getGson().<List<CommentInfo>>fromJson(results,
                               new TypeToken<List<CommentInfo>>() {}.getType());

                       // Each page is appended, and nothing here clears datas, even when start is
                       // 0.
                       datas.addAll(items);

                       // More pages exist while totalCount is above the loaded count. For example,
                       // totalCount 20 gives true after 8 and after 16 rows, and false once 20 are
                       // loaded.
                       int  total = QLJsonUtil.doInt(json.get("totalCount"));

                       if (onGetDataslistener != null)
                           onGetDataslistener.loadMore(total > datas.size());
                   }
                }
                // Runs even when the reply or its JSON is missing, so the list redraws with
                // whatever it already holds.
                notifyDataSetChanged();
            }
        });
    }

    public void loadMore() {
        // The next offset is (page+1)*DEFAULT_PAGESIZE. The first call asks from row 8 because page
        // is 0 after the constructor's load. The next asks from row 16.
        getDatas((page+1)*DEFAULT_PAGESIZE);
    }

    public void setOnGetDataslistener(OnGetDataslistener onGetDataslistener) {
        this.onGetDataslistener = onGetDataslistener;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Map<String, View> viewMap = null;

        final CommentInfo data = datas.get(position);

        // A recycled view is reused only if its tag holds the view map; otherwise the row is
        // inflated again and the map rebuilt.
        if (convertView == null || (viewMap = (HashMap<String, View>) convertView.getTag()) == null) {
            convertView = View.inflate(activity, R.layout.item_mediacontroller_comment, null);
            viewMap = new HashMap<String, View>();
            viewMap.put("portrait", convertView.findViewById(org.ql.weibo.R.id.portrait));
            viewMap.put("send_time", convertView.findViewById(R.id.send_time));
            viewMap.put("send_content", convertView.findViewById(R.id.send_content));

            // Gallery styling is applied only when a row is inflated, which works because the
            // adapter keeps one host Activity for its whole life.
            if (activity instanceof GalleryActivity) {
                ((TextView) viewMap.get("send_content")).setTextColor(Color.rgb(255, 255, 255));
                convertView.findViewById(R.id.divider).setBackgroundColor(Color.rgb(134, 134, 134));
            }

            convertView.setTag(viewMap);
        }

        final ImageView portrait = (ImageView) viewMap.get("portrait");
        // The placeholder is reset first, since the row may still show a previous comment's
        // avatar. Remote avatars are fetched only when the host is a GalleryActivity and the head
        // image URL is not empty.
        portrait.setImageResource(R.drawable.comment_portrait);
        if (!TextUtils.isEmpty(data.getHeadImg()) && activity instanceof GalleryActivity) {
            ((GalleryActivity) activity).getAsyncImage().loadImage(data.getHeadImg(),
                    new QLAsyncImage.ImageCallback() {

                        @Override
                        public void imageLoaded(Bitmap bitmap, String imageUrl) {
                            if (bitmap != null) {
                                portrait.setImageBitmap(bitmap);
                            }
                        }
                    });
        }

        // An empty or null nickname is replaced by a fixed guest label. Either way the time
        // follows, formatted by Public.formatterCH.
        if (TextUtils.isEmpty(data.getNickname()))
            ((TextView) viewMap.get("send_time")).setText("游客   " + Public.formatterCH.format(data.getCreateTime()));
        else
            ((TextView) viewMap.get("send_time")).setText(data.getNickname() + "  " + Public.formatterCH.format(data.getCreateTime()));

        TextView mTextView = ((TextView) viewMap.get("send_content"));
        // Cleared because the text below is built with append and the row may be recycled.
        mTextView.setText("");
        // "/哈/闷/怒/心/汗/哭/吐/惊"
        int start = 0;
        // Content with no slash at all is set as plain text in one step.
        int end = data.getContent().indexOf("/", start);
        if (-1 == end) {
            mTextView.setText(data.getContent());
        } else {
            String convention;
            while (end != -1) {
                // Takes the slash and the character after it. Math.min keeps a trailing slash from
                // running past the end, giving just the slash.
                convention = data.getContent().substring(end, Math.min(end + 2, data.getContent().length()));
                if ("/哈".equals(convention)) {
                    addEmotions(mTextView, data.getContent(), convention, 1, start, end);
                } else if ("/闷".equals(convention)) {
                    addEmotions(mTextView, data.getContent(), convention, 2, start, end);
                } else if ("/怒".equals(convention)) {
                    addEmotions(mTextView, data.getContent(), convention, 3, start, end);
                } else if ("/心".equals(convention)) {
                    addEmotions(mTextView, data.getContent(), convention, 4, start, end);
                } else if ("/汗".equals(convention)) {
                    addEmotions(mTextView, data.getContent(), convention, 5, start, end);
                } else if ("/哭".equals(convention)) {
                    addEmotions(mTextView, data.getContent(), convention, 6, start, end);
                } else if ("/吐".equals(convention)) {
                    addEmotions(mTextView, data.getContent(), convention, 7, start, end);
                } else if ("/惊".equals(convention)) {
                    addEmotions(mTextView, data.getContent(), convention, 8, start, end);
                } else {
                    // A slash not followed by an emotion character is kept as ordinary text,
                    // together with everything before it, and the scan moves one character past
                    // it.
                    convention = "/";
                    mTextView.append(data.getContent().substring(start, end + 1));
                }
                // Trace for a/哈b/x: the first pass appends a and the /哈 image, and start becomes
                // 3. The slash at 4 is not a token, so b/ is appended and start becomes 5. The
                // loop then ends and the tail x is appended.
                start = end + convention.length();
                end = data.getContent().indexOf("/", start);
            }
            // Appends whatever follows the last slash; nothing is appended when the content ends
            // exactly at a token or a slash.
            end = data.getContent().length();
            if (start != end) {
                mTextView.append(data.getContent().substring(start, end));
            }
        }
        return convertView;
    }

    /**
     * Appends src from start up to end, which is the text before the token, then the token itself
     * covered by an image.
     */
    private void addEmotions(TextView t, String src, String emotions, int type, int start, int end) {
        if (start != end)
            t.append(src.substring(start, end));

        int drawableID;
        // Types 1 to 8 follow the token order in getView. Under a GalleryActivity each type picks
        // the expression drawable; otherwise it picks the half-video emotion drawable, except type
        // 8, which uses another expression drawable.
        switch (type) {
            case 1:
                if (activity instanceof GalleryActivity)
                    drawableID = R.drawable.btn_expression_happy_default; // 哈
                else
                    drawableID = R.drawable.btn_halfvideo_emotions_happy; // 哈
                break;
            case 2:
                if (activity instanceof GalleryActivity)
                    drawableID = R.drawable.btn_expression_sad_default; // 闷
                else
                    drawableID = R.drawable.btn_halfvideo_emotions_sad; // 闷
                break;
            case 3:
                if (activity instanceof GalleryActivity)
                    drawableID = R.drawable.btn_expression_angry_default; // 怒
                else
                    drawableID = R.drawable.btn_halfvideo_emotions_angry; // 怒
                break;
            case 4:
                if (activity instanceof GalleryActivity)
                    drawableID = R.drawable.btn_expression_love_default; // 心
                else
                    drawableID = R.drawable.btn_halfvideo_emotions_love; // 心
                break;
            case 5:
                if (activity instanceof GalleryActivity)
                    drawableID = R.drawable.btn_expression_helpless_default; // 汗
                else
                    drawableID = R.drawable.btn_halfvideo_emotions_han; // 汗
                break;
            case 6:
                if (activity instanceof GalleryActivity)
                    drawableID = R.drawable.btn_expression_cry_default; // 哭
                else
                    drawableID = R.drawable.btn_halfvideo_emotions_ku; // 哭
                break;
            case 7:
                if (activity instanceof GalleryActivity)
                    drawableID = R.drawable.btn_expression_disgorge_default; // 吐
                else
                    drawableID = R.drawable.btn_halfvideo_emotions_tu; // 吐
                break;
            case 8:
                if (activity instanceof GalleryActivity)
                    drawableID = R.drawable.btn_expression_shocked_default; // 惊
                else
                    drawableID = R.drawable.btn_expression_shocked_onclick; // 惊
                break;
            default:
                drawableID = type;
        }
        Drawable emotionsDrawble = activity.getResources().getDrawable(drawableID);
        // The image is a square 17 sp on each side, converted to pixels for this device.
        int size = Public.sp2px(activity, 17);
        emotionsDrawble.setBounds(0, 0, size, size);// 需要处理高度宽度比例
        ImageSpan span = new ImageSpan(emotionsDrawble, ImageSpan.ALIGN_BOTTOM);
        // The span covers the token's own characters, so the underlying text still contains the
        // token while the image is drawn in its place, aligned to the text bottom.
        SpannableString spanString = new SpannableString(emotions);
        spanString.setSpan(span, 0, emotions.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        t.append(spanString);
    }

    /**
     * isLoadmore is true while the server's totalCount exceeds the number of comments loaded so
     * far.
     */
    public interface OnGetDataslistener {
        void loadMore(boolean isLoadmore);
    }
}
