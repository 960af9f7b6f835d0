/*
 * Holds one record of missed lessons (a note, a count, a subject, a date range, an excused flag
 * and an optional category) and offers static queries over the shared list from
 * Stundenplan.getInstance().getMissedClasses(). Each query walks that list in order and filters it
 * by subject, category or excused flag. It then collects the matching records, collects distinct
 * subjects or categories, or sums their amount fields. A category argument whose title is empty is
 * first turned into null, so it selects records without a category. The queries read the list at
 * call time and never modify it.
 */
package mmi.android.timetable.object;

import java.util.Calendar;
import java.util.Vector;

import mmi.android.timetable.activity.Stundenplan;

/**
 * Apart from setExcused, setSubject and setCategory, a record is fixed after construction; the
 * static helpers treat the amount as the number of missed lessons to add up.
 */
public class MissedClass
{
	private String note;
	/**
	 * Number of lessons this record stands for; every total in this class is a plain sum of these
	 * values.
	 */
	private int amount;
	private Subject subject;
	private Calendar startDate;
	private Calendar endDate;

	/**
	 * Splits every total into excused and unexcused parts, so for the same set of records the two
	 * parts always add up to the whole.
	 */
	private boolean excused;

	/**
	 * Null means the record has no category; category queries compare this field by reference.
	 */
	private MissedClassCategory category;

	/**
	 * Leaves category null, so the record only matches category queries given null or a category
	 * with an empty title.
	 */
	public MissedClass(String note, Calendar startDate, Calendar endDate, Subject subject, int amount)
	{
		this.note = note;
		this.subject = subject;
		this.amount = amount;
		this.startDate = startDate;
		this.endDate = endDate;
		excused = false;
	}

	/**
	 * Uses one calendar as the start date and leaves endDate and category null.
	 */
	public MissedClass(String note, Calendar startEndDate, Subject subject, int amount, boolean excused)
	{
		this.note = note;
		this.subject = subject;
		this.amount = amount;
		this.startDate = startEndDate;
		this.excused = excused;
	}

	/**
	 * Creates a record with no subject, no end date and no category.
	 */
	public MissedClass(String note, Calendar date, int amount)
	{
		this.note = note;
		subject = null;
		this.amount = amount;
		startDate = date;
		excused = false;
	}

	public MissedClass(Subject subject, String note, Calendar startDate, Calendar endDate, int amount, boolean excused, MissedClassCategory category)
	{
		this.note = note;
		this.subject = subject;
		this.amount = amount;
		this.startDate = startDate;
		this.endDate = endDate;
		this.excused = excused;
		this.category = category;
	}

	public void setExcused(boolean excused)
	{
		this.excused = excused;
	}

	/**
	 * Returns the note text given at construction.
	 */
	public String justGiveMeAReason()
	{
		return note;
	}

	public Subject getSubject()
	{
		return subject;
	}

	public int getAmount()
	{
		return amount;
	}

	public boolean isExcused()
	{
		return excused;
	}

	public Calendar getStartDate()
	{
		return startDate;
	}

	public Calendar getEndDate()
	{
		return endDate;
	}

	public void setSubject(Subject subject)
	{
		this.subject = subject;
	}

	public MissedClassCategory getCategory()
	{
		return category;
	}

	public void setCategory(MissedClassCategory category)
	{
		this.category = category;
	}

	/**
	 * Adds up the amount of every stored record, excused or not; amounts of 2 and 3 give 5, and an
	 * empty list gives 0.
	 */
	public static int getTotalMissedClasses()
	{
		final Stundenplan s = Stundenplan.getInstance();
		final Vector<MissedClass> vms = s.getMissedClasses();
		int result = 0;

		for (final MissedClass mc : vms)
		{
			result += mc.getAmount();
		}

		return result;
	}

	/**
	 * Counts only excused records; with getClassesWithoutExcuse it splits getTotalMissedClasses
	 * into two parts.
	 */
	public static int getExcusedClasses()
	{
		final Stundenplan s = Stundenplan.getInstance();
		final Vector<MissedClass> vms = s.getMissedClasses();
		int result = 0;

		for (final MissedClass mc : vms)
		{
			if (mc.isExcused())
			{
				result += mc.getAmount();
			}
		}

		return result;
	}

	public static int getClassesWithoutExcuse()
	{
		final Stundenplan s = Stundenplan.getInstance();
		final Vector<MissedClass> vms = s.getMissedClasses();
		int result = 0;

		for (final MissedClass mc : vms)
		{
			if (!mc.isExcused())
			{
				result += mc.getAmount();
			}
		}

		return result;
	}

