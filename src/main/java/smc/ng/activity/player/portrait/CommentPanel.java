/*
 * Builds and drives the comment section of the portrait player: a header, a compose prompt, a list
 * of comments and a load-more footer. The comment list itself lives in the CommentData of the
 * activity's current VideoInfo. CommentAdapter and each row's ReplyAdapter read that list by
 * position every time they bind or handle a click, so positions kept in view tags and in
 * selectedReply must still match the list when used. Login state is a UserInfo snapshot cached in
 * the adapter. Clicks send the user to CommentEditActivity, CommentReplyActivity or
 * MyLoginActivity depending on that snapshot. The activity's results come back through
 * loadCommentPortrait and updateCommentReply.
 */
package smc.ng.activity.player.portrait;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.util.Listener;
import com.ng.custom.view.listview.LinearLayoutForListView;

import java.util.HashMap;

import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.activity.player.data.CommentData;
import smc.ng.activity.player.data.VideoInfo;
import smc.ng.data.Public;
import smc.ng.data.Publics;
import smc.ng.data.manager.PraiseManager;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.AlbumItem;
import smc.ng.data.pojo.CommentInfo;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.activity.MyLoginActivity;
import smc.ng.fristvideo.views.CircularImage;
import smc.ng.yuetv.a.R;

/**
 * Holds the section's views and adapters but owns no comment data; every read and write goes
 * through activity.getVideoInfo().getCommentData().
 */
public class CommentPanel {
    /**
     * Supplies the VideoInfo, the player's comment draft and the context that starts every
     * follow-up screen.
     */
    private VideoPlayerActivity activity;
    private View commentPanel;
    private TextView commentPanelText;
    private CircularImage commentPortrait;
    private LinearLayoutForListView commentList;
    /**
     * Besides rendering rows, the adapter carries the cached login user and the span builders that
     * ReplyAdapter borrows.
     */
    private CommentAdapter adapter;
    private TextView btnLoadMore;
    private TextView mobileEdit;

    public CommentPanel(VideoPlayerActivity activity, View contentView) {
        this.activity = activity;
        initView(contentView);
    }

    private void initView(View contentView) {
        // The adapter is created first because its headerSide sizes the portrait and the compose
        // box below.
        adapter = new CommentAdapter();

        // The cast assumes the panel sits in a LinearLayout; all margins and paddings in this
        // class are raw pixel values.
        commentPanel = contentView.findViewById(R.id.comment_panel);
        ((LinearLayout.LayoutParams) commentPanel.getLayoutParams()).topMargin =
                20;

        commentPanelText = (TextView) commentPanel
                .findViewById(R.id.comment_panel_text);
        commentPanelText.setPadding(20, 30, 0, 40);
        commentPanelText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                Public.textSize_34px);
        commentPanelText.setText("评论");

