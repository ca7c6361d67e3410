/*
 * A question view that shows the options of a reordering exercise as buttons, lets the user
 * rearrange them by tapping two buttons in turn, and records the result. The question's stored
 * option order is treated as the correct order. On first display the options are shuffled; once
 * the question has been answered, they are loaded from the saved response. In the vertical layout,
 * two taps move the first pick to the second pick's slot and shift the options in between. In the
 * horizontal layout, two taps swap the pair. Check, answer, reset and navigation events arrive
 * through the ILisner callbacks, which compare optionValues or the button texts with the option
 * data, save a '|'-joined response through UserResponseDao, and redraw the buttons.
 */
package com.bc.avm.questions.activities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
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

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Button ids are the option indexes 0..optionLen-1, so findViewById(i) returns the button for
 * optionValues[i]; the click, swap and check code all rely on that match.
 */
public class ReorderingActivity extends LinearLayout implements ILisner,
        View.OnClickListener {

    private static final String TAG = "ReorderingActivity";
    TextView rubric;
    private String QUESTION_ID;
    private String QUESTION_TYPE;
    private JSONObject QUESTION_RUBRIC;
    private JSONArray QUESTION_BODY;
    private JSONArray QUESTION_OPTIONS;
    private String QUESTION_MODEL_PARAGRAPH;
    private JSONArray QUESTION_ANSWERS;
    private String QUESTION_OPTION_LAYOUT;
    private String QUESTION_RESPONSE_TYPE;
    private boolean IS_ATTEMPTED;
    private String USER_RESPONSE;
    private boolean IS_CORRECT;
    /**
     * Compared case-insensitively with the question layout; any other layout value selects the
     * horizontal, wrapping-rows presentation.
     */
    public static String QLAYOUT_VERTICAL = "vertical";
    private String QUESTION_LAYOUT;
    LinearLayout layout;
    /**
     * Current display order of the options; entry i is the text of the button with id i, and the
     * horizontal check reads it directly.
     */
    String[] optionValues;
    String[] selectedValues;
    /**
     * Next button id to assign. The vertical builder resets it to 0 itself; the horizontal builder
     * continues from its current value, so callers set it to 0 first.
     */
    int id = 0;
    private boolean isRubricClicked = false;
    /**
     * Index of the first button tapped in a pair, or -1 when no first pick is pending.
     */
    private int whichClickedFirstTime = -1;
    /**
     * Counts the distinct taps in the current pair; reaching 2 triggers the move and clears it
     * back to 0.
     */
    private int twiceClicked = 0;
    Questions question;
    Context ctx = null;
    /**
     * Index of the second pick while the horizontal rows are rebuilt after a swap, so only the
     * swapped buttons flip; -1 otherwise.
     */
    private int HorizontalButtonselectedHolder = -1;
    /**
     * Set only around a check or answer redraw, so the builders play the flip animation instead of
     * the entry animations.
     */
    private boolean isCheckEvent = false;
    /**
     * Set only when the options JSON parses; it stays 0 otherwise, which leaves the question with
     * no buttons.
     */
    private int optionLen = 0;
    private Typeface typefaceRobotoLight;
    /**
     * Available width in pixels, used both for wrapping horizontal rows and for deciding whether
     * the rubric fits on one line.
     */
    int width = 0;
    int totQuestion;
    int currentQuestionId;

    private EventNotifier eventNotifier;
    /**
     * True while the buttons show the user's saved response, false while they show the correct
     * order; notifyEventAnswer flips between the two.
     */
    private boolean answerToggle = false;
    /**
     * Becomes true after the first completed move. evalQuestion saves nothing until it is set, so
     * leaving a question untouched records no answer.
     */
    private boolean isOptionSelected = false;
    /**
     * When true, evalQuestion saves the answer but skips the correct/wrong popup; the next,
     * previous and done handlers set it.
     */
    private boolean isNextPrevClicked = false;
    /**
     * True when the rubric is too wide for one line and is shown in the collapsible table row
     * instead of the plain text view.
     */
    private boolean rubricFlag = false;
    private boolean isResetClicked = false;
    private boolean isNextClicked;
    String locale = null;
    private String episodeId;

    private GestureDetector gestureDetecter;

    /**
     * The inflated layout must be in place before any findViewById call. The question fields must
     * be fetched before optionValues is sized, and the option order must be chosen before the
     * buttons are built.
     */
    public ReorderingActivity(Context ctx, Questions q, int currentQuestionId,
            int totQuestion, int w, String episodeId,
            GestureDetector gestureDetecter, boolean nextClicked, String locale) {
        super(ctx);
        Log.i(TAG, "Reordering Constructor");
        this.ctx = ctx;
        this.totQuestion = totQuestion;
        this.currentQuestionId = currentQuestionId;
        width = w;
        this.episodeId = episodeId;
        this.gestureDetecter = gestureDetecter;
        this.locale = locale;
        this.isNextClicked = nextClicked;
        eventNotifier = new EventNotifier(this);

        LayoutInflater mInflater = LayoutInflater.from(ctx);
        mInflater.inflate(R.layout.reorder_question_body, this, true);
        rubric = (TextView) findViewById(R.id.qplayer_rubric);
        rubric.setOnClickListener(this);
        rubric.setClickable(true);
        // set the screen for animation.
        Animation slideLeftIn = AnimationUtils.loadAnimation(this.ctx,
                R.anim.slide_right_slow);
        Animation slideLeftout = AnimationUtils.loadAnimation(this.ctx,
                R.anim.slide_left_slow);
        typefaceRobotoLight = Typefaces.get(ctx, "fonts/Roboto-Light.ttf");

        ScrollView scrollView = (ScrollView) findViewById(R.id.reorder_scrollview);
        // nextClicked selects which slide animation plays on the scroll view as the question
        // enters.
        if (isNextClicked) {
            scrollView.startAnimation(slideLeftout);
        } else {
            scrollView.startAnimation(slideLeftIn);
        }

        // Forwards touches to the shared gesture detector. Its result becomes the listener's
        // return value, so a consumed gesture stops the scroll view's own handling; a false
        // return, including after a swallowed exception, lets the scroll view scroll normally.
        scrollView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                try {
                    if (ReorderingActivity.this.gestureDetecter != null) {
                        if (event != null && view != null) {
                            return ReorderingActivity.this.gestureDetecter.onTouchEvent(event);
                        }
                    }

                } catch (Exception ignored) {
                }

                return false;
            }
        });

        findViewById(R.id.id_infoimage).setOnClickListener(this);
        findViewById(R.id.rubricrow).setOnClickListener(this);
        question = q;
        fetchParams();
        attachRubric();
        // isRubricClicked starts false, so this first call leaves the rubric expanded.
        expandAndCollapsedRubric();
        setProgress();
        layout = (LinearLayout) findViewById(R.id.reorder_linear);
        // Sized here because optionLen is only known after fetchParams. The array is kept for the
        // life of the view; later calls overwrite its entries.
        optionValues = new String[optionLen];
        // An unanswered question gets a fresh shuffle and disabled action buttons. An answered one
        // shows the saved response with reset and answer enabled, and answerToggle marks that the
        // response is on screen.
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

        TSBaseActivity.answerText.setText(ctx.getResources().getString(
                R.string.Answer));
        // Reads the flag from the Questions object rather than IS_ATTEMPTED; both come from the
        // same question at this point.
        if (q.isAttempted()) {
            TSBaseActivity.answer.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_answer));
            TSBaseActivity.answerText.setTextColor(getResources().getColor(R.color.buy_desc_bgcolor));
        } else {
            TSBaseActivity.answer.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_answer_disabled));
            TSBaseActivity.answerText.setTextColor(ctx.getResources().getColor(R.color.disabled_font_color));
        }

    }

    private void createTemplate() {
        // Chooses the builder for the question layout; both builders read optionValues and
        // IS_ATTEMPTED, so those must be current before this call.
        if (QUESTION_LAYOUT.equalsIgnoreCase(QLAYOUT_VERTICAL)) {
            createReorderingVertical();
        } else {
            createReorderingHorizontal(layout);
        }
    }

    /**
     * Takes only the "english" entry of the rubric JSON. If it is missing or the rubric failed to
     * parse, the exception is logged and the empty text is measured.
     */
    private void attachRubric() {
        String rubricData = "";
        try {
            rubricData = QUESTION_RUBRIC.getString("english");
        } catch (Exception ex) {
            Log.i(TAG, "Rubric Data Exception");
        }
        // Text at least width - 10 pixels wide goes to the collapsible rubric row; shorter text
        // goes to the plain text view and the table row is hidden.
        rubricFlag = isTooLarge(
                ((TextView) findViewById(R.id.qplayer_rubric_new)), rubricData);
        if (rubricFlag) {
            rubric.setText(rubricData);

            ((TextView) findViewById(R.id.qplayer_rubric_new))
                    .setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.qplayer_rubric_new))
                    .setText(rubricData);

            ((TableLayout) findViewById(R.id.rubrictable))
                    .setVisibility(View.GONE);
        }
    }

    private void setProgress() {

        // For question 3 of 10 this shows " 3/10".
        String temp = " " + currentQuestionId + "/" + totQuestion;
        ((TextView) findViewById(R.id.qplayer_progress)).setText(temp);
    }

    /**
     * Loads all question fields from the Questions object. A JSON field that fails to parse is
     * logged and keeps its previous value, which is null on the first call. Later calls refresh
     * IS_ATTEMPTED and USER_RESPONSE after a check or reset.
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
            // optionLen is set only on a successful parse; a failed parse leaves it unchanged.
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

    }

    String[] optionValuesTemp;

    /**
     * Fills optionValues from each option's "data" value in stored order, then shuffles the array
     * in place. An option that fails to parse leaves its slot unchanged.
     */
    private void generateRandomOptions() {
        // Reallocated here, but the vertical builder reallocates it again and fills it with empty
        // strings.
        selectedValues = new String[optionLen];

        for (int i = 0; i < optionLen; i++) {
            try {
                JSONObject js = QUESTION_OPTIONS.getJSONObject(i);
                optionValues[i] = js.getString("data");
            } catch (Exception ex) {
                Log.i(TAG, "oData Exception is  : " + ex.getMessage());
                ex.printStackTrace();
            }
        }
        Random r = new Random();
        optionValuesTemp = new String[optionLen];
        // Swaps each position with a random index in 0..optionLen-1, which may be the same
        // position. The shuffle can therefore leave the options in the correct order.
        for (int i = 0; i < optionLen; i++) {
            int rand = r.nextInt(optionLen);
            String tempVal = optionValues[i];
            optionValues[i] = optionValues[rand];
            optionValues[rand] = tempVal;
        }
        // The vertical move code reads the pre-move order from this snapshot, so it must match
        // optionValues before the first move.
        System.arraycopy(optionValues, 0, optionValuesTemp, 0,
                optionValues.length);
    }

    /**
     * Rebuilds the table with one full-width row per option, in optionValues order. The first row
     * gets larger top margins.
     */
    private void createReorderingVertical() {
        TableLayout table = (TableLayout) findViewById(R.id.table);
        boolean firstrow = true;
        Animation rotate90fromleftcorner = AnimationUtils.loadAnimation(ctx,
                R.anim.rotate90fromleftcorner);
        Animation antirotate90fromrightcorner = AnimationUtils.loadAnimation(
                ctx, R.anim.antirotate90fromrightcorner);
        Animation flipside = AnimationUtils.loadAnimation(ctx,
                R.anim.flipupside);
        selectedValues = new String[optionLen];
        try {
            table.removeAllViews();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Resetting the id here makes the ids 0..optionLen-1 on every rebuild, matching the
        // optionValues indexes.
        id = 0;
        for (int i = 0; i < optionLen; i++) {
            selectedValues[i] = "";
            TableRow row = new TableRow(ctx);
            LayoutParams rowParams = new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.FILL_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT);
            if (firstrow) {
                rowParams.setMargins(0, 20, 0, 0);
            } else {
                rowParams.setMargins(0, 2, 0, 2);
            }
            row.setWeightSum(1);
            LinearLayout top = new LinearLayout(ctx);

            top.setOrientation(LinearLayout.VERTICAL);
            LayoutParams topParams = new TableRow.LayoutParams(
                    TableRow.LayoutParams.FILL_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT);
            topParams.weight = 1;
            topParams.leftMargin = getResources().getInteger(
                    R.dimen.reordering_side_margins);
            topParams.rightMargin = getResources().getInteger(
                    R.dimen.reordering_side_margins);
            if (firstrow) {
                topParams.topMargin = getResources().getInteger(
                        R.dimen.reordering_top_margin_first);
            } else {
                topParams.topMargin = getResources().getInteger(
                        R.dimen.reordering_top_margin);
            }
            top.setLayoutParams(topParams);
            Button button = new Button(ctx);
            // Normal builds alternate the rotate-in animation between even and odd rows; during a
            // check or answer redraw every button flips instead.
            if (i % 2 == 0 && !isCheckEvent) {
                button.startAnimation(antirotate90fromrightcorner);
            } else if (!isCheckEvent) {
                button.startAnimation(rotate90fromleftcorner);
            } else {
                button.startAnimation(flipside);
            }
            button.setId(id);
            button.setText(optionValues[i]);
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                    .getDimension(R.dimen.options_rearrange_font_size));
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            buttonParams.rightMargin = 20;
            buttonParams.leftMargin = 20;
            button.setPadding(15, 15, 15, 15);
            if (firstrow) {
                buttonParams.topMargin = 25;
            } else {
                buttonParams.topMargin = 24;
            }
            button.setLayoutParams(buttonParams);
            button.setTypeface(typefaceRobotoLight);

            top.addView(button);

            // Answered questions show inert buttons in the attempted style. Only unanswered ones
            // get the click listener, so onClick never sees taps on an answered question.
            if (IS_ATTEMPTED) {
                button.setBackgroundResource(R.drawable.qplayer_option_attempted_selected);
                button.setTextColor(Color.WHITE);
                button.setEnabled(false);
            } else {
                button.setBackgroundResource(R.drawable.qplayer_option_btn);
                button.setTextColor(getResources().getColor(R.color.button_text));
                button.setOnClickListener(this);
            }
            id++;
            row.addView(top);

            table.addView(row);
            firstrow = false;
        }
        isResetClicked = false;
    }

    /**
     * Lays the options out left to right and starts a new row whenever the running width reaches
     * width - 10. The layout is cleared first, so each call rebuilds from scratch.
     */
    private void createReorderingHorizontal(LinearLayout layout) {
        layout.removeAllViews();
        int maxwidth = width - 10;

        LinearLayout row = new LinearLayout(ctx);
        LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        row.setLayoutParams(lp);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // invisible view to count the width of each button
        TextView invisible = new TextView(ctx);
        invisible.setText("");
        row.addView(invisible);
        // The measured width of the empty text view seeds totalwidth, accounting for its presence
        // at the start of the first row.
        invisible.measure(0, 0);
        layout.addView(row);
        int totalwidth = invisible.getMeasuredWidth();

        Animation buttonPushUpAnimation = AnimationUtils.loadAnimation(ctx,
                R.anim.push_up_in);
        Animation fliptransition = AnimationUtils.loadAnimation(ctx,
                R.anim.flipsideways);
        for (int i = 0; i < optionLen; i++) {
            Button button = new Button(ctx);
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            buttonParams.setMargins(10, 10, 0, 10);
            button.setLayoutParams(buttonParams);
            // A plain build pushes every button up. During a swap, only the first and second picks
            // flip. During a check or answer redraw, all buttons flip.
            if (HorizontalButtonselectedHolder == -1 && !isCheckEvent) {
                button.startAnimation(buttonPushUpAnimation);
            } else if (i == whichClickedFirstTime
                    || i == HorizontalButtonselectedHolder || isCheckEvent) {
                button.startAnimation(fliptransition);
            }
            // The id continues from the field, so it matches index i only if the caller reset id
            // to 0 before this call.
            button.setId(id);
            // keep long option text on a single, ellipsized line
            button.setMaxLines(1);
            button.setEllipsize(TextUtils.TruncateAt.END);
            button.setSingleLine(true);
            id++;

            button.setText(optionValues[i]);
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.options_rearrange_font_size));

            if (IS_ATTEMPTED) {
                button.setBackgroundResource(R.drawable.qplayer_option_attempted_selected);
                button.setTextColor(Color.WHITE);
                button.setEnabled(false);
            } else {
                button.setBackgroundResource(R.drawable.qplayer_option_btn);
                button.setTextColor(getResources().getColor(R.color.button_text));
                button.setOnClickListener(this);
            }
            button.measure(0, 0);
            // 10 is the margin between two buttons; only the wrapped content
            // of the button is measured above.
            totalwidth = totalwidth + button.getMeasuredWidth() + 10;

            // For example, with a width of 500 (limit 490), a starting width of 0, and buttons
            // 200, 200 and 150 wide: the totals run 210, then 420, then 570. The third button
            // starts a new row, and the running total restarts at 160.
            if (totalwidth >= maxwidth) {
                totalwidth = button.getMeasuredWidth() + 10;
                row = new LinearLayout(ctx);
                LayoutParams newRowParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                row.setLayoutParams(newRowParams);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.addView(button);
                layout.addView(row);
            } else {
                row.addView(button);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Views from the inflated layout are handled here and return early. Every other id that
        // reaches this method is treated as an option button.
        switch (view.getId()) {
            case R.id.id_infoimage:
                if (QUESTION_LAYOUT.equalsIgnoreCase(QLAYOUT_VERTICAL)) {
                    int instructionImage = R.drawable.reordering_vertical_instruction;
                    // Only "japanese" and "spanish" select localized instruction images; any other
                    // locale gets the default image.
                    if (locale.equalsIgnoreCase("japanese")) {
                        instructionImage = R.drawable.reordering_vertical_instruction_jp;
                    } else if (locale.equalsIgnoreCase("spanish")) {
                        instructionImage = R.drawable.reordering_vertical_instruction_sp;
                    }
                    InstructionImageHolder instructionImageHolder = new InstructionImageHolder(
                            ctx, instructionImage);
                    instructionImageHolder.show();
                } else {
                    int instructionImage = R.drawable.reordering_horizontal_instruction;
                    if (locale.equalsIgnoreCase("japanese")) {
                        instructionImage = R.drawable.reordering_horizontal_instruction_jp;
                    } else if (locale.equalsIgnoreCase("spanish")) {
                        instructionImage = R.drawable.reordering_horizontal_instruction_sp;
                    }
                    InstructionImageHolder instructionImageHolder = new InstructionImageHolder(
                            ctx, instructionImage);
                    instructionImageHolder.show();
                }
                GTMUtility.addExerciseTrackingDetail(ctx, "Help_info_button", GTMUtility.getEpisodeName(ctx, episodeId), "Exercise Screen");
                return;
            case R.id.qplayer_rubric:
                expandAndCollapsedRubric();
                return;
            case R.id.rubricrow:
                expandAndCollapsedRubric();
                return;
        }

        // Clears the highlight on every option button, so at most one button looks selected at a
        // time.
        for (int i = 0; i < optionLen; i++) {
            Button button = (Button) findViewById(i);
            button.setSelected(false);
            button.setBackgroundResource(R.drawable.qplayer_option_btn);
            button.setTextColor(getResources().getColor(R.color.button_text));
        }
        Button bt = (Button) findViewById(view.getId());
        bt.setSelected(true);
        bt.setBackgroundResource(R.drawable.qplayer_option_btn_selected);
        bt.setTextColor(Color.WHITE);

        // The counter rises only when the tapped button differs from the pending first pick, so
        // tapping the same button twice keeps it as the first pick. For example, tapping 2, then
        // 2, then 0 gives counts 1, 1 and 2, and moves option 2 against option 0.
        if (whichClickedFirstTime != view.getId())
            twiceClicked++;
        if (twiceClicked == 1) {
            whichClickedFirstTime = view.getId();
        } else if (twiceClicked == 2) {
            isOptionSelected = true;
            TSBaseActivity.enableReset();
            TSBaseActivity.enableCheck();
            // whichClickedFirstTime must still hold the first pick during swapContent; it is
            // cleared only after the swap returns.
            swapContent(view.getId());
            twiceClicked = 0;
            whichClickedFirstTime = -1;
        }
    }

    /**
     * Applies a completed pair of taps. whichClickedFirstTime is the first pick, selectedId is the
     * second pick, and the button texts are read before optionValues changes.
     */
    private void swapContent(final int selectedId) {

        String firstbuttonVal = ((Button) findViewById(whichClickedFirstTime))
                .getText().toString();
        String secondbuttonVal = ((Button) findViewById(selectedId)).getText()
                .toString();
        Animation flipUp = AnimationUtils.loadAnimation(ctx, R.anim.flip_up_side);
        Animation flipDown = AnimationUtils.loadAnimation(ctx,
                R.anim.flip_down_side);

        // Vertical uses move-and-shift, while horizontal (below) uses a plain swap of the two
        // entries.
        if (QUESTION_LAYOUT.equalsIgnoreCase(QLAYOUT_VERTICAL)) {
            reorderVerticalContent(selectedId, whichClickedFirstTime,
                    firstbuttonVal, secondbuttonVal);

            // Only buttons whose text differs from the new order are updated and animated. For
            // example, [A,B,C,D] becoming [A,D,B,C] leaves button 0 untouched. The flip direction
            // depends on whether the first pick was below or above the second.
            for (int i = 0; i < optionLen; i++) {

                Button button = (Button) findViewById(i);

                if (!button.getText().toString()
                        .equalsIgnoreCase(optionValues[i])) {
                    button.setTextColor(getResources().getColor(
                            R.color.button_text));
                    button.setText(optionValues[i]);
                    button.setBackgroundResource(R.drawable.qplayer_option_btn);
                    if (whichClickedFirstTime > selectedId) {
                        button.startAnimation(flipUp);
                    } else {
                        button.startAnimation(flipDown);
                    }
                }

            }
        } else {

            // This swap does not refresh optionValuesTemp, which only the vertical move reads.
            optionValues[whichClickedFirstTime] = secondbuttonVal;
            optionValues[selectedId] = firstbuttonVal;
            // Set only for the rebuild, so the new rows animate just the swapped pair, then
            // cleared so later builds use the normal animation.
            HorizontalButtonselectedHolder = selectedId;
            id = 0;
            createReorderingHorizontal(layout);
            HorizontalButtonselectedHolder = -1;
        }
    }

    /**
     * Measures the text with the given view's paint at its current text size and compares it
     * against width - 10 pixels.
     */
    private boolean isTooLarge(TextView text, String newText) {
        float textWidth = text.getPaint().measureText(newText);
        Log.d(TAG, "textWidth " + textWidth);
        Log.d(TAG, "textWidth @ " + width);
        if (textWidth >= width - 10)
            return true;
        return false;
    }

    /**
     * Toggles the rubric between multi-line and single-line display. With a long rubric the arrow
     * image follows the state. With a short rubric both branches just keep the table row hidden.
     */
    private void expandAndCollapsedRubric() {
        if (!isRubricClicked) {
            isRubricClicked = true;
            rubric.setSingleLine(false);
            rubric.setMinLines(1);
            if (rubricFlag) {
                ((ImageView) findViewById(R.id.rubricimage)).setImageDrawable(getResources().getDrawable(R.drawable.rubric_on));
            } else {
                ((TableLayout) findViewById(R.id.rubrictable)).setVisibility(View.GONE);
            }
        } else if (isRubricClicked) {
            isRubricClicked = false;
            rubric.setSingleLine(true);
            rubric.setMaxLines(1);
            if (rubricFlag) {
                ((ImageView) findViewById(R.id.rubricimage)).setImageDrawable(getResources().getDrawable(R.drawable.rubric_off));
            } else {
                ((TableLayout) findViewById(R.id.rubrictable)).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Grades the vertical layout by reading the on-screen button texts rather than optionValues.
     * Saves the answer and marks the question attempted.
     */
    private boolean checkVerticalQuestion() {
        boolean isCorrect = true;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < optionLen; i++) {
            try {
                JSONObject js = QUESTION_OPTIONS.getJSONObject(i);
                String correctVal = js.getString("data");
                Button button = (Button) findViewById(i);
                String buttonVal = button.getText().toString();
                sb.append(buttonVal);
                sb.append("|");
                // Case-insensitive comparison, so options differing only in letter case are graded
                // as equal. Any mismatch makes the answer wrong, but the loop still finishes
                // building the full response string.
                if (!buttonVal.equalsIgnoreCase(correctVal)) {
                    isCorrect = false;
                }
            } catch (Exception ex) {
                Log.i(TAG, "CheckVertical Exception is  : " + ex.getMessage());
                ex.printStackTrace();
            }
        }
        // The response is each value followed by '|'; for example, B, A, C is stored as "B|A|C|".
        // The correct flag is stored as 1 or 0.
        UserResponse user = new UserResponse(QUESTION_ID,
                question.getEpisodeId(), sb.toString(), isCorrect ? 1 : 0);
        try {
            UserResponseDao userDao = new UserResponseDao(ctx);
            userDao.insertUserResponse(user);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The in-memory question is updated as well, so the next fetchParams sees it as attempted.
        question.setAttempted(true);
        question.setCorrect(isCorrect ? true : false);
        question.setUserResponse(sb.toString());

        return isCorrect;
    }

    /**
     * Same grading and saving as the vertical check, but the values come from optionValues,
     * because horizontal rows are rebuilt after each swap.
     */
    private boolean checkHorizontalQuestion() {
        boolean isCorrect = true;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < optionLen; i++) {
            try {
                JSONObject js = QUESTION_OPTIONS.getJSONObject(i);
                String correctVal = js.getString("data");
                String buttonVal = optionValues[i];
                sb.append(buttonVal);
                sb.append("|");
                if (!buttonVal.equalsIgnoreCase(correctVal)) {
                    isCorrect = false;
                }
            } catch (Exception ex) {
                Log.i(TAG, "CheckHorizontal Exception is  : " + ex.getMessage());
                ex.printStackTrace();
            }
        }
        UserResponse user = new UserResponse(QUESTION_ID,
                question.getEpisodeId(), sb.toString(), isCorrect ? 1 : 0);
        try {
            UserResponseDao userDao = new UserResponseDao(ctx);
            userDao.insertUserResponse(user);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        question.setAttempted(true);
        question.setCorrect(isCorrect ? true : false);
        question.setUserResponse(sb.toString());

        return isCorrect;
    }

    /**
     * Deletes the stored response, clears the question flags, then rebuilds. fetchParams must run
     * after the flags are cleared so IS_ATTEMPTED reads false and the new buttons are clickable.
     */
    @Override
    public void notifyEventReset() {
        UserResponseDao userDao = new UserResponseDao(ctx);
        try {
            userDao.resetQuestion(QUESTION_ID);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        question.setUserResponse(null);
        question.setAttempted(false);
        question.setCorrect(false);
        TSBaseActivity.disableReset();
        TSBaseActivity.disableCheck();
        TSBaseActivity.disableAnswer();
        fetchParams();
        generateRandomOptions();
        // Must run before createTemplate, because it sets id back to 0 for the horizontal builder
        // and clears any half-finished pair of taps.
        resetVariables();
        createTemplate();

        TSBaseActivity.answerText.setText(ctx.getResources().getString(
                R.string.Answer));

    }

    private void resetVariables() {
        isOptionSelected = false;
        answerToggle = false;
        id = 0;
        isNextPrevClicked = false;
        isResetClicked = true;
        twiceClicked = 0;
        whichClickedFirstTime = -1;
    }

    /**
     * isCheckEvent brackets evalQuestion so its redraw uses the flip animation. evalQuestion does
     * nothing unless the question is unanswered and at least one move was made.
     */
    @Override
    public void notifyEventCheck() {
        isCheckEvent = true;
        TSBaseActivity.disableCheck();
        evalQuestion();
        isCheckEvent = false;
        GTMUtility.addExerciseTrackingDetail(ctx, "Exercise_CheckButton", GTMUtility.getEpisodeName(ctx, episodeId), "Exercise Screen");
    }

    /**
     * When the user's response is showing, this switches to the correct order and relabels the
     * button "YourAnswer". Otherwise it reloads the saved response, restores the "Answer" label,
     * and re-enables reset.
     */
    @Override
    public void notifyEventAnswer() {
        if (!answerToggle) {
            answerToggle = true;
            setUserResponse();
            TSBaseActivity.answerText.setText(ctx.getResources().getString(
                    R.string.Answer));
            TSBaseActivity.answer.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_answer));
            TSBaseActivity.enableReset();

        } else {
            answerToggle = false;

            setCorrectAnswer();
            TSBaseActivity.answerText.setText(ctx.getResources().getString(
                    R.string.YourAnswer));
            TSBaseActivity.answer.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_your_answer));
            TSBaseActivity.disableReset();
        }
        // Redraws with flip animations. IS_ATTEMPTED is unchanged here, so the buttons keep their
        // disabled, attempted style.
        isCheckEvent = true;
        createTemplate();
        isCheckEvent = false;
        GTMUtility.addExerciseTrackingDetail(ctx, "Exercise_AnswerButton", GTMUtility.getEpisodeName(ctx, episodeId), "Exercise Screen");
    }

    /**
     * Navigating away saves any moved-but-unchecked answer silently; isNextPrevClicked suppresses
     * the result popup.
     */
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
     * Grades and saves at most once per attempt. After the check, fetchParams sets IS_ATTEMPTED,
     * which blocks later calls and makes the redraw use disabled buttons. The order is grade,
     * refetch, reload the saved response, then redraw.
     */
    private void evalQuestion() {
        if (!IS_ATTEMPTED && isOptionSelected) {
            TSBaseActivity.enableReset();
            TSBaseActivity.disableCheck();
            TSBaseActivity.enableAnswer();
            boolean isCorrect = false;
            if (QUESTION_LAYOUT.equalsIgnoreCase(QLAYOUT_VERTICAL)) {
                isCorrect = checkVerticalQuestion();
            } else {
                isCorrect = checkHorizontalQuestion();
            }
            // Chosen before the redraw and used only for the popup shown after an explicit check.
            int resourceID = isCorrect ? R.drawable.ic_correct_answer
                    : R.drawable.ic_wrong_answer;

            fetchParams();
            setUserResponse();
            answerToggle = true;
            createTemplate();
            if (!isNextPrevClicked) {
                new UserResult(ctx, resourceID).show();
            }

            TSBaseActivity.launchApplicationRateDialogForActivities(totQuestion, episodeId);
        }
    }

    /**
     * Fills the option values with the correct order.
     */
    private void setCorrectAnswer() {
        // The stored option order is the correct order, so copying each "data" value in sequence
        // restores it. An option that fails to parse keeps its current text.
        for (int i = 0; i < optionLen; i++) {
            try {
                JSONObject js = QUESTION_OPTIONS.getJSONObject(i);
                optionValues[i] = js.getString("data");
            } catch (Exception ex) {
                Log.i(TAG, "oData Exception is  : " + ex.getMessage());
                ex.printStackTrace();
            }
        }
    }

    /**
     * This will set the user response to the option values.
     */
    private void setUserResponse() {
        // Splits the saved response on '|' and copies the first optionLen tokens into
        // optionValues. Any exception, including too few tokens, is logged, and the remaining
        // entries keep their previous values.
        UserResponseDao userDao = new UserResponseDao(ctx);
        try {
            String selectedValue = userDao.getUserResponse(QUESTION_ID)
                    .getResponseData();
            String[] response = StringUtils.getTokens(selectedValue,
                    "|", false);

            if (response != null) {
                for (int i = 0; i < optionLen; i++) {
                    optionValues[i] = response[i];
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Saves any pending answer without the popup, then shows the overall result screen.
     */
    @Override
    public void notifyEventDone() {
        isNextPrevClicked = true;
        evalQuestion();
        TSBaseActivity.showResult();
        GTMUtility.addExerciseTrackingDetail(ctx, "Progress", GTMUtility.getEpisodeName(ctx, episodeId), "Exercise Screen");
    }

    /**
     * Moves the first-picked item (displaytxt, at firstIndex) to position targetIndex and shifts
     * the items in between by one, reading from the optionValuesTemp snapshot. For example, with
     * [A,B,C,D], first pick 3 and second pick 1 gives [A,D,B,C]. First pick 0 and second pick 2
     * gives [B,C,A,D]. The changingbtn parameter is not read.
     */
    private void reorderVerticalContent(int targetIndex, int firstIndex,
            String displaytxt, String changingbtn) {
        // Branches on the whichClickedFirstTime field, which equals firstIndex at the only call
        // site. k always equals i, so the shifted entries come from the neighbouring slot of the
        // pre-move snapshot; reading optionValues in place would pick up values already
        // overwritten.
        if (whichClickedFirstTime > targetIndex) {
            int k = 0;
            for (int i = 0; i < optionLen; i++, k++) {
                if (i >= targetIndex && i <= firstIndex) {
                    if (i == targetIndex) {
                        optionValues[i] = displaytxt;
                    } else {
                        optionValues[i] = optionValuesTemp[k - 1];
                    }
                }
            }
        } else {
            int k = 0;
            for (int i = 0; i < optionLen; i++, k++) {
                if (i >= firstIndex && i <= targetIndex) {
                    if (i == targetIndex) {
                        optionValues[i] = displaytxt;
                    } else {
                        optionValues[i] = optionValuesTemp[k + 1];
                    }
                }
            }
        }
        // Refreshes the snapshot so the next move starts from the order now on screen.
        System.arraycopy(optionValues, 0, optionValuesTemp, 0,
                optionValues.length);
    }

}
