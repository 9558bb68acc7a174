/*
 * Screen that picks the next Fusion pairing step from the update check. Each callback stores the
 * chosen screen in mNext and calls notifyNextClicked, and getNextView returns it. Back returns
 * null.
 */
package com.briratec.app.android.pairing.fusion;

import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.CheckUpdatesView;
import com.briratec.app.android.pairing.PairingView;

public class FusionCheckUpdatesView extends CheckUpdatesView {

    /**
     * Null until a callback runs, so getNextView returns null before the check reports.
     */
    private PairingView mNext;

    public FusionCheckUpdatesView(Context context, OnPairingAction listener) {
        super(context, listener, R.string.briratec, R.string.fusion, R.drawable.meet_fusion);
    }

    @Override
    public void onUpdateFound(boolean updateFound) {
        if (updateFound)
            mNext = new FusionUpdatingView(getContext(), getListener());
        else {
            // The switch key is the fixed literal "sbw", which matches no case, so when no update
            // is found the next screen is always a FusionConnectedView.
            switch ("sbw") {
                case "acer":
                    mNext = new FusionUpToDateView(getContext(), getListener());
                    break;

                default:
                    mNext = new FusionConnectedView(getContext(), getListener());
                    break;
            }
        }

        notifyNextClicked();
    }

    @Override
    public void onUnableToSearchUpdates(String errorString) {
        // A failed search goes to the error screen with the message text; that screen leads back
        // to a new update check.
        mNext = new FusionUnableToCompleteUpdateView(getContext(), getListener(), errorString);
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
