/*
 * Stores Java-serialized objects in the app's private files and reads them back. When a read or
 * write fails it logs the error and returns null or false. Typed wrappers cast the result for tab
 * lists (ListStatus), saved tweets (TwitterStatus), integer lists and string lists. The cast is
 * unchecked, so a file holding another type fails only where its elements are used.
 */
package com.ObleVel.biyontterpro.Util;

import android.content.Context;
import android.util.Log;

import com.ObleVel.biyontterpro.ListStatus;
import com.ObleVel.biyontterpro.PageView;
import com.ObleVel.biyontterpro.TwitterStatus;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/** アプリ専用ファイルへの読み書き。読めないときはnullを返す */
public class FileReadWrite {

	/** タブ(ListStatus)一覧のファイル */
	private static final String USERLIST = "TwitterBiyonUserList.dat";

	private final Context context;

	public FileReadWrite(Context context) {
		this.context = context;
	}

	private Object read(String name) throws Exception {
		// openFileInput throws when the file is missing, and readDataObject turns that into null.
		ObjectInputStream ois = new ObjectInputStream(context.openFileInput(name));
		try {
			return ois.readObject();
		} finally {
			// The stream is closed even when readObject throws, for example on a class that no
			// longer matches the stored data.
			ois.close();
		}
	}

	public Object readDataObject(String name) {
		try {
			return read(name);
		} catch (Exception e) {
			Log.d("FileDataRead", name + ":" + e);
			return null;
		}
	}

	public boolean writeDataObject(String name, Object data) {
		try {
			// MODE_PRIVATE replaces any earlier content of the file.
			ObjectOutputStream oos = new ObjectOutputStream(context.openFileOutput(name, Context.MODE_PRIVATE));
			oos.writeObject(data);
			oos.close();
			return true;
		} catch (Exception e) {
			Log.d("FileDataSave", name + ":" + e);
			return false;
		}
	}

	/** 読めないときは例外を投げる */
	@SuppressWarnings("unchecked")
	public ArrayList<String> loadText(String name) throws Exception {
		return (ArrayList<String>) read(name);
	}

	public boolean saveText(String name, ArrayList<String> list) {
		return writeDataObject(name, list);
	}

	@SuppressWarnings("unchecked")
	public ArrayList<ListStatus> userListRead() {
		return (ArrayList<ListStatus>) readDataObject(USERLIST);
	}

	public boolean writeUserListSerializeData(ArrayList<ListStatus> list) {
		return writeDataObject(USERLIST, list);
	}

	/** 各ページのListStatusをページ順に保存 */
	public boolean userListWrite(ArrayList<? extends PageView<?, ?>> pageList) {
		// Collects each page's listStatus in page order, so the saved list lines up with the pages
		// when it is read back.
		ArrayList<ListStatus> list = new ArrayList<ListStatus>();
		for (PageView<?, ?> page : pageList) {
			list.add(page.listStatus);
		}
		return writeUserListSerializeData(list);
	}

	@SuppressWarnings("unchecked")
	public ArrayList<TwitterStatus> readSerializeData(String name) {
		return (ArrayList<TwitterStatus>) readDataObject(name);
	}

	/** 先頭からmax件まで保存 */
	public boolean writeSerializeData(String name, ArrayList<TwitterStatus> list, int max) {
		// Copies the first max items into a new list, so only those are written. For example, 250
		// tweets with max 200 saves items 0 to 199, and 50 tweets save all 50. A negative max
		// makes subList throw here, before writeDataObject can catch anything.
		return writeDataObject(name, new ArrayList<TwitterStatus>(list.subList(0, Math.min(max, list.size()))));
	}

	@SuppressWarnings("unchecked")
	public ArrayList<Integer> readAllSerializeData(String name) {
		return (ArrayList<Integer>) readDataObject(name);
	}

	public boolean writeAllSerializeData(ArrayList<Integer> list, String name) {
		return writeDataObject(name, list);
	}
}
