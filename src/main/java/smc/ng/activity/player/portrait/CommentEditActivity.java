/*
 * A screen for writing a comment or a reply on a video. It reads its inputs from the launching
 * Intent and hands back a draft, plus the posted comment when a send succeeds. onCreate fills a
 * KeyboardLayout with the edit box, the send button and a hidden strip of share icons. A tap
 * outside the panel, keyboard state -2 and a successful send all end in close(). close() sets a
 * flag so that onPause leaves playback alone, then sets the result and finishes. Sending checks
 * length, blank text and sensitive words before Public.sendComment, and on success merges the
 * returned comment into commentInfo.
 */
package smc.ng.activity.player.portrait;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.share.ShareApps;
import com.ng.custom.util.Listener;
import com.ng.custom.view.KeyboardLayout;
import com.ng.custom.view.listview.LinearLayoutForListView;
import com.yixia.camera.util.Log;

import java.util.ArrayList;

import smc.ng.data.Public;
import smc.ng.data.pojo.CommentInfo;
import smc.ng.data.pojo.ShareInfo;
import smc.ng.player.VideoPlayer;
import smc.ng.yuetv.a.R;

public class CommentEditActivity extends Activity {

	public static final String KEY_COMMENT_REPLY = "comment_reply";
	public static final String KEY_COMMENT_INFO = "comment_info";
	/**
	 * Passed to setResult on every close, sent or not; the caller tells a send apart by whether
	 * KEY_COMMENT_INFO is present.
	 */
	public static final int RESULT_CODE = 1;

	/**
	 * Set by close() before finish(), so the onPause that follows does not pause the video.
	 */
	private boolean close;
	/**
	 * Reply mode puts the replied-to user in the hint and returns the incoming draft untouched. It
	 * also appends the server's comment as a child instead of replacing commentInfo.
	 */
	private boolean commentReply;
	private String editTextContent;
	private int contentId;
	private int contentType, sectionId, demandType;
	/**
	 * A single flag flipped by a tap on any share icon; if it is true after a successful send, one
	 * share is made.
	 */
	private boolean shareSina;
	private CommentInfo commentInfo;
	private ShareAdapter adapter;
	private KeyboardLayout keyboardLayout;
	private EditText editText;
	private LinearLayoutForListView shareList;
	private TextView sendComment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		keyboardLayout = new KeyboardLayout(this);
		setContentView(keyboardLayout);

		// The window fills the screen with no padding and no dimming, and the soft keyboard is
		// asked to show on entry.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		getWindow().getDecorView().setPadding(0, 0, 0, 0);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		getWindow().getAttributes().dimAmount = 0f;

		// The draft is only put into the edit box outside reply mode; in reply mode it is returned
		// as-is by close().
		editTextContent = getIntent().getStringExtra("draft");
		commentReply = getIntent().getBooleanExtra(KEY_COMMENT_REPLY, false);
		// Deserialized from the JSON extra; in reply mode its user name is read right away for the
		// hint.
		commentInfo = Public.getGson().fromJson(getIntent().getStringExtra(KEY_COMMENT_INFO), CommentInfo.class);
		contentType = getIntent().getIntExtra("videoType", 0);
		contentId = getIntent().getIntExtra("videoId", 0);
		sectionId = getIntent().getIntExtra("sectionId", 0);
		demandType = getIntent().getIntExtra("demandType", 0);//点播

		// With a root given, the layout is attached to keyboardLayout and that root is returned,
		// so the lookups below search from it.
		View parent = View.inflate(this, R.layout.activity_video_player_portrait_comment, keyboardLayout);

		View fillLayout = parent.findViewById(R.id.fill_layout);
		fillLayout.setOnClickListener(onClickListener);

		View editPanel = parent.findViewById(R.id.edit_panel);
		editPanel.setPadding(20, 20, 20, 0);

