package com.ObleVel.biyontterpro.Util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.TextView;
import android.widget.Toast;

import com.ObleVel.biyontterpro.MyTwitterData;
import com.ObleVel.biyontterpro.MyUserProfileStateActivity;
import com.ObleVel.biyontterpro.R;
import com.ObleVel.biyontterpro.TwitterHolder;
import com.ObleVel.biyontterpro.UserStatus;

/**
 * Runs follow or unfollow requests for given accounts as AsyncTasks, at most five at a time.
 * Requests past that limit wait in the queue. One shared progress dialog and one summary toast
 * cover each batch.
 */
public class MakeFriendship {
	private boolean isDefault=false;
	private final Activity activity;
	private ProgressDialog waitDialog;
	/**
	 * Caps running tasks at 5. addFriendshipTask and onPostExecute check getTaskNum against
	 * getMaxTask before starting a task.
	 */
	private ActionQueue<TaskData> queue=new ActionQueue<TaskData>(5);//同時実行は5コまで

	public MakeFriendship(Activity activity){
		this.activity=activity;
		mdata=TwitterHolder.getInstance(activity);
	}

	/**
	 * Counts successful follows in the current batch. unfollowSuccess counts unfollows. Both are reset to
	 * zero after the summary toast.
	 */
	private int success=0;
	private synchronized int addSuccess(){
		return ++success;
	}

	private synchronized int getSuccess(){
		return success;
	}

	private int unfollowSuccess=0;
	private synchronized int addUnfollowSuccess(){
		return ++unfollowSuccess;
	}

	private synchronized int getUnfollowSuccess(){
		return unfollowSuccess;
	}

	private class TaskData{
		public TaskData(int num,UserStatus target,boolean isUnfollow,TwitterCallBack OnSuccess){
			this.num=num;
			this.target=target;
			this.isUnfollow=isUnfollow;
			this.OnSuccess=OnSuccess;
		}
		public final int num;
		public final UserStatus target;
		public final boolean isUnfollow;
		public final TwitterCallBack OnSuccess;
	}

	/**
	 * num selects the account in mdata.twitterArray that performs the action. OnSuccess may be
	 * null.
	 */
	public void addFriendshipTask(int num,UserStatus target,boolean isUnfollow,TwitterCallBack OnSuccess){
		TaskData data= new TaskData(num,target,isUnfollow,OnSuccess);
		//実行の同時処理が可能か
		if(queue.getTaskNum()<queue.getMaxTask()){
			// AsyncTask.execute runs onPreExecute on the calling thread before returning. So
			// addTaskNum has already counted this task when the next call checks the limit.
			new makeFriendship(data).execute();
		}
		else{
			//同時実行設定　満杯
			queue.add(data);
		}
	}

	//非同期クラス

	private final MyTwitterData mdata;

	private class makeFriendship extends AsyncTask<Integer, Void, Boolean> {
		private final TaskData data;
		public makeFriendship(TaskData data){
			this.data=data;
		}
		@Override
		protected void onCancelled(){
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only the first task of a batch creates the dialog. Later tasks reuse it until the
			// last one finishes and clears it.
			if(waitDialog==null){
				waitDialog = new ProgressDialog(activity);
				waitDialog.setMessage("Updating...");
				waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				waitDialog.setCanceledOnTouchOutside(false);
				waitDialog.show();
			}
			queue.addTaskNum();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			try {
				//Twitterモードでフォローをする
				if(data.isUnfollow){
					//フォロー解除
					mdata.twitterArray.getIndexTwitter(data.num).destroyFriendship(data.target.getUser().getId());
					//フォロー解除したらその場でMy-Follow
					data.target.setMyfollow(false);

				}else{
					//フォロー
					mdata.twitterArray.getIndexTwitter(data.num).createFriendship(data.target.getUser().getId());
					//フォローしたらその場でMy-Follow
					data.target.setMyfollow(true);
				}
				// Marks that the default account acted. onPostExecute then updates the on-screen
				// follow label even outside the profile screen.
				if(data.num==mdata.twitterArray.getArrayDefaultPosition()){
					isDefault=true;
				}
			} catch (Exception e) { e.printStackTrace(); return false;}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// count is what minusTaskNum returns after this task stops. The block below runs only
			// when it is zero or less.
			int count=queue.minusTaskNum();
			if(queue.getSize()>0){
				TaskData next=queue.pollItem();
				// Starts the next waiting request only when under the limit. Otherwise it goes
				// back into the queue with add.
				if(queue.getTaskNum()<queue.getMaxTask()){
					new makeFriendship(next).execute();
				}
				else{
					queue.add(next);
				}
			}

			// Every task counts its result. Only the task that finishes when count is zero or less
			// shows the toast, updates the label and closes the dialog.

				if(data.isUnfollow){
					//フォロー解除なら→addUnfollowSuccess
					if(result)addUnfollowSuccess();
					else getUnfollowSuccess();
				}else{
					//フォローなら→addSuccess
					if(result)addSuccess();
					else getSuccess();
				}
			if(count<=0){//実行中のタスクが無くなったかチェック
				//interface完了処理
				if (count<=0){
					// The toast names only follows when there were no unfollows, and only
					// unfollows when there were no follows. When both happened it names both.
					if(getUnfollowSuccess()==0){
						Toast.makeText(activity, getSuccess()+"件のFollowしたよ！≡(　ε:)", Toast.LENGTH_SHORT).show();
					}else if(getSuccess()==0){
						Toast.makeText(activity, getUnfollowSuccess()+"件のUnfollowしたよ！≡(　ε:)", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(activity, getSuccess()+"件のFollow\n"+getUnfollowSuccess()+"Unfollowしたよ！≡(　ε:)", Toast.LENGTH_SHORT).show();
					}
					success=0;
					unfollowSuccess=0;
				}
				// Unfollow turns mutual into followed-only and following-only into none. Follow
				// does the reverse. A failed last task leaves the label as it is. If the layout has
				// no such view, the failure is caught and only printed.
				if(result&&(isDefault||activity instanceof MyUserProfileStateActivity)){
					try{
						TextView isFollow=(TextView)activity.findViewById(R.id.user_profile_text_meyou);
						if(data.isUnfollow){
							isFollow.setText(isFollow.getText().toString().replace("相互", "片思われ"));
							isFollow.setText(isFollow.getText().toString().replace("片思い", "無関心"));
							data.target.setMyfollow(false);
						}else{
							isFollow.setText(isFollow.getText().toString().replace("片思われ", "相互"));
							isFollow.setText(isFollow.getText().toString().replace("無関心", "片思い"));
							data.target.setMyfollow(true);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				//ダイアログを閉じるよ
				if(waitDialog!=null)waitDialog.dismiss();
				waitDialog=null;
			}
			// OnSuccess runs for every task that succeeded.
			if(result){
				if(data.OnSuccess!=null)
					data.OnSuccess.run();
			}
		}
	}
}
