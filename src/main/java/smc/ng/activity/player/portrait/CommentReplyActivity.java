/*
 * Shows one comment with all of its replies, opened from another screen that passes the comment as
 * JSON plus an unsent reply draft. The original comment is built once in onCreate as a
 * non-clickable list header, and the replies are the list rows served by ReplyAdapter from
 * commentInfo's children. Writing a reply is handed to CommentEditActivity. Its result can replace
 * both commentInfo and the draft, which refreshes the rows. Every way out (back key, close button,
 * tapping the panel above) goes through close(), so the caller always gets the current draft and
 * comment back.
 */
package smc.ng.activity.player.portrait;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.util.image.QLAsyncImage;

import smc.ng.data.Public;
import smc.ng.data.manager.PraiseManager;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.CommentInfo;
import smc.ng.fristvideo.activity.MyLoginActivity;
import smc.ng.player.VideoPlayer;
import smc.ng.yuetv.a.R;

/**
 * 查看评论的全部回复
 */
public class CommentReplyActivity extends Activity {
	/**
	 * Request code for CommentEditActivity; onActivityResult only acts on this code when the
	 * result code is 1.
	 */
	private final int REQUEST_CODE = 3;
	/**
	 * Result code sent by close(); the caller reads "draft" and "comment_info" from the returned
	 * intent.
	 */
	public static final int RESULT_CODE = 2;

	private QLAsyncImage asyncImage;
	/**
	 * Unsent reply text that travels in both directions: to the editor on each launch and back to
	 * the caller on close.
	 */
	private String commentDraft;
	/**
	 * Working copy of the comment, decoded from the launching intent and possibly replaced after
	 * editing. It is re-encoded to JSON whenever it leaves this screen.
	 */
	private CommentInfo commentInfo;
	private ReplyAdapter adapter;

	private double iconSide;
	private int headerSide;

	/**
	 * Shared span builders that getView clears and refills for every row, so no new builder is
	 * allocated per row.
	 */
	private SpannableStringBuilder name;
	private SpannableStringBuilder reply;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		asyncImage = new QLAsyncImage(this);
		commentDraft = getIntent().getStringExtra("draft");
		commentInfo = Public.getGson().fromJson(getIntent().getStringExtra("comment_info"), CommentInfo.class);

		// Sizes scale with screen width; for a 1080 px wide screen iconSide is 43.2, headerSide is
		// 90 and the top close panel is (int)(1080 × 0.5625) = 607 px tall.
		int screenWidth = Public.getScreenWidthPixels(this);
		iconSide = screenWidth * 0.04;
		headerSide = screenWidth / 12;

		setContentView(R.layout.activity_comment_reply);

		View closePanel = findViewById(R.id.close_panel);
		closePanel.setOnClickListener(onClickListener);
		closePanel.getLayoutParams().height = (int) (screenWidth * 0.5625);

		TextView title = (TextView) findViewById(R.id.title);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		title.setText("查看全部回复");
		((RelativeLayout.LayoutParams) title.getLayoutParams()).setMargins(20, 20, 0, 0);

		View btnClose = findViewById(R.id.btn_close);
		btnClose.setOnClickListener(onClickListener);
		// Icon width plus the 20 px left and right padding set next, e.g. 43 + 40 = 83 px on a
		// 1080 px screen.
		btnClose.getLayoutParams().width = (int) (screenWidth * 0.04) + 40;
		btnClose.setPadding(20, 20, 20, 0);

		adapter = new ReplyAdapter();
		ListView listView = (ListView) findViewById(R.id.list_view);
		// The original comment reuses the comment-item layout. It is filled once here from
		// commentInfo, and later changes to commentInfo do not rebuild it.
		View itemView = View.inflate(this, R.layout.item_comment, null);
		itemView.setPadding(20, 30, 0, 0);

		final ImageView userPortrait = (ImageView) itemView.findViewById(R.id.user_portrait);
		RelativeLayout.LayoutParams userPortraitLayout = (RelativeLayout.LayoutParams) userPortrait.getLayoutParams();
		userPortraitLayout.width = headerSide;
		userPortraitLayout.height = headerSide;
		userPortraitLayout.rightMargin = 20;
		// The default portrait stays as background until the async load delivers a non-null
		// bitmap, so a failed load keeps the placeholder.
		userPortrait.setBackgroundResource(R.drawable.img_mediaself_portrait);
		if (!TextUtils.isEmpty(commentInfo.getUserImg())) {
			asyncImage.loadImage(Public._addParamsToImageUrl(commentInfo.getUserImg(), headerSide, 0), new QLAsyncImage.ImageCallback() {

				@Override
				public void imageLoaded(Bitmap bitmap, String imageUrl) {
					if (null != bitmap) {
						userPortrait.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
					}
				}
			});
		}

