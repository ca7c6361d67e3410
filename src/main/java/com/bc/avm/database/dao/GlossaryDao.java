/*
 * Stores glossary entries per episode and looks one up in the current language. Definitions and
 * examples are kept as JSON text keyed by language code. getGlossaryList picks the entry for the
 * trimmed key from SettingsDao.getDefaultLanguageKey, and deleteGlossaryData clears an episode's
 * entries.
 */
package com.bc.avm.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bc.avm.database.DatabaseHelper;
import com.bc.avm.model.databse.Glossary;

import java.util.ArrayList;

import org.json.JSONObject;

public class GlossaryDao {
	private static final String TAG = "GlossaryDao";

	public static final String TABLE_NAME = "glossary";
	
	public static final String KEY_ID = "_id";
	public static final String KEY_DEFINITION = "def";
	public static final String KEY_EXAMPLE = "example";
	public static final String KEY_EPISODE_ID ="eid";
	public static final String KEY_WORD="word";
	
	/**
	 * The table has no key or unique constraint, so inserting the same id twice keeps both rows.
	 */
	public static final String CREATE_GLOSSARY_TABLE = "CREATE TABLE " + TABLE_NAME + "(" + KEY_ID + " TEXT,"+KEY_DEFINITION
			+ " TEXT," +KEY_EXAMPLE + " TEXT,"+KEY_EPISODE_ID + " TEXT,"+KEY_WORD + " TEXT" + ")";

	private Context _context = null;

	public GlossaryDao(){
	}
	
	public GlossaryDao(final Context context) {
		_context = context;
	}
	
	/**
	 * Inserts each glossary as a new row, reusing one ContentValues whose five columns are
	 * overwritten on every pass.
	 */
	public void insertGlossaryList(final ArrayList<Glossary> glossaryList) throws Exception {
		Log.i(TAG, "insertGlossaryList()");
		SQLiteDatabase db = null;
		try {
			db = new DatabaseHelper(_context).getWritableDatabase();
			ContentValues values = new ContentValues();
			Glossary glossary = null;
			int glossaryList_size = glossaryList.size();
			for (int i = 0; i < glossaryList_size; i++) {
				glossary = glossaryList.get(i);
				values.put(KEY_ID, glossary.getId());
				values.put(KEY_DEFINITION, glossary.getDef());
				values.put(KEY_EXAMPLE, glossary.getExample());
				values.put(KEY_EPISODE_ID, glossary.getEpisodeId());
				values.put(KEY_WORD, glossary.getWord());
				db.insert(TABLE_NAME, null, values);
			}
		} finally {
			db.close();
		}
	}
	
	/**
	 * Returns an empty Glossary when nothing matches, and the last row's fields when several
	 * match. The episode id is not copied onto the result.
	 */
	public Glossary getGlossaryList(final String glossaryId, final String eid) throws Exception {
		Log.i(TAG, "getGlossaryList()");
		SQLiteDatabase db = null;
		Cursor cursor = null;
		Glossary glossary = new Glossary();
		try {
			String presetLanguage = new SettingsDao(_context).getDefaultLanguageKey().trim();
			db = new DatabaseHelper(_context).getReadableDatabase();
			cursor = db.query(TABLE_NAME, null, KEY_ID + "=?"+" AND "+KEY_EPISODE_ID+"=?", new String[] { glossaryId,eid }, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				glossary.setId(cursor.getString(0));
				String def = cursor.getString(1);
				// The text "null" is passed through unchanged; otherwise the JSON object is read
				// by language key. For example, {"en":"run"} with language "en" gives "run", and a
				// missing key gives "". A SQL NULL column makes equals throw, which ends in the
				// rethrown Exception.
				if(!def.equals("null")){
					glossary.setDef(new JSONObject(def).optString(presetLanguage, ""));
				}else{
					glossary.setDef("null");
				}
				String example =cursor.getString(2);
				if(!example.equals("null")){
					glossary.setExample(new JSONObject(example).optString(presetLanguage, ""));
				}else{
					glossary.setExample("null");
				}
				glossary.setWord(cursor.getString(4));
				cursor.moveToNext();
			}
		} 
		catch( Exception me) {
			throw new Exception();
		} finally {
			cursor.close();
			db.close();
		}
		return glossary;
	}
	
	/**
	 * Removes every glossary row of the given episode.
	 */
	public void deleteGlossaryData(final String episodeId) throws Exception {
		Log.i(TAG, "deleteGlossaryData()");
		SQLiteDatabase db = null;
		try {
			db = new DatabaseHelper(_context).getWritableDatabase();
			db.delete(TABLE_NAME, KEY_EPISODE_ID + "=?", new String[] { episodeId });
		} finally {
			db.close();
		}
	}
}
