/*
 * Touch pairing step about charging in the cradle, configured with the Touch name, the
 * charge_touch image and the PAIRING_TOUCH_URL_FINISHED string; back goes to the intro step and
 * next to the sync step.
 */
package com.briratec.app.android.pairing.touch;

import android.annotation.SuppressLint;
import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.ChargeInCradleView;
import com.briratec.app.android.pairing.PairingView;

@SuppressLint("ViewConstructor")
public class TouchChargeInCradleView extends ChargeInCradleView {

    public TouchChargeInCradleView(Context context, OnPairingAction listener) {
        super(context, listener, R.string.touch, R.drawable.charge_touch, R.string.PAIRING_TOUCH_URL_FINISHED);
    }

    @Override
    public PairingView getBackView() {
        return new TouchIntroView(getContext(), getListener());
    }

    @Override
    public PairingView getNextView() {
        return new TouchSyncView(getContext(), getListener());
    }

}
