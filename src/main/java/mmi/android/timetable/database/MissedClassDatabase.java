/*
 * Stores missed-class records in their own SQLite file, one row per record, turning MissedClass
 * objects into column values and back. Every public method opens a fresh helper connection and
 * closes it before returning, so no connection stays open between calls. Callers address rows by
 * list position, not by _id. set and remove first ask getIds for all ids in query order and pick
 * the one at that position, which is why they call getIds before their own open.
 */
package mmi.android.timetable.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Calendar;
import java.util.Vector;

import mmi.android.timetable.object.MissedClass;
import mmi.android.timetable.object.MissedClassCategory;
import mmi.android.timetable.object.Subject;

public class MissedClassDatabase {
	private static final String KEY_ROWID = "_id";
	private static final String KEY_DATE_FROM = "date_from";
	private static final String KEY_DATE_TO = "date_to";
	private static final String KEY_SUBJECT = "subject";
	private static final String KEY_CATEGORY = "category";
	private static final String KEY_NOTE = "note";
	/**
	 * The amount is kept in a column named "done", so raw SQL against this table must use that
	 * column name.
	 */
	private static final String KEY_AMOUNT = "done";
	private static final String KEY_EXCUSED = "excused";
	private static final String KEY_TIMETABLE = "timetable";
	private static final String DATABASE_NAME = "missed_class.db";
	private static final String DATABASE_TABLE = "missed_class_table";
	/**
	 * SQLiteOpenHelper runs onCreate only when the file has no schema yet; onUpgrade here does
	 * nothing, so raising this number alone changes no table.
	 */
	private static final int DATABASE_VERSION = 1;

	private final Context context;

	private DbHelper databaseHelper;
	private SQLiteDatabase database;

	public MissedClassDatabase(final Context c) {
		context = c;
	}

	/**
	 * Each call replaces the helper and database fields, so close releases only the most recent
	 * helper.
	 */
	public MissedClassDatabase open() {
		databaseHelper = new DbHelper(context);
		database = databaseHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		databaseHelper.close();
	}

	public void add(final MissedClass mc) {

		final ContentValues cv = new ContentValues();
		// Dates are kept as epoch milliseconds and rebuilt into Calendars in the default time zone
		// by getMissedClasses.
		cv.put(KEY_DATE_FROM, mc.getStartDate().getTimeInMillis());
		cv.put(KEY_DATE_TO, mc.getEndDate().getTimeInMillis());
		cv.put(KEY_SUBJECT, mc.getSubject().toString());
		// The category starts as an empty string and is overwritten below only when the record has
		// one, so this path never writes null there.
		cv.put(KEY_CATEGORY, "");
		cv.put(KEY_NOTE, mc.justGiveMeAReason());
		cv.put(KEY_AMOUNT, mc.getAmount());
		// Excused is stored as the text "true" or "false" because the column is text not null;
		// getMissedClasses parses it back with Boolean.parseBoolean.
		cv.put(KEY_EXCUSED, Boolean.toString(mc.isExcused()));

		if (mc.getCategory() != null) {
			cv.put(KEY_CATEGORY, mc.getCategory().getTitle());
		}
		cv.put(KEY_TIMETABLE, (String) null);

		// The connection is opened only after the values are built, so it is held just for the
		// insert.
		open();
		database.insert(DATABASE_TABLE, null, cv);
		close();
	}

	public void set(final int rowId, final MissedClass mc) {
		// rowId is a position, not an _id: with ids [3, 7, 9], position 1 updates the row whose
		// _id is 7, and a position outside the array throws ArrayIndexOutOfBoundsException. getIds
		// closes its own connection, which is why open comes after it.
		final int i = getIds()[rowId];

		final ContentValues cv = new ContentValues();
		cv.put(KEY_DATE_FROM, mc.getStartDate().getTimeInMillis());
		cv.put(KEY_DATE_TO, mc.getEndDate().getTimeInMillis());
		cv.put(KEY_SUBJECT, mc.getSubject().toString());
		cv.put(KEY_CATEGORY, "");
		cv.put(KEY_NOTE, mc.justGiveMeAReason());
		cv.put(KEY_AMOUNT, mc.getAmount());
		cv.put(KEY_EXCUSED, Boolean.toString(mc.isExcused()));

		if (mc.getCategory() != null) {
			cv.put(KEY_CATEGORY, mc.getCategory().getTitle());
		}
		cv.put(KEY_TIMETABLE, (String) null);

		open();
		database.update(DATABASE_TABLE, cv, KEY_ROWID + "=" + i, null);
		close();
	}

