/*
 * Keeps a list of missed-class categories, each only a title, in one SQLite table. Every public
 * method opens its own connection and closes it before returning. remove and set map a list
 * position to a row id through getIds, so positions count rows in the order the table query
 * returns them, the same order getCategories uses.
 */
package mmi.android.timetable.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Vector;

import mmi.android.timetable.object.MissedClassCategory;

public class MissedClassCategoryDatabase {

    private static final String KEY_ROWID = "_id";
    private static final String KEY_TITLE = "exam_type";

    private static final String DATABASE_NAME = "missedClassCategoryDatabase.db";
    private static final String DATABASE_TABLE = "missedClassCategoryTable";
    private static final int DATABASE_VERSION = 1;
    private SQLiteDatabase database;
    private DbHelper dbHelper;
    private Context context;

    public MissedClassCategoryDatabase(Context c) {
        context = c;
    }

    /**
     * Deletes every category by dropping the table and recreating it with the schema from
     * DbHelper.onCreate; the two must stay in step.
     */
    public void drop() {
        open();
        database.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
        database.execSQL("CREATE TABLE " + DATABASE_TABLE + " (" + KEY_ROWID
                + " INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE, " + KEY_TITLE
                + " text);");
        close();
    }

    public MissedClassCategoryDatabase open() {
        dbHelper = new DbHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;

    }

    public void close() {
        dbHelper.close();
    }

    public void add(MissedClassCategory category) {
        open();
        ContentValues cv = new ContentValues();
        // Categories carry only a title; a null title is accepted since the column has no not null
        // constraint.
        cv.put(KEY_TITLE, category.getTitle());
        database.insert(DATABASE_TABLE, null, cv);
        close();
    }

    public Vector<MissedClassCategory> getCategories() {
        open();
        String[] columns = {KEY_TITLE};
        Cursor c = database.query(DATABASE_TABLE, columns, null, null, null, null, null);
        Vector<MissedClassCategory> vmcc = new Vector<MissedClassCategory>();
        // Each row becomes a new MissedClassCategory; an empty table gives an empty vector, not
        // null.
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            vmcc.add(new MissedClassCategory(c.getString(c.getColumnIndex(KEY_TITLE))));
        }
        c.close();
        close();
        return vmcc;
    }

    public void remove(int rowId) {
        // Resolved before open because getIds opens, closes and reassigns the database field
        // itself; with ids {4, 8}, rowId 0 removes row 4, and a rowId of 2 or more throws
        // ArrayIndexOutOfBoundsException.
        int i = getIds()[rowId];
        open();
        database.delete(DATABASE_TABLE, KEY_ROWID + "=" + i, null);
        close();
    }

    /**
     * Index i of the returned array holds the _id of the i-th row in query order, which is what
     * turns a list position into a row id.
     */
    private int[] getIds() {
        open();
        String[] columns = {KEY_ROWID};
        Cursor c = database.query(DATABASE_TABLE, columns, null, null, null, null, null);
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

    public void set(int pos, MissedClassCategory category) {
        // Only the title column is rewritten; the row keeps its _id, so later positions are
        // unaffected.
        int i = getIds()[pos];
        ContentValues cv = new ContentValues();
        cv.put(KEY_TITLE, category.getTitle());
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
                    + " INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE, " + KEY_TITLE
                    + " text);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
