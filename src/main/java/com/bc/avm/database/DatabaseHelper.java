/*
 * Creates and versions the app's SQLite file "avm.db". onCreate builds eleven tables in one pass,
 * two of them from SQL strings held by EpisodeDao and GlossaryDao, and onUpgrade applies the
 * episode-table change for schema version 2. The DAOs build a new helper for each call and open
 * the database through it.
 */
package com.bc.avm.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bc.avm.database.dao.EpisodeDao;
import com.bc.avm.database.dao.GlossaryDao;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String TAG = "DatabaseHelper";

	private static final String DATABASE_NAME = "avm.db";

	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on devices that hold an older
	 * file. A fresh install runs only onCreate, whose episode table already has contentUrl.
	 */
	private static final int DATABASE_VERSION = 2;
	
	public DatabaseHelper(final Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
		db.execSQL("CREATE TABLE settings(_id INTEGER primary key autoincrement ,language INTEGER,appinit INTEGER,currentlanguage TEXT)");// settings table
		db.execSQL("CREATE TABLE questions(_id TEXT primary key,eid TEXT,qtype TEXT,qrubric TEXT,qbody TEXT,olayout TEXT,restype TEXT,options TEXT,answers TEXT,mpara TEXT,qlayout TEXT)");// question table
		db.execSQL("CREATE TABLE series(sid TEXT primary key unique,title TEXT,desc TEXT,progress INTEGER,version REAL,level TEXT,icon TEXT,lenght TEXT,media TEXT,numberofepisode TEXT,iconurl TEXT)");// series table
		db.execSQL(EpisodeDao.CREATE_EPISODE_TABLE);// episode table
		db.execSQL("CREATE TABLE tapescript(_id INTEGER primary key autoincrement ,eid TEXT,etranstext TEXT,stime INTEGER,etime INTEGER, glossary TEXT)");// tapescript table
		db.execSQL("CREATE TABLE recentlyplayed(_id INTEGER primary key autoincrement ,eid TEXT,sid TEXT,etime TEXT,ename TEXT)");// recently played table
		db.execSQL("CREATE TABLE userresponse(uqid TEXT,eid TEXT,response TEXT,iscorrect INTEGER ,UNIQUE (uqid))");// user response table
		db.execSQL("CREATE TABLE language(_id INTEGER primary key autoincrement ,lanparse TEXT,langdisp TEXT)");
		db.execSQL("CREATE TABLE storage(_id INTEGER primary key autoincrement ,size INTEGER )");
		db.execSQL(GlossaryDao.CREATE_GLOSSARY_TABLE);// glossary table
		db.execSQL("CREATE TABLE mdfive(eid TEXT primary key unique,md TEXT)");
	}
	/**
	 * Exposes the schema version so other code can read it without opening the database.
	 */
	public static int getDataBaseVersion(){
		return DATABASE_VERSION;
	}
	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		 // Only the target version is checked. An upgrade from 1 to 2 adds the contentUrl column,
		 // and any other newVersion leaves the schema untouched.
		 if(newVersion==2){
		 upgradeToVersion2(db);
		 }
		 
	}
	 private void upgradeToVersion2(SQLiteDatabase db)
	 {
		 db.execSQL(EpisodeDao.ALTER_EPISODE_TABLE);
	 }
}
