/*
 * First Play pairing step, showing the get-to-know-me layout; back returns to the device selection
 * grid and next leads to the charge step.
 */
package com.briratec.app.android.pairing.play;

import android.annotation.SuppressLint;
import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.PairingView;
import com.briratec.app.android.pairing.SelectDeviceGridView;

@SuppressLint("ViewConstructor")
public class PlayIntroView extends PairingView {

    public PlayIntroView(Context context, OnPairingAction listener) {
        super(context, listener);
    }

    @Override
    public void onViewCreation(Integer... args) {
        super.onViewCreation();

        addView(R.layout.play_config_get_to_know_me);
    }

    @Override
    public PairingView getBackView() {
        // Going back leaves the Play flow for the generic device chooser.
        return new SelectDeviceGridView(getContext(), getListener());
    }

    @Override
    public PairingView getNextView() {
        return new PlayChargeView(getContext(), getListener());
    }

}
