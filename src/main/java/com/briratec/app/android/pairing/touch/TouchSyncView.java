/*
 * Touch sync step built from the touch_code image and the PAIRING_TOUCH_URL_NONUMBERS string; back
 * returns to the cradle step and next opens code entry.
 */
package com.briratec.app.android.pairing.touch;

import android.annotation.SuppressLint;
import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.PairingView;
import com.briratec.app.android.pairing.SyncView;

@SuppressLint("ViewConstructor")
public class TouchSyncView extends SyncView {

    public TouchSyncView(Context context, OnPairingAction listener) {
        super(context, listener, R.drawable.touch_code, R.string.PAIRING_TOUCH_URL_NONUMBERS);
    }

    @Override
    public PairingView getBackView() {
        return new TouchChargeInCradleView(getContext(), getListener());
    }

    @Override
    public PairingView getNextView() {
        return new TouchEnterNumbersView(getContext(), getListener());
    }

}
