/*
 * Drives the subject screens end to end under Robolectric: creating, editing, listing, showing,
 * picking, renaming and deleting subjects, contacting their teachers and setting weightings.
 * Activities are built with Robolectric.buildActivity. An intent started for a result is captured
 * from the shadow and handed back with receiveResult, standing in for the system round trip
 * between screens. Persistence is checked on the app returned by TestSupport.restart(). The
 * helpers share one pattern: teacher and seed write to the in-memory app and the databases, list
 * idles the main looper before reading rows, and longPress calls the long-click listener directly.
 */
package mmi.android.timetable.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import mmi.android.timetable.R;
import mmi.android.timetable.TestSupport;
import mmi.android.timetable.database.ExamDatabase;
import mmi.android.timetable.database.GradeDatabase;
import mmi.android.timetable.database.HomeworkDatabase;
import mmi.android.timetable.database.MissedClassDatabase;
import mmi.android.timetable.database.NoteDatabase;
import mmi.android.timetable.database.TeacherDatabase;
import mmi.android.timetable.database.TimetableObjectDatabase;
import mmi.android.timetable.object.Exam;
import mmi.android.timetable.object.Grade;
import mmi.android.timetable.object.Homework;
import mmi.android.timetable.object.MissedClass;
import mmi.android.timetable.object.Note;
import mmi.android.timetable.object.Subject;
import mmi.android.timetable.object.Teacher;
import mmi.android.timetable.object.Time;
import mmi.android.timetable.object.Timetable;
import mmi.android.timetable.object.TimetableObject;
import mmi.android.timetable.tools.Constants;

@RunWith(RobolectricTestRunner.class)
public class SubjectJobsTest
{
	private final Stundenplan app = TestSupport.app();

	/**
	 * Package-visible so TeacherJobsTest can reuse it. It adds the teacher both to the app's
	 * vector, for screens opened now, and to TeacherDatabase, for later restarts; a null phone or
	 * e-mail is passed through unchanged.
	 */
	static Teacher teacher(String name, String phone, String email)
	{
		Teacher t = new Teacher(name);
		t.setPhoneNumber(phone);
		t.setEmail(email);
		TestSupport.app().getTeachers().add(t);
		new TeacherDatabase(TestSupport.app()).add(t);
		return t;
	}

	@Test
	public void subjectIsCreatedWithTwoTeachersAndAColour()
	{
		teacher("Mr Smith", "0123", "smith@school.org");
		teacher("Ms Jones", null, null);
		SubjectActivity subjects = Robolectric.buildActivity(SubjectActivity.class).setup().get();
		// With no subjects yet, the noSubjects view starts CreateSubjectActivity for a result.
		subjects.findViewById(R.id.noSubjects).performClick();
		ShadowActivity.IntentForResult start = shadowOf(subjects).getNextStartedActivityForResult();
		// Built from the captured intent, so the new screen receives whatever extras the list
		// sent.
		CreateSubjectActivity create = Robolectric.buildActivity(CreateSubjectActivity.class, start.intent).setup().get();

		// Saving with an empty name sets an error on the name field and keeps the screen open.
		create.findViewById(R.id.btnAdd).performClick();
		assertNotNull(((EditText) create.findViewById(R.id.etSubjectName)).getError());
		assertFalse(create.isFinishing());

		((EditText) create.findViewById(R.id.etSubjectName)).setText("Maths");
		((EditText) create.findViewById(R.id.etSubjectNameShort)).setText("M");
		LinearLayout llTeacher = (LinearLayout) create.findViewById(R.id.llTeacher);
		// Picks row 1 (Ms Jones) first and row 0 (Mr Smith) second; the checks below show the
		// subject keeps that picking order, not the list order.
		for (int row = 1; row >= 0; row--)
		{
			// The last child of llTeacher is clicked each time to add a teacher, so the rows of
			// teachers already picked lie before it.
			llTeacher.getChildAt(llTeacher.getChildCount() - 1).performClick();
			ShadowActivity.IntentForResult pick = shadowOf(create).getNextStartedActivityForResult();
			SelectTeacherActivity select = Robolectric.buildActivity(SelectTeacherActivity.class, pick.intent).setup().get();
			ListView list = (ListView) select.findViewById(R.id.select_teacher_llTeacher);
			list.performItemClick(list.getChildAt(row), row, row);
			assertTrue(select.isFinishing());
			// Hands the picker's result code and intent back to the create screen, as the system
			// would after the picker finishes.
			shadowOf(create).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		}
		assertEquals("Ms Jones", ((TextView) llTeacher.getChildAt(0)).getText().toString());
		// One click on the colour row; after the restart the stored colour is Constants.colors[1].
		create.findViewById(R.id.llColor).performClick();
		create.findViewById(R.id.btnAdd).performClick();
		assertTrue(create.isFinishing());
		// Passing a null intent is enough here: the check that follows only needs the list to show
		// the new subject.
		shadowOf(subjects).receiveResult(start.intent, shadowOf(create).getResultCode(), null);
		assertEquals("Maths", ((TextView) list(subjects).getChildAt(0).findViewById(R.id.tvListItemSubjectName)).getText().toString());

		// Reloads from the databases, so these checks prove what was stored, not what the screens
		// held in memory.
		Subject maths = TestSupport.restart().getSubjects().get(0);
		assertEquals("Maths", maths.getName());
		assertEquals("M", maths.getShortName());
		assertEquals(Constants.colors[1], maths.getColor());
		assertEquals(2, maths.getTeacher().size());
		assertEquals("Ms Jones", maths.getTeacher().get(0).getName());
		assertEquals("0123", maths.getTeacher().get(1).getPhoneNumber());
	}

