/*
 * Requests an SMS verification code for a phone number and then checks a code the user typed in.
 * Both calls send a parameter string carrying portalId 1 and turn the cache off. Each passes a
 * ResultInfo built from the JSON reply to the listener, and the second callback value is always
 * null.
 */
package com.jalnefen.pms.controller;

import android.content.Context;

import smc.ng.data.Public;
import com.ng.custom.util.Listener;
import smc.ng.data.pojo.live.ResultInfo;

import org.json.simple.JSONObject;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;

import com.ng.custom.util.network.SMCHttpGet;

public class SmsController {
	public static void sendVerify( Context c,String mobilePhone, final Listener<ResultInfo, Void> callBack ){
		QLHttpUtil mUtil = new SMCHttpGet( c );
		mUtil.setName( "获取验证码" );
		String entity = "mobilePhone=" + mobilePhone + "&portalId=1";
		mUtil.setEntity( entity );
		mUtil.setUrl( Public.getUrl("/pms-service/sms/send_verify")  );
		// The cache is disabled so that a repeated request is sent to the server instead of being
		// answered from a stored reply.
		mUtil.setUseCache( false );
		mUtil.startConnection( new QLHttpResult() {
			@Override
			public void reply ( final QLHttpReply httpReply ){
				if ( callBack != null && !callBack.isCancel() ){
					JSONObject json = QLJsonUtil.doJSONObject( httpReply.getReplyMsgAsString() );
					ResultInfo ri = new ResultInfo(json);
					callBack.onCallBack( ri, null );
				}
			}
		} );
	}
	/**
	 * The phone number and code are sent together. Judging the outcome is left to ResultInfo and
	 * the caller; nothing here inspects the reply beyond building that object.
	 */
	public static void verifyCode( Context c,String mobilePhone,String verifyCode ,final Listener<ResultInfo, Void> callBack ){
		QLHttpUtil mUtil = new SMCHttpGet( c );
		mUtil.setName( "" );
		String entity = "mobilePhone=" + mobilePhone + "&verifyCode="+verifyCode+"&portalId=1";
		mUtil.setEntity( entity );
		mUtil.setUrl( Public.getUrl("/pms-service/sms/verify_code")  );
		mUtil.setUseCache( false );
		mUtil.startConnection( new QLHttpResult() {
			@Override
			public void reply ( final QLHttpReply httpReply ){
				if ( callBack != null && !callBack.isCancel() ){
					JSONObject json = QLJsonUtil.doJSONObject( httpReply.getReplyMsgAsString() );
					ResultInfo ri = new ResultInfo(json);
					callBack.onCallBack( ri, null );
				}
			}
		} );
	}
}
