/*
 * Shows the state of a connected device in a half-width tile: a connection icon, a header image
 * and a device picture chosen by model, a battery gauge with percent text, a status line and an
 * update badge. The constructor builds every child view, and onMeasure and onLayout size and place
 * each one by hand rather than through layout params. Callers push state in through the public
 * setters and the device-updated callback, and each refreshes only the views it affects. The
 * connected flag is shared state read by the status text, the battery visibility and the update
 * badge, so setConnected re-runs those refreshes.
 */
package com.briratec.app.tiles;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.briratec.app.android.R;
import com.briratec.app.android.BriratecMainActivity;
import com.briratec.app.android.customviews.BatteryLayout;
import com.briratec.app.android.customviews.TypefaceTextView;
import com.briratec.app.android.listeners.OnDeviceUpdatedListener;
import com.briratec.app.model.User;
import com.briratec.app.util.DateUtil;
import com.briratec.app.util.EnabledFeaturesUtil;
import com.briratec.app.util.PeripheralUtil;
import com.briratec.app.util.SharedPreferencesUtil;
import com.briratec.sdk.PeripheralManager;
import com.briratec.sdk.datatypes.BriratecOperationStatus;

/**
 * Device tile view item containing pertinent information about the status of the
 * connected Briratec device.
 */
public class DeviceTile extends Tile implements OnDeviceUpdatedListener {

    private static final String TAG = "Device Tile";
    private final ImageView connectedView;
    private final TypefaceTextView statusTextView;
    private final TypefaceTextView batteryTextView;
    private final BatteryLayout batteryLayout;
    private final ImageView deviceImageView;
    private final ImageView headerView;
    private final ImageView hasUpdateView;
    /**
     * Text describing the last sync; it stays empty until setSynced runs while disconnected, and
     * updateStatusText treats empty as never synced.
     */
    private String sLastSynced = "";
    /**
     * Holds the latest operation status; while connected, updateStatusText overwrites it with the
     * status read from the peripheral manager.
     */
    private BriratecOperationStatus opStatus;
    /**
     * Three density-independent pixels converted to pixels for the connected icon's inset, e.g. 6
     * px at density 2.0; truncated by the int cast.
     */
    private final int cornerMargins = (int) (3 * getResources().getDisplayMetrics().density);
    /**
     * Read by the status text, the update badge and the badge click handler, so it must be current
     * before those run; setConnected writes it first.
     */
    private boolean connected = false;

