/*
 * Keeps a height and a weight in raw units and shows them as text formatted for the selected unit
 * system. Changing the radio group updates currentUnits, passes it to both click listeners and
 * redraws both texts. Tapping a value opens HeightClickListener or WeightClickListener, which
 * report back through onHeightChanged and onWeightChanged. Info icons open dialogs explaining why
 * each value is needed. A parent fragment reads the results with the three getters.
 */
package com.briratec.app.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.briratec.app.android.R;
import com.briratec.app.android.dialogs.BriratecInfoDialog;
import com.briratec.app.android.listeners.HeightClickListener;
import com.briratec.app.android.listeners.WeightClickListener;
import com.briratec.app.util.WeightsAndMeasuresUtil;

/**
 * <p>A <a href="http://developer.android.com/reference/android/app/Fragment.html">Fragment</a>
 * that collects information about the users height and weight.
 *
 * </p>Raw (default) units are {@code cm} and {@code kg}
 */
public class HeightAndWeightFragment extends Fragment implements HeightClickListener.HeightChangedListener,
        WeightClickListener.WeightChangedListener {

    private static final String TAG = "Briratec_HeightAndWeightFragment";

    /**
     * <p>The height raw data, in {@code cm}
     */
    private double height = 170.18;
    /**
     * <p>The weight raw data, in {@code kg}
     */
    private double weight = 68.03885;



    /**
     * Starts as imperial, so the first texts are formatted in imperial units. It changes only when
     * the radio group reports a new selection.
     */
    private int currentUnits = 1; /* 0 = metric, 1 = imperial */
    private HeightClickListener heightClickListener;
    private WeightClickListener weightClickListener;



    /**
     * Both views are assigned in the setUp methods run from onActivityCreated. The update methods
     * and the radio listener need them to be set by then.
     */
    private TextView heightText, weightText;


    public double getHeight() {
        return height;
    }

    public double getWeight() {
        return weight;
    }

    public int getUnits() {
        return currentUnits;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.heightsandweights, container, false);
        RadioGroup unitsSelection = (RadioGroup) v.findViewById(R.id.unitsSelector);
        // The listener uses the click listeners and text views created in onActivityCreated. It
        // therefore depends on the radio group not firing before that callback has run.
        unitsSelection.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the imperial button counts as metric.
                if(checkedId == R.id.buttonImperial)
                    currentUnits = 1;
                else
                    currentUnits = 0;
                // Only the units are passed here. The click listeners were given the values once,
                // at setup.
                heightClickListener.update(currentUnits);
                weightClickListener.update(currentUnits);
                updateHeightText();
                updateWeightText();

            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so getView() should return the inflated layout used by each
        // setup method.
        setUpHeightButton();
        setUpWeightButton();
        setUpInfoButtons();
    }

    /**
     * Updates event handler when clicking on the height box to change units
     */
    private void setUpHeightButton() {
        if(getView() != null){
            heightText = (TextView) getView().findViewById(R.id.height_display);
            // The text is drawn once from the default or current value before the click listener
            // exists.
            updateHeightText();
            heightClickListener = new HeightClickListener(this);
            // The listener starts with the current units and the raw height in cm.
            heightClickListener.update(currentUnits,height);
            heightText.setOnClickListener(heightClickListener);
        } else {
            // getView is null but OnActivityCreated should have ensured otherwise.
            Crashlytics.getInstance().core.logException(new NullPointerException("getView() is null"));
        }
    }


    private void setUpWeightButton() {
        if(getView() != null ){
            weightText = (TextView) getView().findViewById(R.id.weight_display);
            updateWeightText();
            weightClickListener = new WeightClickListener(this);
            weightClickListener.update(currentUnits,weight);
            weightText.setOnClickListener(weightClickListener);
        } else {
            Crashlytics.getInstance().core.logException(new NullPointerException("getView() is null"));
        }
    }

    private void setUpInfoButtons() {
        if(getView() != null) {
            View heightInfo, weightInfo;
            heightInfo = getView().findViewById(R.id.height_info);
            // The height dialog passes 0 as its icon id, while the weight dialog passes
            // icon_scale.
            setDialog(heightInfo,R.string.LOGIN_WHY_NEED_HEIGHT,0);
            weightInfo = getView().findViewById(R.id.weight_info);
            setDialog(weightInfo,R.string.LOGIN_WHY_NEED_WEIGHT,R.drawable.icon_scale);
        } else {
            Crashlytics.getInstance().core.logException(new NullPointerException("getView() is null"));
        }

    }

    private void setDialog(View view, final int messageId, final int drawableId) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BriratecInfoDialog dialog = new BriratecInfoDialog(getActivity());
                dialog.setMessage(messageId);
                dialog.setMessageIcon(drawableId);
                dialog.show();
            }
        });
    }

    private void updateHeightText() {
        Context context = getActivity();
        // The stored value stays in raw units. Only the displayed string depends on currentUnits.
        heightText.setText(WeightsAndMeasuresUtil.getHeightString(context,currentUnits,height));
    }

    private void updateWeightText() {
        Context context = getActivity();
        weightText.setText(WeightsAndMeasuresUtil.getWeightString(context,currentUnits,weight));
    }

    @Override
    public void onHeightChanged(double height) {
        // Only the value and its text change here; the selected units stay the same.
        this.height = height;
        updateHeightText();

    }

    @Override
    public void onWeightChanged(double weight) {
        this.weight = weight;
        updateWeightText();
    }

}
