/*
 * Shows a paged list of one of four message kinds, picked by the "type" intent extra: 0 system
 * notices, 1 comments, 2 replies, 3 subscriptions. onCreate uses type to choose the title, the
 * endpoint path and the empty-state text, then starts the list's refresh. The refresh and
 * load-more callbacks set the shared page field and call getMessage. getMessage sends a GET with
 * paging and user-id parameters, parses the "jsonObject" field into the POJO list for that type,
 * and replaces or appends the adapter data. The adapter draws each row with a layout chosen by the
 * same type field and caches the row's child views in a HashMap set as the row's tag.
 */
package smc.ng.activity.my.message;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;
import com.ng.custom.view.listview.QLXListView;
import com.ng.custom.view.listview.QLXView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

import smc.ng.activity.player.portrait.CommentEditActivity;
import smc.ng.data.Public;
import smc.ng.data.Publics;
import smc.ng.data.manager.PlayerManager;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.CommentInfo;
import smc.ng.data.pojo.MessageCommentInfo;
import smc.ng.data.pojo.MessageSubscribeInfo;
import smc.ng.data.pojo.MessageSystemInfo;
import smc.ng.data.pojo.UserInfo;
import smc.ng.yuetv.a.R;

public class MessageListActivity extends Activity {
	
	/**
	 * The logged-in user, read once in onCreate. getMessage uses it for the request's user ids,
	 * and comment rows use it for the user's own name; it is dereferenced without a null check.
	 */
	private UserInfo userInfo;
	
	private MessageAdapter messageAdapter;
	private QLXListView messageList;
	
	private View emptyPanel;
	
	/**
	 * Relative endpoint path chosen in onCreate from type and resolved through Public._getUrl on
	 * each request; it stays null when type is outside 0–3.
	 */
	private String url;
	/**
	 * Comes from the "type" extra and defaults to 0. It selects the title, endpoint, parameters,
	 * Gson target type, row layout and click behaviour, and it never changes after onCreate.
	 */
	private int type = 0;
	/**
	 * Page number starting at 1. Refresh sets it to 1 and load-more increments it. The reply
	 * callback reads this field when the reply arrives to decide between replacing and appending
	 * data.
	 */
	private int page = 0;
	
	/**
	 * Loader used only for subscriber head images; onDestroy releases it.
	 */
	private QLAsyncImage asyncImage;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        
        asyncImage = new QLAsyncImage(this);
        
        Intent intent = getIntent();
        type = intent.getIntExtra("type", 0);
        userInfo = UserManager.getInstance().getLoginedUserInfo();
        
        int screenWidth = Public.getScreenWidthPixels(this);
        // Header sizes scale with screen width: at 1080 px wide the bar is 1080 / 7.2 = 150 px
        // tall and the back button gets 150 / 2.5 = 60 px of side padding.
        int topHeight = (int) (screenWidth / 7.2);
        int topPadding = (int) (topHeight / 2.5);
        
