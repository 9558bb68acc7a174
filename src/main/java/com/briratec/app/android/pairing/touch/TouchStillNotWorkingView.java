/*
 * Touch troubleshooting step that starts at the given step number, takes its device model from the
 * Touch string and sends back to the cradle step.
 */
package com.briratec.app.android.pairing.touch;

import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.PairingView;
import com.briratec.app.android.pairing.StillNotWorkingView;

public class TouchStillNotWorkingView extends StillNotWorkingView {

    public TouchStillNotWorkingView(Context context, OnPairingAction listener, int currentStep) {
        super(context, listener, currentStep);
    }

    @Override
    public String getDeviceModel() {
        return getContext().getString(R.string.touch);
    }

    @Override
    public PairingView getBackView() {
        return new TouchChargeInCradleView(getContext(), getListener());
    }

}
