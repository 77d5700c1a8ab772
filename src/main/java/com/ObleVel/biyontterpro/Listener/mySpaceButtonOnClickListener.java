/*
 * Opens a dialog listing the saved accounts and reacts to taps on its rows. A tap flagged as left
 * toggles that account's selection and saves the array, and one flagged as right opens the
 * account's user tab. A plain tap makes the account the default and refreshes whatever the
 * listener was built with: the timeline pages, or the screen-name label and tweet hint. A long tap
 * starts GetLateLimits for that row. The two constructors differ in which of pageList and
 * userScreenName is set; the other stays null.
 */
package com.ObleVel.biyontterpro.Listener;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ObleVel.biyontterpro.AccountDialogAdapter;
import com.ObleVel.biyontterpro.GetLateLimits;
import com.ObleVel.biyontterpro.MyUserProfileStateActivity;
import com.ObleVel.biyontterpro.PageView;
import com.ObleVel.biyontterpro.R;
import com.ObleVel.biyontterpro.TwitterAdapter;
import com.ObleVel.biyontterpro.TwitterArray;
import com.ObleVel.biyontterpro.TwitterPost;
import com.ObleVel.biyontterpro.TwitterStatus;
import com.ObleVel.biyontterpro.TwitterUser;
import com.ObleVel.biyontterpro.UserTabActivity;
import com.ObleVel.biyontterpro.Util.FileReadWrite;
import com.ObleVel.biyontterpro.Util.ImageTask;
import com.ObleVel.biyontterpro.Util.TwitterCallBack;
import com.ObleVel.biyontterpro.Util.UserCache;
import com.ObleVel.biyontterpro.widget.MyAlertDialog;

import java.io.Serializable;
import java.util.ArrayList;

public class mySpaceButtonOnClickListener implements View.OnClickListener {

	private Activity activity;
	private MyAlertDialog dialog;
	private TwitterArray twitterArray;
	private final ArrayList<PageView<TwitterStatus, TwitterAdapter>> pageList;
	private final TwitterCallBack callBack;
	private final TextView userScreenName;


	/**
	 * Used where timeline pages must follow an account switch; userScreenName stays null, so the
	 * label step is skipped.
	 */
	public mySpaceButtonOnClickListener(Activity activity, TwitterArray twitterArray, ArrayList<PageView<TwitterStatus, TwitterAdapter>> pageList, TwitterCallBack callBack){
		this.activity = activity;
		this.twitterArray = twitterArray;
		this.pageList = pageList;
		this.userScreenName = null;
		this.callBack = callBack;
	}
	/**
	 * Used on a posting screen; pageList stays null, so no page is rebuilt.
	 */
	public mySpaceButtonOnClickListener(Activity activity, TwitterArray twitterArray, TextView userScreenName, TwitterCallBack callBack){
		this.activity = activity;
		this.twitterArray = twitterArray;
		this.pageList = null;
		this.callBack = callBack;
		this.userScreenName = userScreenName;
	}

