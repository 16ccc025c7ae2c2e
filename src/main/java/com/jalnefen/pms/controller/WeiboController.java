/*
 * Client calls for weibo posts and topics: listing the posts under a topic, reading a topic's
 * detail, saving a post, and deleting posts or uploaded-video posts. Most methods build a
 * parameter map, send it through SMCHttpGet or SMCHttpPost, and parse the reply inside the
 * QLHttpResult callback, skipping it when the listener is null or cancelled. The boolean save
 * overload is different: it builds a multipart POST with Apache DefaultHttpClient and waits for
 * the reply on the calling thread. It then returns the success flag directly, so on Android it
 * must run off the main thread.
 */
package com.jalnefen.pms.controller;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import smc.ng.data.Public;
import com.ng.custom.util.Listener;
import smc.ng.data.pojo.live.ResultInfo;
import com.jalnefen.pms.core.pojo.WeiboInfo;
import com.jalnefen.pms.core.pojo.WeiboTopicInfo;

import java.io.File;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.simple.JSONObject;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.debug.QLLog;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;

import com.ng.custom.util.network.SMCHttpGet;
import com.ng.custom.util.network.SMCHttpPost;

public class WeiboController {
	/**
	 * Sends portalId fixed at 1. When the reply is not a JSON object or its "results" value is
	 * empty, the callback gets 0 and an empty list. Otherwise it gets totalCount and the parsed
	 * WeiboInfo list, never a null list.
	 */
	public static void topicWeiboList( Context c, String topicName, int start, int limit, final Listener<Integer, List<WeiboInfo>> callBack )
	{
		Map<String, Object> entity = new HashMap< String, Object >();
		entity.put("topicName", topicName);
		entity.put("start", start);
		entity.put("limit", limit);
		entity.put("portalId", 1);
		QLHttpUtil util = new SMCHttpGet( c );
		util.setName( "话题的微博列表" );
		util.setUrl( Public.getUrl("/pms-service/weibo/topic_weibo_list") );
		util.setEntity( entity );
		util.startConnection( new QLHttpResult() {
			public void reply( final QLHttpReply httpReply )
			{
				if ( callBack != null && !callBack.isCancel() )
				{
					String result = httpReply.getReplyMsgAsString();
					JSONObject json = QLJsonUtil.doJSONObject( result );
					// A "results" value of "[]" passes this check, so the callback then gets the
					// server's totalCount with an empty list.
					if ( json == null || TextUtils.isEmpty ( QLJsonUtil.doString( json.get( "results" ) ) ) )
					{
						callBack.onCallBack( 0, new ArrayList< WeiboInfo >() );
					}
					else
					{
						String results = QLJsonUtil.doString( json.get( "results" ),"[]" );
						int totalCount = QLJsonUtil.doInt( json.get( "totalCount" ) );
						Gson gson = Public.getGson();
						List< WeiboInfo > cList = gson.fromJson( results, new TypeToken< List< WeiboInfo >>() {}.getType() );
						callBack.onCallBack( totalCount, cList == null ? new ArrayList< WeiboInfo >() : cList );
					}
				}
			}
		} );
	}
	/**
	 * Behaves like the first overload but adds keywords, tags and area whenever they are non-null.
	 * Unlike SectionController, an empty string is still sent here.
	 */
	public static void topicWeiboList( Context c, String topicName, String keywords,String tags,String area,int start, int limit, final Listener<Integer, List<WeiboInfo>> callBack )
	{
		Map<String, Object> entity = new HashMap< String, Object >();
		entity.put("topicName", topicName);
		entity.put("start", start);
		entity.put("limit", limit);
		entity.put("portalId", 1);
		if(keywords!=null)
			entity.put("keywords", keywords);
		if(tags!=null)
			entity.put("tags",tags);
		if(area!=null)
			entity.put("area", area);
		QLHttpUtil util = new SMCHttpGet( c );
		util.setName( "话题的微博列表" );
		util.setUrl( Public.getUrl("/pms-service/weibo/topic_weibo_list") );
		util.setEntity( entity );
		util.startConnection( new QLHttpResult() {
			public void reply( final QLHttpReply httpReply )
			{
				if ( callBack != null && !callBack.isCancel() )
				{
					String result = httpReply.getReplyMsgAsString();
					JSONObject json = QLJsonUtil.doJSONObject( result );
					if ( json == null || TextUtils.isEmpty ( QLJsonUtil.doString( json.get( "results" ) ) ) )
					{
						callBack.onCallBack( 0, new ArrayList< WeiboInfo >() );
					}
					else
					{
						String results = QLJsonUtil.doString( json.get( "results" ),"[]" );
						int totalCount = QLJsonUtil.doInt( json.get( "totalCount" ) );
						Gson gson = Public.getGson();
						List< WeiboInfo > cList = gson.fromJson( results, new TypeToken< List< WeiboInfo >>() {}.getType() );
						callBack.onCallBack( totalCount, cList == null ? new ArrayList< WeiboInfo >() : cList );
					}
				}
			}
		} );
	}
	/**
	 * The callback gets true only when Gson yields a non-null WeiboTopicInfo. A null reply gives
	 * false and null. An empty reply string reaches Gson, which returns null for empty input, so
	 * that case also ends as false and null.
	 */
	public static void detailWeibo( Context c, int id, final Listener<Boolean,WeiboTopicInfo> callBack ) {
		Map<String, Object> entity = new HashMap< String, Object >();
		entity.put("id", id);
		entity.put("portalId", 1);
		QLHttpUtil mUtil = new SMCHttpGet( c );
		mUtil.setName( "话题的详细信息" );
		mUtil.setUrl( Public.getUrl("/pms-service/weibo/topic/topic_detail") );
		mUtil.setEntity(entity);
		mUtil.startConnection( new QLHttpResult() {
			@Override
			public void reply( final QLHttpReply httpReply )
			{
				if ( callBack != null && !callBack.isCancel() )
				{
					String result = httpReply.getReplyMsgAsString();
					if(result!=null){
						Gson gson = Public.getGson();
						WeiboTopicInfo wi=gson.fromJson( result, WeiboTopicInfo.class );
						callBack.onCallBack( wi!=null, wi );
					}else{
						callBack.onCallBack(false,null);
					}
				}
			}
		} );
	}
	/**
	 * wi must not be null. picPath is sent as a path string only when non-empty, and videoId only
	 * when it is positive. Success requires a JSON reply whose "success" value doBoolean reads as
	 * true.
	 */
	public static void save( Context c, final WeiboInfo wi, final Listener<Boolean, Void> callBack )
	{
		Map<String, Object> entity = new HashMap< String, Object >();
		entity.put("userId",wi.getUserId());
		entity.put("nickname",wi.getNickname());
		entity.put("portalId",wi.getPortalId());
		entity.put("weiboContent",wi.getWeiboContent());
		if(!TextUtils.isEmpty(wi.getPicPath()))
			entity.put("picPath",wi.getPicPath());
		if(wi.getVideoId()>0)
			entity.put("videoId", wi.getVideoId());
		QLHttpUtil mUtil = new SMCHttpPost( c );
		mUtil.setUseCache( false );
		mUtil.setName( "添加微博" );
		mUtil.setUrl( Public.getUrl("/pms-service/weibo/weibo_save") );
		mUtil.setEntity( entity );
		mUtil.startConnection( new QLHttpResult() {
			@Override
			public void reply( final QLHttpReply httpReply )
			{
				if ( callBack != null && !callBack.isCancel() )
				{
					JSONObject json = QLJsonUtil.doJSONObject( httpReply.getReplyMsgAsString() );
					boolean success = json!=null&&QLJsonUtil.doBoolean( json.get("success") );
					callBack.onCallBack(success, null );
				}
			}
		} );
	}
	/**
	 * Unlike the async save, picPath is uploaded as the file's contents in a "picFile" part.
	 * nickname is included only when non-empty, and videoId only when positive. The method returns
	 * true only when QLHttpReply accepts the status code and the JSON reply has "success" true.
	 * Any other status, or any exception caught below, gives false.
	 */
	public static boolean save( Context c, final WeiboInfo wi )
	{
		DefaultHttpClient mHttpClinet = null;
		try{
			MultipartEntity mpeEntity = new MultipartEntity();
			mpeEntity.addPart("userId", new StringBody(""+wi.getUserId(),Charset.forName("UTF-8")));
			if(!TextUtils.isEmpty(wi.getNickname()))
				mpeEntity.addPart("nickname",new StringBody(wi.getNickname(),Charset.forName("UTF-8")));
			mpeEntity.addPart("portalId", new StringBody(""+wi.getPortalId(),Charset.forName("UTF-8")));
			mpeEntity.addPart("weiboContent",new StringBody(""+wi.getWeiboContent(),Charset.forName("UTF-8")));
			if(wi.getVideoId()>0)
				mpeEntity.addPart("videoId",new StringBody(""+wi.getVideoId(),Charset.forName("UTF-8")));
			if(!TextUtils.isEmpty(wi.getPicPath()))
				mpeEntity.addPart("picFile", new FileBody(new File(wi.getPicPath())));
			QLHttpReply httpReply = new QLHttpReply();
			mHttpClinet = new DefaultHttpClient();
			HttpParams httpParams = mHttpClinet.getParams();
			// 按JVM的代理设置（http.proxyHost/http.proxyPort）走代理
			if ( System.getProperty( "http.proxyHost" ) != null )
				ConnRouteParams.setDefaultProxy( httpParams, new HttpHost( System.getProperty( "http.proxyHost" ), Integer.getInteger( "http.proxyPort", 80 ) ) );
			// Connect and read timeouts are 15 seconds each. A slow server therefore raises an
			// exception, which is caught below and turned into false.
			HttpConnectionParams.setConnectionTimeout( httpParams, 15 * 1000 );
			HttpConnectionParams.setSoTimeout( httpParams, 15 * 1000 );
			HttpConnectionParams.setSocketBufferSize( httpParams, 8192 );
			HttpClientParams.setRedirecting( httpParams, true );
			HttpPost mHttpPost = new HttpPost();
			String url = Public.getUrl("/pms-service/weibo/weibo_save");
			QLLog.v("t","url="+url+"?userId="+wi.getUserId()+"&nickname="+wi.getNickname()+"&portalId=1&weiboContent="+wi.getWeiboContent()+"&videoId="+wi.getVideoId());
			mHttpPost.setURI( URI.create( url ) );
			mHttpPost.setEntity( mpeEntity );
            mpeEntity.consumeContent();
			// execute waits for the full response on this thread before the status is read.
			HttpResponse httpResponse = mHttpClinet.execute( mHttpPost );
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			httpReply.setCode(statusCode);
			if ( httpReply.isSuccessCode() )
			{
				HttpEntity entity = httpResponse.getEntity();
				String result = EntityUtils.toString(entity, "UTF-8");
				QLLog.v("t","result="+result);
				httpReply.setReplyMsg(result );
				JSONObject json = QLJsonUtil.doJSONObject( httpReply.getReplyMsgAsString() );
				boolean  success = json!=null&&QLJsonUtil.doBoolean( json.get("success") );
				return success;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The connection manager is shut down in the finally block, so its connections are
			// released on every path: the return inside the try, an exception, or a non-success
			// status.
			if ( mHttpClinet != null )
				mHttpClinet.getConnectionManager().shutdown();
		}
		return false;
	}
	/**
	 * ids is passed through as one string, in whatever format the caller built, and no portalId is
	 * sent. The callback receives ResultInfo.isSuccess and a null second value.
	 */
	public static void delete( Context c, int userId, String ids, final Listener<Boolean, Void> callBack )
	{
		Map<String, Object> entity = new HashMap< String, Object >();
		entity.put("ids",ids);
		entity.put("userId", userId);
		QLHttpUtil mUtil = new SMCHttpGet( c );
		mUtil.setUseCache( false );
		mUtil.setName( "删除微博" );
		mUtil.setUrl( Public.getUrl("/pms-service/weibo/weibo_delete") );
		mUtil.setEntity( entity );
		mUtil.startConnection( new QLHttpResult() {
			@Override
			public void reply( final QLHttpReply httpReply )
			{
				if ( callBack != null && !callBack.isCancel() )
				{
					JSONObject json = QLJsonUtil.doJSONObject( httpReply.getReplyMsgAsString() );
					ResultInfo ri = new ResultInfo(json);
					callBack.onCallBack( ri.isSuccess(), null );
				}
			}
		} );
	}
	/**
	 * Same request shape and result handling as delete, aimed at the uploaded-video delete
	 * endpoint instead of the weibo one.
	 */
	public static void deleteUploadingVideo( Context c, int userId, String ids, final Listener<Boolean, Void> callBack )
	{
		Map<String, Object> entity = new HashMap< String, Object >();
		entity.put("ids",ids);
		entity.put("userId", userId);
		QLHttpUtil mUtil = new SMCHttpGet( c );
		mUtil.setUseCache( false );
		mUtil.setName( "删除上传视频微博" );
		mUtil.setUrl( Public.getUrl("/pms-service/original/video_delete") );
		mUtil.setEntity( entity );
		mUtil.startConnection( new QLHttpResult() {
			@Override
			public void reply( final QLHttpReply httpReply )
			{
				if ( callBack != null && !callBack.isCancel() )
				{
					JSONObject json = QLJsonUtil.doJSONObject( httpReply.getReplyMsgAsString() );
					ResultInfo ri = new ResultInfo(json);
					callBack.onCallBack( ri.isSuccess(), null );
				}
			}
		} );
	}
}
