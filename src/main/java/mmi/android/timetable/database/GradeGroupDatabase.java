/*
 * Persists grade groups (a name, an integer weighting and an activated flag) in one SQLite table,
 * one row per group. Every public method opens its own connection through a fresh DbHelper and
 * closes it before returning. Callers address rows by list position, not row id: getIds reads the
 * ids in query order and the position picks one, which lines up with
 * createGradeGroupVectorFromDatabase only while both queries return rows in the same order.
 */
package mmi.android.timetable.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Vector;

import mmi.android.timetable.object.GradeGroup;

public class GradeGroupDatabase {

    private static final String DATABASE_NAME = "gradegroups.db";
    private static final String DATABASE_TABLE = "gradegrouptable";
    private static final int DATABASE_VERSION = 1;
    private static final String KEY_ROWID = "_id";
    private static final String KEY_GROUP_NAME = "group_name";
    private static final String KEY_WEIGHTING = "weighting";
    private static final String KEY_ACTIVATED = "activated";
    private SQLiteDatabase database;
    private DbHelper databaseGradeGroupHelper;
    private Context context;

    public GradeGroupDatabase(Context c) {
        context = c;
    }

    /**
     * Wipes all groups by dropping the table and recreating it; the statement must match
     * DbHelper.onCreate or the table comes back with different columns.
     */
    public void drop() {
        open();
        database.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
        database.execSQL("CREATE TABLE " + DATABASE_TABLE + " (" + KEY_ROWID
                + " INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE, " + KEY_GROUP_NAME
                + " text, " + KEY_WEIGHTING + " int, " + KEY_ACTIVATED
                + " text);");
        close();
    }

    /**
     * Builds a new helper on each call and replaces the database field, so the field is usable
     * only until the next close.
     */
    public void open() {
        databaseGradeGroupHelper = new DbHelper(context);
        database = databaseGradeGroupHelper.getWritableDatabase();
    }

    public void close() {
        databaseGradeGroupHelper.close();
    }

    public void add(GradeGroup gradeGroup) {
        open();
        ContentValues cv = new ContentValues();
        cv.put(KEY_GROUP_NAME, gradeGroup.getName());
        cv.put(KEY_WEIGHTING, gradeGroup.getWeighting());
        // The flag is stored as the text "true" or "false" and read back with
        // Boolean.parseBoolean, which turns anything else, null included, into false.
        cv.put(KEY_ACTIVATED, Boolean.toString(gradeGroup.isActivated()));
        database.insert(DATABASE_TABLE, null, cv);
        close();
    }

    public Vector<GradeGroup> createGradeGroupVectorFromDatabase() {
        open();
        String[] columns = { KEY_GROUP_NAME, KEY_WEIGHTING, KEY_ACTIVATED };
        Cursor c = database.query(DATABASE_TABLE, columns, null, null, null, null,
                null);
        Vector<GradeGroup> gradeGroups = new Vector<GradeGroup>();
        // Cursor indexes 0, 1 and 2 follow the order of the columns array, so reordering that
        // array changes which value reaches each constructor argument. An empty table gives an
        // empty vector, never null.
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            gradeGroups.add(new GradeGroup(c.getString(0), c.getInt(1), Boolean
                    .parseBoolean(c.getString(2))));
        }
        c.close();
        close();
        return gradeGroups;
    }

    public void deleteRow(int rowId) {
        // getIds runs before open because it opens and closes a connection of its own and
        // overwrites the database field; called after open it would leave the field pointing at a
        // closed database. A position outside 0 to count minus one throws
        // ArrayIndexOutOfBoundsException.
        int i = getIds()[rowId];
        open();
        database.delete(DATABASE_TABLE, KEY_ROWID + "=" + i, null);
        close();
    }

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

    public void update(int position, GradeGroup gradeGroup) {
        // Maps the position like deleteRow, e.g. position 2 with ids {1, 4, 7} updates row 7; all
        // three columns are overwritten.
        int i = getIds()[position];
        ContentValues cv = new ContentValues();
        cv.put(KEY_ACTIVATED, Boolean.toString(gradeGroup.isActivated()));
        cv.put(KEY_GROUP_NAME, gradeGroup.getName());
        cv.put(KEY_WEIGHTING, gradeGroup.getWeighting());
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
            db.execSQL("CREATE TABLE " + DATABASE_TABLE + " (" + KEY_ROWID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE, " + KEY_GROUP_NAME
                    + " text, " + KEY_WEIGHTING + " int, " + KEY_ACTIVATED
                    + " text);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
