/*
 * Builds or refills the list row that shows one tweet status. The constructor reads the display
 * settings once, converting sizes from dip to pixels, and loads one shared typeface into a static
 * field. getView inflates a row and caches its child views in a ViewHolder stored as the view's
 * tag, or takes the holder back from a recycled row. It then fills in the names, text, icons, the
 * retweet or favorite label, thumbnails and colors. Images come from ImageCache or MediaImageCache
 * when cached; otherwise a placeholder is shown and DownloadTask.getImageTask is started with the
 * target view.
 */
package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ObleVel.biyontterpro.Listener.ImageOnClickListener;
import com.ObleVel.biyontterpro.Util.GetMyFont;
import com.ObleVel.biyontterpro.Util.ImageCache;
import com.ObleVel.biyontterpro.Util.MediaImageCache;
import com.ObleVel.biyontterpro.Util.RegexUtil;
import com.ObleVel.biyontterpro.Util.UserColorCache;
import com.ObleVel.biyontterpro.settings.MySettings;

import java.text.SimpleDateFormat;

import twitter4j.MediaEntity;
import twitter4j.URLEntity;

/**
 * TwitterStatus一件分の行Viewを作る
 */
public final class TwitterRowViewMaker {

	/**
	 * Child views looked up once per inflated row, so a recycled row skips findViewById.
	 * thumbLayout stays null when thumbnails were off at inflation time.
	 */
	static public class ViewHolder {
		public ImageView protect;
		public LinearLayout thumbLayout;
		private ImageView imageView;
		private ImageView rtImage;
		private TextView rtScreenName;
		private TextView via;
		private TextView screenName;
		private TextView text;
		private TextView fav;
		private View line2;
	}

	/**
	 * ARGB colors whose alpha byte is 0x29, so these row backgrounds are translucent tints and not
	 * solid fills.
	 */
	static final public int MINE = Color.parseColor("#2900FF00");
	static final public int RETWEET = Color.parseColor("#29FF0000");
	static final public int MYREPLAY = Color.parseColor("#290000FF");
	static final public int REPLAY = Color.parseColor("#2900FFFF");

	private final boolean isHighLight;
	private final boolean isThumbnail;
	private final boolean showRetweetIcon;
	private final boolean showIcon;
	private final boolean showVia;
	private final boolean showName;
	private final boolean isAbsoluteTime;
	private final boolean isWhite;
	private final boolean isUserMentionColor;
	private final boolean isJapanese;
	private final int iconsize;
	private final int rticonsize;
	private final int lavelsize;
	private final int thumbnailSize;
	private final int fontsize;
	private final Activity activity;
	private final LayoutInflater inflater;
	private final TwitterArray twitterArray;

	/**
	 * Static, so one typeface is shared by every maker and row; it is loaded by the first
	 * constructor that finds it null.
	 */
	private static Typeface myTypeface = null;

	/**
	 * @param activity
	 *            画面
	 * @param twitterArray
	 *            必須
	 */
	public TwitterRowViewMaker(Activity activity, TwitterArray twitterArray) {
		// Every setting is copied into a final field here, so a changed preference only shows in
		// rows built by a new maker.
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.twitterArray = twitterArray;
		this.activity = activity;
		this.isThumbnail = MySettings.isImageThumbnail(activity);
		// dip2Px returns a float pixel size, and the cast truncates it to whole pixels.
		this.iconsize = (int) RegexUtil.dip2Px(activity, MySettings.isIconSize(activity));
		this.rticonsize = (int) RegexUtil.dip2Px(activity, MySettings.isRTIconSize(activity));
		this.lavelsize = (int) RegexUtil.dip2Px(activity,
				MySettings.ColorLavelSize(activity));
		this.isHighLight = MySettings.isTweetHighLight(activity);
		// thumbnailSize is read only when thumbnail ImageViews are created, and that happens only
		// when isThumbnail is true, so 0 is never used as a size.
		if (isThumbnail) {
			thumbnailSize = (int) RegexUtil.dip2Px(activity,
					MySettings.isThumbnailSize(activity));
		} else {
			thumbnailSize = 0;
		}

		// Later constructors skip loading while a typeface is held; a null result leaves rows on
		// their default font (see the check in getView).
		if (myTypeface == null) {
			myTypeface = new GetMyFont().getFont(activity);
		}
		this.fontsize = MySettings.isFontSize(activity);
		this.showRetweetIcon = MySettings.isRtweetIcon(activity);
		this.showIcon = MySettings.isIcon(activity);
		this.showVia = MySettings.isVia(activity);
		this.showName = MySettings.isShowName(activity);
		this.isAbsoluteTime = MySettings.isTimeAbsolute(activity);
		this.isWhite = MySettings.isTheme_white(activity);
		this.isUserMentionColor = MySettings.isTweetBackgroundUserMention(activity);
		this.isJapanese = MySettings.isJapanese(activity);
	}

