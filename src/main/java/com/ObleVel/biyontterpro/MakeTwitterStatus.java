/*
 * Turns a twitter4j Status into the app's TwitterStatus for display. GetTwitterStatus copies
 * fields from the original tweet, which is the retweeted one when the status is a retweet. It
 * builds the body as styled text, highlighting mentions and replacing entity ranges with their
 * expanded URLs, and flags tweets that concern the own account. It also updates shared state: the
 * user cache, and the recent screen name and hashtag lists held by the TwitterHolder instance. The
 * search overload reuses it and then highlights the search hits.
 */
package com.ObleVel.biyontterpro;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;

import com.ObleVel.biyontterpro.Util.RegexUtil;
import com.ObleVel.biyontterpro.Util.UserCache;
import com.ObleVel.biyontterpro.settings.MySettings;

import java.util.ArrayList;

import twitter4j.HashtagEntity;
import twitter4j.MediaEntity;
import twitter4j.Status;
import twitter4j.URLEntity;
import twitter4j.UserMentionEntity;

public class MakeTwitterStatus {
	/**
	 * 大画像
	 */
	private final boolean isBigImage;
	/**
	 * MakeTwitterStatusのコンストラクタ
	 */
	public MakeTwitterStatus(Context context){
		// Read once here, so a later change of the icon quality setting only affects instances
		// created afterwards; true selects the bigger profile image URLs.
		isBigImage = MySettings.isIconQuality(context);
	}

