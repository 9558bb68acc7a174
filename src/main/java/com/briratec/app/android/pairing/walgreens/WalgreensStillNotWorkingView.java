/*
 * Troubleshooting view reached after a failed connection, receiving the step index from its caller
 * and passing it to StillNotWorkingView. It reports the premium tracker string as the device
 * model, and going back leads to the charge-in-cradle view.
 */
package com.briratec.app.android.pairing.walgreens;

import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.PairingView;
import com.briratec.app.android.pairing.StillNotWorkingView;

/**
 * In case of a failure during the WalgreensConnectingView, this view will appear
 */
public class WalgreensStillNotWorkingView extends StillNotWorkingView {
    public WalgreensStillNotWorkingView(Context context, OnPairingAction listener, int currentStep) {
        super(context, listener, currentStep);
    }

    @Override
    public String getDeviceModel() {
        return getContext().getString(R.string.premium_tracker);
    }

    @Override
    public PairingView getBackView() {
        return new WalgreensChargeInCradleView(getContext(), getListener());
    }
}
