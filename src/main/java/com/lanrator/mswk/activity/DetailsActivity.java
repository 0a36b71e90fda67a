/*
 * Shows one video's detail screen. It plays the video inline in a VideoView with a custom seek bar
 * and time labels, loads the video's metadata from the server, and lets the user collect, rate,
 * vote, share or open filtered result lists. onCreate reads the video id, path, duration text and
 * cover image from the intent extras. initView then wires the views, registers the player
 * listeners and sends the info request, and setDataVideo fills the screen when the reply arrives.
 * Playback state lives in mPlayState and playPosition, which the 200 ms updateThread loop, the
 * lifecycle callbacks and the full-screen round trip all read and write.
 */
package com.lanrator.mswk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.google.gson.Gson;
import com.lanrator.mswk.MainApplication;
import com.lanrator.mswk.R;
import com.lanrator.mswk.db.UserSP;
import com.lanrator.mswk.imageloader.ImageConfig;
import com.lanrator.mswk.imageloader.ImageLoader;
import com.lanrator.mswk.mode.BaseDataBean;
import com.lanrator.mswk.mode.MarkVideo;
import com.lanrator.mswk.mode.VideoInfoBean;
import com.lanrator.mswk.mode.VoteDataBean;
import com.lanrator.mswk.request.APIConst;
import com.lanrator.mswk.request.APIHttpClient;
import com.lanrator.mswk.request.APIJsonHttpResponseHandler;
import com.lanrator.mswk.request.APIResult;
import com.lanrator.mswk.request.RequestParamter;
import com.lanrator.mswk.util.Common;
import com.lanrator.mswk.util.Common.StateNet;
import com.lanrator.mswk.util.MessagePop;
import com.lanrator.mswk.util.MyLog;
import com.lanrator.mswk.util.ToastMsg;
import com.lanrator.mswk.view.DialogWifi;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * Acts as the click listener for every button and row wired in initView; onClick tells the sources
 * apart by comparing the view reference.
 */
public class DetailsActivity extends Activity implements OnClickListener, APIConst {

	/**
	 * These three ids are copied from the server reply in setDataVideo and passed to
	 * ResultActivity as filter keys; they stay null until that reply arrives.
	 */
	String specialId;
	String phaseId;
	String gradeId;
	private String userId;
	private VideoView videoView;
	FrameLayout frame_video;
	private ImageLoader imageLoader;
	private String video_path;
	private Uri uri;
	private SeekBar seekbar;
	private TextView txt_details_start;
	private TextView txt_details_end;
	/**
	 * Lets the rating listener skip its first nonzero change. When setDataVideo restores a stored
	 * score, that change only flips this flag and raises no dialog. If no score exists,
	 * setDataVideo sets the flag first, so the user's first tap opens the dialog.
	 */
	private boolean isFirst = false;
	private TextView detail_txt_votecount;
	private TextView details_txt_teacher;
	private Button btn_details_full;
	private Button btn_details_play;
	private Button btn_details_shouchang;
	private Button btn_details_toupiao;
	private TextView detail_txt_subject;
	private TextView detail_txt_school;
	private TextView detail_txt_phase;
	private TextView detail_txt_grade;
	private TextView detail_txt_book_version;
	private TextView detail_txt_section;
	private TextView detail_txt_title;
	private TextView detail_txt_description;
	private TextView topictext;
	ImageView details_image_full;
	private String url_details_image_full;
	private String video_time;

	/**
	 * Last known playback position in milliseconds. It is written by updateThread, seek-bar
	 * release, onPause and the full-screen result, and it is read back by seekTo in onRestart and
	 * onActivityResult.
	 */
	private int playPosition = 0;
	enum PlayState{playing,pause}	
	/**
	 * The intended state, kept apart from videoView.isPlaying() so onResume and the full-screen
	 * hand-off can restore it after the player has been paused by the system.
	 */
	PlayState mPlayState = PlayState.pause;
	
	private TextView txt_avger_score;
	ImageView btn_details_back;
	private String videoId;
	private RatingBar ratingBar_mark;
	Drawable drawStar_sel,drawStar_nor,tp_sel,tp_nor;
	/**
	 * Mirrors the server's collect flag and picks whether a tap on the collect button cancels or
	 * adds the collection.
	 */
	private boolean isCollect = false;
	FrameLayout layout_video;
	RelativeLayout layout_details_vidio;
	
	private TextView tv_cansai;

	/**
	 * Request code for FullVideoActivity; onActivityResult reads the returned extras only when
	 * this code matches and the result is RESULT_OK.
	 */
	public static int FULL_VIDEO_REQUEST = 110;
	/**
	 * Holds the "PlayState" int returned from full screen; 1 means playback continues, anything
	 * else pauses.
	 */
	int state;
	
	RelativeLayout layout_teacher;
	RelativeLayout layout_school;
	RelativeLayout layout_phase;
	RelativeLayout layout_grade;
	RelativeLayout layout_subject;
	RelativeLayout layout_special;
	
	RelativeLayout relative_vote;
	ImageView btn_share;
	
	View view_line;
	
	VideoInfoBean dataBean;
	/**
	 * School and teacher lines built in setDataVideo for the share text; null until the info reply
	 * arrives.
	 */
	private String text;
	
	boolean isPlay = true;
	boolean isScore = false;
	
	boolean isPlayURL = true;
	String topTitle;
	VideoInfoBean data;
    
    /**
     * The field initializer runs before onCreate assigns videoId, so the share button rebuilds
     * this URL from videoId before it opens the share panel.
     */
    private String shareUrl = "http://video.example/Share/index?id="+videoId;
    
    Button btn_ping_cancel;
	Button btu_ping_ok;
	TextView txt_pingfen;
	
