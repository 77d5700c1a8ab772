package com.ObleVel.biyontterpro;

import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * Serializable rule for a word pattern; mode takes MuteClientID's constants.
 */
public class MuteWordID implements Serializable {

	private static final long serialVersionUID = -2377180349927618265L;

	public Pattern regex;
	public int mode;

	public MuteWordID(Pattern regex, int mode) {
		this.regex = regex;
		this.mode = mode;
	}
}
