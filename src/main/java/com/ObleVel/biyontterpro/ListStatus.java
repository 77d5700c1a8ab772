/*
 * Serializable state of one page view, covering which list and user it shows, how it loads and
 * where paging continues. It is exposed mostly through plain getters and setters; only setMode
 * checks its input.
 */
package com.ObleVel.biyontterpro;

import java.io.Serializable;

import twitter4j.UserList;

/** PageViewに読込んでいるLISTデータ */
public class ListStatus implements Serializable {
	/**
	 * A fixed serial id keeps saved instances deserializable after compatible edits of the class.
	 */
	private static final long serialVersionUID = -4419706731038034443L;
	/** 描画するリスト */
	public UserList userList = null;
	/** リストのユーザID(指定無いときは-1) */
	public Long userId = -1L;
	/** このPageViewがStream扱いかをセット */
	private boolean isStream = false;
	/** Mentionのストリームか */
	private boolean isMention = false;
	/** TLの読み込みモード(未設定は-1) */
	private int mode = -1;
	/** 自動読み込かon/off */
	private boolean autoLoading = false;
	/** リスト名 */
	public String name = null;
	/** ユーザID(Mention用 今はTL共) */
	public String userScreenName = null;
	/** 複数アカ投稿画面か*/
	private boolean isMulti = false;
	/** 下書き保存か */
	private boolean isSave = false;
	/** 次ページカーソル */
	private long nextNextCursor = -1;
	/** 次ページカーソルを取得 */
	public long getNextCursor() {
		return nextNextCursor;
	}
	/** 次ページカーソルを格納 */
	public void setNextCursor(long nextNextCursor) {
		this.nextNextCursor = nextNextCursor;
	}
	/** 下書き保存か */
	public boolean getIsSave(){
		return isSave;
	}
	/** 下書き保存かをセット */
	public void setIsSave(boolean isSave){
		this.isSave = isSave;
	}
	/** 複数アカ投稿画面か */
	public boolean getIsMulti(){
		return isMulti;
	}
	/** 複数アカ投稿画面か */
	public void setIsMulti(boolean isMulti){
		this.isMulti = isMulti;
	}
	/** 自動読み込かon/off */
	public boolean getAutoLoading() {
		return autoLoading;
	}
	/** 自動読み込かon/off をセット */
	public void setAutoLoading(boolean autoLoading) {
		this.autoLoading = autoLoading;
	}
	/** 現在のPageViewがストリーミングがどうか問い合わせ */
	public boolean getIsStream() {
		return isStream;
	}
	/** このPageViewをstreamにセット */
	public void setIsStream(boolean isStream) {
		this.isStream = isStream;
	}
	/** Mentionストリームか */
	public boolean getIsMention() {
		return isMention;
	}
	/** Mentionストリームかをセット */
	public void setIsMention(boolean isMention) {
		this.isMention = isMention;
	}
	/** モードのセット(mode==10, 20, 30, 40, 50, 60, 70, 80, 90) */
	public boolean setMode(int mode) {
		// Only the nine multiples of ten from 10 to 90 are accepted. Anything else returns false
		// and leaves the previous mode, so setMode(25) on a fresh instance returns false and
		// getMode still gives -1.
		switch (mode) {
		case 10:
		case 20:
		case 30:
		case 40:
		case 50:
		case 60:
		case 70:
		case 80:
		case 90:
			this.mode = mode;
			return true;
		default:
			return false;
		}
	}
	/** モードの問い合わせ(未設定は-1) */
	public int getMode() {
		return mode;
	}
}
