/*
 * Keeps profile icons in a process-wide in-memory LRU cache keyed by URL, shared through static
 * methods.
 */
package com.ObleVel.biyontterpro.Util;

import android.graphics.Bitmap;
import android.util.LruCache;

/** アイコンのメモリキャッシュ(URLで引く)。古いものから捨てる */
public class ImageCache {

	/**
	 * The limit of 300 counts entries, not bytes, because sizeOf is not overridden.
	 */
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(300);

	public static boolean isImage(String url) {
		return cache.get(url) != null;
	}

	/** 無ければnull */
	public static Bitmap getImage(String url) {
		return cache.get(url);
	}

	public static void setImage(String url, Bitmap image) {
		cache.put(url, image);
	}
}
