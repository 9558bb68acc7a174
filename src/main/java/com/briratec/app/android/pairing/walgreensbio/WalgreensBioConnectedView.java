/*
 * Screen reached after the update check finds nothing to install, or after an update succeeds.
 * Back and next both lead to the post-pairing view, so leaving in either direction moves forward.
 */
package com.briratec.app.android.pairing.walgreensbio;

import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.ConnectedView;
import com.briratec.app.android.pairing.PairingView;

public class WalgreensBioConnectedView extends ConnectedView {

    public WalgreensBioConnectedView(Context context, OnPairingAction listener) {
        super(context, listener, R.string.advanced_tracker, R.drawable.meet_walgreens_bio);
    }

    @Override
    public PairingView getBackView() {
        return new WalgreensBioPostPairingView(getContext(), getListener());
    }

    @Override
    public PairingView getNextView() {
        return new WalgreensBioPostPairingView(getContext(), getListener());
    }

}
