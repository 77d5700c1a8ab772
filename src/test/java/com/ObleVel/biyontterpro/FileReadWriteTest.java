/*
 * Writes a page of TwitterStatus objects to a file with FileReadWrite and reads it back. The page
 * holds the status built from the retweet fixture and two empty ones. The test checks that the
 * first entry comes back equal, with its mention span, span colour, URL entity, mention entity and
 * retweeter id intact.
 */
package com.ObleVel.biyontterpro;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;

import com.ObleVel.biyontterpro.Util.FileReadWrite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FileReadWriteTest {

	@Test
	public void savedPageComesBackWithSpansAndEntities() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ArrayList<TwitterStatus> page = new ArrayList<TwitterStatus>();
		page.add(new MakeTwitterStatus(context).GetTwitterStatus(MakeTwitterStatusTest.retweet(), context, -1L, false));
		page.add(new TwitterStatus());
		page.add(new TwitterStatus());
		// The read-back size of 2 shows that, with the last argument 2, only the first two of the
		// three entries are kept.
		new FileReadWrite(context).writeSerializeData("HistorySaveData.dat", page, 2);

		ArrayList<TwitterStatus> read = new FileReadWrite(context).readSerializeData("HistorySaveData.dat");
		assertEquals(2, read.size());
		TwitterStatus ts = read.get(0);
		assertEquals(page.get(0), ts);
		assertEquals("hi @bob see http://example.com/page", ts.getText().toString());
		Spanned text = (Spanned) ts.getText();
		TextAppearanceSpan span = text.getSpans(0, text.length(), TextAppearanceSpan.class)[0];
		// The span covers "@bob", characters 3 to 7, the range MakeTwitterStatus gave it before
		// writing.
		assertEquals(3, text.getSpanStart(span));
		assertEquals(7, text.getSpanEnd(span));
		// The colour is compared with the span of the object that was written, so span styling
		// must survive the file.
		assertEquals(((TextAppearanceSpan) ((Spanned) page.get(0).getText()).getSpans(0, 7, TextAppearanceSpan.class)[0])
				.getTextColor().getDefaultColor(), span.getTextColor().getDefaultColor());
		assertEquals("http://example.com/page", ts.getURLEntities()[0].getExpandedURL());
		assertEquals("bob", ts.getuserMentionEntity()[0].getScreenName());
		assertEquals(3L, ts.getRetweetUserId());
	}
}
