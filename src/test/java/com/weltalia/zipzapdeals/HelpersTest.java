/*
 * Unit tests for the static helpers in Utility and the string and date helpers of one shared
 * Scraper instance. Each test pins edge cases with concrete inputs: out-of-range indexes, null
 * arguments, missing markers and unparseable dates. Tests that change the default time zone or
 * locale restore it in a finally block, so later tests keep the JVM defaults.
 */
package com.weltalia.zipzapdeals;

import static com.weltalia.zipzapdeals.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltalia.zipzapdeals.data.Scraper;
import com.weltalia.zipzapdeals.data.model.Icubeswirecoupons;
import com.weltalia.zipzapdeals.legalimpurity.utility.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystem;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	Scraper scraper = new Scraper();

	@Test
	public void customizedGetCouponGivesABlankCouponOutsideTheList() {
		Icubeswirecoupons first = new Icubeswirecoupons();
		List<Icubeswirecoupons> list = Arrays.asList(first);
		// An index inside the list returns that same element. Index 1 past the end, index -1 and a
		// null list each return a blank coupon whose name_title is empty.
		assertSame(first, Utility.customizedgetcoupon(list, 0));
		assertEquals("", Utility.customizedgetcoupon(list, 1).name_title);
		assertEquals("", Utility.customizedgetcoupon(list, -1).name_title);
		assertEquals("", Utility.customizedgetcoupon(null, 0).name_title);
	}

	@Test
	public void customizedSetTextKeepsTheTextForNull() {
		TextView view = new TextView(Robolectric.buildActivity(Activity.class).get());
		Utility.customizedsetText(view, "Deal");
		// A null text leaves the earlier text in place, and a null view is ignored without an
		// exception.
		Utility.customizedsetText(view, null);
		Utility.customizedsetText(null, "ignored");
		assertEquals("Deal", view.getText().toString());
	}

	@Test
	public void convertDateIsRelativeOrFallsBackToTheDatePart() {
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		// ShadowSystem's clock is the one the helper sees under Robolectric. Subtracting 3 ×
		// 3600000 ms gives a UTC stamp that is exactly three hours old.
		String threeHoursAgo = utc.format(new Date(ShadowSystem.currentTimeMillis() - 3 * 3600000L));
		TimeZone zone = TimeZone.getDefault();
		// The result must not depend on the local zone, so a non-UTC default is set and then
		// restored.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		try {
			assertEquals("3 hours ago", Utility.convertDate(threeHoursAgo));
		} finally {
			TimeZone.setDefault(zone);
		}
		// An unparseable stamp falls back to the text before the 'T'; null gives an empty string.
		assertEquals("2015-03-02", Utility.convertDate("2015-03-02Tnoon"));
		assertEquals("", Utility.convertDate(null));
	}

	@Test
	public void loadImageLoadsAUrlAndLeavesTheViewWithout() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ImageView untouched = new ImageView(activity);
		// An empty or null URL must leave the view without a drawable, while a real URL sets one
		// asynchronously.
		Utility.LoadImage(activity, "", untouched);
		Utility.LoadImage(activity, null, untouched);
		ImageView loaded = new ImageView(activity);
		Utility.LoadImage(activity, "http://127.0.0.1:1337/img/campaign.png", loaded);
		waitFor(() -> loaded.getDrawable() != null);
		assertNull(untouched.getDrawable());
	}

	@Test
	public void searchForFindsTheTextBetweenMarkers() {
		String html = "<b>one</b> mark <b>two</b>";
		assertEquals("one", scraper.SearchFor(html, "<b>", "</b>"));
		// A missing start marker, or a start marker with no end marker after it, gives an empty
		// string.
		assertEquals("", scraper.SearchFor(html, "<i>", "</i>"));
		assertEquals("", scraper.SearchFor("<b>open", "<b>", "</b>"));
		assertEquals("two", scraper.SearchFor_AfterThat(html, "<b>", "</b>", "mark"));
		// When the anchor text is absent, the search starts from the beginning and finds the first
		// pair.
		assertEquals("one", scraper.SearchFor_AfterThat(html, "<b>", "</b>", "absent"));
		// Starting from position 1 skips the opening marker at index 0, so the second pair is
		// found.
		assertEquals("two", scraper.SearchFor_AfterPos(html, "<b>", "</b>", 1));
		assertEquals("two", scraper.SearchFor_FromEnd(html, "<b>", "</b>"));
		assertEquals("one", scraper.SearchFor_FromEnd_BeforeThat(html, "<b>", "</b>", "mark"));
		// This variant returns "none", not an empty string, when no pair precedes the anchor.
		assertEquals("none", scraper.SearchFor_FromEnd_BeforeThat(html, "<i>", "</i>", "mark"));
		assertEquals("one", scraper.SearchFor_FromEnd_BeforeThat("<b>one</b>mark", "<b>", "</b>", "mark"));
		// Without the anchor, the whole string is searched from the end.
		assertEquals("one", scraper.SearchFor_FromEnd_BeforeThat("<b>one</b>", "<b>", "</b>", "absent"));
	}

	@Test
	public void countOccurenceCountsEveryMatchFromTheStart() {
		assertEquals(2, scraper.Count_Occurence_Of("aXa", "a"));
		assertEquals(0, scraper.Count_Occurence_Of("XXX", "a"));
	}

	@Test
	public void dateConversionsFollowTheirPatterns() {
		// The input is read day first, so 02/03 means the second of March in both conversions.
		assertEquals("Mar 02, 2015 (Monday)", scraper.Format_Date("02/03/2015"));
		assertEquals("2015/03/02", scraper.Format_Date_Reverse("02/03/2015"));
		String monday = "Monday, March 02, 2015 10:15:30 PM";
		// The 12-hour time with PM, 10:15:30, becomes 22:15 in 24-hour form.
		assertEquals("(Mon) Mar 02, 22:15", scraper.FromAmityToMine(monday));
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.FRANCE);
		try {
			// English day and month names must still parse under a French default locale. Two
			// timestamps one day apart differ by 86400000 ms.
			assertEquals(86400000L, scraper.FromAmityToTIME("Tuesday, March 03, 2015 10:15:30 PM") - scraper.FromAmityToTIME(monday));
		} finally {
			Locale.setDefault(locale);
		}
		// Text that does not match the pattern yields 0.
		assertEquals(0, scraper.FromAmityToTIME("yesterday"));
		// An offset of -1 moves back to the previous day, while +1 leaves the day unchanged, as
		// these two assertions fix.
		assertEquals("01/03/2015", scraper.LSUpdateToFormatDate(monday, -1));
		assertEquals("02/03/2015", scraper.LSUpdateToFormatDate(monday, 1));
		Date now = new Date();
		// Moving back two days subtracts exactly 2 × 86400000 = 172800000 ms.
		assertEquals(now.getTime() - 172800000L, scraper.IncOrDecDateByI(now, -2).getTime());
	}

	@Test
	public void lsuIsTodayComparesTheCalendarDay() {
		// The same pattern as the timestamps parsed above, so only the calendar day decides the
		// result.
		SimpleDateFormat lsu = new SimpleDateFormat("EEEE, MMMM dd, yyyy hh:mm:ss a");
		assertTrue(scraper.LSUisToday(lsu.format(new Date())));
		assertFalse(scraper.LSUisToday(lsu.format(scraper.IncOrDecDateByI(new Date(), -1))));
	}
}
