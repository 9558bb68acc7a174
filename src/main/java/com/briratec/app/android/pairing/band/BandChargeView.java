/*
 * Band charging step that inflates the charge layout and fills its title and description by
 * inserting the band name into format strings. It also wires a help control that opens a web page.
 * Back returns to the cradle step and next goes to the sync step.
 */
package com.briratec.app.android.pairing.band;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.PairingView;

@SuppressLint("ViewConstructor")
public class BandChargeView extends PairingView {

	public BandChargeView(Context context, OnPairingAction listener) {
		super(context, listener);
	}

	@Override
	protected void onViewCreation(Integer... params) {
		super.onViewCreation();

		addView(R.layout.band_charge_four_layout);

		// charge_your_device is a format pattern that String.format fills with the band name. If
		// the pattern lacks a matching placeholder, the name is silently left out.
		String title = String.format(getResources().getString(R.string.charge_your_device), getResources().getString(R.string.band));
		((TextView) findViewById(R.id.charge_title)).setText(title);
		String desc = String.format(getResources().getString(R.string.charge_your_band_desc), getResources().getString(R.string.band));
		((TextView) findViewById(R.id.charge_desc)).setText(desc);
	}

	@Override
	protected void setClickables() {
		super.setClickables();
		findViewById(R.id.charge_help).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the band lights URL in whatever activity handles ACTION_VIEW for it,
				// started from this view's context.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.PAIRING_BAND_URL_LIGHTS)));
				getContext().startActivity(browserIntent);
			}
		});
	}

	@Override
	public PairingView getBackView() {
		return new BandChargeInCradleView(getContext(), getListener());
	}

	@Override
	public PairingView getNextView() {
		return new BandSyncView(getContext(), getListener());
	}


}
