/*
 * Reports that an update could not finish, passing the model string and the error text to the base
 * view. Back and next both build a new check-updates view, so either choice starts the update
 * check again.
 */
package com.briratec.app.android.pairing.fusionlite;

import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.PairingView;
import com.briratec.app.android.pairing.UnableToCompleteUpdateView;

public class FusionLiteUnableToCompleteUpdateView extends UnableToCompleteUpdateView {

    public FusionLiteUnableToCompleteUpdateView(Context context, OnPairingAction listener, String error)
    {
        super(context, listener, R.string.sh03p, error);
    }

    @Override public PairingView getBackView() { return new FusionLiteCheckUpdatesView(getContext(), getListener()); }
    @Override public PairingView getNextView() { return new FusionLiteCheckUpdatesView(getContext(), getListener()); }
}
