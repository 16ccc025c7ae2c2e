/*
 * Lets a user either publish a local video or audio file as new self-media content, or edit an
 * existing item's title, description, category, tags and cover. onCreate builds the form and,
 * depending on whether a "content" extra is present, fills it from that item or makes a cover
 * thumbnail from the file given under KEY_PATH, then fetches categories. The action button
 * validates input and runs the upload runnable on a worker thread, which sends the media (new
 * items only) and cover bytes over FTP while a main-thread Handler polls the shared ftpProgress
 * field. After the uploads, one of the HTTP posts registers or alters the content, with a delayed
 * failure message acting as a timeout that each reply cancels.
 */
package smc.ng.activity.main.mediaself.home.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.Listener;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.ftp.FTPUtils;
import com.ng.custom.util.ftp.FTPUtils.FTPDataTransferListener;
import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.util.image.QLAsyncImage.ImageCallback;
import com.ng.custom.util.image.VideoThumbnail;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.SMCHttpGet;
import com.ng.custom.util.network.SMCHttpPost;
import com.ng.custom.view.KeyboardLayout;
import com.ng.custom.view.gridview.TableView;
import com.ng.custom.view.gridview.TableView.OnItemClickListener;
import com.yixia.camera.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.simple.JSONObject;

import smc.ng.activity.main.mediaself.home.MediaSelfHomeActivity;
import smc.ng.activity.photo.PhotoActivity;
import smc.ng.activity.photo.tailor.PhotoTailorActivity;
import smc.ng.data.Public;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.MediaSelfClassify;
import smc.ng.data.pojo.MediaSelfContent;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.activity.BindDialogShow;
import smc.ng.fristvideo.activity.MyLoginActivity;
import smc.ng.yuetv.a.R;

/**
 * 自媒体添加和编辑界面
 */
public class MediaSelfEditActivity extends Activity {
	/**
	 * Intent extra key for the local media file used in create mode; the path's ending later
	 * decides between the .mp4 and .mp3 remote names.
	 */
	public static final String KEY_PATH = "path";//文件路径
	
	/**
	 * Message codes for the handler; the upload thread sends these so that every view change
	 * happens on the main thread.
	 */
	private final int FTP_CONNECTION_FAILS = 0;
	private final int FTP_CONNECTION_OVER = 1;
	private final int FTP_PROGRESS_CHANGE = 2;
	private final int FTP_UPLOAD_FAILS = 3;
	private final int ADD_MEDIASELF_FAILS = 4;
	
	private TextView btnEditCover;
	private TextView btnAction;
	private ProgressBar progressBar;
	private TextView progressText;
	private ImageView coverView;
	private KeyboardLayout root;
	private View loadding;
	
	private EditText titleEdit;//标题
	private EditText describeEdit;//描述
	private TextView tabText;
	private TableView classifyList, tabList;//分类 标签
	
	private ClassifyAdapter classifyAdapter;
	private TabAdapter tabAdapter;
	
	/**
	 * Set only while the upload runnable runs: it is created at the start of run and set back to
	 * null in finally, so showDialog sees null when no transfer is active.
	 */
	private FTPUtils ftp;
	/**
	 * Non-null only in edit mode, where it comes from the "content" serializable extra; the form
	 * values are copied into it before the alter requests read it back.
	 */
	private MediaSelfContent info;
	private String localPath;
	/**
	 * Remote paths built by the upload thread, each starting with "/"; substring(1) strips that
	 * slash before the paths go to the server.
	 */
	private String mediaPath;
	private String coverPath;
	/**
	 * In create mode this starts as the video thumbnail; onNewIntent replaces it with the cropped
	 * picture. In edit mode it stays null unless a new cover is picked, and a non-null cover is
	 * what triggers the cover upload and alterCover.
	 */
	private Bitmap cover;
	private boolean isEdit;//是否是编辑
	
