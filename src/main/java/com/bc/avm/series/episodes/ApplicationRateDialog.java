/*
 * Modal prompt asking the user to rate the app. The constructor builds an untitled panel dialog,
 * sets a localized title from JSON, and routes three rows to onClick. Back does nothing and
 * outside touches do not cancel, so tapping a row is the only way to close it. Every tap dismisses
 * the dialog; "rate it now" also opens a view Intent, and "no thanks" records through Utils that
 * the current version was rated.
 */
package com.bc.avm.series.episodes;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.TableRow;
import android.widget.TextView;

import com.bc.avm.R;
import com.bc.avm.utils.Utils;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Dialog asking the user to rate the application
 */
public class ApplicationRateDialog extends Dialog implements
        android.view.View.OnClickListener {

    private final static String TAG = ApplicationRateDialog.class.getSimpleName();
    private Context context = null;

    public ApplicationRateDialog(Context context, String titleRecoveryData) {
        super(context, android.R.style.Theme_Light_Panel);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        setContentView(R.layout.application_rate_dialog);
        setCanceledOnTouchOutside(false);

        // Maps the default locale's ISO 639-2 code to a JSON key, so "spa" gives "spanish". Any
        // language other than eng, spa or jpn keeps "english".
        String curLangToCheck = "english";

        /* Get ISO code for Current Locale */
        String curLangCode = Locale.getDefault().getISO3Language();

        if (curLangCode.equalsIgnoreCase("eng")) {

            curLangToCheck = "english";
        } else if (curLangCode.equalsIgnoreCase("spa")) {
            curLangToCheck = "spanish";
        } else if (curLangCode.equalsIgnoreCase("jpn")) {
            curLangToCheck = "japanese";
        }

        TextView titleRecovery = (TextView) findViewById(R.id.application_rate_dialog_title);

        // The title data is JSON keyed by language name. A parse failure or missing key is only
        // printed, and the dialog still opens with the layout's title.
        try {

            JSONObject titleRecoveryJSON = new JSONObject(titleRecoveryData);
            titleRecovery.setText(titleRecoveryJSON.getString(curLangToCheck));

        } catch (Exception eJavaLangJSONException) {
            eJavaLangJSONException.printStackTrace();
        }

        TableRow ratenow = (TableRow) findViewById(R.id.rate_it_now);
        ratenow.setOnClickListener(this);

        TableRow remindmelaterRate = (TableRow) findViewById(R.id.remind_me_later);
        remindmelaterRate.setOnClickListener(this);

        TableRow nothanks = (TableRow) findViewById(R.id.no_thanks);
        nothanks.setOnClickListener(this);

    }

    /**
     * Left empty so that Back cannot close the dialog.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.rate_it_now:
            // Starting the Intent can throw when no app handles it. The exception is only printed
            // and the dialog still dismisses.
            try {
                Intent i = new Intent(android.content.Intent.ACTION_VIEW).setData
                        (Uri.parse("http://store.example/rate"));
                context.startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;

        // "Remind me later" has no case, so it only dismisses and records nothing.
        case R.id.no_thanks:

            Utils.setCurrentVerisonApplicationRated(context);
            break;
        }

        dismiss();

    }
}
