package com.briratec.app.android.pairing.bio;

import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.IntroView;
import com.briratec.app.android.pairing.PairingView;

/**
 * The first view of the pairing activity. This class simply introduces the
 * pairing of the bio
 *
 */
public class BioIntroView extends IntroView {

    public BioIntroView(Context context, OnPairingAction action) {
        super(context, action, R.string.bio, R.drawable.meet_bio);
    }

    /**
     * Next is the cradle charging step.
     */
    @Override
    public PairingView getNextView() {
        return new BioChargeInCradleView(getContext(), getListener());
    }
}
