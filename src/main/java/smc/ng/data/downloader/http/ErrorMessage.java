/*
 * Maps codes 100 through 104 to messages; any other code returns the unknown-error text.
 */
package smc.ng.data.downloader.http;

/**
 * HttpConnection 错误码对应的提示
 */
public class ErrorMessage {

	public static String getErrorMessage(int code) {
		switch (code) {
		case 100:
			return "网络不可用";
		case 101:
			return "下载地址无效";
		case 102:
			return "连接失败";
		case 103:
			return "服务器响应异常";
		case 104:
			return "传输出错";
		default:
			return "未知错误";
		}
	}

}
