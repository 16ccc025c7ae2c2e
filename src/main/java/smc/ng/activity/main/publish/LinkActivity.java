/*
 * Lets a logged-in user paste a share link, preview the video it resolves to, and publish it with
 * a description and a category. The preview button sends the link to a parsing service through
 * parseLink. A successful reply is stored in shareVideoInfo, which the player reads as its data
 * source and which addContent later reads for the name, source page and cover. One Handler shows
 * the failure toasts and drives a seek-bar refresh loop, and its two failure codes also act as
 * 20-second timeouts for the network calls. The category grid fills asynchronously once its
 * adapter is built, and publishing needs both a parsed link and a loaded category list.
 */
package smc.ng.activity.main.publish;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.Listener;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.network.QLHttpPost;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;
import com.ng.custom.util.network.SMCHttpPost;
import com.ng.custom.view.gesture.GestureScrollView;
import com.ng.custom.view.gridview.TableView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

import smc.ng.activity.main.mediaself.home.MediaSelfHomeActivity;
import smc.ng.data.Public;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.MediaSelfClassify;
import smc.ng.data.pojo.ShareVideoInfo;
import smc.ng.player.VideoPlayer;
import smc.ng.player.VitamioMediaPlayer;
import smc.ng.player.concise.MediaGestureListener;
import smc.ng.player.concise.VideoPlayerPortrait;
import smc.ng.yuetv.a.R;

public class LinkActivity extends Activity {

    /**
     * These values are used only as Handler message codes. Each is posted on an explicit failure
     * and also as a delayed timeout, and the matching reply callback removes the queued timeout.
     */
    private final int PARSE_LINK_FAILS = 404;
    private final int PUBLISH_LINK_FAILS = 505;

    /**
     * Created in initVideoPlayer during onCreate. onResume, onPause and onDestroy dereference it
     * without a null check, so it must exist before any of them runs.
     */
    private VideoPlayer videoPlayer;
    private VideoPlayerPortrait videoPlayerPortrait;

    private EditText linkPath;
    private EditText linkDescribe;
    private View screenParent;
    private SurfaceView screen;

