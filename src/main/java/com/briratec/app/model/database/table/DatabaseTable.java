/*
 * Provides the base for SQLite table helpers: it pairs a table name with column definitions and
 * builds a CREATE TABLE statement that puts an integer _id primary key before those columns.
 * Subclasses build their column strings with makeField and read typed values from a Cursor by
 * column index through the get helpers. They also implement createFromRow and insertIntoTable to
 * map rows to and from a Row subtype. Boolean and int arrays are stored as JSON array text, and
 * single booleans as 1 or 0.
 */
package com.briratec.app.model.database.table;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.briratec.app.model.database.table.row.Row;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class DatabaseTable<T extends Row>
{
    /**
     * The base statement always emits _id first, so in a query with a null projection the subclass
     * fields start at cursor index 1.
     */
    protected static final String KEY_ID = "_id";
    protected static final String TEXT = "TEXT";
    protected static final String INTEGER = "INTEGER";
    protected static final String REAL = "REAL";
    protected static final String NOT_NULL = "NOT NULL";
    private static final String TAG = "BriratecDBTable";
    private final String tableName;
    private final String[] fields;

    public DatabaseTable( String tableName, String[] fields )
    {
        this.tableName = tableName;
        this.fields = fields;
    }

    public String getTableName()
    {
        return tableName;
    }

    public String getCreateTableStatement()
    {
        // For example, fields {"a TEXT"} and table name t give "CREATE TABLE t(_id INTEGER PRIMARY
        // KEY, a TEXT)".
        return "CREATE TABLE " + this.tableName + "(" + KEY_ID + " INTEGER PRIMARY KEY" + this.createFields() + ")";
    }

    protected String createFields()
    {
        // Each field is prefixed with ", " so the result can follow the _id definition directly.
        // An empty fields array yields "" and a table holding only _id.
        String retValue = "";
        for( String field : this.fields )
        {
            retValue += ", " + field;
        }
        return retValue;
    }

    protected static String makeField( String fieldValue, String fieldType )
    {
        // makeField("app_name", "TEXT") gives "app_name TEXT"; callers append constraints such as
        // UNIQUE or NOT NULL themselves.
        return fieldValue + " " + fieldType;
    }

    protected String getString( Cursor cursor, int fieldIdx )
    {
        return cursor.getString( fieldIdx );
    }

    protected long getLong( Cursor cursor, int fieldIdx )
    {
        return cursor.getLong( fieldIdx );
    }

    protected int getInt( Cursor cursor, int fieldIdx )
    {
        return cursor.getInt( fieldIdx );
    }

    protected double getDouble( Cursor cursor, int fieldIdx )
    {
        return cursor.getDouble( fieldIdx );
    }

    protected boolean getBoolean( Cursor cursor, int fieldIdx )
    {
        // Any nonzero integer reads as true, which matches sqlValueOf writing 1 or 0.
        return (cursor.getInt( fieldIdx ) != 0);
    }

    protected boolean[] getBooleanArray( Cursor cursor, int fieldIdx )
    {
        // Text such as "[true,false]" becomes {true, false}. Unparsable text, or an element that
        // cannot be read as a boolean, is logged and yields null rather than a partial array.
        boolean[] retValue = null;
        String arrayString = cursor.getString( fieldIdx );
        try
        {
            JSONArray arr = new JSONArray( arrayString );
            retValue = new boolean[ arr.length() ];
            for( int idx = 0; idx < arr.length(); ++idx )
            {
                retValue[ idx ] = arr.getBoolean( idx );
            }
        }
        catch( JSONException e )
        {
            Log.e( TAG, "problem in getBooleanArray", e );
            retValue = null;
        }
        return retValue;
    }

    protected static String convertBooleanArray( boolean[] booleanArray )
    {
        // On a JSONException the error is logged and null is returned, so callers must handle a
        // null string.
        String retValue = null;
        try
        {
            JSONArray arr = new JSONArray();
            for( int idx = 0; idx < booleanArray.length; ++idx )
            {
                arr.put( idx, booleanArray[ idx ] );
            }
            retValue = arr.toString();
        }
        catch( JSONException e )
        {
            Log.e( TAG, "problem in convertBooleanArray", e );
        }

        return retValue;
    }

    /**
     * Unlike getBooleanArray, a parse failure here throws RuntimeException instead of returning
     * null.
     */
    protected static int[] makeIntArrayFromJSONArrayString( String arrayString )
    {
        try
        {
            JSONArray arr = new JSONArray( arrayString );
            int[] retValue = new int[ arr.length() ];
            for( int idx = 0; idx < arr.length(); ++idx )
            {
                retValue[ idx ] = arr.getInt( idx );
            }
            return retValue;
        }
        catch( JSONException e )
        {
            throw new RuntimeException( "There was a problem getting data from the database", e );
        }
    }

    protected static String makeJSONArrayStringFromIntArray( int[] intArray )
    {
        // {1, 2} gives "[1,2]". An empty array gives "[]", which makeIntArrayFromJSONArrayString
        // reads back as a zero-length array.
        JSONArray arr = new JSONArray();
        for( int value : intArray )
        {
            arr.put( value );
        }
        return arr.toString();
    }

    protected static String sqlValueOf( boolean value )
    {
        // Yields "1" or "0", the same text as getTrueString and getFalseString, for use as
        // selection arguments.
        return String.valueOf( (value) ? 1 : 0 );
    }

    protected static String getTrueString()
    {
        return String.valueOf( 1 );
    }

    protected static String getFalseString()
    {
        return String.valueOf( 0 );
    }

    /**
     * Subclasses map the cursor's current row to T by column position, so they depend on the
     * column order the query returns.
     */
    public abstract T createFromRow( Cursor cursor );

    public abstract long insertIntoTable( SQLiteDatabase sqLiteDatabase, T changeRequest );
}
