/*
 * Drives the browsing screens against the service replacement inherited from ServiceTest: the
 * classify, specials and ranking tabs of the main screen, the search screen, and the results
 * screen they all open. Each test builds activities with Robolectric, clicks views directly, reads
 * the intent that was started, and feeds it back into a built ResultActivity to check which ids
 * the service returned. The helpers read lists by the ids of their beans and skip other rows. A
 * leading row that is not a result sits at position 0, which is why clicks aim at position 1 or
 * later.
 */
package com.lanrator.mswk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanrator.mswk.activity.DetailsActivity;
import com.lanrator.mswk.activity.MainActivity;
import com.lanrator.mswk.activity.ResultActivity;
import com.lanrator.mswk.activity.SearchActivity;
import com.lanrator.mswk.adapter.ToptenReviTopAdapter;
import com.lanrator.mswk.imageloader.ImageLoader;
import com.lanrator.mswk.mode.HomeVideoBean;
import com.lanrator.mswk.mode.SearchBean;
import com.lanrator.mswk.mode.SelfJsonSubject;
import com.lanrator.mswk.mode.Special;
import com.lanrator.mswk.view.HorizontialListView;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends ServiceTest {

	/**
	 * Opens the main screen on the given tab once the app has launched. Tab 1 is classify, 2
	 * specials and 3 ranking, as the tests use them.
	 */
	private MainActivity tab(int index) throws Exception {
		launched();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((android.support.v4.app.FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(index);
		// The condition is true from the start, so this call only gives the new tab whatever
		// settling waitFor does before it checks.
		waitFor(() -> true);
		return main;
	}

	/**
	 * Waits until the results either show the empty notice or the list holds more than its leading
	 * non-result row. Both outcomes end the wait, so a test can tell an empty answer from a loaded
	 * one.
	 */
	private static ResultActivity results(Intent intent) throws Exception {
		final ResultActivity result = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
		waitFor(() -> result.findViewById(R.id.txt_collect_info).getVisibility() == View.VISIBLE
				|| ((ListView) ((PullToRefreshListView) result.findViewById(R.id.listview_result)).getRefreshableView()).getCount() > 1);
		return result;
	}

	private static ListView list(Activity activity, int id) {
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	/**
	 * Joins the ids of the search, home-video and special beans in list order and skips every
	 * other item. For example, a leading row followed by beans 4 and 3 gives "4 3", and a list
	 * with no beans gives an empty string.
	 */
	private static String titles(ListView list) {
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof SearchBean) {
				titles.append(((SearchBean) item).getId()).append(' ');
			} else if (item instanceof HomeVideoBean) {
				titles.append(((HomeVideoBean) item).getId()).append(' ');
			} else if (item instanceof Special) {
				titles.append(((Special) item).getId()).append(' ');
			}
		}
		return titles.toString().trim();
	}

	/**
	 * Looks only at children that are currently laid out, and uses the child index as the click
	 * position. That matches the adapter position only while the first child is item 0. No match
	 * throws AssertionError and fails the test.
	 */
	private static void clickGridItem(GridView grid, String text) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (((TextView) grid.getChildAt(i)).getText().toString().equals(text)) {
				grid.performItemClick(grid.getChildAt(i), i, 0);
				return;
			}
		}
		throw new AssertionError("no " + text);
	}

	@Test
	public void classifyOpensResultsForAGradeAndSubjectOrAStageAndSubject() throws Exception {
		MainActivity main = tab(1);
		ListView stages = (ListView) main.findViewById(R.id.listview_jiduan);
		GridView subjects = (GridView) ((ViewGroup) main.findViewById(R.id.layout_classify_xueke))
				.findViewById(R.id.classify_item_gridview);
		assertEquals(3, stages.getCount());

		// Grades sit in a grid inside each stage row, while subjects have one shared grid. Picking
		// a grade and a subject, then pressing classify, should send gradeId and subjectId with a
		// title made of both names.
		clickGridItem((GridView) stages.getChildAt(0).findViewById(R.id.classify_item_gridview), "五年级");
		clickGridItem(subjects, "数学");
		main.findViewById(R.id.tv_classify).performClick();
		Intent byGrade = nextStarted();
		Bundle data = byGrade.getBundleExtra("data");
		assertEquals("12", data.getString("gradeId"));
		assertEquals("2", data.getString("subjectId"));
		assertEquals("五年级 数学", data.getString("title"));
		assertEquals("3", titles(list(results(byGrade), R.id.listview_result)));

		// Clicking a stage's name picks the whole stage, so the bundle carries phaseId and the
		// subject's name rather than a grade.
		stages.getChildAt(1).findViewById(R.id.classify_item_nametxt).performClick();
		clickGridItem(subjects, "英语");
		main.findViewById(R.id.tv_classify).performClick();
		Intent byStage = nextStarted();
		assertEquals("2", byStage.getBundleExtra("data").getString("phaseId"));
		assertEquals("英语", byStage.getBundleExtra("data").getString("subject"));
		assertEquals("7", titles(list(results(byStage), R.id.listview_result)));

		// A subject the grade does not offer is not picked.
		clickGridItem((GridView) stages.getChildAt(0).findViewById(R.id.classify_item_gridview), "三年级");
		clickGridItem(subjects, "英语");
		main.findViewById(R.id.tv_classify).performClick();
		// The title keeps the space after the grade, with nothing after it, because the subject
		// was not taken.
		assertEquals("三年级 ", nextStarted().getBundleExtra("data").getString("title"));
	}

	@Test
	public void withoutTheSavedInitDataClassifyHasNoStagesAndTheRankingStillLoads() throws Exception {
		launched();
		// The file is removed after launch has written it, so the main screen that follows starts
		// without the saved init data.
		new File(app.getFilesDir(), "data/json.dat").delete();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		android.support.v4.app.FragmentTabHost tabs = (android.support.v4.app.FragmentTabHost) main.findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(1);
		waitFor(() -> true);
		assertEquals(0, ((ListView) main.findViewById(R.id.listview_jiduan)).getCount());
		tabs.setCurrentTab(3);
		waitFor(() -> main.findViewById(R.id.listview_toptenreviews) != null
				&& list(main, R.id.listview_toptenreviews).getCount() > 1);
	}

	@Test
	public void theRankingsStageTabsStandInIdOrder() {
		ArrayList<SelfJsonSubject> stages = new ArrayList<SelfJsonSubject>();
		// The ids are given out of order on purpose. The assertion proves the tabs come back
		// sorted by id.
		for (String id : new String[] { "1", "2", "0" }) {
			SelfJsonSubject stage = new SelfJsonSubject();
			stage.setId(id);
			stages.add(stage);
		}
		ToptenReviTopAdapter tabs = new ToptenReviTopAdapter(app, 0, stages);
		StringBuilder ids = new StringBuilder();
		// Position 0 is skipped. Each getItem call is made for what it leaves behind, which get()
		// then returns as that tab's id.
		for (int i = 1; i < tabs.getCount(); i++) {
			tabs.getItem(i);
			ids.append(tabs.get());
		}
		assertEquals("012", ids.toString());
	}

	@Test
	public void classifyWithNothingPickedShowsTheDialogAndOpensNothing() throws Exception {
		MainActivity main = tab(1);
		main.findViewById(R.id.tv_classify).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The dialog opens and no intent is recorded, so nothing was started.
		assertNull(shadowOf(app).peekNextStartedActivity());
	}

	@Test
	public void specialsPageOnPullUpWhileThereAreMoreAndOpenTheirResults() throws Exception {
		MainActivity main = tab(2);
		final ListView specials = list(main, R.id.mPullToRefreshListView);
		waitFor(() -> specials.getCount() > 1);
		assertEquals("4 3", titles(specials));
		final PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.mPullToRefreshListView);
		// Mode BOTH means the list allows a pull up for a further page.
		waitFor(() -> pull.getMode() == PullToRefreshBase.Mode.BOTH);
		// false pulls from the end, which asks for the next page. The page is appended, giving "4
		// 3 2 1".
		pull(pull, false);
		waitFor(() -> titles(specials).equals("4 3 2 1"));
		// After the last page the list drops back to pull-down only, so no further page can be
		// asked for.
		waitFor(() -> pull.getMode() == PullToRefreshBase.Mode.PULL_FROM_START);

		// Position 0 is the leading row, so position 2 is the second special, id 3.
		specials.performItemClick(null, 2, 0);
		Intent result = nextStarted();
		assertEquals("3", result.getBundleExtra("data").getString("specialId"));
		assertEquals("11 7 4", titles(list(results(result), R.id.listview_result)));
	}

	@Test
	public void rankingPreselectsTheContestAndItsTabsChangeTheRankedList() throws Exception {
		MainActivity main = tab(3);
		final ListView ranked = list(main, R.id.listview_toptenreviews);
		waitFor(() -> ranked.getCount() > 1);
		// On opening, the ranking shows the preselected contest's list in the order the service
		// sends it.
		assertEquals("6 3 8 1 9 11", titles(ranked));

		HorizontialListView stages = (HorizontialListView) main.findViewById(R.id.listview_horizon_top);
		// The stage tab at position 2 is chosen, and the list reloads for that stage.
		stages.performItemClick(stages.getChildAt(2), 2, 0);
		waitFor(() -> titles(ranked).equals("3 1 2 4"));

		HorizontialListView subjects = (HorizontialListView) main.findViewById(R.id.listview_horizon_buttom);
		// The subject is found by its adapter item rather than by a fixed position. Its child
		// index is used as the click position.
		for (int i = 0; i < subjects.getAdapter().getCount(); i++) {
			if ("数学".equals(subjects.getAdapter().getItem(i))) {
				subjects.performItemClick(subjects.getChildAt(i), i, 0);
			}
		}
		waitFor(() -> titles(ranked).equals("3 1"));

		// Position 1 is the first ranked video, id 3, and the intent opens its details.
		ranked.performItemClick(null, 1, 0);
		Intent details = nextStarted();
		assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("3", details.getStringExtra("videoId"));
	}

	@Test
	public void searchOffersHotKeywordsAndTakesATypedOneButNotAnEmptyOne() throws Exception {
		final SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		final ViewGroup keywords = (ViewGroup) search.findViewById(R.id.add_button);
		// Five hot keywords arrive as buttons. Clicking one searches for its text as it stands.
		waitFor(() -> keywords.getChildCount() == 5);
		assertEquals("函数", ((Button) keywords.getChildAt(2)).getText().toString());
		keywords.getChildAt(2).performClick();
		assertEquals("函数", nextStarted().getBundleExtra("data").getString("keyword"));

		EditText edit = (EditText) search.findViewById(R.id.edit_search);
		edit.setText("  ");
		// Text made only of spaces counts as empty, so it shows a toast and starts nothing.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("搜索信息不能为空 ", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).peekNextStartedActivity());

		edit.setText(" 王丽 ");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent typed = nextStarted();
		// The surrounding spaces are trimmed before the keyword is sent.
		assertEquals("王丽", typed.getBundleExtra("data").getString("keyword"));
		assertEquals("3 1", titles(list(results(typed), R.id.listview_result)));
	}

	@Test
	@Config(qualifiers = "h1200dp")
	public void resultsPageOnPullUpRefreshOnPullDownAndOpenDetails() throws Exception {
		Bundle data = new Bundle();
		data.putString("subject", "数学");
		data.putString("title", "数学");
		final ResultActivity result = results(new Intent().putExtra("data", data));
		final ListView list = list(result, R.id.listview_result);
		assertEquals("数学", ((TextView) result.findViewById(R.id.txt_result)).getText());
		assertEquals("10 8 6 3", titles(list));
		final PullToRefreshListView pull = (PullToRefreshListView) result.findViewById(R.id.listview_result);
		waitFor(() -> pull.getMode() == PullToRefreshBase.Mode.BOTH);
		pull(pull, false);
		// A pull from the end appends the last page, which holds only video 1, and the mode then
		// falls back to pull-down only.
		waitFor(() -> titles(list).equals("10 8 6 3 1"));
		waitFor(() -> pull.getMode() == PullToRefreshBase.Mode.PULL_FROM_START);
		// A pull from the start reloads from the first page and drops the appended one.
		pull(pull, true);
		waitFor(() -> titles(list).equals("10 8 6 3"));
		// The three requests are the first page, the second page and the reload.
		assertEquals(3, service.hits("Video/searchVideo"));

		// A further page that fails leaves the pages shown.
		waitFor(() -> pull.getMode() == PullToRefreshBase.Mode.BOTH);
		// After this, the results endpoint answers with a failure.
		service.answerWith("Video/searchVideo", "down");
		pull(pull, false);
		// The fourth request must have been made and the refresh must have ended before the list
		// is checked.
		waitFor(() -> service.hits("Video/searchVideo") == 4 && !pull.isRefreshing());
		assertEquals(View.VISIBLE, pull.getVisibility());
		assertEquals("10 8 6 3", titles(list));

		// Position 2 is the second result, video 8. The details intent takes its id and title from
		// that bean.
		list.performItemClick(null, 2, 0);
		Intent details = nextStarted();
		assertEquals("8", details.getStringExtra("videoId"));
		assertEquals("一次函数的图像", details.getStringExtra("title"));
	}

	@Test
	public void picturesAreFetchedOnceThenComeFromMemoryOrFromTheDiskCache() throws Exception {
		Bundle data = new Bundle();
		data.putString("teacher", "王丽");
		Intent intent = new Intent().putExtra("data", data);
		// Showing 0 fetches the picture and showing 1 finds it in the loader's memory. Showing 2
		// starts with an empty loader and must read the disk cache. The hit count stays at 1
		// throughout.
		for (int showing = 0; showing < 3; showing++) {
			if (showing == 2) {
				// A new process: its loader starts with an empty memory.
				ReflectionHelpers.setStaticField(ImageLoader.class, "instance", null);
			}
			final ImageView picture = (ImageView) results(intent).findViewById(R.id.grid_img);
			waitFor(() -> picture.getDrawable() != null);
			assertEquals(1, service.hits("pic/video3.png"));
		}
		// The disk cache folder holds exactly two files after all three showings.
		assertEquals(2, new File(app.getCacheDir(), "images").listFiles().length);
	}

	@Test
	public void anEmptyAnswerShowsTheNotice() throws Exception {
		Bundle data = new Bundle();
		data.putString("keyword", "没有这样的课");
		ResultActivity result = results(new Intent().putExtra("data", data));
		assertEquals(View.VISIBLE, result.findViewById(R.id.txt_collect_info).getVisibility());
		assertEquals(View.GONE, result.findViewById(R.id.listview_result).getVisibility());
	}
}
