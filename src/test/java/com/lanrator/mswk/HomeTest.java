/*
 * Drives the home tab of MainActivity under Robolectric against the shared local service from
 * ServiceTest. Each test builds the activity with home(), which waits until either the stage list
 * or the failure page shows, and then clicks through banners, stage rows, specials and the reload
 * button. Activities the app starts are not launched. nextStarted takes their intents off the
 * queue, and a test builds the next activity from one when it needs that screen. Request counts
 * from service.hits show whether the app went back to the network.
 */
package com.lanrator.mswk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrator.mswk.activity.FragmentContainerActivity;
import com.lanrator.mswk.activity.MainActivity;
import com.lanrator.mswk.activity.ResultActivity;
import com.lanrator.mswk.util.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends ServiceTest {

	/**
	 * Returns as soon as either outcome is visible, so the same helper serves online and offline
	 * starts. waitFor raises an AssertionError if neither appears in time.
	 */
	private MainActivity home() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> ((ListView) main.findViewById(R.id.mListView)).getCount() > 0
				|| main.findViewById(R.id.layout_bad_new).getVisibility() == View.VISIBLE);
		return main;
	}

	@Test
	public void homeShowsBannersWithDotsStageRowsAndTheLatestSpecials() throws Exception {
		MainActivity main = home();
		ViewPager pager = (ViewPager) main.findViewById(R.id.home_viewpager);
		LinearLayout dots = (LinearLayout) main.findViewById(R.id.ring_layout);
		// Three banners give three dots, one per page. The counts in these tests follow the
		// service's Video/getIndex answer.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		// Moving to page 2 should mark only the third dot with solid_nor and leave the first with
		// solid_unring.
		pager.setCurrentItem(2);
		assertEquals(R.drawable.solid_nor, shadowOf(dots.getChildAt(2).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.solid_unring, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());

		ListView stages = (ListView) main.findViewById(R.id.mListView);
		assertEquals(3, stages.getCount());
		// Asking the adapter for row 1 with no view to reuse gives a detached row whose text and
		// more-button can be used directly.
		View row = stages.getAdapter().getView(1, null, stages);
		assertEquals("初中", ((TextView) row.findViewById(R.id.txt_home_scroll)).getText());
		row.findViewById(R.id.txt_home_more).performClick();
		// The more-button passes its stage in a "data" bundle. Row 1 is expected to carry phaseId
		// "2" and its title.
		Bundle data = nextStarted().getBundleExtra("data");
		assertEquals("2", data.getString("phaseId"));
		assertEquals("初中", data.getString("title"));

		ListView specials = (ListView) main.findViewById(R.id.mListSpecial);
		assertEquals(3, specials.getCount());
		main.findViewById(R.id.home_special_more).performClick();
		// The started intent is built into a real FragmentContainerActivity so its back button can
		// be pressed and its finishing checked.
		FragmentContainerActivity all = Robolectric.buildActivity(FragmentContainerActivity.class, nextStarted()).setup().get();
		assertEquals(View.VISIBLE, all.findViewById(R.id.btn_home_back).getVisibility());
		all.findViewById(R.id.btn_home_back).performClick();
		assertTrue(all.isFinishing());

		// A null view is enough for the list's item-click listener. Position 0 is the newest
		// special, because the service lists specials from the last one back, and here that is id
		// 4.
		specials.performItemClick(null, 0, 0);
		Intent result = nextStarted();
		assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
		assertEquals("4", result.getBundleExtra("data").getString("specialId"));

		// A downward pull on the data layout should refresh. The first load is one Video/getIndex
		// hit, so the wait for two shows that the pull asked again.
		pull(main.findViewById(R.id.layout_data), true);
		waitFor(() -> service.hits("Video/getIndex") == 2);
	}

	@Test
	public void offlineHomeShowsTheSavedCopyOrElseTheFailurePageWhoseButtonReloads() throws Exception {
		// Offline from the start, with nothing saved yet in this test's app, the home can only
		// show the failure page.
		offline();
		MainActivity main = home();
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_bad_new).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.layout_data).getVisibility());
		// Reloading while still offline may open a dialog, but it must already be closed once the
		// click returns.
		main.findViewById(R.id.btn_reflush).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Zeroed before the second tap, as ServiceTest does before each test, so the first tap's
		// time has no say in how the second is taken.
		ReflectionHelpers.setStaticField(Common.class, "lastClickTime", 0L);
		online();
		main.findViewById(R.id.btn_reflush).performClick();
		waitFor(() -> main.findViewById(R.id.layout_data).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, main.findViewById(R.id.layout_bad_new).getVisibility());

		// Only the online reload has fetched the home so far. A later offline start must therefore
		// show what that load kept: the data layout, three stage rows and still one hit.
		offline();
		MainActivity again = home();
		assertEquals(View.VISIBLE, again.findViewById(R.id.layout_data).getVisibility());
		assertEquals(3, ((ListView) again.findViewById(R.id.mListView)).getCount());
		assertEquals(1, service.hits("Video/getIndex"));
	}

	@Test
	public void aTappedBannerOpensTheViewerWithAllBannersAndACounter() throws Exception {
		MainActivity main = home();
		ViewPager pager = (ViewPager) main.findViewById(R.id.home_viewpager);
		pager.setCurrentItem(1);
		// One 50 ms looper slice lets the page change settle before the banner is tapped.
		waitFor(() -> true);
		pager.getChildAt(1).performClick();
		Intent viewer = nextStarted();
		assertEquals(FragmentContainerActivity.class.getName(), viewer.getComponent().getClassName());
		ActivityController<FragmentContainerActivity> controller = Robolectric.buildActivity(FragmentContainerActivity.class, viewer).setup();
		FragmentContainerActivity shower = controller.get();
		ViewPager pages = (ViewPager) shower.findViewById(R.id.viewPage);
		TextView counter = (TextView) shower.findViewById(R.id.viewpage_index);
		assertEquals(3, pages.getAdapter().getCount());
		// The counter is position plus one over the page count. The second banner was tapped, so
		// it reads 2/3, and turning to page 2 gives 3/3.
		assertEquals("2/3", counter.getText().toString());
		pages.setCurrentItem(2);
		assertEquals("3/3", counter.getText().toString());
		// Turned, the viewer holds one copy of its pages.
		controller.recreate();
		assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.container)).getChildCount());
	}
}
