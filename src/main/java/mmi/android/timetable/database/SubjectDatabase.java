package mmi.android.timetable.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Vector;

import mmi.android.timetable.object.Subject;
import mmi.android.timetable.object.Teacher;

/**
 * 
 * <TABLE border="1">
 * 
 * <TR>
 * <TD>color</TD>
 * <TD>Integer</TD>
 * <TD>The color of the subject.</TD>
 * </TR>
 * 
 * <TR>
 * <TD>subject_teacher</TD>
 * <TD>String</TD>
 * <TD>dedicated teachers divided by ";"</TD>
 * </TR>
 * 
 * <TR>
 * <TD>subject_name</TD>
 * <TD>String</TD>
 * <TD>Name of the subject.</TD>
 * </TR>
 * 
 * <TR>
 * <TD>subject_name_short</TD>
 * <TD>String</TD>
 * <TD>A short name of the subject.</TD>
 * </TR>
 * 
 * <TR>
 * <TD>subject_weighting</TD>
 * <TD>Integer</TD>
 * <TD>The weighting of the subject.</TD>
 * </TR>
 * 
 * </TABLE>
 * 
 */
public class SubjectDatabase {

	public static final String KEY_ROWID = "_id";
	public static final String KEY_SUBJECT_COLOR = "color";
	public static final String KEY_SUBJECT_TEACHER = "subject_teacher";
	public static final String KEY_SUBJECT_NAME = "subject_name";
	public static final String KEY_SUBJECT_NAME_SHORT = "subject_name_short";

	private static final String KEY_SUBJECT_WEIGHTING = "subject_weighting";
	private static final String TAG = "SubjectDatabase";
	
	private static final String DATABASE_NAME = "Subject.db";
	private static final String DATABASE_TABLE = "subjectTable";
	private static final int DATABASE_VERSION = 1;

	private DbHelper databaseSubjectHelper;
	private SQLiteDatabase ourSubjectDatabase;

	/**
	 * Static, so every instance uses the context passed to the most recently constructed one.
	 */
	private static Context context;

	/**
	 * Filled as a side effect of createSubjectVectorFromDatabase().
	 */
	public Vector<Subject> vs;

	public SubjectDatabase(final Context c) {
		context = c;
	}

	/**
	 * Removes all the data of the database and reinitialize an empty database.
	 */
	public void drop() {
		open();
		ourSubjectDatabase.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);

