/*
 * Troubleshooting screen reached after a failed connection, given a retry step. It reports the
 * device model as the advanced-tracker string, and back returns to the cradle view to start over.
 */
package com.briratec.app.android.pairing.walgreensbio;

import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.PairingView;
import com.briratec.app.android.pairing.StillNotWorkingView;

public class WalgreensBioStillNotWorkingView extends StillNotWorkingView {

    public WalgreensBioStillNotWorkingView(Context context, OnPairingAction listener, int retry) {
        super(context, listener, retry);
    }

    @Override
    public String getDeviceModel() {
        return getContext().getString(R.string.advanced_tracker);
    }

    @Override
    public PairingView getBackView() {
        return new WalgreensBioChargeInCradleView(getContext(), getListener());
    }
}
