package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.content.Intent;

import com.ObleVel.biyontterpro.settings.MySettings;

import java.util.ArrayList;

import twitter4j.UserMentionEntity;

/**
 * Opens the post screen (TwitterPost) filled in. Extras: USERID (posting account), TEXT,
 * SELECTION (cursor, default the end of TEXT), REPLYID (in_reply_to_status_id), DM (screen
 * name for a direct message), CAMERA. Request code 2: the main screen re-applies the R tag.
 */
public final class SetPost {

	private static Intent intent(Activity activity, String text, long userId) {
		return new Intent(activity, TwitterPost.class).putExtra("USERID", userId)
				.putExtra("TEXT", text);
	}

	private static void start(Activity activity, Intent intent) {
		activity.startActivityForResult(intent, 2);
	}

	public static void setTweet(Activity activity, long userId) {
		start(activity, intent(activity, null, userId));
	}

	public static void setTweet(Activity activity, String text, long userId) {
		start(activity, intent(activity, text, userId));
	}

	/**
	 * 返信: the @names of the tweet's author and mentions and of the other listed tweets'
	 * authors, without the posting account. With the ExReply setting the main screen's inline
	 * box takes it when shown.
	 */
	public static void setReply(Activity activity, TwitterStatus status, long userId,
			ArrayList<TwitterStatus> list) {
		String me = null;
		for (TwitterUser tu : TwitterHolder.getInstance(activity).twitterArray) {
			if (tu.userId == userId) me = tu.screenName;
		}
		ArrayList<String> names = new ArrayList<String>();
		names.add(status.getScreenName());
		if (status.getuserMentionEntity() != null) {
			for (UserMentionEntity um : status.getuserMentionEntity()) names.add(um.getScreenName());
		}
		if (list != null) {
			for (TwitterStatus ts : list) names.add(ts.getScreenName());
		}
		StringBuilder sb = new StringBuilder();
		for (String name : names) {
			if (!name.equals(me) && sb.indexOf("@" + name + " ") == -1) sb.append("@").append(name).append(" ");
		}
		String text = sb.toString();
		if (activity instanceof TwitterProjectActivity && MySettings.isExremeReply(activity)
				&& ((TwitterProjectActivity) activity).setExtremeReply(text, status.getStatusId(), userId)) {
			return;
		}
		start(activity, intent(activity, text, userId).putExtra("REPLYID", status.getStatusId()));
	}

	/** 引用: " RT @name: text" (or QT, as the quote setting says), the cursor in front. */
	public static void setQuote(Activity activity, TwitterStatus status, long userId,
			ArrayList<TwitterStatus> list) {
		String text = String.format(" %s @%s: %s", MySettings.isQuote(activity),
				status.getScreenName(), status.getText());
		start(activity, intent(activity, text, userId).putExtra("SELECTION", 0)
				.putExtra("REPLYID", status.getStatusId()));
	}

	/**
	 * コピー(パクる): the tweet's text, the posting account's @name turned into the author's, as
	 * TwitterButtonActions.Copy works it out; isReply also makes it a reply to the tweet.
	 */
	public static void setCopy(Activity activity, TwitterStatus status, TwitterUser user,
			ArrayList<TwitterStatus> list, boolean isReply) {
		Intent intent = intent(activity, status.getText().toString()
				.replaceAll("@" + user.screenName, "@" + status.getScreenName()), user.userId);
		if (isReply) intent.putExtra("REPLYID", status.getStatusId());
		start(activity, intent);
	}

	/** The status URLs, the cursor in front; isReply replies to the first listed tweet. */
	public static void setURLQuote(Activity activity, String url, long userId,
			ArrayList<TwitterStatus> list, boolean isReply) {
		Intent intent = intent(activity, url, userId).putExtra("SELECTION", 0);
		if (isReply && list != null && list.size() > 0) {
			intent.putExtra("REPLYID", list.get(0).getStatusId());
		}
		start(activity, intent);
	}

	public static void setDM(Activity activity, String screenName, long userId) {
		start(activity, intent(activity, null, userId).putExtra("DM", screenName));
	}

	public static void setCamera(Activity activity, long userId) {
		start(activity, intent(activity, null, userId).putExtra("CAMERA", true));
	}
}
