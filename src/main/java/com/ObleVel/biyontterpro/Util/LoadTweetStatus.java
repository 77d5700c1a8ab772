/*
 * Fetches a tweet by id through ShowTweetStatus. When the callback gets the tweet, it builds a
 * throwaway page holding only that tweet and opens the tweet menu on it.
 */
package com.ObleVel.biyontterpro.Util;

import android.app.Activity;
import android.widget.Toast;

import com.ObleVel.biyontterpro.MakeTwitterStatus;
import com.ObleVel.biyontterpro.PageView;
import com.ObleVel.biyontterpro.R;
import com.ObleVel.biyontterpro.TwitterAdapter;
import com.ObleVel.biyontterpro.TwitterArray;
import com.ObleVel.biyontterpro.TwitterHolder;
import com.ObleVel.biyontterpro.TwitterStatus;
import com.ObleVel.biyontterpro.TwitterUser;

/**
 * Opens a linked tweet: fetches it with the account and shows it in the tweet menu, on a page
 * of its own that holds just that tweet.
 */
public class LoadTweetStatus extends ShowTweetStatus {

	public LoadTweetStatus(final Activity activity, Long id, final TwitterUser user) {
		super(activity, id, user, new StatusGetCallBack() {
			@Override
			public void getTweet(twitter4j.Status status) {
				// A null status means the fetch failed. Only a toast is shown and no page is
				// built.
				if (status == null) {
					Toast.makeText(activity, "Error≡(　ε:)", Toast.LENGTH_SHORT).show();
					return;
				}
				TwitterArray twitterArray = TwitterHolder.getInstance(activity).twitterArray;
				PageView<TwitterStatus, TwitterAdapter> page = new PageView<TwitterStatus, TwitterAdapter>();
				// Without a given account, the default account is used, and its userId is passed
				// to MakeTwitterStatus as the viewing account.
				page.pageData.listTwitter = user != null ? user : twitterArray.getDefaultTwitterUser();
				TwitterStatus item = new MakeTwitterStatus(activity).GetTwitterStatus(status, activity,
						page.pageData.listTwitter.userId.longValue(), true);
				page.pageData.list.add(item);
				// The adapter wraps the page's own list, so the single item is both the page data
				// and what the menu works on.
				page.adapter = new TwitterAdapter(activity, R.layout.twitter_row, page.pageData.list, twitterArray);
				new GetTweetItemView(activity, page, false).show(item);
			}
		}, true);
	}
}
