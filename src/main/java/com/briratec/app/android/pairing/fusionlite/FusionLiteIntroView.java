/*
 * Shows the first pairing step, with next leading to the charge-in-cradle view; back is left to
 * the base class.
 */
package com.briratec.app.android.pairing.fusionlite;

import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.IntroView;
import com.briratec.app.android.pairing.PairingView;

public class FusionLiteIntroView extends IntroView {
    public FusionLiteIntroView(Context context, OnPairingAction listener) {
        super(context, listener, R.string.sh03p, getImageId());
    }

    @Override
    public PairingView getNextView() {
        return new FusionLiteChargeInCradleView(getContext(), getListener());
    }

    /**
     * Static so it can run inside the super(...) argument list before the instance exists; the
     * literal "sbw" never equals "acer", so it returns meet_fusion_lite.
     */
    private static int getImageId() {
        switch ("sbw") {
            case "acer":
                return R.drawable.logo_lite_grid;
            default:
                return R.drawable.meet_fusion_lite;
        }
    }
}
