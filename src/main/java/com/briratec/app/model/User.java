/*
 * Holds one account's identity, credentials, device links, goals and activity state, built from
 * constructor arguments or from server JSON. The JSON constructor and updateFrom read the same
 * keys. The constructor fills only keys that are present and non-null and swallows JSON errors,
 * while updateFrom keeps existing values for missing keys and lets JSON errors reach the caller.
 * Daily activity, personal bests and daily averages sit in one Motion under separate activity
 * types, and the cached step count is refreshed from the daily entry. Goal getters substitute
 * defaults for unset goals, and the profile feeds analytics and the SDK profile conversion.
 */
package com.briratec.app.model;

import android.graphics.Bitmap;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.briratec.app.util.WeightsAndMeasuresUtil;
import com.briratec.sdk.BriratecMilestoneGroup;
import com.briratec.sdk.BriratecUserProfile;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements Serializable
{
  private static final String TAG = "Model.User";

  /**
   * Changing this value makes previously serialized User instances fail to deserialize.
   */
  private static final long serialVersionUID = 2l;

  private boolean isLoggedOut = false;

  private long briratecUserId;

  private String username;
  private String password;
  private String pushToken;

  private String firstName;
  private String lastName;
  private String userAccessToken;
  private long expires;

  private String facebookId;
  /**
   * Marked transient, so the photo is not serialized and is null after deserialization until set
   * again.
   */
  private transient Bitmap profilePhoto;
  private Profile profile;
  private Motion motionState;
  private GemsData gemsData;
  private long lastUpdatedTimeStamp;
  private String friendStatus;
  private boolean isRequestor;
  /**
   * Created lazily by putExtra, so it stays null until the first extra is stored.
   */
  private HashMap<String, Extra> extras;

  /**
   * Zero or negative goal values mean unset; the goal getters then return fixed defaults.
   */
  private long goalSteps;
  private double goalCalories;
  private double goalDistance;
  private double goalMinutes;
  private double goalSleep;
  private long goalStairs;

  private String pebbleId;
  private String peripheralAddress;
  /**
   * Cached daily step count; getSteps and the JSON paths overwrite it whenever daily activity data
   * exists.
   */
  private int steps;
  private String snid;

  public User()
  {
  }

  /**
   * Sets only names, step count and id; goals left at zero are read back through their getters'
   * defaults.
   */
  public User(String firstname, String lastname, int steps, long briratecUserId)
  {
    this.firstName = firstname;
    this.lastName = lastname;
    this.steps = steps;
    this.briratecUserId = briratecUserId;
  }

  public User(String username, String password, String firstJSON, String lastJSON, String pushToken, Profile profile)
  {
    this.username = username;
    this.password = password;
    this.firstName = firstJSON;
    this.lastName = lastJSON;
    this.pushToken = pushToken;
    this.profile = profile;
  }

  /**
   * A JSONException stops parsing at the failing key, is logged and reported to Crashlytics, and
   * leaves the object with whatever fields were set before it.
   */
  public User(JSONObject rawUser)
  {
    try
    {
      if (rawUser.has("firstName") && !rawUser.isNull("firstName"))
        firstName = rawUser.getString("firstName");
      if (rawUser.has("lastName") && !rawUser.isNull("lastName"))
        lastName = rawUser.getString("lastName");
      // The top-level facebookId is read first, so it wins; userInfo.facebookId is taken only when
      // the top level had none.
      if (rawUser.has("facebookId") && !rawUser.isNull("facebookId"))
        if (this.facebookId == null)
          this.facebookId = rawUser.getString("facebookId");
      if (rawUser.has("userInfo") && !rawUser.isNull("userInfo"))
      {
        final JSONObject userInfo = rawUser.getJSONObject("userInfo");
        if (userInfo.has("userId") && !userInfo.isNull("userId"))
          this.briratecUserId = userInfo.getLong("userId");
        if (userInfo.has("expires") && !userInfo.isNull("expires"))
          this.expires = userInfo.getLong("expires");
        if (userInfo.has("userAccessToken") && !userInfo.isNull("userAccessToken"))
          this.userAccessToken = userInfo.getString("userAccessToken");
        if (userInfo.has("facebookId") && !userInfo.isNull("facebookId"))
          if (this.facebookId == null)
            this.facebookId = userInfo.getString("facebookId");
      }
      // Precedence for the id is userInfo.userId, then briratecUserId, then top-level userId, since
      // each later present key overwrites the earlier one.
      if (rawUser.has("briratecUserId") && !rawUser.isNull("briratecUserId"))
        this.briratecUserId = rawUser.getLong("briratecUserId");
      if (rawUser.has("userId") && !rawUser.isNull("userId"))
        this.briratecUserId = rawUser.getLong("userId");
      // A motionState key supplies a whole Motion, and activityData is then set on it as the daily
      // entry, creating a Motion if none exists.
      if (rawUser.has("motionState") && !rawUser.isNull("motionState"))
        this.motionState = new Motion(rawUser.getJSONObject("motionState"));
      if (rawUser.has("activityData") && !rawUser.isNull("activityData"))
      {
        if (motionState == null)
        {
          this.motionState = new Motion();
        }

        final JSONObject activityJSON = rawUser.getJSONObject("activityData");
        this.motionState.setActivityData(new ActivityData(rawUser.getJSONObject("activityData")), Motion.ActivityType.ACTIVITY_TYPE_DAILY);

        // timeCounter inside activityData becomes the last-updated timestamp; without it the
        // timestamp keeps its earlier value.
        if (activityJSON.has("timeCounter") && !activityJSON.isNull("timeCounter"))
          this.lastUpdatedTimeStamp = activityJSON.getLong("timeCounter");
      }

      // Runs after both motion sources have been read, so the cached step count reflects the daily
      // data just set.
      if (motionState != null)
      {
        this.steps = this.motionState.getActivityData(Motion.ActivityType.ACTIVITY_TYPE_DAILY).getStepCount();
      }
      if (rawUser.has("status") && !rawUser.isNull("status"))
      {
        this.friendStatus = rawUser.getString("status");
      }

      // stats feeds two entries, personal bests and daily averages, both built from the same JSON
      // object.
      if (rawUser.has("stats") && !rawUser.isNull("stats"))
      {
        if (motionState == null)
        {
          this.motionState = new Motion();
        }

        final JSONObject statsJSON = rawUser.getJSONObject("stats");
        this.motionState.setActivityData(StatsActivityData.createBestActivityData(statsJSON), Motion.ActivityType.ACTIVITY_TYPE_PERSONALBEST);
        this.motionState.setActivityData(StatsActivityData.createAverageActivityData(statsJSON), Motion.ActivityType.ACTIVITY_TYPE_DAILYAVERAGE);
      }

      if (rawUser.has("pebbleId") && !rawUser.isNull("pebbleId"))
      {
        final String pebbleId = rawUser.getString("pebbleId");
        Log.d(TAG, "pebbleid updated from raw to " + pebbleId);
        this.pebbleId = pebbleId;
      }
      // Stored as an Extra under the same key, so callers read it back through getExtra.
      if (rawUser.has("profile_picture_url"))
      {
        final Extra profilePicUrl = new Extra();
        final String url = rawUser.getString("profile_picture_url");
        profilePicUrl.putValue("profile_picture_url", url);
        this.putExtra("profile_picture_url", profilePicUrl);
      }
      if (rawUser.has("peripheralAddress") && !rawUser.isNull("peripheralAddress"))
      {
        this.peripheralAddress = rawUser.getString("peripheralAddress");
      }
    }
    catch (final JSONException e)
    {
      Crashlytics.getInstance().core.logException(e);
      Log.e(TAG, "problem making user object", e);
    }
  }

  public void setRequestor(final boolean requestor)
  {
    this.isRequestor = requestor;
  }

  public void setProfilePhoto(final Bitmap photo)
  {
    profilePhoto = photo;
  }

  public Bitmap getProfilePhoto()
  {
    return profilePhoto;
  }

  public boolean isRequestor()
  {
    return isRequestor;
  }

  public long getLastUpdatedTimeStamp()
  {
    return lastUpdatedTimeStamp;
  }

  public String getFriendStatus()
  {
    return friendStatus;
  }

  public String getUsername()
  {
    return username;
  }

  public void setUsername(final String username)
  {
    this.username = username;
  }

  public String getPassword()
  {
    return password;
  }

  public void setPassword(final String password)
  {
    this.password = password;
  }

  public String getUserAccessToken()
  {
    return userAccessToken;
  }

  public void setUserAccessToken(final String userAccessToken)
  {
    this.userAccessToken = userAccessToken;
  }

  public long getExpires()
  {
    return expires;
  }

  public void setExpires(final long expires)
  {
    this.expires = expires;
  }

  public String getPebbleId()
  {
    return pebbleId;
  }

  public void setPebbleId(final String pebbleId)
  {
    Log.d(TAG, "pebble id is being set from " + this.pebbleId + " to " + pebbleId);
    this.pebbleId = pebbleId;
  }

  public String getPeripheralAddress()
  {
    return peripheralAddress;
  }

  public void setPeripheralAddress(final String address)
  {
    Log.d(TAG, "mac address is being set from " + peripheralAddress + " to " + address);
    peripheralAddress = address;
  }

  public String getFirstName()
  {
    return firstName;
  }

  public void setFirstName(final String firstName)
  {
    this.firstName = firstName;
  }

  public String getLastName()
  {
    return lastName;
  }

  public void setLastName(final String lastName)
  {
    this.lastName = lastName;
  }

  public String getFacebookId()
  {
    return facebookId;
  }

  public void setFacebookId(final String facebookId)
  {
    this.facebookId = facebookId;
  }

  /**
   * Refreshes the cached count from the daily data whenever it is present; setSteps only
   * holds while there is no daily data.
   */
  public int getSteps()
  {
    if (motionState != null && motionState.getActivityData(Motion.ActivityType.ACTIVITY_TYPE_DAILY) != null)
    {
      steps = motionState.getActivityData(Motion.ActivityType.ACTIVITY_TYPE_DAILY).getStepCount();
    }
    return steps;
  }

  public void setSteps(final int steps)
  {
    this.steps = steps;
  }

  public long getBriratecUserId()
  {
    return briratecUserId;
  }

  public void setBriratecUserId(final long briratecUserId)
  {
    this.briratecUserId = briratecUserId;
  }

  public Motion getMotionState()
  {
    return motionState;
  }

  public void setMotionState(final Motion state)
  {
    motionState = state;
  }

  public Profile getProfile()
  {
    return profile;
  }

  public void setProfile(final Profile profile)
  {
    this.profile = profile;
  }

  public GemsData getGemsData()
  {
    return gemsData;
  }

  public void setGemsData(final GemsData data)
  {
    gemsData = data;
  }

  public long getGoalSteps()
  {
    // Unset or non-positive goals fall back to defaults, e.g. goalSteps 0 gives 10000, and a
    // negative stored value gives the same.
    return goalSteps > 0 ? goalSteps : 10000;
  }

  public void setGoalSteps(final long goalSteps)
  {
    this.goalSteps = goalSteps;
  }

  public double getGoalCalories()
  {
    return goalCalories > 0 ? goalCalories : 1000;
  }

  public void setGoalCalories(final double goalCalories)
  {
    this.goalCalories = goalCalories;
  }

  public double getGoalDistance()
  {
    return goalDistance > 0 ? goalDistance : 5.0D;
  }

  /**
   * Applies the same 5.0 fallback, then converts to imperial miles only when a profile exists and
   * its units value is 1; with a null profile an unset goal returns 5.0.
   */
  public double getConvertedGoalDistance()
  {
    final double goalDist = goalDistance > 0 ? goalDistance : 5.0D;
    return getProfile() == null ? goalDist : getProfile().getUnits() == 1 ? WeightsAndMeasuresUtil.convertToImperialMiles(goalDist) : goalDist;
  }

  public void setGoalDistance(final double goalDistance)
  {
    this.goalDistance = goalDistance;
  }

  public double getGoalMinutes()
  {
    return goalMinutes > 0 ? goalMinutes : 30.0;
  }

  public void setGoalMinutes(final double goalMinutes)
  {
    this.goalMinutes = goalMinutes;
  }

  public double getGoalSleep()
  {
    return goalSleep > 0 ? goalSleep : 450.0;
  }

  public void setGoalSleep(final double goalSleep)
  {
    this.goalSleep = goalSleep;
  }

  public long getGoalStairs()
  {
    return goalStairs > 0 ? goalStairs : 1000;
  }

  public void setGoalStairs(final long goalStairs)
  {
    this.goalStairs = goalStairs;
  }

  /**
   * Built from the getters, so unset goals reach the milestone group as their defaults.
   */
  public BriratecMilestoneGroup getMilestones()
  {
    return new BriratecMilestoneGroup(getGoalSteps(), getGoalDistance(), getGoalMinutes(), getGoalCalories(), getGoalStairs(), getGoalSleep());
  }

  @Override
  public String toString()
  {
    // Shows the first name, followed by the daily step count when daily data exists.
    if (motionState != null)
    {
      if (motionState.getActivityData(Motion.ActivityType.ACTIVITY_TYPE_DAILY) != null)
      {
        return firstName + "          " + motionState.getActivityData(Motion.ActivityType.ACTIVITY_TYPE_DAILY).getStepCount();
      }
    }
    return firstName;
  }

  private static Calendar getCalendar(final Date date)
  {
    // The birth date goes into a US-locale calendar, while getAge reads today from the default
    // calendar.
    Calendar cal = Calendar.getInstance(Locale.US);
    cal.setTime(date);
    return cal;
  }

  /**
   * Takes the year difference and subtracts one while this year's birthday is still ahead. For
   * example, a year difference of 30 with the birth month after the current month gives 29. In the
   * same month the day of month decides.
   */
  private static int getAge(final Date birth)
  {
    // Save today's date
    Calendar today = Calendar.getInstance();

    // Get age based on year
    Calendar birthCal = getCalendar(birth);
    int age = today.get(Calendar.YEAR) - birthCal.get(Calendar.YEAR);

    // Subtract 1 year from the age if the birthday
    // has not yet come this year
    if (birthCal.get(Calendar.MONTH) > today.get(Calendar.MONTH))
      age--;
    else if (birthCal.get(Calendar.MONTH) == today.get(Calendar.MONTH))
    {
      if (birthCal.get(Calendar.DATE) > today.get(Calendar.DATE))
        age--;
    }

    return age;
  }

  public boolean hasPebbleId()
  {
    // An empty string counts as no id, the same as null.
    return (pebbleId != null && pebbleId.length() > 0);
  }

  public boolean hasPeripheralAddress()
  {
    return (peripheralAddress != null && peripheralAddress.length() > 0);
  }

  public void logUserInfo()
  {
    // The id is sent before the profile check, so it is set even without a profile; age and gender
    // need one.
    FlurryAgent.setUserId(String.valueOf(this.briratecUserId));

    if (profile == null)
    {
      return;
    }

    if (profile.getBirthday() != null)
    {
      // The birthday must be in yyyy-MM-dd form; a parse failure is logged and reported, and the
      // gender is still set afterwards.
      final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
      try
      {
        final Date date = sdf.parse(profile.getBirthday());
        if (date != null)
        {
          FlurryAgent.setAge(getAge(date));
        }

      }
      catch (final ParseException e)
      {
        Log.e(TAG, "Exception in logUserInfo()", e);
        Crashlytics.getInstance().core.logException(e);
      }
    }

    // Profile gender 1 maps to 0, 2 maps to 1, and any other value maps to -1.
    switch (profile.getGender())
    {
      case 1:
      {
        FlurryAgent.setGender((byte) 0);
        break;
      }
      case 2:
      {
        FlurryAgent.setGender((byte) 1);
        break;
      }
      default:
      {
        FlurryAgent.setGender((byte) -1);
        break;
      }
    }
  }

  public Extra getExtra(final String key)
  {
    // Returns null both when no extras exist yet and when the key is absent.
    return extras == null ? null : extras.get(key);
  }

  public void putExtra(final String key, final Extra extra)
  {
    if (extras == null)
    {
      extras = new HashMap<String, Extra>();
    }
    extras.put(key, extra);
  }

  /**
   * Unlike the JSON constructor, missing keys keep current values through the opt fallbacks, and a
   * JSONException from a malformed nested object reaches the caller. facebookId here comes only
   * from the top level.
   */
  public void updateFrom(final JSONObject rawUserData) throws JSONException
  {
    this.firstName = rawUserData.optString("firstName", firstName);
    this.lastName = rawUserData.optString("lastName", lastName);
    this.facebookId = rawUserData.optString("facebookId", facebookId);
    if (rawUserData.has("userInfo") && !rawUserData.isNull("userInfo"))
    {
      final JSONObject userInfo = rawUserData.getJSONObject("userInfo");
      this.briratecUserId = userInfo.optLong("userId", briratecUserId);
      this.expires = userInfo.optLong("expires", expires);
      this.userAccessToken = userInfo.optString("userAccessToken", userAccessToken);
    }
    this.briratecUserId = rawUserData.optLong("briratecUserId", briratecUserId);
    // A top-level userId overrides briratecUserId, which overrides userInfo.userId.
    this.briratecUserId = rawUserData.optLong("userId", briratecUserId);
    // A motionState key replaces the whole Motion, discarding earlier daily, best and average
    // entries.
    if (rawUserData.has("motionState") && !rawUserData.isNull("motionState"))
    {
      this.motionState = new Motion(rawUserData.getJSONObject("motionState"));
    }
    if (rawUserData.has("activityData") && !rawUserData.isNull("activityData"))
    {
      if (this.motionState == null)
      {
        this.motionState = new Motion();
      }
      final JSONObject activityJSON = rawUserData.getJSONObject("activityData");
      this.motionState.setActivityData(new ActivityData(rawUserData.getJSONObject("activityData")), Motion.ActivityType.ACTIVITY_TYPE_DAILY);
      if (activityJSON.has("timeCounter") && !activityJSON.isNull("timeCounter"))
      {
        this.lastUpdatedTimeStamp = activityJSON.getLong("timeCounter");
      }
    }
    // Refreshes the cached step count from whichever daily data is now set.
    if (this.motionState != null)
    {
      this.steps = this.motionState.getActivityData(Motion.ActivityType.ACTIVITY_TYPE_DAILY).getStepCount();
    }
    this.friendStatus = rawUserData.optString("status", friendStatus);
    if (rawUserData.has("stats") && !rawUserData.isNull("stats"))
    {
      if (motionState == null)
      {
        this.motionState = new Motion();
      }
      final JSONObject statsJSON = rawUserData.getJSONObject("stats");
      this.motionState.setActivityData(StatsActivityData.createBestActivityData(statsJSON), Motion.ActivityType.ACTIVITY_TYPE_PERSONALBEST);
      this.motionState.setActivityData(StatsActivityData.createAverageActivityData(statsJSON), Motion.ActivityType.ACTIVITY_TYPE_DAILYAVERAGE);
    }
    // An explicit JSON null clears the value, an absent key keeps the current one, and any other
    // value is taken as a string; the same rule holds for peripheralAddress.
    this.pebbleId = rawUserData.has("pebbleId") && rawUserData.isNull("pebbleId") ? null : rawUserData.optString("pebbleId", pebbleId);
    this.peripheralAddress = rawUserData.has("peripheralAddress") && rawUserData.isNull("peripheralAddress") ? null : rawUserData.optString("peripheralAddress", peripheralAddress);
  }

  /**
   * Needs a non-null profile, since its fields are read before the try. Weight, height and stride
   * are held in metric and converted to imperial for the SDK, with the language taken from the
   * default locale's language and country. A ParseException while building is rethrown as
   * RuntimeException.
   */
  public BriratecUserProfile toSDKUser()
  {
    final Locale locale = Locale.getDefault();
    Log.i(TAG, "coverting metric user to SDK (imperial): height is " + profile.getHeight() + "cm, weight is " + profile.getWeight() + "kg, " + " stride is " + profile.getStrideLength() + "cm, " + " imperial is " + profile.getUnits() + ", locale is " + locale.getLanguage() + "-" + locale.getCountry());
    try
    {
      BriratecUserProfile userProfile = new BriratecUserProfile(this.briratecUserId, this.username, WeightsAndMeasuresUtil.convertToImperialWeight(profile.getWeight()), WeightsAndMeasuresUtil.convertToImperialInches(profile.getHeight()), WeightsAndMeasuresUtil.convertToImperialInches(profile.getStrideLength()), profile.getUnits(), BriratecUserProfile.Language.getLanguageFromIso(locale.getLanguage(), locale.getCountry()), snid);

      return userProfile;
    }
    catch (ParseException e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * Same conversion as toSDKUser, but the language is always US English whatever the locale.
   */
  public BriratecUserProfile toSDKEnglishUser()
  {
    try
    {
      BriratecUserProfile userProfile = new BriratecUserProfile(this.briratecUserId, this.username, WeightsAndMeasuresUtil.convertToImperialWeight(profile.getWeight()), WeightsAndMeasuresUtil.convertToImperialInches(profile.getHeight()), WeightsAndMeasuresUtil.convertToImperialInches(profile.getStrideLength()), profile.getUnits(), BriratecUserProfile.Language.BRIRATEC_LANG_ENGLISH_US, snid);

      return userProfile;
    }
    catch (ParseException e)
    {
      throw new RuntimeException(e);
    }
  }

  public String getSnid() {
	return snid;
}

public void setSnid(String snid) {
	this.snid = snid;
}

/**
 * Only a flag; it does not clear the credentials or token held by this object.
 */
public boolean isLoggedOut() {
	return isLoggedOut;
}

public void setLoggedOut(boolean isLoggedOut) {
	this.isLoggedOut = isLoggedOut;
}
}
