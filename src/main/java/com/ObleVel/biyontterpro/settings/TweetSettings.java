/*
 * Shows the tweet preference screen and keeps the media upload list's summary in step with its
 * value. The summary is filled from the stored value when the screen opens and is rewritten on
 * each change.
 */
package com.ObleVel.biyontterpro.settings;

import android.app.Activity;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.ObleVel.biyontterpro.R;
import com.ObleVel.biyontterpro.TwitterHolder;

/**
 * Create Timeline - Tweet Settings ActivityClass.
 */
public final class TweetSettings extends PreferenceActivity {

	/** The activity. */
	private Activity activity = this;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		final TwitterHolder holder = TwitterHolder.getInstance(activity);

		holder.setTheme(activity, false);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_tweet);

			final ListPreference pref = (ListPreference) findPreference("media_list_preference");
			// The value comes from the default shared preferences, the same store MySettings
			// reads, and "YFROG" is shown only when nothing has been saved yet.
			pref.setSummary("現在の選択："
					+ PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("media_list_preference",
							"YFROG"));
			pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(final Preference preference,
						final Object newValue) {
					preference.setSummary("現在の選択：" + newValue);
					// Returning true lets the preference save newValue; returning false would keep
					// the old value.
					return true;
				}
			});

	}
}
