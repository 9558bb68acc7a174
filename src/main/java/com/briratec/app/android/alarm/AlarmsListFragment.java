/*
 * Shows stored alarms in a list and drives the user-started sync of alarms to the device. Both the
 * Save button and the adapter's sync button call beginSave. beginSave refuses while the peripheral
 * is updating; otherwise it sets AlarmUtil's device-sync flag, sends SYNC_ALARMS to the activity's
 * background service and shows a busy dialog. handleSyncResult ends the wait and may leave the
 * screen. Pressing back while an alarm is not synced to the device asks whether to save first, and
 * quitAfterSave keeps that choice until the result arrives.
 */
package com.briratec.app.android.alarm;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.briratec.app.android.R;
import com.briratec.app.android.BriratecMainActivity;
import com.briratec.app.android.dialogs.BriratecInfoDialog;
import com.briratec.app.android.dialogs.BriratecProgressDialog;
import com.briratec.app.android.fragments.BackableFragment;
import com.briratec.app.constants.AndroidConstants;
import com.briratec.app.model.User;
import com.briratec.app.model.database.table.AlarmTable;
import com.briratec.sdk.PeripheralManager;

import java.util.ArrayList;
import java.util.List;

public class AlarmsListFragment extends ListFragment implements BackableFragment
{
	public static final String FRAGMENT_TAG = "fragment_ALARMS";

	private AlarmAdapter alarmAdapter;

	private BriratecProgressDialog busyDialog;

	/**
	 * When true, a successful sync navigates back; it is set by the positive button of the
	 * back-press warning.
	 */
	private boolean quitAfterSave;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.alarm_list_layout, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Reset on each activity creation so a recreated fragment does not leave the screen after
		// a later sync.
		quitAfterSave = false;
		((BriratecMainActivity) getActivity()).setFragmentTitle(R.string.VIBRATING_ALARM_SUMMARY_TITLE);
		alarmAdapter = new AlarmAdapter(getActivity(), new ArrayList<Alarm>());

		alarmAdapter.setSyncButtonClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				beginSave();
			}
		});

		// The table is read on the UI thread here, unlike in refreshAlarmAdapter.
		alarmAdapter.addAll(AlarmTable.getAlarmsToShow(getActivity()));
		determineShowSave();
		this.setListAdapter(alarmAdapter);
		setClickables();
		setUpBusyDialog();
		// Reopens the dialog if a sync is still running, as when the fragment is recreated
		// mid-sync.
		if (AlarmUtil.isSyncInProgress())
		{
			busyDialog.show();
		}
	}

	@Override
	public void onListItemClick(final ListView l, View v, int position, long id)
	{
		Bundle bundle = new Bundle();
		// The alarm is passed under the "serializable" key; the add button passes a null bundle
		// instead.
		bundle.putSerializable("serializable", alarmAdapter.getItem(position));
		((BriratecMainActivity) getActivity()).switchToFragment(BriratecMainActivity.FragmentType.ALARM_SET, bundle);
	}

	public void notifyDataSetChanged()
	{
		alarmAdapter.notifyDataSetChanged();
		determineShowSave();
	}

	/**
	 * Uses getView, so it is valid only after onCreateView has returned the layout.
	 */
	private void determineShowSave()
	{
		if (alarmAdapter.getCount() > 0)
		{
			getView().findViewById(R.id.save).setVisibility(View.VISIBLE);
		}
		else
		{
			getView().findViewById(R.id.save).setVisibility(View.GONE);
		}
	}

	/**
	 * Success updates the adapter and leaves the screen if quitAfterSave is set; failure only
	 * refreshes the list. The dialog is dismissed in both cases.
	 */
	public void handleSyncResult(boolean success)
	{
		if (success)
		{
			alarmAdapter.notifySuccessfulSync();
			determineShowSave();
			if (quitAfterSave)
			{
				((BriratecMainActivity) getActivity()).goBack();
			}
		}
		else
		{
			notifyDataSetChanged();
		}
		busyDialog.dismiss();
	}

	private void setClickables()
	{
		getView().findViewById(R.id.add_alarm).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				((BriratecMainActivity) getActivity()).switchToFragment(BriratecMainActivity.FragmentType.ALARM_SET, null);
			}
		});

		getView().findViewById(R.id.save).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				beginSave();
			}
		});
	}

	private void beginSave()
	{
		User user = ((BriratecMainActivity) getActivity()).getCurrentUser();
		// Looks up the current user's peripheral by its id, and shows an info dialog instead of
		// syncing while it is updating.
		if (PeripheralManager.getInstance(getActivity()).isUpdating(PeripheralManager.getInstance(getActivity()).getPeripheral(user.getPebbleId())))
		{
			BriratecInfoDialog dialog = new BriratecInfoDialog(getActivity());
			dialog.setMessage(R.string.ota_block_alarm);
			dialog.show();
		}
		else
		{
			// Set before the message is sent so that isSyncInProgress reopens the dialog if the
			// fragment is recreated.
			AlarmUtil.setDeviceSyncInProgress(true);

			notifyDataSetChanged();
			// ask the background service to write the alarms to the device
			Message message = Message.obtain();
			message.what = AndroidConstants.SYNC_ALARMS;

			((BriratecMainActivity) getActivity()).sendMessageToBackgroundService(message);
			busyDialog.show();
		}
	}

	private void setUpBusyDialog()
	{
		busyDialog = new BriratecProgressDialog(getActivity());
		busyDialog.setMessage(R.string.syncing_alarm);
		// The dialog cannot be cancelled, but the back key navigates away and dismisses it, so the
		// user can leave while the sync continues; other keys return false.
		busyDialog.setCancelable(false);
		busyDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event)
			{
				if ((keyCode == KeyEvent.KEYCODE_BACK) && getActivity() != null)
				{
					((BriratecMainActivity) getActivity()).goBack();
					busyDialog.dismiss();
					return true;
				}
				else
				{
					return false;
				}
			}
		});
	}

	private void refreshAlarmAdapter()
	{
		// Queries off the UI thread and replaces the adapter's contents with the result.
		new AsyncTask<Void, Void, List<Alarm>>()
		{
			@Override
			protected List<Alarm> doInBackground(Void... voids)
			{
				return AlarmTable.getAlarmsToShow(getActivity());
			}

			@Override
			protected void onPostExecute(List<Alarm> alarms)
			{
				alarmAdapter.clear();
				alarmAdapter.addAll(alarms);
				determineShowSave();
			}
		}.execute();
	}

	/**
	 * Stops at the first alarm not synced to the device and shows one dialog. Returns false when
	 * every alarm is synced, so the activity handles back itself. The negative button leaves
	 * without saving; the positive button saves and leaves after a successful sync.
	 */
	@Override
	public boolean onBackPressed(final BriratecMainActivity briratecMainActivity)
	{
		boolean handled = false;
		for (int i = 0; i < alarmAdapter.getCount(); i++)
		{
			Alarm alarm = alarmAdapter.getItem(i);
			if (!alarm.isSyncedToDevice())
			{
				final BriratecInfoDialog dialog = new BriratecInfoDialog(getActivity());
				dialog.setMessage(R.string.unsaved_alarms_warning);
				dialog.setNegativeButton(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						dialog.dismiss();
						briratecMainActivity.goBack();
					}
				});
				dialog.setPositiveButton(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						dialog.dismiss();
						quitAfterSave = true;
						beginSave();
					}
				});
				dialog.show();
				handled = true;
				break;
			}
		}
		return handled;
	}
}
