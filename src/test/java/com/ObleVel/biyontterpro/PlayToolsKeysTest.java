package com.ObleVel.biyontterpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ObleVel.biyontterpro.Util.SelectAccountPresetUtil;
import com.ObleVel.biyontterpro.Util.encryption;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import twitter4j.Status;
import twitter4j.Twitter;
import twitterstandin.TwitterStandIn;

/** The main screen's experience, battle game, Tools dialog, keys and screen. */
@RunWith(RobolectricTestRunner.class)
public class PlayToolsKeysTest {

	/**
	 * The preference is committed before any test signs in, so every activity a test creates reads
	 * it at start-up.
	 */
	@Before
	public void host() throws Exception {
		AppHost.begin();
		prefs().putBoolean("BiyonsDialog", true).commit();
	}

	@After
	public void notPro() {
		// The Pro flag is static, so it would otherwise carry Pro-only Tools rows and the missing
		// menu item into the next test.
		MyTwitterData.setProForTest(false);
	}

	/**
	 * Returns the ListView in the activity's window whose adapter holds a TwitterStatus with
	 * exactly this text, or null if none does.
	 */
	static ListView list(Activity a, String text) {
		return list(a.getWindow().getDecorView(), text);
	}

	/**
	 * Depth-first: a ListView's own items are checked first, then the children, stopping at the
	 * first subtree that matches.
	 */
	private static ListView list(View v, String text) {
		ListView found = null;
		for (int i = 0; v instanceof ListView && i < ((ListView) v).getCount(); i++)
			if (((ListView) v).getItemAtPosition(i) instanceof TwitterStatus
					&& text.equals(((TwitterStatus) ((ListView) v).getItemAtPosition(i)).getText().toString()))
				return (ListView) v;
		for (int i = 0; v instanceof ViewGroup && found == null && i < ((ViewGroup) v).getChildCount(); i++)
			found = list(((ViewGroup) v).getChildAt(i), text);
		return found;
	}

	/**
	 * Fails unless the value turns equal to want before AppHost.waitFor gives up. An exception
	 * counts as "not yet": until(() -> bob.getFavorites("alice").get(0).getId(), fav) throws on
	 * the empty list until the favourite lands. want must not be null.
	 */
	private static void until(Callable<Object> c, Object want) {
		assertTrue(AppHost.waitFor(() -> {
			try {
				return want.equals(c.call());
			} catch (Exception e) {
				return false;
			}
		}));
	}

	/**
	 * The tweet is posted before alice follows and signs in, so it arrives with the first timeline
	 * load, and the method returns only once it is on screen.
	 */
	static TwitterProjectActivity followingBob(String tweet) throws Exception {
		TwitterStandIn.twitter("bob").updateStatus(tweet);
		TwitterStandIn.twitter("alice").createFriendship("bob");
		TwitterProjectActivity main = AppHost.signIn("alice").get();
		shows(main, tweet);
		return main;
	}

	private static void shows(TwitterProjectActivity main, String tweet) {
		assertTrue(AppHost.waitFor(() -> list(main, tweet) != null));
	}

	/** The stream connects on its own thread; only tweets posted after its "Connect" toast come by it. */
	private static void connected() {
		assertTrue(AppHost.waitFor(() -> ShadowToast.showedToast("Connect≡(　ε:)")));
	}

