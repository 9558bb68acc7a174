/*
 * Success screen after Bio pairing. Back and next both create a new BioPostPairingView, so neither
 * direction leads to an earlier pairing step.
 */
package com.briratec.app.android.pairing.bio;

import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.ConnectedView;
import com.briratec.app.android.pairing.PairingView;

/**
 * The view after the device is successfully paired
 *
 */
public class BioConnectedView extends ConnectedView {

    public BioConnectedView(Context context, OnPairingAction action) {
        super(context, action, R.string.bio, R.drawable.meet_bio);
    }

    /**
     * Back returns the same kind of screen as next, not a pairing step.
     */
    @Override
    public PairingView getBackView() {
        return new BioPostPairingView(getContext(), getListener());
    }

    @Override
    public PairingView getNextView() {
        return new BioPostPairingView(getContext(), getListener());
    }

}
