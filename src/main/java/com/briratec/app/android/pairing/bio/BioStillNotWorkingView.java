/*
 * Troubleshooting screen for Bio pairing. It forwards the previous step number to the shared
 * screen, names the device from the bio string resource, and sends the user back to the
 * charge-in-cradle step.
 */
package com.briratec.app.android.pairing.bio;

import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.PairingView;
import com.briratec.app.android.pairing.StillNotWorkingView;

public class BioStillNotWorkingView extends StillNotWorkingView {

    public BioStillNotWorkingView(Context context, OnPairingAction action, int previousStep) {
        super(context, action, previousStep);
    }

    @Override
    public String getDeviceModel() {
        return getContext().getString(R.string.bio);
    }

    @Override
    public PairingView getBackView() {
        return new BioChargeInCradleView(getContext(), getListener());
    }
}
