/*
 * Robolectric tests of the coupon screens: the list in its WhoCalled modes, with paging, spinner
 * filters and menu, the single-coupon screen with its buy dialog and visit count, and
 * SearchActivity_coupons. As in the college tests, lists open through open, which destroys the
 * previous one. open and select wait until a new adapter is set and the static prev_skip equals
 * skip. server reads the backend directly so the app's ordering can be checked against stored
 * values. The @After hook waits for background tasks and puts both page sizes back to 20.
 */
package com.weltalia.zipzapdeals;

import static com.weltalia.zipzapdeals.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.weltalia.zipzapdeals.data.Adapter_Coupon;
import com.weltalia.zipzapdeals.data.model.Icubeswirecoupons;
import com.weltalia.zipzapdeals.legalimpurity.utility.Utility;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CouponsTest {

	/**
	 * Tasks are settled before the limits are reset, so no fetch still running can page with this
	 * test's small limit.
	 */
	@After
	public void settleAndRestorePageSize() {
		Backend.settle();
		opened = null;
		ListCouponActivity.limit = 20;
		SearchActivity_coupons.limit = 20;
	}

	/**
	 * The list last built by open; the next open destroys it, so only one list pages on the shared
	 * static offsets.
	 */
	static ActivityController<ListCouponActivity> opened;

	static ListCouponActivity open(int whoCalled) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ListCouponActivity.class).putExtra("WhoCalled", whoCalled);
		if (opened != null) {
			// the user leaves the last list, which would otherwise go on paging with the shared offsets
			opened.pause().stop().destroy();
		}
		opened = Robolectric.buildActivity(ListCouponActivity.class, i).setup();
		ListCouponActivity list = opened.get();
		waitFor(() -> list.ADAPTER_C != null && ListCouponActivity.prev_skip == ListCouponActivity.skip);
		return list;
	}

	static List<String> titles(List<Icubeswirecoupons> data) {
		List<String> titles = new ArrayList<String>();
		for (Icubeswirecoupons coupon : data) {
			titles.add(coupon.name_title);
		}
		return titles;
	}

	/**
	 * Picks an entry without animation and returns the adapter once a different one is set and no
	 * page is counted pending; if no new adapter arrives, waitFor fails after 20 s.
	 */
	static Adapter_Coupon select(ListCouponActivity list, int position) {
		Adapter_Coupon before = list.ADAPTER_C;
		list.spinner1.setSelection(position, false);
		waitFor(() -> list.ADAPTER_C != before && ListCouponActivity.prev_skip == ListCouponActivity.skip);
		return list.ADAPTER_C;
	}

	/** Server values of a field for every coupon, by object id. */
	static Map<String, Object> server(String field) throws Exception {
		JSONArray rows = Backend.call("GET", "classes/Icubeswirecoupons?limit=100", null).getJSONArray("results");
		Map<String, Object> values = new HashMap<String, Object>();
		for (int i = 0; i < rows.length(); i++) {
			// get keeps the JSON type: createdAt is then read as a String and Count as an Integer
			// by the test below.
			values.put(rows.getJSONObject(i).getString("objectId"), rows.getJSONObject(i).get(field));
		}
		return values;
	}

	@Test
	public void allCouponsListsTitledRowsAndOpensTheTappedOne() {
		// Mode 0 must list all four titled coupons without the one titled none, and keep the top
		// view gone.
		ListCouponActivity list = open(0);
		List<String> titles = titles(list.ADAPTER_C.data);
		assertEquals(4, titles.size());
		assertTrue(titles.contains("Flat 40% off on shirts"));
		assertFalse(titles.contains("none"));
		assertEquals(View.GONE, list.findViewById(R.id.top).getVisibility());
		// Rows are laid out only after the looper runs, so the test waits for a first child before
		// comparing its title with data[0].
		waitFor(() -> list.lstData.getChildCount() > 0);
		assertEquals(titles.get(0), ((TextView) list.lstData.getChildAt(0).findViewById(R.id.title)).getText().toString());

		shadowOf(list.lstData).performItemClick(1);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(OneCouponActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(list.ADAPTER_C.data.get(1).ParseObjectID, next.getStringExtra("OBJECT_ID"));
	}

	@Test
	public void hotIsNewestFirstAndTrendingHighestCountFirst() throws Exception {
		// ISO timestamps in one format sort as text in time order, so each hot coupon's createdAt
		// must compare greater than or equal to the next one's.
		Map<String, Object> created = server("createdAt");
		List<Icubeswirecoupons> hot = open(3).ADAPTER_C.data;
		for (int i = 1; i < hot.size(); i++) {
			assertTrue(((String) created.get(hot.get(i - 1).ParseObjectID)).compareTo((String) created.get(hot.get(i).ParseObjectID)) >= 0);
		}
		Map<String, Object> count = server("Count");
		// Trending must show all four coupons, each with a Count at least that of the one after
		// it.
		List<Icubeswirecoupons> trending = open(4).ADAPTER_C.data;
		assertEquals(4, trending.size());
		for (int i = 1; i < trending.size(); i++) {
			assertTrue((Integer) count.get(trending.get(i - 1).ParseObjectID) >= (Integer) count.get(trending.get(i).ParseObjectID));
		}
	}

	@Test
	public void reachingTheEndAppendsTheNextPage() {
		// With two per page, the four coupons need two fetches; the same adapter must end with
		// four distinct titles, so no page was appended twice.
		ListCouponActivity.limit = 2;
		ListCouponActivity list = open(0);
		Adapter_Coupon first = list.ADAPTER_C;
		waitFor(() -> list.ADAPTER_C.data.size() == 4);
		assertSame(first, list.ADAPTER_C);
		assertEquals(4, new java.util.HashSet<String>(titles(list.ADAPTER_C.data)).size());
	}

	@Test
	public void spinnerListsSortedEntriesAndFiltersByThePickedOne() {
		// Each row holds a mode, the spinner entries it must show (prompt, then names sorted), a
		// position to pick and the sorted titles that choice must leave.
		Object[][] modes = {
				{1, Arrays.asList("Tap here for CATEGORY", "Books", "Electronics", "Fashion", "Food", "Travel"), 4, Arrays.asList("Free dessert with every meal")},
				{2, Arrays.asList("Tap here for STORE", "FoodHub", "ShopKart", "TravelGo"), 2, Arrays.asList("Flat 40% off on shirts", "Rs 500 off on headphones")},
				{5, Arrays.asList("Tap here for UNIVERSITY", "Amity University", "IIT Delhi"), 2, Arrays.asList("Flat 40% off on shirts")}};
		for (Object[] mode : modes) {
			ListCouponActivity list = open((Integer) mode[0]);
			SpinnerAdapter entries = list.spinner1.getAdapter();
			List<Object> shown = new ArrayList<Object>();
			for (int i = 0; i < entries.getCount(); i++) {
				shown.add(entries.getItem(i));
			}
			assertEquals(mode[1], shown);
			List<String> filtered = titles(select(list, (Integer) mode[2]).data);
			java.util.Collections.sort(filtered);
			assertEquals(mode[3], filtered);
			// Picking position 0, the prompt, must bring back all four coupons.
			assertEquals(4, select(list, 0).data.size());
		}
	}

	@Test
	public void aPageOfAnEarlierStoreIsDroppedAndEachPageFetchedOnce() {
		// One coupon per page makes a store with several coupons need further fetches; one of them
		// is held, a fling asks for more, and another store is picked before release.
		ListCouponActivity.limit = 1;
		ListCouponActivity list = open(2);
		// Hold is armed after open, so it catches a fetch of the store picked next and not of the
		// first list.
		Backend.hold("1 < 2?");
		list.spinner1.setSelection(2, false);
		waitFor(() -> Backend.held.getCount() == 0);
		Backend.flingToEnd(list.lstData);
		Adapter_Coupon shopKart = list.ADAPTER_C;
		list.spinner1.setSelection(3, false);
		waitFor(() -> list.ADAPTER_C != shopKart);
		Backend.release();
		Backend.settle();
		// Only the later store's single coupon may remain, and no fetch may be logged twice under
		// SUM=.
		assertEquals(Arrays.asList("20% off domestic flights"), titles(list.ADAPTER_C.data));
		Backend.assertEachFetchedOnce("SUM=");
	}

	@Test
	public void emptyListShowsTheEmptyTextOnlineAndAToastOffline() {
		// The first category has no coupons, so online it must show tv_empty; offline, switching
		// away and back must give the connect toast instead.
		ListCouponActivity list = open(1);
		assertTrue(select(list, 1).data.isEmpty());
		assertEquals(View.VISIBLE, list.tv_empty.getVisibility());
		Backend.offline();
		// Entry 0 is picked first because selecting the current entry again fires no selection.
		select(list, 0);
		select(list, 1);
		assertEquals("Please connect to the Internet!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void menuRefreshesSearchesAndGoesUpOnlyOnline() {
		ListCouponActivity list = open(0);
		Adapter_Coupon before = list.ADAPTER_C;
		assertTrue(shadowOf(list).clickMenuItem(R.id.action_refresh));
		waitFor(() -> list.ADAPTER_C != before);
		assertTrue(list.OnlyNet);
		assertTrue(shadowOf(list).clickMenuItem(R.id.action_search));
		assertEquals(SearchActivity_coupons.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		Backend.offline();
		assertFalse(shadowOf(list).clickMenuItem(R.id.action_search));
		assertFalse(shadowOf(list).clickMenuItem(R.id.action_refresh));
		assertEquals("Please connect to the Internet!", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(list).getNextStartedActivity());
		// Home must finish the list even offline.
		shadowOf(list).clickMenuItem(android.R.id.home);
		assertTrue(list.isFinishing());
	}

	/**
	 * Finds the coupon's object id by title, opens its screen, waits until that title shows, taps
	 * Buy and returns the latest dialog.
	 */
	static AlertDialog buyDialog(String title) throws Exception {
		JSONObject coupon = Backend.find("Icubeswirecoupons", "{\"Title\":\"" + title + "\"}");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), OneCouponActivity.class).putExtra("OBJECT_ID", coupon.getString("objectId"));
		OneCouponActivity one = Robolectric.buildActivity(OneCouponActivity.class, i).setup().get();
		waitFor(() -> title.equals(((TextView) one.findViewById(R.id.coupon_title)).getText().toString()));
		one.findViewById(R.id.goBuy).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void couponDetailCountsTheVisitAndBuyOpensTheStorePage() throws Exception {
		JSONObject coupon = Backend.find("Icubeswirecoupons", "{\"Title\":\"Flat 40% off on shirts\"}");
		AlertDialog dialog = buyDialog("Flat 40% off on shirts");
		assertTrue(shadowOf(dialog).getMessage().toString().contains("Tap the COUPON CODE"));
		// The visit count rises on the server in the background, so the test polls until Count is
		// one above the value read before the screen opened.
		waitFor(() -> {
			try {
				return Backend.find("Icubeswirecoupons", "{\"objectId\":\"" + coupon.getString("objectId") + "\"}").getInt("Count") == coupon.getInt("Count") + 1;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button must open WebViewActivity with the landing page, code, campaign,
		// picture URL and object id.
		Intent web = Backend.nextStarted();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(coupon.getString("landingPage"), web.getStringExtra("URL"));
		assertEquals("SHIRT40", web.getStringExtra("COUPONCODE"));
		assertEquals("ShopKart", web.getStringExtra("CAMPAIGN"));
		assertEquals("http://127.0.0.1:1337/img/campaign.png", web.getStringExtra("IMG_URL"));
		assertEquals(coupon.getString("objectId"), web.getStringExtra("OBJECT_ID"));

		// A second seeded coupon must get the already-activated message instead of the
		// instructions.
		assertTrue(shadowOf(buyDialog("Rs 500 off on headphones")).getMessage().toString().contains("already activated"));
	}

	@Test
	public void couponDetailShowsItsFields() throws Exception {
		JSONObject coupon = Backend.find("Icubeswirecoupons", "{\"Title\":\"Flat 40% off on shirts\"}");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), OneCouponActivity.class).putExtra("OBJECT_ID", coupon.getString("objectId"));
		OneCouponActivity one = Robolectric.buildActivity(OneCouponActivity.class, i).setup().get();
		// The campaign picture loads asynchronously, so a drawable appearing marks the screen as
		// filled.
		waitFor(() -> ((ImageView) one.findViewById(R.id.img_campaign)).getDrawable() != null);
		assertEquals("Valid on all branded shirts.", ((TextView) one.findViewById(R.id.coupon_desc)).getText().toString());
		assertEquals("ShopKart", ((TextView) one.findViewById(R.id.coupon_campaign)).getText().toString());
		// The expected expiry is built with the same Utility.convertDate, so the check does not
		// depend on the device's date format.
		assertEquals(Utility.convertDate("2027-03-01T10:00:00.000Z"), ((TextView) one.findViewById(R.id.coupon_expiry)).getText().toString());

		// An unknown id must end with the screen finishing.
		Intent gone = new Intent(RuntimeEnvironment.getApplication(), OneCouponActivity.class).putExtra("OBJECT_ID", "noSuchCoupon");
		OneCouponActivity missing = Robolectric.buildActivity(OneCouponActivity.class, gone).setup().get();
		waitFor(missing::isFinishing);
	}

	@Test
	public void searchFindsAWordInAnyCaseWithPaging() {
		SearchActivity_coupons search = Robolectric.buildActivity(SearchActivity_coupons.class).setup().get();
		TextView box = (TextView) search.findViewById(R.id.searchbox);
		View button = search.findViewById(R.id.searchbutton);

		// Spaces alone count as nothing typed: a toast asks for text, yet an adapter is still set
		// for the wait to see.
		box.setText("  ");
		button.performClick();
		waitFor(() -> search.ADAPTER_C != null);
		assertEquals("Please type what you wish to search!", ShadowToast.getTextOfLatestToast());

		Adapter_Coupon blank = search.ADAPTER_C;
		box.setText("FOODHUB");
		button.performClick();
		waitFor(() -> search.ADAPTER_C != blank && SearchActivity_coupons.prev_skip == SearchActivity_coupons.skip);
		assertEquals(Arrays.asList("Free dessert with every meal"), titles(search.ADAPTER_C.data));

		Adapter_Coupon foodhub = search.ADAPTER_C;
		// Three coupons contain the word, so a limit of 1 makes three fetches appended to one
		// adapter.
		SearchActivity_coupons.limit = 1;
		box.setText("OFF");
		button.performClick();
		waitFor(() -> search.ADAPTER_C != foodhub && search.ADAPTER_C.data.size() == 3 && SearchActivity_coupons.prev_skip == SearchActivity_coupons.skip);

		// Row 2 comes from the third page; its object id checks that the pages kept rows and ids
		// aligned.
		shadowOf(search.lstData).performItemClick(2);
		Intent next = shadowOf(search).getNextStartedActivity();
		assertEquals(OneCouponActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(search.ADAPTER_C.data.get(2).ParseObjectID, next.getStringExtra("OBJECT_ID"));

		Adapter_Coupon off = search.ADAPTER_C;
		// A search with no match must show tv_empty.
		box.setText("nothing like this");
		button.performClick();
		waitFor(() -> search.ADAPTER_C != off);
		assertEquals(View.VISIBLE, search.tv_empty.getVisibility());
	}

	/**
	 * Builds a fresh search screen, types the text and taps search without waiting for the result.
	 */
	static SearchActivity_coupons search(String text) {
		SearchActivity_coupons search = Robolectric.buildActivity(SearchActivity_coupons.class).setup().get();
		((TextView) search.findViewById(R.id.searchbox)).setText(text);
		search.findViewById(R.id.searchbutton).performClick();
		return search;
	}

	@Test
	public void aPageOfAnEarlierSearchIsDroppedAndEachPageFetchedOnce() {
		SearchActivity_coupons.limit = 1;
		// The held fetch is the one logging this text; a new search is made before release, so its
		// late page must not join the new results.
		Backend.hold("Then Return Empty: 1 < 3?");
		SearchActivity_coupons search = search("OFF");
		waitFor(() -> Backend.held.getCount() == 0);
		Backend.flingToEnd(search.lstData);
		Adapter_Coupon off = search.ADAPTER_C;
		((TextView) search.findViewById(R.id.searchbox)).setText("FLIGHTS");
		search.findViewById(R.id.searchbutton).performClick();
		waitFor(() -> search.ADAPTER_C != off);
		Backend.release();
		Backend.settle();
		assertEquals(Arrays.asList("20% off domestic flights"), titles(search.ADAPTER_C.data));
		Backend.assertEachFetchedOnce("Spill Out? Then Return Empty");
	}

	@Test
	public void laterSearchPagesComeFromTheServerToo() throws Exception {
		SearchActivity_coupons.limit = 1;
		SearchActivity_coupons search = search("OFF");
		waitFor(() -> search.ADAPTER_C != null && search.ADAPTER_C.data.size() == 3 && SearchActivity_coupons.prev_skip == SearchActivity_coupons.skip);
		Icubeswirecoupons second = search.ADAPTER_C.data.get(1);
		String renamed = second.name_title + " today";
		Backend.call("PUT", "classes/Icubeswirecoupons/" + second.ParseObjectID, "{\"Title\":\"" + renamed + "\"}");
		try {
			Adapter_Coupon before = search.ADAPTER_C;
			search.findViewById(R.id.searchbutton).performClick();
			waitFor(() -> search.ADAPTER_C != before && search.ADAPTER_C.data.size() == 3 && SearchActivity_coupons.prev_skip == SearchActivity_coupons.skip);
			assertTrue(titles(search.ADAPTER_C.data).contains(renamed));
		} finally {
			// Puts the title back even when the check fails, so later tests see the seeded title.
			Backend.call("PUT", "classes/Icubeswirecoupons/" + second.ParseObjectID, "{\"Title\":\"" + second.name_title + "\"}");
		}
	}
}
