package com.ObleVel.biyontterpro;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Random;

/**
 * The battle player of the default account. Attack, defence and speed share the skill points of
 * the level; hit and magic points have level-based maxima. Points, HP, MP and the enabled flag
 * are kept in the default preferences. The create*String methods pay the action's MP and build
 * the payload MatchPlayer encrypts and Stream reads: "type,screenName,power,time," (types S, K, E
 * hurt; D, N and I only tell).
 */
public class PlayUserStatus {

	private static final String PREF = "PlayUserStatus";
	private final SharedPreferences sp;
	private final Context context;
	private int attack, defense, speed, hp, mp;
	private boolean isEnabled, isLock;
	/** 防御/速度アップの上乗せ(次の攻撃を受けたときに消える) */
	private int exDefense = 0, exSpeed = 0;
	private ProgressBar hpBar;
	private TextView hpText;
	private View view;

	/** @param load 保存した値を読む(false は初期値: 振り分け無し、HP/MP満タン) */
	public PlayUserStatus(Context context, boolean load) {
		this.context = context.getApplicationContext();
		sp = PreferenceManager.getDefaultSharedPreferences(context);
		if (load) {
			attack = sp.getInt(PREF + "Attack", 0);
			defense = sp.getInt(PREF + "Defense", 0);
			speed = sp.getInt(PREF + "Speed", 0);
			hp = Math.min(sp.getInt(PREF + "HP", getHitPoint()), getHitPoint());
			mp = Math.min(sp.getInt(PREF + "MP", getMagicPoint()), getMagicPoint());
			isEnabled = sp.getBoolean(PREF + "Enabled", false);
		} else {
			hp = getHitPoint();
			mp = getMagicPoint();
		}
	}

	private void save() {
		sp.edit().putInt(PREF + "Attack", attack).putInt(PREF + "Defense", defense)
				.putInt(PREF + "Speed", speed).putInt(PREF + "HP", hp).putInt(PREF + "MP", mp)
				.putBoolean(PREF + "Enabled", isEnabled).commit();
	}

	private static int level() {
		return Math.max(Biyooooon.getLevel(), 0);
	}

	/** 振り分けられる合計(Lv.0で10、一つ上がるごとに10) */
	public int getSkillPoint() { return 10 + 10 * level(); }

	public int getHitPoint() { return 100 + 20 * level(); }

	public int getMagicPoint() { return 60 + 10 * level(); }

	public int AttackPoint() { return attack; }

	public int DefensePoint() { return defense; }

	public int SpeedPoint() { return speed; }

	/** 0 から残りスキルポイントまでに収める */
	public void AttackPoint(int value) {
		attack = Math.max(0, Math.min(value, getSkillPoint() - defense - speed));
		save();
	}

	public void DefensePoint(int value) {
		defense = Math.max(0, Math.min(value, getSkillPoint() - attack - speed));
		save();
	}

	public void SpeedPoint(int value) {
		speed = Math.max(0, Math.min(value, getSkillPoint() - attack - defense));
		save();
	}

	public int HitPoint() { return hp; }

	/** 0 から最大HPに収め、HPバーも更新 */
	public void HitPoint(int value) {
		hp = Math.max(0, Math.min(value, getHitPoint()));
		save();
		if (hpBar != null) {
			hpBar.post(new Runnable() {
				@Override
				public void run() {
					hpBar.setMax(getHitPoint());
					hpBar.setProgress(hp);
					hpText.setText(hp + "/" + getHitPoint());
				}
			});
		}
	}

	public int MagicPoint() { return mp; }

	/** 0 から最大MPに収め、表示中のダイアログのMPバーも更新 */
	public void MagicPoint(int value) {
		mp = Math.max(0, Math.min(value, getMagicPoint()));
		save();
		if (view != null) {
			view.post(new Runnable() {
				@Override
				public void run() {
					((ProgressBar) view.findViewById(R.id.Play_progressBar_MP)).setProgress(mp);
					((TextView) view.findViewById(R.id.Play_textView_MP)).setText(mp + "/" + getMagicPoint());
				}
			});
		}
	}

	public void setHitPointBar(ProgressBar bar, TextView text) {
		hpBar = bar;
		hpText = text;
	}

	public void setView(View v) { view = v; }

	public boolean getIsEnabled() { return isEnabled; }

	public void setIsEnabled(boolean enabled) {
		isEnabled = enabled;
		save();
	}

	public boolean getIsLockFlag() { return isLock; }

	public void setIsLockFlag(boolean lock) { isLock = lock; }

	public int getExDefensePoint() { return exDefense; }

	public void clearExDefensePoint() { exDefense = 0; }

	public int getExSpeedPoint() { return exSpeed; }

	public void clearExSpeedPoint() { exSpeed = 0; }

	/** 回避判定: 速さ/250 の確率で true */
	public boolean speedTh(int speedPoint) {
		return new Random().nextInt(250) < speedPoint;
	}

	/** MPを払って "type,screenName,power,time," を作る(MP不足は null) */
	private String create(String type, int cost, int power) {
		if (mp < cost) return null;
		MagicPoint(mp - cost);
		return String.format("%s,%s,%d,%d,", type,
				TwitterHolder.getInstance(context).twitterArray.getDefaultScreenName(), power,
				System.currentTimeMillis());
	}

	public String createInvateString() { return create("I", 0, 0); }

	/** 小攻撃: MP 0 */
	public String createSmAttackString() { return create("S", 0, 10 + attack + new Random().nextInt(10)); }

	/** 強攻撃: MP 10 */
	public String createKmAttackString() { return create("K", 10, 20 + 2 * attack); }

	/** 必殺攻撃: MP 50 */
	public String createExAttackString() { return create("E", 50, 50 + 3 * attack); }

	/** 防御アップ: MP 5、次に受ける攻撃を 10+防御 だけ減らす */
	public String createDefenseString() {
		String str = create("D", 5, defense);
		if (str != null) exDefense += 10 + defense;
		return str;
	}

	/** 速度アップ(逃げる): MP 5、次の回避判定に 25+速さ を足す */
	public String createSpeedString() {
		String str = create("N", 5, speed);
		if (str != null) exSpeed += 25 + speed;
		return str;
	}
}
