/*
 * Shows the About Us screen. On creation it maps the device language to one of three names. When
 * that name differs from the stored one, it saves it to settings and logs a Flurry event. It then
 * wires the row clicks and fills the body text: Japanese gets a bundled HTML page in a WebView,
 * and every other language gets an HTML string in a TextView. Clicks open external pages through
 * view intents and report analytics events, and the start and stop callbacks open and close the
 * Flurry session.
 */
package com.bc.avm.options;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.bc.avm.R;
import com.bc.avm.database.dao.SettingsDao;
import com.bc.avm.model.databse.Settings;
import com.bc.avm.utils.Utils;
import com.bc.tagmanager.GTMUtility;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AboutUsActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "AboutUsActivity";
    /**
     * Set in onCreate to "english", "spanish" or "japanese", and read there again to pick which
     * body view is shown.
     */
    String locale = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
        this.getActionBar().hide();
        setContentView(R.layout.about_us);
        
        Log.i(TAG, "onCreate()");
        
		// ISO 639-2 three-letter code, e.g. "spa" on a Spanish device.
		String currentLocale = Locale.getDefault().getISO3Language();

		// Any language other than the three checked ones, e.g. "fra", stays "english", so a French
		// device sees the English body text.
		locale = "english";
		if (currentLocale.equalsIgnoreCase("eng")) {
			locale = "english";
		} else if (currentLocale.equalsIgnoreCase("spa")) {
			locale = "spanish";
		} else if (currentLocale.equalsIgnoreCase("jpn")) {
			locale = "japanese";
		}

		SettingsDao sd = new SettingsDao(this);
		// If this returns null, the check below sees a difference, because equalsIgnoreCase(null)
		// returns false, and the language gets written.
		String currentDbLocale = sd.getCurrentLanguage();

		// Store the device language and report it when it differs from the saved one
		if (!locale.equalsIgnoreCase(currentDbLocale)) {
			// Overwrites the settings row with id 1. A failed update is only printed, and the
			// Flurry event below is still logged.
			Settings settings = new Settings();
			settings.setId(1);
			settings.setCurrentLanguage(locale);
			try {
				sd.updateCurrentLanguage(settings);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reports the raw device codes, not the mapped name, e.g. language "spa", country
			// "ES", country code "ESP".
			Map<String, String> articleParams = new HashMap<String, String>();
			articleParams.put("LanguagesCode", Locale.getDefault()
					.getISO3Language());
			articleParams.put("Country", Locale.getDefault().getCountry());
			articleParams.put("Countrycode", Locale.getDefault()
					.getISO3Country());
			FlurryAgent.logEvent("USER_LANGUAGE", articleParams);
		}
        
        findViewById(R.id.leftbutton).setOnClickListener(this);

        ((TextView)findViewById(R.id.screenName)).setText( getResources().getString(R.string.ABOUT_US_TITLE));
        
        findViewById(R.id.abtLegRow).setOnClickListener(this);
        findViewById(R.id.abtLegRowUS).setOnClickListener(this);
        findViewById(R.id.abtMwbRow).setOnClickListener(this);
        findViewById(R.id.abtJohnnyRow).setOnClickListener(this);
        findViewById(R.id.abtLegGreatVideos).setOnClickListener(this);
        findViewById(R.id.abtPodcastRow).setOnClickListener(this);
        findViewById(R.id.abtbcgp).setOnClickListener(this);

        ((TextView)findViewById(R.id.abtversion)).setText(getResources().getString(R.string.versionTitle)+" "+getResources().getString(R.string.version));
        
        WebView webView = (WebView)findViewById(R.id.web_view);
        webView.setBackgroundColor(Color.rgb(65, 65, 65));   //to set the background to dark 
        
        TextView textView = (TextView)findViewById(R.id.abt_body);
        
		// Exactly one of the two body views stays visible, and the other is set to GONE.
		if (locale.equalsIgnoreCase("japanese")) {
			webView.loadUrl("file:///android_asset/japanese.html");
			textView.setVisibility(View.GONE);
		} else {
			webView.setVisibility(View.GONE);
			textView.setText(Html.fromHtml(getResources().getString(R.string.ABOUT_US_TEXT)));
			// Without LinkMovementMethod the anchors in the HTML text would be drawn but would not
			// open on tap.
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		}

        findViewById(R.id.about_rate).setOnClickListener(this);
       
    }
    
    /**
     * Dispatches by view id. Each outbound row launches an ACTION_VIEW intent for its URL and then
     * records an outbound event with the destination name and "About Us". The rate and UK grammar
     * rows also push an open-screen event, and the apps row records nothing.
     */
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.about_rate:
        	startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://links.example/rate")));
        	GTMUtility.pushOpenScreenEvent(this, "Rate the App");
            GTMUtility.aboutUsOutBoundEvent(this, "Rate the app", "About Us");
            break;
        case R.id.leftbutton:
            // Same navigation as onBackPressed, but this activity is not finished here, so it
            // stays below the new screen.
            Utils.navigate(this, "com.bc.avm.HOME","AboutUs");
            break;
        case R.id.abtLegRow:
        	Log.d(TAG, "LEG link clicked");
            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://links.example/grammar-uk")));
            GTMUtility.pushOpenScreenEvent(this, "About Us");
            GTMUtility.aboutUsOutBoundEvent(this, "LearnEnglish Grammar (UK edition)", "About Us");
            break;
        case R.id.abtLegRowUS:
        	Log.d(TAG, "LEG US link clicked");
            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://links.example/grammar-us")));
            GTMUtility.aboutUsOutBoundEvent(this, "LearnEnglish Grammar (US edition)", "About Us");
            break;
        case R.id.abtLegGreatVideos:
        	startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://links.example/great-videos")));
            GTMUtility.aboutUsOutBoundEvent(this, "LearnEnglish GREAT Videos", "About Us");
            break;
        case R.id.abtPodcastRow:
            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://links.example/podcasts")));
            GTMUtility.aboutUsOutBoundEvent(this, "LearnEnglish Elementary Podcasts", "About Us");
            break;
        case R.id.abtMwbRow:
            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://links.example/mywordbook")));
            GTMUtility.aboutUsOutBoundEvent(this, "MyWordBook 2", "About Us");
            break;
        case R.id.abtJohnnyRow:
            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://links.example/johnny")));
            GTMUtility.aboutUsOutBoundEvent(this, "Johnny Grammar's Word Challenge", "About Us");
            break;
        case R.id.abtbcgp:
            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://links.example/apps")));
            break;
        case R.id.bcwebsite:
            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://links.example/website")));
            GTMUtility.aboutUsOutBoundEvent(this, "Visit the Acme Learning website", "About Us");
            break;
        case R.id.joinusonfacebook:
            // Goes through the helper so that a missing Facebook app falls back to the web page.
            openFacebookIntent(this);
            GTMUtility.aboutUsOutBoundEvent(this, "Join us on Facebook", "About Us");
            break;
        case R.id.learnenglishonline:
        	startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://links.example/online")));
            GTMUtility.aboutUsOutBoundEvent(this, "LearnEnglish Online", "About Us");
            break;
        default:
            break;
        }
    }   
    // Opens the page in the Facebook app, falling back to the web link
    private void openFacebookIntent(Context context) {
        // If no installed app handles the fb scheme, startActivity throws
        // ActivityNotFoundException, and the catch opens the web link instead.
        try
        {
            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("fb://profile/000000000000000")));
        }
        catch(Exception e)
        {
            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://links.example/facebook")));
        }
     
      }

    
    @Override
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed()");
        // Finishing before navigating removes this screen from the back stack instead of leaving
        // it under home.
        this.finish();
        Utils.navigate(this, "com.bc.avm.HOME","AboutUs");
        GTMUtility.androidBackButtonEvent(this, "About Us");
    }
    
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with onEndSession in onStop, so each visible period of the screen is one Flurry
		// session.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	protected void onResume() {
		super.onResume();	
		// Runs on every return to the foreground, so the screen view is counted again after the
		// user comes back from an opened link.
		GTMUtility.pushOpenScreenEvent(this, "About Us");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
