/*
 * Routes the action a user picks on a timeline status to its handler: favorite, retweet, reply,
 * quote, copy, conversation, share, save for later, DM, profile or check. It also builds dialogs
 * for list membership, mute settings and per-user color labels. numActions is the entry point. It
 * picks the acting account: the page's own listTwitter when there is one, otherwise the default
 * account in the shared MyTwitterData from TwitterHolder. Favorite and retweet take a color mode
 * from a three-button dialog or from the saved preference, and favoriteg and retweetg turn that
 * mode into one or more asynchronous TwitterAction calls. List membership runs two AsyncTasks in
 * order: LoadMyListTask fetches the lists and shows a picker, and a pick starts getListStatusTask.
 */
package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ObleVel.biyontterpro.Listener.MuteSettingOnClickListener;
import com.ObleVel.biyontterpro.Util.FileReadWrite;
import com.ObleVel.biyontterpro.Util.RegexUtil;
import com.ObleVel.biyontterpro.Util.TwitterCallBack;
import com.ObleVel.biyontterpro.Util.UserCache;
import com.ObleVel.biyontterpro.Util.UserColorCache;
import com.ObleVel.biyontterpro.settings.MySettings;
import com.ObleVel.biyontterpro.widget.MyAlertDialog;
import com.ObleVel.biyontterpro.widget.MySetDialog;

import java.util.ArrayList;
import java.util.Collection;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.UserList;

/**
 * Each instance is bound to one Activity, and every dialog, toast, intent and preference read in
 * this class goes through it.
 */
public final class TwitterButtonActions {
	
	/**
	 * Mode numbers used by favoriteg and retweetg. BLUE acts from one account. RED also acts from
	 * every account except the default. GREEN acts from the accounts flagged isSelect. getModeNum
	 * accepts only 1 to 3.
	 */
	public static final int BLUE = 1; //青のときの番号
	public static final int RED = 2; //赤のときの番号
	public static final int GREEN = 3; //緑のときの番号
	/**
	 * Preference key for the saved mode. When it is missing, getModeNum reads BLUE.
	 */
	public static final String LINEMODE = "ABS104aTwitterLineColor"; //お気に入り/RTの色を保存するときに使うキー
	public static final String TITLE = "選択してください"; //Dialogに使うタイトル
	/**
	 * Toast text shown in place of retweeting a status whose getIsProtected is true.
	 */
	public static final String PROTECT = "ProtectedUser!"; //Protect時のメッセージ
	private final Activity activity;
	/**
	 * Shared account data. Its twitterArray supplies the default account whenever a page has no
	 * account of its own.
	 */
	private final MyTwitterData mdata; //アカウントデータ
	private static final CharSequence MESSAGE = "List動作を選択してください"; //リストDialogのメッセージ
	/**
	 * Set only by the two-argument constructor and null otherwise. favoriteg passes it to
	 * TwitterAction; retweetg does not.
	 */
	private TwitterCallBack callback; //コールバックオブジェクト
	
	public TwitterButtonActions(Activity activity){
		this.activity = activity;
		// No callback is stored here, so favorites started from this instance get a null callback.
		this.mdata = TwitterHolder.getInstance(activity); //TwitterHolderから呼び出し
	}

