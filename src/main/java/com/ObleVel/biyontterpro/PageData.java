/*
 * Holds the contents of one timeline page as a Parcelable so that it can be saved and restored.
 * writeToParcel writes the fields in a fixed order, and the private Parcel constructor reads them
 * back in that same order, so the two must change together. CREATOR always rebuilds a
 * PageData<Object>, because the element type is not written.
 */
package com.ObleVel.biyontterpro;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/** PageViewの中身(onSaveInstanceStateで保存する) */
public class PageData<T> implements Parcelable {

	/**
	 * The page's rows are written with writeList, so each element must be something a Parcel can
	 * write.
	 */
	public ArrayList<T> list = new ArrayList<T>();
	/** このページを読むアカウント */
	public TwitterUser listTwitter = null;
	/** 対象ユーザのID(指定無いときは-1) */
	public long targetId = -1;
	public String targetName = null;
	public String searchString = null;
	public long userId = -1;

	public PageData() {
	}

	@SuppressWarnings("unchecked")
	private PageData(Parcel in) {
		list = in.readArrayList(PageData.class.getClassLoader());
		listTwitter = (TwitterUser) in.readSerializable();
		targetId = in.readLong();
		targetName = in.readString();
		searchString = in.readString();
		userId = in.readLong();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeList(list);
		dest.writeSerializable(listTwitter);
		dest.writeLong(targetId);
		dest.writeString(targetName);
		dest.writeString(searchString);
		dest.writeLong(userId);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<PageData<?>> CREATOR = new Parcelable.Creator<PageData<?>>() {
		@Override
		public PageData<?> createFromParcel(Parcel in) {
			return new PageData<Object>(in);
		}

		@Override
		public PageData<?>[] newArray(int size) {
			return new PageData<?>[size];
		}
	};
}
