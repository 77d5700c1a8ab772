package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * A user's profile as three tabs: MyUserProfileStateActivity (the user), MyUserProfileTimelineActivity
 * (their tweets) and MyUserProfileRetweetActivity (their friends and followers). Each tab is its own
 * screen with the tab row on top; a tab replaces the shown one and passes the extras on
 * (STATUSNAME, USERID, TWITTERUSER, ColumnUserId) and the caller's result. This screen opens the
 * first tab.
 */
public class UserTabActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showTab(this, MyUserProfileStateActivity.class);
	}

	/** 指定タブを開いて今の画面を閉じる */
	static void showTab(Activity activity, Class<?> tab) {
		Intent intent = new Intent(activity, tab).putExtras(activity.getIntent());
		activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
		activity.finish();
	}

	/** タブの行にリスナーをセット(表示中のタブは何もしない) */
	static void setTabs(final Activity activity) {
		int[] ids = { R.id.user_tab_profile, R.id.user_tab_tweets, R.id.user_tab_users };
		final Class<?>[] tabs = { MyUserProfileStateActivity.class,
				MyUserProfileTimelineActivity.class, MyUserProfileRetweetActivity.class };
		for (int i = 0; i < ids.length; i++) {
			final Class<?> tab = tabs[i];
			View button = activity.findViewById(ids[i]);
			button.setEnabled(tab != activity.getClass());
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(activity, tab);
				}
			});
		}
		activity.setTitle("@" + activity.getIntent().getStringExtra("STATUSNAME"));
	}

	/**
	 * The account that reads the profile: the one of ColumnUserId when given, else the default.
	 * Reads the saved accounts in a fresh process; null when there are none.
	 */
	static TwitterUser getAccount(Activity activity) {
		TwitterArray twitterArray = TwitterHolder.getInstance(activity).twitterArray;
		if (twitterArray.size() == 0 && !twitterArray.readTwitterArray(activity)) {
			return null;
		}
		long column = activity.getIntent().getLongExtra("ColumnUserId", -1L);
		for (TwitterUser tu : twitterArray) {
			if (tu.userId == column) return tu;
		}
		return twitterArray.getDefaultTwitterUser();
	}
}
