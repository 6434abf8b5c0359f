/*
 * Robolectric tests for the entry flow: the lucky-draw form and the start-up routing that the
 * backend config drives. Tests change that config through Backend.config, and the @After hook
 * reseeds it, so each test starts from the same backend state. Form tests check toasts, the
 * FilledForm flag in the Jackpot1 preferences and the next started activity. Backend rows written
 * in the background are polled through Backend.waitFor. The cache test builds its own Categories
 * query to check whether a start cleared the cached result.
 */
package com.weltalia.zipzapdeals;

import static com.weltalia.zipzapdeals.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.weltalia.zipzapdeals.data.getCouponData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EntryTest {

	/**
	 * Several tests rewrite the backend config, and later tests expect the seeded one, so it is
	 * restored after each test.
	 */
	@After
	public void restoreConfig() throws Exception {
		Backend.seedConfig();
	}

	static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * Builds a fully set-up form and types the given values into its three fields without
	 * submitting.
	 */
	JackpotActivity form(String name, String phone, String email) {
		JackpotActivity form = Robolectric.buildActivity(JackpotActivity.class).setup().get();
		((TextView) form.findViewById(R.id.name)).setText(name);
		((TextView) form.findViewById(R.id.phone)).setText(phone);
		((TextView) form.findViewById(R.id.email)).setText(email);
		return form;
	}

	@Test
	public void luckyDrawEntryIsStoredAndOpensHome() throws Exception {
		// The stored row's installID is compared with this objectId at the end, so it must be
		// assigned before submitting.
		waitFor(() -> ParseInstallation.getCurrentInstallation().getObjectId() != null);
		// A nanoTime suffix makes the email unique per run, so the lookup below can only match the
		// row this run wrote.
		String email = "winner" + System.nanoTime() + "@example.com";
		JackpotActivity form = form("Asha Rao", "9876543210", email);
		form.findViewById(R.id.button_go).performClick();

		assertEquals("Superb! We'll contact you if you win!", ShadowToast.getTextOfLatestToast());
		assertTrue(prefs("Jackpot1").getBoolean("FilledForm", false));
		assertEquals(WelcomeActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
		assertTrue(form.isFinishing());
		// A one-element array lets the lambda hand the found row out, since it cannot assign a
		// local variable.
		JSONObject[] row = new JSONObject[1];
		waitFor(() -> {
			try {
				// find yields null until the row exists, which keeps the poll going; a checked
				// exception is wrapped because the lambda cannot throw it.
				return (row[0] = Backend.find("LuckyDraw1", "{\"Email\":\"" + email + "\"}")) != null;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		assertEquals("Asha Rao", row[0].getString("Name"));
		assertEquals("9876543210", row[0].getString("Mobile"));
		assertEquals(ParseInstallation.getCurrentInstallation().getObjectId(), row[0].getString("installID"));
	}

	@Test
	public void formIsPrefilledWithTheDevicesNumberAndMailAccount() {
		Context app = RuntimeEnvironment.getApplication();
		// Two accounts are added, and only the one of type com.google is expected in the email
		// field.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("9876543210");
		shadowOf(AccountManager.get(app)).addAccount(new Account("work@example.com", "com.example"));
		shadowOf(AccountManager.get(app)).addAccount(new Account("asha@gmail.com", "com.google"));
		JackpotActivity form = Robolectric.buildActivity(JackpotActivity.class).setup().get();
		assertEquals("9876543210", ((TextView) form.findViewById(R.id.phone)).getText().toString());
		assertEquals("asha@gmail.com", ((TextView) form.findViewById(R.id.email)).getText().toString());
	}

	@Test
	public void invalidEntryStaysAndDeclineOpensHome() {
		// A one-letter name is rejected here, and a malformed email in the next form; neither
		// finishes the form or sets FilledForm.
		JackpotActivity form = form("A", "9876543210", "a@example.com");
		form.findViewById(R.id.button_go).performClick();
		assertEquals("Please enter valid details!", ShadowToast.getTextOfLatestToast());
		form = form("Asha Rao", "9876543210", "not an email");
		form.findViewById(R.id.button_go).performClick();
		assertEquals("Please enter valid details!", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		assertFalse(prefs("Jackpot1").getBoolean("FilledForm", false));

		// Declining skips validation yet still sets FilledForm and opens the welcome screen.
		form.findViewById(R.id.button_nogo).performClick();
		assertEquals(WelcomeActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
		assertTrue(prefs("Jackpot1").getBoolean("FilledForm", false));
	}

	@Test
	public void configClosesTheAppWithItsMessageAndOpensItAgain() throws Exception {
		// With AllowEntry false, start routes to the stop screen, which shows the config's
		// Message.
		Backend.config("{\"AllowEntry\":false,\"Message\":\"Back after the sale!\"}");
		Intent stop = StartTest.start();
		assertEquals(StopActivity.class.getName(), stop.getComponent().getClassName());
		StopActivity screen = Robolectric.buildActivity(StopActivity.class, stop).setup().get();
		assertEquals("Back after the sale!", ((TextView) screen.findViewById(R.id.txt)).getText().toString());

		Backend.config("{\"AllowEntry\":true,\"LuckyDrawEnable\":false}");
		StartTest.start();
		// The route is asserted on the second start after the config change.
		assertEquals(WelcomeActivity.class.getName(), StartTest.start().getComponent().getClassName());
	}

	/**
	 * Parse keys cached results by query, so this finds the cached Categories result only if it is
	 * built with the same cache policy and ordering.
	 */
	static boolean cached() {
		ParseQuery<ParseObject> query = ParseQuery.getQuery("Categories");
		query.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
		query.addAscendingOrder("Category");
		return query.hasCachedResult();
	}

	@Test
	public void newUpdateDateClearsTheCacheOnce() throws Exception {
		// currentTimeMillis % 9 + 1 picks a day digit from 1 to 9, so runs are likely to use a
		// date that differs from what a previous run stored.
		String date = "2026-02-0" + (System.currentTimeMillis() % 9 + 1) + "T00:00:00.000Z";
		Backend.config("{\"LuckyDrawEnable\":false,\"UpdateAfterDate\":{\"__type\":\"Date\",\"iso\":\"" + date + "\"}}");
		// A stored value of 1 ms makes any config date newer, so the next start must clear the
		// cache and store the new date's millis.
		prefs("UpdateAfter").edit().putLong("LastUpdatedDate", 1).commit();
		getCouponData.getCategories(false, RuntimeEnvironment.getApplication());
		assertTrue(cached());
		StartTest.start();
		assertFalse(cached());
		assertEquals(java.time.Instant.parse(date).toEpochMilli(), prefs("UpdateAfter").getLong("LastUpdatedDate", 0));

		// The cache is filled again and survives a start with the same date, so a date clears only
		// once.
		getCouponData.getCategories(false, RuntimeEnvironment.getApplication());
		StartTest.start();
		assertTrue(cached());

		// A date far in the future clears nothing and does not replace the stored millis.
		Backend.config("{\"UpdateAfterDate\":{\"__type\":\"Date\",\"iso\":\"2099-01-01T00:00:00.000Z\"}}");
		StartTest.start();
		assertTrue(cached());
		assertEquals(java.time.Instant.parse(date).toEpochMilli(), prefs("UpdateAfter").getLong("LastUpdatedDate", 0));

		// without a date the start goes on and clears nothing
		Backend.config("{\"UpdateAfterDate\":{\"__op\":\"Delete\"}}");
		// Clearing Gateway and then waiting for AllowEntry to reappear proves that the start
		// carried on past the missing date.
		prefs("Gateway").edit().clear().commit();
		StartTest.start();
		waitFor(() -> prefs("Gateway").contains("AllowEntry"));
		assertTrue(cached());
	}
}
