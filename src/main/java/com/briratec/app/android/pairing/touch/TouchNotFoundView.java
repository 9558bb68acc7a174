/*
 * Touch step shown after a scan failure. It passes the entered code to its base view; back returns
 * to the cradle step and next opens troubleshooting.
 */
package com.briratec.app.android.pairing.touch;

import android.annotation.SuppressLint;
import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.NotFoundView;
import com.briratec.app.android.pairing.PairingView;

@SuppressLint("ViewConstructor")
public class TouchNotFoundView extends NotFoundView {

    public TouchNotFoundView(Context context, OnPairingAction listener, String code) {
        super(context, listener, R.string.touch, code);
    }

    @Override
    public PairingView getBackView() {
        return new TouchChargeInCradleView(getContext(), getListener());
    }

    @Override
    public PairingView getNextView() {
        // Troubleshooting opened from here always starts at step 1.
        return new TouchStillNotWorkingView(getContext(), getListener(), 1);
    }
}
