package com.briratec.app.android.charts;

import com.briratec.app.android.R;
import com.briratec.app.model.User;

/**
 * A chart category with its title, colors, drawables and text resource ids, in the argument order
 * described below.
 */
public enum ChartActivityType {
    /* First argument references the string title of the chart.
    Second argument references the color of the background of the page that contains the chart.
    Third argument references the icon drawable.
    Fourth argument references the color the chart bars.
    Fifth argument references the drawable bar of the chart.
    Sixth argument references the drawable bar with no background of the chart.
    Seventh argument references the color of the text at the bottom of the chart.
    Eighth argument references the text at the bottom of the chart.
    Ninth argument references the circle at the end of the chart. */

    STEP(R.string.steps,
            R.color.chart_steps_page,
            R.drawable.foot_icon,
            R.color.chart_steps,
            R.drawable.steps_bar,
            R.drawable.steps_bar_transparent,
            R.color.chart_steps_text,
            R.string.steps_word,
            R.drawable.steps_circle),

    DISTANCE(R.string.distance,
            R.color.chart_distance_page,
            R.drawable.distance_icon,
            R.color.chart_distance,
            R.drawable.distance_bar,
            R.drawable.distance_bar_transparent,
            R.color.chart_distance_text,
            R.string.distance_word,
            R.drawable.distance_circle),

    MINUTE(R.string.minutes,
            R.color.chart_minutes_page,
            R.drawable.minutes_icon,
            R.color.chart_minutes,
            R.drawable.minutes_bar,
            R.drawable.minute_bar_transparent,
            R.color.chart_minutes_text,
            R.string.minutes_word,
            R.drawable.minutes_circle),

    CALORIES(R.string.calories,
            R.color.chart_calories_page,
            R.drawable.calorie_icon,
            R.color.chart_calories,
            R.drawable.calories_bar,
            R.drawable.calories_bar_transparent,
            R.color.chart_calories_text,
            R.string.calories_word,
            R.drawable.calories_circle),

    SLEEP(R.string.sleep,
            R.color.chart_sleep_page,
            R.drawable.sleep_icon,
            R.color.chart_sleep,
            R.drawable.sleep_bar,
            R.drawable.sleep_bar_transparent,
            R.color.chart_sleep_text,
            R.string.sleep_word,
            R.drawable.sleep_circle),

    STAIRS(R.string.stairs,
            R.color.chart_stairs_page,
            R.drawable.stairs_icon,
            R.color.chart_stairs,
            R.drawable.stairs_bar,
            R.drawable.stairs_bar_transparent,
            R.color.chart_stairs_text,
            R.string.stairs,
            R.drawable.stairs_circle),

    /**
     * The last four types carry no resources; every id is 0.
     */
    HEART_RATE,

    SLEEP_QUALITY,

    ANXIETY,

    PAIN;

    final int titleId;
    final int pageColorId;
    final int iconId;
    final int colorId;
    final int drawableBarId;
    final int drawableTransparentBarId;
    final int textColorId;
    final int textId;
    final int circleId;

    ChartActivityType() {
        // A resource id of 0 is not a valid resource, so these types cannot be drawn with the
        // styled chart views.
        this(0, 0, 0, 0, 0, 0, 0, 0, 0);
    }

    ChartActivityType(int titleId,
                      int pageColorId,
                      int iconId,
                      int colorId,
                      int drawableBarId,
                      int drawableTransparentBarId,
                      int textColorId,
                      int textId,
                      int circleId
    ) {
        this.titleId = titleId;
        this.pageColorId = pageColorId;
        this.iconId = iconId;
        this.colorId = colorId;
        this.drawableBarId = drawableBarId;
        this.drawableTransparentBarId = drawableTransparentBarId;
        this.textColorId = textColorId;
        this.textId = textId;
        this.circleId = circleId;
    }

    public int getTitleId() {
        return titleId;
    }

    public int getPageColorId() {
        return pageColorId;
    }

    public int getIconId() {
        return iconId;
    }

    public int getColorId() {
        return colorId;
    }

    public int getDrawableBarId() {
        return drawableBarId;
    }

    public int getDrawableTransparentBarId() {
        return drawableTransparentBarId;
    }

    public int getTextColorId() {
        return textColorId;
    }

    public int getTextId() {
        return textId;
    }

    public int getCircleId() {
        return circleId;
    }

    /**
     * Returns the user goal as an int, truncating fractions: a converted distance goal of 7.9
     * becomes 7.
     */
    public int getGoal(User user) {
        int goal;

        switch (this) {
            case DISTANCE:
                goal = (int) user.getConvertedGoalDistance();
                break;

            case MINUTE:
                goal = (int) user.getGoalMinutes();
                break;

            case CALORIES:
                goal = (int) user.getGoalCalories();
                break;

            case SLEEP:
                goal = (int) user.getGoalSleep();
                break;

            case STAIRS:
                goal = (int) user.getGoalStairs();
                break;

            // STEP and the four types without resources all fall back to the step goal.
            default:
                goal = (int) user.getGoalSteps();
                break;
        }

        return goal;
    }
}
