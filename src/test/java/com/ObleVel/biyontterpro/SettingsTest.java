/*
 * Walks alice's main screen into the settings hub (MenuList), opens the preference pages its rows
 * start, changes values and hands the hub's result back to the main screen as the system would,
 * then checks what the main screen did: a restart prompt, new text size, notifications, restored
 * accounts and experience. The helpers run in a fixed order: openSettings from the main screen,
 * openRow or all for each row, and leave last, because leave finishes the hub before its result is
 * read. Backup and restore are judged by their toasts and by the files found in STORAGE and in the
 * app's private files.
 */
package com.ObleVel.biyontterpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ObleVel.biyontterpro.Util.FileReadWrite;
import com.ObleVel.biyontterpro.licence.AboutActivity;
import com.ObleVel.biyontterpro.settings.MenuList;
import com.ObleVel.biyontterpro.settings.MySettings;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import twitterstandin.TwitterStandIn;

/**
 * Settings, backup and restore, About and the notification shortcuts. The app keeps its backup
 * folder in static fields (made when first loaded), which live as long as the JVM, while the host
 * gives every test another external storage: all tests of this class share one external storage,
 * as on a device.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * A fixed path under the JVM temp folder, so every test in this class points external storage
	 * at the same place.
	 */
	private static final File STORAGE = new File(System.getProperty("java.io.tmpdir"), "settings-test-storage");

	@Before
	public void host() throws Exception {
		// Reverse order puts children before their parents, so each folder is already empty when
		// File.delete reaches it; the folder is then made again empty.
		if (STORAGE.exists())
			Files.walk(STORAGE.toPath()).sorted(Comparator.reverseOrder()).map(p -> p.toFile()).forEach(File::delete);
		STORAGE.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
		AppHost.begin();
	}

	/** Opens Settings from the main screen's menu. */
	private static MenuList openSettings(Activity main) {
		// Menu item 12 must start the hub for a result with request code 11, which leave later
		// hands back.
		shadowOf(main).clickMenuItem(12);
		ShadowActivity.IntentForResult sent = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(11, sent.requestCode);
		// The hub is built from the exact intent the main screen sent.
		return Robolectric.buildActivity(MenuList.class, sent.intent).setup().get();
	}

	/** Clicks a row of the hub and builds the preference screen it starts. */
	@SuppressWarnings("unchecked")
	private static PreferenceActivity openRow(MenuList hub, int row) throws Exception {
		// Rows are positions in the hub's list; rows 0 to 4 start preference pages, and 5 and 6
		// open the backup and restore dialogs.
		shadowOf(hub.getListView()).performItemClick(row);
		Intent sent = AppHost.next(hub);
		// The class is read from the started intent, so a row that starts anything but a
		// PreferenceActivity fails the cast.
		return (PreferenceActivity) Robolectric.buildActivity(
				(Class<Activity>) Class.forName(sent.getComponent().getClassName()), sent).setup().get();
	}

	/** Leaves the hub and hands its result to the main screen; returns it. */
	private static Intent leave(MenuList hub, Activity main) {
		// finish runs before the result is read, so the code and intent read below are the ones in
		// place when the hub ends.
		hub.finish();
		Intent result = shadowOf(hub).getResultIntent();
		// Hands the hub's result code and intent to the main screen's onActivityResult, as the
		// system does when a started Activity ends.
		shadowOf(main).receiveResult(new Intent(main, MenuList.class), shadowOf(hub).getResultCode(), result);
		return result;
	}

	/** Clicks the hub's backup (5) or restore (6) row, then the dialog's "all" button. */
	private static void all(MenuList hub, int row) {
		shadowOf(hub.getListView()).performItemClick(row);
		// The dialog button is found by its label 全て.
		AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "全て").performClick();
	}

	private static boolean toasts(String... texts) {
		// True only when every given text was toasted since the last ShadowToast.reset; with no
		// texts at all it is true.
		return Arrays.stream(texts).allMatch(ShadowToast::showedToast);
	}

	private static TextView row(Activity main, String text) {
		// Gives null while no view shows that text, which the tests poll with waitFor.
		return AppHost.find(main.getWindow().getDecorView(), text);
	}

	@Test
	@SuppressWarnings("deprecation")
	public void fontSizeAndTapActionFollowTheSettings() throws Exception {
		long id = TwitterStandIn.twitter("bob").updateStatus("hello from bob").getId();
		TwitterStandIn.twitter("alice").createFriendship("bob");
		ActivityController<TwitterProjectActivity> c = AppHost.signIn("alice");
		Activity main = c.get();
		assertTrue(AppHost.waitFor(() -> row(main, "hello from bob") != null));
		// Rows start at text size 10 before any setting is changed.
		assertEquals(10f, row(main, "hello from bob").getTextSize(), 0f);

		MenuList hub = openSettings(main);
		// Key i must be on the page that row i starts, so the loop also checks the rows' order.
		String[] keys = { "HTTPREADTIMEOUT_list_num", "checkbox_retweethide_value", "media_list_preference",
				"list_longpaku_value", "tweetmenu_allrowheight_preference" };
		for (int i = 0; i < keys.length; i++) {
			PreferenceScreen screen = openRow(hub, i).getPreferenceScreen();
			assertNotNull(keys[i], screen.findPreference(keys[i]));
			// Number settings are picked from lists: the only free text is the Biyoon text.
			for (int j = 0; j < screen.getPreferenceCount(); j++)
				if (screen.getPreference(j) instanceof EditTextPreference)
					assertEquals("edittext_value", screen.getPreference(j).getKey());
		}
		((ListPreference) openRow(hub, 1).findPreference("fontsize_list_preference")).setValue("20");
		((ListPreference) openRow(hub, 3).findPreference("list_onecenter_value")).setValue("1");
		Intent result = leave(hub, main);
		// Each default is the opposite of the expected value, so a missing extra fails: only
		// ISRESTART is asked for after a font change.
		assertEquals("[true, false, false]", Arrays.toString(new boolean[] { result.getBooleanExtra("ISRESTART", false),
				result.getBooleanExtra("BACKGROUND", true), result.getBooleanExtra("ACCOUNT", true) }));
		assertEquals(main.getString(R.string.restartMessage),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// A tap on the middle of the row now favorites it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View item = row(main, "hello from bob");
		// Climbs from the text view to the row view whose parent is the ListView, the view
		// performItemClick takes.
		while (!(item.getParent() instanceof ListView))
			item = (View) item.getParent();
		ListView list = (ListView) item.getParent();
		list.performItemClick(item, list.getPositionForView(item), 0);
		// showStatus can throw while the favorite is on its way; an exception counts as not yet.
		assertTrue(AppHost.waitFor(() -> {
			try {
				return TwitterStandIn.twitter("bob").showStatus(id).getFavoriteCount() == 1;
			} catch (Exception e) {
				return false;
			}
		}));

		// Rows take the font size when the app starts again.
		c.pause().stop().destroy();
		// A new main screen built without the sign-in flow reads the saved account and settings.
		Activity again = Robolectric.buildActivity(TwitterProjectActivity.class).setup().get();
		assertTrue(AppHost.waitFor(() -> row(again, "hello from bob") != null));
		// 20 is the font value chosen above.
		assertEquals(20f, row(again, "hello from bob").getTextSize(), 0f);
	}

	@Test
	@SuppressWarnings("deprecation")
	public void exportAndImportBringBackSettingsPagesAndAccounts() throws Exception {
		Activity main = AppHost.signIn("alice").get();
		// The title names alice once the main screen has loaded.
		assertTrue(AppHost.waitFor(() -> main.getTitle().toString().equals("By alice:Home")));
		MenuList hub = openSettings(main);

		// Nothing exported yet: failure toasts, and the accounts stay.
		all(hub, 6);
		assertTrue(AppHost.waitFor(() -> toasts("Settings Failure!", "Account Failure!")));

		// The exported font is 14; it is set to 20 after the export so that 14 coming back proves
		// the restore.
		ListPreference font = (ListPreference) openRow(hub, 1).findPreference("fontsize_list_preference");
		font.setValue("14");
		// Clears earlier toasts, so toasts() sees only those of the export.
		ShadowToast.reset();
		all(hub, 5);
		assertTrue(AppHost.waitFor(() -> toasts("Exp Success!", "Settings Success!", "Account Success!")));
		// The accounts' tokens stay in the app's own storage, out of other apps' reach.
		assertEquals("[BiyooooonExpData.dat, ColumnList.dat, SettingBackup.dat, TweetItemList.dat]",
				Arrays.toString(Arrays.stream(new File(STORAGE, "TwitterBiyoon").list()).sorted().toArray()));
		// The token file is in the app's private files, not in STORAGE.
		assertTrue(main.getFileStreamPath("OauthBackup.dat").exists());

		// Experience comes back for an account the app has.
		int level = Biyooooon.getLevel();
		Biyooooon.setExpLevel(main, 5, level + 3);
		ShadowToast.reset();
		shadowOf(hub.getListView()).performItemClick(6);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.waitFor(() -> toasts("Exp Success!")));
		assertEquals(level, Biyooooon.getLevel());

		font.setValue("20");
		// Removes account 0 after the export; the restore below then refuses the experience while
		// bringing the account back.
		TwitterHolder.getInstance(main).twitterArray.removeTwitter(main, 0);
		ShadowToast.reset();
		all(hub, 6);
		// Experience is refused while its account is gone; settings and accounts come back.
		assertTrue(AppHost.waitFor(() -> toasts("Exp Falued≡(　εX)", "Settings Success!", "Account Success!")));
		Intent result = leave(hub, main);
		// Both defaults are false, so this passes only when the result asks for both.
		assertTrue(result.getBooleanExtra("ACCOUNT", false) && result.getBooleanExtra("BACKGROUND", false));
		// 14, the exported value, replaces the 20 set just before the restore.
		assertEquals(14, MySettings.isFontSize(main));
		// The restored accounts make alice the default account again.
		assertEquals("alice", TwitterHolder.getInstance(main).twitterArray.getDefaultScreenName());
		assertFalse(main.isFinishing());
		// Three saved pages come back, the number a fresh sign-in starts with.
		assertEquals(3, new FileReadWrite(main).userListRead().size());
	}

	@Test
	public void aboutShowsVersionAndLicencesAndClosesTheApp() throws Exception {
		Activity main = AppHost.signIn("alice").get();
		shadowOf(main).clickMenuItem(13);
		ShadowActivity.IntentForResult sent = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(12, sent.requestCode);
		Activity about = Robolectric.buildActivity(AboutActivity.class, sent.intent).setup().get();
		String shown = AppHost.texts(about.getWindow().getDecorView());
		// The whole screen text is the failure message, so a failing check prints what About
		// showed.
		assertTrue(shown, shown.startsWith("Biyontter Pro ver.1.0\n") && shown.contains("Twitter4J 3.0.6")
				&& shown.contains("Apache License"));

		// The button finishes About; its result, handed back, makes the main screen finish too.
		AppHost.find(about.getWindow().getDecorView(), "Close the app to restart it").performClick();
		assertTrue(about.isFinishing());
		shadowOf(main).receiveResult(sent.intent, shadowOf(about).getResultCode(), shadowOf(about).getResultIntent());
		assertTrue(main.isFinishing());
	}

	@Test
	public void notificationShortcutsFollowTheirSettingsAndOpenTheirScreens() throws Exception {
		Activity main = AppHost.signIn("alice").get();
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		MenuList hub = openSettings(main);
		((CheckBoxPreference) openRow(hub, 2).findPreference("checkbox_Notification_value")).setChecked(true);
		((CheckBoxPreference) openRow(hub, 1).findPreference("checkbox_NotificationTL_value")).setChecked(true);
		leave(hub, main);

		Map<String, Intent> opens = new HashMap<>();
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			// flags is compared with equals, so FLAG_NO_CLEAR must be the only flag set.
			assertEquals(Notification.FLAG_NO_CLEAR, n.flags);
			Intent i = shadowOf(n.contentIntent).getSavedIntent();
			// Keyed by short class name, so two notifications opening the same screen would
			// collapse into one key.
			opens.put(i.getComponent().getShortClassName(), i);
		}
		// Exactly two screens: one notification opens the post screen and one the main screen.
		assertEquals("[.TwitterPost, .TwitterProjectActivity]", opens.keySet().stream().sorted().toList().toString());
		Activity post = Robolectric.buildActivity(TwitterPost.class, opens.get(".TwitterPost")).setup().get();
		// The post screen opened from the notification tweets as the default account, alice.
		assertEquals("Tweet By alice", ((TextView) post.findViewById(R.id.post_user)).getText().toString());

		// Leaving Settings without a change keeps them and asks for nothing; turned off, they go.
		Intent result = leave(openSettings(main), main);
		assertFalse(result.getBooleanExtra("ISRESTART", true) || result.getBooleanExtra("BACKGROUND", true));
		// Both notifications are still shown after a visit that changes nothing.
		assertEquals(2, shadowOf(nm).size());
		hub = openSettings(main);
		((CheckBoxPreference) openRow(hub, 2).findPreference("checkbox_Notification_value")).setChecked(false);
		((CheckBoxPreference) openRow(hub, 1).findPreference("checkbox_NotificationTL_value")).setChecked(false);
		leave(hub, main);
		assertEquals(0, shadowOf(nm).size());
	}
}
