/*
 * Runs the update check for the Walgreens device and routes its result. Each callback stores the
 * next view in mNext and then calls notifyNextClicked, and getNextView hands that stored view
 * back.
 */
package com.briratec.app.android.pairing.walgreens;

import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.CheckUpdatesView;
import com.briratec.app.android.pairing.PairingView;

/**
 * This view will check if any update is available
 */
public class WalgreensCheckUpdatesView extends CheckUpdatesView {
    /**
     * Set only by the two callbacks below, so it stays null, and getNextView returns null, until
     * one of them has run.
     */
    private PairingView mNext;

    public WalgreensCheckUpdatesView(Context context, OnPairingAction listener) {
        super(context, listener, R.string.briratec, R.string.premium_tracker, R.drawable.image_fusion);
    }

    @Override
    public void onUpdateFound(boolean needToUpdate) {
        // True leads to the updating view; false skips updating and goes straight to the connected
        // view.
        if (needToUpdate) {
            mNext = new WalgreensUpdatingView(getContext(), getListener());
        } else {
            mNext = new WalgreensConnectedView(getContext(), getListener());
        }
        notifyNextClicked();
    }

    @Override
    public void onUnableToSearchUpdates(String errorMessage) {
        mNext = new WalgreensUnableToCompleteUpdateView(getContext(), getListener(), errorMessage);
        notifyNextClicked();
    }

    @Override
    public PairingView getBackView() {
        return null;
    }

    @Override
    public PairingView getNextView() {
        return mNext;
    }
}
