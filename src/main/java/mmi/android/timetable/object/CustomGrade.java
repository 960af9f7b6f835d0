package mmi.android.timetable.object;

import java.util.Vector;

import mmi.android.timetable.activity.Stundenplan;
import mmi.android.timetable.tools.Tools;

/**
 * The class <code>CustomGrade</code> represents an grade, which can be user generated. It contains information about the grade and can be used for many different tasks.
 */
public class CustomGrade
{
	private String title;
	private float value;
	/**
	 * Defaults to empty, never null, unless null is set explicitly.
	 */
	private String description = "";

	/**
	 * Creates an instance of this class with the given <code>title</code> and the given <code>value</code>.
	 * 
	 * @param name
	 *            title of this object
	 * @param value
	 *            value of this object
	 */
	public CustomGrade(String name, float value)
	{
		this.title = name;
		this.value = value;
	}

	/**
	 * Returns the title of this object.
	 * 
	 * @return the title of this object.
	 */
	public String getTitle()
	{
		return title;
	}

	/**
	 * Returns the value of this object.
	 * 
	 * @return the value of this object.
	 */
	public float getValue()
	{
		return value;
	}

	/**
	 * Returns the description of this object.
	 * 
	 * @return the description of this object.
	 */
	public String getDescription()
	{
		return description;
	}

	/**
	 * Sets the description of this object
	 * 
	 * @param discription
	 *            the new description
	 */
	public void setDescription(String discription)
	{
		this.description = discription;
	}

	/**
	 * Returns the title of the closest grade to the given <code>value</code>.
	 * 
	 * @param value
	 *            value to be searched for
	 * @return title of the grade next to the <code>value</code>
	 */
	public static String getClosestGradeString(float value)
	{
		// Needs at least one custom grade; with none, getClosestGrade returns null.
		return getClosestGrade(value).toString();
	}

	/**
	 * Returns the closest grade to the given <code>value</code>.
	 * 
	 * @param value
	 *            value to be searched for
	 * @return the grade, which value is next to <code>value</code>
	 */
	public static CustomGrade getClosestGrade(float value)
	{
		final Stundenplan stundenplan = Stundenplan.getInstance();
		// Returns null when the grade list is empty.
		CustomGrade result = null;
		Vector<CustomGrade> grades = stundenplan.getCustomGrades();
		for (CustomGrade grade : grades)
			if (result == null || Math.abs(value - grade.getValue()) < Math.abs(value - result.getValue()))
				result = grade;
		return result;
	}


	@Override
	public String toString()
	{
		return title;
	}

	/**
	 * Returns a vector with the strings of all grades of <code>Stundenplan</code>.
	 * 
	 * @param withValue
	 *            allows to add the value behind the title
	 * @return vector of strings with all grades
	 */
	public static Vector<String> getGradesAsStrings(boolean withValue)
	{
		final Stundenplan stundenplan = Stundenplan.getInstance();
		Vector<CustomGrade> grades = stundenplan.getCustomGrades();
		Vector<String> result = new Vector<String>();
		String str;
		// Output order follows getCustomGrades(), so a string's index equals that grade's
		// getIndex().
		for (CustomGrade grade : grades)
		{
			str = grade.getTitle();
			if (withValue)
				str = str + "  (" + Tools.formatFloat(grade.getValue(), 3) + ")";
			result.add(str);
		}
		return result;
	}

	/**
	 * Returns the index of the given <code>grade</code>.
	 * 
	 * @param grade
	 *            the grade to be searched for
	 * @return the index of the grade, or -1 if it is not found
	 */
	public static int getIndex(CustomGrade grade)
	{
		final Stundenplan stundenplan = Stundenplan.getInstance();
		Vector<CustomGrade> grades = stundenplan.getCustomGrades();
		for (int i = 0; i < grades.size(); i++)
			if (grades.get(i) == grade)
				return i;
		return -1;
	}

	/**
	 * Returns the grade, that has the given <code>title</code>.
	 * 
	 * @param title
	 *            title of the given object
	 * @return the object, that has the specific title
	 */
	public static CustomGrade findGradeByTitle(String title)
	{
		final Stundenplan stundenplan = Stundenplan.getInstance();
		for (CustomGrade grade : stundenplan.getCustomGrades())
			if (grade.getTitle().equals(title))
				return grade;
		return null;
	}

}
