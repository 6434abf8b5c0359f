package com.weltalia.zipzapdeals;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.AbsListView;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Test helper: reads and writes the backend stand-in with its master key, waits for the app's
 * background work, holds a page fetch, and takes the device off the network.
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

	/** Waits until no AsyncTask runs or waits, and hands on their results, so that none outlives its test. */
	static void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (int i = 0; i < 3; i++) {
			waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static CountDownLatch held, release;

	/** Holds the first background fetch that logs a line holding the text, until release(). */
	static void hold(String text) {
		CountDownLatch reached = held = new CountDownLatch(1), go = release = new CountDownLatch(1);
		ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
			@Override
			public void println(String line) {
				if (line.contains(text) && Looper.myLooper() == null && reached.getCount() > 0) {
					reached.countDown();
					try {
						go.await();
					} catch (InterruptedException e) {
						throw new AssertionError(e);
					}
				}
			}
		};
	}

	static void release() {
		ShadowLog.stream = null;
		release.countDown();
	}

	/** Tells the list's scroll listener three times that the last row is shown, as a fling does. */
	static void flingToEnd(AbsListView list) {
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		for (int i = 0; i < 3; i++) {
			listener.onScroll(list, 0, list.getCount(), list.getCount());
		}
	}

	/** Fails when the data layer logged a line under the tag twice, as a page fetched twice does. */
	static void assertEachFetchedOnce(String tag) {
		List<ShadowLog.LogItem> lines = ShadowLog.getLogsForTag(tag);
		HashSet<String> distinct = new HashSet<String>();
		for (ShadowLog.LogItem line : lines) {
			distinct.add(line.msg);
		}
		assertEquals(lines.toString(), lines.size(), distinct.size());
	}

	static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}
}
