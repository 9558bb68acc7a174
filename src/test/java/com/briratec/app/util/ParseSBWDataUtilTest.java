package com.briratec.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.briratec.app.model.Motion;
import com.briratec.app.model.User;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ParseSBWDataUtilTest {
    private static final String USER_JSON = "{\"users\":[{\"userID\":42,\"name\":\"Ana Maria Lopez\","
            + "\"appAccess\":{\"token\":\"t0k\"},"
            + "\"personalDailyGoals\":{\"steps\":10000,\"distance\":6.21371,\"time\":5400,\"sleep\":480,\"calories\":2000},"
            + "\"personalDailyBests\":{\"bestSteps\":15000},"
            + "\"device\":{\"serial\":\"H1234\"},"
            + "\"profile\":{\"gender\":\"female\",\"height\":70,\"weight\":154.3},"
            + "\"preferences\":{\"measurementSystem\":\"metric\"}}]}";

    @Test
    public void theUserIsReadInMetricUnits() throws Exception {
        User user = ParseSBWDataUtil.getUserFromJSON(USER_JSON, "ana@company.example");

        assertEquals(42, user.getBriratecUserId());
        assertEquals("ana@company.example", user.getUsername());
        assertEquals("Ana", user.getFirstName());
        assertEquals("Lopez", user.getLastName());
        assertEquals("H1234", user.getPebbleId());
        assertEquals("t0k", user.getExtra("appAccess").getString("token", null));
        assertEquals(10.0, user.getGoalDistance(), 0.001);
        assertEquals(90, user.getGoalMinutes(), 0);
        assertEquals(480, user.getGoalSleep(), 0.001); // minutes, as the goals screen reads it
        assertEquals(15000, user.getMotionState().getActivityData(Motion.ActivityType.ACTIVITY_TYPE_PERSONALBEST).getWalkCount());
        assertEquals(1, user.getProfile().getGender());
        assertEquals(177.8, user.getProfile().getHeight(), 0.01);
        assertEquals(69.99, user.getProfile().getWeight(), 0.01);
        assertEquals(0, user.getProfile().getUnits());
    }

    @Test
    public void changesAreSentInTheServersImperialUnits() throws Exception {
        User user = ParseSBWDataUtil.getUserFromJSON(USER_JSON, "ana@company.example");
        HashMap<Object, Object> changes = new HashMap<>();
        changes.put("units", 1);
        changes.put("weight", 70.0);

        JSONObject post = ParseSBWDataUtil.makeUserChangesObject(user, changes);

        assertEquals("imperial", post.getJSONObject("preferences").getString("measurementSystem"));
        assertEquals(154.3, post.getJSONObject("profile").getDouble("weight"), 0.001);
        assertEquals(70.0, post.getJSONObject("profile").getDouble("height"), 0.01);
        assertEquals("female", post.getJSONObject("profile").getString("gender"));

        JSONObject goals = ParseSBWDataUtil.makeUserGoalsObject(8000, 10, 2000, 60, 450).getJSONObject("personalDailyGoals");
        assertEquals(6.21371, goals.getDouble("distance"), 0.0001);
        assertEquals(450, goals.getDouble("sleep"), 0.001);
    }

    @Test(expected = JSONException.class)
    public void aUserWithoutItsProfileIsRefused() throws Exception {
        ParseSBWDataUtil.getUserFromJSON(USER_JSON.replace("\"profile\"", "\"profileX\""), "x");
    }

    @Test
    public void messagesAreAbsentUnlessTheServerSendsThem() throws Exception {
        assertNull(ParseSBWDataUtil.getMessagesFromJSON(USER_JSON));
    }
}
