/*
 * Shows one multiple choice question as an Android view inflated from a layout, builds option
 * buttons from the question's JSON fields, and records the learner's choice. The constructor
 * copies the Questions record into fields through fetchParams, draws the rubric, progress, body
 * and options, and replays any saved response. Taps on options update selectedArray, whose index
 * equals each button's view id, and the shared Reset, Check and Answer controls on TSBaseActivity
 * are switched on or off to match. The ILisner callbacks drive grading: evalQuestion scores the
 * selection, stores it through UserResponseDao, marks the question attempted and rebuilds the
 * options, while reset deletes the stored response and rebuilds them as clickable. Because button
 * ids come from the id counter, id must be set to zero before every call to createOptions.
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
import android.view.MotionEvent;
import android.view.View;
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
import com.bc.avm.utils.Typefaces;
import com.bc.tagmanager.GTMUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Multiple choice question view.
 * Options are laid out in two columns for the "2col" layout, otherwise in a single column.
 * A single entry in the answers array means single select, more entries mean multi select.
 */
public class McqActivity extends LinearLayout implements ILisner, View.OnClickListener {
    private static final String TAG = McqActivity.class.getSimpleName();

    /**
     * Receives every touch on the scroll view so swipes reach the caller's gesture handling; when
     * it is null, touches are not consumed here.
     */
    private GestureDetector gestureDetecter;
    private boolean isNextClicked;

    private Typeface typefaceRobotoLight;
    private EventNotifier eventNotifier;

    /**
     * One slot per option, indexed by button id: 1 means the option is currently selected and 0
     * means it is not; evalQuestion turns it into the saved response string.
     */
    int[] selectedArray;
    int rubricHeight = 0;
    private boolean isRubricClicked = false;
    TextView rubric;
    int clickedTwice = 0;
    /**
     * Next view id to hand out while building option buttons; each new button takes this value and
     * increments it, so after a build it equals the number of buttons and must go back to 0 before
     * rebuilding.
     */
    int id = 0;
    /**
     * True when the answers array has at most one entry; a tap then replaces the selection instead
     * of toggling it.
     */
    private boolean singleSelect = false;
    Context ctx = null;
    /**
     * Number of entries in the options array; it sizes selectedArray and bounds the option loops,
     * and stays 0 if the options JSON fails to parse on the first load.
     */
    private int optionLen = 0;

    /**
     * Correct option numbers, 1-based, each stored either as a plain value or as a one-element
     * nested array; its length is also the number of selections a multi select question requires
     * before Check turns on.
     */
    private JSONArray QUESTION_ANSWERS;
    private String QUESTION_TYPE;
    private JSONObject QUESTION_RUBRIC;
    private JSONArray QUESTION_BODY;
    private JSONArray QUESTION_OPTIONS;
    private String QUESTION_OPTION_LAYOUT;
    private String QUESTION_ID;
    private String QUESTION_MODEL_PARAGRAPH;
    private String QUESTION_RESPONSE_TYPE;
    /**
     * Copied from the question by fetchParams; when true, options are drawn non-clickable with the
     * attempted background and the Answer control toggles between views.
     */
    private boolean IS_ATTEMPTED;
    private String USER_RESPONSE;
    private boolean IS_CORRECT;

    /**
     * True while the options show the learner's saved response and false while they show the
     * correct answer; notifyEventAnswer flips it on each press.
     */
    private boolean answerToggle = false;
    /**
     * Set once the current selection may be checked; evalQuestion does nothing while it is false.
     */
    private boolean isOptionSelected = false;
    /**
     * Set by Next, Previous and Done so evalQuestion saves the result without popping up the
     * UserResult dialog.
     */
    private boolean isNextPrevClicked = false;
    /**
     * Number of options currently selected in multi select mode; it is compared with the answer
     * count to decide whether Check is enabled.
     */
    private int selectedCount = 0;
    /**
     * Result of isTooLarge for the rubric text: true means the text lives in the collapsible
     * rubric table, false means it sits in the plain rubric view.
     */
    private boolean rubricFlag = false;
    String locale = null;

    /**
     * Question total and 1-based position, shown as the progress text and passed on to the rate
     * dialog.
     */
    int totQuestion ;
    int currentQuestionId;
    private String episodeId;  // used for exercise tracking

    /**
     * Available width in pixels that the rubric text is measured against.
     */
    int width ;

    Questions question ;

