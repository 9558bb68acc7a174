/*
 * Opens a weight input dialog on click and passes each valid submitted weight to the
 * WeightChangedListener given at construction, caching units and weight between clicks.
 */
package com.briratec.app.android.listeners;

import android.view.View;

import com.briratec.app.android.dialogs.BriratecDimensionsInputDialog;
import com.briratec.app.android.dialogs.BriratecInputDialog;

public class WeightClickListener implements View.OnClickListener, BriratecDimensionsInputDialog.ReturnValueListener {

    private static final String TAG = "TAG_" + WeightClickListener.class.getSimpleName();

    public interface WeightChangedListener {
        void onWeightChanged(double weight);
    }

    private final WeightChangedListener listener;
    private int currentUnits;
    private double currentWeight;

    public WeightClickListener(WeightChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Prefilled from the cached fields, which default to units 0 and weight 0.0 before any
        // update.
        BriratecInputDialog inputDialog = new BriratecDimensionsInputDialog(v.getContext(),
                BriratecDimensionsInputDialog.DimensionType.WEIGHT,
                currentUnits,
                currentWeight,
                this);
        inputDialog.show();
    }

    @Override
    public void onValidInputSubmitted(BriratecDimensionsInputDialog.DimensionType type, double value) {
        // Caching the value keeps the next dialog in step with what was entered.
        currentWeight = value;
        listener.onWeightChanged(value);
    }

    /**
     * Updates units alone, leaving the cached weight unchanged.
     */
    public void update(int currentUnits) {
        this.currentUnits = currentUnits;
    }

    public void update(int currentUnits, double weight) {
        this.currentUnits = currentUnits;
        currentWeight = weight;
    }
}
