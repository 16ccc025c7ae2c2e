/*
 * Records one segment's file name, start and duration, and derives its end from them.
 */
package smc.ng.activity.tape;

/**
 * 一段录音
 */
public class PCMFile {
	// 文件名
	private String name;
	// 开始位置（毫秒）
	private long start;
	// 时长（毫秒）
	private int duration;
	// 是否已写完
	private boolean writed;

	public PCMFile(final String name, final long start) {
		this.name = name;
		this.start = start;
	}

	public String getName() {
		return name;
	}

	public void setDuration(final int duration) {
		this.duration = duration;
	}

	public boolean isWrited() {
		return writed;
	}

	public void setWrited(final boolean writed) {
		this.writed = writed;
	}

	/**
	 * 结束位置（毫秒）
	 */
	public long getEnd() {
		// A start of 2000 and a duration of 1500 give 3500; before setDuration is called, the end
		// equals the start.
		return start + duration;
	}
}
