package com.briratec.app.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

public class PostMilestoneDataService extends Service {

    private static final int THREE_HOURS = 3 * 60 * 60 * 1000; // 3 hours in milliseconds

    private final IBinder mBinder = new PostMilestoneDataBinder();
    private final Handler mHandler = new Handler();
    /**
     * Reschedules itself on every run, so the single post from onCreate keeps it firing every
     * three hours. It only logs.
     */
    private final Runnable periodicTask = new Runnable() {
        @Override
        public void run() {
            Log.i("PeriodicTimerService", "Awake");
            mHandler.postDelayed(periodicTask, THREE_HOURS);
        }
    };

    private class PostMilestoneDataBinder extends Binder {
        PostMilestoneDataService getService() {
            return PostMilestoneDataService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler.postDelayed(periodicTask, THREE_HOURS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the callback breaks the chain. Without this, the handler would keep firing
        // after the service is destroyed.
        mHandler.removeCallbacks(periodicTask);
    }

}
