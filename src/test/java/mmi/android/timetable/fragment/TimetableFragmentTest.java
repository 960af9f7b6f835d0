/*
 * Robolectric tests that drive the timetable screen through its real views, menus and dialogs,
 * then check the lesson list held by the app object against what TimetableObjectDatabase reads
 * back, often after TestSupport.restart(). Static helpers walk the view tree: cell finds a view
 * tagged with a TimetableObject of a given day and lesson number, empty finds one tagged with an
 * EmptyLessonTag, and item and click act on the latest AlertDialog and then drain the main looper
 * so posted work is done before the next assertion. Two pieces of static state are undone after
 * each test: TimetableActivity.editMode and TestClock.
 */
package mmi.android.timetable.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.ActionMenuItemView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.shamanland.fab.FloatingActionButton;

import mmi.android.timetable.R;
import mmi.android.timetable.TestClock;
import mmi.android.timetable.TestSupport;
import mmi.android.timetable.activity.AddMissedClasses;
import mmi.android.timetable.activity.EditSubjectActivity;
import mmi.android.timetable.activity.NoteActivity;
import mmi.android.timetable.activity.SetLessonTimeActivity;
import mmi.android.timetable.activity.Stundenplan;
import mmi.android.timetable.activity.SubjectActivity;
import mmi.android.timetable.activity.TimetableActivity;
import mmi.android.timetable.database.NoteDatabase;
import mmi.android.timetable.database.TimetableObjectDatabase;
import mmi.android.timetable.object.EmptyLessonTag;
import mmi.android.timetable.object.Subject;
import mmi.android.timetable.object.TimetableObject;
import mmi.android.timetable.preferences.TimetablePreferences;
import mmi.android.timetable.tools.Tools;
import mmi.android.timetable.view.SingleDayTimetableView;

@RunWith(RobolectricTestRunner.class)
public class TimetableFragmentTest
{
	/**
	 * The app object whose lessons, subjects and settings every test reads and changes; tests
	 * compare it with fresh database reads to show that both were updated.
	 */
	private final Stundenplan app = TestSupport.app();

