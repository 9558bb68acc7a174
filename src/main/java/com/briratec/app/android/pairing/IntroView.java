package com.briratec.app.android.pairing;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.TextView;

import com.briratec.app.android.R;
import com.briratec.app.android.customviews.TypefaceTextView;

/**
 * A class that should be extended to show the splash /intro screen to pair a specific device.
 * It simply takes in the string and image resource id
 */
public abstract class IntroView extends PairingView {

    /**
     * @param context the context to create the view in
     * @param listener the listener that has been configured to handle actions when this view goes next
     * @param deviceTextResId the resource id of the string describing the device to pair
     * @param deviceImageResId the resource id of the image to use
     */
    public IntroView(Context context, OnPairingAction listener, int deviceTextResId, int deviceImageResId) {
        // The two ids reach onViewCreation as integers[0] (device text) and integers[1] (image),
        // so their order here must stay.
        super(context, listener, deviceTextResId, deviceImageResId);
    }

    /**
     * Runs inside the base constructor, before this class's constructor body, so only the integers
     * array can be relied on here.
     */
    @Override
    protected void onViewCreation(Integer... integers) {
        super.onViewCreation();
        addView(R.layout.intro_layout);

        //Nothing to go back to, disable back button
        TypefaceTextView backButton = (TypefaceTextView) findViewById(R.id.back);
        // The base setClickables still attaches a back listener after this; a disabled view never
        // fires it.
        backButton.setEnabled(false);
        backButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.background));
        backButton.setTextColor(ContextCompat.getColor(getContext(), R.color.grayish));

        ((TextView)findViewById(R.id.title)).setText(
                String.format(getResources().getString(R.string.meet_your_device), getResources().getString(integers[0])));

        ((TextView)findViewById(R.id.desc)).setText(getResources().getString(R.string.meet_your_device_desc,
                getResources().getString(R.string.briratec), getResources().getString(integers[0])));


        ((ImageView)findViewById(R.id.image)).setImageResource(integers[1]);
    }

    @Override
    public PairingView getBackView() {
        // Null: this is the first screen of its flow.
        return null;
    }
}
