/*
 * Alert-style dialog on the alert message layout whose button setters also replace each button's
 * caption with a string resource.
 */
package com.briratec.app.android.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.briratec.app.android.R;

public class BriratecAlertDialog extends BriratecInfoDialog {

    public BriratecAlertDialog(Context context) {
        this(context, R.layout.briratec_alert_message_dialog_layout);
    }

    private BriratecAlertDialog(Context context, int contentView) {
        super(context, contentView);
    }

    /**
     * The listener is set first, which also decides visibility; a null listener hides the button,
     * but the caption is still replaced.
     */
    public void setPositiveButtonAndText(int positiveButtonTitleResId, View.OnClickListener positiveClickListener) {
        super.setPositiveButton(positiveClickListener);
        TextView text = (TextView) findViewById(R.id.positive_button);
        text.setText(positiveButtonTitleResId);
    }

    public void setNegativeButtonAndText(int negativeButtonTitleResId, View.OnClickListener negativeClickListener) {
        super.setNegativeButton(negativeClickListener);
        TextView text = (TextView) findViewById(R.id.negative_button);
        text.setText(negativeButtonTitleResId);
    }
}
