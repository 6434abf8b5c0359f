/*
 * Robolectric tests that launch the splash and home screens and check which activity each one
 * starts. The splash tests set the backend config before each launch, and Backend.nextStarted
 * reports the screen it routed to.
 */
package com.weltalia.zipzapdeals;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void restoreConfig() throws Exception {
		// Reseeding after every test keeps a config set by one test from carrying into the next.
		Backend.seedConfig();
	}

	/** Starts the launcher and answers the screen that LoadOnSplash routes to. */
	static Intent start() {
		// setup() runs the activity through create, start and resume, so any routing done in those
		// steps has already happened.
		Robolectric.buildActivity(SplashActivity.class).setup();
		return Backend.nextStarted();
	}

	@Test
	public void startOpensWelcomeWhenLuckyDrawIsOff() throws Exception {
		Backend.config("{\"LuckyDrawEnable\":false}");
		assertEquals(WelcomeActivity.class.getName(), start().getComponent().getClassName());
	}

	@Test
	public void startOpensJackpotUntilTheFormIsFilled() throws Exception {
		Backend.config("{\"LuckyDrawEnable\":true}");
		assertEquals(JackpotActivity.class.getName(), start().getComponent().getClassName());
		// commit() writes FilledForm synchronously, so the second launch sees it and goes to
		// WelcomeActivity while LuckyDrawEnable stays true.
		RuntimeEnvironment.getApplication().getSharedPreferences("Jackpot1", Context.MODE_PRIVATE)
				.edit().putBoolean("FilledForm", true).commit();
		assertEquals(WelcomeActivity.class.getName(), start().getComponent().getClassName());
	}

	@Test
	public void homeButtonsOpenTheirScreens() {
		WelcomeActivity home = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		int[] coupons = {R.id.all_coupons, R.id.category_coupons, R.id.store_coupons, R.id.hot_coupons, R.id.trending_coupons, R.id.university_coupons};
		// The loop index is also the expected WhoCalled extra, so all_coupons expects 0 and
		// university_coupons expects 5; the -1 default makes a missing extra fail.
		for (int whoCalled = 0; whoCalled < coupons.length; whoCalled++) {
			home.findViewById(coupons[whoCalled]).performClick();
			// getNextStartedActivity removes the intent it returns, so each click is checked
			// against its own intent.
			Intent next = shadowOf(home).getNextStartedActivity();
			assertEquals(ListCouponActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(whoCalled, next.getIntExtra("WhoCalled", -1));
		}
		home.findViewById(R.id.product_deals).performClick();
		assertEquals(ListProductDealsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.college_deals).performClick();
		assertEquals(CollegeSelectActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