        commentPortrait = (CircularImage) contentView.findViewById(R.id.comment_portrait);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) commentPortrait
                .getLayoutParams();
        // headerSide is one twelfth of the screen width, e.g. 1080 px wide gives a 90 px square
        // portrait.
        layoutParams.width = adapter.headerSide;
        layoutParams.height = adapter.headerSide;
        layoutParams.setMargins(20, 0, 20, 0);

        mobileEdit = (TextView) commentPanel.findViewById(R.id.mobile_edit);
        mobileEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                Public.textSize_28px);
        mobileEdit.setText("发表你的感想吧");
        mobileEdit.setPadding(20, 0, 0, 0);
        layoutParams = (RelativeLayout.LayoutParams) mobileEdit.getLayoutParams();
        // The compose box takes the portrait's height so the two sit on one line.
        layoutParams.height = adapter.headerSide;
        layoutParams.setMargins(0, 0, 20, 20);
        // Shares the outer listener with the load-more footer; it tells them apart by view id.
        mobileEdit.setOnClickListener(onClickListener);

        commentList = (LinearLayoutForListView) commentPanel
                .findViewById(R.id.comment_list);
        commentList.setAdapter(adapter);
        // Tapping anywhere on a comment row opens a reply to it, just as that row's comment button
        // does.
        commentList
                .setOnItemClickListener(new LinearLayoutForListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        sendCommentReply(adapter.userInfo, adapter.getItem(position));
                    }
                });

        btnLoadMore = (TextView) commentPanel.findViewById(R.id.comment_load_more);
        btnLoadMore.setPadding(0, 20, 0, 20);
        btnLoadMore.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                Public.textSize_26px);
        btnLoadMore.setText("努力加载中");
        btnLoadMore.setOnClickListener(onClickListener);
        // Every page load of CommentData ends in this callback, which rebinds the list and sets
        // the footer text.
        activity.getVideoInfo().getCommentData()
                .setOnLoadDataListener(new CommentData.OnLoadDataListener() {
                    @Override
                    public void loadData(boolean hasNoMore, boolean isEmpty) {
                        adapter.notifyDataSetChanged();
                        if (hasNoMore) {
                            btnLoadMore.setText("木有更多了");
                        } else {
                            btnLoadMore.setText("更多10条评论");
                        }
                        // Checked last so the empty-list text overrides whichever of the two texts
                        // was set above.
                        if (isEmpty) {
                            btnLoadMore.setText("呀，沙发还空着，速度抢占吧");
                        }
                    }
                });
    }

    /**
     * Called for a newly shown video; it reloads the first page, and the footer text follows from
     * the load listener.
     */
    public void updateVideoInfo() {
        mobileEdit.setText("说点儿什么吧");
        activity.getVideoInfo().getCommentData().loadData(activity);
    }

    public void visitCommentPanel(ScrollView scrollView) {
        // Uses the panel's top within its parent as the scroll target.
        scrollView.smoothScrollTo(0, commentPanel.getTop());
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Declared outside the switch so every branch below can fill it before the CommentInfo
            // is built.
            String coverUrl = null;
            switch (v.getId()) {
                case R.id.comment_load_more:
                    // Appends the next page; the load listener then refreshes the rows and footer.
                    activity.getVideoInfo().getCommentData().loadMore(activity);
                    break;
                case R.id.mobile_edit:
                    // Relies on the cached login snapshot, which only loadCommentPortrait and the
                    // constructor set.
                    if (adapter.userInfo != null) {
                        activity.setCommentMode(true);
                        Intent intent = new Intent(activity, CommentEditActivity.class);
                        intent.putExtra("draft",
                                activity.getVideoPlayer().getCommentDraft());
                        // false marks a new top-level comment, in contrast to sendCommentReply,
                        // which passes true.
                        intent.putExtra("comment_reply", false);
                        int id = 0;
                        int type = 0;
                        String title = null;
                        VideoInfo videoInfo = activity.getVideoInfo();
                        // Demand type 17 takes its title and cover from the media-self demand info
                        // whatever the video type.
                        if(videoInfo.getDemandType()== 17){
                            id = videoInfo.getVideoId();
                            type = videoInfo.getVideoType();
                            title = videoInfo.getMediaSelfDemandInfo().getContentInfo().getName();
                            coverUrl = videoInfo.getMediaSelfDemandInfo().getHorizontalPic();
                        }else {
                            // A missing info object in any getter chain throws here. The catch
                            // shows a toast and breaks out of the mobile_edit case, so the editor
                            // is not started. A video type not listed leaves id and type at 0 and
                            // title and cover null, and the editor still opens.
                            try {
                                switch (activity.getVideoInfo().getVideoType()) {
                                    case 1:
                                    case 2:
                                    case 1113:
                                        id = videoInfo.getVideoId();
                                        type = videoInfo.getVideoType();
                                        title = videoInfo.getMediaSelfDemandInfo().getContentInfo().getName();
                                        coverUrl = videoInfo.getMediaSelfDemandInfo().getHorizontalPic();

                                        break;
                                    case 3:
                                    case 115:
                                        // These types describe the item currently playing in the
                                        // series rather than the VideoInfo itself.
                                        AlbumItem albumItem = activity.getVideoInfo().getSeriesData().getPlayingAlbumItem();
                                        id = albumItem.getId();
                                        type = albumItem.getType();
                                        title = albumItem.getName();
                                        coverUrl = albumItem.getCover();
                                        break;
                                    case 111:
                                        id = videoInfo.getVideoId();
                                        type = videoInfo.getVideoType();
                                        title = videoInfo.getDemandInfo().getContentInfo().getName();
                                        coverUrl = videoInfo.getDemandInfo().getHorizontalPic();
                                        break;
                                    case 112:
                                        id = videoInfo.getVideoId();
                                        type = videoInfo.getVideoType();
                                        title = videoInfo.getAudioInfo().getName();
                                        coverUrl = videoInfo.getAudioInfo().getCover();
                                        break;
                                    case 4:
                                        //频道
                                        id = videoInfo.getVideoId();
                                        type = videoInfo.getVideoType();
                                        title = videoInfo.getChannelInfo().getChannelName();
                                        coverUrl = videoInfo.getChannelInfo().getChannelLogo();
                                        break;
                                }
                            } catch (Exception e) {
                                Toast.makeText(activity,
                                        "系统繁忙中，请稍后再试...", Toast.LENGTH_SHORT).show();
                                break;
                            }
                        }

                        intent.putExtra("demandType",videoInfo.getDemandType());
                        // The target is sent as Gson JSON, alongside the raw video fields sent as
                        // separate extras.
                        intent.putExtra("comment_info", Public.getGson().toJson(new CommentInfo(id, type, title,coverUrl)));
                        intent.putExtra("videoType", videoInfo.getVideoType());
                        intent.putExtra("videoId", videoInfo.getVideoId());
                        intent.putExtra("sectionId", videoInfo.getSectionId());

                        // All editor and reply screens here use request code 1, so the activity
                        // cannot tell them apart by code alone.
                        activity.startActivityForResult(intent, 1);
                        activity.overridePendingTransition(R.anim.alpha_in, 0);
                    } else {
                        Toast.makeText(activity, "请登录后使用评论功能",
                                Toast.LENGTH_SHORT).show();
                        activity.startActivity(new Intent(
                                activity, MyLoginActivity.class));
                    }
                    break;
            }
        }
    };

    /**
     * Renders one comment per row and handles each row's reply, praise and delete buttons. Its
     * item list is CommentData's list, read live.
     */
    private class CommentAdapter extends BaseAdapter {
        /**
         * Position of the comment whose full reply screen was last opened; updateCommentReply
         * replaces that entry. It starts at 0.
         */
        private int selectedReply;
        private int headerSide;
        /**
         * Four percent of screen width, e.g. 1080 px gives 43.2, cut to 43 wherever it is cast to
         * int.
         */
        private double iconSide;
        /**
         * Reused for every reply line to build the colored "name:" prefix; cleared before each
         * use.
         */
        private SpannableStringBuilder name;
        private SpannableStringBuilder reply;
        private UserInfo userInfo;

        public CommentAdapter() {
            int screenWidth = Public.getScreenWidthPixels(activity);
            headerSide = screenWidth / 12;
            iconSide = screenWidth * 0.04;
            name = new SpannableStringBuilder();
            reply = new SpannableStringBuilder();
            // Login snapshot taken once at construction; it goes stale after a login until
            // loadCommentPortrait refreshes it.
            userInfo = UserManager.getInstance().getLoginedUserInfo();
        }

        @Override
        public int getCount() {
            // Read on each call so the count follows CommentData after loadData or loadMore.
            return activity.getVideoInfo().getCommentData().getDatas().size();
        }

        @Override
        public CommentInfo getItem(int position) {
            return activity.getVideoInfo().getCommentData().getDatas()
                    .get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Fixed sizing is done once per inflated row. Each bind after that only resets the
         * content, so anything set conditionally below must be set in both branches.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HashMap<String, View> viewHolder;
            if (convertView != null) {
                // The tag is the String-keyed view map stored at inflation; a recycled view
                // without it is inflated again.
                viewHolder = (HashMap<String, View>) convertView.getTag();
            } else {
                viewHolder = null;
            }
            if (viewHolder == null) {
                convertView = View.inflate(activity, R.layout.item_comment,
                        null);
                convertView.setPadding(20, 30, 0, 0);
                View userPortrait = convertView.findViewById(R.id.user_portrait);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) userPortrait
                        .getLayoutParams();
                layoutParams.width = headerSide;
                layoutParams.height = headerSide;
                layoutParams.rightMargin = 20;

                TextView userName = (TextView) convertView.findViewById(R.id.user_name);
                userName.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                        Public.textSize_28px);

                TextView createTime = (TextView) convertView
                        .findViewById(R.id.create_time);
                createTime.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                        Public.textSize_22px);

                View btnComment = convertView.findViewById(R.id.btn_comment);
                btnComment.setOnClickListener(onClickListener);
                layoutParams = (RelativeLayout.LayoutParams) btnComment.getLayoutParams();
                layoutParams.width = (int) iconSide;
                layoutParams.height = headerSide;
                layoutParams.rightMargin = 60;

                TextView btnPraise = (TextView) convertView
                        .findViewById(R.id.btn_praise);
                btnPraise.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                        Public.textSize_26px);
                btnPraise.setCompoundDrawablePadding(10);
                btnPraise.setOnClickListener(onClickListener);
                btnPraise.getLayoutParams().height = headerSide;
                layoutParams = (RelativeLayout.LayoutParams) btnPraise.getLayoutParams();
                layoutParams.setMargins(50, 0, 50, 0);

                View btnDelete = convertView.findViewById(R.id.btn_delete);
                btnDelete.setOnClickListener(onClickListener);
                btnDelete.getLayoutParams().width = (int) iconSide;
                btnDelete.getLayoutParams().height = headerSide;

                TextView commentContent = (TextView) convertView
                        .findViewById(R.id.comment_content);
                commentContent.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                        Public.textSize_34px);
                layoutParams = (RelativeLayout.LayoutParams) commentContent
                        .getLayoutParams();
                layoutParams.setMargins(0, 20, 30, 0);

                // Each row owns one ReplyAdapter, re-pointed at the bound comment through
                // setCommentInfo on every bind.
                LinearLayoutForListView replyList = (LinearLayoutForListView) convertView
                        .findViewById(R.id.reply_list);
                replyList.setPadding(20, 20, 20, 26);
                replyList.setAdapter(new ReplyAdapter());
                layoutParams = (RelativeLayout.LayoutParams) replyList.getLayoutParams();
                layoutParams.setMargins(0, 30, 20, 0);

                ((RelativeLayout.LayoutParams) convertView.findViewById(R.id.divider).getLayoutParams())
                        .topMargin = 40;

                // Views are looked up by these string keys on every bind, so a key must match
                // exactly between put and get.
                viewHolder = new HashMap<>();
                viewHolder.put("userPortrait", userPortrait);
                viewHolder.put("userName", userName);
                viewHolder.put("createTime", createTime);
                viewHolder.put("btnComment", btnComment);
                viewHolder.put("btnPraise", btnPraise);
                viewHolder.put("btnDelete", btnDelete);
                viewHolder.put("commentContent", commentContent);
                viewHolder.put("replyList", replyList);

                convertView.setTag(viewHolder);
            }

            CommentInfo commentInfo = activity.getVideoInfo().getCommentData()
                    .getDatas().get(position);
            CircularImage userPortrait = (CircularImage) viewHolder.get("userPortrait");
            // Placeholder and cleared image come first so a recycled row never shows the previous
            // user's picture while Glide loads, or when the URL is empty.
            userPortrait.setBackgroundResource(R.drawable.img_mediaself_portrait);
            userPortrait.setImageDrawable(null);
            if (!TextUtils.isEmpty(commentInfo.getUserImg())) {
                Publics.glideImage(activity, commentInfo.getUserImg(),
                        R.drawable.img_mediaself_portrait, userPortrait);
            }

            ((TextView) viewHolder.get("userName")).setText(commentInfo
                    .getUserName());
            ((TextView) viewHolder.get("createTime")).setText(Public
                    .getTime(commentInfo.getCreatetime()));

            // The row position rides in each button's tag; the click handler reads it back to find
            // the comment.
            viewHolder.get("btnComment").setTag(position);

            TextView btnPraise = (TextView) viewHolder.get("btnPraise");
            // Praise state is looked up in PraiseManager once per comment object, then cached on
            // it through the query flag.
            if (!commentInfo.isQuery()) {
                commentInfo.setQuery(true);
                commentInfo.setPraise(PraiseManager.getInstance().isPraise(
                        commentInfo.getId(), 101));

            }
            Drawable drawable;
            if (commentInfo.isPraise()) {
                drawable = activity.getResources().getDrawable(
                        R.drawable.btn_praise_pressed);
            } else {
                drawable = activity.getResources().getDrawable(
                        R.drawable.btn_praise_default);
            }
            // The icon is slightly taller than wide, e.g. 43.2 by 44.28, drawn as 43 by 44 px.
            drawable.setBounds(0, 0, (int) iconSide,
                    (int) (iconSide * 1.025));
            btnPraise.setCompoundDrawables(drawable, null, null, null);
            // A count of zero shows no number, only the icon.
            btnPraise.setText(commentInfo.getUpcount() > 0 ? String
                    .valueOf(commentInfo.getUpcount()) : "");
            btnPraise.setTag(position);

            // Delete shows when a user is logged in and the comment's user id or third-party id
            // matches theirs. Each id counts only when positive, so two zero ids never match.
            if (userInfo != null
                    && ((commentInfo.getUserid() > 0 && commentInfo.getUserid() == userInfo
                    .getId()) || (commentInfo.getUserthirdid() > 0 && commentInfo
                    .getUserthirdid() == userInfo.getThirdId()))) {
                View btnDelete = (View) viewHolder.get("btnDelete");
                btnDelete.setVisibility(View.VISIBLE);
                btnDelete.setTag(position);
            } else {
                // INVISIBLE rather than GONE keeps the praise and comment buttons in the same
                // place on every row.
                viewHolder.get("btnDelete").setVisibility(View.INVISIBLE);
            }

            ((TextView) viewHolder.get("commentContent")).setText(commentInfo
                    .getContent());

            // With replies the list wraps its content; without them it collapses to zero height
            // and zero margin instead of being hidden.
            if (commentInfo.getChildren() != null
                    && !commentInfo.getChildren().isEmpty()) {
                LinearLayoutForListView replyList = (LinearLayoutForListView) viewHolder
                        .get("replyList");
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) replyList
                        .getLayoutParams();
                layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                layoutParams.topMargin = 30;
                ((ReplyAdapter) ((LinearLayoutForListView) viewHolder.get("replyList"))
                        .getAdapter()).setCommentInfo(position);
            } else {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder
                        .get("replyList").getLayoutParams();
                layoutParams.height = 0;
                layoutParams.topMargin = 0;
            }
            return convertView;
        }

        /**
         * Handles the three per-row buttons; each carries its row position in the tag from the
         * last bind.
         */
        private View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every button routed here has an Integer position tag, so the lookup is done once
                // before the switch.
                final CommentInfo comment = activity.getVideoInfo().getCommentData().getDatas().get((Integer) v.getTag());
                switch (v.getId()) {
                    case R.id.btn_comment:
                        sendCommentReply(adapter.userInfo, comment);
                        break;
                    case R.id.btn_praise:
                        if (adapter.userInfo != null) {
                            if (comment.isPraise()) {
                                Toast.makeText(activity,
                                        "您已经点过赞啦", Toast.LENGTH_SHORT).show();
                            } else {
                                // Local state, count and icon change at once, before PraiseManager
                                // sends the praise. A second tap then only shows the
                                // already-praised toast.
                                comment.setPraise(true);
                                TextView btnPraise = (TextView) v;
                                comment.setUpcount(comment.getUpcount() + 1);
                                btnPraise.setText(String.valueOf(comment.getUpcount()));
                                Drawable drawable = activity.getResources().getDrawable(R.drawable.btn_praise_pressed);
                                // Same bounds as in getView so the pressed icon matches the
                                // default one in size.
                                drawable.setBounds(0, 0, (int) iconSide, (int) (iconSide * 1.025));
                                btnPraise.setCompoundDrawables(drawable, null, null, null);

                                PraiseManager.getInstance().praiseComment(
                                        activity, comment.getId());
                            }
                        } else {
                            Toast.makeText(activity,
                                    "请登录后使用点赞功能", Toast.LENGTH_SHORT).show();
                            activity.startActivity(new Intent(
                                    activity, MyLoginActivity.class));
                        }
                        break;
                    case R.id.btn_delete:
                        // Deletion runs only after the dialog reports true, and the delete call
                        // reports its own result.
                        Public.showDialog(activity, "是否删除评论？",
                                new Listener<Boolean, Void>() {
                                    @Override
                                    public void onCallBack(Boolean status, Void data) {
                                        if (status) {
                                            Public.deleteComment(activity, comment.getId(),
                                                    new Listener<Boolean, Void>() {
                                                        @Override
                                                        public void onCallBack(Boolean status, Void data) {
                                                            if (status) {
                                                                Toast.makeText(activity,
                                                                        "删除评论成功！", Toast.LENGTH_SHORT).show();
                                                                // On success the first page is reloaded, which
                                                                // rebuilds the rows through the load listener.
                                                                activity.getVideoInfo().getCommentData().loadData(activity);
                                                            } else {
                                                                Toast.makeText(activity,
                                                                        "删除评论失败！", Toast.LENGTH_SHORT).show();
                                                            }
                                                        }
                                                    });
                                        }
                                    }
                                });
                        break;
                }
            }
        };
    }

    /**
     * Shows a comment's replies inside its row: up to three reply lines, then one link to the full
     * reply screen.
     */
    private class ReplyAdapter extends BaseAdapter {

        private CommentInfo commentInfo;
        /**
         * Row position of the bound comment, handed to selectedReply when the link is clicked.
         */
        private int index;

        public void setCommentInfo(int position) {
            index = position;
            // Holds the comment object itself, so a later change to the list needs another
            // setCommentInfo call to show here.
            commentInfo = activity.getVideoInfo().getCommentData()
                    .getDatas().get(position);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Capped at four rows: indices 0 to 2 are replies and index 3 is the link. For
            // example, 2 replies give 2 rows and 7 replies give 4 rows.
            return (commentInfo != null && commentInfo.getChildren() != null && !commentInfo
                    .getChildren().isEmpty()) ? Math.min(commentInfo
                    .getChildren().size(), 4) : 0;
        }

        @Override
        public CommentInfo getItem(int position) {
            return commentInfo.getChildren().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Positions 0 to 2 become styled reply lines; position 3 is always the "view all"
            // link.
            if (position < 3) {
                TextView textView;
                if (convertView == null) {
                    textView = new TextView(activity);
                    convertView = textView;
                    textView.setPadding(0, 0, 0, 20);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                            Public.textSize_28px);
                } else {
                    textView = (TextView) convertView;
                }
                // The builders are shared through the outer adapter, so each line clears them
                // before building its own text.
                adapter.name.clear();
                adapter.name.append(commentInfo.getChildren().get(
                        position).getUserName()
                        + ":");
                // The color span covers only the "name:" prefix; the reply text gets its own span
                // next.
                adapter.name.setSpan(new ForegroundColorSpan(0xff3587db), 0,
                        adapter.name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                adapter.reply.clear();
                adapter.reply.append(commentInfo.getChildren()
                        .get(position).getContent());
                adapter.reply.setSpan(new ForegroundColorSpan(0xff333333), 0,
                        adapter.reply.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // append adds the reply, spans included, to the name builder and returns it,
                // giving "name:" followed by the content.
                textView.setText(adapter.name.append(adapter.reply));
            } else {
                TextView textView;
                if (convertView == null) {
                    textView = new TextView(activity);
                    convertView = textView;
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                            Public.textSize_28px);
                    textView.setTextColor(0xff3587db);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.topMargin = 10;
                    textView.setLayoutParams(layoutParams);
                    // Set once when the link view is created; it reads index and commentInfo at
                    // click time, so it follows the latest setCommentInfo.
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Recorded before launching so updateCommentReply can replace this
                            // comment when the reply screen returns.
                            adapter.selectedReply = index;

                            Intent intent = new Intent(activity, CommentReplyActivity.class);
                            intent.putExtra("draft",
                                    activity.getVideoPlayer().getCommentDraft());
                            // The whole comment, children included, is sent as Gson JSON.
                            intent.putExtra("comment_info",
                                    Public.getGson().toJson(commentInfo));
                            activity.startActivityForResult(intent, 1);
                            activity.overridePendingTransition(
                                    R.anim.slide_in_bottom, 0);
                        }
                    });
                } else {
                    textView = (TextView) convertView;
                }
                // Shows the full reply count, not the capped row count, e.g. 7 for a comment with
                // seven replies.
                textView.setText("查看全部"
                        + commentInfo.getChildren().size() + "条回复");
            }
            return convertView;
        }
    }

    /**
     * Shared by the row tap and the row's comment button. true marks a reply, and the target
     * comment goes along as JSON.
     */
    private void sendCommentReply(UserInfo userInfo, CommentInfo commentInfo) {
        if (userInfo != null) {
            Intent intent = new Intent(activity, CommentEditActivity.class);
            intent.putExtra("draft",
                    activity.getVideoPlayer().getCommentDraft());
            intent.putExtra("comment_reply", true);
            intent.putExtra("comment_info",
                    Public.getGson().toJson(commentInfo));

            activity.startActivityForResult(intent, 1);
            activity.overridePendingTransition(
                    R.anim.alpha_in, 0);
        } else {
            Toast.makeText(activity, "请登录后使用评论功能",
                    Toast.LENGTH_SHORT).show();
            activity.startActivity(new Intent(
                    activity, MyLoginActivity.class));
        }
    }

    /**
     * Called after login changes: loads the user's picture, refreshes the cached user and rebinds
     * so delete buttons match the new account.
     */
    public void loadCommentPortrait(String userImg) {
        Publics.glideImage(activity, userImg,
                R.drawable.img_mediaself_portrait, commentPortrait);
        adapter.userInfo = UserManager.getInstance().getLoginedUserInfo();
        adapter.notifyDataSetChanged();
    }

    /**
     * Writes the returned comment back at selectedReply and rebinds, so the row shows its updated
     * replies.
     */
    public void updateCommentReply(CommentInfo comment) {
        activity.getVideoInfo().getCommentData()
                .getDatas().set(adapter.selectedReply, comment);
        adapter.notifyDataSetChanged();
    }
}
