/*
 * Robolectric tests of the college-deal screens against the backend at Backend.URL: the university
 * picker, the merchant-filtered and paged list with its menu,
 * SearchActivity_college_AmityUniversity, and the single-deal screen with its code request. Lists
 * are opened through open, which first destroys the list it opened before. It then waits until
 * ADAPTER_C is set and the activity's static prev_skip equals skip. Page sizes are static fields
 * on the activities, so each test that shrinks one relies on the @After hook to set it back to 20.
 */
package com.weltalia.zipzapdeals;

import static com.weltalia.zipzapdeals.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.weltalia.zipzapdeals.data.Adapter_CollegeDeals;
import com.weltalia.zipzapdeals.data.model.CollegeDeals;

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
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CollegeDealsTest {

	/**
	 * Settling first keeps a late background task of this test from writing the static offsets or
	 * adapters that the next test reads; clearing opened stops the next open from destroying an
	 * activity of a finished test.
	 */
	@After
	public void settleAndRestorePageSize() {
		Backend.settle();
		opened = null;
		ListCollegeDealsActivity.limit = 20;
		SearchActivity_college_AmityUniversity.limit = 20;
	}

	/**
	 * The last list built by open, kept so that the next open can take it through pause, stop and
	 * destroy before building another.
	 */
	static ActivityController<ListCollegeDealsActivity> opened;

	static ListCollegeDealsActivity open(String university) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ListCollegeDealsActivity.class).putExtra("WhoCalled", university);
		if (opened != null) {
			// the user leaves the last list, which would otherwise go on paging with the shared offsets
			opened.pause().stop().destroy();
		}
		opened = Robolectric.buildActivity(ListCollegeDealsActivity.class, i).setup();
		ListCollegeDealsActivity list = opened.get();
		// Checking ADAPTER_C alone could return while a page is still pending; the test also waits
		// for the two static offsets to agree.
		waitFor(() -> list.ADAPTER_C != null && ListCollegeDealsActivity.prev_skip == ListCollegeDealsActivity.skip);
		return list;
	}

	static List<String> titles(List<CollegeDeals> data) {
		List<String> titles = new ArrayList<String>();
		for (CollegeDeals deal : data) {
			titles.add(deal.name_title);
		}
		return titles;
	}

	/**
	 * Each of the six buttons, in order, must start ListCollegeDealsActivity with the matching
	 * entry of names as the WhoCalled string.
	 */
	@Test
	public void eachUniversityButtonOpensItsDeals() {
		CollegeSelectActivity select = Robolectric.buildActivity(CollegeSelectActivity.class).setup().get();
		int[] buttons = {R.id.go, R.id.go2, R.id.go3, R.id.go4, R.id.go5, R.id.go6};
		String[] names = {"Amity University", "Galgotia University", "Sharda University", "IIT Delhi", "DU - South Campus", "DU - North Campus"};
		for (int i = 0; i < buttons.length; i++) {
			select.findViewById(buttons[i]).performClick();
			Intent next = shadowOf(select).getNextStartedActivity();
			assertEquals(ListCollegeDealsActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(names[i], next.getStringExtra("WhoCalled"));
		}
	}

	@Test
	public void listShowsTheUniversitysDealsByPriorityFilteredByMerchant() {
		ListCollegeDealsActivity list = open("Amity University");
		assertEquals("Amity University Deals", list.getSupportActionBar().getTitle());
		// Entry 0 is the prompt and the rest are the merchants, three entries in all for the
		// seeded deals; the unfiltered rows come in priority order.
		SpinnerAdapter entries = list.spinner1.getAdapter();
		assertEquals(Arrays.asList("Tap here for STORE", "Book Nook", "Cafe Mocha"),
				Arrays.asList(entries.getItem(0), entries.getItem(1), entries.getItem(2)));
		assertEquals(3, entries.getCount());
		assertEquals(Arrays.asList("Buy one coffee get one free", "10% off on textbooks"), titles(list.ADAPTER_C.data));

		Adapter_CollegeDeals all = list.ADAPTER_C;
		// Animate is false; a new adapter object replacing the old one is the sign that the
		// filtered rows arrived.
		list.spinner1.setSelection(1, false);
		waitFor(() -> list.ADAPTER_C != all);
		assertEquals(Arrays.asList("10% off on textbooks"), titles(list.ADAPTER_C.data));

		// Tapping row 0 must open the detail screen with that row's object id in OBJECT_ID.
		shadowOf(list.lstData).performItemClick(0);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(OneCollegeDealActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(list.ADAPTER_C.data.get(0).ParseObjectID, next.getStringExtra("OBJECT_ID"));
	}

	@Test
	public void reachingTheEndAppendsTheNextPageAndNoDealsShowTheEmptyText() {
		// With one deal per page, the two seeded deals need two fetches, and the second must be
		// appended to the same adapter object rather than replace it.
		ListCollegeDealsActivity.limit = 1;
		ListCollegeDealsActivity list = open("Amity University");
		Adapter_CollegeDeals first = list.ADAPTER_C;
		waitFor(() -> list.ADAPTER_C.data.size() == 2);
		assertSame(first, list.ADAPTER_C);

		// Opening another university destroys the first list; a university with no deals must
		// leave data empty and show tv_empty.
		ListCollegeDealsActivity none = open("Sharda University");
		assertTrue(none.ADAPTER_C.data.isEmpty());
		assertEquals(View.VISIBLE, none.tv_empty.getVisibility());
	}

	@Test
	public void aPageOfAnEarlierStoreIsDroppedAndEachPageFetchedOnce() {
		// The fetch that logs this text is held, a fling asks for one more page, and another
		// merchant is picked before release. The late page must then be dropped from the new list,
		// and no page may be logged twice.
		ListCollegeDealsActivity.limit = 1;
		Backend.hold("Then Return Empty: 1 < 3?");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ListCollegeDealsActivity.class).putExtra("WhoCalled", "Amity University");
		ListCollegeDealsActivity list = Robolectric.buildActivity(ListCollegeDealsActivity.class, i).setup().get();
		// A held count of zero means the background fetch is now blocked inside its log call.
		waitFor(() -> Backend.held.getCount() == 0);
		Backend.flingToEnd(list.lstData);
		Adapter_CollegeDeals all = list.ADAPTER_C;
		list.spinner1.setSelection(2, false);
		waitFor(() -> list.ADAPTER_C != all);
		// Release comes only after the new merchant's adapter is in place, so the held page
		// returns too late.
		Backend.release();
		Backend.settle();
		assertEquals(Arrays.asList("Buy one coffee get one free"), titles(list.ADAPTER_C.data));
		// Each message under this tag must be distinct, so a page fetched twice fails here.
		Backend.assertEachFetchedOnce("Spill Out? Then Return Empty");
	}

	@Test
	public void menuRefreshesAndSearchesOnlyOnline() {
		// Refresh must replace the adapter and leave OnlyNet true; search must start the Amity
		// search screen.
		ListCollegeDealsActivity list = open("Amity University");
		Adapter_CollegeDeals before = list.ADAPTER_C;
		assertTrue(shadowOf(list).clickMenuItem(R.id.action_refresh));
		waitFor(() -> list.ADAPTER_C != before);
		assertTrue(list.OnlyNet);
		assertTrue(shadowOf(list).clickMenuItem(R.id.action_search));
		assertEquals(SearchActivity_college_AmityUniversity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		// With no active network, both items must return false, a toast must ask for a connection
		// and no screen may start.
		Backend.offline();
		assertFalse(shadowOf(list).clickMenuItem(R.id.action_search));
		assertFalse(shadowOf(list).clickMenuItem(R.id.action_refresh));
		assertEquals("Please connect to the Internet!", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void searchFindsAWordInAnyCaseWithPaging() {
		// An empty box gives a toast but still sets an adapter, which is what the wait uses to see
		// that the click was handled.
		SearchActivity_college_AmityUniversity search = Robolectric.buildActivity(SearchActivity_college_AmityUniversity.class).setup().get();
		TextView box = (TextView) search.findViewById(R.id.searchbox);
		View button = search.findViewById(R.id.searchbutton);

		button.performClick();
		waitFor(() -> search.ADAPTER_C != null);
		assertEquals("Please type what you wish to search!", ShadowToast.getTextOfLatestToast());

		Adapter_CollegeDeals blank = search.ADAPTER_C;
		// Upper-case text must find the deal whose words are in other case, so matching ignores
		// case.
		box.setText("MOCHA");
		button.performClick();
		waitFor(() -> search.ADAPTER_C != blank && SearchActivity_college_AmityUniversity.prev_skip == SearchActivity_college_AmityUniversity.skip);
		assertEquals(Arrays.asList("Buy one coffee get one free"), titles(search.ADAPTER_C.data));

		Adapter_CollegeDeals mocha = search.ADAPTER_C;
		// The limit is read when the next search starts, so setting it here makes the two matches
		// for this word arrive in two pages.
		SearchActivity_college_AmityUniversity.limit = 1;
		box.setText("WEEK");
		button.performClick();
		waitFor(() -> search.ADAPTER_C != mocha && search.ADAPTER_C.data.size() == 2 && SearchActivity_college_AmityUniversity.prev_skip == SearchActivity_college_AmityUniversity.skip);
		// Clicking the second, appended row checks that it maps to its own object id.
		shadowOf(search.lstData).performItemClick(1);
		Intent next = shadowOf(search).getNextStartedActivity();
		assertEquals(OneCollegeDealActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(search.ADAPTER_C.data.get(1).ParseObjectID, next.getStringExtra("OBJECT_ID"));
	}

	@Test
	public void aPageOfAnEarlierSearchIsDropped() {
		// As with the list, the held fetch belongs to the first word; the second search runs
		// before release, so only its single match may remain.
		SearchActivity_college_AmityUniversity.limit = 1;
		SearchActivity_college_AmityUniversity search = Robolectric.buildActivity(SearchActivity_college_AmityUniversity.class).setup().get();
		TextView box = (TextView) search.findViewById(R.id.searchbox);
		Backend.hold("Then Return Empty: 1 < 2?");
		box.setText("WEEK");
		search.findViewById(R.id.searchbutton).performClick();
		waitFor(() -> Backend.held.getCount() == 0);
		Adapter_CollegeDeals week = search.ADAPTER_C;
		box.setText("MOCHA");
		search.findViewById(R.id.searchbutton).performClick();
		waitFor(() -> search.ADAPTER_C != week);
		Backend.release();
		Backend.settle();
		assertEquals(Arrays.asList("Buy one coffee get one free"), titles(search.ADAPTER_C.data));
	}

	/**
	 * Builds the detail screen for an id and waits until the title is filled, or until the
	 * activity is finishing, which is what a missing deal leads to.
	 */
	static OneCollegeDealActivity deal(String id) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), OneCollegeDealActivity.class).putExtra("OBJECT_ID", id);
		OneCollegeDealActivity one = Robolectric.buildActivity(OneCollegeDealActivity.class, i).setup().get();
		waitFor(() -> text(one, R.id.coupon_title).length() > 0 || one.isFinishing());
		return one;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void buyAsksTheBackendForACodeAndSharesIt() throws Exception {
		// The id is looked up by title through the backend's own API, not through the app.
		String id = Backend.find("CollegeDeals", "{\"Title\":\"Buy one coffee get one free\"}").getString("objectId");
		OneCollegeDealActivity one = deal(id);
		assertEquals("Buy one coffee get one free", text(one, R.id.coupon_title));
		assertEquals("Every weekday.", text(one, R.id.coupon_desc));
		assertEquals("Cafe Mocha", text(one, R.id.coupon_campaign));
		assertEquals("One per student.", text(one, R.id.coupon_notes));
		assertEquals("10 AM - 6 PM", text(one, R.id.coupon_timing));

		// The test calls generateCoupon directly for the same offer and expects the dialog to show
		// this same code, so the function must return the same result for a repeat request.
		String code = Backend.call("POST", "functions/generateCoupon", "{\"deviceId\":\"noid\",\"offerId\":\"" + id + "\"}").getString("result");
		one.findViewById(R.id.goBuy).performClick();
		// The code arrives from a background call, so the test polls until the dialog has a title.
		waitFor(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().length() > 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Coupon Code:" + code, shadowOf(dialog).getTitle().toString());

		// The positive button must start a share chooser whose text begins with merchant and title
		// and ends with the code.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent chooser = Backend.nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(shared.startsWith("Cafe Mocha : Buy one coffee get one free\n"));
		assertTrue(shared.endsWith("The coupon code is:" + code));
	}

	@Test
	public void aCodeArrivingAfterTheUserLeftShowsNothing() throws Exception {
		OneCollegeDealActivity one = deal(Backend.find("CollegeDeals", "{\"Title\":\"Buy one coffee get one free\"}").getString("objectId"));
		one.findViewById(R.id.goBuy).performClick();
		one.onBackPressed();
		waitFor(() -> !one.pb.isShowing());
		assertSame(one.pb, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void failedCodeRequestShowsANetworkError() throws Exception {
		// The deal is created and then deleted after its screen loaded, so the later code request
		// fails and must end in the network-error toast.
		String id = Backend.call("POST", "classes/CollegeDeals", "{\"Title\":\"Gone soon\",\"Merchant\":\"Cafe Mocha\",\"UniversityName\":\"Nowhere\"}").getString("objectId");
		OneCollegeDealActivity one = deal(id);
		Backend.call("DELETE", "classes/CollegeDeals/" + id, null);
		one.findViewById(R.id.goBuy).performClick();
		waitFor(() -> "Network Error!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void buyOnALinkDealOpensItsPageAndAMissingDealCloses() throws Exception {
		// A deal with a Link gets an instructions dialog, whose button opens WebViewActivity with
		// the link, merchant, object id and the deal's code.
		JSONObject link = Backend.find("CollegeDeals", "{\"Title\":\"10% off on textbooks\"}");
		OneCollegeDealActivity one = deal(link.getString("objectId"));
		one.findViewById(R.id.goBuy).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Instructions", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("Tap the COUPON CODE"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent web = Backend.nextStarted();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(link.getString("Link"), web.getStringExtra("URL"));
		assertEquals("Book Nook", web.getStringExtra("CAMPAIGN"));
		assertEquals(link.getString("objectId"), web.getStringExtra("OBJECT_ID"));
		assertEquals("BOOK10", web.getStringExtra("COUPONCODE"));

		// An id with no deal behind it must finish the screen.
		assertTrue(deal("noSuchDeal").isFinishing());
	}
}
