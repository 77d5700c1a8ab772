/*
 * Process-wide map from user id to the last User stored for it. Every method locks on the class,
 * so threads may share it.
 */
package com.ObleVel.biyontterpro.Util;

import java.util.HashMap;

import twitter4j.User;

/** 最近見たユーザ(IDで引く) */
public class UserCache {

	private static final HashMap<Long, User> users = new HashMap<Long, User>();

	public static synchronized void setUser(User user) {
		// A later User with the same id replaces the earlier one.
		users.put(user.getId(), user);
	}

	public static synchronized boolean isUser(long id) {
		return users.containsKey(id);
	}

	public static synchronized User getUser(long id) {
		return users.get(id);
	}
}
