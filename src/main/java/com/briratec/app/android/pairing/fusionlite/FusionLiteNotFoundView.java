/*
 * Shows the device-not-found step, handing the model string and the code in use to the base view.
 * Back returns to the charge-in-cradle view, and next goes to the still-not-working view with the
 * step fixed at 1.
 */
package com.briratec.app.android.pairing.fusionlite;

import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.NotFoundView;
import com.briratec.app.android.pairing.PairingView;

public class FusionLiteNotFoundView extends NotFoundView {

    public FusionLiteNotFoundView(Context context, OnPairingAction listener, String code)
    {
        super(context, listener, R.string.sh03p, code);
    }

    @Override
    public PairingView getBackView()
    {
        return new FusionLiteChargeInCradleView(getContext(), getListener());
    }

    @Override
    public PairingView getNextView()
    {
        return new FusionLiteStillNotWorkingView(getContext(), getListener(), 1);
    }
}
