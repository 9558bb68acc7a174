/*
 * Lists one journal's entries for a single day and lets the user change an entry's value. The JSON
 * in the JOURNAL_ENTRIES argument supplies the journal type, the day and the entries, and these
 * fill a list adapter. Tapping a row opens a dialog with a NumberPicker bounded by the type's
 * range. Confirming sends the new value through JournalManager.editLog while a progress dialog
 * shows. Only a 200 result updates the row in place; any other code shows an error dialog.
 */
package com.briratec.app.android.features.journal;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.rest.BriratecRestService;
import com.briratec.app.android.DependencyInjector;
import com.briratec.app.android.R;
import com.briratec.app.android.BriratecMainActivity;
import com.briratec.app.android.dialogs.BriratecInfoDialog;
import com.briratec.app.android.dialogs.BriratecInputAdditionalDialog;
import com.briratec.app.android.dialogs.BriratecProgressDialog;
import com.briratec.app.android.receivers.ExtendedResultReceiver;
import com.briratec.app.model.User;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JournalEditFragment extends ListFragment {
    /**
     * Holds the rows in reverse order of the argument's JSON array; it is created in
     * onActivityCreated.
     */
    private JournalAdapter journalAdapter;

    public static final String JOURNAL_ENTRIES = "journal_entries";

    /**
     * Both formatters take day and month names from the device locale, and each is used on the
     * main thread only.
     */
    private final SimpleDateFormat dateWithoutTimeFormatter = new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.getDefault());
    private final SimpleDateFormat dateWithTimeFormatter = new SimpleDateFormat("MMMM d, yyyy @ h:mm aa", Locale.getDefault());
    public static final String FRAGMENT_TAG = "fragment_JOURNAL_EDIT";

    /**
     * Kept so that a tap is ignored while a dialog is showing; each accepted tap replaces it with
     * a new dialog.
     */
    private BriratecInputAdditionalDialog editDialog;

    /**
     * Read from the argument's "type" field. The title, the dialog and the picker bounds all
     * depend on it, so rows can only be edited after initFromChart has set it.
     */
    private JournalType journalType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.journal_edit_layout, container, false);
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back tap can arrive after the fragment is detached, so a null activity is
                // skipped; the host must be a BriratecMainActivity.
                if(getActivity() != null) {
                    ((BriratecMainActivity) getActivity()).goBack();
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        journalAdapter = new JournalAdapter(getActivity());
        // Runs after onCreateView, so getView() can fill the date label, and the adapter is filled
        // before it is attached to the list.
        initFromChart();
        getListView().setAdapter(journalAdapter);
    }

    private void initFromChart() {
        String journalEntriesJson = getArguments().getString(JOURNAL_ENTRIES);
        // Without the argument the list stays empty and the title is left unchanged.
        if(journalEntriesJson != null) {
            try {
                JSONObject jsonObject = new JSONObject(journalEntriesJson);
                // Expected shape: {"type": type value, "date": epoch ms, "entries": [{"timestamp":
                // epoch ms, "value": int}, ...]}.
                String journalTypeString = jsonObject.getString("type");
                journalType = JournalType.getTypeFromValue(journalTypeString);

                long epochMs = jsonObject.getLong("date");
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                calendar.setTimeInMillis(epochMs);

                final String dateString = dateWithoutTimeFormatter.format(calendar.getTime());
                if (getView() != null) {
                    ((TextView) getView().findViewById(R.id.current_date)).setText(dateString);
                }

                JSONArray entriesJsonArray = jsonObject.getJSONArray("entries");
                parseEntries(entriesJsonArray);
                setFragmentTitle(getJournalTypeStringId());

            } catch (JSONException e) {
                // A missing key stops parsing at that point: entries added before the failure stay
                // in the list, and the title is not set.
                Crashlytics.getInstance().core.logException(e);
                Log.e(FRAGMENT_TAG, journalEntriesJson, e);
            }
        }
    }

    /**
     * Package-private; the host activity must be a BriratecMainActivity.
     */
    void setFragmentTitle(int stringId) {
        ((BriratecMainActivity) getActivity()).setFragmentTitle(stringId);
    }

    private void parseEntries(JSONArray entries) throws JSONException {
        // Walks from the last element to the first, so entries [a, b, c] appear as rows c, b, a.
        for (int index = entries.length() - 1; index >= 0; index--) {
            JSONObject entry = entries.getJSONObject(index);

            long epochMilliseconds = entry.getLong("timestamp");
            // Entries arrive in milliseconds and LogEntry holds seconds; toSeconds truncates, so
            // 1500000000999 ms becomes 1500000000 s.
            long seconds = TimeUnit.MILLISECONDS.toSeconds(epochMilliseconds);

            journalAdapter.add(new LogEntry(seconds, entry.getInt("value"), journalType));
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onListItemClick(ListView l, View v, int position, long id) {
        // A tap while the edit dialog is showing does nothing, so only one dialog is open at a
        // time.
        if (editDialog == null || !editDialog.isShowing()) {
            startEditDialog();

            final LogEntry entry = journalAdapter.getItem(position);
            editDialog.setUntranslateableMessage(longToString(dateWithTimeFormatter, entry.getEpochSeconds()));

            final NumberPicker numberPicker = new NumberPicker(getActivity());
            // Bounds are set before setValue so that the entry's value is applied within the
            // type's range.
            numberPicker.setMinValue(journalType.getMinValue());
            numberPicker.setMaxValue(journalType.getMaxValue());
            // Without wrapping, scrolling stops at the minimum and maximum instead of cycling
            // around.
            numberPicker.setWrapSelectorWheel(false);
            numberPicker.setValue(entry.getValue());

            editDialog.setAdditionalContent(numberPicker);

            // The listener captures this row's entry and this picker. The dialog closes as soon as
            // the request is handed off, and the progress dialog takes over.
            editDialog.setPositiveButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editEntry(entry, numberPicker.getValue());
                    editDialog.dismiss();
                }
            });
            editDialog.show();
        }
    }

    private void startEditDialog() {
        editDialog = new BriratecInputAdditionalDialog(getActivity());
        editDialog.setTitle(getJournalTypeStringId());
    }

    /**
     * Maps the journal type to its title string; any type other than these three gives 0.
     */
    private int getJournalTypeStringId() {
        switch (journalType) {
            case SLEEP:
                return R.string.sleep_log;
            case ANXIETY:
                return R.string.anxiety_log;
            case PAIN:
                return R.string.pain_log;
            default:
                //TODO should log some error here
                return 0;
        }
    }

    private void editEntry(final LogEntry entry, final int newValue) {
        // Created before the request starts and shown after the request has been handed to the
        // service; the receiver dismisses it.
        final BriratecProgressDialog progressDialog = new BriratecProgressDialog(getActivity());

        // The host activity must implement DependencyInjector.
        final JournalManager journalManager = ((DependencyInjector) getActivity()).getJournalManager();

        // The Handler is created on the calling thread, so the callback runs on the UI thread and
        // can touch views and the adapter.
        ResultReceiver editJournalReceiver = new ExtendedResultReceiver(new Handler(), getActivity()) {
            @Override
            public void onReceiveValidResult(int resultCode, Bundle resultData) {
                progressDialog.dismiss();
                switch (resultCode) {
                    case 200:
                        // The row changes only after the server returns 200, so it keeps its old
                        // value on any failure.
                        entry.setValue(newValue);
                        journalAdapter.notifyDataSetChanged();
                        // Today's summary is refreshed only when the edited entry falls within
                        // today.
                        if (journalManager.isToday(entry.getEpochSeconds())) {
                            journalManager.notifyDataSetChanged(getActivity(), ((BriratecMainActivity) getActivity()).getCurrentUser());
                        }
                        break;
                    default:
                        // The message joins the code and the response body, for example "500, "
                        // followed by the body text.
                        BriratecInfoDialog.showErrorDialog(getActivity(), R.string.error, resultCode + ", " +
                                BriratecRestService.getResponseStringFromBundle(resultData), false);
                }
            }
        };

        try {
            User currentUser = ((BriratecMainActivity) getActivity()).getCurrentUser();
            // A separate LogEntry carries the new value, so the displayed entry stays unchanged
            // until the result arrives.
            LogEntry updatedEntry = new LogEntry(entry.getEpochSeconds(), newValue, journalType);
            journalManager.editLog(getActivity(), currentUser, updatedEntry, editJournalReceiver);
        } catch (JSONException e) {
            Crashlytics.getInstance().core.logException(e);
            Log.e(FRAGMENT_TAG, e.getLocalizedMessage(), e);
        }

        progressDialog.show();
    }

    /**
     * Converts seconds back to milliseconds for the Calendar, so 1500000000 s becomes
     * 1500000000000 ms, and then formats the result with the given formatter.
     */
    private String longToString(SimpleDateFormat timeFormat, long epochSeconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(TimeUnit.SECONDS.toMillis(epochSeconds));
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        return timeFormat.format(calendar.getTime());
    }

    /**
     * Each row shows the entry's value and its time of day, for example "7" and "9:30 PM".
     */
    private class JournalAdapter extends ArrayAdapter<LogEntry> {
        final SimpleDateFormat itemTimeFormat = new SimpleDateFormat("h:mm aa", Locale.getDefault());

        public JournalAdapter(Context context) {
            super(context, R.layout.log_edit_item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row view when one is given and inflates a new one only when it
            // is null.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.log_edit_item, parent, false);
            }

            LogEntry entry = getItem(position);
            ((TextView) convertView.findViewById(R.id.value)).setText(String.valueOf(entry.getValue()));
            String timeString = longToString(itemTimeFormat, entry.getEpochSeconds());
            ((TextView) convertView.findViewById(R.id.time)).setText(timeString);
            return convertView;
        }
    }
}
