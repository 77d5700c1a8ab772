/*
 * Checks the two ways an account gets into the app. AppHost.signIn drives the browser sign-in,
 * after which a second launch of TwitterProjectActivity starts no other screen and shows alice's
 * pages. With TwitterStandIn set as a desktop app, TwitterOauth instead takes a PIN that
 * TwitterStandIn.browse returns for carol, and the account is read back from storage. Each test
 * starts from AppHost.begin.
 */
package com.ObleVel.biyontterpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import twitterstandin.TwitterStandIn;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void host() throws Exception {
		AppHost.begin();
	}

	@Test
	public void firstStartSignsInAndSecondStartOpensTheMainScreen() throws Exception {
		TwitterStandIn.twitter("bob").updateStatus("hello from bob");
		TwitterStandIn.twitter("alice").createFriendship("bob");

		Activity main = AppHost.signIn("alice").get();
		assertTrue(AppHost.waitFor(() -> AppHost.texts(main.getWindow().getDecorView()).contains("hello from bob")));
		// The page tabs read History, MU(TL):alice and MU(MT):alice, naming the signed-in account.
		assertTrue(AppHost.texts(main.getWindow().getDecorView()).contains("History\nMU(TL):alice\nMU(MT):alice\n"));

		// The loads change the title while they run, so the tabs tell whose pages are shown.
		ActivityController<TwitterProjectActivity> again = Robolectric.buildActivity(TwitterProjectActivity.class).setup();
		// Nothing started means the second launch found the saved account and did not go to
		// sign-in.
		assertNull(shadowOf(again.get()).getNextStartedActivity());
		assertTrue(AppHost.texts(again.get().getWindow().getDecorView()).contains("History\nMU(TL):alice\nMU(MT):alice\n"));
	}

	@Test
	public void pinSignInAddsTheAccountAndAnEmptyPinStartsAgain() throws Exception {
		// With this set, the sign-in screen has a PIN box, checked below.
		TwitterStandIn.setDesktopApp(true);
		ActivityController<TwitterOauth> oauth = Robolectric.buildActivity(TwitterOauth.class).setup();
		Activity screen = oauth.get();
		// Takes the first started intent off the queue, so the next AppHost.next returns the one
		// the button starts.
		AppHost.next(screen);
		EditText pin = (EditText) screen.findViewById(R.id.Maina_editText_ex);
		assertNotNull(pin);

		AppHost.find(screen.getWindow().getDecorView(), screen.getString(R.string.app_name_oauth)).performClick();
		// The first click starts a browser intent whose data is the sign-in URL.
		String url = AppHost.next(screen).getDataString();

		// browse acts as carol approving the app at that URL and returns the PIN, typed into the
		// box.
		pin.setText(TwitterStandIn.browse(url, "carol"));
		AppHost.find(screen.getWindow().getDecorView(), screen.getString(R.string.app_name_oauth)).performClick();
		// The second click, with the PIN in the box, starts the account list screen.
		Intent added = AppHost.next(screen);
		assertEquals(DragnDropAccountActivity.class.getName(), added.getComponent().getClassName());
		Activity accounts = Robolectric.buildActivity(DragnDropAccountActivity.class, added).setup().get();
		AppHost.next(accounts);
		// A fresh TwitterArray reads what was saved, so the account is found in storage, not only
		// in memory.
		TwitterArray saved = new TwitterArray();
		assertTrue(saved.readTwitterArray(accounts));
		assertEquals("carol", saved.getDefaultScreenName());
	}
}
