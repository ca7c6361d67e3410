/*
 * Keeps a list of storage sizes in megabytes in a SQLite table and serves them back either as
 * Storage objects or as display strings. populateInitialData seeds six fixed sizes,
 * insertStorageList adds caller-supplied ones, and the two readers return every row found. Each
 * method opens its own DatabaseHelper and closes the database in a finally block, so calls share
 * no open connection.
 */
package com.bc.avm.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bc.avm.database.DatabaseHelper;
import com.bc.avm.model.databse.Storage;

import java.util.ArrayList;

public class StorageDao
{
    private static final String TAG = StorageDao.class.getSimpleName();

    /**
     * Context for DatabaseHelper; stays null when the no-argument constructor is used.
     */
    private Context _context = null;

    /*============
     |Storage table|
     |-------------|
     |_id          |  
     |size         |
     --------------*/

    public static final String TABLE_NAME           = "storage";

    public static final String KEY_ID               = "_id";
    public static final String KEY_STORAGE_SIZE     = "size";

    /**
     * Cursor index 0 is _id and index 1 is size in full-row queries.
     */
    public static final String CREATE_STORAGE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" + KEY_ID + " INTEGER primary key autoincrement ," + KEY_STORAGE_SIZE + " INTEGER )";

    public StorageDao()
    {
        // required constructor
    }

    public StorageDao(Context context)
    {
        _context = context;
    }

    /**
     * Inserts one row per list element in list order; an empty list opens and closes the database
     * without inserting anything.
     */
    public void insertStorageList(ArrayList<Storage> storageList) throws Exception
    {
        Log.i(TAG, "insertStorageList()");
        SQLiteDatabase db = null;

        try
        {
            DatabaseHelper dbHelper = new DatabaseHelper(_context);
            db = dbHelper.getWritableDatabase();
            // One ContentValues is reused: each put replaces the previous size, and _id is left
            // out so SQLite assigns it.
            ContentValues cv = new ContentValues();

            for (int count = 0; count < storageList.size(); count++)
            {
                Storage storage = storageList.get(count);
                cv.put(KEY_STORAGE_SIZE, storage.getSize());

                db.insert(TABLE_NAME, null, cv);
            }
        }
        finally
        {
            db.close();
        }
    }

    //Gets Storage List
    public ArrayList<Storage> getStorageList() throws Exception
    {
        Log.i(TAG, "getStorageList()");
        // Each row becomes a new Storage with id and size; an empty table yields an empty list
        // rather than null.
        ArrayList<Storage> storageList = new ArrayList<Storage>();

        Cursor cursor = null;
        SQLiteDatabase db = null;

        try
        {
            DatabaseHelper dbHelper = new DatabaseHelper(_context);
            db = dbHelper.getReadableDatabase();
            cursor = db.query(TABLE_NAME, null, null, null, null, null, null);

            // looping through all rows and adding to list
            cursor.moveToFirst();

            while (!cursor.isAfterLast())
            {
                Storage storage = new Storage();
                storage.setId(cursor.getInt(0));
                storage.setSize(cursor.getInt(1));
                // Advancing before the add is harmless because the Storage was already filled from
                // the current row.
                cursor.moveToNext();
                storageList.add(storage);
            }

        }
        catch (Exception ex)
        {
            throw new Exception();
        }
        finally
        {
            cursor.close();
            db.close();
        }

        return storageList;
    }

    /**
     * Calling this again inserts the six sizes a second time, since nothing checks for existing
     * rows.
     */
    public void populateInitialData() throws Exception
    {
        SQLiteDatabase db = null;

        int[] size = { 50, 100, 150, 200, 250, 300 };
        Log.i(TAG, "populateInitialData()");
        try
        {
            DatabaseHelper dbHelper = new DatabaseHelper(_context);
            db = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();

            for (int sizeValue : size)
            {
                cv.put(KEY_STORAGE_SIZE, sizeValue);
                db.insert(TABLE_NAME, null, cv);
            }
        }
        finally
        {
            db.close();
        }
    }

    /**
     * Builds one label per row, for example a stored size of 150 becomes "150 MB"; an empty table
     * gives a zero-length array.
     */
    public String[] getStorageDaoList() throws Exception
    {
        Log.i(TAG, "getStorageDaoList()");
        Cursor cursor = null;
        SQLiteDatabase db = null;
        String[] storageArray = null;
        try
        {
            DatabaseHelper dbHelper = new DatabaseHelper(_context);
            db = dbHelper.getReadableDatabase();
            cursor = db.query(TABLE_NAME, new String[] { KEY_STORAGE_SIZE }, null, null, null, null, null);

            // looping through all rows and adding to list
            cursor.moveToFirst();
            // The array is sized from the row count before the loop, so counter never runs past
            // its end.
            storageArray = new String[cursor.getCount()];
            int counter = 0;

            while (!cursor.isAfterLast())
            {
                // The INTEGER size is read as text, so 50 is returned as "50" before " MB" is
                // appended.
                storageArray[counter] = cursor.getString(0) + " MB";

                Log.i(TAG, "cursor.getString(0) = " + cursor.getString(0));
                cursor.moveToNext();
                counter++;
            }
        }
        catch (Exception ex)
        {
            throw new Exception();
        }
        finally
        {
            cursor.close();
            db.close();
        }

        return storageArray;
    }
}
