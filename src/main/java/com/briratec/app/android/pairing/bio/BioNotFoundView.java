/*
 * Screen shown when the Bio is not found while scanning. It passes the entered code to the shared
 * not-found screen, goes back to the cradle step and moves on to the still-not-working screen.
 */
package com.briratec.app.android.pairing.bio;

import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.NotFoundView;
import com.briratec.app.android.pairing.PairingView;

public class BioNotFoundView extends NotFoundView {
    public BioNotFoundView(Context context, OnPairingAction action, String code) {
        super(context, action, R.string.bio, code);
    }

    @Override
    public PairingView getBackView() {
        return new BioChargeInCradleView(getContext(), getListener());
    }

    @Override
    public PairingView getNextView() {
        // The literal 1 is handed on as the previous step to StillNotWorkingView.
        return new BioStillNotWorkingView(getContext(), getListener(), 1);
    }
}
