/*
 * Renders each alarm as a list row showing its time, AM/PM marker, message, seven repeat-day
 * letters, sync status and an on/off switch, and writes the user's edits back through AlarmTable.
 * getView reuses a recycled row's Holder, restyles it from the alarm's deleted, repeat-day and
 * sync flags, and switches off any alarm whose stored epoch has already passed. Toggling the
 * switch or confirming a delete changes the shared Alarm object, and onAlarmChanged then marks it
 * unsynced, saves it in the background and redraws the list. Once a sync has finished, the caller
 * invokes notifySuccessfulSync, which marks every row saved and drops deleted alarms from the
 * list.
 */
package com.briratec.app.android.alarm;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.briratec.app.android.R;
import com.briratec.app.android.dialogs.BriratecInfoDialog;
import com.briratec.app.model.database.table.AlarmTable;
import com.briratec.app.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Alarm adapter that maps the UI of each individual list and
 * matches it to specific database data.
 */
class AlarmAdapter extends ArrayAdapter<Alarm>
{

	/**
	 * Stays null until setSyncButtonClickListener is called, and is attached to a row only while
	 * that alarm is unsynced and no sync is running.
	 */
	private View.OnClickListener syncButtonClickListener;
	/**
	 * Both formatters use the default locale; "h:mm" gives a 12-hour time without a leading zero
	 * on the hour, and "aa" gives only the AM/PM marker, which the row shows in a separate view.
	 */
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm", Locale.getDefault());
	private final SimpleDateFormat ampmFormat = new SimpleDateFormat("aa", Locale.getDefault());

	/**
	 * A single animation instance is shared by every row's sync icon, and its INFINITE repeat
	 * count keeps an icon spinning until clearAnimation is called on it.
	 */
	private final Animation rotation;

