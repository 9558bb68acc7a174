/*
 * Shows the step that asks the user to put the device in its cradle to charge, passing the model
 * string, cradle image and a URL string resource to the base view; back returns to the intro view
 * and next goes to the sync view.
 */
package com.briratec.app.android.pairing.fusionlite;

import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.ChargeInCradleView;
import com.briratec.app.android.pairing.PairingView;

public class FusionLiteChargeInCradleView extends ChargeInCradleView {

    protected FusionLiteChargeInCradleView(Context context, OnPairingAction listener) {
        super(context, listener, R.string.sh03p, R.drawable.cradle_fusion, R.string.PAIRING_TOUCH_URL_FINISHED);
    }

    @Override public PairingView            getBackView     () { return new FusionLiteIntroView(getContext(), getListener()); }
    @Override public PairingView            getNextView     () { return new FusionLiteSyncView(getContext(), getListener()); }
}
