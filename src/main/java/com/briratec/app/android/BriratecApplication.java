/*
 * Starts the app's crash reporting and analytics once per process: onCreate registers Crashlytics,
 * with native crash support, through Fabric, starts Flurry with a key read from string resources,
 * and builds a Google Analytics tracker from an XML config. The analytics instance and tracker are
 * kept in static fields so any code can reach them through the static getters, which return null
 * until onCreate has run. A static debug flag and a lookup of the installed version name are also
 * exposed.
 */
package com.briratec.app.android;

import android.app.Application;
import android.content.pm.PackageManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.facebook.FacebookSdk;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;

import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "YOUR_ACRA_FORM_KEY", mode = ReportingInteractionMode.TOAST, resToastText = R.string.crash_toast_text)
public class BriratecApplication extends Application
{
    /**
     * Compile-time switch checked in onCreate; when false, Fabric and Crashlytics are not started.
     */
    public static final boolean CRASHLYTICS_ENABLED = true;
    public static final boolean STRICTMODE_ENABLED = false;

    private final static String TAG = "BriratecApplication";

    private static GoogleAnalytics analytics;
    private static Tracker tracker;
    private static boolean debugMode = false;


    public void onCreate()
    {
        super.onCreate();

        if ( !"sbw".equalsIgnoreCase( "sbw") )
        {
            FacebookSdk.sdkInitialize(getApplicationContext());
        }

        if ( CRASHLYTICS_ENABLED )
        {
            Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());
        }

        FlurryAgent.init( this, getResources().getString( R.string.flurry_key ) );

        analytics = GoogleAnalytics.getInstance(this);
        tracker = analytics.newTracker(R.xml.global_tracker_config);
    }

    public String getVersion( )
    {
        // Stays empty when the package manager cannot find this app's own package, so callers get
        // an empty string rather than null.
        String version = "";
        try
        {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.w(TAG, "problem getting version number", e);
        }

        return version;
    }

    /**
     * @return the google analytics instance
     */
    public static GoogleAnalytics getAnalytics()
    {
        return analytics;
    }

    /**
     * @return default Google Analytics tracker
     */
    public static Tracker getTracker()
    {
        return tracker;
    }

    public static boolean isDebugMode()
    {
        return debugMode;
    }

    public static void setDebugMode(boolean debugMode)
    {
        BriratecApplication.debugMode = debugMode;
    }
}
