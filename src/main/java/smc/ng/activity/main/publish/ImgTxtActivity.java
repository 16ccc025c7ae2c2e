/*
 * Publishes a new post, either text only or text with a cropped image, or edits the text of an
 * existing post passed in as the "content" extra. Tapping publish checks login, account binding,
 * empty text and sensitive words, then shows the loading overlay. It then sends an edit request,
 * sends a text-only post, or first uploads the cover over FTP on a background thread and posts
 * once the transfer is done. The image comes from PhotoActivity, and the cropped bitmap is
 * collected in onNewIntent. Every failure, and a 21-second fallback timer, goes through the
 * handler's PUBLISH_FAILS message, which hides the overlay and deletes any uploaded file.
 */
package smc.ng.activity.main.publish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.ftp.FTPUtils;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpPost;
import com.ng.custom.view.KeyboardLayout;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import org.json.simple.JSONObject;

import smc.ng.activity.main.mediaself.home.MediaSelfHomeActivity;
import smc.ng.activity.photo.PhotoActivity;
import smc.ng.activity.photo.tailor.PhotoTailorActivity;
import smc.ng.data.Public;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.MediaSelfContent;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.activity.BindDialogShow;
import smc.ng.fristvideo.activity.MyLoginActivity;
import smc.ng.yuetv.a.R;

/**
 *	图文发表界面
 */
public class ImgTxtActivity extends Activity {
	
	/**
	 * Reports soft-keyboard state, so the photo picker can wait until the keyboard has closed.
	 */
	private KeyboardLayout root;				//根元素
	private EditText txtContent;				//文字内容
	private ImageView imgContent;				//图片内容
	/**
	 * Full-size cropped bitmap set in onNewIntent; this is the image uploaded, even when the
	 * preview shows a smaller centre crop. If it is non-null when publishing, the post is an image
	 * post.
	 */
	private Bitmap cover;						//图片封面	
	/**
	 * Set by the upload runnable with a leading slash. addContent strips the slash, and the
	 * handler deletes this path when an image post fails.
	 */
	private String coverPath;					//在FTP中的物理位置
	private View loadding;						//载入界面
	/**
	 * Assigned only for new posts, so it stays 0 in edit mode.
	 */
	private int contentType;					//发表内容的类型
	/**
	 * Message code for every failure path: a bad reply, an FTP error, or the delayed timeout.
	 */
	private final int PUBLISH_FAILS = 0;		//发表失败
	/**
	 * Non-null means edit mode; only the text is sent back to the server.
	 */
	private MediaSelfContent content;			//被编辑图文对象
	
