/*
 * Final step of Play pairing: it shows the connected layout and ends pairing when done is pressed.
 */
package com.briratec.app.android.pairing.play;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.PairingView;

@SuppressLint("ViewConstructor")
public class PlayConnectedView extends PairingView {

    public PlayConnectedView(Context context, OnPairingAction listener) {
        super(context, listener);
    }

    @Override
    public void onViewCreation(Integer... args) {
        super.onViewCreation();

        addView(R.layout.play_config_connected);
    }

    /**
     * Does not call super.setClickables(), so the done button's handler is the only one set here.
     */
    @Override
    public void setClickables() {

        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyPairingFinished();
            }
        });

    }

    /**
     * Both directions return null, so leaving this step goes through the done button.
     */
    @Override
    public PairingView getBackView() {
        return null;
    }

    @Override
    public PairingView getNextView() {
        return null;
    }
}
