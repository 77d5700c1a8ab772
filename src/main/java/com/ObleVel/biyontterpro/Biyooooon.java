/*
 * Keeps a static experience score and level for the user, awarded by returnExp for actions such as
 * tweeting or being replied to, and mirrors them onto an optional ProgressBar and level TextView.
 * exp, level and nextLevelExp start at -1, meaning not loaded; readExp loads them from default
 * SharedPreferences, falling back to a private object-stream file, and must run before returnExp
 * awards anything. setExpLevel and writeExp persist to preferences, writeFileExp to the file. The
 * class also builds randomized repeated-word strings and holds a temporary screen name, number and
 * id for other code to read back.
 */
package com.ObleVel.biyontterpro;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Random;

public class Biyooooon {

	/**
	 * Action codes for returnExp; each adds or subtracts its own fixed amount on top of a random
	 * base.
	 */
	public static final int TWEET = 1;
	public static final int FAVORITE = 2;
	public static final int REPLY = 3;
	public static final int RETWEET = 4;

	public static final int FAVOYOU = 5;
	public static final int REPYOU = 6;

	public static final int OUT = 7;
	public static final int SENDEN = 8;

	private static int exp = -1;
	private static int level = -1;
	private static int nextLevelExp = -1;

	private final static String Key = new String("TwitterExp");
	private final static String LKey = new String("TwitterLevel");
	private final static String FILEBIYON = new String("BiyonExpData");

	/**
	 * Receives hit-point and magic-point bonuses in returnExp; readExp replaces it with a new
	 * PlayUserStatus.
	 */
	private static PlayUserStatus myPlayer = null;

	/**
	 * Optional views; each update method checks for null and swallows view exceptions.
	 */
	private static ProgressBar expProgress = null;
	private static TextView levelLabel = null;
	private static Context appContext = null;

	private static String tmpScreen = null;
	private static int tmpNum = -1;
	private static long tmpId = -1L;

	public static void setExpProgress(ProgressBar Progress) {
		expProgress = Progress;
		expProgress.setFocusable(false);
	}

	public static void setContext(Context context) {appContext = context;}

	public static PlayUserStatus getMyPlayer() {	return myPlayer; }

	public static void setMyPlayer(PlayUserStatus player) { myPlayer = player; }

	private static void setMaxProgress() {
		try{
			if(expProgress != null) {
				expProgress.setMax(nextLevelExp);
			}
		} catch(Exception e) {}
	}

	private static void setProgressValue() {
		try{
			if(expProgress != null) {
				expProgress.setProgress(exp);
			}
		} catch(Exception e) {}
	}

	public static void setLevelLabel(TextView level) { levelLabel = level; }

	private static void setLevelLabelValue() {
		try{
			if(levelLabel != null) {
				levelLabel.setText(String.format("Lv.%d", level));
			}
		} catch(Exception e) {}
	}

	/**
	 * Starts from word, inserts it again at 0 to 24 random positions, adds a fixed extra string
	 * when a roll out of 50 lands on 20 or 30, and cuts to size characters; for word "ab" three
	 * inserts give 8 characters, cut to 5 when size is 5. Any exception returns the fixed fallback
	 * string.
	 */
	public synchronized static String makeBiyoooon(String word,int size) {
		try{
			StringBuilder sb = new StringBuilder();
			sb.append(word);
			Random rnd = new Random();
			final int ran = rnd.nextInt(25);

			for(int i=0;i<ran;i++) {
				sb.insert(rnd.nextInt(sb.length()), word);
			}

			final int chance = rnd.nextInt(50);
			if(chance == 20 || chance == 30) {
				sb.insert(rnd.nextInt(sb.length()),"(\u3063'\u30ee'c)");
			}

			if(sb.length() > size) {
				return sb.substring(0, size);
			} else {
				return new String(sb);
			}
		} catch(Exception e) {
		}
		return new String("\uff65\uff9f\uff65(\uff89\u0414`;)\uff65\uff9f\uff65");
	}

	public static int getExp() {return exp;};

	/**
	 * Recomputes the threshold for the new level and saves to preferences; the bound views are not
	 * refreshed here.
	 */
	public static void setExpLevel(Context context, int mexp, int mlevel) {
		exp = mexp;
		level = mlevel;
		getLevelExp();
		writeExp(context);
	}

	public static int readExp(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		exp = sp.getInt(Key, 0);
		level = sp.getInt(LKey, 1);
		// Stored values are clamped to at least 0 exp and level 1, and only that starting pair
		// triggers the backup file read, whose values then stand.
		if(exp < 0) exp = 0;
		if(level < 1) level = 1;

		if(exp == 0 && level == 1) {
			readFileExp(context);
		}
		getLevelExp();

		try{
			setMaxProgress();
			setLevelLabelValue();
		} catch(Exception e){}

		try{
			myPlayer = new PlayUserStatus(context,true);
		}catch (Exception e) {}

		return exp;
	}

