/*
 * Groups the WeChat app id, API key and merchant id string constants.
 */
package smc.ng.yuetv.a.wxapi;

public class Constants {
	//您申请的appId
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    //您的商户key  
    public static final String API_KEY = "YOUR_WECHAT_API_KEY";  
    //您的商户id  
    public static final String MCH_ID = "YOUR_WECHAT_MCH_ID";  	
}
