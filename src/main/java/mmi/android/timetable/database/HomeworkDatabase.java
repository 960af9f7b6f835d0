/*
 * Stores homework entries, each with text, a due date split into year, month and day columns, a
 * subject name, image file paths, a done flag and a reminder time, and rebuilds them as Homework
 * objects. Each public method opens a fresh connection and closes it again; set and remove address
 * rows by their position in query order through getIds. Reading also migrates: when the full
 * column set cannot be queried, rows are read with the older column set, the table is recreated
 * and every entry is written back with the newer columns.
 */
package mmi.android.timetable.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Calendar;
import java.util.Vector;

import mmi.android.timetable.object.Homework;
import mmi.android.timetable.object.Subject;

public class HomeworkDatabase {
    private static final String KEY_ROWID = "_id";
    private static final String KEY_HOMEWORK = "homwork";
    private static final String KEY_DATE_YEAR = "date_year";
    private static final String KEY_DATE_MONTH = "date_month";
    private static final String KEY_DATE_DAY = "date_day";
    private static final String KEY_SUBJECT_NAME = "subject_name";
    private static final String KEY_DONE = "done";
    private static final String KEY_NOTIFY_CALENDAR = "nofifyCalendar";

    private static final String KEY_IMAGE_FILEPATHS = "image_path";

    private static final String KEY_TIMETABLE = "timetable";

    private static final String DATABASE_NAME = "Homework.db";
    private static final String DATABASE_TABLE = "homeworkTable";
    private static final int DATABASE_VERSION = 1;
    private SQLiteDatabase database;
    private DbHelper databaseHelper;
    private final Context context;

    public HomeworkDatabase(Context c) {
        context = c;
    }

    public HomeworkDatabase open() {
        databaseHelper = new DbHelper(context);
        database = databaseHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        databaseHelper.close();
    }

    public void add(Homework h) {
        String homework = h.getHomework();
        // Month comes from Calendar.MONTH, so it is stored zero-based (January is 0) and passed
        // back unchanged to Calendar.set when reading.
        int dateYear = h.getCalendar().get(Calendar.YEAR);
        int dateMonth = h.getCalendar().get(Calendar.MONTH);
        int dateDay = h.getCalendar().get(Calendar.DAY_OF_MONTH);
        String subjectName;
        // A missing subject is stored as an empty string because the column is declared text not
        // null.
        if (h.getSubject() == null) {
            subjectName = "";
        } else {
            subjectName = h.getSubject().toString();
        }
        // Paths are joined into one string, e.g. {"a.jpg", "b.jpg"} becomes "a.jpg;b.jpg;".
        String pathString = getPathString(h.getImageFilePaths());
        String done = Boolean.toString(h.isDone());
        Calendar notify = h.getReminder();
        long time;
        // No reminder is stored as 0, and reading treats 0 as no reminder, so 0 is reserved and
        // never restored as a reminder time.
        if (notify == null) {
            time = 0;
        } else {
            time = notify.getTimeInMillis();
        }
        ContentValues cv = new ContentValues();
        cv.put(HomeworkDatabase.KEY_HOMEWORK, homework);
        cv.put(HomeworkDatabase.KEY_DATE_YEAR, dateYear);
        cv.put(HomeworkDatabase.KEY_DATE_MONTH, dateMonth);
        cv.put(HomeworkDatabase.KEY_DATE_DAY, dateDay);
        cv.put(HomeworkDatabase.KEY_SUBJECT_NAME, subjectName);
        cv.put(HomeworkDatabase.KEY_IMAGE_FILEPATHS, pathString);
        cv.put(HomeworkDatabase.KEY_DONE, done);
        cv.put(HomeworkDatabase.KEY_NOTIFY_CALENDAR, time);
        open();
        database.insert(DATABASE_TABLE, null, cv);
        close();
    }

