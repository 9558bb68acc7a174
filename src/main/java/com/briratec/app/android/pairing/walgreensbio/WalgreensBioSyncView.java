/*
 * Screen between the cradle and code entry in the bio flow. It shows the code image with its help
 * URL; back returns to the cradle view and next goes to the enter-numbers view.
 */
package com.briratec.app.android.pairing.walgreensbio;

import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.PairingView;
import com.briratec.app.android.pairing.SyncView;

public class WalgreensBioSyncView extends SyncView {

    public WalgreensBioSyncView(Context context, OnPairingAction listener) {
        super(context, listener, R.drawable.code_bio, R.string.PAIRING_TOUCH_URL_NONUMBERS);
    }

    @Override
    public PairingView getBackView() {
        return new WalgreensBioChargeInCradleView(getContext(), getListener());
    }

    @Override
    public PairingView getNextView() {
        return new WalgreensBioEnterNumbersView(getContext(), getListener());
    }
}
