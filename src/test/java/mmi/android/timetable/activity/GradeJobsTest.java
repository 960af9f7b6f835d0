/*
 * Robolectric tests for the grade screens: grade types, grade groups, creating and editing grades,
 * subject weighting in the overall average, a custom grade scale, and loading a grade table that
 * has no group column. The tests follow the same open, follow, fill and answer steps from
 * ExamGradeSteps as the exam tests, and they check the screen and then the state after
 * TestSupport.restart(). The gradeType, group and grade helpers write straight into the app's
 * lists and databases. oldGradeTable swaps grade.db's table for a layout without the group column,
 * so that loading and later inserts can be checked against it.
 */
package mmi.android.timetable.activity;

import static mmi.android.timetable.activity.ExamGradeSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import mmi.android.timetable.R;
import mmi.android.timetable.TestSupport;
import mmi.android.timetable.database.GradeDatabase;
import mmi.android.timetable.database.GradeGroupDatabase;
import mmi.android.timetable.database.GradeTypeDatabase;
import mmi.android.timetable.object.Grade;
import mmi.android.timetable.object.GradeGroup;
import mmi.android.timetable.object.Subject;

@RunWith(RobolectricTestRunner.class)
public class GradeJobsTest
{
	/**
	 * Application object the helpers write into and the assertions read back from after restart.
	 */
	private Stundenplan app = TestSupport.app();
	private Subject maths, art;

	@Before
	public void setUp()
	{
		// Maths is made first and Art second, which makes them subject positions 0 and 1.
		maths = TestSupport.subject("Maths", "M", 0xFF3366CC);
		art = TestSupport.subject("Art", "A", 0xFFCC6633);
	}

	@Test
	public void gradeTypesAreAddedRenamedDeletedAndPicked()
	{
		GradeTypeActivity types = open(GradeTypeActivity.class, null);
		for (String type : new String[] { "Written", "Quiz", "Oral" })
		{
			shadowOf(types).clickMenuItem(R.id.addMenuAdd);
			// This gives rows Written (0), Quiz (1) and Oral (2); below, row 1 is renamed through
			// item 0 and row 2 is deleted through item 1.
			fill(type);
		}
		ListView list = (ListView) types.findViewById(R.id.list_view_layout_ll);
		row(list, 1).performLongClick();
		choose(0);
		fill("Homework check");
		row(list, 2).performLongClick();
		choose(1);

		assertEquals("[Written, Homework check]", TestSupport.restart().getGradeTypes().toString());
		types = open(GradeTypeActivity.class, null);
		list = (ListView) types.findViewById(R.id.list_view_layout_ll);
		list.performItemClick(row(list, 1), 1, 1);
		// Picking a row returns the type's name in the result intent's type field.
		assertEquals("Homework check", shadowOf(types).getResultIntent().getType());
	}

	@Test
	public void gradeTypeDialogButtonsTakeTheDialogColour()
	{
		// The colour is read from resources, so the check follows whatever value the app defines.
		int colour = app.getResources().getColor(R.color.dialog_button_color);
		GradeTypeActivity types = open(GradeTypeActivity.class, null);
		shadowOf(types).clickMenuItem(R.id.addMenuAdd);
		assertEquals(colour, buttonColour(DialogInterface.BUTTON_POSITIVE));
		assertEquals(colour, buttonColour(DialogInterface.BUTTON_NEGATIVE));
		fill("Written");
		// The rename dialog, reached from row 0's option list, is checked the same way as the add
		// dialog.
		row((ListView) types.findViewById(R.id.list_view_layout_ll), 0).performLongClick();
		choose(0);
		assertEquals(colour, buttonColour(DialogInterface.BUTTON_POSITIVE));
		assertEquals(colour, buttonColour(DialogInterface.BUTTON_NEGATIVE));
	}