    public DeviceTile(final Context context, final AttributeSet attrs) {
        // The tile is always created at half width; child views are added one by one below, and
        // later additions draw over earlier ones.
        super(context, attrs, Size.HALF_WIDTH);

        // set up connectedView
        connectedView = new ImageView(getContext());
        connectedView.setImageResource(R.drawable.notconnected_icon);
        connectedView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // add connectedView to the tile
        addView(connectedView);

        // set up headerView
        headerView = new ImageView(getContext());
        headerView.setImageResource(R.drawable.play);
        headerView.setScaleType(ImageView.ScaleType.FIT_XY);
        headerView.setAdjustViewBounds(true);
        // add headerView to the tile
        addView(headerView);

        // set up batteryLayout
        batteryLayout = new BatteryLayout(getContext());
        addView(batteryLayout);

        // set up batteryTextView
        batteryTextView = new TypefaceTextView(getContext());
        batteryTextView.setTypefaceFromName(TypefaceTextView.Font.OPEN_SANS.getName());
        batteryTextView.setTextColor(getResources().getColor(R.color.black));
        batteryTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        batteryTextView.setSingleLine();
        batteryTextView.setContentDescription(getResources().getString(R.string.battery_percent_cont_desc));
        addView(batteryTextView);
        // set battery hidden initially
        setBatteryVisible(View.INVISIBLE);

        // set up statusTextView
        statusTextView = new TypefaceTextView(getContext());
        statusTextView
                .setTypefaceFromName(TypefaceTextView.Font.OPEN_SANS.getName());
        statusTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
        statusTextView.setTextColor(getResources().getColor(R.color.gray_text));
        statusTextView.setGravity(Gravity.CENTER);
        statusTextView.setContentDescription(getResources().getString(R.string.device_status_cont_desc));
        addView(statusTextView);

        // set up deviceImageView
        deviceImageView = new ImageView(getContext());
        deviceImageView.setImageResource(R.drawable.play_tile_image);
        deviceImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // add the device image
        addView(deviceImageView);


        // Overlay
        hasUpdate = false;
        hasUpdateView = new ImageView(getContext());
        hasUpdateView.setImageResource(R.drawable.update_button);
        hasUpdateView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A tap while connected asks the host activity to check the firmware file; while
        // disconnected it clears the stored flag and re-evaluates the badge instead.
        hasUpdateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (connected) {
                    // The cast assumes this tile is always created with a BriratecMainActivity as
                    // its context; any other context throws ClassCastException here.
                    BriratecMainActivity activity = (BriratecMainActivity) getContext();
                    activity.checkFirmwareFile(true);
                } else {
                    // Clearing the flag may still leave the badge visible if the new-app-installed
                    // condition in setHasUpdate holds.
                    setHasUpdate(false);
                }
            }
        });
        // The badge starts hidden; the constructor never calls setHasUpdate, so nothing shows it
        // until a setter runs.
        hasUpdateView.setVisibility(View.GONE);
        hasUpdateView.setContentDescription(getResources().getString(R.string.update_icon_cont_desc));
        // Added last so it draws on top of the device image, which it overlaps in onLayout.
        addView(hasUpdateView);

        // Must run after statusTextView exists; with connected still false and no sync text, it
        // shows the not-connected message.
        updateStatusText();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)  {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Adjust child views to be the right size
        int childWidthSpec = MeasureSpec.makeMeasureSpec((getMeasuredWidth() / 4), MeasureSpec.AT_MOST); // 1/4 tile width max
        // Reusing the width spec gives the icon a square AT_MOST bound for both dimensions.
        int childHeightSpec = childWidthSpec; // The same as the width
        connectedView.measure(childWidthSpec, childHeightSpec);

        // Header is at most 1/2 the width of the tile and as tall as its natural aspect ratio allows
        childWidthSpec = MeasureSpec.makeMeasureSpec((getMeasuredWidth() / 2), MeasureSpec.AT_MOST);
        // UNSPECIFIED lets the header take its natural height, so the fifth of the height passed
        // here does not limit it.
        childHeightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight() / 5, MeasureSpec.UNSPECIFIED);
        headerView.measure(childWidthSpec, childHeightSpec);

        childWidthSpec = MeasureSpec.makeMeasureSpec((getMeasuredWidth() / 4), MeasureSpec.AT_MOST); // 1/4 tile width max
        childHeightSpec = MeasureSpec.makeMeasureSpec((getMeasuredHeight() / 5), MeasureSpec.AT_MOST); // 1/5 tile height max
        // In a 400 x 500 tile the battery graphic gets at most 100 wide by 100 tall.
        batteryLayout.measure(childWidthSpec, childHeightSpec);

        childWidthSpec = MeasureSpec.makeMeasureSpec((getMeasuredWidth() / 4) , MeasureSpec.AT_MOST); // 1/4 width max
        childHeightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.UNSPECIFIED); // Natural height
        // Only the width is capped; the single-line text keeps its natural height.
        batteryTextView.measure(childWidthSpec, childHeightSpec);

        // The status text is at most the full inner width
        childWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.AT_MOST);
        childHeightSpec = heightMeasureSpec; // Same as the tile's height spec
        // The status text is measured against the tile's own height spec, so its height is limited
        // only as the parent limits the tile.
        statusTextView.measure(childWidthSpec, childHeightSpec);

        // The device image is at most the full inner width and half the tile height
        childWidthSpec = MeasureSpec.makeMeasureSpec((getMeasuredWidth() - getPaddingLeft() - getPaddingRight()), MeasureSpec.AT_MOST);
        // In a 400 x 500 tile with no padding the device image is bounded to 400 x 250.
        childHeightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight() / 2, MeasureSpec.AT_MOST);
        deviceImageView.measure(childWidthSpec, childHeightSpec); // limit by tile width and height

        // The overlay size is the natural width and height
        childWidthSpec = MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.UNSPECIFIED);
        childHeightSpec = MeasureSpec.makeMeasureSpec(heightMeasureSpec, MeasureSpec.UNSPECIFIED);
        // The badge's size is driven by its drawable, not by the tile.
        hasUpdateView.measure(childWidthSpec, childHeightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childViewLeft;
        int childViewTop;

        // All positions are computed from the tile's own measured width and padding, not from the
        // l, t, r, b arguments.
        final int rowTop = getPaddingTop();
        final int rowLeft = getPaddingLeft();
        final int rowRight = getMeasuredWidth() - getPaddingRight();
        // Horizontal centre of the inner area; the device image and the status text are centred on
        // it.
        final int rowMiddle = (rowLeft + rowRight) / 2;


        // Layout the image of the connected/disconnected image view
        childViewLeft = rowLeft + cornerMargins;
        childViewTop = rowTop + cornerMargins;
        connectedView.layout(childViewLeft, childViewTop, childViewLeft + connectedView.getMeasuredWidth(), childViewTop + connectedView.getMeasuredHeight());

        // Layout the header image view (at its full size, middle top)
        childViewLeft = ((rowLeft + rowRight) / 2 - headerView.getMeasuredWidth() / 2);
        headerView.layout(childViewLeft, rowTop, childViewLeft + headerView.getMeasuredWidth(), rowTop + headerView.getMeasuredHeight());

        // Bottom of the header, measured from the connected icon's top
        final int headerBottom = childViewTop + headerView.getMeasuredHeight();

        // Layout the battery graphic image view (at its full size, top right)
        childViewLeft = rowRight - batteryLayout.getMeasuredWidth();
        childViewTop = rowTop;
        batteryLayout.layout(childViewLeft, childViewTop, childViewLeft + batteryLayout.getMeasuredWidth(), childViewTop + batteryLayout.getMeasuredHeight());


        // Layout the battery text beneath the battery graphic, right aligned
        childViewLeft = rowRight - batteryTextView.getMeasuredWidth();
        childViewTop = rowTop + batteryLayout.getMeasuredHeight();

        batteryTextView.layout(childViewLeft, childViewTop, childViewLeft + batteryTextView.getMeasuredWidth(), childViewTop + batteryTextView.getMeasuredHeight());


        // Layout the device image at its full size
        // Center the image horizontally
        childViewLeft = (rowMiddle - deviceImageView.getMeasuredWidth() / 2);
        // Center the image at 3/4 of the full height
        childViewTop = getMeasuredHeight() * 3 / 4 - (deviceImageView.getMeasuredHeight() / 2);
        deviceImageView.layout(childViewLeft, childViewTop, childViewLeft + deviceImageView.getMeasuredWidth(), childViewTop + deviceImageView.getMeasuredHeight());
        // Saved because childViewTop is reused below and the status text needs this top edge.
        final int deviceImageTop = childViewTop;

        // Layout the "there is an update" over the device image
        childViewLeft = (getMeasuredWidth() * 3 / 4) - (hasUpdateView.getMeasuredWidth() / 2);
        hasUpdateView.layout(childViewLeft, childViewTop, childViewLeft + hasUpdateView.getMeasuredHeight(), childViewTop + hasUpdateView.getMeasuredHeight());

        // Layout the status text between the header view and the device image
        childViewLeft = rowMiddle - statusTextView.getMeasuredWidth() / 2;
        // Centres the text vertically midway between headerBottom and the device image top: with
        // 86 and 275, the midpoint is 180, minus half the text height.
        int statusTextTop = (headerBottom + deviceImageTop) / 2 - statusTextView.getMeasuredHeight() / 2;
        statusTextView.layout(childViewLeft, statusTextTop, childViewLeft + statusTextView.getMeasuredWidth(), statusTextTop + statusTextView.getMeasuredHeight());
    }

    /**
     * The last requested update flag, kept even while the badge is hidden so setConnected can
     * re-evaluate it.
     */
    private boolean hasUpdate;

    public void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
        // The badge shows for a stored update only while connected, or independently when the
        // new-app-installed preference is set and general notifications are enabled.
        boolean showUpdate = (hasUpdate && connected) || (SharedPreferencesUtil.getNewAppInstalled(getContext()) && EnabledFeaturesUtil.Feature.GENERAL_NOTIFICATIONS.isEnabled());
        hasUpdateView.setVisibility(showUpdate ? VISIBLE : GONE);
    }

    public void setConnected(boolean connected) {
        connectedView.setImageResource(connected ? R.drawable.connected_icon : R.drawable.notconnected_icon);
        // Written before the refreshes below, since setHasUpdate and updateStatusText both read
        // it.
        this.connected = connected;
        // Re-applies the stored flag so the badge appears or disappears with the connection.
        setHasUpdate(hasUpdate);
        updateStatusText();
        // INVISIBLE rather than GONE; the custom onLayout positions the battery views either way.
        setBatteryVisible(connected ? VISIBLE : INVISIBLE);
        postInvalidate();
    }
    

    public boolean getConnected() {
        return this.connected;
    }

    /**
     * lastSync is in milliseconds; both it and the current time are divided to seconds before
     * formatting, e.g. 1,500,000 ms becomes 1500 s.
     */
    public void setSynced(long lastSync) {
        // Ignored while connected, because the connected status line never shows the sync time.
        if (!connected) {
            sLastSynced = DateUtil.timeStringFromTimeStamp(getContext(),
                    lastSync / 1000, System.currentTimeMillis() / 1000);

            updateStatusText();
        }
    }

    public void setOpStatus(BriratecOperationStatus newStatus) {
        opStatus = newStatus;
        updateStatusText();
    }

    private void updateStatusText() {
        if (connected) {
            // Without a stored user the connected branch changes nothing and the previous text
            // stays.
            User user = SharedPreferencesUtil.getUserFromSharedPref(SharedPreferencesUtil.getUserPrefs(getContext()));
            if (user != null){
                // Looks up the peripheral for the stored user's id and takes its current operation
                // status, replacing any value given to setOpStatus.
                opStatus = PeripheralManager.getInstance(getContext()).getOperationStatus(PeripheralManager.getInstance(getContext()).getPeripheral(user.getPebbleId()));
                // A null status, or progress of 100 or more, falls through to the plain connected
                // text.
                if (opStatus != null && opStatus.progress() < 100) {
                    switch (opStatus.type()) {
                        case BRIRATEC_OPERATION_AUTH:
                            statusTextView.setText(R.string.TILES_DEVICE_CONNECTED);
                            break;
                        case BRIRATEC_OPERATION_UPDATE:
                            statusTextView.setText(
                                    getContext().getString(R.string.op_update, opStatus.progress()));
                            break;
                        case BRIRATEC_OPERATION_SYNC:
                            statusTextView.setText(
                                    getContext().getString(R.string.op_sync, opStatus.progress()));
                            break;
                        case BRIRATEC_OPERATION_IDLE:
                        case BRIRATEC_OPERATION_UNKNOWN:
                            statusTextView.setText(R.string.TILES_DEVICE_CONNECTED);
                            break;
                        default:
                            // Status types not listed above still show their progress through the
                            // unknown-operation string.
                            statusTextView.setText(
                                    getContext().getString(R.string.op_unknown, opStatus.progress()));
                            break;
                    }
                } else {
                    statusTextView.setText(R.string.TILES_DEVICE_CONNECTED);
                }
            }
        } else {
            // An empty sync text means setSynced has not run while disconnected.
            if (sLastSynced.equals("")) {
                statusTextView.setText(R.string.not_connected);
            } else {
                statusTextView.setText(String.format(
                        getResources().getString(R.string.last_synced_colon),
                        sLastSynced));
            }
        }
    }

    public void setBatteryPercent(int percentBattery) {
        // Negative values are ignored, so e.g. -1 leaves the gauge and text at their previous
        // values.
        if (percentBattery >= 0) {
            batteryLayout.setBatteryPercent(percentBattery);
            batteryTextView.setText(String.format(getResources().getString(R.string.percent), percentBattery));
        }
    }

    /**
     * The gauge and its text are always shown and hidden together.
     */
    private void setBatteryVisible(int visible) {
        batteryLayout.setVisibility(visible);
        batteryTextView.setVisibility(visible);
    }

    @Override
    public void onDeviceUpdated(PeripheralUtil.Device device) {
        // A null device leaves the current images unchanged.
        if (device == null) {
            return;
        }

        switch (device) {
            case PLAY:
                headerView.setImageResource(R.drawable.play);
                deviceImageView.setImageResource(R.drawable.play_tile_image);
                break;
            case BAND:
                headerView.setImageResource(R.drawable.band);
                deviceImageView.setImageResource(R.drawable.band_tile_image);
                break;
            case TOUCH:
                // Touch devices are further split by device type and vendor; each branch sets both
                // the header and the device image.
                switch (EnabledFeaturesUtil.getDeviceType()) {
                    case SH03:
                        // On this device type only the header varies by vendor; the device image
                        // is the same for both.
                        if (EnabledFeaturesUtil.getVendor() == EnabledFeaturesUtil.Vendor.WALGREENS) {
                            headerView.setImageResource(R.drawable.walgreens_fusion_tile_title);
                        } else {
                            headerView.setImageResource(R.drawable.fusion_tile_title);
                        }
                        deviceImageView.setImageResource(R.drawable.fusion_tile_image);
                        break;
                    case SH03P:
                        headerView.setImageResource(R.drawable.fusion_lite_tile_title);
                        deviceImageView.setImageResource(R.drawable.fusion_lite_tile_image);
                        break;
                    case SH05_YF:
                        if (EnabledFeaturesUtil.getVendor() == EnabledFeaturesUtil.Vendor.WALGREENS) {
                            headerView.setImageResource(R.drawable.walgreens_fusion_bio_tile_title);
                            deviceImageView.setImageResource(R.drawable.walgreens_fusion_bio_tile_image);
                        } else {
                            headerView.setImageResource(R.drawable.fusion_bio_tile_title);
                            deviceImageView.setImageResource(R.drawable.fusion_bio_tile_image);
                        }
                        break;
                    default:
                        // Unrecognised touch device types use the fusion images for the one vendor
                        // and the touch images otherwise.
                        if (EnabledFeaturesUtil.getVendor() == EnabledFeaturesUtil.Vendor.WALGREENS) {
                            headerView.setImageResource(R.drawable.walgreens_fusion_tile_title);
                            deviceImageView.setImageResource(R.drawable.fusion_tile_image);
                        } else {
                            headerView.setImageResource(R.drawable.touch_tile_title);
                            deviceImageView.setImageResource(R.drawable.touch_tile_image);
                        }
                        break;
                }
                break;
            default:
                // Other device values keep whatever images were set before.
                break;
        }
    }

    @Override
    public BriratecMainActivity.FragmentType getFragmentType() {
        // Always reports the device settings fragment type for this tile.
        return BriratecMainActivity.FragmentType.DEVICE_SETTINGS;
    }
}
