package com.ObleVel.biyontterpro;

import android.content.Context;
import android.widget.Toast;

import com.ObleVel.biyontterpro.Util.encryption;

import twitter4j.Twitter;
import twitter4j.TwitterException;

/**
 * Sends game actions as tweets made of the Play prefix followed by the payload encrypted with Key.
 */
public class MatchPlayer {
	/**
	 * The same key encrypts every payload, so anything decoding these tweets must use it too.
	 */
	public static final String Key="<MATCH_PLAYER_KEY>";
	public static final String Play="PlayBiyon:";
	private Context context;

	MatchPlayer(Context context){
		this.context = context;
	}

	/**
	 * 対戦相手の要請
	 */
	public void invitationPlayer(Twitter twitter,String screenName){
		PlayUserStatus pus = Biyooooon.getMyPlayer();
		if(pus !=null){
			try {
				String str=encryption.encrypt(Key, pus.createInvateString());
				twitter.updateStatus("@"+screenName+" "+Play+str);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 小攻撃を送る
	 */

	public void s_AttackTweet(final Twitter twitter) throws Exception{
		PlayUserStatus pus = Biyooooon.getMyPlayer();
		if(pus !=null){
			String astr = pus.createSmAttackString();
			if(astr !=null){
				final String str = encryption.encrypt(Key, astr);
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							twitter.updateStatus(Play+str);
							Toast.makeText(context,
									"小攻撃≡(　ε;)", Toast.LENGTH_SHORT).show();
						} catch (TwitterException e) {
							e.printStackTrace();
						}
					}
				}).run();
			}
		}
	}
	/**
	 * 強攻撃を送る
	 */
	public void k_AttackTweet(final Twitter twitter) throws Exception{
		PlayUserStatus pus = Biyooooon.getMyPlayer();
		if(pus !=null){
			String astr = pus.createKmAttackString();
			if(astr !=null){
				final String str = encryption.encrypt(Key, astr);
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							twitter.updateStatus(Play+str);
							Toast.makeText(context,
									"強攻撃≡(　ε;)", Toast.LENGTH_SHORT).show();
						} catch (TwitterException e) {
							e.printStackTrace();
						}
					}
				}).run();
			}
		}
	}
	/**
	 * 必殺攻撃を送る
	 */
	public void ex_AttackTweet(final Twitter twitter) throws Exception{
		PlayUserStatus pus = Biyooooon.getMyPlayer();
		if(pus !=null){
			String astr = pus.createExAttackString();
			if(astr !=null){
				final String str = encryption.encrypt(Key, astr);
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							twitter.updateStatus(Play+str);
							Toast.makeText(context,
									"必殺攻撃≡(　ε;)", Toast.LENGTH_SHORT).show();
						} catch (TwitterException e) {
							e.printStackTrace();
						}
					}
				}).run();
			}
		}
	}
	/**
	 * 防御力アップ
	 */
	public void DefenseTweet(final Twitter twitter) throws Exception{
		PlayUserStatus pus = Biyooooon.getMyPlayer();
		if(pus !=null){
			String astr = pus.createDefenseString();
			if(astr !=null){
				final String str = encryption.encrypt(Key, astr);
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							twitter.updateStatus(Play+str);
							Toast.makeText(context,
									"防御UP≡(　ε;)[壁]", Toast.LENGTH_SHORT).show();
						} catch (TwitterException e) {
							e.printStackTrace();
						}
					}
				}).run();
			}
		}
	}
	/**
	 * 速度アップ
	 */
	public void SpeedTweet(final Twitter twitter) throws Exception{
		PlayUserStatus pus = Biyooooon.getMyPlayer();
		if(pus !=null){
			String astr = pus.createSpeedString();
			if(astr !=null){
				final String str = encryption.encrypt(Key, astr);
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							twitter.updateStatus(Play+str);
							Toast.makeText(context,
									"速度UP≡(　ε;)三", Toast.LENGTH_SHORT).show();
						} catch (TwitterException e) {
							e.printStackTrace();
						}
					}
				}).run();
			}
		}
	}
}