	/**
	 * 	点击事件
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_back:			//返回
				finish();
				break;
			case R.id.img_content:		//图片内容
				if(!root.isShowKeybord()) {
					Intent intent = new Intent(ImgTxtActivity.this,PhotoActivity.class);
					intent.putExtra("originator",ImgTxtActivity.class.getName());
					intent.putExtra("tailor_proportion",-1);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_bottom,0);
				} else {
					// The tag marks a pending picker request. The keyboard-hidden callback opens
					// the picker and clears the tag, so the picker never opens while the keyboard
					// is still up.
					imgContent.setTag(1);
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
				}
				break;
			case R.id.btn_publish:		//发表动作
				UserInfo currentUser = UserManager.getInstance().getLoginedUserInfo();
				if(currentUser == null) {
					Toast.makeText(ImgTxtActivity.this,"请登录手机账户后，再发表图文...",Toast.LENGTH_SHORT).show();
					startActivity(new Intent(ImgTxtActivity.this, MyLoginActivity.class));
				} else if(TextUtils.isEmpty(currentUser.getAccount())) {
					startActivity(new Intent(ImgTxtActivity.this, BindDialogShow.class));
				} else {
					// Text is required only when no image is attached; an image post may have
					// empty text. The sensitive-word check always runs.
					if(cover == null) {
						if(TextUtils.isEmpty(txtContent.getText().toString())) {
							Toast.makeText(ImgTxtActivity.this,"内容不能为空！",Toast.LENGTH_SHORT).show();
							return;
						}
					}
					//敏感字检测
					String sensitiveWord = Public.checkSensitiveWord(ImgTxtActivity.this, txtContent.getText().toString());
					if(sensitiveWord != null) {
						Toast.makeText(ImgTxtActivity.this,"您所输入的内容含敏感字\""+sensitiveWord+"\"请修改",Toast.LENGTH_SHORT).show();
						return;
					}
					// The visible overlay also tells onDestroy not to recycle the cover while a
					// publish may still read it.
					loadding.setVisibility(View.VISIBLE);
					if(content != null) {
						// Edit mode stores the new text in the content object first, because
						// alterContent reads the description from there.
						content.setDescription(txtContent.getText().toString());
						alterContent();
					} else {
						// 1112 when a cover is attached, otherwise 1111. Only the 1112 path
						// uploads a file before posting.
						contentType = (cover != null)?1112:1111;
						if(1112 != contentType) {
							addContent();
						} else {
							// addContent is called from this thread only after the transfer
							// succeeds, so coverPath is already set when it builds the request.
							new Thread(upload).start();
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		content = (MediaSelfContent)getIntent().getSerializableExtra("content");
		setContentView(R.layout.activity_publish_img_txt);
		//虚拟键盘，状态监听
		root = (KeyboardLayout)findViewById(R.id.root);
		root.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
			
			@Override
			public void onKeyBoardStateChange(int state) {
				switch (state) {
				case -2:		//键盘隐藏
					if(imgContent!=null&&imgContent.getTag()!=null) {
						imgContent.setTag(null);
						Intent intent = new Intent(ImgTxtActivity.this,PhotoActivity.class);
						intent.putExtra("originator",ImgTxtActivity.class.getName());
						intent.putExtra("tailor_proportion",-1);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_bottom,0);
					}
					break;
				default:
					break;
				}
			}
		});
		
		//界面初始化
		int screenWidth = Public.getScreenWidthPixels(this);
		View top = findViewById(R.id.top);
		// Bar and button sizes scale with screen width. For a 1080 px screen the bar is 150 px
		// high, the back button is 72 px wide, and the publish button is 72 by 180 px.
		top.getLayoutParams().height = (int)(screenWidth/7.2);
		
		View btnBack = top.findViewById(R.id.btn_back);
		btnBack.getLayoutParams().width = screenWidth/15;
		btnBack.setPadding(20,0,0,0);
		btnBack.setOnClickListener(onClickListener);
		
		TextView title = (TextView)top.findViewById(R.id.title);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		title.setText("图文");
		
		TextView txtPublish = (TextView)top.findViewById(R.id.btn_publish);
		txtPublish.setOnClickListener(onClickListener);
		txtPublish.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26px);
		txtPublish.setText("发表");
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)txtPublish.getLayoutParams();
		lp.height = screenWidth/15;
		lp.width = (int)(lp.height*2.5);
		lp.rightMargin = 20;
		
		txtContent = (EditText)findViewById(R.id.txt_content);
		txtContent.setPadding(35,35,35,35);
		txtContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);	
		txtContent.setHint("说点什么吧");
		// In edit mode the image view gets no click listener and imgContent stays null, so the
		// image cannot be changed.
		if(content!=null) {
			txtContent.setText(content.getDescription());
		} else {
			imgContent = (ImageView)findViewById(R.id.img_content);
			imgContent.setOnClickListener(onClickListener);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)imgContent.getLayoutParams();
			params.width = screenWidth/3;
			params.height = params.width;
			params.setMargins(35,0,35,0);			
		}
		
		loadding = findViewById(R.id.loadding);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)loadding.findViewById(R.id.loadding_progress).getLayoutParams();
		params.width = screenWidth/5;
		params.height = params.width;
	}
	
	/**
	 *	获取裁剪后的图像
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Expects PhotoTailorActivity to hold a cropped bitmap whenever this activity is brought
		// back with a new intent.
		cover = PhotoTailorActivity.tailorBitmap();
		Bitmap localCover = this.cover;
		// Very large bitmaps are centre-cropped for display only. For a 300x300 view and a
		// 5000x3000 cover, minWidth is 300 and minHeight is 300, so the crop starts at x 2350, y
		// 1350.
		if(localCover.getWidth()>4000||localCover.getHeight()>4000) {
			int minWidth = Math.min(imgContent.getWidth(),imgContent.getHeight());
			minWidth = Math.min(minWidth,Math.min(localCover.getWidth(),localCover.getHeight()));
			int minHeight = (int)(minWidth*((double)imgContent.getWidth()/imgContent.getHeight()));
			localCover = Bitmap.createBitmap(localCover,(localCover.getWidth()-minWidth)/2,(localCover.getHeight()-minHeight)/2,minWidth,minHeight);
		}
		imgContent.setImageBitmap(localCover);
	}
	
	/**
	 *	资源回收
	 */
	@Override
	protected void onDestroy() {
		// Free the cropped cover's pixels when the screen closes, unless a publish in progress
		// may still read it.
		if(cover!=null && loadding.getVisibility()!=View.VISIBLE) {
			cover.recycle();
			cover = null;
		}
		super.onDestroy();
	}
		
