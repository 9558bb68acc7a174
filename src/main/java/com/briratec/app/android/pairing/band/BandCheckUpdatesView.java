/*
 * Band update-check step whose next screen is chosen by the result callbacks: a found update leads
 * to updating, no update leads to connected, and a failed search leads to the unable-to-update
 * screen carrying the message. Each callback stores its choice and then advances.
 */
package com.briratec.app.android.pairing.band;

import android.annotation.SuppressLint;
import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.CheckUpdatesView;
import com.briratec.app.android.pairing.PairingView;

@SuppressLint("ViewConstructor")
public class BandCheckUpdatesView extends CheckUpdatesView {

	/**
	 * Stays null until one of the callbacks runs, and getNextView returns it unchanged.
	 */
	private PairingView mNext;

	public BandCheckUpdatesView(Context context, OnPairingAction listener) {
		super(context, listener, R.string.briratec, R.string.band, R.drawable.band_big);
	}

	@Override
	public void onUpdateFound(boolean newUpdate) {
		if (newUpdate) {
			mNext = new BandUpdatingView(getContext(), getListener());
		} else {
			mNext = new BandConnectedView(getContext(), getListener());
		}
		notifyNextClicked();
	}

	@Override
	public void onUnableToSearchUpdates(String message) {
		mNext = new BandUnableToCompleteUpdateView(getContext(), getListener(), message);
		notifyNextClicked();
	}

	@Override
	public PairingView getBackView() {
		// there is no turning back
		return null;
	}

	@Override
	public PairingView getNextView() {
		return mNext;
	}
}
