package com.ObleVel.biyontterpro;

import static com.ObleVel.biyontterpro.AppHost.texts;
import static com.ObleVel.biyontterpro.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ObleVel.biyontterpro.Util.FileReadWrite;
import com.ObleVel.biyontterpro.Util.RegexUtil;
import com.ObleVel.biyontterpro.Util.UserColorCache;

import java.io.File;
import java.util.ArrayList;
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

	/**
	 * Fractions of the list width for tap. In these tests a LEFT tap favourites, a LEFT hold asks
	 * to retweet, and a CENTRE tap opens the tweet menu. For a 720 px list, LEFT touches x = 36
	 * and CENTRE touches x = 360.
	 */
	private static final float LEFT = 0.05f, CENTRE = 0.5f;
	/**
	 * carol posts the tweets and alice reads them; both are made again before every test.
	 */
	private Twitter carol, alice;

	@Before
	public void host() throws Exception {
		AppHost.begin();
		carol = TwitterStandIn.twitter("carol");
		alice = TwitterStandIn.twitter("alice");
		// alice follows carol, so carol's tweets reach alice's home timeline, where timeline()
		// looks for them.
		alice.createFriendship("carol");
	}

	@Test
	public void favouriteActsWithTheAccountsOfTheActionMode() throws Exception {
		// Two ids are kept: first covers the Main and Select modes, and second covers the All
		// mode, which starts from a tweet with no favourites.
		long first = carol.updateStatus("first by carol").getId(), second = carol.updateStatus("second by carol").getId();
		Activity main = twoAccounts();
		ListView lv = timeline(main, "first by carol");
		// Read before the favourite, so the assertion after it proves the value grew.
		int exp = Biyooooon.getExp();

		tap(lv, "first by carol", LEFT, false);
		// "★(1)" on the row shows the favourite came back and the row was redrawn.
		assertTrue(waitFor(() -> texts(lv).contains("★(1)\nfirst by carol")));
		toast("Favorited! (+");
		assertTrue(Biyooooon.getExp() > exp);
		// bob is signed in too, but the favourite comes from alice alone.
		assertEquals("alice", favouritedBy(first));

		// Select: bob is saved as a preset, unselected, then selected again by the preset
		selectFirstAccount(main);
		setMode(main, 3);
		button(AlertDialog.BUTTON_POSITIVE);
		selectFirstAccount(main);
		setMode(main, 3);
		// Entry 0 is the account that selectFirstAccount just toggled off, so true here proves the
		// preset selected it again.
		assertTrue(TwitterHolder.getInstance(main).twitterArray.get(0).isSelect);
		setMode(main, 2);
		tap(lv, "first by carol", CENTRE, false);
		// In Select mode a centre tap still opens the menu; its Favorite then acts for the
		// selected accounts, which brings the count to 2.
		assertEquals("Select", ((TextView) main.findViewById(R.id.Main_textView_mode)).getText().toString());
		menu("Favorite", false);
		assertTrue(waitFor(() -> texts(lv).contains("(2)\nfirst by carol")));
		assertEquals("alice bob", favouritedBy(first));

		setMode(main, 0);
		// Main mode again: the LEFT tap on a tweet alice has favourited removes only her
		// favourite, so bob's stays.
		tap(lv, "first by carol", LEFT, false);
		toast("Favorite removed");
		assertEquals("bob", favouritedBy(first));

		// All: both accounts' requests end before either result comes back; the page account's sets the row
		setMode(main, 1);
		// The paused executor holds every AsyncTask that is queued, so neither account's request
		// runs until runAll executes them together.
		PausedExecutorService tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		tap(lv, "second by carol", LEFT, false);
		tasks.runAll();
		// Restores the default executor, so later taps run their tasks as usual.
		ShadowPausedAsyncTask.overrideExecutor(null);
		assertTrue(waitFor(() -> texts(lv).contains("(2)\nsecond by carol")));
		assertEquals("alice bob", favouritedBy(second));
		setMode(main, 0);
		tap(lv, "second by carol", LEFT, false);
		toast("Favorite removed");
		assertEquals("bob", favouritedBy(second));
	}

	@Test
	public void retweetDeleteAndTheCtrlKeys() throws Exception {
		long plain = carol.updateStatus("carol plain").getId();
		// dave's account is protected before he posts, so retweeting his tweet must fail.
		TwitterStandIn.setProtected("dave", true);
		long locked = TwitterStandIn.twitter("dave").updateStatus("dave private").getId();
		alice.createFriendship("dave");
		alice.updateStatus("alice own words");
		Activity main = AppHost.signIn("alice").get();
		// Turns on the confirm dialogs for retweet and favourite, so each of those actions needs
		// the positive button below.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("checkbox_rtdialog_value", true)
				.putBoolean("checkbox_favdialog_value", true).commit();
		ListView lv = timeline(main, "dave private");

		// A LEFT hold asks to retweet; the positive button confirms it.
		tap(lv, "carol plain", LEFT, true);
		button(AlertDialog.BUTTON_POSITIVE);
		toast("Retweeted! (+");
		assertTrue(alice.showStatus(plain).isRetweetedByMe());

		tap(lv, "dave private", LEFT, true);
		button(AlertDialog.BUTTON_POSITIVE);
		toast(TwitterButtonActions.PROTECT);
		// The failed retweet leaves dave's retweet count at 0.
		assertEquals(0, TwitterStandIn.twitter("dave").showStatus(locked).getRetweetCount());
		tap(lv, "dave private", CENTRE, false);
		// The protected tweet's menu offers no Retweet, Copy or Delete; (?s) lets the dot span the
		// rows' line breaks.
		assertFalse(texts(shownList(true)).matches("(?s).*(Retweet|Copy|Delete).*"));

		tap(lv, "alice own words", CENTRE, false);
		// alice's own tweet has Delete in its menu, and it removes the row, shows a toast and
		// takes the tweet off her timeline.
		menu("Delete", false);
		assertTrue(waitFor(() -> !texts(lv).contains("alice own words")));
		toast("Tweet deleted");
		assertFalse(alice.getUserTimeline().toString().contains("alice own words"));

		// The child index of the carol row is passed as the list selection, so the key shortcut
		// acts on that tweet.
		for (int i = 0; i < lv.getChildCount(); i++)
			if (texts(lv.getChildAt(i)).contains("carol plain"))
				lv.setSelection(i);
		// Ctrl and then F go down with meta state 12288; the confirm dialog that follows is
		// accepted below.
		for (int key : new int[] { KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_F })
			main.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, key, 0, 12288));
		button(AlertDialog.BUTTON_POSITIVE);
		toast("Favorited!");
		assertTrue(alice.showStatus(plain).isFavorited());
	}

	@Test
	public void tweetMenuRowsDoTheirJobs() throws Exception {
		Twitter bob = TwitterStandIn.twitter("bob");
		long t1 = carol.updateStatus("start of talk").getId();
		// erin replies to t1 and t3 replies to t2, so the three tweets form one chain for the
		// conversation view.
		long t2 = TwitterStandIn.twitter("erin").updateStatus(new StatusUpdate("@carol middle").inReplyToStatusId(t1)).getId();
		// The mention, hashtag and link in t3 each get a cell of their own in the menu.
		long t3 = carol.updateStatus(new StatusUpdate("@erin end of talk #biyon http://example.com/page").inReplyToStatusId(t2)).getId();
		carol.updateStatus(new StatusUpdate("carol photo").media(File.createTempFile("pic", ".png")));
		// A tweet links to gone and gone is then deleted, so that link fails, while the link to t1
		// still opens.
		long gone = carol.updateStatus("gone soon").getId();
		carol.updateStatus("lost http://twitter.com/carol/status/" + gone);
		carol.updateStatus("look http://twitter.com/carol/status/" + t1);
		carol.destroyStatus(gone);
		// bob's retweet puts a "Retweeted by @bob" row in alice's timeline once she follows him.
		bob.retweetStatus(carol.updateStatus("carol plain").getId());
		alice.createFriendship("bob");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("checkbox_showcomvmenu_value", true).commit();
		Activity main = AppHost.signIn("alice").get();
		ListView lv = timeline(main, "end of talk");

		// The tweet on top, the fetched tweet it replies to under it, the menu in two columns
		tap(lv, "end of talk", CENTRE, false);
		View dialog = (View) shownList(true).getParent();
		// The dialog's text must read header, t3 and then t2, which proves the tweet it replies to
		// was fetched and placed under it.
		assertTrue(waitFor(() -> texts(dialog).matches("(?s)\\s*carol @carol.*end of talk.*middle.*")));
		ListView menu = shownList(true);
		// Row 0 holds two cells, Favorite and @erin, which shows the menu's two columns.
		assertTrue(texts(menu.getAdapter().getView(0, null, menu)).matches("(?s)\\s*Favorite\\s+@erin\\s*"));
		// Each row is a cell label, then substrings the started intent must contain; Reply, for
		// example, must open TwitterPost with TEXT "@carol @erin " and REPLYID t3.
		String[][] rows = { { "Reply", "TwitterPost", "TEXT=@carol @erin ", "REPLYID=" + t3 },
				{ "Quote(", "TEXT= RT @carol: @erin end of talk" }, { "URLQuote", "TEXT= https://twitter.com/carol/status/" + t3 },
				{ "Copy", "TEXT=@erin end of talk" }, { "@erin", "UserTabActivity", "STATUSNAME=erin" },
				{ "DirectMessage", "DM=carol" }, { "Share", Intent.ACTION_SEND }, { "Plug-in", RegexUtil.PLUGIN },
				{ "#biyon", "TwitterSearchActivity", "STRING=#biyon" }, { "example.com/page", "http://example.com/page" },
				{ "Favstar", "http://favstar.fm/t/" + t3 }, { "Conversation", "ShowConversation" } };
		Intent started = null;
		for (String[] row : rows) {
			// The menu is opened again for every cell, and each click must start an activity.
			tap(lv, "end of talk", CENTRE, false);
			menu(row[0], false);
			started = shadowOf(main).getNextStartedActivity();
			// Component, action, data and extras joined into one string; a missing part prints as
			// "null", which contains() ignores.
			String seen = started.getComponent() + " " + started.getAction() + started.getData() + started.getExtras();
			for (int i = 1; i < row.length; i++)
				assertTrue(seen + " lacks " + row[i], seen.contains(row[i]));
		}
		// The last row was Conversation, so its intent opens ShowConversation, which must list the
		// chain from t3 back to t1.
		Activity talk = Robolectric.buildActivity(ShowConversation.class, started).setup().get();
		assertTrue(waitFor(() -> texts(talk.getWindow().getDecorView())
				.matches("(?s).*end of talk.*middle.*start of talk.*")));

		// A long press on a hashtag tweets with it or mutes it
		for (int b : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE }) {
			tap(lv, "end of talk", CENTRE, false);
			menu("#biyon", true);
			button(b);
		}
		assertTrue(shadowOf(main).getNextStartedActivity().getExtras().toString().contains("TEXT=#biyon"));
		button(AlertDialog.BUTTON_POSITIVE);
		assertEquals("#biyon", TwitterHolder.getInstance(main).getTwitterOption().getMuteWord().get(0).regex.pattern());

		tap(lv, "end of talk", CENTRE, false);
		menu("ColorLabel", false);
		// Picks the first colour in the list, after which carol's user id has a colour.
		shadowOf(shownList(false)).performItemClick(0);
		assertTrue(UserColorCache.isUserColor(carol.showStatus(t3).getUser().getId()));
		tap(lv, "end of talk", CENTRE, false);
		menu("Mute", false);
		assertTrue(texts(shownList(false)).contains("User:Mute"));

		tap(lv, "carol photo", CENTRE, false);
		menu("pic.twitter.com", false);
		// Waits until the latest dialog holds the picture view, then checks the shown image's area
		// is 160 by 120.
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.PicDialog_imageView) != null));
		Drawable picture = ((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.PicDialog_imageView)).getDrawable();
		assertEquals(160 * 120, picture.getIntrinsicWidth() * picture.getIntrinsicHeight());

		tap(lv, "lost http", CENTRE, false);
		menu("twitter.com/carol", false);
		// The link to the deleted tweet ends in an error toast; the link to t1 opens a dialog
		// showing it.
		toast("Error≡(　ε:)");
		tap(lv, "look http", CENTRE, false);
		menu("twitter.com/carol", false);
		assertTrue(waitFor(() -> texts((View) shownList(true).getParent()).contains("start of talk")));

		// Matches the retweet row by its "Retweeted by" line; RTByUser then lists bob.
		tap(lv, "Retweeted by\n@bob", CENTRE, false);
		menu("RTByUser", false);
		assertTrue(waitFor(() -> texts(shownList(false)).contains("bob @bob")));
	}

	@Test
	public void checkedTweetsActTogetherAndBackClearsThem() throws Exception {
		long[] ids = new long[7];
		for (int i = 0; i < ids.length; i++)
			ids[i] = carol.updateStatus("carol number " + i).getId();
		alice.updateStatus("alice checks her own");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("checkbox_ShowTweetHighLight_value", false).commit();
		Activity main = AppHost.signIn("alice").get();
		ListView lv = timeline(main, "carol number 0");
		// A centre hold checks a tweet, so tweets 1 to 6 are checked here.
		for (int i = 1; i < ids.length; i++)
			tap(lv, "carol number " + i, CENTRE, true);
		// The seventh is checked from its menu: a long press on the middle of the tweet on top
		tap(lv, "carol number 0", CENTRE, false);
		// Child 0 of the menu's parent is the tweet shown on top.
		View top = ((ViewGroup) shownList(true).getParent()).getChildAt(0);
		Dialog shown = ShadowDialog.getLatestDialog();
		top.performClick(); // a click with no touch (keyboard): the centre's action, the menu
		// A click without a touch opens a new dialog instead of checking the tweet.
		assertNotSame(shown, ShadowDialog.getLatestDialog());
		// A touch down at the middle of the top tweet, then a long click, checks it: seven in all.
		shadowOf(top).getOnTouchListener().onTouch(top, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, top.getWidth() / 2, 1, 0));
		top.performLongClick();
		assertEquals(7, checked(lv));

		tap(lv, "carol number 3", CENTRE, false);
		// With tweets checked the menu offers RecordedTweets and Deselect.
		assertTrue(texts(shownList(true)).matches("(?s).*RecordedTweets.*Deselect.*"));
		menu("Favorite", false);
		// More than five at once: the rest wait in the queue
		toast("Favorited!");
		// All seven are favourited by alice, and afterwards no tweet stays checked.
		for (long id : ids)
			assertEquals("alice", favouritedBy(id));
		assertEquals(0, checked(lv));

		// One other tweet checked: the fixed menu, whose Retweet retweets both
		tap(lv, "carol number 1", CENTRE, true);
		tap(lv, "carol number 2", CENTRE, false);
		menu("Retweet", false);
		toast("Retweeted!");
		assertTrue(alice.showStatus(ids[1]).isRetweetedByMe() && alice.showStatus(ids[2]).isRetweetedByMe());

		tap(lv, "carol number 1", CENTRE, true);
		tap(lv, "alice checks her own", CENTRE, true);
		assertEquals(2, checked(lv));
		// Back clears the two checks instead of closing the screen, as the isFinishing check
		// shows.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(0, checked(lv));
		toast("Deselected");
		assertTrue(waitFor(() -> ((ColorDrawable) row(lv, "alice checks her own").getBackground()).getColor() == Color.TRANSPARENT));
		assertFalse(main.isFinishing());
	}

	@Test
	public void directMessageAndFavoriteFromTheHistoryPageGoFromTheMainAccount() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("list_onefav_value", "10").commit();
		Activity main = AppHost.signIn("alice").get();
		// Waits for the toast starting with "Connect" before bob follows alice, so the follow
		// shows on the history list.
		toast("Connect");
		TwitterStandIn.twitter("bob").createFriendship("alice");
		ListView history = timeline(main, "followed @alice");
		// A LEFT tap on the follow row starts a direct message to bob that carries alice's user
		// id.
		tap(history, "followed @alice", LEFT, false);
		String dm = shadowOf(main).getNextStartedActivity().getExtras().toString();
		assertTrue(dm, dm.contains("DM=bob") && dm.contains("USERID=" + alice.getId()));

		// so does Favorite in its tweet menu
		long mine = alice.updateStatus("alice writes").getId();
		// bob's favourite puts alice's tweet on the history list, where its menu's Favorite adds
		// alice's, giving "alice bob".
		TwitterStandIn.twitter("bob").createFavorite(mine);
		timeline(main, "alice writes");
		tap(history, "alice writes", CENTRE, false);
		menu("Favorite", false);
		toast("Favorited!");
		assertEquals("alice bob", favouritedBy(mine));
	}

	@Test
	public void readLaterShowsSavedTweetsAsTimelineRows() throws Exception {
		long kept = carol.updateStatus("keep me").getId();
		carol.updateStatus("keep me too");
		Activity main = AppHost.signIn("alice").get();
		ListView lv = timeline(main, "keep me too");
		// "keep me\n" has the newline, so it matches the row of "keep me" and not the one of "keep
		// me too".
		for (String text : new String[] { "keep me too", "keep me\n" }) {
			tap(lv, text, CENTRE, false);
			menu("SaveTweet", false);
		}
		shadowOf(main).clickMenuItem(8);
		// The activity started by menu item 8 is built from its intent, and it shows the saved
		// tweets as timeline rows.
		Activity later = Robolectric.buildActivity(ReadAfterActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView rows = timeline(later, "keep me");
		assertTrue(texts(rows).matches("(?s).*keep me\n.*keep me too.*"));
		tap(rows, "keep me\n", CENTRE, false);
		// A saved tweet's menu has no SaveTweet.
		assertFalse(texts(shownList(true)).contains("SaveTweet"));
		tap(rows, "keep me\n", LEFT, false);
		toast("Favorited!");
		assertEquals("alice", favouritedBy(kept));

		// At most 50 are kept, the newest first
		ArrayList<TwitterStatus> many = new ArrayList<TwitterStatus>();
		// Ids 0 to 49 are added to the two tweets already saved, 52 in all; the file keeps 50, and
		// id 49 comes first.
		for (int i = 0; i < 50; i++) {
			many.add(new TwitterStatus());
			many.get(i).setStatusId(i);
		}
		new TwitterButtonActions(later).ReadAfter(many);
		ArrayList<TwitterStatus> saved = new FileReadWrite(later).readSerializeData("ReadAfter.dat");
		assertEquals(50, saved.size());
		assertEquals(49, saved.get(0).getStatusId());
	}

	/** alice signed in first, bob added through the accounts screen; the main screen that comes back. */
	private static Activity twoAccounts() throws Exception {
		AppHost.signIn("alice");
		Activity accounts = Robolectric.buildActivity(DragnDropAccountActivity.class).setup().get();
		accounts.findViewById(R.id.account_add).performClick();
		// Built from the intent the accounts screen started.
		ActivityController<TwitterOauth> oauth = Robolectric.buildActivity(TwitterOauth.class, AppHost.next(accounts)).setup();
		String callback = TwitterStandIn.browse(AppHost.next(oauth.get()).getDataString(), "bob");
		// The callback is delivered as a new intent, finishing bob's login.
		oauth.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)));
		Activity added = Robolectric.buildActivity(DragnDropAccountActivity.class, AppHost.next(oauth.get())).setup().get();
		return Robolectric.buildActivity(TwitterProjectActivity.class, AppHost.next(added)).setup().get();
	}

	/** Selects the first account of the account dialog (bob) with a tap on its left quarter. */
	private static void selectFirstAccount(Activity main) {
		// Opens the account dialog; the empty text then matches the first row, since every string
		// contains "".
		main.findViewById(R.id.imageButton_myspace).performClick();
		AppHost.idle();
		tap(shownList(false), "", LEFT, false);
		ShadowDialog.getLatestDialog().dismiss();
	}

	/** Tools, ActionMode, then the row of the mode dialog (0 Main, 1 All, 2 Select, presets). */
	private static void setMode(Activity main, int row) {
		// A long click opens the tools list; item 2 opens the mode dialog, then the given row is
		// clicked.
		main.findViewById(R.id.imageButton_myspace).performLongClick();
		for (int r : new int[] { 2, row }) {
			AppHost.idle();
			shadowOf(shownList(false)).performItemClick(r);
		}
		AppHost.idle();
	}

	/** The accounts that favourited the tweet, as the stand-in tells them. */
	private static String favouritedBy(long id) throws Exception {
		// Names joined with spaces: "alice bob" when both favourited, "" when neither did.
		String s = "";
		for (String n : new String[] { "alice", "bob" })
			if (TwitterStandIn.twitter(n).showStatus(id).isFavorited())
				s += " " + n;
		return s.trim();
	}

	private static ListView timeline(Activity a, String text) {
		// One-slot array, so the lambda can hand out the list it found.
		ListView[] l = new ListView[1];
		assertTrue(waitFor(() -> (l[0] = list(a.getWindow().getDecorView(), text)) != null));
		return l[0];
	}

	private static ListView list(View v, String text) {
		// Depth-first in child order; a null text matches any list, and the first match wins.
		if (v instanceof ListView && (text == null || texts(v).contains(text)))
			return (ListView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = list(((ViewGroup) v).getChildAt(i), text);
			if (l != null)
				return l;
		}
		return null;
	}

	/** A touch at x (a fraction of the width) on the row showing text: touch listener, then click or hold. */
	private static void tap(ListView v, String text, float x, boolean hold) {
		View row = row(v, text);
		// Adapter position: the first visible position plus the row's child index.
		int pos = v.getFirstVisiblePosition() + v.indexOfChild(row);
		View.OnTouchListener t = shadowOf(v).getOnTouchListener();
		// y is one pixel below the row's top, so the touch lands inside the row; the down event
		// precedes any long-click, as in a real press.
		t.onTouch(v, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, v.getWidth() * x, row.getTop() + 1, 0));
		if (hold)
			v.getOnItemLongClickListener().onItemLongClick(v, row, pos, pos);
		t.onTouch(v, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, v.getWidth() * x, row.getTop() + 1, 0));
		// A plain tap clicks the item after the up event; a hold has already long-clicked, so it
		// gets no click.
		if (!hold)
			v.performItemClick(row, pos, pos);
		AppHost.idle();
	}

	/** The list of the dialog that shows last with one (of the tweet menu when menu). */
	private static ListView shownList(boolean menu) {
		List<Dialog> ds = ShadowDialog.getShownDialogs();
		// Newest dialog first; only dialogs still showing count. With menu it needs the
		// listView_dialog list, otherwise any list.
		for (int i = ds.size() - 1; i >= 0; i--) {
			View v = ds.get(i).getWindow().getDecorView();
			ListView l = menu ? (ListView) v.findViewById(R.id.listView_dialog) : list(v, null);
			if (ds.get(i).isShowing() && l != null)
				return l;
		}
		throw new AssertionError("no dialog with a list");
	}

	private static View row(ListView v, String text) {
		int i = 0;
		while (!texts(v.getChildAt(i)).contains(text))
			i++;
		return v.getChildAt(i);
	}

	private static int checked(ListView lv) {
		int n = 0;
		// Counts positions 0 to count - 2, so the adapter's last item is never counted.
		for (int i = 0; i < lv.getAdapter().getCount() - 1; i++)
			n += ((TwitterStatus) lv.getAdapter().getItem(i)).getIsChecked() ? 1 : 0;
		return n;
	}

	private static void toast(String start) {
		// String.valueOf turns a missing toast into "null", so startsWith doesn't throw while
		// waitFor polls.
		assertTrue(waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(start)));
	}

	/** Clicks a button of the dialog that shows last. */
	private static void button(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		AppHost.idle();
	}

	/** Clicks (or long-clicks) the tweet menu's cell whose text contains text. */
	private static void menu(String text, boolean hold) {
		ListView lv = shownList(true);
		for (int p = 0; p < lv.getAdapter().getCount(); p++) {
			// Each row view is built fresh from the adapter, and its cells are searched in order;
			// the first cell whose text contains text is clicked.
			ViewGroup row = (ViewGroup) lv.getAdapter().getView(p, null, lv);
			for (int c = 0; c < row.getChildCount(); c++)
				if (texts(row.getChildAt(c)).contains(text)) {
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
