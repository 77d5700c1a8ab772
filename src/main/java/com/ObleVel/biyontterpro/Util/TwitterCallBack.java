/*
 * Single-method hook with no arguments or result, for code that runs afterward.
 */
package com.ObleVel.biyontterpro.Util;

/** 操作が終わった後に呼ぶ */
public interface TwitterCallBack {
	void run();
}