	public void onClick(View v) {
		// With no accounts stored, no dialog is shown.
		if (twitterArray.getArraySize() != 0) {
			AccountDialogAdapter accountAdapter = new AccountDialogAdapter(activity,
					R.layout.dialog_row,
					twitterArray, false);
			dialog = new MyAlertDialog(activity);
			dialog.setIcon(R.drawable.twitter_birds);

			dialog.setTitle(R.string.Dialog_myspace_title);

			ListView listView = new ListView(activity);

			listView.setAdapter(accountAdapter);
			listView.setScrollingCacheEnabled(false);
			MySpaceDialogOnClickListener listener = new MySpaceDialogOnClickListener(accountAdapter);
			listView.setOnItemClickListener(listener);
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
					new GetLateLimits(activity, position).execute();
					return true;
				}
			});
			// The touch listener is handed the click listener, whose setLeft and setRight flags
			// decide the branch taken in onItemClick.
			listView.setOnTouchListener(new MyOnTouchListener(listener));
			dialog.setView(listView);
			dialog.show();
		}
	}

	/**
	 * As an inner class it reads and replaces the outer dialog, twitterArray and activity. Each
	 * side flag is cleared as soon as it is acted on, so one left or right mark applies to one
	 * click only.
	 */
	public class MySpaceDialogOnClickListener implements AdapterView.OnItemClickListener {
		private final AccountDialogAdapter adapter;
		private boolean isLeft = false;
		private boolean isRight = false;

		public MySpaceDialogOnClickListener(AccountDialogAdapter adapter) {
			this.adapter = adapter;
		}

		public void setLeft(boolean isLeft) {
			this.isLeft = isLeft;
		}

		public void setRight(boolean isRight) {
			this.isRight = isRight;
		}

		public void onItemClick(AdapterView<?> arg0, View arg1, int which,
				long arg3) {
			if (isLeft) {

				isLeft = false;
				TwitterUser user = twitterArray.getIndexTwitterUser(which);
				// A NullPointerException while flipping the flag is answered by setting the flag
				// to true.
				try {
					user.isSelect = !user.isSelect;
				} catch (final NullPointerException e) {
					user.isSelect = true;
				}
				adapter.notifyDataSetChanged();
				twitterArray.writeTwitterArray(activity);
				return;

			} else if (isRight) {
				isRight = false;
				Intent i = new Intent(activity,
						UserTabActivity.class);
				i.putExtra("STATUSNAME", twitterArray.getIndexScreenName(which));

				i.putExtra("USERID", twitterArray.getIndexUserId(which));
				if (UserCache.isUser(twitterArray.getIndexUserId(which))) {
					i.putExtra("TWITTERUSER", UserCache.getUser(twitterArray.getIndexUserId(which)));
				} else {
					i.putExtra("TWITTERUSER", (Serializable)null);
				}
				// Request code 7 is used. When the dialog was opened from a user tab or profile
				// screen, that screen is closed so the new one takes its place.
				activity.startActivityForResult(i, 7);
				if (activity instanceof UserTabActivity || activity instanceof MyUserProfileStateActivity) {
					activity.finish();
				}
				try {
					dialog.dismiss();
					dialog = null;
				} catch (Exception e) {
				}
				return;
			} else {
				// Tapping the account that is already the default does nothing and leaves the
				// dialog open.
				if (which != twitterArray.getArrayDefaultPosition()) {
					twitterArray.setDefaultNum(activity, which);
					Toast.makeText(activity, "Changed≡(　ε:)", Toast.LENGTH_SHORT).show();
					if (pageList != null) {
						activity.setTitle(String.format("By %s:%s", twitterArray.getDefaultScreenName(), activity.getResources().getString(R.string.hello)));
						for (PageView<TwitterStatus, TwitterAdapter> page: pageList) {
							if (page.listStatus.getIsMulti()) {
								// The save file is deleted under the page's old name, before that
								// name is rebuilt below for the new account.
								activity.deleteFile(page.listStatus.name + "SaveData.dat");
								String text = "TL";
								// Picks the tag for the new name: 20 gives MT, 70 gives SA, 80
								// gives HT, 30 keeps TL, and any other mode is switched to 30 with
								// TL. For mode 20 and account sample, the page becomes
								// MU(MT):sample.
								switch (page.listStatus.getMode()){
								case 20:
									text = "MT";
									break;
								case 30:
									break;
								case 70:
									text = "SA";
									break;
								case 80:
									text = "HT";
									break;
								default:
									page.setMode(30);
									break;
								}
								page.pageData.listTwitter = twitterArray.getDefaultTwitterUser();
								page.listStatus.userId = twitterArray.getDefaultUserId();
								page.listStatus.userScreenName = twitterArray.getDefaultScreenName();
								page.listStatus.name = String.format("MU(%s):%s", text, page.listStatus.userScreenName);
								// Clearing the list and marking the timeline unfinished makes the
								// page load afresh for the new account, and an attached stream is
								// switched over as well.
								page.pageData.list.clear();
								page.setTimelineLoadFinished(false);
								if (page.stream != null) {
									page.stream.changeStream(page);
								}
							}
							// Mode-80 pages get the same account switch and cleanup; failures
							// while clearing adapters are ignored.
							if (page.getMode() == 80) {
								activity.deleteFile(page.listStatus.name + "SaveData.dat");
								page.pageData.listTwitter = twitterArray.getDefaultTwitterUser();
								page.listStatus.userId = twitterArray.getDefaultUserId();
								page.listStatus.userScreenName = twitterArray.getDefaultScreenName();
								page.pageData.list.clear();
								try {
									page.adapter.clear();
									adapter.notifyDataSetChanged();
								} catch (Exception e) {}
								if (page.stream != null) {
									page.stream.changeStream(page);
								}
							}
						}
						// The changed page settings are written back once, after every page has
						// been updated.
						new FileReadWrite(activity).userListWrite(pageList);
					}
					if (userScreenName != null) {
						try {
							userScreenName.setText(String.format("Tweet By %s", twitterArray.getDefaultScreenName()));
						} catch(Exception e) {}
						try {
							if (activity instanceof TwitterPost) {
								EditText editText = (EditText) activity.findViewById(R.id.editText_tweet);
								editText.setHint(String.format("@%s %s", twitterArray.getDefaultScreenName(), activity.getString(R.string.hint)));
							}
						} catch (Exception e) {}
					}
					new ImageTask(activity).LoadMyUserImage(twitterArray.getDefaultTwitterUser(), false);

					// The callback runs only after the default account, image and views are
					// updated, and the dialog is closed afterwards.
					if (callBack != null) callBack.run();
					dialog.dismiss();
					return;
				} else {
					return;
				}
			}
		}
	}
}
