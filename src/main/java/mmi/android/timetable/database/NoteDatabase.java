/*
 * Keeps notes in a separate SQLite file, one row per note with its date, subject name and text.
 * Each public method opens a fresh connection and closes it before returning. Notes are addressed
 * by position: set and remove map a position to an _id through getIds, which opens and closes its
 * own connection before theirs.
 */
package mmi.android.timetable.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Calendar;
import java.util.Vector;

import mmi.android.timetable.object.Note;
import mmi.android.timetable.object.Subject;

public class NoteDatabase {

	private static final String KEY_ROWID = "_id";
	private static final String KEY_NOTE = "note";
	private static final String KEY_DATE = "date";
	private static final String KEY_SUBJECT = "subject";

	private final Context context;

	private static final String DATABASE_TABLE = "noteTable";
	private static final int DATABASE_VERSION = 1;

	private static final String DATABASE_NAME = "notes.db";

	private DbHelper databaseHelper;
	private SQLiteDatabase database;

	public NoteDatabase(final Context c) {
		context = c;
	}

	/**
	 * Replaces the helper and database fields on every call, so close releases only the latest
	 * helper.
	 */
	public void open() {
		databaseHelper = new DbHelper(context);
		database = databaseHelper.getWritableDatabase();
	}

	public void close() {
		databaseHelper.close();
	}

	public void add(final Note note) {
		final ContentValues cv = new ContentValues();
		// The date is stored as epoch milliseconds and the subject by its toString text, which
		// getNotes resolves back by name. Subject and note columns are NOT NULL, so a null note
		// text makes the insert fail, which SQLiteDatabase.insert reports by returning -1.
		cv.put(KEY_DATE, note.getDate().getTimeInMillis());
		cv.put(KEY_SUBJECT, note.getSubject().toString());
		cv.put(KEY_NOTE, note.getNote());

		open();
		database.insert(DATABASE_TABLE, null, cv);
		close();
	}

	public void set(final int rowId, final Note note) {
		// Position lookup: with ids [2, 5], position 0 updates _id 2, and an out-of-range position
		// throws. getIds must run before open because it closes the connection itself.
		final int i = getIds()[rowId];

		final ContentValues cv = new ContentValues();
		cv.put(KEY_DATE, note.getDate().getTimeInMillis());
		cv.put(KEY_SUBJECT, note.getSubject().toString());
		cv.put(KEY_NOTE, note.getNote());

		open();
		database.update(DATABASE_TABLE, cv, KEY_ROWID + "=" + i, null);
		close();
	}

	public void remove(final int rowId) {
		// After the delete, every later position shifts down by one.
		final int i = getIds()[rowId];
		open();
		database.delete(DATABASE_TABLE, KEY_ROWID + "=" + i, null);
		close();
	}

	/**
	 * Get the whole database with objects.
	 * 
	 * @return a vector containing all notes in the database.
	 */
	public Vector<Note> getNotes() {
		open();

		final String[] columns = new String[] { KEY_DATE, KEY_SUBJECT, KEY_NOTE };

		final Cursor c = database.query(DATABASE_TABLE, columns, null, null, null, null, null);

		final Vector<Note> result = new Vector<Note>();

		if (c.getCount() != 0) {
			Subject subject;
			Calendar date;
			int colDate;
			int colSubject;
			int colNote;
			String stringSubject;
			String sNote;

			c.moveToFirst();
			while (!c.isAfterLast()) {
				// Column indexes are looked up on each row, though they are the same for every row
				// of the cursor.
				colDate = c.getColumnIndex(KEY_DATE);
				colSubject = c.getColumnIndex(KEY_SUBJECT);
				colNote = c.getColumnIndex(KEY_NOTE);
				stringSubject = c.getString(colSubject);

				// The stored subject text is turned back into a Subject through
				// Subject.findSubjectByName.
				subject = Subject.findSubjectByName(stringSubject, context);
				date = Calendar.getInstance();
				date.setTimeInMillis(c.getLong(colDate));
				sNote = c.getString(colNote);
				final Note note = new Note(subject, date, sNote);
				result.add(note);
				c.moveToNext();
			}
		}
		c.close();
		close();
		return result;
	}

	/**
	 * Removes all the data of the database and reinitialize an empty database.
	 */
	public void drop() {
		open();
		database.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);

		// Must match the schema in DbHelper.onCreate, or a dropped table comes back different from
		// a freshly created one.
		database.execSQL("CREATE TABLE " + DATABASE_TABLE
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE, " + KEY_DATE + " LONG, "
				+ KEY_SUBJECT + " TEXT NOT NULL, " + KEY_NOTE + " TEXT NOT NULL" + ");");
		close();
	}

	private static class DbHelper extends SQLiteOpenHelper {

		public DbHelper(final Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(final SQLiteDatabase db) {

			db.execSQL("CREATE TABLE " + DATABASE_TABLE
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE, " + KEY_DATE + " LONG, "
					+ KEY_SUBJECT + " TEXT NOT NULL, " + KEY_NOTE + " TEXT NOT NULL" + ");");
		}

		@Override
		public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		}
	}

	/**
	 * Returns every _id from the same unordered query that getNotes reads, so position n in the
	 * notes list is paired with ids[n].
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
