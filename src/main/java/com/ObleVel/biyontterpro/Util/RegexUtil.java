/*
 * Collects string helpers. They pull the client name out of a tweet's source HTML, turn image-host
 * links into direct image URLs, read status ids from tweet links and find the ranges where search
 * words occur. They also convert dip to pixels, read the saved tag and send tweet text to a
 * plugin.
 */
package com.ObleVel.biyontterpro.Util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.ObleVel.biyontterpro.SearchStringsMatch;
import com.ObleVel.biyontterpro.TwitterStatus;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 文字列の取り出しとちょっとした変換 */
public class RegexUtil {

	/**
	 * Matches http or https followed by URL-safe ASCII characters. A space or any non-ASCII
	 * character ends the match.
	 */
	public static final Pattern STANDARD_URL_MATCH_PATTERN = Pattern
			.compile("https?://[-_.!~*'()a-zA-Z0-9;/?:@&=+$,%#]+");
	/** sourceの<a>タグの中身 */
	private static final Pattern SOURCE = Pattern.compile(">([^<]*)</a>");
	private static final Pattern STATUS_URL = Pattern
			.compile("^https?://(?:mobile\\.|www\\.)?twitter\\.com/(?:#!/)?\\w+/status(?:es)?/(\\d+)");
	private static final Pattern TWITPIC = Pattern.compile("^https?://(?:www\\.)?twitpic\\.com/(\\w+)$");
	private static final Pattern YFROG = Pattern.compile("^https?://(?:www\\.)?yfrog\\.com/\\w+$");
	/**
	 * Only URLs that end right at the extension match, so a query string after .jpg fails.
	 */
	private static final Pattern IMAGE = Pattern.compile("^https?://\\S+\\.(?:jpe?g|png|gif)$",
			Pattern.CASE_INSENSITIVE);
	/** TwitterPostが保存する常時付けるタグのキー */
	public static final String RTAG = "TwitterBiyonRtag";
	public static final String PLUGIN = "com.ObleVel.biyontterpro.intent.action.PLUGIN";

	/** dipをピクセルに */
	public static float dip2Px(Context context, int dip) {
		// For example, 10 dip on a screen with density 1.5 gives 15.0 px.
		return dip * context.getResources().getDisplayMetrics().density;
	}

	/** クライアント名(sourceのリンク文字、リンクでなければそのまま) */
	public static String extractMatchString(String source) {
		Matcher m = SOURCE.matcher(source);
		// For <a href="x">Client</a> the group is Client. Plain text with no link is returned
		// unchanged.
		return m.find() ? m.group(1) : source;
	}

	/** 画像のURL(thumbならサムネイル)、画像でなければnull */
	public static String imageUrlExtractMatchString(String url, boolean thumb) {
		Matcher m = TWITPIC.matcher(url);
		if (m.find()) return "http://twitpic.com/show/" + (thumb ? "thumb/" : "full/") + m.group(1);
		// A yfrog link keeps its path and only gets a size suffix.
		if (YFROG.matcher(url).find()) return url + (thumb ? ":small" : ":iphone");
		// Other URLs pass through only when they end in jpg, jpeg, png or gif, in any letter case.
		return IMAGE.matcher(url).find() ? url : null;
	}

	/** ツイートのURLならそのステータスID、違えばnull */
	public static Long statusUrlExtractMatchString(String url) {
		Matcher m = STATUS_URL.matcher(url);
		// Long.valueOf throws NumberFormatException when the digits are too large for a long.
		return m.find() ? Long.valueOf(m.group(1)) : null;
	}

	/** 検索語(空白区切り)が本文に現れる範囲すべて、無ければnull */
	public static SearchStringsMatch[] extractSearch(String query, String text) {
		ArrayList<SearchStringsMatch> list = new ArrayList<SearchStringsMatch>();
		// Splitting a query that starts with whitespace yields an empty first word, which is
		// skipped.
		for (String word : query.split("\\s+")) {
			if (word.length() == 0) continue;
			// The search resumes after each hit, so overlapping hits are not counted: "aa" in
			// "aaa" gives only the range 0 to 2. Matching is case-sensitive, and ranges of
			// different words may overlap.
			for (int i = text.indexOf(word); i != -1; i = text.indexOf(word, i + word.length())) {
				list.add(new SearchStringsMatch(i, i + word.length()));
			}
		}
		// Returns null rather than an empty array when nothing matches.
		return list.isEmpty() ? null : list.toArray(new SearchStringsMatch[list.size()]);
	}

	public static String[] extract(Pattern pattern, String text) {
		ArrayList<String> list = new ArrayList<String>();
		Matcher m = pattern.matcher(text);
		while (m.find()) list.add(m.group());
		return list.toArray(new String[list.size()]);
	}

	/** 保存されたタグ、無ければnull */
	public static String readRtag(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(RTAG, null);
	}

	/** ツイートの本文をプラグインに渡す */
	public static void setIntentPlugin(Activity activity, TwitterStatus status) {
		Intent intent = new Intent(PLUGIN);
		intent.putExtra(Intent.EXTRA_TEXT, status.getText().toString());
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "Plug-in not found≡(　ε:)", Toast.LENGTH_SHORT).show();
		}
	}
}
