/*
 * Keeps one shared MyTwitterData for the application. getInstance is synchronized and builds a new
 * instance only when none exists or its context differs from the caller's application context.
 */
package com.ObleVel.biyontterpro;

import android.content.Context;

/** MyTwitterDataをアプリケーションごとに一つだけ持つ */
public class TwitterHolder extends MyTwitterData {

	private static TwitterHolder instance = null;

	private TwitterHolder(Context context) {
		super(context);
	}

	public static synchronized TwitterHolder getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) instance = new TwitterHolder(app);
		return instance;
	}
}
