/*
 * Touch step that registers the entered code when it is constructed and shows the first connecting
 * animation when created. When the connection fails, it picks the next step by failure stage and
 * advances by itself.
 */
package com.briratec.app.android.pairing.touch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.ConnectingView;
import com.briratec.app.android.pairing.PairingView;
import com.briratec.sdk.datatypes.ConnectionStage;

@SuppressLint("ViewConstructor")
public class TouchConnectingView extends ConnectingView {
    private static final String TAG = "TouchConnectingView";

    /**
     * Kept so that a scan failure can hand the same code to the not-found step.
     */
    private final String code;

    public TouchConnectingView(Context context, OnPairingAction listener, String code) {
        super(context, listener, R.string.touch, R.drawable.touch_charge);
        Log.i(TAG, "Attempting to register Touch " + code);
        // Registration runs in the constructor, before the view is shown and before the field is
        // assigned.
        registerCode(code);
        this.code = code;
    }

    @Override
    public void onViewCreation(Integer... args) {
        super.onViewCreation(args);
        showFirstAnimation();
    }

    @Override
    public void onConnectionFailed(ConnectionStage connectionStage) {
        switch (connectionStage) {
            // A failure while scanning leads to the not-found step; any other stage leads to
            // troubleshooting at the current step.
            case SCANNING:
                mNext = new TouchNotFoundView(getContext(), getListener(), code);
                break;
            default:
                mNext = new TouchStillNotWorkingView(getContext(), getListener(), getCurrentStep());
                break;
        }
        notifyNextClicked();
    }

    @Override
    public PairingView getBackView() {
        return new TouchEnterNumbersView(getContext(), getListener());
    }

    @Override
    public PairingView getNextView() {
        return mNext;
    }

}