	@Test
	public void aNameOfAnotherSubjectIsRefused()
	{
		TestSupport.subject("Maths", "M", Constants.colors[0]);
		TestSupport.subject("Art", "A", Constants.colors[1]);
		CreateSubjectActivity create = Robolectric.buildActivity(CreateSubjectActivity.class).setup().get();
		// The fields are reached directly because the test shares the activity's package.
		create.etSubjectName.setText("Art");
		create.etSubjectNameShort.setText("Ar");
		create.btnAdd.performClick();
		assertEquals(app.getString(R.string.subjectTaken), create.etSubjectName.getError().toString());
		assertFalse(create.isFinishing());

		EditSubjectActivity edit = Robolectric.buildActivity(EditSubjectActivity.class,
				new Intent(app, EditSubjectActivity.class).putExtra("subjectIndex", 0)).setup().get();
		// Renaming Maths to Art, the name of another subject, is refused and the editor stays
		// open.
		edit.etSubjectName.setText("Art");
		edit.btnAdd.performClick();
		assertFalse(edit.isFinishing());
		// Keeping its own name, Maths, is accepted: a subject's own name does not count as taken.
		edit.etSubjectName.setText("Maths");
		edit.etSubjectNameShort.setText("Ma");
		edit.btnAdd.performClick();
		assertTrue(edit.isFinishing());
		// Still two subjects after the restart, and only the short name of Maths changed.
		assertEquals(2, TestSupport.restart().getSubjects().size());
		assertEquals("Ma", app.getSubjects().get(0).getShortName());
	}

