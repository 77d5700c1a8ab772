/*
 * Keeps the app's signed-in Twitter accounts as an ordered list, along with the index of the
 * default account and the index of the sub account. Each entry holds a twitter4j client built from
 * a consumer key pair and an access token. Those four strings, plus the selection flag, screen
 * name and user id, are what the save and backup files store. ReadTwitter, fileReadTwitter and
 * addAccessToken rebuild the clients and start GetMyProfile for entries whose name or id is still
 * unknown. GetMyProfile fills them in over the network, merges duplicate accounts and saves the
 * list with writeTwitterArray.
 */
package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.ObleVel.biyontterpro.Util.FileReadWrite;
import com.ObleVel.biyontterpro.settings.MySettings;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.media.MediaProvider;

/**
 * A list index is an account position. The getIndex and getDefault helpers return null or -1
 * instead of throwing when a position is out of range.
 */
public class TwitterArray extends ArrayList<TwitterUser> {

	private static final long serialVersionUID = 5148398944333750066L;// シリアライズID

	private int defaultPosition = 0;// デフォルトのユーザーの場所
	private int SubAccountPosition = -1;// サブアカウントの場所-1はなし

	/**
	 * Name of the main save file in app-private storage. readTwitterArray reads it and
	 * writeTwitterArray writes it.
	 */
	private final String SaveText = "BiyontterSaveTwitterData.dat";

	/**
	 * When false, writeTwitterArray and fileWriteTwitterArray write nothing and return false, so
	 * the list lives only in memory.
	 */
	private final boolean isSave;
	// 認証情報のバックアップは他のアプリから読めないアプリ専用の領域に置く
	private static final String FileName = "OauthBackup.dat";

	public TwitterArray() {
		isSave = true;
	}

	public TwitterArray(boolean isSave) {
		this.isSave = isSave;
	}

	/**
	 * 配列を読み出す
	 * 
	 * @return true:読み出し成功
	 */
	public boolean readTwitterArray(Activity mActivity) {
		// Clearing first keeps a second read from appending duplicates of the accounts already
		// loaded.
		clear();
		return ReadTwitter(mActivity);
	}

	public TwitterUser getIndexTwitterUser(int position) {
		TwitterUser mTwitterUser = null;
		try {
			// An out-of-range position gives null, which callers must check before touching the
			// user's fields.
			mTwitterUser = get(position);
		} catch (IndexOutOfBoundsException e) {
		} catch (NullPointerException e2) {
		}
		return mTwitterUser;
	}

	/**
	 * Twitterセーブファイル読み出し
	 */
	private boolean ReadTwitter(Activity mActivity) {
		try {
			FileInputStream fis = mActivity.openFileInput(SaveText);
			ObjectInputStream ois = new ObjectInputStream(fis);
			// The layout must match writeTwitterArray exactly: default position, sub position,
			// count, then seven objects per user in the same order. Reordering either side
			// corrupts every entry after the first.
			defaultPosition = ois.readInt();
			SubAccountPosition = ois.readInt();
			int size = ois.readInt();
			for (int i = 0; i < size; i++) {
				TwitterUser tu = new TwitterUser();
				tu.isSelect = (Boolean) ois.readObject();
				tu.screenName = (String) ois.readObject();
				tu.userId = (Long) ois.readObject();
				String C_key = (String) ois.readObject();
				String C_Sec = (String) ois.readObject();
				String U_key = (String) ois.readObject();
				String U_Sec = (String) ois.readObject();
				ConfigurationBuilder builder = new ConfigurationBuilder();
				builder.setOAuthConsumerKey(C_key);
				builder.setOAuthConsumerSecret(C_Sec);
				builder.setUserStreamRepliesAllEnabled(false);
				// The retweet setting is read from preferences at load time, so changing it only
				// affects clients built afterwards.
				builder.setIncludeMyRetweetEnabled(!MySettings
						.isHideRetweet(mActivity));
				Configuration conf = builder.build();
				TwitterFactory twitterFactory = new TwitterFactory(conf);
				AccessToken mtoken = new AccessToken(U_key, U_Sec);
				Twitter twitter = twitterFactory.getInstance();
				twitter.setOAuthAccessToken(mtoken);
				tu.twitter = twitter;
				// The user is added before the profile check so that size() - 1 is this user's
				// index when GetMyProfile is started.
				add(tu);
				try {
					// A missing name or the -1 placeholder id means the profile was never fetched,
					// as when the app stopped before GetMyProfile finished after addAccessToken.
					if (tu.screenName == null || tu.userId.equals(-1L)) {
						new GetMyProfile(mActivity, size() - 1, null)
								.execute();
					}
				} catch (Exception e) {
				}
			}
			ois.close();
			return true;
		} catch (Exception e) {
			// Any failure, including a missing file on first launch, returns false. Users read
			// before the failure stay in the list.
			Log.d("FileDataRead", e.getMessage() + e.toString());
		}
		return false;
	}

