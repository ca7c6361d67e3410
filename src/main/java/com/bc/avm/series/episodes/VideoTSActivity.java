/*
 * Plays a locally stored episode video on a SurfaceView beside a scrolling tapescript, with a
 * play/pause button and a seek bar. onCreate only sets up the views and the surface callback. The
 * MediaPlayer is built in surfaceCreated and prepared asynchronously, and onPrepared restores the
 * episode's saved position from EpisodeDao and may start playback. When the surface is destroyed,
 * the position is written back and the player is released and set to null; onResume rebuilds the
 * controls and surface when it finds no player. A one-second runnable keeps the seek bar and
 * tapescript in step, while orientation changes switch between a 16:9 portrait layout and a
 * full-screen landscape layout whose controller a single tap shows or hides.
 */
package com.bc.avm.series.episodes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.bc.avm.R;
import com.bc.avm.database.dao.EpisodeDao;
import com.bc.avm.database.dao.SeriesDao;
import com.bc.avm.utils.Constants;
import com.bc.avm.utils.Timer;
import com.bc.avm.utils.Utils;
import com.bc.tagmanager.GTMConstants;
import com.bc.tagmanager.GTMUtility;
import com.flurry.android.FlurryAgent;

import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity implements every listener itself, so the seek bar, list items, surface holder and
 * player all call back into this one object; ids not handled in onClick go to the base class.
 */
