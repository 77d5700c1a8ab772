/*
 * Holds one tweet for display, with its retweet and reply details and entity arrays. Identity is
 * the status id alone: equals and hashCode use only statusId, so two objects for the same tweet
 * compare equal whatever their other fields. The text is transient because it may carry spans.
 * writeObject writes it as a plain string followed by each TextAppearanceSpan's range, flags and
 * appearance, and readObject rebuilds it from them, so the two must keep the same field order.
 * Spans of other kinds are not written.
 */
package com.ObleVel.biyontterpro;

import android.content.res.ColorStateList;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

import twitter4j.HashtagEntity;
import twitter4j.MediaEntity;
import twitter4j.URLEntity;
import twitter4j.UserMentionEntity;

/**
 * 表示用のツイート一件。本文はSpannableStringのこともあるので、本文と
 * TextAppearanceSpan(メンション・検索語の色)は手書きで直列化する。
 */
public class TwitterStatus implements Serializable, Cloneable {

	/**
	 * Fixed so that objects written earlier still deserialize after compatible field changes.
	 * Changing it makes saved objects unreadable.
	 */
	private static final long serialVersionUID = -3108305545623467312L;

	private long statusId;
	private long userId;
	private String screenName;
	private String name;
	/**
	 * Transient so that default serialization skips it; writeObject and readObject carry it by
	 * hand.
	 */
	private transient CharSequence text;
	private String profileImageUrl;
	private String via;
	private Date date;
	private boolean retweet;
	private boolean isProtected;
	private boolean isReplyed;
	private boolean isFavStatus;
	private boolean isChecked;
	private boolean favorite;
	private int favoriteCount;
	/** RTでないときは-1 */
	private long retweetCount = -1;
	/**
	 * -1 when unset, like retweetCount.
	 */
	private long retweetId = -1;
	private long retweetUserId = -1;
	private String retweetToScreenName;
	private String retweetToName;
	private String retweetToProfileImageUrl;
	/** リプライ先が無いときは-1 */
	private long replyId = -1;
	private long replyUserId = -1;
	private String replyScreenName;
	private UserMentionEntity[] userMentionEntity;
	private URLEntity[] urlEntities;
	private MediaEntity[] mediaEntity;
	private HashtagEntity[] hashtagEntity;

	/** 一覧から外すときに本文の装飾とエンティティを手放す */
	public void dispose() {
		// Turning the text into a String drops its spans, and nulling the entity arrays lets them
		// be collected. The id and plain text stay.
		if (text != null) text = text.toString();
		userMentionEntity = null;
		urlEntities = null;
		mediaEntity = null;
		hashtagEntity = null;
	}

