/*
 * Plain holder pairing one queued action with its target status and account.
 */
package com.ObleVel.biyontterpro;

import twitter4j.Twitter;

/** TwitterActionのキューに待たせる操作(action 0:ふぁぼ 1:RT) */
public class ActionItem {
	public int action;
	public boolean mode;
	public TwitterStatus status;
	public Twitter twitter;
}
