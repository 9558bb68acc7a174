/*
 * Screen shown when scanning fails to find the device, and it keeps the entered code. Back returns
 * to the cradle view, and next goes to the still-not-working view starting at retry step 1.
 */
package com.briratec.app.android.pairing.walgreensbio;

import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.NotFoundView;
import com.briratec.app.android.pairing.PairingView;

public class WalgreensBioNotFoundView extends NotFoundView {

    public WalgreensBioNotFoundView(Context context, OnPairingAction listener, String code) {
        super(context, listener, R.string.advanced_tracker, code);
    }

    @Override
    public PairingView getBackView() {
        return new WalgreensBioChargeInCradleView(getContext(), getListener());
    }

    @Override
    public PairingView getNextView() {
        return new WalgreensBioStillNotWorkingView(getContext(), getListener(), 1);
    }
}
