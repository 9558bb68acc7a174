/*
 * Keeps today's latest journal value per type, passes it to the listeners registered for that
 * type, and sends journal edits and chart queries to the REST service. Callers use fetchTodayData,
 * which answers at once from the value stored per type in the user's SharedPreferences. When
 * needUpdatedData is set, it also requests today's range from the server, and the response
 * rewrites the stored entries and notifies the listeners again. A 200 edit of an entry dated today
 * sets the flag and fetches again. Requests start as service intents that carry the user's
 * credentials, and results come back through ResultReceivers.
 */
package com.briratec.app.android.features.journal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.rest.BaseRestService;
import com.rest.IntentParams;
import com.rest.BriratecRestService;
import com.briratec.app.android.DependencyInjector;
import com.briratec.app.android.receivers.ExtendedResultReceiver;
import com.briratec.app.model.User;
import com.briratec.app.rootUrl.RootUrl;
import com.briratec.app.util.DateUtil;
import com.briratec.app.util.SharedPreferencesUtil;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JournalManager {
    /**
     * Sent to listeners when a type has no entry for today, or when the stored entry is from
     * another day.
     */
    public static final int NO_DATA = -1;

    /**
     * Starts true so the first fetch goes to the server. It is cleared when a request is sent, and
     * set again on a failed response or by notifyDataSetChanged.
     */
    private boolean needUpdatedData = true;

    /**
     * A Set means a listener added twice is called once per result; sendResult calls only the
     * listeners whose type matches.
     */
    private final Set<TodayJournalListener> listeners = new HashSet<TodayJournalListener>();

    public void addListener(TodayJournalListener listener) {
        listeners.add(listener);
    }

    public void removeListener(TodayJournalListener listener) {
        listeners.remove(listener);
    }

    /**
     * Throws JSONException while building the body, before any request is started.
     */
    public void editLog(final Context context, final User user, final LogEntry logEntry, final ResultReceiver resultReceiver)
            throws JSONException {
        // The context must implement DependencyInjector so the URL can be looked up.
        String url = ((DependencyInjector) context).getRootUrl().getUrlFromMap("post_journal_edit");
        final long epochSeconds = logEntry.getEpochSeconds();

        JSONObject jsonBody = new JSONObject();
        // The body looks like {"type": type value, "timestamp": 1500000000, "value": 7}, with the
        // timestamp in seconds.
        jsonBody.put("type", logEntry.getType().getValue());
        jsonBody.put("timestamp", epochSeconds);
        jsonBody.put("value", logEntry.getValue());

        // Wraps the caller's receiver: on 200 for an entry dated today it first triggers a
        // refresh, and then it forwards every valid result unchanged.
        final ResultReceiver overrideReceiver = new ExtendedResultReceiver(new Handler(), context) {
            @Override
            public void onReceiveValidResult(int resultCode, Bundle resultData) {
                if (resultCode == 200) {
                    if (isToday(epochSeconds)) {
                        notifyDataSetChanged(context, user);
                    }
                }
                resultReceiver.send(resultCode, resultData);
            }
        };

        IntentParams intentParams = new IntentParams.Builder(context, url, overrideReceiver)
                .payload(jsonBody.toString()).cls(BriratecRestService.class)
                .requestBodyContentType(BaseRestService.ContentType.STRING).build();

        Intent intent = BriratecRestService.buildPostIntent(intentParams);
        BriratecRestService.addUserFields(intent, user.getBriratecUserId(), user.getExpires(), user.getUserAccessToken());
        startService(context, intent);
    }

    void notifyDataSetChanged(Context context, User user) {
        // Setting the flag forces fetchTodayData to go to the server. Passing a null type skips
        // the stored values, so listeners only hear the server's answer.
        needUpdatedData = true;

        fetchTodayData(context, user, null);  // We don't need to fetch from shared pref.  Go right to the source.
        // Note: calling this method triggers listeners, but if web request fails, the data is likely not updated.
        // so the listener will NOT have updated values in that case.
    }

    public void fetchTodayData(Context context, User user, JournalType journalType) {
        // A null type skips the stored values and goes straight to the server check.
        if (journalType != null) {
            SharedPreferences preferences = SharedPreferencesUtil.getUserPrefs(context);
            String storedValueString = preferences.getString(journalType.getValue(), null);
            if (storedValueString != null) {
                try {
                    LogEntry logEntry = new LogEntry(storedValueString, journalType);
                    // An entry from an earlier day is deleted, and its listeners get NO_DATA.
                    if (isToday(logEntry.getEpochSeconds())) {
                        sendResult(journalType, logEntry.getValue());
                    } else {
                        preferences.edit().remove(journalType.getValue()).apply();
                        sendResult(journalType, NO_DATA);
                    }
                } catch (JSONException e) {
                    Log.e(getClass().getName(), "unable to parse journal for type: " + journalType, e);
                    Crashlytics.getInstance().core.logException(e);
                    // A stored value that cannot be parsed is deleted, and no result is sent for
                    // that type on this call.
                    preferences.edit().remove(journalType.getValue()).apply();
                }
            } else {
                sendResult(journalType, NO_DATA);
            }
        }

        // If a request is already in flight, the flag is false, so overlapping calls do not send
        // another request.
        if (needUpdatedData) {
            retrieveTodayJournalData(context, user);
        }
    }

    public void fetchChartJournalData(Context context, User user, ResultReceiver journalReceiver, RootUrl rootUrl) {
        String url = rootUrl.getUrlFromMap("get_journal");

        // The chart window ends at the end of today and starts 90 days earlier: 90 * 86400 =
        // 7,776,000 seconds before the end.
        final long chartEndEpochMS = DateUtil.getEndOfDay().getTime();
        long msToConvert = chartEndEpochMS;
        long chartEndEpochSec = TimeUnit.MILLISECONDS.toSeconds(msToConvert);

        long chartStartEpochSec = chartEndEpochSec - (90 * 86400);

        makeGetRequest(context, user, url, JournalType.values(), chartStartEpochSec, chartEndEpochSec, journalReceiver);
    }

    private void retrieveTodayJournalData(final Context context, final User user) {
        // Cleared before the request is sent, so calls made while it is in flight do not repeat
        // it.
        needUpdatedData = false;
        String url = ((DependencyInjector) context).getRootUrl().getUrlFromMap("get_journal");

        // Today's window runs from midnight to the end of the day, in seconds, and is used for
        // every journal type.
        long msToConvert = DateUtil.getMidnight().getTime();
        final long sleepStartTime = TimeUnit.MILLISECONDS.toSeconds(msToConvert);

        msToConvert = DateUtil.getEndOfDay().getTime();
        final long sleepEndTime = TimeUnit.MILLISECONDS.toSeconds(msToConvert);

        ResultReceiver resultReceiver = new ExtendedResultReceiver(new Handler(), context) {
            @Override
            public void onReceiveValidResult(int resultCode, Bundle resultData) {
                String responseString = BriratecRestService.getResponseStringFromBundle(resultData);
                switch (resultCode) {
                    case 200:
                        try {
                            JSONObject jsonResponse = new JSONObject(responseString);
                            JSONArray todaysJournalJsonArray = jsonResponse.getJSONArray("journals");
                            // Each element is one journal type's result, and each is stored and
                            // sent on its own.
                            for (int index = 0; index < todaysJournalJsonArray.length(); index++) {
                                JSONObject journal = todaysJournalJsonArray.getJSONObject(index);
                                parseTodayValuesForJournal(context, journal);
                            }
                        } catch (JSONException e) {
                            // A parse error partway through leaves the types handled before it
                            // updated, and the flag stays false.
                            Log.e(getClass().getName(), "unable to parse request response: " + responseString, e);
                            Crashlytics.getInstance().core.logException(e);
                        }
                        break;
                    default:
                        // TODO handle error
                        Log.e(getClass().getName(), "failed to retrieve todayJournalData with result " + resultCode);
                        // A failed response sets the flag again, so the next fetchTodayData
                        // retries the server.
                        needUpdatedData = true;
                }
            }
        };

        makeGetRequest(context, user, url, JournalType.values(), sleepStartTime, sleepEndTime, resultReceiver);
    }

    private void makeGetRequest(Context context, User user, String url, JournalType[] journalTypes, long sleepStartTime, long sleepEndTime, ResultReceiver resultReceiver) {
        // The array must not be empty. Types [a, b] with range S to E give
        // url?type=a&type=b&startDate=S&endDate=E.
        String modifiedFormatUrl = url + "?type=" + journalTypes[0].getValue();
        for (int i = 1; i < journalTypes.length; i++) {
            modifiedFormatUrl = modifiedFormatUrl + "&type=" + journalTypes[i].getValue();
        }
        String queryParams = modifiedFormatUrl + "&startDate=" + sleepStartTime + "&endDate=" + sleepEndTime;

        IntentParams intentParams = new IntentParams.Builder(context, queryParams, resultReceiver)
                .cls(BriratecRestService.class).build();

        Intent intent = BriratecRestService.buildGetIntent(intentParams);
        BriratecRestService.addUserFields(intent, user.getBriratecUserId(), user.getExpires(), user.getUserAccessToken());
        startService(context, intent);
    }

    /**
     * Package-private, and all requests go through it.
     */
    void startService(Context context, Intent intent) {
        context.startService(intent);
    }

    private void parseTodayValuesForJournal(Context context, JSONObject journal) throws JSONException {
        String journalType = journal.getString("type");
        JSONArray journalsForToday = journal.getJSONArray("journal");
        JSONArray entries;

        // Zero journals give empty entries and lead to NO_DATA; more than one for a single day is
        // treated as a parse error.
        if (journalsForToday.length() == 0) {
            entries = new JSONArray();
        } else if (journalsForToday.length() == 1) {
            entries = journalsForToday.getJSONObject(0).getJSONArray("entries");
        } else {
            throw new JSONException("invalid journal length for today: " + journalsForToday.length());
        }

        // Sleep keeps the entry with the greatest timestamp. Other types keep the entry with the
        // greatest value, so values 3, 7 and 5 store the entry with 7.
        if (journalType.equals(JournalType.SLEEP.getValue())) {
            parseValue(context, entries, JournalType.SLEEP, "timestamp");
        } else {
            parseValue(context, entries, JournalType.getTypeFromValue(journalType), "value");
        }
    }

    private void parseValue(Context context, JSONArray entries, JournalType journalType, String keyString) throws JSONException {
        JSONObject latestEntry = null;

        for (int index = 0; index < entries.length(); index++) {
            JSONObject lastSelectedEntry = entries.getJSONObject(index);
            // The strict comparison keeps the first entry when two entries tie.
            if (latestEntry == null || latestEntry.getLong(keyString) < lastSelectedEntry.getLong(keyString)) {
                latestEntry = lastSelectedEntry;
            }
        }

        if (latestEntry != null) {
            SharedPreferences preferences = SharedPreferencesUtil.getUserPrefs(context);
            // The stored string is the entry's JSON, which fetchTodayData later parses through
            // LogEntry(String, JournalType).
            preferences.edit().putString(journalType.getValue(), latestEntry.toString()).apply();
            sendResult(journalType, latestEntry.getInt("value"));
        } else {
            SharedPreferences preferences = SharedPreferencesUtil.getUserPrefs(context);
            preferences.edit().remove(journalType.getValue()).apply();
            sendResult(journalType, NO_DATA);
        }
    }

    private void sendResult(JournalType journalType, int value) {
        for (TodayJournalListener listener : listeners) {
            if (listener.getType() == journalType) {
                listener.onNewValueAvailable(value);
            }
        }
    }

    boolean isToday(long epochSeconds) {
        long epochMS = TimeUnit.SECONDS.toMillis(epochSeconds);

        long midnight = DateUtil.getMidnight().getTime();
        long endOfDay = DateUtil.getEndOfDay().getTime();

        // Both bounds are strict, so a timestamp exactly at midnight or exactly at the end of the
        // day does not count as today.
        return midnight < epochMS && epochMS < endOfDay;

    }
}
