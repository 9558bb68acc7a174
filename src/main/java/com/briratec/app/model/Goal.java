/*
 * Goal holds one activity goal: a category and type, a deadline, a cost and reward, and the
 * remaining amounts still to reach. The remaining amounts start from the target passed to the
 * constructor and shrink as activity arrives, through one of three update methods. Each update
 * method reports completion once every tracked measure has reached zero or below.
 * getPercentComplete compares the remaining amounts with the stored target. The cumulative update
 * method needs setInitialActivityData to have been called first.
 */
package com.briratec.app.model;

import android.os.SystemClock;
import android.util.Log;

import java.io.Serializable;

public class Goal implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum Type {
        CHALLENGE, MILESTONE
    }

    public enum Category {
        STEP, RUN, STAIR, DISTANCE, CALORIE, ACTIVITY_MINUTES, SLEEP
    }

    // provided by caller
    private final int goalId;
    private final String name;
    private final Type type;
    private final Category category;
    private final long msRemaining;
    /**
     * Deadline on the SystemClock.elapsedRealtime timeline, fixed at construction. It counts time
     * spent in deep sleep and cannot be compared with wall-clock times.
     */
    private final long targetTime;
    // based on category
    private final ActivityData targetActivityData;
    /**
     * Amounts still to do for each measure. A value of zero or below means that measure is
     * finished. All three update methods edit this object in place.
     */
    private final ActivityData currentActivityData;

    private final int cost;
    private final int reward;

    // The initial activity data is stored as an alternate way to calculate the current activity data.
    private ActivityData initialActivityData;

    private int difficulty;
    private int group;
    private double weightingFactor = 0.0f;

    public Goal(int goalId, String name, Category category, Type type, long msRemaining, ActivityData targetActivityData, int cost, int reward) {

        this.goalId = goalId;
        this.name = name;
        this.category = category;
        this.type = type;
        this.msRemaining = msRemaining;

        targetTime = SystemClock.elapsedRealtime() + msRemaining;

        // the remaining amount starts at the target and counts down
        this.currentActivityData = targetActivityData;
        // The countdown works directly on the caller's object, so the caller sees every change
        // made by the update methods. The target keeps whatever copyActivityData returns, which
        // gives getPercentComplete and the cumulative update a fixed reference to measure against.
        this.targetActivityData = targetActivityData.copyActivityData();

        this.cost = cost;
        this.reward = reward;
    }

    public String getName() {
        return name;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public int getGroup() {
        return group;
    }

    /**
     * Returns the millisecond duration passed to the constructor. It does not count down, so for
     * time left, compare getTargetTime with the current elapsedRealtime.
     */
    public long getSecRemaining() {
        return msRemaining;
    }

    public long getTargetTime() {
        return targetTime;
    }

    public ActivityData getTargetActivityData() {
        return targetActivityData;
    }

    public ActivityData getCurrentActivityData() {
        return currentActivityData;
    }

    /**
     * Only CHALLENGE goals in the STEP, STAIR, DISTANCE, CALORIE and ACTIVITY_MINUTES categories
     * are computed. MILESTONE goals, RUN and SLEEP return 0. The result is (target - remaining) /
     * target as a fraction, not scaled to 100, and it passes 1 when the remaining amount goes
     * negative.
     */
    public float getPercentComplete() {

        float percent = 0.0f;
        if (this.type == Type.CHALLENGE) {

            if (this.category == Category.STEP) {
                int currentStep = this.currentActivityData.getStepCount();
                int initialStep = this.targetActivityData.getStepCount();
                // For example, a target of 10000 steps with 2500 remaining gives (10000 - 2500) /
                // 10000 = 0.75. A zero target makes this a float division by zero, which gives NaN
                // or infinity rather than an exception.
                percent = ((float) initialStep - currentStep) / initialStep;
            } else if (this.category == Category.STAIR) {
                int currentStairCount = this.currentActivityData.getStairCount();
                int targetStairCount = this.targetActivityData.getStairCount();
                percent = ((float) targetStairCount - currentStairCount) / targetStairCount;
            } else if (this.category == Category.DISTANCE) {
                double currentDistance = this.currentActivityData.getDistance();
                double targetDistance = this.targetActivityData.getDistance();
                percent = ((float) targetDistance - (float) currentDistance) / (float) targetDistance;
            } else if (this.category == Category.CALORIE) {
                double currentCalories = this.currentActivityData.getCalories();
                double targetCalories = this.targetActivityData.getCalories();
                percent = ((float) targetCalories - (float) currentCalories) / (float) targetCalories;
            } else if (this.category == Category.ACTIVITY_MINUTES) {
                double targetSeconds = this.targetActivityData.getActivitySeconds();
                double currentSeconds = this.currentActivityData.getActivitySeconds();
                percent = ((float) targetSeconds - (float) currentSeconds) / (float) targetSeconds;
            }
        }

        return percent;
    }

    /**
     * Saves the goal's initial activity data at the start of the challenge.
     *
     * @param initial the activity data which represents the user's starting position
     */
    public void setInitialActivityData(ActivityData initial) {
        this.initialActivityData = initial;
    }

    /**
     * Copies running totals straight into each measure that is still positive, so the caller's
     * totals must already be amounts remaining. Measures at zero or below are frozen. The method
     * returns true once all five measures are at or below zero.
     */
    public boolean setActivityDataProgress(ActivityData newTotalActivityData) {

        // Update 'important' values only
        if (this.currentActivityData.getWalkCount() > 0) {
            // Walking and running both count toward the walk measure, so the new value is their
            // sum.
            this.currentActivityData.setWalkCount(newTotalActivityData.getWalkCount() + newTotalActivityData.getRunCount());
        }

        if (this.currentActivityData.getStairCount() > 0) {
            this.currentActivityData.setStairCount(newTotalActivityData.getStairCount());
        }

        if (this.currentActivityData.getCalories() > 0) {
            this.currentActivityData.setCalories(newTotalActivityData.getCalories());
        }

        if (this.currentActivityData.getDistance() > 0) {
            this.currentActivityData.setDistance(newTotalActivityData.getDistance());
        }

        if (this.currentActivityData.getActivitySeconds() > 0) {
            this.currentActivityData.setActivitySeconds(newTotalActivityData.getActivitySeconds());
        }

        if (this.currentActivityData.getWalkCount() <= 0
                && this.currentActivityData.getStairCount() <= 0
                && this.currentActivityData.getCalories() <= 0
                && this.currentActivityData.getDistance() <= 0
                && this.currentActivityData.getActivitySeconds() <= 0) {
            return true;
        }

        return false;
    }

    /**
     * Calculates the challenge progress for goals with an initial activity measurement by referencing
     * the initial activity data measured at the start of the challenge.
     *
     * @param totalActivityData the cumulative activity data
     * @return true if the challenge is complete
     */
    public boolean subtractCumulativeActivityDataProgress(ActivityData totalActivityData) {

        // setInitialActivityData must have been called first. Without it, the method logs an
        // error, leaves the remaining amounts untouched and reports the goal as not complete.
        if (initialActivityData == null) {
            Log.e("GOAL", "initial activity data is null");
            return false;
        } else if (targetActivityData == null) {
            Log.e("GOAL", "target activity data is null");
            return false;
        }

        // Update 'important' values only
        this.currentActivityData.setWalkCount(initialActivityData.getRunCount() + initialActivityData.getWalkCount() +
                targetActivityData.getRunCount() + targetActivityData.getWalkCount() - totalActivityData.getRunCount() - totalActivityData.getWalkCount());

        // Remaining = initial + target - total, for example 40 initial stairs + 20 target - 55
        // total = 5 left. Unlike the other update methods, this one recomputes every measure each
        // time, so measures can go negative. A measure with a zero target counts as done once the
        // total passes the initial value.
        this.currentActivityData.setStairCount(initialActivityData.getStairCount() +
                targetActivityData.getStairCount() - totalActivityData.getStairCount());

        this.currentActivityData.setCalories(initialActivityData.getCalories() +
                targetActivityData.getCalories() - totalActivityData.getCalories());

        this.currentActivityData.setDistance(initialActivityData.getDistance() +
                targetActivityData.getDistance() - totalActivityData.getDistance());

        this.currentActivityData.setActivitySeconds(initialActivityData.getActivitySeconds() +
                targetActivityData.getActivitySeconds() - totalActivityData.getActivitySeconds());

        if (this.currentActivityData.getWalkCount() <= 0
                && this.currentActivityData.getStairCount() <= 0
                && this.currentActivityData.getCalories() <= 0
                && this.currentActivityData.getDistance() <= 0
                && this.currentActivityData.getActivitySeconds() <= 0) {
            return true;
        }

        return false;
    }

    /**
     * Calculates the challenge progress for goals which reference individually measured activity data sets.
     *
     * @param newActivityData the activity data measured during the latest activity session
     * @return true if the challenge is complete
     */
    public boolean subtractActivityDataProgress(ActivityData newActivityData) {

        // Update 'important' values only
        if (this.currentActivityData.getWalkCount() > 0) {
            // Subtracts this session's walking and running from what remains. For example, 3000
            // remaining minus 1200 walked and 300 run leaves 1500. Measures already at zero or
            // below are not decremented further.
            this.currentActivityData.setWalkCount(this.currentActivityData.getWalkCount() - newActivityData.getWalkCount() - newActivityData.getRunCount());
        }

        if (this.currentActivityData.getStairCount() > 0) {
            this.currentActivityData.setStairCount(this.currentActivityData.getStairCount() - newActivityData.getStairCount());
        }

        if (this.currentActivityData.getCalories() > 0) {
            this.currentActivityData.setCalories(this.currentActivityData.getCalories() - newActivityData.getCalories());
        }

        if (this.currentActivityData.getDistance() > 0) {
            this.currentActivityData.setDistance(this.currentActivityData.getDistance() - newActivityData.getDistance());
        }

        if (this.currentActivityData.getActivitySeconds() > 0) {
            this.currentActivityData.setActivitySeconds(this.currentActivityData.getActivitySeconds() - newActivityData.getActivitySeconds());
        }

        if (this.currentActivityData.getWalkCount() <= 0
                && this.currentActivityData.getStairCount() <= 0
                && this.currentActivityData.getCalories() <= 0
                && this.currentActivityData.getDistance() <= 0
                && this.currentActivityData.getActivitySeconds() <= 0) {
            return true;
        }

        return false;
    }

    public double getWeightingFactor() {
        return this.weightingFactor;
    }

    /**
     * Returns the activity category which this mission affects.
     */
    public Category getCategory() {
        return category;
    }

    public Type getType() {
        return type;
    }

    public int getCost() {
        return cost;
    }

    public int getReward() {
        return reward;
    }

    public int getGoalId() {
        return goalId;
    }
}
