/*
 * Stores grades with their value, weighting, type, subject text, an exam index and an optional
 * grade group name, and rebuilds Grade objects from those rows. Reading detects a table created
 * without the category column, returns its grades without groups, then recreates the table and
 * reinserts them. Updates and deletes address rows by their position in the id list from getIds.
 * That list must be read before each method opens its own connection, since every operation opens
 * and closes a fresh helper.
 */
package mmi.android.timetable.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Vector;

import mmi.android.timetable.activity.Stundenplan;
import mmi.android.timetable.object.Grade;
import mmi.android.timetable.object.GradeGroup;
import mmi.android.timetable.object.Subject;

public class GradeDatabase {
	/**
	 * KEY_SUBJECT holds the subject's toString text, which is resolved back to a Subject by name
	 * on reading; KEY_CATEGORY holds the grade group name.
	 */
	private static final String KEY_ROWID = "_id",KEY_EXAM_INDEX = "exam_index", KEY_GRADE = "grade", KEY_WEIGHTING = "weighting", KEY_TYPE = "type", KEY_SUBJECT = "subject_index", KEY_CATEGORY = "category";
	private static final String DATABASE_NAME = "grade.db";
	private static final String DATABASE_TABLE = "gradeTable";
    private static final int DATABASE_VERSION = 1;
   
    private final Context context;
    private DbHelper databaseGradeHelper;
    private SQLiteDatabase database;
    
    public GradeDatabase(Context c) {
        this.context = c;
    }

    /**
     * Creates a new helper on each call, so close() only closes the latest one.
     */
    public GradeDatabase open(){
        databaseGradeHelper = new DbHelper(context);
        database = databaseGradeHelper.getWritableDatabase();
        return this;
        }

    public void close(){
        databaseGradeHelper.close();
     }	
	/*
	 * zum Anlegen einer Note
	 */

	public void add(Grade grade, int examindex) {
		// A grade without a group stores NULL in the category column.
		String category = null;
		GradeGroup gg = grade.getGradeGroup();
		if(gg != null){
			category = gg.getName();
		}
		ContentValues cv = new ContentValues();
		cv.put(KEY_EXAM_INDEX, examindex);
		cv.put(KEY_GRADE, grade.getGrade());
		cv.put(KEY_WEIGHTING, grade.getWeighting());
		cv.put(KEY_TYPE, grade.getType());
		cv.put(KEY_SUBJECT, grade.getSubject().toString());
		cv.put(KEY_CATEGORY, category);
		
		open();
		database.insert(DATABASE_TABLE, null, cv);
		close();
	}

	/*
	 * zum Ändern einer Note
	 */
	
    public void updateRow(int rowID, Grade grade, int examindex) {
    	
        // rowID is a position in getIds, so ids [4, 6, 9] with rowID 0 updates _id 4. It is
        // resolved before open() because getIds opens and closes the helper itself. All six data
        // columns are overwritten, including the exam index passed here.
        int i = this.getIds()[rowID];
        
        ContentValues cv = new ContentValues();

        cv.put(KEY_EXAM_INDEX, examindex);
        cv.put(KEY_GRADE, grade.getGrade());
        cv.put(KEY_WEIGHTING, grade.getWeighting());
        cv.put(KEY_TYPE, grade.getType());
        cv.put(KEY_CATEGORY, grade.getGradeGroup() == null ? null : grade.getGradeGroup().getName());
        cv.put(KEY_SUBJECT, grade.getSubject().toString());
        
        open();
        database.update(DATABASE_TABLE, cv, KEY_ROWID+"="+i, null);
        close();
    }

	// Note aus der Datenbank löschen
	public void deleteRow(int rowID) {
		// Uses the same position lookup as updateRow. A position past the end throws
		// ArrayIndexOutOfBoundsException.
		int i = this.getIds()[rowID];
		open();
		database.delete(DATABASE_TABLE, KEY_ROWID + "=" + i, null);
		close();
	}

