/*
 * Shows one image in a title-less light panel dialog, using the drawable id passed to the
 * constructor as the image background. Tapping the image dismisses the dialog, and touching
 * outside cancels it.
 */
package com.bc.avm.questions.activities;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.bc.avm.R;

public class InstructionImageHolder extends Dialog implements View.OnClickListener {
    Context ctx;
    public InstructionImageHolder(Context context, int id) {
    super(context, android.R.style.Theme_Light_Panel);
    ctx = context;
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.instruction_image_layout);
    setCanceledOnTouchOutside(true);
    
    ImageView iv = (ImageView)findViewById(R.id.instruction_image);
    iv.setBackgroundResource(id);
    // The dialog opens and closes with the result-dialog animation style.
    getWindow().getAttributes().windowAnimations = R.style.Animations_ResultDialog;
    iv.setOnClickListener(this);
}


    @Override
    public void onClick(View v) {
        dismiss();
    }
}
