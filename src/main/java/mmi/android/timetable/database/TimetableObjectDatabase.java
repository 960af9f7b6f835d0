/*
 * Stores timetable lessons as rows of one SQLite table and turns those rows back into
 * TimetableObject instances. Every public operation opens a new helper with a writable handle,
 * does its work and closes the helper again, so the constructor is the only call needed before any
 * method. Positions passed to set and deleteRow are mapped to row ids through getIds, which reads
 * the ids in the order an unordered query returns them. Loading copes with a table that lacks the
 * disable, enabled and proxy columns by falling back to the core columns and then rebuilding the
 * table through drop and add.
 */
package mmi.android.timetable.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Calendar;
import java.util.Vector;

import mmi.android.timetable.object.Subject;
import mmi.android.timetable.object.Time;
import mmi.android.timetable.object.TimetableObject;

public class TimetableObjectDatabase {
	
	/**
	 * Column names shared by both CREATE statements, the inserts, the updates and the queries;
	 * KEY_ROWID is the autoincrement primary key that getIds reads.
	 */
	public static final String KEY_ROWID = "_id";
	public static final String KEY_SUBJECT = "subject";
	public static final String KEY_TIMESTART_HOUR = "timestart_hour";
	public static final String KEY_TIMESTART_MINUTE = "timestart_minute";
	public static final String KEY_TIMEEND_HOUR = "timeend_hour";
	public static final String KEY_TIMEEND_MINUTE = "timeend_minute";
	public static final String KEY_ROOM = "room";
	public static final String KEY_WEEKDAY = "weekday";
	public static final String KEY_WEEK_MODE = "week_mode";
	public static final String KEY_LESSON = "lesson";
	public static final String KEY_DISABLE = "disableA";
	public static final String KEY_PROXY_SUBJECT = "proxySubject";
	public static final String KEY_PROXY_ROOM = "proxyRoom";
	public static final String KEY_ENABLED = "enabled";
	
	private static final String TAG = "TimtableObjectDatabase";
	
	private static final String DATABASE_NAME = "TimetableObject.db";
    private static final String DATABASE_TABLE = "timetableObjectTable";
    private static final int DATABASE_VERSION = 1;
	
    /**
     * Passed to every new DbHelper and to Subject.findSubjectByName when rows are turned back into
     * subjects.
     */
    private final Context context;
    
    /**
     * Both are replaced on every open(), so database is only usable between an open() and the
     * following close().
     */
    private DbHelper databaseTimetableObjectHelper;
    private SQLiteDatabase database;
    
    /**
     * Holds the result of the last createTimetableObjectVectorFromDatabase call and is reassigned
     * on each load.
     */
    public Vector<TimetableObject> vtto;
    public static Vector<Integer> vi;
	
	public TimetableObjectDatabase(Context context)
    {
        this.context = context;
    }
    
    /**
     * Builds a new helper on every call; asking it for a writable database makes SQLiteOpenHelper
     * run onCreate when the database file is new.
     */
    public TimetableObjectDatabase open(){
    	databaseTimetableObjectHelper = new DbHelper(context);
    	database = databaseTimetableObjectHelper.getWritableDatabase();
    	return this;
    }
    
    public void close(){
		databaseTimetableObjectHelper.close();
	}
	
	/**
	 * Inserts one row; start time, end time and subject are dereferenced and must be non-null,
	 * while the disable date and proxy subject may be null.
	 */
	public void add(TimetableObject tto){
		int timeStartHour = tto.getTimeStart().getHour();
		int timeStartMinute = tto.getTimeStart().getMinute();
		int timeEndHour = tto.getTimeEnd().getHour();
		int timeEndMinute = tto.getTimeEnd().getMinute();
		String subject = tto.getSubject().toString();
		String room = tto.getRoom();
		int dayOfWeek = tto.getDayOfWeek();
		int lesson = tto.getLesson();
		int weekMode = tto.getWeekMode();
		
		open();
    	ContentValues cv = new ContentValues();
        cv.put(KEY_TIMESTART_HOUR, timeStartHour);
        cv.put(KEY_TIMESTART_MINUTE, timeStartMinute);
        cv.put(KEY_TIMEEND_HOUR, timeEndHour);
        cv.put(KEY_TIMEEND_MINUTE, timeEndMinute);
        cv.put(KEY_SUBJECT, subject);
        cv.put(KEY_ROOM, room);
        cv.put(KEY_WEEKDAY, dayOfWeek);
        cv.put(KEY_LESSON, lesson);
        cv.put(KEY_WEEK_MODE, weekMode);
        // A missing disable date is stored as 0, so on loading such a lesson gets a Calendar set
        // to the epoch, not null.
        long disable = 0l;
        if(tto.getDisableDate() != null)
        	disable = tto.getDisableDate().getTimeInMillis();
        cv.put(KEY_DISABLE, disable);
        // Stored as the text "true" or "false", which the loader turns back with
        // Boolean.parseBoolean.
        cv.put(KEY_ENABLED, Boolean.toString(tto.enabled));
        cv.put(KEY_PROXY_ROOM, tto.getProxyRoom());
        String proxySubject = null;
        if (tto.getProxySubject()!= null)
        	proxySubject = tto.getProxySubject().toString();
        cv.put(KEY_PROXY_SUBJECT, proxySubject);
        database.insert(DATABASE_TABLE, null, cv);
        close();
	}
	