    /**
     * Holds the result of the last successful parse and stays null until a preview succeeds. The
     * player's data-source callback and addContent both read it, and its isOk() gates the publish
     * button.
     */
    private ShareVideoInfo shareVideoInfo;
    /**
     * True between the player's onPlay and onPause callbacks. Message 3 re-posts itself only while
     * this is set.
     */
    private boolean advance;
    /**
     * One tenth of the screen width, used for the header height and for each category cell's
     * height. A 1080-pixel-wide screen gives 108.
     */
    private int viewHeight;
    private ClassifyAdapter classifyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_publish_link);

        int screenWidth = Public.getScreenWidthPixels(this);

        viewHeight = screenWidth / 10;

        {
            View header = findViewById(R.id.top);

            header.setPadding(35, 0, 35, 0);

            header.getLayoutParams().height = viewHeight;

            View closeBtn = header.findViewById(R.id.btn_close);
            closeBtn.setOnClickListener(onClickListener);
            RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) closeBtn.getLayoutParams();

            // The close button is a square of screenWidth / 25 with integer division, so 1080
            // gives 43 by 43.
            rp.width = screenWidth / 25;
            rp.height = rp.width;

            TextView title = (TextView) header.findViewById(R.id.title);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
            title.setText("链接");

            TextView btnPublish = (TextView) header.findViewById(R.id.btn_publish);
            btnPublish.setOnClickListener(onClickListener);
            btnPublish.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26px);
            btnPublish.setText("发表");
            rp = (RelativeLayout.LayoutParams) btnPublish.getLayoutParams();

            // The publish button's height is screenWidth / 15 and its width is 2.5 times that, so
            // 1080 gives 72 by 180.
            rp.height = screenWidth / 15;
            rp.width = (int) (rp.height * 2.5);
        }

        {
            linkPath = (EditText) findViewById(R.id.link_path);

            linkPath.setHint("输入或粘贴一个网址");

            linkPath.setPadding(35, 35, 35, 35);

            linkPath.setSingleLine();

            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

            // Prefills the URL field from the clipboard. Every item is coerced to text and
            // concatenated, and the result is used only when it begins with "http", which also
            // matches "https". An empty clipboard, or one holding other text, leaves the field
            // blank.
            if (clipboard.hasPrimaryClip()) {

                ClipData clipData = clipboard.getPrimaryClip();

                int count = clipData.getItemCount();

                StringBuilder sb = new StringBuilder();

                for (int i = 0; i < count; i++) {

                    CharSequence str = clipData.getItemAt(i).coerceToText(this);

                    sb.append(str);
                }

                if (sb.toString().startsWith("http")) {

                    linkPath.setText(sb);
                }
            }
        }

        {
            linkDescribe = (EditText) findViewById(R.id.link_describe);

            linkDescribe.setHint("输入描述");

            linkDescribe.setPadding(35, 35, 35, 35);
        }

        {
            View divider = findViewById(R.id.divider);

            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) divider.getLayoutParams();

            llp.height = 35;
        }

        {
            View bottom = findViewById(R.id.bottom);

            bottom.setPadding(35, 40, 35, 40);

            {
                TextView classifyText = (TextView) bottom.findViewById(R.id.classify_text);

                classifyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);

                classifyText.setText("分类");

                LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) classifyText.getLayoutParams();

                llp.bottomMargin = 30;
            }

            {
                TableView tableView = (TableView) bottom.findViewById(R.id.classify_list);

                int padding = 30;

                // The grid has four columns with 30-pixel gaps. A tap only moves the highlight;
                // the chosen index is read later by addContent.
                tableView.setNumColumns(4);
                tableView.setHorizontalSpacing(padding);
                tableView.setVerticalSpacing(padding);

                // Constructing the adapter starts the category request, so the grid is empty at
                // first and fills when the reply arrives.
                classifyAdapter = new ClassifyAdapter();

                tableView.setAdapter(classifyAdapter);

                tableView.setOnItemClickListener(new TableView.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, final int position) {

                        classifyAdapter.currentPosition = position;

                        classifyAdapter.notifyDataSetChanged();
                    }
                });
            }

            {
                TextView supportText = (TextView) bottom.findViewById(R.id.support_text);

                supportText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26px);

                supportText.setText("支持哔哩哔哩，秒拍，趣拍视频链接");

                LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) supportText.getLayoutParams();

                llp.setMargins(0, 60, 0, 40);
            }

            {
                ImageView preview = (ImageView) bottom.findViewById(R.id.btn_preview);

                preview.setOnClickListener(onClickListener);

                LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) preview.getLayoutParams();

                // The preview button is a fifth of the screen width, with height 0.3125 times that
                // width. On 1080 this gives 216 by 67 after the int cast.
                llp.width = screenWidth / 5;

                llp.height = (int) (llp.width * 0.3125);

                llp.bottomMargin = 40;
            }

            // Creates videoPlayer, which the lifecycle methods below call directly, so this call
            // has to stay inside onCreate.
            initVideoPlayer(screenWidth, bottom);
        }
    }

    @Override
    protected void onResume() {

        // Resumes playback on return only when the player is active and the user did not pause it,
        // so a user pause survives leaving and reopening the screen.
        if (videoPlayer.isActivity()) {

            if (!videoPlayer.isUserPause()) {

                videoPlayer.onPlay();
            }
        }

        super.onResume();
    }

    @Override
    protected void onPause() {

        // Pauses only a playing player, so onResume can later tell a lifecycle pause from a user
        // pause through isUserPause.
        if (videoPlayer.isPlaying()) {

            videoPlayer.onPause();
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {

        videoPlayer.onDestroy();

        super.onDestroy();
    }

    private void initVideoPlayer(int screenWidth, View bottom) {

        // These callbacks connect the media player to this screen: the SurfaceView display, the
        // prepared listener, the shared shareVideoInfo URL and the play/pause icon.
        videoPlayer = new VideoPlayer(this, new VideoPlayer.OnVideoPlayerListener() {

            @Override
            public void onCreate(VitamioMediaPlayer mediaPlayer) {

                // Sends a pause command to the music service through a broadcast before this
                // player takes over.
                Intent intent = new Intent("com.android.music.musicservicecommand");
                intent.putExtra("command", "pause");// pause为固定写法，暂停播放
                sendBroadcast(intent);

                mediaPlayer.setOnPreparedListener(onPreparedListener);

                // Reads the screen field when the callback runs rather than when the listener is
                // built, because screen is assigned further down in this method.
                mediaPlayer.setDisplay(screen.getHolder());
            }

            @Override
            public void onSetDataSource(VitamioMediaPlayer mediaPlayer) {

                // Skips setDataSource when isPlayingDataSource already reports this URL. If
                // setting the source throws, the error is logged and the parse-failure toast is
                // shown through the handler.
                if (!mediaPlayer.isPlayingDataSource(shareVideoInfo.getSourceUrl())) {

                    try {

                        mediaPlayer.setDataSource(shareVideoInfo.getSourceUrl());

                    } catch (Exception e) {
                        e.printStackTrace();

                        handler.sendEmptyMessage(PARSE_LINK_FAILS);
                    }
                }
            }

            @Override
            public void onSwitchScreen(VitamioMediaPlayer mediaPlayer) {

            }

            @Override
            public void onPlay() {

                // Starts the progress loop: message 3 refreshes the seek bar every 500 ms for as
                // long as advance stays true.
                advance = true;

                handler.sendEmptyMessage(3);

                videoPlayerPortrait.getBtnPlay().setImageResource(R.drawable.btn_media_pause);
            }

            @Override
            public void onPause() {

                advance = false;

                // Removing the queued tick stops the loop at once. Clearing advance alone would
                // still let one pending tick run before the loop ends.
                handler.removeMessages(3);

                videoPlayerPortrait.getBtnPlay().setImageResource(R.drawable.btn_media_play);
            }

            @Override
            public void onReset() {

            }

            @Override
            public void onScreen() {

            }

            @Override
            public void onBarrage() {

            }

            @Override
            public void onListen() {

            }

            @Override
            public void onRelease() {

            }

            @Override
            public void onReleaseBefore() {

            }
        });

        screenParent = bottom.findViewById(R.id.screen_parent);

        // The preview area is 0.5625 of the screen width tall, a 16:9 box; 1080 gives 607 after
        // truncation.
        screenParent.getLayoutParams().height = (int) (screenWidth * 0.5625);

        {
            GestureScrollView scrollView = (GestureScrollView) findViewById(R.id.scroll_view);

            scrollView.addGesturesView(screenParent);
        }

        screen = (SurfaceView) bottom.findViewById(R.id.screen);

        {
            // surfaceCreated hands the new holder to the player whenever the surface is recreated,
            // for example after returning from the background, but only while the player is
            // active.
            screen.getHolder().setFormat(PixelFormat.RGBA_8888);

            screen.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {

                }

                @Override
                public void surfaceCreated(SurfaceHolder holder) {

                    if (videoPlayer.isActivity()) {

                        videoPlayer.setDisplay(holder);
                    }
                }
            });
        }

        TextView seekTime = (TextView) bottom.findViewById(R.id.seek_time);
        {
            seekTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
        }

        {

            videoPlayerPortrait = new VideoPlayerPortrait(videoPlayer, bottom.findViewById(R.id.video_player_portrait), seekTime);

            // The seek bar stays hidden until onPrepared shows it for a prepared source.
            videoPlayerPortrait.hideSeekBar();
        }

        {
            // Touches on the preview area go to the gesture listener, which shares this player,
            // controller and seekTime label.
            screenParent.setOnTouchListener(new MediaGestureListener(this, videoPlayer, videoPlayerPortrait, null, seekTime).getOnTouchListener());
        }
    }

    /**
     * Runs once the data source is prepared. It sizes the surface buffer to the video's own width
     * and height, shows the seek bar and starts playback.
     */
    private final VitamioMediaPlayer.OnPreparedListener onPreparedListener = new VitamioMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(VitamioMediaPlayer mediaPlayer) {

            screen.getHolder().setFixedSize(videoPlayer.getVideoWidth(), videoPlayer.getVideoHeight());

            videoPlayerPortrait.showSeekBar(true);

            mediaPlayer.start();
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int viewId = v.getId();

            switch (viewId) {

                case R.id.btn_close:

                    finish();

                    break;

                // Parses the typed link. On success it stores the result, starts playback and
                // reveals the preview area; otherwise it shows the parse-failure toast.
                case R.id.btn_preview:

                    parseLink(linkPath.getText().toString(), new Listener<Boolean, ShareVideoInfo>() {
                        @Override
                        public void onCallBack(Boolean isOk, ShareVideoInfo shareVideoInfo) {

                            if (isOk) {

                                Log.i("信息", "path = " + shareVideoInfo.getSourceUrl());
                                Log.i("信息", "path = " + shareVideoInfo.getCover());

                                LinkActivity.this.shareVideoInfo = shareVideoInfo;

                                videoPlayer.playOrPause(false);

                                screenParent.setVisibility(View.VISIBLE);

                            } else {

                                Toast.makeText(LinkActivity.this, "很抱歉，无法解析该链接...", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    break;

                case R.id.btn_publish:

                    // Publishing does nothing until a preview has produced a shareVideoInfo whose
                    // isOk() is true.
                    if (shareVideoInfo != null && shareVideoInfo.isOk()) {

                        String disText = linkDescribe.getText().toString();
                        String disTextTrim = disText.trim();
                        // The 1 to 140 limit counts the raw text, surrounding whitespace included.
                        // So 140 spaces plus a word fails the length check, while a single space
                        // passes it and is then rejected as blank because s reaches length 1.
                        int length = disText.length();

                        if (length >= 1 && length <= 140) {
                            // skip leading non-breaking spaces
                            int s = 0;
                            while (s < length) {
                                char c = disText.charAt(s);
                                // 160 is the no-break space (U+00A0). String.trim() does not
                                // remove it, so text mixing these with spaces is caught here.
                                if (c == 160 || c <= ' ') {
                                    s++;
                                } else {
                                    break;
                                }
                            }

                            // The first test rejects text that is only no-break spaces and spaces.
                            // The second rejects text that is only characters trim() removes.
                            if (s == length || disTextTrim.length() == 0) {
                                Toast.makeText(LinkActivity.this, "不能发送空白信息！", Toast.LENGTH_SHORT).show();

                                break;
                            }

                            // A non-null return is treated as the matched word; it blocks
                            // publishing and is quoted in the toast.
                            String word = Public.checkSensitiveWord(LinkActivity.this, disText);

                            if (word != null) {
                                Toast.makeText(LinkActivity.this, "您所输入的内容含敏感字\"" + word + "\"请修改", Toast.LENGTH_SHORT).show();
                                break;
                            } else {

                                addContent();
                            }

                        } else {
                            Toast.makeText(LinkActivity.this, "发表评论限制字数1~140！", Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }

                    break;
            }
        }
    };

    /**
     * Asks the parsing service to resolve the share link, passed URI-encoded as a query parameter.
     * The listener receives true only when the reply parses to a ShareVideoInfo whose isOk() is
     * true; a null reply, empty body or bad result all end in the false branch. With no listener,
     * failures go straight to the handler's toast.
     */
    private void parseLink(String shareUrl, final Listener<Boolean, ShareVideoInfo> listener) {

        final QLHttpUtil httpPost = new QLHttpPost(this);

        httpPost.setName("解析链接");

        httpPost.setUseCache(false);

        // 设置连网超时时间...
        httpPost.setConnectionTimeOut(20 * 1000);
        httpPost.setUrl("http://fx.share-parser.example:8080/actualSnatch/getShareVideo?shareURL=" + Uri.encode(shareUrl));

        httpPost.startConnection(new QLHttpResult() {
            @Override
            public void reply(QLHttpReply reply) {

                // Cancels the queued timeout first, so a reply that arrives within 20 seconds
                // suppresses the timeout toast.
                handler.removeMessages(PARSE_LINK_FAILS);

                if (reply != null) {

                    String jsonStr = reply.getReplyMsgAsString();

                    if (!TextUtils.isEmpty(jsonStr)) {

                        ShareVideoInfo shareVideoInfo = Public.getGson().fromJson(jsonStr, ShareVideoInfo.class);

                        if (listener != null) {

                            if (shareVideoInfo != null && shareVideoInfo.isOk()) {

                                listener.onCallBack(true, shareVideoInfo);

                                return;
                            }
                        }
                    }
                }

                if (listener != null) {
                    listener.onCallBack(false, null);
                } else {
                    handler.sendEmptyMessage(PARSE_LINK_FAILS);
                }
            }
        });

        // Posted after the request starts; the reply callback removes it if it is still queued.
        handler.sendEmptyMessageDelayed(PARSE_LINK_FAILS, 20 * 1000);
    }

    /**
     * Posts the parsed video and the chosen category for the logged-in user. getLoginedUserInfo()
     * is dereferenced directly, so a user must be logged in. A reply whose parameterMap.result
     * equals "success" opens MediaSelfHomeActivity for this user with upload set; any other reply,
     * or the 20-second timeout, shows the publish-failure toast.
     */
    private void addContent() {

        final int userId = UserManager.getInstance().getLoginedUserInfo().getId();

        HashMap<String, Object> param = new HashMap<>();

        param.put("userId", userId);

        param.put("name", shareVideoInfo.getName());

        // The description is sent untrimmed, exactly as typed and as validated above.
        param.put("description", linkDescribe.getText().toString());

        param.put("type", 1113);

        // Requires the category list to be loaded. currentPosition starts at 0, so the first
        // category is chosen by default; an empty list shows the failure toast instead.
        if (classifyAdapter.classifys.isEmpty()) {

            handler.sendEmptyMessage(PUBLISH_LINK_FAILS);

            return;
        }

        param.put("category", classifyAdapter.classifys.get(classifyAdapter.currentPosition).getId());

        // sourceUrl is sent from getOwnerUrl(), not from the getSourceUrl() the preview player
        // uses.
        param.put("sourceUrl", shareVideoInfo.getOwnerUrl());

        param.put("imgPath", shareVideoInfo.getCover());

        final QLHttpUtil httpPost = new SMCHttpPost(LinkActivity.this);

        httpPost.setUrl(Public._getUrl("/topic-service/original/addOgiInfo.to?portal=2"));

        httpPost.setEntity(param);

        httpPost.setConnectionTimeOut(20 * 1000);

        httpPost.setUseCache(false);

        httpPost.startConnection(new QLHttpResult() {
            @Override
            public void reply(QLHttpReply reply) {

                handler.removeMessages(PUBLISH_LINK_FAILS);

                JSONObject rst = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());

                if (rst != null) {

                    JSONObject parameterMap = QLJsonUtil.doJSONObject(rst.get("parameterMap"));

                    if (parameterMap != null) {

                        // The "" default means a missing or non-string result never equals
                        // "success" and falls through to the failure toast.
                        if ("success".equals(QLJsonUtil.doString(parameterMap.get("result"), ""))) {

                            Intent intent = new Intent(LinkActivity.this, MediaSelfHomeActivity.class);

                            intent.putExtra("visitor", false);

                            intent.putExtra("media_self_id", userId);

                            intent.putExtra("upload", true);

                            startActivity(intent);

                            return;
                        }
                    }
                }

                handler.sendEmptyMessage(PUBLISH_LINK_FAILS);
            }
        });

        handler.sendEmptyMessageDelayed(PUBLISH_LINK_FAILS, 20 * 1000);
    }

    /**
     * Created with the no-argument constructor while the activity is constructed, so it runs on
     * the main thread. That is where the toasts and seek-bar updates below take place.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case PARSE_LINK_FAILS:
                    Toast.makeText(LinkActivity.this, "很抱歉，无法解析该链接...", Toast.LENGTH_SHORT).show();
                    break;

                case PUBLISH_LINK_FAILS:
                    Toast.makeText(LinkActivity.this, "发表链接失败，请稍后再试...", Toast.LENGTH_SHORT).show();
                    break;

                // The progress tick refreshes the seek bar only while the player is active and
                // playing, then reschedules itself 500 ms later as long as advance is true. A
                // paused but active player therefore keeps ticking until onPause clears advance.
                case 3:

                    if (videoPlayer.isActivity()) {

                        if (videoPlayer.isPlaying()) {

                            videoPlayerPortrait.setProgress();
                        }
                    }

                    if (advance) sendEmptyMessageDelayed(3, 500);
                    break;
            }
        }
    };

    /**
     * Backs the category grid. classifys is replaced wholesale by the server reply, and
     * currentPosition is the highlighted index that addContent reads.
     */
    private class ClassifyAdapter extends BaseAdapter {

        private List<MediaSelfClassify> classifys = new ArrayList<>();
        private int currentPosition;

        ClassifyAdapter() {

            getClassify();
        }

        private void getClassify() {

            final QLHttpUtil httpPost = new SMCHttpGet(LinkActivity.this);

            httpPost.setUrl(Public._getUrl("/topic-service/original/getContentCategoryList.to?portal=2"));

            httpPost.startConnection(new QLHttpResult() {
                @Override
                public void reply(QLHttpReply reply) {

                    // A non-null body that fails to parse leaves the previous list, which is empty
                    // at first, in place.
                    if (reply.getReplyMsgAsString() != null) {

                        JSONObject jsonObject = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());

                        if (jsonObject != null) {

                            // Reads the list from the "jsonObject" key as a JSON array string. A
                            // missing key falls back to "[]", which gives an empty list.
                            String jsonListStr = QLJsonUtil.doString(jsonObject.get("jsonObject"), "[]");

                            classifys = Public.getGson().fromJson(jsonListStr, new TypeToken<List<MediaSelfClassify>>() {
                            }.getType());

                            notifyDataSetChanged();
                        }
                    }
                }
            });
        }

        @Override
        public int getCount() {
            return classifys.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the index rather than the category; callers read classifys directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;

            // Each cell is a plain TextView built once and reused through convertView. Its height
            // is viewHeight, so every row matches the header height.
            if (view == null) {

                TextView textView = new TextView(LinkActivity.this);

                view = textView;

                textView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, viewHeight));

                textView.setGravity(Gravity.CENTER);

                textView.setMaxLines(1);

                textView.setEllipsize(TextUtils.TruncateAt.END);

                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
            }

            // The selected cell gets dark text and the pressed background, and the others get grey
            // text and the default one. Because a tap calls notifyDataSetChanged, every cell is
            // redrawn and only one stays highlighted.
            if (currentPosition == position) {

                ((TextView) view).setTextColor(Color.rgb(51, 51, 51));

                view.setBackgroundResource(R.drawable.shape_item_publish_link_classify_press);

            } else {

                ((TextView) view).setTextColor(Color.rgb(154, 154, 154));

                view.setBackgroundResource(R.drawable.shape_item_publish_link_classify_default);
            }

            ((TextView) view).setText(classifys.get(position).getName());

            return view;
        }
    }
}