	/**
	 * Distinct subjects in order of first appearance; Subject has no equals of its own, so
	 * contains matches the same object and a null subject appears at most once.
	 */
	public static Vector<Subject> getSubjectsWithMissedClasses()
	{
		final Stundenplan s = Stundenplan.getInstance();
		final Vector<MissedClass> vms = s.getMissedClasses();
		final Vector<Subject> result = new Vector<Subject>();

		for (final MissedClass mc : vms)
		{
			if (!result.contains(mc.getSubject()))
			{
				result.add(mc.getSubject());
			}
		}

		return result;
	}

	/**
	 * Calls equals on each record's subject, so every stored record needs a non-null subject here.
	 */
	public static Vector<MissedClass> getMissedClassesForSubject(Subject subject)
	{
		final Stundenplan s = Stundenplan.getInstance();
		final Vector<MissedClass> vms = s.getMissedClasses();
		final Vector<MissedClass> result = new Vector<MissedClass>();

		for (final MissedClass mc : vms)
		{
			if (mc.getSubject().equals(subject))
			{
				result.add(mc);
			}
		}

		return result;
	}

	/**
	 * Matches the subject by equals and the category by reference, after mapping an empty-titled
	 * category to null.
	 */
	public static Vector<MissedClass> getMissedClassesForCategoryAndSubject(MissedClassCategory category, Subject subject)
	{
		// An empty title stands for "no category", so it is mapped to null to match records whose
		// category field is null.
		if (category != null && category.getTitle().length() == 0)
		{
			category = null;
		}

		final Stundenplan s = Stundenplan.getInstance();
		final Vector<MissedClass> vms = s.getMissedClasses();
		final Vector<MissedClass> result = new Vector<MissedClass>();

		for (final MissedClass mc : vms)
		{
			if (mc.getSubject().equals(subject) && mc.getCategory() == category)
			{
				result.add(mc);
			}
		}

		return result;
	}

	/**
	 * Sum of amounts from getMissedClassesForCategoryAndSubject, so empty-title and null
	 * categories give the same total.
	 */
	public static int getTotalMissedClassesForCategoryAndSubject(MissedClassCategory category, Subject subject)
	{
		final Vector<MissedClass> vmc = getMissedClassesForCategoryAndSubject(category, subject);
		int result = 0;

		for (final MissedClass mc : vmc)
		{
			result += mc.getAmount();
		}

		return result;
	}

	/**
	 * Per-subject total; getExcusedAmount plus getWithoutExcusedAmount for the same subject equals
	 * this value.
	 */
	public static int getTotalAmount(Subject subject)
	{
		final Vector<MissedClass> vms = getMissedClassesForSubject(subject);
		int result = 0;

		for (final MissedClass mc : vms)
		{
			result += mc.getAmount();
		}

		return result;
	}

	public static int getExcusedAmount(Subject subject)
	{
		final Vector<MissedClass> vms = getMissedClassesForSubject(subject);
		int result = 0;

		for (final MissedClass mc : vms)
		{
			if (mc.isExcused())
			{
				result += mc.getAmount();
			}
		}

		return result;
	}

	public static int getWithoutExcusedAmount(Subject subject)
	{
		final Vector<MissedClass> vms = getMissedClassesForSubject(subject);
		int result = 0;

		for (final MissedClass mc : vms)
		{
			if (!mc.isExcused())
			{
				result += mc.getAmount();
			}
		}

		return result;
	}

	/**
	 * Finds the position by reference, not by equals, and returns -1 when the record is not in the
	 * shared list.
	 */
	public static int getIndex(MissedClass mc)
	{
		final Stundenplan s = Stundenplan.getInstance();

		for (int i = 0; i < s.getMissedClasses().size(); i++)
		{
			if (s.getMissedClasses().get(i) == mc)
			{
				return i;
			}
		}

		return -1;
	}

	/**
	 * Distinct non-null categories in order of first use; records without a category add nothing.
	 */
	public static Vector<MissedClassCategory> getUsedCategories()
	{
		final Vector<MissedClassCategory> v = new Vector<MissedClassCategory>();
		final Stundenplan s = Stundenplan.getInstance();
		final Vector<MissedClass> vmc = s.getMissedClasses();

		for (final MissedClass mc : vmc)
		{
			if (mc.getCategory() != null && !v.contains(mc.getCategory()))
			{
				v.add(mc.getCategory());
			}
		}

		return v;
	}

