/*
 * Stores alarms in the Alarm table and offers static helpers that open the shared database through
 * DatabaseHelper. Reads turn rows into Alarm objects via createFromRow, and writes take a
 * ContentValues map built from an alarm. Each write runs in its own transaction, which commits
 * only if no exception escapes. Rows carry deleted, synced-to-server and synced-to-device flags:
 * getAlarmsToShow hides deleted rows once the device has them, and clean removes rows once all
 * three flags are set. The *InBackground methods queue the same writes on an AsyncTask and return
 * at once.
 */
package com.briratec.app.model.database.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.briratec.app.android.alarm.Alarm;
import com.briratec.app.model.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class AlarmTable extends DatabaseTable<Alarm> {
    /**
     * Lazily created singleton; every static helper reaches the table name and row mapping through
     * it.
     */
    private static AlarmTable instance;

    /**
     * Reads fields, which class initialization fills before getInstance can first run this
     * constructor.
     */
    private AlarmTable() {
        super("Alarm", fields);
    }

    public static AlarmTable getInstance() {
        if (instance == null) {
            instance = new AlarmTable();
        }

        return instance;
    }

    /**
     * Reads by column position, not by name: position 0 is the id and the next ten follow the
     * order of the fields array. Adding, removing or reordering a column means changing both
     * places. Every query here passes a null projection, which returns all columns in table order.
     */
    @Override
    public Alarm createFromRow(Cursor cursor) {
        Alarm alarm = new Alarm();

        int index = 0;
        alarm.setId(getLong(cursor, index++));
        alarm.setHour(getInt(cursor, index++));
        alarm.setMinute(getInt(cursor, index++));
        alarm.setOn(getBoolean(cursor, index++));
        alarm.setRepeatingDays(getBooleanArray(cursor, index++));
        alarm.setMessage(getString(cursor, index++));
        alarm.setSyncedToServer(getBoolean(cursor, index++));
        alarm.setSyncedToDevice(getBoolean(cursor, index++));
        alarm.setDeleted(getBoolean(cursor, index++));
        alarm.setIndex(getInt(cursor, index++));
        alarm.setEpoch(getLong(cursor, index++));

        return alarm;
    }

    @Override
    public long insertIntoTable(SQLiteDatabase db, Alarm alarm) {
        // SQLiteDatabase.insert returns the new row id, or -1 on failure instead of throwing.
        return db.insert(getTableName(), null, getContentValues(alarm));
    }

    /**
     * Leaves out the id, so inserts get a fresh row id and updates never change it; the boolean
     * flags are stored as the integers 1 and 0.
     */
    private static ContentValues getContentValues(Alarm alarm) {

        ContentValues contentValues = new ContentValues();

        contentValues.put(HOUR, alarm.getHour());
        contentValues.put(MINUTE, alarm.getMinute());
        contentValues.put(ON, alarm.isOn());
        contentValues.put(REPEATING_DAYS, convertBooleanArray(alarm.getRepeatingDays()));
        contentValues.put(MESSAGE, alarm.getMessage());
        contentValues.put(SYNCED_TO_SERVER, alarm.isSyncedToServer());
        contentValues.put(SYNCED_TO_DEVICE, alarm.isSyncedToDevice());
        contentValues.put(DELETED, alarm.isDeleted());
        contentValues.put(INDEX, alarm.getIndex());
        contentValues.put(EPOCH, alarm.getEpoch());

        return contentValues;
    }

    /**
     * Returns every row, including those flagged deleted, in the order the query yields them; an
     * empty table gives an empty list.
     */
    public static List<Alarm> getAllAlarms(Context context) {

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();

        Cursor cursor = db.query(AlarmTable.getInstance().getTableName(), null, null, null, null, null, null);

        List<Alarm> alarms = new ArrayList<>();

        Alarm alarm;
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);

            alarm = AlarmTable.getInstance().createFromRow(cursor);
            alarms.add(alarm);
        }

        cursor.close();

        return alarms;
    }

    public static List<Alarm> getAlarmsToShow(Context context) {

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();

        // Selects rows not flagged deleted, plus deleted rows the device has not yet received. For
        // example, deleted=1 with synced_to_device=0 is still returned, while deleted=1 with
        // synced_to_device=1 is not.
        String whereClause = AlarmTable.DELETED + "=?" + " OR " + AlarmTable.SYNCED_TO_DEVICE + "=?";
        String[] whereArgs = new String[]{getFalseString(), getFalseString()};

        Cursor cursor = db.query(AlarmTable.getInstance().getTableName(), null, whereClause, whereArgs, null, null, null);

        List<Alarm> alarms = new ArrayList<>();

        Alarm alarm;
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);

            alarm = AlarmTable.getInstance().createFromRow(cursor);
            alarms.add(alarm);
        }

        cursor.close();

        return alarms;
    }

    public static void addNewAlarm(Context context, Alarm alarm) {

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();

        try {
            db.beginTransaction();

            // Writes the new row id back into the caller's alarm so that later updates and deletes
            // can find the row by _id; a failed insert leaves -1 there.
            long id = AlarmTable.getInstance().insertIntoTable(db, alarm);
            alarm.setId(id);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Overwrites every column except the id in the row whose _id matches alarm.getId(); if no row
     * matches, nothing changes and no error is raised.
     */
    public static void updateAlarm(Context context, Alarm alarm) {

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();

        try {
            db.beginTransaction();

            ContentValues contentValues = getContentValues(alarm);
            String whereClause = "_id=?";
            String[] whereArgs = new String[]{String.valueOf(alarm.getId())};
            db.update(AlarmTable.getInstance().getTableName(),
                    contentValues,
                    whereClause,
                    whereArgs);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Writes only the synced_to_server column from the alarm's current flag; other columns keep
     * their stored values even if the alarm object has changed.
     */
    public static void setAlarmSyncedToServer(Context context, Alarm alarm) {

        ContentValues contentValues = new ContentValues();

        contentValues.put(SYNCED_TO_SERVER, alarm.isSyncedToServer());

        updateAlarmWithContentValues(context, alarm, contentValues);
    }

    public static void setAlarmSyncedToDevice(Context context, Alarm alarm) {

        ContentValues contentValues = new ContentValues();

        contentValues.put(SYNCED_TO_DEVICE, alarm.isSyncedToDevice());

        updateAlarmWithContentValues(context, alarm, contentValues);
    }

    /**
     * Updates only the turned_on and epoch columns, from the alarm's current values.
     */
    public static void setAlarmAndEpoch(Context context, Alarm alarm) {
        ContentValues contentValues = new ContentValues();

        contentValues.put(ON, alarm.isOn());
        contentValues.put(EPOCH, alarm.getEpoch());

        updateAlarmWithContentValues(context, alarm, contentValues);
    }

    /**
     * Shared update path for the partial setters; the alarm's id picks the row and only the keys
     * in contentValues are written.
     */
    private static void updateAlarmWithContentValues(Context context, Alarm alarm, ContentValues contentValues) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();

        try {
            db.beginTransaction();

            String whereClause = "_id=?";
            String[] whereArgs = new String[]{String.valueOf(alarm.getId())};
            db.update(AlarmTable.getInstance().getTableName(),
                    contentValues,
                    whereClause,
                    whereArgs);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes the row outright, unlike the deleted flag that getAlarmsToShow and clean check; only
     * deleteAlarmInBackground calls it.
     */
    private static void deleteAlarm(Context context, Alarm alarm) {

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();

        try {
            db.beginTransaction();

            String whereClause = "_id=?";
            String[] whereArgs = new String[]{String.valueOf(alarm.getId())};
            db.delete(AlarmTable.getInstance().getTableName(), whereClause, whereArgs);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static void clean(Context context) {

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();

        try {
            db.beginTransaction();

            // Deletes only rows flagged deleted that both the device and the server have received;
            // each flag is compared with 1, the value stored for true.
            String whereClause = DELETED + "=? AND " + SYNCED_TO_DEVICE + "=? AND " + SYNCED_TO_SERVER + "=?";

            String trueString = String.valueOf(1);
            String[] whereArgs = new String[]{trueString, trueString, trueString};

            db.delete(AlarmTable.getInstance().getTableName(), whereClause, whereArgs);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * True when at least one row has synced_to_server stored as 0; only the row count is read, not
     * any column value.
     */
    public static boolean needsSyncToServer(Context context) {

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();

        final String whereClause = AlarmTable.SYNCED_TO_SERVER + "=?";
        final String[] whereArgs = new String[]{String.valueOf(0)};

        Cursor cursor = db.query(AlarmTable.getInstance().getTableName(), null, whereClause, whereArgs, null, null, null);

        boolean needsSync = cursor.getCount() > 0;

        cursor.close();

        return needsSync;
    }

    /**
     * Deletes every row whatever its flags, because a null where clause matches all rows.
     */
    public static void removeAllAlarms(Context context) {

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();

        try {
            db.beginTransaction();

            db.delete(AlarmTable.getInstance().getTableName(), null, null);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Same test as needsSyncToServer, applied to synced_to_device.
     */
    public static boolean needsSyncToDevice(Context context) {

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();

        final String whereClause = AlarmTable.SYNCED_TO_DEVICE + "=?";
        final String[] whereArgs = new String[]{String.valueOf(0)};

        Cursor cursor = db.query(AlarmTable.getInstance().getTableName(), null, whereClause, whereArgs, null, null, null);

        boolean needsSync = cursor.getCount() > 0;

        cursor.close();

        return needsSync;
    }

    /**
     * Queues updateAlarm on an AsyncTask and returns at once, with no result or error callback.
     * The alarm object is captured by reference, so fields changed before the task runs are the
     * ones written.
     */
    public static void updateAlarmInBackground(final Context context, final Alarm alarm) {

        AsyncTask<Void, Void, Void> updateAlarmTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                updateAlarm(context, alarm);
                return null;
            }
        };

        updateAlarmTask.execute();
    }

    public static void deleteAlarmInBackground(final Context context, final Alarm alarm) {

        AsyncTask<Void, Void, Void> deleteAlarmTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                deleteAlarm(context, alarm);
                return null;
            }
        };

        deleteAlarmTask.execute();
    }

    public static void setEpochAndOnInBackground(final Context context, final Alarm alarm) {

        AsyncTask<Void, Void, Void> setEpochAndOnTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                setAlarmAndEpoch(context, alarm);
                return null;
            }
        };

        setEpochAndOnTask.execute();
    }

    /**
     * Like the other background wrappers, it gives the caller no way to learn when clean has
     * finished.
     */
    public static void cleanInBackground(final Context context) {

        AsyncTask<Void, Void, Void> cleanTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                clean(context);
                return null;
            }
        };

        cleanTask.execute();
    }

    public static void removeAllAlarmsInBackground(final Context context) {

        AsyncTask<Void, Void, Void> removeAllTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                removeAllAlarms(context);
                return null;
            }
        };

        removeAllTask.execute();
    }

    private static final String ON = "turned_on";
    private static final String HOUR = "hour";
    private static final String MINUTE = "minute";
    private static final String REPEATING_DAYS = "repeating_days";
    private static final String MESSAGE = "message";
    private static final String SYNCED_TO_SERVER = "synced_to_server";
    private static final String SYNCED_TO_DEVICE = "synced_to_device";
    private static final String DELETED = "deleted";
    private static final String INDEX = "_index";
    private static final String EPOCH = "epoch";

    /**
     * Column definitions handed to the base table; their order must match the reads in
     * createFromRow. The defaults apply only when an insert leaves a column out, and
     * getContentValues always supplies every column.
     */
    private static final String[] fields = {
            makeField(HOUR, "INTEGER") + " DEFAULT 0",
            makeField(MINUTE, "INTEGER") + " DEFAULT 0",
            makeField(ON, "INTEGER") + " DEFAULT 0",
            makeField(REPEATING_DAYS, "TEXT"),
            makeField(MESSAGE, "TEXT"),
            makeField(SYNCED_TO_SERVER, "INTEGER") + " DEFAULT 0",
            makeField(SYNCED_TO_DEVICE, "INTEGER") + " DEFAULT 0",
            makeField(DELETED, "INTEGER") + " DEFAULT 0",
            makeField(INDEX, "INTEGER"),
            makeField(EPOCH, "INTEGER") + " DEFAULT 0"
    };
}
