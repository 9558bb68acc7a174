/*
 * Final band step, built from the shared post-pairing view with band text. It names neither a back
 * view nor a next view and returns null for both.
 */
package com.briratec.app.android.pairing.band;

import android.annotation.SuppressLint;
import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.PairingView;
import com.briratec.app.android.pairing.PostPairingView;

@SuppressLint("ViewConstructor")
public class BandPostPairingView extends PostPairingView {

	public BandPostPairingView(Context context, OnPairingAction listener) {
		super(context, listener, R.string.band);
	}

	@Override
	public PairingView getBackView() {
		return null;
	}

	@Override
	public PairingView getNextView() {
		return null;
	}

}
