/*
 * Activity that handles the return leg of a Twitter OAuth sign-in and then offers a 140-character
 * compose dialog. onCreate reads the intent extras and writes the device language to settings when
 * it changed. onNewIntent receives the browser callback and starts RetrieveAccessTokenTask, which
 * stores the token and secret in the default shared preferences. The task then sends message 2 so
 * the handler dismisses the progress dialog on the main thread. twitterDialog's send button sends
 * message 1, which shows the success toast and finishes. The static activity, isFromSyncAndShare
 * and ShareDialog.isTwitter fields are shared with other screens.
 */
package com.bc.avm.twitter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bc.avm.R;
import com.bc.avm.database.dao.SettingsDao;
import com.bc.avm.model.databse.Settings;
import com.bc.avm.series.episodes.ShareDialog;
import com.bc.avm.series.episodes.VideoTSActivity;
import com.bc.avm.utils.Constants;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;

public class PrepareRequestTokenActivity extends Activity {
	final String TAG = getClass().getName();
	private OAuthProvider provider;
	private OAuthConsumer consumer;
	private SharedPreferences prefs;
	Dialog dialog = null;
	Context ctx;
	/**
	 * Built when the activity is constructed on the main thread, so toasts posted here from the
	 * background task run on the main thread.
	 */
	private final Handler mTwitterHandler = new Handler();
	String finalMessage = null;
	private ProgressDialog progressDialog = null;
	/**
	 * Set true only when onNewIntent accepts a callback URI; onResume reads it to decide whether
	 * to close.
	 */
	private boolean callbackReceived = false;
	/**
	 * True until the first onResume, which always follows launch.
	 */
	private boolean first = true;
	public static boolean isFromSyncAndShare = false;
	/**
	 * Static reference to the live instance; onDestroy clears it only while it still points to
	 * that instance.
	 */
	public static Activity activity;
	private String episodeName;
	String locale = null;

	/**
	 * Reads the intent extras and keeps the stored language setting in sync
	 * with the device language.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Expects the launching intent to carry extras; getExtras returns null when there are
		// none.
		episodeName = getIntent().getExtras().getString("episode_name");
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// ADJUST_PAN pans the window instead of resizing it when the keyboard opens.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		isFromSyncAndShare = true;
		activity = PrepareRequestTokenActivity.this;
		ctx = PrepareRequestTokenActivity.this;
		ShareDialog.isTwitter = true;

		// update language selection
		
		String 	language = Locale.getDefault().getISO3Language();
		
		// Default for any language other than the three handled; for example "fra" leaves
		// "english".
		locale = "english";
		if (language.equalsIgnoreCase("eng")) {
			locale = "english";
		} else if (language.equalsIgnoreCase("spa")) {
			locale = "spanish";
		} else if (language.equalsIgnoreCase("jpn")) {
			locale = "japanese";
		}
		//check and update settings 
		SettingsDao settingsDao = new SettingsDao(ctx);
		String oldLanguage = settingsDao.getCurrentLanguage();
		// Writes only when the language differs, so an unchanged language causes no database write
		// and no analytics event.
		if(!locale.equalsIgnoreCase(oldLanguage)){
			//update the current language to settings
			Settings settings = new Settings();
			settings.setId(1);
			settings.setCurrentLanguage(locale);
			// A failed update is only printed, so the Flurry language event below is still logged.
			try {
				settingsDao.updateCurrentLanguage(settings);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// flurry 
			Map<String, String> languageMap = new HashMap<String, String>();
			languageMap.put("LanguagesCode", Locale.getDefault().getISO3Language());
			languageMap.put("Country", Locale.getDefault().getCountry());
			languageMap.put("Countrycode", Locale.getDefault().getISO3Country());
			FlurryAgent.logEvent("USER_LANGUAGE", languageMap);
			}
		
	}

	/**
	 * On the first resume only marks the dialog as launched; on a later
	 * resume without a received callback the activity is finished.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// The first resume follows launch; a later one with callbackReceived still false means the user
		// came back from the browser without a valid callback, so the activity closes.
		if(first){
			first = false;
			Constants.twitterDialogFirstLaunch = false;
		}
		else{
			if(!callbackReceived){
				finish();
				Constants.twitterDialogFirstLaunch = true;
			}
		}
	}

	/**
	 * Receives the OAuth callback intent and starts retrieving the access
	 * token unless the user denied access.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// use the URL to retrieve the access token
		progressDialog = ProgressDialog.show(PrepareRequestTokenActivity.this,
				null, getResources().getString(R.string.LOADING_MSG), true);
		// Not cancelable, so the user cannot close it while the token exchange runs; the else
		// branch, handler message 2 or the task's catch dismisses it.
		progressDialog.setCancelable(false);

		// Local prefs shadows the field; both are the default shared preferences.
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);

		Uri uri = intent.getData();

		if (uri != null && uri.getScheme().equals("x-oauthflow-twitter")
				&& !uri.toString().contains("denied=")) {
			Log.i(TAG, "Callback received");
			Log.i(TAG, "Retrieving Access Token");

			// Set before the task starts, so the onResume that follows this intent does not finish
			// the activity.
			callbackReceived = true;
			
			new RetrieveAccessTokenTask(PrepareRequestTokenActivity.this,
					consumer, provider, prefs).execute(uri);
		} else {
			progressDialog.dismiss();
			// Stays false, so the next onResume finishes the activity.
			callbackReceived = false;
		}
	}

	/**
	 * 
	 * RetrieveAccessTokenTask retrieves an access token authorized by the
	 * user and writes it to the shared preferences.
	 */

