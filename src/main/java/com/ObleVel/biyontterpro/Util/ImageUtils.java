/*
 * Sets the main screen's window background from a wallpaper file in the app's private storage. It
 * also saves bitmaps as PNG files in the shared Pictures folder.
 */
package com.ObleVel.biyontterpro.Util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** 壁紙と画像の保存 */
public class ImageUtils {

	/** 壁紙の画像(アプリ専用ファイル)。設定で選ぶと置かれ、無ければ壁紙なし */
	public static final String WALLPAPER = "BiyonWallpaper.png";

	/** 壁紙があればメイン画面の背景にしてtrue、無ければ何もせずfalse */
	public static boolean setMainActivity_backGround(Activity activity) {
		Bitmap image;
		try {
			InputStream in = activity.openFileInput(WALLPAPER);
			try {
				image = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return false;
		}
		// A file that does not decode gives null, which also leaves the background unchanged.
		if (image == null) return false;
		activity.getWindow().setBackgroundDrawable(new BitmapDrawable(activity.getResources(), image));
		return true;
	}

	/** 画像を共有のPicturesフォルダにPNGで保存し、結果をトーストで示す */
	public static void saveImage(Context context, Bitmap image) {
		try {
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			dir.mkdirs();
			// The current time in milliseconds is part of the name, so saves made at different
			// moments get different files.
			File file = new File(dir, "Biyon_" + System.currentTimeMillis() + ".png");
			FileOutputStream out = new FileOutputStream(file);
			try {
				image.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			// Asks the media scanner to index the new file so that gallery apps list it.
			MediaScannerConnection.scanFile(context, new String[] { file.getPath() }, null, null);
			Toast.makeText(context, "Saved " + file.getPath(), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "Save Error\u2261(\u3000\u03b5X)", Toast.LENGTH_SHORT).show();
		}
	}
}
