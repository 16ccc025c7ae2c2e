// Stand-in for SMSSDK's EventHandler: receives the results of code requests and checks.
package cn.smssdk;

public class EventHandler {

	/**
	 * @param event  SMSSDK.EVENT_...
	 * @param result SMSSDK.RESULT_COMPLETE 或 SMSSDK.RESULT_ERROR
	 * @param data   成功时为结果，失败时为Throwable（message为JSON，含status、detail）
	 */
	public void afterEvent(int event, int result, Object data) {
	}
}
