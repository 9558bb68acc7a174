/*
 * Error step for a Play firmware search or update that fails. It passes the error text to its base
 * view. Back and next both return a new update check, so either button retries.
 */
package com.briratec.app.android.pairing.play;

import android.annotation.SuppressLint;
import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.PairingView;
import com.briratec.app.android.pairing.UnableToCompleteUpdateView;

@SuppressLint("ViewConstructor")
public class PlayUnableToCompleteUpdateView extends UnableToCompleteUpdateView {

    public PlayUnableToCompleteUpdateView(Context context, OnPairingAction listener, String error) {
        super(context, listener, R.string.play, error);
    }

    @Override
    public PairingView getBackView() {
        return new PlayCheckUpdatesView(getContext(), getListener());
    }

    @Override
    public PairingView getNextView() {
        return new PlayCheckUpdatesView(getContext(), getListener());
    }

}
