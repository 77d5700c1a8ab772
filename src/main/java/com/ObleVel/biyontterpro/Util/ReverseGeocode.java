/*
 * Turns a latitude/longitude pair into a single address string with Android's Geocoder, logging
 * each step under tag.
 */
package com.ObleVel.biyontterpro.Util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import java.util.List;
import java.util.Locale;

public class ReverseGeocode {
	private final String tag = "ReverseGeocode";

	/**
	 * 座標と座標から住所を求める
	 */
	public String point2address(double latitude, double longitude, Context context)
			throws Exception {
		String result = new String();
		Log.d(tag, "Start point2adress");

		// Locale.JAPAN requests Japanese-formatted results regardless of the device locale.
		Geocoder geocoder = new Geocoder(context, Locale.JAPAN);
		// Up to five matches are requested but only the first is used; a geocoder failure such as
		// an IOException propagates to the caller.
		List<Address> list_address = geocoder.getFromLocation(latitude, longitude, 5);

		if (list_address != null && !list_address.isEmpty()) {
			Address address = list_address.get(0);
			StringBuffer strbuf = new StringBuffer();
			// Older results put the country alone in line 0; a single line is the whole address.
			int i = address.getMaxAddressLineIndex() > 0 ? 1 : 0;
			String line;
			// getAddressLine returns null past the last line, which ends the loop; lines are
			// joined with no separator between them.
			while (true) {
				line = address.getAddressLine(i);
				if (line == null) {
					break;
				}
				Log.d(tag, "loop no." + i);
				strbuf.append(line);
				i++;
			}
			// When the geocoder finds nothing, result stays the empty string created at the start.
			result = strbuf.toString();
		} else {
			Log.d(tag, "Fail Geocoding");
		}
		Log.d(tag, result);
		return result;
	}
}
