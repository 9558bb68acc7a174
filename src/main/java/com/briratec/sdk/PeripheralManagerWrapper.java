/*
 * Bridges a native BLE library and Java by loading two shared libraries, declaring native entry
 * points keyed by an integer peripheral id, and receiving callbacks from native code that it hands
 * to one static listener. Most callbacks wrap the listener call in a Runnable posted to a Handler,
 * so the listener runs on that Handler's looper thread in posting order. sendPacket,
 * isMusicPlaying, getApplicationID and reportSdkError instead call the listener directly on the
 * native caller's thread. The listener must be installed through setHandler before native
 * callbacks arrive; only some callbacks check it for null. Helper methods format packet bytes and
 * device prefixes for log output.
 */
package com.briratec.sdk;

import android.os.Handler;
import android.util.Log;

import com.briratec.sdk.datatypes.PeripheralState;
import com.briratec.sdk.datatypes.BriratecOperationStatus;

class PeripheralManagerWrapper
{
    private static final String TAG = "PeripheralManagerWrap";

    /**
     * Callback contract the native side reaches through this class. Each call carries the
     * peripheral id that native code supplied, so one listener serves every peripheral. Methods
     * reached through posted runnables run on the Handler's thread. isMusicPlaying, queuePacket,
     * getApplicationID and sdkError are invoked synchronously on whatever thread native code used.
     */
    interface PeripheralManagerWrapperListener
    {
        void updateFailed(int deviceID, int error);
        void testUpdateProgress(int deviceID,  int curFile, int numFilesTotal, int curTest, int numTestTotal, int fileSize);
        void testUpdateStatus(int deviceID,  String status);
        void testUpdatePass(int deviceID,  int numPass);
        void testUpdateFail(int deviceID,  int numFail);
        void testEnded(int deviceID);
        void testUpdateElapsed(int deviceID,  double elapsedSeconds);
        void testUpdateDuration(int deviceID,  double durationSeconds);

        void OTAUpdateProgress(int deviceID,  double progress);
        void OTAUpdateCompleted(int deviceID);
        void activityUpdated(int deviceID,  BriratecActivityData activity);
        void authDeviceWithServer(int deviceID,  String authString);
        void updateDeviceInfo(int deviceID, DeviceInfo deviceInfo);
        void infoAvailable(int deviceID);
        boolean isMusicPlaying();      // music state comes directly from PeripheralManagerWrapperListener
        void updateCumulativeData(int deviceID,  BriratecCumulativeActivityData[] data);
        void receivedMusicCommand(int deviceID,  int command);
        void deviceSleepModeChanged(int deviceID,  int newState);
        /**
         * Receives bytes the native layer wants transmitted. It is called from sendPacket on the
         * native thread, not through the Handler.
         */
        void queuePacket(int deviceID,  byte[] buffer);
        void sdkError(int error,  String description);
        void deviceStateUpdated(int deviceID,  PeripheralState peripheralState);
        void notificationStateChanged(int deviceID, int notificationID, int newState);
        void surveyStateChanged(int deviceID, int surveyID, int newState);

        void writeLogs(int deviceID,  String logs, boolean ending);

        String getApplicationID();

        void operationStatusChanged(int deviceID, BriratecOperationStatus status);

        void busyStatusChanged(int deviceID, int controlPlaneStatus, int dataPlaneStatus, long idleSeconds);
        void userFileStatusUpdated(int deviceID, boolean success, String filename);
        void didRetrieveBriratecFile(int deviceID, BriratecFile[] attempts);
        void didFinishDeletingFile(int deviceID, String filename, boolean success);
    }

    /**
     * Single slot shared by all peripherals and every callback. setHandler replaces any previous
     * value. Callbacks without a null check throw NullPointerException on the Handler thread if
     * this is still null when their runnable runs.
     */
    private static PeripheralManagerWrapperListener listener;

    /**
     * The no-argument Handler binds to the Looper of the thread that first initialises this class.
     * That thread must have a Looper or construction throws. Every posted callback then runs on
     * that thread, one at a time, in the order posted.
     */
    private static final Handler handler = new Handler();