	@Test
	public void listShowsSubjectsOpensOneAndPicksOne()
	{
		Subject maths = TestSupport.subject("Maths", "M", Constants.colors[2]);
		// The teacher is added to the subject's vector after TestSupport.subject created it,
		// before the screen is built.
		maths.getTeacher().add(teacher("Mr Smith", null, null));
		TestSupport.subject("Art", "A", Constants.colors[3]);
		SubjectActivity activity = Robolectric.buildActivity(SubjectActivity.class).setup().get();
		ListView list = list(activity);
		assertEquals("Art", ((TextView) list.getChildAt(1).findViewById(R.id.tvListItemSubjectName)).getText().toString());

		// A tap in the plain list opens ShowSubjectActivity with startActivity, not for a result.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent show = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShowSubjectActivity.class.getName(), show.getComponent().getClassName());
		ShowSubjectActivity shown = Robolectric.buildActivity(ShowSubjectActivity.class, show).setup().get();
		assertEquals("Maths", ((TextView) shown.findViewById(R.id.tvShowSubjectSubjectName)).getText().toString());
		assertEquals("M", ((TextView) shown.findViewById(R.id.tvShowSubjectSubjectNameShort)).getText().toString());
		// Each teacher name on the detail screen is followed by a line break, so one teacher reads
		// "Mr Smith\n".
		assertEquals("Mr Smith\n", ((TextView) shown.findViewById(R.id.tvShowSubjectTeacher)).getText().toString());

		// With the forResult extra set, a tap picks instead: the screen finishes with RESULT_OK
		// and the row index as subjectIndex.
		SubjectActivity pick = Robolectric.buildActivity(SubjectActivity.class,
				new Intent(app, SubjectActivity.class).putExtra("forResult", true)).setup().get();
		list = list(pick);
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertTrue(pick.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		assertEquals(1, shadowOf(pick).getResultIntent().getIntExtra("subjectIndex", -1));
	}

	@Test
	public void renameReachesEveryRecordOfTheSubject()
	{
		seed("Maths", TimetableObject.MONDAY);
		seed("Art", TimetableObject.TUESDAY);
		SubjectActivity activity = Robolectric.buildActivity(SubjectActivity.class).setup().get();
		longPress(list(activity), 0);
		// Item 0 of the long-press menu opens the editor for a result.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
		EditSubjectActivity editor = Robolectric.buildActivity(EditSubjectActivity.class, edit).setup().get();
		assertEquals("Maths", editor.etSubjectName.getText().toString());
		editor.etSubjectName.setText("Algebra");
		editor.btnAdd.performClick();
		assertTrue(editor.isFinishing());

		// After the restart, every kind of record that seed wrote for Maths must hold the same
		// renamed Subject object, while Art's note keeps Art.
		Stundenplan app = TestSupport.restart();
		assertEquals("Algebra", app.getSubjects().get(0).getName());
		Subject algebra = app.getSubjects().get(0);
		assertSame(algebra, app.getLessons().get(0).getSubject());
		assertSame(algebra, app.getExams().get(0).getSubject());
		assertSame(algebra, app.getHomework().get(0).getSubject());
		assertSame(algebra, app.getGrades().get(0).getSubject());
		assertSame(algebra, app.getNotes().get(0).getSubject());
		assertSame(algebra, app.getMissedClasses().get(0).getSubject());
		assertEquals("Art", app.getNotes().get(1).getSubject().getName());
	}

	@Test
	public void deleteTakesTheSubjectsDataWithIt()
	{
		seed("Maths", TimetableObject.MONDAY);
		seed("Art", TimetableObject.TUESDAY);
		SubjectActivity activity = Robolectric.buildActivity(SubjectActivity.class).setup().get();
		longPress(list(activity), 0);
		// Item 1 of the long-press menu asks for confirmation; the positive button deletes.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("Art", ((TextView) list(activity).getChildAt(0).findViewById(R.id.tvListItemSubjectName)).getText().toString());

		Stundenplan app = TestSupport.restart();
		assertEquals(1, app.getSubjects().size());
		Subject art = app.getSubjects().get(0);
		assertEquals("Art", art.getName());
		// Each vector keeps exactly one record, Art's, so every record that belonged to Maths went
		// with it.
		for (Vector<?> records : new Vector<?>[] { app.getLessons(), app.getExams(), app.getHomework(), app.getGrades(),
				app.getNotes(), app.getMissedClasses() })
			assertEquals(1, records.size());
		assertSame(art, app.getLessons().get(0).getSubject());
		assertSame(art, app.getExams().get(0).getSubject());
		assertSame(art, app.getHomework().get(0).getSubject());
		assertSame(art, app.getGrades().get(0).getSubject());
		assertSame(art, app.getNotes().get(0).getSubject());
		assertSame(art, app.getMissedClasses().get(0).getSubject());
	}

	@Test
	public void subjectsTeachersAreCalledAndMailed()
	{
		Subject maths = TestSupport.subject("Maths", "M", Constants.colors[0]);
		maths.getTeacher().add(teacher("Mr Smith", "0123", "smith@school.org"));
		Subject art = TestSupport.subject("Art", "A", Constants.colors[1]);
		art.getTeacher().add(teacher("Ms Jones", "0456", null));
		art.getTeacher().add(teacher("Mr Brown", null, null));
		SubjectActivity activity = Robolectric.buildActivity(SubjectActivity.class).setup().get();

		longPress(list(activity), 0);
		// Items 2 and 3 are call and mail. With a single teacher, the call dials that teacher's
		// number straight away.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:0123", call.getDataString());
		longPress(list(activity), 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		// The mail intent comes wrapped in a chooser; the ACTION_SEND inside carries the address
		// in EXTRA_EMAIL.
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "smith@school.org" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		// two teachers: the call asks which one; one without a number gets a notice instead
		longPress(list(activity), 1);
		// Art's menu has only three entries, so there is no index 3 as used for mail on Maths;
		// neither of Art's teachers has an e-mail address.
		assertEquals(3, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		// Picking Mr Brown, who has no number, starts nothing and shows a toast; the chooser is
		// still the latest dialog, so the next click picks Ms Jones from it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(app.getString(R.string.no_phone_teacher), ShadowToast.getTextOfLatestToast());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("tel:0456", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void weightingIsSetPerSubject()
	{
		TestSupport.subject("Maths", "M", Constants.colors[0]);
		TestSupport.subject("Art", "A", Constants.colors[1]);
		SubjectWeightingActivity activity = Robolectric.buildActivity(SubjectWeightingActivity.class).setup().get();
		// This screen's content view is the list itself, and each row starts at 100%.
		ListView list = (ListView) shadowOf(activity).getContentView();
		assertEquals("100%", ((TextView) list.getChildAt(1).findViewById(R.id.tvSubjectWeight)).getText().toString());

		list.performItemClick(list.getChildAt(1), 1, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The percentage field is the first child of the second child of the dialog's layout.
		EditText percent = (EditText) ((LinearLayout) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(1)).getChildAt(0);
		percent.setText("250");
		// Typing 250 is cut back to 200 in the field itself.
		assertEquals("200", percent.getText().toString());
		percent.setText("150");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the list refresh before its row is read.
		ShadowLooper.idleMainLooper();
		assertEquals("150%", ((TextView) list.getChildAt(1).findViewById(R.id.tvSubjectWeight)).getText().toString());

		// Only Art, the row edited, changed; Maths keeps 100.
		assertEquals(150, TestSupport.restart().getSubjects().get(1).getWeighting());
		assertEquals(100, app.getSubjects().get(0).getWeighting());
	}

	private static ListView list(Activity activity)
	{
		// Runs posted work such as adapter updates, so the list's rows exist before they are read.
		ShadowLooper.idleMainLooper();
		return (ListView) activity.findViewById(R.id.subjectListView);
	}

	private static void longPress(ListView list, int row)
	{
		// Calls the listener directly with the row as both position and id, skipping touch
		// handling.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row);
	}

	/** A subject with a lesson on the day, an exam, a homework, a grade, a note and a missed class. */
	private void seed(String name, int day)
	{
		// The short name is the name's first letter; every record is for lesson slot 0 in week A,
		// with a grade tied to no exam (-1).
		Subject s = TestSupport.subject(name, name.substring(0, 1), Constants.colors[0]);
		Calendar date = Calendar.getInstance();
		new TimetableObjectDatabase(app).add(new TimetableObject(new Time(8, 0), new Time(8, 45), s, "R1", day, 0,
				TimetableObject.WEEK_A));
		new HomeworkDatabase(app).add(new Homework("p. 12", s, date, new Vector<String>()));
		new ExamDatabase(app).createExam(new Exam(s, "algebra", date, new Vector<String>(), "Test"),
				Timetable.getSelected(app).toString());
		new GradeDatabase(app).add(new Grade(2f, 100, "", s, null), -1);
		new NoteDatabase(app).add(new Note(s, date, "ruler"));
		new MissedClassDatabase(app).add(new MissedClass("ill", date, date, s, 1));
		// Restarts so the app's vectors hold the new records before any activity reads them.
		TestSupport.restart();
	}
}
