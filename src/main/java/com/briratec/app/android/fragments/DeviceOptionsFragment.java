/*
 * Shows the device options screen and wires each row to the hosting BriratecMainActivity, which
 * every handler casts getActivity() to. In onActivityCreated a user without a peripheral id is
 * sent back; otherwise the fragment asks the background service for device info and sets up click
 * handlers and preference-backed switches through setClickables. Rows for disabled features are
 * hidden, and a whole section disappears when none of its rows is enabled. The activity calls back
 * into onDataReceived, updateAvailable, onDeviceDeregisteredFromServer and
 * onLocationServicesTurnedOn. The first of these merges device data into the fragment's arguments
 * and may unlock the alarm row through setVibratingAlarmOption.
 */
package com.briratec.app.android.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.briratec.app.android.R;
import com.briratec.app.android.BriratecMainActivity;
import com.briratec.app.android.dialogs.BriratecInfoDialog;
import com.briratec.app.android.dialogs.BriratecProgressDialog;
import com.briratec.app.android.notifications.GeneralNotificationSettingsUtil;
import com.briratec.app.constants.AndroidConstants;
import com.briratec.app.manager.UpdateManager;
import com.briratec.app.model.User;
import com.briratec.app.util.EnabledFeaturesUtil;
import com.briratec.app.util.LocationUtil;
import com.briratec.app.util.PeripheralUtil;
import com.briratec.app.util.SharedPreferencesUtil;
import com.briratec.sdk.DeviceInfo;
import com.briratec.sdk.Peripheral;
import com.briratec.sdk.PeripheralManager;

/**
 * Fragment to show settings like notification automation, tips, and notification settings
 */

public class DeviceOptionsFragment extends Fragment {
    public static final String FRAGMENT_TAG = "fragment_DEVICE_OPTIONS";

    public static final String BUNDLE_DEVICE_INFO = "bundle_device_info";
    public static final String BUNDLE_BATTERY_LEVEL = "bundle_battery_level";
    public static final String BUNDLE_LAST_SYNC = "bundle_last_sync";
    public static final String BUNDLE_PERIPHERAL_NAME = "bundle_peripheral";

    /**
     * Created only on the branch of onActivityCreated where the user has a peripheral id. It is
     * shown after a confirmed deregistration request and dismissed in
     * onDeviceDeregisteredFromServer.
     */
    private BriratecProgressDialog progressDialog;

    /**
     * This is the fragment's own arguments Bundle, not a copy, so the putAll in onDataReceived
     * writes into it. The merged bundle is what the debug info row hands to the DEVICE_INFO
     * fragment.
     */
    private Bundle arguments;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.device_options_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        User user = ((BriratecMainActivity) getActivity()).getCurrentUser();
        // A missing user or peripheral id leaves nothing to configure, so the screen is left.
        // Execution still continues below, so the icons and feature rows are set up on the view
        // before the back press runs.
        if (user == null || !user.hasPebbleId()) {
            // Posting to the main looper defers pressBackButton until after onActivityCreated
            // returns, rather than navigating away in the middle of this lifecycle callback.
            new Handler().post(new Runnable() {
                public void run() {
                    ((BriratecMainActivity) getActivity()).pressBackButton();
                }
            });
        } else {
            // Message.obtain takes a message from the shared pool. Only the what code is set, so
            // the service gets a bare device info request with no payload.
            Message message = Message.obtain();
            message.what = AndroidConstants.DEVICE_INFO_REQUEST;
            ((BriratecMainActivity) getActivity()).sendMessageToBackgroundService(message);
            // The dialog must exist before setClickables runs, because the deregister handlers
            // wired there call progressDialog.show().
            progressDialog = new BriratecProgressDialog(getActivity());
            // setClickables reads user.getPebbleId(), so it is called only here, where the user
            // and id are known to be present.
            setClickables();
        }

        // show if an update is available
        showUpdateAvailable(UpdateManager.getInstance().hasUpdate());
        showNewAppInstalled(((BriratecMainActivity) getActivity()).checkNewInstalledApps());

