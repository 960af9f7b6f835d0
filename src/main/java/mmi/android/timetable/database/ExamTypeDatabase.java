/*
 * Keeps a list of exam type names in its own SQLite table. Types are appended, listed in query
 * order, and renamed or deleted by their position in that list. Each read or write opens a new
 * helper and closes it before returning.
 */
package mmi.android.timetable.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Vector;

public class ExamTypeDatabase {
	private static final String KEY_ROWID = "_id", KEY_EXAM_TYPE = "exam_type";
	private static final String DATABASE_NAME = "examTypes.db";
	private static final String DATABASE_TABLE = "examTypeTable";
    private static final int DATABASE_VERSION = 1;
    /**
     * Static, so the most recently constructed instance's context is used by all instances.
     */
    private static Context context;
    private SQLiteDatabase database;
    private DbHelper databaseHelper;
        
    public ExamTypeDatabase(Context c) {
            context = c;
    }
    
    /**
     * Creates the two-column table on first open. onUpgrade is empty, so existing tables are never
     * altered.
     */
    private static class DbHelper extends SQLiteOpenHelper{

            public DbHelper(Context context){
                    super(context, DATABASE_NAME, null, DATABASE_VERSION);
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE "+DATABASE_TABLE+" (" + 
                                    KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE, "+
                                    KEY_EXAM_TYPE + " text);");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersino, int newVersion) {
            }
    }

        /**
         * Removes all types by dropping the table and recreating it with the same schema as
         * onCreate.
         */
        public void drop(){
            open();
            database.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            database.execSQL("CREATE TABLE "+DATABASE_TABLE+" (" + 
                    KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE, "+
                    KEY_EXAM_TYPE + " text);");
            close();
        }
        
        public ExamTypeDatabase open(){
            databaseHelper = new DbHelper(context);
            database = databaseHelper.getWritableDatabase();
            return this;
            }

        public void close(){
            databaseHelper.close();
        }

        public void createExamType(String type){
            open();
            ContentValues cv = new ContentValues();
            cv.put(KEY_EXAM_TYPE, type);
            database.insert(DATABASE_TABLE, null, cv); 
            close();
        }
        
        /**
         * Returns the names in the order the unsorted query yields them. An empty table gives an
         * empty vector.
         */
        public Vector<String> createExamTypeVectorFromDatabase(){
            open();
            String[] columns = {KEY_EXAM_TYPE};
            Cursor c = database.query(DATABASE_TABLE, columns, null, null, null, null, null);
            Vector<String> vs = new Vector<String>();
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                vs.add(c.getString(c.getColumnIndex(KEY_EXAM_TYPE)));
            }
            c.close();
            close();
            return vs;
        }
        
        /**
         * rowID indexes the getIds list, so ids [1, 3] with rowID 1 deletes _id 3. getIds runs
         * before open() because it opens and closes the helper itself.
         */
        public void deleteRow(int rowID){
            int i = this.getIds()[rowID];
            open();
            database.delete(DATABASE_TABLE, KEY_ROWID+"="+i, null);
            close();
        }
        
        /**
         * Reads every _id into an int array in query order. This array is the position-to-id map
         * for deleteRow and update.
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
         * Uses the same position lookup as deleteRow. An index outside the list throws
         * ArrayIndexOutOfBoundsException before anything is opened.
         */
        public void update(int pos, String type) {
        	int i = this.getIds()[pos];
            ContentValues cv = new ContentValues();
            cv.put(KEY_EXAM_TYPE, type);
            open();
            database.update(DATABASE_TABLE, cv, KEY_ROWID+"="+i, null);
            close();
        }
}
