/*
 * Reversibly substitutes characters with a keyed pseudo-random shift inside fixed code ranges. The
 * key's hashCode seeds java.util.Random, so the same key yields the same sequence of shifts.
 * encrypt adds each shift and decrypt subtracts it.
 */
package com.ObleVel.biyontterpro.Util;

import java.util.Random;

/**
 * 鍵つきの文字ずらし。英数字・ひらがな・カタカナ・漢字をそれぞれの範囲の中で鍵から決まる量だけ
 * ずらし、他の文字はそのまま残す。出力は入力と同じ長さの普通の文字で、decrypt(k, encrypt(k, s))はsに戻る。
 */
public class encryption {

	private static final int[][] RANGES = { { '0', '9' }, { 'A', 'Z' }, { 'a', 'z' },
			{ 0x3041, 0x3096 }, { 0x30A1, 0x30FA }, { 0x4E00, 0x9FA5 } };

	public static String encrypt(String key, String text) {
		return shift(key, text, 1);
	}

	public static String decrypt(String key, String text) {
		return shift(key, text, -1);
	}

	private static String shift(String key, String text, int sign) {
		Random random = new Random(key.hashCode());
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			for (int[] r : RANGES) {
				if (c >= r[0] && c <= r[1]) {
					int n = r[1] - r[0] + 1;
					// One random draw is taken per in-range character, and the shifted character
					// stays in the same range, so decrypt draws the same sequence. Adding n keeps
					// the value positive before %. Digits example: c='1', draw 3, decrypt gives
					// (1-3+10)%10 = 8, which is '8'; encrypt then gives (8+3+10)%10 = 1, back to
					// '1'.
					c = (char) (r[0] + (c - r[0] + sign * random.nextInt(n) + n) % n);
					break;
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
