package com.briratec.app.android.pairing;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.briratec.app.android.R;

/**
 * Screen that is displayed when the filesystem on the device has been updated 
 * properly. It should be the last screen of an update that gets displayed.
 */
public abstract class UpToDateView extends PairingView {
    /**
     * deviceString and deviceImage come back in onViewCreation as args[0] and args[1].
     */
    public UpToDateView(Context context, OnPairingAction listener, int deviceString, int deviceImage) {
        super(context, listener, deviceString, deviceImage);
    }

    @Override
    protected void onViewCreation(Integer... args) {
        super.onViewCreation();

        addView(R.layout.up_to_date_layout);
        TextView title = (TextView)findViewById(R.id.title);
        // args[0] is a string resource for the device name, and args[1] is a drawable. At least
        // two args are required.
        title.setText(String.format(getResources().getString(R.string.device_up_to_date), getResources().getString(args[0])));

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(args[1]);
    }
}
