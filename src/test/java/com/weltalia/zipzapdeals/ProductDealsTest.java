/*
 * Robolectric tests for the product-deal list, the single-deal screen and the in-app browser, run
 * against the seeded backend. The list tests control paging through the static
 * ListProductDealsActivity.limit, and the @After hook resets it because the value outlives each
 * test. Background work such as adapter creation, image loads and visit or vote counters is
 * awaited with Backend.waitFor. Backend.find reads rows back to check the counters. The browser
 * tests drive the WebView through Robolectric shadows: page callbacks, history entries and menu
 * clicks.
 */
package com.weltalia.zipzapdeals;

import static com.weltalia.zipzapdeals.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltalia.zipzapdeals.data.Adapter_ProductDeals;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProductDealsTest {

	/**
	 * limit is static, so a lowered page size would leak into later tests; pending background work
	 * is settled first.
	 */
	@After
	public void settleAndRestorePageSize() {
		Backend.settle();
		ListProductDealsActivity.limit = 20;
	}

	static ListProductDealsActivity open() {
		ListProductDealsActivity list = Robolectric.buildActivity(ListProductDealsActivity.class).setup().get();
		// The adapter is created only after the first fetch returns, so callers wait for it before
		// reading data.
		waitFor(() -> list.ADAPTER_C != null);
		return list;
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Robolectric records which resource a bitmap was decoded from, which lets a row's image be
	 * compared with the placeholder drawable.
	 */
	static int pictureResource(ImageView view) {
		return shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromResId();
	}

	@Test
	public void rowsShowTitlePriceAndThumbnailOrThePlaceholder() {
		ListProductDealsActivity list = open();
		assertEquals(3, list.ADAPTER_C.data.size());
		// Rows are laid out and their images set asynchronously, so all three must have a drawable
		// before they are checked.
		waitFor(() -> list.lstData.getChildCount() == 3
				&& ((ImageView) list.lstData.getChildAt(0).findViewById(R.id.img_campaign)).getDrawable() != null
				&& ((ImageView) list.lstData.getChildAt(1).findViewById(R.id.img_campaign)).getDrawable() != null
				&& ((ImageView) list.lstData.getChildAt(2).findViewById(R.id.img_campaign)).getDrawable() != null);
		for (int i = 0; i < 3; i++) {
			View row = list.lstData.getChildAt(i);
			String thumb = list.ADAPTER_C.data.get(i).name_campaign_img;
			assertEquals(list.ADAPTER_C.data.get(i).name_title, text(row, R.id.title));
			assertEquals("Rs " + list.ADAPTER_C.data.get(i).name_price, text(row, R.id.price));
			// An empty thumbnail URL must show the sample placeholder, and a non-empty one must
			// not.
			assertEquals(thumb.isEmpty(), pictureResource((ImageView) row.findViewById(R.id.img_campaign)) == R.drawable.sample);
		}
		assertTrue(text(list.lstData.getChildAt(0), R.id.price).matches("Rs \\d+"));

		// Tapping the third row opens the detail screen with that row's ParseObjectID as
		// OBJECT_ID.
		shadowOf(list.lstData).performItemClick(2);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(OneProductDealActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(list.ADAPTER_C.data.get(2).ParseObjectID, next.getStringExtra("OBJECT_ID"));
	}

	@Test
	public void reachingTheEndAppendsAndRefreshReloadsOnlyOnline() {
		// With a page size of 1, reaching three rows takes three fetches. The adapter staying the
		// same object shows that pages are appended, not replaced.
		ListProductDealsActivity.limit = 1;
		ListProductDealsActivity list = open();
		Adapter_ProductDeals first = list.ADAPTER_C;
		waitFor(() -> list.ADAPTER_C.data.size() == 3);
		assertSame(first, list.ADAPTER_C);

		// Refresh replaces the adapter and sets onlyNet. Offline, the menu click returns false and
		// only a toast is shown.
		assertTrue(shadowOf(list).clickMenuItem(R.id.action_refresh));
		waitFor(() -> list.ADAPTER_C != first);
		assertTrue(list.onlyNet);
		Backend.offline();
		assertFalse(shadowOf(list).clickMenuItem(R.id.action_refresh));
		assertEquals("Please connect to the Internet!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFlingAtTheEndFetchesEachPageOnce() {
		ListProductDealsActivity.limit = 1;
		// The first fetch is held on the given key until Backend.held drops to zero. The list is
		// flung to its end while that fetch is still pending.
		Backend.hold("SUM=: 1 < 3?");
		ListProductDealsActivity list = Robolectric.buildActivity(ListProductDealsActivity.class).setup().get();
		waitFor(() -> Backend.held.getCount() == 0);
		Backend.flingToEnd(list.lstData);
		Backend.release();
		Backend.settle();
		waitFor(() -> list.ADAPTER_C.data.size() == 3);
		// After release, all three rows must arrive with each page fetched only once, even though
		// the fling came while a fetch was still outstanding.
		Backend.assertEachFetchedOnce("SUM=");
	}

	/**
	 * Opens the detail screen for a backend row by its objectId. It waits until the title shows
	 * the row's Title, which means the load finished.
	 */
	static OneProductDealActivity deal(JSONObject product) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), OneProductDealActivity.class).putExtra("OBJECT_ID", product.getString("objectId"));
		OneProductDealActivity one = Robolectric.buildActivity(OneProductDealActivity.class, i).setup().get();
		waitFor(() -> text(one.getWindow().getDecorView(), R.id.coupon_title).equals(product.optString("Title")));
		return one;
	}

	@Test
	public void productDetailCountsTheVisitAndBuyOpensTheStorePage() throws Exception {
		JSONObject mouse = Backend.find("ProductDeals", "{\"Title\":\"Wireless mouse\"}");
		OneProductDealActivity one = deal(mouse);
		View screen = one.getWindow().getDecorView();
		assertEquals("2.4 GHz, one year warranty.", text(screen, R.id.coupon_desc));
		assertEquals("ShopKart", text(screen, R.id.coupon_campaign));
		assertEquals("Rs 499", text(screen, R.id.coupon_price));
		assertEquals(View.VISIBLE, one.findViewById(R.id.product_img).getVisibility());
		waitFor(() -> ((ImageView) one.findViewById(R.id.product_img)).getDrawable() != null
				&& ((ImageView) one.findViewById(R.id.img_campaign)).getDrawable() != null);
		waitFor(() -> {
			try {
				// Opening the deal must raise the row's Count by exactly one over the value read
				// before opening.
				return Backend.find("ProductDeals", "{\"objectId\":\"" + mouse.getString("objectId") + "\"}").getInt("Count") == mouse.getInt("Count") + 1;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});

		// Buy passes the row's landingPage, thumbUrl, campaign name and objectId on to the browser
		// screen.
		one.findViewById(R.id.goBuy).performClick();
		Intent web = shadowOf(one).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(mouse.getString("landingPage"), web.getStringExtra("URL"));
		assertEquals(mouse.getString("thumbUrl"), web.getStringExtra("IMG_URL"));
		assertEquals("ShopKart", web.getStringExtra("CAMPAIGN"));
		assertEquals(mouse.getString("objectId"), web.getStringExtra("OBJECT_ID"));

		OneProductDealActivity shirt = deal(Backend.find("ProductDeals", "{\"Title\":\"Cotton T-shirt\"}"));
		// A deal without a product image hides both the image and its caption.
		assertEquals(View.GONE, shirt.findViewById(R.id.product_img).getVisibility());
		assertEquals(View.GONE, shirt.findViewById(R.id.imgtext).getVisibility());

		// An objectId with no matching row makes the screen finish by itself.
		Intent gone = new Intent(RuntimeEnvironment.getApplication(), OneProductDealActivity.class).putExtra("OBJECT_ID", "noSuchDeal");
		OneProductDealActivity missing = Robolectric.buildActivity(OneProductDealActivity.class, gone).setup().get();
		waitFor(missing::isFinishing);
	}

	/**
	 * Opens the browser screen with a fixed page URL, the ShopKart campaign and the given coupon
	 * code and object id.
	 */
	static WebViewActivity web(String code, String objectId) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
				.putExtra("URL", "http://127.0.0.1:1337/img/product.png").putExtra("COUPONCODE", code)
				.putExtra("CAMPAIGN", "ShopKart").putExtra("OBJECT_ID", objectId);
		return Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
	}

	@Test
	public void codeIsCopiedAndVotedOncePerVisit() throws Exception {
		JSONObject coupon = Backend.find("Icubeswirecoupons", "{\"couponCode\":\"SWEET\"}");
		WebViewActivity page = web("SWEET", coupon.getString("objectId"));
		assertEquals("ShopKart", page.getSupportActionBar().getTitle());
		android.webkit.WebView view = (android.webkit.WebView) page.findViewById(R.id.webView1);
		assertEquals("http://127.0.0.1:1337/img/product.png", shadowOf(view).getLastLoadedUrl());
		// The loading dialog stays up after the load starts and is dismissed only by
		// onPageFinished.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		shadowOf(view).getWebViewClient().onPageStarted(view, shadowOf(view).getLastLoadedUrl(), null);
		shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
		assertFalse(loading.isShowing());
		assertEquals("IS CODE [ SWEET ] WORKING?", text(page.getWindow().getDecorView(), R.id.text_valid));
		// Copying puts the code on the clipboard, toasts it and swaps the code bar for the vote
		// buttons.
		page.findViewById(R.id.coupon_copy).performClick();
		ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("SWEET", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("Copied Code: SWEET", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, page.findViewById(R.id.inbetween).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.inbetween0).getVisibility());

		page.findViewById(R.id.coupon_valid).performClick();
		// the tap returns at once: the coupon is looked up in the background
		assertEquals(View.VISIBLE, page.findViewById(R.id.inbetween).getVisibility());
		// The later "not working" tap is ignored. WorkingCount rises by one and NotWorkingCount
		// stays unchanged, so only the first vote of a visit counts.
		page.findViewById(R.id.coupon_invalid).performClick();
		waitFor(() -> page.findViewById(R.id.inbetween).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, page.findViewById(R.id.inbetween0).getVisibility());
		waitFor(() -> {
			try {
				JSONObject now = Backend.find("Icubeswirecoupons", "{\"couponCode\":\"SWEET\"}");
				return now.getInt("WorkingCount") == coupon.getInt("WorkingCount") + 1;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		assertEquals(coupon.getInt("NotWorkingCount"), Backend.find("Icubeswirecoupons", "{\"couponCode\":\"SWEET\"}").getInt("NotWorkingCount"));
	}

	@Test
	public void noCodeHidesTheCodeBarAndUpOrBackLeaveInSteps() {
		// A null code and the string "None" both hide the code bar.
		assertEquals(View.GONE, web(null, "x").findViewById(R.id.top).getVisibility());
		WebViewActivity page = web("None", "x");
		assertEquals(View.GONE, page.findViewById(R.id.top).getVisibility());

		// The first Up tap only warns, and the second closes the page.
		shadowOf(page).clickMenuItem(android.R.id.home);
		assertEquals("Press again to close browser", ShadowToast.getTextOfLatestToast());
		assertFalse(page.isFinishing());
		shadowOf(page).clickMenuItem(android.R.id.home);
		assertTrue(page.isFinishing());

		Activity history = web("", "x");
		// With two history entries, the first Back moves back within the WebView. The second finds
		// no earlier entry and finishes the activity.
		shadowOf((android.webkit.WebView) history.findViewById(R.id.webView1)).pushEntryToHistory("http://127.0.0.1:1337/img/product.png");
		shadowOf((android.webkit.WebView) history.findViewById(R.id.webView1)).pushEntryToHistory("http://127.0.0.1:1337/img/campaign.png");
		history.onBackPressed();
		assertFalse(history.isFinishing());
		history.onBackPressed();
		assertTrue(history.isFinishing());
	}
}
