/*
 * Final Bio pairing screen that supplies the shared post-pairing screen with its link targets and
 * tutorial image from string and drawable resources. Both navigation methods return null, so there
 * is no further pairing screen in either direction.
 */
package com.briratec.app.android.pairing.bio;

import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.PairingView;
import com.briratec.app.android.pairing.PostPairingView;

public class BioPostPairingView extends PostPairingView {

    public BioPostPairingView(Context context, OnPairingAction action) {
        super(context, action, R.string.bio);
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
     * Each URL getter reads a string resource through getResources on every call, so the value
     * follows the current resource configuration and is never stored.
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
    protected String getBioUrl() {
        return getResources().getString(R.string.heart_rate_bio_url);
    }

    @Override
    protected int getTutorialBackground() {
        return R.drawable.fusion_video;
    }

}
