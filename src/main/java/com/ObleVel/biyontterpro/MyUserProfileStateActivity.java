/*
 * Sets the theme before super.onCreate and closes the screen when there is no account. Any User
 * passed in the intent is shown at once. LoadUserTask then fetches the user, by USERID or by
 * STATUSNAME when the id is -1, along with the default account's relationship to them. The follow
 * button waits until a user is known; ShowAllAccountsRelationship then gathers every account's
 * relationship, and FollowDialog lists them as checkboxes. On OK, each account whose check changed
 * gets a friendship task, and each task reruns LoadUserTask so the label is refreshed.
 */
package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ObleVel.biyontterpro.Util.ImageCache;
import com.ObleVel.biyontterpro.Util.MakeFriendship;
import com.ObleVel.biyontterpro.Util.ShowAllAccountsRelationship;
import com.ObleVel.biyontterpro.Util.TwitterCallBack;
import com.ObleVel.biyontterpro.Util.UserCache;
import com.ObleVel.biyontterpro.settings.MySettings;

import java.util.ArrayList;

import twitter4j.Relationship;
import twitter4j.User;

/**
 * Profile tab: the user, the relationship with the default account (user_profile_text_meyou, in
 * the words MakeFriendship rewrites), follow/unfollow with chosen accounts and the list dialog.
 */
public class MyUserProfileStateActivity extends Activity {

	private final Activity activity = this;
	private TwitterArray twitterArray;
	/** プロフィールを読むアカウント */
	private TwitterUser account;
	private long targetId;
	private User user;
	private MakeFriendship friendship;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MyTwitterData mdata = TwitterHolder.getInstance(activity);
		mdata.setTheme(activity, MySettings.isTheme_white(activity));
		super.onCreate(savedInstanceState);
		account = UserTabActivity.getAccount(activity);
		if (account == null) {
			finish();
			return;
		}
		twitterArray = mdata.twitterArray;
		friendship = new MakeFriendship(activity);
		setContentView(R.layout.user_profile_state);
		UserTabActivity.setTabs(activity);
		// -1 marks a missing id; LoadUserTask then looks the user up by screen name.
		targetId = getIntent().getLongExtra("USERID", -1L);
		user = (User) getIntent().getSerializableExtra("TWITTERUSER");
		// A passed user is shown right away; the fetched copy replaces it when LoadUserTask
		// finishes.
		if (user != null) showUser();

		findViewById(R.id.user_profile_follow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (user == null) {
					Toast.makeText(activity, "Loading≡(　ε:)", Toast.LENGTH_SHORT).show();
				} else {
					new ShowAllAccountsRelationship(activity, twitterArray, targetId, new FollowDialog()).execute();
				}
			}
		});
		findViewById(R.id.user_profile_list).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new TwitterButtonActions(activity).listStatus(twitterArray.getDefaultTwitterUser(), targetId, true);
			}
		});
		new LoadUserTask().execute();
	}

	/** 相互/片思い/片思われ/無関心 (source から見た target) */
	private static String relation(Relationship r) {
		if (r.isSourceFollowingTarget()) {
			return r.isSourceFollowedByTarget() ? "相互" : "片思い";
		}
		return r.isSourceFollowedByTarget() ? "片思われ" : "無関心";
	}

	private void showUser() {
		TextView name = (TextView) findViewById(R.id.user_profile_name);
		// For example "Name @name [鍵]" for a protected account, without the tag otherwise.
		name.setText(user.getName() + " @" + user.getScreenName() + (user.isProtected() ? " [鍵]" : ""));
		((TextView) findViewById(R.id.user_profile_description)).setText(user.getDescription());
		((TextView) findViewById(R.id.user_profile_counts)).setText(String.format(
				"Tweets %d\nFollowing %d\nFollowers %d\nFavorites %d", user.getStatusesCount(),
				user.getFriendsCount(), user.getFollowersCount(), user.getFavouritesCount()));
		ImageView icon = (ImageView) findViewById(R.id.user_profile_icon);
		String url = user.getProfileImageURL();
		// A cached bitmap is set directly; otherwise the download task fills the icon later.
		if (ImageCache.isImage(url)) {
			icon.setImageBitmap(ImageCache.getImage(url));
		} else {
			DownloadTask.getImageTask(activity, url, icon, name, user.getScreenName(), true, false, false);
		}
	}

	/** ユーザと既定アカウントとの関係を読む */
	private class LoadUserTask extends AsyncTask<Void, Void, User> {
		/**
		 * Stays empty when the user is the default account itself, so the label is cleared in that
		 * case.
		 */
		private String meyou = "";

		@Override
		protected User doInBackground(Void... params) {
			try {
				User u = targetId != -1L ? account.twitter.showUser(targetId)
						: account.twitter.showUser(getIntent().getStringExtra("STATUSNAME"));
				UserCache.setUser(u);
				// No relationship is asked for the default account's own profile.
				if (u.getId() != twitterArray.getDefaultUserId()) {
					meyou = "@" + twitterArray.getDefaultScreenName() + ": " + relation(twitterArray
							.getDefaultTwitter().showFriendship(twitterArray.getDefaultUserId(), u.getId()));
				}
				return u;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(User result) {
			if (result == null) {
				Toast.makeText(activity, "Userの取得に失敗したよっ≡(　εX)", Toast.LENGTH_SHORT).show();
				return;
			}
			user = result;
			// After a lookup by name, targetId holds the real id, so the follow and list buttons
			// use it.
			targetId = result.getId();
			showUser();
			((TextView) findViewById(R.id.user_profile_text_meyou)).setText(meyou);
		}
	}

	/** アカウントごとの関係を並べ、チェックを変えたアカウントでフォロー/解除 */
	private class FollowDialog implements ShowAllAccountsRelationship.CallBack {
		@Override
		public void OnGetRelationship(ArrayList<Relationship> rArray) {
			final int size = rArray.size();
			final int[] index = new int[size];
			final boolean[] follow = new boolean[size];
			final boolean[] checked = new boolean[size];
			String[] items = new String[size];
			for (int i = 0; i < size; i++) {
				Relationship r = rArray.get(i);
				// index[i] is the position in twitterArray whose user id equals the relationship's
				// source; if several match, the last one wins.
				for (int k = 0; k < twitterArray.size(); k++) {
					if (twitterArray.getIndexUserId(k) == r.getSourceUserId()) index[i] = k;
				}
				// follow keeps the starting state; checked starts equal to it, and the dialog then
				// updates it to the wanted state.
				follow[i] = checked[i] = r.isSourceFollowingTarget();
				items[i] = "@" + r.getSourceUserScreenName() + ": " + relation(r);
			}
			new AlertDialog.Builder(activity).setTitle("Follow")
					.setMultiChoiceItems(items, checked, new DialogInterface.OnMultiChoiceClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which, boolean isChecked) {
							checked[which] = isChecked;
						}
					}).setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// One UserStatus for the current user is shared by every task started
							// below.
							UserStatus target = new UserStatus(user);
							// MakeFriendship rewrites the label for any account; read the default's again
							TwitterCallBack reload = new TwitterCallBack() {
								@Override
								public void run() {
									new LoadUserTask().execute();
								}
							};
							for (int i = 0; i < size; i++) {
								// A task runs only where the check changed. It gets !checked[i]:
								// an account that followed and was unchecked passes true, and one
								// that was newly checked passes false.
								if (checked[i] != follow[i]) friendship.addFriendshipTask(index[i], target, !checked[i], reload);
							}
						}
					}).setNegativeButton("Cancel", null).show();
		}
	}
}