	/**
	 * バックアップファイル読み出し
	 */
	public boolean fileReadTwitter(Context mContext) {
		try {
			FileInputStream fis = mContext.openFileInput(FileName);
			ObjectInputStream ois = new ObjectInputStream(fis);
			// Clearing only after the backup opened means a missing backup leaves the current
			// accounts untouched.
			clear();
			defaultPosition = ois.readInt();
			SubAccountPosition = ois.readInt();
			int size = ois.readInt();
			for (int i = 0; i < size; i++) {
				TwitterUser tu = new TwitterUser();
				tu.isSelect = (Boolean) ois.readObject();
				tu.screenName = (String) ois.readObject();
				tu.userId = (Long) ois.readObject();
				String C_key = (String) ois.readObject();
				String C_Sec = (String) ois.readObject();
				String U_key = (String) ois.readObject();
				String U_Sec = (String) ois.readObject();
				ConfigurationBuilder builder = new ConfigurationBuilder();
				builder.setOAuthConsumerKey(C_key);
				builder.setOAuthConsumerSecret(C_Sec);
				builder.setIncludeMyRetweetEnabled(!MySettings
						.isHideRetweet(mContext));
				builder.setUserStreamRepliesAllEnabled(false);
				Configuration conf = builder.build();
				Twitter twitter = new TwitterFactory(conf).getInstance();
				AccessToken mtoken = new AccessToken(U_key, U_Sec);
				twitter.setOAuthAccessToken(mtoken);
				tu.twitter = twitter;
				add(tu);
				try {
					if (tu.screenName == null || tu.userId.equals(-1L)) {
						new GetMyProfile(mContext, size() - 1, null).execute();
					}
				} catch (Exception e) {
				}
			}
			ois.close();
			// Restoring the backup also overwrites the main save file, and the result of that
			// write becomes this method's result.
			return writeTwitterArray(mContext);
		} catch (Exception e) {
			Log.d("FileDataRead", e.getMessage() + e.toString());
		}
		return false;
	}

	public boolean writeTwitterArray(Context mContext) {
		if (isSave) {
			try {
				FileOutputStream fos = mContext.openFileOutput(SaveText,
						Context.MODE_PRIVATE);
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeInt(getArrayDefaultPosition());
				oos.writeInt(getSubAccountPosition());
				oos.writeInt(getArraySize());
				// Indices stay within 0..size()-1, so getIndexTwitterUser never returns null here.
				for (int i = 0; i < getArraySize(); i++) {
					oos.writeObject(getIndexTwitterUser(i).isSelect);
					oos.writeObject(getIndexTwitterUser(i).screenName);
					oos.writeObject(getIndexTwitterUser(i).userId);
					oos.writeObject(getIndexTwitterUser(i).twitter
							.getConfiguration().getOAuthConsumerKey());
					oos.writeObject(getIndexTwitterUser(i).twitter
							.getConfiguration().getOAuthConsumerSecret());
					oos.writeObject(getIndexTwitterUser(i).twitter
							.getOAuthAccessToken().getToken());
					oos.writeObject(getIndexTwitterUser(i).twitter
							.getOAuthAccessToken().getTokenSecret());
				}
				oos.close();
				return true;
			} catch (Exception e) {
				Log.v("FileDataSave", e.getMessage() + e.toString());
				return false;
			}
		}
		return false;
	}

	public boolean fileWriteTwitterArray(Context mContext) {
		if (isSave) {
			try {
				FileOutputStream fos = mContext.openFileOutput(FileName,
						Context.MODE_PRIVATE);
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeInt(getArrayDefaultPosition());
				oos.writeInt(getSubAccountPosition());
				oos.writeInt(getArraySize());
				for (int i = 0; i < getArraySize(); i++) {
					oos.writeObject(getIndexTwitterUser(i).isSelect);
					oos.writeObject(getIndexTwitterUser(i).screenName);
					oos.writeObject(getIndexTwitterUser(i).userId);
					oos.writeObject(getIndexTwitterUser(i).twitter
							.getConfiguration().getOAuthConsumerKey());
					oos.writeObject(getIndexTwitterUser(i).twitter
							.getConfiguration().getOAuthConsumerSecret());
					oos.writeObject(getIndexTwitterUser(i).twitter
							.getOAuthAccessToken().getToken());
					oos.writeObject(getIndexTwitterUser(i).twitter
							.getOAuthAccessToken().getTokenSecret());
				}
				oos.close();
				return true;
			} catch (Exception e) {
				Log.v("FileDataSave", e.getMessage() + e.toString());
				return false;
			}
		}
		return false;
	}

