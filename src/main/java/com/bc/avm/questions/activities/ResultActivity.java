/*
 * Shows the end-of-quiz result as a light panel dialog. The constructor inflates result_screen,
 * and attachResult then rebuilds the table with one disabled, numbered button per question. Each
 * button's colour says whether the question was unattempted, correct or wrong, and the score view
 * gets the correct count over the total. Buttons are packed left to right and wrap to a new
 * horizontal row once the running measured width reaches the usable screen width. A touch on the
 * dialog or the back key calls TSBaseActivity.enableDone() before dismissing.
 */
package com.bc.avm.questions.activities;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bc.avm.R;
import com.bc.avm.model.databse.Questions;
import com.bc.avm.series.episodes.TSBaseActivity;

import java.util.ArrayList;

/**
 * Dialog box for the result at the end of Quiz
 */
public class ResultActivity extends Dialog implements
        android.view.View.OnClickListener {

    private final static String TAG = ResultActivity.class.getSimpleName();

    /**
     * Button id and label counter. It starts at 0 and is not reset, so the one attachResult call
     * gives view ids 0..n-1 and labels 1..n.
     */
    int id = 0;
    Context ctx;
    private ArrayList<Questions> questionList;

    LinearLayout layout;
    private TextView score;

    public ResultActivity(Context context, ArrayList<Questions> questions) {
        super(context, android.R.style.Theme_Light_Panel);
        this.ctx = context;
        this.questionList = questions;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.result_screen);
        setCanceledOnTouchOutside(true);
        (getWindow().getAttributes()).windowAnimations = R.style.Animations_ResultDialog;

        layout = (LinearLayout) findViewById(R.id.table);
        score = (TextView) findViewById(R.id.score);

        attachResult(layout);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Re-enables the done control before closing, the same step onBackPressed takes.
        TSBaseActivity.enableDone();
        ResultActivity.this.dismiss();
        return super.onTouchEvent(event);
    }

    /* Attach result to the result dialog */
    private void attachResult(LinearLayout table) {
        table.removeAllViews();

        Display display = getWindow().getWindowManager().getDefaultDisplay();
        Log.d(TAG, "display.getWidth()" + display.getWidth());
        // Usable row width is the display width less 100 px of fixed padding (40+40+10+10); on a
        // 480 px wide display this gives 380.
        int maxWidth = display.getWidth() - 40 - 40 - 10 - 10;

        table.setMinimumWidth(maxWidth);

        LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LP.width = maxWidth;

        LP.leftMargin = 10;
        LP.rightMargin = 10;
        LP.topMargin = 30;

        table.setLayoutParams(LP);

        LinearLayout layComp = new LinearLayout(ctx);
        LP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LP.gravity = Gravity.CENTER_HORIZONTAL;

        layComp.setLayoutParams(LP);
        layComp.setOrientation(LinearLayout.VERTICAL);
        table.addView(layComp);

        LinearLayout layRow = new LinearLayout(ctx);
        LP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        layRow.setLayoutParams(LP);
        layRow.setOrientation(LinearLayout.HORIZONTAL);

        // An empty text view seeds the first row, and its natural width starts widthSoFar; rows
        // created later restart from the wrapping button alone.
        TextView tempBtn = new TextView(ctx);
        tempBtn.setText("");
        layRow.addView(tempBtn);

        int widthSoFar = 0;
        // measure(0, 0) passes unspecified specs, so getMeasuredWidth returns the view's natural
        // content width.
        tempBtn.measure(0, 0);
        widthSoFar += tempBtn.getMeasuredWidth();
        layComp.addView(layRow);

        int count = 0;
        int correctCount = 0;
        count = questionList.size();
        for (int i = 0; i < count; i++) {
            Questions questions = questionList.get(i);
            Button resultButton = new Button(ctx);

            LP = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            LP.setMargins(5, 10, 8, 10);
            LP.gravity = Gravity.CENTER;
            resultButton.setLayoutParams(LP);
            resultButton.setId(id);
            resultButton.setTextSize(10);
            resultButton.setMaxLines(1);
            resultButton.setSingleLine(true);
            resultButton.setEnabled(false);
            resultButton.setTextColor(Color.WHITE);

            Log.i(TAG, "questions.getUserResponse()= " + questions.getUserResponse());
            Log.i(TAG, "questions.isAttempted()= " + questions.isAttempted());
            Log.i(TAG, "questions.isCorrect()= " + questions.isCorrect());

            // No response and not attempted shows as unattempted; attempted and correct is
            // counted; attempted and incorrect is wrong. A question with a response but not marked
            // attempted matches none of these and keeps the default button background.
            if (questions.getUserResponse() == null && questions.isAttempted() == false) {
                resultButton.setBackgroundResource(R.drawable.result_unattempted);
            } else if (questions.isAttempted() == true && questions.isCorrect() == true) {
                resultButton.setBackgroundResource(R.drawable.result_correct);
                correctCount += 1;
            } else if (questions.isAttempted() == true && questions.isCorrect() == false) {
                resultButton.setBackgroundResource(R.drawable.result_wrong);
            }

            // The view id is set before incrementing, so the button with id 0 is labelled 1.
            id++;
            resultButton.setText("" + id);

            resultButton.measure(0, 0);

            int quesWidth = resultButton.getMeasuredWidth();
            // Each button reserves its measured width plus 13 px, the sum of its 5 and 8 px side
            // margins; a 60 px button adds 73.
            widthSoFar += quesWidth + 13;
            // Start a new row once the current one is full
            if (widthSoFar >= maxWidth) {
                layRow = new LinearLayout(ctx);
                LP = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layRow.setLayoutParams(LP);
                layRow.setOrientation(LinearLayout.HORIZONTAL);
                layRow.addView(resultButton);
                widthSoFar = quesWidth + 13;
                layComp.addView(layRow);
            } else {
                layRow.addView(resultButton);
            }

        }

        // The total includes unattempted questions, so 3 correct of 10 shows 3/10; an empty list
        // shows 0/0 and only the empty seed row.
        score.setText(correctCount + "/" + count);

    }

    @Override
    public void onClick(View v) {
        // Dismisses without calling enableDone, unlike the touch and back paths.
        ResultActivity.this.dismiss();
    }

    @Override
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed()");
        TSBaseActivity.enableDone();
        ResultActivity.this.dismiss();
    }
}
