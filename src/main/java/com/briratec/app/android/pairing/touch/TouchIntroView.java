/*
 * Intro step for Touch pairing, whose next step is charging in the cradle.
 */
package com.briratec.app.android.pairing.touch;

import android.annotation.SuppressLint;
import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.IntroView;
import com.briratec.app.android.pairing.PairingView;

@SuppressLint("ViewConstructor")
public class TouchIntroView extends IntroView {

    public TouchIntroView(Context context, OnPairingAction listener) {
        super(context, listener, R.string.touch, getImageId());
    }

    @Override
    public PairingView getNextView() {
        return new TouchChargeInCradleView(getContext(), getListener());
    }

    private static int getImageId() {
        // Static so it can run inside the super constructor call; the literal never matches
        // "acer", so touch_big is always chosen.
        switch ("sbw") {
            case "acer" :
                return R.drawable.meet_touch;
            default:
                return R.drawable.touch_big;
        }
    }

}
