/*
 * Keeps one MD5 string per episode id in the mdfive table, opening and closing a database through
 * a new DatabaseHelper on every call. insertMD5Data never overwrites a stored value, so replacing
 * one takes deleteMD5Value first and then a new insert. getMD5Value reads the value back.
 */
package com.bc.avm.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bc.avm.database.DatabaseHelper;

public class MD5Dao {
	
	private static final String TAG = "MD5Dao";
	 	
	public static final String TABLE_NAME = "mdfive";
	
	public static final String KEY_EPISODE_ID = "eid";
  	public static final String KEY_MD5 = "md";
        
	public static final String CREATE_MDFIVE_TABLE =
			"CREATE TABLE " + TABLE_NAME + "(" +
			KEY_EPISODE_ID  + " TEXT primary key unique," +
			KEY_MD5  + " TEXT)" ;
	
	private Context _context = null;

	//Constructor of the class
	public MD5Dao(){
		
	}
	
	//Constructor of the class accepting context
	public MD5Dao(Context context){
		_context = context;
	}
	
	public void insertMD5Data(String episodeId,String md5) throws Exception {
		Log.i(TAG,"insertMD5Data()");
		SQLiteDatabase database = null;
		
	try {
		DatabaseHelper helper = new DatabaseHelper(_context);
		database = helper.getWritableDatabase();
		ContentValues md5Values = new ContentValues();
		md5Values.put(KEY_EPISODE_ID,episodeId);
		md5Values.put(KEY_MD5,md5);
		// With CONFLICT_IGNORE, an insert for an episode id that already has a row is dropped and
		// the old MD5 is kept.
		database.insertWithOnConflict(TABLE_NAME, null, md5Values,SQLiteDatabase.CONFLICT_IGNORE);
		
	}finally{
		database.close();
	}
	}
	
	public String getMD5Value(String episodeId) throws Exception{
		Log.i(TAG,"getEpisodeTitle()");
		String md5Value =null;
		Cursor cursor = null;
		DatabaseHelper helper = null;
		SQLiteDatabase database = null;
		
		try{
			
			helper = new DatabaseHelper(_context);
			database = helper.getWritableDatabase();
			// The null projection returns eid and then md, so the value is read from index 1. eid
			// is the primary key, so at most one row matches.
			cursor = database.query(TABLE_NAME, null,KEY_EPISODE_ID+"=?", new String[]{episodeId}, null, null, null);
			
			cursor.moveToFirst();
			
			while (cursor.isAfterLast() == false) {
				md5Value = cursor.getString(1);
				cursor.moveToNext();
			}		
			
			
		}finally{
			cursor.close();
			database.close();
		}
		
		// A missing row gives an empty string rather than null.
		if(md5Value==null){
			md5Value="";
		}
		
		return md5Value;
	}
	
	public void deleteMD5Value(String episodeId)
	{
		Log.i(TAG,"deleterecentlyplayedList()");
		DatabaseHelper helper = null;
		SQLiteDatabase database = null;
		
		
		
		try{
			
			helper = new DatabaseHelper(_context);
			database = helper.getWritableDatabase();
			database.delete(TABLE_NAME,KEY_EPISODE_ID+"=?", new String[]{episodeId});
			
 		}
		finally{
			
			database.close();
			
		}
		
	}
}
