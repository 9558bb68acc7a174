/*
 * Shown when no update is needed, built by UpToDateView with the premium tracker name and image.
 * Back returns null, so no previous step is given, and next moves on to the post-pairing view.
 */
package com.briratec.app.android.pairing.walgreens;

import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.PairingView;
import com.briratec.app.android.pairing.UpToDateView;

/**
 * If there aren't any updates available, this will be called
 */
public class WalgreensUpToDateView extends UpToDateView {
    public WalgreensUpToDateView(Context context, OnPairingAction listener) {
        super(context, listener, R.string.premium_tracker, R.drawable.image_fusion);
    }

    @Override
    public PairingView getBackView() {
        return null;
    }

    @Override
    public PairingView getNextView() {
        return new WalgreensPostPairingView(getContext(), getListener());
    }
}
