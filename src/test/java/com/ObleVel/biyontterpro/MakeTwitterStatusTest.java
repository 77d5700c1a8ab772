/*
 * Builds a twitter4j Status from JSON for carol's retweet of an alice tweet and checks what
 * MakeTwitterStatus makes of it. The text, id, author and via come from the retweeted original,
 * the t.co link is replaced by its expanded URL, and the mention gets one span. carol's id and
 * names go into the retweet fields. FileReadWriteTest reuses retweet().
 */
package com.ObleVel.biyontterpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import twitter4j.Status;
import twitter4j.json.DataObjectFactory;

@RunWith(RobolectricTestRunner.class)
public class MakeTwitterStatusTest {

	/**
	 * The format arguments are the id, screen name, display name and icon file name.
	 */
	static final String USER = "{\"id\":%d,\"screen_name\":\"%s\",\"name\":\"%s\",\"profile_image_url_https\":\"https://img/%s_normal.png\"}";

	/** carol retweets alice's "hi @bob see https://t.co/abc" */
	static Status retweet() throws Exception {
		String original = "{\"id\":100,\"text\":\"hi @bob see https://t.co/abc\",\"source\":\"<a href=\\\"http://x\\\" rel=\\\"nofollow\\\">Biyon</a>\","
				+ "\"created_at\":\"Sat Mar 01 12:00:00 +0000 2014\",\"user\":" + String.format(USER, 1, "alice", "Alice", "alice")
				+ ",\"entities\":{\"user_mentions\":[{\"id\":2,\"screen_name\":\"bob\",\"name\":\"Bob\",\"indices\":[3,7]}],"
				+ "\"urls\":[{\"url\":\"https://t.co/abc\",\"expanded_url\":\"http://example.com/page\",\"display_url\":\"example.com/page\",\"indices\":[12,28]}]}}";
		return DataObjectFactory.createStatus("{\"id\":200,\"text\":\"RT @alice: hi @bob see https://t.co/abc\",\"source\":\"web\","
				+ "\"created_at\":\"Sat Mar 01 12:05:00 +0000 2014\",\"user\":" + String.format(USER, 3, "carol", "Carol", "carol")
				+ ",\"retweeted_status\":" + original + "}");
	}

	@Test
	public void retweetGetsExpandedUrlMentionSpanAndRetweeter() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The third argument, 2L, equals the mentioned user's id 2, and the result is marked as
		// replied.
		TwitterStatus ts = new MakeTwitterStatus(context).GetTwitterStatus(retweet(), context, 2L, false);

		assertEquals("hi @bob see http://example.com/page", ts.getText().toString());
		Spanned text = (Spanned) ts.getText();
		TextAppearanceSpan[] spans = text.getSpans(0, text.length(), TextAppearanceSpan.class);
		assertEquals(1, spans.length);
		// The mention comes before the link, so expanding the URL does not move the span from 3 to
		// 7.
		assertEquals(3, text.getSpanStart(spans[0]));
		assertEquals(7, text.getSpanEnd(spans[0]));
		assertTrue(ts.getIsReplyed());
		// The status id and screen name come from the original tweet (100, alice), while the
		// retweet's own id 200 and carol's id 3 go into the retweet fields.
		assertEquals(100L, ts.getStatusId());
		assertEquals("alice", ts.getScreenName());
		// Via is the link text of the original's source HTML.
		assertEquals("Biyon", ts.getVia());
		assertTrue(ts.getRetweet());
		assertEquals("carol", ts.getRetweetToScreenName());
		assertEquals("Carol", ts.getRetweetToName());
		assertEquals(200L, ts.getRetweetId());
		assertEquals(3L, ts.getRetweetUserId());
	}
}
