/*
 * Keeps a capped history of played episodes in a SQLite table whose autoincrement _id grows with
 * each insert, so a higher id means a newer entry. Every method opens its own connection through
 * DatabaseHelper, built from the context passed to the constructor, and closes it before
 * returning; the no-argument constructor leaves that context null. setRecentlyPlayedTime removes
 * the episode's earlier row, evicts the lowest id once ten or more rows remain, then inserts, and
 * getRecentlyPlayedList reads in descending id order, so the newest play comes first.
 */
package com.bc.avm.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bc.avm.database.DatabaseHelper;
import com.bc.avm.model.databse.RecentlyPlayed;

import java.util.ArrayList;

public class RecentlyPlayedDao {
	
	public static final String TABLE_NAME="recentlyplayed";
	
	public static final String KEY_ID="_id";
	public static final String KEY_EPISODE_ID="eid";
	public static final String KEY_SERIES_ID="sid";
	public static final String KEY_EPISODE_TIME="etime";
	public static final String KEY_EPISODE_NAME="ename";
	
	
	/**
	 * getRecentlyPlayedList reads columns by position (0 = _id through 4 = ename), so the column
	 * order here must stay as declared; the time is stored as TEXT.
	 */
	public static final String CREATE_RECENTLY_PLAYED_TABLE="CREATE TABLE "+TABLE_NAME+"("+KEY_ID+" INTEGER primary key autoincrement ,"+KEY_EPISODE_ID+" TEXT,"+KEY_SERIES_ID+" TEXT,"+KEY_EPISODE_TIME+" TEXT,"+KEY_EPISODE_NAME+" TEXT)";
	 private static final String TAG=RecentlyPlayedDao.class.getSimpleName();

	  private Context _context=null;
		public RecentlyPlayedDao(){
			
		}
		public RecentlyPlayedDao(Context context){
			this._context=context;
		}
		
		/**
		 * Counts by selecting every row and taking the cursor's row count rather than using
		 * COUNT(*).
		 */
		public int numberOfRows() throws Exception{
			Log.i(TAG, "numberOfRows()");
				int numRows=0;
				SQLiteDatabase dbConnection=null;
				Cursor cursor=null;

				try
				{
					dbConnection=new DatabaseHelper(_context).getReadableDatabase();
					cursor=dbConnection.rawQuery("SELECT * FROM "+TABLE_NAME,null);
					numRows = cursor.getCount();					
				}
				catch(Exception ex)
				{
					// A new bare Exception replaces the caught one, so the original message and
					// cause are not passed on.
					throw new Exception();
				}
				finally
				{
					cursor.close();
					dbConnection.close();
				}
				return numRows;
		}
		
		
		/**
		 * Removes every row for the series; when none match, nothing changes and no error is
		 * raised.
		 */
		public void deleteRecentlyPlayedSeriesList(String seriesId) throws Exception{
			Log.i(TAG, "deleterecentlyplayedList()");
			SQLiteDatabase dbConnection=null;
			try
			{
				dbConnection=new DatabaseHelper(_context).getWritableDatabase();

				dbConnection.delete(TABLE_NAME,KEY_SERIES_ID+"=?",new String[]{seriesId});
			}
			finally
			{
				
				dbConnection.close();
			}
		}
		
		/**
		 * Removes every row for the episode, the same key setRecentlyPlayedTime clears before it
		 * re-inserts.
		 */
		public void deleteRecentlyPlayedEpisodeList(String episodeId) throws Exception{
			Log.i(TAG, "deleterecentlyplayedList()");
			SQLiteDatabase dbConnection=null;
			try
			{
				dbConnection=new DatabaseHelper(_context).getWritableDatabase();

				dbConnection.delete(TABLE_NAME,KEY_EPISODE_ID+"=?",new String[]{episodeId});
			}
			finally
			{
				
				dbConnection.close();
			}
		}
		
