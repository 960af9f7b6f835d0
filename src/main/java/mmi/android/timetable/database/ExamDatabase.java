/*
 * Persists exams in a SQLite table, flattening each Exam into subject name, year, zero-based
 * month, day, comment, semicolon-joined image paths, exam type and timetable name. setExams reads
 * all rows back, rebuilds Exam objects with their row id and hands the full list to the
 * application object. On a table that lacks the timetable column, it recreates the table and
 * reinserts every exam under a default timetable name. Each read or write opens and closes its own
 * helper, and set and deleteRow address rows by position in the id list from getIds.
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

import mmi.android.timetable.R;
import mmi.android.timetable.activity.Stundenplan;
import mmi.android.timetable.object.Exam;
import mmi.android.timetable.object.Subject;

/**
 * Datenbank für Exams
 */
public class ExamDatabase {
	// ########## Felder ##########
	
    private SQLiteDatabase ourExamDatabase;
    private static final String KEY_ROWID = "_id",
    		KEY_SUBJECT_NAME = "subject_name",
    		KEY_CALENDAR_YEAR = "calendar_year",
    		KEY_CALENDAR_MONTH = "calendar_month",
    		KEY_CALENDAR_DATE = "calendar_date",
    		KEY_COMMAND = "test_command",
    		KEY_IMAGE_FILEPATHS = "image_filepath",
    		KEY_EXAM_TYPE = "exam_type",
    		KEY_TIME = "time",
    		KEY_TIMETABLE = "timetable";
    private static final String DATABASE_NAME = "test.db";
    private static final String DATABASE_TABLE = "testTable";
    private static final int DATABASE_VERSION = 1;
    /**
     * Static, so each new ExamDatabase overwrites the context used by all instances, including the
     * one setExams casts to the application object.
     */
    private static Context context;
    private DbHelper databaseTestHelper;
    
    // ########## Konstruktor ##########
    public ExamDatabase(Context c) {
        context = c;
    }
    
