/*
 * Sets the theme before super.onCreate and closes the screen when UserTabActivity returns no
 * account. It then builds a user list with a footer row and loads the first page. The two switch
 * buttons change mode, clear the rows and load again. Each mode pages by its own cursor in the
 * shared UserListStatus, which GetUserList advances. While GetUserList's flag is set, both new
 * loads and switches are ignored.
 */
package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ObleVel.biyontterpro.Listener.TargetUser;
import com.ObleVel.biyontterpro.Util.UserCache;
import com.ObleVel.biyontterpro.Util.UserIntentHolder;
import com.ObleVel.biyontterpro.settings.MySettings;
import com.woozzu.android.widget.RefreshableListView;

import twitter4j.User;

/**
 * Follow tab: the user's friends or followers (GetUserList modes 0 and 1 with their cursors),
 * the next page on the footer; a row opens that user's profile.
 */
public class MyUserProfileRetweetActivity extends Activity {

	private final Activity activity = this;
	private final PageView<UserStatus, UserAdapter> userPage = new PageView<UserStatus, UserAdapter>();
	private final UserListStatus uls = new UserListStatus();
	private TwitterUser account;
	/** 0=following 1=follower */
	private int mode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be applied before super.onCreate for the layout to use it.
		TwitterHolder.getInstance(activity).setTheme(activity, MySettings.isTheme_white(activity));
		super.onCreate(savedInstanceState);
		account = UserTabActivity.getAccount(activity);
		if (account == null) {
			finish();
			return;
		}
		setContentView(R.layout.user_profile_list);
		UserTabActivity.setTabs(activity);
		uls.setScreenName(getIntent().getStringExtra("STATUSNAME"));

		findViewById(R.id.user_profile_switch).setVisibility(View.VISIBLE);
		findViewById(R.id.user_profile_friends).setOnClickListener(new SwitchListener(0));
		findViewById(R.id.user_profile_followers).setOnClickListener(new SwitchListener(1));

		RefreshableListView listView = (RefreshableListView) findViewById(R.id.user_profile_listview);
		listView.setIsEnabled(false);
		userPage.listView = listView;
		userPage.adapter = new UserAdapter(activity, R.layout.twitter_user_row, userPage.pageData.list, false);
		userPage.footer = getLayoutInflater().inflate(R.layout.footer_row, null);
		listView.addFooterView(userPage.footer);
		listView.setAdapter(userPage.adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions at or past the adapter's count belong to the footer, so tapping the
				// footer loads the next page.
				if (position >= userPage.adapter.getCount()) {
					load();
				} else {
					User user = userPage.adapter.getItem(position).getUser();
					UserCache.setUser(user);
					UserIntentHolder.intentUserActivity(activity, new TargetUser(user.getScreenName(), user.getId()), account);
				}
			}
		});
		load();
	}

	/** 次のページを読む(カーソル0は終わり) */
	private void load() {
		if (GetUserList.getflag()) return;
		long next = mode == 0 ? uls.getFriendsCursor() : uls.getFollowersCursor();
		// A zero cursor means the end only when rows are already shown, so a load into an empty
		// list is never stopped here.
		if (userPage.adapter.getCount() > 0 && next == 0) {
			Toast.makeText(activity, "End≡(　ε:)", Toast.LENGTH_SHORT).show();
			return;
		}
		new GetUserList(activity, userPage, uls).execute(mode);
	}

	private class SwitchListener implements View.OnClickListener {
		private final int target;

		SwitchListener(int target) {
			this.target = target;
		}

		@Override
		public void onClick(View v) {
			if (GetUserList.getflag()) return;
			mode = target;
			// Clearing first keeps the two modes' rows from mixing, and with a count of 0 the end
			// check in load is skipped, so a switch always asks for a page.
			userPage.adapter.clear();
			load();
		}
	}
}
