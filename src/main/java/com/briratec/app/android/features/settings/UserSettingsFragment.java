package com.briratec.app.android.features.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.briratec.app.android.R;
import com.briratec.app.android.listeners.HeightClickListener;
import com.briratec.app.android.listeners.StrideClickListener;
import com.briratec.app.android.listeners.WeightClickListener;
import com.briratec.app.constants.AndroidConstants;
import com.briratec.app.model.Profile;
import com.briratec.app.model.User;
import com.briratec.app.util.SharedPreferencesUtil;
import com.briratec.app.util.WeightsAndMeasuresUtil;

/**
 * The USER_SETTINGS screen: the user's height, weight, stride, units and gender, and log out.
 * Changes are stored at once and sent to the server and the device when the screen closes.
 */
public class UserSettingsFragment extends SettingsFragment implements HeightClickListener.HeightChangedListener,
        WeightClickListener.WeightChangedListener, StrideClickListener.StrideLengthChangedListener {
    public static final String FRAGMENT_TAG = "fragment_USER_SETTINGS";

    private RelativeLayout heightEntry;
    private RelativeLayout weightEntry;
    private RelativeLayout strideEntry;
    private RelativeLayout unitsEntry;
    private RelativeLayout genderEntry;
    private final HeightClickListener heightListener = new HeightClickListener(this);
    private final WeightClickListener weightListener = new WeightClickListener(this);
    private final StrideClickListener strideListener = new StrideClickListener(this);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        heightEntry = addEntry(heightListener);
        weightEntry = addEntry(weightListener);
        strideEntry = addEntry(strideListener);
        unitsEntry = addEntry(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Profile profile = getCurrentUser().getProfile();
                profile.setUnits(profile.getUnits() == AndroidConstants.IMPERIAL ? AndroidConstants.METRIC : AndroidConstants.IMPERIAL);
                saveAndShow();
            }
        });
        genderEntry = addEntry(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Profile profile = getCurrentUser().getProfile();
                profile.setGender(profile.getGender() == AndroidConstants.FEMALE ? AndroidConstants.MALE : AndroidConstants.FEMALE);
                saveAndShow();
            }
        });
        RelativeLayout logout = makeEntryTemplate();
        setEntryTitle(logout, getString(R.string.log_out));
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isLogout = true;
                pushChangesToServer();
            }
        });
        addView(logout);
        show();
    }

    private RelativeLayout addEntry(View.OnClickListener listener) {
        RelativeLayout entry = makeEntryTemplate();
        entry.setOnClickListener(listener);
        addView(entry);
        return entry;
    }

    /**
     * Puts the user's values into the rows, in the units chosen.
     */
    private void show() {
        User user = getCurrentUser();
        Profile profile = user.getProfile();
        int units = profile.getUnits();
        String unitsName = getString(units == AndroidConstants.IMPERIAL ? R.string.feet_and_inches : R.string.centimeters);
        setEntryTitle(heightEntry, getString(R.string.enter_height, unitsName));
        setEntryValue(heightEntry, WeightsAndMeasuresUtil.getHeightString(getActivity(), units, profile.getHeight()),
                getString(R.string.set_height_feet_cont_desc));
        setEntryTitle(weightEntry, getString(R.string.enter_weight,
                getString(units == AndroidConstants.IMPERIAL ? R.string.pounds : R.string.kilograms)));
        setEntryValue(weightEntry, WeightsAndMeasuresUtil.getWeightString(getActivity(), units, profile.getWeight()),
                getString(R.string.set_weight_cont_desc));
        setEntryTitle(strideEntry, getString(R.string.enter_stride, unitsName));
        setEntryValue(strideEntry, WeightsAndMeasuresUtil.getStrideString(getActivity(), units, profile.getStrideLength()),
                getString(R.string.set_stride_feet_cont_desc));
        setEntryTitle(unitsEntry, getString(R.string.units));
        setEntryValue(unitsEntry, unitsName, getString(R.string.units));
        setEntryTitle(genderEntry, getString(R.string.gender));
        setEntryValue(genderEntry, getString(profile.getGender() == AndroidConstants.FEMALE ? R.string.female : R.string.male),
                getString(R.string.gender));
        heightListener.update(units, profile.getHeight());
        weightListener.update(units, profile.getWeight());
        strideListener.update(units, profile.getStrideLength());
    }

    private void saveAndShow() {
        SharedPreferencesUtil.putUserIntoSharedPref(SharedPreferencesUtil.getUserPrefs(getActivity()), getCurrentUser());
        show();
    }

    @Override
    public void onHeightChanged(double height) {
        getCurrentUser().getProfile().setHeight(height);
        saveAndShow();
    }

    @Override
    public void onWeightChanged(double weight) {
        getCurrentUser().getProfile().setWeight(weight);
        saveAndShow();
    }

    @Override
    public void onStrideLengthChanged(double newStrideLength) {
        getCurrentUser().getProfile().setStrideLength(newStrideLength);
        saveAndShow();
    }
}
