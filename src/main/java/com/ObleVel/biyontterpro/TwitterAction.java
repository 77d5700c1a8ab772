/*
 * Runs favorite, unfavorite, retweet and delete requests against a Twitter account on AsyncTasks
 * and reports the results with toasts. Favorite and retweet requests share one static ActionQueue:
 * a task starts only while the queue's running count is below its maximum. Otherwise the request
 * is stored, and a later finishing task starts it. The counters are static too, so tasks from
 * every TwitterAction instance form one batch. The summary toast, the amount reset and the
 * callback happen only when the last running task of that kind finishes. Deletes bypass both the
 * queue and the counters.
 */
package com.ObleVel.biyontterpro;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ObleVel.biyontterpro.Util.ActionQueue;
import com.ObleVel.biyontterpro.Util.TwitterCallBack;

import twitter4j.Twitter;
import twitter4j.TwitterException;

public class TwitterAction{
	//フェイバリット
	public interface FavoriteCallback{
		public void getResult(boolean Result);
	}

	/**
	 * When false, favorite result toasts are not shown; retweet toasts do not check this flag.
	 */
	private boolean notice = true;
	private Context context;
	private PageView<TwitterStatus,TwitterAdapter> userPage;
	/**
	 * Run once at the end of each favorite batch, when set.
	 */
	private TwitterCallBack callback;
	/**
	 * Favorite tasks started but not yet finished; the batch ends when this count returns to zero.
	 */
	private static int favTaskNum = 0;
	/**
	 * Sum of the returnExp amounts from successful favorites in the current batch, reset at batch
	 * end.
	 */
	private static int favExpNum = 0;
	/**
	 * Successful favorite or unfavorite tasks in the current batch, used to choose between the
	 * success and failure messages.
	 */
	private static int favsuccessNum = 0;
	private static int rtTaskNum = 0;
	private static int rtExpNum = 0;
	/**
	 * Shared across all instances, so the concurrency limit covers the requests of every page.
	 */
	private static ActionQueue<ActionItem> queue = new ActionQueue<ActionItem>();

	public TwitterAction(Context context , PageView<TwitterStatus, TwitterAdapter> userPage){
		this.context = context;
		this.userPage = userPage;
	}

	public TwitterAction(Context context, PageView<TwitterStatus, TwitterAdapter> userPage, TwitterCallBack callback) {
		this.context = context;
		this.userPage = userPage;
		this.callback = callback;
	}

	public TwitterAction(Context context, PageView<TwitterStatus, TwitterAdapter> userPage, boolean notice) {
		this.context = context;
		this.userPage = userPage;
		this.notice = notice;
	}

	private static synchronized int addFavTaskNum(){
		return ++favTaskNum;
	}

	private static synchronized void setFavExpNum(int num){
		favExpNum += num;
	}

	private static synchronized int getFavExpNum(){
		return favExpNum;
	}

	private static synchronized int minusFavTaskNum(){
		return --favTaskNum;
	}

	private static synchronized int addSuccessFav(){
		return ++favsuccessNum;
	}

	private static synchronized int getSuccessFav(){
		return favsuccessNum;
	}

	private static synchronized int clearSuccessFav(){
		return favsuccessNum = 0;
	}

	private static synchronized int addRtTaskNum(){
		return ++rtTaskNum;
	}

	private static synchronized void setRtExpNum(int num){
		rtExpNum += num;
	}

	private static synchronized int getRtExpNum(){
		return rtExpNum;
	}

	private static synchronized int minusRtTaskNum(){
		return --rtTaskNum;
	}

	/**
	 * Action 0 stores a favorite together with its mode; action 1 stores a retweet, for which mode
	 * is unused.
	 */
	private void addItem(Twitter twitter, TwitterStatus status, boolean mode, int action){
		ActionItem item = new ActionItem();
		item.action = action;
		item.mode = mode;
		item.status = status;
		item.twitter = twitter;
		queue.offerItem(item);
	}

