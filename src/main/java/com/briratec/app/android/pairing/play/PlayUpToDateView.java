/*
 * Play step shown when the firmware is current, built from the Play name and logo.
 */
package com.briratec.app.android.pairing.play;

import android.annotation.SuppressLint;
import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.PairingView;
import com.briratec.app.android.pairing.UpToDateView;

@SuppressLint("ViewConstructor")
public class PlayUpToDateView extends UpToDateView {

    public PlayUpToDateView(Context context, OnPairingAction listener) {
        // The logo drawable is the same one the updating step passes as its second image.
        super(context, listener, R.string.play, R.drawable.firmware_play_logo_android);
    }

    @Override
    public PairingView getBackView() {
        // prevent backbutton being used
        return null;
    }

    @Override
    public PairingView getNextView() {
        // prevent nextbutton being used
        return null;
    }

}
