/*
 * Stores GPS log entries and event video file records in a local SQLite database, creating both
 * tables on first open and rebuilding them when DATABASE_VERSION is raised. Write methods open a
 * writable connection and build ContentValues or SQL from a GPSInfo or VideoFile, while read
 * methods query and map rows back into new objects by column position. Dates travel as text in the
 * pattern yyyy-MM-dd HH:mm:ss, formatted on write and parsed on read, and booleans travel as 1 and
 * 0. The single-row and list readers catch any exception, log it, and return whatever they had
 * built by then.
 */
package com.fenrinia.rtspplayer3;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DBContactHelper extends SQLiteOpenHelper
{
	// All Static variables
	// Database Version
	private static	final	int		DATABASE_VERSION = 10;
	
    // Database Name
	private static	final	String	DATABASE_NAME = "HexCam";
	
	// GPS table name
	private static	final	String	TABLE_GPS_LOG = "GPS_LIST";
	// EVENT table name 
	private static	final	String 	TABLE_VIDEO_LIST = "EVENT_FILE_LIST";

	public DBContactHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		StringBuffer	values ;
		
        // Column order here fixes the positions the GPS readers use (0 idx through 6 speed), so
        // inserting or reordering a column shifts every later index they read.
        values = new StringBuffer( "CREATE TABLE " + TABLE_GPS_LOG + " ( " );
		
        // column information
        values.append( "idx INTEGER PRIMARY KEY AUTOINCREMENT, " ); 
        values.append( "dateTime TEXT NOT NULL, " );
        values.append( "macAddress TEXT, " );
        values.append( "latitude FLOAT NOT NULL DEFAULT 0, " );
        values.append( "longitude FLOAT NOT NULL DEFAULT 0, " );
        values.append( "angle FLOAT NOT NULL DEFAULT 0, " );
        values.append( "speed FLOAT NOT NULL DEFAULT 0) ");
		
        db.execSQL( values.toString() );
		
        // The video readers map SELECT * by position: 0 fileName, 1 eventTime, 2 eventType, 3
        // fileSize, 4 latitude, 5 longitude, 6 viewable, 7 playable, 8 downloadFlag. fileName is
        // the primary key, so addVideo checks for an existing row before inserting.
        values = new StringBuffer( "CREATE TABLE " + TABLE_VIDEO_LIST + " ( " );
		
        // column information
        values.append( "fileName TEXT PRIMARY KEY , " ); 
        // Because the pattern is zero-padded and runs from year down to second, sorting this text
        // with ORDER BY gives time order.
        values.append( "eventTime TEXT NOT NULL, " );
        values.append( "eventType INTEGER NOT NULL DEFAULT 0, " );
        values.append( "fileSize INTEGER NOT NULL DEFAULT 0, " );
        values.append( "latitude FLOAT NOT NULL DEFAULT 0, " );
        values.append( "longitude FLOAT NOT NULL DEFAULT 0, " );
        // These flags hold 1 for true and 0 for false; the readers treat any value other than 1 as
        // false.
        values.append( "viewable INTEGER NOT NULL DEFAULT 0, " );
        values.append( "playable INTEGER NOT NULL DEFAULT 0, " );
        values.append( "downloadFlag INTEGER NOT NULL DEFAULT 0) " );
		
        db.execSQL( values.toString() );
	}
	
	/**
	 * Data is not migrated: both tables are dropped and rebuilt empty by onCreate whatever
	 * oldVersion is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		// Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_GPS_LOG );
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_VIDEO_LIST );
        
        // Create tables again
        onCreate(db);
	}
	
	/**
	 * idx is not written, so the database assigns the next autoincrement value and the idx inside
	 * mGPSInfo is ignored.
	 */
	public void		addGPSInfo( GPSInfo mGPSInfo )
	{
		SQLiteDatabase	db = this.getWritableDatabase();
		ContentValues	values = new ContentValues();
		
		String dateFormat = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		
		// SimpleDateFormat uses the default locale and time zone; the readers parse with the same
		// pattern, so the value round-trips to the second and milliseconds are dropped.
		values.put(	"dateTime", 	sdf.format(mGPSInfo.getDateTime()));
	    values.put( "macAddress",   mGPSInfo.getMacAddress() );
	    values.put( "latitude",		mGPSInfo.getLatitude() );
	    values.put( "longitude", 	mGPSInfo.getLongitude() );
	    values.put( "angle", 		mGPSInfo.getAngle() );
	    values.put( "speed", 		mGPSInfo.getSpeed() );
		
	    db.insert( TABLE_GPS_LOG, null, values );
	    db.close(); // Closing database connection
	}
	
	/**
	 * When no row matches, moveToFirst leaves the cursor before any row, the first getString
	 * throws, the exception is logged, and the caller gets a GPSInfo still holding the no-argument
	 * defaults (idx 0, current time).
	 */
	public GPSInfo	getGPSInfo( int idx )
	{
		GPSInfo		mGPSInfo = new GPSInfo();
		Cursor	cursor = null;
		
		try
		{
			SQLiteDatabase	db = this.getReadableDatabase();
			cursor = db.query(	TABLE_GPS_LOG,
					new String[] { "idx", "dateTime", "macAddress", "latitude", "longitude", "angle", "speed" },
					"idx=?", new String[] { String.valueOf(idx) },
					null, null, null, null );
			
			if( cursor != null )
			   cursor.moveToFirst();

			String dateFormat = "yyyy-MM-dd HH:mm:ss";
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
			Date mDate = sdf.parse( cursor.getString(1) );
			
			mGPSInfo.setIdx(Integer.parseInt(cursor.getString(0)));
			mGPSInfo.setDateTime(mDate);
			mGPSInfo.setMacAddress(cursor.getString(2));
			mGPSInfo.setLatitude(Float.parseFloat(cursor.getString(3)));
			mGPSInfo.setLongitude(Float.parseFloat(cursor.getString(4)));
			mGPSInfo.setAngle(Float.parseFloat(cursor.getString(5)));
			mGPSInfo.setSpeed(Float.parseFloat(cursor.getString(6)));
		}
		catch( Exception e )
		{
			Log.e( "HexCam", e.getMessage() );			
		}
		finally
		{
			if( cursor != null )
				cursor.close();
		}
		
		return mGPSInfo;
	}
	
	/**
	 * The query has no ORDER BY, so rows come in the table's natural order. If a row fails to
	 * parse, the loop stops and the list holds only the rows read before it.
	 */
	public List<GPSInfo>	getAllGPSInfo()
	{
		List<GPSInfo>	gpsInfoList = new ArrayList<GPSInfo>();
		GPSInfo		mGPSInfo;
		Cursor	cursor = null;
		
		try
		{
	        String selectQuery = "SELECT  * FROM " + TABLE_GPS_LOG;
	 
	        SQLiteDatabase	db = this.getWritableDatabase();
	        cursor = db.rawQuery(selectQuery, null);
	        String dateFormat = "yyyy-MM-dd HH:mm:ss";
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
			
			// moveToFirst returns false on an empty table, so the loop body never runs and an
			// empty list is returned.
			if( cursor.moveToFirst() )
	        {
	            do
	            {
	            	mGPSInfo = new GPSInfo();
	            	Date mDate = sdf.parse(cursor.getString(1));

	            	mGPSInfo.setIdx(Integer.parseInt(cursor.getString(0)));
	            	mGPSInfo.setDateTime(mDate);
	            	mGPSInfo.setMacAddress(cursor.getString(2));
	            	// getFloat keeps the stored value; getString would print it with 6 significant
	            	// digits, so 123.761315 would come back as 123.761.
	            	mGPSInfo.setLatitude(cursor.getFloat(3));
	            	mGPSInfo.setLongitude(cursor.getFloat(4));
	            	mGPSInfo.setAngle(cursor.getFloat(5));
	            	mGPSInfo.setSpeed(cursor.getFloat(6));

	                // Adding GPS info to list
	            	gpsInfoList.add(mGPSInfo);
	            } while( cursor.moveToNext() );
	        }
		}
		catch( Exception e )
		{
			Log.e( "HexCam", e.getMessage() );
		}
		finally
		{
			if( cursor != null )
				cursor.close();
		}
		
		return gpsInfoList;
	}
	
	
	/**
	 * AUTOINCREMENT keeps its counter after DELETE, so rows added later do not reuse earlier idx
	 * values.
	 */
	public void		clearGPSList()
	{
		String selectQuery = "DELETE FROM " + TABLE_GPS_LOG;
		SQLiteDatabase	db = this.getWritableDatabase();
      	db.execSQL( selectQuery );
      	db.close(); // Closing database connection	
	}
	
	/**
	 * Only idx locates the row; a GPSInfo never read back has idx 0, which matches nothing because
	 * autoincrement values start at 1.
	 */
	public void		deleteGPSInfo( GPSInfo mGPSInfo )
	{
		SQLiteDatabase	db = this.getWritableDatabase();
		
	    db.delete( TABLE_GPS_LOG, "idx=?", new String[]{ String.valueOf( mGPSInfo.getIdx() ) } );
	    db.close(); // Closing database connection
	}

	/**
	 * Counts by fetching every row and asking the cursor for its size.
	 */
	public int		getGPSInfoCount()
	{
		String	countQuery = "SELECT  * FROM " + TABLE_GPS_LOG;
		SQLiteDatabase	db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery( countQuery, null );
		int count = cursor.getCount();
		cursor.close();
 
        // return count
        return count;
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////////
	// Video List
	public void		addVideo( VideoFile mVideoFile )
	{
		// Inserts only when no row has the same file name; an existing row, downloadFlag included,
		// is left unchanged and only logged. latitude and longitude are not written, so new rows
		// take 0 from the column defaults.
		SQLiteDatabase	db = this.getWritableDatabase();
		ContentValues	values = new ContentValues();
		
		String dateFormat = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
				
		String selectQuery = "SELECT * FROM " + (TABLE_VIDEO_LIST) + " WHERE fileName=?";
		SQLiteDatabase	db2 = this.getReadableDatabase();

		Cursor 	cursor = db2.rawQuery( selectQuery, new String[] { mVideoFile.getFileName() } );
		
		String mEventTime = sdf.format(mVideoFile.getEventTime());
		
		if( cursor.getCount() == 0 )
		{
			int		viewable = (mVideoFile.isViewable() == true)?1:0;
			int		playable = (mVideoFile.isPlayable() == true)?1:0;
			int		downloadFlag = (mVideoFile.isDownload() == true)?1:0;
			
			values.put(	"fileName", 	mVideoFile.getFileName());
		    values.put( "eventTime",    mEventTime);
		    values.put( "fileSize",		mVideoFile.getFileSize() );
		    values.put( "eventType",	mVideoFile.getEventType() );
		    values.put( "viewable", 	viewable );
		    values.put( "playable", 	playable );
		    values.put( "downloadFlag", downloadFlag );
			
		    db.insert( TABLE_VIDEO_LIST, null, values );
		    db.close(); // Closing database connection
		}
		else
		{
			Log.d( "HexCam", "exist file " + mVideoFile.getFileName() );
		}
		
		cursor.close();
	}
	
	/**
	 * Removes only records with downloadFlag 0; rows marked by updateDownloadFileComplete survive.
	 */
	public void		clearVideoList()
	{
		String	selectQuery = "DELETE FROM " + TABLE_VIDEO_LIST + " WHERE downloadFlag=0";
	    	
		SQLiteDatabase	db = this.getWritableDatabase();
		db.execSQL( selectQuery );
		db.close(); // Closing database connection
	}
	
	public List<VideoFile>	getAllVideoList()
	{
		List<VideoFile>	videoFileList = new ArrayList<VideoFile>();
		VideoFile		mVideoFile;
		Cursor	cursor = null;

		try
		{			
			String	selectQuery = "SELECT  * FROM " + TABLE_VIDEO_LIST + " ORDER BY eventTime DESC";
	        
			SQLiteDatabase	db = this.getWritableDatabase();
	        cursor = db.rawQuery(selectQuery, null);
	        String dateFormat = "yyyy-MM-dd HH:mm:ss";
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
			
			if( cursor.moveToFirst() )
	        {
	            do
	            {
	            	mVideoFile = new VideoFile();
	        		Date mDate = sdf.parse(cursor.getString(1));
	        		
	        		mVideoFile.setFileName( cursor.getString(0) );
	        		mVideoFile.setEventTime( mDate );
	        		mVideoFile.setEventType( Integer.parseInt(cursor.getString(2)) );
	        		mVideoFile.setFileSize( Integer.parseInt(cursor.getString(3)) );
	        		mVideoFile.setLatitude( Float.parseFloat(cursor.getString(4)) );
	        		mVideoFile.setLongitude( Float.parseFloat(cursor.getString(5)) );
	        		boolean		viewable = (Integer.parseInt(cursor.getString(6)) == 1) ? true:false;
	        		boolean		playable = (Integer.parseInt(cursor.getString(7)) == 1) ? true:false;
	        		boolean		downloadFlag = (Integer.parseInt(cursor.getString(8)) == 1) ? true:false;
	        				        		
	        		mVideoFile.setViewable( viewable );
	        		mVideoFile.setPlayable( playable );
	        		mVideoFile.setDownload( downloadFlag );
	        				        		
	                // Adding video file to list
	        		videoFileList.add( mVideoFile );
	            } while( cursor.moveToNext() );
	        }
		}
		catch( Exception e )
		{
			Log.e( "HexCam", e.getMessage() );
		}
		finally
		{
			if( cursor != null )
				cursor.close();
		}
		
		return videoFileList;
	}
	
	/**
	 * Same mapping as getAllVideoList, restricted to rows whose eventType equals the argument,
	 * newest first; a type with no rows gives an empty list.
	 */
	public List<VideoFile>	getVideoListMode( int eventType )
	{
		List<VideoFile>	videoFileList = new ArrayList<VideoFile>();
		VideoFile		mVideoFile;
		Cursor	cursor = null;

		try
		{
			String	selectQuery = "SELECT  * FROM " + TABLE_VIDEO_LIST + " WHERE eventType=" + eventType + " ORDER BY eventTime DESC";
	        
			SQLiteDatabase	db = this.getWritableDatabase();
	        cursor = db.rawQuery(selectQuery, null);
	        String dateFormat = "yyyy-MM-dd HH:mm:ss";
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
			
			if( cursor.moveToFirst() )
	        {
	            do
	            {
	            	mVideoFile = new VideoFile();
	        		Date mDate = sdf.parse(cursor.getString(1));
	        		
	        		mVideoFile.setFileName( cursor.getString(0) );
	        		mVideoFile.setEventTime( mDate );
	        		mVideoFile.setEventType( Integer.parseInt(cursor.getString(2)) );
	        		mVideoFile.setFileSize( Integer.parseInt(cursor.getString(3)) );
	        		mVideoFile.setLatitude( Float.parseFloat(cursor.getString(4)) );
	        		mVideoFile.setLongitude( Float.parseFloat(cursor.getString(5)) );
	        		boolean		viewable = (Integer.parseInt(cursor.getString(6)) == 1) ? true:false;
	        		boolean		playable = (Integer.parseInt(cursor.getString(7)) == 1) ? true:false;
	        		boolean		downloadFlag = (Integer.parseInt(cursor.getString(8)) == 1) ? true:false;
	        				        		
	        		mVideoFile.setViewable( viewable );
	        		mVideoFile.setPlayable( playable );
	        		mVideoFile.setDownload( downloadFlag );

	                // Adding video file to list
	        		videoFileList.add( mVideoFile );
	            } while( cursor.moveToNext() );
	        }
		}
		catch( Exception e )
		{
			Log.e( "HexCam", e.getMessage() );
		}
		finally
		{
			if( cursor != null )
				cursor.close();
		}
		
		return videoFileList;
	}

	/**
	 * Marks a record as downloaded so clearVideoList keeps it. Returns rows changed: 1 when the
	 * file name exists, else 0, since fileName is the primary key.
	 */
	public int		updateDownloadFileComplete( String fileName )
	{
		SQLiteDatabase	db = this.getWritableDatabase();
		ContentValues	values = new ContentValues();
		
		values.put( "downloadFlag", 1 );
		
		return db.update( TABLE_VIDEO_LIST, values, "fileName = ?", new String[] { String.valueOf( fileName ) } );
	}
	
	/**
	 * Resets downloadFlag to 0 so the next clearVideoList removes the record; returns the same row
	 * count.
	 */
	public int		updateDownloadFileRemoved( String fileName )
	{
		SQLiteDatabase	db = this.getWritableDatabase();
		ContentValues	values = new ContentValues();
		
		values.put( "downloadFlag", 0 );
		
		return db.update(TABLE_VIDEO_LIST, values, "fileName = ?", new String[] { String.valueOf( fileName ) });
	}
}
