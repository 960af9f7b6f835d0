/*
 * Stores a list of grade type names as plain strings, one per row of a single SQLite table. Each
 * public method opens a fresh helper connection and closes it again. update and deleteRow turn a
 * list position into a row id through getIds, so positions count rows in query order, the same
 * order createGradeTypeVector returns them.
 */
package mmi.android.timetable.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Vector;

public class GradeTypeDatabase {
    private static final String DATABASE_NAME = "gradeTypes.db";
    private static final String DATABASE_TABLE = "gradeTypeTable";
    private static final int DATABASE_VERSION = 1;
    private static final String KEY_ROWID = "_id";
    private static final String KEY_GRADE_TYPE = "grade_type";
    private SQLiteDatabase database;
    private DbHelper databaseHelper;
    private Context context;

    public GradeTypeDatabase(Context c) {
        context = c;
    }

    /**
     * Clears every type by dropping the table and recreating it with the schema from
     * DbHelper.onCreate, which must stay identical.
     */
    public void drop() {
        open();
        database.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
        database.execSQL("CREATE TABLE " + DATABASE_TABLE + " (" + KEY_ROWID
                + " INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE, " + KEY_GRADE_TYPE
                + " text);");
        close();
    }

    public void open() {
        databaseHelper = new DbHelper(context);
        database = databaseHelper.getWritableDatabase();
    }

    public void close() {
        databaseHelper.close();
    }

    public void add(String type) {
        open();
        ContentValues cv = new ContentValues();
        cv.put(KEY_GRADE_TYPE, type);
        database.insert(DATABASE_TABLE, null, cv);
        close();
    }

    public Vector<String> createGradeTypeVector() {
        open();
        String[] columns = { KEY_GRADE_TYPE };
        Cursor c = database.query(DATABASE_TABLE, columns, null, null, null, null,
                null);
        Vector<String> vs = new Vector<String>();
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            // Looks the column up by name rather than a fixed index; an empty table yields an
            // empty vector.
            vs.add(c.getString(c.getColumnIndex(KEY_GRADE_TYPE)));
        }
        c.close();
        close();
        return vs;
    }

    public void deleteRow(int rowId) {
        // Resolved before open because getIds opens, closes and reassigns the database field
        // itself. For example, with ids {3, 5, 9}, rowId 1 deletes row 5; a rowId at or past the
        // row count throws ArrayIndexOutOfBoundsException.
        int i = getIds()[rowId];
        open();
        database.delete(DATABASE_TABLE, KEY_ROWID + "=" + i, null);
        close();
    }

    /**
     * Collects every _id in query order into a Vector, then copies it into an int array whose
     * index is the list position.
     */
    private int[] getIds() {
        open();
        String[] columns = { KEY_ROWID };
        Cursor c = database.query(DATABASE_TABLE, columns, null, null, null, null,
                null);
        Vector<Integer> vid = new Vector<Integer>();
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            vid.add(c.getInt(0));
        }
        int[] ids = new int[vid.size()];
        for (int i = 0; i < vid.size(); i++) {
            ids[i] = vid.elementAt(i);
        }
        c.close();
        close();
        return ids;
    }

    public void update(int pos, String type) {
        // Only the type text is rewritten; the row keeps its _id, so the positions of other rows
        // do not shift.
        int i = getIds()[pos];
        ContentValues cv = new ContentValues();
        cv.put(KEY_GRADE_TYPE, type);
        open();
        database.update(DATABASE_TABLE, cv, KEY_ROWID + "=" + i, null);
        close();
    }

    private static class DbHelper extends SQLiteOpenHelper {
        public DbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + DATABASE_TABLE + " ("
                    + KEY_ROWID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE, "
                    + KEY_GRADE_TYPE + " text);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
