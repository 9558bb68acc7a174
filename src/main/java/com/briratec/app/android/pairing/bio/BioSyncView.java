/*
 * Screen that shows the Bio code image with the no-numbers touch URL resource. It sits between the
 * charge-in-cradle step on back and the code entry step on next.
 */
package com.briratec.app.android.pairing.bio;

import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.PairingView;
import com.briratec.app.android.pairing.SyncView;

public class BioSyncView extends SyncView {

    public BioSyncView(Context context, OnPairingAction action) {
        super(context, action, R.drawable.code_bio, R.string.PAIRING_TOUCH_URL_NONUMBERS);
    }

    @Override
    public PairingView getBackView() {
        return new BioChargeInCradleView(getContext(), getListener());
    }

    @Override
    public PairingView getNextView() {
        return new BioEnterNumbersView(getContext(), getListener());
    }
}
