package com.ObleVel.biyontterpro.Listener;

import android.app.Activity;
import android.content.Context;

import com.ObleVel.biyontterpro.PageView;
import com.ObleVel.biyontterpro.TwitterAdapter;
import com.ObleVel.biyontterpro.TwitterStatus;
import com.ObleVel.biyontterpro.Util.FileReadWrite;
import com.ObleVel.biyontterpro.widget.WrappingSlidingDrawer;

import java.util.ArrayList;

/** Search history picker of the search drawer: past queries fill the query box. */
public class MySearchHistoryOnClickListener extends MyHashButtonOnClickListener {

	/** 検索履歴のファイル (newest first) */
	private static final String HISTORY = "TwitterBiyonSearchHistory";
	private static final int MAX = 30;

	public MySearchHistoryOnClickListener(Activity activity, PageView<TwitterStatus, TwitterAdapter> userPage,
			int mode, WrappingSlidingDrawer drawer) {
		super(activity, userPage, mode, drawer);
	}

	@Override
	protected ArrayList<String> getList() {
		return readHistory(activity);
	}

	private static ArrayList<String> readHistory(Context context) {
		try {
			return new FileReadWrite(context).loadText(HISTORY);
		} catch (Exception e) {
			return new ArrayList<String>();
		}
	}

	/** Puts a query at the top of the history, once, keeping at most 30. */
	public static void addHistory(Context context, String query) {
		if (query == null || query.length() == 0) {
			return;
		}
		ArrayList<String> list = readHistory(context);
		list.remove(query);
		list.add(0, query);
		while (list.size() > MAX) {
			list.remove(list.size() - 1);
		}
		new FileReadWrite(context).saveText(HISTORY, list);
	}
}
