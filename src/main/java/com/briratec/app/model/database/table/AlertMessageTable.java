/*
 * Caches alert messages in the AlertMessage table, keyed by a unique message_id string. Messages
 * are added one at a time through addNewAlertMessage, where a duplicate id is logged and dropped
 * instead of thrown. getUnexpiredMessagesAndRemoveExpired is the public read path: it loads every
 * row, splits the rows with AlertMessageUtil.isExpired, deletes the expired ones by id and returns
 * the rest. Each write uses its own transaction on the shared DatabaseHelper connection.
 */
package com.briratec.app.model.database.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.briratec.app.android.alertmessages.AlertMessage;
import com.briratec.app.android.alertmessages.AlertMessageUtil;
import com.briratec.app.model.database.DatabaseHelper;

import java.util.ArrayList;

public class AlertMessageTable extends DatabaseTable<AlertMessage> {
    /**
     * Lazily created singleton; the static helpers reach the table name and row mapping through
     * it.
     */
    private static AlertMessageTable instance;

    private AlertMessageTable() {
        super("AlertMessage", fields);
    }

    public static AlertMessageTable getInstance() {
        if (instance == null) {
            instance = new AlertMessageTable();
        }

        return instance;
    }

    /**
     * Reads by position: after the id at position 0, the order of these reads must match the
     * fields array.
     */
    @Override
    public AlertMessage createFromRow(Cursor cursor) {
        AlertMessage alertMessage = new AlertMessage();

        int index = 1; //Skip the _id column
        alertMessage.setMessageId(getString(cursor, index++));
        alertMessage.setType(getInt(cursor, index++));
        alertMessage.setTitle(getString(cursor, index++));
        alertMessage.setText(getString(cursor, index++));
        alertMessage.setUrl(getString(cursor, index++));
        alertMessage.setUrlText(getString(cursor, index++));
        alertMessage.setGraphicUrl(getString(cursor, index++));
        alertMessage.setExpiration(getLong(cursor, index++));

        return alertMessage;
    }

    @Override
    public long insertIntoTable(SQLiteDatabase db, AlertMessage alertMessage) {
        // insertOrThrow raises an exception on failure, so the UNIQUE message_id turns a duplicate
        // into a SQLiteConstraintException, which addNewAlertMessage catches.
        return db.insertOrThrow(getTableName(), null, getContentValues(alertMessage));
    }

    private static ContentValues getContentValues(AlertMessage alertMessage) {
        ContentValues cv = new ContentValues();
        cv.put(MESSAGE_ID, alertMessage.getMessageId());
        cv.put(MESSAGE_TYPE, alertMessage.getType());
        cv.put(MESSAGE_TITLE, alertMessage.getTitle());
        cv.put(MESSAGE_TEXT, alertMessage.getText());
        cv.put(URL, alertMessage.getUrl());
        cv.put(URL_TEXT, alertMessage.getUrlText());
        cv.put(GRAPHIC_URL, alertMessage.getGraphicUrl());
        cv.put(EXPIRATION, alertMessage.getExpiration());

        return cv;
    }

    /**
     * Loads every row, expired or not, in query order; only getUnexpiredMessagesAndRemoveExpired
     * calls it.
     */
    private static ArrayList<AlertMessage> getAllAlertMessages(Context context) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = db.query(getInstance().getTableName(), null, null, null, null, null, null);
        ArrayList<AlertMessage> messages = new ArrayList<>();
        AlertMessage message;

        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);

            message = getInstance().createFromRow(cursor);
            messages.add(message);
        }

        cursor.close();

        return messages;
    }

    public static void addNewAlertMessage(Context context, AlertMessage alertMessage) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();

        try {
            db.beginTransaction();

            getInstance().insertIntoTable(db, alertMessage);

            db.setTransactionSuccessful();
        } catch (SQLiteConstraintException e) {
            Log.e(getInstance().getTableName(), String.format("Message ID %s already exists in AlertTable", alertMessage.getMessageId()));
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes the row with this message id; an unknown id deletes nothing.
     */
    public static void removeAlertMessage(Context context, String messageId) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();

        try {
            db.beginTransaction();
            String whereClause = MESSAGE_ID + "=?";
            String[] whereArgs = new String[]{messageId};
            db.delete(getInstance().getTableName(), whereClause, whereArgs);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * messageIds must not be null. An empty array returns without opening the database.
     */
    public static void removeAlertMessages(Context context, String[] messageIds) {
        if (messageIds.length > 0) {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();

            String[] questionMarks = new String[messageIds.length];
            for (int i = 0; i < messageIds.length; i++)
                questionMarks[i] = "?";

            // Builds one placeholder per id so the ids are bound as arguments: three ids give " in
            // (?, ?, ?)", and the where clause becomes message_id in (?, ?, ?).
            String placeHolders = String.format(" in (%s)", TextUtils.join(", ", questionMarks));

            try {
                db.beginTransaction();
                String whereClause = MESSAGE_ID + placeHolders;
                db.delete(getInstance().getTableName(), whereClause, messageIds);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Reading and deleting run as separate steps, not as one transaction. Order is kept: if rows
     * A, B and C load and only B is expired, B's id is deleted and [A, C] is returned. With
     * nothing expired, removeAlertMessages gets an empty array and does nothing.
     */
    public static ArrayList<AlertMessage> getUnexpiredMessagesAndRemoveExpired(Context context) {
        ArrayList<AlertMessage> allMessages = getAllAlertMessages(context);
        ArrayList<String> expiredMessageIds = new ArrayList<>();
        ArrayList<AlertMessage> unexpiredMessages = new ArrayList<>();

        for (int i = 0; i < allMessages.size(); i++) {
            if (AlertMessageUtil.isExpired(allMessages.get(i)))
                expiredMessageIds.add(allMessages.get(i).getMessageId());
            else
                unexpiredMessages.add(allMessages.get(i));
        }

        removeAlertMessages(context, expiredMessageIds.toArray(new String[expiredMessageIds.size()]));

        return unexpiredMessages;
    }

    private static final String MESSAGE_ID = "message_id";
    private static final String MESSAGE_TYPE = "message_type";
    private static final String MESSAGE_TITLE = "title";
    private static final String MESSAGE_TEXT = "text";
    private static final String URL = "url";
    private static final String URL_TEXT = "url_text";
    private static final String GRAPHIC_URL = "graphic_url";
    private static final String EXPIRATION = "expiration";

    /**
     * Column order must match createFromRow. UNIQUE on message_id makes a duplicate fail on
     * insert. message_type defaults to 2 only when an insert leaves it out, which getContentValues
     * never does.
     */
    private static final String[] fields = {
            makeField(MESSAGE_ID, "TEXT") + " UNIQUE",
            makeField(MESSAGE_TYPE, "INTEGER") + " DEFAULT 2",
            makeField(MESSAGE_TITLE, "TEXT"),
            makeField(MESSAGE_TEXT, "TEXT"),
            makeField(URL, "TEXT"),
            makeField(URL_TEXT, "TEXT"),
            makeField(GRAPHIC_URL, "TEXT"),
            makeField(EXPIRATION, "INTEGER")
    };
}
