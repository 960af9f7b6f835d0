/*
 * Drives the lesson screens under Robolectric: showing, editing and creating a lesson, setting
 * lesson times, managing timetables and the CreateLessonDialog. Lessons come from the lesson
 * helper shared with TimetableFragmentTest, and dialogs are answered through its click.
 * TimePickerDialogs are driven through the local setTime. Most tests end with
 * TestSupport.restart() and read the stored lessons, settings or timetables back from the app.
 */
package mmi.android.timetable.activity;

import static mmi.android.timetable.fragment.TimetableFragmentTest.click;
import static mmi.android.timetable.fragment.TimetableFragmentTest.find;
import static mmi.android.timetable.fragment.TimetableFragmentTest.lesson;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import mmi.android.timetable.R;
import mmi.android.timetable.TestSupport;
import mmi.android.timetable.dialog.CreateLessonDialog;
import mmi.android.timetable.object.Subject;
import mmi.android.timetable.object.Time;
import mmi.android.timetable.object.Timetable;
import mmi.android.timetable.object.TimetableObject;

@RunWith(RobolectricTestRunner.class)
public class TimetableScreensTest
{
	private final Stundenplan app = TestSupport.app();

	@Test
	public void showTimetableObjectShowsASundayLessonAndDeletesIt()
	{
		Subject maths = TestSupport.subject("Maths", "M", 0xFF0000FF);
		// A/B weeks are switched on so the week field of the screen is filled.
		app.setAbWeekEnabled(true);
		lesson(maths, TimetableObject.MONDAY, 0, TimetableObject.WEEK_A);
		lesson(maths, TimetableObject.SUNDAY, 2, TimetableObject.WEEK_B).setRoom("R7");
		// Position 1 is the Sunday lesson; its slot 2 is shown as "3", its room as R7 and its week
		// as B.
		Activity show = Robolectric.buildActivity(ShowTimetableObjectActivity.class,
				new Intent(app, ShowTimetableObjectActivity.class).putExtra("lessonPosition", 1)).setup().get();
		assertEquals("Maths Sunday 3 R7 B", text(show, R.id.showTTOSubject) + " " + text(show, R.id.showTTODayOfWeek) + " "
				+ text(show, R.id.showTTOLesson) + " " + text(show, R.id.showTTORoom) + " " + text(show, R.id.tvWeeks));

		shadowOf(show).clickMenuItem(R.id.editTimetableObject);
		// The edit entry starts the editor with the same lesson position.
		assertEquals(1, shadowOf(show).getNextStartedActivity().getIntExtra("lessonPosition", -1));
		shadowOf(show).clickMenuItem(R.id.deleteTimetableObject);
		click(DialogInterface.BUTTON_POSITIVE);
		// Confirmed deletion returns to TimetableActivity and closes this screen; only the Monday
		// lesson is left after the restart.
		assertEquals(TimetableActivity.class.getName(), shadowOf(show).getNextStartedActivity().getComponent().getClassName());
		assertTrue(show.isFinishing());
		TestSupport.restart();
		assertEquals(1, app.getLessons().size());
		assertEquals(TimetableObject.MONDAY, app.getLessons().get(0).getDayOfWeek());
	}

