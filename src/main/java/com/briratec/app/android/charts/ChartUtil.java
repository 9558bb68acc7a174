/*
 * Abstract strategy that builds the file location, JavaScript snippets and view settings a charts
 * WebView needs. The static create method picks the implementation from the UI type.
 */
package com.briratec.app.android.charts;

import android.content.Context;
import android.webkit.WebView;

import com.briratec.app.android.datastructures.UiType;
import com.briratec.app.model.ActivityData;
import com.briratec.app.model.User;

import java.io.File;

public abstract class ChartUtil {
    abstract File getChartsHtmlFile(Context context, String dynamicHtmlFilename);

    abstract String getSectionsDataString(String startingChartTypeString, String locale, int distanceUnitSystem);

    abstract String getActivityDataString(String response, ActivityData activityData, int distanceUnitSystem);

    abstract String getSleepDataString(String response, String todayTotalMinutes, String todayTypeMinutes);

    abstract String getGoalsDataString(User me, double distance);

    abstract void setVisibilityOnCreate(WebView webChartsView);

    public abstract boolean showMenu();

    /**
     * Only ACER yields AcerChartUtil. Every other value, including null, yields DefaultChartUtil.
     */
    public static ChartUtil create(UiType uiType) {
        return uiType == UiType.ACER ? new AcerChartUtil() : new DefaultChartUtil();
    }
}
