package com.weltalia.zipzapdeals;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Test helper: reads and writes the backend stand-in with its master key, waits for the app's
 * background work, and takes the device off the network.
 */
public class Backend {

	static final String URL = "http://127.0.0.1:1337/parse/";

	static JSONObject call(String method, String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(URL + path).openConnection();
		c.setRequestMethod(method);
		c.setRequestProperty("X-Parse-Application-Id", "zipzapdeals");
		c.setRequestProperty("X-Parse-Master-Key", "zipzapdeals-master");
		c.setRequestProperty("Content-Type", "application/json");
		if (body != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes("UTF-8"));
			}
		}
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		}
	}

	/** The first object of a class matching a where clause, such as {"Title":"..."}. */
	static JSONObject find(String className, String where) throws Exception {
		return call("GET", "classes/" + className + "?where=" + URLEncoder.encode(where, "UTF-8"), null)
				.getJSONArray("results").optJSONObject(0);
	}

	static void config(String params) throws Exception {
		call("PUT", "config", "{\"params\":" + params + "}");
	}

	/** Puts the seed's config back. */
	static void seedConfig() throws Exception {
		config("{\"LuckyDrawEnable\":true,\"AllowEntry\":true,"
				+ "\"UpdateAfterDate\":{\"__type\":\"Date\",\"iso\":\"2026-01-01T00:00:00.000Z\"}}");
	}

	/** Runs the main looper, with its clock, until the condition holds; fails after 20 s. */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the next screen that the app starts. */
	static Intent nextStarted() {
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits until no AsyncTask runs or waits, so that none outlives its test. */
	static void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (int i = 0; i < 3; i++) {
			waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		}
	}

	static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}
}
