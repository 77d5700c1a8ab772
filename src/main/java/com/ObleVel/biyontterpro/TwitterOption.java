/*
 * Keeps rules keyed by user id, by posting client and by text pattern, plus a character-count
 * filter, that either hide a tweet or make the default account favorite it, retweet it or post its
 * text as a new status. judgeMute applies them in a fixed order: the count filter, then the user
 * rule, then the client rule, then each word pattern. The fav, rt and copy flags set in earlier
 * steps stop the same action in later steps. The constructor loads the rules from a private file,
 * and each confirmed dialog or remove and clear call rewrites that whole file. The auto-favorite
 * account and the copy window are static, so all instances share them.
 */
package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.ObleVel.biyontterpro.Util.NumberOfCharacterData;
import com.ObleVel.biyontterpro.Util.Number_of_charactersDialog;
import com.ObleVel.biyontterpro.widget.MySetDialog;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import twitter4j.TwitterException;

/**ミュート・自動ふぁぼ・自動RT・コピーの設定と判定*/
public class TwitterOption {

	/**
	 * Holds three serialized arrays in a fixed order: user rules, client rules, word rules.
	 * readOptionData reads them back in that same order.
	 */
	private static final String SaveData = "TwitterBiyonSaveMuteData.dat";

	/**
	 * When non-null, judgeMute favorites every tweet not written by the default user with this
	 * account.
	 */
	private static TwitterUser myEFB = null;

	/**
	 * True for 3 seconds after any tweet set copy in judgeMute. While it is true, every copy step
	 * is skipped.
	 */
	private static boolean isCopy = false;

	/**
	 * Built on the first judgeMute call with that call's userPage, then reused even when later
	 * calls pass a different page.
	 */
	private TwitterAction twitterAction = null;

	/**
	 * setMuteWord adds without checking, so the same pattern can appear more than once.
	 */
	private ArrayList<MuteWordID> muteWord = new ArrayList<MuteWordID>();

	/**
	 * Keyed by the exact via string, so setting a client again replaces its mode.
	 */
	private HashMap<String, MuteClientID> muteClient = new HashMap<String, MuteClientID>();

	/**
	 * Keyed by user id, so each user has at most one rule.
	 */
	private HashMap<Long, MuteNameID> mute = new HashMap<Long, MuteNameID>();

	/**
	 * Null means no count filter is applied.
	 */
	private NumberOfCharacterData[] numberFilter = null;

	private final Context context;

	/**コンストラクタ
	 * @param context コンテキスト*/
	public TwitterOption(Context context) {
		this.context = context;
		readOptionData();
	}

