/*
 * Holds one immutable, serializable filter rule made of a character count, a flag for the
 * direction of the comparison and an action code.
 */
package com.ObleVel.biyontterpro.Util;

import java.io.Serializable;

/** 文字数フィルタ一件: number文字以上(isMore)/以下のときaction */
public class NumberOfCharacterData implements Serializable {

	/**
	 * Keeps saved filter lists readable by deserialization while the fields stay the same.
	 */
	private static final long serialVersionUID = 6180358436474245402L;

	private final int number_of_characters;
	private final boolean isMore;
	private final int action;

	public NumberOfCharacterData(int number_of_characters, boolean isMore, int action) {
		this.number_of_characters = number_of_characters;
		this.isMore = isMore;
		this.action = action;
	}

	public int getNumber_of_characters() {
		return number_of_characters;
	}

	public boolean isMore() {
		return isMore;
	}

	public int getAction() {
		return action;
	}
}
