package com.ObleVel.biyontterpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ObleVel.biyontterpro.Util.ToastService;
import com.ObleVel.biyontterpro.Util.ToastTweetService;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import twitter4j.RateLimitStatusEvent;
import twitter4j.RateLimitStatusListener;
import twitter4j.Twitter;
import twitterstandin.TwitterStandIn;

/** The host's part for tests and the start: stand-in, bound services, the browser, the looper. */
public final class AppHost {

	private AppHost() {
	}

	/** Starts the stand-in with no data and lets the app's services bind as on a device. */
	public static void begin() throws Exception {
		TwitterStandIn.start();
		TwitterStandIn.reset();
		Application app = RuntimeEnvironment.getApplication();
		for (Class<? extends android.app.Service> c : java.util.Arrays.asList(ToastService.class, ToastTweetService.class)) {
			android.app.Service s = Robolectric.buildService(c).create().get();
			Intent intent = new Intent().setClass(app, c);
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, c), s.onBind(intent));
		}
	}

	/** Runs the main looper (and its delayed posts) until done is true, at most 20 s. */
	public static boolean waitFor(BooleanSupplier done) {
		return waitFor(done, AppHost::idle);
	}

	/** Takes steps of the main looper until done is true, at most 20 s. */
	public static boolean waitFor(BooleanSupplier done, Runnable step) {
		long limit = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > limit)
				return false;
			step.run();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return true;
	}

	/** Runs the main looper for about ms of real time. */
	public static void settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Waits for the next Activity that a started. */
	public static Intent next(Activity a) {
		Intent[] found = new Intent[1];
		waitFor(() -> (found[0] = shadowOf(a).getNextStartedActivity()) != null);
		return found[0];
	}

	/** Every text that the views under v show, one per line. */
	public static String texts(View v) {
		StringBuilder b = new StringBuilder();
		if (v instanceof TextView)
			b.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	/** The first view under v that shows text, or null. */
	public static TextView find(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
			return (TextView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = find(((ViewGroup) v).getChildAt(i), text);
				if (t != null)
					return t;
			}
		return null;
	}

	/**
	 * The first start: the main screen sends the user to the accounts screen and TwitterOauth; the
	 * host plays the browser for screenName and hands the callback back. Returns the main screen
	 * that comes back.
	 */
	public static ActivityController<TwitterProjectActivity> signIn(String screenName) throws Exception {
		Activity first = Robolectric.buildActivity(TwitterProjectActivity.class).setup().get();
		Activity accounts = Robolectric.buildActivity(DragnDropAccountActivity.class, next(first)).setup().get();
		ActivityController<TwitterOauth> oauth = Robolectric.buildActivity(TwitterOauth.class, next(accounts)).setup();
		String callback = TwitterStandIn.browse(next(oauth.get()).getDataString(), screenName);
		oauth.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)));
		Activity added = Robolectric.buildActivity(DragnDropAccountActivity.class, next(oauth.get())).setup().get();
		return Robolectric.buildActivity(TwitterProjectActivity.class, next(added)).setup();
	}

	/** Adds an account through the accounts screen; the main screen it opens. */
	public static ActivityController<TwitterProjectActivity> addAccount(String name) throws Exception {
		Activity screen = Robolectric.buildActivity(DragnDropAccountActivity.class).setup().get();
		screen.findViewById(R.id.account_add).performClick();
		ActivityController<TwitterOauth> oauth = Robolectric.buildActivity(TwitterOauth.class, next(screen)).setup();
		String url = next(oauth.get()).getDataString();
		oauth.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(TwitterStandIn.browse(url, name))));
		Activity added = Robolectric.buildActivity(DragnDropAccountActivity.class, next(oauth.get())).setup().get();
		return Robolectric.buildActivity(TwitterProjectActivity.class, next(added)).setup();
	}

	/** The threads that the app's requests through t run on, as they come. */
	public static List<Thread> requestThreads(Twitter t) {
		List<Thread> threads = new CopyOnWriteArrayList<>();
		t.addRateLimitStatusListener(new RateLimitStatusListener() {
			@Override
			public void onRateLimitStatus(RateLimitStatusEvent e) {
				threads.add(Thread.currentThread());
			}

			@Override
			public void onRateLimitReached(RateLimitStatusEvent e) {
			}
		});
		return threads;
	}

	/** A page for the saved page list, read by the account userId, that loads when built. */
	public static ListStatus page(int mode, String name, long userId) {
		ListStatus l = new ListStatus();
		l.setMode(mode);
		l.name = name;
		l.userId = userId;
		l.setAutoLoading(true);
		return l;
	}
}
