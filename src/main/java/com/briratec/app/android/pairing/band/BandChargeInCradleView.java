/*
 * Band-specific cradle charging step that hands the band name, a charging image and a finished-URL
 * string resource to the shared cradle view. Back leads to the intro step and next leads to the
 * charge step.
 */
package com.briratec.app.android.pairing.band;

import android.annotation.SuppressLint;
import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.ChargeInCradleView;
import com.briratec.app.android.pairing.PairingView;

@SuppressLint("ViewConstructor")
public class BandChargeInCradleView extends ChargeInCradleView {

	public BandChargeInCradleView(Context context, OnPairingAction listener) {
		super(context, listener, R.string.band, R.drawable.charge_band, R.string.PAIRING_BAND_URL_FINISHED);
	}

	@Override
	public PairingView getBackView() {
		return new BandIntroView(getContext(), getListener());
	}

	@Override
	public PairingView getNextView() {
		return new BandChargeView(getContext(), getListener());
	}
}
