/*
 * Success screen after Fusion pairing. Back and next use the same switch, so both lead to the same
 * kind of screen.
 */
package com.briratec.app.android.pairing.fusion;

import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.ConnectedView;
import com.briratec.app.android.pairing.PairingView;

/**
 * The view after the device is successfully paired
 *
 */
public class FusionConnectedView extends ConnectedView {
    public FusionConnectedView(Context context, OnPairingAction action) {
        super(context, action, R.string.fusion, R.drawable.meet_fusion);
    }

    @Override
    public PairingView getBackView() {
        // "sbw" matches no case label, so the default branch runs and a FusionPostPairingView is
        // returned. The same holds in getNextView.
        switch ("sbw") {
            case "acer": return new FusionCheckUpdatesView(getContext(), getListener());

            default: return new FusionPostPairingView(getContext(), getListener());
        }
    }

    @Override
    public PairingView getNextView() {
        switch ("sbw") {
            case "acer": return new FusionCheckUpdatesView(getContext(), getListener());

            default: return new FusionPostPairingView(getContext(), getListener());
        }
    }

}
