package com.lanrator.mswk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.lanrator.mswk.imageloader.ImageLoader;

import stubserver.StubServer;

/**
 * Starts the service replacement once, points the app at it and resets it before each test.
 */
public abstract class ServiceTest {

	protected static StubServer service;
	protected Application app;

	@Before
	public void startService() throws Exception {
		if (service == null) {
			service = new StubServer("stubs/catalogue.json");
			System.setProperty("mswk.base.url", service.baseUrl());
		}
		service.reset();
		app = RuntimeEnvironment.getApplication();
		// The image loader is one per process; each test has an app, and folders, of its own.
		ReflectionHelpers.setStaticField(ImageLoader.class, "instance", null);
	}

	protected void offline() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Waits for the next activity the app starts, and takes it. */
	protected Intent nextStarted() throws Exception {
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	/** Runs the main looper, where loopj posts its answers, until the condition holds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}
}
