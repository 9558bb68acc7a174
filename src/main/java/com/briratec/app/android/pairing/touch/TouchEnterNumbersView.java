/*
 * Touch step where the user types the pairing code; next builds the connecting step with that code
 * and back returns to the sync step.
 */
package com.briratec.app.android.pairing.touch;

import android.annotation.SuppressLint;
import android.content.Context;

import com.briratec.app.android.pairing.EnterNumbersView;
import com.briratec.app.android.pairing.PairingView;

@SuppressLint("ViewConstructor")
public class TouchEnterNumbersView extends EnterNumbersView {

    private final String code;

    public TouchEnterNumbersView(Context context, OnPairingAction listener) {
        super(context, listener);
        code = null;
    }

    @Override
    public PairingView getBackView() {
        return new TouchSyncView(getContext(), getListener());
    }

    @Override
    public PairingView getNextView() {
        return new TouchConnectingView(getContext(), getListener(), getCode());
    }

    @Override
    protected String getCode() {
        // The code field is always null here, so the value always comes from the base view.
        return code != null ? code : super.getCode();
    }

}
