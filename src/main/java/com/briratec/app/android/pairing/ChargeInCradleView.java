/*
 * Builds the pairing step that asks the user to charge the device in its cradle. onViewCreation
 * fills the title and description with the device name, optionally swaps the image, and wires a
 * help link that opens a URL in a viewing activity. It also prepares a confirmation dialog whose
 * text depends on whether the device is the band. setClickables then makes the next button show
 * that dialog, and only the dialog's positive button advances the flow.
 */
package com.briratec.app.android.pairing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briratec.app.android.R;
import com.briratec.app.android.dialogs.BriratecInfoDialog;

public abstract class ChargeInCradleView extends PairingView {

    /**
     * Created in onViewCreation and shown from the next button, so the view must be created before
     * next can be tapped.
     */
    private BriratecInfoDialog dialog;

    protected ChargeInCradleView(Context context, OnPairingAction listener, int companyResId, int deviceResId, int chargingHelp) {
        super(context, listener, companyResId, deviceResId, chargingHelp);
    }

    @Override
    public void onViewCreation(Integer... integers) {
        super.onViewCreation(integers);

        addView(R.layout.charge_in_cradle_layout);

        // Arguments: index 0 is the device name string resource, index 1 an optional image
        // resource, and index 2 a string resource holding the help URL.
        int device = integers[0];
        String chargeTitle = String.format(getResources().getString(R.string.charge_your_device), getResources().getString(device));
        ((TextView) findViewById(R.id.charge_title)).setText(chargeTitle);
        String chargeDesc = String.format(getResources().getString(R.string.charge_in_cradle_desc), getResources().getString(device));
        ((TextView) findViewById(R.id.charge_in_cradle_desc)).setText(chargeDesc);
        if (integers.length > 1) {
            ((ImageView) findViewById(R.id.charge_image)).setImageResource(integers[1]);
        }

        final String url = getResources().getString(integers[2]);
        findViewById(R.id.charge_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                getContext().startActivity(intent);
            }
        });


        dialog = new BriratecInfoDialog(getContext());
        // Compared by resource id: R.string.band gets the band wording, and every other device
        // gets the touch wording.
        if (device == R.string.band) {
          dialog.setMessage(R.string.charge_your_band_confirm);        
        } else {
          dialog.setMessage(R.string.charge_your_touch_confirm);
        }
        dialog.setPositiveButton(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Advances the flow first, then closes the dialog; the negative button only closes
                // it.
                notifyNextClicked();
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

    }

    @Override
    public void setClickables() {
        super.setClickables();

        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
            }
        });
    }
}
