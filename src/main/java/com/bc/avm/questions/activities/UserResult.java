/*
 * Shows a caller-chosen drawable as the background of one image in a light panel dialog, and
 * closes it after about one second, or sooner on a touch, a click or the back key.
 */
package com.bc.avm.questions.activities;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bc.avm.R;

public class UserResult extends Dialog implements
        android.view.View.OnClickListener {

    /**
     * The tag is taken from ResultActivity, so this dialog logs under that name.
     */
    private final static String TAG = ResultActivity.class.getSimpleName();

    int id = 0;
    Context ctx;
    LinearLayout layout;
    /**
     * Bound to the constructing thread's looper. Any message dismisses the dialog, and returning
     * false lets Handler's own handleMessage run as well.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            UserResult.this.dismiss();
            return false;
        }
    });

    public UserResult(Context context, int resourceID) {
        super(context, android.R.style.Theme_Light_Panel);
        this.ctx = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_result);
        setCanceledOnTouchOutside(true);

        ImageView view = (ImageView) findViewById(R.id.user_result_image);
        view.setBackgroundResource(resourceID);

        // Dismiss automatically after one second
        handler.sendEmptyMessageDelayed(1, 1000L);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        UserResult.this.dismiss();
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        UserResult.this.dismiss();
    }

    @Override
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed()");
        UserResult.this.dismiss();
    }
}
