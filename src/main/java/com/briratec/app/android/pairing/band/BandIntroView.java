/*
 * First band pairing step, using the shared intro view with band text and image. After the base
 * builds its layout, the description is replaced with the meet-band text. Next goes to the cradle
 * charging step.
 */
package com.briratec.app.android.pairing.band;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.IntroView;
import com.briratec.app.android.pairing.PairingView;

@SuppressLint("ViewConstructor")
public class BandIntroView extends IntroView {

	public BandIntroView(Context context, OnPairingAction listener) {
		super(context, listener, R.string.band, R.drawable.band_big);
	}

	@Override
	protected void onViewCreation(Integer... params) {
		super.onViewCreation(params);
		((TextView) findViewById(R.id.desc)).setText(R.string.PAIRING_MEET_BAND_TEXT);
	}

	@Override
	public PairingView getNextView() {
		return new BandChargeInCradleView(getContext(), getListener());
	}
}
