/*
 * Holds at most one activity goal per goal type in a hash map. The constructors fill the map
 * through setGoal, which wraps each number in a BriratecActivityGoal keyed by that goal's
 * getType(). getGoal reads one type back and gives null if it is absent, and toArray copies all
 * the goals out.
 */
package com.briratec.sdk;

import java.util.HashMap;
import java.util.Map;

public class BriratecMilestoneGroup {

    private final Map<BriratecActivityGoal.GoalType, BriratecActivityGoal> goalMap;

    /**
     * default constructor
     */
    public BriratecMilestoneGroup() {
        this.goalMap = new HashMap<>();
    }

    /**
     * @param goalMap map containing goals
     */
    public BriratecMilestoneGroup(Map<BriratecActivityGoal.GoalType, BriratecActivityGoal> goalMap) {
        // The caller's map is stored as is, not copied, so later changes to it show up in getGoal
        // and toArray.
        this.goalMap = goalMap;
    }

    public BriratecMilestoneGroup(double steps, double miles, double vigorousMin, double calories) {
        this.goalMap = new HashMap<>();
        setGoal(BriratecActivityGoal.GoalType.BRIRATEC_GOAL_TYPE_STEPS, steps);
        setGoal(BriratecActivityGoal.GoalType.BRIRATEC_GOAL_TYPE_DISTANCE, miles);
        setGoal(BriratecActivityGoal.GoalType.BRIRATEC_GOAL_TYPE_ACTIVITY_MIN, vigorousMin);
        setGoal(BriratecActivityGoal.GoalType.BRIRATEC_GOAL_TYPE_CALORIES, calories);
    }

    /**
     * Sets the same four goals as the shorter constructor, plus a stairs goal built from floors.
     */
    public BriratecMilestoneGroup(double steps, double miles, double vigorousMin, double calories, double floors, double sleepMin) {
        this.goalMap = new HashMap<>();
        setGoal(BriratecActivityGoal.GoalType.BRIRATEC_GOAL_TYPE_STEPS, steps);
        setGoal(BriratecActivityGoal.GoalType.BRIRATEC_GOAL_TYPE_DISTANCE, miles);
        setGoal(BriratecActivityGoal.GoalType.BRIRATEC_GOAL_TYPE_ACTIVITY_MIN, vigorousMin);
        setGoal(BriratecActivityGoal.GoalType.BRIRATEC_GOAL_TYPE_CALORIES, calories);
        setGoal(BriratecActivityGoal.GoalType.BRIRATEC_GOAL_TYPE_STAIRS, floors);
    }

    /**
     * A later goal of the same type replaces the earlier one.
     */
    private void setGoal(BriratecActivityGoal goal) {
        goalMap.put(goal.getType(), goal);
    }

    private void setGoal(BriratecActivityGoal.GoalType type, double value) {
        setGoal(new BriratecActivityGoal(type, value));
    }

    public BriratecActivityGoal getGoal(BriratecActivityGoal.GoalType type) {
        return goalMap.get(type);
    }

    Map<BriratecActivityGoal.GoalType, BriratecActivityGoal> getMap() {
        return goalMap;
    }

    /**
     * Values come out in hash map iteration order, not in the order the goals were set; an empty
     * group yields an empty array.
     */
    public BriratecActivityGoal[] toArray() {
        BriratecActivityGoal[] array = new BriratecActivityGoal[goalMap.size()];
        return goalMap.values().toArray(array);
    }
}