        // if user doesn't have access to any of the features in notification settings, don't show option
        boolean isNotificationSettingsAvailable = false;
        // The flag is true when at least one of the four notification features is enabled. Each
        // confirmFeatureAllowed call also hides its own row and divider when its feature is off.
        // For example, if only SMS_ALERT is enabled, three rows are hidden and the flag ends true,
        // so the section stays visible.
        isNotificationSettingsAvailable = (confirmFeatureAllowed(EnabledFeaturesUtil.Feature.INCOMING_CALL_ALERT, R.id.incoming_calls, R.id.incoming_calls_divider) | isNotificationSettingsAvailable);
        isNotificationSettingsAvailable = (confirmFeatureAllowed(EnabledFeaturesUtil.Feature.SMS_ALERT, R.id.text_messages, R.id.text_messages_divider) | isNotificationSettingsAvailable);
        isNotificationSettingsAvailable = (confirmFeatureAllowed(EnabledFeaturesUtil.Feature.MEETING_REMINDERS, R.id.meetings, R.id.meetings_divider) | isNotificationSettingsAvailable);
        isNotificationSettingsAvailable = (confirmFeatureAllowed(EnabledFeaturesUtil.Feature.GENERAL_NOTIFICATIONS, R.id.general_notifications, R.id.general_notifications_divider) | isNotificationSettingsAvailable);

        // if user does not have access to any of the features in smartwatch apps section, don't show option
        boolean isSmartwatchAppsSettingsAvailable = false;
        isSmartwatchAppsSettingsAvailable = (confirmFeatureAllowed(EnabledFeaturesUtil.Feature.WEATHER, R.id.weather_alerts, R.id.weather_divider) | isSmartwatchAppsSettingsAvailable);
        isSmartwatchAppsSettingsAvailable = (confirmFeatureAllowed(EnabledFeaturesUtil.Feature.VIBRATING_ALARM, R.id.silent_alarm, R.id.silent_alarm_divider) | isSmartwatchAppsSettingsAvailable);

        // Hiding the section container removes the heading along with rows that are already GONE.
        if (!isNotificationSettingsAvailable) {
            getView().findViewById(R.id.notification_settings).setVisibility(View.GONE);
        }

