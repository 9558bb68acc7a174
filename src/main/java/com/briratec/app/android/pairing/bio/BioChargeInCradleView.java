/*
 * Screen in the Bio pairing flow that passes the Bio name, the cradle image and the finished-touch
 * URL resource to the shared charge-in-cradle screen. Back leads to BioIntroView and next leads to
 * BioSyncView.
 */
package com.briratec.app.android.pairing.bio;

import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.ChargeInCradleView;
import com.briratec.app.android.pairing.PairingView;

public class BioChargeInCradleView extends ChargeInCradleView {

    /**
     * The constructor is protected, so only classes in this package or subclasses create it, as
     * the intro, not-found, sync and still-not-working screens do.
     */
    protected BioChargeInCradleView(Context context, OnPairingAction action) {
        super(context, action, R.string.bio, R.drawable.cradle_bio, R.string.PAIRING_TOUCH_URL_FINISHED);
    }

    @Override
    public PairingView getBackView() {
        return new BioIntroView(getContext(), getListener());
    }

    @Override
    public PairingView getNextView() {
        return new BioSyncView(getContext(), getListener());
    }
}
