/*
 * Plain holder pairing one queued status update with its posting account.
 */
package com.ObleVel.biyontterpro;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;

/** 投稿キューに待たせるツイート */
public class ActionTweetItem {
	public StatusUpdate tweet;
	public Twitter twitter;
}
