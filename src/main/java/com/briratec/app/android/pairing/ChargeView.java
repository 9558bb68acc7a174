/*
 * Shows a generic charging step: after the base setup it inflates the charge layout, fills the
 * title and description with the device name from the string resource at argument index 0, and
 * sets the image from the resource at index 1. Unlike the cradle variant, it wires no dialog or
 * help link.
 */
package com.briratec.app.android.pairing;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.briratec.app.android.R;

public abstract class ChargeView extends PairingView {

    public ChargeView(Context context, OnPairingAction listener, int companyResId, int deviceResId) {
        super(context, listener, companyResId, deviceResId);
    }

    @Override
    protected void onViewCreation(Integer... integers) {
        super.onViewCreation(integers);

        addView(R.layout.charge_layout);

        ((TextView) findViewById(R.id.charge_title)).setText(String.format(getResources().getString(R.string.charge_your_device), getResources().getString(integers[0])));
        ((TextView) findViewById(R.id.charge_desc)).setText(String.format(getResources().getString(R.string.charge_your_device_desc), getResources().getString(integers[0])));
        ((ImageView) findViewById(R.id.charge_image)).setImageResource(integers[1]);
    }
}
