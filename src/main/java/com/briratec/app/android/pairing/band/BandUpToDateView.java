/*
 * Band step for firmware that is already current, built from the shared up-to-date view with band
 * text and image. It offers no back view and moves on to the post-pairing step.
 */
package com.briratec.app.android.pairing.band;

import android.annotation.SuppressLint;
import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.PairingView;
import com.briratec.app.android.pairing.UpToDateView;

@SuppressLint("ViewConstructor")
public class BandUpToDateView extends UpToDateView {

	public BandUpToDateView(Context context, OnPairingAction listener) {
		super(context, listener, R.string.band, R.drawable.band_big);
	}

	@Override
	public PairingView getBackView() {
		return null;
	}

	@Override
	public PairingView getNextView() {
		return new BandPostPairingView(getContext(), getListener());
	}
}
