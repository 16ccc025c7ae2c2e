package smc.ng.activity.main.live.player;

import com.shuyu.gsyvideoplayer.listener.StandardVideoAllCallBack;

/**
 * 
 * 视频播放事件监听。
 *
 */
public abstract class LiveListener implements StandardVideoAllCallBack {

	
	/**
	 * 开始播放（点击播放按钮时触发）
	 * 
	 * @param url
	 * @param objects
	 *            dataSourceObjects
	 */
	@Override
	public void onClickStartIcon(String url, Object... objects) {

	}

	/**
	 * 播放错误
	 * 
	 * @param url
	 * @param objects
	 *            dataSourceObjects
	 */
	@Override
	public void onClickStartError(String url, Object... objects) {
		

	}

	/**
	 * 停止播放
	 * 
	 * @param url
	 * @param objects
	 *            dataSourceObjects
	 */
	@Override
	public void onClickStop(String url, Object... objects) {

	}

	
	/**
	 * 全屏下停止播放
	 * 
	 * @param url
	 * @param objects
	 *            dataSourceObjects
	 */
	@Override
	public void onClickStopFullscreen(String url, Object... objects) {

	}

	/**
	 * 恢复播放
	 * 
	 * @param url
	 * @param objects
	 *            dataSourceObjects
	 */
	@Override
	public void onClickResume(String url, Object... objects) {

	}

	/**
	 * 全屏下恢复播放
	 * 
	 * @param url
	 * @param objects
	 *            dataSourceObjects
	 */
	@Override
	public void onClickResumeFullscreen(String url, Object... objects) {

	}

	
	/**
	 * seek 拖动进度条
	 * 
	 * @param url
	 * @param objects
	 *            dataSourceObjects
	 */
	@Override
	public void onClickSeekbar(String url, Object... objects) {

	}

	/**
	 * 全屏下seek 拖动进度条
	 * 
	 * @param url
	 * @param objects
	 *            dataSourceObjects
	 */
	@Override
	public void onClickSeekbarFullscreen(String url, Object... objects) {

	}

	
	
	/**
	 * 播放结束
	 * 
	 * @param url
	 * @param objects
	 *            dataSourceObjects
	 */
	@Override
	public void onAutoComplete(String url, Object... objects) {

	}

	
	/**
	 * 进入全屏
	 * 
	 * @param url
	 * @param objects
	 *            dataSourceObjects
	 */
	@Override
	public void onEnterFullscreen(String url, Object... objects) {

	}

	/**
	 * 退出全屏
	 * 
	 * @param url
	 * @param objects
	 *            dataSourceObjects
	 */
	@Override
	public void onQuitFullscreen(String url, Object... objects) {

	}
	
	/**
	 * Like every callback in this abstract class, this does nothing by default, so a subclass
	 * overrides only the events it cares about and the rest are ignored.
	 */
	@Override
	public void onQuitSmallWidget(String url, Object... objects) {
		
	}

	@Override
	public void onEnterSmallWidget(String url, Object... objects) {
		
	}

	
	
	/**
	 * 声音，亮度，进度条调节
	 *
	 * @param url
	 * @param objects
	 *            dataSourceObjects
	 */
	@Override
	public void onTouchScreenSeekVolume(String url, Object... objects) {

	}

	/**
	 * 声音，亮度，进度条调节
	 *
	 * @param url
	 * @param objects
	 *            dataSourceObjects
	 */
	@Override
	public void onTouchScreenSeekPosition(String url, Object... objects) {

	}

	/**
	 * 声音，亮度，进度条调节
	 *
	 * @param url
	 * @param objects
	 *            dataSourceObjects
	 */
	@Override
	public void onTouchScreenSeekLight(String url, Object... objects) {

	}

	
	/**
	 * 点击封面开始播放
	 * 
	 * @param url
	 * @param objects
	 *            dataSourceObjects
	 */
	@Override
	public void onClickStartThumb(String url, Object... objects) {
		

	}

	/**
	 * 点击空白
	 * 
	 * @param url
	 * @param objects
	 *            dataSourceObjects
	 */
	@Override
	public void onClickBlank(String url, Object... objects) {
	}

	
	/**
	 * 全屏下点击空白
	 * 
	 * @param url
	 * @param objects
	 *            dataSourceObjects
	 */
	@Override
	public void onClickBlankFullscreen(String url, Object... objects) {
	}
	
	/**
	 * No default action on prepare; a subclass that must act once playback is ready has to
	 * override this.
	 */
	@Override
	public void onPrepared(String url, Object... objects) {
		
	}
	
	
	
	/**
	 * Playback errors are dropped unless a subclass overrides this; it is separate from
	 * onClickStartError.
	 */
	@Override
	public void onPlayError(String url, Object... objects) {
		
	}
}
