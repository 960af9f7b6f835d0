/*
 * Saves holidays, each a start and end time, a name and a color, in one SQLite table and rebuilds
 * them as Holiday objects. Dates go in as milliseconds since the epoch and come back as Calendar
 * instances in the device's default time zone. Each public method opens its own connection and
 * closes it before returning, and updateRow and deleteRow address rows by their position in query
 * order via getIds.
 */
package mmi.android.timetable.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Calendar;
import java.util.Vector;

import mmi.android.timetable.object.Holiday;

public class HolidayDatabase {

    private static final String KEY_ROWID = "_id";
    private static final String KEY_START = "start_date";
    private static final String KEY_END = "end_date";
    private static final String KEY_NAME = "name";
    private static final String KEY_COLOR = "color";

    private static final String DATABASE_NAME = "holiday.db";
    private static final String DATABASE_TABLE = "holidayTable";
    private static final int DATABASE_VERSION = 1;
    private SQLiteDatabase database;
    private DbHelper dbHelper;
    private final Context context;

    public HolidayDatabase(Context c) {
        context = c;
    }

    /**
     * Returns this so a call can be chained, though the public methods here open and close on
     * their own.
     */
    public HolidayDatabase open() {
        dbHelper = new DbHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;

    }

    public void close() {
        dbHelper.close();
    }

    public void add(Holiday h) {
        String name = h.getName();
        long startTime = h.getStart().getTimeInMillis();
        long endTime = h.getEnd().getTimeInMillis();
        int color = h.getColor();

        ContentValues cv = new ContentValues();
        // The name column is declared text not null, so a holiday with a null name is rejected;
        // SQLiteDatabase.insert reports that by returning -1 rather than throwing.
        cv.put(HolidayDatabase.KEY_NAME, name);
        cv.put(HolidayDatabase.KEY_START, startTime);
        cv.put(HolidayDatabase.KEY_END, endTime);
        cv.put(HolidayDatabase.KEY_COLOR, color);

        open();
        database.insert(DATABASE_TABLE, null, cv);
        close();
    }

    public void updateRow(int rowId, Holiday h) {
        // The position becomes a row id before open, since getIds opens, closes and reassigns the
        // database field itself; e.g. ids {2, 6} and rowId 1 update row 6. All four columns are
        // overwritten.
        int i = getIds()[rowId];
        String name = h.getName();
        long startTime = h.getStart().getTimeInMillis();
        long endTime = h.getEnd().getTimeInMillis();
        int color = h.getColor();

        ContentValues cv = new ContentValues();
        cv.put(HolidayDatabase.KEY_NAME, name);
        cv.put(HolidayDatabase.KEY_START, startTime);
        cv.put(HolidayDatabase.KEY_END, endTime);
        cv.put(HolidayDatabase.KEY_COLOR, color);
        open();
        database.update(DATABASE_TABLE, cv, KEY_ROWID + "=" + i, null);
        close();
    }

    public void deleteRow(int rowId) {
        // Same position-to-id step as updateRow; a rowId at or past the row count throws
        // ArrayIndexOutOfBoundsException.
        int i = getIds()[rowId];
        open();
        database.delete(DATABASE_TABLE, KEY_ROWID + "=" + i, null);
        close();
    }

    public Vector<Holiday> getHolidays() {
        open();
        String[] columns = { KEY_NAME, KEY_START, KEY_END, KEY_COLOR };
        Cursor c = database.query(DATABASE_TABLE, columns, null, null, null, null,
                null);
        Vector<Holiday> vh;
        // An empty table returns null rather than an empty vector, so callers must check for null
        // before iterating.
        if (c.getCount() == 0) {
            vh = null;
        } else {
            vh = new Vector<Holiday>();
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                // A new Calendar per row, so each Holiday holds its own start and end instances.
                Calendar start = Calendar.getInstance();
                start.setTimeInMillis(c.getLong(c.getColumnIndex(KEY_START)));
                Calendar end = Calendar.getInstance();
                end.setTimeInMillis(c.getLong(c.getColumnIndex(KEY_END)));
                Holiday h = new Holiday(start, end,
                        c.getString(c.getColumnIndex(KEY_NAME)),
                        c.getInt(c.getColumnIndex(KEY_COLOR)));
                vh.add(h);
            }
        }
        c.close();
        close();
        return vh;
    }

    /**
     * Removes all holidays by dropping and recreating the table; the column list must match
     * DbHelper.onCreate.
     */
    public void drop() {
        open();
        database.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
        database.execSQL("CREATE TABLE " + DATABASE_TABLE + " (" + KEY_ROWID
                + " INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE, " + KEY_START
                + " long, " + KEY_END + " long, " + KEY_NAME + " text not null, "
                + KEY_COLOR + " int);");
        close();
    }

    /**
     * Builds the position-to-row-id table: index i of the result holds the _id of the i-th row the
     * unordered query returns.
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

    private static class DbHelper extends SQLiteOpenHelper {
        public DbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + DATABASE_TABLE + " (" + KEY_ROWID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE, " + KEY_START
                    + " long, " + KEY_END + " long, " + KEY_NAME
                    + " text not null, " + KEY_COLOR + " int);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