	/**
	 * Always returns true, whether the task started now or was queued.
	 */
	public boolean AsyncFavorite(Twitter twitter, TwitterStatus status, boolean mode) throws TwitterException{
		if(queue.getTaskNum()<queue.getMaxTask()){
			new FavoriteTask(mode, twitter, status).execute();
		}else{
			addItem(twitter, status, mode, 0);//キューに追加
		}
		return true;
	}

	public class FavoriteTask extends AsyncTask<String ,Void,Boolean>{
		private final boolean mode;
		private final Twitter twitter;
		private final TwitterStatus status;
		private boolean isSetRow = true;

		/**
		 * afavo true adds the favorite, and false removes it.
		 */
		public FavoriteTask(boolean afavo, Twitter twitter, TwitterStatus status){
			this.twitter = twitter;
			mode = afavo;
			this.status = status;
		}

		@Override
		protected void onPreExecute(){

			// The task is counted before the background work starts, and this is balanced by the
			// decrements at the top of onPostExecute, so a task stays counted for its whole run.
			addFavTaskNum();
			queue.addTaskNum();

			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(String... params) {
			try{
				if(mode){
					twitter.createFavorite(status.getStatusId());
				}else{
					twitter.destroyFavorite(status.getStatusId());
				}
				// The row's favorite flag is updated only when the account used is the page's own
				// account, or the default account on a page with none.
				if(twitter.equals(userPage.pageData.listTwitter != null ? userPage.pageData.listTwitter.twitter : TwitterHolder.getInstance(context).twitterArray.getDefaultTwitter())){
					isSetRow = true;
				}else{
					isSetRow = false;
				}
				return true;
			}catch (NumberFormatException e) {
				e.printStackTrace();
				return false;
			}catch (TwitterException e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean Result){
			super.onPostExecute(Result);
			queue.minusTaskNum();
			// After the decrement, taskNum is how many favorite tasks still run. With three
			// started, the first two to finish see 2 and 1, and only the third, seeing 0, shows
			// the summary.
			int taskNum = minusFavTaskNum();
			if(Result)addSuccessFav();
			try{
				int num = 0;
				if(Result){
					if(mode){
						synchronized(status){
							status.setFavoriteCount(status.getFavoriteCount()+1);
						}
						num = Biyooooon.returnExp(2);
						setFavExpNum(num);
					}else{
						synchronized (status) {
							// The count does not go below zero on unfavorite.
							status.setFavoriteCount(Math.max(status.getFavoriteCount()-1, 0));
						}
						Toast.makeText(context, R.string.unfavo_success, Toast.LENGTH_SHORT).show();
					}
					// The count change and the adapter refresh apply to the shown status in both
					// cases; only the favorited flag depends on isSetRow.
					if(isSetRow)status.setFavorite(mode);
					if(userPage.adapter != null)userPage.adapter.notifyDataSetChanged();
					Biyooooon.writeExp(context);
				}
				if(taskNum <= 0){
					if(getSuccessFav() > 0){
						if(notice && mode){
							// The toast shows the amount summed across the whole batch, not just
							// this task's amount.
							Toast.makeText(context, String.format(context.getString(R.string.favo_success), getFavExpNum()), Toast.LENGTH_SHORT).show();
						}
						Biyooooon.writeExp(context);
						// num holds only this task's amount, so only the status of the task that
						// ends the batch is passed on, and only when that task was a successful
						// favorite.
						if(num > 0) Biyooooon.setScreenName(status.getScreenName(), num, status.getStatusId());
						// Adding the negative of the current sum brings it back to zero for the
						// next batch.
						setFavExpNum(-getFavExpNum());
						clearSuccessFav();
					}else{
						// Shown only when no task in the batch succeeded.
						if(notice)	Toast.makeText(context, R.string.favo_Failure, Toast.LENGTH_SHORT).show();
					}
					if(callback != null)callback.run();
				}
				if(queue.getSize() > 0){
					// A waiting action starts whether or not other favorites still run. When full,
					// the taken item is put back in the queue. A NullPointerException anywhere in
					// this block ends in the failure toast.
					ActionItem item = queue.pollItem();
					if(queue.getTaskNum() < queue.getMaxTask()){
						try{
							if(item.action == 0){
								AsyncFavorite(item.twitter, item.status, item.mode);
							}else if(item.action == 1){
								AsyncRetweet(item.twitter, item.status);
							}
						}catch(Exception e){}
					}else{
						queue.offerItem(item);
					}
				}
			}catch(NullPointerException e){
				e.printStackTrace();
				Toast.makeText(context, R.string.favo_Failure, Toast.LENGTH_SHORT).show();
			}
		}
	}

	//リツイート
	public boolean AsyncRetweet(Twitter twitter, TwitterStatus status) throws TwitterException{
		if(queue.getTaskNum()<queue.getMaxTask()){
			new RetweetTask(twitter, status).execute();
		}else{
			addItem(twitter, status, false, 1);
		}
		return true;
	}

	class RetweetTask extends AsyncTask<String , Void, Boolean>{
		private final Twitter twitter;
		private final TwitterStatus status;

		public RetweetTask(Twitter twitter, TwitterStatus status){
			this.twitter = twitter;
			this.status = status;
		}

		@Override
		protected void onPreExecute(){

			addRtTaskNum();
			queue.addTaskNum();

			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(String... params) {
			try{
				// A retweet that fails with an API error returns false and adds nothing to the
				// sum.
				twitter.retweetStatus(status.getStatusId());
				return true;
			}catch (NumberFormatException e) {
				e.printStackTrace();
				return false;
			}catch (TwitterException e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean Result){
			super.onPostExecute(Result);

			queue.minusTaskNum();
			int taskNum = minusRtTaskNum();

			// Each success adds the amount from returnExp(4); failures add nothing.
			if(Result)setRtExpNum(Biyooooon.returnExp(4));

			if(taskNum <= 0){
				int numResult = getRtExpNum();
				// Success is judged by the summed amount rather than by Result, so a batch in
				// which no retweet succeeded shows the failure toast.
				if(numResult > 0){
					Toast.makeText(context, String.format(context.getString(R.string.rt_success), numResult), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(context, R.string.rt_Failure, Toast.LENGTH_SHORT).show();
				}
				Biyooooon.writeExp(context);
				setRtExpNum(-getRtExpNum());
			}
			// The queue's monitor is held while an item is taken and, if the limit is reached, put
			// back.
			synchronized(queue){
				if(queue.size() > 0){
					ActionItem item = queue.poll();
					if(queue.getTaskNum() < queue.getMaxTask()){
						try{
							if(item.action == 0){
								AsyncFavorite(item.twitter, item.status, item.mode);
							}else if(item.action == 1){
								AsyncRetweet(item.twitter, item.status);
							}
						}catch(Exception e){}
					}else{
						queue.offer(item);
					}
				}
			}
		}
	}

	//つぶやき消す
	public boolean AsyncDelete(Twitter twitter, TwitterStatus status) throws TwitterException{
		new TweetDeleteTask(twitter, status).execute();
		return true;
	}

	class TweetDeleteTask extends AsyncTask<String, Void, Boolean>{
		private final Twitter twitter;
		private final TwitterStatus status;

		public TweetDeleteTask(Twitter twitter, TwitterStatus status){
			this.twitter = twitter;
			this.status = status;
		}

		@Override
		protected void onPreExecute(){

			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			long deleteid;
			try{
				// For a retweet, the id from getRetweetId is deleted instead of the shown status
				// id.
				if(status.getRetweet()){
					deleteid = status.getRetweetId();
				}else{
					deleteid = status.getStatusId();
				}
				twitter.destroyStatus(deleteid);
				return true;
			}catch (NumberFormatException e) {
				e.printStackTrace();
				return false;
			}catch (TwitterException e) {
				e.printStackTrace();
				return false;
			}
		}
		@Override
		protected void onPostExecute(Boolean Result){
			super.onPostExecute(Result);
			// On success the status leaves the page's list; a failure shows nothing.
			if(Result){
				userPage.adapter.remove(status);
				userPage.adapter.notifyDataSetChanged();
				Toast.makeText(context, R.string.delete_success, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
