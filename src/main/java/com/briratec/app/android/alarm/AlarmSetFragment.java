package com.briratec.app.android.alarm;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.briratec.app.android.R;
import com.briratec.app.android.BriratecMainActivity;
import com.briratec.app.android.dialogs.BriratecInfoDialog;
import com.briratec.app.android.dialogs.BriratecProgressDialog;
import com.briratec.app.model.database.table.AlarmTable;
import com.briratec.app.util.DateUtil;

import java.util.Calendar;
import java.util.Locale;

/**
 * A fragment that is used to add and edit alarms.
 */
public class AlarmSetFragment extends Fragment
{
	//The class members.
	private TimePicker timePicker;
	private Alarm alarm;
	/**
	 * Set when no alarm argument was passed, so saving inserts a new row instead of updating one.
	 */
	private boolean isNew = false;
	private final int MAX_MESSAGE_LENGTH = 15;

	public static final String FRAGMENT_TAG = "fragment_ALARM_SET";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.alarm_set_layout, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// if no alarm is passed in because a new alarm is being created then make a new one
		if (alarm == null)
		{
			// Only runs when no alarm has been kept yet, so an alarm already held by the fragment
			// is not replaced by the argument.
			alarm = (Alarm)this.getArguments().getSerializable("serializable");
		}

		if (alarm == null)
		{
			alarm = new Alarm();
			alarm.setMessage(this.getString(R.string.default_alarm_message));
			isNew = true;
		}

		setUpTimePicker();
		setClickables();

		// set the fragment title depending on if we're creating a new alarm or not
		if (isNew)
		{
			((BriratecMainActivity)getActivity()).setFragmentTitle(R.string.VIBRATING_ALARM_ALARMADD);

			// if it's a new alarm set the starting time to the current time
			Calendar now = Calendar.getInstance();
			// Overrides the 0:00 default set by setUpTimePicker. This must run after that call.
			timePicker.setCurrentHour(now.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(now.get(Calendar.MINUTE));
		}
		else
		{
			((BriratecMainActivity)getActivity()).setFragmentTitle(R.string.VIBRATING_ALARM_ALARMEDIT);
		}
	}

	/**
	 * Set up the time picker with the alarm's time.
	 */
	private void setUpTimePicker()
	{
		timePicker = (TimePicker)getView().findViewById(R.id.time_picker);
		timePicker.setCurrentHour(alarm.getHour());
		timePicker.setCurrentMinute(alarm.getMinute());
	}

