package com.briratec.app.android.charts;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.crashlytics.android.Crashlytics;
import com.briratec.app.model.ActivityData;
import com.briratec.app.model.User;
import com.briratec.app.util.EnabledFeaturesUtil;
import com.briratec.app.util.WeightsAndMeasuresUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DefaultChartUtil extends ChartUtil {
    private final String TAG = "ChartUtil";

    DefaultChartUtil() {
    }

    @Override
    File getChartsHtmlFile(Context context, String dynamicHtmlFilename) {
        return new File(context.getFilesDir(), dynamicHtmlFilename);
    }

    /**
     * Wraps each title as {"sectionTitle": title}, keeping list order.
     */
    private static JSONArray generateSectionArray(ArrayList<String> sections) throws JSONException {
        JSONArray sectionsArray = new JSONArray();
        JSONObject sectionObject;
        for (String section : sections) {
            sectionObject = new JSONObject();
            sectionObject.put("sectionTitle", section);
            sectionsArray.put(sectionObject);
        }
        return sectionsArray;
    }

    /**
     * Generates the third parameter to loadSections messages to the web UI, the object containing chart options (locale and distance unit system).
     *
     * @param locale                    the string representing the user's selected language and locale (e.g. en-US)
     * @param distanceUnitSystemSetting the distance unit system setting, 0 for metric, 1 for imperial
     * @return the JSONObject of chart options passed to loadSections
     * @throws IllegalArgumentException if an invalid setting is provided (something other than 0 or 1)
     * @throws JSONException            could not format the necessary JSON response
     */
    private static JSONObject generateChartOptionsObject(String locale, int distanceUnitSystemSetting) throws IllegalArgumentException, JSONException {
        String unitSystem;

        // Only 0 and 1 are accepted; any other value throws before any JSON is built.
        if (distanceUnitSystemSetting == 1) {
            unitSystem = "imperial";
        } else if (distanceUnitSystemSetting == 0) {
            unitSystem = "metric";
        } else {
            throw new IllegalArgumentException();
        }

        JSONObject jsonChartOptions = new JSONObject();
        jsonChartOptions.putOpt("locale", locale);
        jsonChartOptions.putOpt("distanceUnitSystem", unitSystem);

        return jsonChartOptions;
    }

    /**
     * Generates the Javascript String to load charts sections
     *
     * @param startingChartTypeString   the string to select a particular starting one (examples: ACTIVITY_CALORIES, SLEEP_DURATION)
     * @param locale                    the string representing the user's selected language and locale (e.g. en-US)
     * @param distanceUnitSystemSetting the distance unit system setting, 0 for metric, 1 for imperial
     * @return the String to load the chart sections
     */
    @Override
    String getSectionsDataString(String startingChartTypeString, String locale, int distanceUnitSystemSetting) {
        // Build this section string from the enabled features

        final ArrayList<String> sectionList = new ArrayList<>();

        // Core features (in order)
        final String[] coreSections = new String[]{"steps", "distance", "duration", "calories", "sleep"};

        // Heart rate, when enabled, is added before the core sections so it becomes the first
        // chart.
        if (EnabledFeaturesUtil.Feature.HEART_RATE.isEnabled()) {
            sectionList.add("heartRate");
        }
        Collections.addAll(sectionList, coreSections);

        // Journal sections always follow the core ones, in the order pain, anxiety, sleep quality.
        if (EnabledFeaturesUtil.Feature.PAIN_JOURNAL.isEnabled()) {
            sectionList.add("pain");
        }
        if (EnabledFeaturesUtil.Feature.ANXIETY_JOURNAL.isEnabled()) {
            sectionList.add("anxiety");
        }
        if (EnabledFeaturesUtil.Feature.SLEEP_JOURNAL.isEnabled()) {
            sectionList.add("sleepQuality");
        }

        String loadSectionsString = null;

        try {
            JSONObject jsonObj = new JSONObject();
            // Add all our enabled chart fields
            jsonObj.put("charts", generateSectionArray(sectionList));
            String sectionsData = jsonObj.toString();

            // Create our string
            loadSectionsString = String.format("Briratec.loadSections(%s, '%s', %s)", sectionsData, startingChartTypeString, generateChartOptionsObject(locale, distanceUnitSystemSetting).toString());

        } catch (JSONException e) {
            Log.e(TAG, String.format("Error creating loadSectionsJSON %s, %s, %d", startingChartTypeString, locale, distanceUnitSystemSetting), e);
            Crashlytics.getInstance().core.logException(e);
        }

        return loadSectionsString;
    }

    @Override
    String getActivityDataString(String response, ActivityData activityData, int distanceUnitSystemSetting) {

        double maxDistance = activityData.getDistance();

        // 0 is the metric unit system
        if (distanceUnitSystemSetting == 0) {
            maxDistance = WeightsAndMeasuresUtil.convertToMetricKm(maxDistance);
        }

        return "var testActivityData = " + response +
                "\n;\n" +
                "Briratec.loadActivityData(testActivityData);\n" +
                "Briratec.setTodayActivity(" + activityData.getWalkCount() + ", " + activityData.getRunCount() + ", "
                + activityData.getStairCount() + ", " + activityData.getActivitySeconds() + ", " + maxDistance + ", "
                + activityData.getCalories() + ");\n";

    }

    @Override
    String getSleepDataString(String response, String todayTotalMinutes, String todayTypeMinutes) {
        return String.format("var sleepData = %s;\nBriratec.loadSleepData(sleepData);\n" +
                "    Briratec.setTodaySleep(%s, %s);\n", response, todayTotalMinutes, todayTypeMinutes);
    }

    @Override
    String getGoalsDataString(User user, double distanceGoal) {
        return "var goalsData = {\n" +
                "  \"steps\": " + user.getGoalSteps() + ",\n" +
                "  \"duration\": " + user.getGoalMinutes() + ",\n" +
                "  \"distance\": " + distanceGoal + ",\n" +
                "  \"calories\": " + user.getGoalCalories() + ",\n" +
                "  \"sleep\": " + user.getGoalSleep() / 60.0 + "\n" +
                "};\n" +
                "var goalsConfig = {\n" +
                "  \"duration\": \"minutes\",\n" +
                "  \"distance\": \"metric\",\n" +
                "  \"sleep\": \"hours\",\n" +
                "};\n" +
                "Briratec.loadGoalsData(goalsData, goalsConfig);\n";
    }

    @Override
    void setVisibilityOnCreate(WebView webChartsView) {
        webChartsView.setVisibility(View.VISIBLE);
    }

    @Override public boolean showMenu() {
        return true;
    }
}
