package com.lanrator.mswk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;

import stubserver.StubServer;

/**
 * Starts the service replacement once, points the app at it and resets it before each test.
 */
public abstract class ServiceTest {

	protected static StubServer service;

	@Before
	public void startService() throws Exception {
		if (service == null) {
			service = new StubServer("stubs/catalogue.json");
			System.setProperty("mswk.base.url", service.baseUrl());
		}
		service.reset();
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
