/*
 * Band firmware-updating step that sets its next view to the connected step when it is created and
 * sets it again on completion. A failure instead swaps in the unable-to-update step with the
 * message and advances at once.
 */
package com.briratec.app.android.pairing.band;

import android.annotation.SuppressLint;
import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.PairingView;
import com.briratec.app.android.pairing.UpdatingView;

@SuppressLint("ViewConstructor")
public class BandUpdatingView extends UpdatingView {

	public BandUpdatingView(Context context, OnPairingAction listener) {
		super(context, listener, R.string.briratec, R.string.band, R.drawable.firmware_band_android, R.drawable.firmware_band_logo_android);
	}

	@Override
	protected void onViewCreation(Integer... params) {
		super.onViewCreation(params);
		mNext = new BandConnectedView(getContext(), getListener());
	}

	@Override
	public PairingView getDefaultNextView() {
		return new BandConnectedView(getContext(), getListener());
	}

	@Override
	public void onUpdateCompleted() {
		mNext = new BandConnectedView(getContext(), getListener());
		super.onUpdateCompleted();
	}

	@Override
	public void onUpdateFailed(String message) {
		mNext = new BandUnableToCompleteUpdateView(getContext(), getListener(), message);
		// Unlike completion, a failure advances directly here instead of going through the base
		// handler.
		notifyNextClicked();
	}
}
