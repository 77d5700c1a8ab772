/*
 * Pairs a screen name with a user id; equals and hashCode use only the id, so the name never
 * affects matching.
 */
package com.ObleVel.biyontterpro.Listener;

/** メニューに並べるユーザ(同じIDなら同じユーザ) */
public class TargetUser {
	public final String screenName;
	public final long id;

	public TargetUser(String screenName, long id) {
		this.screenName = screenName;
		this.id = id;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TargetUser && ((TargetUser) o).id == id;
	}

	@Override
	public int hashCode() {
		return (int) (id ^ (id >>> 32));
	}
}
