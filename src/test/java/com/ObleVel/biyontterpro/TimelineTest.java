/*
 * Three TwitterStandIn accounts are made before each test, with alice following bob; each test
 * either signs alice in or rebuilds TwitterProjectActivity from what a first start saved, then
 * reaches the pages through the private pageList. A page pairs a ListView with its adapter, and
 * the home page also holds a stream. Waiting goes through AppHost.waitFor and AppHost.settle,
 * while toast() steps the main looper one task at a time and gathers window texts in seen. close
 * runs after every test, destroying the screen kept in shown and waiting until AddTimeline2 no
 * longer loads, so a test stores the controller it leaves open in shown.
 */
package com.ObleVel.biyontterpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ObleVel.biyontterpro.Util.FileReadWrite;
import com.ObleVel.biyontterpro.Util.UserColorCache;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWindowManagerGlobal;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.UserList;
import twitterstandin.TwitterStandIn;

/** The main screen's pages: loading by mode, newer and older tweets, saved pages, rows, the user stream. */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {

	/**
	 * The application context, used for shared preferences and FileReadWrite.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Window texts gathered by toast(); never cleared within a test, so the check for "retweeted"
	 * covers every window seen so far.
	 */
	private final StringBuilder seen = new StringBuilder();
	private Twitter alice, bob, carol;
	/**
	 * The main screen left open by the test, destroyed by close; null when a test opened none.
	 */
	private ActivityController<TwitterProjectActivity> shown;

	@Before
	public void host() throws Exception {
		AppHost.begin();
		// A finger on the screen puts a device in touch mode: lists keep no selected row.
		ReflectionHelpers.callStaticMethod(ShadowWindowManagerGlobal.class, "setInTouchMode",
				ClassParameter.from(boolean.class, true));
		// A new start of the app: no load of an earlier test is left running.
		ReflectionHelpers.setStaticField(AddTimeline2.class, "loading", false);
		alice = TwitterStandIn.twitter("alice");
		bob = TwitterStandIn.twitter("bob");
		carol = TwitterStandIn.twitter("carol");
		// Bob's tweets reach alice's home page through this follow.
		alice.createFriendship("bob");
	}

	/** Closes the main screen and lets its loads end, as the app's process would. */
	@After
	public void close() {
		if (shown != null)
			shown.pause().stop().destroy();
		// Waits on AddTimeline2's static flag, so no load outlives this test into the next one.
		AppHost.waitFor(() -> !AddTimeline2.isLoading());
	}

	@Test
	public void streamBringsTweetsRepliesEventsAndToasts() throws Exception {
		twitter4j.Status mine = alice.updateStatus("alice says hi");
		// With this setting off, bob's retweet below must leave no window text containing
		// "retweeted".
		setting("checkbox_rt_notifition_value", false);
		ActivityController<TwitterProjectActivity> c = shown = AppHost.signIn("alice");
		Activity main = c.get();
		// Index 1 is the home page with the stream; 0 is the history page and 2 the page replies
		// reach.
		PageView<TwitterStatus, TwitterAdapter> home = pages(main).get(1);
		assertTrue(AppHost.waitFor(() -> home.stream.isConnectFlag()));
		// While the stream connects, the mode label is not red; the saved-pages test waits for
		// red.
		assertNotEquals(Color.RED, ((TextView) main.findViewById(R.id.Main_textView_mode)).getCurrentTextColor());

		bob.updateStatus("live from bob");
		assertTrue(AppHost.waitFor(() -> top(home.listView).equals("live from bob")));
		bob.updateStatus("@alice are you there");
		// The reply toasts and reaches page 2; it also stays on top of home.
		assertTrue(toast("Reply from @bob (bob)"));
		assertTrue(AppHost.waitFor(() -> top(pages(main).get(2).listView).equals("@alice are you there")));
		assertEquals("@alice are you there", top(home.listView));

		bob.retweetStatus(mine.getId());
		bob.createFavorite(mine.getId());
		assertTrue(toast("@bob (bob) favorited"));
		ListView history = pages(main).get(0).listView;
		// The retweet and the favorite of alice's tweet each add one history row, the favorite at
		// position 0.
		assertTrue(AppHost.waitFor(() -> count(history) == 2));
		TwitterStatus favourite = (TwitterStatus) history.getItemAtPosition(0);
		// The favorite row carries who favorited in getRetweetToScreenName.
		assertTrue(favourite.getIsFavStatus() && favourite.getRetweetToScreenName().equals("bob"));
		assertTrue(((TwitterStatus) history.getItemAtPosition(1)).getRetweet());
		// The favorite row's text is alice's own tweet.
		assertEquals("alice says hi", top(history));
		bob.createFriendship("alice");
		assertTrue(toast("New follower @bob (bob)"));
		assertTrue(AppHost.waitFor(() -> top(history).equals("@bob (bob) followed @alice (alice)")));
		bob.sendDirectMessage("alice", "a word in private");
		assertTrue(toast("Message from @bob (bob)"));
		assertFalse(seen.toString().contains("retweeted"));

		// A finger on the list holds new tweets back; once it lifts they come in with the next one.
		String before = top(home.listView);
		// DOWN then MOVE to y 300 leaves a finger on the list with no UP yet.
		touch(home.listView, MotionEvent.ACTION_DOWN, 10);
		touch(home.listView, MotionEvent.ACTION_MOVE, 300);
		bob.updateStatus("held back");
		// A second of time passes, long enough for the tweet to arrive, yet the top row must not
		// change.
		AppHost.settle(1000);
		assertEquals(before, top(home.listView));
		touch(home.listView, MotionEvent.ACTION_UP, 300);
		AppHost.settle(1500);
		bob.updateStatus("after the finger");
		assertTrue(AppHost.waitFor(() -> top(home.listView).equals("after the finger")));
		assertEquals("held back", second(home.listView));

		// Long press on update: the stream stops, newer tweets load, the stream starts again.
		main.findViewById(R.id.imageButton_update).performLongClick();
		// The long click stops streaming before the newer tweets load.
		assertFalse(home.stream.isStreaming());
		bob.updateStatus("while the stream was off");
		assertTrue(AppHost.waitFor(() -> top(home.listView).equals("while the stream was off")
				&& home.stream.isConnectFlag()));
		// Swiped to a page with no stream before the 2 s pass: the stopped stream still starts again.
		main.findViewById(R.id.imageButton_update).performLongClick();
		((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(0);
		assertTrue(AppHost.waitFor(() -> home.stream.isStreaming() && home.stream.isConnectFlag()));
		((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);

		// Off screen, the popup shows the tweets that come in; back on screen they join the page.
		c.pause().stop();
		assertTrue(AppHost.waitFor(() -> windows().contains("while the stream was off")));
		bob.updateStatus("seen in the popup");
		assertTrue(AppHost.waitFor(() -> windows().contains("seen in the popup")));
		// While off screen, the home page does not take the new tweet.
		assertEquals("while the stream was off", top(home.listView));
		c.restart().resume();
		assertTrue(AppHost.waitFor(() -> !windows().contains("seen in the popup")));
		assertEquals("seen in the popup", top(home.listView));

		// Six notices waiting pause the popups and post the invisible tweet, as on a device off the
		// UI thread.
		List<Thread> requests = AppHost.requestThreads(TwitterHolder.getInstance(main).twitterArray.getDefaultTwitter());
		// Seven favorites of alice's tweets give seven notices, more than the six that pause the
		// popups.
		for (int i = 0; i < 7; i++)
			bob.createFavorite(alice.updateStatus("liked " + i).getId());
		// The invisible tweet's text starts with the string resource invisible_nantoka and lands
		// on top of home.
		assertTrue(AppHost.waitFor(() -> top(home.listView).startsWith(main.getString(R.string.invisible_nantoka))));
		assertFalse(requests.contains(Looper.getMainLooper().getThread()));
	}

	@Test
	public void pagesLoadByModeAndGetNewerAndOlderTweets() throws Exception {
		// 45 tweets are more than two loads of 20.
		for (int i = 0; i < 45; i++)
			bob.updateStatus("bob tweet " + i);
		carol.createFavorite(bob.updateStatus("bob likes carol").getId());
		// Each favorites the other's tweet, for the two favourites pages added below.
		bob.createFavorite(carol.updateStatus("carol writes").getId());
		UserList pals = alice.createUserList("pals", true, "");
		alice.createUserListMember(pals.getId(), bob.getId());
		// The first loads below give 20 rows per page.
		setting("tweetSize_list_preference", "20");
		ActivityController<TwitterProjectActivity> first = AppHost.signIn("alice");
		// The first start saves the account and its default pages; it is closed before that page
		// list is edited.
		first.pause().stop().destroy();

		// The app has no screen that adds a page: its pages come from the saved page list.
		FileReadWrite files = new FileReadWrite(app);
		ArrayList<ListStatus> saved = files.userListRead();
		// The four added pages land at indexes 3 to 6, after the three default pages.
		saved.add(AppHost.page(10, "pals", alice.getId()));
		// Index 3 is the pals page just added; the UserList object is set on it directly.
		saved.get(3).userList = pals;
		saved.add(AppHost.page(40, "bob", bob.getId()));
		saved.add(AppHost.page(60, "bob's favourites", bob.getId()));
		saved.add(AppHost.page(70, "search", alice.getId()));
		files.writeUserListSerializeData(saved);
		Activity main = (shown = Robolectric.buildActivity(TwitterProjectActivity.class).setup()).get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);

		ListView drawer = (ListView) main.findViewById(R.id.drawer_ListView);
		// The drawer row at position 3 moves the pager to page 3.
		drawer.performItemClick(null, 3, 3);
		assertEquals(3, pager.getCurrentItem());
		assertTrue(AppHost.waitFor(() -> count(pages(main).get(3).listView) == 20));
		// The pals list holds only bob, so bob's newest tweet "bob likes carol" is on top.
		assertEquals("bob likes carol", top(pages(main).get(3).listView));
		pager.setCurrentItem(4);
		assertTrue(AppHost.waitFor(() -> count(pages(main).get(4).listView) == 20));
		assertEquals("bob likes carol", top(pages(main).get(4).listView));
		// Update is pressed while the page's first load runs: the second load adds only the
		// favourite that came between the two, on top
		PausedExecutorService tasks = new PausedExecutorService();
		// The paused executor holds the pages' loads, so the test chooses when each runs.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		pager.setCurrentItem(5);
		AppHost.settle(300);
		main.findViewById(R.id.imageButton_update).performClick();
		// runNext runs only the first queued task, so the favourite below is made between the
		// first load and the update's load.
		tasks.runNext();
		bob.createFavorite(carol.updateStatus("carol again").getId());
		tasks.runAll();
		// Gives the normal executor back for the loads that follow.
		ShadowPausedAsyncTask.overrideExecutor(null);
		// Two rows: "carol writes" from the first load and "carol again" from the second.
		assertTrue(AppHost.waitFor(() -> count(pages(main).get(5).listView) == 2));
		AppHost.settle(300);
		assertEquals(2, count(pages(main).get(5).listView));
		assertEquals("carol again", top(pages(main).get(5).listView));
		assertEquals("carol writes", second(pages(main).get(5).listView));
		pager.setCurrentItem(6);
		// The search page's box and button sit two parents above its list.
		View search = (View) pages(main).get(6).listView.getParent().getParent();
		((TextView) search.findViewById(R.id.editText_sliding)).setText("tweet 4");
		search.findViewById(R.id.Button_sliding).performClick();
		assertTrue(AppHost.waitFor(() -> count(pages(main).get(6).listView) == 9));

		pager.setCurrentItem(3);
		ListView list = pages(main).get(3).listView;
		// Waits until the list has rows before the update.
		AppHost.waitFor(() -> list.getChildCount() > 0);
		bob.updateStatus("newer by update");
		main.findViewById(R.id.imageButton_update).performClick();
		assertTrue(AppHost.waitFor(() -> top(list).equals("newer by update")));
		bob.updateStatus("newer by pulling");
		touch(list, MotionEvent.ACTION_DOWN, 10);
		touch(list, MotionEvent.ACTION_MOVE, 600);
		touch(list, MotionEvent.ACTION_UP, 600);
		assertTrue(AppHost.waitFor(() -> top(list).equals("newer by pulling")));
		// 20 from the first load plus the two newer tweets.
		assertEquals(22, count(list));
		// Selecting the last position, the footer, loads older tweets.
		list.setSelection(list.getCount() - 1);
		assertTrue(AppHost.waitFor(() -> count(list) == 41));
		// Rows 0 to 2 are the two newer tweets and "bob likes carol", then bob tweet 44 downward,
		// so position 40 holds bob tweet 7 (47 minus 40).
		assertEquals("bob tweet 7", ((TwitterStatus) list.getItemAtPosition(40)).getText().toString());
	}

	@Test
	public void savedPagesShowAtTheNextStartBeforeTheNetworkAnswers() throws Exception {
		twitter4j.Status mine = alice.updateStatus("alice note");
		for (int i = 0; i < 22; i++)
			bob.updateStatus("@alice mention " + i);
		ActivityController<TwitterProjectActivity> c = AppHost.signIn("alice");
		Activity main = c.get();
		// Waits for the stream to connect before the pages are read.
		assertTrue(AppHost.waitFor(() -> pages(main).get(1).stream.isConnectFlag()));
		((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
		// All 22 mentions show on page 2.
		assertTrue(AppHost.waitFor(() -> count(pages(main).get(2).listView) == 22));
		((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
		bob.createFavorite(mine.getId());
		bob.createFriendship("alice");
		// The favourite and the follow make two history rows.
		assertTrue(AppHost.waitFor(() -> count(pages(main).get(0).listView) == 2));
		c.pause().stop().destroy();

		// TwitterStandIn.reset runs before the second start; the rows checked next are the ones
		// the first start had.
		TwitterStandIn.reset();
		setting("checkbox_oldAutoLoading_value", true);
		Activity again = (shown = Robolectric.buildActivity(TwitterProjectActivity.class).setup()).get();
		// The 22 mentions come back with the newest on top.
		assertTrue(AppHost.waitFor(() -> count(pages(again).get(2).listView) == 22));
		assertEquals("@alice mention 21", top(pages(again).get(2).listView));
		// The second start opens on page 1, the home page.
		assertEquals(1, ((ViewPager) again.findViewById(R.id.viewpager)).getCurrentItem());
		assertEquals("@bob (bob) followed @alice (alice)", top(pages(again).get(0).listView));
		// After the reset the mode label is expected to turn red, unlike while the stream ran.
		assertTrue(AppHost.waitFor(() -> ((TextView) again.findViewById(R.id.Main_textView_mode))
				.getCurrentTextColor() == Color.RED));
	}

	@Test
	public void rowsShowTheTweet() throws Exception {
		// Bob is protected, so his row shows keyAccount while carol's keeps it invisible.
		TwitterStandIn.setProtected("bob", true);
		twitter4j.Status pic = carol.updateStatus(new StatusUpdate("carol pic").media("p.png",
				new ByteArrayInputStream(new byte[] { 1 })));
		bob.createFavorite(pic.getId());
		alice.createFavorite(pic.getId());
		bob.retweetStatus(pic.getId());
		bob.updateStatus("@carol hello");
		Activity main = (shown = AppHost.signIn("alice")).get();
		ListView home = pages(main).get(1).listView;
		// Two rows: bob's reply to carol and bob's retweet of carol's picture.
		assertTrue(AppHost.waitFor(() -> count(home) == 2));

		// getView without an old view builds a fresh row for the position, apart from any row on
		// screen.
		View row = home.getAdapter().getView(0, null, home);
		assertEquals("bob @bob", text(row, R.id.toptext));
		assertTrue(text(row, R.id.textView_via).startsWith("via StandIn ("));
		assertEquals(View.VISIBLE, row.findViewById(R.id.keyAccount).getVisibility());
		Spanned body = (Spanned) ((TextView) row.findViewById(R.id.bottomtext)).getText();
		// The first highlight span is the mention "@carol".
		Object mention = body.getSpans(0, body.length(), TextAppearanceSpan.class)[0];
		assertEquals("@carol", body.subSequence(body.getSpanStart(mention), body.getSpanEnd(mention)).toString());
		assertEquals(View.GONE, row.findViewById(R.id.textView_RT_ScreenName).getVisibility());
		ImageView icon = (ImageView) row.findViewById(R.id.icon);
		assertTrue(AppHost.waitFor(() -> icon.getDrawable() instanceof BitmapDrawable));

		row = home.getAdapter().getView(1, null, home);
		assertEquals("carol @carol", text(row, R.id.toptext));
		assertEquals(View.INVISIBLE, row.findViewById(R.id.keyAccount).getVisibility());
		assertTrue(text(row, R.id.bottomtext).startsWith("carol pic http"));
		// Two favorites, from bob and alice, give the star with count 2.
		assertEquals("\u2605(2)", text(row, R.id.textView_fav));
		assertEquals("Retweeted by\n@bob bob", text(row, R.id.textView_RT_ScreenName));
		assertEquals(View.VISIBLE, row.findViewById(R.id.imageView_RT_icon).getVisibility());
		ViewGroup tweet = (ViewGroup) row.findViewById(R.id.linearLayout_tweet);
		// The thumbnails sit in the last child of the tweet layout, one child per picture.
		ViewGroup thumbs = (ViewGroup) tweet.getChildAt(tweet.getChildCount() - 1);
		assertEquals(View.VISIBLE, thumbs.getVisibility());
		assertEquals(1, thumbs.getChildCount());
		ImageView thumb = (ImageView) thumbs.getChildAt(0);
		assertTrue(AppHost.waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable));

		pages(main).get(1).adapter.setChecked(1, true);
		UserColorCache.setUserColor(carol.getId(), Color.MAGENTA);
		row = home.getAdapter().getView(1, null, home);
		// A checked row takes the background #601E90FF once it is built again, while the user
		// colour goes to textView_Line2.
		assertEquals(Color.parseColor("#601E90FF"), ((ColorDrawable) row.getBackground()).getColor());
		assertEquals(Color.MAGENTA, ((ColorDrawable) row.findViewById(R.id.textView_Line2).getBackground()).getColor());
	}

	/**
	 * Booleans go in with putBoolean and anything else is cast to String, so another type throws
	 * ClassCastException; commit writes at once, before the app reads it.
	 */
	private void setting(String key, Object value) {
		if (value instanceof Boolean)
			PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, (Boolean) value).commit();
		else
			PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, (String) value).commit();
	}

	@SuppressWarnings("unchecked")
	private static ArrayList<PageView<TwitterStatus, TwitterAdapter>> pages(Activity main) {
		try {
			// pageList is private, so it is read by reflection; if the field is missing the test
			// fails with an AssertionError.
			Field f = TwitterProjectActivity.class.getDeclaredField("pageList");
			f.setAccessible(true);
			return (ArrayList<PageView<TwitterStatus, TwitterAdapter>>) f.get(main);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Tweet rows of a page's list (the footer left out). */
	private static int count(ListView list) {
		// The footer is left out: a list showing only its footer gives 0, and a missing list or
		// adapter gives -1, so waits on a count keep polling.
		return list == null || list.getAdapter() == null ? -1 : list.getCount() - 1;
	}

	private static String top(ListView list) {
		// Empty when there are no tweet rows, so waits comparing the top text keep polling instead
		// of throwing.
		return count(list) > 0 ? ((TwitterStatus) list.getItemAtPosition(0)).getText().toString() : "";
	}

	private static String second(ListView list) {
		// Needs at least two items; fewer make getItemAtPosition return null and the cast throws.
		return ((TwitterStatus) list.getItemAtPosition(1)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void touch(View v, int action, float y) {
		// Down time and event time are equal and x stays at 100; each call is one event, so the
		// tests send DOWN, MOVE and UP in that order.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, y, 0));
	}

	/** Texts of the windows the app's services show (toasts, the popup tweet). */
	private static String windows() {
		StringBuilder b = new StringBuilder();
		Object wm = app().getSystemService(Context.WINDOW_SERVICE);
		// Only TYPE_TOAST windows are read, the type the toasts and the popup tweet use.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews())
			if (((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_TOAST)
				b.append(AppHost.texts(v));
		return b.toString();
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Waits for a toast with that text, keeping every window text seen meanwhile. It looks after
	 * each task of the main looper: animation frames move the clock on by themselves, so a single
	 * idle can run a toast's whole time.
	 */
	private boolean toast(String text) {
		// When the looper has work, one task runs and the condition is checked again; when idle,
		// the clock moves on 50 ms so delayed tasks come due.
		ShadowPausedLooper main = Shadow.extract(Looper.getMainLooper());
		return AppHost.waitFor(() -> seen.append(windows()).indexOf(text) >= 0, () -> {
			if (!main.isIdle())
				main.runOneTask();
			else
				ShadowSystemClock.advanceBy(Duration.ofMillis(50));
		});
	}
}
