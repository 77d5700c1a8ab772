/*
 * Robolectric tests of the images in timeline rows: profile icons with their memory and SQLite
 * caching, user colour labels kept across restarts, and the picture dialog with its turn, save,
 * link and rotate controls. Helpers find a row through its text, then read the row's icon bitmap
 * or label colour. restart() destroys the main screen and empties the static in-memory caches, so
 * a new start only has stored data. Menus and dialogs appear asynchronously, so showing() polls
 * the shown dialogs until one contains a given text.
 */
package com.ObleVel.biyontterpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ObleVel.biyontterpro.Util.ImageCache;
import com.ObleVel.biyontterpro.Util.ImageDatabaseAdapter;
import com.ObleVel.biyontterpro.Util.MediaImageCache;
import com.ObleVel.biyontterpro.Util.UserColorCache;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitterstandin.TwitterStandIn;

/** Issue 4: icons and pictures of the rows, their caches, user colour labels, the image dialog. */
@RunWith(RobolectricTestRunner.class)
public class ImagesTest {

	@Before
	public void host() throws Exception {
		AppHost.begin();
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		// a new process: the image database that an earlier test's app left open is closed
		ImageDatabaseAdapter.getSingleton(RuntimeEnvironment.getApplication()).Close();
	}

	/** The row (a list child) that shows a text starting with start, or null. */
	static View row(Activity a, String start) {
		// The window's text is scanned line by line, and the first line that starts with start
		// picks the view. Parents are then climbed until the list's direct child, the row. The
		// result is null when no line matches.
		View v = null;
		for (String line : AppHost.texts(a.getWindow().getDecorView()).split("\n"))
			if (v == null && line.startsWith(start))
				v = AppHost.find(a.getWindow().getDecorView(), line);
		while (v != null && !(v.getParent() instanceof ListView))
			v = (View) v.getParent();
		return v;
	}