	public TwitterButtonActions(Activity activity,TwitterCallBack callback){
		super();
		this.activity = activity;
		this.mdata = TwitterHolder.getInstance(activity); //TwitterHolderから呼び出し
		this.callback = callback; //コールバック
	}
	
	
	/**
	 * 動作選択(項目番号ごとの処理)
	 * @param num 番号
	 * @param userPage PageViewオブジェクト
	 * @param status TwitterStatus(選択ステータス)
	 * @param adapter TwitterAdapter
	 * @param checkedList 選択されたステータスのリスト
	 */
	public void numActions(int num,PageView<TwitterStatus,
			TwitterAdapter> userPage,TwitterStatus status,
			TwitterAdapter adapter,ArrayList<TwitterStatus> checkedList){
			// A page with no account of its own passes null, and favorite and retweet then act
			// from the default account.
			final Twitter pageTwitter = userPage.pageData.listTwitter != null ? userPage.pageData.listTwitter.twitter : null;
			// Numbers 1 to 17 are the menu items. Any other number falls through the switch and
			// does nothing.
			switch(num){
			case 1://お気に入り
				try{
					// A null anywhere on this path is caught and shown as the ActionError toast
					// instead of crashing.
					favorite(pageTwitter,mdata.twitterArray,userPage,checkedList);
				}catch(NullPointerException e){
					Toast.makeText(activity, R.string.ActionError, Toast.LENGTH_LONG).show();
				}
				break;
			case 2://RT
				try{
					retweet(pageTwitter,mdata.twitterArray,userPage,checkedList);
				}catch(NullPointerException e){
					Toast.makeText(activity, R.string.ActionError, Toast.LENGTH_LONG).show();
				}
				break;
			case 3://返信
				// Uses the reply overload that takes the list second. Both overloads forward to
				// SetPost.setReply the same way.
				reply(status,checkedList,userPage);
				break;
			case 4://QT
				inReply(status,userPage,checkedList);
				break;
			case 5://コピー(名前＆ツイート)
				// The caller's checked list is emptied and refilled with only the tapped status,
				// so Copy works on that one status and earlier checks are dropped from the
				// caller's list.
				checkedList.clear();
				checkedList.add(status);
				Copy(userPage,status,mdata.twitterArray,checkedList);
				break;
			case 6://スレッド(会話ツイートを探す)
				// Opens the conversation screen seeded with this status. See Conversation.
				Conversation(status,userPage);
				break;
			case 7://共有
				Share(status);
				break;
			case 8://TofuBuster
				TofuBuster(status);
				break;
			case 9://あとで読む
				// Saves every checked status, not the tapped one, and unchecks each saved status
				// object.
				ReadAfter(checkedList);
				break;
			case 10://DM
				try{
					long userId;
					// A page with no account, or no account id, of its own sends the DM from the
					// default account.
					if(userPage.pageData.listTwitter == null || userPage.pageData.listTwitter.userId == null){
						userId = mdata.twitterArray.getDefaultUserId();
					}else{
						userId = userPage.pageData.listTwitter.userId;
					}
					// The recipient is the author of the tapped status. userId picks the sending
					// account.
					SetPost.setDM(activity, status.getScreenName(), userId);
				}catch(NullPointerException e){
					Toast.makeText(activity, R.string.ActionError, Toast.LENGTH_LONG).show();
				}
				break;
			case 11://選択ツイートに返信
				URLReply(checkedList, status,userPage);//選択されたツイートのURLを無理矢理作る
				break;
			case 12://お気に入り&RT
				try{
					// With both dialog settings on, each call shows its own color dialog, and the
					// two choices are made independently.
					favorite(pageTwitter, mdata.twitterArray, userPage, checkedList);
					retweet(pageTwitter,mdata.twitterArray,userPage,checkedList);
				}catch(NullPointerException e){
					Toast.makeText(activity, R.string.ActionError, Toast.LENGTH_LONG).show();
				}
				break;
			case 13://お気に入り&返信
				try{
					// With the favorite dialog on, favorite only shows the dialog and returns, so
					// the reply screen opens at once and the favorite runs later, on the button
					// click. The same holds for cases 14 and 15.
					favorite(pageTwitter, mdata.twitterArray, userPage, checkedList);
					reply(status,checkedList,userPage);
				}catch(NullPointerException e){
					Toast.makeText(activity, R.string.ActionError, Toast.LENGTH_LONG).show();
				}
				break;
			case 14://お気に入り&ＱＴ
				try{
					favorite(pageTwitter, mdata.twitterArray, userPage, checkedList);
					inReply(status,userPage,checkedList);
				}catch(NullPointerException e){
					Toast.makeText(activity, R.string.ActionError, Toast.LENGTH_LONG).show();
				}
				break;
			case 15://お気に入り&コピる
				try{
					favorite(pageTwitter, mdata.twitterArray, userPage, checkedList);
					Copy(userPage,status,mdata.twitterArray,checkedList);
				}catch(NullPointerException e){
					Toast.makeText(activity, R.string.ActionError, Toast.LENGTH_LONG).show();
				}
				break;
			case 16://プロフィールへ
				try{
					Intent intent = new Intent(activity, UserTabActivity.class)
							.putExtra("STATUSNAME", status.getScreenName())
							.putExtra("USERID", status.getUserId());
					// A cached user is passed along so the profile screen has the user object as
					// well as the name and id.
					if(UserCache.isUser(status.getUserId())){
						intent.putExtra("TWITTERUSER",UserCache.getUser(status.getUserId()));
					}
					// Request code 7 lets the calling activity tell this result apart in
					// onActivityResult.
					activity.startActivityForResult(intent,7);
					// When already on a profile screen, that screen finishes itself, so opening
					// another profile replaces it instead of stacking a new one on top.
					if(activity instanceof UserTabActivity || 
							activity instanceof MyUserProfileRetweetActivity || activity instanceof MyUserProfileTimelineActivity){
						activity.finish();
					}
				}catch(NullPointerException e){
					Toast.makeText(activity, R.string.ActionError, Toast.LENGTH_LONG).show();
				}
				break;
			case 17://チェック
				setCheck(userPage, status); //チェックする
				break;
			}
	}
	
	/**
	 * 選択の処理
	 * @param userPage PageViewオブジェクト
	 * @param ts TwitterStatusオブジェクト
	 */
	public void setCheck(PageView<TwitterStatus,TwitterAdapter> userPage,TwitterStatus ts){
		// Toggles the check state. A checked status is removed from checkedmap and its row
		// cleared; an unchecked one is put in under its status id and its row set. For example, an
		// unchecked status with id 42 becomes checkedmap[42] and its row shows checked.
		if(ts.getIsChecked()){ //isCheckedがtrueなら
			int position = 0;
			// The map and row updates hold the adapter's lock so that other code locking on the
			// adapter sees them together.
			synchronized(userPage.adapter){
				try{
					// The map is changed before the position lookup, so if the lookup or
					// setChecked throws, the map has still changed and the failure is only logged.
					userPage.checkedmap.remove(ts.getStatusId());
					position = userPage.adapter.getPosition(ts);
					userPage.adapter.setChecked(position,false);
				}catch(Exception e){
					Log.v("Checked", "none");
				}
			}
		}else{ //isCheckedがfalseなら
			int position = 0;
			synchronized(userPage.adapter){
				try{
					userPage.checkedmap.put(ts.getStatusId(),ts);
					position = userPage.adapter.getPosition(ts);
					userPage.adapter.setChecked(position,true);
				}catch(Exception e){
					Log.v("Checked", "none");
				}
			}
		}
		// Runs for both branches, outside the lock, so the list redraws with the new check state.
		userPage.adapter.notifyDataSetChanged(); //アダプタに通知
	}
	
