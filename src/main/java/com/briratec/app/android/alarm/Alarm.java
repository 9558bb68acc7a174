package com.briratec.app.android.alarm;

import com.briratec.app.model.database.table.row.Row;

import java.io.Serializable;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Alarm extends Row implements Serializable
{

	// The class members.
	private int hour;
	private int minute;
	private boolean on;
	/**
	 * Indexed by DayOfWeek.ordinal(), so index 0 is Sunday and index 6 is Saturday. This is not
	 * the Calendar constant, which starts at 1.
	 */
	private boolean[] repeatingDays;
	private String message;
	private boolean syncedToServer;
	private boolean syncedToDevice;
	private boolean deleted;
	private int index;
	/**
	 * Seconds since the Unix epoch, not milliseconds; AlarmAdapter multiplies by 1000 before
	 * comparing with the clock. Zero means not scheduled.
	 */
	private long epoch; // the epoch of the alarm when it's next scheduled. (0 means the alarm is not scheduled)

	/**
	 * The default constructor.
	 */
	public Alarm()
	{
		super();
		hour = 0;
		minute = 0;
		on = true;
		// One slot per DayOfWeek value, all false, so a new alarm does not repeat.
		repeatingDays = new boolean[DayOfWeek.values().length];
		message = null;
		syncedToServer = false;
		syncedToDevice = false;
		deleted = false;
		index = 0;
		epoch = 0;
	}

	/**
	 * Creates a new Alarm based on a JSONObject received from the server.
	 *
	 * @param jsonObject The JSONObject to create the Alarm from.
	 */
	public Alarm(JSONObject jsonObject) throws JSONException
	{
		super();

		hour = jsonObject.getInt("alarmHour");
		minute = jsonObject.getInt("alarmMinute");
		on = jsonObject.getBoolean("isAlarmActive");
		repeatingDays = new boolean[DayOfWeek.values().length];

		// Look at all the repeatDaysOfWeek to figure out which days should repeat.
		JSONArray repeatingDaysArray = jsonObject.getJSONArray("repeatDaysOfWeek");
		for (int i = 0; i < repeatingDaysArray.length(); i++)
		{
			int index = repeatingDaysArray.getInt(i);
			// Each server value is used directly as an ordinal. A value outside 0 to 6 throws
			// ArrayIndexOutOfBoundsException and the alarm is not built.
			repeatingDays[index] = true;
		}

		message = jsonObject.getString("alarmMessage");

		// An alarm built from the server copy already matches the server, but it still has to be
		// written to the device.
		syncedToServer = true;
		syncedToDevice = false;
		// The only optional key. Every other missing key throws JSONException.
		deleted = jsonObject.optBoolean("isDeleted", false);
		index = 0;
		epoch = jsonObject.getLong("nextAlarmEpoch");
	}

	// Getters and setters.
	public void setHour(int hour)
	{
		this.hour = hour;
	}

	public int getHour()
	{
		return hour;
	}

	public void setMinute(int minute)
	{
		this.minute = minute;
	}

	public int getMinute()
	{
		return minute;
	}

	public void setOn(boolean on)
	{
		this.on = on;
	}

	public boolean isOn()
	{
		return on;
	}

	public void setRepeatingDays(boolean[] repeatingDays)
	{
		// Keeps the caller's array rather than a copy. It must still have one entry per DayOfWeek
		// or the per-day accessors throw.
		this.repeatingDays = repeatingDays;
	}

	public boolean[] getRepeatingDays()
	{
		return repeatingDays;
	}

	public void setRepeatingDay(DayOfWeek day, boolean repeating)
	{
		repeatingDays[day.ordinal()] = repeating;
	}

	public boolean isRepeatingDay(DayOfWeek day)
	{
		return repeatingDays[day.ordinal()];
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public boolean isSyncedToServer()
	{
		return syncedToServer;
	}

	public void setSyncedToServer(boolean syncedToServer)
	{
		this.syncedToServer = syncedToServer;
	}

	public boolean isSyncedToDevice()
	{
		return syncedToDevice;
	}

	public void setSyncedToDevice(boolean syncedToDevice)
	{
		this.syncedToDevice = syncedToDevice;
	}

	public boolean isDeleted()
	{
		return deleted;
	}

	public void setDeleted(boolean deleted)
	{
		this.deleted = deleted;
	}

	public int getIndex()
	{
		return index;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}

	public long getEpoch()
	{
		return epoch;
	}

	public void setEpoch(long epoch)
	{
		this.epoch = epoch;
	}

	/**
	 * Useful function to call when editing an alarm, because it will need
	 * to be updated on the server and device.
	 */
	public void setUnsynced()
	{
		// Both flags are cleared together, because an edit has to reach the server and the device
		// again.
		syncedToDevice = false;
		syncedToServer = false;
	}

	@Override
	public String toString()
	{
		return "Alarm set to: " + hour + " hours and " + minute + " minutes";
	}

	public JSONObject toJsonObject() throws JSONException
	{
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("alarmHour", hour);
		jsonObject.put("alarmMinute", minute);
		jsonObject.put("isAlarmActive", on);
		JSONArray tempArray = new JSONArray();

		// Writes ordinals of the repeating days, the same form the JSON constructor reads. Monday
		// and Friday become [1,5].
		for (int i = 0; i < repeatingDays.length; i++)
		{
			if (repeatingDays[i])
			{
				tempArray.put(i);
			}
		}

		jsonObject.put("repeatDaysOfWeek", tempArray);
		jsonObject.put("alarmMessage", message);
		jsonObject.put("isDeleted", deleted);
		jsonObject.put("nextAlarmEpoch", epoch);
		return jsonObject;
	}



	/**
	 * The days of the week, each paired with its Calendar day constant.
	 */
	public enum DayOfWeek
	{
		SUNDAY(Calendar.SUNDAY),
		MONDAY(Calendar.MONDAY),
		TUESDAY(Calendar.TUESDAY),
		WEDNESDAY(Calendar.WEDNESDAY),
		THURSDAY(Calendar.THURSDAY),
		FRIDAY(Calendar.FRIDAY),
		/**
		 * Declaration order fixes the ordinals used as indices into repeatingDays and on the wire.
		 * Reordering these changes stored and sent data.
		 */
		SATURDAY(Calendar.SATURDAY);

		int calendarDay;

		/**
		 * The constructor.
		 *
		 * @param calendarDay The day from the Calendar class.
		 */
		DayOfWeek(int calendarDay)
		{
			this.calendarDay = calendarDay;
		}

		public int getCalendarDay()
		{
			return calendarDay;
		}
	}
}
