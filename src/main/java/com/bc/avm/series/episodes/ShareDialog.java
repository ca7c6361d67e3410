/*
 * Activity that shows a share menu for one episode and shares it by email, Facebook or Twitter. It
 * reads the episode and series data from its launch Intent and picks a layout by locale. Email
 * opens an ACTION_SEND chooser. Facebook opens the SDK share dialog with a quote built from the
 * localized titles. Twitter goes through a TwitterLoginButton whose success callback opens a
 * TwitterShareDialog with a prepared tweet. episodeName and seriesName hold JSON objects keyed by
 * locale name, and the message builders read titles from them with the locale string as the key;
 * static fields keep the context, activity and progress dialog of the latest instance.
 */
package com.bc.avm.series.episodes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.bc.avm.R;
import com.bc.avm.facebook.FacebookConnector;
import com.bc.avm.facebook.FacebookShareDialog;
import com.bc.avm.facebook.SessionEvents;
import com.bc.avm.twitter.TwitterShareDialog;
import com.bc.avm.utils.StringUtils;
import com.bc.avm.utils.Utils;
import com.bc.tagmanager.GTMConstants;
import com.bc.tagmanager.GTMUtility;
import com.facebook.CallbackManager;
import com.facebook.share.model.ShareLinkContent;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ShareDialog extends Activity implements OnClickListener{

	private static final String TAG = "ShareDialog";

    /**
     * Static, so every instance shares it; onCreate replaces it each time, and the Twitter login
     * callback shows it just before opening the tweet dialog.
     */
    public static  ProgressDialog twitterPd;
	FacebookShareDialog fbShareDialog;
	/**
	 * Static context assigned in onCreate; the toast Runnables below read it, so their toasts use
	 * whichever ShareDialog was created last.
	 */
	static Context ctx;
	ProgressDialog mSpinner;

	
	private final Handler mFacebookHandler = new Handler();
	
	/**
	 * Created while the activity object is built on the main thread, so Runnables posted to it
	 * from sendTweet's worker thread run on the main thread, where a Toast can be shown.
	 */
	private final Handler mTwitterHandler 	= new Handler();
	/**
	 * Set to true once a Twitter login succeeds and the tweet dialog opens; this class never sets
	 * it back to false.
	 */
	public static boolean isTwitter = false ;
	TSBaseActivity playerController;
	String locale = null;
	String episodeName;
	String seriesName;
	String seriesId;
	String episodeId;
     
	String icon;
	boolean isVideo;
	/**
	 * Static and built at the end of onCreate; postMessageToFacebook dereferences it, so it needs
	 * onCreate to have run first.
	 */
	public static FacebookConnector facebookConnector;
	public static Activity activity ;
	LinearLayout dialogLayout;
        
        private SharedPreferences prefs;
	
	TwitterLoginButton twitterLoginButton;
	/**
	 * Each of these Runnables shows a long Toast from a string resource through the static ctx and
	 * is meant to be posted to a Handler on the main thread.
	 */
	final Runnable mUpdateTwitterNotificationSucess = new Runnable() {
		public void run() {
			Toast.makeText(ctx, ctx.getResources().getString(R.string.TWITTER_SUCESS_MSG), Toast.LENGTH_LONG).show();
		}
	};
	
	final Runnable mUpdateTwitterNotificationError = new Runnable() {
		public void run() {
			Toast.makeText(ctx, ctx.getResources().getString(R.string.TWITTER_FAILURE_MSG), Toast.LENGTH_LONG).show();
		}
	};
	
	final Runnable mUpdateFacebookNotificationSuccess = new Runnable() {
		public void run() {
			Toast.makeText(ctx, ctx.getResources().getString(R.string.FB_SUCESS_MESSAGE), Toast.LENGTH_LONG).show();
		}
	};
	
	final Runnable mUpdateFacebookNotificationFailed = new Runnable() {
		public void run() {
			Toast.makeText(ctx, ctx.getResources().getString(R.string.FB_FAILED_MESSAGE), Toast.LENGTH_LONG).show();
		}
	};
	
	/**
	 * Collects Facebook SDK results; onActivityResult forwards each result to it.
	 */
	CallbackManager callbackManager;
	@Override
	protected void onCreate(@Nullable Bundle icicle) {
		 super.onCreate(icicle);
		 // The Twitter SDK is set up before setContentView because the inflated layout contains
		 // the TwitterLoginButton.
		 Twitter.initialize(new TwitterConfig.Builder(this)
	                .logger(new DefaultLogger(Log.DEBUG))
	                .twitterAuthConfig(new TwitterAuthConfig(getResources().getString(R.string.Twitter_CONSUMER_KEY), getResources().getString(R.string.Twitter_CONSUMER_SECRET)))
	                .debug(true)
	                .build());
		 
		 callbackManager = CallbackManager.Factory.create();
		 mSpinner = new ProgressDialog(this);
		 ctx=this;
		 activity=this;
		 locale=locale;
		 twitterPd = new ProgressDialog(ctx);
		 episodeName=episodeName	;			
	     seriesName=seriesName;			
	     seriesId=seriesId;						
	     icon	=icon	;				
	     isVideo =isVideo ;		
             episodeId=episodeId;
	    
	     // The Intent must carry extras with these keys, because getExtras() is dereferenced
	     // directly and locale is compared below; a missing "Locale" extra throws
	     // NullPointerException at the first comparison.
	     locale=(String)getIntent().getExtras().get("Locale");
	     // Both name extras are JSON object strings keyed by locale, for example {"english":"3
	     // Title"}; they are parsed only when a message is built.
	     episodeName=(String)getIntent().getExtras().get("episodeName");
	     seriesName=(String)getIntent().getExtras().get("seriesName");
	     seriesId=	(String)getIntent().getExtras().get("seriesId");
             episodeId=	(String)getIntent().getExtras().get("episodeId");
	     icon	=(String)getIntent().getExtras().get("icon");
	     // getBoolean returns false when the key is absent, so a missing flag selects the
	     // non-video wording.
	     isVideo =getIntent().getExtras().getBoolean("isVideo");
             prefs=PreferenceManager.getDefaultSharedPreferences(ctx);
		 // requestWindowFeature must be called before setContentView, or Android throws.
		 requestWindowFeature(Window.FEATURE_NO_TITLE); 
		    
	      // Only "english", "spanish" and "japanese" (any case) select a layout; the same string
	      // is later the key into the JSON name objects.
	      if(locale.equalsIgnoreCase("english")){
	   			 setContentView(R.layout.share_options); }
		 
		  else if(locale.equalsIgnoreCase("spanish")){
		   setContentView(R.layout.share_options_sp);
		 }
		  else if(locale.equalsIgnoreCase("japanese")){
		   setContentView(R.layout.share_options_jp);
		 }
	      // Kept so the Twitter callback can hide the options while the tweet dialog is on screen.
	      dialogLayout = (LinearLayout) findViewById(R.id.dialogLayout);
	     
	      findViewById(R.id.facebookrow).setOnClickListener(this);

	      TableRow  twitterRow = (TableRow) findViewById(R.id.twitterrow1);
	      // Tapping the background outside the options closes the activity.
	      findViewById(R.id.shareDialogBackground).setOnClickListener(new OnClickListener() {			
				public void onClick(View v) {
					finish();
				}
			});
	        
	      findViewById(R.id.facebookrow).setOnClickListener(this);

	      
	      
	        // The login button has the id twitterrow, while the visible row is twitterrow1; the
	        // row's listener forwards its clicks to this button.
	        twitterLoginButton = (TwitterLoginButton) findViewById(R.id.twitterrow);
	        // the visible row forwards its clicks to the hidden Twitter login button
	        twitterRow.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					 twitterLoginButton.performClick();
				}
			});
	       
	        
	        // Runs when the login flow returns through onActivityResult.
	        twitterLoginButton.setCallback(new Callback<TwitterSession>() {
	            @Override
	            public void success(Result<TwitterSession> result) {
	            	TwitterAuthToken authToken = TwitterCore.getInstance().getSessionManager().getActiveSession().getAuthToken();
	                Log.d("TweetSuccess", "Twitter Success");
	            	// The tweet text is built before the progress dialog is shown, so a failure
	            	// while building only yields an empty message.
	            	String msg = getTweetMsg();
					GTMConstants.MailOrFBOrTwitterLaunched = true;
		  			 twitterPd.setMessage(ctx.getResources().getString(R.string.LOADING_MSG));
		  			 twitterPd.setCancelable(false);
		  			 twitterPd.setIndeterminate(false);
		  			 twitterPd.show();
		  			 isTwitter = true;
		  			 // The activity stays open with its options hidden, so the tweet dialog shows
		  			 // on top of it and can refer back through ShareDialog.this.
		  			 dialogLayout.setVisibility(View.GONE);
		  			 TwitterShareDialog obj= new TwitterShareDialog(ctx,ShareDialog.this,null,episodeName,msg);
		  			 obj.show();
						
		  			 	// This share event records episodeId, while the email and Facebook rows
		  			 	// record the localized episode name.
		  			 	GTMUtility.addShareEvent(ctx, "Twitter", episodeId);
	            }

	            @Override
	            public void failure(TwitterException exception) {
	            	// A failed login shows a short toast and closes the menu.
	            	Toast.makeText(ShareDialog.this, "Failed to authenticate. Please try again.", Toast.LENGTH_SHORT).show();
					finish();
	            }
	        });
	        
	        
	       findViewById(R.id.emailrow).setOnClickListener(this);
	       findViewById(R.id.cancelrow).setOnClickListener(this);
	          facebookConnector = new FacebookConnector("YOUR_FACEBOOK_APP_ID",activity,ctx, new String[] {"publish_actions"});
	            
	          }

        /**
         * Every click closes the activity first, then the email and Facebook rows set the launch
         * flag, start their share and log an event. The cancel row has no case, so it only closes.
         */
        @Override
	public void onClick(View v) {
		finish();
		
		
		int resourceID = v.getId();
		switch(resourceID){
			case R.id.emailrow:GTMConstants.MailOrFBOrTwitterLaunched = true;
				sendEmail();
				GTMUtility.addShareEvent(this, "Email",GTMUtility.getLocalizedName(ctx,episodeName));
				break;
			case R.id.facebookrow:GTMConstants.MailOrFBOrTwitterLaunched = true;
				       shareWithFacebook();
			
				
					GTMUtility.addShareEvent(this, "Facebook", GTMUtility.getLocalizedName(ctx,episodeName));
				break;
			}

	}
        
        
        private void sendEmail() {
	
		// The type message/rfc822 limits the chooser to apps that handle mail.
		Intent email = new Intent(Intent.ACTION_SEND);
		
		email.putExtra(Intent.EXTRA_SUBJECT, ctx.getResources().getString(R.string.email_subject));
		email.putExtra(Intent.EXTRA_TEXT,getEmailMsg());
		email.setType("message/rfc822");
		// Started through the static activity, which is this instance once onCreate has run.
		activity.startActivity(Intent.createChooser(email, "Share by Email"));
	
}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding to both lets the Twitter login and the Facebook share flows finish after the
		// result comes back to this activity.
		twitterLoginButton.onActivityResult(requestCode, resultCode, data);
	callbackManager.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * With a valid Facebook session the share dialog opens at once; otherwise it opens only after
	 * a later successful login.
	 */
	public void postMessageToFacebook() {
	
        if (facebookConnector.getFacebook().isSessionValid()) {
                postFacebookMessageInThread();
        } else {
                try {
                        // The listener is registered before login() so the auth event reaches it.
                        // A failed login is ignored, and no dialog opens.
                        SessionEvents.addAuthListener(new SessionEvents.AuthListener() {
                                public void onAuthSucceed() {
                                	   postFacebookMessageInThread();
                                }

                                public void onAuthFail(String error) {}
	
                        });

                        facebookConnector.login();
                } catch (Exception raj) {
                	raj.printStackTrace();
                }
        }
	
}
        
		/**
		 * Builds the quote for the Facebook share dialog. Two fixed series ids get fixed resource
		 * texts without any JSON parsing; every other series needs both name extras to parse and
		 * contain the locale key.
		 */
		private String getFacebookMsg(){
        	JSONObject rec= null;
			String facebookMsg = "";
        	String episodeTitle = "";
        	if(seriesId.equalsIgnoreCase("EP10001")){
				
   				 facebookMsg  = ctx.getResources().getString(R.string.FB_FREE_MSG);
			}else if(seriesId.equalsIgnoreCase("EP10002")){
				
   				 facebookMsg  = ctx.getResources().getString(R.string.FB_FREE_MSG2);
			}
			else{
			try {
				rec= new JSONObject(episodeName);
				
				  // JSONObject.getString throws when the locale key is missing, which ends in the
				  // catch below with an empty message.
				  episodeTitle = rec.getString(locale);
				  
				  
		        
				  // Tokens come from StringUtils.getTokens with a space separator; the Japanese
				  // wording uses the second token, so a one-token title throws and yields an empty
				  // message.
				  String[] srTitleArray = StringUtils.getTokens(episodeTitle, " ", false);
				  rec= new JSONObject(seriesName);
				  
			        String seriesTitle = rec.getString(locale);
			        // For Japanese, both isVideo branches build the same text.
			        if(locale.equalsIgnoreCase("japanese")){
			        	 if(isVideo){
				        	 facebookMsg  = ctx.getResources().getString(R.string.FB_MSG1)
				        	                   +" "+seriesTitle+  ctx.getResources().getString(R.string.FB_MSG4)
				        	                    +" " +srTitleArray[1]+ " "+ctx.getResources().getString(R.string.FB_MSG5);
				        	                   
				        			   }else{
				        				   facebookMsg  = ctx.getResources().getString(R.string.FB_MSG1)
				        				      	                   +" "+seriesTitle+  ctx.getResources().getString(R.string.FB_MSG4)
				        				      	                    +" " +srTitleArray[1]+ " "+ctx.getResources().getString(R.string.FB_MSG5);
				        			   }
			        	                   
			        }else{
			        // Video episodes use FB_MSG2 and FB_MSG5, others use FB_MSG3 and FB_MSG6;
			        // double quotes are stripped from the episode title.
			        if(isVideo){
			   				 facebookMsg  = ctx.getResources().getString(R.string.FB_MSG1)+
			              ctx.getResources().getString(R.string.FB_MSG2) +" "+
			              episodeTitle.replace("\"", "")+" "+
			              ctx.getResources().getString(R.string.FB_MSG4) +" "+
			              seriesTitle+" "+
			              ctx.getResources().getString(R.string.FB_MSG5);
			    
			   		}
			
			   		else{
			   				 facebookMsg  = ctx.getResources().getString(R.string.FB_MSG1)+
			              ctx.getResources().getString(R.string.FB_MSG3) +" "+
			              episodeTitle.replace("\"", "")+" "+
			              ctx.getResources().getString(R.string.FB_MSG4) +" "+
			              
			              seriesTitle+" "+
			              ctx.getResources().getString(R.string.FB_MSG6);
			    
			   		}
			        }


			} 
			catch (Exception e) {
				// facebookMsg is assigned only as the last step of each branch, so any failure
				// returns the empty string it started with.
				e.printStackTrace();
			}
		}	  
		return facebookMsg;
        	
        }
        
        /**
         * Email text that names the episode by title or number, depending on how the title starts,
         * and ends with a fixed short link.
         */
        private String getEmailMsg1(){
        	JSONObject rec= null;
			String facebookMsg = "";
        	String episodeTitle = "";
        	// The same two fixed series ids get fixed free-episode email texts.
        	if(seriesId.equalsIgnoreCase("EP10001")){
				
   				 facebookMsg  = ctx.getResources().getString(R.string.EMAIL_FREE_MSG) +" http://bit.ly/QhBNUL";
			}else if(seriesId.equalsIgnoreCase("EP10002")){
				
   				 facebookMsg  = ctx.getResources().getString(R.string.EMAIL_FREE_MSG2) +" http://bit.ly/QhBNUL";
			}
			else{
			try {
				rec= new JSONObject(episodeName);
				
				  episodeTitle = rec.getString(locale);
				  
				  // Becomes true when the title does not start with a digit; the English wording
				  // then adds FB_MSG2.
				  Boolean isEngish = false;
				  
				  // a title starting with a digit carries its episode number in front
				  try
	                {
					  Log.i("EpisodeTitle", episodeTitle);
	                    // Parsing the first character alone works as a digit test: only 0–9 parse,
	                    // so anything else goes to the NumberFormatException branch. An empty
	                    // title throws StringIndexOutOfBoundsException instead, which the outer
	                    // catch turns into an empty message.
	                    Integer i = Integer.parseInt(String.valueOf(episodeTitle.charAt(0)));
	                    episodeTitle = rec.getString(locale);
	                   
	                    // Digits and dots are removed, so "12. Lost Keys" becomes "Lost Keys",
	                    // which is then wrapped in quotes.
	                    episodeTitle = episodeTitle.replaceAll("[0-9]", "").replace(".", "").replace("\u043f\u0457\u0405", "").replace("\u043f\u0457\u0405", "").trim();
	                    episodeTitle = "\""+episodeTitle+"\"";
	                    // For Spanish and Japanese, the quoted title is replaced by the digit runs
	                    // of the original title joined together, so "12. Lost Keys" gives "12".
	                    if(locale.equalsIgnoreCase("spanish") || locale.equalsIgnoreCase("japanese") ){
	                    	   StringBuffer sb = new StringBuffer();
	                	       Matcher m = Pattern.compile("[0-9]+").matcher(rec.getString(locale));
	                	       while (m.find()) {
	                	           sb.append(m.group());
	                	       }   
	                    	episodeTitle = sb.toString();
	                    }
	                    
	                }
	                catch(NumberFormatException nfe)
	                {
	                	// A title that does not start with a digit keeps only its digits joined
	                	// together: "Episode 5" gives "5" and "Part 1 of 2" gives "12".
	                	isEngish = true;
	                	   StringBuffer sb = new StringBuffer();
	            	       Matcher m = Pattern.compile("[0-9]+").matcher(episodeTitle);
	            	       while (m.find()) {
	            	           sb.append(m.group());
	            	       }   
	            	       episodeTitle = sb.toString();
	                }
		        
				  String[] srTitleArray = StringUtils.getTokens(episodeTitle, " ", false);
				  rec= new JSONObject(seriesName);
				  
			        // Quotes are stripped here and added back around the series title in each
			        // message, so a title that already has quotes is not quoted twice.
			        String seriesTitle = rec.getString(locale).replace("\"", "").trim();
			        if(locale.equalsIgnoreCase("japanese")){
			        	 if(isVideo){
				        	 facebookMsg  = ctx.getResources().getString(R.string.FB_MSG1)
				        	                   +" "+"\""+seriesTitle+"\""+" "+  ctx.getResources().getString(R.string.FB_MSG4)
				        	                    +" " +episodeTitle+ " "+ctx.getResources().getString(R.string.FB_MSG5)+" http://bit.ly/QhBNUL";
				        	                   
				        			   }else{
				        				   facebookMsg  = ctx.getResources().getString(R.string.FB_MSG1)
				        				      	                   +" "+"\""+seriesTitle+"\""+" "+  ctx.getResources().getString(R.string.FB_MSG4)
				        				      	                    +" " +episodeTitle+ " "+ctx.getResources().getString(R.string.FB_MSG5)+" http://bit.ly/QhBNUL";
				        			   }
			        	                   
			        }else if(locale.equalsIgnoreCase("english")){
			        	
			        	// English titles without a leading digit put FB_MSG2 before the episode
			        	// number; titles with one use the quoted title directly after FB_MSG1.
			        	if(isEngish) {
			        		if(isVideo){
				        		facebookMsg  = ctx.getResources().getString(R.string.FB_MSG1)+
				        				" "+ ctx.getResources().getString(R.string.FB_MSG2) +" "+
				        				episodeTitle+" "+
				        				ctx.getResources().getString(R.string.FB_MSG4)
				        				 + " " +
				        				"\""+seriesTitle+"\""+" "+ctx.getResources().getString(R.string.FB_MSG5)+" http://bit.ly/QhBNUL";
				         
				   		}
				   		else{
				   				 facebookMsg  = ctx.getResources().getString(R.string.FB_MSG1)+
				   						" "+ ctx.getResources().getString(R.string.FB_MSG2) +" "+
				   						episodeTitle+" "+  
				   		              ctx.getResources().getString(R.string.FB_MSG4) + " "  +
				   		              
				   		              "\""+seriesTitle+"\""+" "+
				   		              ctx.getResources().getString(R.string.FB_MSG6)+" http://bit.ly/QhBNUL";
				    
				     }
				        		
			        	}
			        	else{
					        	
					        	if(isVideo){
					   				 facebookMsg  = ctx.getResources().getString(R.string.FB_MSG1)+" "+
					   						episodeTitle+" "+ 
					              ctx.getResources().getString(R.string.FB_MSG4) + " " +
					              "\""+seriesTitle+"\""+" "+ctx.getResources().getString(R.string.FB_MSG5)+" http://bit.ly/QhBNUL";
					    
					   		}
					   		else{
					   				 facebookMsg  = ctx.getResources().getString(R.string.FB_MSG1)+" "+
					   						episodeTitle+" "+ 
					              ctx.getResources().getString(R.string.FB_MSG4) + " "+ 
					              
					              "\""+seriesTitle+"\""+" "+
					              ctx.getResources().getString(R.string.FB_MSG6)+" http://bit.ly/QhBNUL";
					    
					   		}
			        	
			       }
			        }
			        else{
			        	// Other locales (Spanish here) choose FB_MSG2 or FB_MSG3 by isVideo and
			        	// join them to FB_MSG1 without a space.
			        	if(isVideo){
			   				 facebookMsg  = ctx.getResources().getString(R.string.FB_MSG1)+
			              ctx.getResources().getString(R.string.FB_MSG2) +" "+
			              episodeTitle+" "+
			              ctx.getResources().getString(R.string.FB_MSG4)
			       		   + " " +
			       		"\""+seriesTitle+"\""+" "+ctx.getResources().getString(R.string.FB_MSG5)+" http://bit.ly/QhBNUL";
			    
			   		}
			   		else{
			   				 facebookMsg  = ctx.getResources().getString(R.string.FB_MSG1)+
			              ctx.getResources().getString(R.string.FB_MSG3) +" "+ 
			              episodeTitle+" "+
			              ctx.getResources().getString(R.string.FB_MSG4) + " " +
			              
			              "\""+seriesTitle+"\""+" "+
			              ctx.getResources().getString(R.string.FB_MSG6)+" http://bit.ly/QhBNUL";
			    
			   		}


			        }

			} 
			catch (Exception e) {
				e.printStackTrace();
			}
		}	  
		return facebookMsg;
        	
        
}
        
        /**
         * Builds the email body from the series title alone. The episode JSON is still parsed
         * inside the same try, so a bad episodeName or a missing locale key also gives an empty
         * body.
         */
        private String getEmailMsg(){
        	JSONObject rec= null;
			String facebookMsg = "";
        	String episodeTitle = "";
			try {
				rec= new JSONObject(episodeName);
				
				  episodeTitle = rec.getString(locale);
				  
				  Boolean isEngish = false;
				  
				  rec= new JSONObject(seriesName);
				  
			        String seriesTitle = rec.getString(locale).replace("\"", "").trim();
			        
			        facebookMsg = ctx.getResources().getString(R.string.FB_MSG)+seriesTitle+"\""+"  - "+"http://bit.ly/QhBNUL";
				    // Final form: FB_MSG text, a space, the quoted series title, two spaces, a
				    // dash and a fixed short link.
				    facebookMsg = ctx.getResources().getString(R.string.FB_MSG)+" \""+seriesTitle+
				    		  "\""+"  - "+"http://bit.ly/QhBNUL";

			} 
			catch (Exception e) {
				e.printStackTrace();
			}
		return facebookMsg;
        	
        
}
        
        /**
         * Only the first call creates and shows a FacebookShareDialog; later calls see the field
         * set and do nothing.
         */
        private void postFacebookMessageInThread(){
        	
        	if(fbShareDialog == null){
            	fbShareDialog =  new FacebookShareDialog(ctx, isVideo, seriesName, episodeName, icon,seriesId, locale);
            	fbShareDialog.show();
            }
        }
	
	/**
	 * Runs on a new thread and reports through mTwitterHandler, so the toast appears on the main
	 * thread.
	 */
	public void sendTweet() {
		Thread t = new Thread() {
			public void run() {
				try {
	
					mSpinner.dismiss();
					mTwitterHandler.post(mUpdateTwitterNotificationSucess);
				} catch (Exception ex) {
					ex.printStackTrace();
					String errorMessage = ex.getLocalizedMessage();
					System.out.println("==== error msg is ==== " + errorMessage.toString());
	
					mSpinner.dismiss();
					mTwitterHandler.post(mUpdateTwitterNotificationError);
				}
			}
		};
		t.start();
	}
	/**
	 * Builds a tweet with the episode number and series title; the two fixed series ids get fixed
	 * free texts.
	 */
	@SuppressWarnings("deprecation")
	private String getTweetMsg1(){
    	JSONObject rec= null;
		String tweetMsg = "";
    	String episodeTitle = "";
		if(seriesId.equalsIgnoreCase("EP10001")){
			
				 tweetMsg  = ctx.getResources().getString(R.string.TWITTER_FREE_MSG1)+" http://bit.ly/1sprmwF";
			}else if(seriesId.equalsIgnoreCase("EP10002")){
				
				 tweetMsg  = ctx.getResources().getString(R.string.TWITTER_FREE_MSG2)+" http://bit.ly/1sprmwF";
			}
			else{
		try {
			rec= new JSONObject(episodeName);
			 StringBuffer sb = new StringBuffer();
        
			  
			  episodeTitle = rec.getString(locale);
			  String episodeNum = "";
			 
			  try
              {
                  // A title that starts with a digit takes its first space token without dots as
                  // the number, so "7. Title" gives "7".
                  Integer i = Integer.parseInt(String.valueOf(episodeTitle.charAt(0)));
                  
                  String[] episodeNumArrray= StringUtils.getTokens(episodeTitle, " ", false);
                  
                  episodeNum = episodeNumArrray[0].replace(".", "").toString();
              }
              catch(NumberFormatException nfe)
              {
                  // Otherwise every digit run is joined, so "Part 1 of 2" gives "12"; a title with
                  // no digits gives an empty number.
                  Matcher m = Pattern.compile("[0-9]+").matcher(episodeTitle);
      	          while (m.find()) {
      	           sb.append(m.group());
      	           }   
      	           episodeNum = sb.toString();
              }

			  rec= new JSONObject(seriesName);
			  
		        String seriesTitle = rec.getString(locale).replace("\"", "").replace("\u043f\u0457\u0405", "").trim();
			        // Japanese puts the quoted series title before the number; other locales put
			        // the number first and the quoted title after TWITTER_MSG2.
			        if(locale.equalsIgnoreCase("japanese")){
				        
		        	 tweetMsg  = ctx.getResources().getString(R.string.TWITTER_MSG1) +
		        	               " " +"\""+seriesTitle+"\""+" "+
		        			       ctx.getResources()
		        	                  .getString(
		        					  R.string.TWITTER_MSG2) + " " +
		        					  episodeNum+" "+  
		        	  		          
		        	  		       ctx.getResources()
		        	  		          .getString(
		        	  					  R.string.TWITTER_MSG3)+ " "
		        			      +"http://bit.ly/1sprmwF";
			        	                   
			        }else{
			        tweetMsg = ctx.getResources().
			      		    getString(
			      		    	    R.string.TWITTER_MSG1
			      		    		) + " " + 
			      		    		episodeNum+" "+
			        		  ctx.getResources()
			        		
			        		  .getString(
			      			  R.string.TWITTER_MSG2) +
			        		  " \""+seriesTitle+"\" " +
			        		  
			          		ctx.getResources()
			          		  .getString(
			        		  R.string.TWITTER_MSG3)+ " " +
			          		  "http://bit.ly/1sprmwF";
		   		}

		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}	  
	    // The tweet is cut to 140 characters before the link, so the link at the end stays whole.
	    if(tweetMsg.length()>140)
		  tweetMsg = tweetMsg.substring(0, 118) + " http://bit.ly/1sprmwF";
	return tweetMsg;
    	
    }
    /**
     * Builds the tweet used by the Twitter login callback from the series title only. episodeName
     * must still parse as JSON, or the result is empty.
     */
    @SuppressWarnings("deprecation")
	private String getTweetMsg(){
    	JSONObject rec= null;
		String tweetMsg = "";
	
		try {
			rec= new JSONObject(episodeName);
			 StringBuffer sb = new StringBuffer();
			  
			  rec= new JSONObject(seriesName);
			  
		 String seriesTitle = rec.getString(locale).replace("\"", "").replace("\u043f\u0457\u0405", "").trim();
			        // The Japanese and other branches differ only in the spaces around the dash.
			        if(locale.equalsIgnoreCase("japanese")){
				        
		        	 tweetMsg  = ctx.getResources().getString(R.string.FB_MSG) +
		        	               " \"" +seriesTitle+"\"  - "+  		          
		        			       "http://bit.ly/1sprmwF";
		        	 
			        }else{
	        tweetMsg = ctx.getResources().
	      		    getString(
	      		    	    R.string.FB_MSG
	      		    		) + 
	      		    		" \""+seriesTitle+"\"  -  " + 
	      		    	"http://bit.ly/1sprmwF";
		        }

		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	
	    // A message over 140 characters keeps its first 118 and gets a space and the 21-character
	    // link, giving exactly 140.
	    if(tweetMsg.length()>140)
		  tweetMsg = tweetMsg.substring(0, 118) + " http://bit.ly/1sprmwF";
	return tweetMsg;
    	
    	
}
    
	/**
	 * Opens the Facebook SDK share dialog for a fixed link, with the localized quote from
	 * getFacebookMsg.
	 */
	public void shareWithFacebook() {
			try{
			
			
			com.facebook.share.widget.ShareDialog fbdialog = new com.facebook.share.widget.ShareDialog(this);
			
			 // The share runs only when Utils reports a connected Wi-Fi or mobile-data network;
			 // with neither, a failure toast is shown.
			 if(!(Utils.checkWifiState(this)!=null && Utils.checkWifiState(this).isConnected()) && !(Utils.checkMobileDataState(this) !=null &&  Utils.checkMobileDataState(this).isConnected())){
					 Toast.makeText(activity, activity.getResources().getString(R.string.FB_FAILED_MESSAGE), Toast.LENGTH_LONG).show();
			  }else{
			
		    // When the SDK reports that it cannot show link content, nothing happens and no
		    // message appears.
		    if (com.facebook.share.widget.ShareDialog.canShow(ShareLinkContent.class)) {
		        ShareLinkContent linkContent = new ShareLinkContent.Builder()
		                .setContentUrl(Uri.parse("http://bit.ly/1iuzODr"))
		                .setQuote(getFacebookMsg())
		                .build();
		        fbdialog.show(linkContent);
		    }
			  }
			 }
			 catch(Exception e){
				 // Any exception is only logged at debug level, so a failed share gives no
				 // feedback on screen.
				 Log.d("e", "exceptio=============="+e.getMessage());

			 }
	    }
}
