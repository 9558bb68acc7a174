/*
 * Screen that shows the Fusion code image with the no-numbers touch URL resource. Back returns to
 * the cradle step, and next opens code entry, whose code then goes to FusionConnectingView.
 */
package com.briratec.app.android.pairing.fusion;

import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.PairingView;
import com.briratec.app.android.pairing.SyncView;

public class FusionSyncView extends SyncView {

    public FusionSyncView(Context context, OnPairingAction action) {
        super(context, action, R.drawable.code_fusion, R.string.PAIRING_TOUCH_URL_NONUMBERS);
    }

    @Override
    public PairingView getBackView() {
        return new FusionChargeInCradleView(getContext(), getListener());
    }

    @Override
    public PairingView getNextView() {
        return new FusionEnterNumbersView(getContext(), getListener());
    }
}
