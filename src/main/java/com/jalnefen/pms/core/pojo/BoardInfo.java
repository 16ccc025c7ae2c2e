/*
 * Describes one channel-page board; only boardName and boardType have setters, so code can build
 * or relabel a board, while logoPath, json and drawableId are read-only here.
 */
package com.jalnefen.pms.core.pojo;

/**
 * 频道页的版块（pms-service board/board_list）：类型 1 栏目，3 链接，10010 电视列表
 */
public class BoardInfo {

	private String boardName;
	private int boardType;
	private String logoPath;
	/** 版块参数：类型 1 为 {"id","parent"}，类型 3 为 {"url"} */
	private String json;
	/** 本地图标（系统版块） */
	private int drawableId;

	public String getBoardName() {
		return boardName;
	}

	public void setBoardName(String boardName) {
		this.boardName = boardName;
	}

	public int getBoardType() {
		return boardType;
	}

	public void setBoardType(int boardType) {
		this.boardType = boardType;
	}

	public String getLogoPath() {
		return logoPath;
	}

	public String getJson() {
		return json;
	}

	public int getDrawableId() {
		return drawableId;
	}
}
