/*
 * Maps server JSON responses onto a User model and its Motion state. updateUser copies credentials
 * and linked ids from a login-style response and can write the user to SharedPreferences.
 * initUserState makes sure a Profile and a Motion exist and blanks every activity and energy slot.
 * updateUserFromUserState reads a "userState" block into the user's profile, stats, goals, tile
 * layout, picture URL and leaderboard, and writes the MyLand payload to internal storage. The
 * update methods change the passed User in place and catch JSON errors instead of throwing them.
 */
package com.briratec.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.rest.InternalStorageUtil;
import com.briratec.app.constants.AndroidConstants;
import com.briratec.app.manager.SocialManager;
import com.briratec.app.model.ActivityData;
import com.briratec.app.model.Energy;
import com.briratec.app.model.Extra;
import com.briratec.app.model.Motion;
import com.briratec.app.model.Profile;
import com.briratec.app.model.StatsActivityData;
import com.briratec.app.model.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static utility methods for manipulating user state
 */
public class UserUtil {

    private static final String TAG = "UserUtil";

    /**
     * Given a JSON response containing a userInfo block, update user information fields
     *
     * @param mPrefs SharedPreferences instance to store user in
     * @param user User model instance to update - if null, nothing is updated
     * @param responseJSON JSONObject containing all the info used to update the user object
     *
     * @return Instance of user model object after update
     */
    public static User updateUser(SharedPreferences mPrefs, User user, JSONObject responseJSON) {
        // The whole body sits in one try. A missing userId, userAccessToken or expires throws
        // JSONException after earlier setters may have run, so the user can come back partly
        // updated and is then not written to preferences. The same reference is returned either
        // way, including null.
        try {
            JSONObject userInfoJSON = responseJSON.getJSONObject("userInfo");
            if (user != null) {
                user.setBriratecUserId(userInfoJSON.getLong("userId"));
                user.setUserAccessToken(userInfoJSON.getString("userAccessToken"));
                user.setExpires(userInfoJSON.getLong("expires"));

                // The optional ids are read from the top level of the response, not from userInfo;
                // when a key is absent the user's existing value is left unchanged.
                if(responseJSON.has("facebookId")) {
                    user.setFacebookId(responseJSON.getString("facebookId"));
                }
                if(responseJSON.has("pebbleId")) {
                    user.setPebbleId(responseJSON.getString("pebbleId"));
                }
                // A missing peripheralAddress is only logged as a warning, and the previous
                // address stays on the user.
                if (responseJSON.has("peripheralAddress")) {
                    user.setPeripheralAddress(responseJSON.getString("peripheralAddress"));
                } else {
                    Log.w(TAG, "Surprisingly, we have no peripheralAddress");
                }

                // Preferences are written only after every field is set, so a null mPrefs gives an
                // in-memory update only.
                if (mPrefs != null) {
                    SharedPreferencesUtil.putUserIntoSharedPref(mPrefs, user);
                }
            }
        } catch (JSONException e) {
            // The exception is reported and swallowed, so callers cannot tell a failed parse from
            // a success by the return value.
            Crashlytics.getInstance().core.logException(e);
        }
        return user;
    }

    /**
     * Returns false only for a null user. Otherwise it guarantees a non-null Profile and Motion
     * and replaces all seven activity and energy slots with fresh empty instances, discarding any
     * loaded stats.
     */
    public static boolean initUserState(User user) {
        if (user == null) {
            Log.e(TAG, "user is null in initializeUserState");
            return false;
        }

        // make sure we have profile and motion state
        Profile profile = user.getProfile();
        if (profile == null) {
            profile = new Profile();
        }
        // setProfile runs even when the profile already existed, re-assigning the same instance.
        user.setProfile(profile);
        Motion motionState = user.getMotionState();
        if (motionState == null) {
            motionState = new Motion();
            user.setMotionState(motionState);
        }

        // Reset all activity and energy data to empty instances
        motionState.setActivityData(new ActivityData(), Motion.ActivityType.ACTIVITY_TYPE_DAILY);
        motionState.setActivityData(new ActivityData(), Motion.ActivityType.ACTIVITY_TYPE_WEEKLY);
        motionState.setActivityData(new ActivityData(), Motion.ActivityType.ACTIVITY_TYPE_ALLTIME);
        motionState.setEnergyData(new Energy());
        // The personal-best and daily-average slots take StatsActivityData rather than plain
        // ActivityData, matching what updateUserFromUserState builds for them through the
        // StatsActivityData factories.
        motionState.setActivityData(new StatsActivityData(), Motion.ActivityType.ACTIVITY_TYPE_PERSONALBEST);
        motionState.setActivityData(new StatsActivityData(), Motion.ActivityType.ACTIVITY_TYPE_PERSONALBEST_WEEKLY);
        motionState.setActivityData(new StatsActivityData(), Motion.ActivityType.ACTIVITY_TYPE_DAILYAVERAGE);

        return true;
    }

