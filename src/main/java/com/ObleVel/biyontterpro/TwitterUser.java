/*
 * Holds one registered account as a serializable record: whether it is selected for posting from
 * several accounts, its screen name, its user id and its Twitter client.
 */
package com.ObleVel.biyontterpro;

import java.io.Serializable;

import twitter4j.Twitter;

/** 登録アカウント一件(TwitterArrayの要素) */
public class TwitterUser implements Serializable {

	private static final long serialVersionUID = 2745162203174553921L;

	/** 複数アカ投稿で選択中か */
	public Boolean isSelect = false;
	public String screenName = null;
	/** 未取得は-1 */
	public Long userId = -1L;
	public Twitter twitter = null;
}
