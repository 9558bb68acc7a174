/*
 * Shows that the device software is up to date; back returns null, and the next target comes from
 * a switch.
 */
package com.briratec.app.android.pairing.fusionlite;

import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.PairingView;
import com.briratec.app.android.pairing.UpToDateView;

public class FusionLiteUpToDateView extends UpToDateView {

    public FusionLiteUpToDateView(Context context, OnPairingAction listener)
    {
        super(context, listener, R.string.sh03p, R.drawable.meet_fusion_lite);
    }

    @Override
    public PairingView getBackView() {
        return null;
    }

    @Override
    public PairingView getNextView() {
        // The literal "sbw" never equals "acer", so next is always a new post-pairing view rather
        // than null.
        switch ("sbw") {
            case "acer":
                return null;
            default:
                return new FusionLitePostPairingView(getContext(), getListener());
        }
    }
}
