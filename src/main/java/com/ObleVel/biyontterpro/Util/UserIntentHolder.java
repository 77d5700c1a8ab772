/*
 * Builds the Intent for UserTabActivity from a target's screen name and id and starts it for a
 * result.
 */
package com.ObleVel.biyontterpro.Util;

import android.app.Activity;
import android.content.Intent;

import com.ObleVel.biyontterpro.Listener.TargetUser;
import com.ObleVel.biyontterpro.TwitterUser;
import com.ObleVel.biyontterpro.UserTabActivity;

/** ユーザのプロフィール画面(UserTabActivity)を開く */
public class UserIntentHolder {

	/**
	 * @param target 開くユーザ
	 * @param twitterUser 読むアカウント(null なら既定のアカウント)
	 */
	public static void intentUserActivity(Activity activity, TargetUser target, TwitterUser twitterUser) {
		Intent intent = new Intent(activity, UserTabActivity.class);
		intent.putExtra("STATUSNAME", target.screenName);
		intent.putExtra("USERID", target.id);
		// The cached User is attached only when UserCache has it, so the receiver must cope with
		// the extra being absent.
		if (UserCache.isUser(target.id)) intent.putExtra("TWITTERUSER", UserCache.getUser(target.id));
		// The id is always stored as a long extra, so it must be read with getLongExtra.
		if (twitterUser != null) intent.putExtra("ColumnUserId", (long) twitterUser.userId);
		// Request code 7 identifies this screen's result in the calling Activity.
		activity.startActivityForResult(intent, 7);
	}
}
