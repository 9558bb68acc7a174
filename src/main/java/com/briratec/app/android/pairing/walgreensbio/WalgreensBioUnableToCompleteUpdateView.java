/*
 * Screen shown when an update check or an update fails, carrying the failure message. Back and
 * next both return to the check-updates view, so either button runs the check again.
 */
package com.briratec.app.android.pairing.walgreensbio;

import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.PairingView;
import com.briratec.app.android.pairing.UnableToCompleteUpdateView;

public class WalgreensBioUnableToCompleteUpdateView extends UnableToCompleteUpdateView {

    public WalgreensBioUnableToCompleteUpdateView(Context context, OnPairingAction listener, String message) {
        super(context, listener, R.string.advanced_tracker, message);
    }

    @Override
    public PairingView getBackView() {
        return new WalgreensBioCheckUpdatesView(getContext(), getListener());
    }

    @Override
    public PairingView getNextView() {
        return new WalgreensBioCheckUpdatesView(getContext(), getListener());
    }
}
