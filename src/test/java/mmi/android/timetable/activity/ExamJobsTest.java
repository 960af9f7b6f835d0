/*
 * Robolectric tests that drive the exam screens the way a user would. Each test opens an activity,
 * follows the screen it starts for a result, fills that screen's fields or dialogs, and hands the
 * result back. It then checks what the screen shows and what the object returned by
 * TestSupport.restart() holds. The helpers below build exams directly into the app's list and
 * databases, write small PNG files into the exam picture folder, set dates through the date
 * picker, and find each tab's list through the activity's fragment managers. setUp clears
 * ExamFragment's static cache and makes AsyncTasks run inline, so each test works against its own
 * application object.
 */
package mmi.android.timetable.activity;

import static mmi.android.timetable.activity.ExamGradeSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import mmi.android.timetable.R;
import mmi.android.timetable.TestSupport;
import mmi.android.timetable.database.ExamDatabase;
import mmi.android.timetable.database.ExamTypeDatabase;
import mmi.android.timetable.database.GradeDatabase;
import mmi.android.timetable.fragment.ExamFragment;
import mmi.android.timetable.object.Exam;
import mmi.android.timetable.object.Grade;
import mmi.android.timetable.object.Subject;
import mmi.android.timetable.object.Timetable;

@RunWith(RobolectricTestRunner.class)
public class ExamJobsTest
{
	/**
	 * Application object that the tests and the exam helper write exams, grades and settings into;
	 * later assertions also read lists such as getGrades() from it.
	 */
	private Stundenplan app = TestSupport.app();
	/**
	 * Made fresh in setUp; in the creation test, spinner position 1 comes out as Art, the second
	 * of the two.
	 */
	private Subject maths, art;

	@Before
	public void setUp() throws Exception
	{
		// ExamFragment keeps the application object of the first start in a static field; each test has a new one.
		java.lang.reflect.Field cached = ExamFragment.class.getDeclaredField("stundenplan");
		cached.setAccessible(true);
		// Both arguments are null because the field is static, so no instance is needed, and the
		// new value clears the cached object.
		cached.set(null, null);
		// the picture importer (an AsyncTask) loads at once; its result is posted to the main looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		maths = TestSupport.subject("Maths", "M", 0xFF3366CC);
		art = TestSupport.subject("Art", "A", 0xFFCC6633);
	}

	@Test
	public void examTypesAreAddedRenamedDeletedAndPicked()
	{
		// A null intent means no extras, so the screen opens as a plain type list with no prior
		// selection.
		ExamTypeActivity types = open(ExamTypeActivity.class, null);
		for (String type : new String[] { "Test", "Quiz", "Oral" })
		{
			shadowOf(types).clickMenuItem(R.id.addMenuAdd);
			// Each add opens a one-field dialog; fill types the name and presses the positive
			// button, giving rows Test (0), Quiz (1) and Oral (2).
			fill(type);
		}
		ListView list = (ListView) types.findViewById(R.id.list_view_layout_ll);
		// A long click opens the row's option list; item 0 renames Quiz, and the second long click
		// plus item 1 deletes Oral with no confirm dialog.
		row(list, 1).performLongClick();
		choose(0);
		fill("Vocabulary test");
		row(list, 2).performLongClick();
		choose(1);

		// Reloading shows that the rename and the delete reached storage, not just the on-screen
		// list.
		assertEquals("[Test, Vocabulary test]", TestSupport.restart().getExamTypes().toString());
		types = open(ExamTypeActivity.class, null);
		list = (ListView) types.findViewById(R.id.list_view_layout_ll);
		// The arguments are view, position and id; picking row 1 puts the type's name into the
		// result intent's type field.
		list.performItemClick(row(list, 1), 1, 1);
		assertEquals("Vocabulary test", shadowOf(types).getResultIntent().getType());
	}

