/*
 * Dialog without a title bar that shows the twitter_layout view and adds no behavior of its own.
 */
package com.bc.avm.twitter;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.bc.avm.R;

/**
 * 
 * This dialog is for adding  text only.
 *
 */
public class SendTweet extends Dialog
{

	public SendTweet(Context context) 
	{
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.twitter_layout);
	}
}
