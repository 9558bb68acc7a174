/*
 * Screen shown when the device can't be found. The title is filled with the device name, whose
 * resource id reaches the base constructor as integers[0]. The description is filled with the code
 * the user entered. Try again and didn't work are wired as extra buttons.
 */
package com.briratec.app.android.pairing;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.briratec.app.android.R;

public abstract class NotFoundView extends PairingView {

    /**
     * The base constructor runs before this initializer, so the field is still null during
     * onViewCreation. The initializer then runs when the base constructor returns, and the
     * constructor argument replaces its value at once.
     */
    private String codeEntered = "not set";

    public NotFoundView(Context context, OnPairingAction listener, int deviceTextResId, String codeEntered) {
        super(context, listener, deviceTextResId);

        this.codeEntered = codeEntered;
    }

    @Override
    protected void onViewCreation(Integer... integers) {
        super.onViewCreation(integers);
        addView(R.layout.not_found_layout);
        Resources resources = getResources();
        String deviceText = resources.getString(integers[0]);
        ((TextView)findViewById(R.id.title)).setText(String.format(resources.getString(R.string.we_cannot_find_your_touch), deviceText));
        // Posted so the entered code is shown once the constructor has assigned it
        final Handler h = new Handler();
        final Runnable r = new Runnable(){
            public void run() {
                ((TextView) NotFoundView.this.findViewById(R.id.desc_1)).setText(String.format(NotFoundView.this.getContext().getString(R.string.PAIRING_TOUCH_CANTFIND_TEXT3), codeEntered));
            }
        };

        h.postDelayed(r, 1);
    }

    @Override
    protected void setClickables() {
        super.setClickables();
        findViewById(R.id.try_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Try again returns to the previous screen, while didnt_work moves forward.
                notifyBackClicked();
            }
        });

        findViewById(R.id.didnt_work).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyNextClicked();
            }
        });

    }
}
