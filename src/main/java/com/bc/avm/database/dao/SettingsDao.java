/*
 * Stores app settings in a single SQLite table and reads them back: the language preference flag,
 * whether the app has been set up, and the name of the current language. Every method opens its
 * own DatabaseHelper, gets a database handle, runs one insert, update or query, and closes the
 * handle in a finally block, so no connection is held between calls. populateInitialData seeds a
 * row whose appinit value is 1, which is what later makes isAppInitialised return true. The
 * readers walk all rows and keep the values of the last one, so a second seeding leaves the newest
 * row in effect.
 */
package com.bc.avm.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bc.avm.database.DatabaseHelper;
import com.bc.avm.model.databse.Settings;

import java.util.Locale;

/*----------------
 |Settings table |
 |---------------|
 |_id            |    
 |language       |  
 |appinit        |
 |currentlanguage|
 -----------------*/

public class SettingsDao
{
    private static final String TAG = SettingsDao.class.getSimpleName();

    /**
     * Context handed to each DatabaseHelper; the no-argument constructor leaves it null.
     */
    private Context _context = null;

    public static final String TABLE_NAME                = "settings";

    public static final String KEY_ID                    = "_id";
    public static final String KEY_LANGUAGE_PREFRENCE    = "language";
    public static final String KEY_APP_INITIALISED       = "appinit";
    public static final String KEY_CURRENT_LANGUAGE_NAME = "currentlanguage";

    /**
     * Column order here fixes the cursor indexes used below: 0 is _id, 1 language, 2 appinit, 3
     * currentlanguage.
     */
    public static final String CREATE_SETTINGS_TABLE     = "CREATE TABLE " + TABLE_NAME + "(" + KEY_ID + " INTEGER primary key autoincrement ," + KEY_LANGUAGE_PREFRENCE + " INTEGER," + KEY_APP_INITIALISED + " INTEGER," + KEY_CURRENT_LANGUAGE_NAME + " TEXT)";

    public SettingsDao()
    {
        // required constructor
    }

    public SettingsDao(Context context)
    {
        _context = context;
    }

    /**
     * Each call inserts a new row rather than updating one, so readers that keep the last row see
     * the most recent seeding.
     */
    public void populateInitialData() throws Exception
    {
        Log.i(TAG, "populateInitialData()");
        SQLiteDatabase db = null;
        try
        {
            //Initialise with the default language (english).
            String language = "english";

            // ISO 639-2 three-letter code of the device locale; for example a French locale gives
            // "fra", which matches no branch and leaves "english".
            String defaultLanguage = Locale.getDefault().getISO3Language();

            if (defaultLanguage.equalsIgnoreCase("eng"))
            {
                language = "english";
            }
            else if (defaultLanguage.equalsIgnoreCase("spa"))
            {
                language = "spanish";
            }
            else if (defaultLanguage.equalsIgnoreCase("jpn"))
            {
                language = "japanese";
            }

            DatabaseHelper dbHelper = new DatabaseHelper(_context);
            db = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            // Both flags are stored as 1; writing appinit as 1 makes isAppInitialised report true
            // from then on.
            cv.put(KEY_LANGUAGE_PREFRENCE, 1);
            cv.put(KEY_APP_INITIALISED, 1);
            cv.put(KEY_CURRENT_LANGUAGE_NAME, language);
            db.insert(TABLE_NAME, null, cv);
        }
        finally
        {
            db.close();
        }
    }

    /**
     * Only the language column changes, and it is always set to 1; no other field of the passed
     * Settings is read apart from its id.
     */
    public void updateSettingsDao(Settings settings) throws Exception
    {
        Log.i(TAG, "updateSettingsDao()");
        SQLiteDatabase db = null;
        try
        {

            DatabaseHelper dbHelper = new DatabaseHelper(_context);
            db = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put(KEY_LANGUAGE_PREFRENCE, 1);
            // The id is placed into the WHERE clause as a number; if no row has that id, nothing
            // changes and no error is raised.
            db.update(TABLE_NAME, cv, KEY_ID + "=" + settings.getId(), null);

        }
        finally
        {
            db.close();
        }
    }