	/**
	 * Matches categories by reference, so a separate object with the same title does not match;
	 * null, or an empty title, selects uncategorised records.
	 */
	public static Vector<MissedClass> getMissedClassForCategory(MissedClassCategory category)
	{
		if (category != null && category.getTitle().length() == 0)
		{
			category = null;
		}

		final Stundenplan s = Stundenplan.getInstance();
		final Vector<MissedClass> vmc = s.getMissedClasses();
		final Vector<MissedClass> result = new Vector<MissedClass>();

		for (final MissedClass mc : vmc)
		{
			if (mc.getCategory() == category)
			{
				result.add(mc);
			}
		}

		return result;
	}

	/**
	 * Repeats the empty-title mapping before delegating, although getMissedClassForCategory would
	 * apply it too.
	 */
	public static Vector<MissedClass> getExcusedMissedClassForCategory(MissedClassCategory category)
	{
		if (category != null && category.getTitle().length() == 0)
		{
			category = null;
		}

		final Vector<MissedClass> vmc = getMissedClassForCategory(category);
		final Vector<MissedClass> result = new Vector<MissedClass>();

		for (final MissedClass mc : vmc)
		{
			if (mc.isExcused())
			{
				result.add(mc);
			}
		}

		return result;
	}

	public static Vector<MissedClass> getUnexcusedMissedClassForCategory(MissedClassCategory category)
	{
		if (category != null && category.getTitle().length() == 0)
		{
			category = null;
		}

		final Vector<MissedClass> vmc = getMissedClassForCategory(category);
		final Vector<MissedClass> result = new Vector<MissedClass>();

		for (final MissedClass mc : vmc)
		{
			if (!mc.isExcused())
			{
				result.add(mc);
			}
		}

		return result;
	}

	/**
	 * Sums getUnexcusedMissedClassForCategory; amounts 1 and 4 on unexcused records of that
	 * category give 5.
	 */
	public static int getUnexcusedAmountForCategory(MissedClassCategory category)
	{
		if (category != null && category.getTitle().length() == 0)
		{
			category = null;
		}

		final Vector<MissedClass> vmc = getUnexcusedMissedClassForCategory(category);
		int result = 0;

		for (final MissedClass mc : vmc)
		{
			result += mc.getAmount();
		}
		return result;
	}

	public static int getExcusedAmountForCategory(MissedClassCategory category)
	{
		if (category != null && category.getTitle().length() == 0)
		{
			category = null;
		}

		final Vector<MissedClass> vmc = getExcusedMissedClassForCategory(category);
		int result = 0;

		for (final MissedClass mc : vmc)
		{
			result += mc.getAmount();
		}

		return result;
	}

	/**
	 * Distinct subjects of records in the given category, again treating an empty title as no
	 * category.
	 */
	public static Vector<Subject> getSubjectsWithMissedClassesForCategory(MissedClassCategory category)
	{
		if (category != null && category.getTitle().length() == 0)
		{
			category = null;
		}

		final Stundenplan s = Stundenplan.getInstance();
		final Vector<MissedClass> vms = s.getMissedClasses();
		final Vector<Subject> result = new Vector<Subject>();

		for (final MissedClass mc : vms)
		{
			if (!result.contains(mc.getSubject()) && mc.getCategory() == category)
			{
				result.add(mc.getSubject());
			}
		}

		return result;
	}

	/**
	 * Category filtering and the empty-title mapping come from getUnexcusedMissedClassForCategory;
	 * only the subject match by equals is added here.
	 */
	public static Vector<MissedClass> getUnexcusedMissedClassForCategoryAndSubject(Subject subject, MissedClassCategory category)
	{
		final Vector<MissedClass> vmc = getUnexcusedMissedClassForCategory(category);
		final Vector<MissedClass> result = new Vector<MissedClass>();

		for (final MissedClass mc : vmc)
		{
			if (mc.getSubject().equals(subject))
			{
				result.add(mc);
			}
		}

		return result;
	}

	public static Vector<MissedClass> getExcusedMissedClassForCategoryAndSubject(Subject subject, MissedClassCategory category)
	{
		final Vector<MissedClass> vmc = getExcusedMissedClassForCategory(category);
		final Vector<MissedClass> result = new Vector<MissedClass>();

		for (final MissedClass mc : vmc)
		{
			if (mc.getSubject().equals(subject))
			{
				result.add(mc);
			}
		}

		return result;
	}

	/**
	 * Distinct subjects of unexcused records, in order of first appearance.
	 */
	public static Vector<Subject> getSubjectsWithUnexcusedMissedClasses()
	{
		final Vector<MissedClass> vmc = Stundenplan.getInstance().getMissedClasses();
		final Vector<Subject> result = new Vector<Subject>();

		for (final MissedClass mc : vmc)
		{
			if (!mc.isExcused())
			{
				if (!result.contains(mc.getSubject()))
				{
					result.add(mc.getSubject());
				}
			}
		}
		return result;
	}

