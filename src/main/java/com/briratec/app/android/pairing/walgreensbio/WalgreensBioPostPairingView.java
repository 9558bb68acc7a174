/*
 * Last screen of the bio pairing flow: both navigation methods return null, so no screen follows
 * in either direction. The overrides supply the wearing, sizing, tutorial and heart-rate help URLs
 * from string resources, plus the tutorial background image, to the shared post-pairing layout.
 */
package com.briratec.app.android.pairing.walgreensbio;

import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.PairingView;
import com.briratec.app.android.pairing.PostPairingView;

public class WalgreensBioPostPairingView extends PostPairingView {

    public WalgreensBioPostPairingView(Context context, OnPairingAction listener) {
        super(context, listener, R.string.bio);
    }

    @Override
    public PairingView getBackView() {
        // Null means there is no screen to go back to, as in the check-updates view.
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
    protected String getBioUrl() {
        return getResources().getString(R.string.heart_rate_bio_url);
    }

    @Override
    protected int getTutorialBackground() {
        return R.drawable.fusion_video;
    }
}