	public static void writeExp(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putInt(Key, exp).commit();
		sp.edit().putInt(LKey, level).commit();
	}

	public static int readFileExp(Context context) {
		// The file holds two ints, exp then level, in the order writeFileExp writes them; a read
		// failure is logged and leaves the current values.
		try(FileInputStream fis = context.openFileInput(FILEBIYON + ".dat")){
			ObjectInputStream ois = new ObjectInputStream(fis);

			exp = ois.readInt();
			level = ois.readInt();
			ois.close();
		} catch(Exception e){
			Log.d("FileDataRead", e.getMessage() + e.toString());
		}
		return exp;
	}

	public static void writeFileExp(Context context) {
		try(FileOutputStream fos = context.openFileOutput(FILEBIYON + ".dat", Context.MODE_PRIVATE)){
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeInt(exp);
			oos.writeInt(level);
			oos.close();
		} catch (Exception e){
			Log.d("ExpDataSave", e.getMessage() + e.toString());
		}
	}


	/**
	 * Returns -1 without changes until a score is loaded; otherwise the base is 64 * sin(n) for an
	 * integer n from 0 to 99 taken as radians, truncated into -64..64, plus the action's amount,
	 * and an unknown type gets only the base.
	 */
	public synchronized static int returnExp(int type) {
		int stamina = -1;
		int point = -1;
		// calculate exp
		if(exp != -1) {
			Random rnd = new Random();		// random base amount
			point =(int)((double)64 * Math.sin(rnd.nextInt(100)));

			switch(type){
			case Biyooooon.TWEET:	// tweet
				point += 128;
				break;

			case Biyooooon.REPLY:	// reply
				point += 256;
				break;

			case Biyooooon.FAVORITE:	// favorite
			{
				point += 64;
				if(myPlayer != null) {
					stamina = myPlayer.HitPoint();
					myPlayer.HitPoint(stamina + 5);
				}
				break;
			}

			case Biyooooon.RETWEET:	//RT
			{
				point += 192;
				if(myPlayer != null) {
					stamina = myPlayer.MagicPoint();
					myPlayer.MagicPoint(stamina + 3);
				}
				break;
			}

			case Biyooooon.FAVOYOU:	// favorited by someone else
				point -= 16;
				break;

			case Biyooooon.REPYOU:	// replied to by someone else
				// A reply from someone else earns the absolute base, 0 to 64, plus both stat
				// bonuses.
				point = Math.abs(point);
				if(myPlayer != null) {
					stamina = myPlayer.HitPoint();
					myPlayer.HitPoint(stamina + 5);
					stamina = myPlayer.MagicPoint();
					myPlayer.MagicPoint(stamina + 3);
				}
				break;

			case Biyooooon.OUT:
				point -= 512;
				break;

			case Biyooooon.SENDEN:
				point += 1024;
				break;
			}
			exp += point;

			// Leftover exp carries over, one level per call: at level 1 (threshold 256) exp 200
			// plus a reply worth 266 gives 466, so exp becomes 210 at level 2, whose threshold is
			// 724.
			if(exp > nextLevelExp) {
				exp -= nextLevelExp;
				level += 1;
				getLevelExp();
				setMaxProgress();
				if	(appContext != null) {
					Toast.makeText(appContext,"LvUP!!\u2261(\u3000\u03b5:)", Toast.LENGTH_SHORT).show();
				}
				setLevelLabelValue();
			} else if (exp < 0){
				level -= 1;
				if(level < 0) {
					level = 0;
					exp = 0;
				} else {
					if(appContext != null) {
						Toast.makeText(appContext, "LvDOWN!!\u2261(\u3000\u03b5X)", Toast.LENGTH_SHORT).show();
					}
				}
				getLevelExp();
				exp = Math.max(exp + nextLevelExp, 0);
				setMaxProgress();
				setLevelLabelValue();
			}
			setProgressValue();
		}
		return point;
	}

	public static int getLevel() {return level;}
	public static int getNextExp() {return nextLevelExp;}
	public static void setValue() {
		setMaxProgress();
		setProgressValue();
		setLevelLabelValue();
	}

	private static void getLevelExp() {
		if(level != -1) {
			// Threshold is 256 * level^1.5, truncated: level 1 needs 256, level 4 needs 2048,
			// level 0 gives 0; skipped while level is -1.
			nextLevelExp = (int)(256.0 * Math.pow(level, 1.5));
		}
	}

	/**
	 * Sets the three values together under the class lock; the getters read them without it.
	 */
	public synchronized static void setScreenName(String screenName, int num, long id) {
		tmpScreen = screenName;
		tmpNum = num;
		tmpId = id;
	}

	public static String getTmpScreenName() {return tmpScreen;}

	public static int getTmpNum() {return tmpNum;}

	public static long getTmpId() {return tmpId;}
}
