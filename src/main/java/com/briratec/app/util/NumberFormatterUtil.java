/*
 * Turns numbers into display strings for cards, charts and goal screens. Integers get locale
 * grouping through DecimalFormat patterns. Large step, stair and calorie counts are shortened to
 * whole or one-decimal thousands through two string resources. Distance is shown in the user's
 * chosen unit, and sleep minutes are split into hours and minutes. formatForChallengeCard picks
 * the rule by goal category, and most of its branches return an empty string for zero or negative
 * values.
 */
package com.briratec.app.util;

import android.content.Context;
import android.util.Log;

import com.briratec.app.android.R;
import com.briratec.app.model.ActivityData;
import com.briratec.app.model.Goal;
import com.briratec.app.model.User;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class NumberFormatterUtil {
	/**
	 * Values at or above each cutoff are shortened to thousands; charts switch at 10,000 steps,
	 * while challenge cards wait until 100,000.
	 */
	private static final int STEP_CUTOFF = 100000;
    private static final int STAIR_CUTOFF = 1000;
    private static final int CALORIE_CUTOFF = 1000;
	private static final int CHART_STEP_CUTOFF = 10000;

	public static String formatIntWithCommas(int value) {
		// The grouping separator comes from the default locale, so 1234567 shows as 1,234,567 only
		// where the comma is the separator.
		NumberFormat formatter = new DecimalFormat("###,###");
		return formatter.format(value);
	}
	
	public static String formatDoubleWithCommasAndDecimals(double value) {
        // Keeps at most one decimal and drops a trailing zero, e.g. 1234.56 becomes 1,234.6.
        NumberFormat formatter = new DecimalFormat("###,###.#");
        return formatter.format(value);
    }

    public static String formatForChallengeCard(Context context, ActivityData ad, Goal.Category type, User user) {
        String returnString = "";
        switch (type) {
            case STEP:
                if (ad.getStepCount() >= STEP_CUTOFF) {
                    // abbreviate in thousands, e.g. 123,000 -> 123k
                    // 123,456 -> 123.4k
                    if (ad.getStepCount() % 1000 == 0) {
                        returnString = String.format(
                                context.getString(R.string.thousand_symbol_affix),
                                ad.getStepCount() / 1000);
                    } else {
                        // The hundreds digit is truncated, not rounded: 123,456 gives 123 and
                        // 456/100 = 4. That text is then passed through the thousands format, so
                        // that format's placeholder must accept both the int used above and this
                        // String.
                        returnString = String.format(
                                context.getString(R.string.decimal_symbol_affix),
                                ad.getStepCount() / 1000,
                                (ad.getStepCount() % 1000) / 100);
                        returnString = String.format(
                                context.getString(R.string.thousand_symbol_affix),
                                returnString);
                    }
                } else if(ad.getStepCount() > 0) {
                    // < 100000... formatted properly
                    // e.g. 89,342
                    returnString = formatIntWithCommas(ad.getStepCount());
                }
                break;
            case STAIR:
                if (ad.getStairCount() >= STAIR_CUTOFF) {
                    // abbreviate in thousands, e.g. 2,000 -> 2k
                    // 1,234 -> 1.2k
                    if (ad.getStairCount() % 1000 == 0) {
                        returnString = String.format(
                                context.getString(R.string.thousand_symbol_affix),
                                ad.getStairCount() / 1000);
                    } else {
                        returnString = String.format(
                                context.getString(R.string.decimal_symbol_affix),
                                ad.getStairCount() / 1000,
                                (ad.getStairCount() % 1000) / 100);
                        returnString = String.format(
                                context.getString(R.string.thousand_symbol_affix),
                                returnString);
                    }
                } else if (ad.getStairCount() > 0) {
                    // Counts from 1 to 999 print as plain digits, and zero or negative counts
                    // leave the empty string.
                    returnString = String.valueOf(ad.getStairCount());
                }
                break;
            case DISTANCE:
                if (ad.getDistance() > 0) {
                    Log.i("INFO", "formatting value " + ad.getDistance());
                    double unitDistance;
                    // Without a user or profile, the value goes through convertToMetricKm, just as
                    // it does for units 0 (the metric setting in ParseSBWDataUtil); any other unit
                    // setting shows the stored value unchanged.
                    if (user == null || user.getProfile() == null) {
                        unitDistance = WeightsAndMeasuresUtil.convertToMetricKm(ad.getDistance());
                    } else {
                        if (user.getProfile().getUnits() == 0) {
                            unitDistance = WeightsAndMeasuresUtil.convertToMetricKm(ad.getDistance());
                        } else {
                            unitDistance = ad.getDistance();
                        }
                    }
                    // Up to two decimals with trailing zeros dropped, e.g. 3.456 becomes 3.46 and
                    // 2.0 becomes 2.
                    DecimalFormat twoDForm = new DecimalFormat("#.##");
                    returnString = twoDForm.format(unitDistance);
                }
                break;
			case CALORIE:
				if (ad.getCalories() >= CALORIE_CUTOFF) {
					// Calories are a double, so the modulo and divisions below work on fractions
					// and are truncated by int casts: 1,250.7 gives 1 and 2, while 2,000.0 takes
					// the whole-thousand branch.
					if (ad.getCalories() % 1000 == 0) {
						returnString = String.format(
								context.getString(R.string.thousand_symbol_affix),
								ad.getCalories() / 1000);
					} else {
						returnString = String.format(
								context.getString(R.string.decimal_symbol_affix),
								(int)(ad.getCalories() / 1000),
								(int)((ad.getCalories() % 1000) / 100));
						returnString = String.format(
								context.getString(R.string.thousand_symbol_affix),
								returnString);
					}
				} else if(ad.getCalories() > 0) {
					// Below 1,000 the fraction is truncated, so 999.9 shows as 999.
					returnString = String.valueOf((int) ad.getCalories());
				}
				break;
            case SLEEP:
                // Sleep is always formatted, even at zero: 455 minutes gives 7 hours and 35
                // minutes.
                int hours = ad.getSleepMinutes() / 60;
                int minutes = ad.getSleepMinutes() % 60;

                returnString = String.format(context.getResources().getString(R.string.sleep_progress_format),
                        hours, minutes);
                break;
            case ACTIVITY_MINUTES:
                // The cast applies before the division, so integer division drops the remainder:
                // 150 seconds shows as 2.
                returnString = String.valueOf((int) ad.getActivitySeconds() / 60);
                break;
            default:
                break;
		}
		return returnString;
	}
	
	public static String getOneDecimalPlaceString(double originalValue) {
		DecimalFormat twoDForm = new DecimalFormat("#.#");
		return twoDForm.format(originalValue);
	}
	
	public static String getHoursForSleepGoal(double sleepGoalMinutes) {
		// Minutes become hours with one decimal, e.g. 450 gives 7.5 and 480 gives 8.
		return getOneDecimalPlaceString(sleepGoalMinutes / 60.0);
	}

    public static String formatStepsForChart(Context context, int steps) {
        String returnString = "";
        // Same shortening as the card steps but starting at 10,000: 12,567 gives 12 and 5 before
        // wrapping. Values from 1 to 9,999 get grouping, and zero or less gives an empty string.
        if (steps >= NumberFormatterUtil.CHART_STEP_CUTOFF) {
            // 12,000 => 12k
            // 12,567 => 12.5k
            if (steps % 1000 == 0) {
                returnString = String.format(
                        context.getString(R.string.thousand_symbol_affix),
                        steps / 1000);
            } else {
                // don't use commas for this
                returnString = String.format(
                        context.getString(R.string.decimal_symbol_affix),
                        steps / 1000,
                        (steps % 1000) / 100);
                returnString = String.format(
                        context.getString(R.string.thousand_symbol_affix),
                        returnString);
            }
        } else if (steps > 0) {
            // just a plain rounded integer... formatted properly
            returnString = NumberFormatterUtil.formatIntWithCommas(steps);
        }

        return returnString;
    }
}
