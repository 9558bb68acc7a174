/*
 * Runs the update check step of pairing and picks the following view from its outcome. Each
 * callback stores a view in mNext and then calls notifyNextClicked, and getNextView returns that
 * stored view. The stored view is an updating view when an update exists, a connected view when
 * none does, and an error view carrying the message when the check cannot run.
 */
package com.briratec.app.android.pairing.fusionlite;

import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.CheckUpdatesView;
import com.briratec.app.android.pairing.PairingView;

public class FusionLiteCheckUpdatesView extends CheckUpdatesView {

    /**
     * Set only by the two callbacks, so getNextView returns null until one of them has run.
     */
    private PairingView mNext;
    public FusionLiteCheckUpdatesView(Context context, OnPairingAction listener)
    {
        super(context, listener, R.string.briratec, R.string.sh03p, R.drawable.meet_fusion_lite);
    }

    @Override
    public void onUpdateFound(boolean newUpdate)
    {
        if (newUpdate) {
            mNext = new FusionLiteUpdatingView(getContext(), getListener());
        }
        else
        {
            // The switched value is the literal "sbw", which never equals "acer", so the default
            // branch runs and the connected view is chosen.
            switch ("sbw")
            {
                case "acer":
                    mNext = new FusionLiteUpToDateView(getContext(), getListener());
                    break;
                default:
                    mNext = new FusionLiteConnectedView(getContext(), getListener());
                    break;
            }
        }
        notifyNextClicked();
    }

    @Override
    public void onUnableToSearchUpdates(String error) {
        mNext = new FusionLiteUnableToCompleteUpdateView(getContext(), getListener(), error);
        notifyNextClicked();

    }

    @Override public PairingView getBackView() { return null; }
    @Override public PairingView getNextView() { return mNext; }
}
