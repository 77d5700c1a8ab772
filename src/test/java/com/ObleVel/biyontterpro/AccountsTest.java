/*
 * Robolectric tests that drive the app's screens end to end: first sign-in, adding accounts
 * through the accounts screen and TwitterOauth, reordering, marking and removing accounts, and the
 * account dialog on the main screen. Each step builds the next Activity from the Intent the
 * previous one started, which AppHost.next waits for. TwitterStandIn plays the server and the
 * browser, and AppHost.waitFor runs the main looper until the asynchronous loads show their text.
 */
package com.ObleVel.biyontterpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.ObleVel.biyontterpro.settings.MenuList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import twitterstandin.TwitterStandIn;

/** Issue 9, the app's own accounts: the accounts screen and the account dialog. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	@Before
	public void host() throws Exception {
		// Fresh server data and service bindings for every test, so accounts and tweets from one
		// test never reach another.
		AppHost.begin();
	}

	/** The accounts screen as the settings hub opens it. */
	static Activity accounts(Activity main) {
		// Menu item 12 opens the settings hub, and row 7 is its last row, Accounts.
		shadowOf(main).clickMenuItem(12);
		ListActivity menu = Robolectric.buildActivity(MenuList.class, AppHost.next(main)).setup().get();
		menu.getListView().performItemClick(null, 7, 7);
		return Robolectric.buildActivity(DragnDropAccountActivity.class, AppHost.next(menu)).setup().get();
	}

	/** Adds an account from the accounts screen through TwitterOauth; returns the main screen. */
	static ActivityController<TwitterProjectActivity> add(Activity accounts, String name) throws Exception {
		accounts.findViewById(R.id.account_add).performClick();
		ActivityController<TwitterOauth> oauth = Robolectric.buildActivity(TwitterOauth.class, AppHost.next(accounts)).setup();
		// browse answers the authorization page as the named user and returns the callback URL,
		// which is fed back as a VIEW intent the way a browser redirect would be.
		String callback = TwitterStandIn.browse(AppHost.next(oauth.get()).getDataString(), name);
		oauth.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)));
		// After the callback, TwitterOauth returns to the accounts screen, which in turn starts
		// the main screen.
		Activity added = Robolectric.buildActivity(DragnDropAccountActivity.class, AppHost.next(oauth.get())).setup().get();
		return Robolectric.buildActivity(TwitterProjectActivity.class, AppHost.next(added)).setup();
	}

	static String rows(Activity accounts) {
		// One line per text view, so each account row appears as its own line.
		return AppHost.texts(accounts.findViewById(R.id.account_list));
	}

	/** Picks Up (0), Down (1) or Remove (2) for the account row. */
	static void act(Activity accounts, int row, int which) {
		ListView list = (ListView) accounts.findViewById(R.id.account_list);
		list.performItemClick(list.getChildAt(row), row, row);
		// The tap on a row opens an item dialog, and the latest alert dialog is that one.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
	}

	@Test
	public void accountsScreenAddsReordersAndRemovesAccounts() throws Exception {
		ActivityController<TwitterProjectActivity> controller = add(accounts(AppHost.signIn("alice").get()), "bob");
		Activity main = controller.get();
		assertTrue(AppHost.waitFor(() -> AppHost.texts(main.getWindow().getDecorView()).contains("MU(TL):alice")));

		shadowOf(main).clickMenuItem(12);
		Intent settings = AppHost.next(main);
		ListActivity menu = Robolectric.buildActivity(MenuList.class, settings).setup().get();
		menu.getListView().performItemClick(null, 7, 7);
		Activity accounts = Robolectric.buildActivity(DragnDropAccountActivity.class, AppHost.next(menu)).setup().get();
		// The newest account is listed first, and the first account signed in stays Main.
		assertEquals("@bob\n@alice (Main)\n", rows(accounts));
		// Down on row 0 moves bob below alice.
		act(accounts, 0, 1);
		AppHost.idle();
		assertEquals("@alice (Main)\n@bob\n", rows(accounts));
		// Reading the stored array checks that the new order and the default position were saved,
		// not only displayed.
		TwitterArray saved = new TwitterArray();
		assertTrue(saved.readTwitterArray(accounts));
		assertEquals("alice", saved.getIndexScreenName(0));
		assertEquals(0, saved.getArrayDefaultPosition());

		// Removing alice, the Main account, makes bob Main.
		act(accounts, 0, 2);
		AppHost.idle();
		assertEquals("@bob (Main)\n", rows(accounts));
		menu.finish();
		controller.pause();
		// The hub's result is delivered between pause and resume as on a device; its ACCOUNT extra
		// is true because the accounts screen was opened, so the main screen reads the accounts
		// again.
		shadowOf(main).receiveResult(settings, Activity.RESULT_OK, shadowOf(menu).getResultIntent());
		controller.resume();
		// back on the main screen (ACCOUNT) and at the next start, the pages follow the new default
		assertTrue(AppHost.waitFor(() -> AppHost.texts(main.getWindow().getDecorView()).contains("MU(TL):bob")));
		assertEquals("By bob:Home", main.getTitle().toString());
		// A main screen built without an intent reads only the saved state, which shows that the
		// new default persists.
		Activity again = Robolectric.buildActivity(TwitterProjectActivity.class).setup().get();
		assertTrue(AppHost.waitFor(() -> again.getTitle().toString().equals("By bob:Home")));
		assertTrue(AppHost.waitFor(() -> AppHost.texts(again.getWindow().getDecorView()).contains("MU(TL):bob\nMU(MT):bob\n")));
	}

	@Test
	public void addingAccountsKeepsTheMainAndSubAccounts() throws Exception {
		Activity accounts = accounts(add(accounts(AppHost.signIn("alice").get()), "bob").get());
		// After bob is marked Sub, the later additions below must leave both markings in place.
		act(accounts, 0, 3);
		AppHost.idle();
		assertEquals("@bob (Sub)\n@alice (Main)\n", rows(accounts));
		// A new account goes to the top without changing Main or Sub.
		accounts = accounts(add(accounts, "carol").get());
		assertEquals("@carol\n@bob (Sub)\n@alice (Main)\n", rows(accounts));
		// signing in as bob again renews bob's entry
		accounts = accounts(add(accounts, "bob").get());
		assertEquals("@carol\n@bob (Sub)\n@alice (Main)\n", rows(accounts));
	}

	@Test
	public void accountDialogSwitchesSelectsOpensAndShowsLimits() throws Exception {
		// Data is prepared before sign-in: dave posts and bob follows dave, so bob's home timeline
		// will show dave's news.
		TwitterStandIn.twitter("dave").updateStatus("dave's news");
		TwitterStandIn.twitter("bob").createFriendship("dave");
		Activity main = add(accounts(AppHost.signIn("alice").get()), "bob").get();
		AppHost.waitFor(() -> AppHost.texts(main.getWindow().getDecorView()).contains("MU(TL):alice"));

		main.findViewById(R.id.imageButton_myspace).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView list = (ListView) shadowOf(dialog).getView();
		AppHost.idle();
		// Each dialog row has an empty text view before the name, hence the blank lines.
		assertEquals("\n@bob\n\n@alice\n", AppHost.texts(list));

		// A long press on bob fetches his rate limits; the wait skips the progress dialog shown
		// while loading.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		assertTrue(AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
		AlertDialog limits = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("RateLimits @bob", shadowOf(limits).getTitle().toString());
		assertTrue(shadowOf(limits).getMessage().toString().contains("/statuses/home_timeline\n  "));

		// a tap on the left quarter selects the account for the Select mode
		long t = SystemClock.uptimeMillis();
		// The down event records where the finger is, and the click that follows acts on that
		// region: x=1 is the left quarter.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 5, 0));
		list.performItemClick(list.getChildAt(1), 1, 1);
		TwitterArray saved = new TwitterArray();
		saved.readTwitterArray(main);
		assertEquals(Boolean.TRUE, saved.getIndexTwitterUser(1).isSelect);
		AppHost.idle();
		// After selection, the row's line view shows the selected colour.
		assertEquals(0xFF3CC35A, ((ColorDrawable) list.getChildAt(1).findViewById(R.id.textView_dialog_row_Line).getBackground()).getColor());

		// the right quarter opens the account's profile
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, list.getWidth() - 1, 5, 0));
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent profile = AppHost.next(main);
		assertEquals(UserTabActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("bob", profile.getStringExtra("STATUSNAME"));

		// elsewhere it makes the account the default: title, pages and stream follow (menu item User)
		shadowOf(main).clickMenuItem(5);
		ListView list2 = (ListView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
		AppHost.idle();
		list2.performItemClick(list2.getChildAt(0), 0, 0);
		assertEquals("By bob:Home", main.getTitle().toString());
		assertTrue(AppHost.waitFor(() -> AppHost.texts(main.getWindow().getDecorView()).contains("dave's news")));
		assertTrue(AppHost.waitFor(() -> AppHost.texts(main.getWindow().getDecorView()).contains("MU(TL):bob\nMU(MT):bob\n")));
		// Two seconds of looper time pass before dave posts again, so this check covers a post
		// made after the switch and shown without a reload.
		AppHost.settle(2000);
		TwitterStandIn.twitter("dave").updateStatus("dave streams");
		assertTrue(AppHost.waitFor(() -> AppHost.texts(main.getWindow().getDecorView()).contains("dave streams")));
	}
}
