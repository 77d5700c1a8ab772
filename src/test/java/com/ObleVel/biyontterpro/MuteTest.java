/*
 * Robolectric tests of mute rules and automatic actions set through the Mute entry of the tweet
 * menu. start() posts tweets, signs alice in and waits until the last tweet shows. Helpers reach
 * the home page's data by reflection, tap a row to open its menu, pick numbered rows of the
 * dialogs that follow, fill text boxes and press buttons. Each of these steps runs the looper
 * through latest() and picks up the newest dialog. restart() drops TwitterHolder's instance and
 * builds a new main screen, so only rules the app has stored survive.
 */
package com.ObleVel.biyontterpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import twitter4j.Status;
import twitter4j.Twitter;
import twitterstandin.TwitterStandIn;

/** Mute rules and automatic actions (issue 12), through the tweet menu's Mute row. */
@RunWith(RobolectricTestRunner.class)
public class MuteTest {

	@Before
	public void host() throws Exception {
		AppHost.begin();
	}

	/** The home page (pages: History, home, mentions). */
	@SuppressWarnings("unchecked")
	private static PageView<TwitterStatus, TwitterAdapter> page(Activity a) {
		try {
			// Index 1 of pageList is the home page. Reflection failures become an AssertionError
			// that fails the test.
			Field f = TwitterProjectActivity.class.getDeclaredField("pageList");
			f.setAccessible(true);
			return ((List<PageView<TwitterStatus, TwitterAdapter>>) f.get(a)).get(1);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The texts of the home page's tweets. */
	private static List<String> home(Activity a) {
		List<String> r = new ArrayList<>();
		// Indices of this list are used as list positions by menu().
		for (TwitterStatus t : page(a).pageData.list)
			r.add(t.getText().toString());
		return r;
	}

	private static boolean shows(Activity a, String text) {
		try {
			return home(a).contains(text);
		} catch (NullPointerException e) {
			return false;
		}
	}

	/** Taps the home page's row of the tweet text: its menu opens. */
	private static Dialog menu(Activity a, String text) {
		// The row position is the text's index in the page data, so the text must be loaded there.
		page(a).listView.performItemClick(null, home(a).indexOf(text), 0);
		return latest();
	}

	/** The tweet menu's Mute row. */
	private static void muteMenu(Activity a, String text) {
		cell(menu(a, text), "Mute").performClick();
	}

	/** The menu cell labelled text in dialog d, made by the menu's adapter. */
	private static View cell(Dialog d, String text) {
		ListView l = list(d);
		for (int i = 0; i < l.getCount(); i++) {
			// Each row is built fresh by the adapter, not taken from the laid-out list. The
			// matched view then climbs to the row's direct child, which is the clickable cell.
			View row = l.getAdapter().getView(i, null, l), v = AppHost.find(row, text);
			if (v != null) {
				while (v.getParent() != row)
					v = (View) v.getParent();
				return v;
			}
		}
		// A missing cell fails with all the dialog's text as the message.
		throw new AssertionError(AppHost.texts(d.getWindow().getDecorView()));
	}

	private static Dialog latest() {
		// Idling first lets the dialog opened by the last click appear before the latest one is
		// taken.
		AppHost.idle();
		return ShadowDialog.getLatestDialog();
	}

	/** Picks row i of the list in the latest dialog and returns the dialog that follows. */
	private static Dialog row(int i) {
		list(latest()).performItemClick(null, i, i);
		return latest();
	}

	private static ListView list(Dialog d) {
		return child(d.getWindow().getDecorView(), ListView.class);
	}

	/** The first view of class c under v. */
	private static <T extends View> T child(View v, Class<T> c) {
		List<View> all = new ArrayList<>();
		collect(v, c, all);
		// The first view in depth-first order is returned. When no view matches, get(0) throws.
		return c.cast(all.get(0));
	}

	private static void collect(View v, Class<?> c, List<View> all) {
		if (c.isInstance(v))
			all.add(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			collect(((ViewGroup) v).getChildAt(i), c, all);
	}

	private static Dialog press(Dialog d, int button) {
		((AlertDialog) d).getButton(button).performClick();
		return latest();
	}

	/** Word rule: the row's text box, then the confirmation. */
	private static void word(int row, String word) {
		Dialog box = row(row);
		child(box.getWindow().getDecorView(), EditText.class).setText(word);
		// The first positive button accepts the text box and opens a confirmation, whose positive
		// button saves the rule.
		press(press(box, DialogInterface.BUTTON_POSITIVE), DialogInterface.BUTTON_POSITIVE);
	}

	/** Length filter from the Mute menu: count or fewer characters, mute (the first choices). */
	private static void filter(Activity a, String text, int count) {
		muteMenu(a, text);
		// Row 12 of the Mute menu opens the length filter. Spinner position count - 1 selects
		// count, so 5 selects position 4.
		Dialog d = row(12);
		child(d.getWindow().getDecorView(), Spinner.class).setSelection(count - 1);
		// Idling lets the spinner's selection take effect before OK is pressed.
		AppHost.idle();
		press(d, DialogInterface.BUTTON_POSITIVE);
	}

	/** The rows of the rule list (MuteSettingsDialog). */
	private static List<String> rules(Dialog d) {
		ListView l = list(d);
		List<String> r = new ArrayList<>();
		for (int i = 0; i < l.getCount(); i++)
			r.add(((DialogStatus) l.getItemAtPosition(i)).getText().toString());
		return r;
	}

	/** A new process: the app's shared state is gone, the files stay; the main screen starts. */
	private static Activity restart() throws Exception {
		// Only the in-memory holder is reset, so preferences and files stay as the app left them.
		Field f = TwitterHolder.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		return Robolectric.buildActivity(TwitterProjectActivity.class).setup().get();
	}

	private static Twitter app() {
		return TwitterHolder.getInstance(RuntimeEnvironment.getApplication()).twitterArray.getDefaultTwitter();
	}

	/**
	 * Each "name:text" is posted by name, whom alice follows; alice signs in and the last text
	 * shows. The welcome picture counts as seen (both the first and the signed-in main screen
	 * would show it) and there is no smooth scroll to new stream tweets (it never ends under
	 * Robolectric's paused clock).
	 */
	private static Activity start(String... posts) throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("BiyonsDialog", true).putBoolean("checkbox_stream_nameraka_scroll", false).commit();
		Twitter alice = TwitterStandIn.twitter("alice");
		String[] last = null;
		for (String p : posts) {
			// Each post is split at its first colon only, so the tweet text may itself contain
			// colons.
			last = p.split(":", 2);
			TwitterStandIn.twitter(last[0]).updateStatus(last[1]);
			alice.createFriendship(last[0]);
		}
		Activity main = AppHost.signIn("alice").get();
		// A call without posts leaves last null, and this line would throw.
		String text = last[1];
		assertTrue(AppHost.waitFor(() -> shows(main, text)));
		return main;
	}

	@Test
	public void mutingAUserHidesTheirTweetsOnThePageInTheStreamAndAfterARestart() throws Exception {
		Activity main = start("carol:hello from carol", "bob:hello from bob");
		Twitter bob = TwitterStandIn.twitter("bob"), carol = TwitterStandIn.twitter("carol");

		muteMenu(main, "hello from bob");
		// Row 0 is the user rule, and its confirmation names the user as "Mute:bob".
		Dialog ask = row(0);
		assertTrue(AppHost.texts(ask.getWindow().getDecorView()).contains("Mute:bob"));
		press(ask, DialogInterface.BUTTON_POSITIVE);
		assertFalse(shows(main, "hello from bob"));
		assertTrue(shows(main, "hello from carol"));

		bob.updateStatus("bob streams");
		carol.updateStatus("carol streams");
		// carol's streamed tweet arriving shows the stream is running, so bob's absence comes from
		// the rule and not from delay.
		assertTrue(AppHost.waitFor(() -> shows(main, "carol streams")));
		assertFalse(shows(main, "bob streams"));

		Activity again = restart();
		assertTrue(AppHost.waitFor(() -> shows(again, "carol streams")));
		assertFalse(shows(again, "hello from bob") || shows(again, "bob streams"));
	}

	@Test
	public void wordHashtagAndClientRulesHideMatchingTweets() throws Exception {
		Activity main = start("bob:a secret plan", "bob:plain words", "bob:#news today");
		app().updateStatus("mine");
		assertTrue(AppHost.waitFor(() -> shows(main, "mine")));

		muteMenu(main, "plain words");
		// Row 8 takes a word. The input "(" is refused with the error toast, and no mute word is
		// stored.
		Dialog box = row(8);
		child(box.getWindow().getDecorView(), EditText.class).setText("(");
		press(box, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Error\u2261(\u3000\u03b5X)", ShadowToast.getTextOfLatestToast());
		assertTrue(TwitterHolder.getInstance(main).getTwitterOption().getMuteWord().isEmpty());
		muteMenu(main, "plain words");
		word(8, "secret");
		// A long press on the hashtag cell of the menu, then the negative and positive buttons of
		// the dialogs that follow, mutes the hashtag, as the check after the restart shows.
		cell(menu(main, "#news today"), "#news").performLongClick();
		press(press(latest(), DialogInterface.BUTTON_NEGATIVE), DialogInterface.BUTTON_POSITIVE);

		Activity again = restart();
		assertTrue(AppHost.waitFor(() -> shows(again, "plain words") && shows(again, "mine")));
		assertFalse(shows(again, "a secret plan") || shows(again, "#news today"));

		muteMenu(again, "plain words");
		// Confirming row 7 leaves plain words shown. Row 4 hides it, while "mine", posted through
		// the app, stays.
		press(row(7), DialogInterface.BUTTON_POSITIVE);
		assertTrue(shows(again, "plain words"));
		muteMenu(again, "plain words");
		press(row(4), DialogInterface.BUTTON_POSITIVE);
		assertFalse(shows(again, "plain words"));
		assertTrue(shows(again, "mine"));
	}

	@Test
	public void automaticFavouriteRetweetAndCopyActOnStreamedTweetsButNotOnOwnOnes() throws Exception {
		Activity main = start("dave:dave says hi", "carol:carol says hi");
		Twitter alice = TwitterStandIn.twitter("alice"), dave = TwitterStandIn.twitter("dave"),
				carol = TwitterStandIn.twitter("carol");
		muteMenu(main, "dave says hi");
		// Confirming row 2 for dave keeps his tweets shown. Row 1 for carol and the word rule on
		// row 11 for "yay" set the other actions checked below.
		press(row(2), DialogInterface.BUTTON_POSITIVE);
		assertTrue(shows(main, "dave says hi"));
		muteMenu(main, "carol says hi");
		press(row(1), DialogInterface.BUTTON_POSITIVE);
		muteMenu(main, "dave says hi");
		word(11, "yay");

		Status mine = app().updateStatus("yay mine"), mention = dave.updateStatus("yay @carol");
		Status his = dave.updateStatus("yay from dave");
		carol.updateStatus("copy me please");
		// A copy of carol's streamed tweet makes its text appear twice on the home page.
		assertTrue(AppHost.waitFor(() -> home(main).stream().filter(t -> t.equals("copy me please")).count() == 2));
		assertTrue(AppHost.waitFor(() -> {
			try {
				return alice.getFavorites().size() == 2 && dave.getRetweets(his.getId()).size() == 1;
			} catch (Exception e) {
				return false;
			}
		}));
		// The favourites are dave's two "yay" tweets, his before the mention. The app's own "yay
		// mine" gets no favourite, and neither "mine" nor the mention is retweeted.
		assertEquals(Arrays.asList(his.getId(), mention.getId()),
				alice.getFavorites().stream().map(Status::getId).collect(Collectors.toList()));
		assertTrue(alice.getRetweets(mine.getId()).isEmpty() && alice.getRetweets(mention.getId()).isEmpty());

		// After a copy, a copy word rests for 3 s as the other copy rules do.
		long t = SystemClock.uptimeMillis();
		// Waiting past 3000 ms of uptime lets the rest that followed carol's copy run out before
		// the copy word is set.
		AppHost.waitFor(() -> SystemClock.uptimeMillis() > t + 3000);
		muteMenu(main, "dave says hi");
		word(9, "copy");
		dave.updateStatus("copy one");
		dave.updateStatus("copy two");
		assertTrue(AppHost.waitFor(() -> home(main).stream().filter(s -> s.equals("copy one")).count() == 2));
		AppHost.settle(1000);
		// "copy one" is copied and doubled, while "copy two" falls in the 3 s rest after that copy
		// and appears once, even after another 1000 ms.
		assertEquals(1, home(main).stream().filter(s -> s.equals("copy two")).count());
	}

	@Test
	public void aShortTweetFilterIsKeptAndAppliedAtTheNextStart() throws Exception {
		Activity main = start("bob:a much longer tweet from bob", "bob:hey!");

		// A limit of 5 covers the four-character "hey!", while the longer tweet stays.
		filter(main, "hey!", 5);
		app().updateStatus("ok");

		Activity again = restart();
		// alice's own two-character "ok" stays shown despite the filter.
		assertTrue(AppHost.waitFor(() -> shows(again, "a much longer tweet from bob") && shows(again, "ok")));
		assertFalse(shows(again, "hey!"));
	}

	@Test
	public void theRuleListRemovesOneRuleAndTheLastRowClearsAll() throws Exception {
		Activity main = start("bob:hello from bob");
		muteMenu(main, "hello from bob");
		// Row 3 for bob, the word rule on row 10 and the length filter of 3 give the three rules
		// listed after the restart.
		press(row(3), DialogInterface.BUTTON_POSITIVE);
		muteMenu(main, "hello from bob");
		word(10, "cake");
		filter(main, "hello from bob", 3);

		Activity again = restart();
		assertTrue(AppHost.waitFor(() -> shows(again, "hello from bob")));
		muteMenu(again, "hello from bob");
		// Row 13 opens the rule list, whose last row clears all rules.
		Dialog list = row(13);
		assertEquals(Arrays.asList("bob:User:RT", "cake:Word:Fav", "Filter:NumberOfCharacter : less 3", "全て解除"), rules(list));
		// Tapping position 1 removes only the cake rule, and the list stays open.
		list(list).performItemClick(null, 1, 1);
		assertEquals(Arrays.asList("bob:User:RT", "Filter:NumberOfCharacter : less 3", "全て解除"), rules(list));
		// With three rows left, position 2 is the clear-all row. It removes every rule and closes
		// the list.
		list(list).performItemClick(null, 2, 2);
		assertFalse(list.isShowing());

		Activity third = restart();
		assertTrue(AppHost.waitFor(() -> shows(third, "hello from bob")));
		muteMenu(third, "hello from bob");
		// After another restart only the clear-all row is left, so the clearing was stored.
		assertEquals(Arrays.asList("全て解除"), rules(row(13)));
	}
}
