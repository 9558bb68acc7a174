/*
 * Converts height, weight, distance and stride between metric and imperial units, and formats them
 * as display strings from Android string resources. The display methods take metric inputs
 * (centimeters, kilograms) and convert only when measurementSystem is 1. Several converters round
 * by formatting with DecimalFormat and parsing back with NumberFormat. Both use the default
 * locale, so the decimal separator written is the one read back.
 */
package com.briratec.app.util;

import android.content.Context;

import com.briratec.app.android.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

/**
 *
 * Standalone utility for conversion of weights and measures.
 *
 */


public class WeightsAndMeasuresUtil {
    /**
     * Factors are multiplied to go from metric to imperial and divided to go back, for example 1
     * kg * KG_TO_LB = 2.20462 lb.
     */
    private static final double CM_TO_IN = .393701;
    private static final double KG_TO_LB = 2.20462;
    private static final double KM_TO_MI = .621371;


    /* This method takes in height in centimeters, and returns an int array containing two integers. The first
    integer represents feet, and the second represents inches */
    public static int[] getImperialHeightComponents(double centimeters) {
        // Both parts are truncated, not rounded. For 180 cm: 70.866 in, cast to 70, then 70 / 12 =
        // 5 ft and 70 % 12 = 10 in. The cast binds before the division.
        int[] returnArr = new int[2];
        double inches = centimeters * CM_TO_IN;
        int feet = (int) inches / 12;
        int remainingInches = ((int) inches) % 12;
        returnArr[0] = feet;
        returnArr[1] = remainingInches;
        return returnArr;
    }

    public static double convertToImperialWeight(double weight) throws ParseException {
        double conversion = weight * KG_TO_LB;
        // Rounds to one decimal through a format and parse round trip: 70 kg gives 154.3234,
        // formatted as "154.3", parsed as 154.3.
        DecimalFormat twoDForm = new DecimalFormat("#.#");
        return NumberFormat.getInstance().parse(twoDForm.format(conversion)).doubleValue();
    }

    public static double convertToMetricWeight(double weight) throws ParseException {
        // Rounds to two decimals: 154.3 lb / 2.20462 = 69.989…, formatted as "69.99", returned as
        // 69.99.
        double conversion = weight / KG_TO_LB;
        DecimalFormat twoDForm = new DecimalFormat("#.##");
        return NumberFormat.getInstance().parse(twoDForm.format(conversion)).doubleValue();
    }

    /* This method converts from imperial height (represented as feet and inches respectively) to centimeters */
    public static double convertToMetricHeight(int feet, int inches) throws ParseException {
        // For 5 ft 10 in: 70 in, then 70 / .393701 ≈ 177.79995, formatted as "177.8".
        int totalInches = feet * 12 + inches;
        double conversion = totalInches / CM_TO_IN;
        DecimalFormat twoDForm = new DecimalFormat("#.##");
        return NumberFormat.getInstance().parse(twoDForm.format(conversion)).doubleValue();
    }

    public static double convertToMetricCentimeters(double inches) throws ParseException {
        double conversion = inches / CM_TO_IN;
        DecimalFormat twoDForm = new DecimalFormat("#.##");
        return NumberFormat.getInstance().parse(twoDForm.format(conversion)).doubleValue();
    }

    /**
     * The inch, mile and kilometer converters return unrounded values.
     */
    public static double convertToImperialInches(double cm) {
        return cm * CM_TO_IN;
    }

    public static double convertToImperialMiles(double km) {
        return km * KM_TO_MI;
    }

    public static double convertToMetricKm(double mi) {
        return mi / KM_TO_MI;
    }

    // measurementSystem 1 is imperial, anything else is metric
    public static String getHeightString(Context context, int measurementSystem, double height) {
        String heightString = null;
        // Imperial heights show whole feet and inches from getImperialHeightComponents, so
        // fractions of an inch are dropped. Metric heights format the cm value with the locale
        // number format.
        if (measurementSystem == 1) {
            int[] imperialHeights = getImperialHeightComponents(height);
            heightString = String.format(context.getString(R.string.feet_and_inches_display),
                    imperialHeights[0], imperialHeights[1]);
        } else {
            heightString = String.format(context.getString(R.string.cm), NumberFormat.getInstance().format(height));
        }
        return heightString;
    }

    public static String getWeightString(Context context, int measurementSystem, double kg) {
        String weightString = null;
        try {
            // A ParseException from the rounding round trip is rethrown unchecked, so callers need
            // no handler.
            if (measurementSystem == 1) {
                weightString = String.format(context.getString(R.string.lbs),
                        NumberFormat.getInstance().format(convertToImperialWeight(kg)));
            } else {
                weightString = String.format(context.getString(R.string.kg), NumberFormat.getInstance().format(kg));
            }
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
        return weightString;
    }

    public static String getStrideString(Context context, int measurementSystem, double strideLength) {
        String strideString;
        if (measurementSystem == 1) {
            // Stride is treated as centimeters and split like a height, so it shows as feet and
            // inches with the same truncation.
            int[] imperialLength = getImperialHeightComponents(strideLength);
            strideString = String.format(context.getString(R.string.feet_and_inches_display),
                    imperialLength[0], imperialLength[1]);
        } else {
            strideString = String.format(context.getString(R.string.cm), NumberFormat.getInstance().format(strideLength));
        }
        return strideString;
    }

}
