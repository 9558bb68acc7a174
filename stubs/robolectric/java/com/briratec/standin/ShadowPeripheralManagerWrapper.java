/*
 * Stand-in for the native core of the wristband SDK (libraries bledebugcommwrapper and
 * c++_shared): a Robolectric shadow of PeripheralManagerWrapper's natives, acting for the one
 * Wristband stand-in. It answers through the wrapper's own callbacks.
 */
package com.briratec.standin;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Handler;
import android.os.Looper;

import com.briratec.sdk.BriratecActivityData;
import com.briratec.sdk.BriratecActivityGoal;
import com.briratec.sdk.BriratecAlarm;
import com.briratec.sdk.BriratecCumulativeActivityData;
import com.briratec.sdk.BriratecDateTime;
import com.briratec.sdk.BriratecFile;
import com.briratec.sdk.BriratecUserProfile;
import com.briratec.sdk.DeviceInfo;
import com.briratec.sdk.datatypes.BriratecOperationStatus;
import com.briratec.sdk.datatypes.BriratecVendor;
import com.briratec.sdk.datatypes.PeripheralState;

import org.apache.commons.codec.digest.DigestUtils;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.CRC32;

@Implements(className = "com.briratec.sdk.PeripheralManagerWrapper", isInAndroidSdk = false)
public class ShadowPeripheralManagerWrapper {
    private static final int OK = 0, ERROR = 1, BUSY = 2, NOT_EMPTY = 3, LOW_POWER = 4, FILE_TOO_LARGE = 5;
    private static final int LOW_BATTERY = 20;
    private static final long MAX_FIRMWARE_SIZE = 1024 * 1024;
    private static final int UPDATE_STEPS = 10;
    private static final long UPDATE_STEP_TIME = 200;
    private static final int DELIVERED = 1;

    /** The wrapper's callbacks, which the native core calls. */
    @ForType(className = "com.briratec.sdk.PeripheralManagerWrapper")
    interface Callbacks {
        @Static void updateStatus(int periphId, int newState);
        @Static void sendRegistrationInfo(int periphId, String deviceAuthString);
        @Static void didRetrieveDeviceInfo(int periphId, DeviceInfo deviceInfo);
        @Static void infoAvailable(int periphId);
        @Static void activityUpdated(int periphId, BriratecActivityData activityData);
        @Static void didRetrieveCumulativeData(int periphId, BriratecCumulativeActivityData[] cumulativeData);
        @Static void updateProgress(int periphId, double progress);
        @Static void updateCompleted(int periphId);
        @Static void operationStatusChanged(int periphId, int type, int progress);
        @Static void notificationStateChanged(int periphId, int notificationID, int newState);
        @Static void surveyStateChanged(int periphId, int surveyID, int newState);
        @Static void sleepTrackingStateChanged(int periphId, int newState);
        @Static void writeLogs(int periphId, String logChunk, boolean endOfLog);
        @Static void didRetrieveBriratecFile(int periphId, BriratecFile[] files);
        @Static void didFinishDeletingFile(int periphId, String filename, boolean success);
        @Static String getApplicationID();
    }

    static Callbacks wrapper() {
        return reflector(Callbacks.class);
    }

    private static Wristband band(int periphId) {
        Wristband band = Wristband.get();
        return band != null && band.deviceId == periphId ? band : null;
    }

    private static void state(Wristband band, PeripheralState state) {
        band.messageLog.append(state.name()).append('\n');
        wrapper().updateStatus(band.deviceId, state.ordinal());
    }

    @Implementation
    protected static boolean createPeripheral(int periphId) {
        return true;
    }

    @Implementation
    protected static boolean removePeripheral(int periphId) {
        return true;
    }

