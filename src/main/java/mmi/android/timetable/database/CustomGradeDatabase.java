/*
 * Stores custom grades (a title, a float value and an optional description) in their own SQLite
 * file and reads them back as CustomGrade objects. Each read or write opens a fresh helper, runs
 * its one statement or query and closes again, so no connection outlives a call. Rows are
 * addressed by their position in the id list that getIds reads, not by their _id. This is why
 * remove and set fetch that list before opening their own connection.
 */
package mmi.android.timetable.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Vector;

import mmi.android.timetable.object.CustomGrade;

public class CustomGradeDatabase {
	private static final String KEY_ROWID = "_id",
			KEY_TITLE = "grade_title",
			KEY_VALUE = "value",
			KEY_DESCRIPTION = "description",
			KEY_TIMETABLE = "timetable";
	private static final String DATABASE_NAME = "custom_grades.db";
	private static final String DATABASE_TABLE = "customGradeTable";
	private static final int DATABASE_VERSION = 1;
	
	private DbHelper helper;
	private SQLiteDatabase database;
	
	private Context context;
	
	public CustomGradeDatabase(Context c){
		context = c;
	}
	
    /**
     * Creates the table the first time the database file is opened. onUpgrade is empty, so a
     * higher DATABASE_VERSION would leave existing tables as they are.
     */
    private static class DbHelper extends SQLiteOpenHelper{
            public DbHelper(Context context){
                    super(context, DATABASE_NAME, null, DATABASE_VERSION);
            }
            @Override
            public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE "+DATABASE_TABLE+" (" + 
                                    KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE, "+
                                    KEY_TITLE + " text not null, " +
                                    KEY_VALUE + " float, " +
                                    KEY_DESCRIPTION + " text, " +
                                    KEY_TIMETABLE + " title);");
            }
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
    }
    
        /**
         * Deletes every stored grade by dropping the table and recreating it with the same schema
         * as DbHelper.onCreate, so both statements must stay in step.
         */
        public void drop(){
            open();
            database.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            database.execSQL("CREATE TABLE "+DATABASE_TABLE+" (" + 
                    KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE, "+
                    KEY_TITLE + " text not null, " +
                    KEY_VALUE + " float, " +
                    KEY_DESCRIPTION + " text, " +
                    KEY_TIMETABLE + " title);");
            close();
        }
    
    /**
     * Builds a new helper on each call and replaces both fields, so close() only closes the most
     * recent helper. Returns this for chaining.
     */
    public CustomGradeDatabase open(){
        helper = new DbHelper(context);
        database = helper.getWritableDatabase();
        return this;
        }
    
        public void close(){
            helper.close();
        }
    
    public void add(CustomGrade grade) {
        open();
        ContentValues cv = new ContentValues();
        cv.put(KEY_TITLE, grade.getTitle());
        cv.put(KEY_VALUE, grade.getValue());
        cv.put(KEY_DESCRIPTION, grade.getDescription());
        //TODO timetable hinzufügen
        database.insert(DATABASE_TABLE, null, cv);
        close();
    }
    
    public Vector<CustomGrade> getCustomGrades() {
        open();
        String[] columns = {KEY_TITLE, KEY_VALUE, KEY_DESCRIPTION, KEY_TIMETABLE};
        Cursor c = database.query(DATABASE_TABLE, columns, null, null, null, null, null);
        Vector<CustomGrade> v = new Vector<CustomGrade>();
        // On an empty table moveToFirst fails and isAfterLast is already true, so an empty vector
        // is returned.
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            CustomGrade grade = new CustomGrade(c.getString(c.getColumnIndex(KEY_TITLE)), c.getFloat(c.getColumnIndex(KEY_VALUE)));          
            grade.setDescription(c.getString(c.getColumnIndex(KEY_DESCRIPTION)));
            v.add(grade);
        }
        c.close();
        close();
        return v;
    }
    
    /**
     * rowId is a position into the id list from getIds: with ids [3, 7, 9], a call with 1 deletes
     * the row whose _id is 7, and a position past the end throws ArrayIndexOutOfBoundsException.
     * getIds runs before open() because it opens and closes the helper itself and would otherwise
     * replace and close the connection this method is about to use.
     */
    public void remove(int rowId) {
        int i = this.getIds()[rowId];
        open();
        database.delete(DATABASE_TABLE, KEY_ROWID+"="+i, null);
        close();
    }
    
    /**
     * Reads every _id in the order the unsorted query returns them and copies them into an int
     * array. That array is the position-to-id map used by remove and set.
     */
    private int[] getIds(){
        open();
        String[] columns = {KEY_ROWID};
        Cursor c = database.query(DATABASE_TABLE, columns, null, null, null, null, null);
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
    
    /**
     * Uses the same position lookup as remove. The values are prepared before open(), and the
     * timetable column is not written.
     */
    public void set(int pos, CustomGrade grade){
        int i = this.getIds()[pos];
        ContentValues cv = new ContentValues();
        cv.put(KEY_TITLE, grade.getTitle());
        cv.put(KEY_VALUE, grade.getValue());
        cv.put(KEY_DESCRIPTION, grade.getDescription());
        open();
        database.update(DATABASE_TABLE, cv, KEY_ROWID+"="+i, null);
        close();
    }
}
