package com.briratec.app.android.pairing.bio;

import android.content.Context;
import android.view.View;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.ConnectingView;
import com.briratec.app.android.pairing.PairingView;
import com.briratec.sdk.datatypes.ConnectionStage;

/**
 * The class displays that the user should wait for the connection. A full
 * screen of pulse animations is shown with some description of the fact that we
 * are connecting.
 *
 */
public class BioConnectingView extends ConnectingView {
    /**
     * Kept so a scan failure can hand the same code to the not-found screen.
     */
    private final String code;

    public BioConnectingView(Context context, OnPairingAction action, String code) {
        super(context, action, R.string.bio, R.drawable.bio_charge);
        // The code is registered before the view is created and the connection starts.
        registerCode(code);
        this.code = code;
    }

    @Override
    public void onViewCreation(Integer... args) {
        super.onViewCreation(args);
        // Hides the triangle from the shared layout on the Bio screen.
        findViewById(R.id.triangle).setVisibility(View.GONE);
        showFirstAnimation();
    }

    @Override
    public void onConnectionFailed(ConnectionStage stage) {
        // A failure while scanning means the device was not found. Any other stage goes to
        // troubleshooting, carrying the current step.
        switch(stage) {
            case SCANNING:
                mNext = new BioNotFoundView(getContext(), getListener(), code);
                break;
            default:
                mNext = new BioStillNotWorkingView(getContext(), getListener(), getCurrentStep());
                break;
        }
        // Advances at once to the view chosen above.
        notifyNextClicked();
    }

    @Override
    public PairingView getBackView() {
        return new BioEnterNumbersView(getContext(), getListener());
    }
}
