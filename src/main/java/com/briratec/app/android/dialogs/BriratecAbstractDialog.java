/*
 * Base for the app's custom dialogs: it builds a title-less window from a given layout and manages
 * an optional positive and negative button with a divider between them. Each button setter
 * recomputes the divider, and show and dismiss log the window errors Android raises instead of
 * throwing them.
 */
package com.briratec.app.android.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.briratec.app.android.R;

public abstract class BriratecAbstractDialog extends Dialog {

    private static final String TAG = "BriratecDialog";

    public BriratecAbstractDialog(Context context, int contentViewId) {
        super(context);
        // Must come before setContentView, because Android refuses window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentViewId);
    }

    public void setPositiveButton(View.OnClickListener positiveButtonListener) {
        setButton(findViewById(R.id.positive_button), positiveButtonListener);
    }

    public void setNegativeButton(View.OnClickListener negativeButtonListener) {
        setButton(findViewById(R.id.negative_button), negativeButtonListener);
    }

    /**
     * A null listener hides the button with GONE, so subclasses pass null to remove a button.
     */
    private void setButton(View button, View.OnClickListener clickListener) {
        if (clickListener != null) {
            button.setOnClickListener(clickListener);
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }
        setDivider();
    }

    /**
     * The divider copies the buttons' visibility only when they match: both VISIBLE shows it, both
     * GONE hides it, and one of each hides it.
     */
    private void setDivider() {
        int vis = findViewById(R.id.positive_button).getVisibility();
        if (vis == findViewById(R.id.negative_button).getVisibility()) {
            findViewById(R.id.button_divider).setVisibility(vis);
        } else {
            findViewById(R.id.button_divider).setVisibility(View.GONE);
        }
    }

    protected static View.OnClickListener getDefaultButtonListener(final Dialog dialog) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        };
    }

    @Override
    public void show() {
        // BadTokenException is thrown when the owning window's token is no longer valid, for
        // example after its activity has finished; it is logged instead of crashing the app.
        try {
            super.show();
        } catch (WindowManager.BadTokenException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void dismiss() {
        // IllegalArgumentException arises when the window is no longer attached to the window
        // manager; it is logged instead of crashing the app.
        try {
            super.dismiss();
        } catch (IllegalArgumentException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }
}
