/*
 * Plain Play pairing step that shows the charge-me layout; back returns to a fresh intro step and
 * next moves on to a fresh Bluetooth step, each sharing the same listener.
 */
package com.briratec.app.android.pairing.play;

import android.annotation.SuppressLint;
import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.PairingView;

@SuppressLint("ViewConstructor")
public class PlayChargeView extends PairingView {

    public PlayChargeView(Context context, OnPairingAction listener) {
        super(context, listener);
    }

    @Override
    public void onViewCreation(Integer... args) {
        super.onViewCreation();

        addView(R.layout.play_config_charge_me);
    }

    @Override
    public PairingView getBackView() {
        return new PlayIntroView(getContext(), getListener());
    }

    @Override
    public PairingView getNextView() {
        return new PlayBluetoothView(getContext(), getListener());
    }

}
