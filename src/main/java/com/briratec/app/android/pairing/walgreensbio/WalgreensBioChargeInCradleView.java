/*
 * Screen of the bio pairing flow that asks the user to place the device in its cradle. Back
 * returns to the intro view and next moves on to the sync view.
 */
package com.briratec.app.android.pairing.walgreensbio;

import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.ChargeInCradleView;
import com.briratec.app.android.pairing.PairingView;

public class WalgreensBioChargeInCradleView extends ChargeInCradleView {

    protected WalgreensBioChargeInCradleView(Context context, OnPairingAction listener) {
        // Supplies the device-name string, cradle image and help URL string to the shared cradle
        // layout.
        super(context, listener, R.string.advanced_tracker, R.drawable.cradle_bio, R.string.PAIRING_TOUCH_URL_FINISHED);
    }

    @Override
    public PairingView getBackView() {
        return new WalgreensBioIntroView(getContext(), getListener());
    }

    @Override
    public PairingView getNextView() {
        return new WalgreensBioSyncView(getContext(), getListener());
    }

}
