/*
 * Shows the connected state for the Walgreens tracker through ConnectedView with the premium
 * tracker name and image. Back and next both build a new post-pairing view, so either direction
 * reaches the same screen.
 */
package com.briratec.app.android.pairing.walgreens;

import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.ConnectedView;
import com.briratec.app.android.pairing.PairingView;

public class WalgreensConnectedView extends ConnectedView {

    public WalgreensConnectedView(Context context, OnPairingAction listener) {
        super(context, listener, R.string.premium_tracker, R.drawable.image_fusion);
    }

    @Override
    public PairingView getBackView() {
        return new WalgreensPostPairingView(getContext(), getListener());
    }

    @Override
    public PairingView getNextView() {
        return new WalgreensPostPairingView(getContext(), getListener());
    }
}
