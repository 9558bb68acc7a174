/*
 * Screen that reports a failed Fusion update search or update, showing the error text it is given.
 * Back and next each build a new FusionCheckUpdatesView, so both paths return to the update check.
 */
package com.briratec.app.android.pairing.fusion;

import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.PairingView;
import com.briratec.app.android.pairing.UnableToCompleteUpdateView;

public class FusionUnableToCompleteUpdateView extends UnableToCompleteUpdateView {

    public FusionUnableToCompleteUpdateView(Context context, OnPairingAction action, String errorString) {
        super(context, action, R.string.fusion, errorString);
    }

    @Override
    public PairingView getBackView() {
        return new FusionCheckUpdatesView(getContext(), getListener());
    }

    @Override
    public PairingView getNextView() {
        return new FusionCheckUpdatesView(getContext(), getListener());
    }

}