    @Implementation
    protected static void didConnect(int periphId, int mtu) {
        Wristband band = Wristband.get();
        band.deviceId = periphId;
        band.connected = true;
        state(band, PeripheralState.BRIRATEC_PERIPHERAL_STATE_CONNECTED);
        if (wrapper().getApplicationID().equals(band.registeredTo)) {
            authed(band);
        } else {
            state(band, PeripheralState.BRIRATEC_PERIPHERAL_STATE_NOT_AUTHED);
        }
    }

    private static void authed(Wristband band) {
        state(band, PeripheralState.BRIRATEC_PERIPHERAL_STATE_AUTHED);
        wrapper().didRetrieveDeviceInfo(band.deviceId, new DeviceInfo.Builder(band.firmwareVersion)
                .batteryPercent(band.battery).serialNum(band.name).fontVer(band.fontVersion).build());
        wrapper().infoAvailable(band.deviceId);
        wrapper().activityUpdated(band.deviceId, band.dayTotal()); // the day so far, as a band reports on connecting
    }

    @Implementation
    protected static void didDisconnect(int periphId) {
        Wristband band = band(periphId);
        if (band != null) {
            band.connected = false;
            state(band, PeripheralState.BRIRATEC_PERIPHERAL_STATE_NOT_CONNECTED);
        }
    }

    @Implementation
    protected static void beginRegistration(int periphId, BriratecActivityData activityData) {
        Wristband band = band(periphId);
        if (band == null) {
            return;
        }
        band.startingActivity = activityData;
        band.pendingToken = UUID.randomUUID().toString().replace("-", "");
        state(band, PeripheralState.BRIRATEC_PERIPHERAL_STATE_AUTH_WITH_SERVER);
        wrapper().sendRegistrationInfo(periphId, Wristband.AUTH_VERSION + ":" + band.pendingToken);
    }

    @Implementation
    protected static void finishRegistration(int periphId, String authString) {
        Wristband band = band(periphId);
        if (band == null || band.pendingToken == null) {
            return;
        }
        boolean accepted = DigestUtils.sha1Hex(band.name + band.pendingToken).equals(authString);
        band.pendingToken = null;
        if (accepted) {
            band.registeredTo = wrapper().getApplicationID();
            state(band, PeripheralState.BRIRATEC_PERIPHERAL_STATE_ENCRYPTED_TOKEN_RECEIVED);
            authed(band);
        } else {
            band.startingActivity = null;
            state(band, PeripheralState.BRIRATEC_PERIPHERAL_STATE_NOT_AUTHED);
        }
    }

    @Implementation
    protected static void removeUser(int periphId) {
        Wristband band = band(periphId);
        if (band != null) {
            band.registeredTo = null;
        }
    }

    @Implementation
    protected static boolean checkForNewData(int periphId) {
        Wristband band = band(periphId);
        if (band == null || band.unsentMinutes.isEmpty()) {
            return false;
        }
        BriratecCumulativeActivityData data = new BriratecCumulativeActivityData(Wristband.utcNow(), band.dayTotal(),
                band.unsentMinuteData());
        wrapper().didRetrieveCumulativeData(periphId, new BriratecCumulativeActivityData[]{data});
        return true;
    }

    /**
     * The app has stored the data sent up to these times: the device forgets the minutes it
     * held then.
     */
    @Implementation
    protected static boolean deleteActivityDataList(int periphId, BriratecDateTime[] times, int count) {
        Wristband band = band(periphId);
        if (band == null || count == 0) {
            return false;
        }
        long lastMinute = Long.MIN_VALUE;
        for (int i = 0; i < count; i++) {
            BriratecDateTime t = times[i];
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            c.clear();
            c.set(t.getYear(), t.getMonth() - 1, t.getDay(), t.getHour(), t.getMin());
            lastMinute = Math.max(lastMinute, c.getTimeInMillis() / 60000);
        }
        Map<Long, Integer> stored = band.unsentMinutes.headMap(lastMinute, true);
        for (int steps : stored.values()) {
            band.dayStepsBeforeUnsent += steps;
        }
        stored.clear();
        return true;
    }