	public Vector<TimetableObject> createTimetableObjectVectorFromDatabase(Vector<Subject> vs){
		open();
		boolean error = false;
		String[] columns = new String[] { KEY_TIMESTART_HOUR, KEY_TIMESTART_MINUTE, KEY_TIMEEND_HOUR, 
				KEY_TIMEEND_MINUTE, KEY_SUBJECT, KEY_ROOM, KEY_WEEKDAY, KEY_LESSON, KEY_WEEK_MODE,
				KEY_DISABLE, KEY_ENABLED, KEY_PROXY_ROOM, KEY_PROXY_SUBJECT };
		Log.i(TAG, ""+columns.length);
		Cursor c;
		try{
			c = database.query(DATABASE_TABLE, columns, null, null, null, null, null);
		}catch (SQLiteException e) {
			// The table may lack the disable, enabled and proxy columns.
			// In that case the error flag is set and the lessons are loaded without these columns
			// (forgetting them is better than forgetting all lessons as well).
			// The table is rebuilt right after loading.
			error=true;
			columns = new String[] { KEY_TIMESTART_HOUR, KEY_TIMESTART_MINUTE, KEY_TIMEEND_HOUR, 
					KEY_TIMEEND_MINUTE, KEY_SUBJECT, KEY_ROOM, KEY_WEEKDAY, KEY_LESSON, KEY_WEEK_MODE };
			c = database.query(DATABASE_TABLE, columns, null, null, null, null, null);
		}
		vtto = new Vector<TimetableObject>();
		
		// Indexes are looked up once before the loop; both query variants contain these nine
		// columns, so they resolve either way.
		int indexTimeStartHour = c.getColumnIndex(KEY_TIMESTART_HOUR);
		int indexTimeStartMinute = c.getColumnIndex(KEY_TIMESTART_MINUTE);
		int indexTimeEndHour = c.getColumnIndex(KEY_TIMEEND_HOUR);
		int indexTimeEndMinute = c.getColumnIndex(KEY_TIMEEND_MINUTE);
		int indexSubject = c.getColumnIndex(KEY_SUBJECT);
		int indexRoom = c.getColumnIndex(KEY_ROOM);
		int indexWeekday = c.getColumnIndex(KEY_WEEKDAY);
		int indexLesson = c.getColumnIndex(KEY_LESSON);
		int indexWeekMode = c.getColumnIndex(KEY_WEEK_MODE);
		
		//Add timetable objects into vector:
		for(c.moveToFirst(); !c.isAfterLast() ; c.moveToNext()){
			Time timeStart = new Time(c.getInt(indexTimeStartHour), c.getInt(indexTimeStartMinute));
			Time timeEnd = new Time(c.getInt(indexTimeEndHour), c.getInt(indexTimeEndMinute));
			Subject subject = Subject.findSubjectByName(c.getString(indexSubject), context);
			TimetableObject tto = new TimetableObject(timeStart, timeEnd, subject, c.getString(indexRoom), 
					c.getInt(indexWeekday), c.getInt(indexLesson), c.getInt(indexWeekMode));
			// Disable date and enabled flag are applied only when the full query worked; otherwise
			// the lesson keeps whatever its constructor set.
			if(!error){
				Calendar disable = Calendar.getInstance();
				disable.setTimeInMillis(c.getLong(c.getColumnIndex(KEY_DISABLE)));
				tto.setDisable(disable);
				tto.setEnabled(Boolean.parseBoolean(c.getString(c.getColumnIndex(KEY_ENABLED))));
			}
			vtto.add(tto);
		}
		
		Log.i("TimetableObjectVectorSize",""+vtto.size());
		if (error){
			//Recreate the table with all columns and store all loaded timetableObjects again.
			drop();
			for(TimetableObject lesson : vtto) {
				add(lesson);
			}
		}
		c.close();
		close();
		
		// The returned vector is the same object now held in vtto.
		return vtto;
	}
	
