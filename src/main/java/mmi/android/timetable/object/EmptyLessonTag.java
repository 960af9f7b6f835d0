package mmi.android.timetable.object;

/**
 * Immutable holder for one empty lesson slot, identified by weekday, hour and week mode; the
 * fields are set only in the constructor.
 */
public class EmptyLessonTag
{
	private int weekday;
	private int hour;
	private int weekmode;

	/**
	 * Creates an instance of this EmptyLessonTag with the given information.
	 * 
	 * @param weekday
	 *            the weekday of the lesson
	 * @param hour
	 *            the hour of the lesson
	 * @param weekmode
	 *            the weekmode of the lesson
	 */
	public EmptyLessonTag(int weekday, int hour, int weekmode)
	{
		this.weekday = weekday;
		this.hour = hour;
		this.weekmode = weekmode;
	}

	/**
	 * Returns the weekmode of the lesson
	 * 
	 * @return weekmode of the lesson
	 */
	public int getWeekmode()
	{
		return weekmode;
	}

	/**
	 * Returns the weekday of the lesson
	 * 
	 * @return weekday of the lesson
	 */
	public int getWeekday()
	{
		return weekday;
	}

	/**
	 * Returns the hour of the lesson
	 * 
	 * @return hour of the lesson
	 */
	public int getHour()
	{
		return hour;
	}

}
