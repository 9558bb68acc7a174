/*
 * Shows the number-entry step; back goes to the sync view and next builds the connecting view with
 * the value returned by getCode.
 */
package com.briratec.app.android.pairing.fusionlite;

import android.content.Context;

import com.briratec.app.android.pairing.EnterNumbersView;
import com.briratec.app.android.pairing.PairingView;

public class FusionLiteEnterNumbersView extends EnterNumbersView {
    /**
     * Final and set to null here, so getCode always falls back to super.getCode().
     */
    private final String code = null;

    public FusionLiteEnterNumbersView(Context context, OnPairingAction listener) { super(context, listener); }

    @Override public PairingView getBackView() { return new FusionLiteSyncView(getContext(), getListener()); }
    @Override public PairingView getNextView() { return new FusionLiteConnectingView(getContext(), getListener(), getCode()); }

    @Override
    protected String getCode() { return code != null ? code : super.getCode(); }
}