	/**
	 *	在FTP中上传图片
	 */
	private Runnable upload = new Runnable() {

		@Override
		public void run() {
			FTPUtils ftpUtils = new FTPUtils();
			// Uploads are grouped into one folder per day under /logo.
			String filePath = "/logo/"+new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date(Public.currentTimeMillis()));
			// The user id, the current milliseconds and a random number from 0 to 999 keep names
			// unique between users and between repeated posts.
			String fileName = String.valueOf(UserManager.getInstance().getUserId())+Public.currentTimeMillis()+new Random().nextInt(1000)+".jpg";
			coverPath = filePath+"/"+fileName;
			try {
				if(Public.loginFTP(ftpUtils)) {
					// Uploads the full-size cover, not the cropped preview.
					FTPUtils.RESULT result = ftpUtils.upload(filePath, new ByteArrayInputStream(Public.bitmapToBytes(cover)), fileName, null);
					if(FTPUtils.RESULT.TRANSFER_DONE == result) {
						addContent();
					} else {
						handler.sendEmptyMessage(PUBLISH_FAILS);
					}
				} else {
					handler.sendEmptyMessage(PUBLISH_FAILS);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(PUBLISH_FAILS);
			} finally  {
				try {
					// Runs on success and on failure so the FTP connection is always released.
					ftpUtils.disconnect();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 *	发表内容
	 */
	private void addContent() {
		final int userId = UserManager.getInstance().getLoginedUserInfo().getId();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userId",userId);
		// Both name and description receive the same text, passed as the EditText's Editable
		// rather than a String.
		params.put("name",txtContent.getText());
		params.put("description",txtContent.getText());
		params.put("type",contentType);
		if(contentType != 1111) {								//图文
			// The server path is sent without the leading slash.
			params.put("imgPath",coverPath.substring(1));
			// Sent as width*height of the uploaded bitmap, for example "1920*1080".
			params.put("dpFileSize",String.valueOf(cover.getWidth()+"*"+cover.getHeight()));
		}
		final String requestUrl = Public._getUrl("/topic-service/original/addOgiInfo.to?portal=2");
		QLHttpUtil httpUtil = new SMCHttpPost(this);
		httpUtil.setUrl(requestUrl);
		httpUtil.setEntity(params);
		httpUtil.setConnectionTimeOut(20000);
		httpUtil.setUseCache(false);
		httpUtil.startConnection(new QLHttpResult() {
			
			@Override
			public void reply(QLHttpReply reply) {
				// A reply cancels the pending timeout message, so one request does not report
				// failure twice.
				handler.removeMessages(PUBLISH_FAILS);
				JSONObject jsonObject = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
				if(jsonObject != null) {
					JSONObject parameterMap = QLJsonUtil.doJSONObject(jsonObject.get("parameterMap"));
					if(parameterMap != null &&
							"success".equals(QLJsonUtil.doString(parameterMap.get("result")))) {
						Intent intent = new Intent(ImgTxtActivity.this,MediaSelfHomeActivity.class);
						intent.putExtra("visitor",false);
						intent.putExtra("media_self_id",userId);
						intent.putExtra("upload",true);
						startActivity(intent);
						return;
					}
				}
				handler.sendEmptyMessage(PUBLISH_FAILS);
			}
		});
		// Fallback set one second past the 20-second connection timeout. It fires PUBLISH_FAILS
		// only if no reply arrived to remove it.
		handler.sendEmptyMessageDelayed(PUBLISH_FAILS, 21000);
	}
	
	/**
	 * 	修改内容
	 */
	private void alterContent() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id",content.getId());
		params.put("contentType",content.getType());
		params.put("name",txtContent.getText());
		// Carries the edited text that the click handler stored in content just before this call.
		params.put("description",content.getDescription());
		final String requestUrl = Public._getUrl("/topic-service/original/editOgiInfo.to?portal=2");
		QLHttpUtil httpUtil = new SMCHttpPost(this);
		httpUtil.setUrl(requestUrl);
		httpUtil.setEntity(params);
		httpUtil.setConnectionTimeOut(20000);
		httpUtil.setUseCache(false);
		httpUtil.startConnection(new QLHttpResult() {
			
			@Override
			public void reply(QLHttpReply reply) {
				handler.removeMessages(PUBLISH_FAILS);
				JSONObject jsonObject = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
				if(jsonObject != null) {
					JSONObject parameterMap = QLJsonUtil.doJSONObject(jsonObject.get("parameterMap"));
					if(parameterMap != null &&
							"success".equals(QLJsonUtil.doString(parameterMap.get("result")))) {
						Intent intent = new Intent(ImgTxtActivity.this,MediaSelfHomeActivity.class);
						// CLEAR_TOP with SINGLE_TOP returns to an existing MediaSelfHomeActivity
						// in the task and hands it the updated content.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.putExtra("content",content);
						intent.putExtra("action_type",1);
						startActivity(intent);
						return;
					}
				}
				handler.sendEmptyMessage(PUBLISH_FAILS);
			}
		});
		handler.sendEmptyMessageDelayed(PUBLISH_FAILS, 21000);
	}
	
	/**
	 *	异步通信
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PUBLISH_FAILS:														//发表失败
				loadding.setVisibility(View.INVISIBLE);
				Toast.makeText(ImgTxtActivity.this,"发表内容失败，请稍后再试！",Toast.LENGTH_SHORT).show();
				//删除FTP中上传失败资料
				if(1112 == contentType) {
					Public.deleteFTPFile(coverPath);
				}
				break;
			default:
				break;
			}
		}
	};
}
