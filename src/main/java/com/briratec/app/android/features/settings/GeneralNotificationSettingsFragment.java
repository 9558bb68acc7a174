/*
 * Lets the user switch notifications on or off for each installed app. The app list arrives as a
 * JSON string argument and is split by toggle state into new, enabled and disabled lists. An
 * all-apps switch is added at once, while the per-app rows are added only after a background task
 * has loaded and scaled each app's launcher icon. Row switches write their state back into the
 * shared settings objects and record those objects in a change set. onStop turns any still-new app
 * off and saves the change set.
 */
package com.briratec.app.android.features.settings;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.briratec.app.android.R;
import com.briratec.app.android.dialogs.BriratecInfoDialog;
import com.briratec.app.android.dialogs.BriratecProgressDialog;
import com.briratec.app.android.notifications.GeneralNotificationSettings;
import com.briratec.app.android.notifications.GeneralNotificationSettingsUtil;
import com.briratec.app.model.User;
import com.briratec.app.util.ImageUtil;
import com.briratec.app.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class GeneralNotificationSettingsFragment extends SettingsFragment {
    public static final String FRAGMENT_TAG = "fragment_NOTIFICATIONS";
    /**
     * The user passed in the arguments; when it is null, no per-app rows are shown.
     */
    private User me;
    private ArrayList<GeneralNotificationSettings> settingsList;
    /**
     * Filled on the background thread and read on the UI thread only after loading has finished. A
     * setting whose icon lookup failed has no entry.
     */
    private Map<GeneralNotificationSettings, Bitmap> settingsIconMap;
    private ArrayList<GeneralNotificationSettings> newSettingsList, enabledSettingsList;
    private ArrayList<GeneralNotificationSettings> disabledSettingsList;
    /**
     * Every per-app row switch; this is what the all-apps switch drives.
     */
    private ArrayList<Switch> switchList;
    /**
     * Switches of the rows under the new-apps header, driven by that header's switch.
     */
    private ArrayList<Switch> newAppSwitchList;
    /**
     * Settings whose state changed and must be saved in onStop. Adding the same object again has
     * no further effect.
     */
    private Set<GeneralNotificationSettings> settingsChangedSet;
    private LayoutInflater inflater;
    /**
     * Set while a cancelled all-apps change is being undone, so the switch's listener does not
     * open a second dialog.
     */
    private boolean silentCheck = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        me = (User) getArguments().get("user");
        settingsList = new ArrayList<GeneralNotificationSettings>();
        settingsIconMap = new HashMap<GeneralNotificationSettings, Bitmap>();
        newSettingsList = new ArrayList<GeneralNotificationSettings>();
        enabledSettingsList = new ArrayList<GeneralNotificationSettings>();
        disabledSettingsList = new ArrayList<GeneralNotificationSettings>();
        switchList = new ArrayList<Switch>();
        newAppSwitchList = new ArrayList<Switch>();
        settingsChangedSet = new HashSet<GeneralNotificationSettings>();

        final PackageManager pm = getActivity().getPackageManager();
        // The system launcher icon size in pixels, truncated to int and used as the target size
        // for the scaled icons.
        final int launcherSize = (int) getActivity()
                .getResources()
                .getDimension(
                        android.R.dimen.app_icon_size);

        JSONArray settingsListJSON;
        // A parse error is logged and reported. The list keeps the entries read before the
        // failure, which may be none.
        try {
            settingsListJSON = new JSONArray(getArguments()
                    .getString("installedAppList"));
            for (int i = 0; i < settingsListJSON.length(); i++) {
                settingsList
                        .add(GeneralNotificationSettingsUtil
                                .fromJSONobject(settingsListJSON
                                        .getJSONObject(i)));
            }
        } catch (JSONException e) {
            Log.e(FRAGMENT_TAG, "Exception in onActivityCreated()", e);
            Crashlytics.getInstance().core.logException(e);
        }

        inflater = getActivity().getLayoutInflater();
        // Splitting must happen before the all-apps view is made, because its initial state comes
        // from the split. That view is added now, above the rows that are added later.
        boolean initialAllState = splitAppLists();
        this.addView(makeToggleAllView(initialAllState));

        // Icon loading runs off the UI thread behind a progress dialog. Rows are built only in
        // onPostExecute, so every row looks up its icon after the map is complete.
        new AsyncTask<Void, Void, Void>() {
            BriratecProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                dialog = new BriratecProgressDialog(
                        GeneralNotificationSettingsFragment.this.getActivity());
                dialog.setMessage(R.string.loading_apps);
                dialog.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // prepare icon map in background
                for (GeneralNotificationSettings setting : settingsList) {
                    try {
                        Bitmap launcherBitmap = ImageUtil
                                .drawableToBitmap(pm.getApplicationIcon(setting
                                        .getPackageId()));
                        Bitmap scaledLauncherBitmap = ImageUtil
                                .createScaledBitmapIfNeeded(
                                        launcherBitmap, launcherSize);
                        settingsIconMap.put(setting, scaledLauncherBitmap);
                    } catch (PackageManager.NameNotFoundException e) {
                        Log.e(FRAGMENT_TAG,
                                "Exception in onActivityCreated()", e);
                        Crashlytics.getInstance().core.logException(e);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // If the fragment's view is gone by the time loading ends, no rows are added.
                // Otherwise the new, enabled and disabled sections are added in that order.
                if (GeneralNotificationSettingsFragment.this.getView() != null) {
                    populateNewAppsList();
                    populateEnabledAppsList();
                    populateDisabledAppsList();
                }
                // The dialog is dismissed only while its activity is still attached.
                if (GeneralNotificationSettingsFragment.this.getActivity() != null) {
                    dialog.dismiss();
                }
            }
        }.execute();
    }

    /**
     * Sorts each setting into one list by state and returns true only when none is OFF or NEW. An
     * empty list gives true, and an unknown state is only logged. For the states ON, ON, NEW, the
     * result is false and the NEW app lands in newSettingsList.
     */
    private boolean splitAppLists() {
        boolean enableAllState = true;
        for (GeneralNotificationSettings setting : settingsList) {
            switch (setting.getToggleState()) {
            case 0: // OFF
                disabledSettingsList.add(setting);
                enableAllState = false;
                break;
            case 1: // ON
                enabledSettingsList.add(setting);
                break;
            case 2: // NEW
                newSettingsList.add(setting);
                enableAllState = false;
                break;
            default:
                Log.e(FRAGMENT_TAG, "unknown toggle state");
            }
        }
        return enableAllState;
    }

    /**
     * Each of the three populate methods adds a header and then one row per setting with a
     * non-null app name. Each does nothing when the user is null or its list is empty. New-app
     * rows are flagged so that the new-apps header switch can drive them.
     */
    private void populateNewAppsList() {
        if (me != null && !newSettingsList.isEmpty()) {
            this.addView(makeNewSettingsHeaderView());
            for (GeneralNotificationSettings setting : newSettingsList) {
                if (setting.getAppName() != null) {
                    this.addView(makeSettingsView(setting, true));
                }
            }
        }
    }

    private void populateEnabledAppsList() {
        if (me != null && !enabledSettingsList.isEmpty()) {
            this.addView(makeEnabledSettingsHeaderView());
            for (GeneralNotificationSettings setting : enabledSettingsList) {
                if (setting.getAppName() != null) {
                    this.addView(makeSettingsView(setting, false));
                }
            }
        }
    }

    private void populateDisabledAppsList() {
        if (me != null && !disabledSettingsList.isEmpty()) {
            this.addView(makeDisabledSettingsHeaderView());
            for (GeneralNotificationSettings setting : disabledSettingsList) {
                if (setting.getAppName() != null) {
                    this.addView(makeSettingsView(setting, false));
                }
            }
        }
    }

    private LinearLayout makeNewSettingsHeaderView() {
        LinearLayout headerView = (LinearLayout) inflater.inflate(
                R.layout.new_settings_header_layout, null);
        TextView headerText = (TextView) headerView
                .findViewById(R.id.settings_header_text);
        final Switch toggleNewAppsSwitch = (Switch) headerView
                .findViewById(R.id.new_settings_switch);
        headerText.setText(R.string.new_apps);
        toggleNewAppsSwitch.setChecked(false);
        // The header switch always starts off. Turning it sets every new-app row switch, and each
        // row's own listener then updates and records that setting.
        toggleNewAppsSwitch
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        buttonView.setChecked(isChecked);
                        for (Switch newAppSwitch : newAppSwitchList) {
                            newAppSwitch.setChecked(isChecked);
                        }
                    }
                });
        return headerView;
    }

    private LinearLayout makeEnabledSettingsHeaderView() {
        return makeSettingsHeaderView(R.string.enabled_apps);
    }

    private LinearLayout makeDisabledSettingsHeaderView() {
        return makeSettingsHeaderView(R.string.disabled_apps);
    }

    private LinearLayout makeSettingsHeaderView(int stringId) {
        LinearLayout headerView = (LinearLayout) inflater.inflate(
                R.layout.settings_header_layout, null);
        TextView headerText = (TextView) headerView
                .findViewById(R.id.settings_header_text);
        headerText.setText(stringId);
        return headerView;
    }

    /**
     * The all-apps switch starts on only when splitAppLists found every app ON at load time.
     */
    private LinearLayout makeToggleAllView(final boolean enableAllState) {
        LinearLayout toggleAllView = (LinearLayout) inflater.inflate(
                R.layout.general_notification_settings_layout, null);
        ImageView appIcon = (ImageView) toggleAllView
                .findViewById(R.id.general_notification_icon_image);
        TextView appName = (TextView) toggleAllView
                .findViewById(R.id.general_notification_text);
        final Switch appSwitch = (Switch) toggleAllView
                .findViewById(R.id.general_notification_switch);
        appIcon.setImageResource(R.drawable.icon_general_notification);
        appName.setText(R.string.all_apps);
        appSwitch.setChecked(enableAllState);
        appSwitch.setContentDescription(getResources().getString(
                R.string.all_apps_notification_toggle_cont_desc));
        appSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView,
                    final boolean isChecked) {
                // Every user flip asks for confirmation first. The switch has already changed, so
                // cancelling flips it back, and confirming pushes the same state to every row.
                if (!silentCheck) {
                    final BriratecInfoDialog dialog = new BriratecInfoDialog(
                            getActivity());
                    dialog.setTitle(R.string.confirm_toggle_all);
                    dialog.addMessage(isChecked ? R.string.turn_all_on
                            : R.string.turn_all_off);
                    dialog.setOptionalMode();
                    dialog.setNegativeButton(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // toggle() calls this listener again; silentCheck makes that call skip
                            // the dialog and is cleared right after.
                            silentCheck = true;
                            buttonView.toggle();
                            silentCheck = false;
                            dialog.dismiss();
                        }
                    });
                    dialog.setPositiveButton(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            buttonView.setChecked(isChecked);
                            // Each row switch whose state changes fires its own listener, which
                            // updates and records its setting. Rows already in that state are left
                            // as they are.
                            for (Switch layoutSwitch : switchList) {
                                layoutSwitch.setChecked(isChecked);
                            }
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        });
        return toggleAllView;
    }

    private LinearLayout makeSettingsView(
            final GeneralNotificationSettings setting,
            boolean isNewApp) {
        LinearLayout view = (LinearLayout) inflater.inflate(
                R.layout.general_notification_settings_layout, null);
        ImageView appIcon = (ImageView) view
                .findViewById(R.id.general_notification_icon_image);
        TextView appName = (TextView) view
                .findViewById(R.id.general_notification_text);
        final Switch appSwitch = (Switch) view
                .findViewById(R.id.general_notification_switch);
        appIcon.setImageBitmap(settingsIconMap.get(setting));
        appName.setText(setting.getAppName());
        // Only ON starts checked, so NEW and OFF apps start unchecked. The state is set before the
        // listener is attached, so it is not recorded as a change.
        appSwitch
                .setChecked(setting.getToggleState() == 1);
        appSwitch.setContentDescription(String.format(
                getResources().getString(
                        R.string.app_notification_toggle_cont_desc_format),
                setting.getPackageId()));
        appSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                buttonView.setChecked(isChecked);
                // Any user change turns the setting into ON or OFF, so a new app that was touched
                // is no longer NEW when onStop runs.
                setting.setToggleState(isChecked ? 1 : 0);
                settingsChangedSet.add(setting);
            }
        });
        // Every row joins switchList for the all-apps switch, and new-app rows also join
        // newAppSwitchList.
        if (isNewApp) {
            newAppSwitchList.add(appSwitch);
        }
        switchList.add(appSwitch);
        return view;
    }

    @Override
    public void onStop() {
        // Apps still NEW, left untouched by the user, are saved as OFF; for example, an app shown
        // under new apps and left alone ends with state 0. The whole change set is then written
        // out, and the new-app flag is cleared before the superclass stops.
        for (GeneralNotificationSettings setting : settingsList) {
            if (setting.getToggleState() == 2) {
                setting.setToggleState(0);
                settingsChangedSet.add(setting);
            }
        }
        GeneralNotificationSettingsUtil.updateGeneralNotificationSettingsTable(getActivity(),
                settingsChangedSet);
        SharedPreferencesUtil.setNewAppInstalled(getActivity(), false);
        super.onStop();
    }
}
