package com.briratec.app.android.pairing;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.briratec.app.android.R;

/**
 * A class that shows when pairing still does not work and lets the user contact support
 */
public abstract class StillNotWorkingView extends PairingView {

    /**
     * This initializer runs after the base constructor, and the constructor then overwrites it.
     * During onViewCreation the field is still 0.
     */
    private int currentStep = 0;

    /**
     * Still not working screen
     * @param context
     */
    public StillNotWorkingView(Context context, OnPairingAction listener, int currentStep) {
        super(context, listener);

        this.currentStep = currentStep;

    }

    @Override
    protected void onViewCreation(Integer... integers) {
        super.onViewCreation(integers);
        addView(R.layout.still_didnt_work_layout);
        ((TextView) findViewById(R.id.desc_3)).setText(getResources().getString(R.string.still_not_working_desc_3, getResources().getString(R.string.app_name)));
    }

    @Override
    protected void setClickables() {
        super.setClickables();

        findViewById(R.id.contact_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentStep is read at click time, after the constructor has set it.
                PairingFragment.requestSupport(getContext(), currentStep, getDeviceModel());
            }
        });
    }

    @Override
    public PairingView getNextView() {
        // Null: no screen follows this one.
        return null;
    }

    /**
     * Provides the device model for the support request
     */
    public abstract String getDeviceModel();
}
