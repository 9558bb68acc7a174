/*
 * Band failure step reached from the connecting step. It forwards the step index it was given to
 * the base view, reports the band name as the device model, and goes back to the cradle charging
 * step.
 */
package com.briratec.app.android.pairing.band;

import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.PairingView;
import com.briratec.app.android.pairing.StillNotWorkingView;

public class BandStillNotWorkingView extends StillNotWorkingView {

	public BandStillNotWorkingView(Context context, PairingView.OnPairingAction listener, int mCurrentStep) {
		super(context, listener, mCurrentStep);
	}

	@Override
	public String getDeviceModel() {
		return getContext().getString(R.string.band);
	}

	@Override
	public PairingView getBackView() {
		return new BandChargeInCradleView(getContext(), getListener());
	}
}
