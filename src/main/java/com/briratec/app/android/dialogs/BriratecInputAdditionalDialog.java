/*
 * Input dialog variant with a frame for caller-supplied content; each setAdditionalContent call
 * adds another child to the frame and makes the frame visible.
 */
package com.briratec.app.android.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.briratec.app.android.R;

public class BriratecInputAdditionalDialog extends BriratecInputDialog {

    public BriratecInputAdditionalDialog(Context context) {
        super(context, R.layout.briratec_input_additional_dialog_layout);
    }

    public void setAdditionalContent(View additionalContent) {

        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frame_layout);
        frameLayout.addView(additionalContent);
        frameLayout.setVisibility(View.VISIBLE);
    }
}
