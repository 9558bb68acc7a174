/*
 * Error step for a Touch firmware search or update that fails. It passes the error text to its
 * base view. Back and next both return a new update check, so either button retries.
 */
package com.briratec.app.android.pairing.touch;

import android.annotation.SuppressLint;
import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.PairingView;
import com.briratec.app.android.pairing.UnableToCompleteUpdateView;

@SuppressLint("ViewConstructor")
public class TouchUnableToCompleteUpdateView extends UnableToCompleteUpdateView {

    public TouchUnableToCompleteUpdateView(Context context, OnPairingAction listener, String error) {
        super(context, listener, R.string.touch, error);
    }

    @Override
    public PairingView getBackView() {
        return new TouchCheckUpdatesView(getContext(), getListener());
    }

    @Override
    public PairingView getNextView() {
        return new TouchCheckUpdatesView(getContext(), getListener());
    }

}
