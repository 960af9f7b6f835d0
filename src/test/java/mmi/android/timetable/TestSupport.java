package mmi.android.timetable;

import java.util.Vector;

import org.robolectric.RuntimeEnvironment;

import mmi.android.timetable.activity.Stundenplan;
import mmi.android.timetable.database.SubjectDatabase;
import mmi.android.timetable.object.Subject;
import mmi.android.timetable.object.Teacher;

/** What the tests share: the application object, its restart, and a subject saved as the app saves one. */
public final class TestSupport
{
	private TestSupport() {}

	public static Stundenplan app()
	{
		return (Stundenplan) RuntimeEnvironment.getApplication();
	}

	/** Starts the application object afresh: every list is loaded again from the databases. */
	public static Stundenplan restart()
	{
		app().onCreate();
		return app();
	}

	/** Saves a subject to the list and the database, as CreateSubjectActivity does. */
	public static Subject subject(String name, String shortName, int color)
	{
		Subject subject = new Subject(name, new Vector<Teacher>(), shortName, color);
		app().getSubjects().add(subject);
		new SubjectDatabase(app()).createSubject(subject);
		return subject;
	}
}
