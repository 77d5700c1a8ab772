/*
 * Serializable record of a user id, a screen name and one of four action modes; the id defaults to
 * -1 and the mode to MUTE.
 */
package com.ObleVel.biyontterpro;

import java.io.Serializable;

public class MuteNameID implements Serializable {

	private static final long serialVersionUID = 8052543736723508940L;

	public final static int MUTE     = 1;
	public final static int FAVORITE = 2;
	public final static int RETWEET  = 3;
	public final static int COPY     = 4;
	
	public String screenName = null;
	public long userId = -1;
	public int mode = MUTE;

	/**
	 * Package-private constructor that stores the values as given, with no range check on mode.
	 */
	MuteNameID(long userId, String screenName, int mode) {
		this.userId = userId;
		this.screenName = screenName;
		this.mode = mode;
	}
}
