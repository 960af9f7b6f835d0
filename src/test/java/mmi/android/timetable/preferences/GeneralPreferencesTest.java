/*
 * Robolectric tests for the general settings screen: tapping preference rows, choosing list items
 * and times, then restarting the app object and checking the stored values and summaries. A second
 * test fills every kind of database, writes a backup, deletes all databases and restores through
 * the file browser, comparing Stundenplan.getData snapshots. A third checks that a long press on a
 * backup file opens one dialog whose delete row removes the file. The helpers find a preference
 * row by key in the screen's ListView and tap it, idling the main looper before and after, so the
 * list is built and the dialogs it opens exist.
 */
package mmi.android.timetable.preferences;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.Preference;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import mmi.android.timetable.R;
import mmi.android.timetable.TestSupport;
import mmi.android.timetable.activity.MainActivity;
import mmi.android.timetable.activity.ManageTimetablesActivity;
import mmi.android.timetable.activity.Stundenplan;
import mmi.android.timetable.activity.SubjectActivity;
import mmi.android.timetable.activity.TimetableDatabase;
import mmi.android.timetable.backup.FileBrowserActivity;
import mmi.android.timetable.database.*;
import mmi.android.timetable.object.*;
import mmi.android.timetable.sync.SyncPreferenceActivity;
import mmi.android.timetable.tools.Constants;

@RunWith(RobolectricTestRunner.class)
public class GeneralPreferencesTest
{
	private final Stundenplan app = TestSupport.app();

