/*
 * Shows the user's tweets as a timeline page. The page is given mode 40, the target's id and name
 * and the reading account, then gets the same click, long press, touch and scroll listeners that
 * timeline pages use. Pulling the list down runs FrontOfAddTimeline2, and GetTimeline2 fetches the
 * first rows when the screen opens.
 */
package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.ObleVel.biyontterpro.Listener.MyScrollListener2;
import com.ObleVel.biyontterpro.Listener.mOnItemClickListener2;
import com.ObleVel.biyontterpro.Listener.mOntouchListener2;
import com.ObleVel.biyontterpro.settings.MySettings;
import com.woozzu.android.widget.RefreshableListView;

/**
 * Tweets tab: the user's tweets as a timeline page in mode 40 (GetTimeline2, older rows by
 * scrolling, newer by pulling), with the rows acting as on the main screen.
 */
public class MyUserProfileTimelineActivity extends Activity {

	private final Activity activity = this;
	private final PageView<TwitterStatus, TwitterAdapter> userPage = new PageView<TwitterStatus, TwitterAdapter>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MyTwitterData mdata = TwitterHolder.getInstance(activity);
		mdata.setTheme(activity, MySettings.isTheme_white(activity));
		super.onCreate(savedInstanceState);
		TwitterUser account = UserTabActivity.getAccount(activity);
		if (account == null) {
			finish();
			return;
		}
		// The platform requires requestFeature before setContentView; later it throws.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.user_profile_list);
		UserTabActivity.setTabs(activity);

		userPage.setMode(40);
		// -1 when the intent carries no USERID; the name is stored too.
		userPage.pageData.targetId = getIntent().getLongExtra("USERID", -1L);
		userPage.pageData.targetName = getIntent().getStringExtra("STATUSNAME");
		userPage.pageData.listTwitter = account;
		userPage.pageData.userId = account.userId;
		userPage.listView = (RefreshableListView) findViewById(R.id.user_profile_listview);
		userPage.adapter = new TwitterAdapter(activity, R.layout.twitter_row, userPage.pageData.list, mdata.twitterArray);
		userPage.footer = getLayoutInflater().inflate(R.layout.footer_row, null);
		userPage.listView.addFooterView(userPage.footer);
		userPage.listView.setFooterDividersEnabled(false);
		userPage.listView.setAdapter(userPage.adapter);

		// A single instance handles both taps and long presses, so both share the stored tap
		// settings; false marks this as not the read-later screen.
		mOnItemClickListener2 listener = new mOnItemClickListener2(activity, mdata.twitterArray, userPage, false);
		userPage.listView.setOnItemClickListener(listener);
		userPage.listView.setOnItemLongClickListener(listener);
		userPage.listView.setOnTouchListener(new mOntouchListener2(activity, userPage, null));
		userPage.listView.setOnScrollListener(new MyScrollListener2(activity, userPage));
		((RefreshableListView) userPage.listView).setOnRefreshListener(new RefreshableListView.OnRefreshListener() {
			@Override
			public void onRefresh(RefreshableListView listView) {
				new FrontOfAddTimeline2(activity, userPage).execute();
			}
		});
		new GetTimeline2(activity, account.twitter, userPage, false, false).execute();
		// Set right after the first fetch is started, without waiting for it to finish.
		userPage.setTimelineLoadFinished(true);
	}
}