    //Gets Settings List
    public Settings getSettingsList() throws Exception
    {
        // Fills one Settings object from columns 0 to 2 of the last row; currentlanguage is not
        // read here, and an empty table returns a Settings with only its default values.
        Log.i(TAG, "getSettingsList()");
        SQLiteDatabase db = null;
        Cursor cursor = null;
        Settings settings = new Settings();

        try
        {
            DatabaseHelper dbHelper = new DatabaseHelper(_context);
            db = dbHelper.getReadableDatabase();
            cursor = db.query(TABLE_NAME, null, null, null, null, null, null);

            // looping through all rows, the last one wins
            cursor.moveToFirst();

            while (!cursor.isAfterLast())
            {
                settings.setId(cursor.getInt(0));
                settings.setLanguagePreference(cursor.getInt(1));
                settings.setAppInitialised(cursor.getInt(2));
                cursor.moveToNext();
            }
        }
        catch (Exception ex)
        {
            // Any failure reaches the caller as a plain Exception with no message or cause.
            throw new Exception();
        }
        finally
        {
            cursor.close();
            db.close();
        }

        return settings;
    }

    /**
     * Reads only the appinit column of the last row; with an empty table the value stays 0 and the
     * result is false.
     */
    public boolean isAppInitialised() throws Exception
    {

        SQLiteDatabase db = null;
        Cursor cursor = null;
        int appInitalisedValue = 0;
        try
        {
            DatabaseHelper dbHelper = new DatabaseHelper(_context);
            db = dbHelper.getReadableDatabase();
            cursor = db.query(TABLE_NAME, new String[] { KEY_APP_INITIALISED }, null, null, null, null, null);

            // looping through all rows, the last one wins
            cursor.moveToFirst();

            while (!cursor.isAfterLast())
            {
                appInitalisedValue = cursor.getInt(0);
                cursor.moveToNext();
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

        System.out.println("appInitialisedValue==" + appInitalisedValue);

        // Any nonzero value counts as initialised, so the 1 written by populateInitialData gives
        // true.
        if (appInitalisedValue != 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    //Returns the name of the default language or language preference set by the user.
    public String getDefaultLanguageKey()
    {

        // Kept as the result when the table has no rows or the query fails, since the catch below
        // only prints the stack trace.
        String defaultLanguageKey = "english";
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try
        {
            DatabaseHelper dbHelper = new DatabaseHelper(_context);
            db = dbHelper.getReadableDatabase();
            cursor = db.query(TABLE_NAME, new String[] { KEY_LANGUAGE_PREFRENCE }, null, null, null, null, null);

            // looping through all rows, the last one wins
            cursor.moveToFirst();

            while (!cursor.isAfterLast())
            {
                // The language column is INTEGER, so getString returns its text form, for example
                // "1", which is what LanguageDao receives.
                String defaultLanguagePref = cursor.getString(0);

                // A LanguageDao is built for each row and its result overwrites the key, so only
                // the last row's lookup is returned.
                LanguageDao langDao = new LanguageDao(_context);
                defaultLanguageKey = langDao.getLanguageParse(defaultLanguagePref);
                cursor.moveToNext();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            cursor.close();
            db.close();
        }

        return defaultLanguageKey;
    }

    /**
     * Writes the current language name into the row matching the Settings id; other columns are
     * untouched.
     */
    public void updateCurrentLanguage(Settings settings) throws Exception
    {
        Log.i(TAG, "updateRateStatus()");
        SQLiteDatabase db = null;
        try
        {

            DatabaseHelper dbHelper = new DatabaseHelper(_context);
            db = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put(KEY_CURRENT_LANGUAGE_NAME, settings.getCurrentLanguage());
            // Same id match as updateSettingsDao: a missing id updates zero rows silently.
            db.update(TABLE_NAME, cv, KEY_ID + "=" + settings.getId(), null);
        }
        finally
        {
            db.close();
        }
    }

    /**
     * Returns the currentlanguage text of the last row, or an empty string when the table is empty
     * or the query throws.
     */
    public String getCurrentLanguage()
    {
        String currentLanguage = "";
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try
        {
            DatabaseHelper dbHelper = new DatabaseHelper(_context);
            db = dbHelper.getReadableDatabase();
            cursor = db.query(TABLE_NAME, new String[] { KEY_CURRENT_LANGUAGE_NAME }, null, null, null, null, null);

            // On an empty cursor moveToFirst leaves it after the last row, so the loop body never
            // runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
                currentLanguage = cursor.getString(0);

                cursor.moveToNext();
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            cursor.close();
            db.close();
        }
        return currentLanguage;
    }
}
