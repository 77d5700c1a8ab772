package com.ObleVel.biyontterpro;

/** フォロー/フォロワー一覧の読み込み状態 */
public class UserListStatus {

	private String tmpScreen = null;
	private long[] friendids = null;
	private long[] followids = null;
	/** フォロー一覧の次ページカーソル */
	private long next1 = -1;
	/** フォロワー一覧の次ページカーソル */
	private long next2 = -1;

	public String getTmpScreen() {
		return tmpScreen;
	}

	/** 一覧を読むユーザのスクリーンネーム */
	public void setTmpScreen(String screenName) {
		tmpScreen = screenName;
	}

	public void setFriendids(long[] ids) {
		friendids = ids;
	}

	public void setFollowids(long[] ids) {
		followids = ids;
	}

	public long getNext1() {
		return next1;
	}

	public void setNext1(long cursor) {
		next1 = cursor;
	}

	public long getNext2() {
		return next2;
	}

	public void setNext2(long cursor) {
		next2 = cursor;
	}
}
