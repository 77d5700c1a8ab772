/*
 * Connects a Twitter4J user stream for the current page's account and routes each event into the
 * app's UI. Stream callbacks arrive off the UI thread. MyUserStreamAdapter converts each status
 * and filters it by target user, mute rules and an optional regular expression, then posts it to
 * the UI thread. There onPostExecute inserts it into the page adapter, or holds it in tmpList
 * while busyFlag is set, until writeTemp or the next insert without busyFlag flushes them.
 * Follows, favorites, retweets and direct messages raise toasts and update the shared history list
 * held by TwitterHolder, while MyConnectionLifeCycleListener and errorFlag decide which connect or
 * error message appears.
 */
package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.ObleVel.biyontterpro.Util.MyHandler;
import com.ObleVel.biyontterpro.Util.StreamToast;
import com.ObleVel.biyontterpro.Util.StreamTweetToast;
import com.ObleVel.biyontterpro.Util.encryption;
import com.ObleVel.biyontterpro.settings.MySettings;
import com.ObleVel.biyontterpro.settings.StreamSettings;

import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

import twitter4j.ConnectionLifeCycleListener;
import twitter4j.DirectMessage;
import twitter4j.Status;
import twitter4j.TwitterException;
import twitter4j.TwitterStream;
import twitter4j.TwitterStreamFactory;
import twitter4j.User;
import twitter4j.UserStreamAdapter;
import twitter4j.auth.AccessToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Holds at most one stream per instance; streamFlag is true only between a StreamStatus that
 * reached its end and the next StopStream.
 */
public final class Stream {
	private boolean streamFlag=false;

	private PageView<TwitterStatus, TwitterAdapter> userPage;
	private final Activity activity;
	/**
	 * Upper bound for both the buffered tweets and the list after trimming, three times the
	 * configured tweet size; for example, a size of 50 gives 150.
	 */
	private final int LISTSIZE;
	private static final int WHAT=20;
	/**
	 * Static, so a pattern set through setRegularExpression applies to every Stream instance; null
	 * turns the history match off.
	 */
	private static Pattern regularExpression=null;
	/**
	 * Static as well, so a single tweet toast is shared across instances; stopStreamTweetToast
	 * clears it.
	 */
	private static StreamTweetToast streamTweetToast=null;
	private final boolean notifition_DirectMessage;
	private final boolean notifition_Reply ;
	private final boolean notifition_Favorite;
	private final boolean notifition_Follow;
	private final boolean nameraka;
	private final boolean notifition_Retweet;
	private final TwitterOption mute;

	private MyUserStreamAdapter mMyUserStreamAdapter =null;

	private TwitterStream twitterStream= null;
	private final TwitterArray twitterArray;
	/**
	 * Tweets held back while busyFlag is true, oldest first; read and written only inside
	 * runnables posted to the UI thread.
	 */
	private ArrayList<TwitterStatus> tmpList =new ArrayList<TwitterStatus>();
	private TwitterAdapter subadapter=null;

	private StreamToast mToast;

	/**
	 * When true, onPostExecute buffers incoming tweets in tmpList instead of adding them to the
	 * adapter.
	 */
	private Boolean busyFlag=false;
	private final TextView textView;
	private final MakeTwitterStatus mts;
	/**
	 * Set and cleared by MyConnectionLifeCycleListener on the stream's thread;
	 * startStreamTweetToast acts only while it is true.
	 */
	private boolean connectFlag=false;

	private final MyHandler mHandler=new MyHandler();
	/**
	 * Debounces connection errors: onException sets it and starts a 10-second timer, and onConnect
	 * clears it, so a quick reconnect suppresses both the error toast and the usual connect toast.
	 */
	private boolean errorFlag=false;
	private final MyTwitterData mdata;