	@Test
	public void settingsFromTheMainMenuWriteThroughTheSettersAndOpenTheirScreens()
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.mainMenuSettings);
		// The settings activity is built from the intent the main menu started, as a user would
		// reach it.
		GeneralPreferences prefs = Robolectric.buildActivity(GeneralPreferences.class, shadowOf(main).getNextStartedActivity()).setup().get();

		// A tap on a checkbox row flips it; the assertions after the restart give the expected end
		// states.
		click(prefs, "muteDevice");
		click(prefs, "disableMuteInBreaks");
		// Each index maps to a stored value checked below: 1 gives VIBRATION, 2 FULL_VOLUME, 4
		// fifteen minutes, 1 MC_NOTIFICATION_DAILY.
		choose(prefs, "preferedSilentMode", 1);
		choose(prefs, "ringermodeAfterLessons", 2);
		choose(prefs, "ringermodeMinutes", 4);
		choose(prefs, "mcNotificationMode", 1);
		click(prefs, "examNotiDays");
		AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
		// Items 0, 2 and 3 are tapped in the multi-choice list before OK; the stored string is
		// checked after the restart.
		shadowOf(days).clickOnItem(0);
		shadowOf(days).clickOnItem(2);
		shadowOf(days).clickOnItem(3);
		days.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		setTime(prefs, "examNotiTime", 7, 30);
		setTime(prefs, "mcNotificationTime", 18, 15);

		// This local replaces the field with the restarted app, so the getters below read only
		// what was stored.
		Stundenplan app = TestSupport.restart();
		assertFalse(app.muteDevice());
		assertTrue(app.isDisableMuteInBreaks());
		assertEquals(Stundenplan.VIBRATION, app.getPreferedSilentMode());
		assertEquals(Stundenplan.FULL_VOLUME, app.getRingermodeAfterLessons());
		assertEquals(15, app.getRingermodeMinutes());
		assertEquals(Stundenplan.MC_NOTIFICATION_DAILY, app.getMcNotificationMode());
		assertEquals("1;4", app.getExamNotiDaysString());
		// Times are compared as minutes since midnight: 7 * 60 + 30 = 450.
		assertEquals(7 * 60 + 30, app.getExamNotiTime().getMinutes());
		assertEquals(18 * 60 + 15, app.getMcNotificationTime().getMinutes());
		// a fresh screen shows the stored values
		prefs = Robolectric.buildActivity(GeneralPreferences.class).setup().get();
		// A newly built screen shows the stored FULL_VOLUME choice as the summary Sound.
		assertEquals("Sound", prefs.findPreference("ringermodeAfterLessons").getSummary());
		assertEquals("1;4", prefs.findPreference("examNotiDays").getSummary());

		List<Class<? extends Activity>> screens = Arrays.asList(TimetablePreferences.class, ManageTimetablesActivity.class,
				SyncPreferenceActivity.class, FileBrowserActivity.class);
		String[] keys = { "timetable", "manageTimetables", "sync", "restore" };
		// Keys and screen classes are paired by index; each tap must start the matching screen,
		// and that screen must not finish during setup.
		for (int i = 0; i < keys.length; i++)
		{
			click(prefs, keys[i]);
			Intent started = shadowOf(prefs).getNextStartedActivity();
			assertEquals(screens.get(i).getName(), started.getComponent().getClassName());
			assertFalse(Robolectric.buildActivity(screens.get(i), started).setup().get().isFinishing());
		}
	}

	@Test
	public void aBackupBringsBackDataOfEveryKind() throws Exception
	{
		Teacher teacher = new Teacher("Mrs Smith");
		teacher.setPhoneNumber("123");
		new TeacherDatabase(app).add(teacher);
		Vector<Teacher> teachers = new Vector<>();
		teachers.add(teacher);
		Subject maths = new Subject("Maths", teachers, "M", 0xFF0000FF);
		maths.setWeighting(150);
		new SubjectDatabase(app).createSubject(maths);
		new TimetableDatabase(app).add(new Timetable("Second"));
		CustomGrade customGrade = new CustomGrade("good", 2f);
		customGrade.setDescription("fine");
		new CustomGradeDatabase(app).add(customGrade);
		MissedClassCategory ill = new MissedClassCategory("Ill");
		new MissedClassCategoryDatabase(app).add(ill);
		Calendar date = Calendar.getInstance();
		date.add(Calendar.DATE, 3);
		TimetableObject lesson = new TimetableObject(new Time(8, 0), new Time(8, 45), maths, "R1", TimetableObject.TUESDAY, 0,
				TimetableObject.WEEK_A);
		lesson.setDisable(date);
		new TimetableObjectDatabase(app).add(lesson);
		Vector<String> pictures = new Vector<>();
		pictures.add("a.jpg");
		Homework homework = new Homework("p. 12", maths, date, pictures);
		homework.setDone(true);
		homework.setNotifyTime(date);
		new HomeworkDatabase(app).add(homework);
		ExamDatabase exams = new ExamDatabase(app);
		exams.createExam(new Exam(maths, "algebra", date, new Vector<String>(), "Test"), Timetable.getSelected(app).toString());
		new GradeDatabase(app).add(new Grade(2f, 100, "", maths, null), exams.getLastPos());
		new GradeDatabase(app).add(new Grade(3f, 50, "Oral", maths, null), -2);
		new ExamTypeDatabase(app).createExamType("Test");
		new GradeTypeDatabase(app).add("Oral");
		new HolidayDatabase(app).add(new Holiday(date, date, "Summer", 0xFFFF0000));
		new NoteDatabase(app).add(new Note(maths, date, "bring the book"));
		new MissedClassDatabase(app).add(new MissedClass(maths, "flu", date, date, 2, true, ill));
		// The snapshot is taken after a restart, so it reflects what the databases hold rather
		// than in-memory objects.
		String before = Stundenplan.getData(TestSupport.restart());

		GeneralPreferences prefs = Robolectric.buildActivity(GeneralPreferences.class).setup().get();
		click(prefs, "backup");
		File[] backups = new File(Environment.getExternalStorageDirectory(), Constants.BACKUP_FOLDER_NAME).listFiles();
		// Exactly one backup file must exist in the backup folder, and the toast must name it.
		assertEquals(1, backups.length);
		assertTrue(ShadowToast.getTextOfLatestToast().contains(backups[0].getName()));

		// the data is lost
		for (String database : app.databaseList())
			app.deleteDatabase(database);
		TestSupport.restart();
		assertEquals(0, app.getSubjects().size());

		click(prefs, "restore");
		// The restore row starts the file browser for a result; its result code and intent are
		// handed back below with receiveResult, which makes the settings screen run the restore.
		Intent pick = shadowOf(prefs).getNextStartedActivityForResult().intent;
		FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class, pick).setup().get();
		ListView files = listOf(browser);
		// The first file is tapped and the confirmation dialog accepted; the browser then finishes
		// with its result.
		files.performItemClick(null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(browser.isFinishing());
		shadowOf(prefs).receiveResult(pick, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());

		assertEquals(before, Stundenplan.getData(app));
		SubjectActivity subjects = Robolectric.buildActivity(SubjectActivity.class).setup().get();
		// The subject list screen must show Maths as text somewhere in its views.
		assertTrue(texts(subjects.findViewById(android.R.id.content)).contains("Maths"));
		// after a restart the databases give the same data; only the times of day may differ
		assertEquals(withoutMillis(before), withoutMillis(Stundenplan.getData(TestSupport.restart())));
	}

	/** S28: a long press opened the restore-or-delete list and, on release, the restore dialog too. */
	@Test
	public void aLongPressOnABackupOpensOneDialogWhoseDeleteRemovesTheFile() throws Exception
	{
		File folder = new File(Environment.getExternalStorageDirectory(), Constants.BACKUP_FOLDER_NAME);
		folder.mkdirs();
		File backup = new File(folder, "old.ttbl");
		// An empty file is enough for it to be listed as a backup.
		assertTrue(backup.createNewFile());
		ListView files = listOf(Robolectric.buildActivity(FileBrowserActivity.class).setup().get());

		longPress(files.getChildAt(0));
		// Only one dialog may be shown; row 1 of that list deletes the file, and the list must
		// then be empty.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertFalse(backup.exists());
		assertEquals(0, files.getAdapter().getCount());
	}

	private static String withoutMillis(String data)
	{
		// Replaces every quoted run of 12 or more digits with two quotes, so a quoted 13-digit
		// number becomes "" while a quoted 11-digit number stays.
		return data.replaceAll("\"\\d{12,}\"", "\"\"");
	}

	private static ListView listOf(Activity activity)
	{
		// Idling first lets the activity fill its list before the search.
		ShadowLooper.idleMainLooper();
		return (ListView) find(activity.findViewById(android.R.id.content), ListView.class);
	}

	private static View find(View view, Class<?> type)
	{
		// Depth-first search that returns the first view of that type, the root included, or null.
		if (type.isInstance(view))
			return view;
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
			{
				View found = find(((android.view.ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	private static String texts(View view)
	{
		// Joins the text of every TextView depth-first, each followed by a newline, so contains
		// can look for a label anywhere on screen.
		String s = view instanceof TextView ? ((TextView) view).getText() + "\n" : "";
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
				s += texts(((android.view.ViewGroup) view).getChildAt(i));
		return s;
	}

	/** A finger held on the view past the long-press timeout, then lifted. */
	private static void longPress(View row)
	{
		View list = (View) row.getParent();
		// The row's centre in the list's coordinates, since a row's left and top are relative to
		// its parent.
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advancing time past the long-press timeout lets the long-press callback run while the
		// finger is still down.
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() * 2, TimeUnit.MILLISECONDS);
		// The up event keeps the same down time, so the list treats both events as one gesture.
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	/** Taps the row of the preference with this key. */
	private static void click(GeneralPreferences prefs, String key)
	{
		// Idling first makes sure the preference list is built before its adapter is read.
		ShadowLooper.idleMainLooper();
		ListView list = prefs.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey()))
				list.performItemClick(null, i, i);
		ShadowLooper.idleMainLooper();
	}

	private static void choose(GeneralPreferences prefs, String key, int item)
	{
		click(prefs, key);
		// Picks the item in the single-choice dialog that the row opened.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private static void setTime(GeneralPreferences prefs, String key, int hour, int minute)
	{
		click(prefs, key);
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(hour, minute);
		// Sets the picker and confirms it with its positive button.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}
}
