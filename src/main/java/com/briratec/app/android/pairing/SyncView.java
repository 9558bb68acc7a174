/*
 * Sync screen that shows a device image and links a help button to a web page. Both resource ids
 * travel through the base constructor as integers[0] and integers[1].
 */
package com.briratec.app.android.pairing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.briratec.app.android.R;

/**
 * A default view for sync flow
 */
public abstract class SyncView extends PairingView {

    /**
     * Assigned in onViewCreation, which runs inside the base constructor. Since it has no
     * initializer, the value survives when this constructor resumes; an initializer would
     * overwrite it.
     */
    private int helpUrlId;

    public SyncView(Context context, OnPairingAction listener, int deviceImageId, int helpUrlId) {
        super(context, listener, deviceImageId, helpUrlId);
    }

    @Override
    protected void onViewCreation(Integer... integers) {
        super.onViewCreation(integers);
        addView(R.layout.sync_layout);
        ((ImageView)findViewById(R.id.image)).setImageResource(integers[0]);
        this.helpUrlId = integers[1];
    }

    @Override
    protected void setClickables() {
        super.setClickables();

        findViewById(R.id.dont_see_numbers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(helpUrlId)));
                getContext().startActivity(browserIntent);
            }
        });
    }
}
