/*
 * Records one login event on the server with portalId 1. The event carries the account, the login
 * type, the app version name, the device model, the client type "android", and the channel from
 * Public.getUmengChannel. startConnection is given no result handler, so the caller learns nothing
 * about success or failure.
 */
package com.jalnefen.pms.controller;

import android.content.Context;
import android.os.Build;

import smc.ng.data.Public;

import java.util.HashMap;

import com.ng.custom.util.network.QLHttpUtil;

import com.ng.custom.util.network.SMCHttpGet;

public class UserLoginLogController {
	public static void save( Context c, final String userAccount, final int loginType ){
		HashMap<String,Object> entity = new HashMap<String,Object>();
		entity.put("portalId",1);
		entity.put("userAccount",userAccount);
		entity.put("loginType",loginType);
		entity.put("version",Public.getAppVersionName( c ));
		entity.put( "clientModel",Build.MODEL);
		entity.put("clientType","android");
		String channel = Public.getUmengChannel( c );
		entity.put("channelId",channel);
		QLHttpUtil mUtil = new SMCHttpGet( c );
		mUtil.setName( "登录日志" );
		mUtil.setUrl( Public.getUrl("/pms-service/user/login/log_save") );
		mUtil.setEntity( entity );
		mUtil.startConnection( null );
	}
}
