/*
 * Stand-in for the Crashlytics NDK kit (native crash reports), which can't be had here. It does
 * nothing.
 */
package com.crashlytics.android.ndk;

public class CrashlyticsNdk {
}
