/*
 * Supplies the post-pairing step with the model string, the wearing, sizing and tutorial URLs, and
 * the tutorial background image. Each URL is read from a string resource on every call. Back and
 * next both return null, so no earlier or later step is reached from this view.
 */
package com.briratec.app.android.pairing.fusionlite;

import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.PairingView;
import com.briratec.app.android.pairing.PostPairingView;

public class FusionLitePostPairingView extends PostPairingView {
    public FusionLitePostPairingView(Context context, OnPairingAction listener) {
        super(context, listener, R.string.sh03p);
    }

    @Override
    public PairingView getBackView() {
        return null;
    }

    @Override
    public PairingView getNextView() {
        return null;
    }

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
