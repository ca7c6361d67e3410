/*
 * Stores series metadata in a table keyed by series id and builds Series objects from it,
 * attaching each series' episodes through EpisodeDao. Every method opens its own DatabaseHelper
 * connection from the constructor's context and closes it in a finally block. Rows are inserted
 * with conflicts ignored and progress set to 1, and afterwards only progress and the icon column
 * are changed, through the two update methods. The table holds two icon values: icon, which
 * updateSeriesIconPath writes, and iconurl, which getSeriesIcon and isSeriesExsits read.
 */
package com.bc.avm.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bc.avm.database.DatabaseHelper;
import com.bc.avm.model.Series;
import com.bc.avm.utils.Utils;

import java.util.ArrayList;

public class SeriesDao {
	
	public static final String TABLE_NAME="series";
	
	public static final String KEY_SERIES_ID="sid";
	public static final String KEY_SERIES_TITLE="title";
	public static final String KEY_SERIES_DESCRIPTION="desc";
	public static final String KEY_SERIES_PROGRESS="progress";
	public static final String KEY_SERIES_VERSION="version";
	public static final String KEY_SERIES_LEVEL="level";
	public static final String KEY_SERIES_ICON="icon";
	/**
	 * The column name is spelled "lenght" in the schema itself, so renaming it here would change
	 * the column the queries address.
	 */
	public static final String KEY_SERIES_LENGHT="lenght";
	public static final String KEY_SERIES_MEDIA="media";
	public static final String KEY_SERIES_NUMBER_OF_EPISODE="numberofepisode";
	public static final String KEY_ICON_URL="iconurl";
	
	/**
	 * The readers fetch columns by position 0 to 9 in this order, so reordering them breaks
	 * getSeriesList and getSeriesById; iconurl at position 10 is not copied into Series by either.
	 */
	public static final String CREATE_SERIES_TABLE="CREATE TABLE "+TABLE_NAME+"("+KEY_SERIES_ID+" TEXT primary key unique,"+KEY_SERIES_TITLE+" TEXT,"+KEY_SERIES_DESCRIPTION+" TEXT,"+KEY_SERIES_PROGRESS+" INTEGER,"+KEY_SERIES_VERSION+" REAL,"+KEY_SERIES_LEVEL+" TEXT,"+KEY_SERIES_ICON+" TEXT,"+KEY_SERIES_LENGHT+" TEXT,"+KEY_SERIES_MEDIA+" TEXT,"+KEY_SERIES_NUMBER_OF_EPISODE+" TEXT,"+KEY_ICON_URL+" TEXT"+")";
	
	 private static final String TAG=SeriesDao.class.getSimpleName();

	  private Context _context=null;
		public SeriesDao(){
			
		}
		public SeriesDao(Context context){
			this._context=context;
		}
		
