/*
 * Chart data kinds; each constant's name keys a cached preferences string.
 */
package com.briratec.app.android.charts;

enum ChartCacheType {
    ACTIVITY,
    SLEEP,
    HEART_RATE,
    JOURNAL
}
