/*
 * Covers LaunchActivity's start-up path against the shared local service: registering when no
 * userId is kept, fetching and saving the init data, then opening MainActivity. Offline starts,
 * init answers that lack fields or are not JSON, and the optional and forced upgrades are each
 * driven through their dialogs. Preferences and files live in the test's app, so a second launch()
 * within one test sees what the first one saved. windowViews and last read the window manager's
 * shadow, because the forced upgrade shows as an added window rather than a Dialog.
 */
package com.lanrator.mswk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrator.mswk.activity.LaunchActivity;
import com.lanrator.mswk.activity.MainActivity;
import com.lanrator.mswk.view.CustomAlertDialog;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends ServiceTest {

	/**
	 * Each call builds a fresh LaunchActivity through create, start and resume. The activities it
	 * starts go into the app's queue for nextStarted.
	 */
	private LaunchActivity launch() {
		return Robolectric.buildActivity(LaunchActivity.class).setup().get();
	}

	@Test
	public void firstLaunchRegistersCachesTheInitDataAndOpensTheMainScreen() throws Exception {
		launch();
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		// The service numbers users from one in the order they register, so the first device after
		// a reset gets "1".
		assertEquals("1", app.getSharedPreferences("user", 0).getString("userId", null));
		// Both files under files/data must be non-empty after a first launch.
		assertTrue(new File(app.getFilesDir(), "data/json.dat").length() > 0);
		assertTrue(new File(app.getFilesDir(), "data/data.txt").length() > 0);
	}

	@Test
	public void aLaterLaunchWithAStoredIdGoesStraightThroughTheInitData() throws Exception {
		app.getSharedPreferences("user", 0).edit().putString("userId", "7").commit();
		launch();
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		// A kept id skips registration: there is no User/getBase request, only one Base/getInit.
		assertEquals(0, service.hits("User/getBase"));
		assertEquals(1, service.hits("Base/getInit"));
	}

	@Test
	public void offlineWithoutAStoredIdShowsTheNoNetworkDialogAndOfflineWithOneOpensTheMainScreen() throws Exception {
		offline();
		launch();
		// One looper slice lets the network check and the dialog it raises run.
		waitFor(() -> true);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.net_null),
				((TextView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getText());
		// Nothing may be started while the dialog stands.
		assertNull(shadowOf(app).peekNextStartedActivity());

		// With an id kept, the offline start goes to MainActivity and makes no init request.
		app.getSharedPreferences("user", 0).edit().putString("userId", "7").commit();
		launch();
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(0, service.hits("Base/getInit"));
	}

	@Test
	public void anInitAnswerWithoutItsFieldsOrAFailedOneShowsTheNoNetworkDialog() throws Exception {
		// A success code with an empty data object tests the case where the init fields are
		// missing.
		service.answerWith("Base/getInit", "{\"code\":\"1\",\"data\":{}}");
		launch();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		// Three launches in turn must each raise a dialog of their own. Every wait therefore asks
		// for a showing dialog other than the previous one, which would otherwise still be the
		// latest.
		final Dialog registering = ShadowDialog.getLatestDialog();
		launch();
		waitFor(() -> ShadowDialog.getLatestDialog() != registering && ShadowDialog.getLatestDialog().isShowing());
		final Dialog stored = ShadowDialog.getLatestDialog();
		// A body that is not JSON at all serves as the failed answer.
		service.answerWith("Base/getInit", "down");
		launch();
		waitFor(() -> ShadowDialog.getLatestDialog() != stored && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(app.getString(R.string.net_null),
				((TextView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0)).getText());
		assertNull(shadowOf(app).peekNextStartedActivity());
	}

	@Test
	public void aNewerVersionOffersTheUpgradeDialogWhoseButtonsBothGoOnToTheMainScreen() throws Exception {
		// The latest version is newer while the minimum stays at 1.0, so the upgrade should be
		// offered but not forced. The service keeps code 100 for clients below the minimum.
		service.setVersions("1.1", "1.0");
		launch();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomAlertDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.rightBtn).performClick();
		// Robolectric hands the started activities back last first.
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		// The right button also opens the download address with ACTION_VIEW, which the service
		// builds from its own base URL.
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(service.baseUrl() + "download/mswk.apk", view.getDataString());

		// A second launch raises a new dialog, and its left button goes straight on to
		// MainActivity.
		launch();
		waitFor(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.leftBtn).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void aClientBelowTheMinimumGetsTheForcedUpgradeWindowThatDownloadsAndOpensTheInstaller() throws Exception {
		// Storage is mounted so the forced download has somewhere to write.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With both versions at 2.0 the client is below the minimum, and the service answers
		// Base/getInit with code 100.
		service.setVersions("2.0", "2.0");
		launch();
		// The forced window is added to the window manager rather than shown as a Dialog. The wait
		// therefore looks for its upgrade button in the newest added view.
		waitFor(() -> !windowViews().isEmpty() && last().findViewById(R.id.button_shengji) != null);
		last().findViewById(R.id.button_shengji).performClick();
		// The installer intent must point at the downloaded file, after one download request that
		// produced a non-empty file.
		Intent install = nextStarted();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(1, service.hits("download/mswk.apk"));
		assertTrue(new File(install.getData().getPath()).length() > 0);

		// Without storage the download fails: a toast, and the progress dialog goes.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		launch();
		waitFor(() -> last().findViewById(R.id.button_shengji) != null);
		last().findViewById(R.id.button_shengji).performClick();
		waitFor(() -> "下载版本失败".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Lists the views that the window manager's shadow holds for this app. last() takes the final
	 * entry, which is the latest one added.
	 */
	private List<View> windowViews() {
		ShadowWindowManagerImpl manager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		return manager.getViews();
	}

	private View last() {
		return windowViews().get(windowViews().size() - 1);
	}
}
