/*
 * Describes a named category for missed lessons and offers lookups over the category list that the
 * application object holds. The title is the only data and serves as both key and display text.
 */
package mmi.android.timetable.object;

import android.content.Context;

import java.util.Vector;

import mmi.android.timetable.activity.Stundenplan;

public class MissedClassCategory
{
	private String title;

	public MissedClassCategory(String title)
	{
		this.title = title;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	/**
	 * Returns the first category whose title equals the given one exactly, case included, or null;
	 * the application context must be a Stundenplan.
	 */
	public static MissedClassCategory findCategoryByTitle(Context context, String title)
	{
		final Stundenplan s = (Stundenplan) context.getApplicationContext();
		for (final MissedClassCategory category : s.getMissedClassCategories())
		{
			if (category.getTitle().equals(title))
			{
				return category;
			}
		}
		return null;
	}

	public static Vector<String> getCategoriesAsStrings()
	{
		final Stundenplan s = Stundenplan.getInstance();
		final Vector<MissedClassCategory> vmc = s.getMissedClassCategories();
		return getCategoriesAsStrings(vmc);
	}

	/**
	 * Keeps the input order, so position i in the result is the title of category i.
	 */
	public static Vector<String> getCategoriesAsStrings(Vector<MissedClassCategory> vmc)
	{
		final Vector<String> result = new Vector<String>();
		for (final MissedClassCategory mcc : vmc)
		{
			result.add(mcc.getTitle());
		}
		return result;
	}

}
