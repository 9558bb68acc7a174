/*
 * Asks for the device code numbers. Back returns to the sync view, and next starts a connecting
 * view with the code that getCode yields.
 */
package com.briratec.app.android.pairing.walgreens;

import android.content.Context;

import com.briratec.app.android.pairing.EnterNumbersView;
import com.briratec.app.android.pairing.PairingView;

/**
 * This view will ask for the device code numbers
 *
 * @see EnterNumbersView
 */
public class WalgreensEnterNumbersView extends EnterNumbersView {
    /**
     * Final and always null, so getCode always falls through to the code supplied by
     * EnterNumbersView.
     */
    private final String code = null;

    public WalgreensEnterNumbersView(Context context, OnPairingAction listener) {
        super(context, listener);
    }

    @Override
    public PairingView getBackView() {
        return new WalgreensSyncView(getContext(), getListener());
    }

    @Override
    public PairingView getNextView() {
        return new WalgreensConnectingView(getContext(), getListener(), getCode());
    }

    @Override
    protected String getCode() {
        return code != null ? code : super.getCode();
    }
}
