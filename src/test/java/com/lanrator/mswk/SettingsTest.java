/*
 * Exercises the settings tab of MainActivity: the about page, the version check with its plain,
 * optional and forced outcomes, clearing the picture cache, rating in a store and the mobile-data
 * switch. settings() runs a launch first so the init data are saved, then opens tab 4. Dialogs and
 * toasts are read from Robolectric's shadows, and requests to the shared service are counted
 * through service.hits.
 */
package com.lanrator.mswk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.support.v4.app.FragmentTabHost;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lanrator.mswk.activity.AboutActivity;
import com.lanrator.mswk.activity.MainActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends ServiceTest {

	private MainActivity settings() throws Exception {
		launched();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
		// One looper slice lets the switch to tab 4, the settings fragment, take effect.
		waitFor(() -> true);
		return main;
	}

	private static void toast(String text) throws Exception {
		// Waits until the latest toast has exactly this text, so toasts shown in between do not
		// count.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aboutShowsTheServersTextAndItsBackButtonReturns() throws Exception {
		settings().findViewById(R.id.relative_about).performClick();
		Intent open = nextStarted();
		assertEquals(AboutActivity.class.getName(), open.getComponent().getClassName());
		final AboutActivity about = Robolectric.buildActivity(AboutActivity.class, open).setup().get();
		// The about text comes from Base/getAbout, so the test waits for its opening rather than
		// checking at once.
		waitFor(() -> ((TextView) about.findViewById(R.id.txt_about)).getText().toString().startsWith("名师微课汇集"));
		about.findViewById(R.id.btn_about_back).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void theVersionCheckSaysLatestOrOffersTheUpdateWhoseUnsignedDownloadIsRefused() throws Exception {
		// Storage is mounted, so the download has somewhere to go. The service's body is plain
		// text rather than a package, and the test expects the failure toast with no updata.apk
		// left behind.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = settings();
		main.findViewById(R.id.relative_update).performClick();
		// With the service's own versions the check finds nothing newer and only shows a toast.
		toast("你当前的版本是最新的");

		// Versions go number by number: 1.10 is newer than 1.9.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
		// With 1.9 installed, 1.10 as the latest and 1.0 as the minimum, the update is newer but
		// not forced.
		service.setVersions("1.10", "1.0");
		main.findViewById(R.id.relative_update).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("版本升级", shadowOf(update).getTitle().toString());
		// The positive button downloads once from download/mswk.apk.
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast("下载版本失败");
		assertEquals(1, service.hits("download/mswk.apk"));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "updata.apk").exists());
	}

	@Test
	public void belowTheMinimumTheCheckForcesTheUpdateAndOfflineItAsksNothing() throws Exception {
		MainActivity main = settings();
		// Set before the tap so that Base/getVersion answers with code 100.
		service.setVersions("2.0", "2.0");
		main.findViewById(R.id.relative_update).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("强制升级", shadowOf(forced).getTitle().toString());
		// The forced dialog cannot be cancelled.
		assertFalse(shadowOf(forced).isCancelable());

		// Offline, the check shows a toast at once without a request, so Base/getVersion stays at
		// the one hit from before.
		offline();
		main.findViewById(R.id.relative_update).performClick();
		assertEquals("请检查你的网络设置", ShadowToast.getTextOfLatestToast());
		assertEquals(1, service.hits("Base/getVersion"));
	}

	@Test
	public void clearCacheEmptiesThePictureFolder() throws Exception {
		MainActivity main = settings();
		File folder = new File(app.getCacheDir(), "images");
		// The images folder under the cache dir fills as the home pictures load. Waiting for a
		// file gives the clear something to remove.
		waitFor(() -> folder.listFiles().length > 0);
		main.findViewById(R.id.cache_delete).performClick();
		toast("缓存已全部清除");
		assertEquals(0, folder.listFiles().length);
	}

	@Test
	public void rateOpensTheMarketOrSaysThereIsNoStore() throws Exception {
		MainActivity main = settings();
		// With checkActivities on, a start that no activity can take throws, and the app shows the
		// no-store toast instead.
		shadowOf(app).checkActivities(true);
		main.findViewById(R.id.commit).performClick();
		assertEquals("您没有安装应用商店", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).peekNextStartedActivity());

		// A made-up store activity that takes VIEW intents with the market scheme lets the second
		// tap resolve.
		ComponentName store = new ComponentName("market.app", "market.app.Details");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addDataScheme("market");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, filter);
		main.findViewById(R.id.commit).performClick();
		// The store link carries the app's package name.
		assertEquals("market://details?id=com.lanrator.mswk", nextStarted().getDataString());
	}

	@Test
	public void theMobileDataSwitchIsKeptAndReadBack() throws Exception {
		ToggleButton toggle = (ToggleButton) settings().findViewById(R.id.tgbtn_offon);
		// The switch is off at first. The tap has to be saved, since a new MainActivity reads it
		// back as on and the "user" preferences hold wifi as true.
		assertFalse(toggle.isChecked());
		toggle.performClick();
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		((FragmentTabHost) again.findViewById(android.R.id.tabhost)).setCurrentTab(4);
		waitFor(() -> true);
		assertTrue(((ToggleButton) again.findViewById(R.id.tgbtn_offon)).isChecked());
		assertTrue(app.getSharedPreferences("user", 0).getBoolean("wifi", false));
	}
}
