/*
 * Builds and shows the action menu dialog for one tweet, and runs the chosen action. show() stacks
 * the tweet's row on top, may add the replied-to tweet and linked tweets below it, and fills a
 * list of actions. Each list row has a matching action code in a parallel list, and
 * MyDialogOnClickListener switches on that code. RowOnListener handles taps on the tweet row
 * inside the dialog, picking an action by where the finger landed. Both listeners read and then
 * clear the page's shared checkedmap of selected tweets, and the menu listener also closes the
 * dialog that show() stored.
 */
package com.ObleVel.biyontterpro.Util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ObleVel.biyontterpro.DialogOfDownloadTask;
import com.ObleVel.biyontterpro.DialogStatus;
import com.ObleVel.biyontterpro.GetUserList;
import com.ObleVel.biyontterpro.Listener.TargetUser;
import com.ObleVel.biyontterpro.Listener.TweetMenuOntouchListener;
import com.ObleVel.biyontterpro.MakeTwitterStatus;
import com.ObleVel.biyontterpro.MyTwitterData;
import com.ObleVel.biyontterpro.PageView;
import com.ObleVel.biyontterpro.R;
import com.ObleVel.biyontterpro.SetPost;
import com.ObleVel.biyontterpro.TweetMenuAdapter;
import com.ObleVel.biyontterpro.TwitterAction;
import com.ObleVel.biyontterpro.TwitterAdapter;
import com.ObleVel.biyontterpro.TwitterArray;
import com.ObleVel.biyontterpro.TwitterButtonActions;
import com.ObleVel.biyontterpro.TwitterHolder;
import com.ObleVel.biyontterpro.TwitterProjectActivity;
import com.ObleVel.biyontterpro.TwitterRowViewMaker;
import com.ObleVel.biyontterpro.TwitterSearchActivity;
import com.ObleVel.biyontterpro.TwitterStatus;
import com.ObleVel.biyontterpro.UserAdapter;
import com.ObleVel.biyontterpro.UserListStatus;
import com.ObleVel.biyontterpro.UserStatus;
import com.ObleVel.biyontterpro.UserTabActivity;
import com.ObleVel.biyontterpro.settings.MySettings;
import com.ObleVel.biyontterpro.widget.MyAlertDialog;
import com.ObleVel.biyontterpro.widget.MySetDialog;

import java.util.ArrayList;
import java.util.Collection;

import twitter4j.HashtagEntity;
import twitter4j.MediaEntity;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.URLEntity;
import twitter4j.UserMentionEntity;

/**
 * Each instance reads its settings once, in the constructor, so later changes to those settings
 * need a new instance; the custom menu order is the exception, since resetTweetItem() reloads it.
 */
public final class GetTweetItemView {

	/**
	 * Default SharedPreferences key holding the account mode: BLUE, RED or GREEN, shown as Main,
	 * All or Select.
	 */
	public static final String LINEMODE = "ABS104aTwitterLineColor";
	public static final int BLUE = 1;
	public static final int RED = 2;
	public static final int GREEN = 3;
	private final boolean isJapanese,isTweetMenuActions;
	private final PageView<TwitterStatus,TwitterAdapter> userPage;
	private final TwitterRowViewMaker viewMaker;
	private final boolean isShowComv,readAfter;
	private ListView mlistview;
	private final int fontsize;
	private final Activity activity;
	/**
	 * Menu numbers in the user's chosen order, fed one by one to setRowItem(); null when nothing
	 * is stored, in which case show() uses numbers 1 to 20.
	 */
	private Integer[] customItem;
	private final LayoutInflater mInflater;
	/**
	 * The dialog most recently opened by show(); the menu listener dismisses it and sets it back
	 * to null after an action, and isDialogShow() checks it.
	 */
	private AlertDialog dialog=null;
	private final MyTwitterData mdata;

	public GetTweetItemView(Activity activity,PageView<TwitterStatus, TwitterAdapter> userPage ,boolean readAfter){
		this.activity = activity;
		this.fontsize = MySettings.isFontSize(activity);
		this.userPage=userPage;
		this.isShowComv = MySettings.isTweetMenuShowConversation(activity);
		this.mdata=TwitterHolder.getInstance(activity);
		// The custom order is a serialized list of Integers; a null result leaves customItem null,
		// which selects the default order.
		ArrayList<Integer> list = new FileReadWrite(activity).readAllSerializeData("TwitterBiyonMenuItemNum");
		if(list!=null){
			this.customItem = list.toArray(new Integer[list.size()]);
		}else{
			this.customItem=null;
		}

		this.isJapanese=MySettings.isJapanese(activity);
		this.isTweetMenuActions=MySettings.isTweetMenuActions(activity);
		this.readAfter=readAfter;
		this.mInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// One row maker serves the top row, the extra conversation rows and the refresh after a
		// row action.
		this.viewMaker=new TwitterRowViewMaker(activity,mdata.twitterArray);
	}

