/*
 * Shows the charge-in-cradle step of the Walgreens pairing flow, reusing ChargeInCradleView with
 * the premium tracker name, the cradle image and a URL string resource. Back leads to the intro
 * view and next to the sync view, each built fresh on every call.
 */
package com.briratec.app.android.pairing.walgreens;

import android.content.Context;
import android.view.View;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.ChargeInCradleView;
import com.briratec.app.android.pairing.PairingView;

public class WalgreensChargeInCradleView extends ChargeInCradleView {
    protected WalgreensChargeInCradleView(Context context, OnPairingAction listener) {
        super(context, listener, R.string.premium_tracker, R.drawable.cradle_monitor, R.string.PAIRING_TOUCH_URL_FINISHED);
    }

    @Override
    public void onViewCreation(Integer... params) {
        // The parent call must come first so the layout, including the to_begin element, exists
        // before that element is hidden.
        super.onViewCreation(params);

        // To begin
        findViewById(R.id.to_begin).setVisibility(View.GONE);
    }

    @Override
    public PairingView getBackView() {
        return new WalgreensIntroView(getContext(), getListener());
    }

    @Override
    public PairingView getNextView() {
        return new WalgreensSyncView(getContext(), getListener());
    }
}
