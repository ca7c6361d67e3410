package com.bc.avm.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.bc.avm.R;
import com.bc.avm.series.episodes.ShareDialog;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;

public class OAuthRequestTokenTask extends AsyncTask<Void, Void, Void>
{
	final String TAG = getClass().getName();

	private OAuthConsumer consumer;
	private OAuthProvider provider;
	private Context context;
	private Activity activity;
	
	/**
	 * We pass the OAuth consumer and provider.
	 * 
	 * @param context
	 *            Required to be able to start the intent to launch the browser.
	 * @param provider
	 *            The OAuthProvider object
	 * @param consumer
	 *            The OAuthConsumer object
	 */
	public OAuthRequestTokenTask(Context context, OAuthConsumer consumer,OAuthProvider provider,Activity activity) 
	{
		this.context = context;
		this.consumer = consumer;
		this.provider = provider;
		this.activity = activity;
	}

	/**
	 * Retrieve the OAuth Request Token and present a browser to the user to authorize the token.
	 */
	@Override
	protected Void doInBackground(Void... params) 
	{
		try 
		{
			Log.i(TAG, "Retrieving request token from Google servers");
			// Blocking network call, so it must stay off the UI thread; the callback scheme must
			// match the one onNewIntent checks for.
			final String url = provider.retrieveRequestToken(consumer, "x-oauthflow-twitter://callback1");
			Log.i(TAG, "Popping a browser with the authorize URL : " + url);
					
			// NO_HISTORY keeps the browser page off the back stack once the callback returns to
			// the app.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_FROM_BACKGROUND);
			context.startActivity(intent);
			ShareDialog.twitterPd.dismiss();
		} catch (Exception e) {
			// show alert and Dismiss the progress bar
			ShareDialog.twitterPd.dismiss();
			Log.e(TAG, "Error during OAUth retrieve request token", e);
			// On failure the calling activity is closed; the toast is posted to the handler
			// because doInBackground runs off the UI thread.
			activity.finish();
			mTwitterHandler.post(mUpdateTwitterNotificationError);
		}
		return null;
	}
	/**
	 * Created with the constructing thread's looper, so the task must be built on the UI thread
	 * for the toast to show there.
	 */
	private final Handler mTwitterHandler = new Handler();

	final Runnable mUpdateTwitterNotificationError = new Runnable() {
		public void run() {
			Toast.makeText(context,context.getResources().getString(R.string.TWITTER_FAILURE_MSG), Toast.LENGTH_LONG).show();
		}

	};

}