	public void remove(final int rowId) {
		// Same position-to-_id lookup as set; after the delete every later position shifts down by
		// one, so positions a caller still holds point one row further.
		final int i = getIds()[rowId];
		open();
		database.delete(DATABASE_TABLE, KEY_ROWID + "=" + i, null);
		close();
	}

	/**
	 * Get the whole database with objects.
	 * 
	 * @return a vector containing all Mc in the database.
	 */
	public Vector<MissedClass> getMissedClasses() {
		open();

		final String[] columns = new String[] { KEY_DATE_FROM, KEY_DATE_TO, KEY_SUBJECT,
				KEY_CATEGORY, KEY_NOTE, KEY_AMOUNT, KEY_EXCUSED, KEY_TIMETABLE };

		// No ordering is requested; getIds runs the same unordered query, and set and remove rely
		// on both returning rows in the same sequence.
		final Cursor c = database.query(DATABASE_TABLE, columns, null, null, null, null, null);

		final Vector<MissedClass> vmc = new Vector<MissedClass>();
		// An empty table skips the column lookups and returns an empty vector.
		if (c.getCount() != 0) {
			final int iDateFrom = c.getColumnIndex(KEY_DATE_FROM);
			final int iDateTo = c.getColumnIndex(KEY_DATE_TO);
			final int iSubject = c.getColumnIndex(KEY_SUBJECT);
			final int iCategory = c.getColumnIndex(KEY_CATEGORY);
			final int iNote = c.getColumnIndex(KEY_NOTE);
			final int iAmount = c.getColumnIndex(KEY_AMOUNT);
			final int iExcused = c.getColumnIndex(KEY_EXCUSED);
			final int iTimetable = c.getColumnIndex(KEY_TIMETABLE); // old field

			c.moveToFirst();
			while (!c.isAfterLast()) {
				final Calendar from = Calendar.getInstance();
				from.setTimeInMillis(c.getLong(iDateFrom));
				final Calendar to = Calendar.getInstance();
				to.setTimeInMillis(c.getLong(iDateTo));
				// The subject is rebuilt from its stored name text through
				// Subject.findSubjectByName.
				final Subject sub = Subject.findSubjectByName(c.getString(iSubject), context);

				final String note = c.getString(iNote);

				final int amount = c.getInt(iAmount);
				// Any stored text other than "true", ignoring case, reads back as false.
				final boolean excused = Boolean.parseBoolean(c.getString(iExcused));
				final MissedClassCategory category = MissedClassCategory.findCategoryByTitle(
						context, c.getString(iCategory));
				final MissedClass mc = new MissedClass(sub, note, from, to, amount, excused, null);
				mc.setCategory(category);
				vmc.add(mc);
				c.moveToNext();
			}
		}
		c.close();
		close();
		return vmc;
	}

	/**
	 * Removes all the data of the database and reinitialize an empty database.
	 */
	public void drop() {
		open();
		database.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);

		// Same schema as DbHelper.onCreate; the two statements must be changed together or a
		// dropped table comes back different from a new one.
		database.execSQL("CREATE TABLE " + DATABASE_TABLE
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE, " + KEY_DATE_FROM + " long, "
				+ KEY_DATE_TO + " long, " + KEY_SUBJECT + " text, " + KEY_CATEGORY + " text, "
				+ KEY_NOTE + " text, " + KEY_AMOUNT + " int, " + KEY_EXCUSED + " text not null, "
				+ KEY_TIMETABLE + " text" + ");");
		close();
	}

	private static class DbHelper extends SQLiteOpenHelper {

		public DbHelper(final Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(final SQLiteDatabase db) {

			db.execSQL("CREATE TABLE "
					+ DATABASE_TABLE
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE, "
					+ KEY_DATE_FROM
					+ " long, "
					+ KEY_DATE_TO
					+ " long, "
					+ KEY_SUBJECT
					+ " text, "
					+ KEY_CATEGORY
					+ " text, "
					+ KEY_NOTE
					+ " text, "
					+ KEY_AMOUNT
					+ " int, "
					+ KEY_EXCUSED
					+ " text not null, "
					+ KEY_TIMETABLE + " text" + ");");

		}

		@Override
		public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		}

	}

	/**
	 * Collects every _id in query order into an int array so a list position can be turned into a
	 * row id; an empty table gives an empty array, and any position then throws.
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
}
