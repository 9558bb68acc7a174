package com.briratec.app.android.pairing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.briratec.app.android.BriratecMainActivity;
import com.briratec.app.android.BuildConfig;
import com.briratec.app.android.DependencyInjector;
import com.briratec.app.android.R;
import com.briratec.app.android.fragments.BackableFragment;
import com.briratec.app.android.pairing.band.BandIntroView;
import com.briratec.app.android.pairing.fusion.FusionIntroView;
import com.briratec.app.android.pairing.play.PlayIntroView;
import com.briratec.app.android.pairing.touch.TouchIntroView;
import com.briratec.app.android.pairing.walgreens.WalgreensIntroView;
import com.briratec.app.android.receivers.ExtendedResultReceiver;
import com.briratec.app.api.APIAccessUtil;
import com.briratec.app.constants.AndroidConstants;
import com.briratec.app.firmware.FirmwareUpdateListener;
import com.briratec.app.firmware.FirmwareUpdateUtil;
import com.briratec.app.manager.UpdateManager;
import com.briratec.app.model.User;
import com.briratec.app.util.EnabledFeaturesUtil;
import com.briratec.app.util.PeripheralUtil;
import com.briratec.app.util.SharedPreferencesUtil;
import com.briratec.sdk.Peripheral;
import com.briratec.sdk.PeripheralManager;
import com.briratec.sdk.datatypes.ConnectionStage;
import com.briratec.sdk.datatypes.PeripheralState;
import com.rest.BaseRestService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The PAIRING screen: shows the pairing views of the device kind one at a time, in the order the
 * views ask for, and hands them the background service's events. A device found by its code is
 * registered through the server, linked to the user, given the user's feature set and firmware,
 * and pairing ends back on the home screen.
 */
