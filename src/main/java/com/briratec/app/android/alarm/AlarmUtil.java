/*
 * Keeps process-wide alarm sync state and vibration settings, and moves the alarm list between the
 * local AlarmTable and the server. pullAlarmsFromServer fetches the server list through
 * BriratecRestService and, on HTTP 200, replaces every stored alarm in a background task.
 * pushUnsyncedAlarmsToServer reads the table and posts its non-deleted alarms, then records the
 * outcome and cleans the table. The pullingFromServer flag makes a push wait while a pull is
 * running, and alarmTransaction makes sure only the latest push's reply updates the table. Table
 * changes are announced through a local "alarms_changed" broadcast.
 */
package com.briratec.app.android.alarm;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.rest.BaseRestService;
import com.rest.IntentParams;
import com.rest.BriratecRestService;
import com.briratec.app.android.DependencyInjector;
import com.briratec.app.android.receivers.ExtendedResultReceiver;
import com.briratec.app.model.User;
import com.briratec.app.model.database.table.AlarmTable;
import com.briratec.app.util.SharedPreferencesUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmUtil
{
	private static final String TAG = "AlarmUtil";

	/**
	 * Incremented once per push; a push reply is applied only if no later push has started since
	 * that push was sent.
	 */
	private static long alarmTransaction = 0;

	/**
	 * Pull state: 0 means idle, 1 means a pull is in flight, and 2 means a push is waiting for
	 * that pull to finish.
	 */
	private static int pullingFromServer = 0;

	/**
	 * Set by the list fragment before it asks the background service to write alarms to the
	 * device.
	 */
	private static boolean deviceSyncInProgress = false;

	private static int numberOfVibrations = 15;

	private static int numberOfSnoozeCycles = 5;

	private static int vibrationDurationInSeconds = 15;

	public static int getNumberOfVibrations()
	{
		return numberOfVibrations;
	}

	public static void setNumberOfVibrations(int _numberOfVibrations)
	{
		numberOfVibrations = _numberOfVibrations;
	}

	public static int getNumberOfSnoozeCycles()
	{
		return numberOfSnoozeCycles;
	}

	public static void setNumberOfSnoozeCycles(int _numberOfSnoozeCycles)
	{
		numberOfSnoozeCycles = _numberOfSnoozeCycles;
	}

	public static int getVibrationDurationInSeconds()
	{
		return vibrationDurationInSeconds;
	}

	public static void setVibrationDurationInSeconds(int _vibrationDurationInSeconds)
	{
		vibrationDurationInSeconds = _vibrationDurationInSeconds;
	}

	public static boolean isDeviceSyncInProgress()
	{
		return deviceSyncInProgress;
	}

	public static void setDeviceSyncInProgress(boolean value)
	{
		deviceSyncInProgress = value;
	}

	/**
	 * Reads the same flag as isDeviceSyncInProgress; the list fragment uses it to reopen its busy
	 * dialog.
	 */
	public static boolean isSyncInProgress()
	{
		return deviceSyncInProgress;
	}

	/**
	 * A missing section leaves all three settings unchanged, and a missing or non-integer key
	 * keeps the current value because optInt falls back to the default it is given.
	 */
	public static void setAlarmSettingsFromJSON(JSONObject obj) throws JSONException
	{
		if (obj.has("vibrating_alarm_global_settings"))
		{
			JSONObject alarmSetting = obj.getJSONObject("vibrating_alarm_global_settings");
			numberOfVibrations = alarmSetting.optInt("NumberOfVibrationsDuringTrigger", numberOfVibrations);
			numberOfSnoozeCycles = alarmSetting.optInt("NumberOfSnoozeCycles", numberOfSnoozeCycles);
			vibrationDurationInSeconds = alarmSetting.optInt("VibrationDurationInSeconds", vibrationDurationInSeconds);
		}
	}

	/**
	 * The pull is marked in flight before the request starts, so pushes made meanwhile are
	 * deferred. The flag returns to 0 on a non-200 status, on a JSON error, or after the table has
	 * been rewritten.
	 */
	public static void pullAlarmsFromServer(final Context context)
	{
		pullingFromServer = 1;
		ExtendedResultReceiver receiver = new ExtendedResultReceiver(new Handler(), context)
		{
			@Override
			public void onReceiveValidResult(int statusCode, Bundle resultData)
			{
				switch (statusCode)
				{
					case HttpURLConnection.HTTP_OK:
						String result = BaseRestService.getResponseStringFromBundle(resultData);
						try
						{
							JSONObject parser = new JSONObject(result);
							savePulledAlarms(context, parser);
						}
						catch (JSONException e)
						{
							Crashlytics.getInstance().core.logException(e);
							pullingFromServer = 0;
						}
						break;
					default:
						pullingFromServer = 0;
						Log.e(TAG, "failure to pull alarms, http code:" + statusCode);
				}
			}
		};

		// Context is cast to DependencyInjector to get the URL, so callers must pass a context
		// that implements it.
		User user = SharedPreferencesUtil.getUserFromSharedPref(SharedPreferencesUtil.getUserPrefs(context));
		IntentParams params = new IntentParams.Builder(context, ((DependencyInjector) context).getRootUrl().getUrlFromMap("get_alarms"),
				receiver).cls(BriratecRestService.class).build();
		Intent intent = BriratecRestService.buildGetIntent(params);
		intent = BriratecRestService.addUserFields(intent, user.getBriratecUserId(), user.getExpires(), user.getUserAccessToken());
		context.startService(intent);
	}

	/**
	 * Every entry is parsed before the table is touched, so a malformed entry throws to the
	 * receiver's catch and the stored alarms stay as they were. The index is the array position,
	 * so the third entry gets 2. Every entry is marked synced because it came from the server.
	 */
	private static void savePulledAlarms(final Context context, JSONObject parser) throws JSONException
	{
		final List<Alarm> alarms = new ArrayList<Alarm>();
		JSONArray array = parser.getJSONArray("Alarms");
		for (int x = 0; x < array.length(); x++)
		{
			JSONObject item = array.getJSONObject(x);
			Alarm alarm = new Alarm(item);
			alarm.setIndex(x);
			alarm.setSyncedToServer(true);
			alarms.add(alarm);
		}

		// The clear-and-refill runs off the UI thread. pullingFromServer returns to 0 only in
		// onPostExecute, after the rewrite, so a deferred push reads the new table.
		new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... arg0)
			{
				AlarmTable.removeAllAlarms(context);
				for (Alarm alarm : alarms)
				{
					AlarmTable.addNewAlarm(context, alarm);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid)
			{
				pullingFromServer = 0;
			}
		}.execute();
	}

	public static void pushUnsyncedAlarmsToServer(final Context context)
	{
		// Trace: a pull sets 1; a push here sets 2 and retries after 5 s. If the pull has
		// finished, the flag is 0 and the retry pushes. If the pull is still running, the flag
		// goes 2, then 1, and the push defers again. A call made while the flag is 2 does nothing,
		// because the pending retry covers it.
		if (pullingFromServer == 1)
		{
			// we are pullingFromServer
			pullingFromServer = 2;
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if (pullingFromServer == 2)
					{
						pullingFromServer = 1;
					}
					pushUnsyncedAlarmsToServer(context);
				}
			}, 5000);
		}
		else if (pullingFromServer != 2)
		{
			new AsyncTask<Void, Void, List<Alarm>>()
			{
				@Override
				protected List<Alarm> doInBackground(Void... voids)
				{
					// Returns null when nothing needs syncing, so onPostExecute sends no request.
					if (context != null && AlarmTable.needsSyncToServer(context))
					{
						return AlarmTable.getAllAlarms(context);
					}
					return null;
				}

				@Override
				protected void onPostExecute(List<Alarm> allAlarms)
				{
					if (allAlarms != null)
					{
						try
						{
							// Incremented on the UI thread before the helper runs, so the receiver
							// captures this push's number.
							alarmTransaction++;
							pushUnsyncedAlarmsToServerHelper(context, alarmTransaction, allAlarms);
						}
						catch (JSONException e)
						{
							Crashlytics.getInstance().core.logException(e);
						}
					}
				}
			}.execute();
		}
	}


	/**
	 * Deleted alarms are left out of the payload {"AlarmVersion":["1"],"Alarms":[...]}, but the
	 * full list, deleted ones included, goes to onPostPushAlarms and gets the sync result written
	 * to it.
	 */
	private static void pushUnsyncedAlarmsToServerHelper(final Context context, final long thisTransaction, final List<Alarm> alarms)
			throws JSONException
	{
		List<Alarm> alarmsToSend = new ArrayList<Alarm>();
		for (Alarm alarm : alarms)
		{
			if (!alarm.isDeleted())
			{
				alarmsToSend.add(alarm);
			}
		}

		JSONObject parentObject = new JSONObject();
		JSONArray versionArray = new JSONArray();
		versionArray.put("1");
		parentObject.put("AlarmVersion", versionArray);
		JSONArray alarmArray = new JSONArray();
		for (Iterator<Alarm> it = alarmsToSend.iterator(); it.hasNext(); )
		{
			Alarm alarm = it.next();
			alarmArray.put(alarm.toJsonObject());
		}
		parentObject.put("Alarms", alarmArray);

		ExtendedResultReceiver receiver = new ExtendedResultReceiver(new Handler(), context)
		{
			@Override
			public void onReceiveValidResult(int statusCode, Bundle resultData)
			{
				// if another push was done then don't do anything.
				if (thisTransaction == alarmTransaction)
				{
					// Any status other than 200 records the sent alarms as not synced.
					boolean success = false;
					switch (statusCode)
					{
						case HttpURLConnection.HTTP_OK:
							success = true;
							break;
						default:
							Log.e(TAG, "failure to pull alarms, http code:" + statusCode);
					}

					onPostPushAlarms(context, success, alarms);
				}
			}
		};

		// Broadcast when the push starts, so listeners refresh then as well as after the result is
		// stored.
		AlarmUtil.notifyDataSetChanged(context);

		User user = SharedPreferencesUtil.getUserFromSharedPref(SharedPreferencesUtil.getUserPrefs(context));
		IntentParams params = new IntentParams.Builder(context, ((DependencyInjector) context).getRootUrl().getUrlFromMap("post_alarms"),
				receiver).payload(parentObject.toString()).cls(BriratecRestService.class).build();
		Intent intent = BriratecRestService.buildPostIntent(params);
		intent = BriratecRestService.addUserFields(intent, user.getBriratecUserId(), user.getExpires(), user.getUserAccessToken());
		context.startService(intent);
	}

	/**
	 * Writes the same success flag to every alarm in the list, cleans the table, and broadcasts
	 * only after the background work is done.
	 */
	private static void onPostPushAlarms(final Context context, final boolean success, final List<Alarm> alarmsSent)
	{
		new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... voids)
			{
				for (Alarm alarm : alarmsSent)
				{
					alarm.setSyncedToServer(success);
					AlarmTable.setAlarmSyncedToServer(context, alarm);
				}
				AlarmTable.clean(context);
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid)
			{
				AlarmUtil.notifyDataSetChanged(context);
			}
		}.execute();
	}

	private static void notifyDataSetChanged(Context context)
	{
		// Receivers must register for this exact action string to hear table changes.
		Intent intent = new Intent("alarms_changed");
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
}
