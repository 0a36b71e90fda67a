package com.lanrator.mswk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.lanrator.mswk.activity.LaunchActivity;
import com.lanrator.mswk.activity.MainActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends ServiceTest {

	@Test
	public void firstLaunchRegistersCachesTheInitDataAndOpensTheMainScreen() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(LaunchActivity.class).setup();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", app.getSharedPreferences("user", 0).getString("userId", null));
		assertTrue(new File(app.getFilesDir(), "data/json.dat").length() > 0);
		assertTrue(new File(app.getFilesDir(), "data/data.txt").length() > 0);
	}
}
