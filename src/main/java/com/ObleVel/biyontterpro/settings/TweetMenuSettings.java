/*
 * Shows the tweet menu preference screen from its XML resource after the holder has set the
 * activity's theme.
 */
package com.ObleVel.biyontterpro.settings;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.ObleVel.biyontterpro.R;
import com.ObleVel.biyontterpro.TwitterHolder;

/**
 * Create Timeline - Timeline Menu Settings ActivityClass.
 */
public final class TweetMenuSettings extends PreferenceActivity {

	/** The activity. */
	private Activity activity = this;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		final TwitterHolder holder = TwitterHolder.getInstance(activity);

		// The order matters: setTheme comes first, then super.onCreate, then the preferences are
		// loaded once the activity exists.
		holder.setTheme(activity, false);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_tweetmenu);
	}
}