	/**
	 * Long-pressing the myspace button opens the Tools dialog. A negative row only opens it, which
	 * lets a test count the rows; otherwise that row is clicked and the main looper is drained.
	 */
	private static ListView tools(TwitterProjectActivity main, int row) {
		main.findViewById(R.id.imageButton_myspace).performLongClick();
		ListView rows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView_dialog);
		if (row >= 0)
			rows.performItemClick(null, row, 0);
		AppHost.idle();
		return rows;
	}

	/**
	 * Climbs from the view showing rowText to its ListView, so rowText must sit inside a list in
	 * the latest dialog.
	 */
	private static ListView rowsOf(String rowText) {
		View v = AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), rowText);
		while (!(v instanceof ListView))
			v = (View) v.getParent();
		return (ListView) v;
	}

	private static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		AppHost.idle();
	}

	/**
	 * Advances the main looper's clock, running any delayed tasks due within ms, such as
	 * long-press and shutdown timers.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static SharedPreferences.Editor prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
	}

	@Test
	public void toolsRowsGenerateScrollToggleTheStreamReloadAndTurnTheScreen() throws Exception {
		Twitter bob = TwitterStandIn.twitter("bob");
		// Together with the tweet posted by followingBob this makes 12 rows, enough for
		// setSelection(8) to scroll past row 2.
		for (int i = 0; i < 11; i++)
			bob.updateStatus("bob tweet " + i);
		TwitterProjectActivity main = followingBob("bob tweet 11");
		// Without Pro the dialog has 6 rows, and row 0 writes a generated text into the inline
		// box.
		assertEquals(6, tools(main, 0).getCount());
		assertTrue(((EditText) main.findViewById(R.id.Maina_editText_ex)).length() > 0);

		ListView tl = list(main, "bob tweet 0");
		tl.setSelection(8);
		AppHost.idle();
		assertTrue(tl.getFirstVisiblePosition() > 2);
		tools(main, 1);
		// Row 1 scrolls the timeline back to the top.
		assertEquals(0, tl.getFirstVisiblePosition());

		tools(main, 3);
		assertEquals("StopStream≡(　ε:)", toast());
		// With the stream stopped (row 3), this tweet appears only after the reload of row 4.
		bob.updateStatus("while off");
		tools(main, 4);
		shows(main, "while off");
		// Cleared so that showedToast below sees only toasts from restarting the stream.
		ShadowToast.reset();
		tools(main, 3);
		assertTrue(ShadowToast.showedToast("StartStream!≡(　ε:)"));
		// The stream only delivers tweets posted after it connects, so "streamed" is posted after
		// that toast.
		connected();
		bob.updateStatus("streamed");
		shows(main, "streamed");

		tools(main, 5);
		// Row 5 turns the screen to landscape, and TwitterHolder records it as well.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
		assertTrue(TwitterHolder.getInstance(main).getIsLandscape());
	}

	/**
	 * Reads the account list back from storage, so this checks the saved isSelect flag, not the
	 * in-memory one changed by the test.
	 */
	private static boolean aliceSelected(TwitterProjectActivity main) {
		TwitterArray saved = new TwitterArray();
		saved.readTwitterArray(main);
		return saved.get(0).isSelect;
	}

	@Test
	public void actionModeRowSetsTheModeAndKeepsAccountPresets() throws Exception {
		TwitterProjectActivity main = AppHost.signIn("alice").get();
		tools(main, 2);
		// The mode list is found by its "CreatePreset" row. Row 2 switches to Select mode, stored
		// as LINEMODE 3; the default of 1 makes a missing key fail.
		rowsOf("CreatePreset").performItemClick(null, 2, 0);
		assertEquals("SelectAccounts≡(　ε:)", toast());
		assertEquals("Select", ((TextView) main.findViewById(R.id.Main_textView_mode)).getText().toString());
		assertEquals(3, PreferenceManager.getDefaultSharedPreferences(main).getInt(TwitterButtonActions.LINEMODE, 1));

		TwitterUser alice = TwitterHolder.getInstance(main).twitterArray.get(0);
		alice.isSelect = true;
		tools(main, 2);
		ListView modes = rowsOf("CreatePreset");
		// With alice selected, row 3 plus the positive button saves a preset, which then becomes
		// row 3 labelled "alice".
		modes.performItemClick(null, 3, 0);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Success!", toast());
		assertEquals("alice", ((DialogStatus) modes.getItemAtPosition(3)).getText().toString());
		alice.isSelect = false;
		tools(main, 2);
		// Clicking the saved preset after clearing the flag selects alice again and writes it to
		// storage.
		rowsOf("CreatePreset").performItemClick(null, 3, 0);
		assertTrue(aliceSelected(main));

		tools(main, 2);
		modes = rowsOf("CreatePreset");
		// A long click on the preset deletes it, leaving SelectAccountPresetUtil empty.
		modes.getOnItemLongClickListener().onItemLongClick(modes, null, 3, 0);
		assertEquals(0, new SelectAccountPresetUtil(main).readData().size());
	}

	@Test
	@Config(qualifiers = "ja-rJP")
	public void proRowsOnlyWhileProAndTheProMenuItemOnlyWhileNot() throws Exception {
		TwitterProjectActivity main = followingBob("ready");
		Twitter bob = TwitterStandIn.twitter("bob");
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		// Menu item 2 exists only without Pro; confirming its dialog starts the market page for
		// this package.
		main.onOptionsItemSelected(menu.findItem(2));
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.ObleVel.biyontterpro", shadowOf(main).getNextStartedActivity().getDataString());
		assertEquals(6, tools(main, -1).getCount());

		MyTwitterData.setProForTest(true);
		main.onCreateOptionsMenu(menu = new RoboMenu(main));
		assertNull(menu.findItem(2));
		// With Pro there are 9 rows. Row 6 opens a dialog whose focused field takes "secret".
		assertEquals(9, tools(main, 6).getCount());
		((EditText) ShadowAlertDialog.getLatestAlertDialog().getCurrentFocus()).setText("secret");
		press(AlertDialog.BUTTON_POSITIVE);
		bob.updateStatus("top secret");
		bob.updateStatus("nothing here");
		shows(main, "nothing here");
		// The matching tweet goes to the history list, while "nothing here" is shown in the
		// timeline.
		assertEquals("top secret", TwitterHolder.getInstance(main).getHistoryList().get(0).getText().toString());
		tools(main, 6);
		press(AlertDialog.BUTTON_NEGATIVE);
		// The negative button on row 6 clears the stored expression.
		assertNull(Stream.getRegularExpression());

		tools(main, 7);
		ShadowWindowManagerImpl windows = Shadow.extract(main.getSystemService(Context.WINDOW_SERVICE));
		bob.updateStatus("popped up");
		// Row 7 shows incoming tweets in a window added through the WindowManager; its texts are
		// author handle, name and text, one per line.
		assertTrue(AppHost.waitFor(() -> windows.getViews().stream().anyMatch(v -> AppHost.texts(v).equals("@bob\nbob\npopped up\n"))));
		main.findViewById(R.id.imageButton_myspace).performLongClick(); // off and on again while it slides out
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView_dialog)).performItemClick(null, 7, 0);
		tools(main, 7);
		bob.updateStatus("popped up again");
		assertTrue(AppHost.waitFor(() -> windows.getViews().stream().anyMatch(v -> AppHost.texts(v).endsWith("popped up again\n"))));
		// Turns the pop-ups off again, so row 7 is left as the test found it.
		tools(main, 7);

		tools(main, 8);
		// Row 8 asks for an account; with alice picked, bob's next tweet is favourited by alice,
		// and clicking row 8 again clears the EFB option.
		rowsOf("@alice").performItemClick(null, 0, 0);
		long fav = bob.updateStatus("auto favourite me").getId();
		until(() -> bob.getFavorites("alice").get(0).getId(), fav);
		tools(main, 8);
		assertFalse(TwitterHolder.getInstance(main).getTwitterOption().getEFB());
	}

	private static void key(TwitterProjectActivity main, int code) {
		// Only ACTION_DOWN is sent, so the app must act on key-down.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		AppHost.idle();
	}

	@Test
	public void keysAndTheScreenLeftOffPastTheShutdownTime() throws Exception {
		prefs().putBoolean("checkbox_timeShutDown_value", true).commit();
		TwitterProjectActivity main = followingBob("bob says hi");
		// With the side-button setting at its default, volume-down removes the inline box from the
		// view tree and a second press brings it back.
		key(main, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertNull(main.findViewById(R.id.Maina_editText_ex));
		key(main, KeyEvent.KEYCODE_VOLUME_DOWN);
		EditText box = (EditText) main.findViewById(R.id.Maina_editText_ex);
		key(main, KeyEvent.KEYCODE_VOLUME_UP);
		// Volume-up toggles full brightness (1) and back to -1, the platform's "no override"
		// value.
		assertEquals(1f, main.getWindow().getAttributes().screenBrightness, 0f);
		key(main, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(-1f, main.getWindow().getAttributes().screenBrightness, 0f);
		prefs().putBoolean("checkbox_sidebutton_value", false).commit();
		// With checkbox_sidebutton_value off, volume-down leaves the inline box where it is.
		key(main, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertTrue(box.getParent() != null);

		ListView tl = list(main, "bob says hi");
		// Pressing 20 px below the first row's top for 1000 ms of looper time makes a long press,
		// which checks that tweet.
		float x = tl.getWidth() / 2f, y = tl.getChildAt(0).getTop() + 20;
		tl.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		idle(1000);
		tl.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		TwitterStatus hi = (TwitterStatus) tl.getItemAtPosition(0);
		assertTrue(hi.getIsChecked());
		box.setText("draft");
		// Back presses undo one thing at a time: first the checked tweet, then the draft, and only
		// then the exit message without finishing.
		key(main, KeyEvent.KEYCODE_BACK);
		assertEquals("Deselected≡(　ε:)", toast());
		assertFalse(hi.getIsChecked());
		key(main, KeyEvent.KEYCODE_BACK);
		assertEquals("ExPostClear≡(　ε:)", toast());
		assertEquals("", box.getText().toString());
		prefs().putBoolean("checkbox_backend_value", true).commit();
		key(main, KeyEvent.KEYCODE_BACK);
		prefs().putBoolean("checkbox_backend_value", false).commit();
		key(main, KeyEvent.KEYCODE_BACK);
		assertEquals(main.getString(R.string.Finsh_message), toast());
		assertFalse(main.isFinishing());
		idle(3000);

		// Screen off at 0 s, onResume at 30 s, still running at 70 s, so resuming cancels the
		// pending shutdown. After a second screen-off it is still alive at 59 s and finishing by
		// 61 s.
		shadowOf((PowerManager) main.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		main.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle(30000);
		main.onResume();
		idle(40000);
		assertFalse(main.isFinishing());
		main.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle(59000);
		assertFalse(main.isFinishing());
		idle(2000);
		assertTrue(main.isFinishing());
	}

	private static Intent ctrl(TwitterProjectActivity main, int code) {
		// Meta state 12288 is META_CTRL_ON (4096) plus META_CTRL_LEFT_ON (8192), so the next key
		// arrives as Ctrl plus key.
		main.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CTRL_LEFT, 0, 12288));
		key(main, code);
		idle(250);
		// Returns the activity the shortcut started after 250 ms of looper time, or null.
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void ctrlShortcutsActOnTheSelectedTweet() throws Exception {
		TwitterProjectActivity main = followingBob("bob says hi");
		ListView tl = list(main, "bob says hi");
		tl.setSelection(0);
		long id = ((TwitterStatus) tl.getSelectedItem()).getStatusId();
		EditText box = (EditText) main.findViewById(R.id.Maina_editText_ex);
		ctrl(main, KeyEvent.KEYCODE_E);
		assertTrue(box.hasFocus());
		// Ctrl plus C, I, U, Q and M each open TwitterPost with these texts. Class name and extra
		// are compared as one string, so the null for M is expected to read "null".
		String[] texts = { "bob says hi", "@bob ", " https://twitter.com/bob/status/" + id, " RT @bob: bob says hi", null };
		int[] keys = { KeyEvent.KEYCODE_C, KeyEvent.KEYCODE_I, KeyEvent.KEYCODE_U, KeyEvent.KEYCODE_Q, KeyEvent.KEYCODE_M };
		for (int k = 0; k < keys.length; k++) {
			Intent post = ctrl(main, keys[k]);
			assertEquals(TwitterPost.class.getName() + texts[k], post.getComponent().getClassName() + post.getStringExtra("TEXT"));
		}
		// Ctrl+P passes the status id, and Ctrl+T starts a share intent that carries the tweet
		// text.
		assertEquals(id, ctrl(main, KeyEvent.KEYCODE_P).getLongExtra("STATUS", 0));
		assertEquals("bob says hi", ctrl(main, KeyEvent.KEYCODE_T).getStringExtra(Intent.EXTRA_TEXT));

		Twitter bob = TwitterStandIn.twitter("bob");
		ctrl(main, KeyEvent.KEYCODE_F);
		// Ctrl+F favourites and Ctrl+R retweets the selected tweet as alice, as seen from bob's
		// client.
		until(() -> bob.getFavorites("alice").get(0).getId(), id);
		ctrl(main, KeyEvent.KEYCODE_R);
		until(() -> bob.getUserTimeline("alice").get(0).getRetweetedStatus().getId(), id);

		box.setText("sent by ctrl enter");
		tl.setSelection(0);
		// Ctrl+Enter posts the inline box's text.
		ctrl(main, KeyEvent.KEYCODE_ENTER);
		until(() -> bob.getUserTimeline("alice").get(0).getText(), "sent by ctrl enter");
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static void click(Dialog d, int id, int times) {
		for (int i = 0; i < times; i++)
			d.findViewById(id).performClick();
	}

	private static List<Status> tweets(String of) throws Exception {
		return TwitterStandIn.twitter("bob").getUserTimeline(of);
	}

	@Test
	public void favouritesByOthersLowerAndPostsRaiseTheLevelWithBarLabelAndDialog() throws Exception {
		prefs().putInt("TwitterLevel", 2).commit();
		Status mine = TwitterStandIn.twitter("alice").updateStatus("mine");
		TwitterProjectActivity main = AppHost.signIn("alice").get();
		TextView label = (TextView) main.findViewById(R.id.Main_textView_level);
		ProgressBar bar = (ProgressBar) main.findViewById(R.id.Main_progressBar_exp);
		assertEquals("Lv.2", label.getText().toString());
		connected();

		Twitter bob = TwitterStandIn.twitter("bob");
		// Each favourite and unfavourite by bob changes alice's experience. Up to 30 rounds run
		// until the level-down toast; each round waits for the experience to move before
		// unfavouriting.
		for (int i = 0; i < 30 && !ShadowToast.showedToast("LvDOWN!!≡(　εX)"); i++) {
			int exp = Biyooooon.getExp();
			bob.createFavorite(mine.getId());
			AppHost.waitFor(() -> Biyooooon.getExp() != exp);
			bob.destroyFavorite(mine.getId());
		}
		assertEquals("Lv.1", label.getText().toString());
		assertEquals(256, bar.getMax());
		// After falling to Lv.1 the bar's maximum is 256 and the experience lies between 176 and
		// 256.
		assertTrue(Biyooooon.getExp() > 256 - 80 && Biyooooon.getExp() < 256);

		main.findViewById(R.id.drawer_texthint2).performClick();
		// drawer_texthint2 posts the numbered tweet asserted below and brings alice back to Lv.2.
		assertTrue(AppHost.waitFor(() -> ShadowToast.showedToast("LvUP!!≡(　ε:)")));
		assertEquals("びよーんびよーーん≡(　ε:)≡(　ε:) (1回目) #びよーん", tweets("alice").get(0).getText());
		assertEquals("Lv.2", label.getText().toString());
		// The progress is capped at 724, the Lv.2 threshold, since the experience may exceed it.
		assertEquals(Math.min(Biyooooon.getExp(), 724), bar.getProgress());

		main.findViewById(R.id.imageButton_post).performLongClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		int exp = Biyooooon.getExp();
		// Long-pressing the post button shows the experience, level and points left, e.g. 650
		// points gives "Next.74" (724 - 650).
		assertEquals(String.format("Exp：%dP,Lv.2,Next.%d", exp, 724 - exp), shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		String brag = String.format("≡(　ε:)<Lv.2,%dPtなう #びよーん", exp);
		// The positive button writes the level text into the inline box; sending it raises alice
		// to Lv.3, where the bar's maximum is 1330.
		assertEquals(brag, ((EditText) main.findViewById(R.id.Maina_editText_ex)).getText().toString());
		main.findViewById(R.id.Maina_button_ex).performClick();
		assertTrue(AppHost.waitFor(() -> toast().startsWith("Tweeted! (+")));
		assertEquals(brag, tweets("alice").get(0).getText());
		assertEquals("Lv.3", label.getText().toString());
		assertEquals(1330, bar.getMax());
	}

	/**
	 * A long press on the search button opens the battle dialog.
	 */
	private static Dialog battle(TwitterProjectActivity main) {
		main.findViewById(R.id.Main_imageButton_Search).performLongClick();
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Builds a battle tweet: MatchPlayer.Play followed by the payload encrypted with
	 * MatchPlayer.Key. The payload reads "type,name,value,time,".
	 */
	private static String attack(String payload) {
		return MatchPlayer.Play + encryption.encrypt(MatchPlayer.Key, payload);
	}

	@Test
	public void battleDialogSharesSkillPointsAndPostsTheFiveActionsWithCostsAndLocks() throws Exception {
		TwitterProjectActivity main = AppHost.signIn("alice").get();
		Dialog d = battle(main);
		// As on a device, the app may not go on the network from the UI thread.
		List<Thread> posters = AppHost.requestThreads(TwitterHolder.getInstance(main).twitterArray.getDefaultTwitter());
		assertEquals("Lv.1 Skill:20", text(d, R.id.Play_textView_exp));
		assertEquals("120/120", text(d, R.id.Play_textView_HP));
		assertEquals("70/70", text(d, R.id.Play_textView_MP));
		// Lv.1 has 20 skill points: 25 clicks on UP_1 spend all 20, UP_2 then stays at 0, and
		// DOWN_1 returns one, leaving 19 and Skill:1.
		click(d, R.id.Play_button_UP_1, 25);
		click(d, R.id.Play_button_UP_2, 1);
		click(d, R.id.Play_button_DOWN_1, 1);
		assertEquals("19", text(d, R.id.Play_textView_Value_1));
		assertEquals("0", text(d, R.id.Play_textView_Value_2));
		assertEquals("Lv.1 Skill:1", text(d, R.id.Play_textView_exp));

		PlayUserStatus pus = Biyooooon.getMyPlayer();
		// Each step holds a button, its action letter, the expected value and the MP left. From 70
		// MP, S costs 0, K 10, E 50 and D 5.
		int[][] steps = { { R.id.Play_button1, 'S', 29, 70 }, { R.id.Play_button2, 'K', 58, 60 }, { R.id.Play_button3, 'E', 107, 10 },
				{ R.id.Play_button4, 'D', 0, 5 } };
		String[] saying = { "小攻撃≡(　ε;)", "強攻撃≡(　ε;)", "必殺攻撃≡(　ε;)", "防御UP≡(　ε;)[壁]" };
		int n = 0;
		for (int[] step : steps) {
			until(() -> pus.getIsLockFlag(), false);
			int before = posters.size();
			String said = saying[n++];
			click(d, step[0], 1);
			assertTrue(pus.getIsLockFlag());
			until(() -> toast(), said);
			assertTrue(posters.size() > before);
			assertFalse(posters.contains(Looper.getMainLooper().getThread()));
			String t = tweets("alice").get(0).getText();
			assertTrue(t.startsWith(MatchPlayer.Play));
			String[] sent = encryption.decrypt(MatchPlayer.Key, t.substring(MatchPlayer.Play.length())).split(",");
			assertEquals((char) step[1] + ",alice", sent[0] + "," + sent[1]);
			// S may carry up to 9 more than expected, and the other actions no more than expected.
			assertTrue(Integer.parseInt(sent[2]) - step[2] < (step[1] == 'S' ? 10 : 1));
			assertTrue(Long.parseLong(sent[3]) > System.currentTimeMillis() - 10000);
			assertEquals(step[3] + "/70", text(d, R.id.Play_textView_MP));
			// While the lock from the last action holds, button1 is refused with a toast.
			click(d, R.id.Play_button1, 1);
			assertEquals("≡(　εX)", toast());
		}
		until(() -> pus.getIsLockFlag(), false);
		click(d, R.id.Play_button5, 1);
		assertEquals("MPたりないよ≡(　εX)", toast());
		// With 5 MP left, button5 fails for lack of MP and posts nothing, so alice has four
		// tweets.
		assertEquals(4, tweets("alice").size());
	}

	@Test
	public void attacksArrivingByStreamHurtAndGuardOrRunSoftensOrDodgesThem() throws Exception {
		prefs().putInt("TwitterLevel", 24).commit();
		TwitterProjectActivity main = followingBob("ready");
		Twitter bob = TwitterStandIn.twitter("bob");
		Dialog d = battle(main);
		PlayUserStatus pus = Biyooooon.getMyPlayer();
		// Five points on UP_2 at level 24 give 580 HP.
		click(d, R.id.Play_button_UP_2, 5);
		assertEquals("580/580", text(d, R.id.Play_textView_HP));

		long now = System.currentTimeMillis();
		// None of these may hurt: the first comes before the checkbox is on, the second is 11 s
		// old, and the third names carol though bob posted it.
		String[] ignored = { attack("S,bob,30," + now + ","), attack("S,bob,31," + (now - 11000) + ","), attack("S,carol,32," + now + ",") };
		bob.updateStatus(ignored[0]);
		shows(main, ignored[0]);
		((CheckBox) d.findViewById(R.id.Play_checkBox)).setChecked(true);
		bob.updateStatus(ignored[1]);
		bob.updateStatus(ignored[2]);
		shows(main, ignored[2]);
		assertEquals("580/580", text(d, R.id.Play_textView_HP));
		bob.updateStatus(attack("S,bob,30," + System.currentTimeMillis() + ","));
		// A fresh S 30 from bob costs 25 HP, 580 to 555.
		until(() -> text(d, R.id.Play_textView_HP), "555/580");
		assertEquals("Attack from @bob: 25 damage taken in all", toast());

		click(d, R.id.Play_button4, 1);
		until(() -> toast(), "防御UP≡(　ε;)[壁]");
		bob.updateStatus(attack("K,bob,40," + System.currentTimeMillis() + ","));
		// With button4's guard up, a K 40 costs 20 HP, 555 to 535. The toast's 45 is the running
		// total, 25 plus 20, and the guard is used up.
		until(() -> text(d, R.id.Play_textView_HP), "535/580");
		assertEquals("Magic from @bob: 45 damage taken in all", toast());
		assertEquals(0, pus.getExDefensePoint());

		click(d, R.id.Play_button_UP_3, 225);
		until(() -> pus.getIsLockFlag(), false);
		click(d, R.id.Play_button5, 1);
		bob.updateStatus(attack("E,bob,200," + System.currentTimeMillis() + ","));
		// After 225 clicks on UP_3 and then button5, an E 200 is dodged and HP stays at 535.
		assertTrue(AppHost.waitFor(() -> ShadowToast.showedToast("You dodged the attack of @bob!")));
		assertEquals("535/580", text(d, R.id.Play_textView_HP));
	}
}
