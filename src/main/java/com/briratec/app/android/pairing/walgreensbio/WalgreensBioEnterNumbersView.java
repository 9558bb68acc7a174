/*
 * Screen where the user types the device's code. It hides the layout's triangle, and on next it
 * hands the entered code to the connecting view; back returns to the sync view.
 */
package com.briratec.app.android.pairing.walgreensbio;

import android.content.Context;
import android.view.View;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.EnterNumbersView;
import com.briratec.app.android.pairing.PairingView;

public class WalgreensBioEnterNumbersView extends EnterNumbersView {

    public WalgreensBioEnterNumbersView(Context context, OnPairingAction listener) {
        super(context, listener);
    }

    @Override
    protected void onViewCreation(Integer... params) {
        // Hiding runs after the base setup, so it overrides whatever visibility that setup gives
        // the triangle.
        super.onViewCreation(params);
        View triangle = findViewById(R.id.triangle);
        triangle.setVisibility(View.GONE);
    }

    @Override
    public PairingView getBackView() {
        return new WalgreensBioSyncView(getContext(), getListener());
    }

    @Override
    public PairingView getNextView() {
        return new WalgreensBioConnectingView(getContext(), getListener(), getCode());
    }
}
