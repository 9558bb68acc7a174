/*
 * Screen that waits for the update check and then advances on its own. Each check callback builds
 * the following screen, stores it in mNext for getNextView to return, and calls notifyNextClicked.
 */
package com.briratec.app.android.pairing.walgreensbio;

import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.CheckUpdatesView;
import com.briratec.app.android.pairing.PairingView;

public class WalgreensBioCheckUpdatesView extends CheckUpdatesView {

    /**
     * Stays null until a check callback fires, so getNextView returns null before then.
     */
    private PairingView mNext;


    public WalgreensBioCheckUpdatesView(Context context, OnPairingAction listener) {
        super(context, listener, R.string.walgreens, R.string.advanced_tracker, R.drawable.meet_walgreens_bio);
    }

    @Override
    public void onUpdateFound(boolean needsUpdate) {
        // True leads to the updating view, false goes straight to the connected view.
        if (needsUpdate) {
            mNext = new WalgreensBioUpdatingView(getContext(), getListener());
        } else {
            mNext = new WalgreensBioConnectedView(getContext(), getListener());
        }

        notifyNextClicked();
    }

    @Override
    public void onUnableToSearchUpdates(String message) {
        mNext = new WalgreensBioUnableToCompleteUpdateView(getContext(), getListener(), message);
        notifyNextClicked();
    }

    @Override
    public PairingView getBackView() {
        // No going back now
        return null;
    }

    @Override
    public PairingView getNextView() {
        return mNext;
    }
}
