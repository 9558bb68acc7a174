package com.briratec.app.util;

public class ScaleUtil {
    /**
     * Scales a dimension from the mock-up to the real view: a value mockValue on a mock-up
     * mockPx wide is mockValue * actualPx / mockPx on a view actualPx wide.
     */
    public static int getScaledDimension(int actualPx, int mockPx, float mockValue) {
        return (int) (actualPx * mockValue / mockPx);
    }
}