    public void set(int rowId, Homework h) {
        // Resolved before open, because getIds opens, closes and reassigns the database field on
        // its own; a rowId past the last row throws ArrayIndexOutOfBoundsException.
        int i = getIds()[rowId];
        String homework = h.getHomework();
        int dateYear = h.getCalendar().get(Calendar.YEAR);
        int dateMonth = h.getCalendar().get(Calendar.MONTH);
        int dateDay = h.getCalendar().get(Calendar.DAY_OF_MONTH);
        String subjectName = "";
        if (h.getSubject() != null) {
            subjectName = h.getSubject().toString();
        }
        String pathString = getPathString(h.getImageFilePaths());
        String done = Boolean.toString(h.isDone());
        Calendar notify = h.getReminder();
        long time;
        if (notify == null) {
            time = 0;
        } else {
            time = notify.getTimeInMillis();
        }
        ContentValues cv = new ContentValues();
        cv.put(HomeworkDatabase.KEY_HOMEWORK, homework);
        cv.put(HomeworkDatabase.KEY_DATE_YEAR, dateYear);
        cv.put(HomeworkDatabase.KEY_DATE_MONTH, dateMonth);
        cv.put(HomeworkDatabase.KEY_DATE_DAY, dateDay);
        cv.put(HomeworkDatabase.KEY_SUBJECT_NAME, subjectName);
        cv.put(HomeworkDatabase.KEY_IMAGE_FILEPATHS, pathString);
        cv.put(HomeworkDatabase.KEY_DONE, done);
        cv.put(HomeworkDatabase.KEY_NOTIFY_CALENDAR, time);

        // Every update writes null into the timetable column, which add never sets.
        cv.put(HomeworkDatabase.KEY_TIMETABLE, (String) null);

        open();
        database.update(DATABASE_TABLE, cv, KEY_ROWID + "=" + i, null);
        close();
    }

    public void remove(int rowId) {
        int i = getIds()[rowId];
        open();
        database.delete(DATABASE_TABLE, KEY_ROWID + "=" + i, null);
        close();
    }

