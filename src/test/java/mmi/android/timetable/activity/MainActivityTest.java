/*
 * Checks the start screen: its seven sections with the extra information computed from seeded
 * data, the screen each row opens, the options menu, and the two-pane layout on large screens.
 * Data is written through the database classes, and the app is restarted before the activity is
 * built, so the information lines come from what was stored.
 */
package mmi.android.timetable.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import mmi.android.timetable.R;
import mmi.android.timetable.TestSupport;
import mmi.android.timetable.database.ExamDatabase;
import mmi.android.timetable.database.GradeDatabase;
import mmi.android.timetable.database.HolidayDatabase;
import mmi.android.timetable.database.HomeworkDatabase;
import mmi.android.timetable.database.MissedClassDatabase;
import mmi.android.timetable.fragment.ExamFragment;
import mmi.android.timetable.fragment.HomeworkFragment;
import mmi.android.timetable.object.Exam;
import mmi.android.timetable.object.Grade;
import mmi.android.timetable.object.Holiday;
import mmi.android.timetable.object.Homework;
import mmi.android.timetable.object.MissedClass;
import mmi.android.timetable.object.Subject;
import mmi.android.timetable.object.Timetable;
import mmi.android.timetable.preferences.GeneralPreferences;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	/**
	 * Binds a fresh row view for the position and returns its extraInfo text. It returns null when
	 * that view is not visible, which is how a section without information appears.
	 */
	private static String info(ListView list, int row)
	{
		TextView info = (TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.extraInfo);
		return info.getVisibility() == android.view.View.VISIBLE ? info.getText().toString() : null;
	}

	private static Calendar inDays(int days)
	{
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		return c;
	}

	@Test
	public void startShowsTheSevenSectionsWithInfoComputedFromTheData()
	{
		Stundenplan app = TestSupport.app();
		Subject maths = TestSupport.subject("Maths", "M", 0xFF0000FF);
		// One item per section: homework due in 2 days, an exam in 5, a 2.5 grade, a missed class
		// yesterday and holidays from 10 to 20 days ahead.
		new HomeworkDatabase(app).add(new Homework("p. 12", maths, inDays(2), new Vector<String>()));
		ExamDatabase exams = new ExamDatabase(app);
		exams.createExam(new Exam(maths, "", inDays(5), new Vector<String>(), ""), Timetable.getSelected(app).toString());
		new GradeDatabase(app).add(new Grade(2.5f, 100, "", maths, null), -2);
		new MissedClassDatabase(app).add(new MissedClass(maths, "", inDays(-1), inDays(-1), 3, false, null));
		new HolidayDatabase(app).add(new Holiday(inDays(10), inDays(20), "Summer", 0xFFFF0000));
		// AB weeks are enabled, so the timetable row shows which week it is.
		app.setAbWeekEnabled(true);
		TestSupport.restart();

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.mainListView);

		assertEquals(7, list.getAdapter().getCount());
		String[] titles = {"Timetable", "Homework", "Subjects", "Exams", "Grades", "Missed classes", "Holidays"};
		for (int i = 0; i < 7; i++)
			assertEquals(titles[i], ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title)).getText().toString());
		// The expected letter comes from Tools.isAWeek, so the check holds in either week.
		assertEquals("Week " + (mmi.android.timetable.tools.Tools.isAWeek(app) ? "A" : "B"), info(list, 0));
		// The one undone homework shows as "1 not done".
		assertEquals("1 not done", info(list, 1));
		// The subjects row has no information line.
		assertNull(info(list, 2));
		assertEquals("5 days", info(list, 3));
		// The grade is printed with two decimals. The comma is replaced and spaces trimmed, so a
		// locale's format still compares equal to "2.50".
		assertEquals("2.50", info(list, 4).replace(',', '.').trim());
		// The missed class seeded with 3 and false shows as "3 unexcused".
		assertEquals("3 unexcused", info(list, 5));
		// Counts down to the holiday's start, 10 days ahead.
		assertEquals("in 10 days", info(list, 6));
	}

	@Test
	public void eachRowOpensItsScreen()
	{
		// Expected screens, in row order.
		Class<?>[] screens = {TimetableActivity.class, HomeworkActivity.class, SubjectActivity.class, ExamActivity.class,
				GradeActivity.class, MissedClassesActivity.class, HolidayActivity.class};
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.mainListView);
		for (int i = 0; i < screens.length; i++)
		{
			// No row view is passed; only the position selects the screen.
			list.performItemClick(null, i, i);
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			// Each started screen is also built with its intent, set up and idled, so a failure
			// while opening it fails the test.
			Robolectric.buildActivity(screens[i].asSubclass(android.app.Activity.class), started).setup();
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void menuShowsAboutAndOpensSettingsTeachersMailAndBeta()
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		shadowOf(main).clickMenuItem(R.id.mainMenuInfo);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(about.isShowing());
		// The about text starts with the app name and version.
		assertTrue(((TextView) about.findViewById(android.R.id.message)).getText().toString().startsWith("Timetable 1.0."));

		shadowOf(main).clickMenuItem(R.id.mainMenuSettings);
		assertEquals(GeneralPreferences.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		shadowOf(main).clickMenuItem(R.id.showTeachers);
		assertEquals(SelectTeacherActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Mail goes through a chooser whose EXTRA_INTENT is an ACTION_SEND with the version as
		// subject.
		shadowOf(main).clickMenuItem(R.id.sendMail);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Timetable v1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		shadowOf(main).clickMenuItem(R.id.becomeBetaTester);
		Intent beta = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, beta.getAction());
		// Beta opens a view intent carrying a Uri; the address itself is not checked.
		assertNotNull(beta.getData());
	}

	@Test
	@Config(qualifiers = "large")
	public void tabletShowsTwoPanesAndRestoresTheSavedSection()
	{
		// With the "large" qualifier, the section index saved as EXAMS must be restored into pane
		// l2 at start.
		TestSupport.app().setFragmentIndex(MainActivity.EXAMS);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// This layout has no mainListView.
		assertNull(main.findViewById(R.id.mainListView));
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.l2) instanceof ExamFragment);

		ListView list = (ListView) main.findViewById(R.id.fragmentTestListView);
		// Here the section list is fragmentTestListView. Tapping the homework row swaps pane l2
		// and saves the new index.
		list.performItemClick(list.getChildAt(MainActivity.HOMEWORK), MainActivity.HOMEWORK, MainActivity.HOMEWORK);
		ShadowLooper.idleMainLooper();
		Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.l2);
		assertTrue(shown instanceof HomeworkFragment);
		assertEquals(MainActivity.HOMEWORK, TestSupport.app().getFragmentIndex());
	}
}