        View top = findViewById(R.id.top);
        top.getLayoutParams().height = topHeight;
        View back = top.findViewById(R.id.btn_back);
        // Giving the back button the bar's height as its width makes its touch area square.
        back.getLayoutParams().width = topHeight;
        back.setPadding(topPadding, 0, topPadding, 0);
        back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageListActivity.this.finish();
			}
		});
        TextView title = (TextView) top.findViewById(R.id.title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
        
        messageAdapter = new MessageAdapter(screenWidth);
        
        messageList = (QLXListView) findViewById(R.id.message_list);
        // The divider scales with width: 1080 / 31.25 = 34.56, truncated to 34 px.
        messageList.setDividerHeight((int) (screenWidth / 31.25));
        messageList.setAdapter(messageAdapter);
        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only comment and reply rows start playback; taps on system and subscription rows
				// do nothing.
				if(1 == type || 2 == type) {
					// The list's positions count header views, so the header count is subtracted
					// to get the adapter index; with one header, a tap at position 3 reads item 2.
					MessageCommentInfo mci = (MessageCommentInfo) messageAdapter.getItem(position - messageList.getHeaderViewsCount());
					// Media types above 20000 go to playDemand with fixed arguments; all others go
					// to play, which receives the type itself.
					if(mci.getMediaType() > 20000) {
						PlayerManager.playDemand(parent.getContext(), 17, 1, 0, mci.getMediaId());
					} else {
						PlayerManager.play(parent.getContext(), mci.getMediaType(), 0, mci.getMediaId(), null);
					}
				}
			}
		});
        messageList.setQLXViewListener(new QLXView.QLXViewListener() {
			@Override
			public void onRefresh() {
				// Resetting to page 1 makes the reply replace the adapter's list instead of
				// appending to it.
				page = 1;
				getMessage(page);
			}
			@Override
			public void onLoadMore() {
				page++;
				getMessage(page);
			}
		});
        switch(type) {
        case 0:
        	title.setText("系统通知");
        	url = "/topic-service/messageinfo/getList.to?portal=2";
        	break;
        case 1:
        	title.setText("评论通知");
        	url = "/topic-service/commentinfo/getCommentByUserId.to?portal=2";
        	break;
        case 2:
        	title.setText("回复通知");
        	url = "/topic-service/commentinfo/getReplayByUserId.to?portal=2";
        	break;
        case 3:
        	title.setText("订阅通知");
        	url = "/topic-service/original/getUserFollow.to?portal=2";
        	break;
        }
        // Load-more stays off until a reply returns a full page of 10 items.
        messageList.setPullLoadEnable(false);
        messageList.startRefresh();
        
        emptyPanel = findViewById(R.id.empty_panel);
        ImageView emptyIcon = (ImageView) emptyPanel.findViewById(R.id.empty_icon);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) emptyIcon.getLayoutParams();
        // The empty icon is a square one fifth of the screen wide, for example 216 px on a 1080 px
        // screen.
        lp.width = screenWidth / 5;
        lp.height = lp.width;
        TextView emptyTitle = (TextView) emptyPanel.findViewById(R.id.empty_title);
        emptyTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
        lp = (LinearLayout.LayoutParams) emptyTitle.getLayoutParams();
        lp.setMargins(0, 30, 0, 10);
        TextView emptyText = (TextView) emptyPanel.findViewById(R.id.empty_text);
        emptyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26px);
        switch(type) {
        case 0:
        	emptyIcon.setImageResource(R.drawable.img_empty_system);
        	emptyTitle.setText("您还没收到任何通知噢");
        	emptyText.setText("");
            break;
        case 1:
        	emptyIcon.setImageResource(R.drawable.img_empty_comment);
        	emptyTitle.setText("您还没收到评论噢");
        	emptyText.setText("快去发表您的作品吧");
            break;
        case 2:
        	emptyIcon.setImageResource(R.drawable.img_empty_reply);
        	emptyTitle.setText("您还没收到回复噢");
        	emptyText.setText("快去发表您的高见吧");
            break;
        case 3:
        	emptyIcon.setImageResource(R.drawable.img_empty_subscribe);
        	emptyTitle.setText("您还没被订阅噢");
        	emptyText.setText("请继续加油吧");
        	break;
        }
	}
    
    @Override
    protected void onDestroy() {
    	asyncImage.release();
    	super.onDestroy();
    }
    
    /**
     * Builds the query map. "start" carries the page number given by the list listener, and
     * "limit" is fixed at 10, which the reply handler relies on when it tests for a full page.
     * Types 1 and 3 always send userId. Type 2 sends userId and userThirdId only when each is
     * positive, so either, both or neither may be sent. Type 0 sends no user id.
     */
    private void getMessage(int start) {
    	HashMap<String, Object> entity = new HashMap<String, Object>();
    	entity.put("start", start);
    	entity.put("limit", 10);
    	switch(type) {
        case 1:
        case 3:
        	entity.put("userId", userInfo.getId());
        	break;
        case 2:
        	if(userInfo.getId() > 0) {
        		entity.put("userId", userInfo.getId());
        	}
        	if(userInfo.getThirdId()>0) {
        		entity.put("userThirdId", userInfo.getThirdId());
        	}
        	break;
        }
    	
    	QLHttpUtil hu = new SMCHttpGet(this);
    	hu.setUrl(Public._getUrl(url));
    	// Cache is turned off so every refresh asks the server again instead of reusing an earlier
    	// reply.
    	hu.setUseCache(false);
    	hu.setEntity(entity);
    	hu.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply httpReply) {
				// A null reply or unparsable body leaves the data untouched, but control still
				// reaches the empty-panel check and the stop calls below, so the refresh or
				// load-more indicator does not keep spinning.
				if(null != httpReply) {
					JSONObject jo = QLJsonUtil.doJSONObject(httpReply.getReplyMsgAsString());
	    			if(null != jo) {
	    				// The "[]" argument is the fallback text passed when the field is absent.
	    				String str = QLJsonUtil.doString(jo.get("jsonObject"), "[]");
	    				List<Object> messageList = null;
	    				// Each type is parsed into its own POJO list through a TypeToken, because
	    				// Gson needs the full generic type to build list elements.
	    				switch(type) {
	    			        case 0:
	    			        	messageList = Public.getGson().fromJson(str, new TypeToken<List<MessageSystemInfo>>() {}.getType());
	    			            break;
	    			        case 1:
	    			        case 2:
	    			        	messageList = Public.getGson().fromJson(str, new TypeToken<List<MessageCommentInfo>>() {}.getType());
	    			            break;
	    			        case 3:
	    			        	messageList = Public.getGson().fromJson(str, new TypeToken<List<MessageSubscribeInfo>>() {}.getType());
	    			        	break;
	                    }
	    				// Exactly 10 items suggests another page may exist, so load-more is
	    				// enabled. A reply with 7 items marks the last page and disables it.
	    				if(messageList.size() == 10) {
	    					MessageListActivity.this.messageList.setPullLoadEnable(true);
	            		} else {
	            			MessageListActivity.this.messageList.setPullLoadEnable(false);
	            		}
	                	// Page 1 replaces the adapter list; later pages are appended to it.
	                	if(1 == page) {
	                		messageAdapter.setDatas(messageList);
	                	} else {
	                		messageAdapter.addDatas(messageList);
	                	}
	                	messageAdapter.notifyDataSetChanged();
	    			}
				}
				
				// With no data at all, the list is hidden and the empty panel is shown.
				if(messageAdapter.datas.isEmpty()) {
					messageList.setVisibility(View.INVISIBLE);
					emptyPanel.setVisibility(View.VISIBLE);
				} else {
					emptyPanel.setVisibility(View.INVISIBLE);
				}
				
				// Both indicators are stopped whichever action started the request.
				messageList.stopRefresh();
				messageList.stopLoadMore();
			}
		});
    }
    
    /**
     * Holds one mixed list of POJOs whose runtime class depends on the activity's type, and
     * getView dispatches on that type. The ssb builder is shared by all rows and cleared before
     * each piece of text it builds.
     */
    private class MessageAdapter extends BaseAdapter
	{
    	/**
    	 * Screen width in pixels, the base for every size computed in the comment rows.
    	 */
    	private int width;
    	
		private List<Object> datas;
		
		private SpannableStringBuilder ssb;
		
		public MessageAdapter(int width) {
			this.width = width;
			
			this.datas = new ArrayList<Object>();
			this.ssb = new SpannableStringBuilder();
		}
		
		/**
		 * Keeps the list it is given, here the list Gson built, so later addDatas calls append
		 * into that same list.
		 */
		public void setDatas(List<Object> datas) {
			this.datas = datas;
		}
		
		public void addDatas(List<Object> datas) {
			this.datas.addAll(datas);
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
			// Row ids are simply positions.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The default branch covers type 3 and any other value.
			switch(type) {
	        case 0:
	        	convertView = getSystemView(position, convertView);
	            break;
	        case 1:
	        case 2:
	        	convertView = getCommentView(position, convertView);
	            break;
	        default:
	        	convertView = getSubscribeView(position, convertView);
	        	break;
	        }
            return convertView;
		}
		
		private View getSystemView(int position, View convertView) {
			// View-holder as a map. A row is inflated and set up only when there is no convertView
			// or its tag holds no map; recycled rows skip straight to binding.
			HashMap<String, View> holder = null;
			if(convertView == null || 
					((holder = (HashMap<String, View>) convertView.getTag()) == null))
			{
				convertView = View.inflate(MessageListActivity.this, R.layout.item_message_system, null);
				
				TextView titleTV = (TextView) convertView.findViewById(R.id.title);
				titleTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleTV.getLayoutParams();
				// These margins are raw pixels of 20 and are not scaled with screen width.
				lp.setMargins(20, 20, 0, 0);
				
				TextView timeTV = (TextView) convertView.findViewById(R.id.time);
				timeTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
				lp = (RelativeLayout.LayoutParams) timeTV.getLayoutParams();
				lp.setMargins(0, 20, 20, 0);
				
				TextView contentTV = (TextView) convertView.findViewById(R.id.content);
				contentTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
				lp = (RelativeLayout.LayoutParams) contentTV.getLayoutParams();
				lp.setMargins(20, 20, 20, 20);
				
				holder = new HashMap<String, View>();
				holder.put("title", titleTV);
				holder.put("time", timeTV);
				holder.put("content", contentTV);
				convertView.setTag(holder);
			}
			
			MessageSystemInfo msi = (MessageSystemInfo) datas.get(position);
			((TextView) holder.get("title")).setText(msi.getTitle());
			// If the send time fails to parse, the time view is cleared, so a recycled row does
			// not show the previous item's time.
			try {
				((TextView) holder.get("time")).setText(Public.getTime(Public.formatter.parse(msi.getSendtime()).getTime()));
			} catch (ParseException e) {
				e.printStackTrace();
				((TextView) holder.get("time")).setText("");
			}
			((TextView) holder.get("content")).setText(msi.getContent());
			return convertView;
		}

		private View getCommentView(int position, View convertView) {
			HashMap<String, View> holder = null;
			if(convertView == null || 
					((holder = (HashMap<String, View>) convertView.getTag()) == null))
			{
				convertView = View.inflate(MessageListActivity.this, R.layout.item_message_comment, null);
				
				// dx is the base spacing unit: at 1080 px it is 1080 / 37.5 = 28.8, truncated to
				// 28. The portrait is then 108 px square with a 28 px right margin.
				int dx = (int) (width / 37.5);
				
				View userPortrait = convertView.findViewById(R.id.user_portrait);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) userPortrait.getLayoutParams();
				lp.width = width / 10;
				lp.height = lp.width;
				lp.rightMargin = dx;
				
				ImageView userCertification = (ImageView) convertView.findViewById(R.id.user_certification);
				lp = (RelativeLayout.LayoutParams) userCertification.getLayoutParams();
				lp.bottomMargin = dx / 2;
				
				TextView userInfo = (TextView) convertView.findViewById(R.id.user_info);
				userInfo.setLineSpacing(dx / 2, 1);
				userInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_24px);
				// Making the user-info block as tall as the portrait lets its name line and time
				// line sit beside the portrait.
				userInfo.getLayoutParams().height = userPortrait.getLayoutParams().height;

				TextView btnReply = (TextView) convertView.findViewById(R.id.btn_reply);
				btnReply.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
				btnReply.setText("回复");
				btnReply.setPadding(dx / 2, dx, dx / 2, 0);
				
				TextView commentContent = (TextView) convertView.findViewById(R.id.comment_content);
				commentContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30px);
				lp = (RelativeLayout.LayoutParams) commentContent.getLayoutParams();
				lp.topMargin = (int) (dx * 1.5);
				lp.bottomMargin = lp.topMargin;
				
				View mediaImg = convertView.findViewById(R.id.media_img);
				lp = (RelativeLayout.LayoutParams) mediaImg.getLayoutParams();
				// The media thumbnail keeps a 4:3 shape: 1080 / 3.5 = 308 px wide and 231 px tall.
				lp.width = (int) (width / 3.5);
				lp.height = (int) (lp.width * 0.75);
				
				View mediaType = convertView.findViewById(R.id.media_type);
				lp = (RelativeLayout.LayoutParams) mediaType.getLayoutParams();
				lp.width = width / 12;
				lp.height = lp.width;
				// The media-type icon is centred on the thumbnail: an icon of 1080 / 12 = 90 px
				// gets margins of (308 − 90) / 2 = 109 and (231 − 90) / 2 = 70.
				lp.leftMargin = (mediaImg.getLayoutParams().width - lp.width) / 2;
				lp.topMargin = (mediaImg.getLayoutParams().height - lp.height) / 2;

				TextView mediaInfo = (TextView) convertView.findViewById(R.id.media_info);
				mediaInfo.setLineSpacing(dx / 2, 1);
				mediaInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
				lp = (RelativeLayout.LayoutParams) mediaInfo.getLayoutParams();
				lp.height = mediaImg.getLayoutParams().height;
				lp.leftMargin = dx;
				
				TextView replyInfo = (TextView) convertView.findViewById(R.id.reply_info);
				replyInfo.setLineSpacing(dx / 2, 1);
				replyInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
				lp = (RelativeLayout.LayoutParams) replyInfo.getLayoutParams();
				lp.topMargin = (int) (dx * 1.5);
				
				// Padding and visibility set at inflation depend on type. Because type is fixed
				// for the activity, every recycled row already has the right setup.
				if(1 == type) {
					convertView.setPadding(dx, dx, dx, dx * 2);
					replyInfo.setVisibility(View.GONE);
					
				} else {
					convertView.setPadding(dx, dx, dx, (int) (dx * 1.5));
					btnReply.setVisibility(View.INVISIBLE);
				}
				
				holder = new HashMap<String, View>();
				holder.put("userPortrait", userPortrait);
				holder.put("userCertification", userCertification);
				holder.put("userInfo", userInfo);
				holder.put("btnReply", btnReply);
				holder.put("commentContent", commentContent);
				holder.put("mediaImg", mediaImg);
				holder.put("mediaType", mediaType);
				holder.put("mediaInfo", mediaInfo);
				holder.put("replyInfo", replyInfo);
				convertView.setTag(holder);
			}
			
			final MessageCommentInfo mci = (MessageCommentInfo) datas.get(position);
			//填充用户头像
			ImageView ivUserPortrait = (ImageView) holder.get("userPortrait");
			// With no portrait URL, the default portrait is set as both background and image,
			// replacing whatever a recycled row showed.
			if(!TextUtils.isEmpty(mci.getUserImg())) {
				Publics.glideImage(MessageListActivity.this, mci.getUserImg(), R.drawable.img_mediaself_portrait, ivUserPortrait);
			} else {
				ivUserPortrait.setBackgroundResource(R.drawable.img_mediaself_portrait);
				ivUserPortrait.setImageResource(R.drawable.img_mediaself_portrait);
			}
			//填充用户相关信息
			ssb.clear();
			// A single space stands in for an empty name so the builder is never empty when the
			// spans are set. The time is appended after the exclusive spans, so it does not take
			// the name's size and colour.
			ssb.append(TextUtils.isEmpty(mci.getUserName()) ? " " : mci.getUserName());
			ssb.setSpan(new AbsoluteSizeSpan((int)Public.textSize_28px, true), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.setSpan(new ForegroundColorSpan(0xff333333), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			((TextView) holder.get("userInfo")).setText(ssb.append("\n" + Public.getTime(mci.getCreateTime())));
			//填充评论内容
			if(1 == type) {
				((TextView) holder.get("commentContent")).setText(mci.getContent());
				((View) holder.get("btnReply")).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CommentInfo ci = new CommentInfo(mci.getMediaId(), mci.getMediaType(), mci.getMediaName(), mci.getMediaImg());
						ci.setUserName(mci.getUserName());
						ci.setId(mci.getId());
						Intent intent = new Intent(MessageListActivity.this, CommentEditActivity.class);
						intent.putExtra("comment_reply", true);
						intent.putExtra("comment_info", Public.getGson().toJson(ci));
						startActivity(intent);
						MessageListActivity.this.overridePendingTransition(R.anim.alpha_in, 0);
					}
				});
				
			} else {
				((TextView) holder.get("commentContent")).setText(mci.getContent());
				// Reply rows show the logged-in user's name in grey, followed by that user's own
				// text when there is any.
				ssb.clear();
				ssb.append(userInfo.getUserName() + ": ");
				ssb.setSpan(new ForegroundColorSpan(0xff999999), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				((TextView) holder.get("replyInfo")).setText(
						TextUtils.isEmpty(mci.getMyContent()) ? ssb : ssb.append(mci.getMyContent()));
			}
			//填充原节目内容
			ImageView ivMediaImg = (ImageView) holder.get("mediaImg");
			// Scale type and visibility are reset on every bind because a recycled row may have
			// hidden its image for media type 1112's counterpart 1111.
			ivMediaImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
			ivMediaImg.setVisibility(View.VISIBLE);
			ssb.clear();
			switch(mci.getMediaType())
			{
			// Type 1111 rows hide the thumbnail and type icon and show only text. In comment mode
			// that text is prefixed with the user's name in grey.
			case 1111:
				ivMediaImg.setVisibility(View.GONE);
				((View) holder.get("mediaType")).setVisibility(View.INVISIBLE);
				if(1 == type) {
					ssb.append(userInfo.getUserName() + ": ");
					ssb.setSpan(new ForegroundColorSpan(0xff999999), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				((TextView) holder.get("mediaInfo")).setText(
						TextUtils.isEmpty(mci.getMediaName()) ? ssb : ssb.append(mci.getMediaName()));
				
				break;
			// Type 1112 rows show the thumbnail without the type icon. In comment mode a grey name
			// line comes first, with the media name on the next line.
			case 1112:
				Publics.glideImage(MessageListActivity.this, mci.getMediaImg(), ivMediaImg);
				if(1 == type) {
					ssb.append(TextUtils.isEmpty(mci.getUserName()) ? " " : userInfo.getUserName());
					ssb.setSpan(new ForegroundColorSpan(0xff999999), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					((TextView) holder.get("mediaInfo")).setText(
							TextUtils.isEmpty(mci.getMediaName()) ? ssb : ssb.append("\n" + mci.getMediaName()));
				} else {
					((TextView) holder.get("mediaInfo")).setText(mci.getMediaName());
				}
				((View) holder.get("mediaType")).setVisibility(View.INVISIBLE);
				break;
				
			// All other media types show both the thumbnail and the centred type icon, with the
			// same text rules as 1112.
			default:
				Publics.glideImage(MessageListActivity.this, mci.getMediaImg(), ivMediaImg);
				((View) holder.get("mediaType")).setVisibility(View.VISIBLE);
				if(1 == type) {
					ssb.append(TextUtils.isEmpty(mci.getUserName()) ? " " : userInfo.getUserName());
					ssb.setSpan(new ForegroundColorSpan(0xff999999), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					((TextView) holder.get("mediaInfo")).setText(
							TextUtils.isEmpty(mci.getMediaName()) ? ssb : ssb.append("\n" + mci.getMediaName()));
				} else {
					((TextView) holder.get("mediaInfo")).setText(mci.getMediaName());
				}
				break;
			}
			
			return convertView;
		}
		
		/**
		 * Subscription rows show the subscriber's round head image, name, a fixed "subscribed you"
		 * label and the time.
		 */
		private View getSubscribeView(int position, View convertView) {
			HashMap<String, View> holder = null;
			if(convertView == null || 
					((holder = (HashMap<String, View>) convertView.getTag()) == null))
			{
				convertView = View.inflate(MessageListActivity.this, R.layout.item_message_subscribe, null);
				
				ImageView ivImg = (ImageView) convertView.findViewById(R.id.img);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ivImg.getLayoutParams();
				lp.setMargins(20, 20, 20, 20);
				
				TextView nameTV = (TextView) convertView.findViewById(R.id.name);
				nameTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
				RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) nameTV.getLayoutParams();
				rlp.setMargins(0, 20, 20, 10);
				
				TextView subscribeTV = (TextView) convertView.findViewById(R.id.subscribe);
				subscribeTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
				subscribeTV.setText("订阅了您");
				rlp = (RelativeLayout.LayoutParams) subscribeTV.getLayoutParams();
				rlp.topMargin = 20;
				
				TextView timeTV = (TextView) convertView.findViewById(R.id.time);
				timeTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
				
				holder = new HashMap<String, View>();
				holder.put("img", ivImg);
				holder.put("name", nameTV);
				holder.put("sbuscribe", subscribeTV);
				holder.put("time", timeTV);
				convertView.setTag(holder);
			}
			
			MessageSubscribeInfo msi = (MessageSubscribeInfo) datas.get(position);
			final ImageView headView = (ImageView) holder.get("img"); 
			// The view is reset to the default portrait and its tag cleared before loading, so a
			// recycled row never keeps the previous subscriber's image.
			headView.setImageResource(R.drawable.img_mediaself_portrait);
			headView.setTag(null);
			if(!TextUtils.isEmpty(msi.getHeadImg())) {
				// The image URL gets size parameters based on Public.coverWidth, and that exact
				// URL is stored as the view's tag.
				final String imageUrl = Public._addParamsToImageUrl(msi.getHeadImg(), Public.coverWidth, 0);
				headView.setTag(imageUrl);
				asyncImage.loadImage(imageUrl, new QLAsyncImage.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap image, String loadedUrl) {
						// The bitmap is used only if the view still carries this URL as its tag.
						// If the row was rebound to another subscriber while the image loaded, the
						// tag differs and the image is dropped. Otherwise the image is shown
						// cropped to a circle.
						if(null != image && imageUrl.equals(headView.getTag())) {
							headView.setImageBitmap(Public.drawCircleBitmap(image));
						}
					}
				});
			}
			((TextView) holder.get("name")).setText(msi.getUserName());
			((TextView) holder.get("time")).setText(Public.getTime(msi.getCreateTime()));
			
			return convertView;
		}
	}
}
