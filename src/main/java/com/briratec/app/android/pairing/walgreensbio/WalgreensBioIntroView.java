/*
 * First screen of the bio pairing flow. It shows the device image and name and fills in a
 * description built from a format string; next moves on to the cradle view.
 */
package com.briratec.app.android.pairing.walgreensbio;

import android.content.Context;
import android.widget.TextView;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.IntroView;
import com.briratec.app.android.pairing.PairingView;

public class WalgreensBioIntroView extends IntroView {
    public WalgreensBioIntroView(Context context, OnPairingAction listener) {
        super(context, listener, R.string.advanced_tracker, R.drawable.meet_walgreens_bio);
    }

    @Override
    protected void onViewCreation(Integer... params) {
        super.onViewCreation(params);
        TextView descTy = (TextView) findViewById(R.id.desc);
        // Fills the description format with a fixed string first and, second, the string whose
        // resource ID arrives as params[0]. Params must therefore hold at least one value.
        descTy.setText(getResources().getString(R.string.meet_your_device_desc,
                getResources().getString(R.string.walgreens),
                getResources().getString(params[0])));
    }


    @Override
    public PairingView getNextView() {
        return new WalgreensBioChargeInCradleView(getContext(), getListener());
    }
}
