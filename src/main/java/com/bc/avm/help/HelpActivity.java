/*
 * Shows the help screen. onCreate maps the device's ISO3 language code to one of three language
 * names, saves it to settings row 1 when it differs from the stored language, and logs a Flurry
 * event in that case. It then picks an entry animation, fills the help images and texts, and wires
 * the home and feedback buttons. Both the home button and back press go to the home screen through
 * Utils.navigate. A Flurry session runs from onStart to onStop, and each onResume pushes a screen
 * event.
 */
package com.bc.avm.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bc.avm.R;
import com.bc.avm.database.DatabaseHelper;
import com.bc.avm.database.dao.SettingsDao;
import com.bc.avm.model.databse.Settings;
import com.bc.avm.utils.Utils;
import com.bc.tagmanager.GTMUtility;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class HelpActivity extends Activity {

	private static final String TAG = "HelpActivity";
	/**
	 * Holds the resolved language name. It is set on each onCreate and compared case-insensitively
	 * with the stored language.
	 */
	String locale = null;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		setContentView(R.layout.help);
		Log.i(TAG, "onCreate()");
		String localeCode = Locale.getDefault().getISO3Language();
		// Any code other than eng, spa or jpn keeps this fallback, so a French device ("fra")
		// resolves to english.
		locale = "english";
		if (localeCode.equalsIgnoreCase("eng")) {
			locale = "english";
		} else if (localeCode.equalsIgnoreCase("spa")) {
			locale = "spanish";
		} else if (localeCode.equalsIgnoreCase("jpn")) {
			locale = "japanese";
		}
		SettingsDao setingDao = new SettingsDao(this);
		String retLang = setingDao.getCurrentLanguage();
		// The store and event happen only on a mismatch. For example, stored "english" on a device
		// reporting "spa" resolves to "spanish", which differs, so row 1 is rewritten and the
		// event logged.
		if (!locale.equalsIgnoreCase(retLang)) {
			Settings setting = new Settings();
			setting.setId(1);
			setting.setCurrentLanguage(locale);
			// A failed update is only printed, and the analytics event below is still logged.
			try {
				setingDao.updateCurrentLanguage(setting);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Map<String, String> params = new HashMap<String, String>();
			// The event records the raw device codes rather than the resolved name.
			params.put("LanguagesCode", Locale.getDefault().getISO3Language());
			params.put("Country", Locale.getDefault().getCountry());
			params.put("Countrycode", Locale.getDefault().getISO3Country());
			FlurryAgent.logEvent("USER_LANGUAGE", params);
		}

		Intent intent = getIntent();
		// A missing "FromScreen" extra ends up in the catch block
		try {
			String fromScreen = intent.getStringExtra("FromScreen");
			// A present extra with any other value skips both branches and keeps the default
			// transition.
			if (fromScreen.equalsIgnoreCase("HelpContent"))
				overridePendingTransition(R.anim.slide_right, R.anim.push_right_out);
		} catch (Exception e) {
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		}
		ImageView img_gloss = (ImageView) findViewById(R.id.glosary_help);
		ImageView img_transcript = (ImageView) findViewById(R.id.tapescript_help);
		ImageView img_exercise = (ImageView) findViewById(R.id.activity_help);
		ImageView img_edit = (ImageView) findViewById(R.id.edit_help);
		ImageView img_buy = (ImageView) findViewById(R.id.buy_help);
		ImageView img_restore = (ImageView) findViewById(R.id.restore_help);

		img_gloss.setImageResource(R.drawable.glossary);
		img_transcript.setImageResource(R.drawable.audio_script);
		img_exercise.setImageResource(R.drawable.excercise_help);
		img_edit.setImageResource(R.drawable.edit_help);
		img_buy.setImageResource(R.drawable.ic_buy_help_en);
		img_restore.setImageResource(R.drawable.restore_purchase);

		// Home button in the action bar
		Button custButton = (Button) findViewById(R.id.leftbutton);
		custButton.setText(getResources().getString(R.string.home));
		custButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Navigate to Home Activity when clicked on home button
				Utils.navigate(HelpActivity.this, "com.bc.avm.HOME", "Help");
			}
		});
		TextView screenName = (TextView) findViewById(R.id.screenName);
		screenName.setText(getResources().getString(R.string.HELP_TITLE));

		TextView body_text_list_2 = (TextView) findViewById(R.id.help_body_text_list_2_text);
		// Html.fromHtml renders the markup in the string resource. The movement method set next
		// makes its links respond to taps.
		body_text_list_2.setText(Html.fromHtml(getResources().getString(R.string.help_body_text_list_2)));
		body_text_list_2.setMovementMethod(LinkMovementMethod.getInstance());

		Button feedbackButton = (Button) findViewById(R.id.feedback_support);
		feedbackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendEmail();
				// The screen event is pushed after the chooser has been started.
				GTMUtility.pushOpenScreenEvent(HelpActivity.this, "FeedBack & Support");
			}
		});

	}

	/**
	 * Opens a mail chooser to send feedback to support.
	 */
	private void sendEmail() {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback_subject));
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@app-support.example" });
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getEmailText());
		emailIntent.setType("message/rfc822");
		// The chooser is given an empty title, and only apps handling the message/rfc822 type are
		// offered.
		startActivity(Intent.createChooser(emailIntent, ""));
	}
	
	private String getEmailText() {
		// The blank lines after the prompt leave room for the user's text above the diagnostics.
		String feedbackText = "My feedback: \n\n\n\n" +
		"App version: " + getResources().getString(R.string.version);
		feedbackText += "\nDevice model: " + Build.MANUFACTURER + " " + Build.MODEL;
		feedbackText += "\nOS version: " + Build.VERSION.RELEASE;
		// The body gains one line per detail in this order. The patch line is the database version
		// from DatabaseHelper.
		feedbackText += "\nPatch version: " + DatabaseHelper.getDataBaseVersion();
		feedbackText += "\nDevice language: " + Locale.getDefault().getDisplayName();
		return feedbackText;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so the default finish does not happen. Leaving is
		// done by navigating home instead.
		Log.i(TAG, "onBackPressed()");
		// Navigate to Home Activity when clicked on back key
		Utils.navigate(HelpActivity.this, "com.bc.avm.HOME", "Help");
		//Analytics android back button event
		GTMUtility.androidBackButtonEvent(HelpActivity.this,"Help");
	}
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with onEndSession in onStop, so each visible period of the screen is one session.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		
	}
	


	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning to this screen from another app or screen counts as a
		// new open.
		GTMUtility.pushOpenScreenEvent(this, "Help");
	}

		@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
}