	/**
	 * Callers can run this repeatedly; each call inflates a fresh layout and replaces the stored
	 * dialog.
	 */
	public void show(TwitterStatus item){

		// Filled only by setRowItem() case 11, and handed to the listener so a user row's position
		// can be mapped back to its user.
		final ArrayList<TargetUser> userList=new ArrayList<TargetUser>();
		View view = mInflater.inflate(R.layout.dialog, null);
		if(MySettings.isTheme_white(activity)){
			view.setBackgroundResource(R.drawable.toast_background_white);
		}
		// A null convert view makes the row maker build a new row view.
		final View rowView=viewMaker.getView(null,item);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT,1.0F);
		// With row actions on, the row is wrapped in a clickable FrameLayout so taps on the tweet
		// itself run RowOnListener; otherwise the row is inert.
		if(isTweetMenuActions){
			FrameLayout mLayout =new FrameLayout(activity);
			mLayout.setLongClickable(true);
			mLayout.setClickable(true);
			mLayout.setHapticFeedbackEnabled(true);
			mLayout.setBackgroundResource(R.drawable.icon_data);
			RowOnListener mlistener =new RowOnListener(item);
			mLayout.setOnClickListener(mlistener);
			mLayout.setOnLongClickListener(mlistener);
			mLayout.setOnTouchListener(mlistener);
			mLayout.addView(rowView);
			mLayout.setLayoutParams(param);
			((LinearLayout) view).addView(mLayout, 0);
		}else{
			rowView.setLayoutParams(param);
			((LinearLayout) view).addView(rowView, 0);
		}
		// Each extra tweet is inserted at index 1, just under the top row, so the one added last
		// sits highest.
		if(isShowComv){
			if(item.getReplyId()!=-1)setAddView(view,item.getReplyId());
			if(item.getURLEntities()!=null){
				for(URLEntity entity:item.getURLEntities()){
					// Only expanded URLs that match a tweet status link give an id; other links
					// are skipped.
					final Long id = RegexUtil.statusUrlExtractMatchString(entity.getExpandedURL());
					if(id!=null){
						setAddView(view,id);
					}
				}
			}
		}

		mlistview = (ListView) view.findViewById(R.id.listView_dialog);
		View line = view.findViewById(R.id.Dialog_textView_sepalate);
		ArrayList<DialogStatus> alist=new ArrayList<DialogStatus>();
		ArrayList<Integer> plist=new ArrayList<Integer>();
		final MenuText menu;
		if(isJapanese){
			menu =  new MenuText_ja();
		}else{
			menu = new MenuText();
		}
		// The per-tweet menu is built only when nothing is checked, or when exactly one tweet is
		// checked and it is this one; any other selection gets the fixed multi-select menu below.
		if (userPage.checkedmap.size() <= 1 &&
				(userPage.checkedmap.size()!= 1 || userPage.checkedmap.containsValue(item))) {
			int modeNum=getModeNum();
			if(modeTmp!=modeNum){
				// With iswrite false, setColor only recolors the separator and list for the stored
				// mode; it neither saves nor shows a toast.
				setColor(line, mlistview, modeNum, false);
			}else{
				modeTmp=modeNum;
			}
			// An empty stored list is treated like a missing one.
			if(customItem!=null && customItem.length>0){
				for(int i:customItem){
					setRowItem(item, i, alist, plist,menu, userList);
				}
			}else{
				// Numbers with no case in setRowItem() add no row.
				for(int i=1;i<21;i++){
					setRowItem(item, i, alist, plist,menu, userList);
				}
			}
		}else{
			// In this menu the action code equals the row position (0 to 6), and the listener's
			// multi-select branch switches on the position itself.
			setColor(line, mlistview, GetTweetItemView.BLUE,false);
			alist.add(new DialogStatus(R.drawable.favorite, menu.Favorite, 1));
			plist.add(0);
			alist.add(new DialogStatus(R.drawable.retweet, menu.Retweet, 2));
			plist.add(1);
			alist.add(new DialogStatus(R.drawable.reply, menu.Reply, 4));
			plist.add(2);
			alist.add(new DialogStatus(R.drawable.url, menu.URLQuote, 6));
			plist.add(3);
			alist.add(new DialogStatus(R.drawable.saves, menu.RecordedTweets, 11));
			plist.add(4);
			alist.add(new DialogStatus(R.drawable.list, menu.color, 9));
			plist.add(5);
			alist.add(new DialogStatus(R.drawable.kai, menu.Deselect, 8));
			plist.add(6);
		}
		// alist and plist were filled in step, so row n of the adapter has action code
		// plist.get(n).
		MyDialogOnClickListener dialogListener=new MyDialogOnClickListener(mdata.twitterArray,item,plist,userList);
		mlistview.setAdapter(new TweetMenuAdapter(activity, R.layout.dialog_row, alist, dialogListener, fontsize, true,true));
		mlistview.setScrollingCacheEnabled(false);
		mlistview.setFocusable(false);
		mlistview.setOnTouchListener(new TweetMenuOntouchListener(dialogListener));

