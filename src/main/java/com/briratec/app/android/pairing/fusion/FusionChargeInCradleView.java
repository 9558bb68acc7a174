/*
 * Fusion version of the cradle screen. It passes the Fusion name, the cradle image and the
 * finished-touch URL resource to the shared screen, with FusionIntroView behind it and
 * FusionSyncView ahead.
 */
package com.briratec.app.android.pairing.fusion;

import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.ChargeInCradleView;
import com.briratec.app.android.pairing.PairingView;

public class FusionChargeInCradleView extends ChargeInCradleView {

    /**
     * The constructor is protected, so only classes in this package or subclasses create it.
     */
    protected FusionChargeInCradleView(Context context, OnPairingAction action) {
        super(context, action, R.string.fusion, R.drawable.cradle_fusion, R.string.PAIRING_TOUCH_URL_FINISHED);
    }

    @Override
    public PairingView getBackView() {
        return new FusionIntroView(getContext(), getListener());
    }

    @Override
    public PairingView getNextView() {
        return new FusionSyncView(getContext(), getListener());
    }
}
