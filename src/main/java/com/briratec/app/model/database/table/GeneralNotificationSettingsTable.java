/*
 * Stores per-app notification settings keyed by a unique package id, together with an app name, an
 * integer toggle state and a locally-installed flag held as 1 or 0. A lazily created single
 * instance supplies the table name and the row mapping. Static methods open the database through
 * DatabaseHelper and run each insert, update or delete inside a transaction that commits only when
 * setTransactionSuccessful is reached before endTransaction. Reads return lists filtered by
 * installed or enabled state, or one row looked up by package id. addOrUpdate reads by package id
 * first, then either inserts or marks the existing row as installed.
 */
package com.briratec.app.model.database.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.briratec.app.android.notifications.GeneralNotificationSettings;
import com.briratec.app.model.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GeneralNotificationSettingsTable extends DatabaseTable<GeneralNotificationSettings>
{
	private static GeneralNotificationSettingsTable instance;
	/**
	 * These are the stored flag values. convertIntToBoolean treats only exactly 1 as true, so any
	 * other stored integer reads as false.
	 */
	private static final int FALSE = 0;
	private static final int TRUE = 1;

	private static final String PACKAGE_ID = "package_id";
	private static final String APP_NAME = "app_name";
	private static final String TOGGLE_STATE = "toggle_state";
	private static final String LOCALLY_INSTALLED = "locally_installed";

	/**
	 * UNIQUE on package_id means a second insert with the same package id fails instead of adding
	 * a row, and SQLiteDatabase.insert reports that by returning -1.
	 */
	private static final String[] fields = { makeField( PACKAGE_ID, TEXT ) + " UNIQUE", makeField( APP_NAME, TEXT ), makeField( TOGGLE_STATE, INTEGER ), makeField( LOCALLY_INSTALLED, INTEGER ) };

	private GeneralNotificationSettingsTable()
	{
		super( "GeneralNotificationSettings", fields );
	}

	public static GeneralNotificationSettingsTable getInstance()
	{
		// Note that there are no other instances
		if( instance == null )
		{
			instance = new GeneralNotificationSettingsTable();
		}
		return instance;
	}

	@Override
	public GeneralNotificationSettings createFromRow( Cursor cursor )
	{
		GeneralNotificationSettings retVal = new GeneralNotificationSettings();
		// Column 0 is _id, which these settings do not keep, so reading starts at 1. The order
		// must match the fields array and holds only for queries with a null projection.
		int column = 1;
		retVal.setPackageId( this.getString( cursor, column++ ) );
		retVal.setAppName( this.getString( cursor, column++ ) );
		retVal.setToggleState( this.getInt( cursor, column++ ) );
		// Goes through convertIntToBoolean, so only a stored 1 means installed.
		retVal.setLocallyInstalled( convertIntToBoolean( this.getInt( cursor, column++ ) ) );

		return retVal;
	}

	@Override
	public long insertIntoTable( SQLiteDatabase db, GeneralNotificationSettings settings )
	{
		// Returns the new row id, or -1 when the insert fails, for example on a duplicate package
		// id.
		long retVal = db.insert( getTableName(), null, getContentValues( settings ) );
		return retVal;
	}

	public static void clearAll( Context context )
	{
		// A null where clause matches every row, so the delete empties the table in one
		// transaction.
		SQLiteDatabase db = DatabaseHelper.getInstance( context ).getWritableDatabase();

		try
		{
			db.beginTransaction();

			// Clear out all entries
			db.delete( getInstance().getTableName(), null, null );
			db.setTransactionSuccessful();
		}

		finally
		{
			db.endTransaction();
		}
	}

	private static void addGeneralNotificationSettings( Context context, GeneralNotificationSettings settings )
	{
		SQLiteDatabase db = DatabaseHelper.getInstance( context ).getWritableDatabase();

		try
		{
			db.beginTransaction();
			// When adding, we just directly insert them
			GeneralNotificationSettingsTable.getInstance().insertIntoTable( db, settings );
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}

	/**
	 * If a row already exists for the package, only its locally_installed flag is set to true. Its
	 * stored app name and toggle state are kept, so other values in the given settings are
	 * ignored. The lookup and the write run in separate transactions.
	 */
	public static void addOrUpdateGeneralNotificationSettings( Context context, GeneralNotificationSettings settings )
	{
		GeneralNotificationSettings prevSettings = getSettingsFromPackageId( context, settings.getPackageId() );

		if( prevSettings == null )
		{
			addGeneralNotificationSettings( context, settings );
		}
		else
		{
			setLocallyInstalled( context, settings.getPackageId(), true );
		}
	}

	public static void addGeneralNotificationSettingsList( Context context, List<GeneralNotificationSettings> settings )
	{
		SQLiteDatabase db = DatabaseHelper.getInstance( context ).getWritableDatabase();

		try
		{
			// All inserts share one transaction and commit together. A duplicate package id makes
			// that single insert return -1 without throwing, and the other rows still commit.
			db.beginTransaction();
			for( GeneralNotificationSettings singleSettings : settings )
			{
				// When adding, we just directly insert them
				GeneralNotificationSettingsTable.getInstance().insertIntoTable( db, singleSettings );
			}
			db.setTransactionSuccessful();
		}

		finally
		{
			db.endTransaction();
		}
	}

	public static ArrayList<GeneralNotificationSettings> getSortedGeneralNotificationSettings( Context context )
	{
		SQLiteDatabase db = DatabaseHelper.getInstance( context ).getReadableDatabase();
		ArrayList<GeneralNotificationSettings> retVal = new ArrayList<GeneralNotificationSettings>();

		String where = LOCALLY_INSTALLED + "=?";
		String[] whereArgs = { Integer.toString( TRUE ) };
		// Sorting uses SQLite's default BINARY collation, so uppercase names sort before lowercase
		// ones.
		String orderBy = APP_NAME;

		Cursor c = db.query( getInstance().getTableName(), null, where, whereArgs, null, null, orderBy );
		// Each cursor position is read in turn; an empty result gives an empty list.
		for( int count = 0; count < c.getCount(); ++count )
		{
			c.moveToPosition( count );
			retVal.add( getInstance().createFromRow( c ) );
		}
		c.close();
		return retVal;
	}

	public static ArrayList<GeneralNotificationSettings> getEnabledGeneralNotificationSettings( Context context )
	{
		SQLiteDatabase db = DatabaseHelper.getInstance( context ).getReadableDatabase();
		ArrayList<GeneralNotificationSettings> retVal = new ArrayList<GeneralNotificationSettings>();

		// Only rows whose toggle_state is exactly 1 count as enabled, whether or not they are
		// locally installed.
		String where = TOGGLE_STATE + "=?";
		String[] whereArgs = { Integer.toString( TRUE ) };

		Cursor c = db.query( getInstance().getTableName(), null, where, whereArgs, null, null, null );
		for( int count = 0; count < c.getCount(); ++count )
		{
			c.moveToPosition( count );
			retVal.add( getInstance().createFromRow( c ) );
		}
		c.close();
		return retVal;
	}

	public static void updateGeneralNotificationSettingsCollection( Context context, Collection<GeneralNotificationSettings> settingsList )
	{
		SQLiteDatabase db = DatabaseHelper.getInstance( context ).getWritableDatabase();

		try
		{
			db.beginTransaction();
			for( GeneralNotificationSettings settings : settingsList )
			{
				// Each object updates the row matching its package id. A package id with no row
				// updates nothing and adds no row. All updates commit together.
				String where = PACKAGE_ID + "=?";
				String[] whereArgs = { settings.getPackageId() };
				db.update( getInstance().getTableName(), getContentValues( settings ), where, whereArgs );
			}
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}

	public static void updateGeneralNotificationSettings( Context context, GeneralNotificationSettings settings )
	{
		SQLiteDatabase db = DatabaseHelper.getInstance( context ).getWritableDatabase();

		try
		{
			db.beginTransaction();
			String where = PACKAGE_ID + "=?";
			String[] whereArgs = { settings.getPackageId() };

			// Overwrites all four columns from the given object, including locally_installed.
			db.update( getInstance().getTableName(), getContentValues( settings ), where, whereArgs );
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}

	public static GeneralNotificationSettings getSettingsFromPackageId( Context context, String packageId )
	{
		SQLiteDatabase db = DatabaseHelper.getInstance( context ).getReadableDatabase();
		GeneralNotificationSettings retVal = null;

		String where = PACKAGE_ID + "=?";
		String[] whereArgs = { packageId };

		Cursor c = db.query( getInstance().getTableName(), null, where, whereArgs, null, null, null );

		// Because package_id is unique, at most one row matches. null is returned when none does.
		if( c.getCount() > 0 )
		{
			c.moveToFirst();
			retVal = getInstance().createFromRow( c );
		}
		c.close();
		return retVal;
	}

	public static void setLocallyInstalled( Context context, String packageId, boolean locallyInstalled )
	{
		SQLiteDatabase db = DatabaseHelper.getInstance( context ).getWritableDatabase();
		ContentValues cv = new ContentValues();
		// Only locally_installed is written, so the other columns keep their values. If the
		// package id has no row, nothing changes.
		cv.put( LOCALLY_INSTALLED, convertBooleanToInt( locallyInstalled ) );

		try
		{
			db.beginTransaction();
			String where = PACKAGE_ID + "=?";
			String[] whereArgs = { packageId };

			db.update( getInstance().getTableName(), cv, where, whereArgs );
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}

	private static ContentValues getContentValues( GeneralNotificationSettings settings )
	{
		ContentValues values = new ContentValues();

		values.put( PACKAGE_ID, settings.getPackageId() );
		values.put( APP_NAME, settings.getAppName() );
		values.put( TOGGLE_STATE, settings.getToggleState() );
		// The boolean is stored as 1 or 0 so that queries comparing against TRUE match it.
		values.put( LOCALLY_INSTALLED, convertBooleanToInt( settings.isLocallyInstalled() ) );

		return values;
	}

	private static int convertBooleanToInt( boolean value )
	{
      if ( value )
      {
         return TRUE;
      }
      else
      {
         return FALSE;
      }
	}

	private static boolean convertIntToBoolean( int value )
	{
      // A stored value such as 2 or -1 reads as false.
      if ( value == TRUE)
      {
         return true;
      }
      else
      {
         return false;
      }
	}
}
