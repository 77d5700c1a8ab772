package com.ObleVel.biyontterpro.Util;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Environment;

import java.io.File;

/**
 * The font of the timeline rows: the file font.ttf in the app's folder TwitterBiyoon on external
 * storage (beside its backup files), or null for the default font.
 */
public class GetMyFont {

	public Typeface getFont(Activity activity) {
		File file = new File(Environment.getExternalStorageDirectory() + "/TwitterBiyoon/", "font.ttf");
		try {
			return file.isFile() ? Typeface.createFromFile(file) : null;
		} catch (RuntimeException e) {
			return null;
		}
	}
}
