/*
 * Checks MainActivity's tab host and the app's crash handler. The tab test runs a launch first so
 * the init data exist. It then clicks each of the five tabs and compares the fragment in
 * realtabcontent with the expected class at the same index. The crash test calls the thread's
 * handler directly and expects one crash log and the same exception passed on to the default
 * handler.
 */
package com.lanrator.mswk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentTabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.lanrator.mswk.activity.MainActivity;
import com.lanrator.mswk.fragment.ClassifyFragment;
import com.lanrator.mswk.fragment.HomeFragment;
import com.lanrator.mswk.fragment.SettingFragment;
import com.lanrator.mswk.fragment.SpecialFragment;
import com.lanrator.mswk.fragment.ToptenReviewsFrament;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends ServiceTest {

	@Test
	public void theMainScreenHasFiveTabsEachShowingItsFragment() throws Exception {
		// The classify and ranking tabs read the init data the launch caches.
		launched();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		FragmentTabHost host = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		TabWidget tabs = host.getTabWidget();
		String[] titles = main.getResources().getStringArray(R.array.tab_titles);
		Class<?>[] fragments = { HomeFragment.class, ClassifyFragment.class, SpecialFragment.class,
				ToptenReviewsFrament.class, SettingFragment.class };
		assertEquals(5, tabs.getTabCount());
		// Tab titles come from tab_titles in the same order as the fragment classes. One looper
		// slice after each click lets the fragment transaction run.
		for (int i = 0; i < 5; i++) {
			assertEquals(titles[i], ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.textview)).getText());
			tabs.getChildTabViewAt(i).performClick();
			waitFor(() -> true);
			assertEquals(fragments[i], main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent).getClass());
		}
	}

	@Test
	public void anUncaughtExceptionOnTheMainThreadIsRecordedAndHandedOn() {
		AtomicReference<Throwable> handedOn = new AtomicReference<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// The test's own default handler catches whatever the app's handler passes on. The earlier
		// handler is put back in finally so that later tests keep it.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.set(e));
		try {
			RuntimeException crash = new RuntimeException("boom");
			// The handler is called directly rather than the exception being thrown, so the test
			// thread survives. The thread's own handler is expected to write the log and then pass
			// the exception on.
			Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			assertSame(crash, handedOn.get());
			// Exactly one non-empty file must appear under files/crash.
			File[] logs = new File(app.getFilesDir(), "crash").listFiles();
			assertEquals(1, logs.length);
			assertTrue(logs[0].length() > 0);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
