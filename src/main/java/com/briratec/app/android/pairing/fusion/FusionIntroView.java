package com.briratec.app.android.pairing.fusion;

import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.IntroView;
import com.briratec.app.android.pairing.PairingView;

/**
 * The first view of the pairing activity. This class simply introduces the
 * pairing of the fusion
 *
 */
public class FusionIntroView extends IntroView {

    public FusionIntroView(Context context, OnPairingAction action) {
        // getImageId is static because it is called before the superclass constructor has run.
        super(context, action, R.string.fusion, getImageId());
    }

    @Override
    public PairingView getNextView() {
        return new FusionChargeInCradleView(getContext(), getListener());
    }

    private static int getImageId() {
        // The key is the literal "sbw", so the image is always meet_fusion.
        switch ("sbw") {
            case "acer": return R.drawable.logo_fusion_grid;

            default: return R.drawable.meet_fusion;
        }
    }
}
