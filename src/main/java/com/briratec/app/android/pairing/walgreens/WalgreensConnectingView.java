/*
 * Connects to the Walgreens tracker using the code entered on the previous screen. The code goes
 * to the parent through registerCode and is also kept for the not-found case. On creation a
 * still-not-working view is preset as the next step; onConnectionFailed replaces it by the failed
 * stage and calls notifyNextClicked.
 */
package com.briratec.app.android.pairing.walgreens;

import android.annotation.SuppressLint;
import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.ConnectingView;
import com.briratec.app.android.pairing.PairingView;
import com.briratec.sdk.datatypes.ConnectionStage;

/**
 * This class will connect with your Activity Tracker
 * using the entered code
 *
 * @see ConnectingView
 */
@SuppressLint("ViewConstructor")
public class WalgreensConnectingView extends ConnectingView {

    /**
     * Kept so that a failure while scanning can pass the same code on to the not-found view.
     */
    private final String code;

    public WalgreensConnectingView(Context context, OnPairingAction listener, String code) {
        super(context, listener, R.string.premium_tracker, R.drawable.fusion_charge);
        registerCode(code);
        this.code = code;
    }

    @Override
    public void onViewCreation(Integer... params) {
        super.onViewCreation(params);
        showFirstAnimation();

        // Default next view, built with the step current at creation time; it stays in place
        // unless a connection failure replaces it.
        mNext = new WalgreensStillNotWorkingView(getContext(), getListener(), getCurrentStep());
    }

    @Override
    public void onConnectionFailed(ConnectionStage connectionStage) {
        switch (connectionStage) {
            // A failure while scanning leads to the not-found view; every other stage leads to the
            // still-not-working view for the current step.
            case SCANNING:
                mNext = new WalgreensNotFoundView(getContext(), getListener(), code);
                break;
            default:
                mNext = new WalgreensStillNotWorkingView(getContext(), getListener(), getCurrentStep());
                break;
        }
        notifyNextClicked();
    }

    @Override
    public PairingView getBackView() {
        return new WalgreensEnterNumbersView(getContext(), getListener());
    }

    @Override
    public PairingView getNextView() {
        return mNext;
    }
}
