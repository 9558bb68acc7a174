/*
 * Backs a list of scanned peripherals. setPeripherals filters a scan result by the selected
 * device's name pattern into a SortedArrayList, and getView shows each entry's translated name
 * through a view holder. setDevice must be called first: with no device, or a device other than
 * PLAY or BAND, setPeripherals leaves the list as it was and does not notify.
 */
package com.briratec.app.android.pairing;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briratec.app.android.R;
import com.briratec.app.android.datastructures.SortedArrayList;
import com.briratec.app.util.PeripheralUtil;
import com.briratec.sdk.Peripheral;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class PeripheralAdapter extends BaseAdapter {
    private static final String TAG = "PeripheralAdapter";

    public enum PeripheralAdapterState {
        TOO_MANY_DEVICES,//Too many devices found
        NO_DEVICES,//No devices found
        ONE_DEVICE
    }

    private final SortedArrayList<Peripheral> peripherals = new SortedArrayList<>();
    private PeripheralUtil.Device device;

    /**
     * Counts entries with RSSI strictly above -100, so a reading of -99 counts and -100 does not.
     */
    public int getClosePeripheralsCount() {
        int count = 0;
        for(Peripheral peripheral : peripherals) {
            if(peripheral.getRssi() > -100) {
                count++;
            }
        }
        return count;
    }

    public PeripheralAdapter() {

    }

    @Override
    public int getCount() {
        return peripherals.size();
    }

    @Override
    public Peripheral getItem(int position) {
        return peripherals.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        Context context = parent.getContext();
        // A row is inflated only when no recycled view is offered. A recycled row already holds
        // its Holder in the tag, which avoids repeating findViewById.
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.peripheral_item, parent, false);
            holder = new Holder();

            holder.deviceName = (TextView)convertView.findViewById(R.id.peripheral_name);

            convertView.setTag(holder);
        } else {
            holder = (Holder)convertView.getTag();
        }

        Peripheral peripheral = peripherals.get(position);
        holder.deviceName.setText(PeripheralUtil.translateName(context, peripheral));

        return convertView;
    }

    /**
     * Adds a peripheral to the list so that its values are shown
     * @param peripheral
     */
    private void addPeripheral(Peripheral peripheral) {
        peripherals.add(peripheral);
    }

    public void setPeripherals(ArrayList<Peripheral> peripherals) {
        if(device != null) {
            switch(device) {
                case PLAY:
                case BAND:
                    // The list is cleared first, so each call replaces the previous scan result
                    // instead of adding to it.
                    this.peripherals.clear();
                    for(Peripheral peripheral : peripherals) {
                        // Names that are null are skipped. Pattern.matches requires the whole name
                        // to match the device's pattern, not just a part of it.
                        if (peripheral.getName() != null && Pattern.matches(device.getPattern(), peripheral.getName())) {
                            addPeripheral(peripheral);
                        }
                    }
                    notifyDataSetChanged();

                    if(this.peripherals.size() > 0) {
                        Log.d(TAG, "closest peripheral:" + getItem(0).getName());
                    }
                    break;
            }
        }
    }

    public void setDevice(PeripheralUtil.Device device) {
        this.device = device;
    }

    public PeripheralUtil.Device getDevice() {
        return device;
    }

    /**
     * Caches the name TextView of one inflated row.
     */
    private class Holder {
        TextView deviceName;

    }
}
