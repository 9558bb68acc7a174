package com.briratec.app.android.pairing.bio;

import android.content.Context;
import android.view.View;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.EnterNumbersView;
import com.briratec.app.android.pairing.PairingView;

/**
 * This class displays a simple form asking the user to fill in the code
 * he saw on the screen.
 *
 */
public class BioEnterNumbersView extends EnterNumbersView {

    public BioEnterNumbersView(Context context, OnPairingAction action) {
        super(context, action);
    }

    /**
     * Same as the base form, but with the shared layout's triangle hidden.
     */
    @Override
    protected void onViewCreation(Integer... args) {
        super.onViewCreation(args);
        findViewById(R.id.triangle).setVisibility(View.GONE);
    }

    @Override
    public PairingView getBackView() {
        return new BioSyncView(getContext(), getListener());
    }

    @Override
    public PairingView getNextView() {
        // getCode is read when Next is requested, so the typed code at that moment goes to the
        // connecting screen.
        return new BioConnectingView(getContext(), getListener(), getCode());
    }
}
