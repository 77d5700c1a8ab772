/*
 * Robolectric tests of the direct message screen: each test creates TwitterStandIn accounts and
 * messages, signs alice in through AppHost, opens the message list from the main menu and reads
 * its rows as text. open() must run before answer(), since answer() taps rows of the list that
 * open() stores and builds the post screen from the intent the message screen started.
 */
package com.ObleVel.biyontterpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import twitter4j.DirectMessage;
import twitter4j.Twitter;
import twitterstandin.TwitterStandIn;

@RunWith(RobolectricTestRunner.class)
public class DirectMessageTest {

	/**
	 * Both are set by open(): the message activity and the list that is the first child of its
	 * content view.
	 */
	private Activity screen;
	private ListView list;

	@Before
	public void host() throws Exception {
		AppHost.begin();
		// Touch mode is switched on before any test builds an activity.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
	}

	/** Signs alice in and opens the direct messages from the main screen's menu. */
	private void open() throws Exception {
		Activity main = AppHost.signIn("alice").get();
		// The menu item with id 3 starts the message activity, and AppHost.next(main) passes that
		// started intent to buildActivity.
		shadowOf(main).clickMenuItem(3);
		screen = Robolectric.buildActivity(MyDirectMessageActivity.class, AppHost.next(main)).setup().get();
		list = (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Taps the row, writes the answer on the post screen that opens and sends it. */
	private Activity answer(int row, String text) {
		shadowOf(list).performItemClick(row);
		// Tapping a row starts the post screen, and its intent is the one the message screen
		// started.
		Activity post = Robolectric.buildActivity(TwitterPost.class, AppHost.next(screen)).setup().get();
		((EditText) post.findViewById(R.id.editText_tweet)).setText(text);
		post.findViewById(R.id.post_send).performClick();
		return post;
	}

	@Test
	public void messagesShowRefreshAndAnAnswerReachesTheSender() throws Exception {
		Twitter bob = TwitterStandIn.twitter("bob");
		TwitterStandIn.twitter("alice").createFriendship("bob");
		bob.createFriendship("alice");
		for (int i = 1; i <= 3; i++)
			bob.sendDirectMessage("alice", "secret " + i);
		open();
		// Messages load asynchronously, so the test waits for the oldest one before it checks the
		// order.
		assertTrue(AppHost.waitFor(() -> AppHost.texts(list).contains("secret 1")));
		// Newest first: each message is a header line "bob @bob (word)" followed by its text, so
		// secret 3 comes before secret 2, which comes before secret 1.
		assertTrue(AppHost.texts(list).matches("(?s)bob @bob \\(\\w+\\)\nsecret 3\nbob @bob .*secret 2\n.*secret 1\n.*"));

		bob.sendDirectMessage("alice", "secret 4");
		SearchTest.pull(list);
		// After the refresh, the newly sent secret 4 must head the list.
		assertTrue(AppHost.waitFor(() -> AppHost.texts(list).matches("(?s)bob @bob \\(\\w+\\)\nsecret 4\n.*")));

		// With secret 4 now at row 0, row 1 is secret 3, which matches the answer text.
		Activity post = answer(1, "answer to three");
		// The post screen finishes only after a successful send.
		assertTrue(AppHost.waitFor(post::isFinishing));
		assertEquals("Sent≡(　ε:)", ShadowToast.getTextOfLatestToast());
		// Index 0 is taken as the newest message in bob's inbox, which must come from alice.
		DirectMessage got = bob.getDirectMessages().get(0);
		assertEquals("alice: answer to three", got.getSenderScreenName() + ": " + got.getText());
	}

	@Test
	public void olderMessagesComeOnScrollAndAnAnswerToANonFollowerFails() throws Exception {
		// alice follows carol but carol does not follow alice, and the answer to carol later
		// fails.
		Twitter carol = TwitterStandIn.twitter("carol");
		TwitterStandIn.twitter("alice").createFriendship("carol");
		for (int i = 1; i <= 52; i++)
			carol.sendDirectMessage("alice", "note " + i);
		open();
		assertTrue(AppHost.waitFor(() -> AppHost.texts(list).contains("note 52")));
		// The first load shows 50 of the 52 messages plus one extra row, so note 2 and note 1 are
		// left for the next load.
		assertEquals(50 + 1, list.getAdapter().getCount());
		// Selecting position 50, the extra row after the last message, makes the list load the two
		// older messages, giving 52 + 1 rows.
		list.setSelection(50);
		assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 52 + 1));
		// The older page is appended at the end, so position 51 holds the oldest message, note 1.
		assertEquals("note 1", ((DirectMessage) list.getAdapter().getItem(51)).getText());

		Activity post = answer(0, "hello carol");
		// A failed send shows the tweet_Failure string, leaves the post screen open and delivers
		// nothing to carol.
		assertTrue(AppHost.waitFor(() -> screen.getString(R.string.tweet_Failure).equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(post.isFinishing());
		assertTrue(carol.getDirectMessages().isEmpty());
	}
}