    public Vector<Homework> createHomeworkVectorFromDatabase(Vector<Subject> vs) {
        open();
        Vector<Homework> vh;
        boolean error = false;
        Cursor c;
        // The first query asks for every current column; if it throws, as SQLite does when a
        // column is missing from the stored table, the catch retries with only the six oldest
        // columns and sets error to mark the old layout.
        try {

            String[] columns = {KEY_HOMEWORK, KEY_DATE_YEAR, KEY_DATE_MONTH,
                    KEY_DATE_DAY, KEY_SUBJECT_NAME, KEY_IMAGE_FILEPATHS, KEY_DONE,
                    KEY_NOTIFY_CALENDAR, KEY_TIMETABLE};
            c = database.query(DATABASE_TABLE, columns, null, null, null, null,
                    null);
        } catch (Exception e) {
            String[] columns = {KEY_HOMEWORK, KEY_DATE_YEAR, KEY_DATE_MONTH,
                    KEY_DATE_DAY, KEY_SUBJECT_NAME, KEY_IMAGE_FILEPATHS};
            c = database.query(DATABASE_TABLE, columns, null, null, null, null,
                    null);
            error = true;
        }
        // Always non-null; an empty table gives an empty vector.
        vh = new Vector<Homework>();
        if (c.getCount() != 0) {
            // Indexes of columns present in both layouts are fetched once; done and the reminder
            // are read only when error is false, since the old-layout cursor lacks those columns.
            int indexSubject = c.getColumnIndex(KEY_SUBJECT_NAME);
            int indexHomework = c.getColumnIndex(KEY_HOMEWORK);
            int indexYear = c.getColumnIndex(KEY_DATE_YEAR);
            int indexMonth = c.getColumnIndex(KEY_DATE_MONTH);
            int indexDate = c.getColumnIndex(KEY_DATE_DAY);
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                String homework = c.getString(indexHomework);
                int year = c.getInt(indexYear);
                int month = c.getInt(indexMonth);
                int date = c.getInt(indexDate);
                Calendar calendar = Calendar.getInstance();
                // Sets only the date fields, so hour, minute and second keep the values of the
                // moment the Calendar was created.
                calendar.set(year, month, date);

                String pathString = c.getString(c
                        .getColumnIndex(HomeworkDatabase.KEY_IMAGE_FILEPATHS));
                Vector<String> filepaths = getFilePaths(pathString);
                for (String s : filepaths) {
                    Log.d(this.toString(), s);
                }

                boolean done;

                // Old-layout rows have no done column, so they load as not done.
                if (error) {
                    done = false;
                } else {
                    done = Boolean.parseBoolean(c.getString(c
                            .getColumnIndex(HomeworkDatabase.KEY_DONE)));
                }
                // The subject is looked up by the stored name, which is an empty string for
                // entries saved without a subject.
                Subject subject = Subject.findSubjectByName(
                        c.getString(indexSubject), context);
                Homework h = new Homework(homework, subject, calendar, filepaths);
                h.setDone(done);
                if (!error) {
                    long time = c.getLong(c
                            .getColumnIndex(HomeworkDatabase.KEY_NOTIFY_CALENDAR));
                    if (time != 0) {
                        Calendar notify = Calendar.getInstance();
                        notify.setTimeInMillis(time);
                        h.setNotifyTime(notify);
                    }
                }
                vh.add(h);
            }
        }
        c.close();
        close();
        // Migration runs after the cursor and connection are closed, because drop and add each
        // open and close their own connection; entries are inserted back in the order they were
        // read.
        if (error) {
            // rebuild the table with the new columns
            drop();
            for (Homework homework : vh) {
                add(homework);
            }
        }
        return vh;
    }

    /**
     * Drops and recreates the table with every current column, including the reminder and
     * timetable columns; createHomeworkVectorFromDatabase also uses it as its migration step. The
     * statement must match DbHelper.onCreate.
     */
    public void drop() {
        open();
        database.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
        database.execSQL("CREATE TABLE " + DATABASE_TABLE + " (" + KEY_ROWID
                + " INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE, " + KEY_HOMEWORK
                + " text not null, " + KEY_DATE_YEAR + " int, " + KEY_DATE_MONTH
                + " int, " + KEY_DATE_DAY + " int, " + KEY_SUBJECT_NAME
                + " text not null, " + KEY_IMAGE_FILEPATHS + " text, " + KEY_DONE
                + " text not null, " + KEY_NOTIFY_CALENDAR + " long, " + KEY_TIMETABLE + " text);");
        close();
    }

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

    /**
     * Appends a semicolon after every path, so an empty vector gives "" and any other result ends
     * with ";".
     */
    private String getPathString(Vector<String> paths) {

        String result = "";
        for (String path : paths) {
            result += path + ";";
        }
        Log.d(this.toString(), result);
        return result;
    }

    /**
     * Inverts getPathString: "a.jpg;b.jpg;" splits into {"a.jpg", "b.jpg"} because String.split
     * drops trailing empty strings, and "" gives an empty vector. data must not be null.
     */
    private Vector<String> getFilePaths(String data) {

        Vector<String> result = new Vector<String>();
        if (data.length() != 0) {

            String[] paths = data.split(";");
            for (String path : paths) {
                result.add(path);
            }
        }
        return result;
    }

    private static class DbHelper extends SQLiteOpenHelper {
        public DbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + DATABASE_TABLE + " (" + KEY_ROWID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE, " + KEY_HOMEWORK
                    + " text not null, " + KEY_DATE_YEAR + " int, " + KEY_DATE_MONTH
                    + " int, " + KEY_DATE_DAY + " int, " + KEY_SUBJECT_NAME
                    + " text not null, " + KEY_IMAGE_FILEPATHS + " text, "
                    + KEY_DONE + " text not null, " + KEY_NOTIFY_CALENDAR
                    + " long, "
                    + KEY_TIMETABLE + " text);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
