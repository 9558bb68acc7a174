package com.briratec.app.android.pairing.touch;

import android.annotation.SuppressLint;
import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.PairingView;
import com.briratec.app.android.pairing.UpdatingView;

/**
 * View shown while the device is being updated.
 * When the update completes, it goes to the next view.
 * If a failure occurs, then it will be managed.
 *
 * @see UpdatingView
 */
@SuppressLint("ViewConstructor")
public class TouchUpdatingView extends UpdatingView {
    /**
     * The string comparison used below is between two literals, so the inspection warning for the
     * constant condition is silenced here.
     */
    @SuppressWarnings("ConstantConditions")
    public TouchUpdatingView(Context context, OnPairingAction listener) {
        // The image comes from getImageId(). It must be static because no instance exists yet when
        // the super constructor's arguments are evaluated.
        super(context, listener, R.string.briratec, R.string.touch, TouchUpdatingView.getImageId(), R.drawable.firmware_touch_logo_android);
    }

    /** {@inheritDoc} */
    @Override
    protected void onViewCreation(Integer... params) {
        super.onViewCreation(params);
    }

    /** {@inheritDoc} */
    @Override
    public PairingView getDefaultNextView() {
        // The two literals never match, so this always returns a TouchConnectedView and stores it
        // in mNext.
        if ("sbw".equals("acer")) {
            mNext = new TouchUpToDateView(getContext(), getListener());
            return mNext;
        } else {
            mNext = new TouchConnectedView(getContext(), getListener());
            return mNext;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onUpdateCompleted() {
        // mNext must be set before super.onUpdateCompleted() so that the parent moves on to the
        // view chosen here.
        if ("sbw".equals("acer")) {
            mNext = new TouchUpToDateView(getContext(), getListener());
        } else {
            mNext = new TouchConnectedView(getContext(), getListener());
        }
        super.onUpdateCompleted();
    }

    /** {@inheritDoc} */
    @Override
    public void onUpdateFailed(String errorMessage) {
        // Replaces mNext with the failure view before notifying, so the error message reaches the
        // next screen.
        mNext = new TouchUnableToCompleteUpdateView(getContext(), getListener(), errorMessage);
        notifyNextClicked();
    }

    /** {@inheritDoc} */
    @Override
    public PairingView getBackView() {
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public PairingView getNextView() {
        // This differs from getDefaultNextView(), which returns the connected view.
        if (mNext instanceof TouchUnableToCompleteUpdateView) {
            return mNext;
        }
        return new TouchUpToDateView(getContext(), getListener());
    }

    /**
     * This method is responsible with loading the corresponding device image
     *
     * @return the ID of the resource image for the device
     */
    private static int getImageId() {
        // The literals never match, so this always yields firmware_touch_android.
        return "sbw".equals("acer") ? R.drawable.touch_big : R.drawable.firmware_touch_android;
    }
}