	@Test
	public void editTimetableObjectSavesInPlaceAndCloses()
	{
		Subject maths = TestSupport.subject("Maths", "M", 0xFF0000FF);
		app.setAbWeekEnabled(true);
		lesson(maths, TimetableObject.MONDAY, 0, TimetableObject.WEEK_A);
		lesson(maths, TimetableObject.TUESDAY, 1, TimetableObject.WEEK_AB).setRoom("R1");
		Activity edit = Robolectric.buildActivity(EditTimetableObjectActivity.class,
				new Intent(app, EditTimetableObjectActivity.class).putExtra("lessonPosition", 1)).setup().get();
		// Lets the screen finish filling its fields before the room is read.
		ShadowLooper.idleMainLooper();
		EditText room = (EditText) edit.findViewById(R.id.etRoom);
		assertEquals("R1", room.getText().toString());
		room.setText("R2");
		// Starting from a lesson in both weeks, this click leaves week mode 1, as the final check
		// shows.
		edit.findViewById(R.id.weekA).performClick();
		((Spinner) edit.findViewById(R.id.spDayOfWeek)).setSelection(3);
		ShadowLooper.idleMainLooper();
		shadowOf(edit).clickMenuItem(R.id.createMenuSave);

		assertTrue(edit.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		TestSupport.restart();
		// The edited lesson is still at position 1, so the save replaced it in place.
		TimetableObject saved = app.getLessons().get(1);
		assertEquals("R2 5 1 1", saved.getRoom() + " " + saved.getDayOfWeek() + " " + saved.getLesson() + " " + saved.getWeekMode());
	}

	@Test
	public void createTimetableObjectNeedsASubjectAndAnEndAfterTheStart()
	{
		Activity create = Robolectric.buildActivity(CreateTimetableObjectActivity.class).setup().get();
		// With no subject at all, the screen closes itself with the createsubjectfirst toast.
		assertTrue(create.isFinishing());
		assertEquals(app.getString(R.string.createsubjectfirst), ShadowToast.getTextOfLatestToast());
		TestSupport.subject("Maths", "M", 0xFF0000FF);
		TestSupport.subject("Physics", "P", 0xFF00FF00);
		app.setAbWeekEnabled(true);
		create = Robolectric.buildActivity(CreateTimetableObjectActivity.class).setup().get();
		Button subject = (Button) create.findViewById(R.id.btnSelectSubject);
		subject.performClick();
		Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
		// Feeds back subject index 1 as if the subject list had returned it, which selects
		// Physics.
		shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(SubjectActivity.SUBJECT_INDEX, 1));
		assertEquals("Physics", subject.getText().toString());
		((Spinner) create.findViewById(R.id.spDayOfWeek)).setSelection(4);
		((Spinner) create.findViewById(R.id.spLesson)).setSelection(3);
		ShadowLooper.idleMainLooper();
		((EditText) create.findViewById(R.id.etRoom)).setText("Lab");
		create.findViewById(R.id.weekB).performClick();
		// An end of 6:00 lies before the start of lesson slot 3, so saving shows a toast and keeps
		// the screen open.
		setTime(create.findViewById(R.id.btnTimeEnd), 6, 0);
		shadowOf(create).clickMenuItem(R.id.createMenuSave);
		assertFalse(create.isFinishing());
		assertEquals(app.getString(R.string.endBeforeStartLessonException), ShadowToast.getTextOfLatestToast());
		setTime(create.findViewById(R.id.btnTimeEnd), 11, 0);
		shadowOf(create).clickMenuItem(R.id.createMenuSave);

		assertTrue(create.isFinishing());
		TestSupport.restart();
		TimetableObject saved = app.getLessons().get(0);
		// Day spinner position 4 is stored as 6 and lesson spinner position 3 as slot 3.
		assertEquals("Physics Lab 6 3 1 11:0", saved.getSubject() + " " + saved.getRoom() + " " + saved.getDayOfWeek() + " "
				+ saved.getLesson() + " " + saved.getWeekMode() + " " + saved.getTimeEnd().getHour() + ":" + saved.getTimeEnd().getMinute());
		// The start time comes from the settings for slot 3, since only the end was set by hand.
		assertEquals(app.getTimeStartForLesson(3).toString(), saved.getTimeStart().toString());
	}

	@Test
	public void lessonTimesAreSavedToTheSettingsAndEveryLesson()
	{
		// Makes paused AsyncTasks run at once on the calling thread, so saving has finished before
		// the checks.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		lesson(TestSupport.subject("Maths", "M", 0xFF0000FF), TimetableObject.WEDNESDAY, 1, TimetableObject.WEEK_A);
		Activity times = Robolectric.buildActivity(SetLessonTimeActivity.class).setup().get();
		// Buttons are found by tag, s1 and e1 being slot 1's start and end; moving the start to
		// 9:50 moves the end to 10:35, keeping 45 minutes.
		setTime(times.getWindow().getDecorView().findViewWithTag("s1"), 9, 50);
		assertEquals(new Time(10, 35).toString(), ((Button) times.getWindow().getDecorView().findViewWithTag("e1")).getText().toString());
		shadowOf(times).clickMenuItem(R.id.createMenuSave);
		// The question raised by saving is answered with the negative button; the times still
		// reach the settings and the stored lesson.
		click(DialogInterface.BUTTON_NEGATIVE);

		assertTrue(times.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(times).getResultCode());
		TestSupport.restart();
		assertEquals("9:50-10:35", minutes(app.getTimeStartForLesson(1)) + "-" + minutes(app.getTimeEndForLesson(1)));
		TimetableObject lesson = app.getLessons().get(0);
		assertEquals("9:50-10:35", minutes(lesson.getTimeStart()) + "-" + minutes(lesson.getTimeEnd()));
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void manageTimetablesAddsOneRefusingAnEmptyNameAndKeepsItsCheckbox()
	{
		Activity manage = Robolectric.buildActivity(ManageTimetablesActivity.class).setup().get();
		// CheckBox extends Button, so it is filtered out to reach the first plain button, which
		// opens the name dialog.
		find(manage.getWindow().getDecorView(), Button.class).stream().filter(b -> !(b instanceof CheckBox)).findFirst().get().performClick();
		ShadowLooper.idleMainLooper();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(app.getString(R.string.textFieldError), ShadowToast.getTextOfLatestToast());
		shadowOf(manage).clickMenuItem(R.id.addMenuAdd);
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.textinputdialogInput)).setText("Course 2");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		ListView list = find(manage.getWindow().getDecorView(), ListView.class).get(0);
		// Makes the ListView build its rows so they can be counted and clicked.
		shadowOf(list).populateItems();
		assertEquals(2, list.getChildCount());
		((CheckBox) list.getChildAt(1).findViewById(R.id.timetable_list_item_cbActivated)).performClick();