	OnekeyShare oks;
	int mDepiaoCount;
	/**
	 * Created while the activity is being constructed on the main thread, so updateThread runs on
	 * the UI thread and may touch views.
	 */
	Handler handler = new Handler();

	/**
	 * Progress loop: every 200 ms it copies the player's position and duration into the seek bar
	 * and the start label. Progress is set only when the position is nonnegative and the duration
	 * is nonzero, which skips readings taken before the player is prepared. Example: position
	 * 75000 gives "01:15". Each run reposts itself, so a post made while a chain is pending starts
	 * a second chain; removeCallbacks clears every pending copy.
	 */
	Runnable updateThread = new Runnable() {
		public void run() {
			int position = videoView.getCurrentPosition();
			int mMax = videoView.getDuration();
			
			seekbar.setMax(mMax);
			if (position >= 0 && mMax != 0) {
				seekbar.setProgress(position);
				playPosition = position;
			}
			txt_details_start.setText(getTime(position));
			
			handler.postDelayed(updateThread, 200);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details);
		imageLoader = ImageLoader.getInstance(this);
		UserSP sp = new UserSP(this);
		userId = sp.getIdValue();
		// getExtras() must be non-null, and the intent must carry videoId, video_path, video_time
		// and pic_path here, plus title read in initView.
		videoId  = getIntent().getExtras().getString("videoId");
		video_path = getIntent().getExtras().getString("video_path");
		MyLog.e("video_path : "+video_path);
		video_time = getIntent().getExtras().getString("video_time");
		url_details_image_full = getIntent().getExtras().getString("pic_path");
		initView();

	}