	/**
	 * Twitter4jのステータスクラスからTwitterStatusのコンストラクに渡し、
	 * このクラスを調整して返す。
	 * @param status Twitter4jのステータスクラス
	 * @param context アプリケーションコンテキスト
	 * @param myId 自分のID
	 * @return　(TwitterStatus) 見やすくなる
	 */
	public TwitterStatus GetTwitterStatus(Status status,Context context,final long myId,boolean isTag){
		TwitterStatus currentStatus = new TwitterStatus();
		// Set when a mention, the reply target or (for retweets) the original author matches myId;
		// it ends up in setIsReplyed.
		boolean toMe = false;
		currentStatus.setRetweet(status.isRetweet());
		MyTwitterData mdata = TwitterHolder.getInstance(context);
		UserCache.setUser(status.getUser());
		// For a retweet, identity, text, counts and entities come from the retweeted original. The
		// retweeter's name, icon and user ID, and the wrapper's own status ID, go into the
		// RetweetTo/Retweet fields.
		if(status.isRetweet()){
			UserCache.setUser(status.getRetweetedStatus().getUser());
			currentStatus.setRetweetToScreenName(status.getUser().getScreenName());
			currentStatus.setRetweetToName(status.getUser().getName());
			currentStatus.setStatusId(status.getRetweetedStatus().getId());
			currentStatus.setScreenName(status.getRetweetedStatus().getUser().getScreenName());
			currentStatus.setName(status.getRetweetedStatus().getUser().getName());
			currentStatus.setIsProtected(status.getRetweetedStatus().getUser().isProtected());
			SpannableStringBuilder sb =new SpannableStringBuilder();
			sb.append(status.getRetweetedStatus().getText());
			UserMentionEntity[] mentions = status.getRetweetedStatus().getUserMentionEntities();
			if(mentions !=null){
				int position = 0;
				// Mentions are searched in a lowercased copy so names match regardless of case.
				// Each search resumes after the previous match, so repeated names map to
				// successive occurrences. Example: text "@Ab hi @cd" with mentions ab and cd gives
				// spans 0–3 and 7–10.
				String lowerText = status.getRetweetedStatus().getText().toLowerCase();
				for(UserMentionEntity um : mentions){
					try{
						position = lowerText.indexOf("@"+um.getScreenName().toLowerCase(), position);
						// Falls back to the full-width at sign, searched from the start of the
						// text. If neither sign is found, position stays -1, setSpan throws and
						// the catch skips this mention; the next search then starts from -1, which
						// indexOf treats as 0.
						if(position == -1){
							position = lowerText.indexOf("＠"+um.getScreenName().toLowerCase(), 0);
						}
						TextAppearanceSpan cyanTextAppearanceSpan = new TextAppearanceSpan(context, R.style.MyTextAppearance);
						// The span covers the sign plus the name, hence the +1 in the end offset.
						sb.setSpan(cyanTextAppearanceSpan,position, um.getScreenName().length()+position+1,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						position += um.getScreenName().length()+1;
						if(um.getId() == myId)	toMe = true;
					}catch(Exception e){}
				}
			}
			try{
				// In this branch the own-account check looks at the retweeted tweet's author, not
				// at the reply target as the plain branch does.
				if(myId != -1l && status.getRetweetedStatus().getUser().getId() == myId)
					toMe = true;
				// The list runs from the last entity to the first, so each replacement changes
				// only text after the entities still to come, and their start/end offsets stay
				// valid. If both entity arrays are null the list is null, the loop throws and the
				// catch leaves the text unexpanded.
				for(EntityOption eo : getEntityOption(status.getRetweetedStatus().getURLEntities(),status.getRetweetedStatus().getMediaEntities())){
					sb.replace(eo.start,eo.end, eo.url);
				}
			}catch(Exception e){}
			currentStatus.setText(new SpannableString(sb));
			if(isBigImage){
				currentStatus.setProfileImageUrl(status.getRetweetedStatus().getUser().getBiggerProfileImageURLHttps());
				// The retweeter's icon uses the normal size whichever setting is active.
				currentStatus.setRetweetToProfileImageUrl(status.getUser().getProfileImageURLHttps());
			}else{
				currentStatus.setProfileImageUrl(status.getRetweetedStatus().getUser().getProfileImageURLHttps());
				currentStatus.setRetweetToProfileImageUrl(status.getUser().getProfileImageURLHttps());
			}
			currentStatus.setUserId(status.getRetweetedStatus().getUser().getId());
			// The favorite flag comes from the outer status, but the favorite count comes from the
			// original.
			currentStatus.setFavorite(status.isFavorited());
			currentStatus.setFavoriteCount(status.getRetweetedStatus().getFavoriteCount());
			currentStatus.setReplyUserId(status.getRetweetedStatus().getInReplyToUserId());
			currentStatus.setReplyId(status.getRetweetedStatus().getInReplyToStatusId());
			currentStatus.setReplyScreenName(status.getRetweetedStatus().getInReplyToScreenName());
			currentStatus.setuserMentionEntity(status.getRetweetedStatus().getUserMentionEntities());
			currentStatus.setURLEntities(status.getRetweetedStatus().getURLEntities());
			currentStatus.setMediaEntity(status.getRetweetedStatus().getMediaEntities());
			currentStatus.setVia(RegexUtil.extractMatchString(status.getRetweetedStatus().getSource()));
			currentStatus.setDate(status.getRetweetedStatus().getCreatedAt());
			currentStatus.setRetweetCount(status.getRetweetedStatus().getRetweetCount());
			currentStatus.setHashtagEntity(status.getRetweetedStatus().getHashtagEntities());
			currentStatus.setRetweetId(status.getId());
			currentStatus.setRetweetUserId(status.getUser().getId());
		}else{
			// Retweet-only fields are cleared here; further down, -1 is stored as both retweet
			// count and retweet ID.
			currentStatus.setRetweetToScreenName(null);
			currentStatus.setRetweetToProfileImageUrl(null);
			currentStatus.setRetweetToName(null);
			currentStatus.setIsProtected(status.getUser().isProtected());
			currentStatus.setStatusId(status.getId());
			currentStatus.setScreenName(status.getUser().getScreenName());
			currentStatus.setName(status.getUser().getName());
			SpannableStringBuilder sb =new SpannableStringBuilder();
			sb.append(status.getText());
			UserMentionEntity[] mentions = status.getUserMentionEntities();
			if(mentions!=null){
				int position = 0;
				String lowerText = status.getText().toLowerCase();
				for(UserMentionEntity um : mentions){
					try{
						position = lowerText.indexOf("@"+um.getScreenName().toLowerCase(), position);
						if(position == -1){
							position = lowerText.indexOf("＠"+um.getScreenName().toLowerCase(), 0);
						}
						TextAppearanceSpan cyanTextAppearanceSpan = new TextAppearanceSpan(context, R.style.MyTextAppearance);
						sb.setSpan(cyanTextAppearanceSpan,position, um.getScreenName().length()+position+1,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						position += um.getScreenName().length()+1;
						if(um.getId() == myId)	toMe = true;
					}catch(Exception e){}
				}
			}
			try{
				// A myId of -1 skips this reply check; the mention check above has no such guard.
				if(myId != -1l && status.getInReplyToUserId() == myId)
					toMe = true;
				for(EntityOption eo : getEntityOption( status.getURLEntities(),status.getMediaEntities())){
					sb.replace(eo.start,eo.end, eo.url);
				}
			}catch(Exception e){}
			currentStatus.setText(new SpannableString(sb));
			if(isBigImage){
				currentStatus.setProfileImageUrl(status.getUser().getBiggerProfileImageURLHttps());
			}else{
				currentStatus.setProfileImageUrl(status.getUser().getProfileImageURLHttps());
			}
			currentStatus.setUserId(status.getUser().getId());
			currentStatus.setFavorite(status.isFavorited());
			currentStatus.setFavoriteCount(status.getFavoriteCount());
			currentStatus.setReplyUserId(status.getInReplyToUserId());
			currentStatus.setReplyId(status.getInReplyToStatusId());
			currentStatus.setReplyScreenName(status.getInReplyToScreenName());
			currentStatus.setuserMentionEntity(status.getUserMentionEntities());
			currentStatus.setURLEntities(status.getURLEntities());
			currentStatus.setMediaEntity(status.getMediaEntities());
			currentStatus.setVia(RegexUtil.extractMatchString(status.getSource()));
			currentStatus.setDate(status.getCreatedAt());
			currentStatus.setRetweetCount(-1l);
			currentStatus.setHashtagEntity(status.getHashtagEntities());
			currentStatus.setRetweetId(-1l);
			try{
				// Only tweets sent by the own account update screenList, a most-recent-first list
				// of mentioned names. An existing entry moves to the front, and once the list
				// holds more than 64 names the last one is dropped.
				if(status.getUser().getId() == myId){
					if(status.getUserMentionEntities() != null && status.getUserMentionEntities().length > 0){
						for(UserMentionEntity um : status.getUserMentionEntities()){
							if(mdata.screenList.contains(um.getScreenName()))
								mdata.screenList.remove(mdata.screenList.indexOf(um.getScreenName()));
							mdata.screenList.add(0, um.getScreenName());
							if(mdata.screenList.size()>64)
								mdata.screenList.remove(mdata.screenList.size()-1);
						}
					}
				}
			}catch(Exception e){}
		}
		// Each hashtag, with a leading #, is moved or added to the front of the shared hashTag
		// list; unlike screenList, this list has no size cap.
		if(isTag){
			for(HashtagEntity tag : currentStatus.getHashtagEntity()){
				String tagText="#"+tag.getText();
				int i = mdata.hashTag.indexOf(tagText);
				if(i != -1)	mdata.hashTag.remove(i);
				mdata.hashTag.add(0, tagText);
			}
		}
		currentStatus.setIsReplyed(toMe);
		return currentStatus;
	}


	/**
	 * 検索用
	 */
	public TwitterStatus GetTwitterStatus(Status status,String targetStrings,final long myId,Context context){
		// Built with isTag false, so search results do not touch the hashtag list.
		TwitterStatus ts = GetTwitterStatus(status,context,myId,false);
		if(targetStrings !=null){
			// The query and the text are both lowercased, so matching ignores case; the hit
			// offsets are then applied to the styled text.
			SearchStringsMatch[] match = RegexUtil.extractSearch(targetStrings.toLowerCase(), ts.getText().toString().toLowerCase());
			if(match !=null){
				SpannableString sb = (SpannableString) ts.getText();
				for(SearchStringsMatch hit : match){
					// Search hits get the separate MyTextSearchAppearance style, added on top of
					// any mention spans.
					TextAppearanceSpan cyanTextAppearanceSpan = new TextAppearanceSpan(context, R.style.MyTextSearchAppearance);
					sb.setSpan(cyanTextAppearanceSpan,hit.start,hit.end,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		return ts;
	}


	/**
	 * Merges URL and media entities by start offset, taking the lower start first and inserting
	 * each at index 0, so the result runs from the highest start to the lowest. Example: a URL at
	 * 10–33 and media at 40–63 give [media, URL]. Returns null only when both arrays are null;
	 * empty arrays give an empty list.
	 */
	private ArrayList<EntityOption> getEntityOption( URLEntity[] url, MediaEntity[] media){
		ArrayList<MakeTwitterStatus.EntityOption> entitiyList = new ArrayList<EntityOption>();
		if(url != null && media != null){
			int urlNum = 0;
			int mediaNum = 0;
			while(urlNum < url.length && mediaNum < media.length){
				if(url[urlNum].getStart() > media[mediaNum].getStart())
					entitiyList.add(0,new EntityOption(media[mediaNum++]));
				else
					entitiyList.add(0,new EntityOption(url[urlNum++]));
			}
			// Whichever array still has entries after the merge is drained here, again inserting
			// each at the front.
			for(;urlNum < url.length;)
				entitiyList.add(0,new EntityOption(url[urlNum++]));
			for(;mediaNum < media.length;)
				entitiyList.add(0,new EntityOption(media[mediaNum++]));
		}else if(url != null){
			for(int i=0;i<url.length;)
				entitiyList.add(0,new EntityOption(url[i++]));
		}else if(media != null){
			for(int i=0;i<media.length;)
				entitiyList.add(0,new EntityOption(media[i++]));
		}else{
			return null;
		}
		return entitiyList;
	}

	/**
	 * One entity's start/end offsets in the tweet text, plus the expanded URL that replaces that
	 * range.
	 */
	private class EntityOption{
		public int start,end;
		public String url;
		private EntityOption(URLEntity url){
			start=url.getStart();
			end=url.getEnd();
			this.url = url.getExpandedURL();
		}

		private EntityOption(MediaEntity mediaEntity) {
			start=mediaEntity.getStart();
			end = mediaEntity.getEnd();
			url = mediaEntity.getExpandedURL();
		}
	}

}
