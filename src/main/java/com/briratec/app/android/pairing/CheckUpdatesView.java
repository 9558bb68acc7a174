/*
 * Shows the firmware update check step: it inflates the update layout, writes a description naming
 * the device, then starts searchUpdates. The class is abstract and declares the firmware update
 * listener role, but defines no callback of that listener here.
 */
package com.briratec.app.android.pairing;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.briratec.app.android.R;

public abstract class CheckUpdatesView extends PairingView implements PairingFragment.FirmwareUpdateFoundListener {
    public CheckUpdatesView(Context context, OnPairingAction listener, int companyResId, int deviceResId, int deviceImageId) {
        super(context, listener, companyResId, deviceResId, deviceImageId);
    }

    @Override
    protected void onViewCreation(Integer... integers) {
        super.onViewCreation();

        // The description takes its device name from the string resource at argument index 1.
        addView(R.layout.check_updates_layout);
        
        ((TextView) findViewById(R.id.desc)).setText(String.format(getResources().getString(R.string.check_for_updates_desc), getResources().getString(integers[(1)])));
        if ("sbw".equals("acer")) {
            ((TextView) findViewById(R.id.desc2)).setText(String.format(getResources().getString(R.string.important_update_message), getResources().getString(integers[0]), getResources().getString(integers[1])));
            ((ImageView) findViewById(R.id.image)).setImageResource(integers[(1)]);
        }
        searchUpdates();
    }   
}
