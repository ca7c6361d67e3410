/*
 * Reads and writes rows of the episode table, one row per episode id, holding series id, name,
 * media type, progress, local and network status codes, session time and content URL. Every method
 * opens its own database through a new DatabaseHelper built from the stored context and closes it
 * in a finally block, so calls share no connection and need no particular order. insertEpisodeData
 * seeds rows from a Series with fixed starting codes. Later updates change one or two columns by
 * episode id, and the getters read one column back, with a fallback value when no row matches.
 */
package com.bc.avm.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bc.avm.database.DatabaseHelper;
import com.bc.avm.model.Series;
import com.bc.avm.model.databse.Episode;

import java.util.ArrayList;

public class EpisodeDao {
	private static final String TAG = "EpisodeDao";

	public static final String TABLE_NAME = "episode";

	public static final String KEY_EPISODE_ID = "eid";
	public static final String KEY_SERIES_ID = "sid";
	public static final String KEY_EPISODE_NAME = "ename";
	public static final String KEY_EPISODE_TYPE = "etype";
	public static final String KEY_EPISODE_PROGRESS = "progress";
	public static final String KEY_EPISODE_DOWNLOAD_STATUS = "edownldstat";
	public static final String KEY_EPISODE_DESCRIPTION = "desc";
	public static final String KEY_EPISODE_MEDIA_FILE = "media";
	public static final String KEY_SESSION_TIME = "sessiontime";
	public static final String KEY_EPISODE_SIZE = "episodesize";
	public static final String KEY_EPISODE_VERSION = "episodeversion";
	public static final String KEY_EPISODE_INSTALL_STATUS_NETWORK = "einsstatus";
	public static final String KEY_EPISODE_DOWNLOAD_STATUS_NETWORK = "edlstatus";
	public static final String KEY_EPISODE_CONTENT_URL="contentUrl";

	/**
	 * The column order here fixes the cursor indexes used in getEpisodeListBySeriesId and in the
	 * read-back of insertEpisodeData: 0 is eid, 1 sid, 2 ename, and so on up to 13 contentUrl.
	 */
	public static final String CREATE_EPISODE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" + KEY_EPISODE_ID + " TEXT primary key unique,"
			+ KEY_SERIES_ID + " TEXT," + KEY_EPISODE_NAME + " TEXT," + KEY_EPISODE_TYPE + " TEXT," + KEY_EPISODE_PROGRESS + " INTEGER,"
			+ KEY_EPISODE_DOWNLOAD_STATUS + " INTEGER," + KEY_EPISODE_DESCRIPTION + " TEXT," + KEY_EPISODE_MEDIA_FILE + " TEXT, "
			+ KEY_SESSION_TIME + " INTEGER, " + KEY_EPISODE_SIZE + " TEXT, " + KEY_EPISODE_VERSION + " TEXT, "
			+ KEY_EPISODE_INSTALL_STATUS_NETWORK + " INTEGER, " + KEY_EPISODE_DOWNLOAD_STATUS_NETWORK + " INTEGER, "
			+ KEY_EPISODE_CONTENT_URL+" VARCHAR"+" )";
	
	///////////ALTER EPISODE TABLE...........
	public static final String ALTER_EPISODE_TABLE = "ALTER TABLE " + TABLE_NAME + " ADD " + KEY_EPISODE_CONTENT_URL+" VARCHAR ;" ;

	/**
	 * Context handed to every DatabaseHelper this DAO creates; the no-argument constructor leaves
	 * it null.
	 */
	private Context _context = null;

	public EpisodeDao() {

	}

	public EpisodeDao(final Context context) {
		_context = context;
	}

