/*
 * Models a school subject with names, teachers, colour and a weighting, and derives its grades
 * from the shared grade list of the Stundenplan application object. getGrades filters that list by
 * reference to this subject, and getAverageGrade combines the result into a weighted mean. Static
 * helpers find subjects by name or position, list the subjects that have grades and turn a subject
 * list into names. Subject does not override equals, so every comparison here amounts to matching
 * the same object.
 */
package mmi.android.timetable.object;

import android.content.Context;
import android.util.Log;

import java.util.Vector;

import mmi.android.timetable.activity.Stundenplan;

public class Subject
{
	private String name;
	private String shortName;
	private Vector<Teacher> teacher;
	private int weighting;

	private int color;

	public Subject(String name, Vector<Teacher> teacher, String shortName, int color)
	{
		this.name = name;
		this.teacher = teacher;
		this.shortName = shortName;
		setColor(color);
		// New subjects start with a weighting of 100, the same scale on which grade weightings are
		// divided by 100.
		weighting = 100;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public Vector<Teacher> getTeacher()
	{
		return teacher;
	}

	public void setTeacher(Vector<Teacher> teacher)
	{
		this.teacher = teacher;
	}

	@Override
	public String toString()
	{
		return name;
	}

	public int getColor()
	{
		return color;
	}

	public void setColor(int color)
	{
		this.color = color;
	}

	/**
	 * Ermittelt den Durchschnitt der gewichteten Noten
	 * 
	 * @return Durchschnitt
	 */
	public float getAverageGrade()
	{
		float average = 0f;
		final Vector<Grade> grades = getGrades();

		Log.d(toString(), "Anzahl: " + grades.size());

		float divide = 0;
		float totalGrade = 0;

		float weight;
		for (final Grade grade : grades)
		{
			Log.d(toString(), "Weighting: " + grade.getWeighting());

			weight = grade.getWeighting() / 100f;
			if (weight > 0f)
			{
				totalGrade += grade.getGrade() * weight;
				divide += weight;
			}
			Log.d(toString(), "Divide: " + divide);
		}

		if (divide != 0f)
		{
			average = totalGrade / divide;
		}

		return average;
	}

	/**
	 * Liefert alle Noten fuer dieses Fach
	 * 
	 * @return Noten
	 */
	public Vector<Grade> getGrades()
	{
		final Stundenplan stundenplan = Stundenplan.getInstance();
		final Vector<Grade> all = stundenplan.getGrades();
		final Vector<Grade> result = new Vector<Grade>();
		for (final Grade grade : all)
		{
			try
			{
				// A null element in the grade list makes getSubject throw here, and the catch
				// below skips it.
				if (grade.getSubject() == this)
				{
					result.add(grade);
					Log.d(toString(), "Note für " + toString() + " hinzugefügt!");
				}
			}
			catch (final NullPointerException e)
			{

			}
		}
		return result;
	}

	/**
	 * Indices into the full grade list, not into getGrades, in ascending order; with no matches
	 * the array has length 0.
	 */
	public int[] getGradePositions()
	{
		final Vector<Grade> grades = Stundenplan.getInstance().getGrades();
		final Vector<Integer> indices = new Vector<Integer>();
		for (int i = 0; i < grades.size(); i++)
		{
			final Grade grade = grades.elementAt(i);
			if (equals(grade.getSubject()))
			{
				indices.add(i);
			}
		}
		int[] result = null;
		result = new int[indices.size()];
		for (int i = 0; i < result.length; i++)
		{
			result[i] = indices.elementAt(i);
		}
		return result;
	}

	public int getWeighting()
	{
		return weighting;
	}

	public void setWeighting(int weighting)
	{
		this.weighting = weighting;
	}

	public String getShortName()
	{
		return shortName;
	}

	/**
	 * Distinct subjects in the order their first grade appears; null grades and grades without a
	 * subject are ignored.
	 */
	public static Vector<Subject> getSubjectsWithGrades(Stundenplan stundenplan)
	{
		final Vector<Subject> result = new Vector<Subject>();
		final Vector<Grade> grades = stundenplan.getGrades();
		for (final Grade grade : grades)
		{
			if (grade != null)
			{
				final Subject s = grade.getSubject();
				if (s != null)
				{
					if (!result.contains(s))
					{
						result.add(s);
					}
				}
			}
		}

		return result;
	}

	/**
	 * Liefert die Position dieses Fachs in der Liste der Faecher
	 * 
	 * @return position
	 */
	public int getPosition(Context context)
	{
		final Stundenplan stundenplan = (Stundenplan) context.getApplicationContext();
		final Vector<Subject> subjects = stundenplan.getSubjects();
		for (int i = 0; i < subjects.size(); i++)
		{
			if (subjects.elementAt(i) == this)
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns null rather than an empty vector when the input list is empty.
	 */
	public static Vector<String> subjectsToStringVector(Vector<Subject> subjects)
	{

		if (subjects.size() != 0)
		{
			final Vector<String> strings = new Vector<String>();
			for (int i = 0; i < subjects.size(); i++)
			{
				strings.add(subjects.elementAt(i).getName());
			}
			return strings;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Compares toString, which returns the name, and returns the first exact match or null.
	 */
	public static Subject findSubjectByName(String name, Context context)
	{
		final Stundenplan stundenplan = (Stundenplan) context.getApplicationContext();
		final Vector<Subject> vs = stundenplan.getSubjects();
		for (int i = 0; i < vs.size(); i++)
		{
			if (vs.elementAt(i).toString().equals(name))
			{
				return vs.elementAt(i);
			}
		}
		return null;
	}

	/**
	 * Same reference search as getPosition, but it reads the list from Stundenplan.getInstance()
	 * instead of a context.
	 */
	public static int getSubjectIndex(Subject subject)
	{
		final Vector<Subject> subs = Stundenplan.getInstance().getSubjects();
		for (int i = 0; i < subs.size(); i++)
		{
			if (subs.get(i) == subject)
			{
				return i;
			}
		}
		return -1;
	}
}
