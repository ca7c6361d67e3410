/*
 * Full-panel dialog where the user edits a message of up to 140 characters and posts it as a
 * status update through the Twitter SDK's StatusesService. The constructor loads the text, routes
 * both buttons and the text field to onClick, and keeps the counter and send button in step with
 * the text. Send captures the text, closes the dialog and sends handler message 1, which calls
 * postATweet and records a tag-manager share event. The asynchronous callback shows a toast and
 * finishes ShareDialog.activity, which cancel also finishes. Static state is shared with
 * ShareDialog and TSBaseActivity.
 */
package com.bc.avm.twitter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bc.avm.R;
import com.bc.avm.series.episodes.ShareDialog;
import com.bc.avm.series.episodes.TSBaseActivity;
import com.bc.avm.utils.Constants;
import com.bc.tagmanager.GTMUtility;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.services.StatusesService;

import retrofit2.Call;

/**
 *
 * This dialog is for adding text only.
 */
public class TwitterShareDialog extends Dialog implements View.OnClickListener {

    /**
     * Text captured on send and read by executeAfterAccessTokenRetrieval.
     */
    String finalMessage = null;

    EditText userInput = null;

    Context ctx;

    Activity activity;

    /**
     * Message 1 defers posting until after onClick returns.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            if(msg.what == 1) {
                executeAfterAccessTokenRetrieval();

                // The share event is recorded once posting has been started, whatever the server
                // later replies.
                GTMUtility.addShareEvent(getContext(), "Twitter_SendtoTwitter", GTMUtility.getLocalizedName(getContext(), episodeName));
            }
        }
    };

    private final Handler mTwitterHandler = new Handler();

    final Runnable mUpdateTwitterNotificationSucess = new Runnable() {
        public void run() {
            Toast.makeText(activity.getBaseContext(), ctx.getResources().getString(R.string.TWITTER_SUCESS_MSG), Toast.LENGTH_LONG).show();
        }
    };

    final Runnable mUpdateTwitterNotificationError = new Runnable() {
        public void run() {
            Toast.makeText(activity.getBaseContext(), ctx.getResources().getString(R.string.TWITTER_FAILURE_MSG), Toast.LENGTH_LONG).show();
        }
    };

    String episodeName;

    String tweetMsg;

    public TwitterShareDialog(Context context, Activity activity, String shareUrl, String episodeName, String shareMsg) {
        // Theme_Light_Panel gives the dialog a panel style.
        super(context, android.R.style.Theme_Light_Panel);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.twitter_layout);
        // Back does not dismiss the dialog; only the two buttons close it.
        setCancelable(false);
        this.activity = activity;
        this.ctx = context;
        this.episodeName = episodeName;
        this.tweetMsg = shareMsg;

        userInput = (EditText) findViewById(R.id.twitterMessage);
        final TextView count = (TextView) findViewById(R.id.tweet_word_count);
        Button leftIcon = (Button) findViewById(R.id.leftIcon);
        leftIcon.setOnClickListener(this);
        final Button rightIcon = (Button) findViewById(R.id.rightIcon);
        rightIcon.setOnClickListener(this);
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(140);
        userInput.setFilters(filterArray);

        // shareMsg must not be null, since its length is read here.
        if(shareMsg.length() <= 140) {
            userInput.setText(shareMsg);
        } else {
            // Text longer than 140 characters keeps its first 140, so the filter limit is not
            // exceeded.
            userInput.setText(shareMsg.toCharArray(), 0, 140);
        }

        userInput.setSelection(userInput.getText().length());
        // Shows the characters left; for example 120 characters shows "20".
        count.setText(Integer.toString(140 - userInput.getText().length()));
        userInput.setOnClickListener(this);
        userInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Empty text disables the send button and any text enables it again; both branches set
            // the same drawable.
            public void onTextChanged(CharSequence s, int start, int before, int count2) {
                count.setText(Integer.toString(140 - userInput.getText().length()));
                if(userInput.getText().length() == 0) {
                    rightIcon.setClickable(false);
                    rightIcon.setEnabled(false);
                    rightIcon.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.fb_share));
                    rightIcon.setEnabled(false);
                } else {
                    rightIcon.setClickable(true);
                    rightIcon.setEnabled(true);
                    rightIcon.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.fb_share));
                }
            }
        });

        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        int dialogWidth = windowManager.getDefaultDisplay().getWidth();

        // Width is 6/7 of Constants.SCREEN_WIDTH, or of the display width when that is -1.
        if(Constants.SCREEN_WIDTH != -1) {
            getWindow().setLayout((Constants.SCREEN_WIDTH * 6) / 7, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            getWindow().setLayout((dialogWidth * 6) / 7, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        ShareDialog.twitterPd.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Other view ids are ignored.
        switch (v.getId()) {
            case R.id.leftIcon:
                dismiss();
                TSBaseActivity.bottomFooterVisible();
                // Cancel also finishes the activity that opened the share flow.
                ShareDialog.activity.finish();
                ShareDialog.isTwitter = false;
                GTMUtility.addShareEvent(getContext(), "Twitter_Cancel", GTMUtility.getLocalizedName(getContext(), episodeName));
                break;
            case R.id.rightIcon:
                // The text is captured before cancel closes the dialog.
                finalMessage = userInput.getText().toString();
                cancel();
                handler.sendEmptyMessage(1);
                TSBaseActivity.bottomFooterVisible();
                break;
            case R.id.twitterMessage:
                // Tapping the text field hides the footer.
                TSBaseActivity.bottomFooterGone();
                break;
        }
    }

    void executeAfterAccessTokenRetrieval() {
        try {
            PreferenceManager.getDefaultSharedPreferences(ctx);

            // The request is asynchronous, so its callback shows the outcome once the server replies;
            // the catch only covers errors thrown while setting up the request.
            postATweet(finalMessage);
        } catch (Exception e) {
            ShareDialog.activity.finish();
            TSBaseActivity.bottomFooterVisible();
            e.printStackTrace();
            mTwitterHandler.post(mUpdateTwitterNotificationError);
        }
        // Cleared whether or not setup threw, before the server has replied.
        ShareDialog.isTwitter = false;
    }

    /**
     * Sends only the text; every optional parameter is null so none of them is set. enqueue runs
     * the request asynchronously, and its callback shows a toast and finishes ShareDialog.activity
     * on both success and failure.
     */
    public final void postATweet(String tweet) {
        StatusesService statusesService = TwitterCore.getInstance().getApiClient().getStatusesService();
        Long inReplyToStatusId = null;
        Boolean possiblySensitive = null;
        Double latitude = null;
        Double longitude = null;
        String placeId = null;
        Boolean displayCoordinates = null;
        Boolean trimUser = null;
        String mediaIds = null;

        Call<Tweet> call = statusesService.update(tweet, inReplyToStatusId, possiblySensitive, latitude, longitude,
            placeId, displayCoordinates, trimUser, mediaIds);
        // The callbacks post their toasts through mTwitterHandler so they show on the main thread.
        call.enqueue(new Callback<Tweet>() {
            @Override
            public void success(Result<Tweet> result) {
                mTwitterHandler.post(mUpdateTwitterNotificationSucess);
                ShareDialog.activity.finish();
            }

            @Override
            public void failure(TwitterException exception) {
                ShareDialog.activity.finish();
                exception.printStackTrace();
                mTwitterHandler.post(mUpdateTwitterNotificationError);
            }
        });
    }
}