        if (!isSmartwatchAppsSettingsAvailable) {
            getView().findViewById(R.id.smartwatch_apps_settings).setVisibility(View.GONE);
        }
    }

    /**
     * If the user isn't allowed access to this feature, hide its view and divider.
     * @param feature feature to check
     * @param viewResId view id of feature
     * @param dividerResId view id of divider (need to hide it)
     * @return whether the feature is enabled
     */
    private boolean confirmFeatureAllowed(EnabledFeaturesUtil.Feature feature, int viewResId, int dividerResId) {
        // When the feature is disabled, both the row and its divider are removed with GONE, so no
        // empty line or space remains in the list.
        if (!feature.isEnabled()) {
            getView().findViewById(viewResId).setVisibility(View.GONE);
            getView().findViewById(dividerResId).setVisibility(View.GONE);
            return false;
        }
        return true;
    }

    @Override
    public void onStop() {
        // make sure current notification settings go to server
        ((BriratecMainActivity) getActivity()).sendNotificationSettingsPostRequest();
        super.onStop();
    }


    /**
     * Checks the firmware file for an update
     */
    private void checkUpdate() {
        ((BriratecMainActivity) getActivity()).checkFirmwareFile(true);
    }

    /**
     * Either attach listeners to clickable items if application has access or show that the feature is not enabled if not.
     * For PLAY and BAND devices, do not show any of the smartwatch apps or notifications settings.
     */
    private void setClickables() {
        // The software update row asks the activity to check the firmware file, passing true.
        getView().findViewById(R.id.software_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUpdate();
            }
        });
        getView().findViewById(R.id.trouble_syncing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BriratecMainActivity) getActivity()).switchToFragment(BriratecMainActivity.FragmentType.TIPS, null);
            }
        });
        // If the feature is enabled, a tap opens the general notification settings when
        // notification access is granted. Otherwise the user is first asked to grant access. If
        // the feature is disabled, the row only shows a not-enabled dialog.
        if (EnabledFeaturesUtil.Feature.GENERAL_NOTIFICATIONS.isEnabled()) {
            getView().findViewById(R.id.general_notifications).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (GeneralNotificationSettingsUtil.isNotificationAccessOn(getActivity())) {
                        ((BriratecMainActivity) getActivity()).setUpGeneralNotificationSettingsFragment();
                    } else {
                        turnOnNotificationAccess();
                    }
                }
            });
        } else {
            getView().findViewById(R.id.general_notifications).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BriratecInfoDialog dialog = new BriratecInfoDialog(getActivity());
                    dialog.setMessage(R.string.feature_not_enabled);
                    dialog.show();
                }
            });
        }

        User user = ((BriratecMainActivity) getActivity()).getCurrentUser();
        // The device type comes from the peripheral name stored as the user's id. It decides which
        // sections are relevant.
        PeripheralUtil.Device device = PeripheralUtil.getDeviceFromPeripheralName(user.getPebbleId());

        switch (device) {
            // PLAY and BAND hide both the notification and smartwatch app sections, and skip
            // setting up every switch and the alarm row.
            case PLAY:
            case BAND:
                getView().findViewById(R.id.notification_settings).setVisibility(View.GONE);
                getView().findViewById(R.id.smartwatch_apps_settings).setVisibility(View.GONE);
                break;
            default:
                // The call and text switches are set up without a feature check. Their rows may
                // already have been hidden by confirmFeatureAllowed, in which case the switch is
                // loaded but not visible.
                Switch incomingCallSwitch = (Switch) getView().findViewById(R.id.incoming_calls_switch);
                setUpSwitch(incomingCallSwitch, "incoming_calls_on");
                Switch textMessagesSwitch = (Switch) getView().findViewById(R.id.text_messages_switch);
                setUpSwitch(textMessagesSwitch, "text_messages_on");
                if (EnabledFeaturesUtil.Feature.MEETING_REMINDERS.isEnabled()) {
                    Switch meetingsSwitch = (Switch) getView().findViewById(R.id.meetings_switch);
                    setUpSwitch(meetingsSwitch, "meetings_on");
                }

                if (EnabledFeaturesUtil.Feature.WEATHER.isEnabled()) {
                    Switch weatherSwitch = (Switch) getView().findViewById(R.id.weather_alerts_switch);
                    setUpSwitch(weatherSwitch, "weather_alerts_on");
                }

                if (EnabledFeaturesUtil.Feature.VIBRATING_ALARM.isEnabled()) {
                    // This placeholder handler tells the user a firmware update is needed.
                    // setVibratingAlarmOption replaces it once the stored device info shows a
                    // recent enough firmware.
                    getView().findViewById(R.id.silent_alarm).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BriratecInfoDialog dialog = new BriratecInfoDialog(getActivity());
                            dialog.setMessage(R.string.alarm_need_firmware_update);
                            dialog.show();
                        }
                    });
                    // The stored device info is read on a background thread. onPostExecute then
                    // runs on the main thread, where views may be touched.
                    if (getActivity() != null) {
                        // check to see if peripheral needs an update in order to send vibrating alarms
                        AsyncTask<Void, Void, DeviceInfo> task = new AsyncTask<Void, Void, DeviceInfo>() {
                            @Override
                            protected DeviceInfo doInBackground(Void... params) {
                                return SharedPreferencesUtil.getDeviceInfo(getActivity());
                            }

                            @Override
                            protected void onPostExecute(DeviceInfo deviceInfo) {
                                setVibratingAlarmOption(deviceInfo);
                            }
                        };
                        task.execute();
                    }
                } else {
                    getView().findViewById(R.id.silent_alarm).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BriratecInfoDialog dialog = new BriratecInfoDialog(getActivity());
                            dialog.setMessage(R.string.feature_not_enabled);
                            dialog.show();
                        }
                    });
                }
        }

        // Setting up a new device goes through the same confirmation and deregistration flow, only
        // with the alternate confirmation text.
        getView().findViewById(R.id.set_up_new_device).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deregisterDevice(R.string.remove_device_confirm_alt);
            }
        });

        // Plain deregistration uses the default confirmation string through the no-argument
        // overload.
        getView().findViewById(R.id.deregister_device).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deregisterDevice();
            }
        });
    }

    /**
     * Gets the correct state that the switch should be in
     *
     * @param settingsSwitch the switch to set up
     */
    private void setUpSwitch(final Switch settingsSwitch, final String sharedPrefConstant) {
        // check if user already has touches disabled
        final SharedPreferences preferences = getActivity().getSharedPreferences("user", Activity.MODE_PRIVATE);
        // The stored on/off value is read off the main thread from the private "user" preferences
        // file, under the key passed in.
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return SharedPreferencesUtil.getTouchSetting(preferences, sharedPrefConstant);
            }

            @Override
            protected void onPostExecute(Boolean isOn) {
                // remove the switch, set its state and add it back at the same position
                ViewGroup parent = (ViewGroup) settingsSwitch.getParent();
                // The index is taken before removal so the switch returns to the same place among
                // its siblings.
                int index = parent.indexOfChild(settingsSwitch);
                parent.removeView(settingsSwitch);

                // The checked state is restored before the listener below is attached. On a first
                // setup, restoring therefore does not write the value back. On a repeated call for
                // the same switch, the listener from the earlier setup is still attached when
                // setChecked runs.
                settingsSwitch.setChecked(isOn);
                parent.addView(settingsSwitch, index);
                // Every change is saved under the same key it was read from. The weather key
                // additionally depends on location services being on.
                settingsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // weather needs specific location access to work
                        if (sharedPrefConstant.equals("weather_alerts_on")) {
                            // With location on, the activity is told about the toggle and the
                            // value is stored, whether the switch turned on or off.
                            if (LocationUtil.isLocationEnabled(getActivity())) {
                                ((BriratecMainActivity)getActivity()).onWeatherAlertToggled(isChecked);
                                SharedPreferencesUtil.setTouchSetting(preferences, sharedPrefConstant, isChecked);
                            } else if (isChecked) {
                                // need to force user off because location services must be turned on
                                turnOnLocationServices();
                                // Turning the switch back off re-enters onCheckedChanged with
                                // isChecked false. Location is still off, so that second call
                                // takes the last branch and stores false.
                                buttonView.setChecked(false);
                            } else {
                                // turning it off and no location services are on; remove immediately
                                SharedPreferencesUtil.setTouchSetting(preferences, sharedPrefConstant, isChecked);
                            }
                        } else {
                            // Every key other than weather is stored directly with no extra
                            // checks.
                            SharedPreferencesUtil.setTouchSetting(preferences, sharedPrefConstant, isChecked);
                        }
                    }
                });
            }
        };
        task.execute();
    }

    /**
     * Update the arguments received and enable the debug info option.
     *
     * @param args data received
     */
    public void onDataReceived(Bundle args) {
        // Data that arrives after the view is gone, or with no bundle, is ignored because every
        // step below needs the view.
        if (getView() == null || args == null) {
            return;
        }

        // putAll overwrites keys that already exist with the new values.
        arguments.putAll(args);
        // The clear-stack flag is set to false, unlike the true used after deregistration, so the
        // device info screen opened from here receives false.
        arguments.putBoolean("bundle_clear_stack", false);

        // Recoloring the text and attaching the click handler makes the debug info row active only
        // once data has arrived.
        TextView lastSyncShortText = (TextView) getView().findViewById(R.id.debug_info_text);
        lastSyncShortText.setTextColor(getResources().getColor(R.color.device_text));
        getView().findViewById(R.id.debug_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BriratecMainActivity) getActivity()).switchToFragment(BriratecMainActivity.FragmentType.DEVICE_INFO, arguments);
            }
        });

        User user = ((BriratecMainActivity) getActivity()).getCurrentUser();
        // The peripheral is looked up by the user's id in the PeripheralManager singleton. Its
        // current device info is used to re-check the alarm option.
        Peripheral pebble = PeripheralManager.getInstance(getActivity()).getPeripheral(user.getPebbleId());
        DeviceInfo deviceInfo = pebble.getDeviceInfo();
        setVibratingAlarmOption(deviceInfo);
    }

    /**
     * Public entry point the activity uses to toggle the update icon after the fragment is already
     * showing.
     */
    public void updateAvailable(boolean isAvailable) {
        showUpdateAvailable(isAvailable);
    }

    /**
     * Each call checks getView(), so it does nothing when called before the view exists or after
     * it is destroyed.
     */
    private void showUpdateAvailable(boolean isUpdateAvailable) {
        if (getView() != null) {
            if (isUpdateAvailable) {
                getView().findViewById(R.id.icon_update).setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not
                // shift when the icon appears.
                getView().findViewById(R.id.icon_update).setVisibility(View.INVISIBLE);
            }
        }
    }

    private void showNewAppInstalled(boolean newApps) {
        // Same visibility rule as the update icon: shown when new apps are reported, otherwise
        // invisible but still occupying space.
        if(getView() != null){
            if(newApps) {
                getView().findViewById(R.id.icon_new_apps_installed).setVisibility(View.VISIBLE);
            } else {
                getView().findViewById(R.id.icon_new_apps_installed).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Check the firmware version of the peripheral. If it can send silent alarms, then the alarm option
     * should be enabled.
     *
     * @param deviceInfo device info of peripheral
     */
    private void setVibratingAlarmOption(DeviceInfo deviceInfo) {
        // check if pebble can handle silent alarms
        if (deviceInfo != null
                && deviceInfo.getMcuSW().compareTo("1.210") >= 0
                && getView() != null
                && EnabledFeaturesUtil.Feature.VIBRATING_ALARM.isEnabled()) {
            // Reached only with non-null info, an attached view and the feature enabled. The view
            // check matters because this can run from an async task after the view is destroyed.
            // getMcuSW() is compared to "1.210" with String.compareTo, character by character, so
            // "1.210" and "1.300" pass while "1.200" does not.
            TextView silentAlarmText = (TextView) getView().findViewById(R.id.silent_alarm_text);
            silentAlarmText.setTextColor(getResources().getColor(R.color.device_text));
            // This replaces the firmware update placeholder set in setClickables, so the row now
            // opens the alarm list.
            getView().findViewById(R.id.silent_alarm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BriratecMainActivity) getActivity()).switchToFragment(BriratecMainActivity.FragmentType.ALARMS_LIST, null);
                }
            });
        }
    }

    /**
     * A confirmation dialog is shown first. Only its positive button sends the deregistration
     * message and shows the progress dialog. The outcome is reported back through
     * onDeviceDeregisteredFromServer.
     */
    private void deregisterDevice(int message) {
        // ask the user to confirm before deregistering
        final BriratecInfoDialog dialog = new BriratecInfoDialog(getActivity());
        dialog.setOptionalMode();
        dialog.setMessage(message);
        dialog.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog can still be on screen after the fragment detaches, so the activity
                // is checked before it is used.
                if (getActivity() != null) {
                    Message message = Message.obtain();
                    message.what = AndroidConstants.PERIPHERAL_MSG_TYPE_DEREG;
                    ((BriratecMainActivity) getActivity()).sendMessageToBackgroundService(message);
                    progressDialog.show();
                }
                // The confirmation dialog is closed in both cases, leaving only the progress
                // dialog showing.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void deregisterDevice() {
        // Delegates with the default confirmation text.
        deregisterDevice(R.string.remove_device_confirm);
    }

    public void onDeviceDeregisteredFromServer(boolean isDeregistered) {
        // On success the progress dialog is dismissed if it is showing. The screen then moves to
        // the default home fragment with the clear-stack flag set, because the device options no
        // longer apply.
        if (isDeregistered) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // go to the default home screen with the back stack cleared
            Bundle args = new Bundle();
            args.putBoolean("bundle_clear_stack", true);
            ((BriratecMainActivity) getActivity()).switchToFragment(BriratecMainActivity.FragmentType.getDefaultHomeType(), args);
        } else {
            // On failure the user stays on this screen and a warning dialog is shown with the
            // error message.
            progressDialog.dismiss();
            BriratecInfoDialog dialog = new BriratecInfoDialog(getActivity());
            dialog.setWarningMode();
            dialog.setMessage(R.string.remove_device_error);
            dialog.show();
        }
    }

    private void turnOnLocationServices() {
        // The dialog offers to open the system location settings. Its message is formatted with
        // the app name.
        final BriratecInfoDialog dialog = new BriratecInfoDialog(getActivity());
        dialog.setTitle(R.string.location_services_disabled);
        dialog.setMessage(R.string.location_services_request, getString(R.string.app_name));
        dialog.setOptionalMode();
        dialog.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    ((BriratecMainActivity) getActivity()).openLocationSettings();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The weather setting is stored as on first, so setUpSwitch reads true back and shows the
     * switch checked.
     */
    public void onLocationServicesTurnedOn() {
        if (EnabledFeaturesUtil.Feature.WEATHER.isEnabled()) {
            SharedPreferences preferences = getActivity().getSharedPreferences("user", Activity.MODE_PRIVATE);
            SharedPreferencesUtil.setTouchSetting(preferences, "weather_alerts_on", true);
            Switch weatherSwitch = (Switch) getView().findViewById(R.id.weather_alerts_switch);
            setUpSwitch(weatherSwitch, "weather_alerts_on");
        }
    }

    private void turnOnNotificationAccess() {
        // The dialog offers to open the notification access settings. It mirrors the location
        // services dialog, with the app name formatted into its message.
        final BriratecInfoDialog dialog = new BriratecInfoDialog(getActivity());
        dialog.setTitle(R.string.notification_access_disabled);
        dialog.setMessage(R.string.notification_access_request, getString(R.string.app_name));
        dialog.setOptionalMode();
        dialog.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    ((BriratecMainActivity) getActivity()).openNotificationAccessSettings();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
