/*
 * Serializable record that pairs a client name with one of four action modes; the mode defaults to
 * MUTE.
 */
package com.ObleVel.biyontterpro;

import java.io.Serializable;

public class MuteClientID implements Serializable {

	private static final long serialVersionUID = 5021796397335966659L;

	/**
	 * The four mode values; the constructor stores whatever int it is given.
	 */
	public final static int MUTE     = 1;
	public final static int FAVORITE = 2;
	public final static int RETWEET  = 3;
	public final static int COPY     = 4;
	
	public int mode = MUTE;
	public String clientName = null;

	public MuteClientID(int mode, String clientName) {
		this.clientName = clientName;
		this.mode = mode;
	}
}
