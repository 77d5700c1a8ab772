/*
 * Holds state shared across screens: the account array, completion lists, orientation and theme
 * flags, a TwitterOption built when first asked for, and a history adapter kept with its list.
 * setTheme stores the white flag that getThemeColor reads later, so the colour follows the most
 * recent setTheme call and is the dark one before any call.
 */
package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/** アプリ全体で共有する状態(TwitterHolderが一つだけ持つ) */
public class MyTwitterData {

	final Context context;
	public TwitterArray twitterArray = new TwitterArray();
	/** リプライ・会話の対象 */
	public ArrayList<TwitterStatus> arraylist = null;
	/** 入力補完用のスクリーンネーム */
	public ArrayList<String> screenList = new ArrayList<String>();
	public ArrayList<String> hashTag = new ArrayList<String>();
	private boolean isLandscape = false;
	private boolean isWhite = false;
	private TwitterOption twitterOption = null;
	private BaseAdapter historyAdapter = null;
	private ArrayList<TwitterStatus> historyList = null;

	protected MyTwitterData(Context context) {
		this.context = context;
	}

	public boolean getIsLandscape() {
		return isLandscape;
	}

	public void setIsLandscape(boolean isLandscape) {
		this.isLandscape = isLandscape;
	}

	/** super.onCreateより前に呼ぶ */
	public void setTheme(Activity activity, boolean white) {
		isWhite = white;
		// White selects Holo Light, otherwise plain Holo.
		activity.setTheme(white ? android.R.style.Theme_Holo_Light : android.R.style.Theme_Holo);
	}

	/** テーマに合う背景のリソースID */
	public int getThemeColor() {
		return isWhite ? android.R.color.background_light : android.R.color.background_dark;
	}

	/** Pro版の購入チェック: 購入されていない(立てるのはテスト自身の呼び出しだけ) */
	private static boolean pro = false;

	public boolean getPro() {
		return pro;
	}

	/** テスト専用 */
	static void setProForTest(boolean on) {
		pro = on;
	}

	public TwitterOption getTwitterOption() {
		// Built on the first call with the stored context; later calls return the same object.
		if (twitterOption == null) twitterOption = new TwitterOption(context);
		return twitterOption;
	}

	public ArrayList<TwitterStatus> getHistoryList() {
		return historyList;
	}

	public BaseAdapter getHistoryAdapter() {
		return historyAdapter;
	}

	/**
	 * Adapter and list are set together, so the two getters always return a matching pair; both
	 * are null until this is first called.
	 */
	public void setHistoryAdapter(BaseAdapter adapter, ArrayList<TwitterStatus> list) {
		historyAdapter = adapter;
		historyList = list;
	}
}
