/*
 * Exercises the Stundenplan application object under Robolectric, mostly by writing records
 * straight through the database classes and then calling app.onCreate() to load them back. After a
 * reload, the tests check that lessons, homework, exams and grades point at the very Subject
 * instance in getSubjects(), not merely at one with the same name. They also show that a lesson
 * stored for both weeks comes back as two lessons. The remaining tests call helpers with fixed
 * inputs: Time minute arithmetic, Tools notifications, A/B week parity, day counting, exam notice
 * flags and the text built by getData.
 */
package mmi.android.timetable.activity;

import static org.junit.Assert.*;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.util.Calendar;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import mmi.android.timetable.TestSupport;
import org.robolectric.Shadows;

import mmi.android.timetable.database.CustomGradeDatabase;
import mmi.android.timetable.database.ExamDatabase;
import mmi.android.timetable.database.GradeDatabase;
import mmi.android.timetable.database.HomeworkDatabase;
import mmi.android.timetable.database.MissedClassDatabase;
import mmi.android.timetable.database.SubjectDatabase;
import mmi.android.timetable.database.TimetableObjectDatabase;
import mmi.android.timetable.object.CustomGrade;
import mmi.android.timetable.object.Exam;
import mmi.android.timetable.object.Grade;
import mmi.android.timetable.object.Homework;
import mmi.android.timetable.object.MissedClass;
import mmi.android.timetable.object.MissedClassCategory;
import mmi.android.timetable.object.Subject;
import mmi.android.timetable.object.Teacher;
import mmi.android.timetable.object.Time;
import mmi.android.timetable.object.Timetable;
import mmi.android.timetable.object.TimetableObject;
import mmi.android.timetable.tools.Tools;

@RunWith(RobolectricTestRunner.class)
public class StundenplanTest
{
	/**
	 * Fetched once per test instance; every test writes its records first and only then calls
	 * onCreate, so the reload sees them.
	 */
	private final Stundenplan app = TestSupport.app();

	@Test
	public void startLoadsWhatTheDatabasesHoldLinkedByName()
	{
		// With nothing stored yet there is exactly one timetable, named by the timetable string
		// resource, a space and the current year.
		assertEquals(1, app.getTimetables().size());
		assertEquals(app.getString(mmi.android.timetable.R.string.timetable) + " " + Calendar.getInstance().get(Calendar.YEAR),
				app.getTimetables().get(0).toString());

		Subject maths = new Subject("Maths", new Vector<Teacher>(), "M", 0xFF0000FF);
		new SubjectDatabase(app).createSubject(maths);
		// Stored as WEEK_AB on Tuesday in lesson slot 0, which is why two lessons come back after
		// the reload.
		new TimetableObjectDatabase(app).add(new TimetableObject(new Time(8, 0), new Time(8, 45), maths, "R1",
				TimetableObject.TUESDAY, 0, TimetableObject.WEEK_AB));
		Calendar due = Calendar.getInstance();
		due.add(Calendar.DATE, 3);
		new HomeworkDatabase(app).add(new Homework("p. 12", maths, due, new Vector<String>()));
		ExamDatabase examDatabase = new ExamDatabase(app);
		// The exam is filed under the selected timetable's name, as its toString() gives it.
		examDatabase.createExam(new Exam(maths, "algebra", due, new Vector<String>(), "Test"), Timetable.getSelected(app).toString());
		Grade grade = new Grade(2f, 100, "", maths, null);
		// getLastPos() ties the grade to the exam just created; the check on exam.getGrade() below
		// depends on that link.
		new GradeDatabase(app).add(grade, examDatabase.getLastPos());

		// Loads everything written above into the app's in-memory vectors.
		app.onCreate();

		Subject loaded = app.getSubjects().get(0);
		assertEquals("Maths", loaded.toString());
		// an "A & B" lesson is split into a B and an A lesson, both of the loaded subject
		assertEquals(2, app.getLessons().size());
		// assertSame, not assertEquals: the loaded lesson must reuse the Subject object from
		// getSubjects().
		assertSame(loaded, app.getLessons().get(0).getSubject());
		assertEquals(TimetableObject.WEEK_B, app.getLessons().get(0).getWeekMode());
		assertEquals(TimetableObject.WEEK_A, app.getLessons().get(1).getWeekMode());
		// Reading the lesson table directly against the loaded subjects also gives two objects,
		// matching getLessons().
		assertEquals(2, new TimetableObjectDatabase(app).createTimetableObjectVectorFromDatabase(app.getSubjects()).size());
		assertEquals("p. 12", app.getHomework().get(0).getHomework());
		assertSame(loaded, app.getHomework().get(0).getSubject());
		Exam exam = app.getExams().get(0);
		assertEquals("algebra", exam.getCommantary());
		assertSame(loaded, exam.getSubject());
		assertEquals(2f, exam.getGrade().getGrade(), 0f);
		assertSame(loaded, app.getGrades().get(0).getSubject());
	}

	@Test
	public void bothWeeksOfASplitLessonStayDisabledForTheDate()
	{
		// Placed on today's weekday through Stundenplan.getDayOfWeek() so that disabling it for
		// today's date applies to it.
		TimetableObject lesson = new TimetableObject(new Time(8, 0), new Time(8, 45), TestSupport.subject("Maths", "M", 0xFF0000FF),
				"R1", Stundenplan.getDayOfWeek(), 0, TimetableObject.WEEK_AB);
		lesson.setDisable(Calendar.getInstance());
		lesson.setEnabled(false);
		new TimetableObjectDatabase(app).add(lesson);

		// Two starts in a row: the second shows that a reload does not re-enable either half of
		// the split lesson.
		for (int start = 0; start < 2; start++)
		{
			app.onCreate();
			assertEquals(2, app.getLessons().size());
			assertFalse(app.getLessons().get(0).isEnabled());
			assertFalse(app.getLessons().get(1).isEnabled());
		}
	}

