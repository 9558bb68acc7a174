package com.briratec.app.android.pairing.fusion;

import android.content.Context;

import com.briratec.app.android.pairing.EnterNumbersView;
import com.briratec.app.android.pairing.PairingView;

/**
 * This class displays a simple form asking the user to fill in the code
 * he saw on the screen.
 *
 */
public class FusionEnterNumbersView extends EnterNumbersView {

    public FusionEnterNumbersView(Context context, OnPairingAction action) {
        super(context, action);
    }

    @Override
    public PairingView getBackView() {
        return new FusionSyncView(getContext(), getListener());
    }

    @Override
    public PairingView getNextView() {
        return new FusionConnectingView(getContext(), getListener(), getCode());
    }

    @Override
    protected String getCode() {
        String providedCode = null;

        return providedCode != null? providedCode : super.getCode();
    }
}