	public static Vector<Subject> getSubjectsWithExcusedMissedClasses()
	{
		final Vector<MissedClass> vmc = Stundenplan.getInstance().getMissedClasses();
		final Vector<Subject> result = new Vector<Subject>();

		for (final MissedClass mc : vmc)
		{
			if (mc.isExcused())
			{
				if (!result.contains(mc.getSubject()))
				{
					result.add(mc.getSubject());
				}
			}
		}
		return result;
	}

	/**
	 * Checks the excused flag first, then category by reference and subject by containment.
	 */
	public static Vector<Subject> getSubjectsWithUnexcusedMissedClassesForCategory(MissedClassCategory category)
	{
		if (category != null && category.getTitle().length() == 0)
		{
			category = null;
		}

		final Vector<MissedClass> vmc = Stundenplan.getInstance().getMissedClasses();
		final Vector<Subject> result = new Vector<Subject>();

		for (final MissedClass mc : vmc)
		{
			if (!mc.isExcused())
			{
				if (!result.contains(mc.getSubject()) && mc.getCategory() == category)
				{
					result.add(mc.getSubject());
				}
			}
		}
		return result;
	}

	public static Vector<Subject> getSubjectsWithExcusedMissedClassesForCategory(MissedClassCategory category)
	{
		if (category != null && category.getTitle().length() == 0)
		{
			category = null;
		}

		final Vector<MissedClass> vmc = Stundenplan.getInstance().getMissedClasses();
		final Vector<Subject> result = new Vector<Subject>();

		for (final MissedClass mc : vmc)
		{
			if (mc.isExcused())
			{
				if (!result.contains(mc.getSubject()) && mc.getCategory() == category)
				{
					result.add(mc.getSubject());
				}
			}
		}
		return result;
	}

	/**
	 * Sum over every record of the category, excused and unexcused; it equals the excused plus the
	 * unexcused totals for the same category.
	 */
	public static int getTotalMissedClassesForCategory(MissedClassCategory category)
	{
		final Vector<MissedClass> vmc = getMissedClassForCategory(category);
		int result = 0;

		for (final MissedClass mc : vmc)
		{
			result += mc.getAmount();
		}
		return result;
	}

	public static int getTotalExcusedMissedClassesForCategory(MissedClassCategory category)
	{
		final Vector<MissedClass> vmc = getExcusedMissedClassForCategory(category);
		int result = 0;

		for (final MissedClass mc : vmc)
		{
			result += mc.getAmount();
		}
		return result;
	}

	public static int getTotalUnexcusedMissedClassesForCategory(MissedClassCategory category)
	{
		final Vector<MissedClass> vmc = getUnexcusedMissedClassForCategory(category);
		int result = 0;

		for (final MissedClass mc : vmc)
		{
			result += mc.getAmount();
		}
		return result;
	}

	/**
	 * Argument order differs from the delegate, which takes subject first and category second.
	 */
	public static int getTotalExcusedMissedClassesForCategoryAndSubject(MissedClassCategory category, Subject subject)
	{
		final Vector<MissedClass> vmc = getExcusedMissedClassForCategoryAndSubject(subject, category);
		int result = 0;

		for (final MissedClass mc : vmc)
		{
			result += mc.getAmount();
		}
		return result;
	}

	public static int getTotalUnexcusedMissedClassesForCategoryAndSubject(MissedClassCategory category, Subject subject)
	{
		final Vector<MissedClass> vmc = getUnexcusedMissedClassForCategoryAndSubject(subject, category);
		int result = 0;

		for (final MissedClass mc : vmc)
		{
			result += mc.getAmount();
		}
		return result;
	}

	/**
	 * Compares subjects with ==, which for Subject gives the same result as equals and also
	 * matches records whose subject is null when null is passed.
	 */
	public static Vector<MissedClass> getExcusedMissedClassesForSubject(Subject subject)
	{
		final Vector<MissedClass> vmc = Stundenplan.getInstance().getMissedClasses();
		final Vector<MissedClass> result = new Vector<MissedClass>();

		for (final MissedClass mc : vmc)
		{
			if (mc.getSubject() == subject)
			{
				if (mc.isExcused())
				{
					result.add(mc);
				}
			}
		}
		return result;
	}

	public static Vector<MissedClass> getUnexcusedMissedClassesForSubject(Subject subject)
	{
		final Vector<MissedClass> vmc = Stundenplan.getInstance().getMissedClasses();
		final Vector<MissedClass> result = new Vector<MissedClass>();

		for (final MissedClass mc : vmc)
		{
			if (mc.getSubject() == subject)
			{
				if (!mc.isExcused())
				{
					result.add(mc);
				}
			}
		}
		return result;
	}
}
