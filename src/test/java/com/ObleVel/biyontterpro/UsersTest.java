/*
 * Drives the app's user screens under Robolectric against the TwitterStandIn server. Each test
 * first creates the accounts, tweets, follows and lists it needs through TwitterStandIn.twitter.
 * The helpers act as a user would: tap clicks the view or list row showing a text, open builds the
 * activity named by the next Intent from AppHost.next, and retweeters reaches the retweeted-by
 * dialog through a tweet's menu. Results are checked on screen by polling with AppHost.waitFor,
 * and on the server through Twitter4J calls.
 */
package com.ObleVel.biyontterpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ObleVel.biyontterpro.Listener.TargetUser;
import com.ObleVel.biyontterpro.Util.FileReadWrite;
import com.ObleVel.biyontterpro.Util.UserIntentHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import twitter4j.Paging;
import twitter4j.Twitter;
import twitter4j.User;
import twitter4j.UserList;

import twitterstandin.TwitterStandIn;

/** Issue 9, users: profiles, follow and unfollow, lists, the retweeted-by list. */
@RunWith(RobolectricTestRunner.class)
public class UsersTest {

	@Before
	public void host() throws Exception {
		AppHost.begin();
	}

	/**
	 * All text in the activity's window as AppHost.texts gathers it; the tests search it with
	 * contains.
	 */
	static String shown(Activity a) {
		return AppHost.texts(a.getWindow().getDecorView());
	}

	/** Taps the list row or the clickable view that shows the text. */
	static void tap(View root, String text) {
		// Climbs from the view holding the text until it reaches a view that is clickable or is a
		// direct child of a ListView, so the text must sit inside one of these.
		View v = AppHost.find(root, text);
		while (!(v.getParent() instanceof ListView) && !v.hasOnClickListeners())
			v = (View) v.getParent();
		if (v.hasOnClickListeners()) {
			v.performClick();
			return;
		}
		// A view that is not clickable here is a row, so the click goes through the ListView and
		// its item listener gets the row's position and id.
		ListView list = (ListView) v.getParent();
		int position = list.getPositionForView(v);
		list.performItemClick(v, position, list.getItemIdAtPosition(position));
	}

