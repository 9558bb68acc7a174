/*
 * Screen shown while connecting to the device identified by the code typed on the previous screen.
 * It hides the layout's triangle and starts the first animation. On failure it picks the next
 * screen itself and advances.
 */
package com.briratec.app.android.pairing.walgreensbio;

import android.content.Context;
import android.view.View;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.ConnectingView;
import com.briratec.app.android.pairing.PairingView;
import com.briratec.sdk.datatypes.ConnectionStage;

public class WalgreensBioConnectingView extends ConnectingView {

    /**
     * Kept so that a failure during scanning can pass the same code on to the not-found view.
     */
    private final String code;

    public WalgreensBioConnectingView(Context context, OnPairingAction listener, String code) {
        super(context, listener, R.string.advanced_tracker, R.drawable.bio_charge);
        registerCode(code);
        this.code = code;
    }

    @Override
    public void onViewCreation(Integer... params) {
        super.onViewCreation(params);
        View triangle = findViewById(R.id.triangle);
        triangle.setVisibility(View.GONE);


        showFirstAnimation();
    }

    @Override
    public void onConnectionFailed(ConnectionStage connectionStage) {
        // A failure at the SCANNING stage sends the code to the not-found view. Every other stage
        // goes to the still-not-working view with the current step; either way the choice lands in
        // mNext before advancing.
        switch (connectionStage) {
            case SCANNING:
                mNext = new WalgreensBioNotFoundView(getContext(), getListener(), this.code);
                break;
            default:
                mNext = new WalgreensBioStillNotWorkingView(getContext(), getListener(), getCurrentStep());
                break;
        }
        notifyNextClicked();
    }

    @Override
    public PairingView getBackView() {
        return new WalgreensBioEnterNumbersView(getContext(), getListener());
    }
}
