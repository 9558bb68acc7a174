/*
 * Shows the sync step with its code image and a URL string resource. Back returns to the
 * charge-in-cradle view and next goes to number entry, so this view sits between those two in the
 * flow.
 */
package com.briratec.app.android.pairing.fusionlite;

import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.PairingView;
import com.briratec.app.android.pairing.SyncView;

public class FusionLiteSyncView extends SyncView {

    public FusionLiteSyncView(Context context, OnPairingAction listener) {
        super(context, listener, R.drawable.code_fusion, R.string.PAIRING_TOUCH_URL_NONUMBERS);
    }

    @Override public PairingView getBackView() { return new FusionLiteChargeInCradleView(getContext(), getListener()); }
    @Override public PairingView getNextView() { return new FusionLiteEnterNumbersView(getContext(), getListener()); }
}