    /**
     * Despite its name, this stores the listener rather than a Handler. Call it before native code
     * can raise callbacks.
     */
    static void setHandler(PeripheralManagerWrapperListener h)
    {
        listener = h;
    }

    static {
        // Static initialisers run in textual order, so this library loads before c++_shared. Both
        // load before any native method here can be called.
        System.loadLibrary("bledebugcommwrapper");
    }

    static {
        System.loadLibrary("c++_shared");
    }

    /*
     * Native functions
     */

    static native boolean createPeripheral(int periphId);
    static native boolean removePeripheral(int periphId);
    static native void receivedPacket(int periphId,  byte[] buffer, int len);
    static native void didConnect(int periphId,  int mtu);
    static native void didDisconnect(int periphId);
    static native void crash();
    static native void beginRegistration(int periphId,  BriratecActivityData activityData);
    static native void finishRegistration(int periphId,  String authString);
    static native void debugAuthDevice(int periphId);
    static native int runUpdateWithFileName(int periphId,  String fileName, boolean forceIncompatible);
    /**
     * This is the only native entry point that takes the peripheral id as a String; every other
     * one takes an int.
     */
    static native String getAdvertisingName(String periphId);
    static native int getBattery(int periphId);
    static native boolean checkBattery(int periphId);
    static native boolean isPowered(int periphId);
    static native String getFirmwareVersion(int periphId);
    static native String getCypressVersion(int periphId);
    static native String getFontVersion(int periphId);
    static native int getVendorID(int periphId);
    static native int getManufacturerID(int periphId);
    static native BriratecOperationStatus getOperationStatus(int periphId);
    static native int getDeviceCPVersion(int periphId);
    static native boolean checkForNewData(int periphId);
    static native void musicPlayingStateChanged(int periphId);
    static native void startFileTests(int periphId);
    static native boolean startFileTestsWithParameters(int periphId, int numFilePasses, int testSize, int numRuns, int maxFileSizeKB, boolean clearFiles, int runWithin);
    static native void setCustomActivity(int periphId, int steps, int gram);
    static native void setLogWrite(int periphId, boolean state);
    static native void resyncTime(int periphId);
    static native boolean enableInteractiveMode(int periphId);
    static native boolean disableInteractiveMode(int periphId);
    static native int flushMessageLog(int periphId);
    static native void setFileOffloadWhitelist(int periphId, String[] filenames, int count);
    static native void updateUser(int periphId, BriratecUserProfile userProfile);
    static native void removeUser(int periphId);
    static native void resendData(int periphId);
    static native boolean deleteActivityDataList(int periphId, BriratecDateTime[] briratecDateTimes, int count);
    static native void enableSleepTrackingMode(int periphId);
    static native void disableSleepTrackingMode(int periphId);
    static native int getSleepTrackingState(int periphId);
    static native int downloadAll(int periphId);
    static native int deleteAll(int periphId);
    static native int setVibratingAlarms(int periphId, BriratecAlarm[] vibratingAlarm, int count, int alarmSeconds, int alarmMinutes, int snoozeTime);
    static native boolean setActivityGoal(int periphId, BriratecActivityGoal goal);
    static native boolean setMilestones(int periphId, BriratecActivityGoal[] goals, int count);
    static native void addNotification(int periphId, int id, int type, String short_message, String full_message, BriratecDateTime start_time, BriratecDateTime end_time);
    static native void addSurvey(int periphId, int id, String title, String message, BriratecDateTime start_time, BriratecDateTime end_time);
    static native void getFiles(int periphId);
    static native int deleteBriratecFile(int periphId, BriratecFile filename);

    /*
     * These functions are called from the native side and hand the data off to the handler's thread
     */

