/*
 * Screen that picks the next Bio pairing step from the result of an update check. Each check
 * callback stores the chosen screen in mNext and then calls notifyNextClicked, and getNextView
 * returns that stored screen. Going back returns null.
 */
package com.briratec.app.android.pairing.bio;

import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.CheckUpdatesView;
import com.briratec.app.android.pairing.PairingView;

public class BioCheckUpdatesView extends CheckUpdatesView {

    /**
     * Stays null until one of the check callbacks runs, so getNextView returns null before the
     * check reports.
     */
    private PairingView mNext;

    public BioCheckUpdatesView(Context context, OnPairingAction listener) {
        super(context, listener, R.string.briratec, R.string.bio, R.drawable.meet_bio);
    }

    @Override
    public void onUpdateFound(boolean updateFound) {
        if (updateFound)
            mNext = new BioUpdatingView(getContext(), getListener());
        else
            mNext = new BioConnectedView(getContext(), getListener());

        // This is called only after mNext is assigned, so the advance picks up the screen chosen
        // just above.
        notifyNextClicked();
    }

    @Override
    public void onUnableToSearchUpdates(String errorString) {
        // A failed search leads to the error screen, which carries the message text and can return
        // to a new update check.
        mNext = new BioUnableToCompleteUpdateView(getContext(), getListener(), errorString);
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