	/**設定データをフィアルに書き込み*/
	public void saveOptionData() {
		try {
			// The file is rebuilt from scratch each time. Any failure is only logged, and the
			// in-memory rules are left as they are.
			context.deleteFile(SaveData);
			FileOutputStream fos = context.openFileOutput(SaveData,
					Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			// Only map values are written. readOptionData rebuilds the keys from each entry's
			// userId and clientName.
			oos.writeObject(mute.values().toArray(
					new MuteNameID[mute.size()]));
			oos.writeObject(muteClient.values().toArray(
					new MuteClientID[muteClient.size()]));
			oos.writeObject(muteWord.toArray(new MuteWordID[muteWord
					.size()]));
			oos.close();
		} catch (Exception e) {
			Log.d("FileDataSave", e.getMessage() + e.toString());
		}

	}

	/**すべての設定データをクリーン*/
	public void cleanOptionData() {
		// New collections are made rather than cleared, so collections handed out earlier by the
		// getters keep their old entries. numberFilter is left untouched.
		muteWord = new ArrayList<MuteWordID>();
		muteClient = new HashMap<String, MuteClientID>();
		mute = new HashMap<Long, MuteNameID>();
		saveOptionData();
	}

	/**オプションデータをファイルから呼び込み*/
	@SuppressWarnings("unchecked")
	public void readOptionData() {
		// Read before the rule file, so the count filter is set even when the rule file fails to
		// load.
		numberFilter = Number_of_charactersDialog.readNumFilter(context);
		try {
			FileInputStream fis = context.openFileInput(SaveData);
			ObjectInputStream ois = new ObjectInputStream(fis);
			MuteNameID[] nameid = (MuteNameID[]) ois.readObject();
			MuteClientID[] client = (MuteClientID[]) ois.readObject();
			// Read as Object because the third array may be a MuteClientID[] whose clientName
			// holds the pattern text. Each of those is compiled into a MuteWordID with the same
			// mode. Any other type leaves word null, giving an empty word list.
			Object word_orig = ois.readObject();
			MuteWordID[] word = null;
			if (word_orig instanceof MuteClientID[]) {
				word = new MuteWordID[((MuteClientID[]) word_orig).length];
				for (int i = 0; i < ((MuteClientID[]) word_orig).length; i++) {
					MuteClientID tmpid = ((MuteClientID[]) word_orig)[i];
					word[i] = new MuteWordID(Pattern.compile(tmpid.clientName),
							tmpid.mode);
				}
			} else if (word_orig instanceof MuteWordID[]) {
				word = (MuteWordID[]) word_orig;
			}
			// The collections are replaced only after all three reads succeed, so a failure never
			// leaves some of them loaded and others not.
			muteClient = new HashMap<String, MuteClientID>();
			mute = new HashMap<Long, MuteNameID>();
			muteWord = new ArrayList<MuteWordID>();
			for (MuteNameID name : nameid) {
				// If two entries share an id, the later one wins.
				mute.put(name.userId, name);
			}
			for (MuteClientID name : client) {
				muteClient.put(name.clientName, name);
			}
			if (word != null) {
				for (MuteWordID name : word) {
					muteWord.add(name);
				}
			}

			ois.close();
		} catch (Exception e) {
			Log.d("FileDataRead", e.getMessage() + e.toString());
			// On the first run there is no file yet, and this path starts with empty rules.
			muteClient = new HashMap<String, MuteClientID>();
			mute = new HashMap<Long, MuteNameID>();
			muteWord = new ArrayList<MuteWordID>();
		}
	}

	/**ミュート設定ボタン*/
	public void setMuteUser(final Activity activity, final long userId,
			final String screenName, final TwitterAdapter adapter,
			final int mode) {
		// Nothing changes until the confirm listener runs.
		new MySetDialog(activity).ShowMyDialog(
				R.string.Mute_Settings_Title,
				activity.getString(R.string.Mute_Settings_Message)
						+ "\n" + getModeStrings(mode) + screenName,
				R.drawable.comv,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Replaces any earlier rule for this user, whatever its mode.
						mute.put(userId,
								new MuteNameID(userId, screenName,
										mode));
						if (mode == MuteNameID.MUTE) {
							try {
								TwitterStatus ts;
								// Walks backward so that removing an item does not shift the
								// indexes still to be visited. It drops the user's own tweets and
								// the tweets they retweeted.
								for (int i = adapter.getCount() - 1; i >= 0; i--) {
									ts = adapter.getItem(i);
									if (ts.getUserId() == userId
											|| (ts.getRetweet() && ts
											.getRetweetUserId() == userId)) {
										adapter.remove(ts);
									}
								}
								adapter.notifyDataSetChanged();
							} catch (Exception e) {
							}
						}
						saveOptionData();
						Toast.makeText(activity,
								"Success≡(　ε:)", Toast.LENGTH_SHORT)
								.show();
					}
				}, null);
	}

	/**ミュートされてるユーザーの取得*/
	public HashMap<Long,MuteNameID> getMuteUser() {
		// Returns the live map. Changes made through it are not saved until some later
		// saveOptionData call.
		return mute;
	}

	/**指定したユーザーのミュートを削除*/
	public boolean removeMuteUser(MuteNameID nameId) {
		// Only userId is used for the match, so the given entry's mode and name do not matter.
		if (mute.containsKey(nameId.userId)) {
			mute.remove(nameId.userId);
			saveOptionData();
			return true;
		} else {
			return false;
		}
	}

	/**ミュートリスト全部削除*/
	public void clearMuteUser() {
		mute.clear();
		saveOptionData();
	}

	/**クライアント指定*/
	public void setMuteClient(final Activity activity,
			final String client, final TwitterAdapter adapter,
			final int mode) {
		new MySetDialog(activity).ShowMyDialog(
				R.string.Mute_Settings_Title,
				activity.getString(R.string.Mute_Settings_Message)
						+ "\n" + getModeStrings(mode) + client,
				R.drawable.comv,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Replaces any earlier mode for this exact via string.
						muteClient.put(client, new MuteClientID(mode,
								client));
						// Only a mute takes the rows off, as for users, matching via exactly as
						// judgeMute does.
						if (mode == MuteClientID.MUTE) try {
							TwitterStatus ts;
							for (int i = adapter.getCount() - 1; i >= 0; i--) {
								ts = adapter.getItem(i);
								if (ts.getVia().equals(client)) {
									adapter.remove(ts);
								}
							}
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
						}
						saveOptionData();
						Toast.makeText(activity,
								"Success≡(　ε:)", Toast.LENGTH_SHORT)
								.show();
					}
				}, null);
	}

	/**ミュートクライアントのリストを取得*/
	public HashMap<String, MuteClientID> getMuteClient() {
		return muteClient;
	}

	/**指定したクライアントのミュートを削除*/
	public boolean removeMuteClient(String client) {
		if (muteClient.containsKey(client)) {
			muteClient.remove(client);
			saveOptionData();
			return true;
		} else {
			return false;
		}
	}

	/**ミュートクライアントリストを全部削除*/
	public void clearMuteClient() {
		muteClient.clear();
		saveOptionData();
	}

	/**ミュートワード指定*/
	public void setMuteWord(final Activity activity, final String word,
			final int mode) {
		new MySetDialog(activity).ShowMyDialog(
				R.string.Mute_Settings_Title,
				activity.getString(R.string.Mute_Settings_Message)
						+ "\n" + getModeStrings(mode) + word,
				R.drawable.comv,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The word is compiled as a regular expression, not taken as literal text.
						// Unlike the user and client setters, tweets already shown are left in
						// place.
						muteWord.add(new MuteWordID(
								Pattern.compile(word), mode));
						saveOptionData();
						Toast.makeText(activity,
								"Success≡(　ε:)", Toast.LENGTH_SHORT)
								.show();
					}
				}, null);
	}

	private String getModeStrings(int mode) {
		// Used as a prefix in the dialog message. For example, COPY with "foo" shows "Copy:foo".
		// MUTE and any unknown mode give "Mute:".
		String str = "Mute:";
		switch (mode) {
		case MuteClientID.FAVORITE:
			str = "Favorite:";
			break;
		case MuteClientID.RETWEET:
			str = "Retweet:";
			break;
		case MuteClientID.COPY:
			str = "Copy:";
			break;
		}
		return str;
	}

	/**ミュートワード全部取得*/
	public ArrayList<MuteWordID> getMuteWord() {
		return muteWord;
	}

	/**ミュートワード削除*/
	public boolean removeMuteWord(MuteWordID word) {
		// Removes only the first entry equal to word.
		if (muteWord.remove(word)) {
			saveOptionData();
			return true;
		} else {
			return false;
		}
	}

	/**ミュートワードリスト全部削除*/
	public void clearMuteWord() {
		muteWord.clear();
		saveOptionData();
	}

	/**ツイートすべてを参照しミュートクライアントとミュートワードに引っかかるかを調べる*/
	public synchronized boolean judgeMute(Context activity,
			PageView<TwitterStatus, TwitterAdapter> userPage,
			TwitterArray twitterArray, TwitterStatus ts, boolean isStream,
			int mode) {
		// A true result means the caller should hide the tweet. When mode is 40, no rule sets it,
		// but favorite, retweet and copy rules still run.
		boolean ismine = false, protect = false, result = false, fav = false, rt = false;
		if (twitterAction == null) {
			twitterAction = new TwitterAction(context, userPage);
		}
		if (ts.getUserId() == twitterArray.getDefaultUserId()) {
			ismine = true;
		}
		// With an auto-favorite account set, every tweet not written by the default user is
		// favorited. fav then blocks the user, client and word favorites.
		if (!ismine && myEFB != null) {
			fav = true;
			if (!ts.getFavorite()) {
				try {
					twitterAction.AsyncFavorite(myEFB.twitter, ts, true);
				} catch (TwitterException e) {
					e.printStackTrace();
				}
			}
		}
		// Protected tweets and tweets with any mention are never retweeted or copied, though they
		// can still be favorited.
		if (ts.getIsProtected()) {
			protect = true;
		}
		if (ts.getuserMentionEntity() != null
				&& ts.getuserMentionEntity().length > 0) {
			protect = true;
		}
		// Starts as true while the copy window is open, so no step in this call posts a copy.
		boolean copy = isCopy;
		if (numberFilter != null && !ismine) {
			for (NumberOfCharacterData data : numberFilter) {
				int number = data.getNumber_of_characters();
				boolean isMore = data.isMore();
				// isMore selects length >= number, and otherwise length <= number. For example,
				// with number 140 and isMore set, a 140-character text matches and a 139-character
				// one does not.
				if ((isMore && ts.getText().length() >= number)
						|| (!isMore && ts.getText().length() <= number)) {
					switch (data.getAction()) {
					case 0:
						if (mode != 40)
							return true;
						break;
					case 1:
						if (isStream && !ismine && !protect) {
							try {
								twitterAction.AsyncRetweet(
										twitterArray.getDefaultTwitter(), ts);
							} catch (TwitterException e) {
								e.printStackTrace();
							}
						}
						// Set even when the tweet is not from a stream, so later rules also skip
						// the retweet. Each matching filter entry with this action retweets again,
						// because this step does not check rt.
						rt = true;
						break;
					case 2:
						if (isStream && !ismine) {
							try {
								twitterAction.AsyncFavorite(
										twitterArray.getDefaultTwitter(), ts,
										true);
							} catch (TwitterException e) {
								e.printStackTrace();
							}
						}
						fav = true;
						break;
					case 3:
						if (isStream && !ismine && !protect && !copy) {
							tweetCopy(activity, twitterArray, ts.getText()
									.toString());
						}
						copy = true;
						break;
					}
				}
			}
		}
		try {
			// If both the author and the retweeter have rules, only the author's rule is used.
			if (mute.containsKey(ts.getUserId())
					|| mute.containsKey(ts.getRetweetUserId())) {
				MuteNameID nameId;
				if (mute.containsKey(ts.getUserId())) {
					nameId = mute.get(ts.getUserId());
				} else {
					nameId = mute.get(ts.getRetweetUserId());
				}

				switch (nameId.mode) {
				case MuteNameID.MUTE:
					if (mode != 40)
						result = true;
					break;
				case MuteNameID.FAVORITE:
					if (isStream && !ismine && !fav) {
						try {
							twitterAction.AsyncFavorite(
									twitterArray.getDefaultTwitter(), ts, true);
						} catch (TwitterException e) {
							e.printStackTrace();
						}
					}
					fav = true;
					break;
				case MuteNameID.RETWEET:
					if (isStream && !ismine && !protect && !rt) {
						try {
							twitterAction.AsyncRetweet(
									twitterArray.getDefaultTwitter(), ts);
						} catch (TwitterException e) {
							e.printStackTrace();
						}
					}
					rt = true;
					break;
				case MuteNameID.COPY:
					if (isStream && !ismine && !protect && !copy) {
						tweetCopy(activity, twitterArray, ts.getText()
								.toString());
					}
					copy = true;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Requires an exact match of the via string, the same key setMuteClient stores.
			if (muteClient.containsKey(ts.getVia())) {
				switch (muteClient.get(ts.getVia()).mode) {
				case MuteClientID.MUTE:
					if (mode != 40)
						result = true;
					break;
				case MuteClientID.FAVORITE:
					if (isStream && !ismine && !fav) {
						try {
							twitterAction.AsyncFavorite(
									twitterArray.getDefaultTwitter(), ts, true);
						} catch (TwitterException e) {
							e.printStackTrace();
						}
					}
					fav = true;
					break;
				case MuteClientID.RETWEET:
					if (isStream && !ismine && !protect && !rt) {
						try {
							twitterAction.AsyncRetweet(
									twitterArray.getDefaultTwitter(), ts);
						} catch (TwitterException e) {
							e.printStackTrace();
						}
					}
					rt = true;
					break;
				case MuteClientID.COPY:
					if (isStream && !ismine && !protect && !copy) {
						tweetCopy(activity, twitterArray, ts.getText()
								.toString());
					}
					copy = true;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Word matches set fav, rt and copy too, so several matching words act once.
		for (MuteWordID word : muteWord) {
			try {
				// find() matches anywhere in the text. For example, the pattern "foo" hits
				// "seafood".
				if (word.regex.matcher(ts.getText().toString()).find()) {
					switch (word.mode) {
					case MuteClientID.MUTE:
						if (mode != 40)
							result = true;
						break;
					case MuteClientID.FAVORITE:
						if (isStream && !ismine && !fav) {
							try {
								twitterAction.AsyncFavorite(
										twitterArray.getDefaultTwitter(), ts,
										true);
							} catch (TwitterException e) {
								e.printStackTrace();
							}
						}
						fav = true;
						break;
					case MuteClientID.RETWEET:
						if (isStream && !ismine && !protect && !rt) {
							try {
								twitterAction.AsyncRetweet(
										twitterArray.getDefaultTwitter(), ts);
							} catch (TwitterException e) {
								e.printStackTrace();
							}
						}
						rt = true;
						break;
					case MuteClientID.COPY:
						if (isStream && !ismine && !protect && !copy) {
							tweetCopy(activity, twitterArray, ts.getText()
									.toString());
						}
						copy = true;
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (copy) {
			// 3秒カウントダウンを開始する
			EnabledUnCopy();
		}
		return result;
	}

	private static void EnabledUnCopy() {
		if (!isCopy) {
			isCopy = true;
			// The window opens only when it is not already open. A copy inside the 3 seconds does
			// not make it longer.
			// Timed on the main looper, as judgeMute also runs on the stream's and loaders' threads.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				public void run() {
					isCopy = false;
				}
			}, 3000);
		}
	}

	private void tweetCopy(final Context context,
			final TwitterArray twitterArray, final String text) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					twitterArray.getDefaultTwitter().updateStatus(text);
				} catch (Exception e) {
				}
			}
		});
		// The post runs on its own thread, and any failure is ignored.
		thread.start();
	}

	/**自動ふぁぼ用ユーザーが設定されているかを取得*/
	public boolean getEFB() {
		// True whenever setEFB was given a non-null user, for every instance, since the field is
		// static.
		return myEFB != null;
	}

	/**自動ふぁぼ用ユーザーを設定*/
	public void setEFB(TwitterUser twitterUser) {
		// Passing null turns auto-favorite off.
		myEFB = twitterUser;
	}

	/**ふぃるたのせっと*/
	public void setNumberOfCharacterData(NumberOfCharacterData[] data) {
		// Changes only the in-memory filter. Nothing is written to the rule file here.
		numberFilter = data;
	}
}
