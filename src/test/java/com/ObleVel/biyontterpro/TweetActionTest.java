package com.ObleVel.biyontterpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import twitter4j.Twitter;
import twitterstandin.TwitterStandIn;

/** Issue 8: actions on tweets, the tweet menu, checked tweets and read later. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class TweetActionTest {

	private static final float LEFT = 0.05f, CENTRE = 0.5f;
	private Twitter carol;

	@Before
	public void host() throws Exception {
		AppHost.begin();
		carol = TwitterStandIn.twitter("carol");
		TwitterStandIn.twitter("alice").createFriendship("carol");
	}

	@Test
	public void favouriteActsWithTheAccountsOfTheActionMode() throws Exception {
		long first = carol.updateStatus("first by carol").getId(), second = carol.updateStatus("second by carol").getId();
		Activity main = twoAccounts();
		TextView mode = (TextView) main.findViewById(R.id.Main_textView_mode);
		ListView lv = timeline(main, "first by carol");
		int exp = Biyooooon.getExp();

		tap(lv, "first by carol", LEFT, false);
		assertTrue(AppHost.waitFor(() -> AppHost.texts(lv).contains("★(1)\nfirst by carol")));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Favorited! (+"));
		assertTrue(Biyooooon.getExp() > exp);
		assertEquals("alice", favouritedBy(first));

		selectFirstAccount(main);
		setMode(main, 2);
		tap(lv, "first by carol", CENTRE, false);
		assertEquals("Select", mode.getText().toString());
		menu("Favorite", false);
		assertTrue(AppHost.waitFor(() -> AppHost.texts(lv).contains("(2)\nfirst by carol")));
		assertEquals("alice bob", favouritedBy(first));

		setMode(main, 0);
		tap(lv, "first by carol", LEFT, false);
		assertTrue(AppHost.waitFor(() -> "Favorite removed".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("bob", favouritedBy(first));

		// All: both accounts' requests end before either result comes back; the page account's sets the row
		setMode(main, 1);
		PausedExecutorService tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		tap(lv, "second by carol", LEFT, false);
		tasks.runAll();
		ShadowPausedAsyncTask.overrideExecutor(null);
		assertTrue(AppHost.waitFor(() -> AppHost.texts(lv).contains("(2)\nsecond by carol")));
		assertEquals("alice bob", favouritedBy(second));
		setMode(main, 0);
		tap(lv, "second by carol", LEFT, false);
		assertTrue(AppHost.waitFor(() -> "Favorite removed".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("bob", favouritedBy(second));
	}

	/** alice signed in first, bob added through the accounts screen; the main screen that comes back. */
	private static Activity twoAccounts() throws Exception {
		AppHost.signIn("alice");
		Activity accounts = Robolectric.buildActivity(DragnDropAccountActivity.class).setup().get();
		accounts.findViewById(R.id.account_add).performClick();
		ActivityController<TwitterOauth> oauth = Robolectric.buildActivity(TwitterOauth.class, AppHost.next(accounts)).setup();
		String callback = TwitterStandIn.browse(AppHost.next(oauth.get()).getDataString(), "bob");
		oauth.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)));
		Activity added = Robolectric.buildActivity(DragnDropAccountActivity.class, AppHost.next(oauth.get())).setup().get();
		return Robolectric.buildActivity(TwitterProjectActivity.class, AppHost.next(added)).setup().get();
	}

	/** Selects the first account of the account dialog (bob) with a tap on its left quarter. */
	private static void selectFirstAccount(Activity main) {
		main.findViewById(R.id.imageButton_myspace).performClick();
		AppHost.idle();
		touch(shownList(false), 0, LEFT, false);
		ShadowDialog.getLatestDialog().dismiss();
	}

	/** Tools, ActionMode, then the row of the mode dialog (0 Main, 1 All, 2 Select, presets). */
	private static void setMode(Activity main, int row) {
		main.findViewById(R.id.imageButton_myspace).performLongClick();
		for (int r : new int[] { 2, row }) {
			AppHost.idle();
			shadowOf(shownList(false)).performItemClick(r);
		}
		AppHost.idle();
	}

	/** The accounts that favourited the tweet, as the stand-in tells them. */
	private static String favouritedBy(long id) throws Exception {
		String s = "";
		for (String n : new String[] { "alice", "bob" })
			if (TwitterStandIn.twitter(n).showStatus(id).isFavorited())
				s += " " + n;
		return s.trim();
	}

	private static ListView timeline(Activity a, String text) {
		ListView[] l = new ListView[1];
		assertTrue(AppHost.waitFor(() -> (l[0] = list(a.getWindow().getDecorView(), text)) != null));
		return l[0];
	}

	private static ListView list(View v, String text) {
		if (v instanceof ListView && (text == null || AppHost.texts(v).contains(text)))
			return (ListView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = list(((ViewGroup) v).getChildAt(i), text);
			if (l != null)
				return l;
		}
		return null;
	}

	private static ListView firstList(View v) {
		return list(v, null);
	}

	/** Touches the row showing text at x (a fraction of the width), held down when hold. */
	private static void tap(ListView lv, String text, float x, boolean hold) {
		for (int i = 0; i < lv.getChildCount(); i++)
			if (AppHost.texts(lv.getChildAt(i)).contains(text)) {
				touch(lv, i, x, hold);
				return;
			}
		throw new AssertionError(text + " not in " + AppHost.texts(lv));
	}

	/** What the list does on a touch: its touch listener sees the finger, then the item is clicked or held. */
	private static void touch(ListView v, int child, float x, boolean hold) {
		View row = v.getChildAt(child);
		int pos = v.getFirstVisiblePosition() + child;
		View.OnTouchListener t = shadowOf(v).getOnTouchListener();
		t.onTouch(v, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, v.getWidth() * x, row.getTop() + 1, 0));
		if (hold)
			v.getOnItemLongClickListener().onItemLongClick(v, row, pos, pos);
		t.onTouch(v, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, v.getWidth() * x, row.getTop() + 1, 0));
		if (!hold)
			v.performItemClick(row, pos, pos);
		AppHost.idle();
	}

	/** The list of the dialog that shows last with one (of the tweet menu when menu). */
	private static ListView shownList(boolean menu) {
		List<Dialog> ds = ShadowDialog.getShownDialogs();
		for (int i = ds.size() - 1; i >= 0; i--) {
			View v = ds.get(i).getWindow().getDecorView();
			ListView l = menu ? (ListView) v.findViewById(R.id.listView_dialog) : firstList(v);
			if (ds.get(i).isShowing() && l != null)
				return l;
		}
		throw new AssertionError("no dialog with a list");
	}

	/** Clicks (or long-clicks) the tweet menu's cell whose text contains text. */
	private static void menu(String text, boolean hold) {
		ListView lv = shownList(true);
		Adapter a = lv.getAdapter();
		for (int p = 0; p < a.getCount(); p++) {
			ViewGroup row = (ViewGroup) a.getView(p, null, lv);
			for (int c = 0; c < row.getChildCount(); c++)
				if (AppHost.texts(row.getChildAt(c)).contains(text)) {
					if (hold)
						row.getChildAt(c).performLongClick();
					else
						row.getChildAt(c).performClick();
					AppHost.idle();
					return;
				}
		}
		throw new AssertionError(text + " not in the tweet menu");
	}
}
