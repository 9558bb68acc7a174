/*
 * Touch step confirming the connection, built from the Touch name and the touch_big image.
 */
package com.briratec.app.android.pairing.touch;

import android.annotation.SuppressLint;
import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.ConnectedView;
import com.briratec.app.android.pairing.PairingView;

@SuppressLint("ViewConstructor")
public class TouchConnectedView extends ConnectedView {

    public TouchConnectedView(Context context, OnPairingAction listener) {
        super(context, listener, R.string.touch, R.drawable.touch_big);
    }

    @Override
    public PairingView getBackView() {
        // Switching on the literal "sbw" never matches "acer", so back always yields a new
        // post-pairing step and the check-updates branch is never taken.
        switch ("sbw") {
            case "acer" :
                return new TouchCheckUpdatesView(getContext(), getListener());
            default:
                return new TouchPostPairingView(getContext(), getListener());
        }
    }

    @Override
    public PairingView getNextView() {
        // Uses the same constant choice as getBackView, so back and next lead to the same step.
        switch ("sbw") {
            case "acer" :
                return new TouchCheckUpdatesView(getContext(), getListener());
            default:
                return new TouchPostPairingView(getContext(), getListener());
        }
    }

}
