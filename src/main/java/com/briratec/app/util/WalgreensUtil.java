package com.briratec.app.util;

import com.briratec.app.model.ActivityData;
import com.briratec.app.model.Motion;
import com.briratec.app.model.User;

/**
 * Utility used for calculating Walgreens specific points.
 * 20 points for every mile walked
 * Goal is 100 points.
 *
 */
public class WalgreensUtil {

    // Daily points goal
    public static final int POINTS_GOAL_DAILY = 100;

    // How many steps in a mile
    private final static int STEPS_PER_MILE = 2000;

    // How many points for every mile
    private final static int POINTS_PER_MILE = 20;

    /**
     * Get the point total for a user in the current daily activity period
     *
     * @param user
     * @return
     */
    public static int getPointsForUser(User user) {
        int points = 0;
        if (user != null && user.getMotionState() != null) {
            ActivityData activityData = user.getMotionState().getActivityData(Motion.ActivityType.ACTIVITY_TYPE_DAILY);
            points = getPointsForActivity(activityData);
        }

        return points;
    }

    /**
     * Calculate the points for an activity
     *
     * @param activityData
     * @return
     */
    public static int getPointsForActivity(ActivityData activityData) {
        // Null activity counts as zero points.
        int points;
        if (activityData == null) {
            points = 0;
        } else {
            // only whole miles earn points
            int wMiles = (int)activityData.getDistance();
            points = wMiles * POINTS_PER_MILE;
        }

        return points;
    }

    /**
     * Figure out how much the points for an ActivityData instance contributes to their goal
     *
     * @param activityData
     * @return
     */
    public static double getPercentCompleteForActivity(ActivityData activityData) {
        double percent;
        if (activityData == null) {
            percent = 0.0;
        } else {
            // Uses the exact distance, not whole miles, so the percent can lead the points: 2.9
            // miles gives 0.58 while the points are 40 of 100. The value is a fraction where 1.0
            // is the goal, and it is not capped at 1.
            percent = (activityData.getDistance() * POINTS_PER_MILE)/ POINTS_GOAL_DAILY;
        }

        return percent;
    }


}
