/*
 * Keeps a per-user colour map in memory and persists it as one serialized object through
 * FileReadWrite. Load replaces the in-memory map, set/remove change only memory, and save writes
 * the whole map back.
 */
package com.ObleVel.biyontterpro.Util;

import android.content.Context;

import java.util.HashMap;

/** ユーザごとの色ラベル(ユーザIDで引く)。アプリ専用ファイルに保存する */
public class UserColorCache {

	private static final String SAVEDATA = "BiyonUserColors.dat";
	private static HashMap<Long, Integer> colors = new HashMap<Long, Integer>();

	/** 保存した色を読む。ファイルが無ければ空 */
	@SuppressWarnings("unchecked")
	public static void loadUserColors(Context context) {
		Object data = new FileReadWrite(context).readDataObject(SAVEDATA);
		// The loaded map replaces the current one entirely, so changes not yet saved are
		// discarded.
		colors = data != null ? (HashMap<Long, Integer>) data : new HashMap<Long, Integer>();
	}

	public static boolean saveUserColors(Context context) {
		return new FileReadWrite(context).writeDataObject(SAVEDATA, colors);
	}

	public static void setUserColor(long userId, int color) {
		colors.put(userId, color);
	}

	public static void removeUserColor(long userId) {
		colors.remove(userId);
	}

	public static boolean isUserColor(long userId) {
		return colors.containsKey(userId);
	}

	/** isUserColorのときだけ呼ぶ */
	public static int getColor(long userId) {
		// get returns null for an unknown id, and unboxing that null to int throws
		// NullPointerException.
		return colors.get(userId);
	}
}
