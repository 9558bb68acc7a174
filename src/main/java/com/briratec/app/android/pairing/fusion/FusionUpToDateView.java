/*
 * Screen telling the user the Fusion is up to date. Back returns null, so there is no earlier
 * screen.
 */
package com.briratec.app.android.pairing.fusion;

import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.PairingView;
import com.briratec.app.android.pairing.UpToDateView;

public class FusionUpToDateView extends UpToDateView {

    public FusionUpToDateView(Context context, OnPairingAction action) {
        super(context, action, R.string.fusion, R.drawable.meet_fusion);
    }

    @Override
    public PairingView getBackView() {
        return null;
    }

    @Override
    public PairingView getNextView() {
        // The literal "sbw" matches no case, so next is always a new FusionPostPairingView.
        switch ("sbw") {
            case "acer": return null;

            default:
                return new FusionPostPairingView(getContext(), getListener());
        }
    }
}