	@Test
	public void examIsCreatedWithDateTypeCommentGradeAndPicture() throws Exception
	{
		ExamActivity exams = open(ExamActivity.class, null);
		exams.findViewById(R.id.tabs_layout_fabbutton).performClick();
		CreateExamActivity create = follow(exams, CreateExamActivity.class);

		Spinner subjects = (Spinner) create.findViewById(R.id.spSubjects);
		// Position 1 selects Art, which the final assertions check on the saved exam and its
		// grade.
		subjects.setSelection(1);
		pickDate(create, 5);

		create.findViewById(R.id.chooseType).performClick();
		ExamTypeActivity types = follow(create, ExamTypeActivity.class);
		shadowOf(types).clickMenuItem(R.id.addMenuAdd);
		fill("Test");
		ListView list = (ListView) types.findViewById(R.id.list_view_layout_ll);
		// Test is the only type, so it is row 0 of the freshly emptied picker.
		list.performItemClick(row(list, 0), 0, 0);
		answer(create, types);

		create.findViewById(R.id.gradeButton).performClick();
		CreateGradeActivity grade = follow(create, CreateGradeActivity.class);
		// The grade screen opens with the subject already selected to match the exam's spinner.
		assertEquals(1, ((Spinner) grade.findViewById(R.id.spSubjects)).getSelectedItemPosition());
		type(grade, R.id.etGrade, "2.5");
		shadowOf(grade).clickMenuItem(R.id.createMenuSave);
		answer(create, grade);
		// The grade button shows the value to two decimals, so 2.5 reads 2.50.
		assertEquals("2.50", text(create, R.id.gradeButton).trim());

		type(create, R.id.comment, "fractions");
		create.findViewById(R.id.btnAddPicture).performClick();
		Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// the gallery answers with the media store's Uri of a picture whose file lies where the store says
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "board.png");
		// Inserting into the Uri the pick intent carries creates a media-store row; the DATA
		// column then gives the path where the picture file must be written.
		Uri media = create.getContentResolver().insert(pick.getData(), values);
		Cursor stored = create.getContentResolver().query(media, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		stored.moveToFirst();
		File board = picture(new File(stored.getString(0)));
		// The gallery's answer is modelled as RESULT_OK with the new media Uri as data, as a real
		// picker returns it.
		shadowOf(create).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(media));
		ShadowLooper.idleMainLooper();
		// One thumbnail appears only after the picture loader's posted result has run on the main
		// looper.
		assertEquals(1, ((LinearLayout) create.findViewById(R.id.llPictures)).getChildCount());
		shadowOf(create).clickMenuItem(R.id.createMenuSave);
		assertTrue(create.isFinishing());