		editText = (EditText) parent.findViewById(R.id.fixation_edit);
		editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.getTextSize(this, 0.035f));
		editText.setPadding(20, 10, 20, 10);
		((RelativeLayout.LayoutParams) editText.getLayoutParams()).rightMargin = 20;
		if (commentReply) {
			editText.setHint("回复" + commentInfo.getUserName());
		} else {
			editText.setHint("发表你的感想吧");
			if (editTextContent != null && !editTextContent.isEmpty()) {
				editText.setText(editTextContent);
				// Puts the caret after the restored draft.
				editText.setSelection(editTextContent.length());
			}
		}

		sendComment = (TextView) parent.findViewById(R.id.send_comment);
		sendComment.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.getTextSize(this, 0.035f));
		sendComment.setPadding(40, 20, 40, 20);
		sendComment.setText("发表");
		sendComment.setOnClickListener(onClickListener);

		parent.findViewById(R.id.share_panel).setPadding(20, 10, 20, 10);

		TextView shareText = (TextView) parent.findViewById(R.id.comment_share_text);
		shareText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.getTextSize(this, 0.035f));
		shareText.setText("同步分享至");
		// The label and the icon strip are both set to GONE.
		shareText.setVisibility(View.GONE);

		adapter = new ShareAdapter();
		shareList = (LinearLayoutForListView) parent.findViewById(R.id.share_list);
		shareList.setAdapter(adapter);
		shareList.setOnItemClickListener(new LinearLayoutForListView.OnItemClickListener() {
			@Override
			public void onItemClick(View v, int position) {
				// Even tags are the unselected icon, odd tags the selected one
				int drawableId = Integer.parseInt(v.getTag().toString());
				// Flips between the paired icons, e.g. tag 2 becomes 3 and tag 3 becomes 2. The
				// new index is stored back in the tag for the next tap.
				if (drawableId % 2 != 0) {
					drawableId--;
				} else {
					drawableId++;
				}
				((ImageView) v).setImageResource(adapter.shareApps.getAppIcon(drawableId));
				v.setTag(drawableId);

				shareSina = !shareSina;
			}
		});
		((LinearLayout.LayoutParams) shareList.getLayoutParams()).leftMargin = 10;
		// The strip is filled before it is hidden, so the icons exist with their initial tags.
		adapter.notifyDataSetChanged();
		shareList.setVisibility(View.GONE);

		keyboardLayout.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
			@Override
			public void onKeyBoardStateChange(int state) {
				switch (state) {
					// Only state -2 is handled; it closes without a send, the same as tapping
					// outside.
					case -2:
						close(false);
						break;
				}
			}
		});
	}

	@Override
	protected void onPause() {
		// Playback is paused only when this screen loses focus for a reason other than its own
		// close().
		if (VideoPlayer.isVideoPlaying() && !close) {
			VideoPlayer.pause();
		}
		super.onPause();
	}

	public void close(boolean sent) {
		close = true;
		Intent intent = new Intent();
		// In reply mode the original draft goes back, so reply text never replaces the saved
		// comment draft.
		if (commentReply) {
			intent.putExtra("draft", editTextContent);
		} else {
			intent.putExtra("draft", editText.getText().toString());
		}
		if (sent) {
			// The comment is only returned after a successful send, when commentInfo holds the
			// server's result.
			intent.putExtra(KEY_COMMENT_INFO, Public.getGson().toJson(commentInfo));
		}
		setResult(RESULT_CODE, intent);
		finish();
		// No enter animation, and a fade-out for this screen.
		overridePendingTransition(0, R.anim.alpha_out);
	}

	private class ShareAdapter extends BaseAdapter {

		private int side;
		private ShareApps shareApps;

		public ShareAdapter() {
			// Each icon is a square one fifteenth of the screen width, e.g. 1080 px gives 72 px.
			side = Public.getScreenWidthPixels(CommentEditActivity.this) / 15;
			shareApps = new ShareApps(CommentEditActivity.this, true);
		}

		@Override
		public int getCount() {
			return shareApps.getCount();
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
			// Recycled views are returned unchanged, so their tag keeps the current selection
			// state.
			if (convertView == null) {
				convertView = new ImageView(CommentEditActivity.this);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(side, side);
				layoutParams.setMargins(10, 0, 10, 0);
				convertView.setLayoutParams(layoutParams);
				// Icon indices come in pairs with the even one first, e.g. position 1 starts at
				// index 2.
				int drawableId = position * 2;
				((ImageView) convertView).setImageResource(shareApps.getAppIcon(drawableId));
				convertView.setTag(drawableId);
			}
			return convertView;
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.fill_layout:
					close(false);
					break;
				case R.id.send_comment:
					// The button is disabled against a double send. Each rejection or failure path
					// below enables it again and restores its normal background.
					sendComment.setEnabled(false);
					sendComment.setBackgroundResource(R.drawable.shape_video_player_btn_comment_send_press);
					final String text = editText.getText().toString();
					int length = text.length();
					// The count is in UTF-16 chars, so 140 is the upper limit of text.length().
					if (length < 1 || length > 140) {
						sendComment.setEnabled(true);
						sendComment.setBackgroundResource(R.drawable.shape_video_player_btn_comment_send);
						Toast.makeText(CommentEditActivity.this, "发表评论限制字数1~140！", Toast.LENGTH_SHORT).show();
						break;
					}
					int start = 0;
					int end = length;
					// Counts leading chars that are either 160 or at most a space. start reaches
					// end only when every char is such a char.
					for (int i = start; i < end; ++i) {
						if (text.charAt(i) == 160 || text.charAt(i) <= ' ') {//160 “&nbsp”之意
							++start;
						} else {
							break;
						}
					}
					// trim() only strips chars up to a space, so the loop also catches text made
					// only of char 160. For example, two of them leave a trimmed length of 2, but
					// start equals end equals 2.
					if (start == end || text.trim().length() == 0) {
						sendComment.setEnabled(true);
						sendComment.setBackgroundResource(R.drawable.shape_video_player_btn_comment_send);
						Toast.makeText(CommentEditActivity.this, "不能发送空白信息！", Toast.LENGTH_SHORT).show();
						break;
					}
					// A non-null result is the offending word, which is shown to the user.
					String sensitiveWord = Public.checkSensitiveWord(CommentEditActivity.this, text);
					if (sensitiveWord != null) {
						sendComment.setEnabled(true);
						sendComment.setBackgroundResource(R.drawable.shape_video_player_btn_comment_send);
						Toast.makeText(CommentEditActivity.this, "您所输入的内容含敏感字\"" + sensitiveWord + "\"请修改", Toast.LENGTH_SHORT).show();
						break;
					}
					// The request is built from the current commentInfo and the typed text;
					// demandType is passed separately.
					Public.sendComment(CommentEditActivity.this, demandType, new CommentInfo(commentInfo, text), new Listener<Boolean, CommentInfo>() {
						@Override
						public void onCallBack(Boolean status, CommentInfo info) {
							if (status) {
								if (commentReply) {
									// The child list is created on the first reply, so the add
									// below always has a list.
									if (commentInfo.getChildren() == null) {
										Log.i("信息", "status:" + status + commentInfo.getMedianame());
										commentInfo.setChildren(new ArrayList<CommentInfo>());
									}
									commentInfo.getChildren().add(info);
								} else {
									// For a top-level comment the server's object replaces
									// commentInfo, and the share below reads its media name and
									// image.
									commentInfo = info;
								}
								if (commentReply) {
									Toast.makeText(CommentEditActivity.this, "回复发送成功!", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(CommentEditActivity.this, "评论发送成功!", Toast.LENGTH_SHORT).show();
								}
								if (shareSina) {
									ShareInfo shareInfo = new ShareInfo(CommentEditActivity.this, contentType);
									// demandType is put on the share only when it is 17.
									if (demandType == 17) {
										shareInfo.setDemandType(demandType);
									}
									shareInfo.setName(commentInfo.getMedianame());
									// The description is read before the box is cleared below.
									shareInfo.setDescription(editText.getText().toString());
									shareInfo.setPoster(commentInfo.getMediaimg());
									shareInfo.setUrl(contentType, contentId, sectionId, 0);
									adapter.shareApps.share(4, shareInfo);
								}
								// Clearing the box makes close() return an empty draft outside
								// reply mode.
								editText.setText("");
								close(true);
							} else {
								sendComment.setEnabled(true);
								sendComment.setBackgroundResource(R.drawable.shape_video_player_btn_comment_send);
								if (commentReply) {
									Toast.makeText(CommentEditActivity.this, "回复发送失败!", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(CommentEditActivity.this, "评论发送失败!", Toast.LENGTH_SHORT).show();
								}
							}
						}
					});
					break;
			}
		}
	};
}
