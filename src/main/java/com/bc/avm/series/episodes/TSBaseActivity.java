package com.bc.avm.series.episodes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bc.avm.R;
import com.bc.avm.SplashActivity;
import com.bc.avm.buy.BuyActivity;
import com.bc.avm.database.dao.EpisodeDao;
import com.bc.avm.database.dao.GlossaryDao;
import com.bc.avm.database.dao.QuestionsDao;
import com.bc.avm.database.dao.SeriesDao;
import com.bc.avm.database.dao.TapeScriptDao;
import com.bc.avm.database.dao.UserResponseDao;
import com.bc.avm.event.notifier.EventNotifier;
import com.bc.avm.model.Series;
import com.bc.avm.model.databse.Questions;
import com.bc.avm.model.databse.TapeScript;
import com.bc.avm.questions.activities.FIBActivity;
import com.bc.avm.questions.activities.MatchSortTemplate;
import com.bc.avm.questions.activities.McqActivity;
import com.bc.avm.questions.activities.ReorderingActivity;
import com.bc.avm.questions.activities.ReorderingHorizontalActivity;
import com.bc.avm.questions.activities.ResultCustomDialog;
import com.bc.avm.utils.Utils;
import com.bc.tagmanager.GTMConstants;
import com.bc.tagmanager.GTMUtility;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of the audio and video players. It sets no layout: each player's layout holds the views
 * bound in initialiseActivity. Keeps the intent extras, the tape script (times, highlight, scroll,
 * tap to seek), the time labels, the saved position, the glossary, rate and buy dialogs and the
 * exercise panel, shown in place of the tape script.
 */