	@Before
	public void runTasksInPlace()
	{
		// Runs each AsyncTask body inline on the calling thread, so database work started by a
		// click has finished when the click returns and the assertions can read its result at
		// once.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void leaveEditMode()
	{
		// editMode is a static field on TimetableActivity, so a test that enters edit mode would
		// otherwise make the next test's activity start in edit mode.
		TimetableActivity.editMode = false;
	}

	@Test
	public void weekViewSwitchesWeeksAndDayViewAndOpensTheMenuScreens()
	{
		Subject maths = TestSupport.subject("Maths", "M", 0xFF0000FF);
		// With A/B weeks on and this week counted as A, the first tab shows the week A lesson on
		// Monday 0 and hides the week B lesson on Tuesday 1.
		abWeeksWithThisWeekA();
		lesson(maths, TimetableObject.MONDAY, 0, TimetableObject.WEEK_A);
		lesson(maths, TimetableObject.TUESDAY, 1, TimetableObject.WEEK_B);
		TimetableActivity activity = Robolectric.buildActivity(TimetableActivity.class).setup().get();
		View root = activity.getWindow().getDecorView();
		assertNotNull(cell(root, TimetableObject.MONDAY, 0));
		assertNull(cell(root, TimetableObject.TUESDAY, 1));
		// Navigation item 1 is the other week; after the looper runs, the two cells swap
		// visibility.
		activity.getSupportActionBar().setSelectedNavigationItem(1);
		ShadowLooper.idleMainLooper();
		assertNull(cell(root, TimetableObject.MONDAY, 0));
		assertNotNull(cell(root, TimetableObject.TUESDAY, 1));

		shadowOf(activity).clickMenuItem(R.id.action_showAllNotes);
		assertEquals(NoteActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// This screen is started for a result, so it is read from getNextStartedActivityForResult
		// rather than getNextStartedActivity.
		shadowOf(activity).clickMenuItem(R.id.tamSetLessonTimes);
		assertEquals(SetLessonTimeActivity.class.getName(),
				shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
		// Switching the view finishes this activity and starts a new one; rebuilding it from the
		// captured intent gives the paged day view.
		shadowOf(activity).clickMenuItem(R.id.toggleTimetableView);
		assertTrue(activity.isFinishing());
		Intent again = shadowOf(activity).getNextStartedActivity();
		activity = Robolectric.buildActivity(TimetableActivity.class, again).setup().get();
		ViewPager pager = find(activity.getWindow().getDecorView(), ViewPager.class).get(0);
		// The day view's pager is expected to report 10 pages.
		assertEquals(10, pager.getAdapter().getCount());
		pager.setCurrentItem(0);
		ShadowLooper.idleMainLooper();
		assertNotNull(cell(pager, TimetableObject.MONDAY, 0));
		assertFalse(find(pager, SingleDayTimetableView.class).isEmpty());

		shadowOf(activity).clickMenuItem(R.id.timetableSettings);
		assertEquals(TimetablePreferences.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Opening the settings records TimetableActivity as the screen the back key of the
		// settings leads to.
		assertEquals(TimetableActivity.class, app.getTimetableSettingsBackKeyAction());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void editModePutsPicksAndCopiesLessonsThatStayAfterARestart()
	{
		// Maths is subject index 0 and Physics index 1; the picked subject later shows as short
		// name P.
		TestSupport.subject("Maths", "M", 0xFF0000FF);
		TestSupport.subject("Physics", "P", 0xFF00FF00);
		abWeeksWithThisWeekA();
		TimetableActivity activity = Robolectric.buildActivity(TimetableActivity.class).setup().get();
		View root = activity.getWindow().getDecorView();
		// The floating action button turns on edit mode.
		find(root, FloatingActionButton.class).get(0).performClick();
		ShadowLooper.idleMainLooper();
		actionItem(root, R.id.tamSelectSubject).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertTrue(pick.getBooleanExtra(SubjectActivity.FOR_RESULT, false));
		// Returning index 1 from the subject screen makes Physics the subject the next new lesson
		// uses.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(SubjectActivity.SUBJECT_INDEX, 1));

		empty(root, TimetableObject.MONDAY, 0).performClick();
		View form = latestDialog().getWindow().getDecorView();
		// The lesson form opens with the picked subject, index 1, already selected in its spinner.
		assertEquals(1, find(form, Spinner.class).get(0).getSelectedItemPosition());
		find(form, EditText.class).get(0).setText("R1");
		click(DialogInterface.BUTTON_POSITIVE);
		empty(root, TimetableObject.TUESDAY, 1).performClick();
		find(latestDialog().getWindow().getDecorView(), CheckBox.class).get(0).setChecked(true);
		click(DialogInterface.BUTTON_POSITIVE);
		cell(root, TimetableObject.MONDAY, 0).performClick();
		// In edit mode row 1 of the lesson menu is chosen on Monday 0; tapping the empty Wednesday
		// 2 slot next then puts a lesson there.
		item(1);
		empty(root, TimetableObject.WEDNESDAY, 2).performClick();
		cell(root, TimetableObject.WEDNESDAY, 2).performClick();
		// Row 3 removes the Wednesday lesson again, which is why no Wednesday 2 cell appears after
		// the restart.
		item(3);
		cell(root, TimetableObject.MONDAY, 0).performClick();
		// Row 0 reopens the lesson form; its room is changed from R1 to R2.
		item(0);
		find(latestDialog().getWindow().getDecorView(), EditText.class).get(0).setText("R2");
		click(DialogInterface.BUTTON_POSITIVE);
		assertListIsTheDatabase();

		// After a restart, the list must still match the database, and the rebuilt screen must
		// show what was saved.
		TestSupport.restart();
		assertListIsTheDatabase();
		root = Robolectric.buildActivity(TimetableActivity.class).setup().get().getWindow().getDecorView();
		assertEquals("P R2", ((TimetableObject) cell(root, TimetableObject.MONDAY, 0).getTag()).getSubject().getShortName()
				+ " " + ((TimetableObject) cell(root, TimetableObject.MONDAY, 0).getTag()).getRoom());
		assertNotNull(cell(root, TimetableObject.TUESDAY, 1));
		assertNull(cell(root, TimetableObject.WEDNESDAY, 2));
		// Entry 2 is expected in week B and 4 lessons in all, while Wednesday 2 has been removed.
		assertEquals(TimetableObject.WEEK_B, app.getLessons().get(2).getWeekMode());
		assertEquals(4, app.getLessons().size());
	}

	@Test
	public void firstEditInDayOnlyModeOpensTheWeekInEditMode()
	{
		TestSupport.subject("Maths", "M", 0xFF0000FF);
		TestSupport.subject("English", "E", 0xFF00FF00);
		abWeeksWithThisWeekA();
		// Day-only mode makes the activity show a single day; the first edit must switch to the
		// week.
		app.setShowDayOnly(true);
		TimetableActivity activity = Robolectric.buildActivity(TimetableActivity.class).setup().get();
		activity.findViewById(R.id.tabs_layout_fabbutton).performClick();
		// The tap finishes the day view and starts a new activity, which opens in edit mode.
		assertTrue(activity.isFinishing());
		activity = Robolectric.buildActivity(TimetableActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		// Edit mode shows empty slots up to lesson 14 on Friday.
		assertNotNull(empty(activity.getWindow().getDecorView(), TimetableObject.FRIDAY, 14));
		empty(activity.getWindow().getDecorView(), TimetableObject.MONDAY, 0).performClick();
		// Confirming the form without changes saves a lesson with the first subject, Maths.
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Maths", app.getLessons().get(0).getSubject().getName());
		assertListIsTheDatabase();
	}

	@Test
	public void lessonMenuKeepsNotesDisablesAndChangesTheTime()
	{
		Subject maths = TestSupport.subject("Maths", "M", 0xFF0000FF);
		TimetableObject lesson = lesson(maths, TimetableObject.WEDNESDAY, 2, TimetableObject.WEEK_A);
		TimetableActivity activity = Robolectric.buildActivity(TimetableActivity.class).setup().get();
		View root = activity.getWindow().getDecorView();
		// The date of the shown Wednesday, the day against which isEnabled is checked.
		Calendar date = Tools.getDate(activity, TimetableObject.WEDNESDAY, 0);

		cell(root, TimetableObject.WEDNESDAY, 2).performClick();
		item(0);
		Intent notes = shadowOf(activity).getNextStartedActivity();
		assertEquals(NoteActivity.class.getName(), notes.getComponent().getClassName());
		// The note screen gets the weekday constant, not a date, as its noteDate extra.
		assertEquals(TimetableObject.WEDNESDAY, notes.getIntExtra("noteDate", 0));
		cell(root, TimetableObject.WEDNESDAY, 2).performClick();
		item(1);
		find(latestDialog().getWindow().getDecorView(), EditText.class).get(0).setText("bring ruler");
		click(DialogInterface.BUTTON_POSITIVE);
		cell(root, TimetableObject.WEDNESDAY, 2).performClick();
		// Row 3 disables the lesson only for that date; the label of row 3 then becomes
		// enable_lesson, and a second tap enables it again.
		item(3);
		assertFalse(lesson.isEnabled(date));
		cell(root, TimetableObject.WEDNESDAY, 2).performClick();
		assertEquals(app.getString(R.string.enable_lesson), latestDialog().getListView().getAdapter().getItem(3));
		item(3);
		cell(root, TimetableObject.WEDNESDAY, 2).performClick();
		item(4);
		AlertDialog times = latestDialog();
		// The first button of the times dialog opens a TimePickerDialog; 9:50 is set as the new
		// start.
		find(times.getWindow().getDecorView(), Button.class).get(0).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(9, 50);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The picker's result is posted to the looper, so it must run before the times dialog is
		// confirmed.
		ShadowLooper.idleMainLooper();
		times.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		cell(root, TimetableObject.WEDNESDAY, 2).performClick();
		item(5);
		assertEquals(SetLessonTimeActivity.class.getName(),
				shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
		cell(root, TimetableObject.WEDNESDAY, 2).performClick();
		// Row 6 leaves the grid showing empty slots, as the empty Monday 14 cell shows.
		item(6);
		assertNotNull(empty(root, TimetableObject.MONDAY, 14));

		TestSupport.restart();
		assertEquals("bring ruler", new NoteDatabase(app).getNotes().get(0).getNote());
		// Start times are compared as minutes since midnight: 9 * 60 + 50 = 590.
		assertEquals(9 * 60 + 50, app.getLessons().get(0).getTimeStart().getHour() * 60 + app.getLessons().get(0).getTimeStart().getMinute());
		// The lesson was disabled and then enabled again, so after the restart it is enabled on
		// that date.
		assertTrue(app.getLessons().get(0).isEnabled(date));
	}

	@Test
	public void subjectOptionsOfALessonEditItsSubject()
	{
		Subject maths = TestSupport.subject("Maths", "M", 0xFF0000FF);
		lesson(maths, TimetableObject.MONDAY, 0, TimetableObject.WEEK_A);
		TimetableActivity activity = Robolectric.buildActivity(TimetableActivity.class).setup().get();
		cell(activity.getWindow().getDecorView(), TimetableObject.MONDAY, 0).performClick();
		// Row 2 opens a second list of subject options; its row 3 starts EditSubjectActivity for a
		// result.
		item(2);
		item(3);
		Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(EditSubjectActivity.class.getName(), edit.getComponent().getClassName());
		// Maths is the only subject, so the subject screen must get index 0.
		assertEquals(0, edit.getIntExtra("subjectIndex", -1));
	}

	@Test
	public void weekdayMenuDeactivatesActivatesAndOpensAbsenceAndNotes()
	{
		Subject maths = TestSupport.subject("Maths", "M", 0xFF0000FF);
		lesson(maths, TimetableObject.THURSDAY, 0, TimetableObject.WEEK_A);
		lesson(maths, TimetableObject.THURSDAY, 3, TimetableObject.WEEK_A);
		lesson(maths, TimetableObject.FRIDAY, 0, TimetableObject.WEEK_A);
		TimetableActivity activity = Robolectric.buildActivity(TimetableActivity.class).setup().get();
		// The Thursday header is the view whose tag is the Integer weekday constant.
		View header = find(activity.getWindow().getDecorView(), View.class).stream()
				.filter(v -> Integer.valueOf(TimetableObject.THURSDAY).equals(v.getTag())).findFirst().get();
		Calendar date = Tools.getDate(activity, TimetableObject.THURSDAY, 0);

		header.performClick();
		// Row 0 of the weekday menu deactivates every Thursday lesson on that date; the Friday
		// lesson must stay enabled.
		item(0);
		TestSupport.restart();
		assertFalse(app.getLessons().get(0).isEnabled(date));
		assertFalse(app.getLessons().get(1).isEnabled(date));
		assertTrue(app.getLessons().get(2).isEnabled(Tools.getDate(activity, TimetableObject.FRIDAY, 0)));
		// The activity is rebuilt after the restart so that the header works against the new app
		// state.
		activity = Robolectric.buildActivity(TimetableActivity.class).setup().get();
		header = find(activity.getWindow().getDecorView(), View.class).stream()
				.filter(v -> Integer.valueOf(TimetableObject.THURSDAY).equals(v.getTag())).findFirst().get();
		header.performClick();
		item(1);
		assertTrue(app.getLessons().get(0).isEnabled(date));
		// The database is read directly as well, since the list alone would pass even if the
		// change were never saved.
		assertTrue(new TimetableObjectDatabase(app).createTimetableObjectVectorFromDatabase(app.getSubjects()).get(1).isEnabled(date));
		header.performClick();
		item(2);
		Intent absent = shadowOf(activity).getNextStartedActivity();
		assertEquals(AddMissedClasses.class.getName(), absent.getComponent().getClassName());
		Calendar sent = Calendar.getInstance();
		// The missed-classes screen gets the date as milliseconds in its calendar extra; only the
		// day is compared.
		sent.setTimeInMillis(absent.getLongExtra("calendar", 0));
		assertTrue(Tools.compareDates(date, sent));
		header.performClick();
		item(3);
		assertEquals(TimetableObject.THURSDAY, shadowOf(activity).getNextStartedActivity().getIntExtra("noteDate", 0));
	}

	@After
	public void resetClock()
	{
		// TestClock is set by the ringer test; resetting it after each test keeps a fixed time
		// from reaching later tests.
		TestClock.reset();
	}

	@Test
	public void editModeDeleteWithoutAbWeeksRemovesABothWeeksLesson()
	{
		Subject maths = TestSupport.subject("Maths", "M", 0xFF0000FF);
		lesson(maths, TimetableObject.MONDAY, 0, TimetableObject.WEEK_AB); // as a pasted or dragged lesson is saved
		TimetableActivity activity = Robolectric.buildActivity(TimetableActivity.class).setup().get();
		View root = activity.getWindow().getDecorView();
		find(root, FloatingActionButton.class).get(0).performClick();
		ShadowLooper.idleMainLooper();
		cell(root, TimetableObject.MONDAY, 0).performClick();
		// In edit mode, row 3 deletes the lesson, even though its week mode is WEEK_AB and A/B
		// weeks are off.
		item(3);
		assertTrue(app.getLessons().isEmpty());
		assertListIsTheDatabase();
	}

	@Test
	public void disablingOrEnablingALessonChangesTheRingerOnlyWhileItRuns()
	{
		Subject maths = TestSupport.subject("Maths", "M", 0xFF0000FF);
		TimetableObject lesson = lesson(maths, TimetableObject.WEDNESDAY, 2, TimetableObject.WEEK_A);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		// Tuesday 10:00 is outside the Wednesday lesson, so disabling and enabling it must leave
		// the ringer at normal.
		TestClock.set(Calendar.TUESDAY, 10, 0);
		View root = Robolectric.buildActivity(TimetableActivity.class).setup().get().getWindow().getDecorView();
		cell(root, TimetableObject.WEDNESDAY, 2).performClick();
		item(3);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		cell(root, TimetableObject.WEDNESDAY, 2).performClick();
		item(3);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

		// Five minutes after the lesson starts on Wednesday, the lesson is running.
		TestClock.set(Calendar.WEDNESDAY, lesson.getTimeStart().getHour(), lesson.getTimeStart().getMinute() + 5);
		cell(root, TimetableObject.WEDNESDAY, 2).performClick();
		item(3);
		// While the lesson runs, disabling it sets vibrate and enabling it again sets silent, as
		// the two assertions require.
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		cell(root, TimetableObject.WEDNESDAY, 2).performClick();
		item(3);
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
	}

	private void abWeeksWithThisWeekA()
	{
		app.setAbWeekEnabled(true);
		// A counts as the even week exactly when the current week number is even, so the current
		// week is always week A.
		app.setAIsEven(Stundenplan.getWeek() % 2 == 0);
	}

	private void assertListIsTheDatabase()
	{
		// A fresh read of all lesson rows, which must match the in-memory list in size and in
		// order.
		Vector<TimetableObject> rows = new TimetableObjectDatabase(app).createTimetableObjectVectorFromDatabase(app.getSubjects());
		assertEquals(rows.size(), app.getLessons().size());
		for (int i = 0; i < rows.size(); i++)
			assertEquals(describe(rows.get(i)), describe(app.getLessons().get(i)));
	}

	private static String describe(TimetableObject lesson)
	{
		// The string adds day, lesson number and week mode to toString, so rows that differ only
		// in those fields still fail the comparison.
		return lesson + " " + lesson.getDayOfWeek() + " " + lesson.getLesson() + " " + lesson.getWeekMode();
	}

	/** Saves a lesson to the list and the database, as the timetable does. */
	public static TimetableObject lesson(Subject subject, int day, int hour, int weekmode)
	{
		Stundenplan app = TestSupport.app();
		// Start and end come from the app's times for that lesson number; the room is empty.
		TimetableObject lesson = new TimetableObject(app.getTimeStartForLesson(hour), app.getTimeEndForLesson(hour), subject,
				"", day, hour, weekmode);
		app.getLessons().add(lesson);
		new TimetableObjectDatabase(app).add(lesson);
		return lesson;
	}

	public static AlertDialog latestDialog()
	{
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Taps a row of the latest list dialog. */
	public static void item(int which)
	{
		shadowOf(latestDialog()).clickOnItem(which);
		// The item's handler may post work; idling runs it before the next step.
		ShadowLooper.idleMainLooper();
	}

	public static void click(int button)
	{
		latestDialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	static View actionItem(View root, int id)
	{
		for (ActionMenuItemView v : find(root, ActionMenuItemView.class))
			if (v.getItemData().getItemId() == id) return v;
		return null;
	}

	public static View empty(View root, int day, int hour)
	{
		for (View v : find(root, View.class))
			if (v.getTag() instanceof EmptyLessonTag && ((EmptyLessonTag) v.getTag()).getWeekday() == day
					&& ((EmptyLessonTag) v.getTag()).getHour() == hour)
				return v;
		return null;
	}

	/** The view that shows the lesson of that day and number, or null. */
	public static View cell(View root, int day, int hour)
	{
		for (View v : find(root, View.class))
			if (v.getTag() instanceof TimetableObject && ((TimetableObject) v.getTag()).getDayOfWeek() == day
					&& ((TimetableObject) v.getTag()).getLesson() == hour)
				return v;
		return null;
	}

	public static <T extends View> List<T> find(View root, Class<T> cls)
	{
		List<T> found = new ArrayList<>();
		// Walks depth-first and pre-order, with the root itself included, so get(0) is the first
		// match in layout order.
		if (cls.isInstance(root)) found.add(cls.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(find(((ViewGroup) root).getChildAt(i), cls));
		return found;
	}
}
