/*
 * Fetches the next page of older tweets for a PageView and appends them below what the page
 * already lists. onPreExecute saves the activity title, replaces it with a loading text, shows the
 * footer spinner and raises the static loading flag. doInBackground picks the API call from the
 * page's mode and the account from pageData.listTwitter or the default account, then converts and
 * mute-filters the statuses while publishing progress. onPostExecute restores the title, appends
 * the results to pageData.list, resets the footer and clears the flag; a null result means
 * failure, and limitFlag picks the toast.
 */
package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ObleVel.biyontterpro.settings.MySettings;
import com.woozzu.android.widget.RefreshableListView;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Paging;
import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.ResponseList;
import twitter4j.TwitterException;

/**
 * Loads older timeline entries.
 */

public class AddTimeline2 extends AsyncTask<Long, Integer, ArrayList<TwitterStatus>> {

	private final Activity activity;
	private final MyTwitterData mdata;
	private final PageView<TwitterStatus, TwitterAdapter> userPage;

	private final ProgressBar progressBar;
	private final TextView textView;

	/**
	 * Scratch holder for the status being converted in doInBackground.
	 */
	private TwitterStatus currentStatus = null;
	private String titleName = new String();
	/**
	 * Static, so every instance shares it; isLoading() exposes it while any page load is between
	 * onPreExecute and onPostExecute.
	 */
	private static boolean loading = false;
	/**
	 * Set in doInBackground on a rate-limit error and read in onPostExecute to choose the toast.
	 */
	private boolean limitFlag = false;

	/**
	 * A page without a footer leaves both views null. The UI callbacks test only progressBar, so
	 * the two must stay null or non-null together.
	 */
	public AddTimeline2(Activity activity, PageView<TwitterStatus, TwitterAdapter> userpage) {
		this.activity = activity;
		this.mdata = TwitterHolder.getInstance(activity);
		this.userPage = userpage;
		if(userPage.footer != null) {
			this.progressBar = (ProgressBar)userPage.footer.findViewById(R.id.progressBar_footer);
			this.textView = (TextView)userPage.footer.findViewById(R.id.fut_bottomtext);
		} else {
			this.progressBar = null;
			this.textView = null;
		}
	}

	public static boolean isLoading() {
		return (loading == true);
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		// Activity.setProgress takes 0 to 10000, so percentages are scaled by 100; the first
		// publish of 10 becomes 1000.
		activity.setProgress(progress[0] * 100 );
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		titleName = activity.getTitle().toString();
		activity.setTitle("Loading\u2261(\u3000\u03b5:)...");
		loading = true;
		if(progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
			textView.setText(R.string.footer_busy);
		}
	}

