/*
 * Band sync-instructions step that inflates its layout, fills the title and description with the
 * band name, and advances when its next control is tapped. Back returns to the cradle step, and
 * next creates the connecting step, which begins scanning as soon as it is built.
 */
package com.briratec.app.android.pairing.band;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.PairingView;

@SuppressLint("ViewConstructor")
public class BandSyncView extends PairingView {

	public BandSyncView(Context context, OnPairingAction listener) {
		super(context, listener);
	}

	@Override
	protected void onViewCreation(Integer... params) {
		super.onViewCreation();

		addView(R.layout.band_sync_layout);

		// The title and description strings are format patterns filled with the band name, in the
		// same way as in the charge step.
		String title = String.format(getContext().getString(R.string.PAIRING_BAND_SYNC_TITLE), getContext().getString(R.string.band));
		((TextView) findViewById(R.id.title)).setText(title);

		String desc = String.format(getContext().getString(R.string.PAIRING_BAND_SYNC_TEXT), getContext().getString(R.string.band));
		((TextView) findViewById(R.id.desc)).setText(desc);
	}

	@Override
	protected void setClickables() {
		super.setClickables();
		findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes true, unlike the automatic advances in the connecting and update steps,
				// which call the no-argument form.
				notifyNextClicked(true);
			}
		});
	}

	@Override
	public PairingView getBackView() {
		return new BandChargeInCradleView(getContext(), getListener());
	}

	@Override
	public PairingView getNextView() {
		return new BandConnectingView(getContext(), getListener());
	}
}
