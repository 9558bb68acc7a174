/*
 * Keeps purchase receipts, one per product and user pair, each with its purchase data, a data
 * signature and a flag recording whether it was synced to a server. The create statement adds
 * UNIQUE (product_id, user_id) ON CONFLICT REPLACE, so inserting for an existing pair replaces the
 * old row instead of failing. A lazily built single instance supplies the table name and the row
 * mapping. Static helpers open the database through DatabaseHelper to insert, look up by pair,
 * list a user's unsynced receipts and delete by pair.
 */
package com.briratec.app.model.database.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.briratec.app.model.database.DatabaseHelper;
import com.briratec.app.model.database.table.row.ReceiptRow;

public class ReceiptTable extends DatabaseTable<ReceiptRow>
{
    private static ReceiptTable instance;

    private static final String PRODUCT_ID = "product_id";
    private static final String PURCHASE_DATA = "purchase_data";
    private static final String DATA_SIGNATURE = "data_signature";
    private static final String USER_ID = "user_id";
    private static final String SYNCED_TO_SERVER = "synced_to_server";

    /**
     * Every column except synced_to_server is NOT NULL, so a null product id, purchase data,
     * signature or user id makes the insert fail. synced_to_server defaults to 0 when it is
     * omitted.
     */
    private static final String[] fields = new String[] {
            makeField( PRODUCT_ID, TEXT ) + " " + NOT_NULL,
            makeField( PURCHASE_DATA, TEXT ) + " " + NOT_NULL,
            makeField( DATA_SIGNATURE, TEXT ) + " " + NOT_NULL,
            makeField( USER_ID, INTEGER ) + " " + NOT_NULL,
            makeField( SYNCED_TO_SERVER, INTEGER ) + " DEFAULT 0" };

    private ReceiptTable()
    {
        super( "ReceiptTable", fields );
    }

    @Override
    public String getCreateTableStatement()
    {
        // Overrides the base statement to append the table constraint after the columns, ending in
        // "...synced_to_server INTEGER DEFAULT 0,UNIQUE (product_id, user_id) ON CONFLICT
        // REPLACE)".
        return "CREATE TABLE " + this.getTableName() + "(" +
                KEY_ID + " INTEGER PRIMARY KEY" +
                this.createFields() +
                ",UNIQUE (" + PRODUCT_ID + ", " + USER_ID + ") ON CONFLICT REPLACE)";
    }

    public static ReceiptTable getInstance()
    {
        // Note that there are no other instances
        if( instance == null )
        {
            instance = new ReceiptTable();
        }
        return instance;
    }

    @Override
    public ReceiptRow createFromRow( Cursor cursor )
    {
        ReceiptRow retValue = new ReceiptRow();
        // Unlike the settings table, this mapping reads _id at column 0, followed by the columns
        // in fields order, which relies on a null projection.
        int column = 0;
        retValue.setId( this.getLong( cursor, column++ ) );
        retValue.setProductId( this.getString( cursor, column++ ) );
        retValue.setPurchaseData( this.getString( cursor, column++ ) );
        retValue.setDataSignature( this.getString( cursor, column++ ) );
        retValue.setUserId( this.getLong( cursor, column++ ) );
        // getBoolean treats any nonzero stored value as synced.
        retValue.setSyncedToServer( this.getBoolean( cursor, column++ ) );

        return retValue;
    }

    @Override
    public long insertIntoTable( SQLiteDatabase db, ReceiptRow receipt )
    {
        // Under ON CONFLICT REPLACE, inserting an existing product and user pair deletes the old
        // row and returns the id of the new one.
        long retVal = db.insert( this.getTableName(), null, getContentValues( receipt ) );
        return retVal;
    }

    private static ContentValues getContentValues( ReceiptRow receipt )
    {
        ContentValues values = new ContentValues();
        values.put( PRODUCT_ID, receipt.getProductId() );
        values.put( PURCHASE_DATA, receipt.getPurchaseData() );
        values.put( DATA_SIGNATURE, receipt.getDataSignature() );
        values.put( USER_ID, receipt.getUserId() );
        values.put( SYNCED_TO_SERVER, receipt.isSyncedToServer() );
        return values;
    }

    public static ReceiptRow insertOrUpdateReceipt( Context context,
            String productId, String purchaseData, String dataSignature,
            long userId, boolean syncedToServer )
    {
        // Always inserts. A row for the same product and user is replaced, so the returned row
        // carries the new id, or -1 if the insert failed.
        SQLiteDatabase db = DatabaseHelper.getInstance( context ).getWritableDatabase();
        ReceiptRow toAdd = null;
        try
        {
            db.beginTransaction();
            toAdd = new ReceiptRow( productId, purchaseData, dataSignature,
                    userId, syncedToServer );
            long id = getInstance().insertIntoTable( db, toAdd );
            toAdd.setId( id );
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
        return toAdd;
    }

    public static ReceiptRow insertIfNecessary( Context context, String productId,
            String purchaseData, String dataSignature, long userId )
    {
        SQLiteDatabase db = DatabaseHelper.getInstance( context ).getWritableDatabase();
        // When a row exists for the pair it is returned unchanged, even if the given purchase data
        // or signature differ. Otherwise a new row is inserted, marked as not synced.
        ReceiptRow retValue = null;
        String where = PRODUCT_ID + "=? AND " + USER_ID + "=?";
        String[] whereArgs = new String[] { productId, String.valueOf( userId ) };
        Cursor c = db.query( getInstance().getTableName(), null, where, whereArgs, null, null, null );

        if( c.getCount() > 0 )
        {
            c.moveToPosition( 0 );
            retValue = getInstance().createFromRow( c );
            // The cursor is closed on both branches, in the second case before
            // insertOrUpdateReceipt opens its own transaction.
            c.close();
        }
        else
        {
            c.close();
            retValue = insertOrUpdateReceipt( context, productId, purchaseData,
                    dataSignature, userId, false );
        }

        return retValue;

    }

    public static ReceiptRow[] getReceiptsNeedingSync( Context context, long userId )
    {
        SQLiteDatabase db = DatabaseHelper.getInstance( context ).getReadableDatabase();
        String where = USER_ID + "=? AND " + SYNCED_TO_SERVER + "=?";
        // "0" matches rows whose synced flag was stored as false, including rows that took the
        // column default.
        String[] whereArgs = new String[] { String.valueOf( userId ), sqlValueOf( false ) };
        Cursor c = db.query( getInstance().getTableName(), null, where, whereArgs, null, null, null );
        // The array is sized from the row count, so no matches give an empty array rather than
        // null.
        ReceiptRow[] retValue = new ReceiptRow[ c.getCount() ];
        for( int idx = 0; idx < c.getCount(); ++idx )
        {
            c.moveToPosition( idx );
            retValue[ idx ] = getInstance().createFromRow( c );
        }
        c.close();

        return retValue;
    }

    public static void removeReceiptIfFound( Context context, String productId, long userId )
    {
        // Because the pair is unique, this deletes at most one row, and it is not an error when
        // none matches.
        SQLiteDatabase db = DatabaseHelper.getInstance( context ).getReadableDatabase();
        try
        {
            db.beginTransaction();
            String where = PRODUCT_ID + "=? AND " + USER_ID + "=?";
            String[] whereArgs = new String[] { productId, String.valueOf( userId ) };
            db.delete( getInstance().getTableName(), where, whereArgs );
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
    }
}