		TextView userName = (TextView) itemView.findViewById(R.id.user_name);
		userName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		userName.setText(commentInfo.getUserName());

		TextView createTime = (TextView) itemView.findViewById(R.id.create_time);
		createTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_22px);
		createTime.setText(Public.getTime(commentInfo.getCreatetime()));

		View btnComment = itemView.findViewById(R.id.btn_comment);
		btnComment.setOnClickListener(onClickListener);
		RelativeLayout.LayoutParams btnCommentLayout = (RelativeLayout.LayoutParams) btnComment.getLayoutParams();
		btnCommentLayout.width = (int) iconSide;
		btnCommentLayout.height = headerSide;
		btnCommentLayout.rightMargin = 60;

		TextView btnPraise = (TextView) itemView.findViewById(R.id.btn_praise);
		btnPraise.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26px);
		btnPraise.setOnClickListener(onClickListener);
		btnPraise.getLayoutParams().height = headerSide;
		((RelativeLayout.LayoutParams) btnPraise.getLayoutParams()).setMargins(50, 0, 50, 0);

		Drawable praise = null;
		// The praise state is looked up once per comment with the argument 101 and cached through
		// the query flag. A comment that was already queried keeps the praise value it carries in
		// its JSON.
		if(!commentInfo.isQuery()){
			commentInfo.setQuery(true);
			commentInfo.setPraise(PraiseManager.getInstance().isPraise(commentInfo.getId(), 101));
		}
		if (commentInfo.isPraise()) {
			praise = getResources().getDrawable(R.drawable.btn_praise_pressed);
		} else {
			praise = getResources().getDrawable(R.drawable.btn_praise_default);
		}
		// Setting explicit bounds is required because setCompoundDrawables draws nothing for a
		// drawable without bounds; 43.2 gives 43 × 44 px.
		praise.setBounds(0, 0, (int) iconSide, (int) (iconSide * 1.025));
		btnPraise.setCompoundDrawables(praise, null, null, null);
		btnPraise.setCompoundDrawablePadding(10);
		// A zero count shows the call-to-action text instead of "0".
		btnPraise.setText(commentInfo.getUpcount() > 0 ? String.valueOf(commentInfo.getUpcount()) : "点赞");

		TextView commentContent = (TextView) itemView.findViewById(R.id.comment_content);
		commentContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		commentContent.setText(commentInfo.getContent());
		((RelativeLayout.LayoutParams) commentContent.getLayoutParams()).setMargins(0, 30, 20, 30);

		itemView.findViewById(R.id.reply_list).setVisibility(View.GONE);
		itemView.findViewById(R.id.divider).setVisibility(View.GONE);

		// Added as a header with isSelectable false, so it gets no row click handling; the
		// adapter's positions start after it.
		listView.addHeaderView(itemView, null, false);
		listView.setAdapter(adapter);

		name = new SpannableStringBuilder();
		reply = new SpannableStringBuilder();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the reply editor is handled. The draft is overwritten even
		// when no new comment JSON comes back.
		if ((REQUEST_CODE == requestCode) && (1 == resultCode)) {
			commentDraft = data.getStringExtra("draft");

			String commentInfoJson = data.getStringExtra("comment_info");
			if (!TextUtils.isEmpty(commentInfoJson)) {
				commentInfo = Public.getGson().fromJson(commentInfoJson, CommentInfo.class);
				// Refreshes only the reply rows; the header views keep what onCreate set.
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onPause() {
		// Pauses the shared player when this screen goes into the background.
		if (VideoPlayer.isVideoPlaying()) {
			VideoPlayer.pause();
		}

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		asyncImage.release();

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is consumed here so the result intent is always set before finishing.
		case KeyEvent.KEYCODE_BACK:
			close();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.close_panel:
			case R.id.btn_close:
				close();
				break;
			case R.id.btn_comment://评论
				if (UserManager.getInstance().isLogin()) {
					Intent intent = new Intent(CommentReplyActivity.this, CommentEditActivity.class);
					intent.putExtra("draft", commentDraft);
					intent.putExtra("comment_reply", true);
					intent.putExtra("comment_info", Public.getGson().toJson(commentInfo));

					startActivityForResult(intent, REQUEST_CODE);
					overridePendingTransition(R.anim.alpha_in, 0);
				} else {
					Toast.makeText(CommentReplyActivity.this, "请登录后使用评论功能", Toast.LENGTH_SHORT).show();
					startActivity(new Intent(CommentReplyActivity.this, MyLoginActivity.class));
				}
				break;
			case R.id.btn_praise://赞一个
				// Praising is optimistic: the flag, count and icon change locally before
				// PraiseManager is called, and a second tap is refused by the flag. The cast works
				// because this listener is attached to the btn_praise TextView.
				if (UserManager.getInstance().isLogin()) {
					if (commentInfo.isPraise()) {
						Toast.makeText(CommentReplyActivity.this, "您已经点过赞啦", Toast.LENGTH_SHORT).show();
						return;
					}

					commentInfo.setPraise(true);

					TextView btnPraise = (TextView) v;
					commentInfo.setUpcount(commentInfo.getUpcount() + 1);
					btnPraise.setText(String.valueOf(commentInfo.getUpcount()));

					Drawable praise = getResources().getDrawable(R.drawable.btn_praise_pressed);
					praise.setBounds(0, 0, (int) iconSide, (int) (iconSide * 1.025));
					btnPraise.setCompoundDrawables(praise, null, null, null);

					PraiseManager.getInstance().praiseComment(CommentReplyActivity.this, commentInfo.getId());
				} else {
					Toast.makeText(CommentReplyActivity.this, "请登录后使用点赞功能", Toast.LENGTH_SHORT).show();
					startActivity(new Intent(CommentReplyActivity.this, MyLoginActivity.class));
				}
				break;
			}
		}
	};

	/**
	 * 关闭回复界面，并返回草稿与评论信息
	 */
	private void close() {
		Intent intent = new Intent();
		intent.putExtra("draft", commentDraft);
		// The whole comment is returned as JSON so the caller can pick up changes to the praise
		// state, count and replies.
		intent.putExtra("comment_info", Public.getGson().toJson(commentInfo));

        setResult(RESULT_CODE, intent);
		finish();
		overridePendingTransition(0, R.anim.slide_out_bottom);
	}

	/**
	 * Serves commentInfo's children as plain text rows, each showing "name:" in blue followed by
	 * the content in dark grey. An empty or missing children list gives no rows.
	 */
	private class ReplyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return commentInfo.getChildren().size();
		}

		@Override
		public Object getItem(int position) {
			return commentInfo.getChildren().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are built only when no tagged view is offered for recycling. The tag holds
			// the inner TextView so reused rows skip findViewById.
			if (null == convertView || null == convertView.getTag()) {
				TextView reply = new TextView(CommentReplyActivity.this);
				reply.setPadding(headerSide + 40, 20, 0, 0);
				reply.setBackgroundColor(0xFFF1F3F7);
				reply.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// The left margin of headerSide + 40 lines the reply block up with the comment
				// text beside the portrait in the header.
				layoutParams.setMargins(headerSide + 40, 0, 20, 0);

				reply.setLayoutParams(layoutParams);
				reply.setPadding(20, 20, 0, 0);

				convertView = new LinearLayout(CommentReplyActivity.this);
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
				((LinearLayout) convertView).addView(reply);
				convertView.setTag(reply);
			}

			// From here on, name and reply are the activity's shared builders, not the local
			// TextView declared in the creation block above. name.append(reply) makes name hold
			// the combined text with both spans, and it is cleared again on the next row.
			name.clear();
			name.append(commentInfo.getChildren().get(position).getUserName() + ":");
			name.setSpan(new ForegroundColorSpan(0xFF3587DB), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			reply.clear();
			reply.append(commentInfo.getChildren().get(position).getContent());
			reply.setSpan(new ForegroundColorSpan(0xFF333333), 0, reply.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			TextView contentView = (TextView) convertView.getTag();
			contentView.setText(name.append(reply));

			// Only the last row gets 26 px bottom padding so the grey block ends with a gap.
			// Padding is reset when a recycled row moves between last and non-last positions. With
			// 3 replies, positions 0 and 1 get 0 and position 2 gets 26.
			if (position < (commentInfo.getChildren().size() - 1)) {
				if (0 != contentView.getPaddingBottom()) {
					contentView.setPadding(20, 20, 0, 0);
				}
			} else {
				if (0 == contentView.getPaddingBottom()) {
					contentView.setPadding(20, 20, 0, 26);
				}
			}

			return convertView;
		}
	}

}
