/*
 * Screen that reports a failed Bio update search or update, showing the error text it is given.
 * Back and next each create a new BioCheckUpdatesView, so either choice returns to the update
 * check.
 */
package com.briratec.app.android.pairing.bio;

import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.PairingView;
import com.briratec.app.android.pairing.UnableToCompleteUpdateView;

public class BioUnableToCompleteUpdateView extends UnableToCompleteUpdateView {

    public BioUnableToCompleteUpdateView(Context context, OnPairingAction action, String errorString) {
        super(context, action, R.string.bio, errorString);
    }

    @Override
    public PairingView getBackView() {
        return new BioCheckUpdatesView(getContext(), getListener());
    }

    @Override
    public PairingView getNextView() {
        return new BioCheckUpdatesView(getContext(), getListener());
    }

}
