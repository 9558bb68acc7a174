/*
 * Shows an app alert message in a dialog and deletes that message once the dialog is dismissed.
 * The message-based constructor fills in the title, the raw text and an OK button. When the
 * message's URL is non-empty, it also adds a second button that opens the URL. Both buttons close
 * the dialog through the overridden dismiss, so the stored message is removed whichever way the
 * dialog closes.
 */
package com.briratec.app.android.dialogs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.briratec.app.android.R;
import com.briratec.app.android.alertmessages.AlertMessage;
import com.briratec.app.android.alertmessages.AlertMessageUtil;

public class BriratecAlertMessageDialog extends BriratecInfoDialog {

    private final AlertMessage alertMessage;

    public BriratecAlertMessageDialog(Context context) {
        super(context, R.layout.briratec_alert_message_dialog_layout);
        super.setPositiveButton(getDefaultButtonListener(this));
        // No message is stored here, so dismiss deletes nothing.
        this.alertMessage = null;
    }

    public BriratecAlertMessageDialog(Context context, int contentViewId) {
        super(context, contentViewId);
        super.setPositiveButton(getDefaultButtonListener(this));
        this.alertMessage = null;
    }

    public BriratecAlertMessageDialog(Context context, AlertMessage alertMessage) {
        super(context, R.layout.briratec_alert_message_dialog_layout);
        this.alertMessage = alertMessage;

        setTitle(alertMessage.getTitle());
        setUntranslateableMessage(alertMessage.getText());

        setPositiveButtonText(context.getResources().getString(R.string.EVENT_MESSAGE_ACTION_OK));
        super.setPositiveButton(getDefaultButtonListener(this));

        // setOptionalMode first reveals the negative button with a plain close listener, and the
        // next call replaces that listener with the URL one.
        if (alertMessage.getUrl().length() > 0) {
            super.setOptionalMode();
            setNegativeButtonText(alertMessage.getUrlText());
            super.setNegativeButton(getDefaultUrlButtonListener(this));
        }
    }

    private void setPositiveButtonText(String positiveButtonText) {
        TextView textView = (TextView) findViewById(R.id.positive_button);
        setText(textView, positiveButtonText);
    }

    private void setNegativeButtonText(String negativeButtonText) {
        TextView textView = (TextView) findViewById(R.id.negative_button);
        setText(textView, negativeButtonText);
    }

    private static View.OnClickListener getDefaultUrlButtonListener(final BriratecAlertMessageDialog dialog) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Dismiss runs first and deletes the stored message, but this dialog still holds
                // the object, so its URL can still be read for the view intent.
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(dialog.alertMessage.getUrl()));
                dialog.getContext().startActivity(intent);
            }
        };
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Remove the shown message
        if (this.alertMessage != null) {
            AlertMessageUtil.deleteMessage(getContext(), this.alertMessage.getMessageId());
        }
    }

    /**
     * Fills the title view through the inherited setText, which hides the view when the string is
     * empty.
     */
    private void setTitle(String alertMessage) {
        TextView textView = (TextView) findViewById(R.id.title);
        setText(textView, alertMessage);
    }
}