    /**
     * Returns true when parsing completes, and false for a null user or any JSONException. The
     * keys userState, userState.user and that object's email, firstName and lastName are required.
     * Updates go directly onto user in order, so a failure midway leaves the earlier fields
     * changed. activityDate is stamped only on the daily activity data.
     */
    public static boolean updateUserFromUserState(Context context, User user, JSONObject responseJSON, String activityDate) {
        if (user == null) {
            Log.e(TAG, "user is null in updateUserFromUserState");
            return false;
        }

        try {
            JSONObject userState = responseJSON.getJSONObject("userState");
            if (userState != null) {
                // myland is optional. When present, its inner "myland" string is written to
                // mylandsave.json; when absent, clearMyLandData overwrites the file with an empty
                // JSON object so that earlier saved data is not kept.
                JSONObject myland = userState.optJSONObject("myland");
                if(myland != null) {
                    InternalStorageUtil.storeStringToFile(context, "mylandsave.json", myland.getString("myland"));
                } else {
                    clearMyLandData(context);
                }

                JSONObject userJSON = userState.getJSONObject("user");
                user.setUsername(userJSON.getString("email"));
                user.setFirstName(userJSON.getString("firstName"));
                user.setLastName(userJSON.getString("lastName"));

                // update the user profile
                Profile profile = user.getProfile();
                if (profile == null) {
                    profile = new Profile();
                    user.setProfile(profile);
                }
                // Profile fields are filled from the same user JSON object as the name fields.
                profile.updateProfile(userJSON);

                // Make sure we have previous motion state
                Motion motionState = user.getMotionState();
                if (motionState == null) {
                    motionState = new Motion();
                    user.setMotionState(motionState);
                }

                // With a stats block, only the slots whose keys appear are replaced and the others
                // keep their previous contents. Without one, every slot is reset exactly as in
                // initUserState.
                if (userState.has("stats")) {
                    JSONObject statsJSON = userState.getJSONObject("stats");

                    if (statsJSON.has("dailyMotions")) {
                        JSONObject dailyMotionsJSON = statsJSON.getJSONObject("dailyMotions");
                        ActivityData activityData = new ActivityData(dailyMotionsJSON);
                        // Only daily data is stamped with the current data version and the
                        // caller's activityDate.
                        activityData.setDataVersion(AndroidConstants.ACTIVITY_DATA_VERSION);
                        activityData.setActivityDate(activityDate);
                        motionState.setActivityData(activityData, Motion.ActivityType.ACTIVITY_TYPE_DAILY);
                    }

                    if (statsJSON.has("weeklyMotions")) {
                        JSONObject weeklyMotionsJSON = statsJSON.getJSONObject("weeklyMotions");
                        ActivityData activityData = new ActivityData(weeklyMotionsJSON);
                        motionState.setActivityData(activityData, Motion.ActivityType.ACTIVITY_TYPE_WEEKLY);
                    }

                    if (statsJSON.has("totalMotions")) {
                        JSONObject totalMotionsJSON = statsJSON.getJSONObject("totalMotions");
                        ActivityData activityData = new ActivityData(totalMotionsJSON);
                        motionState.setActivityData(activityData, Motion.ActivityType.ACTIVITY_TYPE_ALLTIME);
                    }

                    // Energy is built from the whole stats object, so any one of the three energy
                    // keys is enough to replace the energy data.
                    if (statsJSON.has("energyCreated") || statsJSON.has("energyEarned") || statsJSON.has("energyConsumed")) {
                        Energy energy = new Energy(statsJSON);
                        motionState.setEnergyData(energy);
                    }

                    // Personal-best slots need both the aggregate object and the per-motion
                    // object; if either key is missing, the slot is left as it was.
                    if (statsJSON.has("bestMotions") && statsJSON.has("bestIndividualMotions")) {
                        JSONObject bestMotionsJSON = statsJSON.getJSONObject("bestMotions");
                        JSONObject bestIndividualMotionsJSON = statsJSON.getJSONObject("bestIndividualMotions");
                        ActivityData activityData = StatsActivityData.createStatsActivityData(bestMotionsJSON, bestIndividualMotionsJSON);
                        motionState.setActivityData(activityData, Motion.ActivityType.ACTIVITY_TYPE_PERSONALBEST);
                    }

                    if (statsJSON.has("bestWeeklyMotions") && statsJSON.has("bestIndividualWeeklyMotions")) {
                        JSONObject bestWeeklyMotionsJSON = statsJSON.getJSONObject("bestWeeklyMotions");
                        JSONObject bestIndividualWeeklyMotionsJSON = statsJSON.getJSONObject("bestIndividualWeeklyMotions");
                        ActivityData activityData = StatsActivityData.createStatsActivityData(bestWeeklyMotionsJSON, bestIndividualWeeklyMotionsJSON);
                        motionState.setActivityData(activityData, Motion.ActivityType.ACTIVITY_TYPE_PERSONALBEST_WEEKLY);
                    }

                    if (statsJSON.has("totalMotionsForAverage") && statsJSON.has("numAvgDays")) {
                        JSONObject totalMotionsJSON = statsJSON.getJSONObject("totalMotionsForAverage");
                        // numAvgDays falls back to 0 if its value cannot be read as an int, and
                        // that count is passed to the average builder together with the summed
                        // motions.
                        int numDays = statsJSON.optInt("numAvgDays", 0);
                        ActivityData activityData = StatsActivityData.createAverageStatsActivityData(totalMotionsJSON, numDays);
                        motionState.setActivityData(activityData, Motion.ActivityType.ACTIVITY_TYPE_DAILYAVERAGE);
                    }
                }
                else {
                    // Reset all activity and energy data to empty instances
                    motionState.setActivityData(new ActivityData(), Motion.ActivityType.ACTIVITY_TYPE_DAILY);
                    motionState.setActivityData(new ActivityData(), Motion.ActivityType.ACTIVITY_TYPE_WEEKLY);
                    motionState.setActivityData(new ActivityData(), Motion.ActivityType.ACTIVITY_TYPE_ALLTIME);
                    motionState.setEnergyData(new Energy());
                    motionState.setActivityData(new StatsActivityData(), Motion.ActivityType.ACTIVITY_TYPE_PERSONALBEST);
                    motionState.setActivityData(new StatsActivityData(), Motion.ActivityType.ACTIVITY_TYPE_PERSONALBEST_WEEKLY);
                    motionState.setActivityData(new StatsActivityData(), Motion.ActivityType.ACTIVITY_TYPE_DAILYAVERAGE);
                }

                // Once goals exists, all six goal fields are required. A missing one throws and
                // aborts the rest of the update, including tiles, picture URL and leaderboard.
                if (userState.has("goals")) {
                    JSONObject goalJSON = userState.getJSONObject("goals");
                    Log.e(TAG, goalJSON.toString());
                    user.setGoalSteps(goalJSON.getLong("steps"));
                    user.setGoalDistance(goalJSON.getDouble("distance"));
                    user.setGoalCalories(goalJSON.getDouble("calories"));
                    user.setGoalMinutes(goalJSON.getDouble("time"));
                    user.setGoalSleep(goalJSON.getDouble("sleep"));
                    user.setGoalStairs(goalJSON.getLong("stairs"));
                }

                if(userState.has("tiles_configuration")) {
                    JSONArray tilesListJSON = userState.getJSONArray("tiles_configuration");
                    // The tile layout goes to the private preferences file named "user".
                    SharedPreferences mPrefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
                    SharedPreferencesUtil.putTileConfiguration(mPrefs, tilesListJSON);
                }

                if (userJSON.has("profile_picture_url")) {
                    // The URL is wrapped in an Extra under the same key, "profile_picture_url",
                    // that the extra itself is stored under.
                    Extra profilePicUrl = new Extra();
                    profilePicUrl.putValue("profile_picture_url", userJSON.getString("profile_picture_url"));
                    user.putExtra("profile_picture_url", profilePicUrl);
                }

                if (userState.has("leaderBoard")) {
                    JSONArray leaderboardArray = userState.getJSONArray("leaderBoard");
                    // The user is set on the SocialManager before the leaderboard is loaded, so
                    // the manager already holds this updated user while the array is parsed.
                    SocialManager instance = SocialManager.getInstance(context);
                    instance.setCurrentUser(user);
                    instance.loadLeaderboardFromJSON(leaderboardArray);
                }
            }
            // Reaching here means every required key was present; missing optional blocks do not
            // make the result false.
            return true;
        } catch (JSONException e) {
            // Unlike updateUser, this failure is logged locally, reported, and signalled to the
            // caller by returning false.
            Log.e(TAG, "problem in updateUserFromUserState", e);
            Crashlytics.getInstance().core.logException(e);
            return false;
        }
    }

    /**
     * Clear the stored MyLand data
     * @param context
     */
    public static void clearMyLandData(Context context) {
        // just store an empty json object

        InternalStorageUtil.storeStringToFile(context, "mylandsave.json", new JSONObject().toString());
    }





}
