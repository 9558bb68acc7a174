/*
 * Profile holds a user's body and preference data: height, weight, birthday, units, gender and
 * stride length. Stride length is derived whenever setHeight runs, and the constructor uses
 * setHeight, so a new profile starts with a derived stride. updateProfile merges values from a
 * JSON object. It assigns height directly, so the stride changes only if strideLength is also
 * present.
 */
package com.briratec.app.model;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Profile implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String TAG = "Profile";

    private double height;
    private double weight;
    private String birthday;
    private int units;
    private int gender;
    private double strideLength;

    public Profile() {
    }

    public Profile(double height, double weight, String birthday,
                   int units, int gender) {

        // Goes through setHeight so that stride length is derived from the height.
        setHeight(height);
        this.weight = weight;
        this.birthday = birthday;
        this.units = units;
        this.gender = gender;

    }

    public void updateProfile(JSONObject rawProfile) {

        try {
            if (rawProfile.has("height")) {
                // A JSON null height resets height to 0. For the other keys, a null leaves the
                // current value in place.
                if (!rawProfile.isNull("height")) {
                    this.height = rawProfile.getDouble("height");
                } else {
                    this.height = 0;
                }
            }

            if (rawProfile.has("weight") && !rawProfile.isNull("weight")) {
                this.weight = rawProfile.getDouble("weight");
            }

            if (rawProfile.has("units") && !rawProfile.isNull("units")) {
                this.units = rawProfile.getInt("units");
            }

            if (rawProfile.has("strideLength") && !rawProfile.isNull("strideLength")) {
                this.strideLength = rawProfile.getDouble("strideLength");
            }

            if (rawProfile.has("gender") && !rawProfile.isNull("gender")) {
                this.gender = rawProfile.getInt("gender");
            }

            if (rawProfile.has("birthday") && !rawProfile.isNull("birthday")) {
                this.birthday = rawProfile.getString("birthday");
            }
        } catch (JSONException e) {
            // Fields assigned before the failing key keep their new values. Later keys are
            // skipped.
            Log.e(TAG, "Exception in updateProfile()", e);
            Crashlytics.getInstance().core.logException(e);
        }
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
        // Stride is 0.414 times height, in the same unit. For example, a height of 180 gives about
        // 74.52. The float literal is widened to double, so the result differs slightly from 0.414
        // exactly.
        this.strideLength = 0.414f * height;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getStrideLength() {
        return strideLength;
    }

    public void setStrideLength(double strideLength) {
        this.strideLength = strideLength;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getUnits() {
        return units;
    }

    public void setUnits(int units) {
        this.units = units;
    }
}
