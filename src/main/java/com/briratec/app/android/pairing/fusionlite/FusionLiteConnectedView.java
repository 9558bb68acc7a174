/*
 * Shows the connected step. Back and next build their target through identical switches, so both
 * always lead to the same kind of view.
 */
package com.briratec.app.android.pairing.fusionlite;

import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.ConnectedView;
import com.briratec.app.android.pairing.PairingView;

public class FusionLiteConnectedView extends ConnectedView {
    public FusionLiteConnectedView(Context context, OnPairingAction listener) {
        super(context, listener, R.string.sh03p, R.drawable.meet_fusion_lite);
    }

    @Override
    public PairingView getBackView() {
        // The literal "sbw" never equals "acer", so this returns a new post-pairing view, and
        // getNextView does the same.
        switch ("sbw") {
            case "acer":
                return new FusionLiteCheckUpdatesView(getContext(), getListener());
            default:
                return new FusionLitePostPairingView(getContext(), getListener());
        }
    }

    @Override
    public PairingView getNextView() {
        switch ("sbw") {
            case "acer":
                return new FusionLiteCheckUpdatesView(getContext(), getListener());
            default:
                return new FusionLitePostPairingView(getContext(), getListener());
        }
    }
}