	public Vector<Grade> createGradeVectorFromDatabase(Stundenplan stundenplan) {
		open();
		boolean error = false;
		Cursor c;
		String[] columns = { KEY_EXAM_INDEX, KEY_SUBJECT, KEY_GRADE, KEY_WEIGHTING, KEY_TYPE, KEY_CATEGORY };
		// Naming the category column makes SQLite reject the query on an older table. The catch
		// retries without it and flags the table for migration.
		try {
			c = database.query(DATABASE_TABLE,
					columns, null, null, null, null, null);
		} catch (SQLiteException e) {
			// older table without the category column
			String[] columns1 = { KEY_EXAM_INDEX, KEY_SUBJECT, KEY_GRADE, KEY_WEIGHTING, KEY_TYPE};
			c = database.query(DATABASE_TABLE,
					columns1, null, null, null, null, null);
			error = true;
		}

		Vector<Grade> vg = new Vector<Grade>();
		
		int indexExamIndex = c.getColumnIndex(KEY_EXAM_INDEX);
		int indexGrade = c.getColumnIndex(KEY_GRADE);
		int indexWeighting = c.getColumnIndex(KEY_WEIGHTING);
		int indexType = c.getColumnIndex(KEY_TYPE);
		int indexSubjectIndex = c.getColumnIndex(KEY_SUBJECT);
		// -1 on an old table, whose grades have no group
		int indexGradeGroup = c.getColumnIndex(KEY_CATEGORY);
		
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {

			// On an old table the group name is passed as null rather than read from column -1.
			GradeGroup gradeGroup = GradeGroup.findGradeGroupByName(context, error ? null : c.getString(indexGradeGroup));
			
			Grade grade = new Grade(c.getFloat(indexGrade),
									c.getInt(indexWeighting), 
									c.getString(indexType), 
									Subject.findSubjectByName(c.getString(indexSubjectIndex), context), 
									gradeGroup);
			// The exam index is kept on the Grade so the migration below can write it back with
			// add.
			grade.setExamIndex(c.getInt(indexExamIndex));
			
			vg.add(grade);
			Log.d(this.toString(), "DatabasePosGrade: " + c.getInt(indexExamIndex));
		}
		
		c.close();
		close();

		// Runs only after every row has been read and this method's helper is closed. drop()
		// recreates the table with the category column, and add() reinserts each grade with its
		// stored exam index, opening and closing the helper per row; an old table with no rows is
		// only recreated.
		if (error) {
			// recreate the table with the category column and store the grades again
			this.drop();
			for (Grade grade : vg) {
				this.add(grade, grade.getExamIndex());
			}
		}

		return vg;
	}

	/**
	 * Recreates the table with the category column. It must match DbHelper.onCreate, since the
	 * migration in createGradeVectorFromDatabase depends on it.
	 */
	public void drop() {
		open();
		database.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
		database.execSQL("CREATE TABLE " + DATABASE_TABLE + " ("
				+ KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE, "
				+ KEY_EXAM_INDEX + " INT, "
				+ KEY_SUBJECT + " TEXT, "
				+ KEY_GRADE + " FLOAT, "
				+ KEY_WEIGHTING + " INT, "
				+ KEY_TYPE + " text, " + KEY_CATEGORY
				+ " text);");
		close();
	}

	/**
	 * Reads every _id in the order the unsorted query returns them, giving the position-to-id map
	 * for updateRow and deleteRow.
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
	 * Creates the table on first open with the same columns as drop. onUpgrade is empty, so older
	 * tables are only migrated by createGradeVectorFromDatabase.
	 */
	private static class DbHelper extends SQLiteOpenHelper {

		public DbHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE "+DATABASE_TABLE+" (" + 
							KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE, "+
							KEY_EXAM_INDEX + " INT, " +
							KEY_SUBJECT + " TEXT, " +
							KEY_GRADE + " FLOAT, " + 
							KEY_WEIGHTING + " INT, " +
							KEY_TYPE + " text, " +
							KEY_CATEGORY + " text);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersino, int newVersion) {
		}
	}
}
