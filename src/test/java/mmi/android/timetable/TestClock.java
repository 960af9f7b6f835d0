package mmi.android.timetable;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Sets the wall clock that Calendar.getInstance() reads. Robolectric's SystemClock.setCurrentTimeMillis
 * moves only the Android clocks, not java.util.Calendar, so the default time zone is shifted instead:
 * local time becomes hour:minute:00 of the given weekday (today or within the coming week, so
 * every call of one test for that weekday lands on the same date) and runs on from there.
 */
public final class TestClock
{
	private static final TimeZone REAL = TimeZone.getDefault();

	private TestClock() {}

	/** dayOfWeek as Calendar counts it (Calendar.SUNDAY = 1). */
	public static void set(int dayOfWeek, int hour, int minute)
	{
		long now = System.currentTimeMillis();
		Calendar target = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		target.setTimeInMillis(now);
		target.set(Calendar.HOUR_OF_DAY, hour);
		target.set(Calendar.MINUTE, minute);
		target.set(Calendar.SECOND, 0);
		target.set(Calendar.MILLISECOND, 0);
		while (target.get(Calendar.DAY_OF_WEEK) != dayOfWeek)
			target.add(Calendar.DATE, 1);
		TimeZone.setDefault(new SimpleTimeZone((int) (target.getTimeInMillis() - now), "TestClock"));
	}

	public static void reset()
	{
		TimeZone.setDefault(REAL);
	}
}