	/** Builds the profile screen that a started, from the Intent it sent. */
	@SuppressWarnings("unchecked")
	static Activity open(Activity from) throws Exception {
		// Class.forName needs the Intent to name its component explicitly. The activity is built
		// with that Intent so that it sees the extras the sender put in.
		Intent intent = AppHost.next(from);
		return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	/** Opens the retweeted-by list from the tweet menu of the row showing tweet; waits for retweeter. */
	static View retweeters(Activity main, String tweet, String retweeter) {
		// The first tap opens the tweet's menu dialog. The looper is idled before its RTByUser
		// entry is tapped, and the dialog shown after that is the retweeter list.
		tap(main.getWindow().getDecorView(), tweet);
		Dialog menu = ShadowDialog.getLatestDialog();
		AppHost.idle();
		tap(menu.getWindow().getDecorView(), "RTByUser");
		View list = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(AppHost.waitFor(() -> AppHost.texts(list).contains(retweeter)));
		return list;
	}

	static List<String> names(Iterable<User> users) {
		List<String> names = new ArrayList<String>();
		for (User u : users)
			names.add(u.getScreenName());
		return names;
	}

	@Test
	public void profileFromTweetShowsUserTweetsFriendsFollowersAndRetweeters() throws Exception {
		// dave and bob retweet carol's tweet, and 21 users follow carol, one more than a page of
		// 20. alice, the signed-in account, follows only bob.
		Twitter dave = TwitterStandIn.twitter("dave");
		Twitter carol = TwitterStandIn.twitter("carol");
		long tweet = carol.updateStatus("hello from carol").getId();
		carol.createFriendship("dave");
		for (int i = 0; i < 21; i++)
			TwitterStandIn.twitter("f" + i).createFriendship("carol");
		dave.retweetStatus(tweet);
		TwitterStandIn.twitter("bob").retweetStatus(tweet);
		TwitterStandIn.twitter("alice").createFriendship("bob");

		Activity main = AppHost.signIn("alice").get();
		assertTrue(AppHost.waitFor(() -> shown(main).contains("hello from carol")));
		View retweeters = retweeters(main, "hello from carol", "dave @dave");
		// Only bob, whom alice follows, carries the [Follow] mark.
		assertTrue(AppHost.texts(retweeters).contains("bob @bob [Follow]\n"));
		assertTrue(AppHost.texts(retweeters).contains("dave @dave\n"));
		tap(retweeters, "dave @dave");
		assertEquals("dave", AppHost.next(main).getStringExtra("STATUSNAME"));

		tap(main.getWindow().getDecorView(), "hello from carol");
		Dialog menu = ShadowDialog.getLatestDialog();
		AppHost.idle();
		tap(menu.getWindow().getDecorView(), "@carol");
		// The menu's @carol entry starts one activity, which itself starts the profile screen, so
		// two Intents are followed.
		Activity profile = open(open(main));
		assertTrue(AppHost.waitFor(() -> shown(profile).contains("carol @carol")));
		// alice neither follows carol nor is followed by her, which gives this label.
		assertTrue(AppHost.waitFor(() -> shown(profile).contains("@alice: 無関心")));
		assertTrue(shown(profile).contains("Followers 21\n"));

		profile.findViewById(R.id.user_tab_tweets).performClick();
		Activity tweets = open(profile);
		assertTrue(AppHost.waitFor(() -> shown(tweets).contains("hello from carol")));
		tweets.findViewById(R.id.user_tab_users).performClick();
		Activity users = open(tweets);
		assertTrue(AppHost.waitFor(() -> shown(users).contains("dave @dave")));
		users.findViewById(R.id.user_profile_followers).performClick();
		ListView list = (ListView) users.findViewById(R.id.user_profile_listview);
		// 20 rows and the footer, which loads the next page by the cursor
		assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 21));
		// Tapping the footer at position 20 asks for the page after offset 20, which holds the
		// 21st follower, so the count becomes 22.
		list.performItemClick(null, 20, 0);
		assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 22));
		// The footer, now at position 21, has no further page to load because the server returned
		// next_cursor 0, so only the End toast appears.
		list.performItemClick(null, 21, 0);
		assertEquals("End≡(　ε:)", ShadowToast.getTextOfLatestToast());
		tap(users.getWindow().getDecorView(), "f3 @f3");
		assertEquals("f3", AppHost.next(users).getStringExtra("STATUSNAME"));
	}

	@Test
	public void retweetersOfAPageOpenTheirProfileWithThePageAccount() throws Exception {
		Twitter bob = TwitterStandIn.twitter("bob");
		Twitter dave = TwitterStandIn.twitter("dave");
		dave.retweetStatus(TwitterStandIn.twitter("carol").updateStatus("hello from carol").getId());
		bob.createFriendship("dave");
		// Each activity goes through pause, stop and destroy before the next one is built, with
		// alice signed in first and bob added as the second account.
		AppHost.signIn("alice").pause().stop().destroy();
		AppHost.addAccount("bob").pause().stop().destroy();
		// The saved page list is read, given one more page under bob's id, and written back, so
		// the main activity built below sets up its columns from it.
		FileReadWrite files = new FileReadWrite(RuntimeEnvironment.getApplication());
		ArrayList<ListStatus> saved = files.userListRead();
		saved.add(AppHost.page(30, "bob's home", bob.getId())); // a home page read by bob, the second account
		files.writeUserListSerializeData(saved);

		Activity main = Robolectric.buildActivity(TwitterProjectActivity.class).setup().get();
		((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(3);
		assertTrue(AppHost.waitFor(() -> shown(main).contains("hello from carol")));
		tap(retweeters(main, "hello from carol", "dave @dave"), "dave @dave");
		// The profile Intent carries bob's id, the account of the page the tweet was read from,
		// not alice's.
		assertEquals(bob.getId(), AppHost.next(main).getLongExtra("ColumnUserId", -1L));
	}

	@Test
	public void followUnfollowAndListsFromTheProfile() throws Exception {
		Twitter carol = TwitterStandIn.twitter("carol");
		carol.updateStatus("carol for the list");
		UserList pals = TwitterStandIn.twitter("alice").createUserList("pals", true, "");
		Activity main = AccountsTest.add(AccountsTest.accounts(AppHost.signIn("alice").get()), "bob").get();
		// Server ids start at 1001, so id 1 matches no user and the profile lookup fails with the
		// toast below.
		UserIntentHolder.intentUserActivity(main, new TargetUser("nobody", 1L), null);
		Activity missing = open(open(main));
		assertTrue(AppHost.waitFor(() -> "Userの取得に失敗したよっ≡(　εX)".equals(ShadowToast.getTextOfLatestToast())));
		missing.findViewById(R.id.user_profile_follow).performClick();
		assertEquals("Loading≡(　ε:)", ShadowToast.getTextOfLatestToast());

		UserIntentHolder.intentUserActivity(main, new TargetUser("carol", carol.getId()), null);
		Activity profile = open(open(main));
		TextView meyou = (TextView) profile.findViewById(R.id.user_profile_text_meyou);
		assertTrue(AppHost.waitFor(() -> meyou.getText().toString().equals("@alice: 無関心")));

		profile.findViewById(R.id.user_profile_follow).performClick();
		// A ProgressDialog shows while the relationships load. The choice dialog after it has one
		// row per account, bob first.
		assertTrue(AppHost.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
		AlertDialog follow = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("[@bob: 無関心, @alice: 無関心]", Arrays.toString(shadowOf(follow).getItems()));
		shadowOf(follow).clickOnItem(0);
		shadowOf(follow).clickOnItem(1);
		Twitter alice = TwitterStandIn.twitter("alice");
		// Read before confirming so that the relationship reads done after each follow can be
		// counted. The server keeps one count per account, path and 15-minute window.
		int shows = shows(alice);
		follow.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.waitFor(() -> meyou.getText().toString().equals("@alice: 片思い")));
		assertEquals("2件のFollowしたよ！≡(　ε:)", ShadowToast.getTextOfLatestToast());
		// each follow that succeeds reads the profile again
		assertTrue(AppHost.waitFor(() -> shows(alice) == shows - 2));
		assertEquals(new HashSet<String>(Arrays.asList("alice", "bob")), new HashSet<String>(names(carol.getFollowersList("carol", -1))));

		profile.findViewById(R.id.user_profile_follow).performClick();
		assertTrue(AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != follow
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
		AlertDialog unfollow = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("[@bob: 片思い, @alice: 片思い]", Arrays.toString(shadowOf(unfollow).getItems()));
		shadowOf(unfollow).clickOnItem(0);
		unfollow.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.waitFor(() -> "1件のUnfollowしたよ！≡(　ε:)".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(Arrays.asList("alice"), names(carol.getFollowersList("carol", -1)));
		assertTrue(AppHost.waitFor(() -> meyou.getText().toString().equals("@alice: 片思い")));

		// The list dialog runs twice: the positive button adds carol to pals and the negative one
		// removes her. The list timeline then holds carol's one tweet, then none;
		// ShadowToast.reset makes each wait see only that round's toast.
		for (int button : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
			ShadowToast.reset();
			profile.findViewById(R.id.user_profile_list).performClick();
			assertTrue(AppHost.waitFor(() -> AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "pals") != null));
			tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "pals");
			ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
			assertTrue(AppHost.waitFor(() -> "Success！≡(　ε:)".equals(ShadowToast.getTextOfLatestToast())));
			assertEquals(button == DialogInterface.BUTTON_POSITIVE ? 1 : 0, alice.getUserListStatuses(pals.getId(), new Paging()).size());
		}

		// An unfollow that fails (the server has forgotten every account) leaves the label as it is
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		profile.findViewById(R.id.user_profile_follow).performClick();
		assertTrue(AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != last
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
		AlertDialog fails = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(fails).clickOnItem(1);
		// The server forgets every account, so alice's token no longer matches and the follow call
		// is refused with 401.
		TwitterStandIn.reset();
		fails.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.waitFor(() -> ShadowToast.showedToast("0件のFollowしたよ！≡(　ε:)")));
		assertEquals("@alice: 片思い", meyou.getText().toString());
	}

	/** How many more times the account may read a relationship (friendships/show) in this window. */
	static int shows(Twitter t) {
		try {
			// Reads the friendships resource family of rate_limit_status. That call is counted
			// under its own path, so it leaves the friendships/show number it reports unchanged.
			return t.getRateLimitStatus("friendships").get("/friendships/show").getRemaining();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
