/*
 * Holds the paging state for reading one user's friends and followers lists: the screen name, the
 * two id arrays and the next cursor of each list.
 */
package com.ObleVel.biyontterpro;

/** フォロー/フォロワー一覧の読み込み状態 */
public class UserListStatus {

	private String screenName = null;
	/**
	 * The arrays are stored as given and stay null until set.
	 */
	private long[] friendids = null;
	private long[] followids = null;
	/** フォロー一覧の次ページカーソル */
	private long friendsCursor = -1;
	/** フォロワー一覧の次ページカーソル */
	private long followersCursor = -1;

	public String getScreenName() {
		return screenName;
	}

	/** 一覧を読むユーザのスクリーンネーム */
	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void setFriendids(long[] ids) {
		friendids = ids;
	}

	public void setFollowids(long[] ids) {
		followids = ids;
	}

	/**
	 * The cursor is -1 until set, which in Twitter's cursored API asks for the first page.
	 */
	public long getFriendsCursor() {
		return friendsCursor;
	}

	public void setFriendsCursor(long cursor) {
		friendsCursor = cursor;
	}

	public long getFollowersCursor() {
		return followersCursor;
	}

	public void setFollowersCursor(long cursor) {
		followersCursor = cursor;
	}
}
