/*
 * Adds one account through TwitterArray while the REST base URL points at a closed local port,
 * waits for the account file to appear, then reads that file with a new TwitterArray and checks
 * the token, secret and consumer key it gives back.
 */
package com.ObleVel.biyontterpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import twitter4j.auth.AccessToken;

@RunWith(RobolectricTestRunner.class)
public class TwitterArrayTest {

	@After
	public void tearDown() {
		// The base URL is a JVM-wide system property, so it is cleared after each test to keep the
		// closed port out of later tests.
		System.clearProperty("twitter4j.restBaseURL");
	}

	@Test
	public void addedAccountIsSavedAndReadByAFreshArray() throws Exception {
		// No server: the profile lookup fails at once and the account is saved without a name.
		System.setProperty("twitter4j.restBaseURL", "http://127.0.0.1:1/1.1/");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new TwitterArray().addAccessToken(new AccessToken("token-1", "secret-1"), activity, null, "ckey", "csecret");
		// The file is polled for up to 10 s rather than checked once. Each round drains the main
		// looper so that work posted to it can run; past the deadline the asserts below fail.
		long limit = System.currentTimeMillis() + 10000;
		while (!activity.getFileStreamPath("BiyontterSaveTwitterData.dat").exists() && System.currentTimeMillis() < limit) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}

		TwitterArray restored = new TwitterArray();
		assertTrue(restored.readTwitterArray(activity));
		assertEquals(1, restored.size());
		assertEquals(-1L, restored.getDefaultUserId());
		assertEquals("token-1", restored.getDefaultTwitter().getOAuthAccessToken().getToken());
		assertEquals("secret-1", restored.getDefaultTwitter().getOAuthAccessToken().getTokenSecret());
		assertEquals("ckey", restored.getDefaultTwitter().getConfiguration().getOAuthConsumerKey());
	}
}