	public class RetrieveAccessTokenTask extends AsyncTask<Uri, Void, Void> {
		private Context context;
		private OAuthProvider provider;
		private OAuthConsumer consumer;
		private SharedPreferences prefs;

		/**
		 * We pass the OAuth provider and consumer to this class.
		 */
		public RetrieveAccessTokenTask(Context context, OAuthConsumer consumer,
				OAuthProvider provider, SharedPreferences prefs) {
			this.context = context;
			this.consumer = consumer;
			this.provider = provider;
			this.prefs = prefs;
		}

		/**
		 * Retrieve the access token
		 */

		@Override
		protected Void doInBackground(Uri... params) {
			// Only the first URI passed to execute is used.
			final Uri uri = params[0];
			// getQueryParameter returns null when the URI has no oauth_verifier, and that null is
			// passed to the provider as is.
			final String oauth_verifier = uri
					.getQueryParameter("oauth_verifier");

			try {
				// Exchanges the request token and verifier for an access token, which the consumer
				// then holds.
				provider.retrieveAccessToken(consumer, oauth_verifier);

				final SharedPreferences.Editor edit = prefs.edit();
				edit.putString("oauth_token", consumer.getToken());
				edit.putString("oauth_token_secret",
						consumer.getTokenSecret());
				// commit writes synchronously, which is acceptable here because this runs off the
				// main thread.
				edit.commit();

				// Reads the stored values back with "" as the default, then sets them on the
				// consumer.
				final String token = prefs.getString("oauth_token", "");
				final String secret = prefs.getString("oauth_token_secret",
						"");

				consumer.setTokenWithSecret(token, secret);

				// Message 2 makes the handler dismiss the progress dialog on the main thread.
				handler.sendEmptyMessage(2);

				Log.i(TAG, "OAuth - Access Token Retrieved");

			} catch (Exception e) {

				Log.e(TAG, "OAuth - Access Token Retrieval Error", e);
				progressDialog.dismiss();
				// The toast is posted through mTwitterHandler because Toast must be shown from the
				// main thread.
				mTwitterHandler.post(mUpdateTwitterNotificationError);
			}

			return null;
		}
	}

