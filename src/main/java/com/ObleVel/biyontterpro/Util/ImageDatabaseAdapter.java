/*
 * Keeps downloaded images as PNG blobs in a SQLite table keyed by URL, together with the time each
 * was stored, through one shared helper per process. getImage skips rows older than the configured
 * number of hours, and each writable open deletes them. setImage replaces a URL's row and gives it
 * a fresh time.
 */
package com.ObleVel.biyontterpro.Util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ObleVel.biyontterpro.settings.MySettings;

import java.io.ByteArrayOutputStream;

/**
 * 画像のSQLiteキャッシュ(URLで引くPNG)。設定のキャッシュ時間(時間)を過ぎた画像は読まず、開くときに消す。
 */
public class ImageDatabaseAdapter extends SQLiteOpenHelper {

	private static final String TABLE = "image";
	private static ImageDatabaseAdapter singleton = null;

	/** 保持する長さ(ミリ秒) */
	private final long keep;

	private ImageDatabaseAdapter(Context context) {
		super(context, "BiyonImageCache.db", null, 1);
		// Converts the setting from hours to milliseconds; for example, 24 gives 86,400,000. The
		// long literal keeps the product from overflowing int.
		keep = MySettings.isImageCacheTime(context) * 3600000L;
	}

	public static synchronized ImageDatabaseAdapter getSingleton(Context context) {
		if (singleton == null) {
			// Uses the application context so the shared helper does not hold on to an activity.
			singleton = new ImageDatabaseAdapter(context.getApplicationContext());
		}
		return singleton;
	}

	/** 閉じる。次のgetSingletonで開き直す */
	public void Close() {
		synchronized (ImageDatabaseAdapter.class) {
			close();
			// Clears the shared reference only if it still points to this helper, so a newer
			// helper is left alone.
			if (singleton == this) singleton = null;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (url TEXT PRIMARY KEY, data BLOB, time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		// A read-only open cannot delete, so expired rows stay until a writable open. getImage
		// still skips them by their time.
		if (!db.isReadOnly()) db.delete(TABLE, "time < ?", new String[] { oldest() });
	}

	private String oldest() {
		// This is the cut-off time. With keep at 24 hours and the current time t, rows stored
		// before t minus 86,400,000 count as expired.
		return String.valueOf(System.currentTimeMillis() - keep);
	}

	/** キャッシュ時間内のurlの画像、無ければnull */
	public Bitmap getImage(String url) {
		Cursor c = getWritableDatabase().query(TABLE, new String[] { "data" }, "url = ? AND time >= ?",
				new String[] { url, oldest() }, null, null, null);
		try {
			// No row for the URL, or only an expired one, gives null.
			if (!c.moveToFirst()) return null;
			byte[] data = c.getBlob(0);
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} finally {
			c.close();
		}
	}

	/** urlの画像を今の時刻で入れる(上書き) */
	public void setImage(String url, Bitmap image) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect.
		image.compress(Bitmap.CompressFormat.PNG, 100, out);
		ContentValues values = new ContentValues();
		values.put("url", url);
		values.put("data", out.toByteArray());
		values.put("time", System.currentTimeMillis());
		// CONFLICT_REPLACE overwrites the row of a URL that is already stored, which also
		// refreshes its time.
		getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
