// Stand-in for ShareSDK's QQClientNotExistException: QQ is not installed.
package cn.sharesdk.tencent.qzone;

public class QQClientNotExistException extends Exception {

	public QQClientNotExistException() {
		super("QQ client not available");
	}
}