	@Test
	public void updatedGradeOfNoExamKeepsItsType()
	{
		Subject maths = new Subject("Maths", new Vector<Teacher>(), "M", 0xFF0000FF);
		new SubjectDatabase(app).createSubject(maths);
		GradeDatabase gradeDatabase = new GradeDatabase(app);
		// Exam position -1 stores a grade that belongs to no exam.
		gradeDatabase.add(new Grade(3f, 100, "Oral", maths, null), -1);
		Grade changed = new Grade(2f, 50, "Oral", maths, null);
		// The update also passes -1; the checks after the reload confirm the "Oral" type and the
		// new value 2 both come back.
		gradeDatabase.updateRow(0, changed, -1);

		app.onCreate();

		assertEquals("Oral", app.getGrades().get(0).getType());
		assertEquals(2f, app.getGrades().get(0).getGrade(), 0f);
	}

	@Test
	public void customGradeDescriptionIsReadBack()
	{
		CustomGrade grade = new CustomGrade("A+", 1f);
		grade.setDescription("excellent");
		new CustomGradeDatabase(app).add(grade);

		app.onCreate();

		assertEquals("excellent", app.getCustomGrades().get(0).getDescription());
	}

	@Test
	public void dataNamesTheMissedClassCategoryByTitle()
	{
		Subject maths = new Subject("Maths", new Vector<Teacher>(), "M", 0xFF0000FF);
		// Only added to the in-memory vectors, with no database write, so getData must work from
		// those vectors.
		app.getSubjects().add(maths);
		MissedClass mc = new MissedClass(maths, "ill", Calendar.getInstance(), Calendar.getInstance(), 2, false,
				new MissedClassCategory("Sick"));
		app.getMissedClasses().add(mc);

		// The category appears by its title inside a category="..." attribute of the text getData
		// returns.
		assertTrue(Stundenplan.getData(app).contains("category=\"Sick\""));
	}

	@Test
	public void minutesBelowZeroBorrowFromTheHour()
	{
		Time time = new Time(10, 2);
		// 10:02 minus 4 minutes sets minute -2, which the Time object turns into 9:58 by taking
		// one hour and adding 60 minutes.
		time.setMinute(time.getMinute() - 4);
		assertEquals(9, time.getHour());
		assertEquals(58, time.getMinute());
	}

	@Test
	public void notificationUsesTheGivenDefaults()
	{
		// Notification id 7 and the DEFAULT_VIBRATE flag are the values checked below through the
		// shadow NotificationManager.
		Tools.notify(app, app, "title", "text", Stundenplan.class, mmi.android.timetable.R.drawable.ic_exam_notification,
				Notification.DEFAULT_VIBRATE, 7, true, null, null);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = Shadows.shadowOf(manager).getNotification(7);
		assertEquals(Notification.DEFAULT_VIBRATE, n.defaults);
	}

	@Test
	public void abWeekFollowsTheParityOfTheWeek()
	{
		Calendar c = Calendar.getInstance();
		// Before A/B weeks are switched on, the current date counts as an A week.
		assertTrue(Tools.isAWeek(app, c));
		app.setAbWeekEnabled(true);
		boolean aThisWeek = Tools.isAWeek(app, c);
		Calendar next = (Calendar) c.clone();
		// Seven days later the answer flips.
		next.add(Calendar.DATE, 7);
		assertEquals(!aThisWeek, Tools.isAWeek(app, next));
		// Flipping the even/odd rule flips the answer for the same date.
		app.setAIsEven(!app.aIsEven());
		assertEquals(!aThisWeek, Tools.isAWeek(app, c));
		// getWeekMode gives 1 for a date that is no longer an A week and 0 for one that is.
		assertEquals(aThisWeek ? 1 : 0, Tools.getWeekMode(app, c));
	}

	@Test
	public void daysBetweenDatesIgnoreTheTimeOfDay()
	{
		Calendar a = Calendar.getInstance();
		// 23:30 on 1 March to 01:00 on 4 March is only 49.5 hours apart, yet the expected answer
		// is 3 calendar days.
		a.set(2026, Calendar.MARCH, 1, 23, 30);
		Calendar b = Calendar.getInstance();
		b.set(2026, Calendar.MARCH, 4, 1, 0);
		// The first call gets copies, so a and b still hold their original values for the calls
		// after it.
		assertEquals(3, Tools.getDays((Calendar) a.clone(), (Calendar) b.clone()));
		// Swapping the order gives the negative count; compareDates is false for two different
		// days.
		assertEquals(-3, Tools.getDays(b, a));
		assertFalse(Tools.compareDates(a, b));
	}

	@Test
	public void examNoticeDaysGiveOneFlagPerOffer()
	{
		// The string "1;3" gives four flags with positions 0 and 2 set; the test's name ties the
		// four to the number of offers.
		app.setExamNotiDays("1;3");
		assertEquals("[true, false, true, false]", java.util.Arrays.toString(app.getExamNotiDaysBoolean()));
	}
}
