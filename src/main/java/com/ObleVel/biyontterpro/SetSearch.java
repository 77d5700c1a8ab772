package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ObleVel.biyontterpro.Listener.MySearchHistoryOnClickListener;
import com.ObleVel.biyontterpro.widget.WrappingSlidingDrawer;

/** Go of the search drawer: searches for the words in the query box. */
public class SetSearch implements View.OnClickListener {

	private final Activity activity;
	private final PageView<TwitterStatus, TwitterAdapter> userPage;
	private final WrappingSlidingDrawer drawer;
	private final EditText queryBox;

	public SetSearch(Activity activity, PageView<TwitterStatus, TwitterAdapter> userPage,
			WrappingSlidingDrawer drawer, EditText queryBox) {
		this.activity = activity;
		this.userPage = userPage;
		this.drawer = drawer;
		this.queryBox = queryBox;
		// A page opened with a query shows it in the box.
		if (userPage.pageData.searchString != null) {
			queryBox.setText(userPage.pageData.searchString);
		}
	}

	@Override
	public void onClick(View v) {
		setSearch();
	}

	/**
	 * Runs the query in the box as a new search: the results replace the page's rows (GetTimeline2
	 * in dialog mode), checks are cleared, the query goes into the search history and the drawer
	 * closes.
	 */
	public void setSearch() {
		String query = queryBox.getText().toString();
		userPage.pageData.searchString = query;
		for (TwitterStatus ts : userPage.checkedmap.values()) {
			ts.setIsChecked(false);
		}
		userPage.checkedmap.clear();
		MySearchHistoryOnClickListener.addHistory(activity, query);
		((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(queryBox.getWindowToken(), 0);
		drawer.animateClose();
		new GetTimeline2(activity, TwitterHolder.getInstance(activity).twitterArray.getDefaultTwitter(),
				userPage, true, true).execute();
	}
}