    static void sendPacket(int periphId,  byte[] buffer, int len)
    {
        // Both log lines are built before the listener is checked; each is skipped when the buffer
        // is too short for it. The len argument is never read; the whole
        // array goes to the listener.
        if (buffer.length >= 2)
            Log.v(TAG, PeripheralManagerWrapper.prependDevice(periphId) + printUUID(buffer));
        // printByteArray reads indexes 0 through 21 and printUUID reads 0 and 1, so these length
        // guards keep the logging from indexing past the array. For example, a 10-byte buffer
        // produces only the UUID line.
        if (buffer.length >= 22)
            Log.v(TAG, PeripheralManagerWrapper.prependDevice(periphId) + printByteArray(buffer));

        // This branch is not posted. queuePacket runs synchronously on the native thread that
        // called sendPacket, so the listener must handle that thread itself.
        if (listener != null) {
            listener.queuePacket(periphId, buffer);
        } else {
            Log.e(TAG, "PeripheralManagerWrapperListener is NULL");
        }
    }

    static void didRetrieveDeviceInfo(final int periphId,  final DeviceInfo deviceInfo)
    {
        // deviceInfo is dereferenced by the log line even when no listener is set, so native code
        // must pass a non-null object.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The null check happens when the runnable runs, not when it is posted. An update
                // is dropped, apart from the log line, if the listener is unset by then.
                if (listener != null)
                    listener.updateDeviceInfo(periphId, deviceInfo);
                Log.i(TAG, PeripheralManagerWrapper.prependDevice(periphId) + "Battery Level " + deviceInfo.getBatteryPercent() +
                        "  mcuSW " + deviceInfo.getMcuSW() + "  SerialNum " + deviceInfo.getSerialNum() );
            }
        });
    }

    static void infoAvailable(final int periphId)
    {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.infoAvailable(periphId);
                Log.i(TAG, PeripheralManagerWrapper.prependDevice(periphId) + "Device info now available");
            }
        });
    }

    /**
     * This is a synchronous query from native code. The listener's answer is returned directly,
     * and false is the fallback when no listener is installed.
     */
    static boolean isMusicPlaying()
    {
        boolean musicState = false;
        if (listener != null) {
            musicState = listener.isMusicPlaying();
        } else {
            Log.e(TAG, "cannot determine music state, handler not set");
        }
        return musicState;
    }

    static void activityUpdated(final int periphId,  final BriratecActivityData activityData)
    {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // There is no null check here. The listener must be set before this runnable
                // executes. activityData is also dereferenced by the log that follows the call.
                listener.activityUpdated(periphId,  activityData);
                Log.v(TAG, PeripheralManagerWrapper.prependDevice(periphId) + "activitydata is " + activityData.toString());
            }
        });
    }

    static void sendRegistrationInfo(final int periphId,  final String deviceAuthString)
    {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The log is written before the listener call, so it appears even if
                // authDeviceWithServer throws.
                Log.i(TAG, PeripheralManagerWrapper.prependDevice(periphId) + "sending registration info");
                listener.authDeviceWithServer(periphId,  deviceAuthString);
            }
        });
    }

    static void updateCompleted(final int periphId)
    {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, PeripheralManagerWrapper.prependDevice(periphId) + "OTA Completed");
                listener.OTAUpdateCompleted(periphId);
            }
        });
    }

    static void updateFailed(final int periphId, final int errorCode)
    {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, PeripheralManagerWrapper.prependDevice(periphId) + "OTA Failed asynchronously");
                // The native error code is forwarded unchanged; this wrapper does not interpret
                // it.
                listener.updateFailed(periphId, errorCode);
            }
        });
    }

    static void updateProgress(final int periphId,  final double progress)
    {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The progress value is passed through as the double native code sent, without
                // scaling or clamping.
                listener.OTAUpdateProgress(periphId, progress);
                Log.i(TAG, PeripheralManagerWrapper.prependDevice(periphId) + "Progress " + progress);
            }
        });
    }

    static void testUpdateElapsed(final int periphId,  final double elapsedTime)
    {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.testUpdateElapsed(periphId, elapsedTime);
            }
        });
    }

    /**
     * Parameters map positionally onto the listener's names: testFileIDs to curFile, testFileCount
     * to numFilesTotal, testCount to curTest and testCycleTotal to numTestTotal.
     */
    static void testUpdateProgress(final int periphId, final int testFileIDs, final int testFileCount, final int testCount, final int testCycleTotal, final int testFileSize)
    {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.testUpdateProgress(periphId, testFileIDs, testFileCount, testCount, testCycleTotal, testFileSize);
            }
        });
    }

    static void testUpdateDuration(final int periphId,  final double duration)
    {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.testUpdateDuration(periphId, duration);
            }
        });
    }

    static void testUpdateStatus(final int periphId,  final String status)
    {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.testUpdateStatus(periphId, status);
            }
        });
    }

    static void testUpdatePass(final int periphId,  final int passes)
    {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.testUpdatePass(periphId,  passes);
            }
        });
    }

    static void testUpdateFail(final int periphId,  final int fails)
    {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.testUpdateFail(periphId,  fails);
            }
        });
    }

    static void testEnded(final int periphId)
    {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.testEnded(periphId);
            }
        });
    }

    static void didRetrieveCumulativeData(final int periphId,  final BriratecCumulativeActivityData[] cumulativeData)
    {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, PeripheralManagerWrapper.prependDevice(periphId) + "cumulative data block received");
                // Each element is logged before the array is handed over, so cumulativeData must
                // be non-null. An empty array logs only the header line and is still forwarded.
                for (BriratecCumulativeActivityData elem : cumulativeData) {
                    Log.v(TAG, PeripheralManagerWrapper.prependDevice(periphId) + "Received past cumulative data " + elem.toString());
                }
                if (listener != null)
                    listener.updateCumulativeData(periphId, cumulativeData);
            }
        });
    }

    static void didReceiveMusicCommand(final int periphID,  final int command)
    {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.receivedMusicCommand(periphID, command);
            }
        });
    }



    static void sleepTrackingStateChanged(final int periphId,  final int newState)
    {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.v(TAG, PeripheralManagerWrapper.prependDevice(periphId) + "Sleep tracking mode changed");
                if (listener != null)
                    listener.deviceSleepModeChanged(periphId, newState);
            }
        });
    }


    static void updateStatus(final int periphId,  int newState)
    {
        // The int is converted on the native calling thread before posting, so the runnable
        // captures the enum value rather than the raw state. The log then prints its constant
        // name.
        final PeripheralState peripheralState = PeripheralState.fromInt(newState);

        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, PeripheralManagerWrapper.prependDevice(periphId) +  peripheralState.name());
                listener.deviceStateUpdated(periphId, peripheralState);
            }
        });
    }

    static void notificationStateChanged(final int periphId, final int notificationID, final int newState)
    {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.notificationStateChanged(periphId, notificationID, newState);
            }
        });
    }

    static void surveyStateChanged(final int periphId, final int surveyID, final int newState)
    {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.surveyStateChanged(periphId, surveyID, newState);
            }
        });
    }

    static void writeLogs(final int periphId,  final String logChunk, final boolean endOfLog)
    {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // All chunks pass through the same Handler queue, so the listener receives them in
                // the order native code produced them. The flag for the last chunk arrives with
                // that chunk.
                listener.writeLogs(periphId, logChunk, endOfLog);
            }
        });
    }

    /**
     * This is a synchronous call from native code with no null check. It needs the listener to be
     * set and returns its value unchanged.
     */
    protected static String getApplicationID() {
        return listener.getApplicationID();
    }

    static void operationStatusChanged(final int periphId, final int type, final int progress)
    {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Logged at debug level with the raw type and progress, before any object is
                // built, so the log shows exactly what native code sent.
                Log.d(TAG, PeripheralManagerWrapper.prependDevice(periphId) + "Received operation status changed to type " + type + ", progress " + progress);
                // A fresh BriratecOperationStatus is built on the handler thread for each event from
                // the raw type and progress values.
                listener.operationStatusChanged(periphId, new BriratecOperationStatus(type, progress));
            }
        });
    }

    static void busyStatusChanged(
            final int periphId,
            final int controlPlaneStatus,
            final int dataPlaneStatus,
            final long idleSeconds)
    {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // idleSeconds is a long end to end, so large idle counts pass through without int
                // narrowing.
                listener.busyStatusChanged(periphId, controlPlaneStatus, dataPlaneStatus, idleSeconds);
            }
        });

    }

    static void userFileStatusUpdated(final int periphId, final boolean success, final String filename) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.userFileStatusUpdated(periphId, success, filename);
            }
        });
    }

    static void didRetrieveBriratecFile(final int periphId, final BriratecFile[] filenames) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The array arrives under the parameter name filenames and is handed to the
                // listener's attempts parameter as the same reference.
                listener.didRetrieveBriratecFile(periphId, filenames);
            }
        });
    }

    static void didFinishDeletingFile(final int periphId, final String filename, final boolean success) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.didFinishDeletingFile(periphId, filename, success);
            }
        });
    }

    //****************************************************************************************
    // Helper functions
    //****************************************************************************************

    /**
     * This function will convert a byte array to a string representation with explicit unsigned byte values
     * @param buffer The bytes to print; the first 22 are used
     * @return Debugging string of a byte array
     */
    public static String printByteArray(byte[] buffer) {
        // Requires at least 22 bytes. Fewer throws ArrayIndexOutOfBoundsException, and bytes after
        // index 21 are ignored. sendPacket only calls it after checking this length.
        String stringBuffer = "";
        // Each byte goes through unsignedStringFromByte, so a raw byte of 0x80 appears as [128]
        // rather than [-128].
        stringBuffer += "Java Received  [" + unsignedStringFromByte(buffer[0]) + "]  [" + unsignedStringFromByte(buffer[1]) + "]  [" + unsignedStringFromByte(buffer[2]) + "] ";
        stringBuffer += "[" + unsignedStringFromByte(buffer[3]) + "] [" + unsignedStringFromByte(buffer[4]) + "] [" + unsignedStringFromByte(buffer[5]) + "] ";
        stringBuffer += "[" + unsignedStringFromByte(buffer[6]) + "] [" + unsignedStringFromByte(buffer[7]) + "] [" + unsignedStringFromByte(buffer[8]) + "] ";
        stringBuffer += "[" + unsignedStringFromByte(buffer[9]) + "] [" + unsignedStringFromByte(buffer[10]) + "] [" + unsignedStringFromByte(buffer[11]) + "] ";
        stringBuffer += "[" + unsignedStringFromByte(buffer[12]) + "] [" + unsignedStringFromByte(buffer[13]) + "] [" + unsignedStringFromByte(buffer[14]) + "] ";
        stringBuffer += "[" + unsignedStringFromByte(buffer[15]) + "] [" + unsignedStringFromByte(buffer[16]) + "] [" + unsignedStringFromByte(buffer[17]) + "] ";
        stringBuffer += "[" + unsignedStringFromByte(buffer[18]) + "] [" + unsignedStringFromByte(buffer[19]) + "] [" + unsignedStringFromByte(buffer[20]) + "] ";
        stringBuffer += "[" + unsignedStringFromByte(buffer[21]) + "]";
        return stringBuffer;
    }

    /**
     * This function will print the first two bytes of a byte array as hex values
     * @param buffer The bytes to print; the first 2 are used
     * @return Debugging string of a UUID
     */
    private static String printUUID(byte[] buffer) {
        String stringBuffer = "";
        // The %02X format turns a negative byte into its unsigned two-digit hex form, so -1 prints
        // as FF and 10 prints as 0A.
        stringBuffer += "Java UUID Received from SDK: [" + String.format("%02X", buffer[0]) + "] [" + String.format("%02X", buffer[1]) + "]";
        return stringBuffer;
    }

    /**
     * Convenience function to return a string with an unsigned byte value
     * @param b The byte to convert to an unsigned representation
     * @return Returns a string that should interpret a byte as an unsigned value between 0 and 255
     */
    private static String unsignedStringFromByte(byte b)
    {
        // Masking with 0xFF after int promotion clears the sign-extended bits. For example, -1
        // becomes 255 and 127 stays 127.
        return String.valueOf(b & 0xFF);
    }

    private static void reportSdkError(int error,  String description) {
        // This calls the listener synchronously on the caller's thread and has no null check,
        // unlike the posted callbacks.
        listener.sdkError(error, description);
    }

    private static String prependDevice(int id)
    {
        // Builds the log prefix. For example, id 3 gives "Device: 3 " with a trailing space, so
        // appended text follows directly.
        return "Device: " +  id + " ";
    }

}
