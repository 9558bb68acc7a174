/*
 * Play firmware-updating step whose successor defaults to the up-to-date step. When the update
 * fails, it switches to the error step carrying the message and advances by itself.
 */
package com.briratec.app.android.pairing.play;

import android.annotation.SuppressLint;
import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.PairingView;
import com.briratec.app.android.pairing.UpdatingView;

@SuppressLint("ViewConstructor")
public class PlayUpdatingView extends UpdatingView {

    public PlayUpdatingView(Context context, OnPairingAction listener) {
        super(context, listener, R.string.briratec, R.string.play, R.drawable.firmware_play_android, R.drawable.firmware_play_logo_android);
    }

    @Override
    protected void onViewCreation(Integer... args) {
        super.onViewCreation(args);
        // Set after base creation, so the up-to-date step is the successor unless onUpdateFailed
        // replaces it.
        mNext = new PlayUpToDateView(getContext(), getListener());
    }

    @Override
    public PairingView getDefaultNextView() {
        return new PlayUpToDateView(getContext(), getListener());
    }

    @Override
    public void onUpdateFailed(String errorMessage) {
        mNext = new PlayUnableToCompleteUpdateView(getContext(), getListener(), errorMessage);
        notifyNextClicked();
    }

}
