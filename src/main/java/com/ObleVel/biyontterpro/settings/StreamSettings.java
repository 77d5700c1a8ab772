package com.ObleVel.biyontterpro.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.ObleVel.biyontterpro.R;
import com.ObleVel.biyontterpro.TwitterHolder;

/**
 * Settings screen for the stream preferences, with static getters for its values. The getters read
 * the default shared preferences directly, so they work without this activity being open. Number
 * settings are strings parsed with Integer.parseInt, and a value above 2147483647 or containing
 * non-digits throws NumberFormatException.
 */
public final class StreamSettings extends PreferenceActivity {

	/** The activity. */
	private Activity activity = this;

	/**
	 * addPreferencesFromResource on PreferenceActivity is deprecated, and this annotation only
	 * silences that warning.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		final TwitterHolder holder = TwitterHolder.getInstance(activity);

		// The theme is applied before super.onCreate so the views the activity builds pick it up.
		// Setting it later would leave the first layout in the previous theme.
		holder.setTheme(activity, false);
		super.onCreate(savedInstanceState);
		// The keys declared in this XML must match the strings the getters below read, or the
		// screen writes values that no getter sees.
		addPreferencesFromResource(R.xml.pref_stream);
	}

	/**
	 * Notification or not. of fav
	 *
	 * @param con context
	 * @return the notifitionPost
	 */
	public static boolean isNotifition_Favorite(final Context con){
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(con);
		return pref.getBoolean("checkbox_fav_notifition_value", true);
	}
	/**
	 * Notification or not. of rt
	 *
	 * @param con context
	 * @return the notifitionPost
	 */
	public static boolean isNotifition_Retweet(final Context con){
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(con);
		return pref.getBoolean("checkbox_rt_notifition_value", true);
	}
	/**
	 * Notification or not. of reply
	 *
	 * @param con context
	 * @return the notifitionPost
	 */
	public static boolean isNotifition_Reply(final Context con){
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(con);
		return pref.getBoolean("checkbox_reply_notifition_value", true);
	}
	/**
	 * Notification or not. of follow
	 *
	 * @param con context
	 * @return the notifitionPost
	 */
	public static boolean isNotifition_Follow(final Context con){
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(con);
		return pref.getBoolean("checkbox_follow_notifition_value", true);
	}
	/**
	 * Notification or not. of dm
	 *
	 * @param con context
	 * @return the notifitionPost
	 */
	public static boolean isNotifition_DirectMessage(final Context con){
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(con);
		return pref.getBoolean("checkbox_dm_notifition_value", true);
	}
	/**
	 * Is stream settings enable value.
	 *
	 * @param con context
	 * @return true, if the stream settings are enabled
	 */
	public static boolean isStreamSettingsEnabled(final Context con) {
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(con);
		return pref.getBoolean("checkbox_stream_setting_enabled", false);
	}

	/**
	 * Gets the Connect Timeout Num.
	 *
	 * @param con context
	 * @return the CONNECTIONTIMEOUT_Num
	 */
	public static int getConnectionTimeout(final Context con) {
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(con);
		return Integer.parseInt(pref.getString("CONNECTIONTIMEOUT_list_num", "40000"));
	}

	/**
	 * Gets the timeout num.
	 *
	 * @param con context
	 * @return the TIMEOUT_Num
	 */
	public static int getTimeout(final Context con) {
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(con);
		return Integer.parseInt(pref.getString("TIMEOUT_list_num", "500000"));
	}

	/**
	 * Gets the retry num.
	 *
	 * @param con context
	 * @return the RETRY_Num
	 */
	public static int getRetryNum(final Context con) {
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(con);
		return Integer.parseInt(pref.getString("RETRY_list_num", "20"));
	}

	/**
	 * Gets the retry second.
	 *
	 * @param con context
	 * @return the RETRYSECOND_Num
	 */
	public static int getRetrySecond(final Context con) {
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(con);
		return Integer.parseInt(pref.getString("RETRYSECOND_list_num", "2"));
	}

	/**
	 * Gets the HTTP read time out.
	 *
	 * @param con context
	 * @return the HTTPREADTIMEOUT_Num
	 */
	public static int getHttpReadTimeout(final Context con) {
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(con);
		return Integer.parseInt(pref.getString("HTTPREADTIMEOUT_list_num", "240000"));
	}
}