		// Only one exam exists, so index 0 is the one just saved.
		Exam exam = TestSupport.restart().getExams().get(0);
		assertEquals("Art", exam.getSubject().toString());
		assertEquals(5, exam.getDaysLeft());
		assertEquals("Test", exam.getExamType());
		assertEquals("fractions", exam.getCommantary());
		assertEquals(2.5f, exam.getGrade().getGrade(), 0f);
		// Same instance, not just an equal name: the grade is bound to the exam's own Subject
		// object.
		assertSame(exam.getSubject(), exam.getGrade().getSubject());
		assertEquals("[" + board.getAbsolutePath() + "]", exam.getImagePaths().toString());
	}

	@Test
	public void examListShowsUpcomingAndClosedTabsTogglesTheNoticeAndDeletes() throws Exception
	{
		// The file must exist before the screen opens so that the later deletion can be observed.
		File photo = picture(new File(examFolder(), "old.png"));
		exam(maths, 5, "Test", "", null, null);
		// The picture is passed by bare file name; the deletion check below expects it to resolve
		// to the file in examFolder. The negative day count places the exam in the closed tab.
		exam(art, -3, "", "", 2f, "old.png");
		ExamActivity exams = open(ExamActivity.class, null);
		ListView upcoming = list(exams, 0), closed = list(exams, 1);
		// The footer rows are subtracted so that only exam rows are counted.
		assertEquals(1, upcoming.getCount() - upcoming.getFooterViewsCount());
		assertEquals(1, closed.getCount() - closed.getFooterViewsCount());
		assertEquals("Maths", text(row(upcoming, 0), R.id.tvListItemSubjectForTest));
		assertEquals("5 days", text(row(upcoming, 0), R.id.tvDaysLeft));
		assertEquals("Art", text(row(closed, 0), R.id.tvListItemSubjectForTest));
		// For a closed exam with a grade, the days field holds the grade instead of a countdown.
		assertEquals("Grade: 2.0", text(row(closed, 0), R.id.tvDaysLeft).trim());

		// This toggles the exam notice; the last assertion expects it off once the test ends.
		shadowOf(exams).getOptionsMenu().performIdentifierAction(R.id.examNotifications, 0);

		((ViewPager) exams.findViewById(R.id.pager)).setCurrentItem(1);
		// The closed tab is shown first so that its rows are laid out; item 1 of the option list
		// deletes, and fill() with no texts only confirms.
		row(closed, 0).performLongClick();
		choose(1);
		fill();
		// Deleting the exam also removes its grade, so Art's average falls to 0.
		assertEquals(0f, art.getAverageGrade(), 0f);
		assertFalse(photo.exists());
		assertEquals("[Maths]", TestSupport.restart().getExams().toString());
		assertTrue(app.getGrades().isEmpty());
		assertFalse(app.isExamNotification());
	}

	@Test
	public void showExamShowsCountdownGradeTypeCommentPictureAndDeletesAll() throws Exception
	{
		File photo = picture(new File(examFolder(), "photo.png"));
		exam(maths, 1, "Test", "fractions", 1.5f, "photo.png");
		// examPosition indexes the app's exam list, whose only entry is at 0.
		ShowExamActivity show = open(ShowExamActivity.class, new Intent().putExtra("examPosition", 0));
		// One day ahead is shown as the word Tomorrow after the date.
		assertTrue(text(show, R.id.showExam_tvDate).endsWith(" – Tomorrow"));
		assertEquals("1.5", text(show, R.id.tvGrade).trim());
		assertEquals("Test", text(show, R.id.tvExamtype));
		assertEquals("fractions", text(show, R.id.showExam_tvCommantary));
		assertEquals(1, ((LinearLayout) show.findViewById(R.id.showExam_llPictures)).getChildCount());

		shadowOf(show).clickMenuItem(R.id.showMenu_delete);
		// fill() with no texts only presses the confirm dialog's positive button.
		fill();
		assertTrue(show.isFinishing());
		assertEquals(0f, maths.getAverageGrade(), 0f);
		assertFalse(photo.exists());
		assertTrue(TestSupport.restart().getExams().isEmpty());
		assertTrue(app.getGrades().isEmpty());
	}

	@Test
	public void editExamChangesDateTypeAndGradeThenRemovesTheGrade()
	{
		for (String type : new String[] { "Test", "Oral" })
		{
			// Each type goes into both the in-memory list and the database, so the picker shows
			// Test at row 0 and Oral at row 1.
			app.getExamTypes().add(type);
			new ExamTypeDatabase(app).createExamType(type);
		}
		exam(maths, 2, "Test", "", 3f, null);
		ShowExamActivity show = open(ShowExamActivity.class, new Intent().putExtra("examPosition", 0));
		shadowOf(show).clickMenuItem(R.id.showMenu_edit);
		EditExamActivity edit = follow(show, EditExamActivity.class);
		pickDate(edit, 9);
		edit.findViewById(R.id.chooseType).performClick();
		ExamTypeActivity types = follow(edit, ExamTypeActivity.class);
		ListView list = (ListView) types.findViewById(R.id.list_view_layout_ll);
		// Row 1 picks Oral, replacing the exam's Test.
		list.performItemClick(row(list, 1), 1, 1);
		answer(edit, types);
		edit.findViewById(R.id.gradeButton).performClick();
		CreateGradeActivity grade = follow(edit, CreateGradeActivity.class);
		type(grade, R.id.etGrade, "1");
		shadowOf(grade).clickMenuItem(R.id.createMenuSave);
		// The grade result goes back to the edit screen first; only saving the edit screen and
		// answering show applies it there.
		answer(edit, grade);
		shadowOf(edit).clickMenuItem(R.id.createMenuSave);
		answer(show, edit);
		assertEquals("Oral", text(show, R.id.tvExamtype));
		// The show screen prints one decimal, so the new grade 1 reads 1.0.
		assertEquals("1.0", text(show, R.id.tvGrade).trim());

		shadowOf(show).clickMenuItem(R.id.showMenu_edit);
		edit = follow(show, EditExamActivity.class);
		// A long click on the grade button drops the grade, so saving leaves the exam without one
		// and hides tvGrade.
		edit.findViewById(R.id.gradeButton).performLongClick();
		shadowOf(edit).clickMenuItem(R.id.createMenuSave);
		answer(show, edit);
		assertEquals(View.GONE, show.findViewById(R.id.tvGrade).getVisibility());

		Exam exam = TestSupport.restart().getExams().get(0);
		assertEquals(9, exam.getDaysLeft());
		assertEquals("Oral", exam.getExamType());
		assertNull(exam.getGrade());
		// The removed grade must also be gone from the app's grade list, not just unlinked from
		// the exam.
		assertTrue(app.getGrades().isEmpty());
	}

	@Test
	public void examCommentShowsOnlyWhenSetAndPresent()
	{
		// Maths has a comment and Art has an empty one; row 0 is Maths and row 1 is Art.
		exam(maths, 3, "", "algebra", null, null);
		exam(art, 4, "", "", null, null);
		ListView upcoming = list(open(ExamActivity.class, null), 0);
		assertEquals("algebra", text(row(upcoming, 0), R.id.tvCommand));
		assertEquals(View.VISIBLE, row(upcoming, 0).findViewById(R.id.tvCommand).getVisibility());
		assertEquals(View.GONE, row(upcoming, 1).findViewById(R.id.tvCommand).getVisibility());
		// With the setting off, even a non-empty comment is hidden; the screen is reopened so its
		// rows are built again.
		app.setShowCommand(false);
		upcoming = list(open(ExamActivity.class, null), 0);
		assertEquals(View.GONE, row(upcoming, 0).findViewById(R.id.tvCommand).getVisibility());
	}

	// a row that showed a closed exam without grade shows the days left when recycled for an open exam
	@Test
	public void recycledRowOfAClosedExamShowsTheDaysLeftOfAnOpenOne()
	{
		exam(maths, 5, "", "", null, null);
		exam(art, -3, "", "", null, null);
		ExamActivity exams = open(ExamActivity.class, null);
		ListView upcoming = list(exams, 0), closed = list(exams, 1);
		// A null convertView makes the closed tab's adapter build a fresh row; this closed exam
		// has no grade, so the days field is hidden.
		View row = closed.getAdapter().getView(0, null, closed);
		assertEquals(View.GONE, row.findViewById(R.id.tvDaysLeft).getVisibility());
		// Passing that row as convertView to the upcoming adapter reuses it; the adapter must make
		// the field visible again and fill in 5 days.
		upcoming.getAdapter().getView(0, row, upcoming);
		assertEquals(View.VISIBLE, row.findViewById(R.id.tvDaysLeft).getVisibility());
		assertEquals("5 days", text(row, R.id.tvDaysLeft));
	}

	@Test
	public void rebuiltExamScreenShowsOnlyItsOwnTabs()
	{
		exam(maths, 5, "", "", null, null);
		// Built by hand instead of with open so that the controller stays available for
		// recreate().
		ActivityController<ExamActivity> screen = Robolectric.buildActivity(ExamActivity.class).setup();
		ExamActivity exams = screen.get();
		ShadowLooper.idleMainLooper();
		ListView upcoming = list(exams, 0);
		upcoming.performItemClick(row(upcoming, 0), 0, 0);
		Intent show = shadowOf(exams).getNextStartedActivityForResult().intent;
		// The show screen returns RESULT_OK with no data intent, which makes the exam screen
		// refresh its tabs.
		shadowOf(exams).receiveResult(show, android.app.Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper();
		// Two pages, upcoming and closed; a count above 2 would mean stale copies are held next to
		// new ones.
		assertEquals(2, pages(exams).size());
		screen.recreate();
		ShadowLooper.idleMainLooper();
		assertEquals(2, pages(screen.get()).size());
		// After recreate the upcoming tab still lists the exam in its first row.
		assertEquals("Maths", text(row(list(screen.get(), 0), 0), R.id.tvListItemSubjectForTest));
	}

	/** The list of the exam screen's tab (0 upcoming, 1 closed). */
	private static ListView list(ExamActivity exams, int tab)
	{
		// Pages are matched by their section-number argument rather than by their index, because
		// pages gathers them from two fragment managers in no fixed order.
		for (Fragment page : pages(exams))
			if (page.getArguments().getInt(ExamFragment.SectionFragment.ARG_SECTION_NUMBER) == tab)
				return (ListView) page.getView().findViewById(R.id.examListView);
		// Failing here names the missing tab instead of raising a NullPointerException.
		throw new AssertionError("no tab " + tab);
	}

	/** The tab pages the exam screen's fragments hold, its own and those of the exam fragment. */
	private static List<Fragment> pages(ExamActivity exams)
	{
		// all gathers the candidates and pages keeps the section pages among them.
		List<Fragment> all = new ArrayList<Fragment>(), pages = new ArrayList<Fragment>();
		all.addAll(exams.getSupportFragmentManager().getFragments());
		for (Fragment f : exams.getSupportFragmentManager().getFragments())
			if (f instanceof ExamFragment && f.getChildFragmentManager().getFragments() != null)
				all.addAll(f.getChildFragmentManager().getFragments());
		for (Fragment f : all)
			if (f instanceof ExamFragment.SectionFragment)
				pages.add(f);
		return pages;
	}

	/**
	 * Works for both the create and the edit screen, since each has a date field with the same id.
	 */
	private static void pickDate(android.app.Activity activity, int days)
	{
		activity.findViewById(R.id.date).performClick();
		// Clicking the date field is expected to show a DatePickerDialog as the latest dialog.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar day = Calendar.getInstance();
		// Calendar.add rolls over month and year ends, so 5 days from the 28th of a month lands
		// early in the next.
		day.add(Calendar.DATE, days);
		// Calendar.MONTH is zero-based, the same as DatePicker expects, so no adjustment is
		// needed.
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		// The positive button runs the dialog's date-set listener, which stores the date on the
		// screen.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static File examFolder()
	{
		// The deletion tests expect pictures named by bare file name in an exam to be resolved in
		// this folder.
		return new File(Environment.getExternalStorageDirectory(), ".mmi.android.timetable/Exams");
	}

	/** Writes a small picture file, as a camera or gallery would. */
	private static File picture(File file) throws Exception
	{
		// Creates the folder if needed, because neither the media-store path nor the exam folder
		// exists beforehand in a test.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// An 8×8 bitmap gives a decodable PNG; the quality value 100 has no effect on lossless
		// PNG.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** Saves an exam to the list and the database, with its grade, as CreateExamActivity does. */
	private Exam exam(Subject subject, int days, String type, String comment, Float grade, String picture)
	{
		Calendar date = Calendar.getInstance();
		// A negative days value places the exam in the past, which is how the tests make closed
		// exams.
		date.add(Calendar.DATE, days);
		Vector<String> paths = new Vector<String>();
		if (picture != null)
			paths.add(picture);
		Exam exam = new Exam(subject, comment, date, paths, type);
		ExamDatabase database = new ExamDatabase(app);
		// The exam is stored under the name of the currently selected timetable.
		database.createExam(exam, Timetable.getSelected(app).toString());
		// The row position from the database is what the grade below uses to refer back to this
		// exam.
		exam.setDatabasePosition(database.getLastPos());
		app.getExams().add(exam);
		if (grade != null)
		{
			// The grade has a full weighting of 100, no type and no group; it is tied to the exam
			// by setExamIndex and by the database call.
			Grade g = new Grade(grade, 100, "", subject, null);
			g.setExamIndex(exam.getDatabasePosition());
			app.getGrades().add(g);
			new GradeDatabase(app).add(g, exam.getDatabasePosition());
		}
		return exam;
	}
}
