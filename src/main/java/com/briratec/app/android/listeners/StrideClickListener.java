/*
 * Opens a stride-length input dialog on click and forwards each valid submitted length to the
 * StrideLengthChangedListener given at construction, keeping units and stride between clicks.
 */
package com.briratec.app.android.listeners;

import android.view.View;

import com.briratec.app.android.dialogs.BriratecDimensionsInputDialog;
import com.briratec.app.android.dialogs.BriratecInputDialog;

public class StrideClickListener implements View.OnClickListener, BriratecDimensionsInputDialog.ReturnValueListener {

    private static final String TAG = "TAG_" + StrideClickListener.class.getSimpleName();

    public interface StrideLengthChangedListener {
        void onStrideLengthChanged(double newStrideLength);
    }

    private final StrideLengthChangedListener listener;
    private double currentStride;
    private int currentUnits;

    public StrideClickListener(StrideLengthChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Both values must be set here to prefill the dialog; otherwise it opens with units 0 and
     * stride 0.0.
     */
    public void update(int currentUnits, double currentStride) {
        this.currentUnits = currentUnits;
        this.currentStride = currentStride;
    }

    @Override
    public void onClick(View v) {
        BriratecInputDialog inputDialog = new BriratecDimensionsInputDialog(v.getContext(),
                BriratecDimensionsInputDialog.DimensionType.STRIDE,
                currentUnits,
                currentStride,
                this);
        inputDialog.show();
    }

    @Override
    public void onValidInputSubmitted(BriratecDimensionsInputDialog.DimensionType type, double value) {
        // Stored before notifying so a later click shows the length just submitted, even if the
        // caller never calls update.
        currentStride = value;
        listener.onStrideLengthChanged(value);
    }

}
