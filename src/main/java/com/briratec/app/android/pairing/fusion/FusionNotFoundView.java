package com.briratec.app.android.pairing.fusion;

import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.NotFoundView;
import com.briratec.app.android.pairing.PairingView;

/**
 * the view class for fusion for the case where the device is not
 * found while scanning.
 *
 */

public class FusionNotFoundView extends NotFoundView {

    public FusionNotFoundView(Context context, OnPairingAction action, String code) {
        super(context, action, R.string.fusion, code);
    }

    @Override
    public PairingView getBackView() {
        return new FusionChargeInCradleView(getContext(), getListener());
    }

    @Override
    public PairingView getNextView() {
        // Troubleshooting starts at step 1 from this screen.
        return new FusionStillNotWorkingView(getContext(), getListener(), 1);
    }

}