	/**
	 * @return 単独のView 画像があれば遠隔ダウンロード開始
	 */
	public View getView(View convertView, TwitterStatus item) {

		final View ret;
		final ViewHolder holder;

		// A fresh row is inflated and set up once; settings-driven sizes, fonts and visibility are
		// applied here and kept while the row is recycled.
		if (convertView == null) {
			ret = inflater.inflate(R.layout.twitter_row, null);
			holder = new ViewHolder();
			holder.screenName = (TextView) ret.findViewById(R.id.toptext);
			holder.screenName.setTextSize(fontsize);
			holder.text = (TextView) ret.findViewById(R.id.bottomtext);
			holder.text.setTextSize(fontsize);
			holder.imageView = (ImageView) ret.findViewById(R.id.icon);
			// ImageViewにパラメータをセット
			{
				// The icon's existing params object is changed in place before the row is first
				// laid out; the cast requires the icon's parent in the layout to be a
				// LinearLayout.
				final LinearLayout.LayoutParams palams = (LinearLayout.LayoutParams) holder.imageView
						.getLayoutParams();
				palams.height = iconsize;
				palams.width = iconsize;
			}

			holder.fav = (TextView) ret.findViewById(R.id.textView_fav);
			holder.fav.setSingleLine(true);
			holder.fav.setTextSize(fontsize);
			if (isWhite) {
				holder.fav.setTextColor(activity.getResources().getColor(R.color.my_color));
			}
			holder.rtScreenName = (TextView) ret.findViewById(R.id.textView_RT_ScreenName);
			holder.rtScreenName.setTextSize(fontsize);
			holder.rtImage = (ImageView) ret.findViewById(R.id.imageView_RT_icon);
			{
				final LinearLayout.LayoutParams rtpalams = (LinearLayout.LayoutParams) holder.rtImage
						.getLayoutParams();
				rtpalams.height = rticonsize;
				rtpalams.width = rticonsize;
			}
			holder.line2 = ret.findViewById(R.id.textView_Line2);
			// The stripe gets a fixed pixel width of lavelsize and full height; its color is set
			// per user further down.
			holder.line2.setLayoutParams(new LinearLayout.LayoutParams(lavelsize,
					LinearLayout.LayoutParams.FILL_PARENT));
			holder.via = (TextView) ret.findViewById(R.id.textView_via);
			holder.via.setTextSize(fontsize);
			holder.protect = (ImageView) ret.findViewById(R.id.keyAccount);

			// The thumbnail strip is created in code, appended to the tweet body and hidden until
			// a fill finds at least one image.
			if (isThumbnail) {
				holder.thumbLayout = new LinearLayout(activity);
				holder.thumbLayout.setOrientation(LinearLayout.HORIZONTAL);
				final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				holder.thumbLayout.setLayoutParams(params);
				holder.thumbLayout.setVisibility(View.GONE);
				final LinearLayout main = (LinearLayout) ret
						.findViewById(R.id.linearLayout_tweet);
				main.addView(holder.thumbLayout);
			}
			// The custom font goes on these four texts; screenName is switched to bold on every
			// fill below, which replaces it for that field.
			if (myTypeface != null) {
				holder.text.setTypeface(myTypeface);
				holder.screenName.setTypeface(myTypeface);
				holder.rtScreenName.setTypeface(myTypeface);
				holder.via.setTypeface(myTypeface);
			}
			// Hidden once at inflation; since the flags are final per maker, a recycled row keeps
			// this state.
			if (!showVia) {
				holder.via.setVisibility(View.GONE);
			}
			if (!showIcon) {
				holder.imageView.setVisibility(View.GONE);
			}

			// getView reads this tag back when the row is recycled, so a convertView must be a row
			// made by this method or the cast below fails.
			ret.setTag(holder);
		} else {
			ret = convertView;
			holder = (ViewHolder) ret.getTag();
		}
		// A null item returns the row untouched, still showing whatever status it held before.
		if (item != null) {
			holder.screenName.setTypeface(Typeface.DEFAULT_BOLD);
			if (item.getIsProtected()) {
				holder.protect.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the lock icon's space, so the name does not shift between
				// protected and public users.
				holder.protect.setVisibility(View.INVISIBLE);
			}
			if (showName) {
				holder.screenName.setText(String.format("%s @%s", item.getName(),
						item.getScreenName()));
			} else {
				holder.screenName.setText(item.getScreenName());
			}
			holder.text.setText(item.getText());
			if (showVia) {
				final String time;
				if (isAbsoluteTime) {
					// A new formatter per row, using the default locale, giving month/day and
					// 24-hour time with seconds.
					time = new SimpleDateFormat("MM/dd HH:mm:ss").format(item.getDate());
				} else {
					time = ReturnTime.ReturnStrTime(item.getDate());
				}
				holder.via.setText(String
						.format("via %s (%s)", item.getVia(), time));
			}

			if (showIcon) {
				final String imageUrl = item.getProfileImageUrl();
				// On a cache miss the placeholder is shown at once and the download task is handed
				// the ImageView so it can fill it later.
				if (!ImageCache.isImage(imageUrl)) {
					holder.imageView.setImageResource(R.drawable.update_row);
					DownloadTask.getImageTask(activity, imageUrl, holder.imageView,
							holder.screenName, item.getScreenName(), true, false,
							false);
				} else {
					holder.imageView.setImageBitmap(ImageCache.getImage(imageUrl));
				}
			} else {
				// With icons off the view was already set GONE at inflation, so this image is
				// never seen.
				holder.imageView.setImageResource(R.drawable.update);
			}

			// The star and the count are built separately: favorited with count 3 gives "★(3)",
			// not favorited with count 2 gives "(2)", and neither gives an empty field.
			if (item.getFavorite()) {
				holder.fav.setText("★");
			} else {
				holder.fav.setText("");
			}
			if (item.getFavoriteCount() > 0) {
				holder.fav.setText(holder.fav.getText()
						+ String.format("(%d)", item.getFavoriteCount()));
			}

			// Retweet is tested first, so a status that is both shows the retweet label. Counts
			// have one subtracted for the named user: a retweet count of 4 gives "…と3人がRT" or
			// "Retweeted by\n@name Name(3)", while counts of 1 or less show just the name.
			if (item.getRetweet() || item.getIsFavStatus()) {
				// RTまたはFavした人の名前と画像を表示する
				if (isJapanese) {
					if (item.getRetweet()) {
						if (item.getRetweetCount() > 1) {
							holder.rtScreenName.setText(String.format("@%s\n%sと%d人がRT",
									item.getRetweetToScreenName(),
									item.getRetweetToName(), item.getRetweetCount() - 1));
						} else {
							holder.rtScreenName.setText(String.format("@%s\n%sがRT",
									item.getRetweetToScreenName(), item.getRetweetToName()));
						}
					} else {
						if (item.getFavoriteCount() > 1) {
							holder.rtScreenName.setText(String.format("@%s\n%sと%d人がFav",
									item.getRetweetToScreenName(),
									item.getRetweetToName(), item.getFavoriteCount() - 1));
						} else {
							holder.rtScreenName.setText(String.format("@%s\n%sがFav",
									item.getRetweetToScreenName(), item.getRetweetToName()));
						}
					}
				} else {
					if (item.getRetweet()) {
						if (item.getRetweetCount() > 1) {
							holder.rtScreenName.setText(String.format("Retweeted by\n@%s %s(%d)",
									item.getRetweetToScreenName(),
									item.getRetweetToName(), item.getRetweetCount() - 1));
						} else {
							holder.rtScreenName.setText(String.format("Retweeted by\n@%s %s",
									item.getRetweetToScreenName(), item.getRetweetToName()));
						}
					} else {
						if (item.getFavoriteCount() > 1) {
							holder.rtScreenName.setText(String.format("Favorite by\n@%s %s(%d)",
									item.getRetweetToScreenName(),
									item.getRetweetToName(), item.getFavoriteCount() - 1));
						} else {
							holder.rtScreenName.setText(String.format("Favorite by\n@%s %s",
									item.getRetweetToScreenName(), item.getRetweetToName()));
						}
					}
				}
				// The retweeter icon is loaded with the same cache-or-download rule as the main
				// icon, with different flags passed to the task.
				if (showRetweetIcon) {
					if (!ImageCache.isImage(item.getRetweetToProfileImageUrl())) {
						holder.rtImage.setImageResource(R.drawable.update_row);
						DownloadTask.getImageTask(activity, item.getRetweetToProfileImageUrl(),
								holder.rtImage, holder.rtScreenName,
								item.getRetweetToScreenName(), true, true, false);
					} else {
						holder.rtImage.setImageBitmap(ImageCache.getImage(item
								.getRetweetToProfileImageUrl()));
					}
				}
				holder.rtImage.setVisibility(View.VISIBLE);
				holder.rtScreenName.setVisibility(View.VISIBLE);
			} else {
				holder.rtImage.setVisibility(View.GONE);
				holder.rtScreenName.setVisibility(View.GONE);
			}

			// Existing children are reused by index and new ImageViews are appended only past the
			// old child count; imagecount is the number of thumbnails shown so far and the next
			// index to fill.
			if (isThumbnail && holder.thumbLayout != null) {
				final int child = holder.thumbLayout.getChildCount();
				// imagecountつまり、ここで表示するImageViewは子の最大数を上回ってはならない
				// が、保持していて、実際表示するImageViewは少ないことがある
				int imagecount = 0;
				if (item.getMediaEntity() != null) {
					for (MediaEntity media : item.getMediaEntity()) {
						final ImageView mImage;
						if (child > imagecount) {
							mImage = (ImageView) holder.thumbLayout.getChildAt(imagecount);
						} else {
							mImage = new ImageView(activity);
							mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
							final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									thumbnailSize, thumbnailSize);
							mImage.setLayoutParams(params);
							holder.thumbLayout.addView(mImage);
						}
						mImage.setImageResource(R.drawable.update);
						// The cache key is the media URL with ":thumb" appended, so thumbnails are
						// cached apart from the full image.
						final String url = media.getMediaURL() + ":thumb";
						if (!MediaImageCache.isImage(url)) {
							DownloadTask.getImageTask(activity, url, mImage, holder.screenName,
									item.getScreenName(), true, false, true);
						} else {
							final Bitmap image = MediaImageCache.getImage(url);
							// A cache hit with no bitmap skips without advancing imagecount. A view
							// added for it is taken out again; a reused one is reused by the next
							// image or trimmed below.
							if (image == null) {
								if (child <= imagecount) holder.thumbLayout.removeView(mImage);
								continue;
							}
							mImage.setImageBitmap(image);
						}
						mImage.setOnClickListener(new ImageOnClickListener(activity,
								media.getExpandedURL().toString(),
								media.getMediaURL()));
						mImage.setVisibility(View.VISIBLE);
						++imagecount;
					}
				}

				if (item.getURLEntities() != null) {
					for (URLEntity media : item.getURLEntities()) {
						// Links that imageUrlExtractMatchString does not turn into an image URL
						// return null and take no slot.
						final String url = RegexUtil.imageUrlExtractMatchString(media
								.getExpandedURL().toString(), true);
						if (url != null) {
							final ImageView mImage;
							if (child > imagecount) {
								mImage = (ImageView) holder.thumbLayout.getChildAt(imagecount);
							} else {
								mImage = new ImageView(activity);
								mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
								final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
										thumbnailSize, thumbnailSize);
								mImage.setLayoutParams(params);
								holder.thumbLayout.addView(mImage);
							}
							mImage.setImageResource(R.drawable.update);
							if (!MediaImageCache.isImage(url)) {
								DownloadTask.getImageTask(activity, url, mImage, holder.screenName,
										item.getScreenName(), true, false, true);
							} else {
								final Bitmap image = MediaImageCache.getImage(url);
								if (image == null) {
									// Same null-bitmap handling as the media loop: a view added
									// for it is removed, and a reused one is left for the next
									// image or the trim below.
									if (child <= imagecount) holder.thumbLayout.removeView(mImage);
									continue;
								}
								mImage.setImageBitmap(image);
							}
							mImage.setOnClickListener(new ImageOnClickListener(activity, media.getExpandedURL()));
							mImage.setVisibility(View.VISIBLE);
							++imagecount;
						}
					}
				}

				// Leftover children are trimmed from the end down so indices stay valid; indexes 0
				// and 1 are only hidden, kept for reuse. With 4 old children and 1 image, 3 and 2
				// are removed and 1 is hidden. With no images the strip is hidden and no children
				// are touched.
				if (imagecount > 0) {
					// 分析したImageViewの個数とその前に存在するImageView数を比較して、画像の少ないほうは後ろを全削除
					if (child >= imagecount) {
						for (int i = child - 1; i >= imagecount; --i) {
							final ImageView mImage = (ImageView) holder.thumbLayout.getChildAt(i);
							if (i > 1) {
								holder.thumbLayout.removeView(mImage);
							} else {
								// 先頭の2つは残して非表示
								mImage.setVisibility(View.GONE);
							}
						}
					}
					holder.thumbLayout.setVisibility(View.VISIBLE);
				} else {
					holder.thumbLayout.setVisibility(View.GONE);
				}
			}
			// Marks statuses posted by the default account.
			final boolean isMine = item.getUserId() == twitterArray.getDefaultUserId() ? true
					: false;

