/*
 * Plays one video full screen from the extras video_path, the string PlayState ("1" playing, "0"
 * paused) and time, the start position in milliseconds. The activity finishes with a result that
 * holds time and PlayState as ints (1 or 0), sent from both the back key and btn_null.
 * updateSeekBar reposts itself on mHandler every 200 ms to move the seek bar and time label.
 * setBottomView hides the control bar 15 seconds after the bar is shown. The lifecycle methods
 * stop and restart that loop, and mPlayState records whether playback should continue when the
 * screen comes back.
 */
package com.lanrator.mswk.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.lanrator.mswk.R;
import com.lanrator.mswk.util.MessagePop;
import com.lanrator.mswk.util.MyLog;

import java.text.DecimalFormat;

public class FullVideoActivity extends Activity implements View.OnClickListener {
	String state;
	Uri uri;
	VideoView mVideoView;
	Handler mHandler = new Handler();
	SeekBar mSeekBar;
	TextView mTvTotalTime, mTvRunTime;
	RelativeLayout layout_details_vidio, full_layout;
	/**
	 * Last known position in milliseconds; it is updated by the seek bar, the 200 ms updater and
	 * onPause.
	 */
	private int playPosition = 0;
	MediaController mediaController;
	Button mBtnState, btn_null;

	enum PlayState {
		playing, pause
	};

