/*
 * Builds fixed activity snapshots from JSON: per-record counts, averages over a number of days,
 * personal bests and server-side averages. Each static factory reads its keys with opt defaults,
 * so a missing key becomes zero instead of an error. It then passes the values to the private
 * constructor, which keeps the step count here and hands the other figures to the parent. Once
 * built, a snapshot ignores count updates; only resetActivity changes it, by clearing it back to
 * zero.
 */
package com.briratec.app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class StatsActivityData extends ActivityData
{
  private static final String TAG = "StatsActivityData";
  /**
   * Stored rather than derived, so in the best and average snapshots it can differ from the sum of
   * the walk, run and stair counts.
   */
  private int stepCount;

  /**
   * Sets only the step count; the parent's no-argument constructor handles the other figures.
   */
  public StatsActivityData()
  {
    stepCount = 0;
  }

  /**
   * Parameter order is steps, walk, run, stairs, active time, calories, distance, and every
   * factory call must keep that order.
   */
  private StatsActivityData(int stepsIn, int walkingIn, int runningIn, int stairsIn, double activityTimeIn, double caloriesIn, double distanceIn)
  {
    super(walkingIn, runningIn, stairsIn, activityTimeIn, caloriesIn, distanceIn);
    stepCount = stepsIn;
  }

  /**
   * Takes every figure from the second object; steps are the sum of walk, run and stair counts,
   * e.g. 100 + 20 + 5 gives 125.
   */
  static public StatsActivityData createStatsActivityData(JSONObject rawTotalActivityData, JSONObject rawIndividualActivityData)
  {
    int run = rawIndividualActivityData.optInt("runCount", 0);
    int walk = rawIndividualActivityData.optInt("walkCount", 0);
    int stairs = rawIndividualActivityData.optInt("stairCount", 0);
    double calories = rawIndividualActivityData.optInt("calories", 0);
    double distance = rawIndividualActivityData.optDouble("distance", 0.0);
    double activitySeconds = rawIndividualActivityData.optInt("activitySeconds", 0);

    int steps = walk +run + stairs;

    StatsActivityData activityData = new StatsActivityData(steps, walk, run, stairs, activitySeconds, calories, distance);

    return activityData;
  }

  /**
   * Integer division truncates, e.g. a total of 10 over 3 days gives 3; zero or negative days give
   * 0 instead of throwing ArithmeticException.
   */
  private static int getAverage(int total, int days)
  {
    return (days > 0 ? total / days : 0);
  }

  /**
   * Zero or negative days give 0.0 instead of Infinity or NaN.
   */
  private static double getAverage(double total, int days)
  {
    return (days > 0 ? total / days : 0.0);
  }

  /**
   * Divides each total by its own day count, read from rawDaysData under the same key as the
   * total, so each figure can be averaged over a different number of days; e.g. runCount 90 over a
   * runCount of 30 days gives 3.
   */
  static public StatsActivityData createAverageStatsActivityData(JSONObject rawTotalActivityData, JSONObject rawDaysData)
  {
    int steps = rawTotalActivityData.optInt("totalSteps", 0);
    int run = rawTotalActivityData.optInt("runCount", 0);
    int walk = rawTotalActivityData.optInt("walkCount", 0);
    int stairs = rawTotalActivityData.optInt("stairCount", 0);
    double calories = rawTotalActivityData.optInt("calories", 0);
    double distance = rawTotalActivityData.optDouble("distance", 0.0);
    double activitySeconds = rawTotalActivityData.optInt("activitySeconds", 0);

    int totalDays = rawDaysData.optInt("totalSteps", 0);
    int runDays = rawDaysData.optInt("runCount", 0);
    int walkDays = rawDaysData.optInt("walkCount", 0);
    int stairsDays = rawDaysData.optInt("stairCount", 0);
    int caloriesDays = rawDaysData.optInt("calories", 0);
    int distanceDays = rawDaysData.optInt("distance", 0);
    int activitySecondsDays = rawDaysData.optInt("activitySeconds", 0);

    StatsActivityData activityData = new StatsActivityData(getAverage(steps, totalDays), getAverage(walk, walkDays), getAverage(run, runDays), getAverage(stairs, stairsDays), getAverage(activitySeconds, activitySecondsDays), getAverage(calories, caloriesDays), getAverage(distance, distanceDays));

    return activityData;
  }

  /**
   * Same averaging as the two-object version, but one day count serves every figure, e.g. 7000
   * total steps over 7 days gives 1000.
   */
  static public StatsActivityData createAverageStatsActivityData(JSONObject rawTotalActivityData, int numDays)
  {
    int steps = rawTotalActivityData.optInt("totalSteps", 0);
    int run = rawTotalActivityData.optInt("runCount", 0);
    int walk = rawTotalActivityData.optInt("walkCount", 0);
    int stairs = rawTotalActivityData.optInt("stairCount", 0);
    double calories = rawTotalActivityData.optInt("calories", 0);
    double distance = rawTotalActivityData.optDouble("distance", 0.0);
    double activitySeconds = rawTotalActivityData.optInt("activitySeconds", 0);

    StatsActivityData activityData = new StatsActivityData(getAverage(steps, numDays), getAverage(walk, numDays), getAverage(run, numDays), getAverage(stairs, numDays), getAverage(activitySeconds, numDays), getAverage(calories, numDays), getAverage(distance, numDays));

    return activityData;
  }

  /**
   * Only steps, stairs and active seconds come from the JSON; walk, run, calories and distance
   * stay zero, and steps are not recomputed from the parts.
   */
  static public StatsActivityData createBestActivityData(JSONObject rawStatsActivityData)
  {
    int run = 0;
    int walk = 0;
    double distance = 0.0;
    double calories = 0.0;

    int steps = rawStatsActivityData.optInt("personalBestSteps", 0);
    int stairs = rawStatsActivityData.optInt("personalBestStairs", 0);
    double activitySeconds = rawStatsActivityData.optInt("personalBestActivitySeconds", 0);

    StatsActivityData activityData = new StatsActivityData(steps, walk, run, stairs, activitySeconds, calories, distance);

    return activityData;
  }

  /**
   * Same shape as createBestActivityData but reads the average keys, so walk, run, calories and
   * distance are again zero.
   */
  static public StatsActivityData createAverageActivityData(JSONObject rawStatsActivityData) throws JSONException
  {
    int run = 0;
    int walk = 0;
    double distance = 0.0;
    double calories = 0.0;

    int steps = rawStatsActivityData.optInt("averageSteps", 0);
    int stairs = rawStatsActivityData.optInt("averageStairs", 0);
    double activitySeconds = rawStatsActivityData.optInt("averageActivitySeconds", 0);

    StatsActivityData activityData = new StatsActivityData(steps, walk, run, stairs, activitySeconds, calories, distance);

    return activityData;
  }

  @Override
  public ActivityData copyActivityData()
  {
    // Goes back through the private constructor so the copy stays a StatsActivityData and keeps
    // the step count.
    return new StatsActivityData(stepCount, walkCount, runCount, stairCount, activitySeconds, calories, distance);
  }

  /**
   * Leaves every figure unchanged, so incoming counts never alter a snapshot.
   */
  @Override
  public void updateActivityCounts(final int walkingIn, final int runningIn, final int stairsIn, final double activeTimeIn, final double caloriesIn, final double distance)
  {
    // do nothing
  }

  @Override
  public void resetActivity()
  {
    // Parent figures are cleared first, then the step count this class keeps itself.
    super.resetActivity();
    stepCount = 0;
  }

  @Override
  public int getStepCount()
  {
    return stepCount;
  }

  /**
   * Snapshots are not tied to a single day, so they never count as a full day and carry no date.
   */
  @Override
  public boolean isFullDay()
  {
    return false;
  }

  @Override
  public String getActivityDate()
  {
    return null;
  }
}