	/**
	 * デフォルトのアカウントを変える
	 * 
	 * @param position
	 *            アカウントの場所
	 * @return true:保存完了
	 */
	public boolean setDefaultNum(Context mContext, int position) {
		// Positions outside 0..size()-1 are rejected without changing anything. The save result is
		// not part of the return value.
		if (position >= 0 && position < getArraySize()) {
			defaultPosition = position;
			writeTwitterArray(mContext);
			return true;
		}
		return false;
	}

	/**
	 * デフォルトのアカウントのTwitterオブジェクトを取得
	 * 
	 * @return Twitter
	 */
	public Twitter getDefaultTwitter() {
		Twitter twitter = null;
		try {
			// Returns null when the list is empty or defaultPosition points past its end.
			twitter = get(defaultPosition).twitter;
		} catch (Exception e) {
		}
		return twitter;
	}

	public TwitterUser getDefaultTwitterUser() {
		TwitterUser mTwitterUser = null;
		try {
			mTwitterUser = get(defaultPosition);
		} catch (Exception e2) {
		}
		return mTwitterUser;
	}

	public Twitter getIndexTwitter(int position) {
		Twitter twitter = null;
		try {
			twitter = get(position).twitter;
		} catch (Exception e) {
		}
		return twitter;
	}

	public String getDefaultScreenName() {
		String name = null;
		try {
			name = get(defaultPosition).screenName;
		} catch (Exception e) {
		}
		return name;
	}

	public String getIndexScreenName(int position) {
		String name = null;
		try {
			name = get(position).screenName;
		} catch (Exception e) {
		}
		return name;
	}

	public long getDefaultUserId() {
		// -1 is the same placeholder addAccessToken uses for a user whose id is not yet known.
		long userId = -1;
		try {
			userId = get(defaultPosition).userId;
		} catch (Exception e) {
		}
		return userId;
	}

	public long getIndexUserId(int position) {
		long userId = -1;
		try {
			userId = get(position).userId;
		} catch (Exception e) {
		}
		return userId;
	}

	/**
	 * アカウントの人数を取得
	 * 
	 * @return 人数
	 */
	public int getArraySize() {
		return size();
	}

	/**
	 * デフォルトアカウントの場所を取得
	 * 
	 * @return デフォルトの場所
	 */
	public int getArrayDefaultPosition() {
		return defaultPosition;
	}

	/**
	 * サブアカウントの設定
	 * 
	 * @param position
	 *            場所を変える -1でなし
	 */
	public void setSubAccountPosition(int position) {
		// No range check and no save here, so the caller must call writeTwitterArray to keep the
		// change.
		this.SubAccountPosition = position;
	}

	/**
	 * サブアカウントの場所を取得
	 * 
	 * @return 場所
	 */
	public int getSubAccountPosition() {
		return this.SubAccountPosition;
	}

