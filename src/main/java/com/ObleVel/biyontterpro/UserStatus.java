/*
 * Pairs a twitter4j User with whether the signed-in account follows that user, for one row of a
 * user list.
 */
package com.ObleVel.biyontterpro;

import twitter4j.Friendship;
import twitter4j.User;

/** ユーザ一覧の一行: ユーザと、自分がフォローしているか */
public class UserStatus {

	private final User user;
	private boolean myfollow = false;

	public UserStatus(User user) {
		this.user = user;
	}

	public UserStatus(User user, Friendship friendship) {
		this.user = user;
		// Takes the follow flag from the friendship lookup. The other constructor leaves it false
		// until setMyfollow is called.
		this.myfollow = friendship.isFollowing();
	}

	public User getUser() {
		return user;
	}

	public boolean isMyfollow() {
		return myfollow;
	}

	public void setMyfollow(boolean myfollow) {
		this.myfollow = myfollow;
	}
}
