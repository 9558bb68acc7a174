/*
 * Builds one JSON payload from a single activity sample. Its JSON entry is wrapped in a
 * one-element "activityData" array, and the energy object's JSON is added under "energy" only when
 * energy is non-null.
 */
package com.briratec.app.util;

import com.briratec.app.model.ActivityData;
import com.briratec.app.model.Energy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StreamingActivityUtil {

    public static JSONObject makeStreamingDataJson(ActivityData activityData, Energy energy) throws JSONException{
        JSONObject finalObject = new JSONObject();
        JSONArray activityDataArray = new JSONArray();

        JSONObject jsonEntry = activityData.getActivityDataJSONObject();
        activityDataArray.put(jsonEntry);
        finalObject.put("activityData", activityDataArray);

        if (energy != null) {
            JSONObject energyJson = energy.toJsonObject();
            finalObject.put("energy", energyJson);
        }

        return finalObject;
    }
}
