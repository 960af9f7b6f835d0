/*
 * Keeps teacher contact details, namely name, phone and email, in their own SQLite file. Each
 * public method opens a fresh connection and closes it before returning. Rows are addressed by
 * position: remove and set turn a position into an _id via getIds, which opens and closes its own
 * connection first.
 */
package mmi.android.timetable.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Vector;

import mmi.android.timetable.object.Teacher;

public class TeacherDatabase {

	private static final String KEY_ROWID = "_id";
	private static final String KEY_NAME = "name";
	private static final String KEY_PHONE = "phone";
	private static final String KEY_EMAIL = "email";
	private static final String DATABASE_TABLE = "teacherTable";
	private static final String DATABASE_NAME = "teacher.db";
	private static final int DATABASE_VERSION = 1;
	private DbHelper databaseHelper;
	private SQLiteDatabase database;
	private Context context;

	public TeacherDatabase(final Context c) {
		context = c;
	}

	/**
	 * Drops and recreates the table, deleting every teacher; the CREATE statement here and the one
	 * in onCreate must stay alike.
	 */
	public void drop() {
		open();
		database.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);

		database.execSQL("CREATE TABLE " + DATABASE_TABLE
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE, " + KEY_NAME + " text, "
				+ KEY_PHONE + " text, " + KEY_EMAIL + " text);");
		close();
	}

	public void open() {
		databaseHelper = new DbHelper(context);
		database = databaseHelper.getWritableDatabase();
	}

	public void close() {
		databaseHelper.close();
	}

	/**
	 * All three columns are plain text without not null, so a null phone or email is stored as
	 * null.
	 */
	public void add(final Teacher teacher) {
		open();
		final ContentValues cv = new ContentValues();
		cv.put(KEY_NAME, teacher.getName());
		cv.put(KEY_PHONE, teacher.getPhoneNumber());
		cv.put(KEY_EMAIL, teacher.getEmail());

		database.insert(DATABASE_TABLE, null, cv);
		close();
	}

	public Vector<Teacher> getTeachers() {
		open();
		final String[] columns = new String[] { KEY_NAME, KEY_PHONE, KEY_EMAIL };

		final Cursor c = database.query(DATABASE_TABLE, columns, null, null, null, null, null);

		final Vector<Teacher> vs = new Vector<Teacher>();

		// On an empty cursor moveToFirst fails and isAfterLast is true, so the loop is skipped and
		// an empty vector is returned.
		c.moveToFirst();
		while (!c.isAfterLast()) {
			// The name goes through the constructor; phone and email are set afterwards.
			final Teacher teacher = new Teacher(c.getString(c.getColumnIndex(KEY_NAME)));
			teacher.setPhoneNumber(c.getString(c.getColumnIndex(KEY_PHONE)));
			teacher.setEmail(c.getString(c.getColumnIndex(KEY_EMAIL)));
			vs.add(teacher);
			c.moveToNext();
		}
		c.close();
		close();
		return vs;
	}

	public void remove(final int rowId) {
		// Position-to-_id lookup runs before open because getIds closes the connection itself; an
		// out-of-range position throws.
		final int i = getIds()[rowId];
		open();

		database.delete(DATABASE_TABLE, KEY_ROWID + "=" + i, null);

		close();
	}

	/**
	 * Lists every _id in query order, the same order getTeachers reads; an empty table gives an
	 * empty array.
	 */
	private int[] getIds() {
		open();
		final String[] columns = new String[] { KEY_ROWID };

		final Cursor c = database.query(DATABASE_TABLE, columns, null, null, null, null, null);

		final Vector<Integer> vid = new Vector<Integer>();

		c.moveToFirst();
		while (!c.isAfterLast()) {
			vid.add(c.getInt(0));
			c.moveToNext();
		}

		final int[] ids = new int[vid.size()];

		for (int i = 0; i < vid.size(); i++) {
			ids[i] = vid.elementAt(i);
		}
		c.close();
		close();
		return ids;
	}

	/**
	 * With ids [4, 6], pos 1 updates _id 6. The values are built before open, so the connection
	 * covers only the update.
	 */
	public void set(final int pos, final Teacher teacher) {

		final int i = getIds()[pos];

		final ContentValues cv = new ContentValues();
		cv.put(KEY_NAME, teacher.getName());
		cv.put(KEY_PHONE, teacher.getPhoneNumber());
		cv.put(KEY_EMAIL, teacher.getEmail());

		open();
		database.update(DATABASE_TABLE, cv, KEY_ROWID + "=" + i, null);
		close();
	}

	private static class DbHelper extends SQLiteOpenHelper {

		public DbHelper(final Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(final SQLiteDatabase db) {

			db.execSQL("CREATE TABLE " + DATABASE_TABLE
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE, " + KEY_NAME + " text, "
					+ KEY_PHONE + " text, " + KEY_EMAIL + " text);");

		}

		@Override
		public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {

		}

	}

}
