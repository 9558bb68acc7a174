/*
 * Band step shown when an update search or an update fails, displaying the message passed in. Back
 * and next both create a new update-check step, so either choice leads back to checking.
 */
package com.briratec.app.android.pairing.band;

import android.annotation.SuppressLint;
import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.PairingView;
import com.briratec.app.android.pairing.UnableToCompleteUpdateView;

@SuppressLint("ViewConstructor")
public class BandUnableToCompleteUpdateView extends UnableToCompleteUpdateView {

	public BandUnableToCompleteUpdateView(Context context, OnPairingAction listener, String message) {
		super(context, listener, R.string.band, message);
	}

	@Override
	public PairingView getBackView() {
		return new BandCheckUpdatesView(getContext(), getListener());
	}

	@Override
	public PairingView getNextView() {
		return new BandCheckUpdatesView(getContext(), getListener());
	}
}
