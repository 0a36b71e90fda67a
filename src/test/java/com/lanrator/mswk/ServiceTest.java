/*
 * Base class for the Robolectric tests: one StubServer per JVM, held in a static field and shared
 * by every test class. Its state and the app's one-per-process statics are cleared before each
 * test. offline and online swap the shadow ConnectivityManager's network info, saving it first so
 * it can be put back. waitFor advances the main looper in slices until a condition holds, and
 * nextStarted, launched and the tests build on it to wait for answers from loopj's background
 * threads.
 */
package com.lanrator.mswk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.lanrator.mswk.activity.LaunchActivity;
import com.lanrator.mswk.imageloader.ImageLoader;
import com.lanrator.mswk.util.Common;

import stubserver.StubServer;

/**
 * Starts the service replacement once, points the app at it and resets it before each test.
 */
public abstract class ServiceTest {

	protected static StubServer service;
	protected Application app;

	@Before
	public void startService() throws Exception {
		// Static and created once, so the port and the base URL property stay the same for every
		// later test in the JVM.
		if (service == null) {
			service = new StubServer("stubs/catalogue.json");
			System.setProperty("mswk.base.url", service.baseUrl());
		}
		// Clears the users, votes, hits, overrides and versions left by the previous test.
		service.reset();
		app = RuntimeEnvironment.getApplication();
		// The image loader is one per process; each test has an app, and folders, of its own.
		ReflectionHelpers.setStaticField(ImageLoader.class, "instance", null);
		// Zeroed for each test so that a tap early in a test is not measured against one from an
		// earlier test.
		ReflectionHelpers.setStaticField(Common.class, "lastClickTime", 0L);
	}

	/**
	 * Kept by offline() for online(). Calling online() without offline() first would set both to
	 * null.
	 */
	private NetworkInfo active, wifi;

	protected void offline() {
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		active = manager.getActiveNetworkInfo();
		wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Only the active network is removed. online() puts back the wifi entry as well.
		shadowOf(manager).setActiveNetworkInfo(null);
	}

	protected void online() {
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(manager).setActiveNetworkInfo(active);
	}

	/** Runs the launch as the app starts, which caches the init data, and takes its next screen. */
	protected void launched() throws Exception {
		Robolectric.buildActivity(LaunchActivity.class).setup();
		// Takes the launch's next screen off the queue so that a test's own nextStarted sees only
		// what comes after.
		nextStarted();
	}

	/** Waits for the next activity the app starts, and takes it. */
	protected Intent nextStarted() throws Exception {
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		// peek waits without consuming the intent. get then removes it, so the next call waits for
		// a new one.
		return shadowOf(app).getNextStartedActivity();
	}

	/** A finger's slow pull across the middle of a pull-to-refresh view, down or up. */
	public static void pull(View view, boolean down) throws Exception {
		// A finger comes a while after the list has shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		long start = SystemClock.uptimeMillis();
		// Forty moves of 10 px, 10 ms apart, carry the finger 400 px from the centre before the up
		// at 410 ms. A positive step means downward.
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f, step = down ? 10 : -10;
		view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 40; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(start, start + 10 * i, MotionEvent.ACTION_MOVE, x, y + step * i, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(start, start + 410, MotionEvent.ACTION_UP, x, y + step * 40, 0));
	}

	/** Runs the main looper, where loopj posts its answers, until the condition holds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Runs up to 300 rounds of a 50 ms looper advance and a 20 ms real sleep, about 15 s of
		// looper time and at least 6 s of wall time, before timing out. The condition is checked
		// after the first advance, so waitFor(() -> true) is a single 50 ms slice.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.call()) {
				return;
			}
			// The real sleep gives the HTTP threads time to answer, since idling the looper does
			// not wait for them.
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}
}
