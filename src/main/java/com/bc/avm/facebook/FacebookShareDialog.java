/*
 * Shows a full-width, non-cancelable dialog whose editable message is built from locale-keyed JSON
 * for the series and episode. Cancel closes it and brings the activity footer back; Send closes
 * it, shows a spinner and, on a worker thread, posts the text with iconUrl through the connector
 * held statically by ShareDialog. The worker reports through toast runnables on a handler, then
 * restores the footer on the UI thread. Both buttons log a tag-manager share event.
 */
package com.bc.avm.facebook;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bc.avm.R;
import com.bc.avm.series.episodes.ShareDialog;
import com.bc.avm.series.episodes.TSBaseActivity;
import com.bc.avm.utils.Constants;
import com.bc.avm.utils.StringUtils;
import com.bc.tagmanager.GTMUtility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class FacebookShareDialog extends Dialog implements View.OnClickListener {
	
	/**
	 * Posted to mFacebookHandler from the worker in postMessage, so the long toast shows on the
	 * thread that built the dialog; mUpdateFacebookNotificationFailed is the counterpart posted
	 * when posting throws.
	 */
	final Runnable mUpdateFacebookNotificationSuccess = new Runnable() {
		public void run() {

			Toast.makeText(ctx,
					ctx.getResources().getString(R.string.FB_SUCESS_MESSAGE),
					Toast.LENGTH_LONG).show();
		}
	};
	final Runnable mUpdateFacebookNotificationFailed = new Runnable() {
		public void run() {

			Toast.makeText(ctx,
					ctx.getResources().getString(R.string.FB_FAILED_MESSAGE),
					Toast.LENGTH_LONG).show();
		}
	};
	Context ctx;
	boolean isVideo;
	String seriesName;
	EditText textBox;
	String iconUrl;
	String seriesId;
	String episodeName;
	/**
	 * Key used to pick entries out of the episode and series JSON objects, compared in
	 * getFacebookMsg1 against english, spanish and japanese.
	 */
	String locale = null;
	/**
	 * Bound to the looper of the thread running the constructor, which is where the toast
	 * runnables run.
	 */
	private final Handler mFacebookHandler = new Handler();

	/**
	 * episodeName and seriesName must be JSON object strings keyed by locale; if either fails to
	 * parse or lacks the key, the prefilled message is empty.
	 */
	public FacebookShareDialog(Context iCtx, boolean iIsvideo,
			String seriesName, String episodeName, String iconUrl,
			String seriesId, String locale) {

		super(iCtx, android.R.style.Theme_Light_Panel);
		ctx = iCtx;
		isVideo = iIsvideo;
		this.seriesName = seriesName;
		this.episodeName = episodeName;
		this.iconUrl = iconUrl;
		this.seriesId = seriesId;
		this.locale = locale;
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.fb_share_layout);
		setCanceledOnTouchOutside(false);
		// Neither the back key nor an outside touch closes the dialog; only the two buttons do.
		setCancelable(false);

		Button leftIcon = (Button) findViewById(R.id.leftIcon);
		leftIcon.setOnClickListener(this);

		Button rightIcon = (Button) findViewById(R.id.rightIcon);
		rightIcon.setOnClickListener(this);

		// get handler to the text box
		// set text on the textbox
		textBox = (EditText) findViewById(R.id.twitterMessage);
		textBox.setText(getFacebookMsg());

		
		textBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TSBaseActivity.bottomFooterGone();
			}
		});

		// Puts the cursor after the prefilled text so typing appends to it.
		textBox.setSelection(getFacebookMsg().length());
		// Each callback hides the activity footer while editing; the watcher is attached after
		// setText, so the initial text never triggers it.
		textBox.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				TSBaseActivity.bottomFooterGone();
				// the send button is only active while there is text
				if (textBox.getText().length() == 0) {
					rightIcon.setClickable(false);
					rightIcon.setEnabled(false);
				} else {
					rightIcon.setClickable(true);
					rightIcon.setEnabled(true);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				TSBaseActivity.bottomFooterGone();
			}

			public void afterTextChanged(Editable s) {
				TSBaseActivity.bottomFooterGone();
			}
		});

		// scaling
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		int mWidth = wm.getDefaultDisplay().getWidth();
		// Uses Constants.SCREEN_WIDTH unless it is -1, else the display width, and takes 95% in
		// integer math: 1080 * 95 / 100 gives 1026 pixels; the height wraps content.
		if (Constants.SCREEN_WIDTH != -1) {
			getWindow().setLayout(Constants.SCREEN_WIDTH * 95 / 100,
					WindowManager.LayoutParams.WRAP_CONTENT);
		} else {
			getWindow().setLayout(mWidth * 95 / 100, WindowManager.LayoutParams.WRAP_CONTENT);

		}

	}

   private String getFacebookMsg1() {

      String msg = "";
      Boolean japFix = false;

      // seriesId must be non-null since it is read outside the try; the two matched ids get a
      // fixed message and skip all JSON parsing.
      if (seriesId.equalsIgnoreCase("EP10001")) {

         msg = ctx.getResources().getString(R.string.FB_FREE_MSG) + " http://link.example/app" ;
      } else if (seriesId.equalsIgnoreCase("EP10002")) {

         msg = ctx.getResources().getString(R.string.FB_FREE_MSG2) + " http://link.example/app" ;
      } else {
         String seriesTitle = "";
         String oldSeq;
         try {
            JSONObject obj = new JSONObject(episodeName);
            oldSeq = obj.getString(locale);
            // With a leading digit the title loses all digits, periods and straight or curly
            // quotes and is re-quoted, so 3. The Storm becomes "The Storm"; spanish and japanese
            // instead keep only its digits, giving 3. An empty title makes charAt throw, which the
            // outer catch turns into an empty message.
            try {
               // a leading digit means the title starts with its sequence number
               Integer.parseInt(String.valueOf(oldSeq.charAt(0)));
               oldSeq = obj.getString(locale).replaceAll("[0-9]", "").replace(".", "").replace("\"", "").replace("”", "").replace("“", "").trim();
               oldSeq = "\"" + oldSeq + "\"";
               if (locale.equalsIgnoreCase("spanish") || locale.equalsIgnoreCase("japanese")) {
                  StringBuffer number = new StringBuffer();
                  Matcher numberMatcher
                        = Pattern.compile("[0-9]+").matcher(obj.getString(locale));
                  while (numberMatcher.find()) {
                     number.append(numberMatcher.group());
                  }
                  oldSeq = number.toString();
               }
            } catch (NumberFormatException e) {
                  // Any other first character, a minus sign included, lands here: japFix is set
                  // and the title reduces to its digit runs joined with nothing between, so Part 1
                  // of 2 gives 12.
                  japFix = true;
                  StringBuffer seqNumber = new StringBuffer();
                  Matcher m = Pattern.compile("[0-9]+").matcher(oldSeq);
                  while (m.find()) {
                     seqNumber.append(m.group());
                  }
                  oldSeq = seqNumber.toString();
            }

            StringUtils.getTokens(oldSeq, " ", false);

            // Straight and curly quotes are removed so the quotes added around the title below are
            // not doubled.
            JSONObject seriesJson = new JSONObject(seriesName);
            seriesTitle = seriesJson.getString(locale).replace("\"", "").replace("”", "")
                  .replace("“", "").trim();

            // Japanese puts the quoted title before the sequence and ends with FB_MSG5 either way;
            // english adds FB_MSG2 only when japFix is set; other locales join FB_MSG1 directly to
            // FB_MSG2 for video or FB_MSG3 otherwise. Outside japanese, video messages end with
            // FB_MSG5 and others with FB_MSG6.
            if (locale.equalsIgnoreCase("japanese")) {
               if (isVideo) {
                  msg = ctx.getResources().getString(R.string.FB_MSG1) + " \""
                        + seriesTitle + "\" "
                        + ctx.getResources().getString(R.string.FB_MSG4) + " "
                        + oldSeq + " "
                        + ctx.getResources().getString(R.string.FB_MSG5)
                        + " http://link.example/app";
               } else {
                  msg = ctx.getResources().getString(R.string.FB_MSG1) + " \""
                        + seriesTitle + "\" "
                        + ctx.getResources().getString(R.string.FB_MSG4) + " "
                        + oldSeq + " "
                        + ctx.getResources().getString(R.string.FB_MSG5)
                        + " http://link.example/app";
               }
            } else if (locale.equalsIgnoreCase("english")) {
               if (japFix) {
                  if (isVideo) {
                     msg = ctx.getResources().getString(R.string.FB_MSG1) + " "
                           + ctx.getResources().getString(R.string.FB_MSG2)
                           + " " + oldSeq + " "
                           + ctx.getResources().getString(R.string.FB_MSG4)
                           + " \"" + seriesTitle + "\" "
                           + ctx.getResources().getString(R.string.FB_MSG5)
                           + " http://link.example/app";
                  } else {
                     msg = ctx.getResources().getString(R.string.FB_MSG1) + " "
                           + ctx.getResources().getString(R.string.FB_MSG2)
                           + " " + oldSeq + " "
                           + ctx.getResources().getString(R.string.FB_MSG4)
                           + " \"" + seriesTitle + "\" "
                           + ctx.getResources().getString(R.string.FB_MSG6)
                           + " http://link.example/app";
                  }
               } else {
                  if (isVideo) {
                     msg = ctx.getResources().getString(R.string.FB_MSG1) + " "
                           + oldSeq + " "
                           + ctx.getResources().getString(R.string.FB_MSG4)
                           + " \"" + seriesTitle + "\" "
                           + ctx.getResources().getString(R.string.FB_MSG5)
                           + " http://link.example/app";
                  } else {
                     msg = ctx.getResources().getString(R.string.FB_MSG1) + " "
                           + oldSeq + " "
                           + ctx.getResources().getString(R.string.FB_MSG4)
                           + " \"" + seriesTitle + "\" "
                           + ctx.getResources().getString(R.string.FB_MSG6)
                           + " http://link.example/app";
                  }
               }

            } else {
               if (isVideo) {
                  msg = ctx.getResources().getString(R.string.FB_MSG1)
                        + ctx.getResources().getString(R.string.FB_MSG2) + " "
                        + oldSeq + " "
                        + ctx.getResources().getString(R.string.FB_MSG4)
                        + " \"" + seriesTitle + "\" "
                        + ctx.getResources().getString(R.string.FB_MSG5)
                        + " http://link.example/app";
               } else {
                  msg = ctx.getResources().getString(R.string.FB_MSG1)
                        + ctx.getResources().getString(R.string.FB_MSG3) + " "
                        + oldSeq + " "
                        + ctx.getResources().getString(R.string.FB_MSG4)
                        + " \"" + seriesTitle + "\" "
                        + ctx.getResources().getString(R.string.FB_MSG6)
                        + " http://link.example/app";
               }

            }

         } catch (Exception e) {
            // Any parse or lookup failure is printed and msg stays empty, since msg is assigned
            // only once every value is built.
            e.printStackTrace();
         }
      }
      return msg;
   }

   private String getFacebookMsg() {

      String msg = "";
      String seriesTitle = "";
      try {

         JSONObject obj = new JSONObject(episodeName);
         // Only checks that the episode JSON has an entry for locale; a missing one throws and
         // leaves the message empty.
         obj.getString(locale);

         JSONObject seriesJson = new JSONObject(seriesName);
         // Only straight quotes are removed here before re-quoting, so a series value Tales yields
         // the FB_MSG text, a space, "Tales", two spaces, a dash and the link.
         seriesTitle = seriesJson.getString(locale).replace("\"", "").trim();


         msg = ctx.getResources().getString(R.string.FB_MSG) + " "
               + "\"" + seriesTitle + "\"" + "  - " + "http://link.example/app";

      } catch (Exception e) {
         e.printStackTrace();
      }
      return msg;
   }

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftIcon:
			cancel();
			TSBaseActivity.bottomFooterVisible();
			GTMUtility.addShareEvent(getContext(), "Facebook_Cancel",
					GTMUtility.getLocalizedName(getContext(), episodeName));

			break;
		case R.id.rightIcon:
			// The watcher only reacts to edits, so an empty prefilled message leaves Send enabled;
			// this check keeps such a click from posting, while the send event below is logged
			// either way.
			if (textBox.getText().toString().length() == 0) {

			} else {
				postMessage();
			}
			GTMUtility.addShareEvent(getContext(),
					"Facebook_SendtoFacebook",
					GTMUtility.getLocalizedName(getContext(), episodeName));
			break;
		}
	}

	private void postMessage() {

		// The dialog closes first; the worker still reads textBox afterwards, once the dialog is
		// gone.
		cancel();

		final ProgressDialog mSpinner = new ProgressDialog(getContext());
		mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSpinner.setMessage(ctx.getResources().getString(R.string.FB_wait));
		mSpinner.setCancelable(false);
		mSpinner.setIndeterminate(false);
		mSpinner.show();

		Thread t = new Thread() {
			public void run() {
				try {
					// Runs off the UI thread; a null ShareDialog.facebookConnector or any failure
					// here is caught and reported with the failure toast.
					ShareDialog.facebookConnector.postMessageOnWall(textBox
							.getText().toString(), iconUrl);

					mSpinner.dismiss();
					mFacebookHandler.post(mUpdateFacebookNotificationSuccess);
				} catch (Exception e) {
					e.printStackTrace();
					mSpinner.dismiss();
					mFacebookHandler.post(mUpdateFacebookNotificationFailed);
				}

				// Restores the footer after either outcome; the cast requires ctx to be an
				// Activity, and if it is not, the ClassCastException is printed and the footer
				// stays hidden.
				try {
					((Activity) ctx).runOnUiThread(new Runnable() {
						public void run() {
							TSBaseActivity.bottomFooterVisible();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		t.start();
	}
}
