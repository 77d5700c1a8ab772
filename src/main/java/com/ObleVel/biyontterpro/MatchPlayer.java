/*
 * Sends moves of a game played over tweets. Each method takes the current player from
 * Biyooooon.getMyPlayer(), asks it for a payload string, encrypts that with Key and posts it as a
 * status starting with the Play prefix. The invitation is posted on the calling thread, addressed
 * to the opponent by mention, and its errors reach the caller. The five move methods post on a new
 * thread, show a toast on success and only print a failed post. Nothing is sent when there is no
 * player or the payload is null.
 */
package com.ObleVel.biyontterpro;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ObleVel.biyontterpro.Util.encryption;

import twitter4j.Twitter;
import twitter4j.TwitterException;

public class MatchPlayer {
	public static final String Key="<MATCH_PLAYER_KEY>";
	public static final String Play="PlayBiyon:";
	/**
	 * Used only for showing toasts.
	 */
	private Context context;

	MatchPlayer(Context context){
		this.context = context;
	}

	/** 送信スレッドから画面のスレッドにトーストを出す */
	private void toast(final String text) {
		// Toasts are posted to the main looper because the move methods call this from their
		// worker thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 対戦相手の要請
	 */
	public void invitationPlayer(Twitter twitter,String screenName) throws Exception{
		PlayUserStatus pus = Biyooooon.getMyPlayer();
		if(pus !=null){
			try {
				// The resulting status is "@name PlayBiyon:" followed by the encrypted invitation,
				// so it reaches the opponent as a mention.
				String str=encryption.encrypt(Key, pus.createInvateString());
				twitter.updateStatus("@"+screenName+" "+Play+str);
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}
	}
	/**
	 * 小攻撃を送る
	 */

	public void s_AttackTweet(final Twitter twitter) throws Exception{
		PlayUserStatus pus = Biyooooon.getMyPlayer();
		if(pus !=null){
			String payload = pus.createSmAttackString();
			if(payload !=null){
				// Encryption runs on the calling thread, so its exceptions reach the caller; only
				// the network post runs on the new thread.
				final String str = encryption.encrypt(Key, payload);
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// Moves carry no mention, only the prefix and the encrypted payload.
							twitter.updateStatus(Play+str);
							toast("小攻撃≡(　ε;)");
						} catch (TwitterException e) {
							// On failure no toast is shown and the stack trace is only printed.
							e.printStackTrace();
						}
					}
				}).start();
			}
		}
	}
	/**
	 * 強攻撃を送る
	 */
	public void k_AttackTweet(final Twitter twitter) throws Exception{
		PlayUserStatus pus = Biyooooon.getMyPlayer();
		if(pus !=null){
			// Same flow as the small attack, but with the strong attack payload.
			String payload = pus.createKmAttackString();
			if(payload !=null){
				final String str = encryption.encrypt(Key, payload);
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							twitter.updateStatus(Play+str);
							toast("強攻撃≡(　ε;)");
						} catch (TwitterException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		}
	}
	/**
	 * 必殺攻撃を送る
	 */
	public void ex_AttackTweet(final Twitter twitter) throws Exception{
		PlayUserStatus pus = Biyooooon.getMyPlayer();
		if(pus !=null){
			String payload = pus.createExAttackString();
			if(payload !=null){
				final String str = encryption.encrypt(Key, payload);
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							twitter.updateStatus(Play+str);
							toast("必殺攻撃≡(　ε;)");
						} catch (TwitterException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		}
	}
	/**
	 * 防御力アップ
	 */
	public void DefenseTweet(final Twitter twitter) throws Exception{
		PlayUserStatus pus = Biyooooon.getMyPlayer();
		if(pus !=null){
			String payload = pus.createDefenseString();
			if(payload !=null){
				final String str = encryption.encrypt(Key, payload);
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							twitter.updateStatus(Play+str);
							toast("防御UP≡(　ε;)[壁]");
						} catch (TwitterException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		}
	}
	/**
	 * 速度アップ
	 */
	public void SpeedTweet(final Twitter twitter) throws Exception{
		PlayUserStatus pus = Biyooooon.getMyPlayer();
		if(pus !=null){
			String payload = pus.createSpeedString();
			if(payload !=null){
				final String str = encryption.encrypt(Key, payload);
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							twitter.updateStatus(Play+str);
							toast("速度UP≡(　ε;)三");
						} catch (TwitterException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		}
	}
}
