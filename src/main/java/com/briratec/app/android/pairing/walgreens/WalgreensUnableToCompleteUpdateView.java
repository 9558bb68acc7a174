/*
 * Shown when searching for or installing updates fails, passing the tracker name and the error
 * message to UnableToCompleteUpdateView.
 */
package com.briratec.app.android.pairing.walgreens;

import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.PairingView;
import com.briratec.app.android.pairing.UnableToCompleteUpdateView;

/**
 * If a failure occurs while searching for or installing updates, this view
 * will appear
 */
public class WalgreensUnableToCompleteUpdateView extends UnableToCompleteUpdateView {
    public WalgreensUnableToCompleteUpdateView(Context context, OnPairingAction listener, String errorMessage) {
        super(context, listener, R.string.premium_tracker, errorMessage);
    }

    @Override
    public PairingView getBackView() {
        // Back and next both build a fresh update-check view, so either choice runs the check
        // again from the start.
        return new WalgreensCheckUpdatesView(getContext(), getListener());
    }

    @Override
    public PairingView getNextView() {
        return new WalgreensCheckUpdatesView(getContext(), getListener());
    }
}
