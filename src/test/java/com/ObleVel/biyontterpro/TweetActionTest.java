package com.ObleVel.biyontterpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ObleVel.biyontterpro.Util.RegexUtil;
import com.ObleVel.biyontterpro.Util.UserColorCache;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import twitter4j.StatusUpdate;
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

		// Select: bob is saved as a preset, unselected, then selected again by the preset
		selectFirstAccount(main);
		setMode(main, 3);
		button(AlertDialog.BUTTON_POSITIVE);
		selectFirstAccount(main);
		setMode(main, 3);
		assertTrue(TwitterHolder.getInstance(main).twitterArray.get(0).isSelect);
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

	@Test
	public void retweetDeleteAndTheCtrlKeys() throws Exception {
		long plain = carol.updateStatus("carol plain").getId();
		TwitterStandIn.setProtected("dave", true);
		long locked = TwitterStandIn.twitter("dave").updateStatus("dave private").getId();
		TwitterStandIn.twitter("alice").createFriendship("dave");
		TwitterStandIn.twitter("alice").updateStatus("alice own words");
		Activity main = AppHost.signIn("alice").get();
		PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("checkbox_rtdialog_value", true)
				.putBoolean("checkbox_favdialog_value", true).commit();
		ListView lv = timeline(main, "dave private");

		tap(lv, "carol plain", LEFT, true);
		button(AlertDialog.BUTTON_POSITIVE);
		assertTrue(AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Retweeted! (+")));
		assertTrue(TwitterStandIn.twitter("alice").showStatus(plain).isRetweetedByMe());

		tap(lv, "dave private", LEFT, true);
		button(AlertDialog.BUTTON_POSITIVE);
		assertEquals(TwitterButtonActions.PROTECT, ShadowToast.getTextOfLatestToast());
		assertEquals(0, TwitterStandIn.twitter("dave").showStatus(locked).getRetweetCount());
		tap(lv, "dave private", CENTRE, false);
		assertFalse(menuTexts().contains("Retweet") || menuTexts().contains("Copy") || menuTexts().contains("Delete"));

		tap(lv, "alice own words", CENTRE, false);
		menu("Delete", false);
		assertTrue(AppHost.waitFor(() -> !AppHost.texts(lv).contains("alice own words")));
		assertEquals("Tweet deleted", ShadowToast.getTextOfLatestToast());
		assertFalse(TwitterStandIn.twitter("alice").getUserTimeline().toString().contains("alice own words"));

		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (AppHost.texts(lv.getChildAt(i)).contains("carol plain"))
				lv.setSelection(i);
		for (int key : new int[] { KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_F })
			main.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, key, 0, 12288));
		button(AlertDialog.BUTTON_POSITIVE);
		assertTrue(AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Favorited!")));
		assertTrue(TwitterStandIn.twitter("alice").showStatus(plain).isFavorited());
	}

	@Test
	public void tweetMenuRowsDoTheirJobs() throws Exception {
		Twitter bob = TwitterStandIn.twitter("bob");
		long t1 = carol.updateStatus("start of talk").getId();
		long t2 = TwitterStandIn.twitter("erin").updateStatus(new StatusUpdate("@carol middle").inReplyToStatusId(t1)).getId();
		long t3 = carol.updateStatus(new StatusUpdate("@erin end of talk #biyon http://example.com/page").inReplyToStatusId(t2)).getId();
		carol.updateStatus(new StatusUpdate("carol photo").media(File.createTempFile("pic", ".png")));
		long gone = carol.updateStatus("gone soon").getId();
		carol.updateStatus("lost http://twitter.com/carol/status/" + gone);
		carol.updateStatus("look http://twitter.com/carol/status/" + t1);
		carol.destroyStatus(gone);
		bob.retweetStatus(carol.updateStatus("carol plain").getId());
		TwitterStandIn.twitter("alice").createFriendship("bob");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("checkbox_showcomvmenu_value", true).commit();
		Activity main = AppHost.signIn("alice").get();
		ListView lv = timeline(main, "end of talk");

		// The tweet on top, the fetched tweet it replies to under it, the menu in two columns
		tap(lv, "end of talk", CENTRE, false);
		View dialog = (View) shownList(true).getParent();
		assertTrue(AppHost.waitFor(() -> AppHost.texts(dialog).matches("(?s)\\s*carol @carol.*end of talk.*middle.*")));
		ListView menu = shownList(true);
		assertTrue(AppHost.texts(menu.getAdapter().getView(0, null, menu)).matches("(?s)\\s*Favorite\\s+@erin\\s*"));
		String[][] rows = { { "Reply", "TwitterPost", "TEXT=@carol @erin ", "REPLYID=" + t3 },
				{ "Quote(", "TEXT= RT @carol: @erin end of talk" }, { "URLQuote", "TEXT= https://twitter.com/carol/status/" + t3 },
				{ "Copy", "TEXT=@erin end of talk" }, { "@erin", "UserTabActivity", "STATUSNAME=erin" },
				{ "DirectMessage", "DM=carol" }, { "Share", Intent.ACTION_SEND }, { "Plug-in", RegexUtil.PLUGIN },
				{ "#biyon", "TwitterSearchActivity", "STRING=#biyon" }, { "example.com/page", "http://example.com/page" },
				{ "Favstar", "http://favstar.fm/t/" + t3 }, { "Conversation", "ShowConversation" } };
		Intent started = null;
		for (String[] row : rows) {
			tap(lv, "end of talk", CENTRE, false);
			menu(row[0], false);
			started = shadowOf(main).getNextStartedActivity();
			String seen = started.getComponent() + " " + started.getAction() + started.getData() + started.getExtras();
			for (int i = 1; i < row.length; i++)
				assertTrue(seen + " lacks " + row[i], seen.contains(row[i]));
		}
		Activity talk = Robolectric.buildActivity(ShowConversation.class, started).setup().get();
		assertTrue(AppHost.waitFor(() -> AppHost.texts(talk.getWindow().getDecorView())
				.matches("(?s).*end of talk.*middle.*start of talk.*")));

		tap(lv, "end of talk", CENTRE, false);
		menu("ColorLabel", false);
		shadowOf(shownList(false)).performItemClick(0);
		assertTrue(UserColorCache.isUserColor(carol.showStatus(t3).getUser().getId()));
		tap(lv, "end of talk", CENTRE, false);
		menu("Mute", false);
		assertTrue(AppHost.texts(shownList(false)).contains("User:Mute"));

		tap(lv, "carol photo", CENTRE, false);
		menu("pic.twitter.com", false);
		assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.PicDialog_imageView) != null));
		Drawable picture = ((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.PicDialog_imageView)).getDrawable();
		assertEquals(160 * 120, picture.getIntrinsicWidth() * picture.getIntrinsicHeight());

		tap(lv, "lost http", CENTRE, false);
		menu("twitter.com/carol", false);
		assertTrue(AppHost.waitFor(() -> "Error≡(　ε:)".equals(ShadowToast.getTextOfLatestToast())));
		tap(lv, "look http", CENTRE, false);
		menu("twitter.com/carol", false);
		assertTrue(AppHost.waitFor(() -> AppHost.texts((View) shownList(true).getParent()).contains("start of talk")));

		tap(lv, "Retweeted by\n@bob", CENTRE, false);
		menu("RTByUser", false);
		assertTrue(AppHost.waitFor(() -> AppHost.texts(shownList(false)).contains("bob @bob")));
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

	/** Clicks a button of the dialog that shows last. */
	private static void button(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		AppHost.idle();
	}

	private static String menuTexts() {
		ListView lv = shownList(true);
		String s = "";
		for (int p = 0; p < lv.getAdapter().getCount(); p++)
			s += AppHost.texts(lv.getAdapter().getView(p, null, lv));
		return s;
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
