/*
 * Text field that calls VideoTSActivity.bottomFooterVisible whenever a back-key event reaches it
 * before the input method, then lets the normal pre-IME handling run. This happens for both the
 * key-down and the key-up event.
 */
package com.bc.avm.twitter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.bc.avm.series.episodes.VideoTSActivity;

public class EditBox extends EditText {
	
	public EditBox(Context context) {
		super(context);
	}
	
	public EditBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
			VideoTSActivity.bottomFooterVisible();
		}
		return super.dispatchKeyEventPreIme(event);
	}

}