		ourSubjectDatabase.execSQL("CREATE TABLE " + DATABASE_TABLE
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE, " + KEY_SUBJECT_COLOR
				+ " int, " + KEY_SUBJECT_TEACHER + " text not null, " + KEY_SUBJECT_NAME
				+ " text not null, " + KEY_SUBJECT_NAME_SHORT + " text not null, "
				+ KEY_SUBJECT_WEIGHTING + " int);");
		close();
	}

	/**
	 * Open the writable database.
	 * 
	 * @return this instance
	 */
	public SubjectDatabase open() {
		databaseSubjectHelper = new DbHelper(context);
		ourSubjectDatabase = databaseSubjectHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Close the database.
	 */
	public void close() {
		databaseSubjectHelper.close();
	}

	/**
	 * Create a new subject with teacher.
	 * 
	 * @param subject
	 *            The subject containing all information.
	 */
	public void createSubject(Subject subject) {
		final int color = subject.getColor();
		// Teacher names are joined with a trailing ";", for example "A;B;". On read, split(";")
		// drops the trailing empty piece and gives ["A", "B"]. A name that itself contains ";"
		// comes back as several names. Null entries in the list are skipped.
		String teacher = "";
		if (subject.getTeacher() != null && subject.getTeacher().size() > 0) {
			for(Teacher t : subject.getTeacher()) {
				if (t != null) {
					teacher += t.getName() + ";";
				}
			}
		}
		final String subjectName = subject.getName();
		final String subjectNameShort = subject.getShortName();
		open();
		final ContentValues cv = new ContentValues();
		cv.put(KEY_SUBJECT_COLOR, color);
		cv.put(KEY_SUBJECT_TEACHER, teacher);
		cv.put(KEY_SUBJECT_NAME, subjectName);
		cv.put(KEY_SUBJECT_NAME_SHORT, subjectNameShort);
		cv.put(KEY_SUBJECT_WEIGHTING, subject.getWeighting());

		ourSubjectDatabase.insert(DATABASE_TABLE, null, cv);

		close();
	}

	/**
	 * Check the new database table for rows/columns.
	 * @return a vector containing all Subjects in the database.
	 */
	public Vector<Subject> createSubjectVectorFromDatabase() {
		open();
		// open() before query
		
		Cursor c;
		boolean oldVersion = false;
		
		// On tables created before the weighting column existed, this query throws. The catch then
		// reads those tables without that column.
		try {
			String[] columns = new String[] { KEY_SUBJECT_COLOR,
					KEY_SUBJECT_TEACHER, KEY_SUBJECT_NAME, KEY_SUBJECT_NAME_SHORT,
					KEY_ROWID, KEY_SUBJECT_WEIGHTING };
			c = ourSubjectDatabase.query(DATABASE_TABLE, columns, null, null, null, null,
					null);
		} catch (Exception e) {
			// table without the weighting column
			String[] columns = new String[] { KEY_SUBJECT_COLOR,
					KEY_SUBJECT_TEACHER, KEY_SUBJECT_NAME, KEY_SUBJECT_NAME_SHORT, KEY_ROWID };
			oldVersion = true;
			c = ourSubjectDatabase.query(DATABASE_TABLE, columns, null, null, null, null,
					null);
		}

		vs = new Vector<Subject>();

		final int iColor = c.getColumnIndex(KEY_SUBJECT_COLOR);
		final int iTeacher = c.getColumnIndex(KEY_SUBJECT_TEACHER);
		final int iName = c.getColumnIndex(KEY_SUBJECT_NAME);
		final int iNameShort = c.getColumnIndex(KEY_SUBJECT_NAME_SHORT);


		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {

			final Vector<Teacher> teacher = new Vector<Teacher>();  
			final String[] strTeacher = c.getString(iTeacher).split(";");
			
			for (final String s : strTeacher) { 
				// Names with no matching teacher are dropped rather than kept as null.
				final Teacher t = Teacher.findTeacherByName(s, context);
				if (t != null) {
					teacher.add(t);
				}
			}
			
			final Subject subject = new Subject(c.getString(iName), teacher,
					c.getString(iNameShort), c.getInt(iColor));
			// Rows from an old table keep whatever weighting Subject starts with.
			if (!oldVersion) {
				subject.setWeighting(c.getInt(c.getColumnIndex(KEY_SUBJECT_WEIGHTING)));
			}
			vs.add(subject);
		}
		c.close();
		close();

		// recreate the table with the current columns and copy the subjects back
		if (oldVersion) {
			// drop() must finish before reinserting so the new rows get the weighting column.
			// Reinsertion assigns fresh _id values in vector order, so positions passed to set()
			// and remove() still line up.
			drop();
			for(Subject s : vs) {
				createSubject(s);
			}
		}
		return vs;
	}

	/**
	 * Remove the object at the specified position
	 * 
	 * @param rowId
	 *            position
	 */
	public void remove(final int rowId) {
		// rowId is a position in the subject list, mapped to its _id through getIds(). That call
		// must come before open() because it closes the helper itself.
		final int i = getIds()[rowId];
		open();
		ourSubjectDatabase.delete(DATABASE_TABLE, KEY_ROWID + "=" + i, null);

		close();
	}

	/**
	 * set the object at the specified position to another one
	 * 
	 * @param rowId
	 *            position
	 * @param subject
	 *            the new subject
	 */
	public void set(final int rowId, final Subject subject) {
		// Mapped before open() for the same reason as in remove().
		final int i = getIds()[rowId];
		open();

		// Joined the same way as in createSubject so the read side can split the names again.
		String teacher = "";
		if (subject.getTeacher() != null && subject.getTeacher().size() > 0) {
			for(Teacher t : subject.getTeacher()) {
				if (t != null) {
					teacher += t.getName() + ";";
				}
			}
		}
		
		ContentValues cv = new ContentValues();
		cv.put(KEY_SUBJECT_COLOR, subject.getColor());
		cv.put(KEY_SUBJECT_TEACHER, teacher);
		cv.put(KEY_SUBJECT_NAME, subject.getName());
		cv.put(KEY_SUBJECT_NAME_SHORT, subject.getShortName());
		cv.put(KEY_SUBJECT_WEIGHTING, subject.getWeighting());
		ourSubjectDatabase.update(DATABASE_TABLE, cv, KEY_ROWID + "=" + i, null);

		close();
	}

	private static class DbHelper extends SQLiteOpenHelper {
		public DbHelper(final Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(final SQLiteDatabase db) {

			db.execSQL("CREATE TABLE " + DATABASE_TABLE
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE, " + KEY_SUBJECT_COLOR
					+ " int, " + KEY_SUBJECT_TEACHER + " text not null, " + KEY_SUBJECT_NAME
					+ " text not null, " + KEY_SUBJECT_NAME_SHORT + " text not null, "
					+ KEY_SUBJECT_WEIGHTING + " int);");
		}

		/**
		 * Empty. Old tables without the weighting column are rebuilt by
		 * createSubjectVectorFromDatabase instead.
		 */
		@Override
		public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		}
	}

	/**
	 * Returns _id values in plain query order, the order the subject vector is read in. An empty
	 * table gives an empty array.
	 */
	private int[] getIds() {
		open();
		final String[] columns = new String[] { KEY_ROWID };

		final Cursor c = ourSubjectDatabase.query(DATABASE_TABLE, columns, null, null, null,
				null, null);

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