	/**
	 * AccessTokenの追加処理
	 */
	public boolean addAccessToken(AccessToken accessToken,
			Activity mActivity, AccountAddCallBack mCallBack,
			String Consumer, String ConsumerSc) {
		try {
			TwitterUser twitterUser = new TwitterUser();
			ConfigurationBuilder builder = new ConfigurationBuilder();
			builder.setOAuthConsumerKey(Consumer);
			builder.setOAuthConsumerSecret(ConsumerSc);
			builder.setUserStreamRepliesAllEnabled(false);
			builder.setIncludeMyRetweetEnabled(!MySettings.isHideRetweet(mActivity));
			// Only this path sets a media provider. Clients rebuilt by ReadTwitter and
			// fileReadTwitter do not set one.
			builder.setMediaProvider(MediaProvider.YFROG.toString());
			Configuration conf = builder.build();
			TwitterFactory twitterFactory = new TwitterFactory(conf);
			Twitter twitter = twitterFactory.getInstance();
			twitter.setOAuthAccessToken(accessToken);
			// Placeholders that GetMyProfile replaces with the real screen name and id.
			twitterUser.screenName = null;
			twitterUser.userId = -1L;
			twitterUser.twitter = twitter;
			// The new account goes to the front, so every existing index shifts up by one.
			add(0, twitterUser);
			new GetMyProfile(mActivity, 0, mCallBack).execute();
			// Keeps the default pointing at the same account after the shift. With two accounts
			// and default 0, the size becomes 3 and the default becomes 1. With an empty list it
			// becomes min(0, 1) = 0, the new account.
			defaultPosition = Math.min(size() - 1, defaultPosition + 1);
			// The sub account shifts the same way unless it is -1.
			if (SubAccountPosition >= 0) SubAccountPosition++;
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	public boolean removeTwitter(Context mContext, int position) {
		try {
			remove(position);
			// Only the sub position is clamped after removal, and it falls back to -1 when it
			// points past the end.
			if (SubAccountPosition >= size()) {
				SubAccountPosition = -1;
			}
			writeTwitterArray(mContext);
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * ユーザー情報の再取得
	 */
	public class GetMyProfile extends AsyncTask<Void, Void, Boolean> {

		private final Context activity;
		private final int position;
		private ProgressDialog waitDialog;
		private final AccountAddCallBack callBack;

		public GetMyProfile(Context activity, int position,
				AccountAddCallBack callBack) {
			this.activity = activity;
			this.position = position;
			this.callBack = callBack;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			waitDialog = new ProgressDialog(activity);
			waitDialog.setMessage("Loading...");
			waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			waitDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			TwitterUser tu;
			try {
				// twitter4j's getId and getScreenName ask the service for the account's identity,
				// so this runs off the main thread.
				tu = TwitterArray.this.get(position);
				tu.userId = tu.twitter.getId();
				tu.screenName = tu.twitter.getScreenName();
				set(position, tu);
				FileReadWrite mReadWrite = new FileReadWrite(activity);
				ArrayList<ListStatus> mlist = mReadWrite.userListRead();
				// With exactly one account and saved list entries 1 and 2 still unassigned (-1),
				// the first three entries are taken over by this account. Any exception, for
				// example from a shorter list, makes the task report failure.
				if (mlist != null && size() == 1
						&& mlist.get(1).userId.equals(-1L)
						&& mlist.get(2).userId.equals(-1L)) {
					mlist.get(0).userId = tu.userId;
					mlist.get(1).userId = tu.userId;
					mlist.get(2).userId = tu.userId;
					mlist.get(0).userScreenName = tu.screenName;
					mlist.get(1).userScreenName = tu.screenName;
					mlist.get(2).userScreenName = tu.screenName;
					// Entries in modes 30 and 20 are also renamed with the TL: and MT: prefixes
					// plus the screen name.
					if (mlist.get(1).getMode() == 30) {
						mlist.get(1).name = "TL:"+tu.screenName;
					}
					if (mlist.get(2).getMode() == 20) {
						mlist.get(2).name = "MT:"+tu.screenName;
					}
					new FileReadWrite(activity)
							.writeUserListSerializeData(mlist);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			try {
				TwitterUser newTwitter = TwitterArray.this.get(position);
				for(int i = 0 ; i < size() ; i++){
					TwitterUser user = TwitterArray.this.get(i);
					// If another entry already has this user id, the fresh client replaces the old
					// entry and the new slot is removed. For example, with [A new, B, A old],
					// position 0 and default 1: i is 2, the default drops to 0, and after removal
					// the list is [B, A new] with B still default.
					if(i != position && user.userId.equals(tu.userId)){
						set(i, newTwitter);
						// When the new entry was the default, the default follows it to i. The
						// next line then lowers it by one because i is past position, matching the
						// index after removeTwitter.
						if(defaultPosition == position)defaultPosition = i;
						if(defaultPosition > position) defaultPosition = Math.max(defaultPosition-1,0);
						if(SubAccountPosition > position) SubAccountPosition--;
						removeTwitter(activity, position);
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				// The dialog is dismissed before the toasts and the save so it never stays on
				// screen when a later step fails.
				waitDialog.dismiss();
				waitDialog = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (result) {
				Toast.makeText(activity, "Success!≡(　ε:)",
						Toast.LENGTH_SHORT).show();
			}
			try {
				// writeTwitterArray also returns false when isSave is false, so this failure toast
				// shows in that case too.
				if (!writeTwitterArray(activity))
					Toast.makeText(activity, "Failed･ﾟ･(ﾉД`;)･ﾟ･",
							Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Toast.makeText(activity, "Failed･ﾟ･(ﾉД`;)･ﾟ･",
						Toast.LENGTH_SHORT).show();
			}
			try {
				// The callback runs even when the profile fetch failed, after the save has been
				// attempted.
				if (callBack != null)
					callBack.callback();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Accesstoken追加のCallBack
	 */
	public interface AccountAddCallBack {
		/**
		 * Invoked on the main thread from onPostExecute once GetMyProfile has finished.
		 */
		public void callback();
	}

	public void setAgainUserData(Activity mActivity, int index,
			AccountAddCallBack mCallback) {
		// Refetches name and id for an existing entry. The same duplicate merge and save as after
		// an addition apply.
		new GetMyProfile(mActivity, index, mCallback).execute();
	}

	public void clearAll(Context mContext){
		// The file is rewritten with a count of 0. The default and sub positions keep their old
		// values.
		clear();
		writeTwitterArray(mContext);
	}
}
