/*
 * Last Touch step, which reads its wearing, sizing and tutorial URLs from string resources for its
 * base view; null back and next views leave no step to move to.
 */
package com.briratec.app.android.pairing.touch;

import android.annotation.SuppressLint;
import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.PairingView;
import com.briratec.app.android.pairing.PostPairingView;

@SuppressLint("ViewConstructor")
public class TouchPostPairingView extends PostPairingView {

    public TouchPostPairingView(Context context, OnPairingAction listener) {
        super(context, listener, R.string.touch);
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
        // Each URL is read from resources on every call rather than stored.
        return getResources().getString(R.string.wear_touch_url);
    }

    @Override
    protected String getSizingUrl() {
        return getResources().getString(R.string.size_touch_url);
    }

    @Override
    protected String getTutorialUrl() {
        return getResources().getString(R.string.tutorial_touch_url);
    }

}
