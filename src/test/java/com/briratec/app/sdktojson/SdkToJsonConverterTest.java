package com.briratec.app.sdktojson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.briratec.sdk.BriratecActivityData;
import com.briratec.sdk.BriratecActivityMinute;
import com.briratec.sdk.BriratecCumulativeActivityData;
import com.briratec.sdk.BriratecDateTime;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkToJsonConverterTest {
    private static final SbwJsonConfig CONFIG = new SbwJsonConfig("touch", "1.0.710p", "android", "sbw");

    private static BriratecCumulativeActivityData day(long walking, long running) {
        BriratecActivityData data = new BriratecActivityData(walking, 2, running, 120, 0.5, 10);
        BriratecActivityMinute[] minutes = {new BriratecActivityMinute(0, data)};
        return new BriratecCumulativeActivityData(new BriratecDateTime(2026, 12, 13, 8, 5), data, minutes);
    }

    @Test
    public void cumulativeDataBecomesTheOffloadPayload() throws Exception {
        JSONObject payload = SdkToJsonConverter.convertCumulativeData(CONFIG, "42", "H1234", null,
                new BriratecCumulativeActivityData[]{day(100, 50)}, false);

        JSONObject user = payload.getJSONArray(JsonKeys.USERS).getJSONObject(0);
        assertEquals("H1234", user.getString(JsonKeys.DEVICE_ID));
        JSONObject activity = user.getJSONArray(JsonKeys.ACTIVITY).getJSONObject(0);
        assertEquals("2026-12-13 T 08:05", activity.getString(JsonKeys.TIMESTAMP));
        assertEquals(150, activity.getInt(JsonKeys.STEP));
        assertEquals(2, activity.getInt(JsonKeys.MIN));
        assertEquals(150, activity.getJSONArray(JsonKeys.MIN_DATA).getJSONObject(0).getInt(JsonKeys.STEP));
        assertEquals("touch", payload.getString(JsonKeys.OFFLOAD_DEVICE_TYPE));
        assertTrue(SdkToJsonConverter.validateCumulativeActivityData(payload));
    }

    @Test
    public void aPayloadWithoutActivityIsNotSent() throws Exception {
        BriratecActivityData zero = new BriratecActivityData(0, 0, 0, 0, 0, 0);
        BriratecCumulativeActivityData idle = new BriratecCumulativeActivityData(new BriratecDateTime(2026, 12, 13, 8, 5),
                zero, new BriratecActivityMinute[]{new BriratecActivityMinute(0, zero)});
        assertFalse(SdkToJsonConverter.validateCumulativeActivityData(SdkToJsonConverter.convertCumulativeData(
                CONFIG, "42", "H1234", null, new BriratecCumulativeActivityData[]{idle}, false)));
    }

    @Test(expected = JSONException.class)
    public void dataWithoutMinutesIsRefused() throws Exception {
        BriratecActivityData data = new BriratecActivityData(1, 0, 0, 0, 0, 0);
        SdkToJsonConverter.convertCumulativeData(CONFIG, "42", "H1234", null, new BriratecCumulativeActivityData[]{
                new BriratecCumulativeActivityData(new BriratecDateTime(2026, 12, 13, 8, 5), data, null)}, false);
    }
}