		/**
		 * Worked case with 10 rows: if the episode already had a row, the delete leaves 9, so
		 * nothing is evicted and the insert brings the count back to 10. If the episode is new,
		 * the count stays 10, the lowest id is dropped, and the insert again yields 10.
		 */
		public void setRecentlyPlayedTime(String episodeId,String seriesId,String episodeName,String time)throws Exception{
			Log.i(TAG, "deleteEpisodeData()");
			SQLiteDatabase dbConnection=null;
			try
			{
				 dbConnection=new DatabaseHelper(_context).getWritableDatabase();
				 
				 // Deleting first means a replayed episode moves to the newest position instead of
				 // appearing twice.
				 dbConnection.delete(TABLE_NAME,KEY_EPISODE_ID+"=?",new String[]{episodeId});
				 int minRowNO=numberOfRows();
				 Log.d(TAG, "Min row NO "+minRowNO);
				 // keep at most 10 entries by dropping the oldest one
				 if(minRowNO>=10){
					 // minRowNO is reused to hold the smallest _id, which is the oldest row
					 // because ids only increase.
					 minRowNO=getMinId();	
					 Log.d(TAG, "Min row id "+minRowNO);
					 dbConnection.delete(TABLE_NAME, KEY_ID+"="+minRowNO, null);
					 Log.d(TAG, "Min row no "+numberOfRows());
				 }
				 
				 ContentValues cv=new ContentValues();
	             cv.put(KEY_EPISODE_ID,episodeId);
	             cv.put(KEY_SERIES_ID,seriesId );
	             cv.put(KEY_EPISODE_NAME, episodeName);
	             cv.put(KEY_EPISODE_TIME, time);
	             dbConnection.insert(TABLE_NAME,null, cv);
			}
			finally
			{
				dbConnection.close();
			}
		}
		
	/**
	 * MIN over the table returns a single aggregate row, and its value is read from column 0.
	 */
	public int getMinId() throws Exception{	
			Log.i(TAG, "getMinId()");
			SQLiteDatabase dbConnection=null;
			
			int id=0;
			Cursor cursor=null;
			try
			{
				dbConnection=new DatabaseHelper(_context).getReadableDatabase();			
				cursor=dbConnection.rawQuery("SELECT MIN("+KEY_ID+") FROM "+TABLE_NAME,null);
				cursor.moveToFirst();
				
				Log.i(TAG, "Min @"+cursor.getCount());
				id=cursor.getInt(0);
			}
			catch(Exception ex)
			{
				throw new Exception();
			}
			finally
			{
				cursor.close();
				dbConnection.close();
			}
			
			return id;
		}	
		
		
		/**
		 * Each row becomes one RecentlyPlayed object, with fields filled by column position in
		 * _id, eid, sid, etime, ename order.
		 */
		public ArrayList<RecentlyPlayed> getRecentlyPlayedList() throws Exception{
			Log.i(TAG, "getRecentlyPlayedList()");
			SQLiteDatabase dbConnection=null;
			ArrayList<RecentlyPlayed> recentlyPlayedList=new ArrayList<RecentlyPlayed>();
			Cursor cursor=null;
		
			try
			{
				dbConnection=new DatabaseHelper(_context).getReadableDatabase();
				
				cursor=dbConnection.query(TABLE_NAME,null,null,null,null,null,KEY_ID+" DESC");
				cursor.moveToFirst();
				while(!cursor.isAfterLast())
				{
					RecentlyPlayed data=new RecentlyPlayed();
					data.setId(cursor.getInt(0));
					data.setEpisodeId(cursor.getString(1));
					data.setSeriesId(cursor.getString(2));
					data.setEpisodeTime(cursor.getString(3));
					data.setEpisodeName(cursor.getString(4));
				
					recentlyPlayedList.add(data);
					cursor.moveToNext();
				}
			}
			catch(Exception ex)
			{
				throw new Exception();
			}
			finally
			{
				cursor.close();
				dbConnection.close();
			}
			
			return recentlyPlayedList;
		}
		

	
}