	@Test
	public void gradeGroupsAreCreatedWithWeightSwitchedOffAndPicked()
	{
		GradeGroupActivity groups = open(GradeGroupActivity.class, null);
		groups.findViewById(R.id.btnAddGradeGroup).performClick();
		// The add dialog has two fields, name and weighting.
		fill("Orals", "50");
		ListView list = (ListView) groups.findViewById(R.id.lvGradeGroups);
		((CheckBox) row(list, 0).findViewById(R.id.gradeGroupListItemcb)).performClick();

		GradeGroup orals = TestSupport.restart().getGradeGroups().get(0);
		assertEquals("Orals", orals.getName());
		assertEquals(50, orals.getWeighting());
		assertFalse(orals.isActivated());
		// The dialog extra puts the screen in picking mode, where clicking a row returns the
		// group's position instead of editing it.
		groups = open(GradeGroupActivity.class, new Intent().putExtra("dialog", true));
		list = (ListView) groups.findViewById(R.id.lvGradeGroups);
		list.performItemClick(row(list, 0), 0, 0);
		// The default of -1 separates a missing extra from position 0.
		assertEquals(0, shadowOf(groups).getResultIntent().getIntExtra("gradeGroupPos", -1));
	}

	@Test
	public void newGradeGroupStartsAtFullWeight()
	{
		GradeGroupActivity groups = open(GradeGroupActivity.class, null);
		groups.findViewById(R.id.btnAddGradeGroup).performClick();
		fill("Orals", "50");
		shadowOf(groups).clickMenuItem(R.id.addMenuAdd);
		// Only the name is typed; the weighting field must start at 100 again rather than keeping
		// the 50 entered for the previous group.
		fill("Tests");
		assertEquals(100, app.getGradeGroups().get(1).getWeighting());
	}

	@Test
	public void gradesAreCreatedWithTypeWeightingAndGroupAndNoNumberIsRefused()
	{
		gradeType("Written");
		group("Orals", 50);
		GradeActivity grades = open(GradeActivity.class, null);
		grades.findViewById(R.id.grades_fabbutton).performClick();
		CreateGradeActivity create = follow(grades, CreateGradeActivity.class);
		// A non-numeric grade must be refused: an error is set on the field, the screen stays open
		// and nothing is saved.
		type(create, R.id.etGrade, "two");
		shadowOf(create).clickMenuItem(R.id.createMenuSave);
		assertNotNull(((EditText) create.findViewById(R.id.etGrade)).getError());
		assertFalse(create.isFinishing());
		assertTrue(app.getGrades().isEmpty());

		type(create, R.id.etGrade, "2");
		create.findViewById(R.id.chooseType).performClick();
		GradeTypeActivity types = follow(create, GradeTypeActivity.class);
		ListView list = (ListView) types.findViewById(R.id.list_view_layout_ll);
		list.performItemClick(row(list, 0), 0, 0);
		answer(create, types);
		// A weighting of 50 here is checked after reload as the first grade's weighting.
		type(create, R.id.etPercent, "50");
		create.findViewById(R.id.btnGradeGroup).performClick();
		GradeGroupActivity groups = follow(create, GradeGroupActivity.class);
		list = (ListView) groups.findViewById(R.id.lvGradeGroups);
		list.performItemClick(row(list, 0), 0, 0);
		answer(create, groups);
		shadowOf(create).clickMenuItem(R.id.createMenuSave);
		answer(grades, create);

		grades.findViewById(R.id.grades_fabbutton).performClick();
		create = follow(grades, CreateGradeActivity.class);
		((Spinner) create.findViewById(R.id.spSubjects)).setSelection(1);
		type(create, R.id.etGrade, "4");
		shadowOf(create).clickMenuItem(R.id.createMenuSave);
		answer(grades, create);
		// Each subject has one grade, Maths 2 and Art 4, and the overall average of the two
		// subjects is (2+4)/2 = 3.00, shown to two decimals.
		assertEquals("3.00", text(grades, R.id.tvAverageGrade).trim());

		TestSupport.restart();
		// After the reload the grades are compared to the reloaded subjects and groups by
		// identity, so the links must be rebuilt on load.
		Grade first = app.getGrades().get(0), second = app.getGrades().get(1);
		assertEquals(2f, first.getGrade(), 0f);
		assertSame(app.getSubjects().get(0), first.getSubject());
		assertEquals("Written", first.getType());
		assertEquals(50, first.getWeighting());
		assertSame(app.getGradeGroups().get(0), first.getGradeGroup());
		assertSame(app.getSubjects().get(1), second.getSubject());
		assertEquals(100, second.getWeighting());
		// A grade saved without choosing a weighting keeps 100 and has no group.
		assertNull(second.getGradeGroup());
	}