public class PairingFragment extends Fragment implements PairingView.OnPairingAction, FirmwareUpdateListener,
        BackableFragment {
    private static final String TAG = "PairingFragment";

    public enum DeviceType {
        TOUCH, BAND, FUSION, WALGREENS, PLAY
    }

    public interface ConnectionListener {
        void onConnected();

        void onDisconnected();

        void onConnectionFailed(ConnectionStage connectionStage);
    }

    public interface AuthorizationListener extends ConnectionListener {
        void onAuthComplete(PeripheralUtil.Device device);

        void onNotAuthedState();

        void onAuthDeviceWithServerState();

        void onEncryptedTokenRecieved();

        boolean isReadyToFinishConnection();
    }

    public interface FirmwareUpdateFoundListener {
        void onUpdateFound(boolean found);

        void onUnableToSearchUpdates(String error);
    }

    public interface UpdateProgressListener {
        void onProgressUpdated(double fraction);

        void onUpdateCompleted();

        void onUpdateFailed(String error);

        void onUpdateStartedResult(PeripheralManager.BriratecErrorCode result);
    }

    private FrameLayout frame;
    private PairingView current;
    private PeripheralUtil.Device device = PeripheralUtil.Device.TOUCH;
    private DeviceType deviceType = DeviceType.valueOf(BuildConfig.DEFAULT_DEVICE_SCREEN.toUpperCase());
    private final PeripheralAdapter adapter = new PeripheralAdapter();
    private final ArrayList<Peripheral> found = new ArrayList<>();
    /** The device being registered: set by its first event after registerDevice. */
    private String pairingName;
    private boolean registering;
    private boolean paired;
    private String updateFile;

    /**
     * Asks support for help with pairing, by email, with the step reached and the device model.
     */
    public static void requestSupport(Context context, int currentStep, String deviceModel) {
        Map<String, String> data = new LinkedHashMap<>();
        data.put("Pairing step", String.valueOf(currentStep));
        data.put("Device model", deviceModel);
        ((DependencyInjector) context).getFeedback().showSupport(context,
                SharedPreferencesUtil.getUserFromSharedPref(SharedPreferencesUtil.getUserPrefs(context)), data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        frame = new FrameLayout(getActivity());
        return frame;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter.setDevice(device);
        show(BuildConfig.SHOW_SELECT_DEVICE_GRID ? new SelectDeviceGridView(getActivity(), this) : introView());
    }

    @Override
    public void onDestroyView() {
        stopScan();
        super.onDestroyView();
    }

    private PairingView introView() {
        switch (deviceType) {
            case BAND:
                return new BandIntroView(getActivity(), this);
            case FUSION:
                return new FusionIntroView(getActivity(), this);
            case PLAY:
                return new PlayIntroView(getActivity(), this);
            case WALGREENS:
                return new WalgreensIntroView(getActivity(), this);
            default:
                return new TouchIntroView(getActivity(), this);
        }
    }

    private void show(PairingView view) {
        if (current != null) {
            frame.removeView(current);
        }
        current = view;
        frame.addView(view);
        Log.i(TAG, "showing " + view.getClass().getSimpleName());
        if (view instanceof UpdatingView && updateFile != null) {
            onInstallUpdateClicked(updateFile);
        }
    }

    private BriratecMainActivity main() {
        return (BriratecMainActivity) getActivity();
    }

    private void send(int what, String key, String value) {
        Message message = Message.obtain(null, what);
        if (key != null) {
            Bundle data = new Bundle();
            data.putString(key, value);
            message.setData(data);
        }
        main().sendMessageToBackgroundService(message);
    }

    /*
     * What the views ask for
     */

    @Override
    public void onNextClicked(boolean resetConnections) {
        if (resetConnections) {
            stopScan();
        }
        PairingView next = current.getNextView();
        if (next != null) {
            show(next);
        }
    }

    @Override
    public boolean onBackClicked() {
        PairingView back = current.getBackView();
        if (back == null) {
            return false;
        }
        show(back);
        return true;
    }

    @Override
    public boolean onBackPressed(BriratecMainActivity activity) {
        return onBackClicked();
    }

    @Override
    public void onShowPeripherals() {
        new AlertDialog.Builder(getActivity()).setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pairingName = adapter.getItem(which).getName();
                send(AndroidConstants.PERIPHERAL_MSG_TYPE_CONNECT, "name", pairingName);
            }
        }).show();
    }

    @Override
    public void onDeviceChanged(PeripheralUtil.Device device, DeviceType deviceType) {
        this.device = device;
        this.deviceType = deviceType;
        adapter.setDevice(device);
    }

    @Override
    public void onPairingFinished() {
        BriratecMainActivity.FragmentType home = BriratecMainActivity.FragmentType.getDefaultHomeType();
        SharedPreferencesUtil.setHomeFragmentTag(PreferenceManager.getDefaultSharedPreferences(getActivity()), home.getTag());
        Bundle args = new Bundle();
        args.putBoolean("bundle_clear_stack", true);
        main().switchToFragment(home, args);
    }

    @Override
    public PeripheralAdapter.PeripheralAdapterState getAdapterState() {
        int close = adapter.getClosePeripheralsCount();
        return close == 0 ? PeripheralAdapter.PeripheralAdapterState.NO_DEVICES
                : close == 1 ? PeripheralAdapter.PeripheralAdapterState.ONE_DEVICE
                : PeripheralAdapter.PeripheralAdapterState.TOO_MANY_DEVICES;
    }

    @Override
    public void startScan() {
        found.clear();
        send(AndroidConstants.PERIPHERAL_MSG_TYPE_SCAN, null, null);
    }

    @Override
    public void registerDevice(String code) {
        pairingName = null;
        registering = true;
        send(AndroidConstants.PERIPHERAL_MSG_TYPE_REGISTER_DEVICE, "code", code);
    }

    /**
     * Looks for newer firmware for the device just paired.
     */
    @Override
    public void searchUpdates() {
        User user = main().getCurrentUser();
        PeripheralManager peripheralManager = PeripheralManager.getInstance(getActivity());
        PeripheralUtil.Device paired = user.hasPebbleId() ? PeripheralUtil.getDeviceFromPeripheralName(user.getPebbleId()) : null;
        if (paired == null || !peripheralManager.isTracked(user.getPebbleId())) {
            ((FirmwareUpdateFoundListener) current).onUnableToSearchUpdates(getString(R.string.error_bluetooth_off));
            return;
        }
        FirmwareUpdateUtil.updateFirmwareFile(getActivity(), this, user, getString(paired.getFileNameId()),
                paired.getNameId(), peripheralManager, main().getRootUrl());
    }

    @Override
    public void onInstallUpdateClicked(String filePath) {
        UpdateManager.getInstance().setUpdating(true);
        send(AndroidConstants.FIRMWARE_MSG_TYPE_INSTALL_UPDATE, "filename", filePath);
    }

    /**
     * True when the screen was opened from the app's navigation rather than as the first screen
     * after signing in.
     */
    @Override
    public boolean fromTileNavigation() {
        return !BriratecMainActivity.FragmentType.PAIRING.getTag().equals(
                SharedPreferencesUtil.getHomeFragmentTag(PreferenceManager.getDefaultSharedPreferences(getActivity())));
    }

    @Override
    public void deregisterDevice() {
        send(AndroidConstants.PERIPHERAL_MSG_TYPE_DEREG, null, null);
    }

    @Override
    public String connectClosestDevice() {
        if (adapter.getCount() == 0) {
            return null;
        }
        pairingName = adapter.getItem(0).getName();
        send(AndroidConstants.PERIPHERAL_MSG_TYPE_CONNECT, "name", pairingName);
        return pairingName;
    }

    @Override
    public void stopScan() {
        if (getActivity() != null) {
            send(AndroidConstants.PERIPHERAL_MSG_TYPE_STOP_SCAN, null, null);
        }
    }

    @Override
    public boolean didComeFromPairing() {
        return paired;
    }

    @Override
    public void startConnection() {
        send(AndroidConstants.PERIPHERAL_MSG_TYPE_CONNECT_REGISTERED_DEVICE, null, null);
    }

    /*
     * The firmware search
     */

    @Override
    public void onFirmwareUpdateReady(String fileName, int fileNameId) {
        updateFile = fileName;
        UpdateManager.getInstance().setHasUpdate(true);
        if (current instanceof FirmwareUpdateFoundListener) {
            ((FirmwareUpdateFoundListener) current).onUpdateFound(true);
        }
    }

    @Override
    public void onFirmwareSearchComplete(boolean success, int fileNameId) {
        // a file found is reported once it is saved, by onFirmwareUpdateReady
        if (!success && current instanceof FirmwareUpdateFoundListener) {
            ((FirmwareUpdateFoundListener) current).onUpdateFound(false);
        }
    }

    /*
     * The background service's events
     */

    public void handleMessage(Message msg) {
        Bundle data = msg.getData();
        switch (msg.what) {
            case AndroidConstants.PERIPHERAL_MSG_TYPE_FOUND_ADVERTISERS:
                Peripheral peripheral = PeripheralManager.getInstance(getActivity()).getPeripheral(data.getString("name"));
                if (peripheral != null && !found.contains(peripheral)) {
                    found.add(peripheral);
                    adapter.setPeripherals(found);
                }
                break;
            case AndroidConstants.PERIPHERAL_MSG_TYPE_DEVICE_STATE_UPDATED:
                if (registering && pairingName == null) {
                    pairingName = data.getString("name");
                }
                if (pairingName != null && pairingName.equals(data.getString("name"))) {
                    stateChanged(PeripheralState.fromInt(msg.arg1));
                }
                break;
            case AndroidConstants.PERIPHERAL_MSG_TYPE_GOT_AUTH_STRING_FROM_SDK:
                authDeviceWithServer(data.getString("name"), data.getString("authString"));
                break;
            case AndroidConstants.CONNECTION_FAILURE:
                registering = false;
                if (current instanceof ConnectionListener) {
                    ((ConnectionListener) current).onConnectionFailed(ConnectionStage.values()[msg.arg1]);
                }
                break;
            case AndroidConstants.BACKGROUND_MSG_TYPE_INSTALL_UPDATE:
                if (current instanceof UpdateProgressListener) {
                    ((UpdateProgressListener) current).onUpdateStartedResult(PeripheralManager.BriratecErrorCode.values()[msg.arg1]);
                }
                break;
            case AndroidConstants.BACKGROUND_MSG_TYPE_INSTALL_UPDATE_PROGRESS:
                if (current instanceof UpdateProgressListener) {
                    ((UpdateProgressListener) current).onProgressUpdated(data.getDouble("progress"));
                }
                break;
            case AndroidConstants.BACKGROUND_MSG_TYPE_INSTALL_UPDATE_FINISHED:
                updateFile = null;
                if (current instanceof UpdateProgressListener) {
                    ((UpdateProgressListener) current).onUpdateCompleted();
                }
                break;
            case AndroidConstants.BACKGROUND_MSG_TYPE_INSTALL_UPDATE_FAILED:
                if (current instanceof UpdateProgressListener) {
                    ((UpdateProgressListener) current).onUpdateFailed(String.valueOf(msg.arg1));
                }
                break;
            default:
                break;
        }
    }

    private void stateChanged(PeripheralState state) {
        if (!(current instanceof ConnectionListener)) {
            return;
        }
        ConnectionListener listener = (ConnectionListener) current;
        AuthorizationListener auth = current instanceof AuthorizationListener ? (AuthorizationListener) current : null;
        switch (state) {
            case BRIRATEC_PERIPHERAL_STATE_NOT_CONNECTED:
                listener.onDisconnected();
                break;
            case BRIRATEC_PERIPHERAL_STATE_CONNECTED:
                listener.onConnected();
                break;
            case BRIRATEC_PERIPHERAL_STATE_NOT_AUTHED:
                if (auth != null) {
                    auth.onNotAuthedState();
                }
                break;
            case BRIRATEC_PERIPHERAL_STATE_AUTH_WITH_SERVER:
                if (auth != null) {
                    auth.onAuthDeviceWithServerState();
                }
                break;
            case BRIRATEC_PERIPHERAL_STATE_ENCRYPTED_TOKEN_RECEIVED:
                if (auth != null) {
                    auth.onEncryptedTokenRecieved();
                }
                break;
            case BRIRATEC_PERIPHERAL_STATE_AUTHED:
                if (registering) {
                    registering = false;
                    checkFeatureSet();
                }
                break;
            default:
                break;
        }
    }

    private void failed(ConnectionStage stage) {
        registering = false;
        if (current instanceof ConnectionListener) {
            ((ConnectionListener) current).onConnectionFailed(stage);
        }
    }

    /**
     * The device's request to be registered goes to the server, as "<version>:<credentials>"; the
     * server's answer goes back to the device.
     */
    private void authDeviceWithServer(final String name, String authString) {
        int split = authString.indexOf(':');
        APIAccessUtil.authDeviceWithServer(getActivity(), main().getCurrentUser(), name, authString.substring(0, split),
                authString.substring(split + 1), new ResultReceiver(new Handler()) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        try {
                            if (resultCode != 200) {
                                throw new JSONException("registration refused: " + resultCode);
                            }
                            JSONObject answer = new JSONObject(BaseRestService.getResponseStringFromBundle(resultData));
                            Message message = Message.obtain(null, AndroidConstants.PERIPHERAL_MSG_TYPE_GOT_AUTH_TOKEN_FROM_SERVER);
                            Bundle data = new Bundle();
                            data.putString("name", name);
                            data.putString("authString", answer.getString("authString"));
                            message.setData(data);
                            main().sendMessageToBackgroundService(message);
                        } catch (JSONException e) {
                            Log.e(TAG, "device not registered", e);
                            failed(ConnectionStage.AUTHORIZING);
                        }
                    }
                }, main().getRootUrl());
    }

    /**
     * The registered device's serial must be allowed for this app before it is linked to the user.
     */
    private void checkFeatureSet() {
        final User user = main().getCurrentUser();
        String firmware = PeripheralManager.getInstance(getActivity()).getFirmwareVersion(
                PeripheralManager.getInstance(getActivity()).getPeripheral(pairingName));
        EnabledFeaturesUtil.getFeatureSetForSerial(getActivity(), user, pairingName, firmware,
                new EnabledFeaturesUtil.ServiceResultListener() {
                    @Override
                    public void onServiceResultReceived(int resultCode, boolean isVendorLicensed) {
                        if (isVendorLicensed) {
                            linkDevice(user);
                        } else {
                            failed(ConnectionStage.AUTHORIZING);
                        }
                    }
                }, main().getRootUrl());
    }

    private void linkDevice(final User user) {
        APIAccessUtil.verifyDeviceId(getActivity(), user, new ExtendedResultReceiver(new Handler(), getActivity()) {
            @Override
            public void onReceiveValidResult(int resultCode, Bundle resultData) {
                if (resultCode != 200) {
                    failed(ConnectionStage.AUTHORIZING);
                    return;
                }
                User linked = main().getCurrentUser();
                linked.setPebbleId(pairingName);
                SharedPreferencesUtil.putUserIntoSharedPrefImmediate(SharedPreferencesUtil.getUserPrefs(getActivity()), linked);
                paired = true;
                // the service now gives the device the user's settings and takes its data
                startConnection();
                if (current instanceof AuthorizationListener) {
                    ((AuthorizationListener) current).onAuthComplete(PeripheralUtil.getDeviceFromPeripheralName(pairingName));
                }
            }
        }, pairingName, main().getRootUrl());
    }
}
