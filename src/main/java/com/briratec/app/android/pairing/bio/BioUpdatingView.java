/*
 * Screen shown while a Bio update runs; it hands the names and the two update images to the shared
 * updating screen. BioConnectedView is the default next screen. On failure it stores an error
 * screen and advances at once.
 */
package com.briratec.app.android.pairing.bio;

import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.PairingView;
import com.briratec.app.android.pairing.UpdatingView;

public class BioUpdatingView extends UpdatingView {

    public BioUpdatingView(Context context, PairingView.OnPairingAction action) {
        super(   context
               , action
               , R.string.briratec
               , R.string.bio
               , R.drawable.image_fusion_bio_ota
               , R.drawable.logo_bio_ota
        );
    }

    @Override
    public PairingView getDefaultNextView() {
        return new BioConnectedView(getContext(), getListener());
    }

    @Override
    public void onUpdateFailed(String errorString) {
        // mNext is inherited. Setting it before notifyNextClicked makes the error screen, with its
        // message, the next step.
        mNext = new BioUnableToCompleteUpdateView(getContext(), getListener(), errorString);
        notifyNextClicked();
    }
}
