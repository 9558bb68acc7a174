/*
 * Supplies the ChartUtil hooks for one chart variant. It picks which bundled HTML chart page to
 * load and turns server response bodies and user goals into JavaScript source. That source
 * declares a global variable holding the data, then calls the matching Briratec loader inside a
 * jQuery ready callback. Each call is guarded so that a page without the loader logs to the
 * console instead of failing. The web view is set invisible when it is created.
 */
package com.briratec.app.android.charts;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.briratec.app.model.ActivityData;
import com.briratec.app.model.User;
import com.briratec.app.util.EnabledFeaturesUtil;
import com.briratec.app.util.WeightsAndMeasuresUtil;

import java.io.File;

class AcerChartUtil extends ChartUtil {

    @Override
    File getChartsHtmlFile(Context context, String dynamicHtmlFilename) {
        // Load html chart
        if (EnabledFeaturesUtil.Feature.HEART_RATE.isEnabled()) {
            // The feature flag is read on every call, so the page that is chosen follows the flag
            // at the moment the chart is loaded.
            return new File("android_asset/html/webchart_ppg_rc4.html");
        } else {
            return new File("android_asset/html/webchart.html");
        }
    }

    @Override
    String getSectionsDataString(
            String startingChartTypeString,
            String locale,
            int unitSystem) {
        // The chart type string is placed between single quotes exactly as given. The locale and
        // unit system are not used by this variant.
        return "Briratec.changeSection('" + startingChartTypeString + "')";
    }

    @Override
    String getActivityDataString(
            String responseBody,
            ActivityData activityData,
            int unitSystem) {
        // convert distance, if in metric, before sending to JavaScript
        double distance = activityData.getDistance();
        // Only the distance passed to setTodayActivity is converted; any distances inside
        // responseBody reach the page unchanged.
        if (unitSystem == 0) {
            distance = WeightsAndMeasuresUtil.convertToMetricKm(distance);
        }
        // substring(1) drops the response's first character, the opening brace of its JSON object,
        // so its fields follow an injected empty "startDate"; for example, {"a":1} becomes
        // {"startDate": "","a":1}. Activity seconds divided by 60.0 give fractional minutes, so 90
        // becomes 1.5.
        return "var activityData = {" +
                "\"startDate\": \"\"," +
                responseBody.substring(1) +
                ";\n" +
                "$(function () {\n" +
                "  if (Briratec && Briratec.loadActivityData) {\n" +
                "    Briratec.loadActivityData(activityData);\n" +
                "    Briratec.setTodayActivity(" +
                activityData.getWalkCount() +
                ", " +
                activityData.getRunCount() +
                ", " +
                activityData.getStairCount() +
                ", " +
                activityData.getActivitySeconds() / 60.0 +
                ", " +
                distance +
                ", " +
                activityData.getCalories() +
                ");\n" +
                "  }\n" +
                "  else {\n" +
                "    console.log('Unable to load activity data.');\n" +
                "  }\n" +
                "});";
    }

    @Override
    String getSleepDataString(
            String responseBody,
            String todayTotalMinutes,
            String todayTypeMinutes) {
        // The two today values are strings, and they appear in the setTodaySleep call exactly as
        // given, as raw script text.
        return "var sleepData = " +
                responseBody +
                ";\n" +
                "$(function () {\n" +
                "  if (Briratec && Briratec.loadSleepData) {\n" +
                "    Briratec.loadSleepData(sleepData);\n" +
                "    Briratec.setTodaySleep(" +
                todayTotalMinutes +
                ", " +
                todayTypeMinutes +
                ");\n" +
                "  }\n" +
                "  else {\n" +
                "    console.log('Unable to load sleep data.');\n" +
                "  }\n" +
                "});";
    }

    @Override
    String getGoalsDataString(User me, double distance) {
        // Send Goals
        return "var goalsData = {\n" +
                "  \"steps\": " + me.getGoalSteps() + ",\n" +
                "  \"duration\": " + me.getGoalMinutes() + ",\n" +
                "  \"distance\": " + distance + ",\n" +
                "  \"calories\": " + me.getGoalCalories() + ",\n" +
                "  \"sleep\": " + (me.getGoalSleep() / 60) + "\n" +
                "};\n\n" +

                "$(function () {\n" +
                "  if (Briratec && Briratec.loadGoalsData) {\n" +
                "    Briratec.loadGoalsData(goalsData);\n" +
                "  }\n" +
                "  else {\n" +
                "    console.log('Unable to load goals data.');\n" +
                "  }\n" +
                "});";
    }

    @Override
    void setVisibilityOnCreate(WebView webChartsView) {
        // Unlike View.GONE, INVISIBLE keeps the web view in the layout while it is hidden.
        webChartsView.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean showMenu() {
        // This function is used to determine whether the menu button
        // should show up on the action bar if using a charts activity.
        // Always return false as the menu is not used here.
        return false;
    }

}
