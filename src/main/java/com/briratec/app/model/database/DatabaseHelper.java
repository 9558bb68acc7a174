/*
 * Opens the app's single SQLite database through one shared SQLiteOpenHelper and builds its four
 * tables from the create statements the table singletons supply. A new file runs onCreate. An
 * existing file with a lower stored version runs onUpgrade, which applies each version step in
 * turn from the stored version up to VERSION. Each time a writable connection opens, onOpen turns
 * on foreign key enforcement.
 */
package com.briratec.app.model.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.briratec.app.model.database.table.AlarmTable;
import com.briratec.app.model.database.table.AlertMessageTable;
import com.briratec.app.model.database.table.GeneralNotificationSettingsTable;
import com.briratec.app.model.database.table.ReceiptTable;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * The first getInstance call creates this with that call's context, and later calls ignore
     * their context argument.
     */
    private static DatabaseHelper instance;

    /**
     * Schema version kept in the database file; raising it makes the next open run onUpgrade with
     * the stored and new numbers.
     */
    private static final int VERSION = 11;
    private static final String NAME = "BriratecDatabase";

    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }

        return instance;
    }

    private DatabaseHelper(Context context, int version) {
        super(context, NAME, null, version);
    }

    private DatabaseHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    /**
     * Runs when the database file is first created, and also from onUpgrade right after
     * dropDatabase; it creates the four tables in this order, each from its singleton's statement.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        AlarmTable alarmTable = AlarmTable.getInstance();

        db.execSQL(alarmTable.getCreateTableStatement());

        ReceiptTable receiptTable = ReceiptTable.getInstance();
        db.execSQL(receiptTable.getCreateTableStatement());

        AlertMessageTable alertMessageTable = AlertMessageTable.getInstance();
        db.execSQL(alertMessageTable.getCreateTableStatement());

        GeneralNotificationSettingsTable generalNotificationSettingsTable = GeneralNotificationSettingsTable.getInstance();
        db.execSQL(generalNotificationSettingsTable.getCreateTableStatement());
    }

    /**
     * The steps add up: each block runs when the stored version is at or below its source and the
     * target is at or above its result. A jump from 6 to 11 runs the blocks for 7, 8, 9, 10 and 11
     * in order, and a jump from 5 also runs the block for 6. Each DROP then CREATE empties that
     * table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        //Don't go backwards
        if (newVersion > oldVersion) {

            //Any upgrades from lower than 5 just delete and recreate
            if (oldVersion < 5) {
                // Databases older than 5 lose all their data: the four current tables are dropped
                // and rebuilt, and the return skips every stepwise block below.
                dropDatabase(db);
                onCreate(db);
                return;
            }

            //Upgrading to 6 recreates the Alarm table
            if (oldVersion <= 5 && newVersion >= 6) {
                db.execSQL("DROP TABLE IF EXISTS " + AlarmTable.getInstance().getTableName());
                db.execSQL(AlarmTable.getInstance().getCreateTableStatement());
            }

            //Upgrading to 7 creates the new tables
            if (oldVersion <= 6 && newVersion >= 7) {
                db.execSQL("DROP TABLE IF EXISTS " + ReceiptTable.getInstance().getTableName());
                db.execSQL(ReceiptTable.getInstance().getCreateTableStatement());
                db.execSQL("DROP TABLE IF EXISTS " + AlertMessageTable.getInstance().getTableName());
                db.execSQL(AlertMessageTable.getInstance().getCreateTableStatement());
            }

            //Upgrading to 8 recreates the AlertMessage table
            if (oldVersion <= 7 && newVersion >= 8) {
                db.execSQL("DROP TABLE IF EXISTS " + AlertMessageTable.getInstance().getTableName());
                db.execSQL(AlertMessageTable.getInstance().getCreateTableStatement());
            }

            //Upgrading to 9 creates GeneralNotificationSettings Table
            if (oldVersion <= 8 && newVersion >= 9) {
                db.execSQL("DROP TABLE IF EXISTS " + GeneralNotificationSettingsTable.getInstance().getTableName());
                db.execSQL(GeneralNotificationSettingsTable.getInstance().getCreateTableStatement());
            }

            //Upgrading to 10 removes LogFilename table
            if (oldVersion <= 9 && newVersion >= 10) {
                // These table names have no table class in this code, so they are written out as
                // literals.
                db.execSQL("DROP TABLE IF EXISTS LogFilename");
            }

            //Upgrading to 11 removes SleepSession/SleepGrain tables
            if (oldVersion <= 10 && newVersion >= 11) {
                db.execSQL("DROP TABLE IF EXISTS SleepGrain");
                db.execSQL("DROP TABLE IF EXISTS SleepSession");
            }
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    /**
     * Drops exactly the four tables onCreate builds; IF EXISTS lets it run on a file where some of
     * them are missing.
     */
    private void dropDatabase(SQLiteDatabase db) {

        AlarmTable alarmTable = AlarmTable.getInstance();
        db.execSQL("DROP TABLE IF EXISTS " + alarmTable.getTableName());

        ReceiptTable receiptTable = ReceiptTable.getInstance();
        db.execSQL("DROP TABLE IF EXISTS " + receiptTable.getTableName());

        AlertMessageTable alertMessageTable = AlertMessageTable.getInstance();
        db.execSQL("DROP TABLE IF EXISTS " + alertMessageTable.getTableName());

        GeneralNotificationSettingsTable generalNotificationSettingsTable = GeneralNotificationSettingsTable.getInstance();
        db.execSQL("DROP TABLE IF EXISTS " + generalNotificationSettingsTable.getTableName());
    }
}
