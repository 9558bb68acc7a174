/*
 * Shows the step that connects to the device using the code from number entry, and plays the first
 * animation once the view is built. When the connection fails, the failing stage decides the
 * follow-up view. That view is stored in mNext before notifyNextClicked hands control on. Back
 * returns to number entry.
 */
package com.briratec.app.android.pairing.fusionlite;

import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.ConnectingView;
import com.briratec.app.android.pairing.PairingView;
import com.briratec.sdk.datatypes.ConnectionStage;

public class FusionLiteConnectingView extends ConnectingView {
    /**
     * Kept so that a scanning failure can pass the same code on to the not-found view.
     */
    private final String code;

    public FusionLiteConnectingView(Context context, OnPairingAction listener, String code) {
        super(context, listener, R.string.sh03p, R.drawable.fusion_charge);

        registerCode(code);
        this.code = code;
    }


    @Override
    public void onViewCreation(Integer... data) {
        super.onViewCreation(data);
        showFirstAnimation();
    }

    @Override
    public void onConnectionFailed(ConnectionStage connectionStage) {
        // A failure at SCANNING leads to the not-found view carrying the code; every other stage
        // leads to the still-not-working view, given the step returned by getCurrentStep.
        switch (connectionStage) {
            case SCANNING:
                mNext = new FusionLiteNotFoundView(getContext(), getListener(), code);
                break;
            default:
                mNext = new FusionLiteStillNotWorkingView(getContext(), getListener(), getCurrentStep());
                break;
        }
        notifyNextClicked();
    }

    @Override
    public PairingView getBackView() {
        return new FusionLiteEnterNumbersView(getContext(), getListener());
    }
}
