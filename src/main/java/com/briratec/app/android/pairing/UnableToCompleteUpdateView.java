/*
 * Shows a pairing screen saying an update could not be completed. onViewCreation inflates the
 * layout and fills the description from a string resource id. When the constructor gets a non-null
 * error, showError replaces the header with a support-contact line and the description with the
 * error text. The try-again control reports a next click to the pairing flow.
 */
package com.briratec.app.android.pairing;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.briratec.app.android.R;

/**
 * Screen that notifies the user that we can't perform an update.
 */
public abstract class UnableToCompleteUpdateView extends PairingView {
    public UnableToCompleteUpdateView(Context context, OnPairingAction listener, int deviceResId, String error) {
        super(context, listener, deviceResId);
        showError(error);
    }

    @Override
    protected void onViewCreation(Integer... args) {
        super.onViewCreation();

        addView(R.layout.unable_to_complete_update_layout);
        TextView desc = (TextView)findViewById(R.id.desc);
        // args[0] must be a string resource id, which is put into the description format; calling
        // with no arguments throws ArrayIndexOutOfBoundsException.
        desc.setText(String.format(
                getResources().getString(R.string.unable_to_complete_update_desc_2),
                getResources().getString(args[0])));
    }

    private void showError(String error) {
        // A null error leaves both the header and the description untouched.
        if (error != null) {
            String supportEmail = String.format(
                    getContext().getString(R.string.ota_error_header),
                    getContext().getString(R.string.PAIRING_CONTACT_platform));
            TextView header = (TextView) findViewById(R.id.header);
            header.setText(supportEmail);

            String desc = String.format(
                    getContext().getString(R.string.ota_error_desc),
                    error);
            TextView descView = (TextView) findViewById(R.id.desc);
            descView.setText(desc);
        }
    }

    @Override
    protected void setClickables() {
        super.setClickables();

        View tryAgain = findViewById(R.id.try_again);
        tryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyNextClicked();
            }
        });
    }
}