	@Test
	public void gradeListShowsAveragesAndTheOverallAverageFollowsSubjectWeighting()
	{
		grade(maths, 2f, "", 100, null);
		grade(maths, 3f, "", 100, null);
		// Maths averages (2+3)/2 = 2.5 and Art 4.0; with equal subject weights the overall average
		// is (2.5+4)/2 = 3.25.
		grade(art, 4f, "", 100, null);
		GradeActivity grades = open(GradeActivity.class, null);
		ListView list = (ListView) grades.findViewById(R.id.grades_lvSubjectsWithGrades);
		assertEquals("Maths", text(row(list, 0), R.id.tvGradeGroupName));
		assertEquals("2.5", text(row(list, 0), R.id.gli_tvGrade).trim());
		assertEquals("4.0", text(row(list, 1), R.id.gli_tvGrade).trim());
		assertEquals("3.25", text(grades, R.id.tvAverageGrade).trim());

		shadowOf(grades).clickMenuItem(R.id.weightSubjects);
		SubjectWeightingActivity weighting = follow(grades, SubjectWeightingActivity.class);
		// The weighting screen's content view is itself the subject list.
		ListView subjects = (ListView) shadowOf(weighting).getContentView();
		subjects.performItemClick(row(subjects, 1), 1, 1);
		// Setting Art to 50 makes the average (2.5×100 + 4×50)/150 = 3.00.
		fill("50");
		// Going back ends the screen with its result, which answer then passes to the grade list.
		weighting.onBackPressed();
		answer(grades, weighting);
		assertEquals("3.00", text(grades, R.id.tvAverageGrade).trim());
		assertEquals(3f, Grade.getAverage(), 0.001f);
		assertEquals(50, TestSupport.restart().getSubjects().get(1).getWeighting());
		// After the reload the stored weighting of 50 gives the same average of 3.
		assertEquals(3f, Grade.getAverage(), 0.001f);

		grades = open(GradeActivity.class, null);
		list = (ListView) grades.findViewById(R.id.grades_lvSubjectsWithGrades);
		list.performItemClick(row(list, 0), 0, 0);
		// Plain startActivity here, not for a result, so getNextStartedActivity finds it.
		Intent next = shadowOf(grades).getNextStartedActivity();
		assertEquals(SubjectGradeActivity.class.getName(), next.getComponent().getClassName());
		SubjectGradeActivity subject = open(SubjectGradeActivity.class, next);
		// On the subject screen this field holds the subject's name.
		assertEquals("Maths", text(subject, R.id.tvGradeGroupWeighting));
		assertEquals("2.50", text(subject, R.id.tvAverageGrade).trim());
		list = (ListView) subject.findViewById(R.id.grades_lvSubjectsWithGrades);
		assertEquals(2, list.getCount() - list.getFooterViewsCount());
	}

