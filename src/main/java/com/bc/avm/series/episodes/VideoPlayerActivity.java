/*
 * Plays one episode's media file from local storage on a SurfaceView while a transcript list
 * highlights the line whose start time playback has reached. onCreate reads the series and episode
 * ids, marks both as in progress, builds the widgets and loads the transcript start times and
 * media name. Playback starts in onCreate for non-video media and in surfaceCreated for video, and
 * onPrepared resumes from the stored session time. A Runnable reposted every second on the surface
 * view moves the seek bar, time labels and highlighted row. Seeks, list clicks and completion
 * reset the fields selectedTapescriptIndex and progressOnStopTracking that this Runnable reads.
 */
package com.bc.avm.series.episodes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bc.avm.R;
import com.bc.avm.database.dao.EpisodeDao;
import com.bc.avm.database.dao.SeriesDao;
import com.bc.avm.database.dao.TapeScriptDao;
import com.bc.avm.model.databse.TapeScript;
import com.bc.avm.utils.Utils;

import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * Acts as its own listener for surface lifecycle, clicks, seek bar drags, player preparation and
 * completion, and transcript row clicks, so all shared state stays in these fields.
 */
public class VideoPlayerActivity extends Activity implements SurfaceHolder.Callback,
		View.OnClickListener, SeekBar.OnSeekBarChangeListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, AdapterView.OnItemClickListener {
	private final static String TAG = VideoPlayerActivity.class.getSimpleName();
	private Button leftIcon = null;
	private ImageView rightIcon = null;
	private TextView positiveTime;
	private TextView negativeTime;
	private SeekBar timeLine;
	private SurfaceView mPreview = null;
	private ImageView glossary;
	private ImageView tapeScript;
	private ImageView play;
	private TextView glossaryText;
	private TextView tapescriptText;
	private SurfaceHolder holder = null;
	private MediaPlayer player = null;
	private ProgressDialog progressDialog;
	/**
	 * Surface size in pixels, set only for video in setSurfaceView; for other media both stay 0
	 * and the surface is laid out as 0x0.
	 */
	private int surfacewidth = 0;
	private int newSurfaceheight = 0;
	/**
	 * Index of the next transcript row to highlight, so the row on screen is usually this minus
	 * one; -1 means the last row has been highlighted and the per-second update stops until a
	 * seek, row click or completion sets it again.
	 */
	private int selectedTapescriptIndex = 0;

	/**
	 * Position in milliseconds that the per-second Runnable compares with startTime; a seek or row
	 * click sets it and raises isProgressOnStopTracking so the next tick uses it instead of the
	 * player position.
	 */
	private int progressOnStopTracking;
	private boolean isProgressOnStopTracking;
	private String mediaName = null;

	/**
	 * Start time in milliseconds of each transcript row, in the same order as the list adapter's
	 * strings.
	 */
	private int[] startTime;
	private ListView tapeScriptView;
	private TapeScriptSelectedAdapter tapeScriptSelectedAdapter;

	private int maxPlayDuration;
	/**
	 * Stored resume position in milliseconds, read in onPrepared and written when the surface is
	 * destroyed.
	 */
	private int sessionTime = 0;
	private String seriesId;
	private String seriesName;
	private String episodeId;
	private String episodeName;
	private boolean isVedio = false;
	/**
	 * Set by onPause so the Runnable stops reposting itself; onResume clears it and posts again.
	 */
	private boolean isPaused;
	private GestureDetector gestureDetector;
	/**
	 * True while the layout is in full screen after a configuration change; isTapeScriptClicked is
	 * true while the video surface is collapsed to give the transcript list the room.
	 */
	private boolean isConfigChanged = false;
	private boolean isTapeScriptClicked;
	private boolean singleTap;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_player);
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		Log.i(TAG, "onCreate()");
		setProgressDialog();
		// The dialog cannot be cancelled and stays up until onPrepared, or a failed playVideo,
		// dismisses it.
		progressDialog.show();
		gestureDetector = new GestureDetector(this, new GestureListener());
		extractDataFromIntent();
		updateProgressStatus();
		setWidgetsForDisplay();
		// Non-video media needs no surface, so playback starts here; video waits for
		// surfaceCreated. The button shows the pause icon because playback is about to run.
		if (!isVedio) {
			play.setImageDrawable(getApplication().getResources().getDrawable(
					R.drawable.ic_pause));
			playVideo();
		}
	}

	private void extractDataFromIntent() {
		Intent intent = getIntent();
		seriesId = intent.getStringExtra("seriesId");
		episodeId = intent.getStringExtra("episodeId");
		String mediaType = intent.getStringExtra("mediaType");
		// Only this case-insensitive match with the VIDEO string resource selects video mode; any
		// other type plays as audio.
		if (mediaType.equalsIgnoreCase(getResources().getString(R.string.VIDEO))) {
			isVedio = true;
		}
		Log.i(TAG, " extractDataFromIntent() seriesId= " + seriesId
				+ " episodeId= " + episodeId + " isVedio= " + isVedio);
	}

	private void updateProgressStatus() {
		try {
			SeriesDao seriesDao = new SeriesDao(this);
			// Both the series and the episode get progress status 2 as soon as the player opens; a
			// failure is logged and playback continues.
			seriesDao.updateSeriesProgressStatus(seriesId, 2);
			EpisodeDao episodeDao = new EpisodeDao(this);
			episodeDao.updateEpisodeProgressStatus(episodeId, 2);
		} catch (Exception e) {
			Log.i(TAG, "Exception in setting updateProgressStatus()");
			e.printStackTrace();
		}
	}

	private void setProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setIndeterminate(false);
		progressDialog.setTitle("");
		progressDialog.setMessage(getResources().getString(R.string.LOADING_MSG));
	}

	private void setWidgetsForDisplay() {
		setTtitleBar();
		getSeekBarDetails();
		setSurfaceView();
		setTapeScriptData();
		getBottomBarDetails();
	}

	/**
	 * Also loads mediaName, which playVideo needs to build the file path, so it must run before
	 * the first playVideo call; onCreate keeps that order.
	 */
	private void setTapeScriptData() {

		String[] tapeScriptArray = null;
		try {
			EpisodeDao episodeDao = new EpisodeDao(this);
			mediaName = episodeDao.getMediaName(episodeId);

			TapeScriptDao tapeScriptDao = new TapeScriptDao(this);
			ArrayList<TapeScript> tapeScriptsResult = tapeScriptDao
					.getTapeScriptList(episodeId);
			// Both arrays share one index, so row i of the list starts at startTime[i].
			int size = tapeScriptsResult.size();
			tapeScriptArray = new String[size];
			startTime = new int[size];
			int count = 0;
			for (TapeScript record : tapeScriptsResult) {

				new TapeScript();
				startTime[count] = record.getStartTime();
				tapeScriptArray[count] = record.getEpisodeTranscript();
				count++;
			}
		} catch (Exception e) {
			Log.i(TAG, "Exception in getting setTapeScriptData()");
		}

		tapeScriptSelectedAdapter = new TapeScriptSelectedAdapter(this, 0,
				tapeScriptArray);
		tapeScriptView = (ListView) findViewById(R.id.mytapescriptlist);
		tapeScriptView.setAdapter(tapeScriptSelectedAdapter);
		tapeScriptView.setOnItemClickListener(this);

	}

	private void getBottomBarDetails() {
		play = (ImageView) findViewById(R.id.play);
		glossary = (ImageView) findViewById(R.id.glossary);
		tapeScript = (ImageView) findViewById(R.id.tapeScript);

		glossaryText = (TextView) findViewById(R.id.glossaryText);
		tapescriptText = (TextView) findViewById(R.id.tapescriptText);

		play.setOnClickListener(this);
		glossary.setOnClickListener(this);
		tapeScript.setOnClickListener(this);

		glossaryText.setOnClickListener(this);
		tapescriptText.setOnClickListener(this);

	}

	private void getSeekBarDetails() {
		positiveTime = (TextView) findViewById(R.id.positivetime);
		timeLine = (SeekBar) findViewById(R.id.timeline);
		negativeTime = (TextView) findViewById(R.id.negativetime);
		timeLine.setOnSeekBarChangeListener(this);

	}

	private void setSurfaceView() {
		mPreview = (SurfaceView) findViewById(R.id.surface);

		if (isVedio) {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int surfaceHeight = metrics.heightPixels;
			int surfaceWidth = metrics.widthPixels;
			Log.i(TAG, "setSurfaceView() ::: height of device is = " + surfaceHeight);
			Log.i(TAG, "setSurfaceView() ::: width of device is = " + surfaceWidth);

			surfacewidth = surfaceWidth;
			// Height keeps a 16:9 ratio and divides before multiplying, so it truncates: a width
			// of 1080 gives 1080 / 16 = 67, then 67 * 9 = 603.
			newSurfaceheight = (surfacewidth / 16) * 9;
		}

		Log.i(TAG, "setSurfaceView() ::: new surfaceHeight of device for videoplayer is = "
				+ newSurfaceheight);
		Log.i(TAG, "setSurfaceView() ::: new width of device for videoplayer is = "
				+ surfacewidth);

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				surfacewidth, newSurfaceheight);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

		mPreview.setLayoutParams(layoutParams);

		holder = mPreview.getHolder();
		// Registering here makes surfaceCreated the trigger that starts video playback once the
		// surface exists.
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	private void setTtitleBar() {
		leftIcon = (Button) findViewById(R.id.leftbutton);
		leftIcon.setOnClickListener(this);

		rightIcon = (ImageView) findViewById(R.id.rightIcon);
		rightIcon.setOnClickListener(this);

		TextView episodeNameView = (TextView) findViewById(R.id.episodeName);
		TextView seriesNameView = (TextView) findViewById(R.id.seriesName);
		try {
			SeriesDao seriesDao = new SeriesDao(this);
			seriesName = seriesDao.getSeriesTitle(seriesId);
			seriesNameView.setText(seriesName);

			EpisodeDao episodeDao = new EpisodeDao(this);
			episodeName = episodeDao.getEpisodeTitle(episodeId);
			episodeNameView.setText(episodeName);
		} catch (Exception e) {
			Log.i(TAG, "Exception in getting getEpisodeTitle() for episodeId= "
					+ episodeId);
		}
	}

	/**
	 * Opens the file, points a new or reset player at its descriptor and starts asynchronous
	 * preparation; onPrepared finishes the setup and starts playback.
	 */
	private void playVideo() {
		try {
			Utils.getDeviceFileSeparator();
			String url = TSBaseActivity.getMediaFilePath(seriesId, episodeId, mediaName);
			Log.i(TAG, "playVideo url = " + url);

			Log.i(TAG, "playVideo mediaName = " + mediaName);
			
			FileInputStream fileInputStream = new FileInputStream(url);

			// The first call creates the player; a later call on an existing one stops and resets
			// it so a new data source can be set.
			if (player == null) {
				player = new MediaPlayer();
				player.setScreenOnWhilePlaying(true);
			} else {
				player.stop();
				player.reset();
			}

			player.setDataSource(fileInputStream.getFD());
			// The player keeps its own copy of the descriptor, so the stream is closed at once.
			fileInputStream.close();
			player.setDisplay(holder);
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);

			player.setOnPreparedListener(this);
			// Returns at once; the dialog stays up until onPrepared dismisses it.
			player.prepareAsync();
			player.setOnCompletionListener(this);

		} catch (Exception e) {
			Log.i(TAG, "playVideo() :::: Exception in media prep", e);
			// A media file that cannot be opened shows the error and closes the player.
			progressDialog.dismiss();
			Utils.showToastMessage(this, getResources().getString(R.string.ERROR_RETRY), Toast.LENGTH_LONG);
			finish();
		}
	}

	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onresume()");
		isPaused = false;
		// Starts the per-second update loop; each resume posts one Runnable, and onPause ends the
		// loop by setting isPaused.
		mPreview.postDelayed(onEverySecond, 1000);
		if (player != null) {
			// Resumes playback paused by onPause.
			player.start();
		}

	}

	protected void onPause() {
		super.onPause();
		Log.i(TAG, "onPause()");
		isPaused = true;
		if (player != null) {
			player.pause();
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		destroyPlayer();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.i(TAG, "surfaceChanged called");

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i(TAG, "surfaceCreated called");
		// The player is null on the first surface creation for video, or after surfaceDestroyed
		// released it, so returning to the screen reopens the file and onPrepared seeks back to
		// the saved session time.
		if (player == null) {
			play.setImageDrawable(getApplication().getResources().getDrawable(
					R.drawable.ic_pause));
			playVideo();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (player != null) {
			// The position is stored before destroyPlayer releases the player, so the next
			// onPrepared can resume from it.
			sessionTime = player.getCurrentPosition();
			try {
				EpisodeDao episodeDao = new EpisodeDao(this);
				episodeDao.updateEpisodeSessionTime(episodeId,
						player.getCurrentPosition());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.i(TAG, "surfaceDestroyed called");
		destroyPlayer();
	}

	public void onClick(View view) {
		Log.i(TAG, "onClick called " + view);
		switch (view.getId()) {
		case R.id.leftbutton:
			// Records the episode as recently played and stores the current position, then
			// releases the player before leaving, the same steps as onBackPressed.
			Utils.setRecentlyPlayedTime(seriesId, episodeId, episodeName, this);
			
			try {
				EpisodeDao episodeDao = new EpisodeDao(this);
				episodeDao.updateEpisodeSessionTime(episodeId,
						player.getCurrentPosition());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			destroyPlayer();
			finish();
			finish();

			break;
		case R.id.play:
			if (player == null) {
				break;
			}
			// The icon always shows the action a tap will take next: pause while playing, play
			// while paused.
			if (!player.isPlaying()) {
				play.setImageDrawable(getApplication().getResources().getDrawable(
						R.drawable.ic_pause));

				if (player != null) {
					Log.i(TAG, " player.start() ");
					player.start();
				}

			} else {
				play.setImageDrawable(getApplication().getResources().getDrawable(
						R.drawable.ic_play));

				if (player.isPlaying()) {
					Log.i(TAG, " pause() ");
					player.pause();
				}
			}
			break;
		case R.id.tapeScript:
		case R.id.tapescriptText:
			Log.i(TAG, "startTime.length -1 = " + (startTime.length - 1));
			Log.i(TAG, "selectedTapescriptIndex -1 = "
					+ (selectedTapescriptIndex - 1));

			// Only video has a surface to collapse: the first tap sets it to 0x0 so the list fills
			// the screen, the next tap restores the 16:9 size; both scroll the list to the current
			// row.
			if (isVedio) {
				if (!isTapeScriptClicked) {
					isTapeScriptClicked = true;
					FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(0, 0);

					layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
					mPreview.setLayoutParams(layoutParams);

					scrollToIndexOfTapeScriptList();
				} else {

					Log.i(TAG, "In isTapeScriptClicked");

					isTapeScriptClicked = false;
					FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
							surfacewidth, newSurfaceheight);

					layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
					mPreview.setLayoutParams(layoutParams);

					scrollToIndexOfTapeScriptList();
				}
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Maps selectedTapescriptIndex to the row now showing: a positive index points one past it, so
	 * index 3 selects row 2; 0 selects the first row; -1 means the last row was reached, so the
	 * last row is selected.
	 */
	private void scrollToIndexOfTapeScriptList() {
		if (player != null) {

			Log.i(TAG, "In !isTapeScriptClicked");
			if (selectedTapescriptIndex != 0 && selectedTapescriptIndex != -1) {
				tapeScriptSelectedAdapter.setSelectedPosition(selectedTapescriptIndex - 1);

				tapeScriptView.requestFocusFromTouch();
				tapeScriptView.setSelection(selectedTapescriptIndex - 1);
				tapeScriptView.clearFocus();
			} else if (selectedTapescriptIndex == 0) {
				tapeScriptSelectedAdapter.setSelectedPosition(0);

				tapeScriptView.requestFocusFromTouch();
				tapeScriptView.setSelection(0);
				tapeScriptView.clearFocus();
			} else {
				tapeScriptSelectedAdapter.setSelectedPosition(startTime.length - 1);

				tapeScriptView.requestFocusFromTouch();
				tapeScriptView.setSelection(startTime.length - 1);
				tapeScriptView.clearFocus();
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar arg, int progressValue, boolean arg2) {
		Log.i(TAG, "onProgressChanged arg= " + arg + " progressValue= "
				+ progressValue + " arg2=" + arg2);

	}

	@Override
	public void onStartTrackingTouch(SeekBar arg) {
		Log.i(TAG, "onStartTrackingTouch arg= " + arg);

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		Log.i(TAG, "onStopTrackingTouch arg= " + seekBar.getProgress());
		if (player != null) {
			isProgressOnStopTracking = true;
			progressOnStopTracking = seekBar.getProgress();
			closest(progressOnStopTracking, startTime);
			Log.i(TAG, "onStopTrackingTouch closest= " + selectedTapescriptIndex);
			player.seekTo(progressOnStopTracking);
			
		}
	}

	/**
	 * Sets selectedTapescriptIndex to the row i with progressTime[i] <= value < progressTime[i+1],
	 * or to the last row when none matches. With starts {0, 5000, 12000}, 7000 gives 1 and 15000
	 * gives 2; an empty array gives -1.
	 */
	private void closest(int progressValue, int[] progressTime) {

		int lastIndex = progressTime.length - 1;
		for (int i = 0; i < lastIndex; i++) {
			if (progressValue >= progressTime[i]
					&& progressValue < progressTime[i + 1]) {
				Log.i(TAG, progressValue + " >= " + progressTime[i] + " && "
						+ progressValue + " < " + progressTime[i + 1]);
				lastIndex = i;
				break;
			}
		}
		selectedTapescriptIndex = lastIndex;
	}

	/**
	 * Runs once preparation ends: sets the seek bar range to the duration, shows the start labels,
	 * restores the saved position and only then dismisses the dialog and starts playback.
	 */
	public void onPrepared(MediaPlayer mp) {
		timeLine.setProgress(0);

		maxPlayDuration = player.getDuration();
		timeLine.setMax(maxPlayDuration);
		setMediaPlayerInitialTime();

		try {
			EpisodeDao episodeDao = new EpisodeDao(this);
			sessionTime = episodeDao.getEpisodeSessionTime(episodeId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A stored time of 0 plays from the start; any other value seeks there and picks the
		// transcript row that contains it.
		if (sessionTime != 0) {
			closest(sessionTime, startTime);
			player.seekTo(sessionTime);
		}
		progressDialog.dismiss();
		player.start();
	}

	/**
	 * Formats the duration as minutes and unpadded seconds: 125000 ms is 125 s, shown as -2:5.
	 * Whole hours are dropped by the modulo.
	 */
	private void setMediaPlayerInitialTime() {
		Log.i(TAG, "onPrepared() maxPlayDuration= " + maxPlayDuration);
		int progress = maxPlayDuration;
		int seconds = (progress / 1000) % 60;
		int minutes = ((progress / 1000) / 60) % 60;
		positiveTime.setText("0:00");
		negativeTime.setText("-" + minutes + ":" + seconds);
	}

	/**
	 * Rewinds without restarting, so the user must press play; the index reset makes highlighting
	 * begin again at the first row.
	 */
	public void onCompletion(MediaPlayer mp) {
		Log.i(TAG, "onCompletion arg= " + mp);
		play.setImageDrawable(getApplication().getResources().getDrawable(
				R.drawable.ic_play));
		player.seekTo(0);
		setMediaPlayerInitialTime();
		isProgressOnStopTracking = false;
		progressOnStopTracking = 0;
		selectedTapescriptIndex = 0;
	}

	/**
	 * Runs every second while not paused: moves the seek bar, writes elapsed and remaining time,
	 * and advances the highlighted transcript row by at most one step per tick.
	 */
	private Runnable onEverySecond = new Runnable() {

		public void run() {
			Log.i(TAG, "onEverySecond() called");

			if (player != null) {
				Log.i(TAG, "onEverySecond() progress called "
						+ "player.getCurrentPosition() "
						+ player.getCurrentPosition());

				timeLine.setProgress(player.getCurrentPosition());

				int progress = player.getCurrentPosition();
				int seconds = (progress / 1000) % 60;
				int minutes = ((progress / 1000) / 60) % 60;
				positiveTime.setText(minutes + ":" + seconds);

				int miseconds = (maxPlayDuration - player.getCurrentPosition());

				seconds = (miseconds / 1000) % 60;
				minutes = ((miseconds / 1000) / 60) % 60;
				negativeTime.setText("-" + minutes + ":" + seconds);
				// After a seek the stored target is kept for this one tick, and only later ticks
				// read the player position.
				if (isProgressOnStopTracking) {

					isProgressOnStopTracking = false;
				} else {
					progressOnStopTracking = player.getCurrentPosition();
				}
				// While a next row exists, the row is highlighted once the position is inside its
				// range, then the index moves on. With starts {0, 5000, 12000}, index 1 and
				// position 6000 highlight row 1 and set the index to 2.
				if (selectedTapescriptIndex != -1
						&& selectedTapescriptIndex < startTime.length - 1) {
					Log.i(TAG,"@@@ "+progressOnStopTracking + " >= "
							+ startTime[selectedTapescriptIndex] + " && "
							+ progressOnStopTracking + " < "
							+ startTime[selectedTapescriptIndex + 1]);

					if (progressOnStopTracking >= startTime[selectedTapescriptIndex]
							&& progressOnStopTracking < startTime[selectedTapescriptIndex + 1]) {

						Log.i(TAG, "onEverySecond() changing script for index in if "
								+ selectedTapescriptIndex);
						tapeScriptSelectedAdapter
								.setSelectedPosition(selectedTapescriptIndex);

						tapeScriptView.setSelection(selectedTapescriptIndex);

						selectedTapescriptIndex++;
					}
				} else {
					Log.i(TAG, "onEverySecond() changing script for index in else "
							+ selectedTapescriptIndex);
					// The last row has no end time, so it is highlighted once the position passes
					// its start, and -1 then stops further changes.
					if (selectedTapescriptIndex != -1 && selectedTapescriptIndex < startTime.length
							&& progressOnStopTracking >= startTime[selectedTapescriptIndex]) {
						tapeScriptSelectedAdapter
								.setSelectedPosition(selectedTapescriptIndex);

						tapeScriptView.setSelection(selectedTapescriptIndex);

						selectedTapescriptIndex = -1;
					}
				}

			}
			// While paused the loop ends here; onResume starts it again.
			if (!isPaused) {
				mPreview.postDelayed(onEverySecond, 1000);
			}
		}

	};

	/**
	 * Seeks to the clicked row's start and makes it the current index, so the next tick finds the
	 * position inside that row's range and highlights it.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.i(TAG, "onItemClick parent= " + parent + " view= " + view
				+ " position= " + position + " id= " + id);
		if (player != null) {
			isProgressOnStopTracking = true;

			progressOnStopTracking = startTime[position];
			selectedTapescriptIndex = position;
			player.seekTo(progressOnStopTracking);

		}

	}

	/**
	 * Same exit steps as the left button: mark as recently played, store the position, release the
	 * player and close.
	 */
	public void onBackPressed() {
		Log.i(TAG, "onBackPressed()");
		Utils.setRecentlyPlayedTime(seriesId, episodeId, episodeName, this);
		
		try {
			EpisodeDao episodeDao = new EpisodeDao(this);
			episodeDao.updateEpisodeSessionTime(episodeId,
					player.getCurrentPosition());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		destroyPlayer();
		finish();
		finish();
	}

	/**
	 * Nulling the field makes the null checks elsewhere skip player calls, and lets surfaceCreated
	 * build a new player.
	 */
	private void destroyPlayer() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	/**
	 * Toggles between full screen and the normal layout on each configuration change. In full
	 * screen, the header, seek bar and list are hidden, and the surface fills its parent.
	 * singleTap records where the seek bar header currently sits: in the main
	 * LinearLayout when true, overlaid in surfaceframe when false.
	 */
	@SuppressWarnings("deprecation")
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (!isConfigChanged) {
			singleTap = true;
			isConfigChanged = true;
			findViewById(R.id.video_header).setVisibility(View.GONE);
			findViewById(R.id.seekbar_header).setVisibility(View.GONE);
			findViewById(R.id.mytapescriptlistview).setVisibility(View.GONE);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			lp.gravity = Gravity.CENTER;
			mPreview.setLayoutParams(lp);
		} else {
			// If a single tap moved the seek bar header over the video, it is moved back into the
			// main layout at position 1 before everything is shown again.
			if (!singleTap) {
				View view = findViewById(R.id.seekbar_header);
				FrameLayout layout = (FrameLayout) findViewById(R.id.surfaceframe);
				layout.removeView(view);

				LinearLayout lLayout = (LinearLayout) findViewById(R.id.video_player_main);
				lLayout.addView(view, 1);
			}
			isConfigChanged = false;
			singleTap = false;
			findViewById(R.id.video_header).setVisibility(View.VISIBLE);
			findViewById(R.id.seekbar_header).setVisibility(View.VISIBLE);
			findViewById(R.id.mytapescriptlistview).setVisibility(View.VISIBLE);

			// Restores the computed 16:9 size, which is 0x0 for audio.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(surfacewidth,
					newSurfaceheight);
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			mPreview.setLayoutParams(lp);

		}

	}

	/**
	 * All touches on the activity go to the gesture detector; only single taps in full screen are
	 * consumed.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		/**
		 * In full screen each confirmed single tap toggles the seek bar header: moved into
		 * surfaceframe at position 1 and shown over the video, or moved back to the main layout
		 * and hidden. Outside full screen the tap is not handled.
		 */
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (isConfigChanged) {
				View view = findViewById(R.id.seekbar_header);
				if (singleTap) {
					singleTap = false;
					LinearLayout lLayout = (LinearLayout) findViewById(R.id.video_player_main);
					lLayout.removeView(view);
					FrameLayout layout = (FrameLayout) findViewById(R.id.surfaceframe);
					layout.addView(view, 1);

					view.setVisibility(View.VISIBLE);

				} else {
					singleTap = true;
					FrameLayout layout = (FrameLayout) findViewById(R.id.surfaceframe);
					layout.removeView(view);
					LinearLayout lLayout = (LinearLayout) findViewById(R.id.video_player_main);

					lLayout.addView(view, 1);
					view.setVisibility(View.GONE);

				}
				return true;
			}
			return false;

		}
	}

}
