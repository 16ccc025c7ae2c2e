/*
 * Shows the logged-in user's sent-gift record: avatar, certification icon, total count, total
 * amount and a list of records fetched over HTTP. initUI picks the user id and id type from the
 * login state, sends the first request and loads the avatar. netWorkOperation builds the query
 * from start and limit and hands the reply JSON to changUI, which rebuilds the list adapter and
 * totals through Gson. Pull-down repeats the request with the same window, while pull-up widens
 * limit by 10 and fetches again, so each load replaces the whole list rather than appending a
 * page.
 */
package smc.ng.fristvideo.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;

import java.util.List;

import org.json.simple.JSONObject;

import smc.ng.data.Public;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.adapter.SendInfoAdapter;
import smc.ng.fristvideo.entity.ListSendInfo;
import smc.ng.fristvideo.entity.SendEntity;
import smc.ng.fristvideo.util.SetListViewhight;
import smc.ng.fristvideo.views.CircularImage;
import smc.ng.fristvideo.views.PullToRefreshLayout;
import smc.ng.yuetv.a.R;

/**
 * 礼物之  发出礼物
 *
 */
public class SendFragment extends Fragment {
	
	private PullToRefreshLayout sendRefresh;//上拉下拉刷新
	private CircularImage cirIcon;//头像
	private ImageView send_auth_iv;//头像后的V
	private TextView sendFragment_tv;//顶部金额提示
	private ListView sendLv;
	private View view;
	private int start;
	/**
	 * start stays 1 and limit begins at 10, growing by 10 on each pull-up, so every request
	 * carries start 1 with the current limit.
	 */
	private int limit;
	private String strJson;
	private SendEntity sendEntity;
	private TextView sendRmb_tv;//人民币
	/**
	 * Null until the first reply is parsed; the load-more handlers compare its size with limit to
	 * pick the finish code.
	 */
	private List<ListSendInfo> recordlist;
	/**
	 * Endpoint of the record query; netWorkOperation appends the query string after a question
	 * mark.
	 */
	private String BASEURL="http://203.0.113.10:8080/dShang/dShangRecord";
	private UserInfo userInfo;
	/**
	 * Both ids stay 0 when no user is logged in or neither login branch matches, and the request
	 * is still sent with those values.
	 */
	private int payment_user_id;
	private int payment_user_id_type;
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// start and limit are reset on every view creation, so a recreated view starts again from
		// the first ten records.
		view = inflater.inflate(R.layout.send_fragment, null);
		start=1;
		limit=10;
			initUI();
		return view;
	}
	/**
	 * 初始化UI
	 */
	private void initUI() {
		sendRefresh = (PullToRefreshLayout) view.findViewById(R.id.send_refresh_view);
		cirIcon = (CircularImage) view.findViewById(R.id.send_user_icon);
		send_auth_iv = (ImageView) view.findViewById(R.id.send_auth_iv);
		sendFragment_tv = (TextView) view.findViewById(R.id.sendFragment_tv);
		sendFragment_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float)Public.textSize_34px);
		sendRmb_tv = (TextView) view.findViewById(R.id.sendRmb_tv);
		sendRmb_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float)Public.textSize_36px);
		// Overrides the size set just above with 30 in the default scaled-pixel unit.
		sendRmb_tv.setTextSize(30);
		sendLv = (ListView) view.findViewById(R.id.send_lv);
		sendLv.setEnabled(false);
		userInfo = UserManager.getInstance().getLoginedUserInfo();
		String imgPath=null;
		  if (userInfo != null) {
	            //认证图标    autoname  认证标识
	            if( userInfo.getAutoname() != null ){
	                Public.setCertificationIcon(send_auth_iv, userInfo.getAutoname());
	            }
	            // An account login (type 0) or a bound third-party login uses the account id and
	            // head image with id type 1; an unbound third-party login (type 1) uses the
	            // third-party id and image with id type 2.
	            if( userInfo.getLoginType() == 0 || userInfo.isBinding() ){
	                imgPath = userInfo.getHeadimg();
	                payment_user_id=userInfo.getId();
	                payment_user_id_type=1;
	            } else if( userInfo.getLoginType() == 1 && !userInfo.isBinding() ){
	                imgPath = userInfo.getThirdImg();
	                payment_user_id=userInfo.getThirdId();
	                payment_user_id_type=2;
	            }
	        }
		  sendRefresh.autoRefresh();
		netWorkOperation(BASEURL, payment_user_id, payment_user_id_type, start, limit);
		if (imgPath != null) {
			//圆形头像url后加拼接参数
            String url = Public._addParamsToImageUrl(imgPath, cirIcon.getWidth(),0);
            QLAsyncImage asyncImage =  new QLAsyncImage(getActivity());
            asyncImage.loadImage(url, new QLAsyncImage.ImageCallback() {
                @Override
                public void imageLoaded(Bitmap bitmap, String imageUrl) {
                    // A failed load falls back to the default portrait image.
                    if( bitmap != null ){
                        cirIcon.setImageBitmap(bitmap);
                    }else{
                        cirIcon.setImageResource(R.drawable.img_mediaself_portrait);
                    }
                }
            });

        }
		
		//上拉下拉刷新监听
		sendRefresh.setOnRefreshListener(sendRefListener);
	}
	
	//上拉下拉刷新监听事件
	private PullToRefreshLayout.OnRefreshListener sendRefListener=new PullToRefreshLayout.OnRefreshListener() {
		
		@SuppressLint("HandlerLeak")
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			// Fetches again with the current start and limit, then ends the refresh indicator
			// after a fixed 3 seconds regardless of the reply.
			netWorkOperation(BASEURL,payment_user_id,payment_user_id_type,start, limit);
			 new Handler(){
               @Override
               public void handleMessage(Message msg) {
                   sendRefresh.refreshFinish(0);
               }
           }.sendEmptyMessageDelayed(0, 3000);
		}
		
		@SuppressLint("HandlerLeak")
		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			// Pull-up widens the window instead of paging: limit goes 10, 20, 30 while start stays
			// 1.
			limit=limit+10;
			if (recordlist!=null) {
				netWorkOperation(BASEURL,payment_user_id,payment_user_id_type,start, limit);
				new Handler(){
              @Override
              public void handleMessage(Message msg) {
              // 千万别忘了告诉控件加载完毕了哦！  
            	  if (recordlist==null) {
            		  sendRefresh.loadmoreFinish(1);
				}else {
					// The finish code is 1 when no records have been parsed, 0 when the list holds
					// at least limit records and 2 when it holds fewer; limit 20 with 14 records
					// gives 2.
					if (limit<=recordlist.size()) {
		            	  sendRefresh.loadmoreFinish(0);
					}else {
						sendRefresh.loadmoreFinish(2);   
					}
				}
          }
			}.sendEmptyMessageDelayed(0, 3000);
			
			}
			new Handler(){
              @Override
              public void handleMessage(Message msg) {
              // 千万别忘了告诉控件加载完毕了哦！  
            	  if (recordlist==null) {
            		  sendRefresh.loadmoreFinish(1);
				}else {
					if (limit<=recordlist.size()) {
		            	  sendRefresh.loadmoreFinish(0);
					}else {
						sendRefresh.loadmoreFinish(2);   
					}
				}
            }
			}.sendEmptyMessageDelayed(0, 3000);
		}
	};
	
	//请求服务器
	private void netWorkOperation(String url,int payment_user_id,int payment_user_id_type,int start,int limit) {
		// With id 7, type 1, start 1 and limit 10 this yields
		// payment_user_id=7&payment_user_id_type=1&start=1&limit=10.
		String params = "payment_user_id=" + payment_user_id + "&payment_user_id_type="+payment_user_id_type+"&start="+start+"&limit="+limit;
		
        String full_url = url + "?" + params;
        QLHttpUtil httpGet = new SMCHttpGet(getActivity());
        httpGet.setUrl(full_url);
        httpGet.startConnection(new QLHttpResult() {
            @Override
            public void reply(QLHttpReply reply) {
                // A reply that arrives after the user left the page has no screen to fill.
                if (getActivity() == null) {
                    return;
                }
                JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
                // A reply that does not parse as a JSON object ends load-more with code 1 and
                // shows a server-failure toast.
                if( json != null ){
                	strJson=(String) json.toString();
                //更改UI
                changUI(strJson);
                 
                    
                } else {
                	sendRefresh.loadmoreFinish(1);
                    Toast.makeText(getActivity(), "获取数据失败，服务器故障！", Toast.LENGTH_LONG).show();
                }
            }
        });
	}

	//更改UI
	private void changUI(String strJson) {
		// Each reply replaces recordlist and the adapter wholesale, then SetListViewhight sets the
		// list height from its rows.
		sendEntity=Public.getGson().fromJson(strJson, SendEntity.class);
		recordlist = sendEntity.getRecord();
		SendInfoAdapter sendInfoAdapter = new SendInfoAdapter(getActivity(), sendEntity.getRecord());
		sendLv.setAdapter(sendInfoAdapter);
		sendLv.setFocusable(false);
		new SetListViewhight().setListViewHeightBasedOnChildren(sendLv);
		int all_count_int = sendEntity.getAll_count();
		float sum_amount_float = sendEntity.getSum_amount();
		// The top label shows the record count in red and sendRmb_tv the summed amount as a float,
		// such as 12.5.
		sendFragment_tv.setText(""+all_count_int);
		sendFragment_tv.setTextColor(getResources().getColor(R.color.red));
		sendRmb_tv.setText(""+sum_amount_float);
		
		
	}
}