	/**
	 * Set the input views for the user that let them edit the alarm.
	 */
	private void setClickables()
	{
		// Set the input for the user's alarm message.
		setUpEditText();

		// Set the start up selected views from the days data.
		setSelectedViewsFromDays();

		// Set the save button's click listener.
		View view = getActivity().findViewById(R.id.saveButton);

		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				saveAlarmAndExit();
			}
		});
	}

	/**
	 * Sets the registered views to selected based on the alarm's repeating days data.
	 */
	private void setSelectedViewsFromDays()
	{
		View dayView = getView().findViewById(R.id.first_day);
		setSelectedViewFromDay(dayView, Alarm.DayOfWeek.SUNDAY);
		dayView = getView().findViewById(R.id.second_day);
		setSelectedViewFromDay(dayView, Alarm.DayOfWeek.MONDAY);
		dayView = getView().findViewById(R.id.third_day);
		setSelectedViewFromDay(dayView, Alarm.DayOfWeek.TUESDAY);
		dayView = getView().findViewById(R.id.fourth_day);
		setSelectedViewFromDay(dayView, Alarm.DayOfWeek.WEDNESDAY);
		dayView = getView().findViewById(R.id.fifth_day);
		setSelectedViewFromDay(dayView, Alarm.DayOfWeek.THURSDAY);
		dayView = getView().findViewById(R.id.sixth_day);
		setSelectedViewFromDay(dayView, Alarm.DayOfWeek.FRIDAY);
		dayView = getView().findViewById(R.id.seventh_day);
		setSelectedViewFromDay(dayView, Alarm.DayOfWeek.SATURDAY);
	}

	/**
	 * Sets the view based on if the day is selected or not.
	 *
	 * @param dayView The view to set.
	 * @param day     The day within the view.
	 */
	private void setSelectedViewFromDay(View dayView, final Alarm.DayOfWeek day)
	{
		// Set the initial selected state of the text and the view.
		dayView.setSelected(alarm.getRepeatingDays()[day.ordinal()]);
		TextView dayText = (TextView)dayView.findViewById(R.id.day_letter);
		// Selection is stored only in the view state. The alarm itself changes only when the user
		// saves.
		int textColorId = dayView.isSelected() ? R.color.black : R.color.alarm_days_of_week_not_selected;
		dayText.setTextColor(getResources().getColor(textColorId));
		String symbolText = DateUtil.getDayOfWeekInitial(day, Locale.getDefault());
		dayText.setText(symbolText);

		// Set the on click listener so that it toggles its state.
		dayView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Flips only the view. getSelectedDaysFromViews copies the state into the alarm on
				// save.
				view.setSelected(!view.isSelected());

				TextView dayText = (TextView)view.findViewById(R.id.day_letter);
				int textColorId = view.isSelected() ? R.color.black : R.color.alarm_days_of_week_not_selected;
				dayText.setTextColor(getResources().getColor(textColorId));
			}
		});
	}

	/**
	 * Gets the selected days and uses those objects to set the alarm with.
	 */
	private void getSelectedDaysFromViews()
	{
		// Set each of the days.
		View dayView = getView().findViewById(R.id.first_day);
		getSelectedDayFromView(dayView, Alarm.DayOfWeek.SUNDAY);
		dayView = getView().findViewById(R.id.second_day);
		getSelectedDayFromView(dayView, Alarm.DayOfWeek.MONDAY);
		dayView = getView().findViewById(R.id.third_day);
		getSelectedDayFromView(dayView, Alarm.DayOfWeek.TUESDAY);
		dayView = getView().findViewById(R.id.fourth_day);
		getSelectedDayFromView(dayView, Alarm.DayOfWeek.WEDNESDAY);
		dayView = getView().findViewById(R.id.fifth_day);
		getSelectedDayFromView(dayView, Alarm.DayOfWeek.THURSDAY);
		dayView = getView().findViewById(R.id.sixth_day);
		getSelectedDayFromView(dayView, Alarm.DayOfWeek.FRIDAY);
		dayView = getView().findViewById(R.id.seventh_day);
		getSelectedDayFromView(dayView, Alarm.DayOfWeek.SATURDAY);
	}

	/**
	 * Sets the week day from the view to the day.
	 *
	 * @param dayView The view to set the day for.
	 * @param day     The day of the view.
	 */
	private void getSelectedDayFromView(View dayView, Alarm.DayOfWeek day)
	{
		alarm.setRepeatingDay(day, dayView.isSelected());
	}

	/**
	 * This sets the EditText for the user's custom message for the alarm.
	 */
	private void setUpEditText()
	{
		EditText editText = (EditText)getView().findViewById(R.id.alarm_message);
		editText.setText(alarm.getMessage());
		editText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
			{

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count)
			{

			}

			@Override
			public void afterTextChanged(Editable editable)
			{
				// Limit the amount of text the user can input.
				if (editable.length() > MAX_MESSAGE_LENGTH)
				{
					final BriratecInfoDialog dialog = new BriratecInfoDialog(getActivity());
					dialog.setWarningMode();
					dialog.setMessage(R.string.VIBRATING_ALARM_MESSAGE_TOO_LONG);
					dialog.setCancelable(false);
					dialog.show();

					// Cuts the text back to 15 characters. This edit triggers afterTextChanged
					// again, but the length check stops any further action.
					editable.delete(MAX_MESSAGE_LENGTH, editable.length());
				}
			}
		});
	}

	/**
	 * Returns the message that the user entered into the EditText view.
	 *
	 * @return The message that the user entered into the EditText view.
	 */
	private String getMessage()
	{
		EditText editText = (EditText)getView().findViewById(R.id.alarm_message);
		return editText.getText().toString();
	}

	/**
	 * Saves the alarm and leaves the fragment.
	 */
	private void saveAlarmAndExit()
	{
		final BriratecProgressDialog dialog = new BriratecProgressDialog(getActivity());
		dialog.setMessage(R.string.saving_alarm);
		dialog.show();

		// Put all the user's settings into the alarm.
		alarm.setHour(timePicker.getCurrentHour());
		alarm.setMinute(timePicker.getCurrentMinute());
		getSelectedDaysFromViews();
		alarm.setSyncedToServer(false);
		alarm.setSyncedToDevice(false);
		alarm.setMessage(getMessage());

		new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... params)
			{
				if (isNew)
				{
					// Adds the new alarm to the database.
					AlarmTable.addNewAlarm(getActivity(), alarm);
					// After the first insert, any later save from this fragment updates the row
					// instead of adding a duplicate.
					isNew = false;
				}
				else
				{
					// Update the alarm.
					AlarmTable.updateAlarm(getActivity(), alarm);
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid)
			{
				dialog.dismiss();

				// Exit the fragment.
				((BriratecMainActivity)getActivity()).pressBackButton();
			}
		}.execute();
	}
}
