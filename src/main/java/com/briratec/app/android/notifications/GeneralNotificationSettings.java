/*
 * Holds one app's notification preference as a serializable table row: package ID, display name,
 * toggle state and whether the app is installed on this device, with a readable toString for
 * logging.
 */
package com.briratec.app.android.notifications;

import com.briratec.app.model.database.table.row.Row;

import java.io.Serializable;
import java.util.Locale;

/**
 * Per-app notification settings
 *
 */
public class GeneralNotificationSettings extends Row implements Serializable {

    private static final long serialVersionUID = 1L;

    private String packageId   ;  // Google Play - Application ID
    private String appName;       // user friendly application name
    private int    toggleState;   // 0: off, 1: on, 2: newly installed app
    private boolean locallyInstalled; // to determine if the app was installed at a point in time on this device

    /**
     * New rows start with an empty package ID and name, toggled off, and marked as installed
     * locally.
     */
    public GeneralNotificationSettings() {
        setPackageId("");
        setAppName("");
        setToggleState(0);
        setLocallyInstalled(true);

    }

    public String getPackageId() {
        return packageId;
    }
    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getAppName() {
        return appName;
    }
    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getToggleState() {
        return toggleState;
    }
    public void setToggleState(int toggleState) {
        this.toggleState = toggleState;
    }
    public boolean isLocallyInstalled() {
        return locallyInstalled;
    }
    public void setLocallyInstalled(boolean locallyInstalled) {
        this.locallyInstalled = locallyInstalled;
    }

    @Override
    public String toString() {
        // Formatted with Locale.US so the integer toggle state renders the same digits on every
        // device locale, e.g. "package Id: a appName: B toggleState: 1 locallyInstalled: true".
        return String.format(Locale.US, "package Id: %s appName: %s toggleState: %d locallyInstalled: %s",
                packageId, appName, toggleState, Boolean.toString(locallyInstalled));
    }
}
