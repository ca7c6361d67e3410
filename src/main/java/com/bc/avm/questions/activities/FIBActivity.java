/*
 * Renders one fill-in-the-blank question as a view and grades it. The constructor parses the
 * question's JSON fields, lays out the rubric, and flows the body words and gap boxes into wrapped
 * rows. When the question has options, it also adds option buttons that write into the first gap.
 * Gaps get view ids from 200 upward and option buttons ids from 0 upward, and later steps find
 * them again by these ids. The bottom bar in TSBaseActivity calls the ILisner events to check,
 * reset, show the answer or move on. Checking joins the gaps with "|", grades them, stores the
 * result through UserResponseDao and updates the Questions model.
 */
package com.bc.avm.questions.activities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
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
import com.bc.avm.utils.Typefaces;
import com.bc.tagmanager.GTMUtility;

import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the rubric label, rubric row, info image, option buttons and
 * gaps, and onClick tells them apart by view id.
 */
public class FIBActivity extends LinearLayout implements View.OnClickListener,
		ILisner {

	private static final String TAG = "FIBActivity";

	Context _context = null;
	LinearLayout layout;
	/**
	 * Total question count, shown after the slash in the progress label and passed to the
	 * rate-dialog call after each grading.
	 */
	int totQuestion;

	private EventNotifier eventNotifier;

	/* private params */
	private JSONArray QUESTION_BODY;
	/**
	 * Parsed option list. A non-empty list switches every step into option mode; otherwise the
	 * gaps take typed text.
	 */
	private JSONArray QUESTION_OPTIONS;
	/**
	 * One answer group per gap. In text mode each group is an array of accepted strings. In option
	 * mode its entries are 1-based option numbers held as strings.
	 */
	private JSONArray QUESTION_ANSWERS;

	private String QUESTION_ID;
	private String QUESTION_TYPE;
	private String QUESTION_RESPONSE_TYPE;
	private String QUESTION_OPTION_LAYOUT;
	private String QUESTION_MODEL_PARAGRAPH;
	private JSONObject QUESTION_RUBRIC;

	private String USER_RESPONSE;
	private boolean IS_CORRECT;
	/**
	 * Separates gap values in a stored response, and splits a stored response back into slots.
	 */
	private String SEPERATOR_USERRESPONSE = "|";

	/**
	 * Keys read from every body and option JSON object.
	 */
	private String TYPE = "type";
	private String DATA = "data";
	private int optionLen = 0;

	int[] selectedArray;
	/**
	 * One slot per answer group, holding the text each gap starts with; createTemplate fills it
	 * and createQuestionBody reads it in gap order.
	 */
	String[] selectedTextValues;
	/**
	 * Width in pixels as passed to the constructor; both the body wrap limit and the rubric fit
	 * test derive from it.
	 */
	private int width = 0;
	/**
	 * Number shown before the slash in the progress label.
	 */
	int currentQuestionId;
	private Typeface typefaceRobotoLight;

	TextView rubric;
	/**
	 * True while the rubric is expanded; expandAndCollapsedRubric flips it on each call.
	 */
	private boolean isRubricClicked = false;

	/** option fields */
	private int fillCount = 0;
	/**
	 * Set by fetchParams only when the options array parses and has at least one entry.
	 */
	private boolean isOptionExists = false;// for option question
	/**
	 * True while the gaps show the user's own response, false while they show the correct answers;
	 * notifyEventAnswer flips it.
	 */
	private boolean answerToggle = false;
	/** view Id */
	int id = 0;
	/**
	 * Text of the option button last clicked; every grading or reset event clears it.
	 */
	String clickedContentValue = "";
	private boolean isOptionClicked = false;
	/**
	 * Set when grading runs from Next, Previous or Done instead of Check, so the result dialog is
	 * skipped.
	 */
	private boolean isNextPrevClicked = false;

	// represent option Id of clicked Button
	private int selectedOptnId = -1;

	private GestureDetector gestureDetecter;
	Questions question;

	private String episodeId;
	/**
	 * True when the rubric text measures too wide for one line. The text then goes in the
	 * collapsible rubric row with an on/off image, otherwise in the plain single-line label.
	 */
	private boolean rubricFlag = false;
	/**
	 * Compared case-insensitively with "japanese" and "spanish" to pick the instruction image.
	 */
	private String locale = null;

	/**
	 * The order of setup matters: fetchParams fills the fields that attachRubric and
	 * createTemplate read, and layout must be looked up before createTemplate builds into it. The
	 * direction flag picks slide_left_slow when true and slide_right_slow when false for the
	 * scroll view.
	 */
	public FIBActivity(Context context, Questions question,
			int currentQuestionId, int totQuestion, String episodeId,
			int width, GestureDetector gDetector, boolean direction,
			String locale) {
		super(context);

		Log.i(TAG, "FIBConstructor");
		this._context = context;
		this.totQuestion = totQuestion;
		this.currentQuestionId = currentQuestionId;
		this.width = width;
		this.gestureDetecter = gDetector;
		this.episodeId = episodeId;
		this.locale = locale;

		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.fib_question_body, this, true);
		typefaceRobotoLight = Typefaces.get(context, "fonts/Roboto-Light.ttf");

		Animation animRight = AnimationUtils.loadAnimation(_context,
				R.anim.slide_right_slow);
		Animation animLeft = AnimationUtils.loadAnimation(_context,
				R.anim.slide_left_slow);
		ScrollView scrollView = (ScrollView) findViewById(R.id.fib_scrollview);

		if (direction) {
			scrollView.startAnimation(animLeft);
		} else {
			scrollView.startAnimation(animRight);
		}

		// Touches on the scroll view go to the shared gesture detector, and its return value
		// decides whether the touch is consumed. A missing detector, event or view, or any
		// exception, gives false, so the scroll view handles the touch itself.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					if (gestureDetecter != null && event != null && v != null) {
						return gestureDetecter.onTouchEvent(event);
					} else {
						return false;
					}
				} catch (Exception e) {
					return false;
				}
			}
		});

		// The rubric label, the info image and the whole rubric row all send their clicks to
		// onClick.
		rubric = (TextView) findViewById(R.id.qplayer_rubric);
		rubric.setOnClickListener(this);
		rubric.setClickable(true);
		ImageView infoimage = (ImageView) findViewById(R.id.id_infoimage);
		infoimage.setOnClickListener(this);

		TableRow rubricrow = (TableRow) findViewById(R.id.rubricrow);
		rubricrow.setOnClickListener(this);

		this.question = question;
		eventNotifier = new EventNotifier(this);
		fetchParams();
		attachRubric();
		// Called once here, so the rubric starts expanded with isRubricClicked set to true.
		expandAndCollapsedRubric();
		setProgress();

		// An attempted question also starts with answerToggle true, so the first Answer press
		// shows the correct answers.
		if (question.isAttempted()) {
			enableBottomBar();
			answerToggle = true;
		} else {
			disableBottomBar();
		}

		TSBaseActivity.answerText.setText(_context.getResources().getString(
				R.string.Answer));

		// The Answer icon and label colour mirror the attempted state: active when there is a
		// graded response to compare, greyed otherwise.
		if (question.isAttempted()) {
			TSBaseActivity.answer.setImageDrawable(_context.getResources()
					.getDrawable(R.drawable.ic_answer));
			TSBaseActivity.answerText.setTextColor(_context.getResources()
					.getColor(R.color.buy_desc_bgcolor));
		} else {
			TSBaseActivity.answer.setImageDrawable(_context.getResources()
					.getDrawable(R.drawable.ic_answer_disabled));
			TSBaseActivity.answerText.setTextColor(_context.getResources()
					.getColor(R.color.disabled_font_color));
		}

		layout = (LinearLayout) findViewById(R.id.fib_text_layout);
		createTemplate();// Creates Question & Options

	}

	/**
	 * Fills selectedTextValues with one slot per answer group, and the gaps read these slots when
	 * they are built. A stored response is split on "|". In text mode an empty piece keeps its
	 * slot, so for "a||c" the "c" lands in slot 2. A response with more tokens than answer groups
	 * runs past the array and lands in the catch below, which stops the build.
	 */
	private void createTemplate() {
		try {
			int count = 0;
			if (isOptionExists) {

				// Option mode reads the stored response with StringTokenizer, which drops empty
				// pieces, so "a||c" fills slots 0 and 1 here.
				selectedTextValues = new String[QUESTION_ANSWERS.length()];

				for (int i = 0; i < QUESTION_ANSWERS.length(); i++) {
					selectedTextValues[i] = "";
				}

				if (question.isAttempted()) {
					/* get all Old user response values */
					StringTokenizer stUserResp = new StringTokenizer(
							question.getUserResponse(), SEPERATOR_USERRESPONSE);
					while (stUserResp.hasMoreTokens()) {
						selectedTextValues[count] = stUserResp.nextToken();
						count++;
					}

				}

			} else {

				selectedTextValues = new String[QUESTION_ANSWERS.length()];

				for (int i = 0; i < QUESTION_ANSWERS.length(); i++) {
					selectedTextValues[i] = "";
				}

				if (question.isAttempted()) {
					/* get all Old user response values */
					String[] stUserResp = StringUtils.getTokens(
							question.getUserResponse(), SEPERATOR_USERRESPONSE, false);
					while (stUserResp != null && count < stUserResp.length) {
						selectedTextValues[count] = stUserResp[count];
						count++;
					}

				}

			}

			// The body is built after the slots are ready because each gap reads its starting text
			// from them.
			createQuestionBody(layout);

			/* if Question contains options */
			if (isOptionExists) {
				// Options are built after the body. For an attempted question they are then locked
				// and restyled, and the gaps are refilled from the response saved in the database.
				createOptions();
				/* if Old user attempted the question */
				if (question.isAttempted()) {
					disableOptions();
					setUserResponseInBlank();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The rubric text comes from the "english" key; a missing key or rubric gives an empty string.
	 * If its measured width is at least width - 10, it goes into the collapsible rubric label and
	 * the single-line label is hidden. Otherwise the single-line label shows it and the rubric
	 * table is hidden. Example: with width 720, a text measuring 715 px goes to the collapsible
	 * label, since 715 >= 710.
	 */
	private void attachRubric() {

		String rubricText = "";
		try {
			rubricText = QUESTION_RUBRIC.getString("english");
		} catch (Exception e) {
			Log.i(TAG, "Rubric Data Exception");
		}

		rubricFlag = isTooLarge((TextView) findViewById(R.id.qplayer_rubric_new),
				rubricText);
		if (rubricFlag) {
			rubric.setText(rubricText);
			TextView rubricNew = (TextView) findViewById(R.id.qplayer_rubric_new);
			rubricNew.setVisibility(View.GONE);
		} else {
			TextView rubricNew = (TextView) findViewById(R.id.qplayer_rubric_new);
			rubricNew.setText(rubricText);
			TableLayout rubrictable = (TableLayout) findViewById(R.id.rubrictable);
			rubrictable.setVisibility(View.GONE);
		}

	}

	private void setProgress() {

		// Example: question 3 of 10 shows " 3/10", with a leading space.
		String progress = " " + currentQuestionId + "/" + totQuestion;
		TextView progrssText = (TextView) findViewById(R.id.qplayer_progress);
		progrssText.setText(progress);

	}

	/**
	 * Each JSON parse failure is logged and leaves that field null; later steps that read a null
	 * field fail inside their own try blocks.
	 */
	private void fetchParams() {
		QUESTION_ID = question.getId();
		QUESTION_TYPE = question.getQuestionType();
		try {
			QUESTION_RUBRIC = new JSONObject(question.getQuestionRubric());
		} catch (JSONException e1) {
			Log.i(TAG, "Rubric Exception");
			e1.printStackTrace();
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
			Log.d(TAG, "======== optionLen ========" + optionLen);
			// An options string that parses to an empty array keeps text mode, the same as one
			// that fails to parse.
			if (optionLen > 0) {
				isOptionExists = true;
			}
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
		USER_RESPONSE = question.getUserResponse();
		IS_CORRECT = question.isCorrect();

	}

	/**
	 * Clears the per-option array and the selected id. Picks the two-column layout only when the
	 * option layout string is "2col" in any case; otherwise uses one column.
	 */
	private void createOptions() {
		selectedArray = new int[optionLen];
		selectedOptnId = -1;
		if (QUESTION_OPTION_LAYOUT != "null"
				&& QUESTION_OPTION_LAYOUT.equalsIgnoreCase("2col")) {
			attach2ColOptions();
		} else {
			attachSingleColOptions();
		}
	}

	/**
	 * Builds one row per option, each holding a single full-width button whose id equals the
	 * option index, so findViewById(i) later returns option i. The first row gets a 20 px top
	 * margin and the rest 2 px. An option that fails to parse shows an empty label.
	 */
	private void attachSingleColOptions() {
		TableLayout tl = (TableLayout) findViewById(R.id.table);
		String optType = "";
		String optData = "";
		JSONObject jsonObject;
		Button btn = null;
		TableLayout.LayoutParams rowParams = null;
		TableRow.LayoutParams btnParam = null;

		Animation animSmall = AnimationUtils.loadAnimation(_context,
				R.anim.flipupside);
		// Restarting id at 0 lines the button ids up with option indexes 0 to optionLen - 1.
		id = 0;

		boolean isFirstChild = true;

		for (int i = 0; i < optionLen; i++) {
			optData = "";

			try {
				jsonObject = QUESTION_OPTIONS.getJSONObject(i);
				optType = jsonObject.getString(TYPE);
				optData = jsonObject.getString(DATA);
			} catch (Exception e) {
				Log.i(TAG,
						"AttachOption SingleCol Exception is : "
								+ e.getMessage());
			}

			TableRow tr = new TableRow(_context);
			rowParams = new TableLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);

			if (isFirstChild) {
				rowParams.setMargins(0, 20, 0, 0);
				isFirstChild = false;
			} else {
				rowParams.setMargins(0, 2, 0, 0);
			}

			rowParams.gravity = Gravity.CENTER;
			tr.setLayoutParams(rowParams);
			tr.setWeightSum(1);

			btnParam = new TableRow.LayoutParams(0, LayoutParams.MATCH_PARENT);
			btnParam.weight = 1;
			btnParam.leftMargin = 50;
			btnParam.rightMargin = 50;

			btnParam.bottomMargin = _context.getResources().getInteger(
					R.dimen.quiz_response_bar_chart_margin_top);

			btn = new Button(_context);
			btn.startAnimation(animSmall);
			btn.setId(id);

			btn.setText(optData);
			btn.setLayoutParams(btnParam);

			btn.setBackgroundResource(R.drawable.qplayer_option_btn);
			btn.setTextColor(this.getResources().getColor(R.color.button_text));
			btn.setTextSize(getResources().getDimension(
					R.dimen.options_font_size));
			// This pixel-unit call runs after the previous size call, so the size that holds comes
			// from question_font_size.
			btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimension(R.dimen.question_font_size));
			btn.setPadding(0, 30, 0, 30);
			btn.setTypeface(typefaceRobotoLight);
			btn.setOnClickListener(this);

			selectedArray[id] = 0;
			id++;
			tr.addView(btn);

			tl.addView(tr);
		}

	}

	/**
	 * Pairs options two per row, option 2i on the left and 2i+1 on the right, with ids equal to
	 * their indexes. An odd count leaves one option for a final row of its own. Example: 5 options
	 * give rows = 2, holding options 0 to 3, and remainingOpt = 1, so option 4 sits alone in a
	 * third row with id 4.
	 */
	private void attach2ColOptions() {

		TableLayout.LayoutParams rowParams = null;
		TableRow.LayoutParams btnParam = null;
		Button btn = null;
		JSONObject jsonObject;

		TableLayout tl = (TableLayout) findViewById(R.id.table);
		String optType = null;
		String optData = null;

		Animation animSmall = AnimationUtils.loadAnimation(_context,
				R.anim.flipupside);
		id = 0;
		int twoColWeight = 2;
		int rows = 0;
		int remainingOpt = 0;
		int optCnt = 0;

		if (optionLen % 2 == 0) {
			rows = optionLen / 2;
		} else {
			rows = (optionLen / 2);
			remainingOpt = optionLen % 2;
		}
		boolean isFirstChild = true;
		for (int i = 0; i < rows; i++) {

			TableRow tr = new TableRow(_context);

			/* parent width , parent height */
			rowParams = new TableLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);

			if (isFirstChild) {
				rowParams.setMargins(0, 20, 0, 0);
				isFirstChild = false;
			} else {
				rowParams.setMargins(0, 2, 0, 0);
			}

			tr.setLayoutParams(rowParams);
			tr.setWeightSum(twoColWeight);

			btnParam = new TableRow.LayoutParams(0, LayoutParams.MATCH_PARENT);
			btnParam.weight = 1;
			// The left button has the wide outer margin and the right button mirrors it, which
			// keeps the pair centred with a gap between them.
			btnParam.leftMargin = 48;
			btnParam.rightMargin = 24;
			btnParam.bottomMargin = 44;

			try {
				jsonObject = QUESTION_OPTIONS.getJSONObject(2 * i);
				optType = jsonObject.getString(TYPE);
				optData = jsonObject.getString(DATA);
			} catch (Exception e) {
				Log.i(TAG,
						"AttachOption TwoCol Exception is : " + e.getMessage());
				optData = "";
			}

			btn = new Button(_context);
			btn.startAnimation(animSmall);
			btn.setId(id);

			btn.setText(optData);
			btn.setLayoutParams(btnParam);

			btn.setBackgroundResource(R.drawable.qplayer_option_btn);
			btn.setTextColor(this.getResources().getColor(R.color.button_text));
			btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimension(R.dimen.options_font_size));
			btn.setPadding(0, 30, 0, 30);
			btn.setTypeface(typefaceRobotoLight);
			btn.setOnClickListener(this);

			selectedArray[id] = 0;
			id++;
			optCnt++;

			tr.addView(btn);

			btnParam = new TableRow.LayoutParams(0, LayoutParams.MATCH_PARENT);
			btnParam.weight = 1;
			btnParam.leftMargin = 24;
			btnParam.rightMargin = 48;
			btnParam.bottomMargin = 44;

			try {
				jsonObject = QUESTION_OPTIONS.getJSONObject((2 * i) + 1);
				optType = jsonObject.getString(TYPE);
				optData = jsonObject.getString(DATA);
			} catch (Exception e) {
				Log.i(TAG,
						"AttachOption TwoCol Exception is : " + e.getMessage());
			}

			btn = new Button(_context);
			btn.startAnimation(animSmall);

			btn.setId(id);
			btn.setText(optData);
			btn.setLayoutParams(btnParam);

			btn.setBackgroundResource(R.drawable.qplayer_option_btn);
			btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimension(R.dimen.options_font_size));
			btn.setTextColor(this.getResources().getColor(R.color.button_text));
			btn.setPadding(0, 30, 0, 30);
			btn.setTypeface(typefaceRobotoLight);
			btn.setOnClickListener(this);

			selectedArray[id] = 0;
			id++;
			optCnt++;

			tr.addView(btn);
			tl.addView(tr);

		}
		if (remainingOpt != 0) {

			TableRow tr = new TableRow(_context);

			rowParams = new TableLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);

			// isFirstChild is still true here only when no full row was built, as with a single
			// option, so that lone row gets the first-row margin.
			if (isFirstChild) {
				rowParams.setMargins(0, 20, 0, 0);
			} else {
				rowParams.setMargins(0, 2, 0, 0);
			}

			tr.setLayoutParams(rowParams);
			tr.setWeightSum(twoColWeight);

			btnParam = new TableRow.LayoutParams(0, LayoutParams.MATCH_PARENT);
			btnParam.weight = 1;
			btnParam.leftMargin = _context
					.getResources()
					.getInteger(
							R.dimen.quiz_response_fib_twocol_remaining_option_left_margin);
			btnParam.rightMargin = 100;

			btn = new Button(_context);
			btn.startAnimation(animSmall);
			btn.setId(id);
			btn.setLayoutParams(btnParam);
			selectedArray[id] = 0;
			id++;
			String optionData = "";
			try {
				// After the paired rows optCnt equals 2 * rows, the index of the leftover option.
				jsonObject = QUESTION_OPTIONS.getJSONObject(optCnt);
				optType = jsonObject.getString("type");
				optionData = jsonObject.getString("data");
			} catch (Exception e) {
				Log.i(TAG,
						"AttachOption TwoCol Remaining Exception is : "
								+ e.getMessage());
			}
			btn.setText(optionData);
			btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimension(R.dimen.options_font_size));

			btn.setBackgroundResource(R.drawable.qplayer_option_btn);
			btn.setTypeface(typefaceRobotoLight);
			btn.setPadding(0, 30, 0, 30);
			btn.setTextColor(this.getResources().getColor(R.color.button_text));
			btn.setOnClickListener(this);
			tr.addView(btn);
			tl.addView(tr);
		}

	}

	/**
	 * Flows the body into horizontal rows of questionBodyLayout and wraps them by hand. Each word
	 * or gap is measured unconstrained and its width added to measuredWidth. When the sum reaches
	 * availableWidth - 25, that view starts a new row and the sum restarts at its own width.
	 * Example: with width 720 the limit is 645. At 600, a gap measuring 60 adds 65 and reaches
	 * 665, so it opens a new row and the sum becomes 60.
	 */
	private void createQuestionBody(LinearLayout questionBodyLayout) {

		// Clearing first means the layout holds only this build's rows.
		questionBodyLayout.removeAllViews();

		String data = "";
		int measuredWidth = 0;
		int availableWidth = (width - 50);// Adding padding (25px-left,25px-right)

		LinearLayout.LayoutParams lparams;
		Animation anim = AnimationUtils.loadAnimation(_context,
				R.anim.slide_top_to_bottom);
		LinearLayout ll = new LinearLayout(_context);

		lparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		lparams.bottomMargin = 0;
		ll.setLayoutParams(lparams);
		ll.setOrientation(LinearLayout.HORIZONTAL);

		TextView temp = new TextView(_context);

		temp.setText("");

		// measure the empty textview to get the initial width
		temp.measure(0, 0);

		// append the first line layout
		questionBodyLayout.addView(ll);
		/* taking initial width from the empty textview */
		measuredWidth = temp.getMeasuredWidth();
		int qLen = QUESTION_BODY.length();
		// fillCount counts the gaps built. Gap k gets id 200 + k, and later steps walk ids 200 to
		// 200 + fillCount - 1.
		fillCount = 0;
		int ansId = 0;
		int multiFillId = 0;

		for (int i = 0; i < qLen; i++) {
			data = "";

			// Each body entry is either a JSON object with type and data or a plain string. An
			// entry that is neither leaves data empty, which is then handled as text.
			try {
				JSONObject jsonObject = QUESTION_BODY.getJSONObject(i);
				String type = jsonObject.getString(TYPE);
				data = jsonObject.getString(DATA);
			} catch (Exception e) {
				Log.i(TAG, "QData Exception");

				try {
					data = QUESTION_BODY.getString(i);
				} catch (Exception e2) {
					Log.i(TAG, "QData FIB Exception");

				}

				e.printStackTrace();
			}

			Log.i(TAG, "FIB QData: " + data);
			// An entry whose data equals "GAP", ignoring case, becomes an input box; anything else
			// is laid out word by word.
			if (data.equalsIgnoreCase("GAP")) {
				EditText textBox = new EditText(_context);

				/* Max input text length set to 32 characters */
				InputFilter[] FilterArray;
				FilterArray = new InputFilter[1];
				FilterArray[0] = new InputFilter.LengthFilter(32);
				textBox.setFilters(FilterArray);

				lparams = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lparams.setMargins(10, 30, 20, 0);
				textBox.setLayoutParams(lparams);
				textBox.setId(multiFillId + 200);
				textBox.setTypeface(typefaceRobotoLight);
				textBox.setMinWidth(250);
				textBox.setSingleLine(true);
				textBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
						.getDimension(R.dimen.options_font_size));
				textBox.setGravity(Gravity.CENTER);
				textBox.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.rounded_txtbox));

				multiFillId++;
				// Option-mode gaps take no focus or typing. Each is sized to the longest option's
				// text bounds plus a fixed amount, so any option's text fits.
				if (isOptionExists) {/* multiple Choice FIB Question. */
					textBox.setFocusable(false);

					/* Calculate Max option length width */
					Rect bounds = new Rect();
					Paint textPaint = textBox.getPaint();
					String str = getLongestOptionValue();
					textPaint.getTextBounds(str, 0, str.length(), bounds);
					/* textBox width wrap dynamically to longest Option value */
					int dyWidth = bounds.width()
							+ _context
									.getResources()
									.getInteger(R.dimen.quiz_response_fib_textbox_width);

					textBox.setWidth(dyWidth);
					textBox.setMinWidth(dyWidth);
					textBox.setMaxWidth(dyWidth);
					/* add user response values */

					textBox.setText(selectedTextValues[ansId]);

					textBox.setCursorVisible(false);
					ansId++;
					textBox.setTextColor(this.getResources().getColor(
							R.color.button_text));
					textBox.setEnabled(false);
				} else {/* non-option question type */

					textBox.setMaxWidth(150);

					textBox.setText(selectedTextValues[ansId++]);

					// An attempted question shows its stored response in locked gaps.
					if (question.isAttempted()) {
						textBox.setEnabled(false);

						textBox.setTextColor(this.getResources().getColor(
								R.color.button_text));
					} else {
						textBox.setTextColor(this.getResources().getColor(
								R.color.button_text));
					}
					/* when user start typing check button should become enable */
					textBox.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s,
								int start, int before, int count) {

							// count is the number of characters just inserted. Typing turns Check
							// on. A change that inserts nothing and leaves every gap empty turns
							// the whole bar off while the question is unattempted.
							if (count >= 1) {
								if (!TSBaseActivity.checkQuestion
										.isEnabled()) {
									if (!question.isAttempted()) {
										enableBottomBarForCheck();
									}
								}
							} else {
								// typed sums the lengths of all gaps, found by ids from 200 up, so
								// the bar turns off only when every gap is empty.
								int typed = 0;
								for (int i = 0; i < fillCount; i++) {
									typed += ((EditText) findViewById(i + 200)).length();
								}
								if (typed == 0) {
									if (TSBaseActivity.checkQuestion
											.isEnabled()) {
										if (!question.isAttempted()) {
											// if user edit text and then
											// delete the entire text then
											// check button should become
											// disable
											disableBottomBar();
										}
									}
								}
							}
						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {

						}

						@Override
						public void afterTextChanged(Editable s) {

						}
					});
					// On Done
					textBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {

						@Override
						public boolean onEditorAction(TextView v,
								int actionId, KeyEvent event) {
							return false;
						}
					});
				}
				// Gaps also send their clicks to onClick, where their three-digit ids skip the
				// option branch.
				textBox.setOnClickListener(this);
				fillCount++;

				/* calculation for proper addition of fillBox & remaining text for same line */

				textBox.measure(0, 0); // Measure View to get width
				// The extra 5 allows for the gap's spacing on the row.
				measuredWidth += textBox.getMeasuredWidth() + 5;

				if (measuredWidth >= (availableWidth - 10 - 15)) {
					ll = new LinearLayout(_context);
					lparams = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					lparams.topMargin = 0;
					lparams.bottomMargin = 0;
					ll.setLayoutParams(lparams);
					ll.setOrientation(LinearLayout.HORIZONTAL);

					ll.addView(textBox);
					measuredWidth = 0;
					measuredWidth += textBox.getMeasuredWidth();
					questionBodyLayout.addView(ll);

				} else {
					ll.addView(textBox);
				}

				textBox.startAnimation(anim);

			} else {/* adding texts -FIB_question and FIB_Mcq */
				String tokens[] = null;
				String splitVal1 = "";
				String splitVal2 = "";

				// Only the first "<br />" splits the entry. Words before it continue the current
				// row, then a new row always starts and the words after it flow there. If the
				// entry begins with "<br />", the first part is empty and the whole entry is laid
				// out unsplit.
				if (data.contains("<br />")) {
					int loc = data.indexOf("<br />");
					splitVal1 = data.substring(0, loc);
					splitVal2 = data.substring(loc + "<br />".length());// length
																		// of
																		// "<br />"
				}

				if (splitVal1.length() <= 0) {/* no need to split */

					// Each space-separated token becomes its own TextView, rendered as HTML with a
					// trailing space so that words stay apart.
					tokens = StringUtils.getTokens(data, " ", true);

					if (tokens != null) {
						for (int j = 0, tokenLen = tokens.length; j < tokenLen; j++) {

							TextView txtView = new TextView(_context);

							lparams = new LinearLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							lparams.setMargins(0, 25, 0, 0);

							txtView.setPadding(
									0,
									_context.getResources()
											.getInteger(
													R.dimen.quiz_response_fib_questionbody_top_margin),
									0,
									_context.getResources()
											.getInteger(
													R.dimen.quiz_response_fib_questionbody_bottom_margin));

							txtView.setLayoutParams(lparams);
							txtView.setTypeface(typefaceRobotoLight);
							txtView.setTextColor(getResources().getColor(
									R.color.mcq_font_color));
							txtView.setText(Html.fromHtml(tokens[j] + " "));
							txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
									getResources().getDimension(
											R.dimen.question_font_size));

							// Measure View to get width
							txtView.measure(0, 0);
							measuredWidth += txtView.getMeasuredWidth() + 0;
							Log.d(TAG, "======= widthSoFar=====" + measuredWidth);
							Log.d(TAG, "======= maxWidth=====" + availableWidth);

							if (measuredWidth >= (availableWidth - 10 - 15)) {
								ll = new LinearLayout(_context);
								lparams = new LinearLayout.LayoutParams(
										LayoutParams.MATCH_PARENT,
										LayoutParams.WRAP_CONTENT);
								lparams.topMargin = 0;
								lparams.bottomMargin = 0;
								ll.setLayoutParams(lparams);
								ll.setOrientation(LinearLayout.HORIZONTAL);

								ll.addView(txtView);
								measuredWidth = 0;
								measuredWidth += txtView.getMeasuredWidth();
								questionBodyLayout.addView(ll);

							} else {

								ll.addView(txtView);
							}

						}
					}
				} else {/* need to split */
					String tempSplit1[] = null;
					String tempSplit2[] = null;

					tempSplit1 = StringUtils.getTokens(splitVal1, " ", true);

					if (tempSplit1 != null) {
						for (int l = 0, multiStringLen = tempSplit1.length; l < multiStringLen; l++) {

							TextView txtView = new TextView(_context);

							lparams = new LinearLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							lparams.setMargins(0,
									_context.getResources().getInteger(
											R.dimen.quiz_response_fib_options_top_margin), 0,
									0);

							txtView.setLayoutParams(lparams);
							txtView.setTypeface(Typeface.SANS_SERIF);
							txtView.setTextColor(this.getResources().getColor(
									R.color.button_text));

							txtView.setText(Html.fromHtml(tempSplit1[l] + " "));

							txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
									getResources().getDimension(
											R.dimen.question_font_size));

							// Measure View to get width
							txtView.measure(0, 0);
							measuredWidth += txtView.getMeasuredWidth() + 0;

							if (measuredWidth >= (availableWidth - 10 - 15)) {
								ll = new LinearLayout(_context);
								lparams = new LinearLayout.LayoutParams(
										LayoutParams.MATCH_PARENT,
										LayoutParams.WRAP_CONTENT);
								lparams.topMargin = 0;
								lparams.bottomMargin = 0;
								ll.setLayoutParams(lparams);
								ll.setOrientation(LinearLayout.HORIZONTAL);

								ll.addView(txtView);
								measuredWidth = 0;
								measuredWidth += txtView.getMeasuredWidth();
								questionBodyLayout.addView(ll);

							} else {
								ll.addView(txtView);
							}

						}
					}
					// cursuor for 2nd line adding
					ll = new LinearLayout(_context);
					lparams = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					lparams.topMargin = 0;
					lparams.bottomMargin = 0;
					ll.setLayoutParams(lparams);
					ll.setOrientation(LinearLayout.HORIZONTAL);
					questionBodyLayout.addView(ll);
					measuredWidth = temp.getMeasuredWidth();
					tempSplit2 = StringUtils.getTokens(splitVal2, " ", true);

					if (tempSplit2 != null) {
						for (int k = 0, multiStringLen = tempSplit2.length; k < multiStringLen; k++) {

							TextView txtView = new TextView(_context);

							LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							txtParams.setMargins(0, 5, 0, 0);

							txtView.setLayoutParams(txtParams);
							txtView.setTypeface(Typeface.SANS_SERIF);
							txtView.setTextColor(this.getResources().getColor(
									R.color.button_text));
							txtView.setText(Html.fromHtml(tempSplit2[k] + " "));

							txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
									getResources().getDimension(
											R.dimen.question_font_size));

							// Measure View to get width
							txtView.measure(0, 0);
							measuredWidth += txtView.getMeasuredWidth() + 0;

							if (measuredWidth >= (availableWidth - 10 - 15)) {
								ll = new LinearLayout(_context);
								// Rows opened after the break reuse the layout params built for
								// the break row.
								ll.setLayoutParams(lparams);
								ll.setOrientation(LinearLayout.HORIZONTAL);
								ll.addView(txtView);
								measuredWidth = 0;
								measuredWidth += txtView.getMeasuredWidth();
								questionBodyLayout.addView(ll);

							} else {
								ll.addView(txtView);
							}

						}
					}

				}
			}
		}/* end for */

	}

	/**
	 * The rubric label and its row toggle the rubric. The info image opens an instruction image
	 * chosen by mode and locale, and logs a tracking event. Every other id falls to the default
	 * branch, which acts only in option mode and only for one-digit ids, 0 to 9.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.qplayer_rubric: {
			expandAndCollapsedRubric();
		}
			break;
		case R.id.id_infoimage: {
			int resId = R.drawable.fib_text_instruction;
			if (isOptionExists) {
				resId = R.drawable.fib_button_instruction;
				if (locale.equalsIgnoreCase("japanese")) {
					resId = R.drawable.fib_button_instruction_jp;
				}else if (locale.equalsIgnoreCase("spanish")) {
					resId = R.drawable.fib_button_instruction_sp;
				}
				new InstructionImageHolder(_context, resId).show();	
			}else{
				if (locale.equalsIgnoreCase("japanese")) {
					resId = R.drawable.fib_text_instruction;
				} else if (locale.equalsIgnoreCase("spanish")) {
					resId = R.drawable.fib_text_instruction;
				}
				new InstructionImageHolder(_context, resId).show();
			}
			
			GTMUtility.addExerciseTrackingDetail(
					_context,
					"Help_info_button",
					GTMUtility.getEpisodeName(_context, episodeId),
					"Exercise Screen");
		}
			break;

		case R.id.rubricrow: {
			expandAndCollapsedRubric();
		}

			break;

		default: {
			String idAsString = Integer.toString(v.getId());
			Animation anim = AnimationUtils.loadAnimation(_context,
					R.anim.flipupside);

			if (isOptionExists) {
				if (idAsString.length() == 1) /* binary fill in the blanks */
				{
					// Every option is reset to the normal style before the clicked one is marked,
					// so at most one shows as selected.
					for (int i = 0; i < optionLen; i++) {
						Button button = (Button) findViewById(i);

						button.setSelected(false);
						button.setBackgroundResource(R.drawable.qplayer_option_btn);
						button.setTextColor(this.getResources().getColor(
								R.color.button_text));
					}
					// selectedOptnId lets disableOptions keep the chosen button highlighted when
					// the options are locked.
					selectedOptnId = v.getId();
					Button b = (Button) findViewById(v.getId());
					b.setSelected(true);
					b.startAnimation(anim);
					b.setBackgroundResource(R.drawable.qplayer_option_btn_selected);
					b.setTextColor(Color.WHITE);
					clickedContentValue = b.getText().toString();
					isOptionClicked = true;
					/* enable Bottom bar check button */
					enableBottomBarForCheck();

					// The chosen text goes into slot 0 and gap 200, and grading reads it back from
					// that gap through getUserInput.
					selectedTextValues[0] = clickedContentValue;

					EditText txtBox = (EditText) findViewById(200);
					txtBox.setText(clickedContentValue);
					txtBox = (EditText) findViewById(200);
					txtBox.startAnimation(anim);
				}
			} else {/* user response has been updated in sql directly */
				Log.i(TAG, "Do nothing...");
			}
		}
			break;
		}

	}

	/**
	 * Measures newText with the given view's paint and reports whether it needs at least width -
	 * 10 pixels.
	 */
	private boolean isTooLarge(TextView text, String newText) {

		float textWidth = text.getPaint().measureText(newText);
		Log.d(TAG, "textWidth " + textWidth);
		Log.d(TAG, "textWidth @ " + width);

		return (textWidth >= width - 10);
	}

	/**
	 * Each call flips between expanded (multi-line, rubric_on image) and collapsed (single line,
	 * rubric_off image). The image changes only when rubricFlag is set; otherwise both branches
	 * just keep the rubric table hidden.
	 */
	private void expandAndCollapsedRubric() {
		if (!isRubricClicked) {
			isRubricClicked = true;

			rubric.setSingleLine(false);
			rubric.setMinLines(1);
			if (rubricFlag) {
				ImageView rubricImage = (ImageView) findViewById(R.id.rubricimage);
				rubricImage.setImageDrawable(getResources().getDrawable(
						R.drawable.rubric_on));
			}

			else {
				TableLayout rubrictable = (TableLayout) findViewById(R.id.rubrictable);
				rubrictable.setVisibility(View.GONE);

			}
		} else if (isRubricClicked) {
			isRubricClicked = false;
			rubric.setSingleLine(true);
			rubric.setMaxLines(1);
			if (rubricFlag) {
				ImageView rubricImage = (ImageView) findViewById(R.id.rubricimage);
				rubricImage.setImageDrawable(getResources().getDrawable(
						R.drawable.rubric_off));
			} else {
				TableLayout rubrictable = (TableLayout) findViewById(R.id.rubrictable);
				rubrictable.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Clears the stored response through resetQuestion and turns the whole bottom bar off. It then
	 * empties every gap and reopens them in text mode; in option mode the gaps stay locked and the
	 * option buttons are unlocked instead.
	 */
	@Override
	public void notifyEventReset() {
		Log.i(TAG, "notifyEventReset()");
		isNextPrevClicked = false;
		clickedContentValue = "";
		UserResponseDao daoUser = new UserResponseDao(_context);
		try {
			// A failed database reset is only logged; the view and model are still reset below.
			daoUser.resetQuestion(QUESTION_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}

		disableBottomBar();
		EditText editTextBox = null;
		for (int i = 0; i < fillCount; i++) {
			editTextBox = (EditText) findViewById((i + 200));
			editTextBox.setText("");

			if (isOptionExists) {
				editTextBox.setEnabled(false);
			} else {
				editTextBox.setEnabled(true);
				editTextBox.setCursorVisible(true);
				editTextBox.setTextColor(this.getResources().getColor(
						R.color.button_text));// Text color reverted to Normal
												// after Reset

			}
		}

		if (isOptionExists) {
			enableOptions();
		}
		// Marking the model unattempted with no response makes a new view of this question start
		// fresh.
		question.setAttempted(false);
		question.setCorrect(false);
		question.setUserResponse(null);

		TSBaseActivity.answerText.setText(_context.getResources().getString(
				R.string.Answer));

	}

	/**
	 * Reads the response saved in the database, not the one in the model, splits it on "|" and
	 * writes piece k into gap 200 + k. With no pieces, only gap 200 is cleared. In option mode,
	 * the button whose text equals the first piece, ignoring case, gets the attempted-selected
	 * style and the rest get the attempted style. Any failure, such as a missing gap for an extra
	 * piece, ends the method in the catch.
	 */
	private void setUserResponseInBlank() {
		int btId = 0;
		/* get stored user response data of this question */
		UserResponseDao daoUser = new UserResponseDao(_context);
		try {
			String userResponse = daoUser.getUserResponse(QUESTION_ID)
					.getResponseData();

			String[] tokens = StringUtils.getTokens(userResponse, "|", false);
			Animation animSmall = AnimationUtils.loadAnimation(_context,
					R.anim.flipupside);

			if (tokens != null) {
				for (String curnt : tokens) {
					EditText editTextBox = (EditText) findViewById((btId + 200));
					editTextBox.startAnimation(animSmall);
					editTextBox.setText(curnt);
					btId++;
				}
			} else {
				EditText editTextBox = (EditText) findViewById((btId + 200));
				editTextBox.startAnimation(animSmall);
				editTextBox.setText("");
			}

			if (isOptionExists) {
				for (int i = 0; i < optionLen; i++) {
					Button button = (Button) findViewById(i);
					button.startAnimation(animSmall);
					if (button.getText().toString()
							.equalsIgnoreCase(tokens[0])) {
						button.setBackgroundResource(R.drawable.qplayer_option_attempted_selected);
						button.setTextColor(this.getResources().getColor(
								R.color.mcq_font_white_color));
					} else {
						button.setBackgroundResource(R.drawable.qplayer_option_attempted);
						button.setTextColor(this.getResources().getColor(
								R.color.button_text));
					}
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs when Check is pressed. It locks the options, switches the bar to Reset and Answer, then
	 * reads, locks and grades the gaps. isNextPrevClicked is cleared first so that grading shows
	 * the result dialog.
	 */
	@Override
	public void notifyEventCheck() {
		Log.i(TAG, "notifyEventCheck()");
		isNextPrevClicked = false;
		clickedContentValue = "";

		if (isOptionExists) {/* Multi Choice Fill in the blanks */
			disableOptions();
		}

		enableBottomBarAfterCheck();
		// The gaps now show the user's response, so the next Answer press shows the correct
		// answers.
		answerToggle = true;// in user response mode

		if (isOptionExists) {
			setUserResponseForFibButton(getUserInput());
		} else {
			setUserResponseForFibText(getUserInput());
		}
		GTMUtility.addExerciseTrackingDetail(
				_context,
				"Exercise_CheckButton",
				GTMUtility.getEpisodeName(_context, episodeId),
				"Exercise Screen");

	}

	/**
	 * Only the first value of the first answer group counts, and it is a 1-based option number.
	 * Example: answers [["2"]] with options "cat" and "dog" make "dog" correct, and a response of
	 * "Dog" matches because case is ignored. If the option lookup fails, correctAnswer stays empty
	 * and only an empty response matches. The result is saved as 1 or 0 and copied into the model.
	 */
	private void setUserResponseForFibButton(String userResponse) {
		String correctAnswer = "";
		boolean isCorrect = false;
		try {
			// first value is taken only
			JSONArray ansArr = QUESTION_ANSWERS.getJSONArray(0);
			String answerId = ansArr.getString(0);
			// answerId is answer id of option array
			int optionNumber = Integer.parseInt(answerId);
			try {
				// The stored number is 1-based, so option n sits at index n - 1.
				JSONObject jsonObject = QUESTION_OPTIONS.getJSONObject(optionNumber - 1);
				correctAnswer = jsonObject.getString(DATA);
			} catch (Exception e) {
				Log.i(TAG, "Eval FIB button Exception is : " + e.getMessage());

			}

			/* check for correct & incorrect answer */
			if (correctAnswer.equalsIgnoreCase(userResponse)) {
				isCorrect = true;
			}

			UserResponse userResp = new UserResponse(QUESTION_ID,
					question.getEpisodeId(), userResponse, isCorrect
							? 1
							: 0);

			new UserResponseDao(_context).insertUserResponse(userResp);

			question.setAttempted(true);
			question.setCorrect(isCorrect ? true
					: false);
			question.setUserResponse(userResponse);

			// Show User Result Animation
			int imgId = R.drawable.ic_correct_answer;
			if (!isCorrect) {
				imgId = R.drawable.ic_wrong_answer;
			}
			// Grading from Next, Previous or Done sets isNextPrevClicked, so the dialog appears
			// only for Check.
			if (!isNextPrevClicked) {/* show dialog only if check clicked */

				new UserResult(_context, imgId).show();
			}
			TSBaseActivity.launchApplicationRateDialogForActivities(totQuestion,episodeId);


		} catch (Exception e) {
			Log.i(TAG, "CheckVertical Exception is  : " + e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * Makes each option unclickable, styles the one at selectedOptnId as chosen and the others as
	 * attempted. It then clears selectedOptnId, so a later call marks none as chosen.
	 */
	private void disableOptions() {
		for (int i = 0; i < optionLen; i++) {
			Button button = (Button) findViewById(i);
			button.setClickable(false);

			if (i == selectedOptnId) {

				button.setBackgroundResource(R.drawable.qplayer_option_attempted_selected);
				button.setTextColor(Color.WHITE);
			} else {

				button.setBackgroundResource(R.drawable.qplayer_option_attempted);
				button.setTextColor(this.getResources().getColor(
						R.color.fib_disabled_text_color));// attempt color
			}

		}

		selectedOptnId = -1;

	}

	/**
	 * Restores each option's normal style and clickability, and clears the selection.
	 */
	private void enableOptions() {
		Animation anim = AnimationUtils.loadAnimation(_context,
				R.anim.flipupside);
		for (int i = 0; i < optionLen; i++) {
			Button button = (Button) findViewById(i);
			button.setBackgroundResource(R.drawable.qplayer_option_btn);
			button.setTextColor(this.getResources().getColor(R.color.button_text));
			button.setEnabled(true);
			button.setClickable(true);
			button.startAnimation(anim);
		}

		selectedOptnId = -1;

	}

	/**
	 * StringTokenizer drops empty pieces, so the number of non-empty pieces must equal the number
	 * of answer groups, or the answer counts as wrong. Each piece i must then equal, ignoring
	 * case, one accepted string of group i. Example: groups [["cat","kitten"],["dog"]] and
	 * response "Kitten|DOG" give two pieces that both match, so it is correct. "cat||dog" against
	 * three groups gives two pieces and is wrong.
	 */
	private void setUserResponseForFibText(String userResponse) {
		boolean isCorrect = false;
		try {
			StringTokenizer stUserResp = new StringTokenizer(userResponse,
					SEPERATOR_USERRESPONSE);
			if (QUESTION_ANSWERS.length() == stUserResp.countTokens()) {

				int i = 0;
				boolean matched = true;

				while (stUserResp.hasMoreTokens()) {
					// matched is reset for each piece and the loop breaks on the first miss, so
					// after the loop it is true only if every piece matched. With no groups and an
					// empty response the loop never runs and matched stays true.
					matched = false;// set to false;
					String token = stUserResp.nextToken();
					Log.i(TAG, "setUserResponseForFibText()=" + token);
					JSONArray arr = QUESTION_ANSWERS.getJSONArray(i);
					int maxArrLen = arr.length();
					for (int j = 0; j < maxArrLen; j++) {
						if (arr.getString(j).equalsIgnoreCase(token)) {
							matched = true;
							break;
						}
					}

					if (!matched) {
						isCorrect = false;// all should true
						break;
					}
					i++;
				}
				if (matched) {
					isCorrect = true;
				}
			}

			Log.i(TAG, " setUserResponseForFibText() isCorrect= " + isCorrect);
			Log.i(TAG, " userResponse= " + userResponse);
			// The raw joined response, empty pieces included, is what gets stored and copied into
			// the model.
			UserResponse userResp = new UserResponse(QUESTION_ID,
					question.getEpisodeId(), userResponse, isCorrect ? 1 : 0);

			new UserResponseDao(_context).insertUserResponse(userResp);

			question.setAttempted(true);
			question.setCorrect(isCorrect ? true
					: false);
			question.setUserResponse(userResponse);

			// Show User Result Animation
			int imgId = R.drawable.ic_correct_answer;
			if (!isCorrect) {
				imgId = R.drawable.ic_wrong_answer;
			}
			if (!isNextPrevClicked) {/* show dialog only if check clicked */

				new UserResult(_context, imgId).show();
			}
			TSBaseActivity.launchApplicationRateDialogForActivities(totQuestion,episodeId);

		} catch (Exception e) {
			Log.i(TAG, "Exception in setUserResponseForFibText()");
			e.printStackTrace();
		}
	}

	/**
	 * Toggles the gaps between the correct answers and the user's saved response. While the user's
	 * response is shown, a press shows the correct answers, switches the label to the YourAnswer
	 * string and turns Reset off. The next press reloads the saved response, restores the Answer
	 * label and turns Reset back on.
	 */
	@Override
	public void notifyEventAnswer() {
		Log.i(TAG, "notifyEventAnswer()" + answerToggle);
		if (!answerToggle) {
			answerToggle = true;
			setUserResponseInBlank();

			TSBaseActivity.answerText.setText(_context.getResources().getString(
					R.string.Answer));
			TSBaseActivity.answer.setImageDrawable(_context.getResources()
					.getDrawable(R.drawable.ic_answer));
			TSBaseActivity.enableReset();

		} else {
			answerToggle = false;
			setCorrectAnswer();

			TSBaseActivity.answerText.setText(_context.getResources().getString(
					R.string.YourAnswer));
			TSBaseActivity.answer.setImageDrawable(_context.getResources()
					.getDrawable(R.drawable.ic_your_answer));
			TSBaseActivity.disableReset();

		}

		GTMUtility.addExerciseTrackingDetail(_context,
				"Exercise_AnswerButton",
				GTMUtility.getEpisodeName(_context, episodeId),
				"Exercise Screen");

	}

	/**
	 * Writes the first accepted value of each answer group into gap 200 + i. In option mode that
	 * value is a 1-based option number and is replaced by that option's text. A group that fails
	 * is logged and skipped.
	 */
	private void setCorrectAnswer() {
		String ansId = "";
		int anslId = -1;// option Id

		String optionData = "";

		int max = QUESTION_ANSWERS.length();
		Log.i(TAG, "notifyEventAnswer()" + max);
		Animation animSmall = AnimationUtils.loadAnimation(_context,
				R.anim.flipupside);
		for (int i = 0; i < max; i++) {
			try {
				JSONArray arr = QUESTION_ANSWERS.getJSONArray(i);
				ansId = arr.getString(0);
				EditText editTextBox = (EditText) findViewById((i + 200));
				editTextBox.startAnimation(animSmall);
				if (!isOptionExists) {/* non binary Fill in the blanks */
					editTextBox.setText(ansId);
				} else {/* binary fill in the blanks */
					// Example: a group [["3"]] gives anslId 2, so gap 200 shows option 2's text.
					anslId = Integer.parseInt(ansId) - 1;
					optionData = QUESTION_OPTIONS.getJSONObject(anslId)
							.getString(DATA);
					editTextBox.setText(optionData);

				}

			} catch (Exception e) {
				Log.i(TAG, "FIB SetnotifyEventAnswer()" + e.getMessage());
				e.printStackTrace();

			}
		}

		if (isOptionExists) {/* binary Fill in the blanks */
			for (int j = 0; j < optionLen; j++) {
				Button button = (Button) findViewById(j);
				button.startAnimation(animSmall);
				// anslId holds the value from the last group processed, so only that option gets
				// the selected style.
				if (j == anslId) {
					button.setBackgroundResource(R.drawable.qplayer_option_attempted_selected);
					button.setTextColor(this.getResources().getColor(
							R.color.button_text));
				} else {
					button.setBackgroundResource(R.drawable.qplayer_option_attempted);
					button.setTextColor(this.getResources().getColor(
							R.color.button_text));
				}
			}

		}

	}

	/**
	 * Grades input before moving on, but only while Check is enabled, that is after input and
	 * before any grading. Setting isNextPrevClicked suppresses the result dialog.
	 */
	@Override
	public void notifyEventNext() {
		Log.i(TAG, "notifyEventNext()");
		if (TSBaseActivity.checkQuestion.isEnabled()) {// on next button click
														// call eval method
			isNextPrevClicked = true;
			clickedContentValue = "";
			if (isOptionExists) {/* Multichoice */
				disableOptions();
			}
			enableBottomBarAfterCheck();
			if (isOptionExists) {
				setUserResponseForFibButton(getUserInput());
			} else {
				setUserResponseForFibText(getUserInput());
			}

		}
	}

	/**
	 * Same grading step as notifyEventNext, run before moving back.
	 */
	@Override
	public void notifyEventPrevious() {
		Log.i(TAG, "notifyEventPrevious()");

		if (TSBaseActivity.checkQuestion.isEnabled()) {// on previous button click
														// call eval method
			isNextPrevClicked = true;
			clickedContentValue = "";

			if (isOptionExists) {/* Multichoice */
				disableOptions();
			}
			enableBottomBarAfterCheck();

			if (isOptionExists) {
				setUserResponseForFibButton(getUserInput());
			} else {
				setUserResponseForFibText(getUserInput());
			}

		}
	}

	/**
	 * Joins the trimmed text of each gap with "|", in id order, and locks each gap. An empty gap
	 * gives an empty piece, as in "a||c", which the grading tokenizer skips.
	 */
	private String getUserInput() {
		String userResponse = "";

		for (int i = 0; i < fillCount; i++) {
			EditText editTextBox = (EditText) findViewById((i + 200));
			if (i > 0) {/* separate answers with | */
				userResponse += SEPERATOR_USERRESPONSE
						+ editTextBox.getText().toString().trim();
			} else {
				userResponse = editTextBox.getText().toString().trim();
			}

			editTextBox.setCursorVisible(false);
			// Disabling here locks the gaps after every grading path, since each one reads input
			// through this method.
			editTextBox.setEnabled(false);// while clicking Check disable entire
											// edit text
			editTextBox.setTextColor(this.getResources().getColor(
					R.color.button_text));

		}

		return userResponse;
	}

	/**
	 * Turns all three bar buttons off: the state before any input and after a reset.
	 */
	private void disableBottomBar() {
		Log.i(TAG, "disableBottomBar()");
		TSBaseActivity.disableReset();
		TSBaseActivity.disableCheck();
		TSBaseActivity.disableAnswer();

	}

	/**
	 * Reset and Answer on, Check off: the state of an attempted question when it opens.
	 */
	private void enableBottomBar() {
		Log.i(TAG, "enableBottomBar()");
		TSBaseActivity.enableReset();
		TSBaseActivity.disableCheck();
		TSBaseActivity.enableAnswer();
	}

	/**
	 * Reset and Check on, Answer off: input exists but has not been graded.
	 */
	private void enableBottomBarForCheck() {
		Log.i(TAG, "enableBottomBarForCheck()");
		TSBaseActivity.enableReset();
		TSBaseActivity.enableCheck();
		TSBaseActivity.disableAnswer();
	}

	/* enable Bottom bar after check button clicked status */
	private void enableBottomBarAfterCheck() {
		Log.i(TAG, "enableBottomBarAfterCheck()");
		TSBaseActivity.enableReset();
		TSBaseActivity.disableCheck();
		TSBaseActivity.enableAnswer();
	}

	/**
	 * Grades any ungraded input the same way as Next, then always asks TSBaseActivity to show the
	 * results and logs a tracking event.
	 */
	@Override
	public void notifyEventDone() {
		Log.i(TAG, "notifyEventDone()");
		if (TSBaseActivity.checkQuestion.isEnabled()) {// on done button clicked
														// call eval method
			isNextPrevClicked = true;
			clickedContentValue = "";
			if (isOptionExists) {/* Multichoice */
				disableOptions();
			}
			enableBottomBarAfterCheck();
			if (isOptionExists) {
				setUserResponseForFibButton(getUserInput());
			} else {
				setUserResponseForFibText(getUserInput());
			}

		}

		TSBaseActivity.showResult();
		GTMUtility.addExerciseTrackingDetail(
				_context,
				"Progress",
				GTMUtility.getEpisodeName(_context, episodeId),
				"Exercise Screen");		
	}

	/**
	 * Returns the option text with the most characters; on a tie the earlier option stays, since
	 * the test is strict. With no options, or a parse failure before the first, it returns an
	 * empty string.
	 */
	private String getLongestOptionValue() {
		String optData = "";
		String maxLenOption = "";
		int maxLen = -1;
		int dataLen = -1;
		try {
			for (int i = 0; i < optionLen; i++) {
				JSONObject jsonObject = QUESTION_OPTIONS.getJSONObject(i);
				optData = jsonObject.getString(DATA);
				dataLen = optData.length();
				if (dataLen > maxLen) {
					maxLen = dataLen;
					maxLenOption = optData;
				}
			}
		} catch (Exception e) {
			Log.i(TAG, "Exception in getting maxLen Option : " + e.getMessage());

		}

		return maxLenOption;
	}

}
