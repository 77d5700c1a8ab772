package com.ObleVel.biyontterpro.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import twitter4j.media.MediaProvider;

/**
 * Static accessors for the app's default shared preferences. Each getter looks the store up again
 * on every call, so a change made on a settings screen is seen at the next call. The second
 * argument of each get call is returned only while the key has never been written. A key must
 * always hold one value type, because reading a key that holds another type throws
 * ClassCastException. Numeric settings are kept as strings and parsed, so text that is not a
 * number throws NumberFormatException. Getters named with "is" also return ints, longs, strings
 * and a MediaProvider.
 */
public class MySettings {

	/**
	 * The second click shut down or not.
	 *
	 * @param con context
	 * @return the second click shut down
	 */
	public static boolean isTwiceClickShutDown(final Context con) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(con);

		return pref.getBoolean("checkbox_secondclick_end_value", true);
	}

	/**
	 * Is it auto shut down.
	 *
	 * @param con context
	 * @return the auto shut down
	 */
	public static boolean isAutoShutDown(final Context con) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(con);
		return pref.getBoolean("checkbox_timeShutDown_value", false);
	}

	/**
	 * Wake up tweet or not.
	 *
	 * @param con context
	 * @return the wake up tweet
	 */
	public static boolean isWakeUpTweet(final Context con) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(con);
		return pref.getBoolean("checkbox_WakeUpTweet_value", false);
	}

	/**
	 * Shut down tweet or not.
	 *
	 * @param con the con
	 * @return the shut down tweet
	 */
	public static boolean isShutDownTweet(final Context con) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(con);
		return pref.getBoolean("checkbox_ShutDownTweet_value", false);
	}

	/**
	 * Side button actions or not.
	 *
	 * @param con context
	 * @return the side button actions
	 */
	public static boolean isSideButtonActions(final Context con) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(con);

		return pref.getBoolean("checkbox_sidebutton_value", true);
	}

	/**
	 * Is theme white.
	 *
	 * @param con context
	 * @return the theme white
	 */
	public static boolean isTheme_white(final Context con) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(con);
		return pref.getBoolean("checkbox_theme_value", false);
	}

	/**
	 * Gets the image cache time.
	 *
	 * @param con context
	 * @return the image cache time
	 */
	public static long isImageCacheTime(final Context con) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(con);
		// The key starts with "checkbox_" but is read as a string, so it must be written as a
		// string or getString throws ClassCastException. Long.parseLong("84") gives 84, while text
		// such as "84.0" or " 84" throws NumberFormatException.
		return Long.parseLong(pref.getString("checkbox_getImagecache_time_value",
				"84"));
	}

	/**
	 * Notification or not.
	 *
	 * @param con context
	 * @return the notifition
	 */
	public static boolean isNotifitionPost(final Context con) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(con);
		return pref.getBoolean("checkbox_Notification_value", false);
	}

	/**
	 * Notification whether to display on the timeline or not.
	 *
	 * @param con context
	 * @return the notifition timeline
	 */
	public static boolean isNotifitionTimeline(final Context con) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(con);
		return pref.getBoolean("checkbox_NotificationTL_value", false);
	}

	/**
	 * Show popup in the timeline.
	 *
	 * @param con context
	 * @return the showpopup timeline
	 */
	public static boolean isShowPopupTimeline(final Context con) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(con);
		return pref.getBoolean("checkbox_showPopupTimeline_value", true);
	}

	/**
	 * back-end.
	 *
	 * @param con context
	 * @return the backend
	 */
	public static boolean isBackEnd(final Context con) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(con);
		return pref.getBoolean("checkbox_backend_value", false);
	}

	/**
	 * Is it all row heights.
	 *
	 * @param con context
	 * @return the alldialog row height
	 */
	public static int isAllDialogRowHeight(final Context con) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(con);
		// This uses the same default of 38 as isTweetMenuRowHeight but has its own key, so the two
		// heights are set separately.
		return Integer.parseInt(pref.getString("tweetmenu_allrowheight_preference",
				"38"));
	}

	/**
	 * Is it in a single thread.
	 *
	 * @param con context
	 * @return the thread num
	 */
	public static int isThreadNum(final Context con) {
		// This always returns 20. No preference is read and the context is unused, so changing the
		// count means changing this line.
		return 20;
	}

	/**
	 * Is it a non-display tweet.
	 *
	 * @param con context
	 * @return invisibly
	 */
	public static boolean isInvisibleTweet(final Context con) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(con);
		return pref.getBoolean("checkbox_invisible_value", true);

	}

	/**
	 * Main 2.
	 *
	 * @param con context
	 * @return true, if is main2
	 */
	public static boolean isMain2(final Context con) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(con);
		return pref.getBoolean("checkbox_main2_value", false);
	}

	/**
	 * Is it a Japanese compatible with English.
	 *
	 * @param con context
	 * @return Japanese
	 */
	public static boolean isJapanese(final Context con) {
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(con);
		return pref.getBoolean("checkbox_japanese_value", true);
	}

	/**
	 * Set Japanese.
	 *
	 * @param con       context
	 * @param isJapanese the is japanese
	 */
	public static void setJapanese(final Context con, final boolean isJapanese) {
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(con);
		// This writes the key that isJapanese reads. commit writes to disk synchronously and its
		// boolean result is ignored, so a failed write goes unreported.
		pref.edit().putBoolean("checkbox_japanese_value",isJapanese).commit();
	}

	/**
	 * Is it the sensor when you're reading the tweet list.
	 *
	 * @param con context
	 * @return orientation sensor
	 */
	public static boolean isOrientationSensor(final Context con) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(con);

		return pref.getBoolean("checkbox_Orientation_value", false);

	}

	/**
	 * Is it to show the user account items at the top of the screen.
	 *
	 * @param con context
	 * @return tabStrip
	 */
	public static boolean isShowTabStrip(final Context con) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(con);

		return pref.getBoolean("checkbox_showtabstrip_value", true);

	}

	/**
	 * Gets the main line color preference.
	 *
	 * @param con context
	 * @return the main line color
	 */
	public static String isMainLineColor(final Context con) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(con);
		// The string is returned as stored, with no check against a known set of colors.
		return pref.getString("mainLine_list_preference", "Blue");
	}

	/**
	 * Is the function of the backlight or not.
	 *
	 * @param con context
	 * @return the back light
	 */
	public static boolean isBackLight(final Context con) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(con);

		return pref.getBoolean("checkbox_backLight_value", false);
	}

	/**
	 * Is full screen.
	 *
	 * @param con context
	 * @return the full screen
	 */
	public static boolean isFullScreen(final Context con) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(con);

		return pref.getBoolean("checkbox_fullScreen_value", false);
	}

	/**
	 * Is it a title bar.
	 *
	 * @param con context
	 * @return Title
	 */
	public static boolean isTitleBar(final Context con) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(con);

		return pref.getBoolean("checkbox_titlebar_value", false);
	}

	/**
	 * Is it a post extreme.
	 *
	 * @param con context
	 * @return ExtremePost
	 */
	public static boolean isExtremePost(final Context con) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(con);

		// This is the same key that setExtremePost writes, so the default of true applies only
		// until that first write.
		return pref.getBoolean("checkbox_ExTweet_value", true);
	}

	/**
	 * Is it an extreme post which role is to go down.
	 *
	 * @param con context
	 * @return extreme post down
	 */
	public static boolean isExtremePostDown(final Context con) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(con);

		// The key shares the "checkbox_ExTweet_value" prefix but is a separate setting that
		// setExtremePost never changes.
		return pref.getBoolean("checkbox_ExTweet_value_isDown",
				false);
	}

	/**
	 * Is it an extreme post the function of the user's icon.
	 *
	 * @param con context
	 * @return true, if checks if is extreme user icon
	 */
	public static boolean isExtremeUserIcon(final Context con) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(con);

		return pref.getBoolean(
				"checkbox_ExTweet_value_isuserIcon", true);
	}

	/**
	 * Backlight the settings page can be changed The first call is displayed
	 * when the.
	 *
	 * @param con  the con
	 * @param flag the flag
	 */
	public static void setBackLight(final Context con, final boolean flag) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(con);
		// This writes the key that isBackLight reads. commit blocks on the disk write and its
		// result is dropped.
		pref.edit().putBoolean("checkbox_backLight_value", flag)
				.commit();
	}

	/**
	 * Extreme case settings page can be changed The first call is displayed
	 * when the.
	 *
	 * @param con	context
	 * @param flag the flag
	 */
	public static void setExtremePost(final Context con, final boolean flag) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(con);
		// This writes the key that isExtremePost reads.
		pref.edit().putBoolean("checkbox_ExTweet_value", flag).commit();

	}

	/**
	 * Gets the character string in extreme cases settings.
	 *
	 * @param con context
	 * @return the biyon
	 */
	public static String isBiyon(final Context con) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(con);
		// The value is returned as stored. The default applies only before the key is first
		// written.
		return pref.getString("edittext_value", "≡(　ε:)");
	}

	/**
	 * Set as a beginner.
	 *
	 * @param con context
	 */
	public static void setBeginer(final Context con) {

		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(con);

		// Each put is committed separately, giving five synchronous writes. A failure partway
		// leaves the earlier writes in place. These four keys are the left and right single and
		// long tap keys, and all four become "0". The center tap keys read by isOneCenter and
		// isLongCenter are left unchanged.
		pref.edit().putString("list_onefav_value", "0").commit();
		pref.edit().putString("list_onert_value", "0").commit();
		pref.edit().putString("list_longrt_value", "0").commit();
		pref.edit().putString("list_longpaku_value", "0").commit();
		// isRetweetDialog reads this key with a default of false, so this turns the dialog on.
		pref.edit().putBoolean("checkbox_rtdialog_value", true).commit();


	}


	/**
	 * Twist siziku settings in extreme cases.
	 *
	 * @param con context
	 * @return the tweet size
	 */
	public static int isTweetSize(final Context con) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(con);
		return Integer.parseInt(pref.getString("tweetSize_list_preference", "50"));
	}

	/**
	 * NEXT.
	 *
	 * @param con context
	 * @return true, if is next
	 */
	public static boolean isNext(final Context con) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(con);
		return pref.getBoolean("checkbox_value", true);
	}

	/**
	 * Gets is automatic loading is done by a button still alive.
	 *
	 * @param con context
	 * @return the old auto loading
	 */
	public static boolean isOldAutoLoading(final Context con) {
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(con);
		return pref.getBoolean("checkbox_oldAutoLoading_value", false);
	}

	/**
	 * Set automatically loaded all alive buttons.
	 *
	 * @param con       context
	 * @param isAutoLoading auto loading
	 */
	public static void setOldAutoLoading(final Context con, final boolean isAutoLoading) {
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(con);
		pref.edit().putBoolean("checkbox_oldAutoLoading_value", isAutoLoading).commit();
	}

	/**
	 * Gets asynchronous auto detection at the time of automatic loading.
	 *
	 * @param con context
	 * @return the gets the scroll tweet
	 */
	public static boolean isGetScrollTweet(final Context con) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(con);
		return pref.getBoolean("checkbox_getScrollTweet_value", false);
	}

	/**
	 * Is it a keyboard shortcuts.
	 *
	 * @param con context
	 * @return keyboard short cut
	 */
	public static boolean isKeyboardShortcut(final Context con) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(con);
		return pref.getBoolean("checkbox_keyboard_value", true);
	}

	/**
	 * Intensive collected in the extreme cases.
	 *
	 * @param con context
	 * @return the ex get timeline
	 */
	public static boolean isExGetTimeline(final Context con) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(con);
		return pref.getBoolean("checkbox_ExgetTimeline", false);
	}

	/**
	 * Gets the tap operation.
	 *
	 * @param con context
	 * @return the single tap
	 */
	public static int isOneLeft(final Context con) {
		// Key names do not follow the method names. isOneLeft reads "list_onefav_value",
		// isOneRight reads "list_onert_value", isLongLeft reads "list_longrt_value" and
		// isLongRight reads "list_longpaku_value". setBeginer writes "0" into these four.
		return Integer.parseInt(PreferenceManager
				.getDefaultSharedPreferences(con).getString(
						"list_onefav_value", "1"));

	}

	/**
	 * Is it a single tap.
	 *
	 * @param con context
	 * @return one right
	 */
	public static int isOneRight(final Context con) {
		return Integer.parseInt(PreferenceManager
				.getDefaultSharedPreferences(con).getString(
						"list_onert_value", "3"));

	}

	/**
	 * Is it a single tap.
	 *
	 * @param con the con
	 * @return the int
	 */
	public static int isOneCenter(final Context con) {
		return Integer.parseInt(PreferenceManager
				.getDefaultSharedPreferences(con).getString(
						"list_onecenter_value", "0"));

	}

	/**
	 * Is it a long tap.
	 *
	 * @param con context
	 * @return long left
	 */
	public static int isLongLeft(final Context con) {
		return Integer.parseInt(PreferenceManager
				.getDefaultSharedPreferences(con).getString(
						"list_longrt_value", "2"));

	}

	/**
	 * Is it a long tap.
	 *
	 * @param con context
	 * @return long right
	 */
	public static int isLongRight(final Context con) {
		return Integer.parseInt(PreferenceManager
				.getDefaultSharedPreferences(con).getString(
						"list_longpaku_value", "5"));

	}

	/**
	 * Is it a long tap.
	 *
	 * @param con context
	 * @return long center
	 */
	public static int isLongCenter(final Context con) {
		return Integer.parseInt(PreferenceManager
				.getDefaultSharedPreferences(con).getString(
						"list_longcenter_value", "17"));

	}

	/**
	 * Is it to perform a dialog settings of that position at the time of Twitt.
	 *
	 * @param con context
	 * @return favorite dialog
	 */
	public static boolean isFavoriteDialog(final Context con) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(con);
		return pref.getBoolean("checkbox_favdialog_value", false);
	}

	/**
	 * Is it to perform a dialog settings of that position at the time of Twitt.
	 *
	 * @param con context
	 * @return retweet dialog
	 */
	public static boolean isRetweetDialog(final Context con) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(con);
		// setBeginer sets this key to true.
		return pref.getBoolean("checkbox_rtdialog_value", false);
	}

	/**
	 * Is it to perform a dialog settings of that position at the time of Twitt.
	 *
	 * @param con context
	 * @return tweet dialog
	 */
	public static boolean isTweetDialog(final Context con) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(con);
		return pref.getBoolean("checkbox_tweetdialog_value", false);

	}

	/**
	 * Is or not to hide the user itself RT tweet.
	 *
	 * @param con context
	 * @return hide retweet
	 */
	public static boolean isHideRetweet(final Context con) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(con);
		return pref.getBoolean("checkbox_retweethide_value", false);
	}

	/**
	 * Is it to disable ListView caches.
	 *
	 * @param con context
	 * @return withChche
	 */
	public static boolean isDisableListViewDrawingCache(final Context con) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(con);
		return pref.getBoolean("checkbox_ListView_drawingcache_value", false);
	}

	/**
	 * Gets the font size.
	 *
	 * @param con context
	 * @return font size
	 */
	public static int isFontSize(final Context con) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(con);
		return Integer.parseInt(pref
				.getString("fontsize_list_preference", "10"));


	}

	/**
	 * Gets the icon size.
	 *
	 * @param con context
	 * @return icon size
	 */
	public static int isIconSize(final Context con) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(con);
		return Integer.parseInt(pref
				.getString("iconsize_list_preference", "55"));

	}

	/**
	 * Gets the RT tweet icon size.
	 *
	 * @param con context
	 * @return RT icon size
	 */
	public static int isRTIconSize(final Context con) {
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(con);
		return Integer.parseInt(pref.getString("rticonsize_list_preference", "30"));
	}

	/**
	 * Is it to display thumbnails.
	 *
	 * @param con context
	 * @return withThumbnail
	 */
	public static boolean isThumbnail(final Context con) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(con);
		return pref.getBoolean("checkbox_thumbnail_value", true);
	}

	/**
	 * Gets the size of the thumbnail.
	 *
	 * @param con context
	 * @return thumbnail size
	 */
	public static int isThumbnailSize(final Context con) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(con);
		return Integer.parseInt(pref.getString("thumbnailsize_list_preference", "95"));
	}

	/**
	 * 	This is to choose whether or not to the tap color behind the main rist.
	 * 	　　　　メインリスト上で、表示されているツイートをタップした際に、背景色を変更する
	 * 	　　　　
	 * 	　　　　isTweetHighLightのgetterです。
	 *
	 * @param con context
	 * @return boolean
	 */
	public static boolean isTweetHighLight(final Context con) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(con);
		return pref.getBoolean("checkbox_ShowTweetHighLight_value", true);
	}

	/** 
	 * Gets the tweet selection background color depth size.
	 *
	 * @param con context
	 * @return colorlavel
	 */
	public static int ColorLavelSize(final Context con) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(con);
		return Integer.parseInt(pref.getString("colorlavel_list_preference", "2"));
	}

	/**
	 * Is it to display the button to act tweet.
	 *
	 * @param con context
	 * @return actionIcons show
	 */
	public static boolean isActionIconsShow(final Context con) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(con);
		return pref.getBoolean("checkbox_ShowTLIcons_value", true);
	}

	/**
	 * Is it a stream of rapid scrolling.
	 *
	 * @param con context
	 * @return namerakaScroll
	 */
	public static boolean isNamerakaScroll(final Context con) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(con);
		return pref.getBoolean("checkbox_stream_nameraka_scroll", true);
	}

	/**
	 * Gets the quality flag of the image downloaded from the icon (True is the
	 * quality of high).
	 *
	 * @param con context
	 * @return icon quality
	 */
	public static boolean isIconQuality(final Context con) {
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(con);
		return pref.getBoolean("checkbox_ImageQuality_value", true);
	}

	/**
	 * Is it to display a small icon in an extreme case.
	 *
	 * @param con context
	 * @return the image thumbnail
	 */
	public static boolean isImageThumbnail(final Context con) {
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(con);
		return pref.getBoolean("checkbox_IconThumbnailShow_value", true);
	}
	
	/**
	 * tweet list shows User's tweet background
	 * @param con context
	 * @return the tweet background for user mention
	 */
	public static boolean isTweetBackgroundUserMention(final Context con) {
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(con);
		return pref.getBoolean("checkbox_tweetback_userMention_value", true);
	}

	/**
	 * Is it to display the user name.
	 *
	 * @param con context
	 * @return withName
	 */
	public static boolean isShowName(final Context con) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(con);
		return pref.getBoolean("checkbox_showname_value", true);
	}

	/**
	 * Is to read the icon to scroll down to hasten.
	 *
	 * @param con context
	 * @return the checks if is fast scroll
	 */
	public static boolean isFastScroll(final Context con) {
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(con);
		return pref.getBoolean("checkbox_fastScroll_value", false);
	}

	/**
	 * Is to display the icon in the timeline.
	 *
	 * @param con context
	 * @return icon
	 */
	public static boolean isIcon(final Context con) {
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(con);
		return pref.getBoolean("checkbox_icon_value", true);
	}

	/**
	 * Is to display the icon RT.
	 *
	 * @param con context
	 * @return showing or not
	 */
	public static boolean isRtweetIcon(final Context con) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(con);
		return pref.getBoolean("checkbox_rticon_value", true);
	}

	/**
	 * Is to display via.
	 *
	 * @param con context
	 * @return showing or not
	 */
	public static boolean isVia(final Context con) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(con);
		return pref.getBoolean("checkbox_via_value", true);

	}

	/**
	 * Should the date to be displayed along with the date within 24 hours.
	 *
	 * @param con context
	 * @return the tweets the time absolute
	 */
	public static boolean isTimeAbsolute(final Context con) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(con);
		return pref.getBoolean("checkbox_timeshow_value", false);
	}

	/**
	 * To be displayed in the tweet's menu menu.
	 *
	 * @param con context
	 * @return convmenu show
	 */
	public static boolean isTweetMenuShowConversation(final Context con) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(con);
		return pref.getBoolean("checkbox_showcomvmenu_value", false);
	}

	/**
	 * Should the tap menu settings of the tweet column heights.
	 *
	 * @param con context
	 * @return tweet menu row height
	 */
	public static int isTweetMenuRowHeight(final Context con) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(con);
		return Integer.parseInt(pref.getString("tweetmenu_rowheight_preference",
				"38"));
	}

	/**
	 * Is there something for the operation in the tweet tap menu.
	 *
	 * @param con context
	 * @return true, if is tweet menu actions
	 */
	public static boolean isTweetMenuActions(final Context con) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(con);
		return pref.getBoolean("checkbox_tweetmenuActions_value", true);
	}

	/**
	 * Gets the media provider.
	 *
	 * @param con context
	 * @return the upload
	 */
	public static MediaProvider isMediaUpload(final Context con) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(con);

		final String get = pref.getString("media_list_preference",
				"TWITPIC");
		MediaProvider set;
		// The stored text is matched by substring in this order, and the first match wins.
		// "IMG_LY" and "xIMG_LY" both give IMG_LY, and a value containing both "YFROG" and
		// "TWITTER" gives YFROG. A value matching none of the names gives TWITPIC, the same as the
		// default.
		if (get.contains("YFROG")) {
			set = MediaProvider.YFROG;
		} else if (get.contains("TWITTER")) {
			set = MediaProvider.TWITTER;
		} else if (get.contains("TWIPPLE")) {
			set = MediaProvider.TWIPPLE;
		} else if (get.contains("MOBYPICTURE")) {
			set = MediaProvider.MOBYPICTURE;
		} else if (get.contains("IMG_LY")) {
			set = MediaProvider.IMG_LY;
		} else if (get.contains("TWITPIC")) {
			set = MediaProvider.TWITPIC;
		} else {
			set = MediaProvider.TWITPIC;
		}
		return set;

	}

	/**
	 * Is it to reduce the image at the time of Twitt.
	 *
	 * @param con context
	 * @return image Q
	 */
	public static boolean isAutoImageResize(final Context con) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(con);
		return pref.getBoolean("checkbox_image_Q_value", true);
	}

	/**
	 * Is performed in an extreme cases the normal post.
	 *
	 * @param con context
	 * @return the exremereply
	 */
	public static boolean isExremeReply(final Context con) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(con);
		return pref.getBoolean("checkbox_ExReply_value", false);
	}

	/**
	 * Quote settings.
	 *
	 * @param con context
	 * @return the quote
	 */
	public static String isQuote(final Context con) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(con);
		return pref.getString("QuoteArrays_list_preference", "RT");
	}

	/**
	 * The likelihood of that replies, unique names and influence tree for easy
	 * viewing time.
	 * 	　　　　　replyポイントを用い、リプライ同士や特異な名前と影響のあるtreeを見やすくする傾向
	 *
	 * @param con context
	 * @return replypoint
	 */
	public static boolean isReplyPoint(final Context con) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(con);
		return pref.getBoolean("checkbox_replypoint_value", false);
	}

	/**
	 * Is to be selectable span in the tweet main column.
	 *
	 * @param con context
	 * @return textSlection
	 */
	public static boolean isTweetSelection(final Context con) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(con);
		return pref.getBoolean("checkbox_tweetselection_value", true);
	}

	/**
	 * Account to choose to send a tweet.
	 *
	 * @param con context
	 * @return the account tweet auto change content get
	 */
	public static boolean isAccountTweetAutoChange(final Context con) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(con);
		return pref.getBoolean("checkbox_accountselect_value", true);
	}

	/**
	 * Is always send to the latest twitt.
	 *
	 * @param con context
	 * @return entweet
	 */
	public static boolean isEnTweet(final Context con) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(con);
		return pref.getBoolean("checkbox_entweet_value", false);
	}

	/**
	 * Gets the getter for whether or not this use of GPS.
	 *
	 * @param con context
	 * @return the use gps
	 */
	public static boolean isUseGPS(final Context con) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(con);
		boolean isuseGPS = false;
		boolean ischeck = false;
		// getBoolean returns a primitive that is boxed here, so the instanceof test always passes.
		// The method returns exactly the stored flag, or false when the key is unset.
		final Object check = pref.getBoolean("checkbox_useGPS_value", false);
		if (check instanceof Boolean) {
			ischeck = ((Boolean) check).booleanValue();
		}

		if (ischeck) {

			isuseGPS = true;

		}
		return isuseGPS;
	}



	/**
	 * Toggles whether to post by normal post or background service.
	 *
	 * @param con the con
	 * @return true, if is use background post
	 */
	public static boolean isUseBackgroundPost(final Context con) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(con);
		return pref.getBoolean("checkbox_backgroundPost_value", false);
	}

	/**
	 * Is double tap enable.
	 *
	 * @param con context
	 * @return true, if is double tap
	 */
	public static boolean isDoubleTap(final Context con) {
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(con);
		return pref.getBoolean("checkbox_DoubleTap_value", false);
	}

	/**
	 * is double tap with tweet menu.
	 *
	 * @param con context
	 * @return Whether to use double tap menu.
	 */
	public static boolean isDoubleTapWithMenu(final Context con) {
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(con);
		return pref.getBoolean("checkbox_DoubleTap_menu_value", false);
	}
}
