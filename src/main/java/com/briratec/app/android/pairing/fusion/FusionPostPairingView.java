/*
 * Final Fusion pairing screen that gives the shared post-pairing screen its wearing, sizing and
 * tutorial links and the tutorial image, all from resources. Both navigation methods return null,
 * so it has no neighbouring screen.
 */
package com.briratec.app.android.pairing.fusion;

import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.PairingView;
import com.briratec.app.android.pairing.PostPairingView;

public class FusionPostPairingView extends PostPairingView {

    public FusionPostPairingView(Context context, OnPairingAction action) {
        super(context, action, R.string.fusion);
    }

    @Override
    public PairingView getBackView() {
        return null;
    }

    @Override
    public PairingView getNextView() {
        return null;
    }

    /**
     * The URLs are read from string resources on each call, not stored in fields.
     */
    @Override
    protected String getWearingUrl() {
        return getResources().getString(R.string.wear_fusion_url);
    }

    @Override
    protected String getSizingUrl() {
        return getResources().getString(R.string.size_fusion_url);
    }

    @Override
    protected String getTutorialUrl() {
        return getResources().getString(R.string.tutorial_fusion_url);
    }

    @Override
    protected int getTutorialBackground() {
        return R.drawable.fusion_video;
    }

}