		/**
		 * COUNT(*) always yields exactly one row, so the loop runs once and numRows takes that
		 * count.
		 */
		public int numberOfRows() throws Exception{
			
				SQLiteDatabase dbConnection=null;
				Cursor cursor=null;
				int numRows=0;
				try
				{
					dbConnection=new DatabaseHelper(_context).getReadableDatabase();
					cursor=dbConnection.rawQuery("SELECT COUNT(*) FROM "+TABLE_NAME,null);
					cursor.moveToFirst();
					while(!cursor.isAfterLast())
					{	
						numRows=cursor.getInt(0);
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
				
				return numRows;
		}
		
		/**
		 * Progress is always stored as 1 on insert, whatever the Series object holds.
		 */
		public void insertSeriesData(Series data) throws Exception
		{
			
			SQLiteDatabase dbConnection=null;
			try
			{
				dbConnection=new DatabaseHelper(_context).getWritableDatabase();
		        
		            ContentValues cv=new ContentValues();
		            cv.put(KEY_SERIES_ID,data.getSeriesId() );
		            cv.put(KEY_SERIES_TITLE, data.getSeriesTitle());
		            cv.put(KEY_SERIES_DESCRIPTION, data.getSeriesDescription());
		            cv.put(KEY_SERIES_PROGRESS, 1);
		            cv.put(KEY_SERIES_VERSION, data.getSeriesVersion());
		            cv.put(KEY_SERIES_LEVEL, data.getSeriesLevel());
		            cv.put(KEY_SERIES_ICON, data.getSeriesIcon());
		            cv.put(KEY_SERIES_LENGHT, data.getSeriesLength());
		            cv.put(KEY_SERIES_MEDIA, data.getSeriesMediaType());
		            cv.put(KEY_SERIES_NUMBER_OF_EPISODE, data.getSeriesNumberOfepisode());
		            cv.put(KEY_ICON_URL,data.getSeriesIconUrl());
		            // With CONFLICT_IGNORE, inserting an id that already exists leaves the stored
		            // row, including its progress and icon, untouched, and no exception is raised.
		            dbConnection.insertWithOnConflict(TABLE_NAME,null, cv,SQLiteDatabase.CONFLICT_IGNORE);
					
			}
			finally
			{
				dbConnection.close();
			}
	
		}
		
		/**
		 * Rows are ordered by title in SQL and then passed through Utils.sortByTitle, whose result
		 * is what the caller receives. One episode query runs for each series, so 5 series cost 6
		 * queries.
		 */
		public ArrayList<Series> getSeriesList() throws Exception{
			SQLiteDatabase dbConnection=null;
			ArrayList<Series> seriesList=new ArrayList<Series>();
			Cursor cursor=null;
			Utils utils=new Utils(_context);		
			
			
			try
			{
				dbConnection=new DatabaseHelper(_context).getReadableDatabase();
				EpisodeDao episodeDao = new EpisodeDao(_context);
				cursor=dbConnection.query(TABLE_NAME,null,null,null,null,null,KEY_SERIES_TITLE);
				cursor.moveToFirst();
				while(!cursor.isAfterLast())
				{
					Series data=new Series();
					data.setSeriesId(cursor.getString(0));
					data.setSeriesTitle(cursor.getString(1));
					data.setSeriesDescription(cursor.getString(2));
					data.setSeriesProgress(cursor.getInt(3));
					data.setSeriesVersion(cursor.getFloat(4));
					data.setSeriesLevel(cursor.getString(5));
					data.setSeriesIcon(cursor.getString(6));
					data.setSeriesLength(cursor.getString(7));
					data.setSeriesMediaType(cursor.getString(8));
					data.setSeriesNumberOfepisode(cursor.getString(9));
					// The episode lookup runs while this method's cursor and connection are still
					// open.
					data.setSeriesEpisodeList(episodeDao.getEpisodeListBySeriesId(cursor.getString(0)));
		              
					seriesList.add(data);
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
			
			return utils.sortByTitle(seriesList);
		}
		
		
		/**
		 * Exactly one matching row is required: an unknown id gives a count of 0, which throws,
		 * and the catch turns that into a new bare Exception.
		 */
		public Series getSeriesById(String seriesId) throws Exception{
			Series data=new Series();		
			SQLiteDatabase dbConnection=null;
			Cursor cursor=null;
			
			
			try
			{
				dbConnection=new DatabaseHelper(_context).getReadableDatabase();
				EpisodeDao episodeDao = new EpisodeDao(_context);
				cursor=dbConnection.query(TABLE_NAME,null,KEY_SERIES_ID+"=?",new String[]{seriesId},null,null,null);
				if(cursor.getCount()!=1)
					throw new Exception();
				cursor.moveToFirst();
				
					
					data.setSeriesId(cursor.getString(0));
					data.setSeriesTitle(cursor.getString(1));
					data.setSeriesDescription(cursor.getString(2));
					data.setSeriesProgress(cursor.getInt(3));
					data.setSeriesVersion(cursor.getFloat(4));
					data.setSeriesLevel(cursor.getString(5));
					data.setSeriesIcon(cursor.getString(6));
					data.setSeriesLength(cursor.getString(7));
					data.setSeriesMediaType(cursor.getString(8));
					data.setSeriesNumberOfepisode(cursor.getString(9));
					data.setSeriesEpisodeList(episodeDao.getEpisodeListBySeriesId(cursor.getString(0)));
			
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
			
			return data;
			
		}
		
		public ArrayList<String> getAllSeriesId() throws Exception{

			SQLiteDatabase dbConnection=null;
			ArrayList<String> seriesIds=new ArrayList<String>();
			Cursor cursor=null;
			
			try
			{
				dbConnection=new DatabaseHelper(_context).getReadableDatabase();
				
				// No ORDER BY is given, so the order of the returned ids is whatever SQLite
				// produces.
				cursor=dbConnection.query(TABLE_NAME,new String[]{KEY_SERIES_ID},null,null,null,null,null);
				cursor.moveToFirst();
				while(!cursor.isAfterLast())
				{
					String seriesId=cursor.getString(0);
					seriesIds.add(seriesId);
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
			
			return seriesIds;
		}
		
		
		/**
		 * An id with no row updates nothing and raises no error.
		 */
		public void updateSeriesProgressStatus(String id,int status)throws Exception{
			
			SQLiteDatabase dbConnection=null;
			try
			{
				 dbConnection=new DatabaseHelper(_context).getWritableDatabase();
				 
				 ContentValues values=new ContentValues();
				 values.put(KEY_SERIES_PROGRESS, status);
				 
		        dbConnection.update(TABLE_NAME, values, KEY_SERIES_ID+"=?", new String[]{id});
			}
			finally
			{
				dbConnection.close();
			}
			
		} 
		
		/**
		 * Writes the icon column, while getSeriesIcon reads iconurl, so this path is not what
		 * getSeriesIcon returns.
		 */
		public void updateSeriesIconPath(String seriesId,String path)throws Exception{
			
			SQLiteDatabase dbConnection=null;
			try
			{
				 dbConnection=new DatabaseHelper(_context).getWritableDatabase();
				 
				 ContentValues values=new ContentValues();
				 values.put(KEY_SERIES_ICON,path);
				 
		        dbConnection.update(TABLE_NAME, values, KEY_SERIES_ID+"=?", new String[]{seriesId});
			}
			finally
			{
				dbConnection.close();
			}
			
		}
		
		/**
		 * Returns an empty string, not null, when no row matches or the stored title is null.
		 */
		public String getSeriesTitle(String seriesId) throws Exception {
			String seriesTitle=null;
			
			SQLiteDatabase dbConnection=null;
			Cursor cursor=null;
			try
			{
				 dbConnection=new DatabaseHelper(_context).getWritableDatabase();
				 
				 cursor=dbConnection.query(TABLE_NAME,new String[]{KEY_SERIES_TITLE},KEY_SERIES_ID+"=?",new String[]{seriesId},null,null,null);
				 cursor.moveToFirst();
				 while(!cursor.isAfterLast())
				 {
					seriesTitle=cursor.getString(0);
					cursor.moveToNext();
				 }
				 
			}
			finally
			{
				cursor.close();
				dbConnection.close();
			}
			if(seriesTitle==null)
				seriesTitle="";
			return seriesTitle;
		}
		
	
		
		/**
		 * Returns the iconurl value, or null when no row matches the id.
		 */
		public String getSeriesIcon(String seriesId) throws Exception {
			String series_icons_path=null;
			
			SQLiteDatabase dbConnection=null;
			Cursor cursor=null;
			try
			{
				 dbConnection=new DatabaseHelper(_context).getWritableDatabase();
				 
				 cursor=dbConnection.query(TABLE_NAME,new String[]{KEY_ICON_URL},KEY_SERIES_ID+"=?",new String[]{seriesId},null,null,null);
				 cursor.moveToFirst();
				 while(!cursor.isAfterLast())
				 {
					 series_icons_path=cursor.getString(0);
					cursor.moveToNext();
				 }
				 
			}
			finally
			{
				cursor.close();
				dbConnection.close();
			}
			return series_icons_path;
		}
		
		/**
		 * Existence is decided by the row count of a query on the id; this method declares no
		 * checked exceptions, and any runtime exception from the query propagates to the caller.
		 */
		public boolean isSeriesExsits(String seriesId){
			Log.i(TAG, "isSeriesExsits()");
			SQLiteDatabase dbConnection=null;
			Cursor cursor=null;
			
			try
			{
				dbConnection=new DatabaseHelper(_context).getWritableDatabase();
				 
				 cursor=dbConnection.query(TABLE_NAME,new String[]{KEY_ICON_URL},KEY_SERIES_ID+"=?",new String[]{seriesId},null,null,null);
				 cursor.moveToFirst();
				 if(cursor.getCount()>0){
					 return true;
				 }
				 
			}
			finally
			{
				cursor.close();
				dbConnection.close();
			}
			
			return false;
		}
		
			
}
