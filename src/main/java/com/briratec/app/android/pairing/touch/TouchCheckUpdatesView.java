/*
 * Firmware-check step for a Touch device that chooses its successor from the search result and
 * then advances by itself. A found update leads to the updating step, and a failed search leads to
 * the error step carrying the message.
 */
package com.briratec.app.android.pairing.touch;

import android.annotation.SuppressLint;
import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.CheckUpdatesView;
import com.briratec.app.android.pairing.PairingView;

@SuppressLint("ViewConstructor")
public class TouchCheckUpdatesView extends CheckUpdatesView {
    /**
     * Stays null until a result callback runs, so getNextView returns null before the search ends.
     */
    private PairingView mNext;

    public TouchCheckUpdatesView(Context context, OnPairingAction listener) {
        super(context, listener, R.string.briratec, R.string.touch, R.drawable.touch_big);
    }

    @Override
    public void onUpdateFound(boolean newUpdate) {
        if (newUpdate) {
            mNext = new TouchUpdatingView(getContext(), getListener());
        } else {
            // The literal "sbw" never equals "acer", so when there is no update the default branch
            // always runs and the next step is the connected view, not the up-to-date view.
            switch ("sbw") {
                case "acer":
                    mNext = new TouchUpToDateView(getContext(), getListener());
                    break;
                default:
                    mNext = new TouchConnectedView(getContext(), getListener());
            }
        }

        notifyNextClicked();
    }

    @Override
    public void onUnableToSearchUpdates(String error) {
        mNext = new TouchUnableToCompleteUpdateView(getContext(), getListener(), error);
        notifyNextClicked();
    }

    @Override
    public PairingView getBackView() {
        // prevent backbutton being used
        return null;
    }

    @Override
    public PairingView getNextView() {
        return mNext;
    }

}
