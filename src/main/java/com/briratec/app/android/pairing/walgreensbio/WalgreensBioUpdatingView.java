/*
 * Screen shown while the device is updated. getDefaultNextView supplies the connected view.
 * onUpdateFailed stores an error screen holding the failure message in the inherited mNext and
 * advances at once.
 */
package com.briratec.app.android.pairing.walgreensbio;

import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.PairingView;
import com.briratec.app.android.pairing.UpdatingView;

public class WalgreensBioUpdatingView extends UpdatingView {

    public WalgreensBioUpdatingView(Context context, OnPairingAction listener) {
        super(context, listener, R.string.walgreens, R.string.advanced_tracker, R.drawable.meet_walgreens_bio, R.drawable.logo_advanced_tracker_ota);
    }

    @Override
    public PairingView getDefaultNextView() {
        return new WalgreensBioConnectedView(getContext(), getListener());
    }

    @Override
    public void onUpdateFailed(String message) {
        mNext = new WalgreensBioUnableToCompleteUpdateView(getContext(), getListener(), message);
        notifyNextClicked();
    }

}
