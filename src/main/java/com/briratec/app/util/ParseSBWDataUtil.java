/*
 * Maps between SBW user JSON and the app's User, Profile, Motion and Message models.
 * getUserFromJSON reads the first entry of the "users" array. It converts distances, height,
 * weight and stride through WeightsAndMeasuresUtil and fills a Motion with averages and bests.
 * makeUserChangesObject and makeUserGoalsObject convert metric values back for outgoing profile
 * and personalDailyGoals objects.
 */
package com.briratec.app.util;

import com.crashlytics.android.Crashlytics;
import com.briratec.app.model.ActivityData;
import com.briratec.app.model.Extra;
import com.briratec.app.model.Message;
import com.briratec.app.model.Motion;
import com.briratec.app.model.Profile;
import com.briratec.app.model.User;

import java.text.ParseException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseSBWDataUtil {

	public static User getUserFromJSON(String userJsonString,
                                       String username) throws JSONException {
		// Throws JSONException if the text is not a JSON object, has no "users" array, or that
		// array is empty; entries after the first are ignored.
		JSONObject wholeResponse = new JSONObject(userJsonString);
		JSONArray users = wholeResponse.getJSONArray("users");

		// use the first user object
		JSONObject json = users.getJSONObject(0);
		User user = new User();

		// The get calls make userID, name, appAccess.token, personalDailyGoals and profile.gender
		// required, while the opt calls fall back to their defaults.
		user.setBriratecUserId(json.getLong("userID"));
		user.setUsername(username);
		
		String name = json.getString("name");
		// Splits on single spaces: "A B C" gives first name A and last name C, dropping the
		// middle. A one-word name leaves the last name unset, and a leading space yields an empty
		// first name.
		String[] nameArray = name.split(" ");
		user.setFirstName(nameArray[0]);
		if (nameArray.length > 1) {
			user.setLastName(nameArray[nameArray.length - 1]);
		}
		
		// Gets the 30-day averages and personal bests below, each only when present, and is
		// attached to the user at the end.
		Motion motion = new Motion();
		
		JSONObject appAccessJson = json.getJSONObject("appAccess");
		Extra appAccess = new Extra();
		appAccess.putValue("token", appAccessJson.getString("token"));
		user.putExtra("appAccess", appAccess);
		
		JSONObject dailyGoalsJson = json.getJSONObject("personalDailyGoals");
		user.setGoalSteps(dailyGoalsJson.optInt("steps", 0));
		user.setGoalCalories(dailyGoalsJson.optInt("calories", 0));
		double distance = dailyGoalsJson.optDouble("distance", 0);
		// Goal distance is stored after convertToMetricKm, and the time goal arrives in seconds
		// and is truncated to whole minutes, e.g. 90 becomes 1.
		user.setGoalDistance(WeightsAndMeasuresUtil.convertToMetricKm(distance));
		user.setGoalMinutes(TimeUnit.SECONDS.toMinutes(dailyGoalsJson.optInt("time", 0)));
		// Sleep arrives in minutes and is stored in minutes, as the goals screen and charts read it.
		user.setGoalSleep(dailyGoalsJson.optDouble("sleep", 0));
		
		if (json.has("thirtyDayAverages")) {
			JSONObject thirtyDayAveragesJSON = json.getJSONObject("thirtyDayAverages");
			ActivityData thirtyDayAverages = new ActivityData();
			thirtyDayAverages.setWalkCount(thirtyDayAveragesJSON.optInt("steps", 0));
			thirtyDayAverages.setCalories((double) thirtyDayAveragesJSON.optInt("calories", 0));
			thirtyDayAverages.setDistance(WeightsAndMeasuresUtil
					.convertToMetricKm(thirtyDayAveragesJSON.optDouble("distance", 0)));
			// Activity time stays in seconds here, unlike the time goal.
			thirtyDayAverages.setActivitySeconds(thirtyDayAveragesJSON.optInt("time", 0));
			motion.setActivityData(thirtyDayAverages, Motion.ActivityType.ACTIVITY_TYPE_DAILYAVERAGE);
		}
		
		if (json.has("lifetimeTotals")) {
			JSONObject lifetimeTotalsJSON = json.getJSONObject("lifetimeTotals");
			Extra lifeTimeTotalsExtra = new Extra();
			lifeTimeTotalsExtra.putValue("steps", lifetimeTotalsJSON.optInt("steps", 0));
			lifeTimeTotalsExtra.putValue("calories", lifetimeTotalsJSON.optInt("calories", 0));
			lifeTimeTotalsExtra.putValue("distance", 
					WeightsAndMeasuresUtil.convertToMetricKm(lifetimeTotalsJSON.optDouble("distance", 0)));
			lifeTimeTotalsExtra.putValue("time",
					TimeUnit.SECONDS.toMinutes(lifetimeTotalsJSON.optInt("time", 0)));
			// Lifetime totals, with time in minutes, are stored under the extra key
			// "thirtyDayAverages", so readers must use that key.
			user.putExtra("thirtyDayAverages", lifeTimeTotalsExtra);
		}
		
		if (json.has("personalDailyBests")) {
			JSONObject personalBestsObject = json.getJSONObject("personalDailyBests");
			ActivityData PersonalBests = new ActivityData();
			PersonalBests.setWalkCount(personalBestsObject.optInt("bestSteps", 0));
			PersonalBests.setCalories(personalBestsObject.optInt("bestCalories", 0));
			PersonalBests.setDistance(WeightsAndMeasuresUtil
					.convertToMetricKm(personalBestsObject.optDouble("bestDistance", 0)));
			PersonalBests.setActivitySeconds(personalBestsObject.optInt("bestTime", 0));
			motion.setActivityData(PersonalBests, Motion.ActivityType.ACTIVITY_TYPE_PERSONALBEST);
		}
		
		if (json.has("sonicStatus")) {
			JSONObject sonicStatusJSON = json.getJSONObject("sonicStatus");
			Extra sonicStatus = new Extra();
			// Unlike the opt reads above, getInt throws if any of these four fields is missing,
			// which aborts the whole parse.
			sonicStatus.putValue("earnedPoints", sonicStatusJSON.getInt("earnedPoints"));
			sonicStatus.putValue("machLevel", sonicStatusJSON.getInt("machLevel"));
			sonicStatus.putValue("currentMachPointsRequired", sonicStatusJSON.getInt("currentMachPointsRequired"));
			sonicStatus.putValue("nextMachPointsRequired", sonicStatusJSON.getInt("nextMachPointsRequired"));
			user.putExtra("sonicStatus", sonicStatus);
		}
		
		if (json.has("device")) {
			JSONObject deviceObject = json.getJSONObject("device");
			user.setPebbleId(deviceObject.getString("serial"));
		}
		
		JSONObject profileJSON = json.getJSONObject("profile");
		Profile profile = new Profile();
		String gender = profileJSON.getString("gender");
		// "female" maps to 1 and any other value, including a different case, maps to 2;
		// makeUserChangesObject maps 1 back to "female" and anything else to "male".
		profile.setGender(gender.equals("female") ? 1 : 2);
		// A ParseException from any conversion is logged to Crashlytics and skips the rest of this
		// block, so a failed height leaves weight and stride unset. The defaults 60 and 100 are
		// converted like parsed values.
		try {
			profile.setHeight(WeightsAndMeasuresUtil
					.convertToMetricCentimeters( profileJSON.optDouble("height", 60) ));
			profile.setWeight(WeightsAndMeasuresUtil
					.convertToMetricWeight(profileJSON.optDouble("weight", 100)));
			if (profileJSON.has("strideLength")) {
				profile.setStrideLength(WeightsAndMeasuresUtil.convertToMetricCentimeters(profileJSON
						.getDouble("strideLength")));
			}
		} catch (ParseException e) {
			Crashlytics.logException(e);
		}
		
		// Missing preferences become an empty object, so the measurement system falls back to
		// "imperial".
		JSONObject preferences = json.optJSONObject("preferences");
		if (preferences == null) {
			preferences = new JSONObject();
		}
		String sbwUnits = preferences.optString("measurementSystem", "imperial");
		// "metric" is 0 and anything else is 1, the same coding that NumberFormatterUtil reads and
		// makeUserChangesObject writes back.
		profile.setUnits(sbwUnits.equals("metric") ? 0 : 1);

		user.setProfile(profile);
		user.setMotionState(motion);
		
		return user;
	}
	
	public static JSONObject makeUserChangesObject(User user, HashMap<Object, Object> changes) 
		throws JSONException, ParseException {
		// peripheralAddress and preferences appear only when changed, while the profile object
		// always carries all four fields, each taken from changes or else from the user's current
		// profile.
		JSONObject postObject = new JSONObject();
		if (changes.containsKey("peripheralAddress")) {
			postObject.put("peripheralAddress", changes.get("peripheralAddress"));
		}

		if (changes.containsKey("units")) {
			JSONObject preferences = new JSONObject();
			// equals(0) compares against a boxed Integer, so only an Integer 0 selects "metric"; a
			// Long or Double zero sends "imperial".
			preferences.put("measurementSystem", changes.get("units").equals(0) ? "metric" : "imperial");
			postObject.put("preferences", preferences);
		}
		
		JSONObject profileChanges =	new JSONObject();
		Profile profile = user.getProfile();
		// Weight, height and stride values in changes must be Double, or the cast throws
		// ClassCastException; the user's profile is read only for fields missing from changes.
		if (changes.containsKey("weight")) {
			profileChanges.put("weight", 
					WeightsAndMeasuresUtil.convertToImperialWeight((Double) changes.get("weight")));
		} else {
			profileChanges.put("weight", 
					WeightsAndMeasuresUtil.convertToImperialWeight(profile.getWeight()));
		}
		if (changes.containsKey("height")) {
			profileChanges.put("height", 
					WeightsAndMeasuresUtil.convertToImperialInches((Double) changes.get("height")));
		} else {
			profileChanges.put("height", 
					WeightsAndMeasuresUtil.convertToImperialInches(profile.getHeight()));
		}
		if (changes.containsKey("strideLength")) {
			profileChanges.put("strideLength",
					WeightsAndMeasuresUtil.convertToImperialInches((Double)changes.get("strideLength")));
		} else {
			profileChanges.put("strideLength",
					WeightsAndMeasuresUtil.convertToImperialInches(profile.getStrideLength()));
		}
		if (changes.containsKey("gender")) {
			profileChanges.put("gender", changes.get("gender").equals(1) ? "female" : "male");
		} else {
			profileChanges.put("gender", profile.getGender() == 1 ? "female" : "male");
		}
		postObject.put("profile", profileChanges);
		
		return postObject;
	}
	
	/**
	 * Takes metric distance and sleep in minutes, and converts the distance to the server's
	 * miles.
	 */
	public static JSONObject makeUserGoalsObject(long stepGoal, double distanceGoal, double calorieGoal,
			double timeGoal, double sleepGoal) throws JSONException {
		JSONObject container = new JSONObject();
		JSONObject postObject = new JSONObject();
		postObject.put("steps", stepGoal);
		postObject.put("distance", WeightsAndMeasuresUtil.convertToImperialMiles(distanceGoal));
		postObject.put("calories", calorieGoal);
		postObject.put("time", timeGoal);
		postObject.put("sleep", sleepGoal);
		// Nested under personalDailyGoals, the same key getUserFromJSON reads goals from.
		container.put("personalDailyGoals", postObject);
		return container;
	}

	public static Message[] getMessagesFromJSON(String jsonString) throws JSONException, ParseException {
		JSONObject wholeResponse = new JSONObject(jsonString);
		JSONArray users = wholeResponse.getJSONArray("users");

		// use the first user object
		JSONObject json = users.getJSONObject(0);
		// Stays null rather than an empty array when the user has no "messages" key, so callers
		// must check for null.
		Message[] notifications = null;

		if (json.has("messages")) {
			JSONArray messagesArray = json.getJSONArray("messages");
			notifications = new Message[messagesArray.length()];
			for (int i = 0; i < messagesArray.length(); i++) {
				notifications[i] = Message.getMessageFromSBWJSON(messagesArray.getJSONObject(i));
			}
		}

		return notifications;
	}
	
}
