/*
 * Drives the video details screen against the service replacement inherited from ServiceTest: its
 * fields and the result pages each row opens, playing and seeking, the mobile-data warning, the
 * full-screen round trip, collecting, voting, scoring and sharing. Each details screen is built
 * from an intent like the ones the lists send, and is ready once its teacher text is filled.
 * Server-side state such as collections, votes and scores is checked by opening a fresh details
 * screen, because that reads the service again. Shadow views report player states, background
 * resources and recorded starts.
 */
package com.lanrator.mswk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanrator.mswk.activity.DetailsActivity;
import com.lanrator.mswk.activity.FragmentContainerActivity;
import com.lanrator.mswk.activity.FullVideoActivity;
import com.lanrator.mswk.activity.MainActivity;
import com.lanrator.mswk.mode.SearchBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest extends ServiceTest {

	/** Opens a video's details as the lists do, once the app has registered its user. */
	private DetailsActivity details(String videoId) throws Exception {
		// Launching registers the user and stores a userId, so launch runs only once per test,
		// before the first details screen.
		if (app.getSharedPreferences("user", 0).getString("userId", null) == null) {
			launched();
		}
		Intent intent = new Intent(app, DetailsActivity.class).putExtra("videoId", videoId)
				.putExtra("video_path", service.baseUrl() + "video/" + videoId + ".mp4")
				.putExtra("video_time", "08:00").putExtra("title", "video " + videoId)
				.putExtra("pic_path", service.baseUrl() + "pic/video" + videoId + ".png");
		final DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
		// The teacher name comes only from the service's answer, so non-empty text means the
		// details have loaded.
		waitFor(() -> text(details, R.id.teacher).length() > 0);
		return details;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the drawable resource the background was built from, so it can be compared with
	 * R.drawable ids.
	 */
	private static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/**
	 * Replaces the wifi entry in the shadow connectivity manager with a connected or disconnected
	 * one. The details screen checks this before it plays.
	 */
	private void onWifi(boolean wifi) {
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State state = wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				wifi ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, state));
	}

	@Test
	public void detailsShowTheVideoAndEachRowOpensResultsByItsValue() throws Exception {
		DetailsActivity details = details("6");
		assertEquals("第一中学", text(details, R.id.school));
		assertEquals("初中", text(details, R.id.phase));
		assertEquals("初一", text(details, R.id.grade));
		assertEquals("数学", text(details, R.id.subject));
		assertEquals("趣味数学", text(details, R.id.title));
		assertEquals("31", text(details, R.id.vote_count));
		assertEquals("4.7", text(details, R.id.txt_avger_score));
		// rows and sent line up by index. Each row must open results with the one key and value
		// beside it, so the phase row sends phaseId 2 and the grade row sends gradeId 21.
		int[] rows = { R.id.teacherlayout, R.id.schoollayout, R.id.phaselayout, R.id.gradelayout,
				R.id.subjectlayout, R.id.speciallayout };
		String[][] sent = { { "teacher", "刘洋" }, { "school", "第一中学" }, { "phaseId", "2" },
				{ "gradeId", "21" }, { "subject", "数学" }, { "specialId", "2" } };
		for (int i = 0; i < rows.length; i++) {
			details.findViewById(rows[i]).performClick();
			Bundle data = nextStarted().getBundleExtra("data");
			assertEquals(sent[i][1], data.getString(sent[i][0]));
		}

		DetailsActivity plain = details("5");
		assertEquals("普通视频", text(plain, R.id.title));
		// Video 5 belongs to no special, so its special row is disabled while the other rows stay
		// enabled.
		assertFalse(plain.findViewById(R.id.speciallayout).isEnabled());
		assertTrue(plain.findViewById(R.id.teacherlayout).isEnabled());

		// The service knows no video 99, so the screen ends on a dialog with an OK button instead
		// of details.
		Intent gone = new Intent(app, DetailsActivity.class).putExtra("videoId", "99").putExtra("video_path", "x");
		Robolectric.buildActivity(DetailsActivity.class, gone).setup();
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btu_shanchu_ok) != null);
	}

	@Test
	public void playPausesAndSeeksAndOnMobileDataAsksFirstUnlessAcceptedBefore() throws Exception {
		onWifi(true);
		DetailsActivity details = details("1");
		VideoView video = (VideoView) details.findViewById(R.id.videoView);
		ShadowVideoView player = shadowOf(video);
		View play = details.findViewById(R.id.btn_details_play);
		play.performClick();
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
		assertEquals(R.drawable.pause, background(play));
		play.performClick();
		assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
		assertEquals(R.drawable.play, background(play));

		SeekBar seek = (SeekBar) details.findViewById(R.id.seekbar_self);
		// 30000 ms of 60000 is the middle. Stopping the drag seeks there and resumes play, and the
		// start time then reads 00:30.
		seek.setMax(60000);
		seek.setProgress(30000);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		assertEquals(30000, video.getCurrentPosition());
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
		waitFor(() -> text(details, R.id.txt_details_start).equals("00:30"));
		details.findViewById(R.id.btn_details_full).performClick();
		// The full-screen intent carries PlayState "1" because the video was playing when the
		// button was pressed.
		assertEquals("1", shadowOf(details).getNextStartedActivityForResult().intent.getStringExtra("PlayState"));

		onWifi(false);
		DetailsActivity onMobile = details("1");
		// Without wifi, play first shows a warning and the video does not start until the continue
		// button is pressed.
		onMobile.findViewById(R.id.btn_details_play).performClick();
		Dialog warning = ShadowDialog.getLatestDialog();
		assertTrue(warning.isShowing());
		assertFalse(((VideoView) onMobile.findViewById(R.id.videoView)).isPlaying());
		warning.findViewById(R.id.btn_dialog_jixu).performClick();
		assertTrue(((VideoView) onMobile.findViewById(R.id.videoView)).isPlaying());

		// Continuing once is remembered, so a later details screen plays at once and the latest
		// dialog has no continue button.
		DetailsActivity again = details("1");
		again.findViewById(R.id.btn_details_play).performClick();
		assertTrue(((VideoView) again.findViewById(R.id.videoView)).isPlaying());
		assertEquals(null, ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_jixu));
	}

	@Test
	public void fullScreenTakesThePositionAndStateAndHandsThemBack() throws Exception {
		onWifi(true);
		DetailsActivity details = details("1");
		VideoView video = (VideoView) details.findViewById(R.id.videoView);
		details.findViewById(R.id.btn_details_play).performClick();
		video.seekTo(12000);
		details.findViewById(R.id.btn_details_full).performClick();
		// Full screen is started for a result, carrying the position in ms and whether the video
		// was playing.
		ShadowActivity.IntentForResult full = shadowOf(details).getNextStartedActivityForResult();
		assertEquals(12000, full.intent.getIntExtra("time", -1));
		assertEquals("1", full.intent.getStringExtra("PlayState"));

		FullVideoActivity screen = Robolectric.buildActivity(FullVideoActivity.class, full.intent).setup().get();
		VideoView fullVideo = (VideoView) screen.findViewById(R.id.videoView_full);
		assertEquals(12000, fullVideo.getCurrentPosition());
		assertTrue(fullVideo.isPlaying());
		// The full screen pauses, seeks to 20000 and closes. Its result intent holds that position
		// and the paused state.
		screen.findViewById(R.id.btn_palyer).performClick();
		fullVideo.seekTo(20000);
		screen.findViewById(R.id.btn_null).performClick();
		assertTrue(screen.isFinishing());

		// The result is fed back as if the full screen had returned, so the details video takes
		// 20000 ms and stays paused.
		shadowOf(details).receiveResult(full.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
		assertEquals(20000, video.getCurrentPosition());
		assertFalse(video.isPlaying());

		// Played to its end, the video stands paused, here and in full screen; dragged while
		// paused, it plays on.
		details.findViewById(R.id.btn_details_play).performClick();
		// Completion leaves the details in the paused state, so the next full-screen intent
		// carries PlayState "0".
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		details.findViewById(R.id.btn_details_full).performClick();
		assertEquals("0", shadowOf(details).getNextStartedActivityForResult().intent.getStringExtra("PlayState"));
		// This is built from the earlier intent, which says playing, so the first toggle pauses
		// it.
		FullVideoActivity again = Robolectric.buildActivity(FullVideoActivity.class, full.intent).setup().get();
		again.findViewById(R.id.btn_palyer).performClick();
		SeekBar bar = (SeekBar) again.findViewById(R.id.seekBar);
		// Ending a drag while paused starts play again, so the result reports 1. After completion
		// it reports 0.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		again.findViewById(R.id.btn_null).performClick();
		assertEquals(1, shadowOf(again).getResultIntent().getIntExtra("PlayState", -1));
		shadowOf((VideoView) again.findViewById(R.id.videoView_full)).getOnCompletionListener().onCompletion(null);
		again.findViewById(R.id.btn_null).performClick();
		assertEquals(0, shadowOf(again).getResultIntent().getIntExtra("PlayState", -1));
	}

	@Test
	public void collectAndUncollectChangeTheButtonAndTheServersCollection() throws Exception {
		DetailsActivity details = details("6");
		final View collect = details.findViewById(R.id.btn_details_shouchang);
		collect.performClick();
		// The button is disabled while its request runs. Waiting for it to be enabled again means
		// the answer has arrived, not just the new background.
		waitFor(() -> background(collect) == R.drawable.shoucang_sel && collect.isEnabled());
		assertEquals("1", isCollected("6"));
		collect.performClick();
		waitFor(() -> background(collect) == R.drawable.shoucang_nor && collect.isEnabled());
		assertEquals("0", isCollected("6"));
	}

	/**
	 * Opens a fresh details screen, so the answer reflects the server's collection rather than the
	 * current button.
	 */
	private String isCollected(String videoId) throws Exception {
		DetailsActivity details = details(videoId);
		return background(details.findViewById(R.id.btn_details_shouchang)) == R.drawable.shoucang_sel ? "1" : "0";
	}

	@Test
	@Config(qualifiers = "h1200dp")
	public void theCollectionListPagesRemovesOnLongPressAndKeepsAnOfflineCopy() throws Exception {
		// Collected in this order, the list shows newest first: 5 4 3 2 on the first page, and 1
		// after a pull from the end.
		for (String id : new String[] { "1", "2", "3", "4", "5" }) {
			final View collect = details(id).findViewById(R.id.btn_details_shouchang);
			collect.performClick();
			waitFor(() -> background(collect) == R.drawable.shoucang_sel && collect.isEnabled());
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> ((ListView) main.findViewById(R.id.mListView)).getCount() > 0);
		main.findViewById(R.id.btn_home_shoucang).performClick();
		Intent open = nextStarted();
		assertEquals(FragmentContainerActivity.FRAGMENT_COLLECT, open.getIntExtra(FragmentContainerActivity.FRAGMENT_TAG, -1));
		FragmentContainerActivity container = Robolectric.buildActivity(FragmentContainerActivity.class, open).setup().get();
		final PullToRefreshListView pull = (PullToRefreshListView) container.findViewById(R.id.listview_collect);
		final ListView list = pull.getRefreshableView();
		waitFor(() -> ids(list).equals("5 4 3 2"));
		pull(pull, false);
		waitFor(() -> ids(list).equals("5 4 3 2 1"));

		// Position 0 is the leading row, so position 2 is video 4. The delete in the dialog
		// removes it here and on the server.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(2), 2, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_delete).performClick();
		waitFor(() -> ids(list).equals("5 3 2 1"));
		assertEquals("0", isCollected("4"));

		// A failed refresh falls back to the saved copy, which then takes removals.
		service.answerWith("Video/getCollectVideoByUser", "down");
		// A pull from the start reloads. With the service failing, the list shows the saved copy,
		// which still holds video 4.
		pull(pull, true);
		waitFor(() -> ids(list).equals("5 4 3 2"));
		// Position 3 is video 3 in the saved copy.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(3), 3, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_delete).performClick();
		waitFor(() -> ids(list).equals("5 4 2"));

		offline();
		FragmentContainerActivity offlineCopy = Robolectric.buildActivity(FragmentContainerActivity.class, open).setup().get();
		final ListView saved = ((PullToRefreshListView) offlineCopy.findViewById(R.id.listview_collect)).getRefreshableView();
		// While offline a new collect screen shows the saved copy 5 4 3 2.
		waitFor(() -> ids(saved).equals("5 4 3 2"));
		online();
		// Back online, position 4 is video 2, and removing it leaves 5 4 3.
		saved.getOnItemLongClickListener().onItemLongClick(saved, saved.getChildAt(4), 4, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_delete).performClick();
		waitFor(() -> ids(saved).equals("5 4 3"));
	}

	/**
	 * Counts only search beans, so leading and trailing rows that are not items leave no gap, and
	 * an empty list gives an empty string.
	 */
	private static String ids(ListView list) {
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof SearchBean) {
				ids.append(((SearchBean) list.getItemAtPosition(i)).getId()).append(' ');
			}
		}
		return ids.toString().trim();
	}

	@Test
	public void aVoteCountsOnceADayForAContestVideoAndIsRefusedForOthers() throws Exception {
		DetailsActivity first = details("6");
		// Two screens for video 6 show that the refusal comes from the service, not from the
		// button of the first screen.
		DetailsActivity second = details("6");
		first.findViewById(R.id.btn_details_toupiao).performClick();
		// The vote raises the count from 31 to 32, after which that button no longer takes clicks.
		waitFor(() -> text(first, R.id.vote_count).equals("32"));
		assertFalse(first.findViewById(R.id.btn_details_toupiao).isClickable());
		second.findViewById(R.id.btn_details_toupiao).performClick();
		waitFor(() -> "今天已经投票过该视频".equals(ShadowToast.getTextOfLatestToast()));

		DetailsActivity notInContest = details("2");
		assertEquals(View.GONE, notInContest.findViewById(R.id.btn_details_toupiao).getVisibility());
		// The button is hidden for a video outside the contest, but a direct click still reaches
		// the service, which refuses it, and the count stays 0.
		notInContest.findViewById(R.id.btn_details_toupiao).performClick();
		waitFor(() -> "没有参赛不能投票".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", text(details("2"), R.id.vote_count));
	}

	@Test
	public void aScoreIsSentOnceAndUpdatesTheAverageAndASecondIsRefused() throws Exception {
		DetailsActivity first = details("2");
		DetailsActivity second = details("2");
		((RatingBar) first.findViewById(R.id.ratingBar_mark)).setRating(5);
		// Setting a rating opens a confirm dialog, and the score is sent only when its OK button
		// is pressed.
		ShadowDialog.getLatestDialog().findViewById(R.id.btu_ping_ok).performClick();
		waitFor(() -> text(first, R.id.txt_avger_score).equals("4.5"));
		((RatingBar) second.findViewById(R.id.ratingBar_mark)).setRating(3);
		ShadowDialog.getLatestDialog().findViewById(R.id.btu_ping_ok).performClick();
		waitFor(() -> "已经评分过该视频".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("4.5", text(details("2"), R.id.txt_avger_score));
		// A video already scored shows its rating bar as an indicator only, so it can't be changed
		// again.
		assertTrue(((RatingBar) details("2").findViewById(R.id.ratingBar_mark)).isIndicator());
	}

	@Test
	public void shareHandsOnTheLinkTitleSchoolAndTeacher() throws Exception {
		DetailsActivity details = details("6");
		details.findViewById(R.id.btn_share).performClick();
		Intent chooser = nextStarted();
		// The chooser wraps the send intent under EXTRA_INTENT. Its text is four lines: link,
		// title, school and teacher.
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertEquals("http://video.example/Share/index?id=6\nvideo 6\n学校 : 第一中学\n老师 : 刘洋", text);
	}
}