public class TSBaseActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private static final String TAG = TSBaseActivity.class.getSimpleName();

	/**
	 * The player on screen; the statics below act on its views and do nothing when no player is
	 * open.
	 */
	private static TSBaseActivity activity = null;
	/**
	 * Set on every initialiseActivity. Like the other statics, it is cleared in onDestroy only by
	 * the player that is still current.
	 */
	private static View footer = null;
	/** The screen showing the questions: a player's panel or QuestionPlayerActivity. */
	private static Activity questionHost = null;

	/** Set when the user accepts the buy pop-up; the episode list keeps its played state once. */
	public static boolean isPopUpAccepted = false;

	// Exercise panel controls, driven by the question views.
	public static ImageView answer = null;
	public static TextView answerText = null;
	public static ImageView checkQuestion = null;
	static ImageView resetQuestion = null;
	static View doneQuestion = null;
	/**
	 * Shared with the question views and the result dialog. Each setQuestionControls replaces it,
	 * and onDestroy leaves it set.
	 */
	static ArrayList<Questions> qList = null;

	private String seriesId;
	private String episodeId;
	private String mediaType;
	private String episodeName;
	private String locale;

	private ProgressDialog progressDialog;
	private Dialog gDialog;
	private Dialog buyDialog;
	private Dialog applicationRateDialog;

	private int playerSessionTime;
	private int audioPlayedTime;
	private boolean appRated;
	private boolean questionPlayerLaunched = false;
	/**
	 * Zero-based; the views are given questionIndex + 1.
	 */
	private int questionIndex = 0;
	private ImageView nextQuestion;
	private ImageView previousQuestion;
	private RelativeLayout questionView;
	private GestureDetector gestureDetector;
	private EventNotifier event = new EventNotifier();

	private ArrayList<TapeScript> tapeScripts = new ArrayList<TapeScript>();
	private int[] startTime = new int[0];
	/**
	 * The next line to highlight, or -1 once the last line is reached.
	 */
	int selectedTapescriptIndex = 0;
	/**
	 * In ms: the seek target, or the last reported position.
	 */
	int progressOnStopTracking;
	private boolean isProgressOnStopTracking;
	TapeScriptSelectedAdapter tapeScriptListAdapter;
	ListView tapeScriptListView;

	private ImageView tapeScript;
	private TextView tapescriptText;
	private TextView positiveTime;
	private TextView negativeTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The newest player owns the statics; onResume takes them back when a player returns to
		// the front.
		activity = this;
		locale = Utils.getLocale(this);
	}

	/**
	 * Reads the extras and binds the views both player layouts hold; called after setContentView.
	 */
	void initialiseActivity() {
		Intent intent = getIntent();
		seriesId = intent.getStringExtra("seriesId");
		episodeId = intent.getStringExtra("episodeId");
		mediaType = intent.getStringExtra("mediaType");
		try {
			EpisodeDao episodeDao = new EpisodeDao(this);
			episodeName = episodeDao.getEpisodeTitle(episodeId);
			playerSessionTime = episodeDao.getEpisodeSessionTime(episodeId);
			// Marks the episode and the series with status 2 on open. If a call here fails, the
			// fields read after it keep their defaults: a null name and a session time of 0.
			episodeDao.updateEpisodeProgressStatus(episodeId, 2);
			new SeriesDao(this).updateSeriesProgressStatus(seriesId, 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Back before any position update writes the stored session time back unchanged.
		audioPlayedTime = playerSessionTime;
		appRated = Utils.isApplicationAlreadyRated(this);

		footer = findViewById(R.id.audio_video_player_footer);
		positiveTime = (TextView) findViewById(R.id.positivetime);
		negativeTime = (TextView) findViewById(R.id.negativetime);
		tapeScript = (ImageView) findViewById(R.id.tapeScript);
		tapescriptText = (TextView) findViewById(R.id.tapescriptText);
		// Ids missing from a layout are skipped, so both players share this list.
		setClickListener(R.id.tapeScript);
		setClickListener(R.id.tapeScript_layout);
		setClickListener(R.id.tapescriptText);
		setClickListener(R.id.glossary);
		setClickListener(R.id.glossaryText);
		setClickListener(R.id.rightbutton);
		setClickListener(R.id.share);
		setTapeScriptData();
		initialiseQuestionPlayer();
	}

	private void setClickListener(int id) {
		View view = findViewById(id);
		if (view != null)
			view.setOnClickListener(this);
	}

	/**
	 * startTime and the adapter's lines come from the same list in the same order, so a list
	 * position is also a startTime index.
	 */
	private void setTapeScriptData() {
		try {
			// On failure the list stays as it was, empty on the first call. The arrays below are
			// then empty and no line is ever highlighted.
			tapeScripts = new TapeScriptDao(this).getTapeScriptList(episodeId);
		} catch (Exception e) {
			Log.i(TAG, "Exception in getting setTapeScriptData()");
		}
		String[] tapeScriptArray = new String[tapeScripts.size()];
		startTime = new int[tapeScripts.size()];
		for (int i = 0; i < tapeScripts.size(); i++) {
			startTime[i] = tapeScripts.get(i).getStartTime();
			tapeScriptArray[i] = tapeScripts.get(i).getEpisodeTranscript();
		}
		tapeScriptListAdapter = new TapeScriptSelectedAdapter(this, 0, tapeScriptArray);
		tapeScriptListView = (ListView) findViewById(R.id.mytapescriptlist);
		tapeScriptListView.setAdapter(tapeScriptListAdapter);
		tapeScriptListView.setOnItemClickListener(this);
	}

	// ---------------------------------------------------------------- extras and media

	String getSeriesId() {
		return seriesId;
	}

	String getEpisodeId() {
		return episodeId;
	}

	String getEpisodeName() {
		return episodeName;
	}

	String getLocaLe() {
		return locale;
	}

	/** The media file inside the unzipped episode folder. */
	String getMediaFilePath() {
		String mediaName = null;
		try {
			mediaName = new EpisodeDao(this).getMediaName(episodeId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return getMediaFilePath(seriesId, episodeId, mediaName);
	}

	static String getMediaFilePath(String seriesId, String episodeId, String mediaName) {
		String sep = Utils.getDeviceFileSeparator();
		// Example: seriesId s1, episodeId e1 and media a.mp3 give the storage root, "/", the app
		// root, then s1, e1 and a.mp3 joined by the device separator.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
				+ Utils.getRootDirectoryPathFORJEllyBeanAbove() + sep + seriesId + sep
				+ episodeId + sep + mediaName;
	}

	int getPlayerSessionTime() {
		return playerSessionTime;
	}

	void setPlayerSessionTime(int playerSessionTime) {
		this.playerSessionTime = playerSessionTime;
	}

	/** The position handleBackPressed stores: seconds for audio, milliseconds for video. */
	void setAudioPlayedTime(int audioPlayedTime) {
		this.audioPlayedTime = audioPlayedTime;
	}

	// ---------------------------------------------------------------- progress dialog

	void setProgressDialog(String title, String msg) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setIndeterminate(false);
		progressDialog.setTitle(title);
		progressDialog.setMessage(msg);
	}

	void showProgressDialog() {
		// setProgressDialog must have run first.
		progressDialog.show();
	}

	void dismissProgressDialog() {
		// Does nothing before setProgressDialog or once the dialog is dismissed.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	ProgressDialog getProgressDialog() {
		return progressDialog;
	}

	// ---------------------------------------------------------------- tape script and time

	int[] getStartTime() {
		return startTime;
	}

	int secondToMilliSecond(int second) {
		return second * 1000;
	}

	/**
	 * Sets selectedTapescriptIndex to the i with progressTime[i] <= value < progressTime[i + 1],
	 * or to the last index if none matches; an empty array gives -1.
	 */
	void closest(int progressValue, int[] progressTime) {
		// Example: with times {0, 5000, 9000}, 6000 gives 1 and 9500 gives 2. A value below 0 also
		// gives 2, since no pair matches.
		int lastIndex = progressTime.length - 1;
		for (int i = 0; i < lastIndex; i++) {
			if (progressValue >= progressTime[i] && progressValue < progressTime[i + 1]) {
				lastIndex = i;
				break;
			}
		}
		selectedTapescriptIndex = lastIndex;
	}

	void setProgressOnStopTracking(boolean isProgressOnStopTracking) {
		this.isProgressOnStopTracking = isProgressOnStopTracking;
	}

	void setProgressOnStopTracking(int progressOnStopTracking) {
		this.progressOnStopTracking = progressOnStopTracking;
	}

	int getProgressOnStopTracking() {
		return progressOnStopTracking;
	}

	void setSelectedTapescriptIndex(int selectedTapescriptIndex) {
		this.selectedTapescriptIndex = selectedTapescriptIndex;
	}

	void setTapeScriptToStart() {
		tapeScriptListAdapter.setSelectedPosition(0);
		tapeScriptListView.setSelection(0);
	}

	void setMediaPlayerInitialTime(int duration) {
		positiveTime.setText("0:00");
		negativeTime.setText("-" + formatTime(duration));
	}

	private String formatTime(int milliSeconds) {
		// Example: 125000 ms shows "2:05". Hours are not split off, so 3723000 ms shows "62:03".
		int seconds = (milliSeconds / 1000) % 60;
		int minutes = (milliSeconds / 1000) / 60;
		return minutes + ":" + (seconds < 10 ? "0" : "") + seconds;
	}

	/**
	 * Updates the time labels and moves the highlight: selectedTapescriptIndex is the next line to
	 * highlight, highlighted once the position reaches its start; -1 means the last line is
	 * reached. A seek target set by a drag or a tap is used for one call only.
	 */
	void setTimeAndScrollTapeScript(int currentPosition, int duration) {
		positiveTime.setText(formatTime(currentPosition));
		// Clamped so a position past the duration shows "-0:00".
		negativeTime.setText("-" + formatTime(Math.max(duration - currentPosition, 0)));
		// A seek target from onItemClick or a drag is used for this one call in place of
		// currentPosition, then dropped.
		if (isProgressOnStopTracking) {
			isProgressOnStopTracking = false;
		} else {
			progressOnStopTracking = currentPosition;
		}
		// While a next line exists, the highlight moves at most one line per call, and only when
		// the position lies in the indexed line's span. After a jump the index must be reset, as
		// by closest, or the highlight stays where it is.
		if (selectedTapescriptIndex != -1 && selectedTapescriptIndex < startTime.length - 1) {
			if (progressOnStopTracking >= startTime[selectedTapescriptIndex]
					&& progressOnStopTracking < startTime[selectedTapescriptIndex + 1]) {
				tapeScriptListAdapter.setSelectedPosition(selectedTapescriptIndex);
				tapeScriptListView.setSelection(selectedTapescriptIndex);
				selectedTapescriptIndex++;
			}
		} else if (selectedTapescriptIndex != -1 && selectedTapescriptIndex < startTime.length
				&& progressOnStopTracking >= startTime[selectedTapescriptIndex]) {
			tapeScriptListAdapter.setSelectedPosition(selectedTapescriptIndex);
			tapeScriptListView.setSelection(selectedTapescriptIndex);
			selectedTapescriptIndex = -1;
		}
	}

	/** A tapped line becomes the seek target (ms) and is highlighted. */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		setProgressOnStopTracking(true);
		// A list position is a startTime index, as built in setTapeScriptData.
		setProgressOnStopTracking(startTime[position]);
		selectedTapescriptIndex = position;
		tapeScriptListAdapter.setSelectedPosition(position);
	}

	ImageView getTapeScript() {
		return tapeScript;
	}

	TextView getTapescriptText() {
		return tapescriptText;
	}

	// ---------------------------------------------------------------- buttons

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.glossary:
		case R.id.glossaryText:
			showGlossaryDialog();
			break;
		case R.id.rightbutton:
			launchQuestionPlayer();
			break;
		case R.id.share:
			openShareDialog();
			break;
		case R.id.next_question:
			showNextQuestion();
			break;
		case R.id.previous_question:
			showPreviousQuestion();
			break;
		case R.id.reset_question:
			event.notifyEventReset();
			break;
		case R.id.check_question:
			event.notifyEventCheck();
			break;
		case R.id.answer_question:
			event.notifyEventAnswer();
			break;
		case R.id.done_question:
			// The view grades what is pending and shows the score; closing it enables Done again.
			event.notifyEventDone();
			// Stays disabled until a view calls enableDone.
			doneQuestion.setEnabled(false);
			break;
		default:
			break;
		}
	}

	// ---------------------------------------------------------------- glossary

	/** Shows one button per glossary word of the highlighted tape-script line. */
	private void showGlossaryDialog() {
		gDialog = new Dialog(this);
		gDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		gDialog.setContentView(R.layout.glossary_word_list);
		LinearLayout words = (LinearLayout) gDialog.findViewById(R.id.glossary_words);
		// Negative before any line is highlighted; the first line's words are shown then.
		int line = tapeScriptListAdapter.getSelectedPosition();
		if (line < 0)
			line = 0;
		try {
			// A failure part way through keeps the words already added.
			JSONArray ids = new JSONArray(tapeScripts.get(line).getGlossary());
			GlossaryDao glossaryDao = new GlossaryDao(this);
			for (int i = 0; i < ids.length(); i++) {
				final String glossaryId = ids.getString(i);
				// The button shows the "english" entry whatever the locale, and the same text goes
				// to the word dialog.
				final String word = new JSONObject(glossaryDao.getGlossaryList(glossaryId, episodeId).getWord()).optString("english");
				final TextView wordView = new TextView(this);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(10, 0, 10, 0);
				layoutParams.gravity = Gravity.LEFT;
				wordView.setLayoutParams(layoutParams);
				wordView.setGravity(Gravity.CENTER);
				wordView.setTextSize(getResources().getInteger(R.dimen.glossary_buttons_text_size));
				wordView.setTextColor(getResources().getColor(R.color.CLR_TAPESCRIPT_CHILD_TEXT));
				wordView.setMinWidth(150);
				wordView.setBackgroundResource(R.drawable.glossary_btn);
				wordView.setPadding(20, getResources().getInteger(R.dimen.glossary_buttons_margin), 20, getResources().getInteger(R.dimen.glossary_buttons_margin));
				wordView.setText(word);
				wordView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						wordView.setBackgroundResource(R.drawable.glossary_btn_selected);
						Dialog dialog = new Dialog(TSBaseActivity.this);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						new GlossaryCustomDialog(wordView, dialog, TSBaseActivity.this, TSBaseActivity.this, glossaryId, word, 0, episodeId);
					}
				});
				words.addView(wordView);
			}
		} catch (Exception e) {
			// A line without glossary ("null") has no words.
			Log.i(TAG, "no glossary for line " + line);
		}
		if (words.getChildCount() == 0)
			gDialog.findViewById(R.id.glossary_no_words).setVisibility(View.VISIBLE);
		gDialog.show();
	}

	Dialog getgDialog() {
		return gDialog;
	}

	// ---------------------------------------------------------------- rate prompt

	boolean isAppRated() {
		return appRated;
	}

	void setAppRated(boolean appRated) {
		this.appRated = appRated;
	}

	void launchApplicationRateDialogForAudioAndVideo() {
		String title = null;
		try {
			// Wrapped as JSON keyed by the locale, the form of the stored texts; on failure the
			// title is null.
			title = new JSONObject().put(locale, getString(R.string.application_rate_dialog_title)).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		applicationRateDialog = new ApplicationRateDialog(this, title);
		applicationRateDialog.show();
		// Marked as rated as soon as the dialog shows, whichever choice the user makes, so this
		// player shows it once.
		setAppRated(true);
	}

	Dialog getApplicationRateDialog() {
		return applicationRateDialog;
	}

	/** Called after every graded answer: rates once all questions of the episode are answered. */
	public static void launchApplicationRateDialogForActivities(int totQuestion, String episodeId) {
		// No player is open, or the app is already rated: nothing to do.
		if (activity == null || activity.isAppRated())
			return;
		// Shown once the stored responses for the episode reach the total; a higher count also
		// shows it.
		if (new UserResponseDao(activity).numberOfRecords(episodeId) >= totQuestion)
			activity.launchApplicationRateDialogForAudioAndVideo();
	}

	// ---------------------------------------------------------------- buy prompt

	/** Billing runs in BuyActivity; the player only needs the catalogue to find the series. */
	void setBillingHelper() {
	}

	/**
	 * After a free sample (GTMUtility.freeAndPurchasableSeriesMap: purchasable series id to its
	 * free sample) asks to buy the series it samples, while that series is still in the store,
	 * that is not owned.
	 */
	void handleBuy() {
		// Null when the catalogue is not loaded or when this episode samples no series in it.
		final Series series = getSampledSeries();
		if (series == null)
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.buy_popup_message);
		builder.setNegativeButton(R.string.buy_popup_later, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				GTMUtility.addUXPopUpInfo(TSBaseActivity.this, GTMConstants.BuyPopupLaterClicked, series.getSeriesId(), "Audio Video Screen Portrait");
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(R.string.buy_popup_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				GTMUtility.addUXPopUpInfo(TSBaseActivity.this, GTMConstants.BuyPopupYesClicked, series.getSeriesId(), "Audio Video Screen Portrait");
				isPopUpAccepted = true;
				Intent intent = new Intent(TSBaseActivity.this, BuyActivity.class);
				intent.putExtra("searchResult", series);
				intent.putExtra("FromScreen", "Media");
				intent.putExtra("MediaType", mediaType);
				intent.putExtra("episodeId", episodeId);
				intent.putExtra("PrevSeriesId", seriesId);
				startActivity(intent);
				finish();
			}
		});
		buyDialog = builder.create();
		buyDialog.show();
	}

	private Series getSampledSeries() {
		if (SplashActivity.cloneSearchResultList == null)
			return null;
		for (Map.Entry<String, String> entry : GTMUtility.freeAndPurchasableSeriesMap.entrySet()) {
			// A free sample matches by series id or episode id, ignoring case. The first entry, in
			// the map's order, whose series is in the catalogue wins.
			if (entry.getValue().equalsIgnoreCase(seriesId) || entry.getValue().equalsIgnoreCase(episodeId)) {
				for (Series series : SplashActivity.cloneSearchResultList) {
					if (series.getSeriesId().equalsIgnoreCase(entry.getKey()))
						return series;
				}
			}
		}
		return null;
	}

	Dialog getBuyDialog() {
		return buyDialog;
	}

	// ---------------------------------------------------------------- share

	/** Opens the share sheet for this episode. */
	private void openShareDialog() {
		String seriesName = null;
		String icon = null;
		try {
			SeriesDao seriesDao = new SeriesDao(this);
			seriesName = seriesDao.getSeriesTitle(seriesId);
			icon = seriesDao.getSeriesIcon(seriesId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent share = new Intent(this, ShareDialog.class);
		share.putExtra("Locale", locale);
		share.putExtra("episodeName", episodeName);
		share.putExtra("seriesName", seriesName);
		share.putExtra("seriesId", seriesId);
		share.putExtra("episodeId", episodeId);
		share.putExtra("icon", icon);
		// True only for the video player and its subclasses.
		share.putExtra("isVideo", this instanceof VideoTSActivity);
		startActivity(share);
	}

	/** The share screen, finished by the video player when it turns to landscape. */
	Activity getShareDialog() {
		return ShareDialog.activity;
	}

	/** Shows the player's footer again once a share box has given up the keyboard. */
	public static void bottomFooterVisible() {
		// footer is null when no player is open, and then nothing happens.
		if (footer != null)
			footer.setVisibility(View.VISIBLE);
	}

	public static void bottomFooterGone() {
		if (footer != null)
			footer.setVisibility(View.GONE);
	}

	// ---------------------------------------------------------------- exercises

	boolean isQuestionPlayerLaunched() {
		return questionPlayerLaunched;
	}

	/** Binds the exercise controls the player's layout holds. */
	private void initialiseQuestionPlayer() {
		nextQuestion = (ImageView) findViewById(R.id.next_question);
		previousQuestion = (ImageView) findViewById(R.id.previous_question);
		questionView = (RelativeLayout) findViewById(R.id.questionView);
		setClickListener(R.id.answer_question);
		setClickListener(R.id.check_question);
		setClickListener(R.id.reset_question);
		setClickListener(R.id.next_question);
		setClickListener(R.id.previous_question);
		setClickListener(R.id.done_question);
		gestureDetector = new GestureDetector(this, new SwipeListener());
	}

	/**
	 * Points the statics the question views drive at the host's exercise controls (the same ids
	 * in the player layouts and in question_player) and at the list the views are given.
	 */
	static void setQuestionControls(Activity host, View done, ArrayList<Questions> questions) {
		questionHost = host;
		// Ids missing from the host's layout give null here; setButton then skips those buttons.
		answer = (ImageView) host.findViewById(R.id.answer_question);
		answerText = (TextView) host.findViewById(R.id.answer_text);
		checkQuestion = (ImageView) host.findViewById(R.id.check_question);
		resetQuestion = (ImageView) host.findViewById(R.id.reset_question);
		doneQuestion = done;
		qList = questions;
	}

	/** Opens the exercise panel on the episode's first question (Exercises button). */
	private void launchQuestionPlayer() {
		ArrayList<Questions> questions = null;
		try {
			questions = new QuestionsDao(this).getQuestionList(episodeId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Without questions the panel stays closed and the tape script stays on screen.
		if (questions == null || questions.isEmpty())
			return;
		setQuestionControls(this, findViewById(R.id.done_question), questions);
		questionPlayerLaunched = true;
		// The panel takes the place of the tape script and the footer; closeQuestionPlayer
		// reverses exactly these three.
		findViewById(R.id.mytapescriptlistview).setVisibility(View.GONE);
		findViewById(R.id.audio_video_player_footer).setVisibility(View.GONE);
		findViewById(R.id.question_panel).setVisibility(View.VISIBLE);
		questionIndex = 0;
		setQuestion(true);
	}

	/** Closes the exercise panel and shows the player again. */
	private void closeQuestionPlayer() {
		questionPlayerLaunched = false;
		findViewById(R.id.question_panel).setVisibility(View.GONE);
		findViewById(R.id.mytapescriptlistview).setVisibility(View.VISIBLE);
		findViewById(R.id.audio_video_player_footer).setVisibility(View.VISIBLE);
	}

	/**
	 * The views grade a pending answer on Next or Previous, so each is sent only when the index
	 * moves.
	 */
	private void showNextQuestion() {
		// At the last question Next does nothing and sends no event; Previous at the first does
		// the same.
		if (questionIndex < qList.size() - 1) {
			event.notifyEventNext();
			questionIndex++;
			setQuestion(true);
		}
	}

	private void showPreviousQuestion() {
		if (questionIndex > 0) {
			event.notifyEventPrevious();
			questionIndex--;
			setQuestion(false);
		}
	}

	/** Shows the question at questionIndex and sets Next and Previous for its place. */
	private void setQuestion(boolean forward) {
		boolean first = questionIndex == 0;
		boolean last = questionIndex == qList.size() - 1;
		previousQuestion.setImageResource(first ? R.drawable.ic_previous_disabled : R.drawable.ic_previous);
		previousQuestion.setEnabled(!first);
		nextQuestion.setImageResource(last ? R.drawable.ic_next_disabled : R.drawable.ic_next);
		nextQuestion.setEnabled(!last);
		// One question view at a time: the old one is removed before the new one is made.
		questionView.removeAllViews();
		int width = getWindowManager().getDefaultDisplay().getWidth();
		View view = createQuestionView(this, qList.get(questionIndex), questionIndex + 1, qList.size(), episodeId, width,
				gestureDetector, forward, locale);
		// An unknown type leaves the panel empty, while Next and Previous still work.
		if (view != null)
			questionView.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * The view of the question's type, as the panel and QuestionPlayerActivity show it; position
	 * counts from 1 and forward tells the slide direction. An unknown type has no view.
	 */
	static View createQuestionView(Context context, Questions question, int position, int total, String episodeId,
			int width, GestureDetector gestureDetector, boolean forward, String locale) {
		// Matched after trimming and lower-casing, so " MCQ " counts as mcq.
		String type = question.getQuestionType().trim().toLowerCase();
		if (type.equals("mcq"))
			return new McqActivity(context, question, position, total, episodeId, width, gestureDetector, forward, locale);
		if (type.equals("fib"))
			return new FIBActivity(context, question, position, total, episodeId, width, gestureDetector, forward, locale);
		if (type.equals("matchsort"))
			return new MatchSortTemplate(context, question, position, total, episodeId, width, gestureDetector, forward, locale);
		if (!type.equals("reordering"))
			return null;
		// A layout equal to QLAYOUT_HORIZONTAL, ignoring case, gets the horizontal view; any other
		// layout gets the vertical one. Unlike the other views, the reordering views take width
		// before episodeId.
		if (question.getQuestionLayout().equalsIgnoreCase(ReorderingHorizontalActivity.QLAYOUT_HORIZONTAL))
			return new ReorderingHorizontalActivity(context, question, position, total, width, episodeId, gestureDetector, forward, locale);
		return new ReorderingActivity(context, question, position, total, width, episodeId, gestureDetector, forward, locale);
	}

	/** A horizontal fling on a question: to the left shows the next one, to the right the previous. */
	private class SwipeListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// e1 may be null when the down event was not seen. Mostly vertical flings are left to
			// other handlers.
			if (e1 == null || Math.abs(velocityX) <= Math.abs(velocityY))
				return false;
			// A negative velocityX is a fling to the left.
			if (velocityX < 0)
				showNextQuestion();
			else
				showPreviousQuestion();
			return true;
		}
	}

	public static void enableAnswer() {
		setButton(answer, R.drawable.ic_answer, true);
	}

	public static void disableAnswer() {
		setButton(answer, R.drawable.ic_answer_disabled, false);
	}

	public static void enableCheck() {
		setButton(checkQuestion, R.drawable.ic_check, true);
	}

	public static void disableCheck() {
		setButton(checkQuestion, R.drawable.ic_check_disabled, false);
	}

	public static void enableReset() {
		setButton(resetQuestion, R.drawable.ic_reset, true);
	}

	public static void disableReset() {
		setButton(resetQuestion, R.drawable.ic_reset_disabled, false);
	}

	private static void setButton(ImageView button, int drawable, boolean enabled) {
		// Controls the host lacks are null and are skipped.
		if (button == null)
			return;
		button.setImageDrawable(button.getResources().getDrawable(drawable));
		button.setEnabled(enabled);
	}

	public static void enableDone() {
		if (doneQuestion != null)
			doneQuestion.setEnabled(true);
	}

	/** Shows the score of the questions the views graded. */
	public static void showResult() {
		if (questionHost == null || qList == null)
			return;
		// Posted to the host's UI thread, so the result can be asked for from any thread.
		questionHost.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Dialog dialog = new Dialog(questionHost);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				new ResultCustomDialog(questionHost, dialog, questionHost, qList);
			}
		});
	}

	// ---------------------------------------------------------------- back and life cycle

	/** Stores the position and the recently-played row, then leaves; in exercises, closes them. */
	void handleBackPressed() {
		// In exercises Back only closes the panel and stores no position.
		if (isQuestionPlayerLaunched()) {
			closeQuestionPlayer();
			return;
		}
		try {
			new EpisodeDao(this).updateEpisodeSessionTime(episodeId, audioPlayedTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Utils.setRecentlyPlayedTime(seriesId, episodeId, episodeName, this);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		activity = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissProgressDialog();
		// Only the player that is still current clears the statics, so one destroyed behind a
		// newer player leaves the newer one's controls in place. qList and isPopUpAccepted are not
		// cleared.
		if (activity == this) {
			activity = null;
			footer = null;
			answer = null;
			answerText = null;
			checkQuestion = null;
			resetQuestion = null;
			doneQuestion = null;
			questionHost = null;
		}
	}
}
