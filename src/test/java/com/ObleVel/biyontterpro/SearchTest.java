/*
 * Drives the search screen end to end under Robolectric against TwitterStandIn. Each test seeds
 * tweets, signs alice in, opens TwitterSearchActivity from the intent the main screen's search
 * button starts, then types into the sliding drawer's box and clicks its button. The helpers read
 * back the result rows (shown), the words carrying highlight spans (marked) and what the history
 * and tag pickers offer (pick). The fields screen, query and list are set together by open and
 * hold nothing before it runs, so every test calls openFromTheMainScreen or open before using
 * them.
 */
package com.ObleVel.biyontterpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import twitter4j.Twitter;
import twitterstandin.TwitterStandIn;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * Set by open together with query and list; they belong to this Activity instance and are
	 * replaced when open builds another one.
	 */
	private Activity screen;
	private EditText query;
	private ListView list;

	/**
	 * Runs before each test: AppHost.begin prepares the host, then touch mode is turned on as for
	 * a device under a finger.
	 */
	@Before
	public void host() throws Exception {
		AppHost.begin();
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
	}

	/** alice, following bob, opens the search screen from the main screen's search button. */
	private void openFromTheMainScreen() throws Exception {
		// Bob's tweets reach alice's home timeline through this follow, and the tag picker test
		// reads the tags seen there.
		TwitterStandIn.twitter("alice").createFriendship("bob");
		Activity main = AppHost.signIn("alice").get();
		main.findViewById(R.id.Main_imageButton_Search).performClick();
		// The intent the main screen started is used as is, so the search screen gets whatever the
		// button put in it.
		open(AppHost.next(main));
	}

	private void open(Intent intent) {
		// setup takes the Activity through create, start and resume, so its views exist before the
		// lookups below.
		screen = Robolectric.buildActivity(TwitterSearchActivity.class, intent).setup().get();
		query = (EditText) screen.findViewById(R.id.editText_sliding);
		list = (ListView) screen.findViewById(R.id.Search_pull_refresh_list);
	}

	private String shown() {
		// Tests check row order with indexOf on this string, comparing where two texts appear.
		return AppHost.texts(list);
	}

	private void go(String words) {
		// The button reads the box when clicked, so the text is set first; an empty string is sent
		// as it is.
		query.setText(words);
		screen.findViewById(R.id.Button_sliding).performClick();
	}

	/** The marked words of the rows on screen, each followed by '|'. */
	private String marked() {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Rows without R.id.bottomtext give null and are skipped.
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.bottomtext);
			// Only Spanned texts can carry spans; each TextAppearanceSpan adds the text it covers,
			// in the order getSpans returns the spans.
			if (t != null && t.getText() instanceof Spanned) {
				Spanned s = (Spanned) t.getText();
				for (TextAppearanceSpan x : s.getSpans(0, s.length(), TextAppearanceSpan.class))
					b.append(s.subSequence(s.getSpanStart(x), s.getSpanEnd(x))).append('|');
			}
		}
		return b.toString();
	}

	/** The rows of the picker the button opens. */
	private String pick(int button) {
		// The click opens a dialog; idle runs the main looper so the dialog is shown before
		// getLatestDialog reads it.
		screen.findViewById(button).performClick();
		AppHost.idle();
		// Reads the newest dialog, so this relies on the picker being the last one shown.
		ListView rows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView_dialog);
		StringBuilder b = new StringBuilder();
		// Items are DialogStatus; each text is followed by '|', so a history of apple then banana
		// reads "apple|banana|".
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			b.append(((DialogStatus) rows.getAdapter().getItem(i)).getText()).append('|');
		return b.toString();
	}

	/** Pulls the list down from its top and lets go. */
	static void pull(ListView lv) {
		// All three events share one down time, so the list sees one gesture: a drag from y 10 to
		// y 600 at x 100, which these tests use to start a refresh.
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 600, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 600, 0));
	}

	/**
	 * Three of the four tweets contain apple in some letter case, and one of them is carol's, whom
	 * alice does not follow; the search still finds it.
	 */
	@Test
	public void searchMarksTheWordsRefreshesAndSaysWhenNothingMatches() throws Exception {
		Twitter bob = TwitterStandIn.twitter("bob");
		bob.updateStatus("an apple a day #fruit");
		bob.updateStatus("nothing here");
		TwitterStandIn.twitter("carol").updateStatus("green apple and red APPLE");
		bob.updateStatus("Apple pie");
		openFromTheMainScreen();
		// The drawer with the query box is open when the screen starts; the check after the search
		// shows the search closes it.
		assertTrue(AppHost.waitFor(() -> ((SlidingDrawer) screen.findViewById(R.id.slidingDrawer_search)).isOpened()));

		go("apple");
		assertTrue(AppHost.waitFor(() -> shown().contains("an apple a day")));
		// Rows are laid out after the adapter changes; idle lets the child views exist before
		// marked walks them.
		AppHost.idle();
		// Four marks from three rows, newest first: "Apple pie" gives Apple, carol's tweet gives
		// apple and APPLE, and "an apple a day" gives apple; each word keeps the case it was
		// written in.
		assertEquals("Apple|apple|APPLE|apple|", marked());
		assertFalse(shown().contains("nothing here"));
		assertFalse(((SlidingDrawer) screen.findViewById(R.id.slidingDrawer_search)).isOpened());

		bob.updateStatus("apple juice");
		pull(list);
		assertTrue(AppHost.waitFor(() -> shown().contains("apple juice")));
		// The pull loads the newer match and puts it above the older rows.
		assertTrue(shown().indexOf("apple juice") < shown().indexOf("Apple pie"));

		go("banana");
		assertTrue(AppHost.waitFor(() -> !shown().contains("apple")));
		// With no match the rows go, and the toast names the query in quotes.
		assertEquals("\"banana\"は見つかりませんでした", ShadowToast.getTextOfLatestToast());

		// with no rows, pulling runs the query in the box again
		bob.updateStatus("banana split");
		pull(list);
		assertTrue(AppHost.waitFor(() -> shown().contains("banana split")));
	}

	/**
	 * Searches apple, banana and apple again; the history shows each word once, with apple still
	 * first.
	 */
	@Test
	public void picksFillTheQueryAndAnEmptyQueryKeepsTheRows() throws Exception {
		Twitter bob = TwitterStandIn.twitter("bob");
		bob.updateStatus("an apple a day #fruit");
		bob.updateStatus("a banana #fruit #yellow");
		openFromTheMainScreen();
		for (String w : new String[] { "apple", "banana", "apple" }) {
			go(w);
			assertTrue(AppHost.waitFor(() -> shown().contains("an " + w) || shown().contains("a " + w)));
		}
		assertEquals("apple|banana|", pick(R.id.Button_sliding_log));
		// Position 1 is the second picker row, banana, which is written into the query box.
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView_dialog)).performItemClick(1);
		assertEquals("banana", query.getText().toString());
		// the tags seen on the main screen's home timeline
		assertTrue(AppHost.waitFor(() -> TwitterHolder.getInstance(screen).hashTag.size() == 2));
		// Two tags from bob's two tweets: #fruit appears in both but is listed once, as the size
		// check of 2 above requires.
		assertEquals("#fruit|#yellow|", pick(R.id.Button_sliding_hash));
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView_dialog)).performItemClick(1);
		assertEquals("#yellow", query.getText().toString());

		// Twitter answers 400 (code 25), which Twitter4J 3.0.6 reads as a rate limit; the rows
		// stay and the history gains nothing.
		go("");
		assertTrue(AppHost.waitFor(() -> "RateLimit≡(　εX)".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(shown().contains("an apple a day"));
		assertEquals("apple|banana|", pick(R.id.Button_sliding_log));
	}

	/**
	 * 21 matching tweets are more than one load returns, so the older one must come from
	 * scrolling.
	 */
	@Test
	public void olderResultsComeOnScrollAndATagFromATweetMenuIsSearched() throws Exception {
		Twitter bob = TwitterStandIn.twitter("bob");
		for (int i = 1; i <= 21; i++)
			bob.updateStatus("tea number " + i + (i == 21 ? " #cup" : ""));
		openFromTheMainScreen();
		go("tea");
		assertTrue(AppHost.waitFor(() -> shown().contains("tea number 21")));
		// The first load gives 20 tweets, 21 down to 2, plus one extra adapter item.
		assertEquals(20 + 1, list.getAdapter().getCount());
		// Selecting position 20, the last, loads older results; the one missing tweet brings the
		// count to 21 + 1.
		list.setSelection(20);
		assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 21 + 1));
		// Back to the top, so position 0 has a view to receive the click.
		list.setSelection(0);
		AppHost.idle();

		// Position 0 is "tea number 21 #cup", the newest; clicking it opens the tweet menu dialog.
		shadowOf(list).performItemClick(0);
		AppHost.idle();
		Dialog menu = ShadowDialog.getLatestDialog();
		((View) AppHost.find(menu.getWindow().getDecorView(), "#cup").getParent()).performClick();
		// The tag search starts another search screen; open replaces screen, query and list with
		// its views.
		open(AppHost.next(screen));
		assertEquals("#cup", query.getText().toString());
		assertTrue(AppHost.waitFor(() -> shown().contains("tea number 21 #cup")));
		AppHost.idle();
		// Only the tag is marked, once, in the single matching row.
		assertEquals("#cup|", marked());
	}
}
