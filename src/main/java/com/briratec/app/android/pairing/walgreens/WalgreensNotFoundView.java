/*
 * Shown when no device matching the entered code is found, passing the tracker name and the code
 * to NotFoundView. Back returns to the charge-in-cradle view.
 */
package com.briratec.app.android.pairing.walgreens;

import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.NotFoundView;
import com.briratec.app.android.pairing.PairingView;

/**
 * Shown when the device with the entered code could not be found
 */
public class WalgreensNotFoundView extends NotFoundView {
    public WalgreensNotFoundView(Context context, OnPairingAction listener, String code) {
        super(context, listener, R.string.premium_tracker, code);
    }

    @Override
    public PairingView getBackView() {
        return new WalgreensChargeInCradleView(getContext(), getListener());
    }

    @Override
    public PairingView getNextView() {
        // Always starts the still-not-working view at step 1, unlike the connecting view, which
        // passes its current step.
        return new WalgreensStillNotWorkingView(getContext(), getListener(), 1);
    }
}
