/*
 * Charging screen that shows the Fusion name and charge image. Back goes to the cradle screen.
 * Next goes to the sync screen, the same forward step the cradle screen takes.
 */
package com.briratec.app.android.pairing.fusion;

import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.ChargeView;
import com.briratec.app.android.pairing.PairingView;

/**
 * Simple charging view of the briratec fusion.
 *
 */
public class FusionChargeView extends ChargeView {

    public FusionChargeView(Context context, OnPairingAction action) {
        super(context, action, R.string.fusion, R.drawable.charge_fusion);
    }

    @Override
    public PairingView getBackView() {
        return new FusionChargeInCradleView(getContext(), getListener());
    }

    @Override
    public PairingView getNextView() {
        return new FusionSyncView(getContext(), getListener());
    }
}