		// Kept in the field so the menu listener and isDialogShow() can reach it.
		dialog = new MyAlertDialog(activity);
		dialog.setView(view);
		dialog.show();
	}

	/**
	 * Handles click, long click and touch on a tweet row that sits inside the dialog; the touch
	 * handler only records where the finger went down, for getselector().
	 */
	private class RowOnListener implements OnClickListener,OnLongClickListener,OnTouchListener{
		private MotionEvent event=null;
		private boolean doubleFlag=false;
		private CountDownTimer doubleCountDownTimer=null;
		private long firstTapId=-1;
		private final TwitterStatus item;
		public RowOnListener(TwitterStatus item){
			this.item=item;
		}
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only ACTION_DOWN is kept, and false is returned so the click and long-click
			// listeners still fire.
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				this.event=event;
			}
			return false;
		}
		@Override
		public boolean onLongClick(View v) {
			// The long-press setting for the touched zone is applied at once, followed by a short
			// vibration.
			int selector=getselector(v,true);
			onAction(item,selector,v);
			((Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(10);
			return true;
		}

		@Override
		public void onClick(View v) {
			int selector=getselector(v,false);
			// With double tap on, a first tap only arms a 350 ms timer; a second tap on the same
			// tweet before it fires runs the action, and the timer is cancelled first so it cannot
			// also fire.
			if(MySettings.isDoubleTap(activity)){
				if (doubleCountDownTimer != null) {
					doubleCountDownTimer.cancel();
				}
				if (firstTapId == item.getStatusId() && doubleFlag) {
					onAction(item,selector,v);
					doubleFlag=false;
				} else {
					firstTapId = item.getStatusId();
					doubleFlag = true;
					// When the window passes with no second tap, the flag is cleared and, if that
					// setting asks for it and this instance's dialog is not showing, a new menu
					// opens for the tweet.
					doubleCountDownTimer = new CountDownTimer(350L, 350L) {

						@Override
						public void onTick(long millisUntilFinished) {
						}
						@Override
						public void onFinish() {
							doubleFlag = false;
							if(MySettings.isDoubleTapWithMenu(activity) && !isDialogShow()){
								new GetTweetItemView(activity,userPage,false).show(item);
							}
						}
					}.start();
				}
			}else{
				onAction(item,selector,v);
			}
		}
		// Picks the configured action for the left quarter, right quarter or center of the row.
		public int getselector(View view,boolean isLongClick){
			// Example: width 400 gives edges of 100, so x = 50 is left, x = 350 (above 300) is
			// right and x = 200 is center.
			int edgeWidth=view.getWidth()/4;
			// A click with no touch-down (keyboard, trackball, accessibility) counts as the center.
			float x=event!=null?event.getX():view.getWidth()/2;
			// An x past the right edge is shifted back by one width; with width 400, x = 450
			// becomes 50 and counts as left.
			if(x>view.getWidth()){
				x-=view.getWidth();
			}
			int selector;
			if(!isLongClick){
				if (x < edgeWidth) {
					selector = MySettings.isOneLeft(activity);
				} else if (x > view.getWidth() - edgeWidth) {
					selector = MySettings.isOneRight(activity);
				} else {
					selector = MySettings.isOneCenter(activity);
				}
			}else{
				if (x < edgeWidth) {
					selector = MySettings.isLongLeft(activity);
				} else if (x > view.getWidth() - edgeWidth) {
					selector = MySettings.isLongRight(activity);
				} else {
					selector = MySettings.isLongCenter(activity);
				}
			}
			return selector;
		}
		/**
		 * Selector 0 means no direct action, so the tweet menu opens instead; any other value is
		 * run by TwitterButtonActions.numActions() on the page's checked tweets, with this tweet
		 * added to them.
		 */
		private void onAction(TwitterStatus item,int selector,final View view){
			try {
				if(selector!=0){
					// The tweet is put in only when the map does not already hold it, so it is
					// never added twice.
					if (userPage.checkedmap.size() > 0) {
						if (!userPage.checkedmap.containsValue(item)) {
							userPage.checkedmap.put(item.getStatusId(), item);
						}
					} else if (userPage.checkedmap.size() == 0) {
						userPage.checkedmap.put(item.getStatusId(), item);
					}
					Collection<TwitterStatus> tslist = userPage.checkedmap.values();
					// The map's values are copied into a new list before the action runs, because
					// the map is cleared further down.
					ArrayList<TwitterStatus> arrayList=new ArrayList<TwitterStatus>();
					if(tslist!=null){
						for(TwitterStatus ts :tslist){
							arrayList.add(ts);
						}
					}
					// When the action calls back, the callback redraws the row in place, reusing
					// the FrameLayout's first child as the convert view.
					new TwitterButtonActions(activity,new TwitterCallBack(){
						@Override
						public void run() {
							viewMaker.getView(((FrameLayout)view).getChildAt(0), item);
						}
					}).numActions(selector, userPage,item,userPage.adapter,arrayList);
					// Action 17 leaves the selection checked; every other action unchecks each
					// tweet and empties the map.
					if(selector!=17){
						if(tslist!=null){
							for(TwitterStatus ts :tslist){
								ts.setIsChecked(false);
							}
						}
						userPage.checkedmap.clear();
					}
					userPage.adapter.notifyDataSetChanged();

				}else{
					new GetTweetItemView(activity,userPage,false).show(item);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isDialogShow(){
		if(dialog==null)return false;
		return dialog.isShowing();
	}

	/**
	 * Rereads the same serialized order as the constructor, so the next show() uses the new menu
	 * layout.
	 */
	public void resetTweetItem(){
		ArrayList<Integer> list = new FileReadWrite(activity).readAllSerializeData("TwitterBiyonMenuItemNum");
		if(list!=null){
			this.customItem = list.toArray(new Integer[list.size()]);
		}else{
			this.customItem=null;
		}
	}

	/**
	 * A tweet already loaded on the page is shown as a clone; otherwise it is fetched in the
	 * background and added once the callback delivers it, and nothing is added if the fetch yields
	 * null.
	 */
	private void setAddView(final View view,long id) {
		for(TwitterStatus status:userPage.pageData.list){
			if(status.getStatusId()==id){
				setView(view,status.clone());
				return;
			}
		}
		new ShowTweetStatus(activity,id,userPage.pageData.listTwitter,new ShowTweetStatus.StatusGetCallBack(){
			@Override
			public void getTweet(Status status) {
				// The page's account is required to build the status, so a page without one shows
				// nothing for a fetched tweet.
				if(status!=null && userPage!=null && userPage.pageData.listTwitter!=null){
					TwitterStatus item=new MakeTwitterStatus(activity).GetTwitterStatus(status , activity,
							userPage.pageData.listTwitter.userId.longValue(),true);
					setView(view,item);
				}
			}
		},false).execute();
	}

	/**
	 * Adds an extra tweet row under the top row, with the same click wiring as show() but no
	 * long-click, haptic or clickable flags set directly on the frame.
	 */
	private void setView(final View view,TwitterStatus item){
		final View mView=viewMaker.getView(null,item);
		((TextView)mView.findViewById(R.id.bottomtext)).setMaxLines(8);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT,1.0F);
		if(isTweetMenuActions){
			FrameLayout mLayout =new FrameLayout(activity);
			mLayout.setBackgroundResource(R.drawable.icon_data);
			RowOnListener mlistener =new RowOnListener(item);
			mLayout.setOnClickListener(mlistener);
			mLayout.setOnLongClickListener(mlistener);
			mLayout.setOnTouchListener(mlistener);
			mLayout.addView(mView);
			mLayout.setLayoutParams(param);
			((LinearLayout) view).addView(mLayout, 1);
		}else{
			mView.setLayoutParams(param);
			((LinearLayout) view).addView(mView, 1);
		}
	}


	/**
	 * Compared in show() with the stored mode to decide whether to call setColor().
	 */
	private int modeTmp = -1;

	/**
	 * Runs the menu row that was tapped; which row is taken from the tapped view's id, and plist
	 * maps that row to an action code.
	 */
	public class MyDialogOnClickListener implements OnClickListener,OnLongClickListener{

		private ArrayList<Integer> plist;
		private TwitterArray twitterArray;
		private TwitterStatus twitterstatus;
		private boolean isLongClick;
		/**
		 * Set from outside through setRightTouch(); when true, the row index is shifted into the
		 * second half of plist.
		 */
		private boolean rightTouch = false;
		private ArrayList<TargetUser> userList;

		public MyDialogOnClickListener(TwitterArray twitterArray, TwitterStatus twitterStatus, ArrayList<Integer> plist, ArrayList<TargetUser> userList) {
			this.twitterstatus = twitterStatus;
			this.twitterArray = twitterArray;
			this.plist = plist;
			this.userList = userList;
		}

		public synchronized void setRightTouch(boolean rightTouch) {
			this.rightTouch = rightTouch;
		}

		@Override
		public void onClick(View v) {
			// The view id, less one, is used directly as an index into plist.
			int which = v.getId() - 1;
			if (plist != null) {
				if (rightTouch) {
					// With 7 rows, (7 + 1) / 2 = 4 is added, so a tap read as row 0 becomes row 4;
					// indexes left outside 0..size-1 do nothing.
					which += (plist.size() + 1) / 2;
				}
				if (which < plist.size() && which >= 0) {
					// A page with no account of its own passes null, and favorite and retweet then
					// act from the default account.
					final Twitter pageTwitter = userPage.pageData.listTwitter != null ? userPage.pageData.listTwitter.twitter : null;
					Collection<TwitterStatus> tslist=userPage.checkedmap.values();
					ArrayList<TwitterStatus> arrayList=new ArrayList<TwitterStatus>();
					// arrayList gets this tweet first when it is not already checked, then every
					// checked tweet; with nothing checked it holds just this tweet.
					if(userPage.checkedmap.size()>0){
						if(!userPage.checkedmap.containsValue(twitterstatus))arrayList.add(twitterstatus);
					}else if(userPage.checkedmap.size()==0){
						arrayList.add(twitterstatus);
					}
					if(tslist!=null){
						for(TwitterStatus ts :tslist){
							arrayList.add(ts);
						}
					}
					// With nothing checked, or only this tweet, the row's action code decides.
					// Otherwise show() built the fixed multi-select menu, and the row position
					// does.
					if(userPage.checkedmap.size()<=1 &&
							(userPage.checkedmap.size()!=1 || userPage.checkedmap.containsValue(twitterstatus))){
						switch(plist.get(which)){
						case 0:
							// Plain favorite acts only on this tweet, and its long press adds
							// nothing.
							new TwitterButtonActions(activity).favorite(pageTwitter,twitterArray, userPage, twitterstatus);
							break;
						case 1:
							// A long press first favorites every tweet in arrayList; most cases
							// below repeat this before their own action.
							if (isLongClick) new TwitterButtonActions(activity).favorite(pageTwitter,twitterArray, userPage, arrayList);
							final ListView listView=new ListView(activity);
							final ArrayList<UserStatus> list=new ArrayList<UserStatus>();
							final UserAdapter adapter = new UserAdapter(activity, R.layout.twitter_user_row, list, true);
							final UserListStatus uls = new UserListStatus();
							listView.setAdapter(adapter);
							listView.setScrollingCacheEnabled(false);
							listView.setOnItemClickListener(new UserOnItemClickListener(adapter,twitterstatus.getStatusId(),uls,3));
							// Mode 3 loads who favorited the tweet into the adapter; the item
							// listener uses the same mode to load further pages.
							new GetUserList(activity,adapter,twitterstatus.getStatusId(),uls).execute(3);
							MyAlertDialog dialog=new MyAlertDialog(activity);
							dialog.setIcon(R.drawable.favorite);
							dialog.setTitle("Favorited By"+twitterstatus.getScreenName());
							dialog.setView(listView);
							dialog.show();
							break;
						case 2:
							if (isLongClick)new TwitterButtonActions(activity).favorite(pageTwitter,twitterArray, userPage, arrayList);
							new TwitterButtonActions(activity).retweet(pageTwitter,twitterArray, userPage, twitterstatus);
							break;
						case 3:
							if (isLongClick)new TwitterButtonActions(activity).favorite(pageTwitter,twitterArray, userPage, arrayList);
							new TwitterButtonActions(activity).reply(twitterstatus,arrayList, userPage);
							break;
						case 4:
							if (isLongClick)new TwitterButtonActions(activity).favorite(pageTwitter,twitterArray, userPage, arrayList);
							new TwitterButtonActions(activity).inReply(twitterstatus,userPage,arrayList);
							break;
						case 5:
							if (isLongClick)new TwitterButtonActions(activity).favorite(pageTwitter,twitterArray, userPage, arrayList);
							new TwitterButtonActions(activity).Copy(userPage, twitterstatus,mdata.twitterArray,arrayList);
							break;
						case 6:
							if (userList != null) {
								// Count the user entries from here to the end of the run to find the matching TargetUser.
								int usercount;
								for (usercount = which; usercount < plist.size()
										&& plist.get(usercount) == 6; usercount++);
								// Example: plist holds code 6 at indexes 4, 5 and 6 and userList
								// has 3 users; tapping row 5 ends the count at 7, a run of 2, so
								// position is 3 - 2 = 1, the second user. This holds because case
								// 11 of setRowItem() adds all users in one block.
								int position = userList.size() - (usercount - which);
								if (position >= 0 && position < userList.size()) UserIntentHolder.intentUserActivity(activity, userList.get(position),userPage.pageData.listTwitter);
							}
							break;
						case 7:
							mdata.arraylist=arrayList;
							new TwitterButtonActions(activity).Conversation(twitterstatus,userPage);
							break;
						case 8:
							HashtagEntity[] hash=twitterstatus.getHashtagEntity();
							if(hash!=null){
								try {
									// Hashtag rows are added together, so the offset from the
									// first code-8 row is the index into the hashtag array; a bad
									// offset shows an error toast.
									final String tag = "#"+hash[which - plist.indexOf(8)].getText();
									if (isLongClick) {
										// Long press asks yes or no: yes posts a tweet with the
										// tag, no adds the tag as a mute word.
										new MySetDialog(activity).ShowMyDialog(tag, activity.getString(R.string.hashtagActionMessage), activity.getString(R.string.hashtagActionMessage_yes), activity.getString(R.string.hashtagActionMessage_no), R.drawable.media, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												new TwitterButtonActions(activity).tagTweet(userPage,twitterstatus,tag);
											}
										}, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												mdata.getTwitterOption()
														.setMuteWord(activity, tag, 1);
											}
										});
									} else {
										Intent hintent = new Intent(activity,TwitterSearchActivity.class);
										hintent.putExtra("STRING", tag);
										activity.startActivityForResult(hintent, 9);
									}
								} catch (IndexOutOfBoundsException e) {
									Toast.makeText(activity, "Error≡(　ε:)",
											Toast.LENGTH_SHORT).show();
								}
							}
							break;
						case 9:
							try {
								// Delete always goes through the default account, matching the
								// rule setRowItem() uses to show this row.
								new TwitterAction(activity,userPage).AsyncDelete(twitterArray.getDefaultTwitter(),twitterstatus);
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(activity, "Error≡(　ε:)",Toast.LENGTH_SHORT).show();
							}
							break;
						case 10:
							try {
								URLEntity[] URLentity=twitterstatus.getURLEntities();
								int urlcount;
								for(urlcount=which;urlcount<plist.size() && plist.get(urlcount)==10;urlcount++);
								// Same counting as the user rows: with 3 URLs, tapping the first
								// URL row gives a run of 3 and position 3 - 3 = 0.
								int position=URLentity.length-(urlcount-which);
								String urlString=URLentity[position].getExpandedURL().toString();
								// An image link opens the download dialog, a tweet link loads that
								// tweet, and any other link goes to a browser.
								final String imageString=RegexUtil.imageUrlExtractMatchString(urlString,false);
								if(imageString==null){
									Long statusId = RegexUtil.statusUrlExtractMatchString(urlString);
									if(statusId==null){
										Uri uri = Uri.parse(urlString);
										activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
									}else{
										new LoadTweetStatus(activity,statusId,userPage.pageData.listTwitter).execute();
									}
								}else{
									new DialogOfDownloadTask(activity,urlString).execute(imageString);
									// Returning here skips the unchecking, selection clearing and
									// dismissal at the end, so the menu stays open.
									return;
								}
							} catch (Exception e) {
								Toast.makeText(activity, "Error≡(　ε:)", Toast.LENGTH_SHORT).show();
								break;
							}
							break;
						case 11:
							try {
								MediaEntity[] mediaentity=twitterstatus.getMediaEntity();
								int urlcount;
								for(urlcount=which;urlcount<plist.size() && plist.get(urlcount)==11;urlcount++);
								// Media rows follow the URL rows in their own block, so the run of
								// code 11 gives the index into the media array the same way.
								int position=mediaentity.length-(urlcount-which);
								new DialogOfDownloadTask(activity,mediaentity[position].getExpandedURL().toString())
										.execute(mediaentity[position].getMediaURL().toString());
								// Like the image case above, this returns before the selection is
								// cleared and the dialog closed; a failure shows a toast and
								// breaks instead.
								return;
							} catch (Exception e) {
								Toast.makeText(activity, "Error≡(　ε:)", Toast.LENGTH_SHORT).show();
								break;
							}
						case 12:
							new TwitterButtonActions(activity).Share(twitterstatus);
							break;
						case 13:
							new TwitterButtonActions(activity).TofuBuster(twitterstatus);
							break;
						case 14:
							if (isLongClick)new TwitterButtonActions(activity).favorite(pageTwitter,twitterArray, userPage, arrayList);
							final ListView listView2=new ListView(activity);
							final ArrayList<UserStatus> list2=new ArrayList<UserStatus>();
							final UserAdapter adapter2 = new UserAdapter(activity, R.layout.twitter_user_row, list2, true);
							final UserListStatus uls2 = new UserListStatus();
							listView2.setAdapter(adapter2);
							listView2.setScrollingCacheEnabled(false);
							listView2.setOnItemClickListener(new UserOnItemClickListener(adapter2,twitterstatus.getStatusId(),uls2,2));
							// Mode 2 loads who retweeted the tweet, mirroring the favorited-by
							// list above.
							new GetUserList(activity,adapter2,twitterstatus.getStatusId(),uls2).execute(2);
							MyAlertDialog dialog2=new MyAlertDialog(activity);
							dialog2.setIcon(R.drawable.retweet);
							dialog2.setTitle("Retweeted By"+twitterstatus.getScreenName());
							dialog2.setView(listView2);
							dialog2.show();
							break;
						case 16:
							new TwitterButtonActions(activity).ReadAfter(arrayList);
							break;
						case 17:
							if (isLongClick)new TwitterButtonActions(activity).favorite(pageTwitter,twitterArray, userPage, arrayList);
							// The DM is sent from the page's account when it has one, else from
							// the default account.
							SetPost.setDM(activity, twitterstatus.getScreenName(), userPage.pageData.listTwitter != null ? userPage.pageData.listTwitter.userId : twitterArray.getDefaultUserId());
							break;
						case 18:
							mdata.arraylist=arrayList;
							new TwitterButtonActions(activity).URLReply(arrayList,twitterstatus,userPage);
							break;
						case 19:
							if (isLongClick)new TwitterButtonActions(activity).favorite(pageTwitter,twitterArray, userPage, arrayList);
							new TwitterButtonActions(activity).ColorLavel(arrayList, userPage);
							break;
						case 20:
							if (isLongClick)new TwitterButtonActions(activity).favorite(pageTwitter,twitterArray, userPage, arrayList);
							new TwitterButtonActions(activity).setMute(twitterstatus, userPage);
							break;
						case 21:
							if (isLongClick)new TwitterButtonActions(activity).favorite(pageTwitter,twitterArray, userPage, arrayList);
							activity.startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("http://favstar.fm/t/" + twitterstatus.getStatusId())));
							break;
						default:
							break;
						}
					}else{
						// Multi-select menu: the row position is the action. Row 0 favorites only
						// on a plain tap, and row 6 (Deselect) falls to the default toast while
						// the clearing below does the actual deselecting.
						switch(which){
						case 0:
							if(!isLongClick)	new TwitterButtonActions(activity).favorite(pageTwitter,twitterArray, userPage, arrayList);
							break;
						case 1:
							new TwitterButtonActions(activity).retweet(pageTwitter,twitterArray, userPage, arrayList);
							break;
						case 2:
							mdata.arraylist = arrayList;
							new TwitterButtonActions(activity).reply(twitterstatus,arrayList, userPage);
							break;
						case 3:
							mdata.arraylist = arrayList;
							new TwitterButtonActions(activity).URLReply(arrayList,twitterstatus,userPage);
							break;
						case 4:
							new TwitterButtonActions(activity).ReadAfter(arrayList);
							break;
						case 5:
							new TwitterButtonActions(activity).ColorLavel(arrayList, userPage);
							break;
						default:
							Toast.makeText(activity, "解除したよっ！≡(　ε:)",
									Toast.LENGTH_SHORT).show();
							break;
						}
					}
					// Every path that reaches here unchecks each selected tweet, empties the map,
					// resets the long-press flag and closes the menu.
					if(tslist!=null){
						for(TwitterStatus ts :tslist){
							ts.setIsChecked(false);
						}
					}
					userPage.adapter.notifyDataSetChanged();
					userPage.checkedmap.clear();
					isLongClick = false;
					if(dialog!=null)dialog.dismiss();
					dialog=null;
				}
			}
		}

		@Override
		public boolean onLongClick(View v) {
			// The flag tells onClick() to take the long-press paths; exceptions from it are
			// swallowed and true is returned so no click follows.
			isLongClick = true;
			try{
				onClick(v);
			}catch(Exception e){
			}
			return true;
		}
	}

	/**
	 * Colors the separator and list for mode num, and any value other than RED or GREEN gets the
	 * blue Main look. With iswrite true it also shows a toast and saves the mode under LINEMODE.
	 */
	private void setColor(View line, ListView listView, int num, boolean iswrite) {
		try {
			String text;
			switch (num) {
			case RED:
				line.setBackgroundResource(R.color.rowd_red);
				listView.setBackgroundResource(R.color.row_red);
				if (iswrite)
					Toast.makeText(activity, "AllAccounts≡(　ε:)", Toast.LENGTH_SHORT)
							.show();
				text = "All";
				break;
			case GREEN:
				line.setBackgroundResource(R.color.rowd_green);
				listView.setBackgroundResource(R.color.row_green);
				if(iswrite)Toast.makeText(activity, "SelectAccounts≡(　ε:)", Toast.LENGTH_SHORT).show();
				text = "Select";
				break;
			default:
				line.setBackgroundResource(R.color.rowd_blue);
				listView.setBackgroundResource(R.color.row_blue);
				if (iswrite)	Toast.makeText(activity, "MainAccount≡(　ε:)",Toast.LENGTH_SHORT).show();
				text = "Main";
				break;
			}
			if (iswrite) {
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(activity);
				sp.edit().putInt(GetTweetItemView.LINEMODE, num).commit();
			}

			// The mode label is updated only when the host is the main timeline activity; a
			// missing label throws, and the catch below swallows it.
			if (activity instanceof TwitterProjectActivity) {
				TextView modetext = (TextView) activity
						.findViewById(R.id.Main_textView_mode);
				modetext.setText(text);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Reads the saved mode, defaulting to BLUE. An out-of-range value, for example 0 or 5, is
	 * replaced by BLUE and written back, so callers always get 1 to 3.
	 */
	private int getModeNum() {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(activity);
		int modenum = sp.getInt(GetTweetItemView.LINEMODE, BLUE);

		if (modenum < BLUE || modenum > GREEN) {
			modenum = BLUE;
			sp.edit().putInt(GetTweetItemView.LINEMODE, modenum).commit();
		}
		return modenum;
	}
	/**
	 * Item clicks in the favorited-by and retweeted-by lists: a user row opens that user's page,
	 * and the footer loads more.
	 */
	private class UserOnItemClickListener implements OnItemClickListener{

		private UserAdapter adapter;
		private long target;
		private UserListStatus uls;
		/** The GetUserList mode of the list: 2 retweeted by, 3 favorited by */
		private final int mode;

		public UserOnItemClickListener(UserAdapter adapter, long target,UserListStatus uls,int mode){
			this.adapter=adapter;
			this.target=target;
			this.uls=uls;
			this.mode=mode;
		}
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long id) {
			// A position past the adapter's items is the footer row and loads the next page of the
			// same list into the same adapter.
			if(position>=adapter.getCount()){
				new GetUserList(activity,adapter,target,uls).execute(mode);
			}else{
				UserStatus user=adapter.getItem(position);
				Intent intent = new Intent(activity, UserTabActivity.class);
				intent.putExtra("STATUSNAME", user.getUser().getScreenName());
				intent.putExtra("USERID", user.getUser().getId());
				intent.putExtra("TWITTERUSER", user.getUser());
				// With automatic account switching on, the page's account id is passed on with the
				// user.
				if(MySettings.isAccountTweetAutoChange(activity))intent.putExtra("ColumnUserId", userPage.pageData.userId);
				activity.startActivityForResult(intent, 7);
			}
		}

	}

	/**
	 * Adds the menu row or rows for menu number num to alist and the matching action code to
	 * plist, always in step; numbers with no case add nothing. Rows that point into entity arrays
	 * (users, hashtags, URLs, media) are added as contiguous blocks, which the listener's index
	 * arithmetic depends on.
	 */
	private void setRowItem(TwitterStatus item, int num, ArrayList<DialogStatus> alist, ArrayList<Integer> plist,MenuText menu, ArrayList<TargetUser> userList){
		switch(num){
		case 1: alist.add(new DialogStatus(R.drawable.favorite, menu.Favorite, 1)); plist.add(0); break;
		// Protected tweets get no Retweet row, and case 7 likewise drops Copy for them.
		case 2: if(!item.getIsProtected()){ alist.add(new DialogStatus(R.drawable.retweet, menu.Retweet, 2));plist.add(2); } break;
		// Shown only for retweets, it opens the retweeted-by list (action 14).
		case 3: if(item.getRetweet()){ alist.add(new DialogStatus(R.drawable.retweet, menu.RetweetedByUser, 2));plist.add(14); } break;
		case 4: alist.add(new DialogStatus(R.drawable.reply, menu.Reply, 4)); plist.add(3); break;
		case 5: alist.add(new DialogStatus(R.drawable.inreply, menu.Quote, 4)); plist.add(4); break;
		case 6: alist.add(new DialogStatus(R.drawable.url, menu.URLQuote, 6)); plist.add(18); break;
		case 7: if(!item.getIsProtected()){ alist.add(new DialogStatus(R.drawable.copy, menu.Copy, 4)); plist.add(5); } break;
		case 9: alist.add(new DialogStatus(R.drawable.kai, menu.TofuBuster, 9)); plist.add(13); break;
		// The save row is left out when the view was built with readAfter true.
		case 10: if(!readAfter){ alist.add(new DialogStatus(R.drawable.saves, menu.SaveTweet, 11)); plist.add(16); } break;
		case 11:
			// The author comes first, then the retweet's target and each mentioned user; a
			// candidate already in userList is skipped, so each user appears once.
			alist.add(new DialogStatus(R.drawable.user, "@"+item.getScreenName(), 5)); plist.add(6);
			userList.add(new TargetUser(item.getScreenName(),item.getUserId()));
			if(item.getRetweetToScreenName()!=null){
				TargetUser tu = new TargetUser(item.getRetweetToScreenName(),item.getRetweetUserId());
				if(userList.indexOf(tu)==-1){
					alist.add(new DialogStatus(R.drawable.user, "@" + item.getRetweetToScreenName(),5));
					plist.add(6);
					userList.add(tu);
				}
			}
			if(item.getuserMentionEntity()!=null && item.getuserMentionEntity().length>0){
				for (UserMentionEntity um:item.getuserMentionEntity()) {
					TargetUser tu = new TargetUser(um.getScreenName(), um.getId());
					if(userList.indexOf(tu)==-1){
						alist.add(new DialogStatus(R.drawable.user, "@" + um.getScreenName(),5));
						plist.add(6);
						userList.add(tu);
					}
				}
			}
			break;
		case 12: alist.add(new DialogStatus(R.drawable.email, menu.DirectMessage, 7)); plist.add(17); break;
		case 13: alist.add(new DialogStatus(R.drawable.url2, menu.Share, 7)); plist.add(12); break;
		// Conversation needs both a reply id and a reply screen name.
		case 14: if(item.getReplyId()!=-1 && item.getReplyScreenName()!=null){ alist.add(new DialogStatus(R.drawable.comv, menu.Conversation, 7)); plist.add(7); } break;
		case 15:
			if(item.getHashtagEntity()!=null && item.getHashtagEntity().length>0){
				for (HashtagEntity tag:item.getHashtagEntity()) {
					// One row per hashtag, in array order, so the listener can index the array by
					// offset.
					alist.add(new DialogStatus(R.drawable.url2, String.format("#%s",tag.getText()), 10));
					plist.add(8);
				}
			}
			break;
		case 16:
			try {
				// Shown only for the default account's own tweets, or retweets whose target name
				// is its screen name. Any exception, such as a null target name, just leaves
				// Delete out.
				if (item.getUserId() ==  mdata.twitterArray.getDefaultUserId() ||
						(item.getRetweet()&&item.getRetweetToScreenName().equals(mdata.twitterArray.getDefaultScreenName()))) {
					alist.add(new DialogStatus(R.drawable.delete, menu.Delete, 8));
					plist.add(9);
				}
			} catch (Exception e) {
			}
			break;
		case 17:
			// All URL rows come before all media rows, each one row per entity, giving the two
			// blocks the listener counts through.
			if(item.getURLEntities()!=null){
				for (URLEntity urlent:item.getURLEntities()) {
					alist.add(new DialogStatus(R.drawable.url, urlent.getDisplayURL().toString(),6));
					plist.add(10);
				}
			}
			if(item.getMediaEntity()!=null){
				for (MediaEntity mediaent:item.getMediaEntity()) {
					alist.add(new DialogStatus(R.drawable.media, mediaent.getDisplayURL().toString(),6));
					plist.add(11);
				}
			}
			break;
		// Cases 18 to 20 add the color label, mute and favstar rows, each with a single action
		// code.
		case 18: alist.add(new DialogStatus(R.drawable.label, menu.color, 3)); plist.add(19); break;
		case 19: alist.add(new DialogStatus(R.drawable.bomb, menu.Mute, 3)); plist.add(20); break;
		case 20: alist.add(new DialogStatus(R.drawable.favstar, menu.favstar, 3)); plist.add(21); break;
		}
	}

}
