package com.briratec.app.android.pairing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.briratec.app.android.R;
import com.briratec.app.util.PeripheralUtil;

/**
 * Some default functionality for creating a view that has a Back and next button in the bottom.
 *
 * Extend this class and implement getBackView() and getNextView() to define the views reached by the Back and Next button.
 *
 * For each view in the flow, extend this class and implement the method you want to go either next or back to
 */
public abstract class PairingView extends FrameLayout {
    protected final String TAG = "TAG_Pairing";
    private final OnPairingAction mListener;

    /**
     * It is required by the view creator to add an OnPairingAction listener
     * @param context
     * @param listener
     */
    public PairingView(Context context, OnPairingAction listener, Integer... integers) {
        super(context);
        this.mListener = listener;
        // Runs before the null check below and before subclass field initializers, so overrides
        // may rely only on the integers array. A field they assign here must have no initializer,
        // or it is reset afterwards.
        onViewCreation(integers);
        // A null listener still throws, but only after onViewCreation has inflated the layout.
        // setClickables runs last so it can find the inflated widgets.
        if(listener == null) {
            throw new IllegalStateException("Must include an OnPairingAction listener in the constructor");
        }

        //In implementing class
        setClickables();
    }

    /**
     * A convenience method to be called in the constructor, it can be used to instantiate the view as opposed
     * to combining all the code into the constructor.
     * Default does nothing
     */
    protected void onViewCreation(Integer... params) {

    }

    /**
     * Add the layout to the frame layout.
     * Created mainly so you can avoid boilerplate code.
     * @param layout
     */
    protected void addView(int layout) {
        // Passing this as parent with attachToRoot false lets the layout's root params resolve
        // against the FrameLayout before it is added.
        View addedLayout = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layout, this, false);
        addView(addedLayout);
    }

    public OnPairingAction getListener() {
        return mListener;
    }

    /**
     * resetConnections is passed through unchanged; the no-argument overload always passes false.
     */
    public void notifyNextClicked(boolean resetConnections) {
        getListener().onNextClicked(resetConnections);
    }

    public void notifyNextClicked() {
        getListener().onNextClicked(false);
    }

    /**
     * The listener's result, whether moving back was allowed, is dropped.
     */
    public void notifyBackClicked() {
        getListener().onBackClicked();
    }

    public void notifyShowPeripherals() {
        getListener().onShowPeripherals();
    }

    public void notifyDeviceChanged(PeripheralUtil.Device device, PairingFragment.DeviceType deviceType) {
        getListener().onDeviceChanged(device, deviceType);
    }

    public void notifyPairingFinished() {
        getListener().onPairingFinished();
    }

    public PeripheralAdapter.PeripheralAdapterState getAdapterState() {
        return getListener().getAdapterState();
    }

    public void startScan() {
        getListener().startScan();
    }

    public void registerCode(String code) {
        getListener().registerDevice(code);
    }

    /**
     * The next view that should go after this one
     * @return
     */
    public abstract PairingView getNextView();

    /**
     * The back view that should go before this one
     * @return
     */
    public abstract PairingView getBackView();


    protected void searchUpdates() {
        getListener().searchUpdates();
    }

    protected void onInstallUpdateClicked(String filePath) {
        getListener().onInstallUpdateClicked(filePath);
    }

    protected boolean fromTileNavigation() {
        return getListener().fromTileNavigation();
    }

    protected void deregisterDevice() {
        getListener().deregisterDevice();
    }

    protected String connectClosestDevice() {
        return getListener().connectClosestDevice();
    }

    protected void stopScan() {
        getListener().stopScan();
    }

    /**
     * Package-private, unlike the other listener helpers.
     */
    boolean didComeFromPairing() {
        return getListener().didComeFromPairing();
    }

    /**
     * Set the listeners that will allow this view to progress the state of the flow.
     * Override this and add an onClickListener to any additional widget of the view
     */
    protected void setClickables() {
        // Each of the four buttons is optional, and a layout without one is skipped. Cancel and
        // done both end the pairing flow.
        View backButton = findViewById(R.id.back);

        if(backButton != null) {
            backButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyBackClicked();
                }
            });
        }

        View nextButton = findViewById(R.id.next);
        if(nextButton != null) {
            nextButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyNextClicked();
                }
            });
        }

        View cancelButton = findViewById(R.id.cancel);
        if(cancelButton != null) {
            cancelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyPairingFinished();
                }
            });
        }

        View doneButton = findViewById(R.id.done);
        if(doneButton != null) {
            doneButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyPairingFinished();
                }
            });
        }
    }

    /**
     * Listener for events about the state of the pairing flow
     */
    public interface OnPairingAction {
        /**
         * Navigate to the next state
         * @param resetConnections whether to check the connections
         */
        void onNextClicked(boolean resetConnections);

        /**
         * Go to the previous screen
         * @return if moving back was allowed
         */
        boolean onBackClicked();

        /**
         * Show the peripherals
         */
        void onShowPeripherals();

        /**
         * Indicate that the device to pair has changed
         */
        void onDeviceChanged(PeripheralUtil.Device device, PairingFragment.DeviceType deviceType);

        /**
         * The pairing flow has been finished
         */
        void onPairingFinished();

        /**
         * Gets the current state of the adapter
         * @return
         */
        PeripheralAdapter.PeripheralAdapterState getAdapterState();

        /**
         * Start scanning for peripherals
         */
        void startScan();

        /**
         * Register your device with the given code
         * @param code
         */
        void registerDevice(String code);

        /**
         * Check for updates
         */
        void searchUpdates();

        /**
         * Start installing the update
         * @param filePath the path of the file that was grabbed from searchUpdates()
         */
        void onInstallUpdateClicked(String filePath);

        /**
         * Whether this view is being shown from tile navigation
         * @return
         */
        boolean fromTileNavigation();

        /**
         * Deregister device from the profile
         */
        void deregisterDevice();

        /**
         * Connect the closest device
         */
        String connectClosestDevice();

        /**
         * Stop scanning
         */
        void stopScan();

        /**
         * Whether this view was reached from pairing or not
         * @return
         */
        boolean didComeFromPairing();

        /**
         * Starts a connection with a peripheral
         */
        void startConnection();
    }

}