	/**
	 * For each episode of the series, either inserts a fresh row or, when the id already exists,
	 * refreshes its content URL, then reads the row back and logs its name and URL. The database
	 * stays open across the whole list and is closed once at the end; an empty list just opens and
	 * closes it.
	 */
	public void insertEpisodeData(final Series series) throws Exception {
		SQLiteDatabase db = null;
		try {
			db = new DatabaseHelper(_context).getWritableDatabase();
			// One ContentValues is reused for all episodes; each pass puts every column again, so
			// no value carries over from the previous episode.
			ContentValues values = new ContentValues();
			ArrayList<Episode> episodeList = series.getSeriesEpisodeList();
			int episodeListSize = episodeList.size();
			for (int i = 0; i < episodeListSize; ++i) {
				Episode episode = episodeList.get(i);
				values.put(KEY_EPISODE_ID, episode.getEpisodeId());
				values.put(KEY_SERIES_ID, series.getSeriesId());
				values.put(KEY_EPISODE_NAME, episode.getEpisodeName());
				values.put(KEY_EPISODE_TYPE, episode.getEpisodeMediaType());
				// New rows start with progress 1, download status 2, install and network download
				// status 1, and the literal text "null" as media file, which getMediaName later
				// returns as it is.
				values.put(KEY_EPISODE_PROGRESS, 1);
				values.put(KEY_EPISODE_DOWNLOAD_STATUS, 2);
				values.put(KEY_EPISODE_DESCRIPTION, episode.getEpisodeDescription());
				values.put(KEY_EPISODE_MEDIA_FILE, "null");
				values.put(KEY_SESSION_TIME, episode.getSessionTime());
				values.put(KEY_EPISODE_SIZE, episode.getEpisodeSize());
				values.put(KEY_EPISODE_VERSION, episode.getEpisodeVersion());
				values.put(KEY_EPISODE_INSTALL_STATUS_NETWORK, 1);
				values.put(KEY_EPISODE_CONTENT_URL, episode.getContentUrl());
				values.put(KEY_EPISODE_DOWNLOAD_STATUS_NETWORK, 1);
				boolean found = false;
				// The same one-element argument array serves the existence check, the update and
				// the read-back query.
				String[] whereArgs = new String[] { String.valueOf(episode.getEpisodeId()) };
				String selectQuery = "select * from " + TABLE_NAME + " where " + KEY_EPISODE_ID + " = ?";
				Cursor cursor = db.rawQuery(selectQuery, whereArgs);
				try {
					if (cursor != null) {
						if (cursor.getCount() > 0) {
							found = true;
						}
					}
				} catch (final Exception e) {
					e.printStackTrace();
				} finally {
					// Closed in finally so the cursor is released even when counting fails.
					cursor.close();
				}
				if(found){
					// existing episode: only its content URL is refreshed
					Log.d("UpdateBlock", "UpdateBlock--------------------------"+values);
					ContentValues contentUrlValues = new ContentValues();
					contentUrlValues.put(KEY_EPISODE_CONTENT_URL, episode.getContentUrl());
				    db.update(TABLE_NAME, contentUrlValues, KEY_EPISODE_ID + " = ?", whereArgs);
				}
				else{
					Log.d("UpdateBlock", "insertBlock--------------------------"+values);
					// CONFLICT_IGNORE turns a duplicate eid into a silent no-op instead of an
					// error.
					db.insertWithOnConflict(TABLE_NAME, null, values,SQLiteDatabase.CONFLICT_IGNORE);
				}
			
				
				
				String readBackQuery = "select * from " + TABLE_NAME + " where " + KEY_EPISODE_ID + " = ?";
				Cursor readBackCursor = db.rawQuery(readBackQuery, whereArgs);
				try {
					if (readBackCursor != null && readBackCursor.getCount() > 0) {
						readBackCursor.moveToFirst();
						 // Indexes 2 and 13 are ename and contentUrl, in the column order of
						 // CREATE_EPISODE_TABLE.
						 Log.d("EpisodeURL", "URL=============================episode name== "+readBackCursor.getString(2)+"   URL == "+readBackCursor.getString(13));
						 
					}
					else{
						 Log.d("EpisodeURL", "URL============================= no data ******************");
					}
				} catch (final Exception e) {
					e.printStackTrace();
				} finally {
					readBackCursor.close();
				}
				

			}
		} finally {
			db.close();
		}
	}

