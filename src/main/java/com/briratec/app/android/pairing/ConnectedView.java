/*
 * Shows the paired-successfully step and, for some devices, an animated double-tap hint.
 * onViewCreation sets a title naming the device, then picks a GIF by device string id. showGif
 * plays it only when isDoubleTapDevice finds stored device info whose firmware version is not in
 * the vendor's double-tap blacklist; otherwise it falls back to the static image. The hint text is
 * made visible only on the GIF path.
 */
package com.briratec.app.android.pairing;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.briratec.app.android.R;
import com.briratec.app.constants.Blacklists;
import com.briratec.app.util.EnabledFeaturesUtil;
import com.briratec.app.util.SharedPreferencesUtil;
import com.briratec.sdk.DeviceInfo;

public abstract class ConnectedView extends PairingView {

    public ConnectedView(Context context, OnPairingAction listener, int companyResId, int deviceResId) {
        super(context, listener, companyResId, deviceResId);
    }

    @Override
    protected void onViewCreation(Integer... integers) {
        super.onViewCreation();

        addView(R.layout.connected_layout);

        // Argument index 0 is the device name string resource, and index 1 is the static image
        // resource, also used as the fallback.
        int device = integers[0];
        int image = integers[1];
        ((TextView) findViewById(R.id.title)).setText(String.format(getResources().getString(R.string.your_device_is_connected), getResources().getString(device)));

        if("sbw".equals("acer")) {
            ((ImageView) findViewById(R.id.image)).setImageResource(integers[1]);
            return;
        }

        // Touch uses the touch GIF; fusion and premium tracker share the fusion GIF; any other
        // device shows the static image.
        switch (device) {
            case R.string.touch:
                showGif("touch_double_tap", device, image);
                break;
            case R.string.fusion:
                showGif("fusion_double_tap", device, image);
                break;
            case R.string.premium_tracker:
                showGif("fusion_double_tap", device, image);
                break;
            default:
                ((ImageView) findViewById(R.id.image)).setImageResource(integers[1]);
                break;
        }

    }

    private void showGif(String fileName, int deviceStringId, int deviceFailImage) {
        if (isDoubleTapDevice()) {
            ImageView gifView = (ImageView) findViewById(R.id.image);
            gifView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            Glide.with(getContext())
                    .load(Uri.parse("file:///android_asset/gifs/" + fileName + "_xhdpi.gif"))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(gifView);
            showDescription(deviceStringId);
        } else {
            ((ImageView) findViewById(R.id.image)).setImageResource(deviceFailImage);
        }
    }

    /**
     * Returns false when no device info is stored or when its MCU firmware version string is
     * listed in the current vendor's blacklist, and true otherwise.
     */
    private boolean isDoubleTapDevice() {
        DeviceInfo deviceInfo = SharedPreferencesUtil.getDeviceInfo(getContext());
        if (deviceInfo != null) {
            String firmwareVersion = deviceInfo.getMcuSW();
            EnabledFeaturesUtil.Vendor vendor = EnabledFeaturesUtil.getVendor();
            if (!Blacklists.getDoubleTapBlacklist(vendor).contains(firmwareVersion)) {
                return true;
            }
        }
        return false;
    }

    private void showDescription(int deviceStringId) {
        TextView doubleTapDesc = (TextView) findViewById(R.id.desc);
        doubleTapDesc.setText(String.format(getResources().getString(R.string.double_tap_desc), getResources().getString(deviceStringId)));
        doubleTapDesc.setVisibility(View.VISIBLE);
    }
}
