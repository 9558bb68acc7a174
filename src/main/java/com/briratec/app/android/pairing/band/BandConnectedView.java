/*
 * Band connection-confirmation step built on the shared connected view with band text and the
 * large band image. Back and next both create a new post-pairing step, so neither leads to an
 * earlier step.
 */
package com.briratec.app.android.pairing.band;

import android.annotation.SuppressLint;
import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.ConnectedView;
import com.briratec.app.android.pairing.PairingView;

@SuppressLint("ViewConstructor")
public class BandConnectedView extends ConnectedView {

	public BandConnectedView(Context context, OnPairingAction listener) {
		super(context, listener, R.string.band, R.drawable.band_big);
	}

	@Override
	public PairingView getBackView() {
		return new BandPostPairingView(getContext(), getListener());
	}

	@Override
	public PairingView getNextView() {
		return new BandPostPairingView(getContext(), getListener());
	}
}