    @Implementation
    protected static int runUpdateWithFileName(final int periphId, String fileName, boolean forceIncompatible) {
        final Wristband band = band(periphId);
        if (band == null) {
            return ERROR;
        }
        if (band.updating) {
            return BUSY;
        }
        if (band.battery < LOW_BATTERY) {
            return LOW_POWER;
        }
        if (!band.unsentMinutes.isEmpty()) {
            return NOT_EMPTY;
        }
        File file = new File(fileName);
        if (file.length() > MAX_FIRMWARE_SIZE) {
            return FILE_TOO_LARGE;
        }
        final String version;
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line = reader.readLine();
            if (line == null || !line.startsWith("version=")) {
                return ERROR;
            }
            version = line.substring("version=".length()).trim();
        } catch (IOException e) {
            return ERROR;
        }
        band.updating = true;
        final Handler handler = new Handler(Looper.getMainLooper());
        for (int step = 1; step <= UPDATE_STEPS; step++) {
            final int done = step;
            handler.postDelayed(() -> {
                int percent = done * 100 / UPDATE_STEPS;
                wrapper().operationStatusChanged(periphId, BriratecOperationStatus.BriratecOperationType.BRIRATEC_OPERATION_UPDATE.ordinal(), percent);
                wrapper().updateProgress(periphId, done / (double) UPDATE_STEPS);
                if (done == UPDATE_STEPS) {
                    band.firmwareVersion = version;
                    band.updating = false;
                    wrapper().updateCompleted(periphId);
                    band.goOutOfReach(); // it restarts on the new firmware and can be connected again
                }
            }, step * UPDATE_STEP_TIME);
        }
        return OK;
    }

    @Implementation
    protected static BriratecOperationStatus getOperationStatus(int periphId) {
        Wristband band = band(periphId);
        if (band == null) {
            return null;
        }
        return new BriratecOperationStatus((band.updating ? BriratecOperationStatus.BriratecOperationType.BRIRATEC_OPERATION_UPDATE
                : BriratecOperationStatus.BriratecOperationType.BRIRATEC_OPERATION_IDLE).ordinal(), band.updating ? 0 : 100);
    }

    @Implementation
    protected static int getBattery(int periphId) {
        Wristband band = band(periphId);
        return band == null ? 0 : band.battery;
    }

    @Implementation
    protected static String getFirmwareVersion(int periphId) {
        Wristband band = band(periphId);
        return band == null ? null : band.firmwareVersion;
    }

    @Implementation
    protected static String getFontVersion(int periphId) {
        Wristband band = band(periphId);
        return band == null ? null : band.fontVersion;
    }

    @Implementation
    protected static String getCypressVersion(int periphId) {
        Wristband band = band(periphId);
        return band == null ? null : band.cypressVersion;
    }

    @Implementation
    protected static int getVendorID(int periphId) {
        return band(periphId) == null ? -1 : BriratecVendor.VENDOR_SBW.ordinal();
    }

    @Implementation
    protected static int getManufacturerID(int periphId) {
        return band(periphId) == null ? -1 : 0;
    }

    @Implementation
    protected static int getDeviceCPVersion(int periphId) {
        return 1;
    }

    @Implementation
    protected static boolean setActivityGoal(int periphId, BriratecActivityGoal goal) {
        Wristband band = band(periphId);
        if (band != null) {
            band.goal = goal;
        }
        return band != null;
    }

    @Implementation
    protected static boolean setMilestones(int periphId, BriratecActivityGoal[] goals, int count) {
        Wristband band = band(periphId);
        if (band != null) {
            band.milestones = Arrays.copyOf(goals, count);
        }
        return band != null;
    }

    @Implementation
    protected static void updateUser(int periphId, BriratecUserProfile userProfile) {
        Wristband band = band(periphId);
        if (band != null) {
            band.profile = userProfile;
        }
    }

    @Implementation
    protected static int setVibratingAlarms(int periphId, BriratecAlarm[] vibratingAlarm, int count, int alarmSeconds,
                                            int alarmMinutes, int snoozeTime) {
        Wristband band = band(periphId);
        if (band == null) {
            return ERROR;
        }
        band.alarms = Arrays.copyOf(vibratingAlarm, count);
        return OK;
    }

    @Implementation
    protected static void addNotification(int periphId, int id, int type, String shortMessage, String fullMessage,
                                          BriratecDateTime start, BriratecDateTime end) {
        Wristband band = band(periphId);
        if (band != null) {
            band.notifications.add(id + "|" + shortMessage + "|" + fullMessage + "|" + start + "|" + end);
            wrapper().notificationStateChanged(periphId, id, DELIVERED);
        }
    }

    @Implementation
    protected static void addSurvey(int periphId, int id, String title, String message, BriratecDateTime start,
                                    BriratecDateTime end) {
        Wristband band = band(periphId);
        if (band != null) {
            band.notifications.add(id + "|" + title + "|" + message + "|" + start + "|" + end);
            wrapper().surveyStateChanged(periphId, id, DELIVERED);
        }
    }

    @Implementation
    protected static void enableSleepTrackingMode(int periphId) {
        sleep(periphId, 1);
    }

    @Implementation
    protected static void disableSleepTrackingMode(int periphId) {
        sleep(periphId, 0);
    }

    private static void sleep(int periphId, int state) {
        Wristband band = band(periphId);
        if (band != null) {
            band.sleepState = state;
            wrapper().sleepTrackingStateChanged(periphId, state);
        }
    }

    @Implementation
    protected static int getSleepTrackingState(int periphId) {
        Wristband band = band(periphId);
        return band == null ? 0 : band.sleepState;
    }

    @Implementation
    protected static void setFileOffloadWhitelist(int periphId, String[] filenames, int count) {
        Wristband band = band(periphId);
        if (band != null) {
            band.whitelist = Arrays.copyOf(filenames, count);
            handOverFiles(band);
        }
    }

    /** Hands the app the files it holds that the whitelist names. */
    static void handOverFiles(Wristband band) {
        List<BriratecFile> files = new ArrayList<>();
        for (Map.Entry<String, byte[]> file : band.files.entrySet()) {
            if (Arrays.asList(band.whitelist).contains(file.getKey())) {
                CRC32 crc = new CRC32();
                crc.update(file.getValue());
                files.add(new BriratecFile(file.getKey(), file.getValue(), (int) crc.getValue(), (int) crc.getValue(), 0,
                        Wristband.utcNow(), 0));
            }
        }
        if (!files.isEmpty()) {
            wrapper().didRetrieveBriratecFile(band.deviceId, files.toArray(new BriratecFile[0]));
        }
    }

    @Implementation
    protected static int deleteBriratecFile(int periphId, BriratecFile file) {
        Wristband band = band(periphId);
        if (band == null || band.files.remove(file.getFilename()) == null) {
            return ERROR;
        }
        wrapper().didFinishDeletingFile(periphId, file.getFilename(), true);
        return OK;
    }

    @Implementation
    protected static int flushMessageLog(int periphId) {
        Wristband band = band(periphId);
        if (band == null) {
            return ERROR;
        }
        wrapper().writeLogs(periphId, band.messageLog.toString(), true);
        band.messageLog.setLength(0);
        return OK;
    }

    @Implementation
    protected static int deleteAll(int periphId) {
        Wristband band = band(periphId);
        if (band == null) {
            return ERROR;
        }
        band.unsentMinutes.clear();
        band.dayStepsBeforeUnsent = 0;
        band.alarms = new BriratecAlarm[0];
        band.notifications.clear();
        return OK;
    }

    @Implementation
    protected static void crash() {
        throw new IllegalStateException("native crash requested");
    }
}
