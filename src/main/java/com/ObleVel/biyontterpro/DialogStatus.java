package com.ObleVel.biyontterpro;

/**
 * One row of a DialogAdapter or TweetMenuAdapter: icon, text and a tag. The tag is read by the
 * caller (menu id, level, row kind) and gives the row's colour line; 0xFFFF marks the current row.
 */
public class DialogStatus {

	private final int image;
	private final CharSequence text;
	private int color;

	/** image -1 keeps the icon the row shows */
	public DialogStatus(int image, CharSequence text, int color) {
		this.image = image;
		this.text = text;
		this.color = color;
	}

	public int getImage() {
		return image;
	}

	public CharSequence getText() {
		return text;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