		TestSupport.restart();
		assertEquals("Course 2", app.getTimetables().get(1).getName());
		// After the tick box click, Course 2 reads back disabled while the first timetable stays
		// enabled.
		assertFalse(app.getTimetables().get(1).isEnabled());
		assertTrue(app.getTimetables().get(0).isEnabled());
	}

	// a recycled row ticks and unticks its own timetable in the selection; binding it changes nothing
	@Test
	public void recycledTimetableRowTogglesItsOwnTimetableInTheSelection() throws Exception
	{
		Timetable second = new Timetable("Course 2");
		second.setEnabled(false);
		app.getTimetables().add(second);
		new TimetableDatabase(app).add(second);
		Activity manage = Robolectric.buildActivity(ManageTimetablesActivity.class).setup().get();
		ListView list = find(manage.getWindow().getDecorView(), ListView.class).get(0);
		// Row 0's view is passed as the view to reuse for row 1, as a ListView does when it
		// recycles rows.
		View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
		CheckBox box = (CheckBox) row.findViewById(R.id.timetable_list_item_cbActivated);
		box.performClick();
		// The selection is private, so it is read through reflection.
		Field selection = Stundenplan.class.getDeclaredField("selectedTimetables");
		selection.setAccessible(true);
		assertEquals(Arrays.asList(app.getTimetables().get(0), second), selection.get(app));
		box.performClick();
		assertEquals(Arrays.asList(app.getTimetables().get(0)), selection.get(app));
		// After a tick and an untick, the stored flag of the second timetable is still false.
		assertFalse(TestSupport.restart().getTimetables().get(1).isEnabled());
	}

	/** CreateLessonDialog shows itself; recreated by the system it closes, and a new one answers onOK. */
	@Test
	public void createLessonDialogShowsAndClosesWhenRecreated()
	{
		Subject maths = TestSupport.subject("Maths", "M", 0xFF0000FF);
		app.setAbWeekEnabled(true);
		List<String> chosen = new ArrayList<>();
		ActivityController<TimetableActivity> host = Robolectric.buildActivity(TimetableActivity.class).setup();
		new CreateLessonDialog().show(host.get().getSupportFragmentManager(), host.get(), maths, "R1", true,
				(subject, room, weekAB) -> chosen.add(subject + " " + room + " " + weekAB), true);
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Recreating the host destroys and rebuilds the activity; no fragment tagged createLesson
		// survives it.
		host.recreate();
		ShadowLooper.idleMainLooper();
		assertNull(host.get().getSupportFragmentManager().findFragmentByTag("createLesson"));
		new CreateLessonDialog().show(host.get().getSupportFragmentManager(), host.get(), maths, "R1", true,
				(subject, room, weekAB) -> chosen.add(subject + " " + room + " " + weekAB), true);
		ShadowLooper.idleMainLooper();
		click(DialogInterface.BUTTON_POSITIVE);
		// The listener gets the subject, the room and the week flag that were passed to show.
		assertEquals("[Maths R1 true]", chosen.toString());
	}

	private static void setTime(android.view.View button, int hour, int minute)
	{
		button.performClick();
		// Clicking a time button leaves a TimePickerDialog as the latest dialog; confirming it
		// sets the time.
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String minutes(Time time)
	{
		// Minutes are not zero-padded, so 11:00 reads "11:0".
		return time.getHour() + ":" + time.getMinute();
	}
}