	/**
	 * Returns every episode of the series ordered by eid, or an empty list when none match.
	 * Because eid is TEXT, the order is by text: ids "10" and "9" come back as "10" then "9".
	 */
	public ArrayList<Episode> getEpisodeListBySeriesId(final String sid) throws Exception {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		ArrayList<Episode> episodeList = new ArrayList<Episode>();
		Episode episode = null;
		try {
			db = new DatabaseHelper(_context).getReadableDatabase();
			cursor = db.query(TABLE_NAME, null, KEY_SERIES_ID + "=?", new String[] { sid }, null, null, KEY_EPISODE_ID);
			// On an empty cursor moveToFirst leaves the position after the last row, so the loop
			// body never runs.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				episode = new Episode();
				episode.setEpisodeId(cursor.getString(0));
				episode.setSeriesId(cursor.getString(1));
				episode.setEpisodeName(cursor.getString(2));
				episode.setEpisodeMediaType(cursor.getString(3));
				episode.setEpisodeProgress(cursor.getInt(4));
				episode.setEpisodeDownloadStatus(cursor.getInt(5));
				episode.setEpisodeDescription(cursor.getString(6));
				episode.setEpisodeMediaFile(cursor.getString(7));
				// Session time is read as text and parsed. A null or non-numeric value throws
				// here, and the catch below turns any such failure into a new plain Exception.
				episode.setSessionTime(Integer.parseInt(cursor.getString(8)));
				episode.setEpisodeSize(cursor.getString(9));
				episode.setEpisodeVersion(cursor.getString(10));
				episode.setEpisodeInstallStatusFromNetwork(cursor.getInt(11));
				episode.setEpisodeDownloadStatusFromNetwork(cursor.getInt(12));
				episode.setContentUrl(cursor.getString(13));
				episodeList.add(episode);
				cursor.moveToNext();
			}
		} catch (final Exception me) {
			throw new Exception();
		} finally {
			cursor.close();
			db.close();
		}
		return episodeList;
	}

	/**
	 * Writes only description and media file for the row with the episode's id; every other column
	 * keeps its value.
	 */
	public void updateEpisodes(final Episode episode) {
		SQLiteDatabase db = null;
		try {
			db = new DatabaseHelper(_context).getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(KEY_EPISODE_DESCRIPTION, episode.getEpisodeDescription());
			values.put(KEY_EPISODE_MEDIA_FILE, episode.getEpisodeMediaFile());
			db.update(TABLE_NAME, values, KEY_EPISODE_ID + "=?", new String[] { episode.getEpisodeId() });
		} finally {
			db.close();
		}
	}

	/**
	 * Sets the local download status of one episode. Returns true when a row with that id was
	 * updated and false when none matched.
	 */
	public boolean updateEpisodeDownloadStatus(final String episodeId, final int status) throws Exception {
		Log.d("episodeId :: " + episodeId, "status :: " + status);
		boolean success = false;
		SQLiteDatabase db = null;
		try {
			db = new DatabaseHelper(_context).getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(KEY_EPISODE_DOWNLOAD_STATUS, status);
			int updateRowCount = db.update(TABLE_NAME, values, KEY_EPISODE_ID + "=?", new String[] { episodeId });
			if (updateRowCount > 0) {
				success = true;
			}
		} finally {
			db.close();
		}
		return success;
	}

	/**
	 * Rewrites in one statement every row picked by the status filter below, whatever its episode.
	 * Returns true if at least one row changed.
	 */
	public boolean updateEpisodeDownloadStatus(final int status) throws Exception {
		Log.d("episodeId :: ", "updateEpisodeDownloadStatus status :: " + status);
		boolean success = false;
		SQLiteDatabase db = null;
		try {
			db = new DatabaseHelper(_context).getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(KEY_EPISODE_DOWNLOAD_STATUS, status);
			// applies to every episode whose download status is 3
			int updateRowCount = db.update(TABLE_NAME, values, KEY_EPISODE_DOWNLOAD_STATUS + "=?", new String[] { "3" });
			if (updateRowCount > 0) {
				success = true;
			}
		} finally {
			db.close();
		}
		return success;
	}

	/**
	 * Stores progress for one episode; getAllEpisodeProgress reads these values per series.
	 */
	public void updateEpisodeProgressStatus(final String episodeId, final int progress) throws Exception {
		SQLiteDatabase db = null;
		try {
			db = new DatabaseHelper(_context).getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(KEY_EPISODE_PROGRESS, progress);
			db.update(TABLE_NAME, values, KEY_EPISODE_ID + "=?", new String[] { episodeId });
		} finally {
			db.close();
		}
	}

	/**
	 * Writes einsstatus, the same column updateEpisodeInstallStatus writes, but reports no row
	 * count.
	 */
	public void setEpisodeInstallStatusFromNetwork(final String episodeId, final int installStatus) throws Exception {
		SQLiteDatabase db = null;
		try {
			db = new DatabaseHelper(_context).getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(KEY_EPISODE_INSTALL_STATUS_NETWORK, installStatus);
			db.update(TABLE_NAME, values, KEY_EPISODE_ID + "=?", new String[] { episodeId });
		} finally {
			db.close();
		}
	}

	/**
	 * Writes edlstatus, as updateEpisodeDownloadStatusFromNetwork does, without reporting whether
	 * a row matched.
	 */
	public void setEpisodeDownloadStatusFromNetwork(final String episodeId, final int downloadStatus) throws Exception {
		SQLiteDatabase db = null;
		try {
			db = new DatabaseHelper(_context).getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(KEY_EPISODE_DOWNLOAD_STATUS_NETWORK, downloadStatus);
			db.update(TABLE_NAME, values, KEY_EPISODE_ID + "=?", new String[] { episodeId });
		} finally {
			db.close();
		}
	}

	/**
	 * Loops over all matches and keeps the last, though eid is the primary key, so at most one row
	 * exists. Returns "" when no row matches or the name is null.
	 */
	public String getEpisodeTitle(final String episodeId) throws Exception {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		String episodeTitle = null;
		try {
			db = new DatabaseHelper(_context).getWritableDatabase();
			cursor = db.query(TABLE_NAME, new String[] { KEY_EPISODE_NAME }, KEY_EPISODE_ID + "=?", new String[] { episodeId }, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				episodeTitle = cursor.getString(0);
				cursor.moveToNext();
			}
		} finally {
			cursor.close();
			db.close();
		}
		if (episodeTitle == null) {
			episodeTitle = "";
		}
		return episodeTitle;
	}

	/**
	 * Returns null when no row matches, unlike getEpisodeTitle. A row seeded by insertEpisodeData
	 * yields the text "null" until updateEpisodes sets a media file.
	 */
	public String getMediaName(final String episodeId) throws Exception {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		String mediaName = null;
		try {
			db = new DatabaseHelper(_context).getReadableDatabase();
			cursor = db.query(TABLE_NAME, new String[] { KEY_EPISODE_MEDIA_FILE }, KEY_EPISODE_ID + "=?", new String[] { episodeId }, null, null,
					null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				mediaName = cursor.getString(0);
				cursor.moveToNext();
			}
		} finally {
			cursor.close();
			db.close();
		}
		return mediaName;
	}

	/**
	 * Same lookup pattern as getEpisodeTitle, for the etype column, with "" as the fallback.
	 */
	public String getEpisodeMediaType(final String episodeId) throws Exception {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		String episodeMediaType = null;
		try {
			db = new DatabaseHelper(_context).getWritableDatabase();
			cursor = db.query(TABLE_NAME, new String[] { KEY_EPISODE_TYPE }, KEY_EPISODE_ID + "=?", new String[] { episodeId }, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				episodeMediaType = cursor.getString(0);
				cursor.moveToNext();
			}
		} finally {
			cursor.close();
			db.close();
		}
		if (episodeMediaType == null) {
			episodeMediaType = "";
		}
		return episodeMediaType;
	}

	/**
	 * Returns 0 when no row matches, so a missing episode reads the same as a stored zero.
	 */
	public int getEpisodeSessionTime(final String episodeId) throws Exception {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		int sessionTime = 0;
		try {
			db = new DatabaseHelper(_context).getReadableDatabase();
			cursor = db.query(TABLE_NAME, new String[] { KEY_SESSION_TIME }, KEY_EPISODE_ID + "=?", new String[] { episodeId }, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				sessionTime = cursor.getInt(0);
				cursor.moveToNext();
			}
		} finally {
			cursor.close();
			db.close();
		}
		return sessionTime;
	}

	/**
	 * Writes sessiontime for one episode; updateEpisodeMediaSessionTime performs the identical
	 * update.
	 */
	public void updateEpisodeSessionTime(final String episodeId, final int sessionTime) throws Exception {
		SQLiteDatabase db = null;
		try {
			db = new DatabaseHelper(_context).getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(KEY_SESSION_TIME, sessionTime);
			db.update(TABLE_NAME, values, KEY_EPISODE_ID + "=?", new String[] { episodeId });
		} finally {
			db.close();
		}
	}

	/**
	 * Returns 1 if every episode of the series has progress 1, 3 if every one has progress 3, otherwise 2.
	 */
	public int getAllEpisodeProgress(final String sid) {
		Cursor cursor = null;
		SQLiteDatabase db = null;
		// Both flags start true, and the first row that breaks a flag clears it. Progresses 1,1
		// give 1; 3,3 give 3; 1,3 give 2. A series with no episodes leaves both flags true and
		// returns 1, since isCompleted is checked first.
		boolean isCompleted = true;
		boolean isNotComplete = true;
		int status = 2;
		try {
			db = new DatabaseHelper(_context).getReadableDatabase();
			cursor = db.query(TABLE_NAME, new String[] { KEY_EPISODE_PROGRESS }, KEY_SERIES_ID + "=?", new String[] { sid }, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				if (cursor.getInt(0) != 1 && isCompleted) {
					isCompleted = false;
				}
				if (cursor.getInt(0) != 3 && isNotComplete) {
					isNotComplete = false;
				}
				cursor.moveToNext();
			}
		} finally {
			cursor.close();
			db.close();
		}
		if (isCompleted) {
			status = 1;
		} else if (isNotComplete) {
			status = 3;
		}
		return status;
	}

	/**
	 * Same single-column write of sessiontime as updateEpisodeSessionTime.
	 */
	public void updateEpisodeMediaSessionTime(final String episodeId, final int sessionTime) throws Exception {
		SQLiteDatabase db = null;
		try {
			db = new DatabaseHelper(_context).getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(KEY_SESSION_TIME, sessionTime);
			db.update(TABLE_NAME, values, KEY_EPISODE_ID + "=?", new String[] { episodeId });
		}

		finally {
			db.close();
		}
	}

	/**
	 * Returns from inside the try when a row changed; the finally block still closes the database
	 * before the value leaves the method.
	 */
	public boolean updateEpisodeInstallStatus(final String episodeId, final int status) throws Exception {
		SQLiteDatabase db = null;
		try {
			db = new DatabaseHelper(_context).getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(KEY_EPISODE_INSTALL_STATUS_NETWORK, status);
			int updateRowCount = db.update(TABLE_NAME, values, KEY_EPISODE_ID + "=?", new String[] { episodeId });
			if (updateRowCount > 0) {
				return true;
			}
		} finally {
			db.close();
		}
		return false;
	}

	/**
	 * Same write as setEpisodeDownloadStatusFromNetwork, but returns whether the episode id
	 * matched a row.
	 */
	public boolean updateEpisodeDownloadStatusFromNetwork(final String episodeId, final int status) throws Exception {
		SQLiteDatabase db = null;
		try {
			db = new DatabaseHelper(_context).getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(KEY_EPISODE_DOWNLOAD_STATUS_NETWORK, status);
			int updateRowCount = db.update(TABLE_NAME, values, KEY_EPISODE_ID + "=?", new String[] { episodeId });
			if (updateRowCount > 0) {
				return true;
			}
		} finally {
			db.close();
		}
		return false;
	}

	/**
	 * Reads einsstatus for one episode, or 0 when no row matches.
	 */
	public int getEpisodeInstallStatus(final String episodeId) throws Exception {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		int installStatus = 0;
		try {
			db = new DatabaseHelper(_context).getReadableDatabase();
			cursor = db.query(TABLE_NAME, new String[] { KEY_EPISODE_INSTALL_STATUS_NETWORK }, KEY_EPISODE_ID + "=?",
					new String[] { episodeId }, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				installStatus = cursor.getInt(0);
				cursor.moveToNext();
			}
		} finally {
			cursor.close();
			db.close();
		}
		return installStatus;
	}

	/**
	 * Reads edlstatus for one episode, or 0 when no row matches. The value is the one written by
	 * insertEpisodeData or by the network-status setters.
	 */
	public int getEpisodeDownloadStatusFromNetwork(final String episodeId) throws Exception {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		int downloadStatus = 0;
		try {
			db = new DatabaseHelper(_context).getReadableDatabase();
			cursor = db.query(TABLE_NAME, new String[] { KEY_EPISODE_DOWNLOAD_STATUS_NETWORK }, KEY_EPISODE_ID + "=?",
					new String[] { episodeId }, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				downloadStatus = cursor.getInt(0);
				cursor.moveToNext();
			}
		} finally {
			cursor.close();
			db.close();
		}
		return downloadStatus;
	}
	
}