	/**
	 * Never assigned, so the VideoView gets no built-in controller and the custom seek bar and
	 * buttons drive playback.
	 */
	MediaController mediaController;
	private void initView() {
		videoView = (VideoView) findViewById(R.id.videoView);
		tv_cansai = (TextView) findViewById(R.id.tv_cansai);
		frame_video = (FrameLayout) findViewById(R.id.frame_video);
		seekbar = (SeekBar) findViewById(R.id.seekbar_self);
		btn_details_play = (Button) findViewById(R.id.btn_details_play);
		btn_share = (ImageView) findViewById(R.id.btn_share);
		btn_details_play.setOnClickListener(this);
		btn_details_full = (Button) findViewById(R.id.btn_details_full);
		btn_details_full.setOnClickListener(this);
		relative_vote = (RelativeLayout) findViewById(R.id.relative_vote);
		view_line = findViewById(R.id.line1);
		
		txt_details_start = (TextView) findViewById(R.id.txt_details_start);
		txt_details_end = (TextView) findViewById(R.id.txt_details_end);
		
		details_image_full = (ImageView) findViewById(R.id.details_image_full);
		// The cover image sits over the video until playback starts; each start path hides it.
		ImageConfig mImageConfig =  new ImageConfig(DetailsActivity.this,-1,1);
		imageLoader.displayImage(url_details_image_full, details_image_full,mImageConfig,null);
		btn_details_back = (ImageView) findViewById(R.id.btn_details_back);
		btn_details_shouchang = (Button) findViewById(R.id.btn_details_shouchang);
		btn_details_toupiao = (Button) findViewById(R.id.btn_details_toupiao);
		details_txt_teacher = (TextView) findViewById(R.id.teacher);
		detail_txt_votecount = (TextView) findViewById(R.id.vote_count);
		detail_txt_school = (TextView) findViewById(R.id.school);
		detail_txt_phase = (TextView) findViewById(R.id.phase);
		detail_txt_grade = (TextView) findViewById(R.id.grade);
		detail_txt_subject = (TextView) findViewById(R.id.subject);
		detail_txt_book_version = (TextView) findViewById(R.id.book_version);
		detail_txt_section = (TextView) findViewById(R.id.section);
		detail_txt_description = (TextView) findViewById(R.id.description);
		txt_avger_score = (TextView) findViewById(R.id.txt_avger_score);
		topictext = (TextView) findViewById(R.id.topictext);
		detail_txt_title = (TextView) findViewById(R.id.title);
		layout_video = (FrameLayout) findViewById(R.id.layout_video);
		layout_details_vidio = (RelativeLayout) findViewById(R.id.layout_details_vidio);

		layout_teacher = (RelativeLayout) findViewById(R.id.teacherlayout);
		layout_school = (RelativeLayout) findViewById(R.id.schoollayout);
		layout_phase= (RelativeLayout) findViewById(R.id.phaselayout);
		layout_grade= (RelativeLayout) findViewById(R.id.gradelayout);
		layout_subject= (RelativeLayout) findViewById(R.id.subjectlayout);
		layout_special = (RelativeLayout) findViewById(R.id.speciallayout);
		
		layout_teacher.setOnClickListener(this);
		layout_school.setOnClickListener(this);
		layout_phase.setOnClickListener(this);
		layout_grade.setOnClickListener(this);
		layout_subject.setOnClickListener(this);
		layout_special.setOnClickListener(this);
		
		btn_details_shouchang.setOnClickListener(this);
		btn_details_toupiao .setOnClickListener(this);
		btn_details_back.setOnClickListener(this);
		frame_video .setOnClickListener(this);
		btn_share.setOnClickListener(this);
		
		ratingBar_mark = (RatingBar) findViewById(R.id.ratingBar_mark);
		// The bar accepts touches until setDataVideo learns the user has already scored.
		ratingBar_mark.setIsIndicator(false);
		
		topTitle = getIntent().getExtras().getString("title");
		topictext.setText(topTitle);
		txt_details_end.setText(video_time);
		// Only logs; rating input is handled by the change listener below.
		ratingBar_mark.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MyLog.e("ratingBar_mark:setOnClickListener");
				
			}
		});
		
		ratingBar_mark.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar ratingBar, final float rating, boolean arg2) {
						// A rating of 0 comes from the reset in the score dialog's cancel path and
						// from setDataVideo, so it never opens the dialog.
						if (rating == 0) {
							return;
						} else {
							if (isFirst) {
								dialogPingfengShow(rating);
							}
							isFirst = true;
						}
					}});
		// Must run before setDataVideo, because the reply handlers pass these drawables to
		// setCompoundDrawables.
		initDrawable();
		
		// Builds the share panel with the text known now; the share-button branch of onClick
		// replaces the text once the info reply has filled text.
		showShare(false, null);
		// Uri.parse throws on a null string, so a missing video_path extra stops the screen here.
		uri = Uri.parse(video_path);
		videoView.setVideoURI(uri);
		videoView.setMediaController(mediaController);
		btn_details_play.setBackgroundResource(R.drawable.play);
		mPlayState = PlayState.pause;
		// Registers the seek, prepared, completion and error listeners before any playback can
		// begin.
		onVideoCompletion();
		// playPosition is still 0 here, so this starts from the beginning.
		videoView.seekTo(playPosition);
		// Sent last, after every view and listener is ready, because setDataVideo writes into them
		// when the reply comes back.
		getVideoData(videoId);
		
	}

	/**
	 * 分享
	 * @param silent
	 * @param platform
	 */
	private void showShare(boolean silent, String platform) {
		// ShareSDK has to be initialized before OnekeyShare is created and shown.
		ShareSDK.initSDK(this);
		oks = new OnekeyShare();
		oks.setNotification(R.drawable.ic_launcher,this.getResources().getString(R.string.app_name));
		oks.setAddress("12345678901");
		oks.setVenueName("名师微课");
		oks.setVenueDescription("This is a beautiful place!");
		oks.setImageUrl(url_details_image_full);
		oks.setText(shareUrl+topTitle+"\n"+text);
		if (platform != null) {
			oks.setPlatform(platform);
		}
		// The callback overrides the title, link, text and image for each of four platform names
		// at the moment the user picks a target.
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
	}
	
	@Override
	public void onClick(View arg0) {
		/**
		 * 控制播放
		 */
		if (arg0 == btn_details_play) {
			// Pausing also stops the progress loop; it is posted again whenever playback starts.
			if (videoView.isPlaying()) {
				mPlayState =  PlayState.pause;
				videoView.pause();
				btn_details_play.setBackgroundResource(R.drawable.play);
				handler.removeCallbacks(updateThread);
			} else {

				// On a mobile-data connection, a confirmation dialog appears unless the user
				// accepted one before. Its continue button stores that acceptance, so later plays
				// skip the dialog, and cancel leaves the video paused. Any other network state
				// starts playback at once.
				StateNet mState = Common.netState(this);
				if (mState == StateNet.G2G3Net) {
					UserSP sp = new UserSP(this);
					boolean isWifi = sp.isWifiSeting();
					if (isWifi == false) {
						final DialogWifi dialogWifi = new DialogWifi(this);
						dialogWifi.dialogShow();
						dialogWifi.getDialog().findViewById(R.id.btn_dialog_jixu).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								mPlayState =  PlayState.playing;
								videoView.start();
								btn_details_play.setBackgroundResource(R.drawable.pause);
								handler.post(updateThread);
								details_image_full.setVisibility(View.GONE);
								dialogWifi.dismiss();
								UserSP sp = new UserSP(DetailsActivity.this);
								sp.setWifiSeting(true);
							}
						});
						
						dialogWifi.getDialog().findViewById(R.id.btn_dialog_cancel).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								dialogWifi.dismiss();
							}
						});
					} else
					{
						mPlayState =  PlayState.playing;
						videoView.start();
						btn_details_play.setBackgroundResource(R.drawable.pause);
						handler.post(updateThread);
						details_image_full.setVisibility(View.GONE);
					}
				} else {
					mPlayState =  PlayState.playing;
					videoView.start();
					btn_details_play.setBackgroundResource(R.drawable.pause);
					handler.post(updateThread);
					details_image_full.setVisibility(View.GONE);
				}
			}
		}
		/**
		 * 全屏控制
		 */
		else if (arg0 == btn_details_full) {
			// Passes the current position in ms as "time" and the play state as the string "0" or
			// "1". onActivityResult reads both returned values back as ints.
			Intent intent = new Intent(this, FullVideoActivity.class);
			intent.putExtra("time", videoView.getCurrentPosition());
			MyLog.e(" videoView.getCurrentPosition():"+ videoView.getCurrentPosition());
			intent.putExtra("video_path", video_path);
			if (mPlayState == PlayState.pause) {
				intent.putExtra("PlayState", "0");
			} else
			intent.putExtra("PlayState", "1");
			startActivityForResult(intent, FULL_VIDEO_REQUEST);
			// The inline player is paused and its loop stopped so only the full-screen player
			// runs. mPlayState is left as it was.
			videoView.pause();
			handler.removeCallbacks(updateThread);
		} 
		
		/**
		 * 收藏
		 */
		else if (arg0 == btn_details_shouchang) {
			// The background set here is only provisional; the request callbacks set the final
			// image, star drawable and isCollect from the reply.
			if (isCollect) {
				doCancleCollect();
				btn_details_shouchang.setBackgroundResource(R.drawable.shoucang_sel);
			} else {
				doCollectData();
				btn_details_shouchang.setBackgroundResource(R.drawable.shoucang_nor);
			}
		} 
		/**
		 * 投票
		 */
		else if (arg0 == btn_details_toupiao) {
			// Clicks are blocked before the request is sent so a second tap cannot vote twice; the
			// failure paths in doToupiaoData make the button clickable again.
			btn_details_toupiao.setClickable(false);
			btn_details_toupiao.setBackgroundResource(R.drawable.shoucang_sel);
			doToupiaoData();
		} else if (arg0 == btn_details_back) {
			finish();
		} else if (arg0 == frame_video) {
			// Tapping the video area toggles the control bar overlay.
			if (layout_details_vidio.isShown()) {
				layout_details_vidio.setVisibility(View.GONE);
			} else {
				layout_details_vidio.setVisibility(View.VISIBLE);
			}
		} else if (arg0 == layout_teacher) {
				// The teacher, school and subject rows pass their displayed text as both filter
				// and title. The phase, grade and special rows pass ids taken from the reply.
				// setDataVideo disables rows whose value is empty.
				Intent intent = new Intent(this, ResultActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("teacher", details_txt_teacher.getText().toString());
				bundle.putString("title", details_txt_teacher.getText().toString());
				intent.putExtra("data", bundle);
				startActivity(intent);
		} else if (arg0 == layout_school) {
			Intent intent = new Intent(this, ResultActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("school", detail_txt_school.getText().toString());
			bundle.putString("title", detail_txt_school.getText().toString());
			intent.putExtra("data", bundle);
			startActivity(intent);
		}else if (arg0 == layout_phase) {
			Intent intent = new Intent(this, ResultActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("phaseId", phaseId);
			bundle.putString("title", detail_txt_phase.getText().toString());
			intent.putExtra("data", bundle);
			startActivity(intent);
		}else if (arg0 == layout_grade) {
			Intent intent = new Intent(this, ResultActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("gradeId", gradeId);
			bundle.putString("title", detail_txt_grade.getText().toString());
			intent.putExtra("data", bundle);
			startActivity(intent);
		}else if (arg0 == layout_subject) {
			Intent intent = new Intent(this, ResultActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("subject", detail_txt_subject.getText().toString());
			bundle.putString("title", detail_txt_subject.getText().toString());
			intent.putExtra("data", bundle);
			startActivity(intent);
		}else if (arg0 == layout_special) {
			Intent intent = new Intent(this, ResultActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("specialId", specialId);
			bundle.putString("title", detail_txt_title.getText().toString());
			intent.putExtra("data", bundle);
			startActivity(intent);
		} else if (arg0 == btn_share && oks != null) {
			
			/**
			 * 分享
			 */
			shareUrl = "http://video.example/Share/index?id="+videoId;
			
			oks.setText(shareUrl+"\n"+topTitle+"\n"+text);
			oks.show(this);
		} 
	}

	/**
	 * 转化为 时间
	 */
	private String getTime(int millis) {
		// Formats milliseconds as mm:ss, or hh:mm:ss from one hour up. Example: 3725000 gives ss
		// 3725, mm 62 and ss 5, then hh 1 and mm 2, so "01:02:05". Under a minute the result is
		// "00:ss".
		DecimalFormat format = new DecimalFormat("00");
		int ss =  millis / 1000;
		String s;
		if (ss < 60) {
			s = "00:"+ format.format(ss);
		} else {
			int mm = ss / 60;
			ss = ss % 60;
			if (mm < 60) {
				s = format.format(mm)+":"+ format.format(ss);
			} else {
				int hh = mm / 60;
				mm = mm % 60;
				s = format.format(hh)+":"+ format.format(mm)+":"+ format.format(ss);
			}
		}
		
		return s;
	}

	/**
	 * 视频播放完整行
	 */
	public void onVideoCompletion() {
		// Only releasing the thumb acts: it seeks to the chosen ms position. If the video was
		// stopped, it also starts playback and the progress loop.
		seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (videoView.isPlaying()) {
					videoView.seekTo(seekBar.getProgress());
				} else {
					videoView.seekTo(seekBar.getProgress());
					btn_details_play.setBackgroundResource(R.drawable.pause);
					videoView.start();
					mPlayState = PlayState.playing;
					handler.post(updateThread);
				}
				playPosition = seekBar.getProgress();
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
		
		videoView
				.setOnPreparedListener(new OnPreparedListener() {
					// Once prepared, the real duration replaces the video_time text shown in the
					// end label, and the progress loop starts.
					@Override
					public void onPrepared(MediaPlayer mp) {
						MyLog.e("onPrepared");
						handler.post(updateThread);
						txt_details_end.setText(getTime(videoView.getDuration()));
						
					}
				});
		// After completion, stopPlayback releases the player and setVideoURI re-arms it, so the
		// play button starts over from the beginning; the video stands paused until then.
		videoView.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				MyLog.e("setOnCompletionListener");
				handler.removeCallbacks(updateThread);
				videoView.stopPlayback();
				videoView.setVideoURI(uri);
				btn_details_play.setBackgroundResource(R.drawable.play);
				mPlayState = PlayState.pause;
			}
		});
		
		// Returning true marks the error as handled, so MediaPlayer does not also call the
		// completion listener. The player is released and re-armed with the same URI, like after
		// completion.
		videoView.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what,int extra) {
				MyLog.e("onError");
				MessagePop.ToastMessage(DetailsActivity.this, R.string.playError);
				handler.removeCallbacks(updateThread);
				videoView.stopPlayback();
				videoView.setVideoURI(uri);
				btn_details_play.setBackgroundResource(R.drawable.play);
				return true;
			}
		});
		
	}
	/**
	 * 获取视频信息
	 */
	Dialog dialog;
	/**
	 * The progress dialog is created once and reused; it cannot be dismissed by touching outside
	 * it.
	 */
	private void dialogShow() {
		if (dialog == null) {
			dialog = new Dialog(this, R.style.theme_dialog);
			dialog.setContentView(R.layout.dialog_progress_custom);
			dialog.setCanceledOnTouchOutside(false);
		}
		dialog.show();
	}
	
	
	/**
	 * With no network the screen shows a toast and finishes before any request is sent. Otherwise
	 * it asks Video/getInfo for this user and video. A reply marked unsuccessful opens the notice
	 * dialog instead of filling the screen.
	 */
	private void getVideoData(String videoId) {
		dialogShow();
		StateNet mState = Common.netState(this);
		if (mState == StateNet.BadNet) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			Toast.makeText(this, getString(R.string.net_null), 500).show();
			finish();
			return;
		}
		
		APIHttpClient client = APIHttpClient.getInstance(this);

		RequestParamter paramter = new RequestParamter();

		paramter.addProperty("userId", userId);
		paramter.addProperty("videoId", videoId);

		client.get("Video/getInfo", paramter,
				new APIJsonHttpResponseHandler(this) {
					@Override
					public void onFinish() {
						super.onFinish();
						MyLog.e("finish");
					}

					@Override
					public void onSuccess(APIResult apiResult) {
						MyLog.e("onSuccess");
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						if (apiResult.isSuccess()) {
							VideoInfoBean dateBean = VideoInfoBean.getAuthenticationInfo(apiResult.getData());
							setDataVideo(dateBean);
						} else {
							dialogDelShow();
						}
					}

					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						MyLog.e("response");
					}

					@Override
					public void onFailure(Throwable arg0) {
						onFailgetVideoData();
					}
				});

	}

	/**
	 * All six link rows are disabled so nothing navigates with empty data, and the screen stays
	 * open, unlike the no-network path in getVideoData.
	 */
	private void onFailgetVideoData() {
		MyLog.e("onFailgetVideoData");
		layout_special.setEnabled(false);
		layout_teacher.setEnabled(false);
		layout_school.setEnabled(false);
		layout_phase.setEnabled(false);
		layout_grade.setEnabled(false);
		layout_subject.setEnabled(false);
		ratingBar_mark.setIsIndicator(false);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		Toast.makeText(this, getString(R.string.net_null), 500).show();
		return;
	}
	
	/**
	 * Fills every label from the reply and derives the share text, link-row states and button
	 * states. Integer.parseInt throws if special_id is null or not numeric, and an id of 0 or less
	 * disables the special row. The is_score, is_vote, is_match and is_collect flags are compared
	 * as strings, and each block is skipped when its flag is null.
	 */
	private void setDataVideo(VideoInfoBean data) {
		dataBean = data;
		text = "学校 : "+ dataBean.getSchool() + "\n"+ "老师 : "+ dataBean.getTeacher();
		
		details_txt_teacher.setText(data.getTeacher());
		detail_txt_votecount.setText(data.getVote_count());
		detail_txt_school.setText(data.getSchool());
		detail_txt_phase.setText(data.getPhase());
		detail_txt_grade.setText(data.getGrade());
		detail_txt_subject.setText(data.getSubject());
		detail_txt_book_version.setText(data.getBook_version());
		detail_txt_section.setText(data.getSection());
		detail_txt_description.setText(Html.fromHtml(data.getDescription()));
		if (TextUtils.isEmpty(data.getSpecial())) {
			detail_txt_title.setText("普通视频");
			detail_txt_title.setTextColor(Color.parseColor("#a7b2b8"));
		} else {
			detail_txt_title.setText(data.getSpecial());
			detail_txt_title.setTextColor(Color.parseColor("#474747"));
		} 
		btn_share.setClickable(true);
		// Special row disabled when the id is zero or negative.
		if (Integer.parseInt(data.getSpecial_id()) <= 0) {
			layout_special.setEnabled(false);
		}
		
		if (TextUtils.isEmpty(data.getTeacher())) {
			layout_teacher.setEnabled(false);
		}
		if (TextUtils.isEmpty(data.getSchool())) {
			layout_school.setEnabled(false);
		}
		if (TextUtils.isEmpty(data.getPhase())) {
			layout_phase.setEnabled(false);
		}
		if (TextUtils.isEmpty(data.getGrade())) {
			layout_grade.setEnabled(false);
		}
		if (TextUtils.isEmpty(data.getSubject())) {
			layout_subject.setEnabled(false);
		}
		phaseId = data.getPhase_id();
		gradeId = data.getGrade_id();
		specialId = data.getSpecial_id();
		txt_avger_score.setText(data.getAvg_score());
		if (data.getIs_score() !=null) {
			// "1" means the user already scored: the bar shows that score and locks. The listener
			// fires once for it, while isFirst is still false, so no dialog appears.
			if (data.getIs_score().equals("1")) {
				ratingBar_mark.setRating(Float.valueOf(data.getScore()));
				ratingBar_mark.setIsIndicator(true);
			} else {
				isFirst = true;
				ratingBar_mark.setRating(0);
				ratingBar_mark.setIsIndicator(false);
			}
		}
		if (data.getIs_vote() !=null) {
			// "0" means the user has not voted and the button stays usable; any other value locks
			// it with the voted image.
			if (data.getIs_vote().equals("0")) {
				btn_details_toupiao.setClickable(true);
				btn_details_toupiao.setCompoundDrawables(tp_nor, null, null, null);
			} else {
				btn_details_toupiao.setClickable(false);
				btn_details_toupiao.setBackgroundResource(R.drawable.shoucang_sel);
				btn_details_toupiao.setCompoundDrawables(tp_sel, null, null, null);
			}
		}
		
		if (data.getIs_match() !=null) {
			// "0" means the video is not in a contest, so the contest label, vote row, divider and
			// vote button are all hidden.
			if (data.getIs_match().equals("0")) {
				tv_cansai.setVisibility(View.GONE);
				relative_vote.setVisibility(View.GONE);
				view_line.setVisibility(View.GONE);
				btn_details_toupiao.setVisibility(View.GONE);
			} else {
				tv_cansai.setText(data.getLabel_name());
				tv_cansai.setVisibility(View.VISIBLE);
				btn_details_toupiao.setVisibility(View.VISIBLE);
			}
		}
		
		btn_details_shouchang.setEnabled(true);
		if (data.getIs_collect() !=null) {
			if (data.getIs_collect().equals("0")) {
				isCollect = false;
				btn_details_shouchang.setBackgroundResource(R.drawable.shoucang_nor);
				btn_details_shouchang.setCompoundDrawables(drawStar_nor, null, null, null);
			} else {
				isCollect = true;
				btn_details_shouchang.setBackgroundResource(R.drawable.shoucang_sel);
				btn_details_shouchang.setCompoundDrawables(drawStar_sel, null, null, null);
			}
		}
	}

	/**
	 * 评分
	 */
	Dialog dialogPingfeng;
	
	/**
	 * A new dialog is built on each call and shows the chosen rating. Cancel resets the bar to 0,
	 * which the rating listener ignores. Confirm sends the score and locks the bar while the
	 * request runs.
	 */
	private void dialogPingfengShow(float rating) {
		dialogPingfeng = new Dialog(this, R.style.theme_dialog);
		dialogPingfeng.setContentView(R.layout.dialog_no_video);
		dialogPingfeng.setCanceledOnTouchOutside(false);
		txt_pingfen = (TextView) dialogPingfeng.findViewById(R.id.txt_pingfen);
		txt_pingfen.setText("你当前的评分是： "+rating);
		
		btu_ping_ok = (Button) dialogPingfeng.findViewById(R.id.btu_ping_ok);
		btn_ping_cancel = (Button) dialogPingfeng.findViewById(R.id.btn_ping_cancel);
		btn_ping_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogPingfeng.dismiss();
				ratingBar_mark.setRating(0);
			}
		});
		btu_ping_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				doScoreData(rating);
				ratingBar_mark.setIsIndicator(true);
				dialogPingfeng.dismiss();
			}
		});
		dialogPingfeng.show();
	}

	Dialog dialogDel;
	/**
	 * Shown when the info reply is marked unsuccessful; it is created once and its only button
	 * just dismisses it.
	 */
	private void dialogDelShow() {
		if (dialogDel == null) {
			dialogDel = new Dialog(this, R.style.theme_dialog);
			dialogDel.setContentView(R.layout.dialog_pingfen);
			dialogDel.setCanceledOnTouchOutside(false);
			Button but = (Button) dialogDel.findViewById(R.id.btu_shanchu_ok);
			but.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogDel.dismiss();
				}
			});
		}
		dialogDel.show();
	}
	
	/**
	 * 收藏
	 */
	private void doCollectData() {
		APIHttpClient client = APIHttpClient.getInstance(this);

		RequestParamter paramter = new RequestParamter();
		UserSP sp = new UserSP(this);
		String userId = sp.getIdValue();
		paramter.addProperty("userId", userId);
		paramter.addProperty("videoId", videoId);

		client.get("Video/collectVideo", paramter,
				new APIJsonHttpResponseHandler(this) {
					@Override
					public void onSuccess(JSONObject response) {
						btn_details_shouchang.setEnabled(true);
						if (response == null) {
							ToastMsg.show(DetailsActivity.this, "收藏失败");
							btn_details_shouchang.setBackgroundResource(R.drawable.shoucang_nor);
							btn_details_shouchang.setCompoundDrawables(drawStar_nor, null, null, null);
							isCollect = false;
						} else {
							Gson gson = new Gson();
							BaseDataBean dataBean = gson.fromJson(response.toString(), BaseDataBean.class);
							// getCode() is called without a null check, so a reply without a code
							// field throws here.
							if (dataBean.getCode().equals("1")) {
								btn_details_shouchang.setBackgroundResource(R.drawable.shoucang_sel);
								btn_details_shouchang.setCompoundDrawables(drawStar_sel, null, null, null);
								((MainApplication)getApplication()).isRefresh = true;
								isCollect = true;
							}else if (dataBean.getCode().equals("4")) {
								btn_details_shouchang.setBackgroundResource(R.drawable.shoucang_nor);
								btn_details_shouchang.setCompoundDrawables(drawStar_nor, null, null, null);
								ToastMsg.show(DetailsActivity.this, "收藏失败");
								isCollect = false;
							}else if (dataBean.getCode().equals("2")) {

								ToastMsg.show(DetailsActivity.this, "收藏失败");
								btn_details_shouchang.setBackgroundResource(R.drawable.shoucang_nor);
								btn_details_shouchang.setCompoundDrawables(drawStar_nor, null, null, null);
								isCollect = false;
							}
						}

					}
					@Override
					public void onFailure(Throwable arg0) {
						btn_details_shouchang.setEnabled(true);
						ToastMsg.show(DetailsActivity.this, "收藏失败");
						btn_details_shouchang.setBackgroundResource(R.drawable.shoucang_nor);
						btn_details_shouchang.setCompoundDrawables(drawStar_nor, null, null, null);
						isCollect = false;
					}
				});
	}
	
	/**
	 * 取消收藏
	 */
	private void doCancleCollect() {
		// The button is disabled while the request runs, so repeated taps cannot stack cancel
		// requests; every callback path enables it again.
		btn_details_shouchang.setEnabled(false);
		APIHttpClient client = APIHttpClient.getInstance(this);

		RequestParamter paramter = new RequestParamter();
		UserSP sp = new UserSP(this);
		String userId = sp.getIdValue();
		paramter.addProperty("userId", userId);
		paramter.addProperty("videoId", videoId);
		client.get("Video/cancelCollectVideo", paramter,
				new APIJsonHttpResponseHandler(this) {
					@Override
					public void onSuccess(JSONObject response) {
						btn_details_shouchang.setEnabled(true);
						if (response == null) {
							ToastMsg.show(DetailsActivity.this, "取消收藏失败");
							btn_details_shouchang.setBackgroundResource(R.drawable.shoucang_sel);
							btn_details_shouchang.setCompoundDrawables(drawStar_sel, null, null, null);
							isCollect = true;
						} else {
							Gson gson = new Gson();
							BaseDataBean dataBean = gson.fromJson(response.toString(), BaseDataBean.class);
							// Code "1" removes the collection and sets isRefresh. Code "5" shows
							// the server's message and keeps the video collected. Code "2" shows a
							// failure toast and also keeps it collected.
							if (dataBean.getCode().equals("1")) {
								btn_details_shouchang.setBackgroundResource(R.drawable.shoucang_nor);
								((MainApplication)getApplication()).isRefresh = true;
								btn_details_shouchang.setCompoundDrawables(drawStar_nor, null, null, null);
								isCollect = false;
							}else if (dataBean.getCode().equals("5")) {
								
								btn_details_shouchang.setBackgroundResource(R.drawable.shoucang_sel);
								Toast.makeText(DetailsActivity.this, dataBean.getMsg(), Toast.LENGTH_LONG).show();
								isCollect = true;
								btn_details_shouchang.setCompoundDrawables(drawStar_sel, null, null, null);
							}
							else if (dataBean.getCode().equals("2")) {
								btn_details_shouchang.setBackgroundResource(R.drawable.shoucang_sel);
								Toast.makeText(DetailsActivity.this, "收藏失败，建议重新安装，你的资料依旧保存于服务器，仅限于此手机", Toast.LENGTH_LONG).show();
								btn_details_shouchang.setCompoundDrawables(drawStar_sel, null, null, null);
								isCollect = true;
							}
						}

					}
					@Override
					public void onFailure(Throwable arg0) {
						btn_details_shouchang.setEnabled(true);
						ToastMsg.show(DetailsActivity.this, "取消收藏失败");
						btn_details_shouchang.setBackgroundResource(R.drawable.shoucang_sel);
						btn_details_shouchang.setCompoundDrawables(drawStar_sel, null, null, null);
						isCollect = true;
					}
				});

	}


	/**
	 * 文字描述分享
	 */
	 public class ShareContentCustomizeDemo implements ShareContentCustomizeCallback {
	
		@Override
		public void onShare(Platform platform, ShareParams paramsToShare) {
			MyLog.e(platform.getName());
			MyLog.e(shareUrl);
	
			// Platforms are matched by exact name string; any other platform keeps the text set in
			// showShare or onClick.
			if (platform.getName().equals("QZone")) {
				paramsToShare.setTitle(topTitle);
				paramsToShare.setTitleUrl(shareUrl); // 标题的超链接
				paramsToShare.setText(text);
				paramsToShare.setSite("名师微课");
				paramsToShare.setSiteUrl(shareUrl);
				paramsToShare.setImageUrl(url_details_image_full);
			} else if (platform.getName().equals("QQ")) {
				paramsToShare.setTitle(topTitle);
				paramsToShare.setTitleUrl(shareUrl); // 标题的超链接
				paramsToShare.setText(text);
				paramsToShare.setImageUrl(url_details_image_full);
			} else if (platform.getName().equals("Wechat")) {
				// The two web-page share types send a link card built from shareUrl, title, text
				// and the cover image.
				paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
				paramsToShare.setUrl(shareUrl);
				paramsToShare.setTitle(topTitle);
				paramsToShare.setText(text);
				paramsToShare.setImageUrl(url_details_image_full);
			} else if (platform.getName().equals("WechatMoments")) {
				paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
				paramsToShare.setUrl(shareUrl);
				paramsToShare.setTitle(topTitle);
				paramsToShare.setText(text);
				paramsToShare.setImageUrl(url_details_image_full);
			}
		}
	 }
	 
	 /**
	  * setCompoundDrawables draws a drawable within its own bounds, so each one gets bounds sized
	  * to its minimum width and height. Without them the icons would have empty bounds and draw
	  * nothing.
	  */
	 private void initDrawable() {
		Resources res = getResources();
		drawStar_sel= res.getDrawable(R.drawable.detail_start_sel);
		drawStar_nor= res.getDrawable(R.drawable.detail_start_nor);
		tp_sel= res.getDrawable(R.drawable.tp_sel);
		tp_nor= res.getDrawable(R.drawable.tp_nor);
		drawStar_sel.setBounds(0, 0, drawStar_sel.getMinimumWidth(),drawStar_sel.getMinimumHeight());
		drawStar_nor.setBounds(0, 0, drawStar_nor.getMinimumWidth(),drawStar_nor.getMinimumHeight());
		tp_sel.setBounds(0, 0, tp_sel.getMinimumWidth(),tp_sel.getMinimumHeight());
		tp_nor.setBounds(0, 0, tp_nor.getMinimumWidth(),tp_nor.getMinimumHeight());
	}
	 
	/**
	 * 评分接口
	 * @param  score
	 */
	private void doScoreData (final float  score) {
		APIHttpClient client = APIHttpClient.getInstance(this);

		RequestParamter paramter = new RequestParamter();
		UserSP sp = new UserSP(this);
		String userId = sp.getIdValue();
		paramter.addProperty("userId", userId);
		paramter.addProperty("videoId", videoId);
		paramter.addProperty("score",score+"");
		
		client.get("Video/gradeVideo", paramter,
				new APIJsonHttpResponseHandler(this) {
					
					@Override
					public void onSuccess(JSONObject response) {
						if (response == null) {
							ratingBar_mark.setIsIndicator(true);
							Toast.makeText(DetailsActivity.this, "评分失败", Toast.LENGTH_LONG).show();
						} else {
							Gson gson = new Gson();
							MarkVideo dataBean = gson.fromJson(response.toString(), MarkVideo.class);
							if (dataBean.getCode().equals("1")) {
								txt_avger_score.setText(dataBean.getData().getAvg_score());
								((MainApplication)getApplication()).isRefresh = true;
								ratingBar_mark.setIsIndicator(false);
							} else if (dataBean.getCode().equals("6")) {
								Toast.makeText(DetailsActivity.this, "已经评分过该视频", Toast.LENGTH_LONG).show();
								ratingBar_mark.setIsIndicator(false);
							} else if (dataBean.getCode().equals("2")) {
								ratingBar_mark.setIsIndicator(true);
								Toast.makeText(DetailsActivity.this, "评分失败", Toast.LENGTH_LONG).show();
							}
						}
					}
					@Override
					public void onFailure(Throwable arg0) {
						ratingBar_mark.setIsIndicator(false);
						Toast.makeText(DetailsActivity.this, "评分失败", Toast.LENGTH_LONG).show();
					}
					
				});
	}
	
	
	/**
	 * 投票
	 */
	private void doToupiaoData(){
		APIHttpClient client = APIHttpClient.getInstance(this);

		RequestParamter paramter = new RequestParamter();
		UserSP sp = new UserSP(this);
		String userId = sp.getIdValue();
		paramter.addProperty("userId", userId);
		paramter.addProperty("videoId", videoId);
		
		client.get("Video/voteVideo", paramter,
				new APIJsonHttpResponseHandler(this) {
					
					@Override
					public void onSuccess(final JSONObject response) {
						if (response == null) {
							ratingBar_mark.setIsIndicator(false);
							btn_details_toupiao.setClickable(true);
							btn_details_toupiao.setCompoundDrawables(tp_nor, null, null, null);
							Toast.makeText(DetailsActivity.this, "投票失败", Toast.LENGTH_LONG).show();
						} else {
							Gson gson = new Gson();
							VoteDataBean dataBean = gson.fromJson(response.toString(), VoteDataBean.class);
							if (dataBean.getCode().equals("1")) {
								btn_details_toupiao.setClickable(false);
								detail_txt_votecount.setText(dataBean.getData().getVote_count());
								btn_details_toupiao.setBackgroundResource(R.drawable.shoucang_sel);
								btn_details_toupiao.setCompoundDrawables(tp_sel, null, null, null);
							} else if (dataBean.getCode().equals("7")) {
								btn_details_toupiao.setClickable(false);
								btn_details_toupiao.setBackgroundResource(R.drawable.shoucang_sel);
								Toast.makeText(DetailsActivity.this, "今天已经投票过该视频", Toast.LENGTH_LONG).show();
								btn_details_toupiao.setCompoundDrawables(tp_sel, null, null, null);
							} else if (dataBean.getCode().equals("2")) {
								btn_details_toupiao.setClickable(true);
								btn_details_toupiao.setCompoundDrawables(tp_nor, null, null, null);
								btn_details_toupiao.setBackgroundResource(R.drawable.shoucang_nor);
								Toast.makeText(DetailsActivity.this, "投票失败", Toast.LENGTH_LONG).show();
							} 
							if (dataBean.getCode().equals("9")) {
								btn_details_toupiao.setClickable(false);
								btn_details_toupiao.setBackgroundResource(R.drawable.shoucang_nor);
								btn_details_toupiao.setCompoundDrawables(tp_nor, null, null, null);
								Toast.makeText(DetailsActivity.this, "没有参赛不能投票", Toast.LENGTH_LONG).show();
							}
							// The base handler still receives the raw response after the codes are
							// handled, but only when the response is non-null.
							super.onSuccess(response);
						}
					}
					@Override
					public void onFailure(Throwable arg0) {
						btn_details_toupiao.setClickable(true);
						btn_details_toupiao.setCompoundDrawables(tp_nor, null, null, null);
						Toast.makeText(DetailsActivity.this, "投票失败", Toast.LENGTH_LONG).show();
					}
					
				});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == FULL_VIDEO_REQUEST && resultCode == RESULT_OK) {
			MyLog.e(playPosition+"");
			playPosition = intent.getExtras().getInt("time");
			state = intent.getExtras().getInt("PlayState");
			videoView.seekTo(playPosition);
			if (state == 1) {
				mPlayState =  PlayState.playing;
				videoView.start();
			} else {
				mPlayState =  PlayState.pause;
				videoView.pause();
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		MyLog.e("onResume");
		MobclickAgent.onResume(this);
		((MainApplication)getApplication()).activity=this;
		handler.post(updateThread);
		if (mPlayState.equals(PlayState.playing)) {
			MyLog.e("playing");
			if (! videoView.isPlaying()) {
				videoView.start();
			}
			btn_details_play.setBackgroundResource(R.drawable.pause);
			details_image_full.setVisibility(View.GONE);
		} else {
			MyLog.e("pause");
			videoView.pause();
			btn_details_play.setBackgroundResource(R.drawable.play);
			layout_details_vidio.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyLog.e("onDestroy");
		videoView.stopPlayback();
		handler.removeCallbacks(updateThread);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		MyLog.e("onRestart");
		videoView.seekTo(playPosition);
		if (! videoView.isPlaying()) {
			videoView.start();
		}
		btn_details_play.setBackgroundResource(R.drawable.pause);
		details_image_full.setVisibility(View.GONE);
		layout_details_vidio.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPause() {
		super.onPause();
		MyLog.e("onPause");
		MobclickAgent.onPause(this);
		handler.removeCallbacks(updateThread);
		playPosition = videoView.getCurrentPosition();
		if (videoView.isPlaying()) {
			videoView.pause();
		}
		btn_details_play.setBackgroundResource(R.drawable.play);
	}
	
}