	Stream(Activity activity,TwitterArray twitterArray,PageView<TwitterStatus, TwitterAdapter> userPage)
	{
		this.activity=activity;
		this.userPage=userPage;
		this.twitterArray=twitterArray;
		mute = TwitterHolder.getInstance(activity).getTwitterOption();
		LISTSIZE=MySettings.isTweetSize(activity)*3;
		// Only the main activity has the mode label that turns red on errors and is reset on
		// connect; elsewhere textView stays null and those steps are skipped.
		if(activity instanceof TwitterProjectActivity)
			textView=(TextView) activity.findViewById(R.id.Main_textView_mode);
		else
			textView=null;
		// A missing or empty preference leaves the static pattern unchanged, so a pattern set by
		// another instance is kept.
		String regular=PreferenceManager.getDefaultSharedPreferences(activity).getString("TwitterBiyonRegularExpression", null);
		if(regular!=null&&regular.length()>0)
			regularExpression=Pattern.compile(regular);
		this.mts = new MakeTwitterStatus(activity);
		notifition_Favorite =StreamSettings.isNotifition_Favorite(activity);
		notifition_Retweet =StreamSettings.isNotifition_Retweet(activity);
		notifition_DirectMessage = StreamSettings.isNotifition_DirectMessage(activity);
		notifition_Reply = StreamSettings.isNotifition_Reply(activity);
		notifition_Follow = StreamSettings.isNotifition_Follow(activity);
		nameraka=MySettings.isNamerakaScroll(activity);
		mdata = TwitterHolder.getInstance(activity);
	}

	public final boolean isConnectFlag() {
		return connectFlag;
	}

	/**
	 * Null or empty clears the filter; an invalid pattern makes Pattern.compile throw
	 * PatternSyntaxException, which leaves the previous pattern in place.
	 */
	public static void setRegularExpression(String mregularExpression) {
		if(mregularExpression!=null&& mregularExpression.length()!=0)
			regularExpression = Pattern.compile(mregularExpression);
		else
			regularExpression=null;
	}

	public static String getRegularExpression() {
		return regularExpression==null?null:regularExpression.pattern();
	}

	/**
	 * Clearing the flag flushes buffered tweets through writeTemp, except while the page is
	 * loading its timeline; in that case they stay in tmpList until the next insert in
	 * onPostExecute.
	 */
	public void setBusyFlag(boolean busyFlag) {
		this.busyFlag = busyFlag;
		if(!busyFlag&&!userPage.getIsLoadTimeline())
			writeTemp();
	}

	public boolean getBusyFlag() {
		return busyFlag;
	}

	public void setSubAdapter(TwitterAdapter subadapter) {
		this.subadapter = subadapter;
	}

	public boolean isStreaming()
	{
		return streamFlag;
	}
	/**
	 * Releases the stream and the toast helper and stops any tweet toast; since it checks
	 * streamFlag, a second call does nothing.
	 */
	public void StopStream()
	{
		if(streamFlag)
		{
			twitterStream.shutdown();
			twitterStream.cleanUp();
			twitterStream=null;
			mToast.stop();
			mToast=null;
			streamFlag=false;
			stopStreamTweetToast();
			Log.v("Stream", "stopStream");
		}
	}

