/*
 * Information dialog whose title and message views appear only when given content, with ready-made
 * close buttons for plain, warning and optional layouts. Callers create it, set the title and
 * message from a string resource, a format string or raw text, and then show it. The static
 * helpers package the common warning and error cases. Button choices come from the base class,
 * where a null listener hides a button.
 */
package com.briratec.app.android.dialogs;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.briratec.app.android.R;
import com.briratec.app.android.BriratecApplication;
import com.briratec.app.android.customviews.TypefaceTextView;

public class BriratecInfoDialog extends BriratecAbstractDialog {

    protected BriratecInfoDialog(Context context, int contentViewId) {
        super(context, contentViewId);
    }

    public BriratecInfoDialog(Context context) {
        super(context, R.layout.briratec_info_dialog_layout);
        // The default layout starts with a single positive button that just closes the dialog.
        setPositiveButton(getDefaultButtonListener(this));
    }

    public void setWarningMode() {

        // Switches to a close-only negative button, hiding the positive one by passing null.
        setPositiveButton(null);
        setNegativeButton(getDefaultButtonListener(this));
    }

    /**
     * Keeps the current positive button and adds a closing negative button beside it.
     */
    public void setOptionalMode() {
        setNegativeButton(getDefaultButtonListener(this));
    }

    /**
     * Overrides Dialog.setTitle because the window has no title bar; the text goes into the
     * layout's title view instead.
     */
    @Override
    public void setTitle(int title) {
        TextView textView = (TextView) findViewById(R.id.title);
        setText(textView, title);
    }

    /**
     * The resource is used as a String.format pattern filled with args.
     */
    public void setTitle(int title, Object... args) {
        setTitle(String.format(getContext().getString(title), args));
    }

    private void setTitle(String title) {
        TextView textView = (TextView) findViewById(R.id.title);
        setText(textView, title);
    }

    public void setMessage(int message) {
        TextView textView = (TextView) findViewById(R.id.message);
        setText(textView, message);
    }

    public void setMessage(int message, Object... args) {
        setMessage(String.format(getContext().getString(message), args));
    }

    private void setMessage(String message) {
        TextView textView = (TextView) findViewById(R.id.message);
        setText(textView, message);
    }

    /**
     * Public way to show literal text instead of a string resource.
     */
    public void setUntranslateableMessage(String message) {
        setMessage(message);
    }

    public void setMessageIcon(int iconResourceId) {
        if (iconResourceId > 0) {
            TextView message = ((TextView) findViewById(R.id.message));
            message.setGravity(Gravity.START);
            // Each call adds 5 more pixels of left padding, so repeated calls keep shifting the
            // text.
            message.setCompoundDrawablesWithIntrinsicBounds(iconResourceId, 0, 0, 0);
            message.setPadding(message.getPaddingLeft() + 5, message.getPaddingTop(),
                    message.getPaddingRight(), message.getPaddingBottom());
        }
    }

    /**
     * Use to set multiple messages
     */
    public void addMessage(int message) {
        addMessage(getContext().getResources().getString(message));
    }

    /**
     * Existing text gets the new message appended through the newline_append format, and that path
     * leaves visibility unchanged; the empty path reveals the view.
     */
    public void addMessage(String message) {
        TextView textView = ((TextView) findViewById(R.id.message));
        if (textView.getText().length() > 0) {
            textView.setText(getContext().getString(R.string.newline_append, textView.getText(), message));
        } else {
            setText(textView, message);
        }
    }

    /**
     * Sets the text of the view.  Only reveals the view if the input contains text.
     *
     * @param input    Text to reveal
     */
    private void setText(TextView textView, int input) {
        // Resource id 0 hides the view and leaves its previous text in place.
        if (input > 0) {
            textView.setText(input);
        }
        textView.setVisibility((input > 0 ? View.VISIBLE : View.GONE));
    }

    /**
     * An empty string hides the view, and any other string shows it.
     */
    protected void setText(TextView textView, String input) {
        textView.setText(input);
        textView.setVisibility(input.length() > 0 ? View.VISIBLE : View.GONE);
    }

    public void setTitleToLighterWeight() {
        // The cast requires the layout's title view to be a TypefaceTextView.
        TypefaceTextView title = (TypefaceTextView) findViewById(R.id.title);
        title.setTypefaceFromName(TypefaceTextView.Font.OPEN_SANS.getName());
    }

    public static void showNumberFormatExceptionErrorDialog(Context context) {
        BriratecInfoDialog warning = new BriratecInfoDialog(context);
        warning.setWarningMode();
        warning.setMessage(R.string.number_format_exception);
        warning.show();
    }

    public static void showErrorDialog(Context context, int errorTitle, String errorMessage, boolean debugOnly) {

        if (!BriratecApplication.isDebugMode() && debugOnly) {
            // Debug-only errors are not shown outside debug mode
            return;
        }

        BriratecInfoDialog errorDialog = new BriratecInfoDialog(context);
        errorDialog.setWarningMode();
        errorDialog.setTitle(errorTitle);
        // An empty errorMessage leaves the message view hidden.
        errorDialog.setUntranslateableMessage(errorMessage);
        errorDialog.show();
    }
}