	@Override
	protected ArrayList<TwitterStatus> doInBackground(Long... id) {

		ResponseList<twitter4j.Status> timeline = null;
		Paging pg = new Paging();
		int progress = 10;
		pg.setCount(MySettings.isTweetSize(activity));

		// id[0] throws when execute got no argument, or a null element fails to unbox, and the
		// catch then takes maxId from the last listed status, using the retweet id for a retweet;
		// an empty list ends the task with null.
		try{
			pg.setMaxId(id[0]);
		}catch(Exception e){
			if(userPage != null && userPage.pageData.list.size() > 0){
				TwitterStatus ts = userPage.pageData.list.get(userPage.pageData.list.size() -1);
				if(ts.getRetweet()){
					pg.setMaxId(ts.getRetweetId());
				} else {
					pg.setMaxId(ts.getStatusId());
				}
			} else {
				return null;
			}
		}

		ArrayList<TwitterStatus> arraylist = new ArrayList<TwitterStatus>();

		QueryResult queryResult = null;
		publishProgress(progress); // 10%~

		try {
			// Mode codes: 10 list, 20 mentions, 40 a user's tweets, 60 favorites, 70 search,
			// anything else home; 50 and 80 leave timeline null, so the check after the switch
			// returns null and the failure toast shows.
			switch(userPage.getMode()){

			case 10 :	// list timeline
				// Each branch uses the page's own account when pageData.listTwitter is set,
				// otherwise the default account.
				if(userPage.pageData.listTwitter != null) {
					timeline = userPage.pageData.listTwitter.twitter.getUserListStatuses(userPage.listStatus.userList.getId(), pg);
				} else {
					timeline = mdata.twitterArray.getDefaultTwitter().getUserListStatuses(userPage.listStatus.userList.getId(), pg);
				}
				break;

			case 20:	//reply
				if(userPage.pageData.listTwitter != null) {
					timeline = userPage.pageData.listTwitter.twitter.getMentionsTimeline(pg);
				} else {
					timeline = mdata.twitterArray.getDefaultTwitter().getMentionsTimeline(pg);
				}
				break;

			case 40: // user tweets
				if(userPage.pageData.listTwitter != null) {
					timeline = userPage.pageData.listTwitter.twitter.getUserTimeline(userPage.pageData.targetId, pg);
				} else {
					timeline = mdata.twitterArray.getDefaultTwitter().getUserTimeline(userPage.pageData.targetId, pg);
				}
				break;

			case 50:
			case 80:
				break;

			case 60: // favorites
				if(userPage.pageData.listTwitter != null && userPage.pageData.listTwitter.twitter != null) {
					timeline = userPage.pageData.listTwitter.twitter.getFavorites(userPage.pageData.targetId, pg);
				} else {
					timeline = mdata.twitterArray.getDefaultTwitter().getFavorites(userPage.pageData.targetId, pg);
				}
				break;

			case 70 : // search
				Query query = new Query(userPage.pageData.searchString);
				// Without an explicit maxId the break leaves queryResult null; getTweets then
				// throws inside its own try, and the task returns an empty list rather than null.
				try{
					query.setMaxId(id[0]);
				}catch(Exception e){
					break;
				}
				if(userPage.pageData.listTwitter != null ) {
					queryResult = userPage.pageData.listTwitter.twitter.search(query);
				}else{
					queryResult = mdata.twitterArray.getDefaultTwitter().search(query);
				}
				break;

			default: //home
				if(userPage.pageData.listTwitter != null) {
					timeline = userPage.pageData.listTwitter.twitter.getHomeTimeline(pg);
				} else {
					timeline = mdata.twitterArray.getDefaultTwitter().getHomeTimeline(pg);
				}
			}

			progress += 10;
			publishProgress(progress); //20%

			MakeTwitterStatus mts = new MakeTwitterStatus(activity);
			long myId = 0L;
			// myId comes from the same account as the request and is passed to each status
			// conversion.
			if(userPage.pageData.listTwitter != null) {
				myId = userPage.pageData.listTwitter.userId;
			}else{
				myId = mdata.twitterArray.getDefaultUserId();
			}

			if(userPage.getMode() != 70) {
				boolean skippedFirst = false;
				if(timeline == null) {return null;}
				// the first status is the one at maxId, already shown
				for(twitter4j.Status status : timeline) {
					if(skippedFirst){
						currentStatus = mts.GetTwitterStatus(status, activity, myId, true);
						try{
							// A status judgeMute flags is dropped, while an exception from the
							// check keeps it; each kept status adds 4, so 20 kept statuses reach
							// 10 + 10 + 80 = 100 percent.
							if(mdata.getTwitterOption().judgeMute(activity, userPage, mdata.twitterArray, currentStatus, false, userPage.getMode())) continue;
						} catch(Exception e) {}
						arraylist.add(currentStatus);
						progress += 4;
						publishProgress(progress);
					}else{
						skippedFirst = true;
					}
				}
			} else {
				try{
					List<twitter4j.Status> list = queryResult.getTweets();
					if(list.size() > 0) {
						// Drops the first tweet for the same reason the timeline loop skips its
						// first.
						list.remove(0);
					}
					for(twitter4j.Status status : list) {
						currentStatus = mts.GetTwitterStatus(status, userPage.pageData.searchString, myId, activity);
						// An exception here leaves the loop, but statuses already added are still
						// returned.
						if(!mdata.getTwitterOption().judgeMute(activity, userPage, mdata.twitterArray, currentStatus, false, userPage.getMode())) {
							arraylist.add(currentStatus);
							progress += 4;
							publishProgress(progress);
						}
					}
				}catch (Exception e){}
			}
		}catch (TwitterException e){
			// Any TwitterException discards partial results; only a rate-limit error also sets
			// limitFlag.
			if(e.exceededRateLimitation()) {
				limitFlag = true;
			}
			return null;
		}catch (Exception e){
			Log.v("TweetTimeline","Timeline list error!");
			// Other exceptions keep whatever was collected and return null only when nothing was.
			if(arraylist == null || arraylist.size() <= 0) {return null;}
		}
		return arraylist;

	}

	@Override
	protected void onPostExecute(ArrayList<TwitterStatus> result) {
		activity.setTitle(titleName);
		// 10000 is the top of the setProgress range, marking the load finished.
		activity.setProgress(10000);
		if(result == null ){
			if(limitFlag) {
				Toast.makeText(activity, "RateLimit\u2261(\u3000\u03b5X)", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activity, "Timeline\u306e\u53d6\u5f97\u306b\u5931\u6557\u3057\u305f\u3088\u3063\u2261(\u3000\u03b5:)", Toast.LENGTH_SHORT).show();
			}
		}else{
			try{
				for(TwitterStatus ts : result){
					// New entries go after the existing ones, so the older page lands at the
					// bottom.
					userPage.pageData.list.add(ts);
				}
				userPage.adapter.notifyDataSetChanged();
			}catch(Exception e){}
		}
		if(progressBar != null) {
			progressBar.setVisibility(View.INVISIBLE);
			textView.setText(R.string.footer);
		}
		// Cleared only after the footer is reset, so isLoading() turns false once the page can
		// take another load.
		loading = false;
		RefreshableListView listView = (RefreshableListView)userPage.listView;
		if(listView != null) {
			if(userPage.listView instanceof RefreshableListView) {
				listView.completeRefreshing();
			}
		}
	}


	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
}
