/*
 * Stores and reads the language table, where each row pairs a parser key with a display label
 * under an id that SQLite assigns. Each method builds its own DatabaseHelper from the stored
 * context, opens a database, does one insert, query or lookup, and closes the database in a
 * finally block, so nothing is held between calls. populateInitialData seeds one row and
 * insertLanguageList adds rows. The readers return whole Language objects, the labels alone, or
 * one parser key looked up by id.
 */
package com.bc.avm.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bc.avm.database.DatabaseHelper;
import com.bc.avm.model.databse.Language;

import java.util.ArrayList;

public class LanguageDao 
{	
	private static final String TAG = "LanguageDao";
	
	public static final String TABLE_NAME = "language";
	 	
	
	public static final String KEY_ID = "_id";
  	public static final String KEY_LANGUAGE_PARSER = "lanparse";
  	public static final String KEY_LANGUAGE_DISPLAY = "langdisp";
	

	/**
	 * Inserts leave the autoincrement id out. getLanguageList reads a whole row by index 0, 1 and
	 * 2, so it relies on this column order of id, parser, display.
	 */
	public static final String CREATE_LANGUAGE_TABLE =
			"CREATE TABLE " + TABLE_NAME + "(" +
			KEY_ID  + " INTEGER primary key autoincrement ,"  +
			KEY_LANGUAGE_PARSER  + " TEXT," +
			KEY_LANGUAGE_DISPLAY  + " TEXT)" ;
	

	
	private Context _context = null;

	//Constructor of the class
	public LanguageDao(){
		
	}
	
	//Constructor of the class accepting context
	public LanguageDao(Context context){
		_context = context;
	}
	
	/**
	 * <p>This method will insert all the data in the table language</p>
	 * 
	 * @param LanguageList contains the list of language data that has to be inserted into database.
	 * @return void
	 * @throws Exception.
	 */
	
	public void insertLanguageList(ArrayList<Language> LanguageList) throws Exception
	{
		Log.i(TAG,"insertLanguageList()");
		
		DatabaseHelper helper = null;
		SQLiteDatabase database = null;
		
		try{
			
			helper = new DatabaseHelper(_context);
			database = helper.getWritableDatabase();
			// One ContentValues is reused, and both keys are put again on each pass, so each
			// insert carries only the current item's values. Rows go in one by one with no
			// transaction, and an empty list inserts nothing.
			ContentValues languageValues = new ContentValues();
			Language languageData = null; 
				
			int qSize = LanguageList.size();
			
			for(int i=0;i<qSize;i++)
			{	
				languageData = LanguageList.get(i);
				languageValues.put(KEY_LANGUAGE_PARSER,languageData.getLangParser());
				languageValues.put(KEY_LANGUAGE_DISPLAY,languageData.getLangDisplay());
				database.insert(TABLE_NAME, null, languageValues);
				
			}
			
		}finally{
			database.close();
		}
		
				
	}
	
	/**
	 * <p>get All the available Language</p>
	 * 
	 * @param void.
	 * @return ArrayList<Language> contains the information of language data available in database.
	 * @throws Exception.
	 */
	
	public ArrayList<Language> getLanguageList() throws Exception{
		
		Log.i(TAG,"getLanguageList()");
		
		ArrayList<Language> languageList = new ArrayList<Language>();
		
		DatabaseHelper helper = null;
		SQLiteDatabase database = null;
		Cursor cursor = null;
		
		try{
			
			helper = new DatabaseHelper(_context);
			database = helper.getReadableDatabase();
			cursor = database.query(TABLE_NAME, null, null, null, null, null, null);
			
			// On an empty table moveToFirst leaves the cursor after the last row, so the loop is
			// skipped and an empty list comes back.
			cursor.moveToFirst();
			
			while (cursor.isAfterLast() == false) {
				Language liguageData = new Language();
				liguageData.setLangId(cursor.getInt(0));
				liguageData.setLangParser(cursor.getString(1));
				liguageData.setLangDisplay(cursor.getString(2));
		        languageList.add(liguageData);
		       
		        cursor.moveToNext();
			}
								
		}catch (Exception e) {
			// Any failure in the query or the loop reaches the caller as a new Exception with no
			// message or cause.
			throw new Exception(); 
		} finally{
			cursor.close();
			database.close();
		}
		
		return languageList;
		
	}
	/**
	 * <p>get All the available Language Display values</p>
	 * 
	 * @param void.
	 * @return String[] contains the display information of language data available in database.
	 * @throws Exception.
	 */
	public String[] getLanguageDisplayList()throws Exception
	{
		Log.i(TAG,"getLanguageList()");
		
		String[] languageDisplayList = null;
		
		DatabaseHelper helper = null;
		SQLiteDatabase database = null;
		Cursor cursor = null;
		
		try{
			
			helper = new DatabaseHelper(_context);
			database = helper.getReadableDatabase();
			cursor = database.query(TABLE_NAME, new String[]{KEY_LANGUAGE_DISPLAY}, null, null, null, null, null);
			
			cursor.moveToFirst();
			
			// The array is sized from the row count before it is filled, so index stays in range,
			// and an empty table gives a zero-length array. With no ORDER BY, the labels come back
			// in whatever order SQLite returns them.
			languageDisplayList = new String[cursor.getCount()];
			int index = 0;
			while (cursor.isAfterLast() == false) {
				languageDisplayList[index] = cursor.getString(0);
				Log.i(TAG,"cursor.getString(0) = "+cursor.getString(0));
				cursor.moveToNext();
				index++;
			}
								
		}catch (Exception e) {
			throw new Exception(); 
		} finally{
			cursor.close();
			database.close();
		}
		
		return languageDisplayList;
		
	}
	
	public void populateInitialData() throws Exception{
		Log.i(TAG,"populateInitialData()");
		
		DatabaseHelper helper = null;
		SQLiteDatabase database = null;
		// The two arrays are read in parallel, and the loop length comes from langParse, so both
		// must have the same length. Nothing checks for an existing row, so each call adds another
		// copy of the seed entry.
		String[] langParse = {"english"};
		String[] langDisplay = {"English(International)"};
		
		try{
			
			helper = new DatabaseHelper(_context);
			database = helper.getWritableDatabase();
			
			ContentValues languageValues = new ContentValues();
				
			int qSize = langParse.length;
			
			for(int i=0;i<qSize;i++)
			{	
				languageValues.put(KEY_LANGUAGE_PARSER,langParse[i]);
				languageValues.put(KEY_LANGUAGE_DISPLAY,langDisplay[i]);
				database.insert(TABLE_NAME, null, languageValues);
			}
			
		}finally{
			database.close();
		}
	}
	public String getLanguageParse(String langId){
		String langParse =null;
		DatabaseHelper helper = null;
		SQLiteDatabase database = null;
		Cursor cursor = null;
		
		try{
			helper = new DatabaseHelper(_context);
			database = helper.getReadableDatabase();
			// langId is the id as text, for example "3". _id is the primary key, so at most one
			// row matches and the loop keeps its value. With no match, null is returned.
			cursor = database.query(TABLE_NAME, new String[]{KEY_LANGUAGE_PARSER}, KEY_ID+"=?", new String[]{langId}, null, null, null);
			cursor.moveToFirst();
			while(cursor.isAfterLast() == false){
				langParse = cursor.getString(0);
				cursor.moveToNext();
			}
		}finally{
			cursor.close();
			database.close();
		}
		return langParse;
	}
}