	/**
	 * Deletes every lesson by dropping the table and recreating it empty; the schema here must
	 * match DbHelper.onCreate, since rows are read back against both.
	 */
	public void drop() {
		open();
		database.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
		database.execSQL("CREATE TABLE " + DATABASE_TABLE + " (" + KEY_ROWID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE, " + KEY_SUBJECT + " text not null, "
				+ KEY_TIMESTART_HOUR + " int, " + KEY_TIMESTART_MINUTE + " int, "+ KEY_TIMEEND_HOUR + " int, "
				+ KEY_TIMEEND_MINUTE + " int, " + KEY_ROOM + " text not null, "+ KEY_WEEKDAY + " int, " + KEY_LESSON
				+ " int, "+ KEY_WEEK_MODE + " int, "+ KEY_DISABLE + " long, "+ KEY_ENABLED + " text not null, "
				+ KEY_PROXY_ROOM + " text, "+ KEY_PROXY_SUBJECT + " text);");
		close();
	}
	
	/**
	 * rowID arrives as a position, not a row id, and is replaced by the id at that position in
	 * getIds().
	 */
	public void set(int rowID, TimetableObject lesson) {
		// Example: with ids 3, 7 and 9 in query order, position 1 becomes _id 7; a position
		// outside the array throws ArrayIndexOutOfBoundsException before anything is written.
		rowID = getIds()[rowID];
		open();
    	ContentValues cv = new ContentValues();
    	cv.put(KEY_SUBJECT, lesson.getSubject().toString());
        cv.put(KEY_TIMESTART_HOUR, lesson.getTimeStart().getHour());
        cv.put(KEY_TIMESTART_MINUTE, lesson.getTimeStart().getMinute());
        cv.put(KEY_TIMEEND_HOUR, lesson.getTimeEnd().getHour());
        cv.put(KEY_TIMEEND_MINUTE, lesson.getTimeEnd().getMinute());
        cv.put(KEY_ROOM, lesson.getRoom());
        cv.put(KEY_WEEKDAY, lesson.getDayOfWeek());
        cv.put(KEY_LESSON, lesson.getLesson());
        cv.put(KEY_WEEK_MODE, lesson.getWeekMode());
        long disable = 0l;
        if(lesson.getDisableDate() != null)
        	disable = lesson.getDisableDate().getTimeInMillis();
        cv.put(KEY_DISABLE, disable);
        cv.put(KEY_ENABLED, Boolean.toString(lesson.enabled));
        cv.put(KEY_PROXY_ROOM, lesson.getProxyRoom());
        String proxySubject = null;
        if (lesson.getProxySubject()!= null)
        	proxySubject = lesson.getProxySubject().toString();
        cv.put(KEY_PROXY_SUBJECT, proxySubject);
        // Every column is overwritten, so the passed lesson fully replaces the stored one.
        database.update(DATABASE_TABLE, cv, KEY_ROWID + "=" + rowID, null);
        close();
	}
	
	/**
	 * Takes a position like set does and deletes the row whose id sits at that position in
	 * getIds().
	 */
	public void deleteRow(int rowID){
		open();
		database.delete(DATABASE_TABLE, KEY_ROWID + "=" + getIds()[rowID], null);
		close();
	}
	
	/**
	 * Returns the _id of each row in the order the query yields them, which is the position scheme
	 * set and deleteRow depend on; an empty table gives an empty array.
	 */
	private int[] getIds() {
		open();
		String[] columns = new String[] { KEY_ROWID };
		Cursor c;
		c = database.query(DATABASE_TABLE, columns, null, null, null, null, null);
		Vector<Integer> vid = new Vector<Integer>();
		//Collect all row ids, then copy them into an int-array which will be returned:
		for(c.moveToFirst(); !c.isAfterLast() ; c.moveToNext()){
			vid.add(c.getInt(0));
		}
		int[] ids = new int[vid.size()];
		for (int i = 0; i < vid.size(); i++) {
			ids[i] = vid.elementAt(i).intValue();
		}
		c.close();
		close();
		return ids;
	}
	
	private static class DbHelper extends SQLiteOpenHelper {

		public DbHelper(Context context){
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

		/**
		 * Runs only when the database file is first created and builds the full table with all
		 * fourteen columns.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			
			db.execSQL("CREATE TABLE " + DATABASE_TABLE + " (" + KEY_ROWID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE, " + KEY_SUBJECT + " text not null, "
					+ KEY_TIMESTART_HOUR + " int, " + KEY_TIMESTART_MINUTE + " int, "+ KEY_TIMEEND_HOUR + " int, "
					+ KEY_TIMEEND_MINUTE + " int, " + KEY_ROOM + " text not null, "+ KEY_WEEKDAY + " int, " + KEY_LESSON
					+ " int, "+ KEY_WEEK_MODE + " int, "+ KEY_DISABLE + " long, "+ KEY_ENABLED + " text not null, "
					+ KEY_PROXY_ROOM + " text, "+ KEY_PROXY_SUBJECT + " text);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
		}
	}
}
