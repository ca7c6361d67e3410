/*
 * A LinearLayout that shows one reordering question: it parses the question's JSON fields, shows
 * the rubric and the progress, and lays the option strings out as TextViews in a FlowLayout that
 * the user can rearrange. The constructor runs fetchParams, attachRubric, expandAndCollapsedRubric
 * and setProgress in that order. It then fills optionValues, shuffled for an unattempted question
 * or restored from the stored response, and createTemplate turns that array into child views. The
 * notifyEvent methods drive the rest: check, next, previous and done go through evalQuestion;
 * answer toggles between the user's order and the correct order; reset clears the stored response
 * and reshuffles. Toolbar button state lives in static TSBaseActivity members.
 */
package com.bc.avm.questions.activities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bc.avm.R;
import com.bc.avm.customlayout.FlowLayout;
import com.bc.avm.customlayout.listner.OnRearrangeListener;
import com.bc.avm.database.dao.UserResponseDao;
import com.bc.avm.event.notifier.EventNotifier;
import com.bc.avm.event.notifier.ILisner;
import com.bc.avm.model.databse.Questions;
import com.bc.avm.model.databse.UserResponse;
import com.bc.avm.series.episodes.TSBaseActivity;
import com.bc.avm.utils.StringUtils;
import com.bc.avm.utils.Typefaces;
import com.bc.tagmanager.GTMUtility;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReorderingHorizontalActivity extends LinearLayout implements ILisner, View.OnClickListener {
	private static final String TAG = ReorderingHorizontalActivity.class.getSimpleName();

	public static String QLAYOUT_HORIZONTAL = "horizontal";

	private EventNotifier eventNotifier;

	private GestureDetector gestureDetecter;

	private String episodeId;

	/**
	 * These fields are filled by fetchParams from the Questions object and re-read each time it
	 * runs, so they reflect any attempted or correct flags set on the question in the meantime.
	 */
	private String QUESTION_ID;
	private JSONArray QUESTION_BODY;
	private String QUESTION_TYPE;
	private JSONObject QUESTION_RUBRIC;
	private String QUESTION_OPTION_LAYOUT;
	private String QUESTION_RESPONSE_TYPE;
	private JSONArray QUESTION_OPTIONS;
	private JSONArray QUESTION_ANSWERS;
	private String QUESTION_MODEL_PARAGRAPH;
	private String QUESTION_LAYOUT;
	private String USER_RESPONSE;
	private boolean IS_ATTEMPTED;
	private boolean IS_CORRECT;

	private Typeface typefaceRobotoLight;

	/**
	 * True while the view shows the user's own order; notifyEventAnswer flips it to false when it
	 * switches to the correct order.
	 */
	private boolean answerToggle;

	/**
	 * Static, so it is shared by every instance; it starts at -1 and getMaximumWidth only ever
	 * raises it.
	 */
	public static int maximumWidth = -1;

	/**
	 * Set only by the rearrange callback, and evalQuestion scores nothing until it is true, so a
	 * question that was never rearranged is not checked.
	 */
	private boolean isOptionSelected;

	Questions question;

	Context ctx = null;

	TextView rubric;

	private boolean rubricFlag = false;
	int width = 0;

	/**
	 * True means the rubric is expanded to multiple lines; the constructor calls
	 * expandAndCollapsedRubric once, so the rubric starts expanded.
	 */
	private boolean isRubricClicked = false;
	int currentQuestionId;
	int totQuestion;

	/**
	 * Comes from the options array length and stays 0 if that JSON fails to parse, which leaves
	 * every option loop empty.
	 */
	private int optionLen = 0;
	/**
	 * When true, evalQuestion skips the result dialog; only resetVariables clears it again.
	 */
	private boolean isNextPrevClicked = false;
	FlowLayout layout;
	/**
	 * Option texts in display order; child i of the FlowLayout always shows optionValues[i] after
	 * createTemplate.
	 */
	String[] optionValues;
	Integer[] optionValuesWidth;
	private boolean isNextClicked;
	String locale = null;

	/**
	 * fetchParams must run before the arrays are allocated because optionLen sizes them, and the
	 * layout must be looked up before createTemplate adds children to it.
	 */
	public ReorderingHorizontalActivity(Context context, Questions examQuestion, int currentExerciseId, int tQuestions,
			int width, String episodeId, GestureDetector gestureDetector, boolean isNextClicked, String locale) {
		super(context);
		Log.i(TAG, "ReorderingHorizontalActivity Constructor");
		this.ctx = context;
		this.question = examQuestion;
		this.currentQuestionId = currentExerciseId;
		this.totQuestion = tQuestions;
		this.width = width;
		this.gestureDetecter = gestureDetector;
		this.episodeId = episodeId;
		this.locale = locale;
		eventNotifier = new EventNotifier(this);
		LayoutInflater inflater = LayoutInflater.from(context);
		// The layout is inflated straight into this view, so findViewById below searches this
		// view's own children.
		inflater.inflate(R.layout.reorder_horizontal_question_body, this, true);
		rubric = (TextView) findViewById(R.id.qplayer_rubric);
		rubric.setOnClickListener(this);
		rubric.setClickable(true);
		((ImageView) findViewById(R.id.id_infoimage)).setOnClickListener(this);
		((TableRow) findViewById(R.id.rubricrow)).setOnClickListener(this);

		typefaceRobotoLight = Typefaces.get(ctx, "fonts/Roboto-Light.ttf");

		this.question = examQuestion;
		fetchParams();
		attachRubric();
		expandAndCollapsedRubric();
		setProgress();

		layout = (FlowLayout) findViewById(R.id.horizontalLayout);
		optionValues = new String[optionLen];
		optionValuesWidth = new Integer[optionLen];

		// An unattempted question gets a fresh shuffle with reset, check and answer disabled; an
		// attempted one restores the saved order and allows reset and answer.
		if (!IS_ATTEMPTED) {
			TSBaseActivity.disableReset();
			TSBaseActivity.disableCheck();
			TSBaseActivity.disableAnswer();
			generateRandomOptions();
		} else {
			answerToggle = true;
			TSBaseActivity.enableReset();
			TSBaseActivity.disableCheck();
			TSBaseActivity.enableAnswer();
			setUserResponse();
		}
		createTemplate();
		TSBaseActivity.answerText.setText(ctx.getResources().getString(R.string.Answer));
		// This reads the same flag that fetchParams copied into IS_ATTEMPTED, and it picks the
		// enabled or disabled look of the answer button.
		if (examQuestion.isAttempted()) {
			TSBaseActivity.answer.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_answer));
			TSBaseActivity.answerText.setTextColor(ctx.getResources().getColor(R.color.tapescript_selected_color));
		} else {
			TSBaseActivity.answer.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_answer_disabled));
			TSBaseActivity.answerText.setTextColor(ctx.getResources().getColor(R.color.disabled_font_color));
		}

	}

	/**
	 * Measures each option with unspecified specs to get its natural one-line width, before any
	 * padding is applied, and stores it in optionValuesWidth. For example, widths 80, 120 and 95
	 * raise maximumWidth to 120 unless an earlier instance already left it larger.
	 */
	public void getMaximumWidth() {

		for (int i = 0; i < optionLen; i++) {
			TextView tv = new TextView(ctx);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.options_font_size));
			tv.setMaxLines(1);
			LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			tv.setTypeface(typefaceRobotoLight);
			tv.setText(optionValues[i]);
			tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
			tv.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			int optionWidth = tv.getMeasuredWidth();
			Log.d("", "looper  " + optionWidth);
			optionValuesWidth[i] = optionWidth;

			if (IS_ATTEMPTED) {
				tv.setBackgroundResource(R.drawable.reorderhorioptn_dis_selected);
				tv.setPadding((int) this.getResources().getDimension(R.dimen.options_left_padding),
						(int) this.getResources().getDimension(R.dimen.options_left_padding),
						(int) this.getResources().getDimension(R.dimen.options_right_padding),
						(int) this.getResources().getDimension(R.dimen.options_left_padding));
			} else {
				tv.setBackgroundResource(R.drawable.reorderhoridragdrop_normal);
				tv.setPadding((int) this.getResources().getDimension(R.dimen.options_left_padding),
						(int) this.getResources().getDimension(R.dimen.options_left_padding),
						(int) this.getResources().getDimension(R.dimen.options_right_padding),
						(int) this.getResources().getDimension(R.dimen.options_left_padding));
			}

			if (optionWidth > maximumWidth)
				maximumWidth = optionWidth;
		}
	}

	/**
	 * Rebuilds every child from optionValues. The rearrange callback is attached only for
	 * unattempted questions, so after evaluation no drag event re-enables reset or check.
	 */
	private void createTemplate() {
		Log.i(TAG, "createTemplate() IS_ATTEMPTED=" + IS_ATTEMPTED);
		layout.removeAllViews();
		if (!IS_ATTEMPTED) {
			layout.setOnRearrangeListener(new OnRearrangeListener() {

				public void onRearrange(int oldIndex, int newIndex) {
					isOptionSelected = true;
					Log.i(TAG, "onRearrange listner oldIndex=" + oldIndex + " ,newIndex=" + newIndex);
					TSBaseActivity.enableReset();
					TSBaseActivity.enableCheck();
				}
			});
		} else {
			layout.setOnRearrangeListener(null);
		}

		for (int i = 0; i < optionLen; i++) {

			TextView tv = new TextView(ctx);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.options_font_size));
			tv.setMaxLines(1);
			LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			tv.setPadding((int) this.getResources().getDimension(R.dimen.options_left_padding),
					(int) this.getResources().getDimension(R.dimen.options_left_padding),
					(int) this.getResources().getDimension(R.dimen.options_right_padding),
					(int) this.getResources().getDimension(R.dimen.options_left_padding));
			tv.setLayoutParams(params);
			tv.setText(optionValues[i]);

			tv.setTypeface(typefaceRobotoLight);
			Log.d("", "width :: " + optionValuesWidth[i]);
			tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
			// Attempted options get the selected background with white text; unattempted ones get
			// the drag background with black text.
			if (IS_ATTEMPTED) {
				tv.setBackgroundResource(R.drawable.reorderhorioptn_dis_selected);
				tv.setTextColor(Color.WHITE);
				tv.setPadding((int) this.getResources().getDimension(R.dimen.options_left_padding),
						(int) this.getResources().getDimension(R.dimen.options_left_padding),
						(int) this.getResources().getDimension(R.dimen.options_right_padding),
						(int) this.getResources().getDimension(R.dimen.options_left_padding));
			} else {
				tv.setBackgroundResource(R.drawable.reorderhoridragdrop_normal);
				tv.setTextColor(Color.BLACK);
				tv.setPadding((int) this.getResources().getDimension(R.dimen.options_left_padding),
						(int) this.getResources().getDimension(R.dimen.options_left_padding),
						(int) this.getResources().getDimension(R.dimen.options_right_padding),
						(int) this.getResources().getDimension(R.dimen.options_left_padding));
			}

			layout.addView(tv);
		}
	}

	/**
	 * Loads the option texts in their JSON order and then swaps each index with a random index in
	 * [0, optionLen). For example, with A B C, a draw of 2 at i=0 gives C B A. The shuffle can
	 * also leave the original order unchanged. An entry whose read fails keeps its previous
	 * content, which is null on a fresh array.
	 */
	private void generateRandomOptions() {
		for (int i = 0; i < optionLen; i++) {
			try {
				JSONObject oObject = QUESTION_OPTIONS.getJSONObject(i);
				optionValues[i] = oObject.getString("data");
			} catch (Exception e) {
				Log.i(TAG, "oData Exception is  : " + e.getMessage());
				e.printStackTrace();
			}

		}

		// / Randomise Options
		Random rand = new Random();

		for (int i = 0; i < optionLen; i++) {
			// nextInt needs a positive bound, and this holds because the loop body only runs when
			// optionLen is at least 1.
			int randomNum = rand.nextInt(optionLen);
			String temp = optionValues[i];
			optionValues[i] = optionValues[randomNum];
			optionValues[randomNum] = temp;
		}
	}

	/**
	 * Reads the stored response for QUESTION_ID, splits it on "|" and copies the first optionLen
	 * tokens in order. Any exception, such as too few tokens or no stored response, is caught, and
	 * the entries not yet copied keep their earlier values.
	 */
	private void setUserResponse() {
		UserResponseDao dao = new UserResponseDao(ctx);
		UserResponse userResponse;
		try {
			userResponse = dao.getUserResponse(QUESTION_ID);
			String response = userResponse.getResponseData();
			String[] responseValues = StringUtils.getTokens(response, "|", false);
			if (responseValues != null) {
				int len = responseValues.length;
				for (int i = 0; i < optionLen; i++) {
					optionValues[i] = responseValues[i];
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each JSON parse has its own try block, so a malformed field keeps its previous value (null
	 * on the first call) and the remaining fields are still read. optionLen changes only when the
	 * options parse succeeds.
	 */
	private void fetchParams() {
		QUESTION_ID = question.getId();
		QUESTION_TYPE = question.getQuestionType();
		try {
			QUESTION_RUBRIC = new JSONObject(question.getQuestionRubric());
		} catch (JSONException e) {
			Log.i(TAG, "Rubric Exception");
			e.printStackTrace();
		}

		try {
			QUESTION_BODY = new JSONArray(question.getQuestionBody());
		} catch (JSONException e) {
			Log.i(TAG, "QBody Exception");
			e.printStackTrace();
		}

		QUESTION_OPTION_LAYOUT = question.getOptionLayout();
		QUESTION_RESPONSE_TYPE = question.getResponseType();

		try {
			QUESTION_OPTIONS = new JSONArray(question.getOptions());

			optionLen = QUESTION_OPTIONS.length();
		} catch (JSONException e) {
			Log.i(TAG, "QOptions Exception");
			e.printStackTrace();
		}

		try {
			QUESTION_ANSWERS = new JSONArray(question.getAnswers());
		} catch (JSONException e) {
			Log.i(TAG, "QAnswers Exception");
			e.printStackTrace();
		}
		QUESTION_MODEL_PARAGRAPH = question.getModelParagraph();
		QUESTION_LAYOUT = question.getQuestionLayout();
		IS_ATTEMPTED = question.isAttempted();
		USER_RESPONSE = question.getUserResponse();
		IS_CORRECT = question.isCorrect();

		Log.i(TAG, "Reorder QUESTION_ID :" + QUESTION_ID);
		Log.i(TAG, "Reorder QUESTION_TYPE : " + QUESTION_TYPE);
		Log.i(TAG, "Reorder QUESTION_RUBRIC : " + QUESTION_RUBRIC);
		Log.i(TAG, "Reorder QUESTION_BODY : " + QUESTION_BODY);
		Log.i(TAG, "Reorder QUESTION_OPTION_LAYOUT : " + QUESTION_OPTION_LAYOUT);
		Log.i(TAG, "Reorder QUESTION_RESPONSE_TYPE : " + QUESTION_RESPONSE_TYPE);
		Log.i(TAG, "Reorder QUESTION_OPTIONS : " + QUESTION_OPTIONS);
		Log.i(TAG, "Reorder QUESTION_ANSWERS : " + QUESTION_ANSWERS);
		Log.i(TAG, "Reorder QUESTION_MODEL_PARAGRAPH : " + QUESTION_MODEL_PARAGRAPH);
		Log.i(TAG, "Reorder QUESTION_MODEL_PARAGRAPH : " + QUESTION_LAYOUT);
		Log.i(TAG, "Reorder IS_ATTEMPTED : " + IS_ATTEMPTED);
		Log.i(TAG, "Reorder USER_RESPONSE : " + USER_RESPONSE);
		Log.i(TAG, "Reorder IS_CORRECT : " + IS_CORRECT);

	}

	/**
	 * Uses the rubric's "english" value. Text too wide for one line goes into the collapsible
	 * rubric table; shorter text goes into qplayer_rubric_new and the table is hidden.
	 */
	private void attachRubric() {
		String rubricTextSource = "";
		try {
			rubricTextSource = QUESTION_RUBRIC.getString("english");
		} catch (Exception e) {
			Log.i(TAG, "Rubric Data Exception");
		}
		rubricFlag = isTooLarge(((TextView) findViewById(R.id.qplayer_rubric_new)), rubricTextSource);
		if (rubricFlag) {

			rubric.setText(rubricTextSource);
			((TextView) findViewById(R.id.qplayer_rubric_new)).setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.qplayer_rubric_new)).setText(rubricTextSource);
			((TableLayout) findViewById(R.id.rubrictable)).setVisibility(View.GONE);
		}

	}

	/**
	 * Measures the text with that TextView's paint against the view width minus 10 px. For
	 * example, with a width of 720, text measuring 710 or more counts as too large.
	 */
	private boolean isTooLarge(TextView text, String newText) {
		float textWidth = text.getPaint().measureText(newText);
		Log.d(TAG, "textWidth " + textWidth);

		Log.d(TAG, "textWidth @ " + width);
		return (textWidth >= (width - 10));
	}

	/**
	 * Toggles between multi-line and single-line and swaps the arrow icon; when the rubric fits on
	 * one line, the table stays hidden in both states.
	 */
	private void expandAndCollapsedRubric() {

		if (!isRubricClicked) {
			isRubricClicked = true;
			rubric.setSingleLine(false);
			rubric.setMinLines(1);
			if (rubricFlag) {
				((ImageView) findViewById(R.id.rubricimage)).setImageDrawable(getResources().getDrawable(
						R.drawable.rubric_on));
			} else {
				((TableLayout) findViewById(R.id.rubrictable)).setVisibility(View.GONE);
			}
		} else if (isRubricClicked) {
			isRubricClicked = false;
			rubric.setSingleLine(true);
			rubric.setMaxLines(1);
			if (rubricFlag) {
				((ImageView) findViewById(R.id.rubricimage)).setImageDrawable(getResources().getDrawable(
						R.drawable.rubric_off));
			} else {
				((TableLayout) findViewById(R.id.rubrictable)).setVisibility(View.GONE);
			}
		}

	}

	private void setProgress() {
		// For example, question 3 of 10 gives " 3/10", with a leading space.
		String quesProgText = " " + currentQuestionId + "/" + totQuestion;
		((TextView) findViewById(R.id.qplayer_progress)).setText(quesProgText);
	}

	/**
	 * The order matters here. checkHorizontalQuestion reads the current child order, saves it and
	 * marks the question attempted. fetchParams then picks up IS_ATTEMPTED as true,
	 * setUserResponse reloads the saved order, and createTemplate redraws it in the attempted
	 * style.
	 */
	private void evalQuestion() {

		Log.i(TAG, "evalQuestion() called");
		if (!IS_ATTEMPTED && isOptionSelected) {
			TSBaseActivity.enableReset();
			TSBaseActivity.disableCheck();
			TSBaseActivity.enableAnswer();
			int img = R.drawable.ic_wrong_answer;
			// The icon is chosen from the returned result: correct only when every position
			// matched.
			if (checkHorizontalQuestion()) {
				img = R.drawable.ic_correct_answer;
			}
			fetchParams();
			setUserResponse();
			answerToggle = true;
			createTemplate();
			// The result dialog appears only on the check path; navigation and done evaluate
			// silently.
			if (!isNextPrevClicked) {
				UserResult userResult = new UserResult(ctx, img);
				userResult.show();
			}

			TSBaseActivity.launchApplicationRateDialogForActivities(totQuestion, episodeId);
		}

	}

	/**
	 * Restores the state a freshly shown unattempted question starts with.
	 */
	private void resetVariables() {
		answerToggle = true;
		isOptionSelected = false;
		isNextPrevClicked = false;
	}

	/**
	 * The correct order is the options array order. Child i's text is compared case-insensitively
	 * with option i's "data" value. For example, options [I, am, here] and children [am, I, here]
	 * give false and the response "am|I|here|". The response, with a trailing separator, is stored
	 * and the question object is updated so that a later fetchParams sees it.
	 */
	private boolean checkHorizontalQuestion() {
		boolean result = true;
		String userResponse = "";
		for (int i = 0; i < optionLen; i++) {
			Log.i(TAG, "checkHorizontalQuestion optionValues[" + i + "]=" + optionValues[i]);

			try {
				JSONObject oObject = QUESTION_OPTIONS.getJSONObject(i);
				String oData = oObject.getString("data");
				String nameValue = ((TextView) layout.getChildAt(i)).getText().toString();
				userResponse += nameValue + "|";
				if (!nameValue.equalsIgnoreCase(oData))
					result = false;
			} catch (Exception e) {
				Log.i(TAG, "CheckHorizontal Exception is  : " + e.getMessage());
				e.printStackTrace();
			}

		}

		Log.i(TAG, "userResponse=" + userResponse);
		// Store the user's response
		UserResponse userResp = new UserResponse(QUESTION_ID, question.getEpisodeId(), userResponse, result ? 1 : 0);
		UserResponseDao dao = new UserResponseDao(ctx);
		try {
			dao.insertUserResponse(userResp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		question.setAttempted(true);
		question.setCorrect(result);
		question.setUserResponse(userResponse);
		return result;
	}

	/**
	 * The question flags are cleared before fetchParams so that IS_ATTEMPTED reads false, and then
	 * the options are reshuffled and the rearrange callback is reattached by createTemplate.
	 */
	public void notifyEventReset() {
		UserResponseDao dao = new UserResponseDao(ctx);
		try {
			dao.resetQuestion(QUESTION_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		question.setUserResponse(null);
		question.setAttempted(false);
		question.setCorrect(false);
		TSBaseActivity.disableReset();
		TSBaseActivity.disableCheck();
		TSBaseActivity.disableAnswer();
		fetchParams();
		generateRandomOptions();
		resetVariables();
		createTemplate();
		TSBaseActivity.answerText.setText(ctx.getResources().getString(R.string.Answer));
	}

	/**
	 * Check is disabled before evaluating; evalQuestion then enables reset and answer.
	 */
	public void notifyEventCheck() {
		// / Call Eval
		TSBaseActivity.disableCheck();
		evalQuestion();
		GTMUtility.addExerciseTrackingDetail(ctx, "Exercise_CheckButton",
				GTMUtility.getEpisodeName(ctx, episodeId), "Exercise Screen");
	}

	/**
	 * With answerToggle true, the correct order is shown, reset is disabled and the button reads
	 * "your answer". Otherwise the saved user order is restored and reset is enabled again.
	 */
	public void notifyEventAnswer() {
		Log.i(TAG, "notifyEventAnswer() called");
		if (!answerToggle) {
			answerToggle = true;
			setUserResponse();
			TSBaseActivity.answerText.setText(ctx.getResources().getString(R.string.Answer));
			TSBaseActivity.answer.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_answer));
			TSBaseActivity.enableReset();
		} else {
			answerToggle = false;
			setCorrectAnswer();
			TSBaseActivity.answerText.setText(ctx.getResources().getString(R.string.YourAnswer));
			TSBaseActivity.answer.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_your_answer));
			TSBaseActivity.disableReset();
		}
		createTemplate();
		GTMUtility.addExerciseTrackingDetail(ctx, "Exercise_AnswerButton",
				GTMUtility.getEpisodeName(ctx, episodeId), "Exercise Screen");
	}

	/**
	 * Restores the options array order, the same order checkHorizontalQuestion treats as correct.
	 */
	private void setCorrectAnswer() {
		for (int i = 0; i < optionLen; i++) {
			try {
				JSONObject oObject = QUESTION_OPTIONS.getJSONObject(i);
				optionValues[i] = oObject.getString("data");
			} catch (Exception e) {
				Log.i(TAG, "setCorrectAnswer() Exception is  : " + e.getMessage());
				e.printStackTrace();
			}

		}
	}

	/**
	 * Marks the evaluation as navigation so no result dialog appears; evalQuestion still scores
	 * only an unattempted, rearranged question.
	 */
	public void notifyEventNext() {
		// / Call Eval
		Log.i(TAG, "notifyEventNext() of reordering called");
		isNextPrevClicked = true;
		evalQuestion();
	}

	public void notifyEventPrevious() {
		Log.i(TAG, "notifyEventPrevious() of reordering called");
		isNextPrevClicked = true;
		// / Call Eval
		evalQuestion();
	}

	/**
	 * Evaluates any pending rearrangement before the result screen is shown.
	 */
	public void notifyEventDone() {
		// / Call Eval
		Log.i(TAG, "notifyEventDone() called");
		isNextPrevClicked = true;
		evalQuestion();
		TSBaseActivity.showResult();
		GTMUtility.addExerciseTrackingDetail(ctx, "Progress", GTMUtility.getEpisodeName(ctx, episodeId),
				"Exercise Screen");
	}

	/**
	 * locale must not be null; any value other than japanese or spanish, compared
	 * case-insensitively, falls back to the default instruction image.
	 */
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.id_infoimage:
			int instId = R.drawable.reordering_horizontal_instruction;
			if (locale.equalsIgnoreCase("japanese"))
				instId = R.drawable.reordering_horizontal_instruction_jp;
			else if (locale.equalsIgnoreCase("spanish"))
				instId = R.drawable.reordering_horizontal_instruction_sp;
			InstructionImageHolder instImageHolder = new InstructionImageHolder(ctx, instId);
			instImageHolder.show();
			GTMUtility.addExerciseTrackingDetail(ctx, "Help_info_button", "0", "Exercise Screen");
			break;
		case R.id.qplayer_rubric:
			Log.i(TAG, "Rubric clicked");
			expandAndCollapsedRubric();
			break;

		// Tapping the rubric row toggles the rubric exactly as tapping the rubric text does.
		case R.id.rubricrow:
			expandAndCollapsedRubric();
			break;
		default:
			break;

		}

	}

}
