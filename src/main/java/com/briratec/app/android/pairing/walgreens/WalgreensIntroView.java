/*
 * First screen of the Walgreens pairing flow, built by IntroView with the premium tracker name and
 * image. Once created, it fills in its description, and next leads to the charge-in-cradle view.
 */
package com.briratec.app.android.pairing.walgreens;

import android.content.Context;
import android.widget.TextView;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.IntroView;
import com.briratec.app.android.pairing.PairingView;

/**
 * This is the first view the user sees just after beginning the FTU
 */
public class WalgreensIntroView extends IntroView {
    public WalgreensIntroView(Context context, OnPairingAction listener) {
        super(context, listener, R.string.premium_tracker, R.drawable.image_fusion);
    }

    @Override
    protected void onViewCreation(Integer... params) {
        super.onViewCreation(params);
        final TextView viewById = (TextView) findViewById(R.id.desc);
        // params[0] is read as a string resource ID and inserted into the description format; an
        // empty params array would throw here.
        viewById.setText(String.format(getResources().getString(R.string.meet_your_walgreens_device_desc), getResources().getString(params[0])));
    }

    @Override
    public PairingView getNextView() {
        return new WalgreensChargeInCradleView(getContext(), getListener());
    }
}
