/*
 * Screen for when more than one device was found; it inflates its layout during construction and
 * adds a try-again button to the base Back/Next wiring.
 */
package com.briratec.app.android.pairing;

import android.content.Context;
import android.view.View;

import com.briratec.app.android.R;

/**
 * Show that we found more than one device in the previous step.
 */
public abstract class MultipleDevicesFoundView extends PairingView {

    public MultipleDevicesFoundView(Context context, OnPairingAction listener) {
        super(context, listener);
    }

    @Override
    protected void onViewCreation(Integer... integers) {
        super.onViewCreation();
        addView(R.layout.multiple_devices_found_layout);
    }

    @Override
    protected void setClickables() {
        super.setClickables();
        findViewById(R.id.try_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Try again moves forward through onNextClicked(false) rather than back.
                notifyNextClicked();
            }
        });

    }
}