	@Test
	public void editedGradeKeepsTypeAndGroupAndDeletedGradeIsGone()
	{
		GradeGroup orals = group("Orals", 50);
		group("Tests", 50);
		// Row 0 of the subject list is this grade and row 1 is the 3.0 grade.
		grade(maths, 2f, "Written", 50, orals);
		grade(maths, 3f, "", 100, null);
		SubjectGradeActivity subject = open(SubjectGradeActivity.class, null);
		ListView list = (ListView) subject.findViewById(R.id.grades_lvSubjectsWithGrades);
		list.performItemClick(row(list, 0), 0, 0);
		// A click opens an option list; item 0 edits and, later, item 1 deletes.
		choose(0);
		EditGradeActivity edit = follow(subject, EditGradeActivity.class);
		assertEquals("Orals", text(edit, R.id.btnGradeGroup));
		type(edit, R.id.etGrade, "1");
		shadowOf(edit).clickMenuItem(R.id.createMenuSave);
		answer(subject, edit);
		assertEquals("1.0", text(row(list, 0), R.id.gli_tvGrade).trim());
		Grade edited = app.getGrades().get(0);
		assertEquals("Written", edited.getType());
		// Only the number was changed, so type and group must be taken over from the stored grade.
		assertSame(orals, edited.getGradeGroup());

		list.performItemClick(row(list, 0), 0, 0);
		choose(0);
		edit = follow(subject, EditGradeActivity.class);
		edit.findViewById(R.id.btnGradeGroup).performClick();
		GradeGroupActivity groups = follow(edit, GradeGroupActivity.class);
		ListView groupList = (ListView) groups.findViewById(R.id.lvGradeGroups);
		// Row 1 moves the grade from Orals to Tests.
		groupList.performItemClick(row(groupList, 1), 1, 1);
		answer(edit, groups);
		shadowOf(edit).clickMenuItem(R.id.createMenuSave);
		answer(subject, edit);

		list.performItemClick(row(list, 1), 1, 1);
		choose(1);
		// fill() with no texts confirms the deletion of the 3.0 grade, leaving only the edited
		// grade 1.
		fill();
		assertEquals("1.00", text(subject, R.id.tvAverageGrade).trim());
		assertEquals(1, TestSupport.restart().getGrades().size());
		edited = app.getGrades().get(0);
		assertEquals(1f, edited.getGrade(), 0f);
		assertEquals("Written", edited.getType());
		assertEquals(50, edited.getWeighting());
		// Group index 1 is Tests, the group chosen in the second edit.
		assertSame(app.getGradeGroups().get(1), edited.getGradeGroup());
	}

	@Test
	public void customGradeScaleIsDefinedAndShownInsteadOfNumbers()
	{
		grade(maths, 1.2f, "", 100, null);
		GradeActivity grades = open(GradeActivity.class, null);
		shadowOf(grades).clickMenuItem(R.id.addCustomGrades);
		CustomGradeActivity custom = follow(grades, CustomGradeActivity.class);
		// Opening the screen marks its instructions as shown.
		assertTrue(app.customGradeInstructionsShown());
		for (String[] grade : new String[][] { { "A", "1", "excellent" }, { "B", "2", "" }, { "C", "3", "" } })
		{
			shadowOf(custom).clickMenuItem(R.id.addMenuAdd);
			// Each dialog takes name, value and description in that order.
			fill(grade);
		}
		ListView list = (ListView) custom.findViewById(R.id.lvCustomGrades);
		list.performItemClick(row(list, 1), 1, 1);
		choose(0);
		// null leaves the description field as it was while name and value change.
		fill("Bee", "2.5", null);
		list.performItemClick(row(list, 2), 2, 2);
		choose(1);
		// Item 1 of row 2's option list deletes C, and fill() confirms it.
		fill();
		((CheckBox) custom.findViewById(R.id.cbShowCustomGrade)).performClick();
		shadowOf(custom).clickMenuItem(android.R.id.home);
		answer(grades, custom);
		// With the scale switched on, the average 1.2 is shown as A rather than as a number.
		assertEquals("A", text(grades, R.id.tvAverageGrade));

		TestSupport.restart();
		assertEquals("[A, Bee]", app.getCustomGrades().toString());
		assertEquals("excellent", app.getCustomGrades().get(0).getDescription());
		assertEquals(2.5f, app.getCustomGrades().get(1).getValue(), 0f);
		assertTrue(app.isShowCustomGrade());
		// The setting and the scale survive a reload, so a freshly opened screen still shows A.
		assertEquals("A", text(open(GradeActivity.class, null), R.id.tvAverageGrade));
	}