    // ########## public void ##########
    public void drop(){
        // Drops and recreates the table with the timetable column. The column list must match
        // DbHelper.onCreate, and the migration in setExams relies on it.
        open();
        ourExamDatabase.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE);
        ourExamDatabase.execSQL("CREATE TABLE "+DATABASE_TABLE+" (" + 
                KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE, "+
                KEY_SUBJECT_NAME + " TEXT NOT NULL, " +
                KEY_COMMAND + " TEXT, "+
                KEY_CALENDAR_YEAR + " INT, "+
                KEY_CALENDAR_MONTH + " INT, "+
                KEY_CALENDAR_DATE + " INT, "+
                KEY_IMAGE_FILEPATHS + " TEXT, " +
                KEY_EXAM_TYPE + " TEXT, " +
                KEY_TIME + " int, " +
                KEY_TIMETABLE + " text" +
                "); ");
        close();
    }
    // ########## public ExamDatabase ##########
    public ExamDatabase open(){
        databaseTestHelper = new DbHelper(context);
        ourExamDatabase = databaseTestHelper.getWritableDatabase();
        return this;
        }
    
    public void close(){
        databaseTestHelper.close();
    }
    
    /**
     * Only the date part of the exam's Calendar is stored. The month comes from Calendar.MONTH, so
     * January is saved as 0, and setExams feeds it back to Calendar.set unchanged. The time column
     * is always written as 0.
     */
    public void createExam(Exam exam, String timetable){
    	Log.d(this.toString(), "Ich erstelle eine Prüfung! Context: " + context);
        int calendarYear = exam.getCalendar().get(Calendar.YEAR);
        int calendarMonth = exam.getCalendar().get(Calendar.MONTH);
        int calendarDate = exam.getCalendar().get(Calendar.DATE); 
        String subjectName = exam.getSubject().toString();
        String comment = exam.getCommantary();
        String filePathString = this.getFilePathString(exam.getImagePaths()); //Vector<String> auf String Puffern
        String examType = exam.getExamType();
        open();
        ContentValues cv = new ContentValues();
        cv.put(KEY_SUBJECT_NAME, subjectName);
        cv.put(KEY_CALENDAR_YEAR, calendarYear);
        cv.put(KEY_CALENDAR_MONTH, calendarMonth);
        cv.put(KEY_CALENDAR_DATE, calendarDate);
        cv.put(KEY_COMMAND, comment);
        cv.put(KEY_IMAGE_FILEPATHS, filePathString);
        cv.put(KEY_EXAM_TYPE, examType);
        cv.put(KEY_TIMETABLE, timetable);
        cv.put(KEY_TIME, 0);
        ourExamDatabase.insert(DATABASE_TABLE, null, cv); 
        close();
     }
    
    /**
     * t selects a timetable name; null matches every exam.
     */
    public void setExams(String t) {
    	Log.d(this.toString(), " createTestVectorFromDatabase(Vector<Subject> subjects)");
    	boolean error = false;
    	open();
    	Cursor c;
    	String[] columns = {KEY_ROWID, KEY_SUBJECT_NAME, KEY_COMMAND, KEY_CALENDAR_YEAR, KEY_CALENDAR_MONTH, KEY_CALENDAR_DATE,
    			KEY_IMAGE_FILEPATHS, KEY_EXAM_TYPE, KEY_TIME, KEY_TIMETABLE};
    	// The query names the timetable column, so SQLite rejects it on a table created without
    	// that column. The catch then reads the same columns minus timetable and marks the table
    	// for migration.
    	try {
    		c = ourExamDatabase.query(DATABASE_TABLE, columns, null, null, null, null, null);
    	} catch (SQLiteException e) {
    		// older table without the timetable column
    		error = true;
    		String[] columns1 = {KEY_ROWID, KEY_SUBJECT_NAME, KEY_COMMAND, KEY_CALENDAR_YEAR, KEY_CALENDAR_MONTH, KEY_CALENDAR_DATE,
        			KEY_IMAGE_FILEPATHS, KEY_EXAM_TYPE, KEY_TIME};
    		c = ourExamDatabase.query(DATABASE_TABLE, columns1, null, null, null, null, null);
    	}
    	Vector<Exam> timetableExams = new Vector<Exam>();
    	Vector<Exam> allExams = new Vector<Exam>();
    	int indexSubjectName = c.getColumnIndex(KEY_SUBJECT_NAME);
    	int indexCommand = c.getColumnIndex(KEY_COMMAND);
    	int indexCalendarYear = c.getColumnIndex(KEY_CALENDAR_YEAR);
    	int indexCalendarMonth = c.getColumnIndex(KEY_CALENDAR_MONTH);
    	int indexCalendarDate = c.getColumnIndex(KEY_CALENDAR_DATE);
    	int indexFilePaths = c.getColumnIndex(KEY_IMAGE_FILEPATHS);
       	int indexExamType = c.getColumnIndex(KEY_EXAM_TYPE);
       	int indexExamIndex = c.getColumnIndex(KEY_ROWID);
    	for(c.moveToFirst();!c.isAfterLast(); c.moveToNext()){
    		Log.i(this.toString(), "Fach:  " + c.getString(indexSubjectName));
            Subject subject = Subject.findSubjectByName(c.getString(indexSubjectName), context);
            String command = c.getString(indexCommand);
            int year = c.getInt(indexCalendarYear);
            int month = c.getInt(indexCalendarMonth);
            int date = c.getInt(indexCalendarDate);
            int examIndex = c.getInt(indexExamIndex);
            Calendar calendar = Calendar.getInstance();
            // Hours, minutes and seconds are zeroed, so the rebuilt date is midnight of the stored
            // day. The zero-based month goes back in as stored, so 0 is January again.
            calendar.set(year, month, date, 0, 0, 0);
            String strPaths = c.getString(indexFilePaths);
            Vector<String> filePaths = this.getFilePathVector(strPaths);
            String examType = c.getString(indexExamType);
            Exam e = new Exam(subject, command, calendar, filePaths, examType, examIndex);
            String timetable;
            // When the cursor has no timetable column, its index is -1 and reading it throws. The
            // fallback name is the localized timetable label followed by the current year, the
            // same name the migration below writes.
            try {
            	timetable = c.getString(c.getColumnIndex(KEY_TIMETABLE));
            } catch(Exception e2){
            	timetable = context.getString(R.string.timetable) + " " +Integer.toString(Calendar.getInstance().get(Calendar.YEAR));
            }
            // Every exam goes into allExams, but only exams whose timetable matches t go into
            // timetableExams.
            if(t == null || timetable.equals(t)){
	            timetableExams.add(e);
	            Log.d(this.toString(), "DatabasePos: " + examIndex);
            }
	        allExams.add(e);
        }
    	// Runs after every row has been read, while the cursor is still open. drop replaces the
    	// helper, and each createExam call opens and closes its own with the current-year default
    	// name.
    	if(error){
    		// recreate the table with the timetable column and store the exams again
    		this.drop();
    		for (Exam e : allExams){
    			this.createExam(e, context.getString(R.string.timetable) + " " + Integer.toString(Calendar.getInstance().get(Calendar.YEAR)));
    		}
    	}
    	
    	// The context's application must be a Stundenplan, otherwise this cast throws
    	// ClassCastException. The list stored there holds every exam regardless of t.
    	Stundenplan stundenplan = (Stundenplan) context.getApplicationContext();
    	stundenplan.setVectorExam(allExams);
        c.close();
        close();
    }
    
    /**
     * Inverse of getFilePathString: "a.jpg;b.jpg;" splits into a.jpg and b.jpg, because
     * String.split drops trailing empty strings. A null or empty string gives an empty vector.
     */
    private Vector<String> getFilePathVector(String strPaths){
    	Vector<String> result = new Vector<String>();
    	if(strPaths != null && strPaths.length() != 0){
	    	String[] paths = strPaths.split(";");
	    	for(String path : paths){
	    		result.add(path);
	    	}
    	}
    	return result;
    }
    
    /**
     * rowId is a position into the getIds list and is resolved before open() for the same reason
     * as in deleteRow. Subject, comment, date, images and type are overwritten, while time and
     * timetable keep their stored values.
     */
    public void set(int rowId, Exam exam) {
    	int i = this.getIds()[rowId];
    	open();
    	ContentValues cv = new ContentValues();
    	cv.put(KEY_SUBJECT_NAME, exam.getSubject().toString());
    	cv.put(KEY_COMMAND, exam.getCommantary());
    	cv.put(KEY_CALENDAR_YEAR, exam.getCalendar().get(Calendar.YEAR));
    	cv.put(KEY_CALENDAR_MONTH, exam.getCalendar().get(Calendar.MONTH));
    	cv.put(KEY_CALENDAR_DATE, exam.getCalendar().get(Calendar.DATE));
    	cv.put(KEY_IMAGE_FILEPATHS, this.getFilePathString(exam.getImagePaths()));
    	cv.put(KEY_EXAM_TYPE, exam.getExamType());
    	ourExamDatabase.update(DATABASE_TABLE, cv, KEY_ROWID+"="+i, null);
    	close();
    }
    
    /**
     * Puts a semicolon after each path, so [a.jpg, b.jpg] becomes "a.jpg;b.jpg;". An empty vector
     * gives "", and null gives null, which is stored as NULL.
     */
    private String getFilePathString(Vector<String> filepaths){
    	String result = "";
    	if (filepaths == null){
    		result = null;
    	} else {
	    	for (String path : filepaths){
	    		result += path + ";";
	    	}
    	}
    	return result;
    }
    
    
    /**
     * Maps the position to an _id through getIds before opening, because getIds opens and closes
     * the helper and would replace this method's connection. For example, ids [2, 4, 8] with rowID
     * 2 deletes _id 8.
     */
    public void deleteRow(int rowID){
        int i = this.getIds()[rowID];
        open();
        ourExamDatabase.delete(DATABASE_TABLE, KEY_ROWID+"="+i, null);
        close();
    }
    
    // ########## private ##########
    private int[] getIds(){
    	open();
        String[] columns = {KEY_ROWID};
        Cursor c = ourExamDatabase.query(DATABASE_TABLE, columns, null, null, null, null, null);
        Vector<Integer> vid = new Vector<Integer>();
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            vid.add(c.getInt(0));
        }
        int[] ids = new int[vid.size()];
        for(int i=0;i<vid.size();i++){
        	ids[i] = vid.elementAt(i);
        }
        c.close();
        close();
        return ids;
    }
    
    // ########## private static ##########
    private static class DbHelper extends SQLiteOpenHelper{

        public DbHelper(Context context){
                super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE "+DATABASE_TABLE+" (" + 
                        KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE, "+
                        KEY_SUBJECT_NAME + " TEXT NOT NULL, " +
                        KEY_COMMAND + " TEXT, "+
                        KEY_CALENDAR_YEAR + " INT, "+
                        KEY_CALENDAR_MONTH + " INT, "+
                        KEY_CALENDAR_DATE + " INT, "+
                        KEY_IMAGE_FILEPATHS + " TEXT, " +
                        KEY_EXAM_TYPE + " TEXT, " +
                        KEY_TIME + " int, " +
                        KEY_TIMETABLE + " text" +
                        "); ");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersino, int newVersion) {
        }
    }

    // ########## public int ##########
    public int getNextDatabasePosition(){
    	int pos = 0;
    	int[] ids =  getIds();
    	pos = (ids.length == 0)? 1 : (ids[ids.length-1] + 1);
		return pos;
	}
    /**
     * Returns the last id in getIds. On an empty table the index is -1, which throws
     * ArrayIndexOutOfBoundsException.
     */
    public int getLastPos(){
    	int[] ids =  getIds();
    	return ids[ids.length-1];
    }
}
