/*
 * Stores timed transcript lines for episodes in a SQLite table and returns them per episode with
 * the text picked for the user's language. Rows are added in bulk, read by episode id, and deleted
 * by episode id. Reading first asks SettingsDao for the language key, then parses each row's
 * transcript column as a JSON object and keeps only the entry for that key. Each method opens and
 * closes its own database handle.
 */
package com.bc.avm.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bc.avm.database.DatabaseHelper;
import com.bc.avm.model.databse.TapeScript;

import java.util.ArrayList;

import org.json.JSONObject;

public class TapeScriptDao
{
    private static final String TAG = TapeScriptDao.class.getSimpleName();

    private Context _context      = null;

    /*=====================
     |TapeScript table    |
     |--------------------|
     |_id                 |  
     |eid                 |
     |etranstext          |
     |smedia  time        |
     |emedia  time        |
     |glossary            |
     ---------------------*/

    public static final String TABLE_NAME                 = "tapescript";

    public static final String KEY_ID                     = "_id";
    public static final String KEY_EPISODE_ID             = "eid";
    public static final String KEY_EPISODE_TRANSCRIPT_TEXT = "etranstext";
    public static final String KEY_MEDIA_START_TIME       = "stime";
    public static final String KEY_MEDIA_END_TIME         = "etime";
    public static final String KEY_GLOSSARY               = "glossary";

    /**
     * Full-row cursor indexes follow this order: 0 _id, 1 eid, 2 etranstext, 3 stime, 4 etime, 5
     * glossary.
     */
    public static final String CREATE_TAPESCRIPT_TABLE    = "CREATE TABLE " + TABLE_NAME + "(" + KEY_ID + " INTEGER primary key autoincrement ," + KEY_EPISODE_ID + " TEXT," + KEY_EPISODE_TRANSCRIPT_TEXT + " TEXT," + KEY_MEDIA_START_TIME + " INTEGER," + KEY_MEDIA_END_TIME + " INTEGER, " + KEY_GLOSSARY + " TEXT)";

    public TapeScriptDao()
    {
        // required constructor
    }

    public TapeScriptDao(Context context)
    {
        _context = context;
    }

    /**
     * Inserts one row per TapeScript in list order; transcript text is stored as given, so it must
     * be JSON object text for getTapeScriptList to parse it later.
     */
    public void insertTapeScriptList(ArrayList<TapeScript> tapescriptList) throws Exception
    {
        Log.i(TAG, "insertTapeScriptList()");
        SQLiteDatabase db = null;

        try
        {
            DatabaseHelper dbHelper = new DatabaseHelper(_context);
            db = dbHelper.getWritableDatabase();
            // Reused for every record: each put overwrites the previous value, and _id is omitted
            // so SQLite assigns it.
            ContentValues cv = new ContentValues();

            int noOfRecords = tapescriptList.size();
            for (int count = 0; count < noOfRecords; count++)
            {
                TapeScript tapeScript = tapescriptList.get(count);
                cv.put(KEY_EPISODE_ID, tapeScript.getEpisodeId());
                cv.put(KEY_EPISODE_TRANSCRIPT_TEXT, tapeScript.getEpisodeTranscript());
                cv.put(KEY_MEDIA_START_TIME, tapeScript.getStartTime());
                cv.put(KEY_MEDIA_END_TIME, tapeScript.getEndTime());
                cv.put(KEY_GLOSSARY, tapeScript.getGlossary());

                db.insert(TABLE_NAME, null, cv);
            }
        }
        finally
        {
            db.close();
        }
    }

    //Gets the TapeScript list of an episode, with the transcript text in the default language.
    public ArrayList<TapeScript> getTapeScriptList(String episodeId) throws Exception
    {
        Log.i(TAG, "getTapeScriptList()");
        // Rows from other episodes are excluded by the eid filter; an episode with no rows returns
        // an empty list.
        ArrayList<TapeScript> tapeScriptlist = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        String episodeTranscriptText = "";
        try
        {

            SettingsDao settings = new SettingsDao(_context);
            // SettingsDao opens and closes its own database before this method opens one; the key
            // is trimmed because it is used as an exact JSON key.
            String defaultLanguage = settings.getDefaultLanguageKey().trim();

            DatabaseHelper dbHelper = new DatabaseHelper(_context);
            db = dbHelper.getReadableDatabase();
            // The episode id is bound as a parameter rather than concatenated into the WHERE
            // clause.
            cursor = db.query(TABLE_NAME, null, KEY_EPISODE_ID + "=?", new String[] { episodeId }, null, null, null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast())
            {

                TapeScript tapeScript = new TapeScript();
                tapeScript.setId(cursor.getInt(0));
                tapeScript.setEpisodeId(cursor.getString(1));

                // A transcript that is not a JSON object throws here, which ends the whole read
                // through the catch below.
                JSONObject jObject = new JSONObject(cursor.getString(2));
                // Missing keys give an empty string; for example text
                // {"english":"Hi","spanish":"Hola"} with key "spanish" gives "Hola", and with key
                // "french" gives "".
                episodeTranscriptText = jObject.optString(defaultLanguage, "");
                tapeScript.setEpisodeTranscript(episodeTranscriptText);
                tapeScript.setStartTime(cursor.getInt(3));
                tapeScript.setEndTime(cursor.getInt(4));
                tapeScript.setGlossary(cursor.getString(5));

                tapeScriptlist.add(tapeScript);
                cursor.moveToNext();
            }
        }
        catch (Exception ex)
        {
            // The caller receives a bare Exception without the original cause, for JSON and
            // database errors alike.
            throw new Exception();
        }
        finally
        {
            cursor.close();
            db.close();
        }
        return tapeScriptlist;
    }

    //Delete TapeScript data of an episode
    public void deleteTapeScriptData(String episodeId) throws Exception
    {
        Log.i(TAG, "deleteEpisodeData()");
        SQLiteDatabase db = null;

        try
        {
            DatabaseHelper dbHelper = new DatabaseHelper(_context);
            db = dbHelper.getWritableDatabase();
            // Removes every transcript row of the episode; an id with no rows deletes nothing and
            // raises no error.
            db.delete(TABLE_NAME, KEY_EPISODE_ID + "=?", new String[] { episodeId });
        }
        finally
        {
            db.close();
        }
    }
}