	// a row recycled for another group shows that group's box and toggles that group
	@Test
	public void recycledGroupRowShowsAndTogglesItsOwnGroup()
	{
		group("Orals", 50);
		// Tests starts switched off, unlike the groups made by the helper.
		GradeGroup tests = new GradeGroup("Tests", 100, false);
		app.getGradeGroups().add(tests);
		new GradeGroupDatabase(app).add(tests);
		ListView list = (ListView) open(GradeGroupActivity.class, null).findViewById(R.id.lvGradeGroups);
		// Row 0's view is passed as convertView when building row 1, so the row that showed Orals
		// is reused for Tests.
		View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
		CheckBox box = (CheckBox) row.findViewById(R.id.gradeGroupListItemcb);
		assertFalse(box.isChecked());
		// Clicking must switch Tests on and leave Orals as it was, which the reload checks both
		// ways.
		box.performClick();

		assertTrue(TestSupport.restart().getGradeGroups().get(0).isActivated());
		assertTrue(app.getGradeGroups().get(1).isActivated());
	}

	@Test
	public void gradesOfATableWithoutGroupsAreLoadedAndTheTableTakesGroupsAfterwards()
	{
		// The row names its subject by text and has no group column.
		oldGradeTable("INSERT INTO gradeTable (exam_index, subject_index, grade, weighting, type) VALUES (0, 'Maths', 2.0, 100, 'Written')");
		TestSupport.restart();
		assertEquals(1, app.getGrades().size());
		assertEquals("Written", app.getGrades().get(0).getType());
		// The missing column loads as no group.
		assertNull(app.getGrades().get(0).getGradeGroup());
		// The new grade has a group, so the table must take the group column after the old-layout
		// load.
		grade(art, 3f, "", 100, group("Orals", 50));
		TestSupport.restart();
		assertEquals(2, app.getGrades().size());
		// The old row's subject text is matched to the loaded Maths object.
		assertSame(app.getSubjects().get(0), app.getGrades().get(0).getSubject());
		assertEquals("Orals", app.getGrades().get(1).getGradeGroup().getName());
	}

	@Test
	public void anEmptyTableWithoutGroupsTakesNewGrades()
	{
		oldGradeTable();
		TestSupport.restart();
		grade(maths, 2f, "", 100, null);
		assertEquals(1, TestSupport.restart().getGrades().size());
	}

	/** The grade table as older versions of the app created it, without the group column. */
	private void oldGradeTable(String... inserts)
	{
		// A flags value of 0 is SQLiteDatabase.OPEN_READWRITE; the file must already exist at the
		// app's database path.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("grade.db").getPath(), null, 0);
		db.execSQL("DROP TABLE gradeTable");
		db.execSQL("CREATE TABLE gradeTable (_id INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE, exam_index INT, subject_index TEXT, grade FLOAT, weighting INT, type text)");
		for (String insert : inserts)
			db.execSQL(insert);
		db.close();
	}

	private static int buttonColour(int which)
	{
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog.getButton(which).getCurrentTextColor();
	}

	private void gradeType(String type)
	{
		// The type goes into both the list and the database, as the type screen's add does.
		app.getGradeTypes().add(type);
		new GradeTypeDatabase(app).add(type);
	}

	private GradeGroup group(String name, int weighting)
	{
		// The group is created switched on.
		GradeGroup group = new GradeGroup(name, weighting, true);
		app.getGradeGroups().add(group);
		new GradeGroupDatabase(app).add(group);
		return group;
	}

	/** Saves a grade to the list and the database, as CreateGradeActivity does. */
	private void grade(Subject subject, float value, String type, int weighting, GradeGroup group)
	{
		Grade grade = new Grade(value, weighting, type, subject, group);
		app.getGrades().add(grade);
		// The grade's own exam index is passed, since no exam is set for it here.
		new GradeDatabase(app).add(grade, grade.getExamIndex());
	}
}
