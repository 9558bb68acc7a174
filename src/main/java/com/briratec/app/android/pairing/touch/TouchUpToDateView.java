/*
 * Touch step shown when the firmware is current, built from the Touch name and the touch_big
 * image; back yields no view.
 */
package com.briratec.app.android.pairing.touch;

import android.annotation.SuppressLint;
import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.PairingView;
import com.briratec.app.android.pairing.UpToDateView;

@SuppressLint("ViewConstructor")
public class TouchUpToDateView extends UpToDateView {

    public TouchUpToDateView(Context context, OnPairingAction listener) {
        super(context, listener, R.string.touch, R.drawable.touch_big);
    }

    @Override
    public PairingView getBackView() {
        return null;
    }

    @Override
    public PairingView getNextView() {
        // The literal "sbw" never matches "acer", so next always leads to a new post-pairing step
        // instead of null.
        switch ("sbw") {
            case "acer" :
                return null;
            default:
                return new TouchPostPairingView(getContext(), getListener());
        }
    }

}