    /**
     * The order of steps below matters: fetchParams fills the fields every later step reads,
     * attachRubric must set rubricFlag before the first expandAndCollapsedRubric call, and the
     * option buttons must exist before setUserResponse highlights them.
     */
    public McqActivity(Context ctx,Questions question, int currentQuestionId, int totQuestion,String episodeId, int width, GestureDetector gestureDetecter, boolean isNextClicked, String locale) {
        super(ctx);
        Log.i(TAG, "MCQ Constructor");
        this.ctx = ctx;
        this.totQuestion = totQuestion;
        this.currentQuestionId =  currentQuestionId;
        this.episodeId =episodeId;
        this.width = width;
        this.gestureDetecter = gestureDetecter;
        this.isNextClicked = isNextClicked;
        this.locale = locale;
        this.eventNotifier = new EventNotifier(this);
        LayoutInflater.from(this.ctx).inflate(R.layout.mcq_question_body, this, true);

        typefaceRobotoLight = Typefaces.get(ctx,
                "fonts/Roboto-Light.ttf");

        // Both slide animations are loaded, but only one is started on the scroll view, picked by
        // isNextClicked.
        final Animation in = AnimationUtils.loadAnimation(this.ctx,
                R.anim.slide_right_slow);
        final Animation out = AnimationUtils.loadAnimation(this.ctx,
                R.anim.slide_left_slow);

        rubric = (TextView) this.findViewById(R.id.qplayer_rubric);
        rubric.setOnClickListener(this);
        rubric.setClickable(true);
        ScrollView mcqScrollView = (ScrollView) findViewById(R.id.mcq_scrollview);
        if (isNextClicked) {
            mcqScrollView.startAnimation(out);
        } else {
            mcqScrollView.startAnimation(in);
        }
        // Forwards each touch to the gesture detector and returns its result, so the scroll view
        // still scrolls unless the detector consumes the event; any exception is swallowed and
        // reported as not consumed.
        mcqScrollView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                try {
                    if (gestureDetecter != null) {
                        if (null != event && null != view) {
                            return gestureDetecter.onTouchEvent(event);
                        }
                    }
                } catch (Exception ex) {
                    return false;
                }
                return false;
            }

        });
        // The info image and the whole rubric row also route their taps through onClick, where
        // they are told apart by view id.
        ImageView infoImage = (ImageView) this.findViewById(R.id.id_infoimage);
        infoImage.setOnClickListener(this);

        TableRow rubricrow = (TableRow) this.findViewById(R.id.rubricrow);
        rubricrow.setOnClickListener(this);
        this.question = question;
        this.fetchParams();

        // A fresh question starts with Reset, Check and Answer all disabled; Check becomes
        // available only after a valid selection in onClick.
        if (!IS_ATTEMPTED) {
            TSBaseActivity.disableReset();
            TSBaseActivity.disableCheck();
            TSBaseActivity.disableAnswer();
        } else {
            /* Question is already attempted hence reset and answer buttons are on
           */
            TSBaseActivity.enableReset();
            TSBaseActivity.disableCheck();
            TSBaseActivity.enableAnswer();

        }

        this.attachRubric(); // one line text
        // Runs right after attachRubric while isRubricClicked is still false, so the rubric starts
        // expanded to several lines and the first tap collapses it.
        this.expandAndCollapsedRubric(); // shows rubric fully long text
        this.setProgress(); // sets progress (eg.1/4)
        this.createQuestion(); // sets Question body
        this.createOptions();  // creates the option buttons

        // answerToggle starts true because the saved response is what is shown, so the first
        // Answer press switches to the correct answer.
        if (IS_ATTEMPTED) {
            setUserResponse(); // this is to show saved user response
            answerToggle = true;
        }

        TSBaseActivity.answerText.setText(this.ctx.getResources().getString(R.string.Answer));
        // Same test as IS_ATTEMPTED, which fetchParams copied from this question above; the answer
        // icon and label colour show the enabled or disabled look to match.
        if (question.isAttempted())
        {
            TSBaseActivity.answer.setImageDrawable(this.ctx.getResources().getDrawable(R.drawable.ic_answer));
            TSBaseActivity.answerText.setTextColor(this.ctx.getResources().getColor(R.color.tapescript_selected_color));
        }
        else
        {
            TSBaseActivity.answer.setImageDrawable(this.ctx.getResources().getDrawable(R.drawable.ic_answer_disabled));
            TSBaseActivity.answerText.setTextColor(this.ctx.getResources().getColor(R.color.disabled_font_color));
        }
    }

    /**
     * Reads the English rubric text, leaving it empty if the rubric failed to parse or has no
     * "english" key. Long text, as judged by isTooLarge, goes into the collapsible rubric table
     * and hides the plain view; short text goes into the plain view and the table is hidden, so
     * only one of the two shows the rubric.
     */
    private void attachRubric() {
        String text = "";
        try {
            text = QUESTION_RUBRIC.getString("english");
        } catch (Exception e) {
            Log.i(TAG, "Rubric Data Exception");
        }
        rubricFlag = isTooLarge((TextView) findViewById(R.id.qplayer_rubric_new), text);
        if (rubricFlag) {
            rubric.setText(text);
            ((TextView) findViewById(R.id.qplayer_rubric_new)).setVisibility(View.GONE);

        } else {
            ((TextView) findViewById(R.id.qplayer_rubric_new)).setText(text);
            ((TableLayout) findViewById(R.id.rubrictable)).setVisibility(View.GONE);
        }
    }


    private void setProgress() {
        // For example question 2 of 5 yields " 2/5", with a leading space.
        String text = " " + currentQuestionId + "/" + totQuestion;
        ((TextView) findViewById(R.id.qplayer_progress)).setText(text);
    }

    /**
     * Copies the question's values into the upper-case fields, parsing the rubric, body, options
     * and answers as JSON. It runs again after grading and after reset so IS_ATTEMPTED and the
     * response fields follow the updated question; a parse failure is logged and leaves that field
     * holding its previous value, or null on the first call.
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
            // Example: answers ["2"] give single select, ["1","3"] give multi select, and an empty
            // array also counts as single select.
            if (QUESTION_ANSWERS.length() > 1) {
                singleSelect = false;
            } else {
                singleSelect = true;
            }

        } catch (JSONException e) {
            Log.i(TAG, "QAnswers Exception");
            e.printStackTrace();
        }

        QUESTION_MODEL_PARAGRAPH = question.getModelParagraph();
        IS_ATTEMPTED = question.isAttempted();
        USER_RESPONSE = question.getUserResponse();
        IS_CORRECT = question.isCorrect();
    }

    /**
     * Joins the "data" of every body item, each followed by a newline, into one text for the body
     * view.
     */
    private void createQuestion() {
        int max = QUESTION_BODY.length();
        String question = "";
        for (int i = 0; i < max; i++) {
            try {
                JSONObject object = QUESTION_BODY.getJSONObject(i);
                // The value is discarded; the call throws when the item has no "type" key, so such
                // an item is caught below and contributes nothing to the text.
                object.getString("type");
                question += object.getString("data") + "\n";
            } catch (Exception e) {
                Log.i(TAG, "QData Exception");
                e.printStackTrace();
            }
        }
        Log.i(TAG, "QData is : " + question);
        TextView questionBody = (TextView) this.findViewById(R.id.mcq_questionBody);
        questionBody.setTypeface(typefaceRobotoLight);
        questionBody.setText(question);
        questionBody.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.question_font_size));
    }

    private void createOptions() {
        // A fresh all-zero array per build, sized to the option count; the builders fill it in
        // order using id, which must start at 0 so ids 0 to optionLen-1 line up with the array
        // slots.
        selectedArray = new int[optionLen];
        // Only a layout value of "2col", in any letter case, picks two columns; any other value
        // falls back to one column.
        if (QUESTION_OPTION_LAYOUT != "null"
                && QUESTION_OPTION_LAYOUT.equalsIgnoreCase("2col")) {
            this.attach2ColOptions();
        } else {
            this.attachSingleColOptions();
        }

    }

    /**
     * One full-width button per row in option order; the first row gets a 20 pixel top margin and
     * later rows 2 pixels.
     */
    private void attachSingleColOptions() {
        TableLayout table = (TableLayout) this.findViewById(R.id.table);
        try {
            // Clears buttons from a previous build so repeated calls after grading, reset or
            // Answer do not stack duplicate rows.
            table.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Button option = null;
        boolean isFirst = true;
        final Animation animRotate = AnimationUtils.loadAnimation(ctx,
                R.anim.flipupside);
        for (int i = 0; i < optionLen; i++) {
            TableRow row = new TableRow(ctx);
            TableLayout.LayoutParams params = new TableLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
            if (isFirst) {
                params.setMargins(0, 20, 0, 0);
                isFirst = false;
            } else {
                params.setMargins(0, 2, 0, 0);
            }
            params.gravity = Gravity.CENTER;
            row.setLayoutParams(params);
            row.setWeightSum(1);
            TableRow.LayoutParams optionParams = new TableRow.LayoutParams(0, LayoutParams.MATCH_PARENT);
            optionParams.weight = 1;
            optionParams.leftMargin = 50;
            optionParams.rightMargin = 50;
            optionParams.bottomMargin = getResources().getInteger(R.dimen.quiz_response_bar_chart_margin_top);

            // Each button's id is its option index, which onClick, setUserResponse and
            // setCorrectAnswer rely on when they look buttons up with findViewById.
            option = new Button(ctx);
            option.startAnimation(animRotate);
            option.setId(id);

            String qOptions = "";
            try {
                JSONObject object = QUESTION_OPTIONS.getJSONObject(i);
                // As in createQuestion, an option without a "type" key is caught below and its
                // button keeps empty text.
                object.getString("type");
                qOptions = object.getString("data");
            } catch (Exception e) {
                Log.i(TAG, "AttachOption SingleCol Exception is : " + e.getMessage());
            }
            option.setTypeface(typefaceRobotoLight);
            option.setText(qOptions);
            option.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.options_font_size));
            option.setPadding(10, 30, 10, 30);
            // Attempted questions get non-clickable buttons, so no further option taps reach
            // onClick until Reset rebuilds the options.
            if (!IS_ATTEMPTED) {
                option.setBackgroundResource(R.drawable.qplayer_option_btn);
                option.setTextColor(getResources().getColor(R.color.button_text));
                option.setOnClickListener(this);
            } else {
                option.setBackgroundResource(R.drawable.qplayer_option_attempted);
                option.setTextColor(getResources().getColor(R.color.button_text));
                option.setClickable(false);
            }
            option.setLayoutParams(optionParams);
            selectedArray[id] = 0;
            id++;
            row.addView(option);
            table.addView(row);
        }
    }

    /**
     * Places options in pairs, the left button from index 2i and the right from 2i+1, and puts a
     * leftover odd option alone in a final row. Example: five options give offset 2 and
     * remainingOption 1, so rows hold options 0 and 1, then 2 and 3, and a last row holds option
     * 4.
     */
    private void attach2ColOptions() {
        TableLayout table = (TableLayout) this.findViewById(R.id.table);
        try {
            table.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Button option = null;
        int offset = 0;
        int remainingOption = 0;
        // offset is the number of full rows; remainingOption becomes 1 only for an odd count.
        if (optionLen % 2 == 0) {
            offset = optionLen / 2;
        } else {
            offset = (optionLen / 2);
            remainingOption = optionLen % 2;

        }
        // Counts buttons placed in the paired rows; after the loop it equals 2 times offset, which
        // is the index of the odd leftover option.
        int k = 0;
        boolean isFirst = true;
        final Animation animRotate = AnimationUtils.loadAnimation(ctx,
                R.anim.flipupside);
        // Each pass builds one row of two buttons, each numbered from id and recorded as 0 in
        // selectedArray.
        for (int i = 0; i < offset; i++) {
            TableRow row = new TableRow(ctx);
            TableLayout.LayoutParams params = new TableLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
            if (isFirst) {
                params.setMargins(0, 20, 0, 0);
                isFirst = false;
            } else {
                params.setMargins(0, 2, 0, 0);
            }
            row.setLayoutParams(params);
            row.setWeightSum(2);

            TableRow.LayoutParams optionParams = new TableRow.LayoutParams(0, LayoutParams.MATCH_PARENT);
            optionParams.weight = 1;
            optionParams.leftMargin = 48;
            optionParams.rightMargin = 24;
            optionParams.bottomMargin = 44;
            option = new Button(ctx);
            option.startAnimation(animRotate);
            option.setId(id);

            option.setLayoutParams(optionParams);
            option.setPadding(0, 30, 0, 30);
            selectedArray[id] = 0;
            id++;
            k++;
            String qOptions = "";
            try {
                JSONObject object = QUESTION_OPTIONS.getJSONObject(i * 2);
                object.getString("type");
                qOptions = object.getString("data");

            } catch (Exception e) {
                Log.i(TAG, "AttachOption TwoCol Exception is : " + e.getMessage());
            }
            option.setTypeface(typefaceRobotoLight);
            option.setText(qOptions);
            option.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.options_font_size));
            if (!IS_ATTEMPTED) {
                option.setBackgroundResource(R.drawable.qplayer_option_btn);
                option.setTextColor(getResources().getColor(R.color.button_text));
                option.setOnClickListener(this);
            } else {
                option.setBackgroundResource(R.drawable.qplayer_option_attempted);
                option.setTextColor(getResources().getColor(R.color.button_text));
                option.setClickable(false);
            }
            row.addView(option);

            optionParams = new TableRow.LayoutParams(0, LayoutParams.MATCH_PARENT);
            optionParams.weight = 1;
            optionParams.leftMargin = 24;
            optionParams.rightMargin = 48;
            optionParams.bottomMargin = 44;
            option = new Button(ctx);
            option.startAnimation(animRotate);
            option.setId(id);

            option.setLayoutParams(optionParams);
            try {
                JSONObject object = QUESTION_OPTIONS.getJSONObject((i * 2) + 1);
                object.getString("type");
                qOptions = object.getString("data");

            } catch (Exception e) {
                Log.i(TAG, "AttachOption TwoCol Exception is : " + e.getMessage());
            }
            option.setTypeface(typefaceRobotoLight);
            option.setText(qOptions);
            option.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.options_font_size));
            if (!IS_ATTEMPTED) {
                option.setBackgroundResource(R.drawable.qplayer_option_btn);
                option.setTextColor(getResources().getColor(R.color.button_text));
                option.setOnClickListener(this);
            } else {
                option.setBackgroundResource(R.drawable.qplayer_option_attempted);
                option.setTextColor(getResources().getColor(R.color.button_text));
                option.setClickable(false);
            }
            selectedArray[id] = 0;
            id++;
            k++;
            row.addView(option);
            table.addView(row);
        }
        //To handle remaining odd option when total options are odd
        if (remainingOption != 0) {
            TableRow row = new TableRow(ctx);
            TableLayout.LayoutParams params = new TableLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
            // isFirst is still true only when no paired row was built, which happens with a single
            // option, so that lone row then gets the larger top margin.
            if (isFirst) {
                params.setMargins(0, 20, 0, 0);

            } else {
                params.setMargins(0, 2, 0, 0);
            }

            row.setLayoutParams(params);
            row.setWeightSum(2);
            TableRow.LayoutParams optionParams = new TableRow.LayoutParams(0, LayoutParams.MATCH_PARENT);
            optionParams.weight = 1;
            optionParams.leftMargin = getResources().getInteger(R.dimen.quiz_response_mcq_twocol_remaining_option_left_margin);
            optionParams.rightMargin = 100;
            option = new Button(ctx);
            option.startAnimation(animRotate);
            option.setId(id);
            option.setLayoutParams(optionParams);
            selectedArray[id] = 0;
            id++;
            String qOptions = "";
            try {
                // k points at the last option, the one left over by the pairing.
                JSONObject object = QUESTION_OPTIONS.getJSONObject(k);
                object.getString("type");
                qOptions = object.getString("data");

            } catch (Exception e) {
                Log.i(TAG, "AttachOption TwoCol Remaining Exception is : " + e.getMessage());
            }
            option.setText(qOptions);
            option.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.options_font_size));
            if (!IS_ATTEMPTED) {
                option.setBackgroundResource(R.drawable.qplayer_option_btn);
                option.setTypeface(typefaceRobotoLight);
                option.setPadding(0, 30, 0, 30);
                option.setTextColor(getResources().getColor(R.color.button_text));
                option.setOnClickListener(this);
            } else {
                option.setBackgroundResource(R.drawable.qplayer_option_attempted);
                option.setTextColor(Color.WHITE);
                option.setClickable(false);
            }
            row.addView(option);
            table.addView(row);
        }
    }

    /**
     * Fixed view ids handle the info image and the rubric; every other id reaching this listener
     * belongs to an option button, whose id is its index in selectedArray.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Shows the instruction picture chosen by locale, with Japanese and Spanish variants
            // and the default image otherwise, and logs the help tap for tracking.
            case R.id.id_infoimage: {
                int instructionImage = R.drawable.mcq_instruction;
                if (locale.equalsIgnoreCase("japanese")){
                    instructionImage = R.drawable.mcq_instruction_jp;
                }else if (locale.equalsIgnoreCase("spanish")){
                    instructionImage = R.drawable.mcq_instruction_sp;
                }
                InstructionImageHolder preview = new InstructionImageHolder(ctx,instructionImage);
                preview.show();
                GTMUtility.addExerciseTrackingDetail(ctx,"Help_info_button",GTMUtility.getEpisodeName(ctx,episodeId),"Exercise Screen");
            }
            break;

            case R.id.qplayer_rubric:
                this.expandAndCollapsedRubric();
                break;

            case R.id.rubricrow:
                this.expandAndCollapsedRubric();
                break;

            default:
                // Any option tap makes Reset available.
                TSBaseActivity.enableReset();
                final Animation animRotate = AnimationUtils.loadAnimation(ctx,
                        R.anim.flipupside);
                // Single select clears every option's highlight and selectedArray slot, then
                // selects only the tapped one, so one slot holds 1 and Check is enabled at once.
                if (singleSelect) {
                    TSBaseActivity.enableCheck();
                    isOptionSelected = true;
                    Button button = null;
                    int len = selectedArray.length;
                    for (int i = 0; i < len; i++) {
                        button = (Button) findViewById(i);
                        button.setSelected(false);
                        selectedArray[i] = 0;
                        button.setBackgroundResource(R.drawable.qplayer_option_btn);
                        button.setTextColor(getResources().getColor(R.color.button_text));
                    }
                    button = (Button) findViewById(v.getId());
                    button.setBackgroundResource(R.drawable.qplayer_option_btn_selected);
                    button.setTextColor(Color.WHITE);
                    selectedArray[v.getId()] = 1;
                    button.setSelected(true);
                    button.startAnimation(animRotate);
                } else {
                    Button button = null;
                    int len = selectedArray.length;
                    for (int i = 0; i < len; i++) {
                        button = (Button) findViewById(i);
                        // Clears the selected state on every button so only the tapped one carries
                        // it after this tap.
                        button.setSelected(false);
                    }
                    if (selectedArray[v.getId()] == 0) {
                        selectedCount++;
                        button = (Button) findViewById(v.getId());
                        button.setBackgroundResource(R.drawable.qplayer_option_btn_selected);
                        button.setTextColor(Color.WHITE);
                        selectedArray[v.getId()] = 1;
                    } else {
                        selectedCount--;
                        button = (Button) findViewById(v.getId());
                        button.setBackgroundResource(R.drawable.qplayer_option_btn);
                        button.setTextColor(getResources().getColor(R.color.button_text));
                        selectedArray[v.getId()] = 0;
                    }
                    if (selectedCount == QUESTION_ANSWERS.length()) {
                        TSBaseActivity.enableCheck();
                        isOptionSelected = true;
                    } else {
                        TSBaseActivity.disableCheck();
                        isOptionSelected = false;
                    }
                    button = (Button) findViewById(v.getId());
                    button.setSelected(true);
                    button.startAnimation(animRotate);
                }
                break;
        }
    }

    /**
     * Measures the text with the given view's paint and reports whether it fills the available
     * width minus a 10 pixel allowance; for example with width 1080 any text measuring 1070 pixels
     * or more counts as too large.
     */
    private boolean isTooLarge(TextView text, String newtext) {
        float textWidth = text.getPaint().measureText(newtext);
        Log.d(TAG, "textWidth " + textWidth);
        Log.d(TAG, "textWidth @ "+width);
        return (textWidth >= width-10);

    }

    /**
     * Toggles the rubric between multi-line and single-line display. With long text it also swaps
     * the rubric icon between its on and off images; with short text it only keeps the rubric
     * table hidden.
     */
    private void expandAndCollapsedRubric() {
        if (!isRubricClicked ) {
            isRubricClicked = true;
            rubric.setSingleLine(false);
            rubric.setMinLines(1);
            if (rubricFlag)
                ((ImageView) findViewById(R.id.rubricimage)).setImageDrawable(getResources().getDrawable(R.drawable.rubric_on));
            else
                ((TableLayout) this.findViewById(R.id.rubrictable)).setVisibility(View.GONE);

        } else if (isRubricClicked ) {
            isRubricClicked = false;
            rubric.setSingleLine(true);
            rubric.setMaxLines(1);
            if (rubricFlag)
                ((ImageView) findViewById(R.id.rubricimage)).setImageDrawable(getResources().getDrawable(R.drawable.rubric_off));
            else
                ((TableLayout) this.findViewById(R.id.rubrictable)).setVisibility(View.GONE);

        }

    }

    /**
     * Grades the current selection once: it runs only when the question is not yet attempted and a
     * selection is ready, so later Check, Next or Done calls after grading leave the stored result
     * alone.
     */
    private void evalQuestion() {
        if (!IS_ATTEMPTED && isOptionSelected == true) {
            TSBaseActivity.enableReset();
            TSBaseActivity.disableCheck();
            TSBaseActivity.enableAnswer();

            String user_answers = "";
            int clickedAnswer = 0;
            int len = selectedArray.length;
            // Builds the response from selected indices, each followed by a bar; for example
            // options 0 and 2 selected give "0|2|" with clickedAnswer 2.
            for (int i = 0; i < len; i++) {
                if (selectedArray[i] == 1) {
                    clickedAnswer++;
                    user_answers += i + "|";
                }

            }
            boolean eval = false;
            // A count mismatch is wrong outright; otherwise every listed answer must be among the
            // selected slots. Example: answers ["1","3"] check slots 0 and 2, and the selection
            // "0|2|" passes.
            if (clickedAnswer != QUESTION_ANSWERS.length()) {
                eval = false;
            } else {
                eval = true;
                for (int i = 0; i < QUESTION_ANSWERS.length(); i++) {
                    int answer;
                    try {
                        answer = Integer.parseInt(QUESTION_ANSWERS
                                .getString(i));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i(TAG, "MCQ Eval1 Exception is  : " + e.getMessage());
                        // answers may be wrapped in a nested array
                        try {
                            answer = Integer.parseInt(QUESTION_ANSWERS.getJSONArray(i).getString(0));
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            Log.i(TAG, "MCQ Eval2 Exception is  : " + e2.getMessage());
                            answer = 0;
                        }
                    }
                    try {
                        // answers are 1-based, option ids 0-based
                        if (selectedArray[answer - 1] != 1) {
                            eval = false;
                        }
                    } catch (Exception e1) {
                        Log.i(TAG, "MCQ Eval Exception is  : " + e1.getMessage());
                        e1.printStackTrace();
                    }
                }
            }
            // Stores the response string with 1 for correct and 0 for wrong; a storage failure is
            // printed and grading continues with the in-memory question.
            UserResponse response = new UserResponse(QUESTION_ID, question.getEpisodeId(), user_answers, eval ? 1 : 0);
            try {
                UserResponseDao dao = new UserResponseDao(ctx);
                dao.insertUserResponse(response);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Updating the question first lets the fetchParams call below read IS_ATTEMPTED as
            // true, so createOptions rebuilds the buttons as non-clickable and setUserResponse
            // highlights the saved choice.
            question.setAttempted(true);
            question.setCorrect(eval);
            question.setUserResponse(user_answers);
            int res = 0;


            if (eval == true) {
                res = R.drawable.ic_correct_answer;
            } else {
                res = R.drawable.ic_wrong_answer;
            }
            this.fetchParams();
            answerToggle = true;
            // Button ids restart at 0 so the rebuilt buttons map onto the fresh selectedArray.
            id = 0;
            this.createOptions();
            this.setUserResponse();
            // The result dialog shows only for an explicit Check; Next, Previous and Done save
            // without it.
            if (!isNextPrevClicked) {
                UserResult userResult = new UserResult(ctx, res);
                userResult.show();
            }
            TSBaseActivity.launchApplicationRateDialogForActivities(totQuestion,episodeId);
        }
    }

    /**
     * Returns the per-attempt flags to their unattempted state; id must be 0 before the
     * createOptions call that follows in reset.
     */
    private void resetVariables() {
        isOptionSelected = false;
        answerToggle = false;
        id = 0;
        isNextPrevClicked = false;
    }

    @Override
    public void notifyEventReset() {
        selectedCount = 0;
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
        this.fetchParams(); // reloads fields from the question
        this.resetVariables();
        this.createOptions();
        // Restores the Answer label in case it was showing the "your answer" text.
        TSBaseActivity.answerText.setText(ctx.getResources().getString(R.string.Answer));
    }

    @Override
    public void notifyEventCheck() {
        evalQuestion();
        GTMUtility.addExerciseTrackingDetail(ctx,"Exercise_CheckButton",GTMUtility.getEpisodeName(ctx,episodeId),"Exercise Screen");
    }

    @Override
    public void notifyEventAnswer() {
        if (IS_ATTEMPTED) {
            id = 0;
            this.createOptions();
            if (!answerToggle) {
                answerToggle = true;
                this.setUserResponse();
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

        }
        GTMUtility.addExerciseTrackingDetail(ctx,"Exercise_AnswerButton",GTMUtility.getEpisodeName(ctx,episodeId),"Exercise Screen");
    }

    @Override
    public void notifyEventDone() {
        isNextPrevClicked = true;
        evalQuestion();
        TSBaseActivity.showResult();
        GTMUtility.addExerciseTrackingDetail(ctx,"Progress",GTMUtility.getEpisodeName(ctx,episodeId),"Exercise Screen");
    }

    @Override
    public void notifyEventNext() {
        isNextPrevClicked = true;
        evalQuestion();
    }

    @Override
    public void notifyEventPrevious() {
        isNextPrevClicked = true;
        evalQuestion();
    }

    /**
     * Reads the stored response for this question, splits it on bars and highlights the button
     * whose id matches each token, the tokens being the option indices written by evalQuestion.
     * The loop stops before the last token returned by StringUtils.getTokens. Any exception is
     * printed and ends the highlighting.
     */
    private void setUserResponse() {
        final Animation animRotate = AnimationUtils.loadAnimation(ctx,
                R.anim.flipupside);
        UserResponseDao dao = new UserResponseDao(ctx);
        try {
            UserResponse response = dao.getUserResponse(QUESTION_ID);
            String responseData = response.getResponseData();
            String responseTokens[] = StringUtils.getTokens(responseData, "|", false);
            if (responseTokens != null) {
                int max = responseTokens.length;
                for (int i = 0; i < max - 1; i++) {

                    Button button = (Button) findViewById(Integer.parseInt(responseTokens[i]));
                    button.setBackgroundResource(R.drawable.qplayer_option_attempted_selected);
                    button.setTextColor(Color.WHITE);
                    button.startAnimation(animRotate);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Highlights every correct option by turning its 1-based answer number into a 0-based button
     * id, reading each answer as a plain value first and as a nested one-element array if that
     * fails. The single-answer branch follows the same steps but reads only index 0.
     */
    private void setCorrectAnswer() {
        final Animation animRotate = AnimationUtils.loadAnimation(ctx,
                R.anim.flipupside);
        if (QUESTION_ANSWERS.length() > 1) {
            int max = QUESTION_ANSWERS.length();
            for (int i = 0; i < max; i++) {
                int answer = -1;
                try {

                    answer = Integer.parseInt(QUESTION_ANSWERS
                            .getString(i));
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, "MCQ Multi CorrectAnswer Exception is  : " + e.getMessage());
                    try {
                        // This fallback reads the nested array at index i, so each nested
                        // answer is highlighted in turn.
                        answer = Integer.parseInt(QUESTION_ANSWERS.getJSONArray(i).getString(0));
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        Log.i(TAG, "MCQ Multi CorrectAnswer1 Exception is  : " + e.getMessage());
                        answer = -1;
                    }
                }
                // Subtracting 1 turns the 1-based answer number into the button id; answer 3, for
                // example, highlights the button with id 2.
                Button button = (Button) findViewById(answer - 1);
                button.setBackgroundResource(R.drawable.qplayer_option_attempted_selected);
                button.setTextColor(Color.WHITE);
                button.startAnimation(animRotate);
            }
        } else {
            int answer = -1;
            try {

                answer = Integer.parseInt(QUESTION_ANSWERS.getString(0));
            } catch (Exception e) {
                e.printStackTrace();
                Log.i(TAG, "MCQ Single CorrectAnswer Exception is  : " + e.getMessage());
                try {
                    answer = Integer.parseInt(QUESTION_ANSWERS.getJSONArray(0).getString(0));
                } catch (Exception e1) {
                    e1.printStackTrace();
                    Log.i(TAG, "MCQ Single CorrectAnswer1 Exception is  : " + e.getMessage());
                    answer = -1;
                }
            }
            Button button = (Button) findViewById(answer - 1);
            button.setBackgroundResource(R.drawable.qplayer_option_attempted_selected);
            button.setTextColor(Color.WHITE);
            button.startAnimation(animRotate);
        }

    }


}
