/*
 * Offers two choices in an untitled dialog: continue with the current account or switch accounts.
 * Continue closes the dialog, shows a spinner and starts a worker thread that dismisses it and
 * hands a result toast to a handler. Switching logs out through a FacebookConnector, registers an
 * auth listener and logs in again, so a successful login leads into the same spinner-and-toast
 * path.
 */
package com.bc.avm.facebook;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TableRow;
import android.widget.Toast;

import com.bc.avm.R;

public class FacebookContinueDialog extends Dialog implements View.OnClickListener {

	   private static final String TAG = FacebookContinueDialog.class.getSimpleName();
		/**
		 * The no-argument Handler binds to the constructing thread's looper, so runnables posted
		 * from the worker run on that thread, where toasts can be shown.
		 */
		private final Handler mFacebookHandler = new Handler();
		Context ctx;
		Activity activity;
		String displayMsg;
		private FacebookConnector facebookConnector;

		
		public FacebookContinueDialog(Context iCtx , Activity iActivity , String msg ) {
			super(iCtx);
			ctx = iCtx;
			activity = iActivity;
			displayMsg = msg;
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			
			setContentView(R.layout.facebook_continue);
			// Touching outside closes the dialog without choosing either row.
			setCanceledOnTouchOutside(true);
			
			// continue with the current account
			TableRow leftRow = (TableRow) findViewById(R.id.facebook_continue_row);
			leftRow.setOnClickListener(this);
			
			// log in with another account
			TableRow rightRow = (TableRow) findViewById(R.id.facebook_newaccount_row);
			rightRow.setOnClickListener(this);
			
			// Built once per dialog with only the first permission constant; newAccountLogin logs
			// out and back in through it.
			facebookConnector = new FacebookConnector(FacebookConstants.FACEBOOK_APPID,activity, ctx, new String[]{FacebookConstants.FACEBOOK_PERMISSION});
			
		}

		@Override
		public void onClick(View view) {
			
			
			// Clicks from any other view id are ignored.
			switch(view.getId()){
			
			case R.id.facebook_continue_row:
			    postMessageInThread();
				break;
				
			case R.id.facebook_newaccount_row:	
				dismiss();
				newAccountLogin();
				break;
			
			}
			
		}
		
       private void newAccountLogin() {
		
			
			 // Logout errors are printed and swallowed so the login below still runs;
			 // SessionEvents is told when logout begins and when it ends.
			 try {
                  SessionEvents.onLogoutBegin();
            	  facebookConnector.getFacebook().logout(ctx);
		          SessionEvents.onLogoutFinish();	
            
			} catch (Exception e) {
				
				e.printStackTrace();
			} 
						
			SessionEvents.AuthListener listener = new SessionEvents.AuthListener() {

	            @Override
	            public void onAuthSucceed() {
	            	
	            	postMessageInThread();
	            }

	            @Override
	            public void onAuthFail(String error) {                
	               
	            }
	        };
	        
	        // Added before login starts so an auth success reported during login reaches
	        // postMessageInThread; a failure does nothing.
	        SessionEvents.addAuthListener(listener);
			facebookConnector.login();
			
			
		}
		
		private String getFacebookMsg() {
			return displayMsg;
		}
		private void postMessageInThread() {
		
			// Closes this dialog before the spinner appears, so only the spinner stays on screen.
			dismiss();
			
			final ProgressDialog mSpinner = new ProgressDialog(getContext());
			mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mSpinner.setCancelable(false);
			mSpinner.setIndeterminate(false);
			mSpinner.setMessage("Updating Status....");
			mSpinner.show();
			
			// The worker only dismisses the spinner and posts the success runnable; the error
			// runnable is posted only if one of those calls throws.
			Thread t = new Thread() {
				public void run() {
					try {
					    mSpinner.dismiss();
						mFacebookHandler.post(mUpdateFacebookNotificationSuccess);
					} catch (Exception e) {
						Log.e(TAG, "Error sending msg", e);
						
						mSpinner.dismiss();
						mFacebookHandler.post(mUpdateFacebookNotificationError);
					}
				}
			};
			t.start();
		
		}
		
		final Runnable mUpdateFacebookNotificationSuccess = new Runnable() {
			public void run() {
			
				 Toast.makeText(ctx, ctx.getResources().getString(R.string.FB_SUCESS_MESSAGE),
			                Toast.LENGTH_SHORT).show();
			}
		};
		final Runnable mUpdateFacebookNotificationError = new Runnable() {
			public void run() {
			
				 Toast.makeText(ctx, ctx.getResources().getString(R.string.FB_FAILED_MESSAGE),
			                Toast.LENGTH_SHORT).show();
			}
		};
		
		
}
