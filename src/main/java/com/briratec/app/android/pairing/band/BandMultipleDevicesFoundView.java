/*
 * Band step reached when the scan reports too many devices. Back returns to the sync instructions,
 * and next creates a fresh connecting step, which scans again and repeats its five-second check.
 */
package com.briratec.app.android.pairing.band;

import android.annotation.SuppressLint;
import android.content.Context;

import com.briratec.app.android.pairing.MultipleDevicesFoundView;
import com.briratec.app.android.pairing.PairingView;

@SuppressLint("ViewConstructor")
public class BandMultipleDevicesFoundView extends MultipleDevicesFoundView {

	public BandMultipleDevicesFoundView(Context context, OnPairingAction listener) {
		super(context, listener);
	}

	@Override
	public PairingView getBackView() {
		return new BandSyncView(getContext(), getListener());
	}

	@Override
	public PairingView getNextView() {
		return new BandConnectingView(getContext(), getListener());
	}
}
