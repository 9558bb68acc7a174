/*
 * Singleton whose Handler, bound to the Looper of the thread that first calls getInstance, serves
 * two jobs. Between beginOffloadLoop and endOffloadLoop a check runs every five minutes and calls
 * the listener's beginOffload while needsOffload is set; setNeedsOffload raises that flag and
 * markOffloadComplete lowers it. offload writes a JSONObject to an internal file, starts
 * PublicRestService with a POST intent naming that file, and on the result deletes the file and
 * forwards the code and bundle.
 */
package com.briratec.app.offload;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.rest.IntentParams;
import com.rest.InternalStorageUtil;
import com.rest.PublicRestService;

import org.json.JSONObject;

/**
 * Singleton to manage when we offload activity.
 */
public class FileOffloader {
    private static FileOffloader instance;

    private Handler handler;

    private FileOffloadListener listener;

    public interface FileOffloadListener {
        void beginOffload();
        void setWhiteList(String[] list);
    }

    /**
     * 1000 × 60 × 5 = 300000 ms, five minutes between checks.
     */
    private final int OFFLOAD_CHECK_INTERVAL = 1000 * 60 * 5;

    private boolean needsOffload = false;

    private int offloadCount = 0;
    private boolean blockingOta = false;

    /**
     * Reschedules itself after every check, so a single post keeps the loop running until
     * endOffloadLoop removes it.
     */
    private final Runnable offloadChecker = new Runnable() {
        @Override
        public void run() {
            checkOffload();
            handler.postDelayed(offloadChecker, OFFLOAD_CHECK_INTERVAL);
        }
    };

    /**
     * The listener passed last replaces any earlier one on the shared instance.
     */
    public static FileOffloader getInstance(FileOffloadListener listener) {
        if (instance == null)
            instance = new FileOffloader(listener);
        else
            instance.listener = listener;

        return instance;
    }

    private FileOffloader(FileOffloadListener listener) {
        handler = new Handler();

        this.listener = listener;
    }

    public void setNeedsOffload() {
        needsOffload = true;
    }

    public void beginOffloadLoop() {
        if (handler == null) {
            handler = new Handler();
        }
        else {
            // Removing any pending post first keeps repeated calls from running two loops side by
            // side.
            handler.removeCallbacks(offloadChecker);
        }
        handler.postDelayed(offloadChecker, OFFLOAD_CHECK_INTERVAL);
    }

    public void endOffloadLoop() {
        if (handler != null) {
            handler.removeCallbacks(offloadChecker);
        }
    }

    public void markOffloadComplete() {
        needsOffload = false;
    }

    private void checkOffload() {
        // needsOffload is not cleared here, so beginOffload fires again every five minutes until
        // markOffloadComplete is called.
        if (needsOffload)
            listener.beginOffload();
    }

    /**
     * Offloads the specific JSONObject as a file to the specified URL through the PublicRestService,
     * deletes the temporary file when done and forwards the result to the specified result receiver.
     */
    public void offload(final Context context, JSONObject json, String url, final ResultReceiver resultReceiver) {
        // The counter yields FileOffloader0, FileOffloader1 and so on, so offloads in flight at
        // once don't share a file.
        final String filename = "FileOffloader" + offloadCount++;
        // Runs on the handler's thread; the file is deleted before the result is forwarded,
        // whatever the result code.
        ResultReceiver offloadCompleteReciever = new ResultReceiver(handler) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                InternalStorageUtil.deleteFile(context, filename);
                resultReceiver.send(resultCode, resultData);
            }
        };

        Intent offloadIntent = makeIntentFromJSONObject(context, filename, json, url, offloadCompleteReciever);
        context.startService(offloadIntent);
    }

    public void setBlockingOta(boolean val) {
        blockingOta = val;
    }

    public boolean isBlockingOta() {
        return blockingOta;
    }

    private Intent makeIntentFromJSONObject(Context context, String filename, JSONObject json, String url, ResultReceiver resultReceiver) {
        InternalStorageUtil.deleteFile(context, filename);
        InternalStorageUtil.storeStringToFile(context, filename, json.toString());

        IntentParams params = new IntentParams.Builder(context, url, resultReceiver)
                .cls(PublicRestService.class)
                .build();

        Intent intent = PublicRestService.buildPostIntent(params);
        // Only the file's name travels in the intent; the JSON body stays in internal storage
        // until the receiver in offload deletes it.
        intent.putExtra("filename", filename);

        return intent;
    }
}
