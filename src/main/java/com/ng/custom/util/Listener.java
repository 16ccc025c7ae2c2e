package com.ng.custom.util;

/**
 * 通用回调监听器
 *
 * @param <T1>
 * @param <T2>
 */
public abstract class Listener<T1, T2> {
	/** 是否已取消 **/
	private boolean cancel;
	/** 附加标记 **/
	private Object tag;

	public Listener() {
	}

	/**
	 * 回调
	 */
	public abstract void onCallBack(T1 t1, T2 t2);

	/**
	 * 是否已取消
	 */
	public boolean isCancel() {
		return cancel;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getTag() {
		return tag;
	}
}