	/**
	 * Builds the compose dialog from the "tweet_msg" extra, cut to 140 characters, with a live
	 * count of the characters left. The left button cancels and finishes. The right button stores
	 * the text in finalMessage and sends handler message 1. The dialog also dismisses
	 * ShareDialog.twitterPd before it is shown.
	 */
	public void twitterDialog() {
		isFromSyncAndShare = true;
		dialog = new Dialog(PrepareRequestTokenActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.twitter_layout);
		dialog.setCancelable(false);
		final EditText userInput = (EditText) dialog
				.findViewById(R.id.twitterMessage);
		final TextView count = (TextView) dialog
				.findViewById(R.id.tweet_word_count);
		Button leftIcon = (Button) dialog.findViewById(R.id.leftIcon);
		Button rightIcon = (Button) dialog.findViewById(R.id.rightIcon);
		InputFilter[] filterArray = new InputFilter[1];
		// Caps typed and pasted input at 140 characters.
		filterArray[0] = new InputFilter.LengthFilter(140);
		userInput.setFilters(filterArray);
		if (getIntent().getExtras().getString("tweet_msg").length() <= 140) {
			userInput
					.setText(getIntent().getExtras().getString("tweet_msg"));
		} else {
			// Longer messages are cut to their first 140 characters, for example a 200-character
			// message keeps 140.
			userInput.setText(getIntent().getExtras().getString("tweet_msg")
					.toCharArray(), 0, 140);
		}
		// Places the cursor after the last character.
		userInput.setSelection(userInput.getText().length());
		// Shows the characters left; for example a 100-character message shows 40.
		count.setText(Integer.toString(140 - userInput.getText().length()));
		userInput.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				VideoTSActivity.bottomFooterGone();
			}
		});
		userInput.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count2) {
				// Recomputes from the full text length, not from the change counts passed in.
				count.setText(Integer.toString(140 - userInput.getText()
						.length()));
			}
		});
		// Display width in pixels, used only when Constants.SCREEN_WIDTH is -1.
		int px = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getWidth();
		// The dialog is 6/7 of the screen width; for example 1050 pixels gives 900.
		if (Constants.SCREEN_WIDTH != -1)
			dialog.getWindow().setLayout((Constants.SCREEN_WIDTH * 6) / 7,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		else
			dialog.getWindow().setLayout((px * 6) / 7,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

		ShareDialog.twitterPd.dismiss();
		dialog.show();

		// Cancel closes the dialog, shows the video footer, finishes and clears
		// ShareDialog.isTwitter.
		leftIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
				VideoTSActivity.videoFooter.setVisibility(View.VISIBLE);
				finish();
				ShareDialog.isTwitter = false;
			}
		});
		rightIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The text is captured before the dialog closes.
				finalMessage = userInput.getText().toString();
				dialog.cancel();
				handler.sendEmptyMessage(1);
				VideoTSActivity.bottomFooterVisible();
			}
		});
	}

	/**
	 * Message 1 runs executeAfterAccessTokenRetrieval and message 2 dismisses the progress dialog.
	 * The two checks are independent, and other values are ignored.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			Log.i(TAG, "handleMessage()");
			if (msg.what == 1) {

				executeAfterAccessTokenRetrieval();
			}
			if (msg.what == 2) {
				progressDialog.dismiss();
			}
		}
	};

	/**
	 * Shows the success message and closes the activity once the access
	 * token has been retrieved.
	 */

	void executeAfterAccessTokenRetrieval() {
		try {
			// The success toast is queued and shows after this method returns, even though finish
			// is called right after.
			mTwitterHandler.post(mUpdateTwitterNotificationSucess);
			finish();
			ShareDialog.isTwitter = false;
		} catch (Exception e) {
			finish();
			VideoTSActivity.bottomFooterVisible();
			Log.e(TAG, "OAuth - Error sending to Twitter", e);
			mTwitterHandler.post(mUpdateTwitterNotificationError);

			ShareDialog.isTwitter = false;
			
		}
	}

	/**
	 * Both runnables take the toast text from ctx resources, which onCreate sets.
	 */
	final Runnable mUpdateTwitterNotificationSucess = new Runnable() {
		public void run() {
			Toast.makeText(getBaseContext(),
					ctx.getResources().getString(R.string.TWITTER_SUCESS_MSG),
					Toast.LENGTH_LONG).show();

		}
	};

	final Runnable mUpdateTwitterNotificationError = new Runnable() {
		public void run() {
			Toast.makeText(
					getBaseContext(),
					ctx.getResources().getString(R.string.TWITTER_FAILURE_MSG),
					Toast.LENGTH_LONG).show();
		}
	};
	
	@Override
	protected void onStart() {
	    super.onStart();
	   
	    // Starts the Flurry session that onStop ends.
	    FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
	    super.onStop();
	    FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // The identity check keeps a newer instance that has already replaced the static reference
	    // from being cleared.
	    if (activity == this)
	        activity = null;
	}
}
