/*
 * Lets the user choose which device to pair. Because the base constructor calls onViewCreation,
 * the theme is set, the layout inflated and the grid filled before this class's constructor body
 * runs. Picking a tile reports the device to the listener, builds that device's intro view into
 * mNextView, then signals next, so the listener can fetch it through getNextView. There is no back
 * view.
 */
package com.briratec.app.android.pairing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.briratec.app.android.R;
import com.briratec.app.android.pairing.fusion.FusionIntroView;
import com.briratec.app.android.pairing.touch.TouchIntroView;
import com.briratec.app.util.PeripheralUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class SelectDeviceGridView extends PairingView {
    public static final String TOUCH_TAG = "touch_tag";
    public static final String FUSION_TAG = "fusion_tag";
    /**
     * Neither field has an initializer, so values set during onViewCreation, which runs inside the
     * base constructor, are not reset when this constructor resumes.
     */
    private ArrayList<DeviceTile> deviceTiles;
    private PairingView mNextView;

    public SelectDeviceGridView(Context context, OnPairingAction listener) {
        super(context, listener);
    }

    @Override
    public void onViewCreation(Integer... integers) {
        super.onViewCreation();
        // The theme is set on the context before inflation so the layout resolves its themed
        // attributes against this style.
        getContext().setTheme(R.style.AppTheme_Pairing_Bio);
        addView(R.layout.select_device_pairing_grid_layout);
        initView();
    }

    private void initView() {
        // With client fixed to "sbw", the switch takes the grid branch.
        String client = "sbw";
        switch (client) {
            case "acer":
                initAcerSelectionScreen();
                break;
            case "sbw":
            default:
                initDeviceTiles();
                DeviceTileAdapter deviceTileAdapter = new DeviceTileAdapter(getContext(), deviceTiles);
                GridView gridview = (GridView) findViewById(R.id.select_device_grid);
                gridview.setAdapter(deviceTileAdapter);
                // The device is reported before the tile's own listener runs, so the listener
                // already knows the device when the tile signals next.
                gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        DeviceTile deviceTile = deviceTiles.get(position);
                        notifyDeviceChanged(deviceTile.device, deviceTile.deviceType);
                        deviceTile.clickListener.onClick();
                    }
                });
                break;
        }
    }

    private void initDeviceTiles() {
        deviceTiles = new ArrayList<>();

        // Only one tile, for TOUCH, is built; its index in deviceTiles equals its grid position,
        // which the item click handler relies on.
        DeviceTile deviceTile = new DeviceTile();
        deviceTile.clickListener = new DeviceTileClickListener() {
            @Override
            public void onClick() {
                // The theme is switched to plain pairing before the intro view is built, so that
                // view inflates with it. mNextView must be set before notifyNextClicked(true),
                // because getNextView returns it; true asks the listener to reset connections.
                getContext().setTheme(R.style.AppTheme_Pairing);
                SelectDeviceGridView.this.mNextView = new TouchIntroView(getContext(), getListener());
                notifyNextClicked(true);
            }
        };
        deviceTile.device = PeripheralUtil.Device.TOUCH;
        deviceTile.deviceType = PairingFragment.DeviceType.TOUCH;
        deviceTile.imageResId = R.drawable.logo_touch_grid;
        deviceTile.imageCompanyResId = R.drawable.logo_company_grid;
        deviceTiles.add(deviceTile);
    }

    private void initAcerSelectionScreen() {
        // Wires two tagged views directly instead of a grid. Both report Device.TOUCH, but one
        // pairs as DeviceType.TOUCH with TouchIntroView and the other as DeviceType.FUSION with
        // FusionIntroView. Unlike the grid path, these advance with onNextClicked(false).
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().setTheme(R.style.AppTheme_Pairing);
                SelectDeviceGridView.this.mNextView = new TouchIntroView(getContext(), getListener());
                notifyDeviceChanged(PeripheralUtil.Device.TOUCH, PairingFragment.DeviceType.TOUCH);
                notifyNextClicked();
            }
        };

        findViewWithTag(TOUCH_TAG).setOnClickListener(listener);

        listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().setTheme(R.style.AppTheme_Pairing);
                SelectDeviceGridView.this.mNextView = new FusionIntroView(getContext(), getListener());
                notifyDeviceChanged(PeripheralUtil.Device.TOUCH, PairingFragment.DeviceType.FUSION);
                notifyNextClicked();
            }
        };

        findViewWithTag(FUSION_TAG).setOnClickListener(listener);
    }

    @Override
    public PairingView getBackView() {
        return null;
    }

    @Override
    public PairingView getNextView() {
        // Null until a tile is clicked.
        return mNextView;
    }

    private class DeviceTileAdapter extends ArrayAdapter<DeviceTile> {

        public DeviceTileAdapter(Context context, List<DeviceTile> deviceTiles) {
            // Resource id 0 is passed because getView inflates its own item layout.
            super(context, 0, deviceTiles);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            DeviceTile deviceTile = getItem(position);
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.pairing_select_device_item, parent, false);
            }

            // Every child is hidden first because rows are recycled, so visibility left by a
            // previous tile must not carry over. Only the views for this tile are then shown.
            hideAllViews((ViewGroup) view);

            // A zero image id marks a tile with no device, shown as text only.
            if (deviceTile.imageResId == 0) {
                TextView textView = (TextView) view.findViewById(R.id.text);
                textView.setVisibility(VISIBLE);
                textView.setText(R.string.PAIRING_NO_DEVICE);
                textView.setContentDescription(getResources().getString(R.string.select_no_device_cont_desc));
            } else {
                ImageView company = (ImageView) view.findViewById(R.id.company);
                ImageView deviceImage = (ImageView) view.findViewById(R.id.device);

                company.setVisibility(VISIBLE);
                deviceImage.setVisibility(VISIBLE);

                // The content description goes on the whole tile view. An unlisted type only logs,
                // leaving any description from a recycled view in place.
                switch (deviceTile.deviceType) {
                    case TOUCH:
                        view.setContentDescription(getResources().getString(R.string.select_touch_cont_desc));
                        break;
                    case BAND:
                        view.setContentDescription(getResources().getString(R.string.select_band_cont_desc));
                        break;
                    case FUSION:
                        view.setContentDescription(getResources().getString(R.string.select_fusion_cont_desc));
                        break;
                    case WALGREENS:
                        view.setContentDescription(getResources().getString(R.string.select_activity_tracker_cont_desc));
                        break;
                    case PLAY:
                        view.setContentDescription(getResources().getString(R.string.select_play_cont_desc));
                        break;
                    default:
                        Log.i("SELECT_DEVICE", "Unknown device type in device tile configuration");
                        break;
                }

                company.setImageResource(deviceTile.imageCompanyResId);
                deviceImage.setImageResource(deviceTile.imageResId);
            }

            return view;
        }

        private void hideAllViews(ViewGroup viewGroup) {
            // Hides direct children only; nested views keep their own visibility.
            for (int x = 0; x < viewGroup.getChildCount(); x++) {
                View child = viewGroup.getChildAt(x);
                child.setVisibility(GONE);
            }
        }
    }

    /**
     * Tile click callback with no arguments, since each tile's handler already holds what it
     * needs.
     */
    interface DeviceTileClickListener {
        void onClick();
    }

    /**
     * Holds one grid entry; imageResId 0 selects the no-device text tile.
     */
    private class DeviceTile {
        private DeviceTileClickListener clickListener;
        private PairingFragment.DeviceType deviceType;
        private int imageResId;
        private int imageCompanyResId;
        private PeripheralUtil.Device device;
    }


}
