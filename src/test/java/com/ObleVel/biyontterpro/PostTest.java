/*
 * Robolectric tests that post tweets every way the app offers, against TwitterStandIn accounts:
 * the post screen opened from the main screen, Ctrl shortcuts, the inline box with several
 * accounts, the camera key, GPS location, text effects and the wake-up and shut-down tweets.
 * Results are read from timelines through a separate "zed" client and flattened by tweets() into
 * one "text reply-id" line per tweet, newest first. Dialogs are driven through the latest
 * AlertDialog and the first view of a given type in it, found depth-first by find.
 */
package com.ObleVel.biyontterpro;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ObleVel.biyontterpro.Util.SetFingerAction;
import com.ObleVel.biyontterpro.settings.TweetSettings;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import twitter4j.Twitter;
import twitterstandin.TwitterStandIn;

/** Issue 7: every way of writing a tweet, against the Twitter stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PostTest {

	private static final String URL = "http://example.com/a/very/long/path/that/goes/on"; // 48: counts 20

	@Before
	public void host() throws Exception {
		AppHost.begin();
	}

	@Test
	public void postScreenSendsFromThePickedAccountWithTheRTag() throws Exception {
		TwitterStandIn.twitter("bob");
		TwitterStandIn.twitter("alice").createFriendship("bob");
		AppHost.signIn("alice");
		Activity main = AppHost.addAccount("bob").get(); // bob goes in front of alice, the main account
		EditText box = (EditText) main.findViewById(R.id.Maina_editText_ex);
		box.setText("hello ");
		main.findViewById(R.id.imageButton_post).performClick(); // takes the inline text along
		IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
		// The post screen is started for a result with request code 2, and the inline text goes
		// with it, so the box is empty.
		assertEquals(2, open.requestCode);
		assertEquals("", box.getText().toString());
		TwitterPost post = post(open.intent);
		TextView user = (TextView) post.findViewById(R.id.post_user);
		// The post screen defaults to alice, the main account, and row 0 of the account dialog
		// switches it to bob.
		assertEquals("Tweet By alice", user.getText().toString());
		user.performClick();
		find(dialog(), ListView.class).performItemClick(null, 0, 0);
		assertEquals("Tweet By bob", user.getText().toString());

		post.findViewById(R.id.post_rtag).performClick();
		answer("#rtag");
		EditText et = field(post);
		// The dialog's answer is appended after a space, and the box text already ended in one,
		// hence two spaces.
		assertEquals("hello  #rtag", et.getText().toString());
		et.getText().insert(6, URL);
		// The URL's 48 characters count as 20, so the counter is 140 - length + 28. E.g. "hello "
		// (6) + URL (48) + " #rtag" (6) = 60 gives 108.
		assertEquals("" + (140 - et.length() + 28), ((TextView) post.findViewById(R.id.post_count)).getText());
		send(post, "");
		// Every non-digit is stripped from the toast to get the points.
		int points = Integer.parseInt(ShadowToast.getTextOfLatestToast().replaceAll("\\D", ""));
		assertTrue(points >= 128 - 64 && points <= 128 + 64); // Biyooooon.TWEET
		// The URL is posted as a t.co link, and the -1 reply id means the tweet is not a reply.
		assertTrue(tweets("bob").matches("hello http://t\\.co/\\w+ #rtag -1\n"));
		assertTrue(AppHost.waitFor(() -> shown(main).contains("hello http")));
		// Returning RESULT_OK puts the rtag back into the inline box for the next tweet.
		shadowOf(main).receiveResult(open.intent, Activity.RESULT_OK, null);
		assertEquals(" #rtag", box.getText().toString());

		post = post(open.intent);
		field(post).setText("");
		post.findViewById(R.id.post_send).performClick(); // an empty tweet is not sent
		AppHost.idle();
		assertFalse(post.isFinishing());
	}

	@Test
	public void replyQuoteUrlQuoteCopyAndDirectMessage() throws Exception {
		Twitter bob = TwitterStandIn.twitter("bob");
		TwitterStandIn.twitter("alice").createFriendship("bob");
		bob.createFriendship("alice");
		long id = bob.updateStatus("hi @alice from bob").getId();
		Activity main = AppHost.signIn("alice").get();
		assertTrue(AppHost.waitFor(() -> shown(main).contains("hi @alice from bob")));

		Intent reply = ctrl(main, KeyEvent.KEYCODE_I);
		assertEquals("@bob ", reply.getStringExtra("TEXT"));
		send(post(reply), "thanks");
		Intent quote = ctrl(main, KeyEvent.KEYCODE_Q);
		assertEquals(" RT @bob: hi @alice from bob", quote.getStringExtra("TEXT"));
		send(post(quote), "nice");
		// Newest first: the quote and the reply both carry bob's tweet id as their reply id.
		assertTrue(tweets("alice").contains("nice RT @bob: hi @alice from bob " + id + "\n@bob thanks " + id + "\n"));
		Intent url = ctrl(main, KeyEvent.KEYCODE_U);
		assertEquals(" https://twitter.com/bob/status/" + id, url.getStringExtra("TEXT"));
		assertEquals(id, url.getLongExtra("REPLYID", -1));
		// Ctrl+C gives the tweet text with "@alice" turned into "@bob".
		assertEquals("hi @bob from bob", ctrl(main, KeyEvent.KEYCODE_C).getStringExtra("TEXT"));
		assertEquals(null, ctrl(main, KeyEvent.KEYCODE_M).getStringExtra("TEXT"));

		prefs().putBoolean("checkbox_ExReply_value", true).commit();
		assertEquals(null, ctrl(main, KeyEvent.KEYCODE_I));
		EditText box = (EditText) main.findViewById(R.id.Maina_editText_ex);
		assertEquals("@bob ", box.getText().toString());
		box.append("again");
		main.findViewById(R.id.Maina_button_ex).performClick();
		assertTrue(AppHost.waitFor(() -> tweets("alice").startsWith("@bob again " + id)));
		box.clearFocus();
		ctrl(main, KeyEvent.KEYCODE_E);
		assertTrue(box.isFocused());

		SetPost.setDM(main, "bob", TwitterHolder.getInstance(main).twitterArray.getDefaultUserId());
		// setDM opens the post screen for a direct message to bob from the default account.
		TwitterPost dm = post(AppHost.next(main));
		assertEquals("DM To @bob By alice", ((TextView) dm.findViewById(R.id.post_user)).getText().toString());
		send(dm, "psst");
		twitter4j.DirectMessage got = bob.getDirectMessages().get(0);
		assertEquals("alice: psst", got.getSenderScreenName() + ": " + got.getText());
	}

	@Test
	public void inlineBoxPostsFromAllSelectedOrChosenAccountsAndRetriesWithTheSub() throws Exception {
		AppHost.signIn("alice");
		PreferenceScreen tweet = Robolectric.buildActivity(TweetSettings.class).setup().get().getPreferenceScreen();
		// The "two new lines" option lets a text ending in two newlines post itself, as used with
		// "by enter".
		for (int i = 0; i < tweet.getPreferenceCount(); i++)
			if (tweet.getPreference(i).getTitle().toString().contains("two new lines"))
				((CheckBoxPreference) tweet.getPreference(i)).setChecked(true);
		Activity main = null;
		for (String n : new String[] { "bob", "carol", "dave", "erin", "frank" })
			main = AppHost.addAccount(n).get(); // each goes in front: frank erin dave carol bob alice(main)
		EditText box = (EditText) main.findViewById(R.id.Maina_editText_ex);
		TextView bt = (TextView) main.findViewById(R.id.Maina_button_ex);
		bt.performLongClick();
		assertTrue(box.length() > 0); // on an empty box: a generated text
		box.setText("all " + URL);
		// The button shows the remaining count; the URL counts 28 less, as in the post screen.
		assertEquals("Tweet\n(" + (140 - box.length() + 28) + ")", bt.getText().toString());
		bt.performLongClick();
		dialog().getButton(BUTTON_POSITIVE).performClick(); // AllAccounts: five at once, one queued
		assertTrue(AppHost.waitFor(() -> box.length() == 0));
		for (String n : new String[] { "alice", "bob", "carol", "dave", "erin", "frank" })
			assertTrue(n, tweets(n).startsWith("all http"));

		main.findViewById(R.id.imageButton_myspace).performClick();
		AlertDialog picker = dialog();
		AppHost.idle(); // laid out, so the left quarter has a width
		ListView accounts = find(picker, ListView.class);
		// Each touch lands at x = 1, in the left quarter of the list, before the item click.
		for (int i : new int[] { 1, 2 }) { // left taps select erin and dave
			accounts.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
			accounts.performItemClick(null, i, 0);
		}
		picker.dismiss();
		box.setText("just us");
		bt.performLongClick();
		dialog().getButton(BUTTON_NEGATIVE).performClick(); // SelectAccounts
		assertTrue(AppHost.waitFor(() -> box.length() == 0));
		assertTrue(tweets("erin").startsWith("just us") && tweets("dave").startsWith("just us"));
		assertFalse(tweets("frank").contains("just us"));

		main.findViewById(R.id.Mania_imageButton_user).performClick(); // the one after the main account
		assertEquals("@frank", ShadowToast.getTextOfLatestToast());
		// No button is pressed: the two trailing newlines send it.
		box.setText("by enter\n\n");
		assertTrue(AppHost.waitFor(() -> tweets("frank").startsWith("by enter")));

		prefs().putBoolean("checkbox_tweetdialog_value", true).commit();
		// With checkbox_tweetdialog_value on, sending asks for confirmation; the long press first
		// picks carol from the accounts list.
		main.findViewById(R.id.Mania_imageButton_user).performLongClick();
		find(dialog(), ListView.class).performItemClick(null, 3, 0); // carol
		AppHost.waitFor(() -> box.length() == 0);
		box.setText("confirmed");
		bt.performClick();
		dialog().getButton(BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.waitFor(() -> tweets("carol").startsWith("confirmed")));

		Activity screen = Robolectric.buildActivity(DragnDropAccountActivity.class).setup().get();
		((ListView) screen.findViewById(R.id.account_list)).performItemClick(null, 5, 0);
		dialog().getListView().performItemClick(null, 3, 0); // Sub account
		AppHost.idle();
		assertTrue(shown(screen).contains("@alice (Main) (Sub)"));
		TwitterStandIn.setUpdateLimit(2); // carol has posted two, alice one
		box.setText("limited");
		bt.performClick();
		dialog().getButton(BUTTON_POSITIVE).performClick();
		// carol is over the limit, so the tweet goes out from alice, the sub account, after a
		// rate-limit toast.
		assertTrue(AppHost.waitFor(() -> box.length() == 0));
		assertTrue(tweets("alice").startsWith("limited"));
		assertTrue(ShadowToast.showedToast("Rate limit\u2261(\u3000\u03b5X)"));
		assertFalse(tweets("carol").contains("limited"));

		// Auto-change off and back from another screen: the dialog names the main account.
		prefs().putBoolean("checkbox_accountselect_value", false).commit();
		main.findViewById(R.id.Main_imageButton_Search).performClick();
		// Coming back cancelled from the search screen is the "other screen" case in the comment
		// above.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		box.setText("asked");
		bt.performClick();
		assertTrue(shadowOf(dialog()).getMessage().toString().endsWith("User : alice\nasked"));
		dialog().getButton(BUTTON_NEGATIVE).performClick();
	}

	@Test
	public void cameraKeyPostsThePictureThroughUpdateWithMedia() throws Exception {
		Activity main = AppHost.signIn("alice").get();
		prefs().putString("media_list_preference", "TWITTER").commit();
		// With media set to TWITTER, the camera key opens the post screen, which starts an image
		// capture for a result.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
		TwitterPost post = post(AppHost.next(main));
		IntentForResult camera = shadowOf(post).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		shadowOf(post).receiveResult(camera.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888)));
		assertEquals(View.VISIBLE, post.findViewById(R.id.post_image).getVisibility());
		send(post, "shot");
		// The picture is sent with updateWithMedia, so the tweet has one media entity and a t.co
		// link.
		twitter4j.Status s = TwitterStandIn.twitter("zed").getUserTimeline("alice").get(0);
		assertTrue(s.getText().startsWith("shot http://t.co/"));
		assertEquals(1, s.getMediaEntities().length);
	}

	/** The device's geocoder, which Robolectric leaves empty: older ones give the country alone in line 0. */
	@Implements(Geocoder.class)
	public static class Places {
		/**
		 * Set by each test before use; entry i becomes address line i.
		 */
		static String[] lines;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			Address a = new Address(Locale.JAPAN);
			for (int i = 0; i < lines.length; i++)
				a.setAddressLine(i, lines[i]);
			return Collections.singletonList(a);
		}
	}

	@Test
	@Config(shadows = Places.class)
	public void withGpsTheTweetCarriesTheLocationAndShowsItsAddress() throws Exception {
		Places.lines = new String[] { "Japan", "Minato, Tokyo" };
		Activity main = AppHost.signIn("alice").get();
		prefs().putBoolean("checkbox_useGPS_value", true).commit();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(35.6586);
		here.setLongitude(139.7454);
		shadowOf((LocationManager) main.getSystemService(Activity.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		main.findViewById(R.id.imageButton_post).performClick();
		TwitterPost post = post(AppHost.next(main));
		TextView place = (TextView) post.findViewById(R.id.post_place);
		assertTrue(AppHost.waitFor(() -> place.getText().toString().equals("Minato, Tokyo")));
		Places.lines = new String[] { "Japan, Shibakoen, Minato, Tokyo" }; // as current geocoders give it
		shadowOf((LocationManager) main.getSystemService(Activity.LOCATION_SERVICE)).simulateLocation(here);
		// A single line is shown whole.
		assertTrue(AppHost.waitFor(() -> place.getText().toString().equals("Japan, Shibakoen, Minato, Tokyo")));
		send(post, "here");
		// The tweet carries the coordinates of the last known GPS fix.
		twitter4j.GeoLocation geo = TwitterStandIn.twitter("zed").getUserTimeline("alice").get(0).getGeoLocation();
		assertEquals(35.6586, geo.getLatitude(), 1e-9);
		assertEquals(139.7454, geo.getLongitude(), 1e-9);
	}

	@Test
	public void textEffectsTemplateAndEncryptionWithinLevelAndProGates() throws Exception {
		// Level 120 unlocks the effects used here.
		prefs().putInt("TwitterLevel", 120).commit();
		Biyooooon.setScreenName(null, -1, -1L); // left by an earlier test
		Twitter bob = TwitterStandIn.twitter("bob");
		TwitterStandIn.twitter("alice").createFriendship("bob");
		Activity main = AppHost.signIn("alice").get();
		long id = TwitterStandIn.twitter("alice").updateStatus("fav me").getId();
		assertTrue(AppHost.waitFor(() -> shown(main).contains("fav me")));
		bob.createFavorite(id); // the stream's favourite event names bob as the one to flick back
		assertTrue(AppHost.waitFor(() -> "bob".equals(Biyooooon.getTmpScreenName())));

		main.findViewById(R.id.imageButton_post).performClick();
		TwitterPost post = post(AppHost.next(main));
		EditText et = field(post);
		// A long press on the effect button asks for the template text.
		post.findViewById(R.id.post_finger).performLongClick();
		answer("100% thanks"); // the template, saved as "100% thanks(%d)"
		effect(post, 0);
		// Effect 0 puts "@bob " first and fills the template's %d with Biyooooon.getTmpNum().
		assertTrue(et.getText().toString().startsWith("@bob 100% thanks(" + Biyooooon.getTmpNum() + ")"));

		et.setText("meet at 7 in the park");
		effect(post, SetFingerAction.encr);
		assertNotEquals("meet at 7 in the park", et.getText().toString());
		// The encrypted text differs but keeps the 21 characters of the plain one, and decryption
		// restores it.
		assertEquals(21, et.length());
		effect(post, SetFingerAction.decr);
		assertEquals("meet at 7 in the park", et.getText().toString());
		effect(post, SetFingerAction.battery); // level 145
		effect(post, SetFingerAction.max); // Pro only
		assertEquals("meet at 7 in the park", et.getText().toString());
		// Neither the battery effect nor the Pro-only max effect changes the text; the last toast
		// is finger_4.
		assertEquals(post.getString(R.string.finger_4), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wakeUpAndShutDownTweetsWhenTheirSettingsAreOn() throws Exception {
		ActivityController<TwitterProjectActivity> first = AppHost.signIn("alice");
		prefs().putBoolean("checkbox_WakeUpTweet_value", true).putBoolean("checkbox_ShutDownTweet_value", true).commit();
		// Destroying the first activity posts the shut-down tweet, and setting up a new one posts
		// the wake-up tweet.
		first.pause().stop().destroy();
		assertTrue(AppHost.waitFor(() -> tweets("alice").startsWith("Good night! ")));
		Robolectric.buildActivity(TwitterProjectActivity.class).setup();
		assertTrue(AppHost.waitFor(() -> tweets("alice").startsWith("Good morning! ")));
	}

	/** A user's tweets, newest first: "text in_reply_to_status_id" a line. */
	private static String tweets(String name) {
		StringBuilder b = new StringBuilder();
		try {
			// The "zed" client can read any account's timeline. Checked exceptions become
			// AssertionError so callers need no throws clause.
			for (twitter4j.Status s : TwitterStandIn.twitter("zed").getUserTimeline(name))
				b.append(s.getText()).append(' ').append(s.getInReplyToStatusId()).append('\n');
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return b.toString();
	}

	private static SharedPreferences.Editor prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
	}

	private static String shown(Activity a) {
		return AppHost.texts(a.getWindow().getDecorView());
	}

	private static TwitterPost post(Intent open) {
		// Runs TwitterPost through create, start and resume with the given intent.
		return Robolectric.buildActivity(TwitterPost.class, open).setup().get();
	}

	private static EditText field(Activity post) {
		return (EditText) post.findViewById(R.id.editText_tweet);
	}

	/** Types at the cursor and sends. */
	private static void send(TwitterPost post, String typed) {
		// A finished post screen is the sign that the tweet was sent; the wait fails otherwise.
		field(post).getText().insert(field(post).getSelectionStart(), typed);
		post.findViewById(R.id.post_send).performClick();
		assertTrue(AppHost.waitFor(post::isFinishing));
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void answer(String text) {
		find(dialog(), EditText.class).setText(text);
		dialog().getButton(BUTTON_POSITIVE).performClick();
		AppHost.idle();
	}

	/** Picks the text effect with this id in the post screen's effect dialog. */
	private static void effect(Activity post, int id) {
		post.findViewById(R.id.post_finger).performClick();
		ListView rows = find(dialog(), ListView.class);
		// Rows are matched by DialogStatus.getColor(), which holds the effect id; every matching
		// row is clicked.
		for (int i = 0; i < rows.getCount(); i++)
			if (((DialogStatus) rows.getItemAtPosition(i)).getColor() == id)
				rows.performItemClick(null, i, 0);
		AppHost.idle();
	}

	/** Selects bob's tweet on every page and presses Ctrl+code; the Activity it started, or null. */
	private static Intent ctrl(Activity main, int code) {
		select(main.getWindow().getDecorView());
		// Both the Ctrl key and the shortcut carry Ctrl meta state, so the app sees the shortcut
		// as held with Ctrl.
		int meta = KeyEvent.META_CTRL_ON | KeyEvent.META_CTRL_LEFT_ON;
		main.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CTRL_LEFT, 0, meta));
		main.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 0, meta));
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * In every ListView of the tree the selection ends on the last row by bob, then all children
	 * are searched.
	 */
	private static void select(View v) {
		for (int i = 0; v instanceof ListView && i < ((ListView) v).getCount(); i++) {
			Object row = ((ListView) v).getItemAtPosition(i);
			if (row instanceof TwitterStatus && "bob".equals(((TwitterStatus) row).getScreenName()))
				((ListView) v).setSelection(i);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			select(((ViewGroup) v).getChildAt(i));
	}

	private static <T> T find(AlertDialog d, Class<T> type) {
		return find(d.getWindow().getDecorView(), type);
	}

	/**
	 * Depth-first, v itself first; returns the first view of the type, or null.
	 */
	private static <T> T find(View v, Class<T> type) {
		T found = type.isInstance(v) ? type.cast(v) : null;
		for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			found = find(((ViewGroup) v).getChildAt(i), type);
		return found;
	}
}
