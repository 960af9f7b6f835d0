package mmi.android.timetable.object;

import java.util.Vector;

import mmi.android.timetable.activity.Stundenplan;

public abstract class ExamType
{


	/**
	 * Returns the index of the exam type <code>examType</code>.
	 * 
	 * @param examType
	 * @return the index of the exam type <code>examType</code>, if non-existent, then -1
	 */
	public static int getIndex(String examType)
	{
		Vector<String> types = Stundenplan.getInstance().getExamTypes();
		for (int i = 0; i < types.size(); i++)
		{
			String type = types.elementAt(i);
			if (examType.equals(type))
				return i;
		}
		return -1;
	}

	/**
	 * Returns a vector with all non-empty exam types, which are used in exams.
	 * 
	 * @return used exam types, each only once
	 */
	public static Vector<String> getUsedExamTypes()
	{
		Vector<Exam> exams = Stundenplan.getInstance().getExams();
		Vector<String> used = new Vector<String>();
		// Empty type names are skipped and duplicates are kept once, in order of first appearance.
		for (Exam e : exams)
			if (e.getExamType().length() != 0)
				if (!used.contains(e.getExamType()))
					used.add(e.getExamType());
		return used;
	}

}
