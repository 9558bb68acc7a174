package com.briratec.app.android.pairing.walgreens;

import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.PairingView;
import com.briratec.app.android.pairing.UpdatingView;

/**
 * View shown while the device is being updated.
 * When the update completes, it goes to the connected view.
 * If a failure occurs, then it will be managed.
 *
 * @see CheckUpdatesView
 * @see UnableToCompleteUpdateView
 * @see UpdatingView
 */
public class WalgreensUpdatingView extends UpdatingView {

    /**
     * The Walgreens name and the premium tracker title, with the device image and the logo shown
     * during the update.
     */
    public WalgreensUpdatingView(Context context, OnPairingAction listener) {
        super(context, listener, R.string.walgreens, R.string.premium_tracker, R.drawable.image_fusion, R.drawable.logo_monitor);
    }

    @Override
    protected void onViewCreation(Integer... params) {
        super.onViewCreation(params);
    }

    @Override
    public PairingView getDefaultNextView() {
        // Used when mNext has not been set by a completion or failure callback.
        return new WalgreensConnectedView(getContext(), getListener());
    }

    @Override
    public void onUpdateCompleted() {
        // Must be set before super.onUpdateCompleted() so that the parent advances to the
        // connected view.
        mNext = new WalgreensConnectedView(getContext(), getListener());
        super.onUpdateCompleted();
    }

    @Override
    public void onUpdateFailed(String errorMessage) {
        // Sets the failure view and advances immediately. The parent's failure handling is
        // bypassed.
        mNext = new WalgreensUnableToCompleteUpdateView(getContext(), getListener(), errorMessage);
        notifyNextClicked();
    }
}