	/**
	 * 1 when the local file ends in "mp4", otherwise 2; sent as the "type" parameter.
	 */
	private int mediaType;
	/**
	 * Upload percent written by the worker thread and read by the handler, showDialog and the
	 * click listener. Once it reaches 100, a later press of the action button skips the upload and
	 * only resends the server request.
	 */
	private int ftpProgress;
	/**
	 * Set when the server request fails and cleared when it succeeds; onDestroy deletes the
	 * uploaded files while it is still set.
	 */
	private boolean deleteFTP;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mediaself_home_edit);
		// Every size below scales from screen width. For example, at 1080 px: itemHeight 108,
		// tipWidth 129, padding int(108 - 43.2) = 64, editPaddingH 16.
		int screenWidth = Public.getScreenWidthPixels(this);
		int itemHeight = screenWidth / 10;
		int tipWidth = (int) (itemHeight * 1.2);
		int padding = (int) (itemHeight - screenWidth * 0.04);
		int editPaddingH = (padding / 2) / 2;
		
		root = (KeyboardLayout) findViewById(R.id.root);
		// When the cover button is pressed with the keyboard up, it sets a tag and hides the
		// keyboard. When the layout then reports state -2, the tag is cleared and the picker
		// opens, so the picker starts only after the keyboard change.
		root.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
			@Override
			public void onKeyBoardStateChange(int state) {
				switch (state) {
				case -2:
					if (btnEditCover.getTag() != null) {
						btnEditCover.setTag(null);
						Intent intent = new Intent(MediaSelfEditActivity.this, PhotoActivity.class);
						intent.putExtra("originator", MediaSelfEditActivity.class.getName());
						// A 0.75 crop ratio matches the cover area, whose height is 0.75 of the
						// screen width, and the thumbnail made at coverWidth by coverWidth * 0.75.
						intent.putExtra("tailor_proportion", 0.75);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_bottom, 0);
					}
					break;
				default:
					break;
				}
			}
		});
		View top = findViewById(R.id.top);
		top.getLayoutParams().height = (int) (screenWidth * 0.75);
		coverView = (ImageView) top.findViewById(R.id.poster);
		progressBar = (ProgressBar) top.findViewById(R.id.progress_bar);
		progressBar.getLayoutParams().width = (int) (screenWidth * 0.8);
		progressBar.getLayoutParams().height = (int) (screenWidth / 20);
		progressText = (TextView) top.findViewById(R.id.progress_text);
		progressText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
		
		View contain = findViewById(R.id.scroll_content);
		contain.setPadding(20, 30, 20, 30);
		
		SpannableStringBuilder builder = new SpannableStringBuilder("标题");
		// The red asterisk is appended to the title and category labels, the two fields the action
		// button refuses to submit empty.
		SpannableStringBuilder builder_r = new SpannableStringBuilder("*");
		builder_r.setSpan(new ForegroundColorSpan(0xFFFF0000), 0, builder_r.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // 局部着色
		TextView tipText0 = (TextView) contain.findViewById(R.id.title_text);
		tipText0.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
		tipText0.setText(builder.append(builder_r));
		LayoutParams params = (LayoutParams) tipText0.getLayoutParams();
		params.width = tipWidth;
		params.height = itemHeight;
		params.bottomMargin = 30;
		
		titleEdit = (EditText) contain.findViewById(R.id.title_edit);
		titleEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
		titleEdit.setHint("20字内");
		titleEdit.setPadding(editPaddingH, 0, editPaddingH, 0);
		params = (LayoutParams) titleEdit.getLayoutParams();
		params.height = itemHeight;
		params.bottomMargin = 30;
		
		TextView tipText1 = (TextView) contain.findViewById(R.id.describe_text);
		tipText1.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
		tipText1.setText("描述");
		params = (LayoutParams) tipText1.getLayoutParams();
		params.width = tipWidth;
		params.height = itemHeight;
		
		describeEdit = (EditText) contain.findViewById(R.id.describe_edit);
		describeEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
		describeEdit.setHint("200字内");
		describeEdit.setPadding(editPaddingH, padding / 2, editPaddingH, padding / 2);
		params = (LayoutParams) describeEdit.getLayoutParams();
		params.bottomMargin = 30;
		
		SpannableStringBuilder builder1 = new SpannableStringBuilder("分类");
		TextView tipText2 = (TextView) contain.findViewById(R.id.classify_text);
		tipText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
		tipText2.setText(builder1.append(builder_r));
		params = (LayoutParams) tipText2.getLayoutParams();
		params.width = tipWidth;
		params.height = itemHeight;
		
		classifyAdapter = new ClassifyAdapter(this, itemHeight);
		classifyList = (TableView) contain.findViewById(R.id.classify_list);
		classifyList.setHorizontalSpacing(20);
		classifyList.setVerticalSpacing(15);
		classifyList.setNumColumns(3);
		classifyList.setAdapter(classifyAdapter);
		// Picking a category replaces the tag list with that category's tags, passing null so none
		// are preselected, and shows the tag label the first time.
		classifyList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				classifyAdapter.setCurrentPosition(position);
				tabAdapter.setTabs(classifyAdapter.getItem(position).getTaglist(), null);
				if (tabText.getVisibility() != View.VISIBLE) tabText.setVisibility(View.VISIBLE);
			}
		});
		params = (LayoutParams) classifyList.getLayoutParams();
		params.bottomMargin = 30;
		
		tabText = (TextView) contain.findViewById(R.id.tab_text);
		tabText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
		tabText.setText("标签");
		params = (LayoutParams) tabText.getLayoutParams();
		params.width = tipWidth;
		params.height = itemHeight;
		
		tabAdapter = new TabAdapter(this, itemHeight);
		tabList = (TableView) contain.findViewById(R.id.tab_list);
		tabList.setHorizontalSpacing(20);
		tabList.setVerticalSpacing(15);
		tabList.setNumColumns(3);
		tabList.setAdapter(tabAdapter);
		tabList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				tabAdapter.selected(position);
			}
		});
		
		View backButton = findViewById(R.id.btn_back);
		params = (LayoutParams) backButton.getLayoutParams();
		params.width = (int) (itemHeight * 0.7);
		params.height = params.width;
		params.setMargins(20, 20, 0, 0);
		backButton.setOnClickListener(onClickListener);
		
		btnAction = (TextView) findViewById(R.id.btn_action);
		btnAction.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
		params = (LayoutParams) btnAction.getLayoutParams();
		params.width = (int) (itemHeight * 1.5);
		params.height = itemHeight;
		params.setMargins(0, 0, 20, 20);
		btnAction.setOnClickListener(onClickListener);
		
		btnEditCover = (TextView) findViewById(R.id.btn_edit_cover);
		params = (LayoutParams) btnEditCover.getLayoutParams();
		params.width = (int) (Public.getScreenWidthPixels(this) * 0.234375);
		params.height = (int) (params.width * 0.3333);
		btnEditCover.setLayoutParams(params);
		btnEditCover.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26px);
		btnEditCover.setText("编辑封面");
		btnEditCover.setOnClickListener(onClickListener);
		
		loadding = findViewById(R.id.loadding);
		
		// Whether this extra exists decides edit mode versus create mode for the whole screen.
		info = (MediaSelfContent) getIntent().getSerializableExtra("content");
		if (info != null) {
			QLAsyncImage qlAsyncImage = new QLAsyncImage(this);
			String url = null;
			// Type 3 items are albums and keep their cover in imgpath and title in albumname;
			// every other type uses visitPath and name.
			switch (info.getType()) {
			case 3:
				url = Public._addParamsToImageUrl(info.getImgpath(), screenWidth, 0);
				titleEdit.setText(info.getAlbumname());
				break;
			default:
				url = Public._addParamsToImageUrl(info.getVisitPath(), screenWidth, 0);
				titleEdit.setText(info.getName());
				break;
			}
			qlAsyncImage.loadImage(url, new ImageCallback() {
				@Override
				public void imageLoaded(Bitmap bitmap, String path) {
					if (bitmap != null) coverView.setImageBitmap(bitmap); 
				}
			});
			
			describeEdit.setText(info.getDescription());
			isEdit = true;
		}else {
			// Create mode: the media file path comes from the launching intent, and a thumbnail of
			// it becomes the initial cover.
			localPath = getIntent().getStringExtra(KEY_PATH);
			cover = VideoThumbnail.createVideoThumbnail(localPath, Public.coverWidth, (int) (Public.coverWidth * 0.75));
			coverView.setImageBitmap(cover);
		}
		
		if (isEdit) {
			btnAction.setText("编辑");
		}else {
			btnAction.setText("上传");
		}
		
		// Categories arrive asynchronously; until then the adapter is empty and the action button
		// answers with the empty-category message.
		getClassify();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		cover = PhotoTailorActivity.tailorBitmap();
		coverView.setImageBitmap(cover);
	}
	
	@Override
	protected void onDestroy() {
		// The cover bitmap is recycled here, so it must not be used after this point.
		if (cover != null) {
			cover.recycle();
			cover = null;
		}
		// Uploaded files are removed only when the last server request failed and no later one
		// succeeded.
		if (deleteFTP) {
			Public.deleteFTPFile(mediaPath, coverPath);
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key always goes through the confirm dialog instead of the default finish.
		boolean ret = false;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			showDialog();
			ret = true;
		}else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	/**
	 * On confirm, a running transfer is stopped and the form re-enabled. If the upload had
	 * finished (100), the remote media and cover are deleted on a new thread, since FTP network
	 * calls cannot run on the main thread. Every confirmed case then finishes the activity; a
	 * cancel changes nothing.
	 */
	private void showDialog() {
		Public.showDialog(this, "请确认是否退出？", new Listener<Boolean, Void>() {
			@Override
			public void onCallBack(Boolean confirmed, Void unused) {
				if (confirmed) {
					if (ftp != null && ftp.isTransfering()) {
						ftp.stopTransfer();
						setEnabled(true);
						ftpProgress = 0;
					}else {
						if (100 == ftpProgress) {
							//如果上传完成但中断了提交，则删除服务器上的文件
							new Thread(new Runnable() {
								@Override
								public void run() {
									FTPUtils ftp = new FTPUtils();
									try {
										if (Public.loginFTP(ftp)) {
											ftp.deleteFile(mediaPath);
											ftp.deleteFile(coverPath);
										}
									}catch(Exception e) {
										e.printStackTrace();
									}
								}
							}).start();
						}
					}
					finish();
				}
			}
		});
	}
	
	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back://返回
				showDialog();
				break;
			case R.id.btn_action://上传添加
				// Checks run in order: a logged-in user, then a bound account, then either a retry
				// of the server request or validation followed by upload.
				UserInfo loginedUserInfo = UserManager.getInstance().getLoginedUserInfo();
				if (loginedUserInfo == null) {
					Toast.makeText(MediaSelfEditActivity.this, "请登录手机账户后，再发表图文...", Toast.LENGTH_SHORT).show();
					startActivity(new Intent(MediaSelfEditActivity.this, MyLoginActivity.class));
				}else {
					if (TextUtils.isEmpty(loginedUserInfo.getAccount())) {
						Intent intent = new Intent(MediaSelfEditActivity.this, BindDialogShow.class);
						startActivity(intent);
					} else if (100 == ftpProgress) {
						loadding.setVisibility(View.VISIBLE);
						btnAction.setEnabled(false);
						if (isEdit) {
							if (info.getType() != 3) {
								alterContent();
							}else {
								alterAlbum();
							}
						}else {
							addMediaSelfContent();
						}
					}else {
						// Validation stops at the first failing check: cover (create mode only),
						// empty title, sensitive word in the title, then in the description, then
						// no category selected.
						if (cover == null && !isEdit) {
							Toast.makeText(MediaSelfEditActivity.this, "封面不能为空！", Toast.LENGTH_SHORT).show();
						}else if (TextUtils.isEmpty(titleEdit.getText().toString())) {
							Toast.makeText(MediaSelfEditActivity.this, "标题不能为空！", Toast.LENGTH_SHORT).show();
						}else {
							String word = null;
							if ((word = Public.checkSensitiveWord(MediaSelfEditActivity.this, titleEdit.getText().toString())) != null) {
								Toast.makeText(MediaSelfEditActivity.this, "您所输入的标题含敏感字\"" + word + "\"请修改", Toast.LENGTH_SHORT).show();
							}else if ((word = Public.checkSensitiveWord(MediaSelfEditActivity.this, describeEdit.getText().toString())) != null) {
								Toast.makeText(MediaSelfEditActivity.this, "您所输入的描述含敏感字\"" + word + "\"请修改", Toast.LENGTH_SHORT).show();
							}else if (classifyAdapter.getCount() == 0 || -1 == classifyAdapter.getCurrentPosition()) {
								Toast.makeText(MediaSelfEditActivity.this, "分类不能为空！", Toast.LENGTH_SHORT).show();
							}else {
								loadding.setVisibility(View.VISIBLE);
								// Edit mode copies the form into info first because the alter
								// requests read from info; tags are stored only for non-album
								// items. With no new cover nothing is uploaded, and the request is
								// sent at once.
								if (isEdit) {
									if (info.getType() != 3) {
										info.setName(titleEdit.getText().toString());
										info.setTags(tabAdapter.getTabs());
									}else {
										info.setAlbumname(titleEdit.getText().toString());
									}
									info.setDescription(describeEdit.getText().toString());
									info.setCategory(classifyAdapter.getItem(classifyAdapter.getCurrentPosition()).getId());
									if (cover != null) {
										new Thread(upload).start();
									}else {
										if (info.getType() != 3) {
											alterContent();
										}else {
											alterAlbum();
										}
									}
								}else {
									new Thread(upload).start();
								}
							}
						}
					}
				}
				break;
			case R.id.btn_edit_cover://编辑封面
				if (root.isShowKeybord()) {
					btnEditCover.setTag(1);
					InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}else {
					Intent intent = new Intent(MediaSelfEditActivity.this, PhotoActivity.class);
					intent.putExtra("originator", MediaSelfEditActivity.class.getName());
					intent.putExtra("tailor_proportion", 0.75);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_bottom, 0);
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Passing false locks the form, shows the progress bar and starts the progress polling chain.
	 * Passing true unlocks it, hides the bar and removes pending progress messages, which ends the
	 * polling.
	 */
	private void setEnabled(boolean enabled) {
		btnEditCover.setEnabled(enabled);
		titleEdit.setEnabled(enabled);
		describeEdit.setEnabled(enabled);
		classifyList.setEnabled(enabled);
		tabList.setEnabled(enabled);
		btnAction.setEnabled(enabled);
		if (enabled) {
			progressBar.setVisibility(View.INVISIBLE);
			progressText.setVisibility(View.INVISIBLE);
			handler.removeMessages(FTP_PROGRESS_CHANGE);
		}else {
			progressBar.setVisibility(View.VISIBLE);
			progressText.setVisibility(View.VISIBLE);
			handler.sendEmptyMessage(FTP_PROGRESS_CHANGE);
		}
	}
	
	/**
	 * The reply's "jsonObject" field is parsed as the category list, defaulting to "[]". In edit
	 * mode the adapter preselects the item's category, and the tags shown are that category's,
	 * with the item's own tags marked.
	 */
	private void getClassify() {
		SMCHttpGet get = new SMCHttpGet(this);
		get.setName("获取分类");
		get.setUrl(Public._getUrl("/topic-service/original/getContentCategoryList.to?portal=2"));
		get.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				if (reply.getReplyMsgAsString() != null) {
					JSONObject jsonObject = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
					if (jsonObject != null) {
						String text = QLJsonUtil.doString(jsonObject.get("jsonObject"), "[]");
						List<MediaSelfClassify> classifys = Public.getGson().fromJson(text, new TypeToken<List<MediaSelfClassify>>(){}.getType());
						if (!classifys.isEmpty()) {
							if (info != null) {
								classifyAdapter.setClassifys(classifys, info.getCategory());
								tabAdapter.setTabs(classifys.get(classifyAdapter.getCurrentPosition()).getTaglist(), info.getTags());
								tabText.setVisibility(View.VISIBLE);
							}else {
								classifyAdapter.setClassifys(classifys);
							}
						}
					}
				}
			}
		});
	}

	/**
	 * totalSize starts as the cover byte count and gains the media size when it is first reported;
	 * mediaSize is the offset added to cover progress.
	 */
	private long totalSize, mediaSize;
	private Runnable upload = new Runnable() {
		@Override
		public void run() {
			ftp = new FTPUtils();
			// Both files share a date folder (yyyyMMdd) and a base name of user id, current millis
			// and a random 0–999 joined as text. For example, user 42, millis 123456 and random 7
			// give "421234567", so the media and cover names pair up.
			String time = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date(Public.currentTimeMillis()));
			String name = String.valueOf(UserManager.getInstance().getUserId()) + Public.currentTimeMillis() + new Random().nextInt(1000);
			try {
				if (Public.loginFTP(ftp)) {
					// This message hides the loading view and locks the form, which also starts
					// progress polling.
					handler.sendEmptyMessage(FTP_CONNECTION_OVER);
					// The cover bytes are measured before the media transfer so the progress total
					// includes them from the start. In edit mode the cover is non-null here
					// because this runnable is started only when a new cover exists.
					byte[] bytes = Public.bitmapToBytes(cover);
					totalSize = bytes.length;
					// The result starts as TRANSFER_DONE so that in edit mode, where no media is
					// sent, the cover step runs directly.
					FTPUtils.RESULT result = FTPUtils.RESULT.TRANSFER_DONE;
					if (!isEdit) {
						String directory = "/s/" + time;
						// Any path not ending in "mp4" counts as audio and gets a .mp3 remote
						// name.
						mediaType = localPath.endsWith("mp4") ? 1 : 2;
						String fileName = name + (1 == mediaType ? ".mp4" : ".mp3");
						mediaPath = directory + "/" + fileName;
						Log.e("信息", "mediaDirectory：" + directory + "\nlocalPath:" + localPath + "\nmediaPath:" + mediaPath);
						result = ftp.upload(directory, localPath, fileName, new FTPDataTransferListener() {
							@Override
							public void transferred(int totalSize, long length, long size) {
								if (totalSize == length) {
									MediaSelfEditActivity.this.totalSize += size;
									mediaSize = size;
								}
								// Progress is measured against the cover bytes plus the media
								// size, which is added once when the listener reports the media's
								// first chunk (totalSize == length). The listener's totalSize
								// parameter shadows the field, hence the qualified name.
								ftpProgress = (int) (((double) length / MediaSelfEditActivity.this.totalSize) * 100);
							}
						});
					}
					// The cover goes up only after the media transfer succeeded; otherwise only
					// the media path is deleted, since no cover path exists for this attempt yet.
					if (FTPUtils.RESULT.TRANSFER_DONE == result) {
						String directory = "/logo/" + time;
						String fileName = name + ".jpg";
						coverPath = directory + "/" + fileName;
						result = ftp.upload(directory, new ByteArrayInputStream(bytes), fileName, new FTPDataTransferListener() {
							@Override
							public void transferred(int totalSize, long length, long size) {
								// Cover progress is offset by the media size. For example, with
								// media 900 KB and cover 100 KB the total is 1000 KB, and 50 KB of
								// cover sent gives (900 + 50) / 1000 = 95%.
								ftpProgress = (int) ((((double) (mediaSize + length)) / MediaSelfEditActivity.this.totalSize) * 100);
							}
						});
						// In edit mode the new cover path, without its leading slash, and its size
						// as "width*height" are stored on info before the alter request; create
						// mode posts a new item instead.
						if (FTPUtils.RESULT.TRANSFER_DONE == result) {
							if (isEdit) {
								if (info.getType() != 3) {
									info.setVisitPath(coverPath.substring(1));
									info.setDpFileSize(cover.getWidth() + "*" + cover.getHeight());
									alterContent();
								}else {
									info.setImgpath(coverPath.substring(1));
									alterAlbum();
								}
							}else {
								addMediaSelfContent();
							}
						}else {
							// A failure toast appears only for TRANSFER_FAILURE; any other
							// non-done result just removes the uploaded files, leaving the form as
							// the stopper left it.
							if (FTPUtils.RESULT.TRANSFER_FAILURE == result) {
								handler.sendEmptyMessage(FTP_UPLOAD_FAILS);
							}
							ftp.deleteFile(mediaPath);
							ftp.deleteFile(coverPath);
						}
					}else {
						if (FTPUtils.RESULT.TRANSFER_FAILURE == result) {
							handler.sendEmptyMessage(FTP_UPLOAD_FAILS);
						}
						ftp.deleteFile(mediaPath);
					}
				}else {
					handler.sendEmptyMessage(FTP_CONNECTION_FAILS);
				}
			}catch(Exception e) {
				// Any exception is reported as a connection failure, and remote cleanup is tried
				// only while the FTP session is still connected.
				handler.sendEmptyMessage(FTP_CONNECTION_FAILS);
				if (ftp.isConnected()) {
					try {
						ftp.deleteFile(mediaPath);
						ftp.deleteFile(coverPath);
					} catch (IOException ee) {
						ee.printStackTrace();
					}
				}
			}finally {
				try {
					// Nulling ftp here is what tells showDialog that no transfer is running
					// anymore.
					ftp.disconnect();
					ftp = null;
				} catch (IOException ee) {
					ee.printStackTrace();
				}
			}
		}
	};
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// This case deliberately falls through into the next one so both hide the loading
			// view; the msg.what check keeps only the connection-done case from locking the form
			// again.
			case FTP_CONNECTION_FAILS:
				Toast.makeText(MediaSelfEditActivity.this, "无法连接到服务器，请稍后再试！", Toast.LENGTH_SHORT).show();
				setEnabled(true);
			case FTP_CONNECTION_OVER:
				loadding.setVisibility(View.INVISIBLE);
				if (msg.what != FTP_CONNECTION_FAILS) {
					setEnabled(false);
				}
				break;
			// Polls every 100 ms while below 100; at 100 it shows the done text and sends no
			// further message, ending the chain.
			case FTP_PROGRESS_CHANGE:
				progressBar.setProgress(ftpProgress);
				if (ftpProgress < 100) {
					progressText.setText("上传中 " + ftpProgress + "%");
					sendEmptyMessageDelayed(FTP_PROGRESS_CHANGE, 100);
				}else {
					progressText.setText("上传完成!");
				}
				break;
			case FTP_UPLOAD_FAILS:
				Toast.makeText(MediaSelfEditActivity.this, "文件上传失败，请稍后再试！", Toast.LENGTH_SHORT).show();
				setEnabled(true);
				break;
			// Both the 21-second timeout and a failed reply land here. Only the action button is
			// re-enabled, and ftpProgress stays at 100, so the next press resends just the
			// request. The uploaded files are marked for deletion on destroy.
			case ADD_MEDIASELF_FAILS:
				if (isEdit) {
					Toast.makeText(MediaSelfEditActivity.this, "修改自媒体失败，请稍后再试！", Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(MediaSelfEditActivity.this, "添加自媒体失败，请稍后再试！", Toast.LENGTH_SHORT).show();
				}
				loadding.setVisibility(View.INVISIBLE);
				btnAction.setEnabled(true);
				deleteFTP = true;
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Posts the new item with slash-stripped paths; a "success" result opens the owner's home page
	 * with the upload flag, and any other reply sends the failure message. The delayed failure
	 * 21000 ms is one second past the 20000 ms connection timeout and fires if no reply arrives;
	 * each reply removes it first.
	 */
	private void addMediaSelfContent() {
		UserInfo userInfo = UserManager.getInstance().getLoginedUserInfo();
		final int userId = userInfo.getId();
		Map<String ,Object> parmas = new HashMap<String, Object>();
		parmas.put("userId", userId);
		parmas.put("name", titleEdit.getText());
		parmas.put("description", describeEdit.getText());
		parmas.put("category", classifyAdapter.getItem(classifyAdapter.getCurrentPosition()).getId());
		parmas.put("tags", tabAdapter.getTabs());
		parmas.put("imgPath", coverPath.substring(1));
		parmas.put("mediaPath", mediaPath.substring(1));
		parmas.put("type", mediaType);
		parmas.put("status", "1");
		SMCHttpPost post = new SMCHttpPost(this);
		post.setName("添加自媒体内容");
		post.setUrl(Public._getUrl("/topic-service/original/addOgiVideo.to?portal=2"));
		post.setEntity(parmas);
		post.setConnectionTimeOut(20000);
		post.setUseCache(false);
		post.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				handler.removeMessages(ADD_MEDIASELF_FAILS);
				JSONObject object = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
				if (object != null) {
					JSONObject jsonObject = QLJsonUtil.doJSONObject((Object) object.get("parameterMap"));
					if (jsonObject != null && "success".equals(QLJsonUtil.doString(jsonObject.get("result"), null))) {
						deleteFTP = false;
						Intent intent = new Intent(MediaSelfEditActivity.this, MediaSelfHomeActivity.class);
						intent.putExtra("visitor", false);
						intent.putExtra("media_self_id", userId);
						intent.putExtra("upload", true);
						startActivity(intent);
						return;
					}
				}
				handler.sendEmptyMessage(ADD_MEDIASELF_FAILS);
			}
		});
		handler.sendEmptyMessageDelayed(ADD_MEDIASELF_FAILS, 21000);
		// This method is also called from the upload thread, so the loading view is shown through
		// post on the view.
		loadding.post(new Runnable() {
			@Override
			public void run() {
				loadding.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * 描述、标题、标签、分类
	 */
	private void alterContent() {
		// Reads every value from info, so callers must copy the form into it first. On success
		// with a new cover it chains to alterCover, which does the navigation. Otherwise it brings
		// the home screen back with CLEAR_TOP and SINGLE_TOP, passing the updated info and
		// action_type 1.
		Map<String ,Object> parmas = new HashMap<String, Object>();
		parmas.put("id", info.getId());
		parmas.put("contentType", info.getType());
		parmas.put("category", info.getCategory());
		parmas.put("name", info.getName());
		parmas.put("description", info.getDescription());
		parmas.put("tags", info.getTags());
		SMCHttpPost post = new SMCHttpPost(this);
		post.setName("修改自媒体内容");
		post.setUrl(Public._getUrl("/topic-service/original/editOgiInfo.to?portal=2"));
		post.setEntity(parmas);
		post.setConnectionTimeOut(20000);
		post.setUseCache(false);
		post.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				handler.removeMessages(ADD_MEDIASELF_FAILS);
				JSONObject object = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
				if (object != null) {
					JSONObject jsonObject = QLJsonUtil.doJSONObject((Object) object.get("parameterMap"));
					if (jsonObject != null && "success".equals(QLJsonUtil.doString(jsonObject.get("result")))) {
						if (cover != null) {
							alterCover();
						}else {
							Intent intent = new Intent(MediaSelfEditActivity.this, MediaSelfHomeActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							intent.putExtra("content", info);
							intent.putExtra("action_type", 1);
							startActivity(intent);
						}
						return;
					}
				}
				handler.sendEmptyMessage(ADD_MEDIASELF_FAILS);
			}
		});
		handler.sendEmptyMessageDelayed(ADD_MEDIASELF_FAILS, 21000);
		loadding.post(new Runnable() {
			@Override
			public void run() {
				loadding.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * 封面
	 */
	private void alterCover() {
		// Reached only after alterContent succeeds, sending the visitPath and size that the upload
		// stored on info. On success the visitPath the server returns replaces the local one
		// before info goes back to the home screen, and deleteFTP is cleared.
		Map<String ,Object> parmas = new HashMap<String, Object>();
		parmas.put("id", info.getId());
		parmas.put("contentType", info.getType());
		parmas.put("dpFileSize", info.getDpFileSize());
		parmas.put("filePath", info.getVisitPath());
		SMCHttpPost post = new SMCHttpPost(this);
		post.setName("修改封面");
		post.setUrl(Public._getUrl("/topic-service/original/editOgiPicture.to?portal=2"));
		post.setEntity(parmas);
		post.setConnectionTimeOut(20000);
		post.setUseCache(false);
		post.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				handler.removeMessages(ADD_MEDIASELF_FAILS);
				JSONObject object = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
				if (object != null) {
					JSONObject jsonObject = QLJsonUtil.doJSONObject((Object) object.get("parameterMap"));
					if (jsonObject != null && "success".equals(QLJsonUtil.doString(jsonObject.get("result")))) {
						deleteFTP = false;
						info.setVisitPath(QLJsonUtil.doString(jsonObject.get("visitPath"), ""));
						Intent intent = new Intent(MediaSelfEditActivity.this, MediaSelfHomeActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.putExtra("content", info);
						intent.putExtra("action_type", 1);
						startActivity(intent);
						return;
					}
				}
				handler.sendEmptyMessage(ADD_MEDIASELF_FAILS);
			}
		});
		handler.sendEmptyMessageDelayed(ADD_MEDIASELF_FAILS, 21000);
	}
	
	/**
	 * 自媒体相册
	 */
	private void alterAlbum() {
		// Album edits send imgpath as it stands, the new upload's path or the existing value when
		// no cover was picked. Success is recognised by the result text "修改成功" rather than
		// "success", and the server's returned imgPath replaces the local value.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", info.getId());
		map.put("albumName", info.getAlbumname());
		map.put("description", info.getDescription());
		map.put("imgPath", info.getImgpath());
		map.put("category", info.getCategory());
		SMCHttpPost post = new SMCHttpPost(this);
		post.setName("修改自媒体专辑");
		post.setUrl(Public._getUrl("/topic-service/original/editAlbum.to?portal=2"));
		post.setEntity(map);
		post.setConnectionTimeOut(20000);
		post.setUseCache(false);
		post.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				handler.removeMessages(ADD_MEDIASELF_FAILS);
				JSONObject object = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
				if (object != null) {
					JSONObject jsonObject = QLJsonUtil.doJSONObject((Object) object.get("parameterMap"));
					if (jsonObject != null && "修改成功".equals(QLJsonUtil.doString(jsonObject.get("result")))) {
						deleteFTP = false;
						info.setImgpath(QLJsonUtil.doString(jsonObject.get("imgPath"), ""));
						Intent intent = new Intent(MediaSelfEditActivity.this, MediaSelfHomeActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.putExtra("content", info);
						intent.putExtra("action_type", 1);
						startActivity(intent);
						return;
					}
				}
				handler.sendEmptyMessage(ADD_MEDIASELF_FAILS);
			}
		});
		handler.sendEmptyMessageDelayed(ADD_MEDIASELF_FAILS, 21000);
	}
	
}
