/*
 * Prepares the user to enter the device code, passing the code image and a URL string resource to
 * SyncView. Back leads to the charge-in-cradle view and next to the code-entry view.
 */
package com.briratec.app.android.pairing.walgreens;

import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.PairingView;
import com.briratec.app.android.pairing.SyncView;

/**
 * This view prepares the user to enter the device code
 *
 * @see SyncView
 */
public class WalgreensSyncView extends SyncView {
    public WalgreensSyncView(Context context, OnPairingAction listener) {
        super(context, listener, R.drawable.code_fusion, R.string.PAIRING_TOUCH_URL_NONUMBERS);
    }

    @Override
    public PairingView getBackView() {
        return new WalgreensChargeInCradleView(getContext(), getListener());
    }

    @Override
    public PairingView getNextView() {
        return new WalgreensEnterNumbersView(getContext(), getListener());
    }
}
