/*
 * Fetches the rate-limit table of one account in the background and shows it in a dialog. The
 * account is looked up in the constructor from its index in the shared TwitterArray. A failed
 * fetch shows an error toast instead of the dialog.
 */
package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ObleVel.biyontterpro.widget.MyAlertDialog;

import java.util.Map;
import java.util.TreeMap;

import twitter4j.RateLimitStatus;

/**
 * Shows the rate limits of the account at the given index (application/rate_limit_status): per
 * endpoint the calls left, the limit and the seconds until reset.
 */
public class GetLateLimits extends AsyncTask<Void, Void, Map<String, RateLimitStatus>> {

	private final Activity activity;
	private final TwitterUser user;

	public GetLateLimits(Activity activity, int position) {
		this.activity = activity;
		// The account is resolved now, so the dialog reports the account that was at this index
		// when the task was made.
		this.user = TwitterHolder.getInstance(activity).twitterArray.getIndexTwitterUser(position);
	}

	@Override
	protected Map<String, RateLimitStatus> doInBackground(Void... params) {
		try {
			return user.twitter.getRateLimitStatus();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(Map<String, RateLimitStatus> result) {
		if (result == null) {
			Toast.makeText(activity, "Error≡(　ε:)", Toast.LENGTH_SHORT).show();
			return;
		}
		StringBuilder sb = new StringBuilder();
		// Copying into a TreeMap sorts the endpoints by name. Each one prints as its name, then an
		// indented line such as "12/15 (300s)": 12 calls left of 15, with 300 seconds until reset.
		for (Map.Entry<String, RateLimitStatus> e : new TreeMap<String, RateLimitStatus>(result).entrySet()) {
			sb.append(String.format("%s\n  %d/%d (%ds)\n", e.getKey(), e.getValue().getRemaining(),
					e.getValue().getLimit(), e.getValue().getSecondsUntilReset()));
		}
		MyAlertDialog dialog = new MyAlertDialog(activity);
		dialog.setIcon(R.drawable.twitter_birds);
		dialog.setTitle("RateLimits @" + user.screenName);
		dialog.setMessage(sb);
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", (DialogInterface.OnClickListener) null);
		dialog.show();
	}
}
