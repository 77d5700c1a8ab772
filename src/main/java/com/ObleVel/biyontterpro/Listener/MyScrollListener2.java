package com.ObleVel.biyontterpro.Listener;

import android.app.Activity;
import android.widget.AbsListView;

import com.ObleVel.biyontterpro.AddTimeline2;
import com.ObleVel.biyontterpro.PageView;
import com.ObleVel.biyontterpro.TwitterAdapter;
import com.ObleVel.biyontterpro.TwitterStatus;
import com.ObleVel.biyontterpro.settings.MySettings;

import java.util.ArrayList;

/** 末尾近くまでスクロールしたら古いツイートを読み込む */
public class MyScrollListener2 implements AbsListView.OnScrollListener {

	private final Activity activity;
	private final PageView<TwitterStatus, TwitterAdapter> userPage;
	/** The last row when the previous load started: a load that brought nothing is not repeated. */
	private TwitterStatus lastRow = null;

	public MyScrollListener2(Activity activity, PageView<TwitterStatus, TwitterAdapter> userPage) {
		this.activity = activity;
		this.userPage = userPage;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Loads when the last visible row is within 8 of the end (the footer counts), with the
		// "load more at the end" setting on.
		ArrayList<TwitterStatus> list = userPage.pageData.list;
		if (totalItemCount - 8 <= firstVisibleItem + visibleItemCount && list.size() > 0
				&& !AddTimeline2.isLoading() && lastRow != list.get(list.size() - 1)
				&& MySettings.isNext(activity)) {
			lastRow = list.get(list.size() - 1);
			loadOlder(activity, userPage);
		}
	}

	/**
	 * Starts AddTimeline2 from the last row (its retweet id for a retweet), unless a load is
	 * running. The id is given, since a search page pages only by it.
	 */
	public static void loadOlder(Activity activity, PageView<TwitterStatus, TwitterAdapter> userPage) {
		ArrayList<TwitterStatus> list = userPage.pageData.list;
		if (!AddTimeline2.isLoading() && list.size() > 0) {
			TwitterStatus ts = list.get(list.size() - 1);
			new AddTimeline2(activity, userPage).execute(ts.getRetweet() ? ts.getRetweetId() : ts.getStatusId());
		}
	}
}