			// 分岐パターン
			// Mine
			// Retweet
			// Reply
			// UserMention

			// A recycled row first drops the background of the status it showed before.
			ret.setBackgroundColor(Color.TRANSPARENT);
			// Text color and tint follow a fixed priority: own tweet, retweet, replied-to, reply,
			// then other mentions. The last two are only checked when mention coloring is on.
			if (isMine) {
				if (isWhite) {
					holder.screenName.setTextColor(Color.parseColor("#008800"));
				} else {
					holder.screenName.setTextColor(Color.GREEN);
				}
				if (isHighLight) {
					ret.setBackgroundColor(MINE);
				}
			} else if (item.getRetweet()) {
				holder.screenName.setTextColor(Color.RED);
				if (isHighLight) {
					ret.setBackgroundColor(RETWEET);
				}
			} else if (item.getIsReplyed()) {
				holder.screenName.setTextColor(Color.parseColor("#1E90FF"));
				if (isHighLight) {
					ret.setBackgroundColor(MYREPLAY);
				}
			} else if (isUserMentionColor && item.getReplyScreenName() != null) {
				holder.screenName.setTextColor(Color.parseColor("#00BFFF"));
				if (isHighLight) {
					ret.setBackgroundColor(REPLAY);
				}
			} else if (isUserMentionColor && item.getuserMentionEntity() != null
					&& item.getuserMentionEntity().length > 0) {
				holder.screenName.setTextColor(Color.parseColor("#00BFFF"));
				if (isHighLight) {
					ret.setBackgroundColor(REPLAY);
				}
			} else {
				// This branch never tints the background. The others tint it only when
				// highlighting is on.
				holder.screenName.setTextColor(Color.parseColor("#FFA500"));
				ret.setBackgroundColor(Color.TRANSPARENT);
			}

			// The stripe is cleared to transparent when there is no stored color, so a recycled
			// row does not keep the previous user's color.
			if (UserColorCache.isUserColor(item.getUserId())) {
				holder.line2.setBackgroundColor(UserColorCache.getColor(item.getUserId()));
			} else {
				holder.line2.setBackgroundColor(Color.TRANSPARENT);
			}

			// Applied last, so a checked row's tint overrides every tint above; a status id of -1
			// gets a red tint unless it is checked.
			if (item.getIsChecked()) {
				ret.setBackgroundColor(Color.parseColor("#601E90FF"));
			} else if (item.getStatusId() == -1) {
				ret.setBackgroundColor(Color.parseColor("#80FF0000"));
			}

		}
		return ret;

	}
}
