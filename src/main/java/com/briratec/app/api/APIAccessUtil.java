/*
 * Static helpers that either turn app actions into REST calls run by SbwRestService or answer the
 * caller's ResultReceiver directly. Most request methods follow one path: resolve a URL (from
 * RootUrl by key, or from the fixed host in makeUrl), build a JSON body, wrap URL, receiver and
 * body in IntentParams aimed at SbwRestService, turn that into a GET or POST intent and start the
 * service. When building the JSON fails, the error is logged and no service is started, so nothing
 * is sent to the receiver from here. Many social, chat, notification and app-link features send a
 * not-supported message through BaseRestService.sendFailureResponse, and a few send fixed result
 * codes with no request at all. loadTodaySleepData is the one method that reads its own response,
 * storing today's sleep totals in SharedPreferences.
 */
package com.briratec.app.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.rest.BaseRestService;
import com.rest.IntentParams;
import com.rest.InternalStorageUtil;
import com.rest.SbwRestService;
import com.briratec.app.android.DependencyInjector;
import com.briratec.app.android.receivers.ExtendedResultReceiver;
import com.briratec.app.model.User;
import com.briratec.app.rootUrl.RootUrl;
import com.briratec.app.sdktojson.SbwJsonConfig;
import com.briratec.app.util.AppLinkUtil;
import com.briratec.app.util.DateUtil;
import com.briratec.app.util.ParseSBWDataUtil;
import com.briratec.app.util.SharedPreferencesUtil;

