package com.briratec.app.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briratec.app.android.R;
import com.briratec.app.util.DateUtil;
import com.briratec.sdk.DeviceInfo;
import com.google.gson.Gson;

/**
 * The DEVICE_INFO screen: what the device settings screen received from the service about the
 * device, its battery and its last sync.
 */
public class DeviceInfoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        DeviceInfo info = new Gson().fromJson(args.getString(DeviceOptionsFragment.BUNDLE_DEVICE_INFO), DeviceInfo.class);
        long lastSync = args.getLong(DeviceOptionsFragment.BUNDLE_LAST_SYNC);
        addRow(getString(R.string.menu_device_cont_desc), args.getString(DeviceOptionsFragment.BUNDLE_PERIPHERAL_NAME));
        addRow(getString(R.string.battery_percent_cont_desc),
                getString(R.string.percent, args.getInt(DeviceOptionsFragment.BUNDLE_BATTERY_LEVEL)));
        addRow(getString(R.string.last_synced_colon, ""), lastSync > 0
                ? DateUtil.timeStringFromTimeStamp(getActivity(), lastSync / 1000, DateUtil.epochSec()) : "");
        if (info != null) {
            addRow(getString(R.string.update_icon_cont_desc), info.getMcuSW());
            addRow(getString(R.string.device_status_cont_desc), info.getSerialNum());
        }
    }

    private void addRow(String title, String value) {
        View entry = getActivity().getLayoutInflater().inflate(R.layout.settings_entry, (ViewGroup) getView(), false);
        ((TextView) entry.findViewById(R.id.header_text)).setText(title);
        TextView detail = (TextView) entry.findViewById(R.id.detail_text);
        detail.setText(value);
        detail.setVisibility(View.VISIBLE);
        ((LinearLayout) getView().findViewById(R.id.container)).addView(entry);
    }
}
