/*
 * Builds an Android matching exercise in which each row pairs a fixed question-body text with an
 * option button, and the learner reorders options by tapping two option buttons to swap their
 * texts. The constructor parses the question's JSON fields and fills optionValues, shuffled if
 * unattempted or restored from the stored response if attempted, and createTemplate then draws the
 * rows from that array. The parent drives the view through the ILisner callbacks, which refill
 * optionValues via evaluateQuestion, setUserResponse or setCorrectAnswer and then redraw. An
 * answer is correct when the displayed option order matches the order in the options JSON; the
 * result is stored through UserResponseDao and on the Questions object. Toolbar button state is
 * kept in static members of TSBaseActivity.
 */
package com.bc.avm.questions.activities;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bc.avm.R;
import com.bc.avm.database.dao.UserResponseDao;
import com.bc.avm.event.notifier.EventNotifier;
import com.bc.avm.event.notifier.ILisner;
import com.bc.avm.model.databse.Questions;
import com.bc.avm.model.databse.UserResponse;
import com.bc.avm.series.episodes.TSBaseActivity;
import com.bc.avm.utils.StringUtils;
import com.bc.tagmanager.GTMUtility;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchSortTemplate extends LinearLayout implements ILisner, View.OnClickListener
{
	/**
	 * Next view id handed out by createTemplate: even values go to question buttons and odd values
	 * to option buttons, so row r uses ids 2r and 2r+1.
	 */
	int id = 0;

	/**
	 * Toggle read by expandAndCollapsedRubric; true while the rubric is shown expanded over
	 * several lines.
	 */
	private boolean isRubricClicked = false;

	/**
	 * Id of the option button picked first in a pending swap, or -1 when none is pending.
	 */
	private int whichClickedFirstTime = -1;

	/**
	 * Number of distinct option buttons picked in the current swap; the swap runs when it reaches
	 * 2, and it then returns to 0.
	 */
	private int twiceClicked = 0;

	/**
	 * Option texts in display order: index r is shown on the option button of row r.
	 */
	String optionValues[];

	Context ctx = null;

	EventNotifier eventNotifier = null;

	/**
	 * True only while the check or answer callbacks run, so createTemplate flips option buttons
	 * instead of rotating both buttons in.
	 */
	private boolean isCheckEvent = false;

	/**
	 * Lengths of the options and body arrays; they stay at their last values (0 at first) when
	 * that JSON fails to parse.
	 */
	private int optionLen = 0;

	private int questionLen = 0;

	/**
	 * True while the learner's own order is on screen, so the next answer press shows the correct
	 * order instead.
	 */
	private boolean answerToggle = false;

	/**
	 * Set by next, previous and done so evaluateQuestion skips the result dialog; cleared by
	 * resetVariables.
	 */
	private boolean isNextPrevClicked = false;

	private final static String TAG = MatchSortTemplate.class.getSimpleName();

	private String questionId;

	private String questionType;

	private JSONObject questionRubric;

	private JSONArray questionBody;

	private String questionOptionsLayout;

	private String questionResponseType;

	private JSONArray questionOptions;

	private JSONArray questionAnswers;

	private String questionModelParagraph;

	private boolean rubricFlag = false;

	TextView rubric;

	private String episodeId;
	
	/**
	 * Width that isTooLarge compares with the measured rubric text width.
	 */
	int width;

	// get question details from the question and setup the tepmplate dynamically.
	public MatchSortTemplate(final Context ctx, Questions question, int questionCount, int totalQuestion, String episodeId,int width,
														final GestureDetector gestureDetecter, boolean isPrevious, String selectedLanguage)
	{
		super(ctx);
		Log.i(TAG, "MatchSort Constructor");
		this.ctx = ctx;
		this.totQuestion = totalQuestion;
		this.currentQuestionId = questionCount;
		this.episodeId = episodeId;
		this.width = width;
		this.locale = selectedLanguage;
		// Wraps this view, which is an ILisner, in an EventNotifier kept in eventNotifier.
		eventNotifier = new EventNotifier(this);
		this.gestureDetecter = gestureDetecter;
		LayoutInflater inflater = LayoutInflater.from(ctx);
		inflater.inflate(R.layout.matchsort_question_body, this, true);
		rubric = (TextView) this.findViewById(R.id.qplayer_rubric);
		rubric.setOnClickListener(this);
		rubric.setClickable(true);
		Animation slide_Right = AnimationUtils.loadAnimation(this.ctx, R.anim.slide_right_slow);
		Animation slide_left = AnimationUtils.loadAnimation(this.ctx, R.anim.slide_left_slow);
		ScrollView scroll = (ScrollView) this.findViewById(R.id.match_scrollview);
		// The slide direction follows navigation: slide_left when moving back, slide_right
		// otherwise.
		if (isPrevious)
		{
			scroll.startAnimation(slide_left);
		}
		else
		{
			scroll.startAnimation(slide_Right);
		}
		// Forwards scroll-view touches to the shared gesture detector; the touch counts as
		// consumed only when the detector says so, and any exception counts as not consumed.
		scroll.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				boolean flag = false;
				try
				{
					if (gestureDetecter != null && event != null && view != null)
					{
						flag = gestureDetecter.onTouchEvent(event);
					}
				}
				catch (Exception e)
				{
					flag = false;
				}
				return flag;
			}
		});
		ImageView image = (ImageView) this.findViewById(R.id.id_infoimage);
		image.setOnClickListener(this);
		TableRow rubricRow = (TableRow)this.findViewById(R.id.rubricrow);
		rubricRow.setOnClickListener(this);
		this.question = question;
		// Order matters: attachRubric needs questionRubric, optionValues is sized from optionLen,
		// and expandAndCollapsedRubric reads the rubricFlag set by attachRubric.
		fetchParams();
		attachRubric();
		// This first call flips isRubricClicked from false to true, so the rubric starts expanded.
		expandAndCollapsedRubric();
		setProgress();
		optionValues = new String[optionLen];
		// An attempted question shows its saved order, and answerToggle is set so the first answer
		// press switches to the correct order.
		if (!question.isAttempted())
		{
			generateRandomOptions();
		}
		else
		{
			answerToggle = true;
			setUserResponse();
		}
		if ( !question.isAttempted() )
		{
			TSBaseActivity.disableReset();
			TSBaseActivity.disableCheck();
			TSBaseActivity.disableAnswer();
		}
		else
		{
			TSBaseActivity.enableReset();
			TSBaseActivity.disableCheck();
			TSBaseActivity.enableAnswer();
		}
		// Runs after optionValues is filled, since each option button takes its text from it.
		createTemplate();
		TSBaseActivity.answerText.setText(ctx.getResources().getString(R.string.Answer));
		if ( question.isAttempted() )
		{
			TSBaseActivity.answer.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_answer));
			TSBaseActivity.answerText.setTextColor(0xffffffff);
		} 
		else 
		{
			TSBaseActivity.answer.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_answer_disabled));
			TSBaseActivity.answerText.setTextColor(ctx.getResources().getColor(R.color.disabled_font_color));
		}

	}

	// Method to attach the rubric value to scrolable textview, if the length of text exceeds screen width, otherwise dispay
	// the text in label.
	private void attachRubric()
	{
		// Only the "english" entry is read; if it is missing the rubric text stays empty.
		String rubricText = "";
		try
		{
			rubricText = questionRubric.getString("english");
		}
		catch (Exception e)
		{
			Log.i(TAG, "Rubric Data Exception");
		}
		// Long text goes to the expandable rubric row and the plain label is hidden; short text
		// goes to the label and the rubric table is hidden.
		rubricFlag = isTooLarge((TextView) this.findViewById(R.id.qplayer_rubric_new), rubricText);
		if (rubricFlag)
		{
			rubric.setText(rubricText);
			TextView temp = (TextView) this.findViewById(R.id.qplayer_rubric_new);
			temp.setVisibility(View.GONE);
		}
		else
		{
			((TextView) this.findViewById(R.id.qplayer_rubric_new)).setText(rubricText);
			((TableLayout) this.findViewById(R.id.rubrictable)).setVisibility(View.GONE);
		}
	}

	// Method gets the current progress of questions being iterated and sets the progress against total question count
	private void setProgress()
	{
		// For example question 3 of 10 shows "3/10".
		String progressBarText = (currentQuestionId) + "/" + totQuestion;
		((TextView) this.findViewById(R.id.qplayer_progress)).setText(progressBarText);
	}

	// fetch all the question related params and process it after pulling it from JSON.
	private void fetchParams()
	{
		questionId = question.getId();
		questionType = question.getQuestionType();
		// Each field is parsed in its own try, so one bad JSON string leaves only that field
		// unchanged (null on the first call) while the rest still load.
		try
		{
			questionRubric = new JSONObject(question.getQuestionRubric());
		}
		catch (JSONException e1)
		{
			Log.i(TAG, "Rubric Exception");
			e1.printStackTrace();
		}
		try
		{
			questionBody = new JSONArray(question.getQuestionBody());
			questionLen = questionBody.length();
		}
		catch (JSONException e1)
		{
			Log.i(TAG, "QBody Exception");
			e1.printStackTrace();
		}

		questionOptionsLayout = question.getOptionLayout();
		questionResponseType = question.getResponseType();
		try
		{
			questionOptions = new JSONArray(question.getOptions());
			optionLen = questionOptions.length();
		}
		catch (JSONException e1)
		{
			Log.i(TAG, "QOptions Exception");
			e1.printStackTrace();
		}
		try
		{
			questionAnswers = new JSONArray(question.getAnswers());
		}
		catch (JSONException e)
		{
			Log.i(TAG, "QAnswers Exception");
			e.printStackTrace();
		}
		questionModelParagraph = question.getModelParagraph();

	}

	// Method to create random order list of options which will be dynamically assigned to the answer buttons.This random
	// number is cached and used during refresh question body.
	private void generateRandomOptions()
	{
		// First copies each option's "data" in JSON order, which checkAnswer treats as the correct
		// order.
		for (int i = 0; i < optionLen; i++)
		{
			try
			{
				JSONObject oData = questionOptions.getJSONObject(i);
				optionValues[i] = oData.getString("data");
			}
			catch (Exception e)
			{
				Log.i(TAG, "oData Exception is  : " + e.getMessage());
				e.printStackTrace();
			}
		}
		Random rnd = new Random();
		// Each position swaps with a random index anywhere in the array; for A,B,C, i=0 with
		// randomIdx 2 gives C,B,A before i=1 continues.
		for (int i = 0; i < optionLen; i++)
		{
			int randomIdx = rnd.nextInt(optionLen);
			String temp = optionValues[i];
			optionValues[i] = optionValues[randomIdx];
			optionValues[randomIdx] = temp;
		}
	}

	// Method to create the template: one row per option with the question text on the left and a selectable option
	// button on the right. Option buttons get odd ids.
	private void createTemplate()
	{
		TableLayout tLayout = (TableLayout) this.findViewById(R.id.table);
		Animation rotateFromLeft = AnimationUtils.loadAnimation(ctx, R.anim.rotate90fromleftcorner);
		Animation rotateFromRight = AnimationUtils.loadAnimation(ctx, R.anim.antirotate90fromrightcorner);
		Animation animReset = AnimationUtils.loadAnimation(ctx, R.anim.flipupside);
		try
		{
			// Old rows are removed so every redraw replaces the table instead of appending to it.
			tLayout.removeAllViews();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		selectedValues = new int[optionLen + questionLen];
		// Ids restart at 0 on each redraw, which keeps the odd-id lookups in onClick and
		// checkAnswer pointing at option buttons.
		id = 0;
		// One row per option; a body entry missing for that row leaves the question button blank
		// after logging.
		for (int row_id = 0; row_id < optionLen; row_id++)
		{
			TableRow tbRow = new TableRow(ctx);
			TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams(0, TableLayout.LayoutParams.WRAP_CONTENT);
			tableParams.setMargins(0, 2, 0, 0);
			tbRow.setLayoutParams(tableParams);
			// A weight sum of 2 with weight 1 on each button splits the row into halves.
			tbRow.setWeightSum(2);
			String questionBodyText = "";
			LinearLayout.LayoutParams questionParam = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.FILL_PARENT);
			questionParam.weight = 1;
			questionParam.leftMargin = 20;
			questionParam.rightMargin = 20;
			try
			{
				JSONObject jData = questionBody.getJSONObject(row_id);
				questionBodyText = jData.getString("data");
			}
			catch (Exception e)
			{
				Log.i(TAG, "QData Exception is  : " + e.getMessage());
				e.printStackTrace();
			}
			Button questionButton = new Button(ctx);
			if (!isCheckEvent)
			{
				questionButton.startAnimation(rotateFromRight);
			}
			questionButton.setId(id);
			questionButton.setText(questionBodyText);
			questionButton.setLayoutParams(questionParam);
			questionButton.setBackgroundResource(R.drawable.matchsort_question_btn);
			// Question buttons are fixed labels; only option buttons take clicks.
			questionButton.setClickable(false);
			questionButton.setTextColor(0xffffffff);
			questionButton.setTextSize(15.0f);
			this.selectedValues[id] = 0;
			id++;
			tbRow.addView(questionButton);
			TableRow.LayoutParams answerParam = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.FILL_PARENT);
			answerParam.weight = 1;
			answerParam.rightMargin = 20;
			answerParam.leftMargin = 20;
			Button optionButton = new Button(ctx);
			if (!isCheckEvent)
			{
				optionButton.startAnimation(rotateFromLeft);
			}
			else
			{
				optionButton.startAnimation(animReset);
			}
			optionButton.setId(id);
			optionButton.setText(optionValues[row_id]);
			optionButton.setTextSize(15.0f);
			optionButton.setLayoutParams(answerParam);
			// On an attempted question option buttons get no click listener, so no swaps are
			// possible until reset.
			if (question.isAttempted())
			{
				optionButton.setBackgroundResource(R.drawable.qplayer_option_attempted_selected);
				optionButton.setTextColor(0xffffffff);
			}
			else
			{
				optionButton.setBackgroundResource(R.drawable.qplayer_option_btn);
				optionButton.setTextColor(0xff000000);
				optionButton.setOnClickListener(this);
			}
			this.selectedValues[id] = 0;
			id++;
			tbRow.addView(optionButton);
			tLayout.addView(tbRow);
		}

	}

	// handle the click listener and dynpamically apply the theme for all child buttons.
	@Override
	public void onClick(View object)
	{
		// Rubric, info image and rubric row are matched by resource id; every other id falls to
		// the option-button branch.
		switch ( object.getId() )
		{
			case R.id.id_infoimage:
				if (locale.equalsIgnoreCase("japanese"))
				{
				}
				else if (locale.equalsIgnoreCase("spanish"))
				{
				}
				InstructionImageHolder infoImageHolder = new InstructionImageHolder(ctx, R.drawable.matching_instruction);
				infoImageHolder.show();
				GTMUtility.addExerciseTrackingDetail(ctx,"Help_info_button",GTMUtility.getEpisodeName(ctx, episodeId),"Exercise Screen");
				break;
			case R.id.qplayer_rubric:
			case R.id.rubricrow:
				expandAndCollapsedRubric();
				break;
			default:
				// Odd ids are option buttons: every option button loses its highlight, then the
				// clicked one is highlighted.
				if ((object.getId() % 2) != 0)
				{
					for (int id = 0; id < optionLen + questionLen; id++)
					{
						if ((id % 2) != 0)
						{
							Button btn = (Button) this.findViewById(id);
							btn.setSelected(false);
							btn.setBackgroundResource(R.drawable.qplayer_option_btn);
							btn.setTextColor(0xff000000);
						}
					}
					Button btn = (Button) this.findViewById(object.getId());
					btn.setSelected(true);
					btn.setBackgroundResource(R.drawable.qplayer_option_btn_selected);
					btn.setTextColor(0xffffffff);
					// Only a button other than the pending first one counts: tapping id 1 sets
					// first=1, tapping 1 again changes nothing, tapping 3 makes the count 2 and
					// swaps ids 1 and 3.
					if (whichClickedFirstTime != object.getId())
					{
						twiceClicked++;
					}
					if (twiceClicked == 1)
					{
						whichClickedFirstTime = object.getId();
					}
					else if (twiceClicked == 2)
					{
						swapContent(object.getId());
						// The loop above already cleared the first button's highlight; this clears
						// the second's after the swap.
						btn.setSelected(false);
						btn.setBackgroundResource(R.drawable.qplayer_option_btn);
						btn.setTextColor(0xff000000);
						// A completed swap is the first change that can be checked or reset.
						TSBaseActivity.enableReset();
						TSBaseActivity.enableCheck();
						// reset to initial values
						twiceClicked = 0;
						whichClickedFirstTime = -1;
					}
				}

				break;
		}
	}

	// Swaps the texts of the first selected option button and the clicked one, with a flip animation on both.
	private void swapContent(int onClickedId)
	{
		Animation animReset = AnimationUtils.loadAnimation(ctx, R.anim.flipupside);
		// Both texts are read before either is set, otherwise the second setText would copy the
		// already overwritten text.
		String firstText = ((Button) this.findViewById(whichClickedFirstTime)).getText().toString();
		String clickedText = ((Button) this.findViewById(onClickedId)).getText().toString();
		Button firstButton = (Button) this.findViewById(whichClickedFirstTime);
		Button clickedButton = (Button) this.findViewById(onClickedId);
		firstButton.startAnimation(animReset);
		clickedButton.startAnimation(animReset);
		((Button) this.findViewById(onClickedId)).setText(firstText);
		((Button) this.findViewById(whichClickedFirstTime)).setText(clickedText);
	}

	private boolean isTooLarge( TextView text, String newText )
	{
		// Measures with the TextView's own paint; with this.width 480, a 475-wide text gives 475
		// >= 470, so it counts as too large.
		float width = text.getPaint().measureText( newText );
		Log.d( TAG, "textWidth " + width );
		Log.d(TAG, "textWidth @ " + this.width);
		if (width >= (this.width - 10)) 
		{
			return true;
		}
		return false;
	}

	private void expandAndCollapsedRubric()
	{
		// When rubricFlag is false the rubric table is hidden in both branches, since the short
		// text lives in the plain label.
		if (isRubricClicked == false)
		{
			isRubricClicked = true;
			rubric.setSingleLine(false);
			rubric.setMinLines(1);
			if (rubricFlag)
			{
				((ImageView) this.findViewById(R.id.rubricimage)).setImageDrawable(getResources().getDrawable(
						R.drawable.rubric_on));
			}
			else
			{
				((TableLayout) this.findViewById(R.id.rubrictable)).setVisibility(View.GONE);
			}
		}
		else if (isRubricClicked == true)
		{
			isRubricClicked = false;
			rubric.setSingleLine(true);
			rubric.setMaxLines(1);
			if (rubricFlag)
			{
				((ImageView) this.findViewById(R.id.rubricimage)).setImageDrawable(getResources().getDrawable(
						R.drawable.rubric_off));
			}
			else
			{
				((TableLayout) this.findViewById(R.id.rubrictable)).setVisibility(View.GONE);
			}
		}
	}

	// Callback from the parent on reset action click and cleanup values.
	@Override
	public void notifyEventReset()
	{
		// Errors while deleting the stored response are only printed; the question's in-memory
		// state is cleared regardless.
		UserResponseDao userResponseDao = new UserResponseDao(ctx);
		try
		{
			userResponseDao.resetQuestion(questionId);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		question.setUserResponse(null);
		question.setAttempted(false);
		question.setCorrect(false);
		TSBaseActivity.disableReset();
		TSBaseActivity.disableCheck();
		TSBaseActivity.disableAnswer();
		// Re-parses, reshuffles and restores answerToggle to false before redrawing with clickable
		// option buttons.
		fetchParams();
		generateRandomOptions();
		resetVariables();
		createTemplate();
		TSBaseActivity.answerText.setText(ctx.getResources().getString(R.string.Answer));
	}

	private void resetVariables()
	{
		answerToggle = false;
		id = 0;
		isNextPrevClicked = false;
	}

	// Callback from the parent on check action click
	@Override
	public void notifyEventCheck()
	{
		// The flag is raised only around evaluateQuestion so its redraw uses the flip animation.
		isCheckEvent = true;
		evaluateQuestion();
		isCheckEvent = false;
		GTMUtility.addExerciseTrackingDetail(ctx, "Exercise_CheckButton", GTMUtility.getEpisodeName(ctx, episodeId),
				"Exercise Screen");
	}

	// Callback from the parent on show answers click.
	@Override
	public void notifyEventAnswer()
	{
		isCheckEvent = true;
		// Alternates between the learner's saved order and the JSON order; reset is disabled while
		// the correct order is shown.
		if (answerToggle == false)
		{
			answerToggle = true;
			setUserResponse();
			TSBaseActivity.answerText.setText(ctx.getResources().getString(R.string.Answer));
			TSBaseActivity.answer.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_answer));
			TSBaseActivity.enableReset();
		}
		else
		{
			answerToggle = false;
			setCorrectAnswer();
			TSBaseActivity.answerText.setText(ctx.getResources().getString(R.string.YourAnswer));
			TSBaseActivity.answer.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_your_answer));
			TSBaseActivity.disableReset();
		}
		// Redraws from the optionValues just refilled by either branch.
		createTemplate();
		isCheckEvent = false;
		GTMUtility.addExerciseTrackingDetail(ctx, "Exercise_AnswerButton", GTMUtility.getEpisodeName(ctx, episodeId),
				"Exercise Screen");
	}

	// Callback from the parent on next click
	@Override
	public void notifyEventNext()
	{
		isNextPrevClicked = true;
		// The check button is enabled only after a swap since the last evaluation, so navigation
		// evaluates pending work without showing the dialog.
		if (TSBaseActivity.checkQuestion.isEnabled())
		{
			evaluateQuestion();
		}
	}

	// Callback from the parent on previous click.
	@Override
	public void notifyEventPrevious()
	{
		isNextPrevClicked = true;
		if (TSBaseActivity.checkQuestion.isEnabled())
		{
			evaluateQuestion();
		}
	}

	// Evaluates and stores the user response, redraws the template and shows the result unless navigating.
	public void evaluateQuestion()
	{
		// Order matters: checkAnswer reads the button texts and saves them before setUserResponse
		// reloads optionValues from storage and createTemplate redraws with attempted styling.
		try
		{
			TSBaseActivity.enableReset();
			TSBaseActivity.disableCheck();
			TSBaseActivity.enableAnswer();
			boolean isCorrect = checkAnswer();
			setUserResponse();
			this.createTemplate();
			answerToggle = true;
			// Any exception from these steps ends the method without a dialog, after the toolbar
			// changes above have already been made.
			int icon = R.drawable.ic_wrong_answer; 
			if ( isCorrect )
			{
				icon = R.drawable.ic_correct_answer;
			} 
			if ( ! isNextPrevClicked )
			{
				UserResult userResult = new UserResult( ctx, icon );
				userResult.show();
			}
			TSBaseActivity.launchApplicationRateDialogForActivities( totQuestion, episodeId );
		}
		catch (Exception e)
		{
		}
	}

	// Method to check the question completion against the answer set: the option order shown is compared with the
	// original option order, and the response is saved.
	public boolean checkAnswer() throws Exception
	{
		StringBuffer result = new StringBuffer();
		StringBuffer bufferedAnswerResult = new StringBuffer();
		String validationString = "";
		boolean isCorrect = false;
		// Builds the expected string from the JSON order, for example "A|B|C|".
		for (int j = 0; j < optionLen; j++)
		{
			JSONObject oData = questionOptions.getJSONObject(j);
			validationString = oData.getString("data");
			bufferedAnswerResult.append(validationString);
			bufferedAnswerResult.append("|");
		}
		// Collects the shown order from the odd-id option buttons row by row; shown B,A,C gives
		// "B|A|C|", which differs, so the answer is wrong.
		for (int i = 0; i < optionLen + questionLen; i++)
		{
			if ((i % 2) != 0)
			{
				Button button = (Button) this.findViewById(i);
				result.append(button.getText().toString());
				result.append("|");
			}
		}
		isCorrect = result.toString().equalsIgnoreCase(bufferedAnswerResult.toString());
		UserResponse userResponse = new UserResponse();
		userResponse.setEpisodeId(question.getEpisodeId());
		userResponse.setQuestionId(questionId);
		// Stores the shown order in the same pipe-separated form that setUserResponse later splits
		// back into optionValues.
		userResponse.setResponseData(result.toString());
		if (isCorrect)
		{
			userResponse.setIsCorrect(1);
		}
		else
		{
			userResponse.setIsCorrect(0);
		}
		UserResponseDao userResponseDao = new UserResponseDao(ctx);
		userResponseDao.insertUserResponse(userResponse);
		question.setUserResponse(result.toString());
		question.setAttempted(true);
		question.setCorrect(isCorrect);
		fetchParams();
		return isCorrect;
	}

	// Method to fetch the correct answer from the json params and to assign to the string array from where the template
	// can be rendered.
	private void setCorrectAnswer()
	{
		// Restores the JSON order, the order checkAnswer accepts as correct.
		for (int i = 0; i < optionLen; i++)
		{
			try
			{
				JSONObject oData = questionOptions.getJSONObject(i);
				optionValues[i] = oData.getString("data");
			}
			catch (Exception e)
			{
				Log.i(TAG, "oData Exception is  : " + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	// Method to set user response based on the saved user result contents from the database cache
	private void setUserResponse()
	{
		UserResponseDao userResponseDao = new UserResponseDao(ctx);
		String resultAnswer = "";
		String[] response;
		try
		{
			// Loads the saved pipe-separated order and copies its first optionLen tokens; any
			// exception, such as too few tokens, is printed and leaves the rest of optionValues as
			// it was.
			resultAnswer = userResponseDao.getUserResponse(questionId).getResponseData();
			response = StringUtils.getTokens(resultAnswer, "|", false);
			if (response != null)
			{
				int responseSize = response.length;
				for (int i = 0; i < optionLen; i++)
				{
					optionValues[i] = response[i];
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// Callback from the parent on done action click.
	@Override
	public void notifyEventDone()
	{
		// Evaluates a pending swap without the dialog before the parent shows the overall result.
		isNextPrevClicked = true;
		if (TSBaseActivity.checkQuestion.isEnabled())
		{
			evaluateQuestion();
		}
		TSBaseActivity.showResult();
		GTMUtility.addExerciseTrackingDetail(ctx, "Progress", GTMUtility.getEpisodeName(ctx, episodeId),
				"Exercise Screen");

	}

	/**
	 * One slot per button id, all set to 0 in createTemplate.
	 */
	int selectedValues[];

	/**
	 * Questions object shared with the caller; check and reset update its attempted, correct and
	 * response fields.
	 */
	Questions question;

	int totQuestion;

	int currentQuestionId;

	private GestureDetector gestureDetecter;

	/**
	 * Selected language name, compared case-insensitively in onClick.
	 */
	String locale = null;

}
