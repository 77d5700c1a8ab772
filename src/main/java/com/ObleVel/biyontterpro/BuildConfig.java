package com.ObleVel.biyontterpro;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
