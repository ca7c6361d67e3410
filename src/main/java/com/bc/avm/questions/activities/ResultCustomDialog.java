/*
 * Builds the end-of-quiz result inside a Dialog supplied by the caller. The class extends View,
 * but its constructor does all the work, using getResources for density and resource values. It
 * inflates result_dialog_view into the dialog, centres and wraps the window, and shows it. It then
 * fills the table with one disabled, numbered 45 dp button per question, coloured unattempted,
 * correct or wrong, and wraps them into rows by running width. The score is written as
 * correct/total in Roboto Light, and any dismissal of the dialog runs a listener that calls
 * TSBaseActivity.enableDone().
 */
package com.bc.avm.questions.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bc.avm.R;
import com.bc.avm.model.databse.Questions;
import com.bc.avm.series.episodes.TSBaseActivity;
import com.bc.avm.utils.Typefaces;

import java.util.ArrayList;

public class ResultCustomDialog extends View implements View.OnClickListener {

    private final static String TAG = ResultCustomDialog.class.getSimpleName();
    private Context _context = null;
    /**
     * Dialog passed in by the caller; this class sets its content, shows it and dismisses it.
     */
    private Dialog _dialog = null;
    Activity _activity = null;
    ArrayList<Questions> questionList = null;
    LinearLayout layout = null;
    /**
     * Label counter: view ids run 0..n-1 and button labels 1..n.
     */
    int id = 0;
    private TextView score = null;
    private TextView scorelabel = null;
    View popupView = null;

    private Typeface typefaceRobotoLight;

    public ResultCustomDialog(Activity activity, Dialog dialog, Context context, ArrayList<Questions> questions) {
        super(context);
        _context = context;
        _dialog = dialog;
        _activity = activity;
        questionList = questions;

        // Set Typeface
        typefaceRobotoLight = Typefaces.get(context, "fonts/Roboto-Light.ttf");

        LayoutInflater layoutInflater = (LayoutInflater) _context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root, so the layout root's own layout_ attributes are not applied.
        popupView = layoutInflater.inflate(R.layout.result_dialog_view, null);
        dialog.setContentView(popupView);

        ImageView backbutton = (ImageView) popupView.findViewById(R.id.dialog_close);
        backbutton.setOnClickListener(this);

        Window dialogWindow = dialog.getWindow();

        // set gravity and layout size
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setTitle(null);
        dialog.setCancelable(true);
        dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_ResultDialog;
        // The dialog is shown first; the table is filled afterwards in this same constructor call.
        dialog.show();

        layout = (LinearLayout) popupView.findViewById(R.id.table);
        score = (TextView) popupView.findViewById(R.id.score);
        scorelabel = (TextView) popupView.findViewById(R.id.scrore_label);
        attachResult(layout);

        // Cancel, back (the dialog is cancelable) and the close image all end in a dismissal, so
        // each runs this listener and re-enables done.
        _dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                TSBaseActivity.enableDone();
                _dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The close image is the only view registered with this listener.
        if (view.getId() == R.id.dialog_close) {
            _dialog.dismiss();
        }
    }

