/*
 * Final screen of the Walgreens flow, built from PostPairingView with the premium tracker name. It
 * supplies the wearing, sizing and tutorial links, each read from a string resource, and the image
 * used as the tutorial background.
 */
package com.briratec.app.android.pairing.walgreens;

import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.PairingView;
import com.briratec.app.android.pairing.PostPairingView;

public class WalgreensPostPairingView extends PostPairingView {
    public WalgreensPostPairingView(Context context, PairingView.OnPairingAction listener) {
        super(context, listener, R.string.premium_tracker);
    }

    @Override
    public PairingView getBackView() {
        // Back and next both return null, so this view names no neighbouring step in either
        // direction.
        return null;
    }

    @Override
    public PairingView getNextView() {
        return null;
    }

    @Override
    protected String getWearingUrl() {
        return getResources().getString(R.string.wear_wag_url);
    }

    @Override
    protected String getSizingUrl() {
        return getResources().getString(R.string.size_wag_url);
    }

    @Override
    protected String getTutorialUrl() {
        return getResources().getString(R.string.tutorial_wag_url);
    }

    @Override
    protected int getTutorialBackground() {
        return R.drawable.fusion_video;
    }
}
