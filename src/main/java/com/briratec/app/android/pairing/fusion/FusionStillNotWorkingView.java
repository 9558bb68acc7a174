/*
 * Troubleshooting screen for Fusion pairing. It passes the stage number on to the shared screen,
 * names the device from the fusion string resource, and goes back to the charge-in-cradle step.
 */
package com.briratec.app.android.pairing.fusion;

import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.PairingView;
import com.briratec.app.android.pairing.StillNotWorkingView;

public class FusionStillNotWorkingView extends StillNotWorkingView {

    public FusionStillNotWorkingView(Context context, OnPairingAction action, int stage) {
        super(context, action, stage);
    }

    @Override
    public String getDeviceModel() {
        return getContext().getString(R.string.fusion);
    }


    @Override
    public PairingView getBackView() {
        return new FusionChargeInCradleView(getContext(), getListener());
    }
}
