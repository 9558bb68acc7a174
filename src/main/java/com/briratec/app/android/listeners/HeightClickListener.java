/*
 * Opens a height input dialog when a view is clicked and passes each valid submitted value to the
 * HeightChangedListener given at construction, caching units and height between clicks.
 */
package com.briratec.app.android.listeners;

import android.view.View;

import com.briratec.app.android.dialogs.BriratecDimensionsInputDialog;
import com.briratec.app.android.dialogs.BriratecInputDialog;

public class HeightClickListener implements View.OnClickListener, BriratecDimensionsInputDialog.ReturnValueListener {

    private static final String TAG = "TAG_" + HeightClickListener.class.getSimpleName();

    public interface HeightChangedListener {
        void onHeightChanged(double height);
    }

    private final HeightChangedListener listener;
    private int currentUnits;
    private double currentHeight;

    public HeightClickListener(HeightChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The dialog is prefilled with the cached units and height, which stay 0 and 0.0 until an
        // update call sets them.
        BriratecInputDialog inputDialog = new BriratecDimensionsInputDialog(v.getContext(),
                BriratecDimensionsInputDialog.DimensionType.HEIGHT,
                currentUnits,
                currentHeight,
                this);
        inputDialog.show();
    }

    @Override
    public void onValidInputSubmitted(BriratecDimensionsInputDialog.DimensionType type, double value) {
        // Caching first means the next click reopens the dialog showing the value just entered.
        currentHeight = value;
        listener.onHeightChanged(value);
    }

    /**
     * Changes only the units; the cached height keeps its last value.
     */
    public void update(int currentUnits) {
        this.currentUnits = currentUnits;
    }

    public void update(int currentUnits, double currentHeight) {
        this.currentUnits = currentUnits;
        this.currentHeight = currentHeight;
    }

}