	/**
	 * Intended playback state kept across pause and resume; it is not always the same as
	 * mVideoView.isPlaying().
	 */
	PlayState mPlayState = PlayState.playing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fullvideo);
		String videoPath = getIntent().getStringExtra("video_path");
		state = getIntent().getStringExtra("PlayState");
		btn_null = (Button) findViewById(R.id.btn_null);
		MyLog.e("videoPath:" + videoPath);
		uri = Uri.parse(videoPath);
		playPosition = getIntent().getIntExtra("time", -1);

		mTvRunTime = (TextView) findViewById(R.id.txt_start_time);
		mTvTotalTime = (TextView) findViewById(R.id.txt_end_time);
		mBtnState = (Button) findViewById(R.id.btn_palyer);
		mSeekBar = (SeekBar) findViewById(R.id.seekBar);
		mVideoView = (VideoView) findViewById(R.id.videoView_full);

		layout_details_vidio = (RelativeLayout) findViewById(R.id.layout_details_vidio);
		full_layout = (RelativeLayout) findViewById(R.id.full_layout);

		mBtnState.setOnClickListener(FullVideoActivity.this);
		layout_details_vidio.setOnClickListener(this);
		mVideoView.setVideoURI(uri);
		mBtnState.setBackgroundResource(R.drawable.pause);

		mVideoView.setMediaController(mediaController);
		// Any value other than "1" or "0" leaves the default, playing.
		if (state.equals("1")) {
			mPlayState = PlayState.playing;
		}
		if (state.equals("0")) {
			mPlayState = PlayState.pause;
		}
		mVideoView.seekTo(playPosition);
		// Returns the current position and state to the caller in the same shape as the back key
		// does.
		btn_null.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("time", mVideoView.getCurrentPosition());
				if (mPlayState == PlayState.playing) {
					bundle.putInt("PlayState", 1);
				} else {
					bundle.putInt("PlayState", 0);
				}
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		mVideoView
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						MyLog.e("setOnPreparedListener");
						// On API levels up to JELLY_BEAN the updater loop starts as soon as the
						// media is prepared.
						if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
							mHandler.post(updateSeekBar);
						}
						mTvTotalTime.setText(getTime(mVideoView.getDuration()));
					}
				});

		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer arg0) {
				MyLog.e("setOnCompletionListener");
				// Stops the updater, then reloads the same Uri after stopPlayback so that the view
				// can play again from the start; the state becomes paused.
				mHandler.removeCallbacks(updateSeekBar);
				mVideoView.stopPlayback();
				mVideoView.setVideoURI(uri);
				mBtnState.setBackgroundResource(R.drawable.play);
				mPlayState = PlayState.pause;
			}
		});
		// 处理播放失败
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
				MyLog.e("setOnErrorListener");
				MessagePop.ToastMessage(FullVideoActivity.this,
						R.string.playError);
				mHandler.removeCallbacks(updateSeekBar);
				mVideoView.stopPlayback();
				mVideoView.setVideoURI(uri);
				mBtnState.setBackgroundResource(R.drawable.play);
				return true;
			}
		});

		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seek) {
				// Progress is in milliseconds, because updateSeekBar sets the maximum to the video
				// duration. When playback is paused, a seek also starts playback and the updater.
				playPosition = seek.getProgress();
				if (mVideoView.isPlaying()) {
					mVideoView.seekTo(seek.getProgress());
					mBtnState.setBackgroundResource(R.drawable.pause);
				} else {
					mVideoView.seekTo(seek.getProgress());
					mBtnState.setBackgroundResource(R.drawable.pause);
					mVideoView.start();
					mPlayState = PlayState.playing;
					mHandler.post(updateSeekBar);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar paramSeekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar paramSeekBar,
					int paramInt, boolean paramBoolean) {
			}
		});

		full_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each time the bar is shown, another hide is scheduled 15 seconds later.
				if (layout_details_vidio.getVisibility() == View.INVISIBLE) {
					layout_details_vidio.setVisibility(View.VISIBLE);
					mHandler.postDelayed(setBottomView,15000);
				} else {
					layout_details_vidio.setVisibility(View.INVISIBLE);
				}

			}
		});
		// The bar starts visible and hides itself after 15 seconds.
		mHandler.postDelayed(setBottomView,15000);
	}

	@Override
	public void onClick(View v) {
		// Toggles playback and keeps mPlayState, the button icon and the updater loop in step with
		// it.
		if (v == mBtnState) {
			if (mVideoView.isPlaying()) {
				mPlayState = PlayState.pause;
				mVideoView.pause();
				mBtnState.setBackgroundResource(R.drawable.play);
				mHandler.removeCallbacks(updateSeekBar);
			} else {
				mPlayState = PlayState.playing;
				mVideoView.start();
				mBtnState.setBackgroundResource(R.drawable.pause);
				mHandler.post(updateSeekBar);
			}
		}
	}
    
	Runnable setBottomView = new Runnable() {

		@Override
		public void run() {
			layout_details_vidio.setVisibility(View.INVISIBLE);
		}
	};
	/**
	 * Resets the maximum to the duration on every tick. Progress and playPosition change only for
	 * a position of 0 or more with a non-zero duration. The label is always updated, and the
	 * runnable keeps reposting itself until removeCallbacks stops it.
	 */
	Runnable updateSeekBar = new Runnable() {
		public void run() {
			int position = mVideoView.getCurrentPosition();
			int total = mVideoView.getDuration();
			mSeekBar.setMax(total);
			if (position >= 0 && total != 0) {
				mSeekBar.setProgress(position);
				playPosition = position;
			}
			mTvRunTime.setText(getTime(position));
			mHandler.postDelayed(updateSeekBar, 200);// 每隔200毫秒更新一下进度
		}
	};

	/**
	 * 以 00:00、00:00 或 00:00:00 方式返回字符串
	 */
	private String getTime(int millis) {
		// For example, 45000 gives "00:45", 125000 gives 125 s, which is 2 min 5 s, or "02:05",
		// and 3725000 gives 62 min, which becomes "01:02:05". The "00" pattern pads each field to
		// at least two digits.
		String s;
		DecimalFormat format = new DecimalFormat("00");
		int ss = millis / 1000;
		if (ss < 60) {
			s = "00:" + format.format(ss);
			return s;
		}
		int mm = ss / 60;
		ss = ss % 60;
		if (mm < 60) {
			s = format.format(mm) + ":" + format.format(ss);
			return s;
		}
		int hh = mm / 60;
		mm = mm % 60;
		s = format.format(hh) + ":" + format.format(mm) + ":"
				+ format.format(ss);
		return s;
	}

	@Override
	protected void onPause() {
		// mPlayState is left unchanged, so onResume can tell whether playback should start again.
		super.onPause();
		MyLog.e("onPause");
		if (mVideoView.isPlaying()) {
			mVideoView.pause();
		}
		playPosition = mVideoView.getCurrentPosition();
		mHandler.removeCallbacks(updateSeekBar);
		mBtnState.setBackgroundResource(R.drawable.play);// 播放按钮显示为播放
	}

	@Override
	protected void onResume() {
		// Starts the updater every time. Playback restarts only if the intended state is playing;
		// otherwise the controls stay visible on a paused video.
		super.onResume();
		MyLog.e("onResume");
		mHandler.post(updateSeekBar);// 启动进度更新
		if (mPlayState.equals(PlayState.playing)) {
			MyLog.e("playing");
			if (!mVideoView.isPlaying()) {
				mVideoView.start();
			}
			mBtnState.setBackgroundResource(R.drawable.pause);// 播放按钮显示为暂停
		} else {
			MyLog.e("pause");
			mVideoView.pause();
			mBtnState.setBackgroundResource(R.drawable.play);// 播放按钮显示为播放
			layout_details_vidio.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyLog.e("onDestroy");
		mVideoView.stopPlayback();
		mHandler.removeCallbacks(updateSeekBar);
	}

	@Override
	protected void onRestart() {
		// onRestart runs before onResume. It seeks back to the saved position and starts playback,
		// and onResume then pauses it again if the state is paused.
		super.onRestart();
		MyLog.e("onRestart");
		mVideoView.seekTo(playPosition);
		mHandler.post(updateSeekBar);
		if (!mVideoView.isPlaying()) {
			mVideoView.start();
		}
		mBtnState.setBackgroundResource(R.drawable.pause);
		layout_details_vidio.setVisibility(View.VISIBLE);
		mHandler.postDelayed(setBottomView,15000);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends the same result as btn_null, then still passes the key to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("time", mVideoView.getCurrentPosition());
			if (mPlayState == PlayState.playing) {
				bundle.putInt("PlayState", 1);
			} else {
				bundle.putInt("PlayState", 0);
			}
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
