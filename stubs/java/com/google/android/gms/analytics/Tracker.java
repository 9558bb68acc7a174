/*
 * Stand-in for a Google Analytics tracker, which can't be had here; the app only keeps it.
 */
package com.google.android.gms.analytics;

public class Tracker {
}
