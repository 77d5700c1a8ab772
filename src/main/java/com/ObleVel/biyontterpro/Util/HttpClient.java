/*
 * Fetches a URL over HTTP and decodes the response body into a Bitmap, with no caching.
 */
package com.ObleVel.biyontterpro.Util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** 画像をHTTPで取ってくる */
public class HttpClient {

	/** urlの画像を毎回新しく読む。画像でなければnull */
	public static Bitmap getImage(String url) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		// Gives up after 15 seconds of connecting or 30 seconds of waiting between reads. The
		// timeout reaches the caller as an IOException.
		con.setConnectTimeout(15000);
		con.setReadTimeout(30000);
		try {
			InputStream in = con.getInputStream();
			try {
				// decodeStream returns null for data it cannot decode.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} finally {
			con.disconnect();
		}
	}
}