import java.text.ParseException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APIAccessUtil
{
    private static final String SLEEP = "/sleep";
    private static final String ACTIVITY = "/activity";
    private static final String TAG = "APIAccessUtil";

    /**
     * Process-wide cache filled by getSBWJSONconfig on its first call; after that the same
     * instance is returned, so the app version read then is kept for the life of the process.
     */
    public static SbwJsonConfig sbwJSONconfig;


    private static String makeUrl(String serverEndpoint)
    {
        String url = null;
        final String SBW_PROTOCOL = "https";
        final String SBW_HOST = "api.fitness-partner.example";

        url = SBW_PROTOCOL + "://" + SBW_HOST + serverEndpoint;

        return url;
    }

    /**
     * Credential login: POSTs username and password plus app data to the RootUrl entry
     * "post_auth_user". JSONException is thrown to the caller rather than logged. With Android's
     * JSONObject, putting a null value removes the key, so a null email or key leaves that field
     * out of the body instead of sending null.
     */
    public static void makeAuthRequest(
            Context context, String email, String userKey, ResultReceiver resultReceiver, RootUrl rootUrl) throws JSONException
    {
        String authUrl = rootUrl.getUrlFromMap("post_auth_user");

        // make the params object that will go in the body of the auth call
        JSONObject paramsObject = new JSONObject();
        paramsObject.put("username", email);
        paramsObject.put("password", userKey);

        addAppDataToJSONObjectForAuth(context,paramsObject);

        IntentParams intentParams = new IntentParams.Builder(context, authUrl, resultReceiver)
                .cls(SbwRestService.class)
                .payload(paramsObject.toString())
                .build();

        Intent intent = SbwRestService.buildPostIntent(intentParams);

        // startService returns as soon as the service is asked to start; the outcome is not
        // returned here and can only reach the caller through the receiver passed to the builder.
        context.startService(intent);
    }

    /**
     * Token login: unlike the credential variant, the URL comes from makeUrl rather than RootUrl,
     * and the body holds only "token" plus the shared app data.
     */
    public static void makeAuthRequest(
            Context context, String userKey, ResultReceiver resultReceiver) throws JSONException
    {
        String authUrl = makeUrl("/auth");

        // make the params object that will go in the body of the auth call
        JSONObject paramsObject = new JSONObject();
        paramsObject.put("token", userKey);

        addAppDataToJSONObjectForAuth(context,paramsObject);

        IntentParams intentParams = new IntentParams.Builder(context, authUrl, resultReceiver)
                .cls(SbwRestService.class)
                .payload(paramsObject.toString())
                .build();

        Intent intent = SbwRestService.buildPostIntent(intentParams);

        context.startService(intent);
    }

    /**
     * Adds appVersion, appType and bleEnabled to an auth body in place. A failed package lookup is
     * only logged: the request still goes out, just without appVersion.
     */
    private static void addAppDataToJSONObjectForAuth(Context context, JSONObject paramsObject) throws JSONException {
        boolean bleEnabled = false;

        try
        {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = pInfo.versionName;
            paramsObject.put("appVersion", version);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Crashlytics.getInstance().core.logException(e);
        }

        paramsObject.put("appType", "android");
        //API 18 is the minimum SDK version that supports BLE
        bleEnabled = android.os.Build.VERSION.SDK_INT >= 18;
        paramsObject.put("bleEnabled", bleEnabled);
    }

    /**
     * This and the other not-supported methods below read nothing but the receiver and make no
     * network call; the receiver gets a failure with a fixed message.
     */
    public static void loadLeaderBoard(
            Context context, User user, ResultReceiver resultReceiver)
    {
        BaseRestService.sendFailureResponse(resultReceiver, "loaderboard not supported by SBW");
    }

    public static void loadPhotoFromUrl(Context context, String urlString, ResultReceiver resultReceiver) {
        BaseRestService.sendFailureResponse(resultReceiver, "leaderboard photos not supported by SBW");
    }

    public static void loadPendingFriendRequests(Context context, User user, ResultReceiver resultReceiver) {
        BaseRestService.sendFailureResponse(resultReceiver, "pending friend requests not supported by SBW");
    }

    public static void declineFriendRequest(Context context, User user, ResultReceiver resultReceiver, long userId) {
        BaseRestService.sendFailureResponse(resultReceiver, "declining friend requests not supported by SBW");
    }

    public static void acceptFriendRequest(Context context, User user, ResultReceiver resultReceiver, long userId) {
        BaseRestService.sendFailureResponse(resultReceiver, "accepting friend requests not supported by SBW");
    }

    public static void searchForFriends(Context context, User user, String searchTerm, ResultReceiver resultReceiver) {
        BaseRestService.sendFailureResponse(resultReceiver, "searching for friends not supported by SBW");
    }

    public static void addFriend(Context context, User user, long userId, ResultReceiver resultReceiver) {
        BaseRestService.sendFailureResponse(resultReceiver, "adding friends not supported by SBW");
    }

    public static void removeFriend(Context context, User user, long userId, ResultReceiver resultReceiver) {
        BaseRestService.sendFailureResponse(resultReceiver, "removing friends not supported by SBW");
    }

    public static void loadFriends(Context context, User user, ResultReceiver resultReceiver) {
        BaseRestService.sendFailureResponse(resultReceiver, "loading friends not supported by SBW");
    }

    public static void loadChatThreads(Context context, User user, ResultReceiver resultReceiver) {
        BaseRestService.sendFailureResponse(resultReceiver, "chat not supported by SBW");
    }

    /**
     * post the user's changes to the api
     * @param context
     * @param user
     * @param resultReceiver
     * @param userChanges
     */
    public static void postUserChanges(Context context,User user,ResultReceiver resultReceiver,HashMap<Object,Object>userChanges, RootUrl rootUrl){
        // The profile URL is the "post_profile" entry plus "/" and the user id, so an id of 42
        // gives ".../42"; postGoals, verifyDeviceId and postDeregisterDevice post to this same URL
        // with different bodies.
        String url = rootUrl.getUrlFromMap("post_profile");
        // add the user id to the end of the url
        url += "/"+ user.getBriratecUserId();
        JSONObject userJsonObj = null;
        try
        {
            // Both JSONException and ParseException from building the changes object land in the
            // catch below before startService is reached, so no request is made and the receiver
            // hears nothing from this method.
            userJsonObj = ParseSBWDataUtil.makeUserChangesObject(user, userChanges);

            IntentParams intentParams = new IntentParams.Builder(context, url, resultReceiver)
                    .cls(SbwRestService.class)
                    .payload(userJsonObj.toString())
                    .build();

            Intent intent = SbwRestService.buildPostIntent(intentParams);

            context.startService(intent);
        }
        catch (JSONException | ParseException e)
        {
            Crashlytics.getInstance().core.logException(e);
        }

    }

    /**
     * post the user's goals to the user profile; the stairs goal is not sent
     */
    public static void postGoals(Context context, User user, ResultReceiver resultReceiver, long stepGoal,
                                 double distanceGoal, double calorieGoal, double timeGoal, double sleepGoal,
                                 double stairsGoal, RootUrl rootUrl) {
        // the time goal is scaled by 60 before it is sent
        double scaledTimeGoal = timeGoal * 60.0;
        try
        {
            // Only five goals go into the body; stairsGoal is not read. With the scaling above, a
            // timeGoal of 30 is sent as 1800.0.
            JSONObject goalsJsonObj = ParseSBWDataUtil.makeUserGoalsObject(stepGoal, distanceGoal, calorieGoal,
                    scaledTimeGoal, sleepGoal);

            String url = rootUrl.getUrlFromMap("post_profile");
            // add the user id to the end of the url
            url += "/"+ user.getBriratecUserId();

            IntentParams intentParams = new IntentParams.Builder(context, url, resultReceiver)
                    .cls(SbwRestService.class)
                    .payload(goalsJsonObj.toString())
                    .build();

            Intent intent = SbwRestService.buildPostIntent(intentParams);

            context.startService(intent);
        }
        catch (JSONException e)
        {
            Crashlytics.getInstance().core.logException(e);
        }
    }

    /**
     * user, payload and rootUrl are not read; the receiver gets code 200 with an empty bundle and
     * no request is made.
     */
    public static void logOut(Context context, User user, String payload, ResultReceiver resultReceiver, RootUrl rootUrl) {
        // no need to do anything really, no api to hit
        resultReceiver.send(200, new Bundle());
    }

    /**
     * we put in a fake SUCCESS callback
     * @param context
     * @param user
     * @param resultReceiver
     */
    public static void sendActivityDataUpdate(Context context, User user, ResultReceiver resultReceiver, JSONObject teamChallengeGoalJSON, RootUrl rootUrl) {
        // user, teamChallengeGoalJSON and rootUrl are not read; the receiver gets 200 with an
        // empty bundle as if an upload had worked.
        resultReceiver.send(200, new Bundle());
    }

    /**
     * no request is made; an empty result with code 0 is sent back
     * @param context
     * @param user
     * @param resultReceiver
     */
    public static void getUpdatedStats(Context context, User user, ResultReceiver resultReceiver, RootUrl rootUrl) {
        // The code here is 0, not 200, so a receiver that only handles 200 (like the one in
        // loadTodaySleepData) takes its default branch.
        resultReceiver.send(0, new Bundle());
    }

    /**
     * registers the device through BriratecAPIAccessUtil.makeDeviceRegisterRequest
     */
    public static void authDeviceWithServer(Context context, User user, String serialNumber,
                                            String currentVersion, String currentCredentials, ResultReceiver resultReceiver,
                                            RootUrl rootUrl) {

        try
        {
            // The numeric user id is passed on as a string; rootUrl is not used. A JSONException
            // is logged below and nothing is sent to the receiver from here.
            BriratecAPIAccessUtil.makeDeviceRegisterRequest(context, serialNumber,
                    currentVersion, String.valueOf(user.getBriratecUserId()), currentCredentials,
                    resultReceiver);
        }
        catch (JSONException e)
        {
            Crashlytics.getInstance().core.logException(e);
        }
    }

    /**
     * posts the device serial to the user's profile
     * @param context
     * @param user
     * @param deviceSerialNumber
     */
    public static void verifyDeviceId(
            Context context, User user, ResultReceiver resultReceiver,
            final String deviceSerialNumber, RootUrl rootUrl)
    {
        try
        {
            JSONObject verifyJSONObject = new JSONObject();
            // The body holds only "serial"; a null serial removes the key, so the POST would carry
            // an empty object "{}".
            verifyJSONObject.put("serial", deviceSerialNumber);

            String url = rootUrl.getUrlFromMap("post_profile");
            // add the user id to the end of the url
            url += "/"+ user.getBriratecUserId();

            IntentParams intentParams = new IntentParams.Builder(context, url, resultReceiver)
                    .cls(SbwRestService.class)
                    .payload(verifyJSONObject.toString())
                    .build();

            Intent intent = SbwRestService.buildPostIntent(intentParams);

            context.startService(intent);
        }
        catch (JSONException e)
        {
            Crashlytics.getInstance().core.logException(e);
        }
    }
    /**
     * posts an empty serial to the user profile (same POST as for verifying a device)
     * @param context
     * @param user
     */
    public static void postDeregisterDevice(Context context, User user, ResultReceiver resultReceiver, RootUrl rootUrl) {
        // setup the url to make the server call
        String url = rootUrl.getUrlFromMap("post_profile");
        // add the user id to the end of the url
        url += "/"+ user.getBriratecUserId();
        try
        {
            //build out the user object
            JSONObject userJsonObj = new JSONObject();

            //clear the serial on the server
            userJsonObj.put("serial", "");

            IntentParams intentParams = new IntentParams.Builder(context, url, resultReceiver)
                    .cls(SbwRestService.class)
                    .payload(userJsonObj.toString())
                    .build();

            Intent intent = SbwRestService.buildPostIntent(intentParams);

            context.startService(intent);
        }
        catch (JSONException e) {
            Crashlytics.logException(e);
        }
    }

    public static void getChartActivityData(Context context, User user, ResultReceiver resultReceiver) {
        // The context must implement DependencyInjector (for example an Application that does);
        // any other context throws ClassCastException here, before a request is built.
        DependencyInjector injector = (DependencyInjector)context;
        String url = injector.getRootUrl().getUrlFromMap("get_charts")+ "/" +
                user.getBriratecUserId();
        // GET request with no payload; the URL is the "get_charts" entry plus "/" and the user id.
        IntentParams intentParams = new IntentParams.Builder(context, url, resultReceiver)
                .cls(SbwRestService.class)
                .build();

        Intent intent = SbwRestService.buildGetIntent(intentParams);

        context.startService(intent);
    }

    /**
     * Posts to the "get_charts" URL without a user id and with no payload set on the builder; the
     * activity data travels through a file in internal storage that is named in an intent extra.
     */
    public static void postActivityData(Context context, String activityDataString, ResultReceiver resultReceiver,
                                        String offloadFileName, RootUrl rootUrl) {
        String url = rootUrl.getUrlFromMap("get_charts");

        IntentParams intentParams = new IntentParams.Builder(context, url, resultReceiver)
                .cls(SbwRestService.class)
                .build();

        Intent intent = SbwRestService.buildPostIntent(intentParams);

        // The old file is deleted before the new string is stored, so the content sent is only
        // this call's data whatever storeStringToFile does with an existing file. Both steps
        // finish before startService, so the file already exists when the service is started.
        InternalStorageUtil.deleteFile(context, offloadFileName);
        InternalStorageUtil.storeStringToFile(context, offloadFileName, activityDataString);

        // The extra is added after buildPostIntent, directly onto the finished intent, under the
        // key "filename".
        intent.putExtra("filename", offloadFileName);

        context.startService(intent);
    }

    public static void getSleep(Context context, User user, ResultReceiver resultReceiver)
    {
        // Same cast rule as getChartActivityData; the context must implement DependencyInjector.
        // The URL is the "get_sleep" entry plus "/" and the user id.
        DependencyInjector injector = (DependencyInjector)context;
        String url = injector.getRootUrl().getUrlFromMap("get_sleep")+ "/" +
                user.getBriratecUserId();

        IntentParams intentParams = new IntentParams.Builder(context, url, resultReceiver)
                .cls(SbwRestService.class)
                .build();

        Intent intent = SbwRestService.buildGetIntent(intentParams);

        context.startService(intent);
    }

    public static void getAppLinkAvailability(Context context, User user, ResultReceiver resultReceiver, AppLinkUtil.LinkedApp appName, RootUrl rootUrl) {
        BaseRestService.sendFailureResponse(resultReceiver, "linked apps not supported by SBW");
    }

    public static void getWalgreensAvailability(Context context, ResultReceiver resultReceiver) {
        BaseRestService.sendFailureResponse(resultReceiver, "walgreens link not supported by SBW");
    }

    public static void loadChatMessages(Context context, User user, ResultReceiver resultReceiver, long threadId) {
        BaseRestService.sendFailureResponse(resultReceiver, "loadChatMessages not supported by SBW");
    }

    public static void sendMessageToNewUser(Context context, User user, ResultReceiver resultReceiver, long userId, String message) {
        BaseRestService.sendFailureResponse(resultReceiver, "sendMessageToNewUser not supported by SBW");
    }

    public static void sendMessageToExistingThread(Context context, User user, ResultReceiver resultReceiver, long completedThreadId, String messageText) {
        BaseRestService.sendFailureResponse(resultReceiver, "sendMessageToExistingThread not supported by SBW");
    }

    public static void saveProfilePictureToServer(Context context, User user, ResultReceiver resultReceiver, Bitmap profileBitmapCopy) {
        BaseRestService.sendFailureResponse(resultReceiver, "saveProfilePictureToServer not supported by SBW");
    }

    public static void getGeneralNotificationSettingsRequest(Context context, User user, ResultReceiver resultReceiver, RootUrl rootUrl) {
        BaseRestService.sendFailureResponse(resultReceiver, "getGeneralNotificationSettingsRequest not supported by SBW");
    }

    public static void postGeneralNotificationSettingsRequest(Context context, User user, ResultReceiver resultReceiver, String enabledAppsSettingsString, RootUrl rootUrl) {
        BaseRestService.sendFailureResponse(resultReceiver, "postGeneralNotificationSettingsRequest not supported by SBW");
    }

    public static void getNotificationSettingsRequest(Context context, User user, ResultReceiver resultReceiver, RootUrl rootUrl) {
        BaseRestService.sendFailureResponse(resultReceiver, "getNotificationSettingsRequest not supported by SBW");
    }

    public static void postNotificationSettingsRequest(Context context, User user, ResultReceiver resultReceiver, RootUrl rootUrl) {
        BaseRestService.sendFailureResponse(resultReceiver, "postNotificationSettingsRequest not supported by SBW");
    }

    public static void sendDeviceInfoToServer(Context context, User user, ResultReceiver resultReceiver, JSONObject deviceInfoJSON, RootUrl rootUrl) {
        BaseRestService.sendFailureResponse(resultReceiver, "sendDeviceInfoToServer not supported by SBW");
    }

    /**
     * Builds one status entry per id, each marked "sent", and POSTs them under "messages". An
     * empty array still posts {"messages":[]}; a null array throws NullPointerException in the
     * loop; JSONException goes to the caller. For example, ids {"a","b"} give two entries with the
     * same userID.
     */
    public static void postMessageStatus(Context context, final String userId, String[] messageIds, ResultReceiver resultReceiver, RootUrl rootUrl) throws JSONException {
        final String url = rootUrl.getUrlFromMap("post_message_status");
        JSONObject sbwPostJson = new JSONObject();
        JSONArray messageJSONArray = new JSONArray();
        for (String messageId : messageIds) {
            JSONObject messageJSON = new JSONObject();
            messageJSON.put("messageID", messageId);
            messageJSON.put("userID", userId);
            messageJSON.put("status", "sent");
            // The clock is read once per entry, so entries in one call can carry slightly
            // different timestamps.
            messageJSON.put("datetime", DateUtil.getUTCTimeStringFromMillis(System.currentTimeMillis()));
            messageJSONArray.put(messageJSON);
        }
        sbwPostJson.put("messages", messageJSONArray);

        IntentParams intentParams = new IntentParams.Builder(context, url, resultReceiver)
                .cls(SbwRestService.class)
                .payload(sbwPostJson.toString())
                .build();

        Intent intent = SbwRestService.buildPostIntent(intentParams);

        context.startService(intent);
    }

    /**
     * adds the offload device and app data to the given json object
     *
     * @param context
     */
    private static void addOffloadDataToJsonObject(Context context, JSONObject sbwJSON, String userId, String offloadDeviceId) throws JSONException {
        sbwJSON.put("offloadDeviceId", offloadDeviceId);
        sbwJSON.put("offloadDeviceUserId", userId);
        sbwJSON.put("offloadDeviceType", "mobile");
        try {
            String appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            sbwJSON.put("offloadAppVersion", appVersion);
        }
        catch (PackageManager.NameNotFoundException e){
            Log.e("SBWAPIAccessUtil", "cant get appVersion");
        }
        sbwJSON.put("offloadAppType", "android");
        sbwJSON.put("offloadAppMode", "single");
    }

    /**
     * The first call builds the config from "mobile", the app version, "android" and "single";
     * later calls return the cached instance and ignore their context.
     */
    public static SbwJsonConfig getSBWJSONconfig(Context context) {
        if (sbwJSONconfig == null) {
            String offloadDeviceType = "mobile";
            String version = "unknown";
            try {
                // If the lookup fails, the "unknown" fallback stays; if it succeeds with a null
                // versionName, null replaces the fallback.
                version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            }
            catch (PackageManager.NameNotFoundException e){
                Log.e("SBWAPIAccessUtil", "cant get appVersion");
            }
            String appType = "android";
            String appMode = "single";
            sbwJSONconfig = new SbwJsonConfig(offloadDeviceType, version, appType, appMode);
        }
        return sbwJSONconfig;
    }

    /**
     * Fetches the user's sleep history and stores only today's totals in mPrefs; the caller gets
     * no callback. new Handler() binds to the calling thread's Looper, so this must be called from
     * a thread that has one (such as the main thread) or the Handler constructor throws.
     */
    public static void loadTodaySleepData(final Context context, final User user,
                                          final SharedPreferences mPrefs, RootUrl rootUrl) {
        // get todays sleep minutes
        ResultReceiver todaySleepReceiver = new ExtendedResultReceiver(new Handler(), context) {
            @Override
            public void onReceiveValidResult(int resultCode, Bundle resultData) {
                // Only 200 is parsed; any other code is logged and the stored values stay as they
                // were.
                switch(resultCode) {
                    case 200:
                        try {
                            // Totals start at zero on each response, so the stored values are
                            // replaced, not added to; if no log ends today, 0 and {0,0,0} are
                            // stored.
                            int todaySleepMinutes = 0;
                            int[] todaySleepTypeMinutes = {0,0,0};
                            JSONObject responseJSON =
                                    new JSONObject(SbwRestService.getResponseStringFromBundle(resultData));
                            JSONArray sleepsJSON = responseJSON.getJSONArray("sleep");
                            // Both loops run backwards, but they only sum, so the order does not
                            // change the result.
                            for (int i = sleepsJSON.length()-1; i>=0; i--){
                                JSONObject sleepJSON = sleepsJSON.getJSONObject(i);
                                JSONArray logsJSON = sleepJSON.getJSONArray("logs");
                                for (int j = logsJSON.length()-1; j>=0; j--) {
                                    JSONObject logJSON = logsJSON.getJSONObject(j);
                                    int totalMinutes = logJSON.getInt("totalMinutes");
                                    long startMillis = logJSON.getLong("startTime");
                                    // startTime may arrive in seconds or milliseconds; when
                                    // DateUtil does not judge it to be milliseconds it is scaled,
                                    // so 1500 would become 1,500,000.
                                    if (!DateUtil.isMillisEpoch(startMillis)) {
                                        startMillis = TimeUnit.SECONDS.toMillis(startMillis);
                                    }
                                    // The end is start plus the duration; for example, 480 minutes
                                    // adds 28,800,000 ms. Because only the end date is checked, a
                                    // night that starts yesterday and ends today counts wholly
                                    // toward today, and one that ends tomorrow does not count.
                                    long endMillis = startMillis + TimeUnit.MINUTES.toMillis(totalMinutes);
                                    String endDate = DateUtil.getDateFromMillisAsString(endMillis);
                                    // Plain string equality, so both DateUtil methods must produce
                                    // dates in the same format for any log to match.
                                    if (DateUtil.getCurrentDateAsString().equals(endDate)) {
                                        todaySleepMinutes += totalMinutes;
                                        // typeMinutes needs at least three entries; a shorter
                                        // array throws JSONException, which aborts the whole
                                        // parse, so neither value is written.
                                        JSONArray typeMinutesJSON = logJSON.getJSONArray("typeMinutes");
                                        todaySleepTypeMinutes[0] += typeMinutesJSON.getInt(0);
                                        todaySleepTypeMinutes[1] += typeMinutesJSON.getInt(1);
                                        todaySleepTypeMinutes[2] += typeMinutesJSON.getInt(2);
                                    }
                                }
                            }
                            // Both writes happen only after every log has parsed; any
                            // JSONException above skips both, leaving the earlier values.
                            SharedPreferencesUtil.setSleepMinutes(mPrefs, todaySleepMinutes);
                            SharedPreferencesUtil.setSleepTypeMinutes(mPrefs, todaySleepTypeMinutes);
                        }
                        catch(JSONException e) {
                            Log.e("APIAccessUtil", e.getMessage(), e);
                            Crashlytics.getInstance().core.logException(e);
                        }
                        break;
                    default:
                        Log.e("APIAccessUtil", "couldnt get todays sleep data with resultCode:"+resultCode);
                        break;
                }
            }
        };
        // Takes the URL from the rootUrl argument instead of the DependencyInjector cast used by
        // getSleep, so any Context works here.
        String url = rootUrl.getUrlFromMap("get_sleep")+ "/" +
                user.getBriratecUserId();

        IntentParams todaySleepIntentParams = new IntentParams.Builder(
                context, url, todaySleepReceiver)
                .cls(SbwRestService.class)
                .build();

        Intent todaySleepIntent = SbwRestService.buildGetIntent(todaySleepIntentParams);

        // The response goes to the anonymous receiver above, not to any caller-supplied receiver.
        context.startService(todaySleepIntent);
    }

    /**
     * Unlike the other not-supported methods, nothing is sent to resultReceiver here, so a caller
     * waiting on it gets no result.
     */
    public static void postTileConfiguration(Context context, User user, ResultReceiver resultReceiver, String payload) {
        // not supported for SBW user
    }
}