	/**
	 * Reconnects only when not streaming; any exception from StreamStatus is swallowed, and
	 * because streamFlag is set last, it stays false.
	 */
	public void ReStartStream()
	{
		if(!streamFlag)
		{
			try{
				StreamStatus();
			}catch(Exception e)
			{
			}
		}
	}
	/**
	 * Runs on the UI thread: it appends every buffered tweet to the adapter, then moves the scroll
	 * position by the number added, so the row that was on screen stays there.
	 */
	public void writeTemp()
	{
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				int size=tmpList.size();
				if(size>0)
				{
					try{
						for(TwitterStatus data: tmpList)
						{
							userPage.adapter.addList(data);
						}
						tmpList.clear();
						userPage.adapter.notifyDataSetChanged();
						try{
							int position=userPage.listView.getFirstVisiblePosition();
							int y=userPage.listView.getChildAt(0).getTop();
							// Example: first visible row 1 with 3 buffered tweets gives 4, which
							// still counts as near the top.
							position+=size;
							if(position<=4)
							{
								// near the top: trim the list back to LISTSIZE
								if(userPage.adapter.getCount()>LISTSIZE)
								{
									// Removes rows from the end down to index LISTSIZE+1, so
									// LISTSIZE+1 rows remain; each removed status is disposed
									// before removal.
									for(int i=userPage.adapter.getCount()-1;i>LISTSIZE;i--)
									{
										userPage.pageData.list.get(i).dispose();
										userPage.pageData.list.remove(i);
									}
									userPage.adapter.notifyDataSetChanged();
								}
								if(nameraka)
								{
									// With no WHAT message queued, the selection is at least row 2
									// and a WHAT message with arg1 100 goes to mHandler, which got
									// this page in StreamStatus; while one is pending, only the
									// position is restored.
									if(!mHandler.hasMessages(WHAT)){
										userPage.listView.setSelectionFromTop(position<2?2:position, y);
										mHandler.sendMessage(mHandler.obtainMessage(WHAT,100,0));
									}else{
										userPage.listView.setSelectionFromTop(position, y);
									}
								}
							}else{
								userPage.listView.setSelectionFromTop(position, y);
							}
						}catch(Exception e)
						{
							Log.v("StreamAdd ","ScrollChange Error");
						}
					}catch(Exception e)
					{

					}
				}
			}
		});
	}

	/**
	 * Cancelling the queued WHAT message also means the next insert near the top sends a fresh
	 * one.
	 */
	public void stopHandler() {
		mHandler.removeMessages(WHAT);
	}

	/**
	 * Points inserts at another page; StreamStatus keeps the running stream when the new page's
	 * access token matches, and otherwise reconnects with that page's account.
	 */
	public void changeStream(PageView<TwitterStatus, TwitterAdapter> userPage)
	{
		this.userPage=userPage;
		StreamStatus();
	}

	/**
	 * Does nothing unless the page has an account in listTwitter. Credentials come from that
	 * account's Twitter4J instance; a failure while comparing tokens with the running stream, or
	 * while reading credentials, returns before a new stream is built.
	 */
	public void StreamStatus()
	{
		if(userPage!=null && userPage.pageData.listTwitter!=null)
		{
			if(streamFlag)
			{
				try {
					// already streaming for the same account
					if(twitterStream.getOAuthAccessToken().getToken().contains(userPage.pageData.listTwitter.twitter.getOAuthAccessToken().getToken()))
						return;
					StopStream();
				} catch (Exception e) {
					return;
				}
			}
			mMyUserStreamAdapter =new MyUserStreamAdapter();
			ConfigurationBuilder builder = new ConfigurationBuilder();
			AccessToken accessToken=null;
			try {
				accessToken = userPage.pageData.listTwitter.twitter.getOAuthAccessToken();
				builder.setOAuthConsumerKey(userPage.pageData.listTwitter.twitter.getConfiguration().getOAuthConsumerKey());
				builder.setOAuthConsumerSecret(userPage.pageData.listTwitter.twitter.getConfiguration().getOAuthConsumerSecret());
			} catch (TwitterException e1) {
				e1.printStackTrace();
				return;
			}
			builder.setOAuthAccessToken(accessToken.getToken());
			builder.setOAuthAccessTokenSecret(accessToken.getTokenSecret());
			// Leaves out the replies=all option of the user stream.
			builder.setUserStreamRepliesAllEnabled(false);
			// Timeouts, retries and the own-retweet option are only overridden when stream
			// settings are enabled; otherwise Twitter4J defaults apply.
			if (StreamSettings.isStreamSettingsEnabled(activity)) {
				builder.setHttpStreamingReadTimeout(StreamSettings
						.getTimeout(activity));
				builder.setHttpConnectionTimeout(StreamSettings
						.getConnectionTimeout(activity));
				builder.setHttpRetryCount(StreamSettings.getRetryNum(activity));
				builder.setHttpRetryIntervalSeconds(StreamSettings
						.getRetrySecond(activity));
				builder.setHttpReadTimeout(StreamSettings
						.getHttpReadTimeout(activity));
				// Own retweets are included unless the user chose to hide retweets.
				builder.setIncludeMyRetweetEnabled(MySettings.isHideRetweet(activity)?false:true);
			}
			Configuration conf = builder.build();
			TwitterStreamFactory twitterStreamFactory = new TwitterStreamFactory(
					conf);
			twitterStream = twitterStreamFactory.getInstance();
			// Both listeners are attached before user() starts the connection thread.
			twitterStream.addListener(mMyUserStreamAdapter);
			twitterStream.addConnectionLifeCycleListener(new MyConnectionLifeCycleListener());
			twitterStream.user();
			mHandler.setData(userPage);
			mToast=new StreamToast(activity);
			// Set last, so an exception above leaves the instance marked as not streaming.
			streamFlag=true;
			Log.v("Stream","Start!");
		}
	}

	public void stopStreamTweetToast() {
		if(streamTweetToast!=null) {
			streamTweetToast.stop();
			streamTweetToast=null;
		}
	}

	/**
	 * Replaces any existing tweet toast. A new one is created only while connected, seeded with
	 * the newest entry of the page list, or null when that list is empty; a failure is shown in a
	 * short toast.
	 */
	public void startStreamTweetToast() {
		if(streamTweetToast!=null) {
			stopStreamTweetToast();
		}
		if(isConnectFlag()) {
			TwitterStatus data=null;
			try {
				if(userPage.pageData.list!=null&&userPage.pageData.list.size()>0)
					data=userPage.pageData.list.get(0);
				streamTweetToast=new StreamTweetToast(activity,data);
			}catch(Exception e) {
				Toast.makeText(activity, "NoTweet!"+e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	public boolean isShowStreamTweetToast() {
		return streamTweetToast!=null;
	}

	/**
	 * Stream callbacks. Each one that changes views, adapters or the history list posts that work
	 * to the UI thread.
	 */
	public class MyUserStreamAdapter extends UserStreamAdapter {
		@Override
		public void onException(Exception ex) {
			super.onException(ex);
			// Only the first exception of a burst does anything; later ones are ignored until the
			// timer or onConnect clears errorFlag.
			if(!errorFlag)
			{
				errorFlag=true;
				try {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if(textView!=null)
								try {
									textView.setTextColor(Color.RED);
								}catch(Exception e)
								{
								}
							try {
								// report the error only if it is still present after 10 seconds
								new CountDownTimer(10000,10000) {

									@Override
									public void onTick(long millisUntilFinished) {

									}

									@Override
									public void onFinish() {
										if(errorFlag)
											Toast.makeText(activity, "ConnectError!"+"≡(　εX)", Toast.LENGTH_SHORT).show();
										errorFlag=false;
									}
								}.start();
							}catch(Exception e) {
								e.printStackTrace();
							}
						}
					});
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		@Override
		public void onStatus(final Status status) {
			super.onStatus(status);
			addStatus(status);
		}

		@Override
		public void onBlock(final User source, final User blockedUser) {
			super.onBlock(source, blockedUser);
			// Block events are only recorded in the history list, with no toast.
			final String text=String.format(activity.getString(R.string.block_message), source.getScreenName(),source.getName(),blockedUser.getScreenName(),blockedUser.getName());
			setNotifitionList(text,source, blockedUser);
		}

		@Override
		public void onFollow(final User source, final User followedUser) {
			try {
				// The history entry is recorded even when follow toasts are turned off.
				final String text=String.format(activity.getString(R.string.follow_message), source.getScreenName(),source.getName(),followedUser.getScreenName(),followedUser.getName());
				setNotifitionList(text,source, followedUser);
				if(notifition_Follow){
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mToast.makeToast(source.getProfileImageURL().toString(), Color.parseColor("#FFFF00"), String.format(activity.getString(R.string.follow_mtitle), source.getScreenName(),source.getName()), text, source.getScreenName(), true);
						}
					});
				}
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			Log.v("onFollow", source.getScreenName());
			super.onFollow(source, followedUser);
		}

		@Override
		public void onDirectMessage(final DirectMessage directMessage) {
			try {
				if(notifition_DirectMessage){
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mToast.makeToast(directMessage.getSender().getProfileImageURL().toString(), Color.parseColor("#00FF00"), String.format(activity.getString(R.string.dm_message),directMessage.getSenderScreenName(), directMessage.getSender().getName()), directMessage.getText(), directMessage.getSenderScreenName(), true);
						}
					});
				}
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			super.onDirectMessage(directMessage);
		}

		/**
		 * Runs on the UI thread for each status accepted by addStatus. Replies that are not
		 * retweets go to the optional reply toast and the sub adapter. Retweets that also carry
		 * the replied flag and were made by someone other than the page's user go to the retweet
		 * toast and the history list. Then the status is buffered or inserted, and finally passed
		 * to the tweet toast if one is showing.
		 */
		protected void onPostExecute(TwitterStatus result) {
			if(result!=null)
			{
				if(result.getIsReplyed()) {
					if(!result.getRetweet()) {
						if(notifition_Reply) {
							showToast(0, result);
						}
						if(subadapter!=null&&!result.getRetweet())
						{
							subadapter.addList(result);
							subadapter.notifyDataSetChanged();
						}
					}else if(result.getRetweetUserId() !=userPage.listStatus.userId){
						if(notifition_Retweet)
							showToast(1,result);
						setNotifitionList(result);
					}
				}
				if(getBusyFlag())
				{
					// list is busy: buffer the tweet, keeping at most LISTSIZE
					tmpList.add(result);
					// Example: with LISTSIZE 150, the 151st buffered tweet drops the oldest one at
					// index 0.
					if(tmpList.size()>LISTSIZE)
					{
						try{
							tmpList.remove(0);
						}catch(Exception e){

						}
					}
				}else{
					int size=tmpList.size();
					int tmpwrite=0;
					try {

						if(size>0)
						{
							for(TwitterStatus data: tmpList)
							{
								userPage.adapter.addList(data);
							}
							// Raises the near-top threshold below from 2 to 4 when a buffer was
							// flushed in the same step.
							tmpwrite=2;
							tmpList.clear();
						}
						userPage.adapter.addList(result);
						userPage.adapter.notifyDataSetChanged();
					}catch(Exception e)
					{
						Log.v("StreamAdd","StreamAddError:"+result.getScreenName());
					}
					try{
						int position=userPage.listView.getFirstVisiblePosition();
						int y=userPage.listView.getChildAt(0).getTop();
						// Shifts by the flushed tweets plus the new one. Example: first visible 0
						// with no buffer gives 1, within the threshold of 2; first visible 0 with
						// 3 flushed gives 4, within the raised threshold of 4.
						position+=(size+1);
						if(position<=2+tmpwrite)
						{
							if(userPage.adapter.getCount()>LISTSIZE)
							{
								// Same trim as in writeTemp, leaving LISTSIZE+1 rows.
								for(int i=userPage.adapter.getCount()-1;i>LISTSIZE;i--)
								{
									userPage.pageData.list.get(i).dispose();
									userPage.pageData.list.remove(i);
								}
								userPage.adapter.notifyDataSetChanged();
							}
							if(nameraka)
							{
								if(!mHandler.hasMessages(WHAT)){
									userPage.listView.setSelectionFromTop(position<2?2:position, y);
									mHandler.sendMessage(mHandler.obtainMessage(WHAT,100,0));
								}else{
									userPage.listView.setSelectionFromTop(position, y);
								}
							}
						}else{
							userPage.listView.setSelectionFromTop(position, y);
						}
					}catch(Exception e)
					{
						Log.v("StreamAdd ","ScrollChange Error");
					}
				}
				if(streamTweetToast!=null)
					streamTweetToast.makeToast(result);
			}
		}

		/**
		 * Conversion runs on the stream thread; a status that fails to convert is logged and
		 * dropped. Only statuses that pass the filter reach the history match and the UI-thread
		 * insert.
		 */
		private void addStatus(final Status status) {
			TwitterStatus converted;
			try {
				converted=mts.GetTwitterStatus(status, activity,userPage.pageData.listTwitter.userId,true);
			}catch(Exception e)
			{
				Log.v("TweetTimeline","Stream list error!"+status.getUser().getScreenName()+status.getText());
				return;
			}
			final TwitterStatus currentStatus=converted;
			// mode 40 shows only the target user's tweets; other modes apply the mute filter
			if(userPage.getMode()==40?
					status.getUser().getId()==userPage.pageData.targetId
					:(!mute.judgeMute(activity, userPage, twitterArray, currentStatus, true,userPage.getMode())))
			{
				// Matched against the raw status text; a match copies the converted status into
				// the history list and refreshes its adapter, independent of the timeline insert
				// below.
				if(regularExpression!=null) {
					try {
						if(regularExpression.matcher(status.getText()).find()) {
							addHistryList(currentStatus);
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									invaldateAdapter();
								}
							});
						}
					}catch(Exception e) {
						e.printStackTrace();
					}
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						MyUserStreamAdapter.this.onPostExecute(currentStatus);
						playData(currentStatus);
					}

				});
			}
		}

		@Override
		public void onFavorite(final User source, final User target, final Status favoritedStatus) {
			super.onFavorite(source, target, favoritedStatus);
			// Favorites made by the default account itself are ignored.
			if(source.getId() !=twitterArray.getDefaultUserId()){
				if(notifition_Favorite){
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							showToast(2, favoritedStatus,source);
						}
					});
				}
				setNotifitionList(favoritedStatus,source);
			}
		}

		/**
		 * Before showing the favorite toast, it passes the favoriter's screen name to Biyooooon
		 * with the value returned for FAVOYOU; any failure is dropped silently.
		 */
		private void showToast(int type,Status status,User source){
			try{
				int num=Biyooooon.returnExp(Biyooooon.FAVOYOU);
				Biyooooon.setScreenName(source.getScreenName(),num,-1);
				mToast.makeToast(source.getProfileImageURL().toString(),Color.GREEN, String.format(activity.getString(R.string.fav_message),source.getScreenName(),source.getName(),num),status.getText(),source.getScreenName(),false);
			}catch(Exception e)
			{
				;
			}
		}

		/**
		 * Type 0 builds the reply toast and type 1 the retweet toast from the retweeter's fields;
		 * other values show nothing.
		 */
		private void showToast(int type,TwitterStatus result){
			try
			{
				if(type == 0){
					int num=Biyooooon.returnExp(Biyooooon.REPYOU);
					mToast.makeToast(result.getProfileImageUrl().toString(),Color.parseColor("#00FFFF"),String.format(activity.getString(R.string.reply_message),result.getScreenName(),result.getName(),num),result.getText(),result.getScreenName(),true);
				}else if(type==1){
					mToast.makeToast(result.getRetweetToProfileImageUrl(),Color.parseColor("#FF0000"),String.format(activity.getString(R.string.retweet_message),result.getRetweetToScreenName(),result.getRetweetToName()),result.getText(),result.getRetweetToScreenName(),false);
				}
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		/**
		 * Applies an attack carried in a tweet to the local player. This happens only when that
		 * player is enabled and the tweet is not a retweet, comes from another account and starts
		 * with "PlayBiyon:". The remainder is decrypted with MatchPlayer.Key and split into four
		 * fields; any exception ends in the final catch and is only logged.
		 */
		private void playData(TwitterStatus result){
			try{
				if(Biyooooon.getMyPlayer().getIsEnabled())
				{
					if(!result.getRetweet()&&result.getUserId() !=twitterArray.getDefaultUserId()&&result.getText().toString().startsWith("PlayBiyon:"))
					{
						// decrypted payload: attack type, screen name, power, timestamp
						String payload=encryption.decrypt(MatchPlayer.Key,result.getText().toString().substring("PlayBiyon:".length()));
						ArrayList<String> list=new ArrayList<String>();
						int place;
						// Each field must end with a comma, so the payload needs four commas; with
						// fewer, indexOf returns -1 and substring throws.
						for(int i=0;i<4;i++)
						{
							place=payload.indexOf(",");
							list.add(payload.substring(0,place));
							payload=payload.substring(place+1);
						}
						// The timestamp is in milliseconds, so only messages at most 10 seconds
						// old count; one stamped 12 seconds ago is ignored.
						if(Long.parseLong(list.get(3))+10000>=new Date().getTime())
						{
							// The sender's screen name must contain the name carried in the
							// payload.
							if(result.getScreenName().contains(list.get(1)))
							{
								PlayUserStatus pus=Biyooooon.getMyPlayer();
								if(pus!=null)
								{
									// The speed check runs first; when it passes, no damage is
									// applied and only the extra speed points are cleared.
									if(pus.speedTh(pus.SpeedPoint()+pus.getExSpeedPoint()))
									{
										Toast.makeText(activity,String.format(activity.getString(R.string.play_kaihi), list.get(1)), Toast.LENGTH_SHORT).show();
										pus.clearExSpeedPoint();
									}
									else if(list.get(0).contains("S"))
									{
										try{
											// Example: HitPoint 100, power 30, DefensePoint 10 and
											// extra defense 5 give 85, which is passed to HitPoint
											// before the extra defense is cleared. "S", "K" and
											// "E" use the same formula and differ only in the
											// message.
											int damage=pus.HitPoint()-Integer.parseInt(list.get(2))+pus.DefensePoint()+pus.getExDefensePoint();
											pus.HitPoint(damage);
											pus.clearExDefensePoint();
											Toast.makeText(activity,String.format(activity.getString(R.string.play_sAtt), list.get(1),pus.getHitPoint()-damage), Toast.LENGTH_SHORT).show();
										}catch(Exception e){
											;
										}
									}
									else if(list.get(0).contains("K"))
									{
										try{
											int damage=pus.HitPoint()-Integer.parseInt(list.get(2))+pus.DefensePoint()+pus.getExDefensePoint();
											pus.HitPoint(damage);
											pus.clearExDefensePoint();
											Toast.makeText(activity,String.format(activity.getString(R.string.play_mAtt), list.get(1),pus.getHitPoint()-damage), Toast.LENGTH_SHORT).show();
										}catch(Exception e){
											;
										}
									}
									else if(list.get(0).contains("E"))
									{
										try{
											int damage=pus.HitPoint()-Integer.parseInt(list.get(2))+pus.DefensePoint()+pus.getExDefensePoint();
											pus.HitPoint(damage);
											pus.clearExDefensePoint();
											Toast.makeText(activity,String.format(activity.getString(R.string.play_bAtt), list.get(1),pus.getHitPoint()-damage), Toast.LENGTH_SHORT).show();
										}catch(Exception e){
											;
										}
									}
								}
							}
						}
					}
				}
			}catch(Exception e)
			{
				Log.v("m(_ _)m", "m(_ _)m");
			}
		}

		/**
		 * Builds a plain history entry from the acting user, with the current time and the given
		 * text, and puts it at the top of the history list.
		 */
		private void setNotifitionList(final String text,final User source,final User target){
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					TwitterStatus entry=new TwitterStatus();
					entry.setScreenName(source.getScreenName());
					entry.setUserId(source.getId());
					entry.setName(source.getName());
					entry.setProfileImageUrl(source.getProfileImageURL());
					entry.setIsProtected(source.isProtected());
					entry.setDate(new Date());
					entry.setText(text);
					entry.setVia("");
					addHistryList(entry);
					invaldateAdapter();
				}
			});
		}

		/**
		 * Newest entries go to index 0; nothing is added until the history list exists.
		 */
		private void addHistryList(TwitterStatus twitterStatus) {
			if(mdata.getHistoryList()!=null)
				mdata.getHistoryList().add(0, twitterStatus);
		}

		private void invaldateAdapter() {
			if(mdata.getHistoryAdapter()!=null)
				mdata.getHistoryAdapter().notifyDataSetChanged();
		}

		/**
		 * Called on the UI thread from onPostExecute. It removes the first non-favorite entry with
		 * the same status id before prepending, so a repeated status moves to the top instead of
		 * appearing twice.
		 */
		private void setNotifitionList(final TwitterStatus result){
			if(mdata.getHistoryList()!=null){
				for(int i=0;i<mdata.getHistoryList().size();i++){
					TwitterStatus ts=mdata.getHistoryList().get(i);
					if(!ts.getIsFavStatus()&&ts.getStatusId()==result.getStatusId()){
						mdata.getHistoryList().remove(i);
						break;
					}
				}
				addHistryList(result);
				invaldateAdapter();
			}
		}

		/**
		 * Keeps one favorite entry per status. A repeat favorite increments the count and stores
		 * the latest favoriter in the retweet-to fields; otherwise a new entry with count 1 is
		 * built. Nothing happens until the history list exists.
		 */
		private void setNotifitionList(final Status favoritedStatus,final User user){
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					int position=-1;
					int i;
					if(mdata.getHistoryList()!=null){
						for(i=0;i<mdata.getHistoryList().size();i++){
							TwitterStatus ts=mdata.getHistoryList().get(i);
							if(ts.getIsFavStatus()&&ts.getStatusId()==favoritedStatus.getId()){
								position=i;
								break;
							}
						}
						if(position!=-1){
							TwitterStatus ts=mdata.getHistoryList().get(position);
							ts.setFavoriteCount(ts.getFavoriteCount()+1);
							ts.setRetweetToScreenName(user.getScreenName());
							ts.setRetweetUserId(user.getId());
							ts.setRetweetToName(user.getName());
							ts.setRetweetToProfileImageUrl(user.getProfileImageURL());
						}else{
							MakeTwitterStatus mts = new MakeTwitterStatus(activity);
							TwitterStatus ts=mts.GetTwitterStatus(favoritedStatus, activity,userPage.pageData.listTwitter.userId,false);
							ts.setIsFavStatus(true);
							ts.setFavorite(false);
							ts.setFavoriteCount(1);
							ts.setRetweetToScreenName(user.getScreenName());
							ts.setRetweetUserId(user.getId());
							ts.setRetweetToName(user.getName());
							ts.setRetweetToProfileImageUrl(user.getProfileImageURL());
							addHistryList(ts);
						}
						invaldateAdapter();
					}
				}
			});
		}
	}

	/**
	 * Tracks connection state for isConnectFlag. Its callbacks run on the stream's thread, whose
	 * priority is raised on connect and restored on disconnect.
	 */
	public class MyConnectionLifeCycleListener implements ConnectionLifeCycleListener
	{
		@Override
		public void onConnect() {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
			connectFlag=true;
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if(textView!=null)
						try {
							if(MySettings.isTheme_white(activity))
								textView.setTextColor(activity.getResources().getColor(android.R.color.primary_text_light));
							else
								textView.setTextColor(activity.getResources().getColor(android.R.color.primary_text_dark));
						}catch(Exception e)
						{
							e.printStackTrace();
						}
					// On each connect with auto loading on and no load in progress, the timeline
					// is fetched through the default account rather than the page's own account.
					if(userPage.listStatus.getAutoLoading()&&!userPage.getIsLoadTimeline())
					{
						new GetTimeline2(activity,TwitterHolder.getInstance(activity).twitterArray.getDefaultTwitter(), userPage, false, false).execute(new Long[0]);
						userPage.setTimelineLoadFinished(true);
					}
					try{
						// After an error, the flag is cleared with no toast; otherwise a short
						// connect toast appears.
						if(errorFlag)
							errorFlag=false;
						else
							Toast.makeText(activity, "Connect≡(　ε:)", Toast.LENGTH_SHORT).show();
					}catch(Exception e)
					{
						Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				}
			});
		}

		@Override
		public void onCleanUp() {

		}

		@Override
		public void onDisconnect() {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
			connectFlag=false;
		}

	}
}
