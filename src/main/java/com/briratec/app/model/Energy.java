/*
 * Keeps an energy balance made of three running totals: created, consumed and earned. The total is
 * created minus consumed plus earned. Created grows from step activity: walk steps count once, run
 * steps five times and stair steps ten times. The input is cumulative counts, turned into deltas
 * against the last counts seen. Earned and consumed change only through explicit amounts. The
 * object can be rebuilt from a JSON object or written out with toJsonObject.
 */
package com.briratec.app.model;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.briratec.app.constants.AndroidConstants;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Energy implements Serializable {
    private static final String TAG = "Energy";
    /**
     * Weights per step when computing created energy; a walk step counts 1.
     */
    private static final int ENERGY_RUN_MULTIPLIER   = 5;
    private static final int ENERGY_STAIR_MULTIPLIER = 10;
    private String dataVersion = AndroidConstants.ACTIVITY_DATA_VERSION;

    private long created;
    private long consumed;
    private long earned;

    /**
     * The last cumulative counts passed to updatePebbleCreatedEnergy. They start at 0 and are not
     * cleared by resetEnergy or included in toJsonObject.
     */
    private int lastWalking;
    private int lastRunning;
    private int lastStairs;


    public Energy() {
        created  = 0;
        consumed = 0;
        earned   = 0;
    }

    public Energy(long createdIn, long consumedIn, long earnedIn) {
        created = createdIn;
        consumed = consumedIn;
        earned = earnedIn;
    }

    /**
     * Each key is optional and read with getInt. A JSONException on one key skips the keys after
     * it, which keep 0.
     */
    public Energy(JSONObject rawEnergyData) {
        this();
        try {
            if(rawEnergyData.has("energyCreated")) {
                created = rawEnergyData.getInt("energyCreated");
            }
            if(rawEnergyData.has("energyConsumed")) {
                consumed = rawEnergyData.getInt("energyConsumed");
            }
            if(rawEnergyData.has("energyEarned")) {
                earned = rawEnergyData.getInt("energyEarned");
            }
        }
        catch(JSONException e) {
            Log.e(TAG, "Exception in constructor", e);
            Crashlytics.getInstance().core.logException(e);
        }
    }

    /**
     * Only positive deltas add energy. For example, walking 100, running 20 and stairs 3 adds 100
     * + 100 + 30 = 230, while a negative delta is ignored.
     */
    private void updateCreatedEnergy(int walking, int running, int stairs) {
        if(walking > 0) {
            created += walking;
        }
        if(running > 0) {
            created += (running * ENERGY_RUN_MULTIPLIER);
        }
        if(stairs > 0) {
            created += (stairs * ENERGY_STAIR_MULTIPLIER);
        }
    }

    /**
     * Takes cumulative counts and credits only the growth since the previous call. For example,
     * (50,0,0) adds 50, then (80,2,0) adds 30 + 10 = 40. If a count drops, that delta is skipped
     * but the lower value becomes the new baseline.
     */
    public void updatePebbleCreatedEnergy(int walking, int running, int stairs) {
        updateCreatedEnergy(walking - lastWalking, running - lastRunning, stairs - lastStairs);
        lastWalking = walking;
        lastRunning = running;
        lastStairs = stairs;
    }

    /**
     * No sign check, so a negative amount lowers earned.
     */
    public void earnEnergy(int amount) {
        earned += amount;
    }

    /**
     * No sign check, so a negative amount lowers consumed.
     */
    public void consumeEnergy(int amount) {
        consumed += amount;
    }

    /**
     * The last* baselines are kept, so the next update still credits only new growth.
     */
    public void resetEnergy() {
        created  = 0;
        consumed = 0;
        earned   = 0;
    }

    /**
     * For example, created 230, consumed 50 and earned 20 gives 200; the result can be negative.
     */
    public long getTotalEnergy() {
        return created - consumed + earned;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long amount) {
        this.created = amount;
    }

    public long getConsumed() {
        return consumed;
    }

    public void setConsumed(long amount) {
        this.consumed = amount;
    }

    public long getEarned() {
        return earned;
    }

    public void setEarned(long amount) {
        this.earned = amount;
    }

    public String getDataVersion() {
        return dataVersion;
    }

    public void setDataVersion(String dataVersion) {
        this.dataVersion = dataVersion;
    }

    public JSONObject toJsonObject() throws JSONException {
        return new JSONObject()
                .put("dataVersion", dataVersion)
                .put("created", created)
                .put("consumed", consumed)
                .put("earned", earned);
    }
}