	/**
	 * Single-status favorite. With the dialog setting on, nothing happens until a color button is
	 * clicked. Otherwise the saved mode from getModeNum is used at once.
	 */
	public void favorite(final Twitter pageTwitter,final TwitterArray twitterArray,final PageView<TwitterStatus,TwitterAdapter> userPage,final TwitterStatus twitterstatus){
		if(MySettings.isFavoriteDialog(activity)){//ダイアログを出すならそのダイアログから処理へ
		DialogInterface.OnClickListener blueListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
					favoriteg(pageTwitter,TwitterButtonActions.BLUE,twitterArray, userPage, twitterstatus);
			}};//青の処理
		DialogInterface.OnClickListener redListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
					favoriteg(pageTwitter,TwitterButtonActions.RED,twitterArray, userPage, twitterstatus);
			}};//赤の処理
		DialogInterface.OnClickListener greenListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
					favoriteg(pageTwitter,TwitterButtonActions.GREEN,twitterArray, userPage, twitterstatus);
			}};//緑の処理
 		new MySetDialog(activity).ShowMyDialog(R.string.FavoriteDialogTitle, 
 				R.drawable.favorite,blueListener, redListener, greenListener);//Dialogを出す
		}else{
			favoriteg(pageTwitter,getModeNum(),twitterArray,userPage,twitterstatus);
		}
	}
	
	/**
	 * List favorite. One dialog covers the whole list and the chosen color applies to every status
	 * in it.
	 */
	public void favorite(final Twitter pageTwitter,final TwitterArray twitterArray,final PageView<TwitterStatus,TwitterAdapter> userPage,final ArrayList<TwitterStatus> tslist){
		if(MySettings.isFavoriteDialog(activity)){//ダイアログを出すならそのダイアログから処理へ
		DialogInterface.OnClickListener blueListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
					// The list is iterated when the button is clicked, not when the dialog opens,
					// so the caller's list must still hold the statuses at that time.
					for(TwitterStatus value : tslist){
						favoriteg(pageTwitter,TwitterButtonActions.BLUE,twitterArray, userPage, value);
					}
			}};//青の処理
		DialogInterface.OnClickListener redListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
					for(TwitterStatus value : tslist){
						favoriteg(pageTwitter,TwitterButtonActions.RED,twitterArray, userPage, value);
					}
			}};//赤の処理
		DialogInterface.OnClickListener greenListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
					for(TwitterStatus value : tslist){
						favoriteg(pageTwitter,TwitterButtonActions.GREEN,twitterArray, userPage, value);
					}
			}};//緑の処理
		new MySetDialog(activity).ShowMyDialog(R.string.FavoriteDialogTitle, 
				R.drawable.favorite,blueListener, redListener, greenListener);//Dialogを出す
		}else{
			for (TwitterStatus value : tslist) {
				favoriteg(pageTwitter,getModeNum(),twitterArray,userPage,value);
			}
		}
	}
	//===================================================
	private void favoriteg(final Twitter pageTwitter,final int modenum,final TwitterArray twitterArray,final PageView<TwitterStatus,TwitterAdapter> userPage,final TwitterStatus twitterstatus){
		// Built with the stored callback, which may be null. One TwitterAction serves every
		// account called below.
		TwitterAction ta = new TwitterAction(activity, userPage, callback);
		try {
			if(modenum != GREEN){//青と赤の処理
				// Blue and red first act from the page's account, or from the default one when the
				// page has none, and toggle that account's favorite.
				final Twitter myTwitter = pageTwitter != null ? pageTwitter : twitterArray.getDefaultTwitter();
				// The toggle uses the status's local favorite flag: a favorited status is
				// unfavorited and any other is favorited.
				if(twitterstatus.getFavorite()){//fav済みかの判定からリムーブ
					ta.AsyncFavorite(myTwitter, twitterstatus, false);
				}else{
					ta.AsyncFavorite(myTwitter, twitterstatus, true);
				}
				// Red also favorites, and never unfavorites, from every account except the default
				// position. For example, with three accounts and the default at 0, accounts 1 and
				// 2 are called too.
				if(modenum != BLUE){//赤ならデフォルト以外の全アカウントでもお気に入り
					for (int i = 0; i < twitterArray.getArraySize(); ++i){
						if(i != twitterArray.getArrayDefaultPosition()){
	    					ta.AsyncFavorite(twitterArray.getIndexTwitter(i),twitterstatus, true);
	    				}
					}
				}
			}else{//緑なら選択されたアカウントから取り出して使う
				// next records whether any account was flagged isSelect. Only the default account
				// toggles here; the other selected accounts always favorite.
				boolean next = false;
				try{
				for (int i = 0; i < twitterArray.getArraySize(); ++i){
					if(twitterArray.getIndexTwitterUser(i).isSelect){
						if(i == twitterArray.getArrayDefaultPosition()){
							if(twitterstatus.getFavorite()){//fav済みかの判定からリムーブ
								ta.AsyncFavorite(twitterArray.getDefaultTwitter(),twitterstatus, false);
			    			}else{
			    				ta.AsyncFavorite(twitterArray.getDefaultTwitter(),twitterstatus, true);
			    			}
						}else{
	    					ta.AsyncFavorite(twitterArray.getIndexTwitter(i),twitterstatus, true);
	    				}
						next = true;
					}
				}
				}catch(NullPointerException e){
					next = false;
				}
				if(!next){//選択アカウントの個数が0ならデフォルトアカウントを使う
	    			if(twitterstatus.getFavorite()){//fav済みかの判定からリムーブ
						ta.AsyncFavorite(twitterArray.getDefaultTwitter(),twitterstatus, false);
	    			}else{
	    				ta.AsyncFavorite(twitterArray.getDefaultTwitter(),twitterstatus, true);
	    			}
	    		}
			}
		} catch (TwitterException e) {
			e.printStackTrace();
		}
	}
	//===================================================
	
	public void retweet(final Twitter pageTwitter,final TwitterArray twitterArray,final PageView<TwitterStatus,TwitterAdapter> userPage,final TwitterStatus twitterstatus){
		// The protected check comes before any dialog, so a protected status never shows the color
		// dialog.
		if(twitterstatus.getIsProtected()){
			Toast.makeText(activity, PROTECT, Toast.LENGTH_SHORT).show();
		}else{
			if(MySettings.isRetweetDialog(activity)){
				DialogInterface.OnClickListener blueListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
							retweetg(pageTwitter, TwitterButtonActions.BLUE,twitterArray, userPage, twitterstatus);
					}
				};//青の処理
				DialogInterface.OnClickListener redListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
							retweetg(pageTwitter,TwitterButtonActions.RED,twitterArray, userPage, twitterstatus);
					}
				};//赤の処理
				DialogInterface.OnClickListener greenListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
							retweetg(pageTwitter,TwitterButtonActions.GREEN,twitterArray, userPage, twitterstatus);
					}
				};//緑の処理
				new MySetDialog(activity).ShowMyDialog(R.string.RetweetDialogTitle, 
						R.drawable.retweet,blueListener, redListener, greenListener);
			}else{
				retweetg(pageTwitter,getModeNum(),twitterArray,userPage,twitterstatus);
			}
		}
	}
	
	/**
	 * List retweet. Each status is checked at click time: each protected status produces its own
	 * toast and is skipped, and the rest are still retweeted.
	 */
	public void retweet(final Twitter pageTwitter,final TwitterArray twitterArray,final PageView<TwitterStatus,TwitterAdapter> userPage,final ArrayList<TwitterStatus> tslist){
		if(MySettings.isRetweetDialog(activity)){
			DialogInterface.OnClickListener blueListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					for(TwitterStatus value : tslist){
						if(value.getIsProtected()){
							Toast.makeText(activity, PROTECT, Toast.LENGTH_SHORT).show();
						}else{
							retweetg(pageTwitter,TwitterButtonActions.BLUE,twitterArray, userPage, value);
						}
					}
				}
				};//青の処理
				DialogInterface.OnClickListener redListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						for(TwitterStatus value : tslist){
							if(value.getIsProtected()){
								Toast.makeText(activity, PROTECT, Toast.LENGTH_SHORT).show();
							}else{
								retweetg(pageTwitter,TwitterButtonActions.RED,twitterArray, userPage, value);
							}
						}
					}
				};//赤の処理
				DialogInterface.OnClickListener greenListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						for(TwitterStatus value : tslist){
							if(value.getIsProtected()){
								Toast.makeText(activity, PROTECT, Toast.LENGTH_SHORT).show();
							}else{
								retweetg(pageTwitter,TwitterButtonActions.GREEN,twitterArray, userPage, value);
							}
						}
					}
				};//緑の処理
				new MySetDialog(activity).ShowMyDialog(R.string.RetweetDialogTitle, 
						R.drawable.retweet,blueListener, redListener, greenListener);
			}else{
				for (TwitterStatus value : tslist) {
					if(value.getIsProtected()){
						Toast.makeText(activity, PROTECT, Toast.LENGTH_SHORT).show();
					}else{
						retweetg(pageTwitter,getModeNum(),twitterArray,userPage,value);
					}
				}
			}
	}
	//=====================================
	private void retweetg(final Twitter pageTwitter,final int modenum,final TwitterArray twitterArray,final PageView<TwitterStatus,TwitterAdapter> userPage ,final TwitterStatus twitterstatus){
	    try {
	    	// Built without a callback, unlike favoriteg.
	    	TwitterAction ta = new TwitterAction(activity, userPage);
	    	// Retweet does not toggle. Every path calls AsyncRetweet, whatever the status's
	    	// current state.
	    	if(modenum != GREEN){//青と赤の処理
	    		if(pageTwitter != null){//ページのアカウント
					ta.AsyncRetweet(pageTwitter,twitterstatus);
				}else{//デフォルトアカウントから
					ta.AsyncRetweet(twitterArray.getDefaultTwitter(),twitterstatus);
				}
	    		// Red also retweets from every account except the default position, the same way
	    		// favoriteg does.
	    		if(modenum != BLUE){//赤ならデフォルト以外の全アカウントでもRT
	    			for (int i = 0; i < twitterArray.getArraySize(); ++i){
	    				if(i != twitterArray.getArrayDefaultPosition()){
	    					ta.AsyncRetweet(twitterArray.getIndexTwitter(i),twitterstatus);
	    				}
					}
	    		}
			}else{//緑なら選択されたアカウントから取り出して使う
				boolean next = false;
				try{
				for (int i = 0; i < twitterArray.getArraySize(); ++i){
					if(twitterArray.getIndexTwitterUser(i).isSelect){
						ta.AsyncRetweet(twitterArray.getIndexTwitter(i),twitterstatus);
						next = true;
					}
				}
				}catch(NullPointerException e){
					next = false;
				}
				if(!next){//選択アカウントがなければデフォルトアカウントを使う
					ta.AsyncRetweet(twitterArray.getDefaultTwitter(),twitterstatus);
	    		}
			}
		} catch (TwitterException e) {
			e.printStackTrace();
		}
	}
	//=====================================
	/**
	 * 保存された番号とってくる
	 * @return　番号(青：1,赤：2,緑：3)
	 */
	private int getModeNum(){
		/* 保存された番号とってくる */
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
		int modenum = sp.getInt(LINEMODE, BLUE); /* モードを読み込む */
		if(modenum <= 0 || modenum > GREEN){ /* おかしなモードなら */
			modenum = BLUE; /* ふつうにデフォルトモードになおす */
			sp.edit().putInt(LINEMODE, modenum).commit();
		}
		return modenum;
	}
	
	/**
	 * 返信送信
	 * @param twitterstatus TwitterStatusオブジェクト
	 * @param page PageViewオブジェクト
	 * @param clist 選択されたステータスのリスト
	 */
	public void reply(TwitterStatus twitterstatus,PageView<TwitterStatus,TwitterAdapter> page,ArrayList<TwitterStatus> clist){
		long userId;
		if(page.pageData.listTwitter != null){
			userId = page.pageData.listTwitter.userId;
		}else{
			userId = mdata.twitterArray.getDefaultUserId();
		}
		SetPost.setReply(activity,twitterstatus,userId,clist); //返信ポストへ
	}
	
	public void reply(TwitterStatus twitterstatus,ArrayList<TwitterStatus> tslist,PageView<TwitterStatus,TwitterAdapter> page){
		long userId;
		if(page.pageData.listTwitter != null){
			userId = page.pageData.listTwitter.userId;
		}else{
			userId = mdata.twitterArray.getDefaultUserId();
		}
		SetPost.setReply(activity,twitterstatus,userId,tslist); //返信ポストへ
	}
	//================================================
	/**
	 * 引用送信
	 * @param twitterstatus TwitterStatusオブジェクト
	 * @param page PageViewオブジェクト
	 * @param clist 選択されたステータスのリスト
	 */
	public void inReply(TwitterStatus twitterstatus,PageView<TwitterStatus,TwitterAdapter> page,ArrayList<TwitterStatus> clist){
		long userId;
		if(page.pageData.listTwitter != null){
			userId = page.pageData.listTwitter.userId;
		}else{
			userId = mdata.twitterArray.getDefaultUserId();
		}
		SetPost.setQuote(activity,twitterstatus,userId,clist); //引用(Quote)ポストへ
	}
	
	/**
	 * #TagTweet
	 * @param page PageViewオブジェクト
	 * @param ts TwitterStatusオブジェクト
	 * @param key ツイートに入れるタグ
	 */
	public void tagTweet(PageView<TwitterStatus,TwitterAdapter> page,TwitterStatus ts,String key){
		long userId;
		if(page.pageData.listTwitter != null){
			userId = page.pageData.listTwitter.userId;
		}else{
			userId = mdata.twitterArray.getDefaultUserId();
		}
		SetPost.setTweet(activity, key, userId);
	}
	
	/**
	 * ツイートをポスト画面にコピー
	 * @param page PageViewオブジェクト
	 * @param status TwitterStatusオブジェクト
	 * @param twitterArray アカウント一覧
	 * @param clist 選択されたステータスのリスト
	 */
	public void Copy(PageView<TwitterStatus,TwitterAdapter> page,TwitterStatus status,TwitterArray twitterArray,ArrayList<TwitterStatus> clist){
		TwitterUser user;
		String text = status.getText().toString();
		if(page != null){
			text = text.replaceAll("@" + page.listStatus.userScreenName, "@" + status.getScreenName());
		}
		// The page's account supplies the TwitterUser passed to setCopy. When the page has none,
		// the default account's user is used.
		if(page.pageData.listTwitter != null){
			user = page.pageData.listTwitter;
		}else{
			user = mdata.twitterArray.getDefaultTwitterUser();
		}
		// The last argument is false here. URLReply passes true to its setURLQuote call.
		SetPost.setCopy(activity, status,user,clist,false); /* ポスト画面にコピった文字を入れる */
	}
	
	/**
	 * 共有
	 * @param status TwitterStatusオブジェクト
	 */
	public void Share(TwitterStatus status){
		try{
			// Sends the status text to any app that accepts a text share.
			Intent i=new Intent();
            i.setAction(Intent.ACTION_SEND);
            i.setType("text/*");
            i.putExtra(Intent.EXTRA_TEXT, status.getText().toString());
            i.putExtra(Intent.EXTRA_SUBJECT, "≡(　ε:)≡(　ε:)");
            // Sets the isCopyEnabled extra: true for public statuses, false for protected ones.
            if(!status.getIsProtected()){
            	i.putExtra("isCopyEnabled", true); /* コピーを許可 */
            }else{
            	i.putExtra("isCopyEnabled", false); /* 鍵アカウントはコピーを禁止 */
            }
            activity.startActivity(i);
 		}catch(Exception e){
 			Toast.makeText(activity, "あれぇ≡(　ε:)", Toast.LENGTH_SHORT).show();
 		}
	}
	
	/**
	 * Hands the status to RegexUtil.setIntentPlugin, which builds and sends its own intent.
	 */
	public void TofuBuster(final TwitterStatus status){
		RegexUtil.setIntentPlugin(activity, status);
	}
	
	/**
	 * あとで読む操作
	 * @param tslist 保存するステータスのリスト
	 */
	public void ReadAfter(Collection<TwitterStatus> tslist){
		FileReadWrite fr = new FileReadWrite(activity);
		ArrayList<TwitterStatus> tweetList = fr.readSerializeData("ReadAfter.dat");
		if(tweetList == null) tweetList = new ArrayList<TwitterStatus>(); /* ファイルがないなら配列をつくる */
		for(TwitterStatus ts : tslist){
			// The status object itself is unchecked, so the same object on screen also loses its
			// check flag. checkedmap is not touched here.
			ts.setIsChecked(false); /* チェック状態を解除 */
			tweetList.add(0, ts);
		}
		fr.writeSerializeData("ReadAfter.dat", tweetList, 50); /* 配列を書き込み */
		Toast.makeText(activity, "保存しました≡(　ε:)", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Seeds the shared holder list with this status and starts ShowConversation with request code
	 * 3. The screen gets the status id and the index of the acting account in twitterArray.
	 */
	public void Conversation(TwitterStatus status,PageView<TwitterStatus,TwitterAdapter> page){
		Intent intent = new Intent(activity,ShowConversation.class);
		try{
		ArrayList<TwitterStatus> list =  
				TwitterHolder.getInstance(activity).arraylist; /* インスタンスからarraylistを取得*/
			if(list == null){ /* null(まだうまってないなら) */
				TwitterHolder.getInstance(activity).arraylist = new ArrayList<TwitterStatus>();
				list = TwitterHolder.getInstance(activity).arraylist;
			}
			// The shared list is cleared first so the conversation screen starts from this status
			// alone.
			list.clear(); /* いったんクリア */
			list.add(status); /* 追加 */
			intent.putExtra("STATUS",status.getStatusId()); /* id渡し */
			// Starts from the default position and switches to the index whose userId equals the
			// page account's, when the page has an account and a match is found.
			int accountPosition = mdata.twitterArray.getArrayDefaultPosition();
			if(page.pageData.listTwitter != null){
				for(int i = 0;i < mdata.twitterArray.size(); ++i){
					if(mdata.twitterArray.get(i).userId.equals(page.pageData.listTwitter.userId)){
						accountPosition = i;
						break;
					}
				}
			}
			intent.putExtra("ACCOUNTID",accountPosition);
			activity.startActivityForResult(intent,3);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds one status URL per checked status, from its screen name and status id, each with a
	 * leading space, and opens the quote composer with them. Two checked statuses give a string
	 * holding two space-prefixed URLs in list order.
	 */
	public void URLReply(ArrayList<TwitterStatus> arrayList,TwitterStatus status,PageView<TwitterStatus,TwitterAdapter> page){
		String url = new String();
		for(TwitterStatus mstatus : arrayList){
			url = url + String.format(" https://twitter.com/%s/status/%d",
					mstatus.getScreenName(),mstatus.getStatusId());
		}
		long userId;
		// The page's account posts the reply, or the default account when the page has none.
		if(page.pageData.listTwitter != null){
			userId = page.pageData.listTwitter.userId;
		}else{
			userId = mdata.twitterArray.getDefaultUserId();
		}
		SetPost.setURLQuote(activity, url,userId,arrayList,true);
	}
	//リスト===========================
	public class LoadMyListTask extends AsyncTask<Long , Void, ArrayList<UserList>> {
		
		private ProgressDialog waitDialog = null;
		private final Twitter twitter;
		private final long userId;
		private final boolean isMine;
		
		public LoadMyListTask(Twitter twitter,long userId,boolean isMine){
			this.twitter = twitter;
			this.userId = userId;
			this.isMine = isMine;
		}

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (waitDialog == null) {
            	waitDialog = new ProgressDialog(activity);
            	waitDialog.setMessage("Loading...");
            	waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            	waitDialog.show();
            }
        }
        
	    @Override
	    protected ArrayList<UserList> doInBackground(Long ... accountId) {
	    	ArrayList<UserList> mlist = new ArrayList<UserList>();
	    	try{
	    		mlist.addAll(twitter.getUserLists(accountId[0])); /* Listのデータを取得 */
	    		// With isMine set, keeps only the lists owned by the default account. The walk
	    		// goes backward so that removing an entry does not shift the ones still to be
	    		// checked.
	    		if(isMine){
	    			for(int i = mlist.size() - 1 ;i >= 0; --i){
	    				final UserList ul = mlist.get(i);
	    				if(ul.getUser().getId() != mdata.twitterArray.getDefaultUserId()){
	    					mlist.remove(ul);
	    				}
	    			}
	    		}
	    	}catch(TwitterException e){
	    		if(mlist.size() <= 0){
	    			mlist = null;
	    		}
	    	}
	      	return mlist; /* Listを返す */
	    }
	    @Override
	    protected void onPostExecute(final ArrayList<UserList> result) {
	    	// Any exception while dismissing the spinner is swallowed, so the list picker is still
	    	// built.
	    	try{
	    		if(waitDialog != null){
	    			waitDialog.dismiss();
	    		}
	    		waitDialog = null;
	    	}catch(Exception e){
	    	}
	    	// An empty but non-null result still shows a picker, with no rows.
	    	if(result != null){
		    	final MyAlertDialog dialog = new MyAlertDialog(activity);
				dialog.setTitle(TITLE);
				//adapterの構築
				final ArrayList<DialogStatus> list = new ArrayList<DialogStatus>();
				for(UserList ulist : result){
					list.add(new DialogStatus(R.drawable.list, ulist.getName(),5));
				}
				DialogAdapter adapter = new DialogAdapter(activity,R.layout.dialog_row,list);
				final ListView listView = new ListView(activity);
	  			listView.setScrollingCacheEnabled(false); /* スクロールのふわふわ問題に対応 */
	  			listView.setAdapter(adapter);
	  			// Row positions match the order of result, so position picks the same list in
	  			// getListStatusTask. Both buttons pass the outer picker dialog, so a successful
	  			// change closes it.
	  			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> adapter, View view,
			                final int position, long arg3) {
						final MyAlertDialog mdialog = new MyAlertDialog(activity);
						mdialog.setTitle(TITLE);
						mdialog.setMessage(MESSAGE);
						mdialog.setButton(DialogInterface.BUTTON_POSITIVE, 
								"追加", new AlertDialog.OnClickListener() {
				        			@Override
				        			public void onClick(final DialogInterface d,final int which) {
				        				// true asks for an add, false for a removal. The member is
				        				// the userId given to LoadMyListTask, not the account id
				        				// whose lists were loaded.
				        				new getListStatusTask(twitter,result,position,dialog,userId).execute(true);
				        			}
				        });
						mdialog.setButton(DialogInterface.BUTTON_NEGATIVE, 
								"解除", new AlertDialog.OnClickListener() {
				        			@Override
				        			public void onClick(final DialogInterface di,final int which) {
				        				new getListStatusTask(twitter,result,position,dialog,userId).execute(false);
				        			}
				        });
						mdialog.show();
					}
	  			});
	  			dialog.setView(listView); /* Viewを保存 */
	  			dialog.show();
	    	}
	    }
	}
	//===================
	/*
	 * リスト追加/削除
	 */
	public class getListStatusTask extends AsyncTask<Boolean, Void, Boolean> {
		
		private ProgressDialog waitDialog;
		private final Twitter twitter;
		private final ArrayList<UserList> userList;
		private final int position;
		private final MyAlertDialog dialog;
		private final long userId;
		
		public getListStatusTask(Twitter twitter,ArrayList<UserList> result,int position,MyAlertDialog dialog,long userId){
			this.twitter = twitter;
			this.userList = result;
			this.position = position;
			this.dialog = dialog;
			this.userId = userId;
		}
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (waitDialog == null) {
            	waitDialog = new ProgressDialog(activity);
            	waitDialog.setMessage("Updating...");
            	waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            	waitDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(Boolean ... isAdd) {
        	try {
        		if(isAdd[0]){
        			twitter.createUserListMember(userList.get(position).getId(),userId); /* 追加 */
        		}else{
        			twitter.destroyUserListMember(userList.get(position).getId(),userId); /* 削除 */
        		}
        	}catch(Exception e){
        		return false; /* 正常に終わらず */
        	}
        	return true; /* 正常に終わる */
        }
        
        @Override
		protected void onPostExecute (final Boolean success)
	    {
	    	if(waitDialog != null){
	    		waitDialog.dismiss();
	    	}
	    	waitDialog = null;
	    	// On success the list picker closes. On failure it stays open so another list or
	    	// action can be tried.
	    	if(success){
	    		Toast.makeText(activity,"Success！≡(　ε:)", Toast.LENGTH_SHORT).show();
	    		if(dialog != null) dialog.dismiss(); /* ダイアログを閉じる */
	    	}else{
	    		Toast.makeText(activity,"Falued≡(　εX)", Toast.LENGTH_SHORT).show();
	    	}
	    	
	    }
	}
	
	//=======
	public void listStatus(final TwitterUser twitterUser,final long userId,boolean isMine){
		new LoadMyListTask(twitterUser.twitter,userId,isMine).execute(twitterUser.userId);//リストのオブジェクト郡の配列を取得
	}
	
	//Mute関係===============
	public void setMute(final TwitterStatus ts,final PageView<TwitterStatus,TwitterAdapter> userPage){
		final MyAlertDialog dialog = new MyAlertDialog(activity);
  		dialog.setTitle("Mute≡(　ε:)");
  		final ListView listView = new ListView(activity);
  		listView.setScrollingCacheEnabled(false); /* スクロールのふわふわ問題に対応 */
		//adapterの構築
		final ArrayList<DialogStatus> list = new ArrayList<DialogStatus>();
		//User関係
		list.add(new DialogStatus(R.drawable.user,"User:Mute",5));
		list.add(new DialogStatus(R.drawable.user,"User:AutoCopy",5));
		list.add(new DialogStatus(R.drawable.user,"User:AutoFavorite",5));
		list.add(new DialogStatus(R.drawable.user,"User:AutoRetweet",5));
		//Client関係
		list.add(new DialogStatus(R.drawable.comv,"Client:Mute",7));
		list.add(new DialogStatus(R.drawable.comv,"Client:AutoCopy",7));
		list.add(new DialogStatus(R.drawable.comv,"Client:AutoFavorite",7));
		list.add(new DialogStatus(R.drawable.comv,"Client:AutoRetweet",7));
		//Word関係
		list.add(new DialogStatus(R.drawable.copy,"Word:Mute",9));
		list.add(new DialogStatus(R.drawable.copy,"Word:AutoCopy",9));
		list.add(new DialogStatus(R.drawable.copy,"Word:AutoFavorite",9));
		list.add(new DialogStatus(R.drawable.copy,"Word:AutoRetweet",9));
		//文字規制
		list.add(new DialogStatus(R.drawable.inreply,activity.getText(R.string.number_of_characters),1));
		list.add(new DialogStatus(R.drawable.bomb,"Settings",10));
		DialogAdapter adapter = new DialogAdapter(activity,R.layout.dialog_row,list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new MuteSettingOnClickListener(activity,ts,userPage,dialog));
		dialog.setView(listView); /* Viewを保存 */
		dialog.show();
	}
	
	//Color
	private class ImageAdapter extends ArrayAdapter<ImageData>{
		private final ArrayList<ImageData> items;
		public ImageAdapter(Context context, int textViewResourceId,ArrayList<ImageData> objects){
			super(context,textViewResourceId,objects);
			this.items = objects;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			final ImageData item = items.get(position);
			// Size and gravity are set only when a new view is created. Recycled views keep them,
			// and their color and text are reset below.
			if(view == null){
				view = new TextView(getContext());
				((TextView) view).setMinimumWidth(250);
				((TextView) view).setMinimumHeight(65);
				((TextView) view).setGravity(Gravity.CENTER);
			}
			((TextView) view).setBackgroundColor(item.color);
			((TextView) view).setText(item.name);
			return view;
		}
	}
	
	/**
	 * One entry of the color picker: the color and the name shown on its row.
	 */
	private class ImageData{
		public final int color;
		public final String name;
		public ImageData(int color,String name){
			this.color = color;
			this.name = name;
		}
	}
	
	/**
	 * Lets the user pick a color label for the authors of the given statuses. The label is stored
	 * per user id in UserColorCache, so it applies to every tweet by those users and not just
	 * these statuses.
	 */
	public void ColorLavel(final ArrayList<TwitterStatus> arrayList,final PageView<TwitterStatus,TwitterAdapter> userPage){
		final AlertDialog dialog = new MyAlertDialog(activity);
		final ArrayList<ImageData> alist = new ArrayList<ImageData>();
		alist.add(new ImageData(Color.RED,"Red"));
		alist.add(new ImageData(Color.parseColor("#FFA500"),"Orange"));
		alist.add(new ImageData(Color.parseColor("#FFD700"),"Gold"));
		alist.add(new ImageData(Color.YELLOW,"Yellow"));
		alist.add(new ImageData(Color.parseColor("#A0522D"),"Sienna"));
		alist.add(new ImageData(Color.parseColor("#FF6347"),"Tomato"));
		alist.add(new ImageData(Color.parseColor("#FFA07A"),"LightSalmon"));
		alist.add(new ImageData(Color.parseColor("#FFFACD"),"LemonChiffon"));
		alist.add(new ImageData(Color.parseColor("#7FFF00"),"Chartreuse"));
		alist.add(new ImageData(Color.parseColor("#008000"),"Green"));
		alist.add(new ImageData(Color.parseColor("#00FF00"),"Lime"));
		alist.add(new ImageData(Color.parseColor("#32CD32"),"LimeGreen"));
		alist.add(new ImageData(Color.parseColor("#90EE90"),"LightGreen"));
		alist.add(new ImageData(Color.parseColor("#7FFFD4"),"Aquamarine"));
		alist.add(new ImageData(Color.CYAN,"Cyan"));
		alist.add(new ImageData(Color.parseColor("#00BFFF"),"DeepSkyBlue"));
		alist.add(new ImageData(Color.parseColor("#00008B"),"DarkBlue"));
		alist.add(new ImageData(Color.BLUE,"Blue"));
		alist.add(new ImageData(Color.parseColor("#6495ED"),"CornFlowerBlue"));
		alist.add(new ImageData(Color.parseColor("#87CEFA"),"LightSkyBlue"));
		alist.add(new ImageData(Color.parseColor("#E0FFFF"),"LightCyan"));
		alist.add(new ImageData(Color.parseColor("#4B0082"),"Indygo"));
		alist.add(new ImageData(Color.parseColor("#7B68EE"),"MediumSlateBlue"));
		alist.add(new ImageData(Color.parseColor("#800080"),"Purple"));
		alist.add(new ImageData(Color.MAGENTA,"Magenta"));
		alist.add(new ImageData(Color.parseColor("#FF1493"),"DeepPink"));
		alist.add(new ImageData(Color.parseColor("#FFC0CB"),"Pink"));
		alist.add(new ImageData(Color.parseColor("#EE82EE"),"Violet"));
		alist.add(new ImageData(Color.WHITE,"White"));
		// Must stay the last entry. The click handler treats the last position as "remove the
		// color" rather than setting a transparent one.
		alist.add(new ImageData(Color.TRANSPARENT,"none"));
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					for(TwitterStatus ts : arrayList){
						// For example, with 30 entries, position 29 removes each author's color
						// and positions 0 to 28 store the chosen color under each author's user
						// id.
						if(position == alist.size()-1){ /* 最後の項目(none)なら色を消す */
							UserColorCache.removeUserColor(ts.getUserId());
						}else{
							UserColorCache.setUserColor(ts.getUserId(), alist.get(position).color);
						}
					}
					// Colors are saved once after the loop, and the page is then told to redraw so
					// the new labels appear.
					UserColorCache.saveUserColors(activity);
					Toast.makeText(activity,"Set≡(　ε:)", Toast.LENGTH_SHORT).show();
					// A failure to refresh the page is ignored, so the dialog still closes.
					try{
						userPage.adapter.notifyDataSetChanged();
					}catch(Exception e){
						
					}
					dialog.dismiss();
				}};
		final ListView listView = new ListView(activity);
		listView.setScrollingCacheEnabled(false); /* スクロールのふわふわ問題に対応 */
		listView.setOnItemClickListener(listener);
		ImageAdapter adapter = new ImageAdapter(activity,R.layout.enpty_row,alist);
		listView.setAdapter(adapter);
		dialog.setView(listView); /* Viewを保存 */
		dialog.show();
	}
	
}