public class VideoTSActivity extends TSBaseActivity implements
		OnClickListener, SeekBar.OnSeekBarChangeListener,
		AdapterView.OnItemClickListener, SurfaceHolder.Callback,

		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
	/**
	 * Registered in onCreate and unregistered in onDestroy; it pauses playback when audio output
	 * is about to become noisy.
	 */
	NoisyAudioStreamReceiver mNoiseReceiver;
	/**
	 * Null before surfaceCreated runs and again after destroyPlayer; code outside the player's own
	 * callbacks reads it only after a null check.
	 */
	public MediaPlayer player;
	private ImageView play;
	private SurfaceView mPreview;
	private SurfaceHolder holder;
	private SeekBar seekbar;
	/**
	 * Static, so it holds the footer of the most recently created instance.
	 */
	public static View videoFooter;
	/**
	 * Captured in onCreate; onPrepared uses it to apply the landscape layout when the activity
	 * started in landscape.
	 */
	private int currentOreintation;
	/**
	 * Video length in milliseconds from getDuration, used as the seek bar maximum and passed with
	 * each tapescript update.
	 */
	private int maxPlayerDuration;

	private String seriesID;
	private String seriesNme;
	private String episodeID;
	private String EpisodeName;
	/**
	 * Portrait surface size from getVideoPlayerAspectRatio, reused whenever the 16:9 view is
	 * restored.
	 */
	private int surfacewidth = 0;
	private int newSurfaceheight = 0;
	/**
	 * True while the landscape layout is active; single taps move the controller only then.
	 */
	private boolean isConfigChanged = false;
	private GestureDetector gestureDetector;
	/**
	 * In landscape, true means the controller sits hidden in the main linear layout, and false
	 * means it overlays the video inside the surface frame.
	 */
	private boolean singleTap;
	/**
	 * Set at the end of onPrepared; until then, resume does not start playback and orientation
	 * changes leave the layout alone.
	 */
	private boolean isOnPreparedExecuted;
	/**
	 * Saved position in milliseconds read from EpisodeDao; zero means playback starts from the
	 * beginning.
	 */
	private int sessionTime;
	private boolean isTapeScriptClicked;
	private boolean isSurfaceDestroyed;
	/**
	 * Holds whether the player was playing when onPause ran, and is cleared in onResume; while it
	 * is true the ticker stops rescheduling and completion skips the rating and buy prompts.
	 */
	private boolean isPaused;
	/**
	 * Static, so the play/pause choice is shared by all instances; startPlayer clears it, while
	 * pausePlayer, back and completion set it.
	 */
	static boolean isPlayerPaused;
	private static final String TAG = VideoTSActivity.class.getSimpleName();
	/**
	 * Its elapsed seconds between start and stop feed the analytics totals.
	 */
	private Timer timer = GTMUtility.getTimer();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_left, R.anim.push_left_out);
		currentOreintation = getResources().getConfiguration().orientation;
		setContentView(R.layout.audio_video_player);
		setProgressDialog(null,
				getResources().getString(R.string.LOADING_MSG_MEDIA));
		showProgressDialog();
		setBillingHelper();
		initialiseActivity();
		// Fed by onTouchEvent; its listener handles confirmed single taps.
		gestureDetector = new GestureDetector(this, new GestureListener());
		setPlayerController();
		setSurfaceView();
		// startPlayer only starts the timer and shows the pause icon; the MediaPlayer itself is
		// created later in surfaceCreated.
		startPlayer();

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		videoFooter = findViewById(R.id.audio_video_player_footer);
		videoFooter.setVisibility(View.VISIBLE);
		// The receiver stays registered until onDestroy.
		IntentFilter filter = new IntentFilter(
				AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		mNoiseReceiver = new NoisyAudioStreamReceiver();
		registerReceiver(mNoiseReceiver, filter);
	}

	/** This method will play the video. */
	private void playVideo() {
		try {
			Log.i("getMediaFilePath ", getMediaFilePath());
			FileInputStream fileInputStream = new FileInputStream(getMediaFilePath());
			player = new MediaPlayer();
			player.setScreenOnWhilePlaying(true);
			player.setDataSource(fileInputStream.getFD());
			// The player keeps its own copy of the descriptor, so the stream is closed at once.
			fileInputStream.close();
			player.setDisplay(holder);
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setOnPreparedListener(this);
			// Preparation runs in the background; onPrepared restores the saved position and
			// starts playback. A media file that cannot be opened shows the error and closes the
			// player.
			player.prepareAsync();
			player.setOnCompletionListener(this);

		} catch (Exception e) {
			// Failures while opening the file or setting the data source end here: the loading
			// dialog is dismissed, a retry message is shown and the activity finishes.
			e.printStackTrace();
			dismissProgressDialog();
			Utils.showToastMessage(this, getResources().getString(R.string.ERROR_RETRY), Toast.LENGTH_LONG);
			finish();
		}
	}

	/**
	 * This method will set the height of the surfaceview to show the video.
	 */
	private void setSurfaceView() {
		mPreview = (SurfaceView) findViewById(R.id.surface);
		// Must run before the layout params are built, since they use the width and height it
		// computes.
		getVideoPlayerAspectRatio();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				surfacewidth, newSurfaceheight);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		mPreview.setLayoutParams(params);
		holder = mPreview.getHolder();
		// Registering this callback is what leads to surfaceCreated and so to the creation of the
		// player.
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * on resuming the video, this method will start playing the video again.
	 */

	@Override
	protected void onResume() {
		super.onResume();
		isPaused = false;
		// Starts the ticker that updates the seek bar and tapescript once a second.
		mPreview.postDelayed(onEverySecond, 1000);
		if (player != null) {
			// Playback resumes only if preparation finished, the user had not paused, and the
			// surface is still alive.
			if (isOnPreparedExecuted && !isPlayerPaused && !isSurfaceDestroyed) {
				player.start();
			}
		} else {
			// No player means the surface was destroyed and the player released, so the controls
			// and surface are set up again and surfaceCreated builds a new player.
			setPlayerController();
			setSurfaceView();
			startPlayer();
		}
		GTMUtility.pushOpenScreenEvent(this,"Audio Video Screen Portrait");
	}

	/**
	 * On pausing the activity, this method will pause the video.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		pausePlayingVideo();
		// onPrepared auto-starts playback only while this flag is true.
		Constants.twitterDialogFirstLaunch = true;
	}

	/**
	 * This method will calculate the screen width and the height of the
	 * surfaceview as per 16:9 ratio.
	 */
	private void getVideoPlayerAspectRatio() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		surfacewidth = metrics.widthPixels;
		// Integer division comes first, so a 1080-pixel width gives 1080 / 16 = 67, then 67 * 9 =
		// 603 pixels rather than 607.
		newSurfaceheight = surfacewidth / 16 * 9;
	}

	/** This method will map the ui components and set the listeners on them. */
	private void setPlayerController() {
		try {
			play = (ImageView) findViewById(R.id.play);
			seekbar = (SeekBar) findViewById(R.id.seekbar_video);
			play.setOnClickListener(this);
			seekbar.setOnSeekBarChangeListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** This method will start the timer and show the pause icon. */
	private void startPlayer() {
		// Runs on the UI thread because it changes the play icon; when called from the UI thread,
		// the runnable runs at once.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				timer.start();
				play.setImageResource(R.drawable.ic_pause);
				isPlayerPaused = false;
			}
		});
	}

	/** This method will pause the audio. */
	private void pausePlayer() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				isPlayerPaused = true;
				timer.stop();
				play.setImageResource(R.drawable.ic_play);
				// Adds this stretch of watching to the running total that onBackPressed reports
				// and then resets.
				GTMUtility.timeSpentOnMediaBeforeBack += timer.getElapsedTimeSecs();
				if (player != null && player.isPlaying()) {
					player.pause();
				}
			}
		});
	}

	/**
	 * onclick method to toggle play and pause on the play button. <br>
	 * clicking on the tapescript toggles between the tapescript and the video.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play:
			// The play button toggles playback, once the player exists. Tracking for the exercise
			// screen checks isPlaying again after the toggle.
			if (player == null) {
				break;
			}
			// onClick already runs on the UI thread, so pausePlayer's body executes at once and
			// the isPlaying check below sees the new state.
			if (player.isPlaying()) {
				pausePlayer();
				GTMUtility.addMediaEvent(this,"Video", "Pause", getMediaDetails(), timer.getElapsedTimeSecs(), "Audio Video Screen Portrait");
			} else {
				if (player != null) {
					// startPlayer only updates the timer, icon and flag; player.start does the
					// actual playback.
					startPlayer();
					player.start();
					GTMUtility.addMediaEvent(this,"Video", "Play", getMediaDetails(), 0, "Audio Video Screen Portrait");

				}
			}
			if(isQuestionPlayerLaunched()){
				if (!player.isPlaying()) {
					GTMUtility.addExerciseTrackingDetail(this, "Pause", getMediaDetails(), "Exercise Screen");
				} else {
					GTMUtility.addExerciseTrackingDetail(this, "Play", getMediaDetails(), "Exercise Screen");
				}
			}

			GTMUtility.addCustomEvent(this, "Play","Audio Video Screen Portrait");
			
			break;
		case R.id.rightbutton:
			// Forces portrait and collapses the surface to zero size before the base class handles
			// the button.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0, 0);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			mPreview.setLayoutParams(params);
			super.onClick(v);
			break;
		case R.id.tapeScript:
		case R.id.tapeScript_layout:
		case R.id.tapescriptText:
			// Showing the tapescript collapses the video surface to 0 by 0 so the script list gets
			// the space; hiding it restores the 16:9 size. Both branches scroll the script to the
			// current position.
			if (!isTapeScriptClicked) {
				Log.i("isTapeScriptClicked", "isTapeScriptClicked 1"
						+ isTapeScriptClicked);
				isTapeScriptClicked = true;
				getTapeScript().setImageResource(R.drawable.audio_script_active);
				getTapescriptText().setText(
						getResources().getString(R.string.PlayerVideo));
				FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(0, 0);
				param.gravity = Gravity.CENTER_HORIZONTAL;
				mPreview.setLayoutParams(param);
				if (player != null)
					setTimeAndScrollTapeScript(player.getCurrentPosition(),
							maxPlayerDuration);
				GTMUtility.pushOpenScreenEvent(this,"Portrait with Tapescript");
				GTMUtility.addCustomEvent(this, "Audioscript","Audio Video Screen Portrait");
			} else {
				Log.i("isTapeScriptClicked", "isTapeScriptClicked 2"
						+ isTapeScriptClicked);
				isTapeScriptClicked = false;
				getTapeScript().setImageResource(R.drawable.audio_script);
				getTapescriptText().setText(
						getResources().getString(R.string.audioscript));
				FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
						surfacewidth, newSurfaceheight);
				p.gravity = Gravity.CENTER_HORIZONTAL;
				mPreview.setLayoutParams(p);
				if (player != null)
					setTimeAndScrollTapeScript(player.getCurrentPosition(),
							maxPlayerDuration);
				GTMUtility.pushOpenScreenEvent(this,"Audio Video Screen Portrait");

			}
			GTMUtility.addMediaEvent(this,"Video", "Audioscript", getMediaDetails(), 0, "Audio Video Screen Portrait");
		
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	/** This method will lock the screen orientation. */
	@SuppressWarnings("unused")
	private void lockOrientation() {
		// Same collapse as the rightbutton branch, without handing the click to the base class.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(0, 0);
		p.gravity = Gravity.CENTER_HORIZONTAL;
		mPreview.setLayoutParams(p);
	}

	/** This method will seek the player to the specified time after seekbar changed. */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (player != null) {
			// The thumb position is stored before seeking; seek bar values are milliseconds, since
			// the maximum is the duration.
			setProgressOnStopTracking(true);
			setProgressOnStopTracking(seekBar.getProgress());
			closest(getProgressOnStopTracking(), getStartTime());
			player.seekTo(seekBar.getProgress());
			// Releasing at zero puts the tapescript selection back on the first line.
			if (progressOnStopTracking == 0) {
				selectedTapescriptIndex = 0;
				tapeScriptListAdapter.setSelectedPosition(0);
				tapeScriptListView.setSelection(0);
			}
			// While paused, the tapescript scrolls by playback position. While playing, it uses
			// the dragged position.
			if (!player.isPlaying()) {
				setTimeAndScrollTapeScript(player.getCurrentPosition(),
						maxPlayerDuration);
			} else {
				setTimeAndScrollTapeScript(getProgressOnStopTracking(),
						maxPlayerDuration);
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	/** This method will start playing on the video on surface view created. */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Guards against building a second player while one exists.
		if (player == null) {
			isSurfaceDestroyed = false;
			playVideo();
		}
	}

	/** This method will store the played time and release the player on surface view destroyed. */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (player != null) {
			isSurfaceDestroyed = true;
			// The position is saved before the release, because destroyPlayer nulls the player
			// that setRecentlyPlayedTime reads.
			setRecentlyPlayedTime();
			destroyPlayer();
		}
	}

	/**
	 * This method will seek the player to the start of the clicked
	 * tapescript line.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		if (player != null) {
			setProgressOnStopTracking(true);
			// The start-time array is indexed by list position, and its entries go straight to
			// seekTo as milliseconds.
			setProgressOnStopTracking(getStartTime()[position]);
			setSelectedTapescriptIndex(position);
			player.seekTo(getProgressOnStopTracking());
		}
	}

	/** On leaving the video screen this method will store the session time. */
	private void setRecentlyPlayedTime() {
		// Marks the episode as recently played, then stores the current position so onPrepared can
		// resume there; a database failure is only logged.
		Utils.setRecentlyPlayedTime(getSeriesId(), getEpisodeId(),
				getEpisodeName(), this);
		EpisodeDao episodeDb;
		try {
			episodeDb = new EpisodeDao(this);
			episodeDb.updateEpisodeSessionTime(getEpisodeId(),
					player.getCurrentPosition());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** This method will destory the audio player. */
	private void destroyPlayer() {
		if (player != null) {
			player.release();
			// Nulling the field is what makes onResume rebuild the surface and player later.
			player = null;
		}
	}

	/** This method will handle the back press action of the audio player. */
	@Override
	public void onBackPressed() {
		if (player != null) {
			// In the normal player, back pauses and stores the position; when the question player
			// is launched, it instead frees the orientation and restores the 16:9 surface.
			if (!isQuestionPlayerLaunched()) {
				player.pause();
				isPlayerPaused = true;
				setAudioPlayedTime(player.getCurrentPosition());
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						surfacewidth, newSurfaceheight);
				params.gravity = Gravity.CENTER_HORIZONTAL;
				mPreview.setLayoutParams(params);
			}
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					surfacewidth, newSurfaceheight);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			mPreview.setLayoutParams(params);
		}
		handleBackPressed();
		// The timer's elapsed seconds are added to the purchase total and reported with the media
		// details.
		GTMConstants.timeSpentOnMediaBeforePurchase += timer.getElapsedTimeSecs();
		GTMUtility.addMediaTrackingInfo(this, timer.getElapsedTimeSecs(),getMediaDetails(), "Audio Video Screen Portrait");
		GTMUtility.addMediaEvent(this,"Video", "Back", getMediaDetails(), GTMUtility.timeSpentOnMediaBeforeBack,"Audio Video Screen Portrait");
		GTMUtility.addMediaEvent(this,"Video", "Time Spent", getMediaDetails(), GTMUtility.timeSpentOnMediaBeforeBack,"Audio Video Screen Portrait");
		// The total built up by pausePlayer is reported twice above and then cleared for the next
		// visit.
		GTMUtility.timeSpentOnMediaBeforeBack = 0;
	}

	/**
	 * This method will call when the player will be ready to play the video.
	 * It restores the stored session time from the database.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		seekbar.setProgress(0);
		// The duration is in milliseconds, so the seek bar works in milliseconds too.
		maxPlayerDuration = player.getDuration();
		seekbar.setMax(maxPlayerDuration);
		try {
			EpisodeDao episodeDBReference = new EpisodeDao(this);
			// On a database failure sessionTime keeps its old value, which is zero for a fresh
			// activity.
			sessionTime = episodeDBReference.getEpisodeSessionTime(getEpisodeId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (sessionTime != 0) {
			closest(sessionTime, getStartTime());
			player.seekTo(sessionTime);
			seekbar.setProgress(player.getCurrentPosition());
			// The line at the saved position is highlighted at once; the ticks go on from the next.
			setTimeAndScrollTapeScript(sessionTime, maxPlayerDuration);
		}
		// Auto-start needs both that the user has not paused and that the shared flag set in
		// onPause is true.
		if (isPlayerPaused == false && Constants.twitterDialogFirstLaunch) {
			play.setImageResource(R.drawable.ic_pause);
			player.start();
		}
		// An activity started in landscape gets its full-screen layout here, since
		// onConfigurationChanged ignores changes before preparation.
		if(currentOreintation == Configuration.ORIENTATION_LANDSCAPE){
			setVideoInLandscape();
		}
		isOnPreparedExecuted = true;
		dismissProgressDialog();
	}

	/**
	 * This method will call when the player completes playing; the
	 * seekbar will set to start and the play button will show the play icon.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		GTMConstants.isFirstEventAfterWatchingVideo = true;
		play.setImageResource(R.drawable.ic_play);
		// Rewinds to the start and clears the stored session and tracking state, so the next play
		// or a later resume begins at zero.
		player.seekTo(0);
		seekbar.setProgress(0);
		setMediaPlayerInitialTime(player.getDuration());
		isPlayerPaused = true;
		setPlayerSessionTime(0);
		setProgressOnStopTracking(false);
		setProgressOnStopTracking(0);
		setSelectedTapescriptIndex(0);
		setTapeScriptToStart();

		// The buy prompt appears only when isPaused is false, and the rating dialog also needs the
		// app not to be rated yet.
		if (!isPaused) {
			if (!isAppRated()) {
				launchApplicationRateDialogForAudioAndVideo();
			}
			handleBuy();
		}
	}

	/** This method will resize the surface view in portrait mode. */
	private void setVideoInPortrait() {
		Log.i(TAG, "setVideoInPortrait");
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// singleTap false means the controller was last moved into the surface frame overlay, so
		// it goes back to index 1 of the main linear layout; a failed move is only logged.
		if (!singleTap) {
			try {
				View playerController = findViewById(R.id.playerController);
				FrameLayout surfaceframe = (FrameLayout) findViewById(R.id.surfaceframe);
				surfaceframe.removeView(playerController);
				LinearLayout audio_video_player_layout = (LinearLayout) findViewById(R.id.audio_video_player);
				audio_video_player_layout.addView(playerController, 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Both flags are reset so single taps no longer move the controller in portrait.
		isConfigChanged = false;
		singleTap = false;
		findViewById(R.id.audio_video_player_header).setVisibility(View.GONE);
		getActionBar().show();
		findViewById(R.id.playerController).setVisibility(View.VISIBLE);
		findViewById(R.id.mytapescriptlistview).setVisibility(View.VISIBLE);
		getVideoPlayerAspectRatio();
		if (isTapeScriptClicked) {
			Log.i(TAG, "setVideoInPortrait 1");
			FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(0, 0);
			params2.gravity = Gravity.CENTER_HORIZONTAL;
			mPreview.setLayoutParams(params2);
			GTMUtility.pushOpenScreenEvent(this,"Portrait with Tapescript");
		} else {
			Log.i(TAG, "setVideoInPortrait 2");
			FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(surfacewidth, newSurfaceheight);
			params1.gravity = Gravity.CENTER_HORIZONTAL;
			mPreview.setLayoutParams(params1);
			GTMUtility.pushOpenScreenEvent(this,"Audio Video Screen Portrait");

		}

	}

	/** This method will resize the surface view in landscape mode. */
	private void setVideoInLandscape() {
		getActionBar().hide();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		// Starts in the state where the controller lives hidden in the linear layout, so the first
		// single tap brings it over the video.
		singleTap = true;
		isConfigChanged = true;
		// Open dialogs from getgDialog and getBuyDialog are cancelled and the share dialog
		// finished before going full screen.
		if (getgDialog() != null && getgDialog().isShowing()) {
			getgDialog().cancel();
		}
		if (getShareDialog() != null) {
			getShareDialog().finish();
		}
		if (getBuyDialog() != null && getBuyDialog().isShowing()) {
			getBuyDialog().cancel();
		}
		findViewById(R.id.audio_video_player_header).setVisibility(View.GONE);
		findViewById(R.id.playerController).setVisibility(View.GONE);
		findViewById(R.id.mytapescriptlistview).setVisibility(View.GONE);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		mPreview.setLayoutParams(params);
		GTMUtility.pushOpenScreenEvent(this,"Audio Video Screen Landscape");
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch that reaches the activity goes to the gesture detector, whose result is
		// returned.
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * This will call when the orientation is changed from portrait to landscape
	 * and vice versa.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int orientation = getResources().getConfiguration().orientation;
		Log.i(TAG, "onConfigurationChanged 1");
		// Layout changes are applied only after preparation; before that, onPrepared handles
		// landscape itself.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE && isOnPreparedExecuted) {
			Log.i(TAG, "onConfigurationChanged if landscape");
			// An open rating dialog is dismissed and the rated flag set back to false.
			if (getApplicationRateDialog() != null && getApplicationRateDialog().isShowing()) {
				getApplicationRateDialog().dismiss();
				setAppRated(false);
			}
			setVideoInLandscape();
		}else if (orientation == Configuration.ORIENTATION_PORTRAIT && isOnPreparedExecuted) {
			Log.i(TAG, "onConfigurationChanged if portrait");
			setVideoInPortrait();
		}
		if (newConfig != null) {
			Log.i(TAG, "onConfigurationChanged 2");
			// Logs the new locale to Flurry with its three-letter language code and both the
			// two-letter and three-letter country codes.
			if (newConfig.locale != null) {
				Map<String, String> localContent = new HashMap<String, String>();
				localContent.put("LanguagesCode",newConfig.locale.getISO3Language());
				localContent.put("Country",newConfig.locale.getCountry());
				localContent.put("Countrycode",newConfig.locale.getISO3Country());
				FlurryAgent.logEvent("USER_LANGUAGE",localContent);
			}
		}
	}

	/**
	 * In landscape, a confirmed single tap moves the controller between the main layout and the
	 * surface frame over the video, flipping singleTap; in portrait it returns false and leaves
	 * the tap unhandled.
	 */
	private class GestureListener extends SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (isConfigChanged) {
				View view = findViewById(R.id.playerController);
				if (singleTap) {
					singleTap = false;
					((LinearLayout) findViewById(R.id.audio_video_player))
							.removeView(view);
					((FrameLayout) findViewById(R.id.surfaceframe))
							.addView(view, 1);
					view.setVisibility(View.VISIBLE);

				} else {
					singleTap = true;
					((FrameLayout) findViewById(R.id.surfaceframe))
							.removeView(view);
					((LinearLayout) findViewById(R.id.audio_video_player))
							.addView(view, 1);
					view.setVisibility(View.GONE);
				}
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Builds the analytics title from the episode name, which is parsed as a JSON object keyed by
	 * locale. The value for the current locale is returned, or null if parsing fails or the key is
	 * missing; the series title is read into a field along the way.
	 */
	protected String getMediaDetails() {
		seriesID = getSeriesId();
		SeriesDao seriesDBReference = new SeriesDao(this);
		try {
			seriesNme = seriesDBReference.getSeriesTitle(seriesID);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		episodeID = getEpisodeId();
		EpisodeName = getEpisodeName();
		String title = null;
		try {
			JSONObject jo = new JSONObject(EpisodeName);
			title = jo.getString(getLocaLe());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return title;
	}

	/**
	 * The direct pause stops sound right away, for example when headphones are unplugged;
	 * pausePlayer then updates the flag, timer and icon.
	 */
	@SuppressWarnings("deprecation")
	private class NoisyAudioStreamReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
				if (player != null)
					player.pause();
				pausePlayer();
			}
		}
	}

	/**
	 * This method will pause the audio when audio player on pause.
	 */
	private void pausePlayingVideo() {
		if (player != null) {
			// Read before the pause, so it is true only if the video was playing when the activity
			// paused.
			isPaused = player.isPlaying();
			player.pause();
			setPlayerSessionTime(player.getCurrentPosition());
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(mNoiseReceiver);
	}

	/**
	 * Each run copies the player position to the seek bar and scrolls the tapescript, then reposts
	 * itself a second later while isPaused is false. A null player or seek bar ends the chain
	 * until the next onResume.
	 */
	private Runnable onEverySecond = new Runnable() {
		public void run() {
			if (seekbar != null && player != null) {
				seekbar.setProgress(player.getCurrentPosition());
				setTimeAndScrollTapeScript(player.getCurrentPosition(),maxPlayerDuration);
				if (!isPaused) {
					mPreview.postDelayed(onEverySecond, 1000);
				}
			}
		}
	};
}
