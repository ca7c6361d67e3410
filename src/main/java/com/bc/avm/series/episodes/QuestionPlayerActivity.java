/*
 * Runs the quiz for one episode. It reads the series id, episode id and media type from the
 * launching intent, loads that episode's questions and shows one question view at a time inside
 * the questionView container. onCreate must call extractDataFromIntent before setTtitleBar and
 * fetchQuestions, because both read the ids, and fetchQuestions before setQuestion, which indexes
 * qList. Previous and next move questionIndex and rebuild the view, while reset, check, answer and
 * done only notify the EventNotifier. Static view fields and static helpers let other code toggle
 * these buttons and open the result dialog, through _ctx and qList as set by the most recent
 * onCreate.
 */
package com.bc.avm.series.episodes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bc.avm.R;
import com.bc.avm.database.dao.EpisodeDao;
import com.bc.avm.database.dao.QuestionsDao;
import com.bc.avm.database.dao.SeriesDao;
import com.bc.avm.database.dao.SettingsDao;
import com.bc.avm.event.notifier.EventNotifier;
import com.bc.avm.model.databse.Questions;
import com.bc.avm.model.databse.Settings;
import com.bc.avm.questions.activities.ResultActivity;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class QuestionPlayerActivity extends Activity implements
		View.OnClickListener {

	private static final String TAG = QuestionPlayerActivity.class
			.getSimpleName();

	/**
	 * Holds the current activity so the static helpers below can load drawables; it is assigned in
	 * onCreate before any helper can run.
	 */
	static Context _ctx = null;
	private static ImageView rightIcon = null;

	private String seriesId = null;
	private String episodeId = null;
	private String mediaType = null;
	private ProgressDialog progressDialog;

	private String QUESTION_TYPE_MCQ = "mcq";
	private String QUESTION_TYPE_FIB = "fib";
	private String QUESTION_TYPE_MATCHING = "matchsort";
	private String QUESTION_TYPE_REORDERING = "reordering";
	EventNotifier event = null;
	/**
	 * Zero-based position in qList; onClick keeps it between 0 and totQuestion-1, and forward
	 * records the direction of the last move, which is passed to createQuestionView.
	 */
	int questionIndex = 0;
	int totQuestion = 0;
	boolean forward = true;

	
	public static ImageView nextQuestion = null;
	public static ImageView previousQuestion = null;
	public static ImageView resetQuestion = null;
	public static ImageView answer = null;
	public static ImageView checkQuestion = null;
	String locale = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		setContentView(R.layout.question_player);
		_ctx = QuestionPlayerActivity.this;
		setProgressDialog();
		progressDialog.show();
		event = new EventNotifier();
		
		// Maps the device's three-letter ISO language code to a stored language name. For example,
		// "spa" gives "spanish", while an unlisted code such as "fra" keeps the default "english".
		String loc = Locale.getDefault().getISO3Language();
		
		locale = "english";
		if (loc.equalsIgnoreCase("eng")) {
			locale = "english";
		} else if (loc.equalsIgnoreCase("spa")) {
			locale = "spanish";
		} else if (loc.equalsIgnoreCase("jpn")) {
			locale = "japanese";
		}
		SettingsDao sdao = new SettingsDao(_ctx);
		// Writes settings row 1 and logs a USER_LANGUAGE analytics event only when the mapped
		// language differs from the stored one. If the update fails, the exception is printed and
		// the event is still logged.
		if (!locale.equalsIgnoreCase(sdao.getCurrentLanguage())) {
			Settings settings = new Settings();
			settings.setId(1);
			settings.setCurrentLanguage(locale);
			try {
				sdao.updateCurrentLanguage(settings);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Map<String, String> parms = new HashMap<String, String>();
			parms.put("LanguagesCode", Locale.getDefault().getISO3Language());
			parms.put("Country", Locale.getDefault().getCountry());
			parms.put("Countrycode", Locale.getDefault().getISO3Country());
			// log an event:
			FlurryAgent.logEvent("USER_LANGUAGE", parms);
		}
		extractDataFromIntent();
		setTtitleBar();
		nextQuestion =(ImageView) findViewById(R.id.next_question);

		nextQuestion.setOnClickListener(this);

		previousQuestion = (ImageView) findViewById(R.id.previous_question);
		previousQuestion.setOnClickListener(this);
		
		resetQuestion = (ImageView) findViewById(R.id.reset_question);
		resetQuestion.setOnClickListener(this);

		checkQuestion = (ImageView) findViewById(R.id.check_question);
		checkQuestion.setOnClickListener(this);

		answer = (ImageView) findViewById(R.id.answer_question);
		answer.setOnClickListener(this);
		
		// The list must be loaded before the shared question controls are set up and before
		// setQuestion reads qList at questionIndex.
		fetchQuestions();
		TSBaseActivity.setQuestionControls(this, rightIcon, qList);
		setQuestion();
		progressDialog.dismiss();

	}

	/**
	 * Drops the child at index 1 of questionView, where the view appended by setQuestion is
	 * expected to sit. If there is no such child, as before the first question, the exception is
	 * caught and printed so setQuestion can continue.
	 */
	private void removeQuestion() {
		// Remove the previous question view from the container

		try {
			RelativeLayout rl = (RelativeLayout) findViewById(R.id.questionView);
			rl.removeViewAt(1);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	static ArrayList<Questions> qList;
	private void setQuestion() {
		Questions q = qList.get(questionIndex);
		
		// update the navigation buttons for the current position
		if(questionIndex==0){
			previousQuestion.setImageDrawable(_ctx.getResources().getDrawable(R.drawable.ic_previous_disabled));
			previousQuestion.setEnabled(false);
		}else{
			previousQuestion.setImageDrawable(_ctx.getResources().getDrawable(R.drawable.ic_previous));
			previousQuestion.setEnabled(true);
		}
		if(questionIndex==totQuestion-1){
			nextQuestion.setImageDrawable(_ctx.getResources().getDrawable(R.drawable.ic_next_disabled));
			nextQuestion.setEnabled(false);
		}else{
			nextQuestion.setImageDrawable(_ctx.getResources().getDrawable(R.drawable.ic_next));
			nextQuestion.setEnabled(true);
		}
		
		
		String type = q.getQuestionType();
		// remove question from container
		removeQuestion();
		// set layout parameter
		RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.questionView);
		// Screen width, position (1-based), total, episode id, direction and locale all go to the
		// shared builder, so the same exercise view is produced for every question type.
		int width = getWindowManager().getDefaultDisplay().getWidth();
		
		// The players' exercise panel builds the same view for each type.
		View questionView = TSBaseActivity.createQuestionView(this, q, questionIndex + 1, totQuestion,
				episodeId, width, null, forward, locale);
		// A null view leaves the container without a question, because the old one was already
		// removed.
		if (questionView != null)
			rl.addView(questionView, lparams);
	}

	private void fetchQuestions(){
		
		QuestionsDao qdao = new QuestionsDao(QuestionPlayerActivity.this);
		try {
			// If loading throws, qList keeps whatever it held before and totQuestion stays 0.
			qList = qdao.getQuestionList(episodeId);
			totQuestion = qList.size();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setProgressDialog(){
		progressDialog = new ProgressDialog(QuestionPlayerActivity.this);
		progressDialog.setCancelable(false);
		progressDialog.setIndeterminate(false);
		progressDialog.setTitle("");
		progressDialog.setMessage(getResources().getString(R.string.LOADING_MSG));
		
	}
	
	private void extractDataFromIntent() {

		final Intent intent = getIntent();
		seriesId = intent.getStringExtra("seriesId");
		episodeId = intent.getStringExtra("episodeId");
		mediaType = intent.getStringExtra("mediaType");

	}

	private void setTtitleBar() {

		rightIcon = (ImageView) findViewById(R.id.rightIcon);
		rightIcon.setImageResource(R.drawable.a_done);

		rightIcon.setOnClickListener(this);
		findViewById(R.id.leftbutton).setOnClickListener(this);

		TextView epTitle = (TextView) findViewById(R.id.episodeName);
		TextView seriesTitle = (TextView) findViewById(R.id.seriesName);

		try {
			SeriesDao sdao = new SeriesDao(QuestionPlayerActivity.this);
			seriesTitle.setText(sdao.getSeriesTitle(seriesId));

			EpisodeDao epdao = new EpisodeDao(QuestionPlayerActivity.this);
			epTitle.setText(epdao.getEpisodeTitle(episodeId));
		} catch (Exception e) {
			Log.i(TAG, "Exception in getting getEpisodeTitle() for episodeId= "
					+ episodeId);
		}

	}

	// Handling back button
	@Override
	public void onBackPressed() {
		super.onBackPressed();

		Intent intent = null;
		// Requires the mediaType extra. "audio", in any letter case, returns to AudioTSActivity
		// and any other value goes to VideoTSActivity, carrying the same ids with isFromRecent set
		// to false.
		if (mediaType.equalsIgnoreCase("audio")) {
			intent = new Intent(QuestionPlayerActivity.this,
					AudioTSActivity.class);
		} else {
			intent = new Intent(QuestionPlayerActivity.this,
					VideoTSActivity.class);
		}

		intent.putExtra("seriesId", seriesId);
		intent.putExtra("episodeId", episodeId);
		intent.putExtra("mediaType", mediaType);
		intent.putExtra("isFromRecent", false);

		finish();
		startActivity(intent);
		finish();

	}

	@Override
	public void onClick(View v) {
		Log.i(TAG, "onClick for OnClickListener called ");

		switch (v.getId()) {

		case R.id.next_question:
			// Listeners are told about next even on the last question; the index only moves while
			// a later question exists, and then the view is rebuilt.
			event.notifyEventNext();
			if(questionIndex<totQuestion-1){
				questionIndex++;
				forward = true;
				setQuestion();
			}
			break;

		case R.id.previous_question:
			// Mirrors next: the event always fires, and the index only moves back while it is
			// above 0.
			event.notifyEventPrevious();
			if(questionIndex>0){
				questionIndex--;
				forward = false;
				setQuestion();
			}
			break;
		
		// Reset, answer and check only broadcast an event; any change to the question view is left
		// to the listeners.
		case R.id.reset_question:
			event.notifyEventReset();
			break;
		case R.id.answer_question:
			event.notifyEventAnswer();
			break;
		case R.id.check_question:
			event.notifyEventCheck();
			break;
			
			
		case R.id.leftbutton:

			Intent intent = null;
			if (mediaType.equalsIgnoreCase("audio")) {
				intent = new Intent(QuestionPlayerActivity.this,
						AudioTSActivity.class);
			} else {
				intent = new Intent(QuestionPlayerActivity.this,
						VideoTSActivity.class);
			}

			intent.putExtra("seriesId", seriesId);
			intent.putExtra("episodeId", episodeId);
			intent.putExtra("mediaType", mediaType);
			intent.putExtra("isFromRecent", false);

			finish();
			startActivity(intent);
			finish();

			break;
		case R.id.rightIcon:
			Log.i(TAG, "onClick():: ResultActivity calling");
			// Disables the done icon right after notifying, so repeated taps do nothing until
			// enableDone runs again.
			event.notifyEventDone();
		
			disableDone();
			
			
			break;
		}
	}
	
	/**
	 * Builds the result dialog from the activity and question list of the most recent onCreate, so
	 * it must be called after that onCreate has run.
	 */
	public static void showResult(){
		ResultActivity resultAct = new ResultActivity(_ctx, qList);
		resultAct.show();
	}
	/**
	 * Each toggle swaps the drawable and the enabled flag together, so the icon always matches
	 * whether the button accepts taps.
	 */
	public static void enableAnswer(){
		answer.setImageDrawable(_ctx.getResources().getDrawable(R.drawable.ic_answer));
		answer.setEnabled(true);
	}
	public static void disableAnswer(){
		answer.setImageDrawable(_ctx.getResources().getDrawable(R.drawable.ic_answer_disabled));
		answer.setEnabled(false);
	}
	public static void disableCheck(){
		checkQuestion.setImageDrawable(_ctx.getResources().getDrawable(R.drawable.ic_check_disabled));
		checkQuestion.setEnabled(false);
	}
	public static void enableCheck(){
		checkQuestion.setImageDrawable(_ctx.getResources().getDrawable(R.drawable.ic_check));
		checkQuestion.setEnabled(true);
	}
	
	public static void enableReset(){
		resetQuestion.setImageDrawable(_ctx.getResources().getDrawable(R.drawable.ic_reset));
		resetQuestion.setEnabled(true);
	}
	public static void disableReset(){
		resetQuestion.setImageDrawable(_ctx.getResources().getDrawable(R.drawable.ic_reset_disabled));
		resetQuestion.setEnabled(false);
	}
	
	/**
	 * Done only changes its enabled flag; its drawable stays the one set in setTtitleBar.
	 */
	public static void enableDone(){
		rightIcon.setEnabled(true);
	}
	public static void disableDone(){
		rightIcon.setEnabled(false);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The analytics session is opened in onStart and closed in onStop, so it spans the time
		// the activity is visible.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();

		FlurryAgent.onEndSession(this);
	}
}
