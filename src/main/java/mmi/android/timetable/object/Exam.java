package mmi.android.timetable.object;

import android.util.Log;

import java.util.Calendar;
import java.util.Vector;

import mmi.android.timetable.activity.Stundenplan;

/**
 * A class for an Exam. An exam has a subject, a commentary, a calendar with the date of the exam, a vector of filepaths, an exam type and the database position.
 */
public class Exam
{
	private Subject subject;
	private String command;
	private Calendar calendar;
	private Vector<String> imagePaths;
	private String examType;
	private int databasePosition;

	/**
	 * KEY for Intent
	 */
	public static final String EXAM_POSITION = "examPosition";
	/**
	 * KEY for Intent
	 */
	public static final String GRADE = "examGrade";

	/**
	 * Constructs an new <code>Exam</code> instance with the subject <code>subject</code>, the commentary <code>comment</code>, the calendar <code>calendar</code>
	 * 
	 * @param subject
	 * @param comment
	 * @param calendar
	 * @param imagePaths
	 * @param examType
	 * @param databasePosition
	 */
	public Exam(Subject subject, String comment, Calendar calendar, Vector<String> imagePaths, String examType, int databasePosition)
	{
		this.subject = subject;
		this.command = comment;
		this.calendar = calendar;
		this.imagePaths = imagePaths;
		this.examType = examType;
		this.databasePosition = databasePosition;

		// The passed calendar is stored and changed in place, so the caller's object changes as
		// well. It is set to midnight.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * Leaves databasePosition at 0 until setDatabasePosition is called. getGrade and getGradeIndex
	 * match on that value.
	 */
	public Exam(Subject subject, String comment, Calendar calendar, Vector<String> imagePaths, String examType)
	{
		this.subject = subject;
		this.command = comment;
		this.calendar = calendar;
		this.imagePaths = imagePaths;
		this.examType = examType;
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

	}

	/**
	 * Returns the subject
	 * 
	 * @return subject
	 */
	public Subject getSubject()
	{
		return subject;
	}

	/**
	 * Sets the Subject for this Exam
	 * 
	 * @param subject
	 */
	public void setSubject(Subject subject)
	{
		this.subject = subject;
	}

	/**
	 * Returns the commentary for this Exam
	 * 
	 * @return commentary
	 */
	public String getCommantary()
	{
		return command;
	}

	/**
	 * Sets the commentary for this Exam
	 * 
	 * @param command
	 */
	public void setCommand(String command)
	{
		this.command = command;
	}

	/**
	 * Returns the calendar of this exam
	 * 
	 * @return calendar of this exam
	 */
	public Calendar getCalendar()
	{
		return calendar;
	}

	/**
	 * Sets the calendar for this Exam
	 * 
	 * @param calendar
	 */
	public void setCalendar(Calendar calendar)
	{
		this.calendar = calendar;
	}

	@Override
	public String toString()
	{
		return subject.toString();
	}

	/**
	 * Returns a vector with all imagepaths that are pictures for this exam.
	 * 
	 * @return Vector with all imagepaths that are pictures for this exam.
	 */
	public Vector<String> getImagePaths()
	{
		return imagePaths;
	}

	/**
	 * Sets the image paths for this exam
	 * 
	 * @param imagePaths
	 */
	public void setImagePaths(Vector<String> imagePaths)
	{
		this.imagePaths = imagePaths;
	}

	/**
	 * Returns the type of this exam.
	 * 
	 * @return the type of this exam
	 */
	public String getExamType()
	{
		return examType;
	}

	/**
	 * Sets the type of the exam
	 * 
	 * @param examType
	 */
	public void setExamType(String examType)
	{
		this.examType = examType;
	}

	/**
	 * Returns all the positions of exams with type <code>examType</code> in the database. Uses the index from Arraylists/Vectors. If <code>examType</code> is -1, then all positions will be returned.
	 * 
	 * @param examType
	 *            index of the exam type
	 * @return the positions of all exams with the type <code>examType</code>
	 */
	public static Vector<Integer> getExamPositions(int examType)
	{
		Vector<Exam> exams = Stundenplan.getInstance().getExams();
		Vector<Integer> positions = new Vector<Integer>();
		String et;
		// The returned positions are indices into getExams(). examType must be -1 or a valid exam
		// type index, or elementAt throws.
		if (examType == -1)
		{
			for (int i = 0; i < exams.size(); i++)
				positions.add(i);
		}
		else
		{
			et = Stundenplan.getInstance().getExamTypes().elementAt(examType);
			for (int i = 0; i < exams.size(); i++)
				if (exams.elementAt(i).getExamType().equals(et))
				{
					positions.add(i);
					Log.d("Exam", "Ich habe " + i + " hinzugef\u00fcgt!!!");
				}

		}
		return positions;
	}

	/**
	 * Filters all Exams following the <code>examType</code> and returns a vector with all exams that have the same <code>examType</code>. If <code>examType</code> is -1, then all exams will be returned.
	 * 
	 * @param examType
	 *            index of the type
	 * @return the vector with all fitting exams
	 */
	public static Vector<Exam> filterExamsById(int examType)
	{
		Vector<Exam> exams = Stundenplan.getInstance().getExams();
		// For -1 the vector from getExams() is returned itself rather than a new vector.
		if (examType == -1)
			return exams;
		Vector<Exam> result = new Vector<Exam>();
		String et = Stundenplan.getInstance().getExamTypes().elementAt(examType);
		for (Exam e : exams)
			if (e.getExamType().equals(et))
				result.add(e);

		return result;
	}

	/**
	 * Returns all the positions of exams with type <code>examtype</code> in the database. If <code>examtype</code> is not a known exam type, then all positions will be returned.
	 * 
	 * @param examtype
	 *            type of the exam
	 * @return the positions of all exams, which type is <code>examtype</code>
	 */
	public static Vector<Integer> getExamPositions(String examtype)
	{
		Vector<String> examtypes = Stundenplan.getInstance().getExamTypes();
		for (int i = 0; i < examtypes.size(); i++)
		{
			// Exact match against the known types; an unknown name falls back to every position.
			if (examtype.equals(examtypes.elementAt(i)))
				return getExamPositions(i);
		}

		return getExamPositions(-1);
	}

	/**
	 * Filters all Exams following the <code>examType</code> and returns a vector with all exams that have the same <code>examType</code>.
	 * 
	 * @param examtype
	 * @return the vector with all fitting exams
	 */
	public static Vector<Exam> filterExamsByType(String examtype)
	{
		Vector<Exam> exams = Stundenplan.getInstance().getExams();
		Vector<Exam> result = new Vector<Exam>();
		for (Exam e : exams)
			if (e.getExamType().equals(examtype))
				result.add(e);
		return result;
	}

	/**
	 * Returns if the exam is closed or not. An exam is closed, if there is a grade in the database or the exam date has passed.
	 * 
	 * @return true, if this exam is closed
	 */
	public boolean isClosed()
	{
		// An exam due today (0 days left) is still open; from the next day on, or once graded, it
		// is closed.
		return getDaysLeft() < 0 || getGrade() != null;
	}

	/**
	 * Returns the position of this exam in the database
	 * 
	 * @return position of this exam in the database
	 */
	public int getDatabasePosition()
	{
		return databasePosition;
	}

	/**
	 * Sets the position of this exam in the database
	 * 
	 * @param databasePosition
	 */
	public void setDatabasePosition(int databasePosition)
	{
		this.databasePosition = databasePosition;
	}

	/**
	 * Returns the days, which does the exam have left
	 * 
	 * @return number of days
	 */
	public int getDaysLeft()
	{
		// Both calendars are set to midnight, so only whole days are compared. This also changes
		// this exam's own calendar.
		final Calendar c = Calendar.getInstance();
		c.set(Calendar.MILLISECOND, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.HOUR, 0);
		c.set(Calendar.HOUR_OF_DAY, 0);
		final Calendar cExam = getCalendar();
		cExam.set(Calendar.MILLISECOND, 0);
		cExam.set(Calendar.SECOND, 0);
		cExam.set(Calendar.MINUTE, 0);
		cExam.set(Calendar.HOUR, 0);
		cExam.set(Calendar.HOUR_OF_DAY, 0);

		// Rounding absorbs daylight-saving shifts. For example, 23 hours is 82,800,000 ms divided
		// by 86,400,000, about 0.96, which becomes 1; an exam three days ahead gives exactly 3.
		return (int) Math.round(((cExam.getTimeInMillis() - c.getTimeInMillis()) / (1000.0 * 60 * 60 * 24)));
	}

	/**
	 * Returns the adequate grade for this exam. If there is no grade written, then this returns <code>null</code>.
	 * 
	 * @return adequate grade, if not available null
	 */
	public Grade getGrade()
	{
		Log.d(toString(), "Databaseposition: " + databasePosition);
		Vector<Grade> grades = Stundenplan.getInstance().getGrades();
		for (Grade grade : grades)
			if (grade.getExamIndex() == databasePosition)
				return grade;
		return null;
	}

	/**
	 * Returns the index of the grade in <code>grades</code> (in <code>Stundenplan</code>). If there is no grade, the index is -1.
	 * 
	 * @return index of the grade in <code>grades</code> (in <code>Stundenplan</code>). If there is no grade, then the index is -1
	 */
	public int getGradeIndex()
	{
		Vector<Grade> grades = Stundenplan.getInstance().getGrades();
		for (int i = 0; i < grades.size(); i++)
			if (grades.elementAt(i).getExamIndex() == databasePosition)
				return i;
		return -1;
	}

	/**
	 * Returns a vector with all exams, that are not closed yet. These exams are exams without grade and are not due yet.
	 * 
	 * @return not yet closed exams
	 */
	public static Vector<Exam> getUpcomingExams()
	{
		Vector<Exam> exams = Stundenplan.getInstance().getExams();
		Vector<Exam> result = new Vector<Exam>();
		Exam exam;
		for (int i = 0; i < exams.size(); i++)
		{
			exam = exams.elementAt(i);
			if (!exam.isClosed())
				result.add(exam);
		}
		return result;
	}

	/**
	 * Returns a vector with all exams that are not upcoming. These exams have a grade or their date has passed.
	 * 
	 * @return all closed exams
	 */
	public static Vector<Exam> getClosedExams()
	{
		Vector<Exam> exams = Stundenplan.getInstance().getExams();
		Vector<Exam> result = new Vector<Exam>();
		Exam exam;
		for (int i = 0; i < exams.size(); i++)
		{
			exam = exams.elementAt(i);
			if (exam.isClosed())
				result.add(exam);
		}
		return result;
	}

	/**
	 * Returns the position of this exam in the list of exams
	 * 
	 * @return the position of this exam, or -1 if it is not found
	 */
	public int getPosition()
	{
		Vector<Exam> exams = Stundenplan.getInstance().getExams();
		Exam exam;
		for (int i = 0; i < exams.size(); i++)
		{
			exam = exams.elementAt(i);
			if (exam == this)
				return i;
		}
		return -1;
	}

	/**
	 * Returns the next exam. If there is no next exam, then the result is null
	 * 
	 * @return the next exam
	 */
	public static Exam getNextExam()
	{
		final Vector<Exam> exams = Stundenplan.getInstance().getExams();
		Exam e = null;
		// Closed exams are never picked. Strict less-than keeps the earlier exam on equal days,
		// and the result is null when every exam is closed.
		for (Exam exam : exams)
			if (!exam.isClosed() && e == null)
				e = exam;
			else
				if (!exam.isClosed() && exam.getDaysLeft() < e.getDaysLeft())
					e = exam;

		return e;
	}

}