	static Bitmap icon(Activity a, String text) {
		View r = row(a, text);
		// The result is null when no row matches or when the icon is not a BitmapDrawable.
		Drawable d = r == null ? null : ((ImageView) r.findViewById(R.id.icon)).getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	/** Ends the main screen and what the process keeps in memory; a new start follows. */
	static ActivityController<TwitterProjectActivity> restart(ActivityController<TwitterProjectActivity> c) throws Exception {
		// The cache fields are static and outlive the destroyed activity, so they are emptied by
		// reflection to make the next start load icons again.
		c.pause().stop().destroy();
		for (Class<?> k : new Class<?>[] { ImageCache.class, MediaImageCache.class }) {
			Field f = k.getDeclaredField("cache");
			f.setAccessible(true);
			((LruCache<?, ?>) f.get(null)).evictAll();
		}
		// Replacing the static colour map with an empty one means label colours can only come back
		// from storage.
		Field f = UserColorCache.class.getDeclaredField("colors");
		f.setAccessible(true);
		f.set(null, new HashMap<Long, Integer>());
		return Robolectric.buildActivity(TwitterProjectActivity.class).setup();
	}

	/** True when the rows that show the texts show the icon the cache keeps for url. */
	static boolean iconsShown(Activity a, String url, String... texts) {
		// The bitmaps are compared by identity, so each row must show the very object the cache
		// holds. A null cache entry fails at once.
		Bitmap b = ImageCache.getImage(url);
		for (String t : texts)
			if (b == null || icon(a, t) != b)
				return false;
		return true;
	}

	@Test
	public void anIconIsFetchedOnceAndKeptForTheCacheTime() throws Exception {
		Twitter bob = TwitterStandIn.twitter("bob");
		bob.updateStatus("one from bob");
		bob.updateStatus("two from bob");
		String url = bob.verifyCredentials().getBiggerProfileImageURLHttps();
		Twitter alice = TwitterStandIn.twitter("alice");
		alice.createFriendship("bob");
		ActivityController<TwitterProjectActivity> c = AppHost.signIn("alice");
		// Both rows share one icon URL, so a served count of 1 shows that a single download fed
		// them both.
		assertTrue(AppHost.waitFor(() -> iconsShown(c.get(), url, "one from bob", "two from bob")));
		// the account button shows the signed-in account's icon
		String mine = alice.verifyCredentials().getBiggerProfileImageURLHttps();
		assertTrue(AppHost.waitFor(() -> ImageCache.getImage(mine) != null
				&& ((BitmapDrawable) ((ImageView) c.get().findViewById(R.id.imageButton_myspace)).getDrawable()).getBitmap() == ImageCache.getImage(mine)));
		assertEquals(1, TwitterStandIn.served(url));

		// a new start takes it from the SQLite cache
		ActivityController<TwitterProjectActivity> c2 = restart(c);
		// The memory caches are empty after the restart, yet served stays 1, so the icon came from
		// the SQLite cache.
		assertTrue(AppHost.waitFor(() -> iconsShown(c2.get(), url, "one from bob", "two from bob")));
		assertEquals(1, TwitterStandIn.served(url));

		// past the cache time it is fetched again
		PreferenceManager.getDefaultSharedPreferences(c2.get()).edit().putString("checkbox_getImagecache_time_value", "0").commit();
		ActivityController<TwitterProjectActivity> c3 = restart(c2);
		assertTrue(AppHost.waitFor(() -> iconsShown(c3.get(), url, "one from bob", "two from bob")));
		assertEquals(2, TwitterStandIn.served(url));
	}

	static int label(Activity a, String text) {
		Drawable d = row(a, text).findViewById(R.id.textView_Line2).getBackground();
		// Anything other than a plain colour gives 0, which equals Color.TRANSPARENT.
		return d instanceof ColorDrawable ? ((ColorDrawable) d).getColor() : 0;
	}

	/** The last shown dialog, still showing, that shows text (the first start's welcome may come between). */
	static Dialog showing(String text) {
		// A one-element array lets the lambda store its match. The loop keeps the last matching
		// dialog that is still showing, so a later dialog wins over an earlier one with the same
		// text.
		Dialog[] found = new Dialog[1];
		assertTrue(AppHost.waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d.isShowing() && AppHost.texts(d.getWindow().getDecorView()).contains(text))
					found[0] = d;
			return found[0] != null;
		}));
		return found[0];
	}

	/** Opens the tweet menu of the row, its colour label row, and picks the colour at position. */
	static void pickLabel(Activity a, String text, int position) {
		// Tapping the row's text opens the tweet menu. Its ColorLabel row then opens the colour
		// list, which is found as the parent of its "Red" entry.
		UsersTest.tap(a.getWindow().getDecorView(), text);
		UsersTest.tap(showing("ColorLabel").getWindow().getDecorView(), "ColorLabel");
		ListView colours = (ListView) AppHost.find(showing("Red").getWindow().getDecorView(), "Red").getParent();
		// A negative position picks the last colour entry, which the test uses to clear the label
		// to Color.TRANSPARENT.
		colours.performItemClick(null, position < 0 ? colours.getCount() - 1 : position, 0);
		AppHost.idle();
	}

	@Test
	public void aColourLabelIsKeptAcrossARestartAndNoneTakesItAway() throws Exception {
		TwitterStandIn.twitter("bob").updateStatus("one from bob");
		TwitterStandIn.twitter("alice").createFriendship("bob");
		ActivityController<TwitterProjectActivity> c = AppHost.signIn("alice");
		assertTrue(AppHost.waitFor(() -> row(c.get(), "one from bob") != null));
		// Position 0 gives Color.RED, and the toast confirms that the label was set.
		pickLabel(c.get(), "one from bob", 0);
		assertEquals("Set\u2261(\u3000\u03b5:)", ShadowToast.getTextOfLatestToast());
		assertEquals(Color.RED, label(c.get(), "one from bob"));

		ActivityController<TwitterProjectActivity> c2 = restart(c);
		assertTrue(AppHost.waitFor(() -> row(c2.get(), "one from bob") != null));
		assertEquals(Color.RED, label(c2.get(), "one from bob"));
		// Picking the last entry removes the label, and the removal also holds after the next
		// restart.
		pickLabel(c2.get(), "one from bob", -1);
		assertEquals(Color.TRANSPARENT, label(c2.get(), "one from bob"));
		ActivityController<TwitterProjectActivity> c3 = restart(c2);
		assertTrue(AppHost.waitFor(() -> row(c3.get(), "one from bob") != null));
		assertEquals(Color.TRANSPARENT, label(c3.get(), "one from bob"));
	}

	@Test
	public void aTweetsPictureOpensTurnsAndIsSaved() throws Exception {
		// The one-byte file only attaches media to the status. The thumbnail size checked below
		// does not come from its content.
		File picture = File.createTempFile("pic", ".png");
		Files.write(picture.toPath(), new byte[] { 1 });
		TwitterStandIn.twitter("bob").updateStatus(new StatusUpdate("a picture").media(picture));
		TwitterStandIn.twitter("alice").createFriendship("bob");
		Activity main = AppHost.signIn("alice").get();
		assertTrue(AppHost.waitFor(() -> row(main, "a picture") != null));
		ViewGroup tweet = (ViewGroup) row(main, "a picture").findViewById(R.id.linearLayout_tweet);
		// The thumbnail is the first child of the last child of the tweet layout.
		ImageView thumb = (ImageView) ((ViewGroup) tweet.getChildAt(tweet.getChildCount() - 1)).getChildAt(0);
		// the stand-in's picture is 160 x 120, the placeholder 48 x 48
		assertTrue(AppHost.waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 160));
		Dialog d = open(thumb);
		// The saved 160 x 120 picture has a ratio of 4/3. After PicDialog_Right turns it, the
		// saved file is 120 x 160, a ratio of 3/4.
		assertEquals(4f / 3, saved(d), 0.01f);
		d.findViewById(R.id.PicDialog_Right).performClick();
		assertEquals(3f / 4, saved(d), 0.01f);
		d.findViewById(R.id.PicDialog_url).performClick();
		// The url button starts an intent whose data is the tweet's photo page. The status id is
		// matched by \d+.
		assertTrue(AppHost.next(main).getDataString().matches("http://twitter.com/bob/status/\\d+/photo/1"));

		// turning by two fingers is switched on and stays on for the next picture
		TextView hint = (TextView) d.findViewById(R.id.PicDialog_textView);
		// The hint ends with the off marker until PicDialog_Rotate is pressed. The setting is
		// kept, so the next dialog shows the on marker.
		assertTrue(hint.getText().toString().endsWith("(\u56de\u8ee2Off)"));
		d.findViewById(R.id.PicDialog_Rotate).performClick();
		assertEquals("Rotate On\u2261(\u3000\u03b5:)", ShadowToast.getTextOfLatestToast());
		d.dismiss();
		hint = (TextView) open(thumb).findViewById(R.id.PicDialog_textView);
		assertTrue(hint.getText().toString().endsWith("(\u56de\u8ee2On)"));
	}

	/** Taps the thumbnail and gives the image dialog that opens. */
	static Dialog open(ImageView thumb) {
		thumb.performClick();
		// The image dialog is recognised by a fixed text it shows.
		return showing("\u30d4\u30f3\u30c1");
	}

	/** Saves the dialog's picture and gives the saved file's width / height. */
	static float saved(Dialog d) throws Exception {
		// The pictures folder is emptied first, so the only file after saving is the new one,
		// files[0]. A missing folder is skipped.
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		for (File f : dir.exists() ? dir.listFiles() : new File[0])
			f.delete();
		d.findViewById(R.id.PicDialog_save).performClick();
		File[] files = dir.listFiles();
		assertEquals("Saved " + files[0].getPath(), ShadowToast.getTextOfLatestToast());
		BufferedImage b = ImageIO.read(files[0]);
		// The division is done in float: for example 160 / 120 gives about 1.333, which is
		// compared within 0.01.
		return (float) b.getWidth() / b.getHeight();
	}
}
