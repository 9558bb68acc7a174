/*
 * Firmware-check step for a Play device that picks its successor from the result of the update
 * search and then advances by itself. A found update leads to the updating step, no update leads
 * to the up-to-date step, and a failed search leads to the error step carrying the message.
 */
package com.briratec.app.android.pairing.play;

import android.annotation.SuppressLint;
import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.CheckUpdatesView;
import com.briratec.app.android.pairing.PairingView;

@SuppressLint("ViewConstructor")
public class PlayCheckUpdatesView extends CheckUpdatesView {
    /**
     * Stays null until one of the result callbacks runs, so getNextView returns null before the
     * search ends.
     */
    private PairingView mNext;

    public PlayCheckUpdatesView(Context context, OnPairingAction listener) {
        super(context, listener, R.string.briratec, R.string.play, R.drawable.firmware_play_android);
    }

    @Override
    public void onUpdateFound(boolean newUpdate) {
        if (newUpdate) {
            mNext = new PlayUpdatingView(getContext(), getListener());
        } else {
            mNext = new PlayUpToDateView(getContext(), getListener());
        }
        notifyNextClicked();
    }

    @Override
    public void onUnableToSearchUpdates(String error) {
        mNext = new PlayUnableToCompleteUpdateView(getContext(), getListener(), error);
        notifyNextClicked();
    }

    @Override
    public PairingView getBackView() {
        // prevent backbutton from being used
        return null;
    }

    @Override
    public PairingView getNextView() {
        return mNext;
    }

}
