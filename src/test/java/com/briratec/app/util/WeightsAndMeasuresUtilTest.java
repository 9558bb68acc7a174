package com.briratec.app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeightsAndMeasuresUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void measuresAreShownInTheChosenSystem() throws Exception {
        assertArrayEquals(new int[]{5, 10}, WeightsAndMeasuresUtil.getImperialHeightComponents(177.8));
        assertEquals("5' 10\"", WeightsAndMeasuresUtil.getHeightString(context, 1, 177.8));
        assertEquals("177.8 cm", WeightsAndMeasuresUtil.getHeightString(context, 0, 177.8));
        assertEquals("154.3 lbs", WeightsAndMeasuresUtil.getWeightString(context, 1, 70));
        assertEquals("70 kg", WeightsAndMeasuresUtil.getWeightString(context, 0, 70));
    }

    @Test
    public void conversionsRoundTrip() throws Exception {
        assertEquals(177.8, WeightsAndMeasuresUtil.convertToMetricHeight(5, 10), 0.001);
        assertEquals(69.99, WeightsAndMeasuresUtil.convertToMetricWeight(154.3), 0.001);
        assertEquals(10.0, WeightsAndMeasuresUtil.convertToMetricKm(WeightsAndMeasuresUtil.convertToImperialMiles(10)), 1e-9);
    }
}