	/**
	 * The constructor.
	 *
	 * @param context The Context that we are working with.
	 * @param objects The list of alarms to map to the UI.
	 */
	public AlarmAdapter(Context context, List<Alarm> objects)
	{
		super(context, R.layout.alarm_item, objects);

		rotation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
		rotation.setRepeatCount(Animation.INFINITE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final Context context = getContext();
		final Alarm alarm = getItem(position);
		Holder holder;

		// A null convertView means there is no recycled row to reuse, so the views are inflated
		// and looked up only here. The day initials are also set only here because they don't
		// depend on the alarm. The context must be an Activity for the cast to its layout inflater
		// to succeed.
		if (convertView == null)
		{
			// Inflate the alarm_item layout.
			convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.alarm_item, parent, false);

			holder = new Holder();

			holder.container = convertView.findViewById(R.id.container);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.ampm = (TextView) convertView.findViewById(R.id.ampm);
			holder.toggle = (Switch) convertView.findViewById(R.id.toggle);
			holder.deleteButton = (ImageView) convertView.findViewById(R.id.delete);
			holder.message = (TextView) convertView.findViewById(R.id.message);
			holder.dayOne = (TextView) convertView.findViewById(R.id.day_one);
			holder.dayTwo = (TextView) convertView.findViewById(R.id.day_two);
			holder.dayThree = (TextView) convertView.findViewById(R.id.day_three);
			holder.dayFour = (TextView) convertView.findViewById(R.id.day_four);
			holder.dayFive = (TextView) convertView.findViewById(R.id.day_five);
			holder.daySix = (TextView) convertView.findViewById(R.id.day_six);
			holder.daySeven = (TextView) convertView.findViewById(R.id.day_seven);

			holder.dayOne.setText(DateUtil.getDayOfWeekInitial(Alarm.DayOfWeek.SUNDAY, Locale.getDefault()));
			holder.dayTwo.setText(DateUtil.getDayOfWeekInitial(Alarm.DayOfWeek.MONDAY, Locale.getDefault()));
			holder.dayThree.setText(DateUtil.getDayOfWeekInitial(Alarm.DayOfWeek.TUESDAY, Locale.getDefault()));
			holder.dayFour.setText(DateUtil.getDayOfWeekInitial(Alarm.DayOfWeek.WEDNESDAY, Locale.getDefault()));
			holder.dayFive.setText(DateUtil.getDayOfWeekInitial(Alarm.DayOfWeek.THURSDAY, Locale.getDefault()));
			holder.daySix.setText(DateUtil.getDayOfWeekInitial(Alarm.DayOfWeek.FRIDAY, Locale.getDefault()));
			holder.daySeven.setText(DateUtil.getDayOfWeekInitial(Alarm.DayOfWeek.SATURDAY, Locale.getDefault()));

			holder.syncLayout = convertView.findViewById(R.id.sync);
			holder.syncedImage = (ImageView) convertView.findViewById(R.id.synced_status);
			holder.syncedText = (TextView) convertView.findViewById(R.id.synced_status_text);
			convertView.setTag(holder);
		}
		else
		{
			// A recycled row keeps the colors, listeners and animation of the alarm it last
			// showed, so every branch below sets each property in both cases.
			holder = (Holder) convertView.getTag();
		}

		// if the alarm is deleted we should display things very differently
		if (alarm.isDeleted())
		{
			holder.deleteButton.setImageResource(R.drawable.icon_delete_deleted);
			holder.time.setTextColor(getContext().getResources().getColor(R.color.alarm_deleted));
			holder.ampm.setTextColor(getContext().getResources().getColor(R.color.alarm_deleted));
			holder.message.setTextColor(getContext().getResources().getColor(R.color.alarm_deleted));
		}
		else
		{
			holder.deleteButton.setImageResource(R.drawable.icon_delete);
			holder.time.setTextColor(getContext().getResources().getColor(R.color.black));
			holder.ampm.setTextColor(getContext().getResources().getColor(R.color.black));
			holder.message.setTextColor(getContext().getResources().getColor(R.color.black));
		}

		// Map the alarm to a bunch of UI elements.
		Calendar calendar = Calendar.getInstance();
		// Only the hour and minute are overwritten, and the rest of the date comes from now; this
		// doesn't matter because the formats print only h:mm and aa. For example, hour 14 and
		// minute 5 give "2:05" and "PM" in an English locale.
		calendar.set(Calendar.HOUR_OF_DAY, alarm.getHour());
		calendar.set(Calendar.MINUTE, alarm.getMinute());

		final Date date = new Date(calendar.getTimeInMillis());
		final String timeText = timeFormat.format(date);
		holder.time.setText(timeText);
		final String ampmText = ampmFormat.format(date);
		holder.ampm.setText(ampmText);
		holder.message.setText(alarm.getMessage());

		setTextColorForDay(holder.dayOne, alarm, Alarm.DayOfWeek.SUNDAY);
		setTextColorForDay(holder.dayTwo, alarm, Alarm.DayOfWeek.MONDAY);
		setTextColorForDay(holder.dayThree, alarm, Alarm.DayOfWeek.TUESDAY);
		setTextColorForDay(holder.dayFour, alarm, Alarm.DayOfWeek.WEDNESDAY);
		setTextColorForDay(holder.dayFive, alarm, Alarm.DayOfWeek.THURSDAY);
		setTextColorForDay(holder.daySix, alarm, Alarm.DayOfWeek.FRIDAY);
		setTextColorForDay(holder.daySeven, alarm, Alarm.DayOfWeek.SATURDAY);

		// Set the synced and unsynced text.
		if (alarm.isSyncedToDevice())
		{
			holder.syncedText.setText(R.string.saved);

			if (!alarm.isDeleted())
			{
				holder.syncedText.setTextColor(getContext().getResources().getColor(R.color.alarm_selected_day));
				holder.syncedImage.setImageResource(R.drawable.icon_saved);
			}
			else
			{
				holder.syncedText.setTextColor(getContext().getResources().getColor(R.color.alarm_deleted));
				holder.syncedImage.setImageResource(R.drawable.icon_saved_deleted);
			}

			holder.syncedImage.clearAnimation();
			holder.syncLayout.setOnClickListener(null);
		}
		else
		{
			if (!alarm.isDeleted())
			{
				holder.syncedText.setTextColor(getContext().getResources().getColor(R.color.alarm_orange));
				holder.syncedImage.setImageResource(R.drawable.icon_unsaved);
			}
			else
			{
				holder.syncedText.setTextColor(getContext().getResources().getColor(R.color.alarm_deleted));
				holder.syncedImage.setImageResource(R.drawable.icon_unsaved_deleted);
			}

			// While a sync is running the icon spins and the row's click listener is removed, so
			// the row can't start another sync.
			if (AlarmUtil.isSyncInProgress())
			{
				holder.syncedText.setText(R.string.saving);
				holder.syncedImage.startAnimation(rotation);
				holder.syncLayout.setOnClickListener(null);
			}
			else
			{
				holder.syncedText.setText(R.string.unsaved);
				holder.syncedImage.clearAnimation();
				holder.syncLayout.setOnClickListener(syncButtonClickListener);
			}
		}

		// Turn off an alarm whose scheduled time has already passed.
		if (alarm.getEpoch() > 0)
		{
			// The epoch is stored in seconds and Calendar time is in milliseconds, so it is
			// converted before the comparison; for example, an epoch of 1000 becomes 1,000,000 ms.
			// An epoch of 0 means the alarm isn't scheduled, and the check is skipped.
			final long utcEpoc = TimeUnit.SECONDS.toMillis(alarm.getEpoch());
			// A missed alarm is cleared and switched off while the list is being drawn, so just
			// showing the list can change stored data.
			if (utcEpoc < Calendar.getInstance().getTimeInMillis())
			{
				// Looks like we missed an alarm!
				alarm.setEpoch(0);
				alarm.setOn(false);
				AlarmTable.setEpochAndOnInBackground(getContext(), alarm);
			}
		}

		// Set the toggle and the delete button.
		holder.toggle.setOnCheckedChangeListener(null);
		// The old listener is removed just before setChecked. Without that, calling setChecked on
		// a recycled row would fire the listener of the alarm the row last showed, and that alarm
		// would be marked as changed.
		holder.toggle.setChecked(alarm.isOn());
		holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				alarm.setOn(isChecked);
				onAlarmChanged(alarm);
			}
		});

		holder.deleteButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				final BriratecInfoDialog dialog = new BriratecInfoDialog(getContext());
				// The time text already formatted for this row is reused, so the dialog shows the
				// same time as the row.
				dialog.setMessage(R.string.delete_alarm_confirmation, timeText + " " + ampmText, alarm.getMessage());
				dialog.setNegativeButton(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						dialog.dismiss();
					}
				});
				dialog.setPositiveButton(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						// Deleting only flags the alarm and turns it off. The row stays visible in
						// grey until notifySuccessfulSync removes it after a successful sync.
						alarm.setDeleted(true);
						alarm.setOn(false);
						onAlarmChanged(alarm);
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});

		// Set the background color.
		if (!alarm.isOn())
		{
			// The background follows isOn, which the missed-alarm check above may just have
			// cleared, so that check has to run before this one.
			holder.container.setBackgroundResource(R.color.alarm_off_background);
		}
		else
		{
			holder.container.setBackgroundResource(R.color.white);
		}

		return convertView;
	}

	/**
	 * Sets the sync button's click listener.
	 *
	 * @param onClickListener The click listener.
	 */
	public void setSyncButtonClickListener(View.OnClickListener onClickListener)
	{
		syncButtonClickListener = onClickListener;
	}

	/**
	 * Colors the day's text by whether the alarm repeats on that day.
	 *
	 * @param dayText The TextView of the day.
	 * @param alarm   The alarm.
	 * @param day     The DayOfWeek.
	 */
	private void setTextColorForDay(TextView dayText, Alarm alarm, Alarm.DayOfWeek day)
	{
		int colorResId;

		if (alarm.isDeleted())
		{
			colorResId = R.color.alarm_deleted;
		}
		else
		{
			// repeatingDays is indexed by enum ordinal, with SUNDAY at 0 and SATURDAY at 6, which
			// matches the order in which the day views are filled.
			colorResId = alarm.getRepeatingDays()[day.ordinal()] ? R.color.alarm_selected_day : R.color.alarm_unselected_day;
		}

		dayText.setTextColor(getContext().getResources().getColor(colorResId));
	}

	/**
	 * Called whenever the alarm changes for any reason, usually to
	 * notify the adapter and update the database accordingly.
	 *
	 * @param alarm The alarm that changed.
	 */
	private void onAlarmChanged(Alarm alarm)
	{
		// Clearing both sync flags makes the row show as unsaved and brings back its sync listener
		// on the redraw that notifyDataSetChanged triggers.
		alarm.setUnsynced();
		AlarmTable.updateAlarmInBackground(getContext(), alarm);
		notifyDataSetChanged();
	}

	/**
	 * Notifies the adapter that the data is synced.
	 */
	public void notifySuccessfulSync()
	{
		// Removing an item shifts the later items down, so i is decremented to visit the same
		// position again, and getCount is read again on each pass. For example, with [A, deleted
		// B, C], B is removed at i=1, i falls back to 0, and the next pass at i=1 handles C.
		for (int i = 0; i < getCount(); i++)
		{
			Alarm alarm = getItem(i);
			alarm.setSyncedToDevice(true);

			if (alarm.isDeleted())
			{
				remove(alarm);
				i--;
			}
		}

		notifyDataSetChanged();
	}

	/**
	 * This class holds the views of an item so that getView() doesn't
	 * have to look them up again.
	 */
	private class Holder
	{
		/**
		 * Views looked up once for each inflated row and stored as that row's tag.
		 */
		private View container;
		private TextView time;
		private TextView ampm;
		private Switch toggle;
		private ImageView deleteButton;
		private TextView message;
		private TextView dayOne;
		private TextView dayTwo;
		private TextView dayThree;
		private TextView dayFour;
		private TextView dayFive;
		private TextView daySix;
		private TextView daySeven;
		private View syncLayout;
		private ImageView syncedImage;
		private TextView syncedText;
	}
}
