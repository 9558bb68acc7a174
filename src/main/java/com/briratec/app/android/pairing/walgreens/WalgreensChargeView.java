/*
 * Charging step of the Walgreens pairing flow, passing the premium tracker name and charging image
 * to ChargeView. Back returns to the charge-in-cradle view and next goes on to the sync view, each
 * built new on every call.
 */
package com.briratec.app.android.pairing.walgreens;

import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.ChargeView;
import com.briratec.app.android.pairing.PairingView;

public class WalgreensChargeView extends ChargeView {
    public WalgreensChargeView(Context context, OnPairingAction listener) {
        super(context, listener, R.string.premium_tracker, R.drawable.charge_fusion);
    }

    @Override
    public PairingView getBackView() {
        return new WalgreensChargeInCradleView(getContext(), getListener());
    }

    @Override
    public PairingView getNextView() {
        return new WalgreensSyncView(getContext(), getListener());
    }
}
