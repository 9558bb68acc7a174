/*
 * Shows the troubleshooting step for the given step number. Back returns to the charge-in-cradle
 * view, next is left to the base class, and the device model is read from a string resource on
 * each call.
 */
package com.briratec.app.android.pairing.fusionlite;

import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.PairingView;
import com.briratec.app.android.pairing.StillNotWorkingView;

public class FusionLiteStillNotWorkingView extends StillNotWorkingView {
    public FusionLiteStillNotWorkingView(Context context, OnPairingAction listener, int currentStep) {
        super(context, listener, currentStep);
    }

    @Override public PairingView getBackView() { return new FusionLiteChargeInCradleView(getContext(), getListener()); }
    @Override public String getDeviceModel() { return getContext().getString(R.string.sh03p); }
}
