/*
 * Reads and stores one user's settings on the server. detail fetches a SettingInfo by userId, and
 * save sends receiveMsg together with the receive start and end times. Both methods fix portalId
 * at 1 and report through the caller's Listener only while it is non-null and not cancelled.
 */
package com.jalnefen.pms.controller;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import smc.ng.data.Public;
import com.ng.custom.util.Listener;
import smc.ng.data.pojo.live.ResultInfo;
import com.jalnefen.pms.core.pojo.SettingInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;

import com.ng.custom.util.network.SMCHttpGet;

public class SettingController {
	/**
	 * The callback gets true only when the reply text is non-empty and Gson turns it into a
	 * non-null SettingInfo. On an empty reply it gets false and null.
	 */
	public static void detail( Context c, int userId, final Listener<Boolean, SettingInfo> callBack )
	{
		QLHttpUtil mUtil = new SMCHttpGet( c );
		mUtil.setName( "获取用户设置信息" );
		mUtil.setUrl( Public.getUrl("/pms-service/user/setting/detail") );
		String entity = "userId=" + userId + "&portalId=1";
		
		mUtil.setEntity( entity );
		mUtil.startConnection( new QLHttpResult() {
			@Override
			public void reply( final QLHttpReply httpReply )
			{
				if ( callBack != null && !callBack.isCancel() )
				{
					boolean bool = false;
					SettingInfo sc = null;
					String result = httpReply.getReplyMsgAsString();
					if ( !TextUtils.isEmpty( result ) )
					{
						Gson gson = Public.getGson();
						sc = gson.fromJson( result, new TypeToken<SettingInfo>() {}.getType() );
						bool = sc != null;
					}
					callBack.onCallBack( bool, sc );
				}
			}
		} );
	}
	/**
	 * receiveStartTime and receiveEndTime are put into the map as given, with no empty or null
	 * check. The ResultInfo is built from whatever doJSONObject returns, with no null check here,
	 * so its constructor decides what a missing or malformed reply means. The second callback
	 * value is always null.
	 */
	public static void save( Context c, int userId, int receiveMsg, String receiveStartTime, String receiveEndTime, final Listener<ResultInfo, Void> callBack )
	{
		Map<String, Object> entity = new HashMap< String, Object >();
		entity.put( "userId", userId);
		entity.put( "receiveMsg",receiveMsg);
		entity.put( "receiveStartTime",receiveStartTime);
		entity.put("receiveEndTime",receiveEndTime);
		entity.put("portalId",1);
		QLHttpUtil mUtil = new SMCHttpGet( c );
		mUtil.setName( "保存设置信息" );
		mUtil.setUrl( Public.getUrl("/pms-service/user/setting/save") );
		
		mUtil.setEntity( entity );
		mUtil.startConnection( new QLHttpResult() {
			@Override
			public void reply( final QLHttpReply httpReply )
			{
				if ( callBack != null && !callBack.isCancel() )
				{
					JSONObject json = QLJsonUtil.doJSONObject( httpReply.getReplyMsgAsString() );
					ResultInfo ri = new ResultInfo(json);
					callBack.onCallBack( ri, null );
				}
			}
		} );
	}
}
