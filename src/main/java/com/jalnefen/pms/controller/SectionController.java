/*
 * Wraps the section endpoints of the service: a paged content list for one section, the detail of
 * one section, and its sub-sections. Each method builds its request parameters, sends them through
 * an SMCHttpGet, and hands the parsed reply to the caller's Listener inside the QLHttpResult
 * callback. The callback is skipped when the listener is null or cancelled. contentList is layered
 * on contentListAsString: it turns that method's raw reply text into counts and a SectionContent
 * list, so both share one parameter scheme.
 */
package com.jalnefen.pms.controller;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import smc.ng.data.Public;
import com.ng.custom.util.Listener;
import smc.ng.data.pojo.live.SectionContent;
import smc.ng.data.pojo.live.SectionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;

import com.ng.custom.util.network.SMCHttpGet;

public class SectionController {
	/**
	 * Optional filters are sent only when set: contentType and sort when zero or above, the text
	 * filters when non-empty. A caller passes -1, null or an empty string to leave a filter out.
	 * The listener gets true with the reply text, or false with an empty string when the reply is
	 * empty.
	 */
	public static void contentListAsString( Context c,int id,int start,int limit,int portalId,int contentType,String keywords,String tags,String area,String year,int sort,final Listener<Boolean, String> listener )
	{
		Map<String, Object> entity = new HashMap< String, Object >();
		entity.put("id", id);
		entity.put("start",start);
		entity.put("limit",limit);
		// A portalId of zero or below falls back to 1, so -1 sends portalId=1.
		entity.put("portalId",portalId<=0?1:portalId);
		if(contentType>=0)
			entity.put("contentType", contentType);
		if(!TextUtils.isEmpty(keywords))
			entity.put("keywords", keywords);
		if(!TextUtils.isEmpty(tags))
			entity.put("tags", tags);
		if(!TextUtils.isEmpty(area))
			entity.put("area", area);
		if(!TextUtils.isEmpty(year))
			entity.put("year", year);
		if(sort>=0)
			entity.put("sort", sort);
		QLHttpUtil util = new SMCHttpGet( c );
		util.setName( "section_list" );
		util.setUrl( Public.getUrl("/pms-service/section/content_list")  );
		util.setEntity( entity );
		util.startConnection( new QLHttpResult() {
			public void reply( final QLHttpReply httpReply )
			{
				if ( listener != null&& !listener.isCancel() )
				{
					String result = httpReply.getReplyMsgAsString();
					listener.onCallBack(!TextUtils.isEmpty(result),TextUtils.isEmpty(result)?"":result);
				}
			}
		} );
	}
	/**
	 * The Integer array passed to the listener is {totalCount, showMode}, defaulting to 0 and 1
	 * when a key is missing. When the reply text is not a JSON object, the listener still gets
	 * {0,1} and an empty list, never null.
	 */
	public static void contentList( Context c,int id,int start,int limit,int portalId,int contentType,String keywords,String tags,String area,String year,int sort,final Listener<Integer[], List<SectionContent>> listener )
	{
		SectionController.contentListAsString(c, id, start, limit, portalId, contentType, keywords, tags, area, year, sort, new Listener<Boolean, String>(){
			@Override
			public void onCallBack( Boolean status,String result )
			{
				if ( listener != null&& !listener.isCancel() )
				{
					// The Boolean status from contentListAsString is not consulted; only the reply
					// text decides which branch runs.
					result = TextUtils.isEmpty(result)?"":result;
					JSONObject json = QLJsonUtil.doJSONObject( result );
					if(json!=null){
						int totalCount = QLJsonUtil.doInt(json.get("totalCount"),0);
						int showMode = QLJsonUtil.doInt(json.get("showMode"),1);
						// "results" is read back as a string and then parsed by Gson. A missing
						// key defaults to "[]", which yields an empty list.
						String results= QLJsonUtil.doString(json.get("results"),"[]");
						Gson gson = Public.getGson();
						List<SectionContent> cList = gson.fromJson(results, new TypeToken<List<SectionContent>>(){}.getType());
						Integer[] iStatus = new Integer[]{totalCount,showMode};
						// A null list from Gson is replaced by an empty one, so callers can
						// iterate without a null check.
						listener.onCallBack(iStatus,cList==null?new ArrayList<SectionContent>():cList);
					}else{
						listener.onCallBack(new Integer[]{0,1},new ArrayList<SectionContent>());
					}
				}
			}
		});
	}
	/**
	 * Sends the id with portalId fixed at 1, as a parameter string rather than a map. The callback
	 * gets true only when the reply is non-empty and Gson produces a non-null SectionInfo;
	 * otherwise it gets false and null.
	 */
	public static void detail( Context c,int id,final Listener<Boolean, SectionInfo> callBack ) {
		QLHttpUtil mUtil = new SMCHttpGet( c );
		mUtil.setName("单个栏目信息");
		mUtil.setUrl( Public.getUrl( "/pms-service/section/section_detail") );
		String entity = "id="+id+"&portalId=1";
		mUtil.setEntity( entity );
		mUtil.startConnection( new QLHttpResult() {
			@Override
			public void reply( final QLHttpReply httpReply ) {
				if ( callBack != null&& !callBack.isCancel() ) {
					boolean bool=false;
					SectionInfo si = null;
					String result = httpReply.getReplyMsgAsString();
					if ( !TextUtils.isEmpty( result ) ) {
						Gson gson = Public.getGson();
						si = gson.fromJson( result, new TypeToken<SectionInfo>() {}.getType() );
						bool = si!=null;
					}
					callBack.onCallBack( bool, si );
				}
			}
		} );
	}
	/**
	 * Uses the same success rule as detail. sort is sent only when zero or above, while testMode
	 * is sent on every call.
	 */
	public static void subList( Context c,int id,int portalId,int sort,boolean cache,boolean testMode,final Listener<Boolean, SectionInfo> callBack )
	{
		Map<String, Object> entity = new HashMap< String, Object >();
		entity.put("id", id);
		// Applies the same portalId fallback as contentListAsString: zero or below becomes 1.
		entity.put("portalId", portalId<=0?1:portalId);
		if(sort>=0)
			entity.put("sort", sort);
		entity.put("testMode", testMode);
		QLHttpUtil util = new SMCHttpGet( c );
		util.setName( "sunsection_list" );
		util.setUrl( Public.getUrl("/pms-service/section/subsection_list")  );
		util.setEntity( entity );
		util.startConnection( new QLHttpResult() {
			public void reply( final QLHttpReply httpReply )
			{
				if ( callBack != null&& !callBack.isCancel() )
				{
					boolean bool=false;
					SectionInfo si = null;
					String result = httpReply.getReplyMsgAsString();
					if ( !TextUtils.isEmpty( result ) ) {
						Gson gson = new Gson();
						si = gson.fromJson( result, new TypeToken<SectionInfo>() {}.getType() );
						bool = si!=null;
					}
					callBack.onCallBack( bool, si );
				}
			}
		} );
	}
}
