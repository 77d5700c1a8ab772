/*
 * Moves three kinds of data between the app and backup files: game experience and stats,
 * preferences with column and menu layouts, and accounts. The two dialogs only dispatch to the
 * public save and read methods. Those either run inline for experience data or start one of the
 * four AsyncTask subclasses, each reporting its own outcome in a toast from onPostExecute.
 * Experience data travels as one string through encryption and is parsed back by importString.
 * Every file read under root goes through openObjectInput, which limits the classes that can be
 * deserialized.
 */
package com.ObleVel.biyontterpro.Util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.ObleVel.biyontterpro.Biyooooon;
import com.ObleVel.biyontterpro.ListStatus;
import com.ObleVel.biyontterpro.PageView;
import com.ObleVel.biyontterpro.PlayUserStatus;
import com.ObleVel.biyontterpro.TwitterAdapter;
import com.ObleVel.biyontterpro.TwitterHolder;
import com.ObleVel.biyontterpro.TwitterStatus;
import com.ObleVel.biyontterpro.TwitterUser;
import com.ObleVel.biyontterpro.widget.MyAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Exports and imports experience data and app settings as serialized files under root on
 * external storage, and account data through twitterArray in the app's own storage. It also offers
 * dialogs to pick which of these to handle.
 */
public class SettingBackUpUtil {
	/**
	 * Shared directory for every backup file; FileOutputStream throws when it doesn't exist, and
	 * each writer here turns that into a failure toast.
	 */
	private static final File root = new File(Environment.getExternalStorageDirectory()
			+ "/TwitterBiyoon/");
	/**
	 * File names under root for the preference map, the column list and the menu item list, in
	 * that order.
	 */
	private static final String FileName = "SettingBackup.dat";
	private static final String Column = "ColumnList.dat";
	private static final String TweetItem = "TweetItemList.dat";
	private static final String BIYONEXPSAVE = "TwitterBiy0nDataSave";
	/**
	 * Any class whose name starts with this prefix passes openObjectInput's check, in addition to
	 * BACKUP_CLASSES.
	 */
	private static final String APP_PACKAGE = "com.ObleVel.biyontterpro.";
	/**
	 * Superclass descriptors are resolved too, which is why java.lang.Number (parent of the boxed
	 * numeric types) and java.lang.Enum must be listed for their subclasses to load.
	 */
	private static final List<String> BACKUP_CLASSES = Arrays.asList(
			"java.lang.String", "java.lang.Boolean", "java.lang.Integer",
			"java.lang.Long", "java.lang.Float", "java.lang.Double",
			"java.lang.Short", "java.lang.Byte", "java.lang.Character",
			"java.lang.Number", "java.lang.Enum", "java.util.HashMap",
			"java.util.LinkedHashMap", "java.util.HashSet",
			"java.util.LinkedHashSet", "java.util.ArrayList", "java.util.Date");