	@Override
	public TwitterStatus clone() {
		try {
			// The class implements Cloneable, so super.clone cannot throw here. The copy is
			// shallow and shares the text, date and entity arrays.
			return (TwitterStatus) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	/** 同じステータスIDなら同じツイート */
	@Override
	public boolean equals(Object o) {
		return o instanceof TwitterStatus && ((TwitterStatus) o).statusId == statusId;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into an int the way Long.hashCode does, matching equals on statusId
		// alone.
		return (int) (statusId ^ (statusId >>> 32));
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		// A null text is written as null. A text that is not Spanned writes a span count of 0.
		out.writeObject(text == null ? null : text.toString());
		Object[] spans = text instanceof Spanned
				? ((Spanned) text).getSpans(0, text.length(), TextAppearanceSpan.class) : new Object[0];
		out.writeInt(spans.length);
		for (Object o : spans) {
			TextAppearanceSpan span = (TextAppearanceSpan) o;
			// For each span, the offsets and flags come first, then family, style, size and the
			// two colors; readObject must read them in this order.
			out.writeInt(((Spanned) text).getSpanStart(span));
			out.writeInt(((Spanned) text).getSpanEnd(span));
			out.writeInt(((Spanned) text).getSpanFlags(span));
			out.writeObject(span.getFamily());
			out.writeInt(span.getTextStyle());
			out.writeInt(span.getTextSize());
			// Only each ColorStateList's default color is kept, as a boxed Integer or null, so
			// state-specific colors are lost in the round trip.
			out.writeObject(span.getTextColor() == null ? null : span.getTextColor().getDefaultColor());
			out.writeObject(span.getLinkTextColor() == null ? null : span.getLinkTextColor().getDefaultColor());
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Restores the non-transient fields before the hand-written text that follows them in the
		// stream.
		in.defaultReadObject();
		String str = (String) in.readObject();
		SpannableString sb = str == null ? null : new SpannableString(str);
		// The count read first drives the loop. Each pass rebuilds a TextAppearanceSpan over the
		// saved range, using ColorStateList.valueOf for each saved color.
		for (int i = in.readInt(); i > 0; i--) {
			int start = in.readInt(), end = in.readInt(), flags = in.readInt();
			String family = (String) in.readObject();
			int style = in.readInt(), size = in.readInt();
			Integer color = (Integer) in.readObject(), link = (Integer) in.readObject();
			sb.setSpan(new TextAppearanceSpan(family, style, size,
					color == null ? null : ColorStateList.valueOf(color),
					link == null ? null : ColorStateList.valueOf(link)), start, end, flags);
		}
		// The text always comes back as a SpannableString (or null), whatever CharSequence type it
		// was when written.
		text = sb;
	}

	public long getStatusId() { return statusId; }
	public void setStatusId(long statusId) { this.statusId = statusId; }
	public long getUserId() { return userId; }
	public void setUserId(long userId) { this.userId = userId; }
	public String getScreenName() { return screenName; }
	public void setScreenName(String screenName) { this.screenName = screenName; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public CharSequence getText() { return text; }
	public void setText(CharSequence text) { this.text = text; }
	public String getProfileImageUrl() { return profileImageUrl; }
	public void setProfileImageUrl(String url) { this.profileImageUrl = url; }
	public String getVia() { return via; }
	public void setVia(String via) { this.via = via; }
	public Date getDate() { return date; }
	public void setDate(Date date) { this.date = date; }
	public boolean getRetweet() { return retweet; }
	public void setRetweet(boolean retweet) { this.retweet = retweet; }
	public boolean getIsProtected() { return isProtected; }
	public void setIsProtected(boolean isProtected) { this.isProtected = isProtected; }
	public boolean getIsReplyed() { return isReplyed; }
	public void setIsReplyed(boolean isReplyed) { this.isReplyed = isReplyed; }
	public boolean getIsFavStatus() { return isFavStatus; }
	public void setIsFavStatus(boolean isFavStatus) { this.isFavStatus = isFavStatus; }
	public boolean getIsChecked() { return isChecked; }
	public void setIsChecked(boolean isChecked) { this.isChecked = isChecked; }
	public boolean getFavorite() { return favorite; }
	public void setFavorite(boolean favorite) { this.favorite = favorite; }
	public int getFavoriteCount() { return favoriteCount; }
	public void setFavoriteCount(int favoriteCount) { this.favoriteCount = favoriteCount; }
	public long getRetweetCount() { return retweetCount; }
	public void setRetweetCount(long retweetCount) { this.retweetCount = retweetCount; }
	public long getRetweetId() { return retweetId; }
	public void setRetweetId(long retweetId) { this.retweetId = retweetId; }
	public long getRetweetUserId() { return retweetUserId; }
	public void setRetweetUserId(long retweetUserId) { this.retweetUserId = retweetUserId; }
	public String getRetweetToScreenName() { return retweetToScreenName; }
	public void setRetweetToScreenName(String name) { this.retweetToScreenName = name; }
	public String getRetweetToName() { return retweetToName; }
	public void setRetweetToName(String name) { this.retweetToName = name; }
	public String getRetweetToProfileImageUrl() { return retweetToProfileImageUrl; }
	public void setRetweetToProfileImageUrl(String url) { this.retweetToProfileImageUrl = url; }
	public long getReplyId() { return replyId; }
	public void setReplyId(long replyId) { this.replyId = replyId; }
	public void setReplyUserId(long replyUserId) { this.replyUserId = replyUserId; }
	public String getReplyScreenName() { return replyScreenName; }
	public void setReplyScreenName(String name) { this.replyScreenName = name; }
	/**
	 * The entity getters return null after dispose or when the arrays were never set.
	 */
	public UserMentionEntity[] getuserMentionEntity() { return userMentionEntity; }
	public void setuserMentionEntity(UserMentionEntity[] entities) { this.userMentionEntity = entities; }
	public URLEntity[] getURLEntities() { return urlEntities; }
	public void setURLEntities(URLEntity[] entities) { this.urlEntities = entities; }
	public MediaEntity[] getMediaEntity() { return mediaEntity; }
	public void setMediaEntity(MediaEntity[] entities) { this.mediaEntity = entities; }
	public HashtagEntity[] getHashtagEntity() { return hashtagEntity; }
	public void setHashtagEntity(HashtagEntity[] entities) { this.hashtagEntity = entities; }
}
