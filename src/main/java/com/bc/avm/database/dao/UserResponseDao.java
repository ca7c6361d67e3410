/*
 * Records one answer per question in a SQLite table, along with its episode and whether it was
 * correct. The UNIQUE constraint on the question id and the ignore-on-conflict insert mean the
 * first saved answer stays until resetQuestion deletes it, after which a new one can be stored.
 * Other methods read one answer, count answers for an episode, or clear an episode's answers. Each
 * method opens its own DatabaseHelper and closes the database in a finally block.
 */
package com.bc.avm.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bc.avm.database.DatabaseHelper;
import com.bc.avm.model.databse.UserResponse;

public class UserResponseDao
{
    private static final String TAG = UserResponseDao.class.getSimpleName();

    private Context _context = null;

    /*==================
     |UserResponse table|
     | -----------------|
     | uqid      TEXT   |  
     | eid       TEXT   |
     | response  TEXT   |
     | iscorrect INTEGER|   
     -------------------*/

    public static final String TABLE_NAME                 = "userresponse";

    public static final String KEY_QUESTION_ID            = "uqid";
    public static final String KEY_EPISODE_ID             = "eid";
    public static final String KEY_RESPONSE_DATA          = "response";
    public static final String KEY_IS_CORRECT             = "iscorrect";

    /**
     * There is no _id column, so full-row cursor indexes are 0 uqid, 1 eid, 2 response, 3
     * iscorrect; UNIQUE on uqid allows at most one row per question.
     */
    public static final String CREATE_USERRESPONSE_TABLE  = "CREATE TABLE " + TABLE_NAME + "(" + KEY_QUESTION_ID + " TEXT," + KEY_EPISODE_ID + " TEXT," + KEY_RESPONSE_DATA + " TEXT," + KEY_IS_CORRECT + " INTEGER ," + "UNIQUE (" + KEY_QUESTION_ID + "))";

    public UserResponseDao()
    {
        // required constructor
    }

    public UserResponseDao(Context context)
    {
        _context = context;
    }

    /**
     * To replace an answer, call resetQuestion first, since a second insert for the same question
     * id is dropped.
     */
    public void insertUserResponse(UserResponse userResponse) throws Exception
    {
        Log.i(TAG, "insertUserResponse() questionId=" + userResponse.getQuestionId() + " episodeId=" + userResponse.getEpisodeId());
        SQLiteDatabase db = null;

        try
        {

            DatabaseHelper dbHelper = new DatabaseHelper(_context);
            db = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put(KEY_QUESTION_ID, userResponse.getQuestionId());
            cv.put(KEY_EPISODE_ID, userResponse.getEpisodeId());
            cv.put(KEY_RESPONSE_DATA, userResponse.getResponseData());
            cv.put(KEY_IS_CORRECT, userResponse.getIsCorrect());

            // an existing response for the same question is kept
            db.insertWithOnConflict(TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_IGNORE);
        }
        finally
        {
            db.close();
        }
    }

    /**
     * Returns null when the question has no stored answer; the returned object is filled from
     * columns 1 to 3 only.
     */
    public UserResponse getUserResponse(String questionId) throws Exception
    {
        Log.i(TAG, "getUserResponse() questionId=" + questionId);
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try
        {

            DatabaseHelper dbHelper = new DatabaseHelper(_context);
            db = dbHelper.getReadableDatabase();
            cursor = db.query(TABLE_NAME, null, KEY_QUESTION_ID + "=?", new String[] { questionId }, null, null, null);

            cursor.moveToFirst();

            // Because uqid is UNIQUE, the count is either 0 or 1 here.
            if (cursor.getCount() == 1)
            {
                UserResponse userResponse = new UserResponse();
                userResponse.setIsCorrect(cursor.getInt(3));
                userResponse.setEpisodeId(cursor.getString(1));
                userResponse.setResponseData(cursor.getString(2));

                return userResponse;
            }
            else
            {
                // The finally block still closes the cursor and database on this path.
                return null;
            }
        }
        finally
        {
            cursor.close();
            db.close();
        }
    }

    //Delete the user response of a question
    public void resetQuestion(String questionId) throws Exception
    {
        Log.i(TAG, "resetQuestion() questionId=" + questionId);
        SQLiteDatabase db = null;

        try
        {
            DatabaseHelper dbHelper = new DatabaseHelper(_context);
            db = dbHelper.getWritableDatabase();
            // Deleting a question id that has no row changes nothing and raises no error.
            db.delete(TABLE_NAME, KEY_QUESTION_ID + "=?", new String[] { questionId });
        }
        finally
        {
            db.close();
        }
    }

    /**
     * Counts answered questions of an episode; zero when none are stored.
     */
    public int numberOfRecords(String episodeId)
    {
        Log.i(TAG, "numberOfRecords()");
        int numberOfRecords = 0;

        SQLiteDatabase db = null;
        Cursor cursor = null;

        try
        {

            DatabaseHelper dbHelper = new DatabaseHelper(_context);
            db = dbHelper.getReadableDatabase();

            String selectQuery = "SELECT count(*) FROM " + TABLE_NAME + " WHERE " + KEY_EPISODE_ID + "=?";
            // count(*) always returns exactly one row, so reading index 0 after moveToFirst is
            // valid even when nothing matches.
            cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(episodeId) });

            cursor.moveToFirst();
            // Not in a try with catch, so a failure here propagates as an unchecked exception
            // after the finally block runs.
            numberOfRecords = cursor.getInt(0);
        }
        finally
        {
            cursor.close();
            db.close();
        }

        return numberOfRecords;
    }

    //Delete User Response Data
    public void deleteUserResponseData(String episodeId) throws Exception
    {
        Log.i(TAG, "deleteUserResponseData()");
        SQLiteDatabase db = null;

        try
        {
            DatabaseHelper dbHelper = new DatabaseHelper(_context);
            db = dbHelper.getWritableDatabase();
            // Removes every answer of the episode, after which numberOfRecords for it returns 0.
            db.delete(TABLE_NAME, KEY_EPISODE_ID + "=?", new String[] { episodeId });
        }
        finally
        {
            db.close();
        }
    }
}