	/**
	 * Every read in this class uses this stream; an unlisted class makes readObject throw
	 * InvalidClassException before the class is loaded.
	 */
	private static ObjectInputStream openObjectInput(InputStream in) throws IOException {
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException,
					ClassNotFoundException {
				String name = desc.getName();
				// Array descriptors are unwrapped to their element type: "[[Ljava.lang.String;"
				// loses both brackets here, then the L and ; below, leaving java.lang.String.
				while (name.startsWith("[")) {
					name = name.substring(1);
				}
				if (name.startsWith("L") && name.endsWith(";")) {
					name = name.substring(1, name.length() - 1);
				} else if (name.length() == 1) {
					return super.resolveClass(desc);
				}
				if (!BACKUP_CLASSES.contains(name) && !name.startsWith(APP_PACKAGE)) {
					throw new InvalidClassException(desc.getName(), "Unexpected class");
				}
				return super.resolveClass(desc);
			}
		};
	}
	
	/**
	 * The three standard buttons each export one part; the button set as the dialog's view runs
	 * all three exports and then calls dismiss itself.
	 */
	public void showBackupDialog(final Activity activity) {
		final MyAlertDialog mdialog = new MyAlertDialog(activity);
		mdialog.setTitle("ExportSettings");
		mdialog.setMessage("SDカードに保存します");
		mdialog.setButton(DialogInterface.BUTTON_POSITIVE, "経験値",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						saveExpData(activity);
					}
				});
		mdialog.setButton(DialogInterface.BUTTON_NEUTRAL, "認証情報",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						saveAccountData(activity);
					}
				});
		mdialog.setButton(DialogInterface.BUTTON_NEGATIVE, "アプリ設定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						saveAppSettingsData(activity);
					}
				});
		Button bt = new Button(activity);
		bt.setText("全て");
		bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				settingAllExport(activity);
				mdialog.dismiss();
			}
		});
		mdialog.setView(bt);
		mdialog.show();
	}

	public void showRestoreDialog(final Activity activity) {
		final MyAlertDialog dialog = new MyAlertDialog(activity);
		// The class has no instance fields, so this fresh instance behaves exactly like this one.
		final SettingBackUpUtil backupUtils = new SettingBackUpUtil();
		dialog.setTitle("ImportSettings");
		dialog.setMessage("SDカードから読み込みます");
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "経験値",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						backupUtils.readExpData(activity);
					}
				});

		dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "認証情報",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						backupUtils.readAccountData(activity);
					}
				});

		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "アプリ設定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						backupUtils.readAppSettingsData(activity);
					}
				});
		Button bt = new Button(activity);
		bt.setText("全て");
		bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				backupUtils.settingAllImport(activity);
				dialog.dismiss();
			}
		});
		dialog.setView(bt);
		dialog.show();
	}

	/**
	 * Exp data is written synchronously on the calling thread, then settings and accounts run as
	 * separate AsyncTasks, so the three results arrive as separate toasts and one failure doesn't
	 * stop the others.
	 */
	public void settingAllExport(Context context) {
		saveExpData(context);
		new SettingSaveTask(context).execute();
		new AccountSettingSaveTask(context).execute();
	}

	/**
	 * readExpData finishes before the two load tasks start; the order in which those tasks
	 * complete isn't fixed.
	 */
	public void settingAllImport(Context context) {
		readExpData(context);
		new SettingLoadTask(context).execute();
		new AccountSettingLoadTask(context).execute();
	}

	public void saveAccountData(Context context) {
		new AccountSettingSaveTask(context).execute();
	}

	public void readAccountData(Context context) {
		new AccountSettingLoadTask(context).execute();
	}

	public void saveAppSettingsData(Context context) {
		new SettingSaveTask(context).execute();
	}

	public void readAppSettingsData(Context context) {
		new SettingLoadTask(context).execute();
	}

	public void saveExpData(Context context) {
		try {
			// Fields are userId, level, exp, attack, defense, speed, then E. User 42 at level 3
			// with 150 exp and stats 10, 8, 5 gives By:42,3,150,10,8,5,E, and the trailing E gives
			// the sixth number a closing comma for importString.
			String str = String.format("By:%d,%d,%d,%d,%d,%d,E", TwitterHolder
					.getInstance(context).twitterArray.getDefaultUserId(), Biyooooon
					.getLevel(), Biyooooon.getExp(), Biyooooon.getMyPlayer()
					.AttackPoint(), Biyooooon.getMyPlayer().DefensePoint(), Biyooooon
					.getMyPlayer().SpeedPoint());
			str = encryption.encrypt(BIYONEXPSAVE, str);
			FileOutputStream fos = new FileOutputStream(new File(root,
					"BiyooooonExpData.dat"));
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			// The file holds a single serialized String, the output of encryption.encrypt, which
			// readExpData casts back.
			oos.writeObject(str);
			oos.close();
			Toast.makeText(context, "Exp Success!", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "Exp Falued≡(　εX)", Toast.LENGTH_SHORT).show();
		}
	}

	public void readExpData(Context context) {
		try {
			FileInputStream fis = new FileInputStream(new File(root,
					"BiyooooonExpData.dat"));
			// importString shows the result toast. A file that can't be read or holds no String
			// shows the failure toast here.
			ObjectInputStream ois = openObjectInput(fis);
			try {
				importString((String) ois.readObject(), context);
			} catch (Exception e) {
				Toast.makeText(context, "Exp Falued≡(　εX)", Toast.LENGTH_SHORT).show();
			}
			ois.close();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "Exp Falued≡(　εX)", Toast.LENGTH_SHORT).show();
		}
	}

	private void importString(String cipherText, Context context) {
		String str = null;
		// A decrypt exception is swallowed and leaves str null, which skips the parse and reaches
		// the failure toast at the end.
		try {
			str = encryption.decrypt(BIYONEXPSAVE, cipherText);
			str.trim();
		} catch (Exception e) {
		}
		try {
			// Only text with the By: prefix is parsed; anything else also ends in the failure
			// toast.
			if ((str != null) && (str.startsWith("By:"))) {
				str = str.substring(new String("By:").length());
				ArrayList<String> list = new ArrayList<String>();
				// At most six comma-terminated fields are taken. When a comma is missing, indexOf
				// gives -1, substring throws and the loop stops early: By:42,3,150 yields only 42
				// and 3, so list.get(2) throws later and the outer catch leads to the failure
				// toast.
				for (int i = 0; i < 6; i++) {
					try {
						int place = str.indexOf(",");
						list.add(str.substring(0, place));
						str = str.substring(place + 1);
					} catch (Exception e) {
						break;
					}
				}
				long userId = Long.parseLong(list.get(0));
				boolean isMine = false;
				// The backup applies only when its user id matches an account currently in
				// twitterArray; otherwise nothing changes and the failure toast is shown.
				for (TwitterUser tu : TwitterHolder.getInstance(context).twitterArray) {
					if (tu.userId.equals(userId)) {
						isMine = true;
						break;
					}
				}
				if (isMine) {
					int level = Integer.parseInt(list.get(1));
					int exp = Integer.parseInt(list.get(2));
					// All three stats are parsed before any is set, so if fields 3 to 5 are
					// missing or not numbers, none of the stats changes, but level and exp are
					// still restored.
					try {
						int attack = Integer.parseInt(list.get(3));
						int defense = Integer.parseInt(list.get(4));
						int speed = Integer.parseInt(list.get(5));
						PlayUserStatus mplayer = Biyooooon.getMyPlayer();
						mplayer.AttackPoint(attack);
						mplayer.DefensePoint(defense);
						mplayer.SpeedPoint(speed);
					} catch (Exception e) {
					}
					Biyooooon.setExpLevel(context, exp, level);
					Toast.makeText(context, "Exp Success!", Toast.LENGTH_SHORT).show();
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Toast.makeText(context, "Exp Falued≡(　εX)", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Writes three files under root on a background thread: every preference as a Map, the column
	 * list and the menu item list. Each write has its own try, so a failure in one still lets the
	 * others run but makes the overall result false.
	 */
	public class SettingSaveTask extends AsyncTask<Void, Void, Boolean> {
		private final Context context;

		public SettingSaveTask(Context context) {
			this.context = context;
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... urls) {
			boolean result = true;
			try {
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
				FileOutputStream fos = new FileOutputStream(new File(root, FileName));
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(sp.getAll());
				oos.close();
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
			try {
				FileOutputStream fos = new FileOutputStream(new File(root, Column));
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(new FileReadWrite(context).userListRead());
				oos.close();
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
			try {
				FileOutputStream fos = new FileOutputStream(new File(root, TweetItem));
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(new FileReadWrite(context)
						.readAllSerializeData("TwitterBiyonMenuItemNum"));
				oos.close();
			} catch (Exception e2) {
				e2.printStackTrace();
				result = false;
			}
			return result;
		}

		/**
		 * Runs on the main thread after doInBackground, which is why the toast is shown here.
		 */
		protected void onPostExecute(Boolean result) {
			if (result) {
				Toast.makeText(this.context, "Settings Success!", Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(this.context, "Settings Failure!", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Reverses SettingSaveTask: each of the three files is read through openObjectInput and
	 * restored on its own, and any failure sets the result false without stopping the other two.
	 */
	public class SettingLoadTask extends AsyncTask<Void, Void, Boolean> {
		private final Context context;

		public SettingLoadTask(Context context) {
			this.context = context;
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected synchronized Boolean doInBackground(Void... urls) {
			boolean result = true;
			try {
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
				FileInputStream fis = new FileInputStream(new File(root, FileName));
				ObjectInputStream ois = openObjectInput(fis);
				// Each entry is committed separately. Only Boolean, Float, Integer, Long and
				// String values are restored and values of any other type, such as string sets,
				// are skipped. Keys missing from the file keep their current values because
				// nothing is cleared first.
				Map<String, ?> data = (Map) ois.readObject();
				Set<String> keys = data.keySet();
				for (String key : keys) {
					Object obj = data.get(key);
					if ((obj instanceof Boolean)) {
						sp.edit().putBoolean(key, ((Boolean) obj).booleanValue())
								.commit();
					} else if ((obj instanceof Float)) {
						sp.edit().putFloat(key, ((Float) obj).floatValue()).commit();
					} else if ((obj instanceof Integer)) {
						sp.edit().putInt(key, ((Integer) obj).intValue()).commit();
					} else if ((obj instanceof Long)) {
						sp.edit().putLong(key, ((Long) obj).longValue()).commit();
					} else if ((obj instanceof String)) {
						sp.edit().putString(key, (String) obj).commit();
					}
				}
				ois.close();
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
			try {
				FileInputStream fis = new FileInputStream(new File(root, Column));
				ObjectInputStream ois = openObjectInput(fis);
				ArrayList<ListStatus> list = (ArrayList<ListStatus>) ois.readObject();
				ArrayList<PageView<TwitterStatus, TwitterAdapter>> pageList = new ArrayList<PageView<TwitterStatus, TwitterAdapter>>();
				// Each saved ListStatus is wrapped in a new PageView and linked to the loaded
				// account with the same userId; when no account matches, listTwitter isn't
				// assigned here.
				for (int i = 0; i < list.size(); i++) {
					PageView<TwitterStatus, TwitterAdapter> page = new PageView<TwitterStatus, TwitterAdapter>();
					page.listStatus = list.get(i);
					for (TwitterUser tu : TwitterHolder.getInstance(this.context).twitterArray) {
						if (page.listStatus.userId.equals(tu.userId)) {
							page.pageData.listTwitter = tu;
							break;
						}
					}
					pageList.add(page);
				}
				new FileReadWrite(this.context).userListWrite(pageList);
				ois.close();
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
			try {
				FileInputStream fis = new FileInputStream(new File(root, TweetItem));
				ObjectInputStream ois = openObjectInput(fis);
				// The menu item list goes back unchanged under the same key it was read from on
				// export.
				ArrayList<Integer> list = (ArrayList<Integer>) ois.readObject();
				new FileReadWrite(this.context).writeAllSerializeData(list,
						"TwitterBiyonMenuItemNum");
				ois.close();
			} catch (Exception e2) {
				e2.printStackTrace();
				result = false;
			}
			return result;
		}

		protected void onPostExecute(Boolean result) {
			if (result) {
				Toast.makeText(this.context, "Settings Success!", Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(this.context, "Settings Failure!", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Shows a spinner dialog while twitterArray writes its account data in the background, then
	 * reports the returned Boolean and dismisses the spinner in onPostExecute.
	 */
	public class AccountSettingSaveTask extends AsyncTask<Void, Void, Boolean> {
		private final Context context;
		private ProgressDialog waitDialog;

		public AccountSettingSaveTask(Context context) {
			this.context = context;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			this.waitDialog = new ProgressDialog(this.context);
			this.waitDialog.setMessage("Loading...");
			this.waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			this.waitDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... urls) {
			return TwitterHolder.getInstance(this.context).twitterArray
					.fileWriteTwitterArray(this.context);
		}

		protected void onPostExecute(Boolean result) {
			if (result) {
				Toast.makeText(this.context, "Account Success!", Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(this.context, "Account Failure!", Toast.LENGTH_SHORT)
						.show();
			}
			this.waitDialog.dismiss();
		}
	}

	/**
	 * Same pattern as the save task, but twitterArray reloads the accounts with fileReadTwitter,
	 * and its Boolean result picks the toast.
	 */
	public class AccountSettingLoadTask extends AsyncTask<Void, Void, Boolean> {
		private final Context context;
		private ProgressDialog waitDialog;

		public AccountSettingLoadTask(Context context) {
			this.context = context;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			this.waitDialog = new ProgressDialog(this.context);
			this.waitDialog.setMessage("Loading...");
			this.waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			this.waitDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... urls) {
			return TwitterHolder.getInstance(this.context).twitterArray
					.fileReadTwitter(this.context);
		}

		protected void onPostExecute(Boolean result) {
			if (result.booleanValue()) {
				Toast.makeText(this.context, "Account Success!", Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(this.context, "Account Failure!", Toast.LENGTH_SHORT)
						.show();
			}
			// The spinner created in onPreExecute is dismissed only here, after the toast, so it
			// stays up for the whole load.
			this.waitDialog.dismiss();
		}
	}
}
