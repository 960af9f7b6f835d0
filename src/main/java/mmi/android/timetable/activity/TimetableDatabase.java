/*
 * Stores timetables as rows of one SQLite table, each holding a name and an enabled flag. Every
 * public method opens its own connection through a new DbHelper, runs one operation and closes it
 * again, so callers never call open or close around them. remove turns a list position into a row
 * id with getIds, so it relies on the query order matching the order getTimetables returns.
 */
package mmi.android.timetable.activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Vector;

import mmi.android.timetable.object.Timetable;

public class TimetableDatabase {
	private static final String KEY_ROWID = "_id";
	private static final String KEY_NAME = "name";
	private static final String KEY_ENABLED = "enabled";

	private static final String DATABASE_NAME = "timteable.db";
	private static final String DATABASE_TABLE = "timetableTable";
	private static final int DATABASE_VERSION = 1;

	private DbHelper dbHelper;
	private final Context context;
	private SQLiteDatabase database;

	public TimetableDatabase(Context c) {
		context = c;
	}

	/**
	 * Creates a new helper on each call; on first use getWritableDatabase creates the table
	 * through DbHelper.onCreate.
	 */
	public void open() {
		dbHelper = new DbHelper(context);
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	public void add(Timetable timetable) {
		ContentValues cv = new ContentValues();
		cv.put(KEY_NAME, timetable.getName());
		// The flag is stored as the text "true" or "false", and getTimetables reads it back with
		// Boolean.parseBoolean.
		cv.put(KEY_ENABLED, Boolean.toString(timetable.isEnabled()));

		open();
		database.insert(DATABASE_TABLE, null, cv);
		close();
	}

	public void update(int rowId, Timetable timetable) {
		ContentValues cv = new ContentValues();
		cv.put(KEY_NAME, timetable.getName());
		cv.put(KEY_ENABLED, Boolean.toString(timetable.isEnabled()));

		open();
		// rowId is matched against _id as given.
		database.update(DATABASE_TABLE, cv, "_id=" + rowId, null);
		close();
	}

	public void remove(int rowId) {
		// Maps a list position to a row id: with ids 3, 7 and 9 stored, position 1 deletes row 7.
		// getIds opens and closes its own connection before this method opens one.
		rowId = getIds()[rowId];
		open();
		database.delete(DATABASE_TABLE, "_id=" + rowId, null);
		close();
	}

	public Vector<Timetable> getTimetables() {
		open();
		String[] columns = new String[] { KEY_NAME, KEY_ENABLED };
		Cursor c = database.query(DATABASE_TABLE, columns, null, null, null,
				null, null);
		Vector<Timetable> result = new Vector<Timetable>();

		// With no rows, the empty vector is returned without walking the cursor, after the cursor
		// and connection are closed.
		if (c.getCount() == 0) {
			c.close();
			close();
			return result;
		}
		c.moveToFirst();

		while (!c.isAfterLast()) {
			String name = c.getString(c.getColumnIndex(KEY_NAME));
			boolean enabled = Boolean.parseBoolean(c.getString(c
					.getColumnIndex(KEY_ENABLED)));

			Timetable timetable = new Timetable(name);
			timetable.setEnabled(enabled);

			result.add(timetable);
			c.moveToNext();
		}

		c.close();
		close();
		return result;
	}

	/**
	 * Deletes the complete table
	 */
	public void drop() {
		open();
		database.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
		// Recreates the table with the same schema as DbHelper.onCreate, so the table is left
		// empty but usable.
		database.execSQL("CREATE TABLE " + DATABASE_TABLE + " (" + KEY_ROWID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE, " + KEY_NAME
				+ " text, " + KEY_ENABLED + " text);");
		close();
	}

	public int[] getIds() {
		open();
		String[] columns = new String[] { KEY_ROWID };
		Cursor c = database.query(DATABASE_TABLE, columns, null, null, null,
				null, null);

		Vector<Integer> vid = new Vector<Integer>();

		c.moveToFirst();
		while (!c.isAfterLast()) {
			// Column 0 is _id, the only column requested.
			vid.add(c.getInt(0));
			c.moveToNext();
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
					+ " INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE, " + KEY_NAME
					+ " text, " + KEY_ENABLED + " text);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

	}
}