    /* Attach result to the result dialog */
    private void attachResult(LinearLayout table) {

        table.removeAllViews();

        Display display = _activity.getWindow().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Full display width in px, read through the activity's window.
        int width = size.x;

        Log.i(TAG, "display.getWidth()" + width);
        final float density = getResources().getDisplayMetrics().density;

        // The margins resource value is treated as dp and converted to px with rounding: 20 at
        // density 2.0 gives (int) 40.5 = 40.
        int mergins = (int) (getResources().getInteger(R.dimen.progress_circle_margins) * density + 0.5f);

        // A 1080 px display with 40 px margins gives maxWidth 1040.
        int maxWidth = width - mergins;

        Log.i(TAG, "maxWidth " + maxWidth);

        table.setMinimumWidth(maxWidth);

        LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LP.width = maxWidth;

        // No side margins here, since the margin resource above already took width off.
        LP.leftMargin = 0;
        LP.rightMargin = 0;
        LP.topMargin = 30;

        table.setLayoutParams(LP);

        LinearLayout layComp = new LinearLayout(_context);
        LP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        layComp.setLayoutParams(LP);
        layComp.setOrientation(LinearLayout.VERTICAL);
        table.addView(layComp);

        LinearLayout layRow = new LinearLayout(_context);
        LP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        layRow.setLayoutParams(LP);
        layRow.setOrientation(LinearLayout.HORIZONTAL);

        // An empty text view seeds the first row; its natural width starts widthSoFar.
        TextView tempBtn = new TextView(_context);
        tempBtn.setText("");
        layRow.addView(tempBtn);

        int widthSoFar = 0;
        tempBtn.measure(0, 0);
        widthSoFar += tempBtn.getMeasuredWidth();
        layComp.addView(layRow);

        int count = 0;
        int correctCount = 0;
        count = questionList.size();
        for (int i = 0; i < count; i++) {
            Questions questions = questionList.get(i);
            Button resultButton = new Button(_context);

            // Fixed 45 dp square per button (90 px at density 2.0), with 9 dp side margins (18 px)
            // and 22 raw px top and bottom.
            int h = (int) (45 * density + 0.5f);
            LP = new LinearLayout.LayoutParams(h, h);
            LP.gravity = Gravity.CENTER_HORIZONTAL;

            int sideMargin = (int) (9 * density + 0.5f);

            LP.setMargins(sideMargin, 22, sideMargin, 22);

            // Replaces the CENTER_HORIZONTAL set above, so only vertical centring applies in the
            // row.
            LP.gravity = Gravity.CENTER_VERTICAL;
            resultButton.setLayoutParams(LP);
            resultButton.setId(id);
            resultButton.setTextSize(19);
            resultButton.setMaxLines(1);
            resultButton.setSingleLine(true);

            resultButton.setEnabled(false);
            resultButton.setTextColor(Color.WHITE);

            Log.i(TAG, "questions.getUserResponse()= " + questions.getUserResponse());
            Log.i(TAG, "questions.isAttempted()= " + questions.isAttempted());
            Log.i(TAG, "questions.isCorrect()= " + questions.isCorrect());

            // A question with a response but not marked attempted matches no branch and keeps the
            // default button background; only attempted and correct adds to correctCount.
            if (questions.getUserResponse() == null && questions.isAttempted() == false) {
                resultButton.setBackgroundResource(R.drawable.result_unattempted);
            } else if (questions.isAttempted() == true && questions.isCorrect() == true) {
                resultButton.setBackgroundResource(R.drawable.result_correct);
                correctCount += 1;
            } else if (questions.isAttempted() == true && questions.isCorrect() == false) {
                resultButton.setBackgroundResource(R.drawable.result_wrong);
            }

            id++;
            resultButton.setText("" + id);
            resultButton.measure(0, 0);
            // Measured with unspecified specs, so this is the button's natural content width, not
            // the fixed 45 dp from its layout params, which measure does not read.
            int quesWidth = resultButton.getMeasuredWidth();

            // The advance is the natural width plus the result_dialog_added_width value. With 80
            // px and a value of 60, each button advances 140, so with a 0 px seed a 1040 px row
            // holds 7 buttons (980) and the 8th (1120) wraps.
            widthSoFar += quesWidth + getResources().getInteger(R.dimen.result_dialog_added_width);

            Log.i(TAG, "maxWidth widthSoFar " + widthSoFar + " " + maxWidth);
            // Start a new row once the current one is full
            if (widthSoFar >= maxWidth) {
                layRow = new LinearLayout(_context);
                LP = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layRow.setLayoutParams(LP);
                layRow.setOrientation(LinearLayout.HORIZONTAL);
                layRow.addView(resultButton);
                widthSoFar = quesWidth + getResources().getInteger(R.dimen.result_dialog_added_width);
                layComp.addView(layRow);
            } else {
                layRow.addView(resultButton);
            }

        }

        // The total includes unattempted questions; an empty list shows 0/0.
        score.setText(correctCount + "/" + count);
        score.setTypeface(typefaceRobotoLight);
        scorelabel.setTypeface(typefaceRobotoLight);
    }
}
