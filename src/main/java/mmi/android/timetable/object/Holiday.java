/*
 * Represents a named, coloured holiday period whose start and end are truncated to midnight, and
 * answers date questions about it. Day counts are differences between midnight calendars divided
 * by one day and rounded, so a one-hour daylight-saving shift does not change them. isNow and
 * intersectsWith treat a date as covered when the holiday starts or ends on that day or the date
 * lies strictly between start and end. Static helpers scan the holiday vector held by the
 * Stundenplan application object.
 */
package mmi.android.timetable.object;

import android.content.Context;

import java.util.Calendar;
import java.util.Vector;

import mmi.android.timetable.activity.Stundenplan;

public class Holiday {
	
	private Calendar start;
	private Calendar end;
	private String name;
	private int color;
	
	public Holiday(Calendar start, Calendar end, String name, int color) {
		// The caller's Calendar objects are changed in place and stored, not copied, so later
		// changes the caller makes to them move this holiday too.
		start.set(Calendar.MILLISECOND,0);
		start.set(Calendar.SECOND,0);
		start.set(Calendar.HOUR,0);
		start.set(Calendar.MINUTE,0);
		start.set(Calendar.HOUR_OF_DAY,0);
		end.set(Calendar.MILLISECOND,0);
		end.set(Calendar.SECOND,0);
		end.set(Calendar.HOUR,0);
		end.set(Calendar.MINUTE,0);
		end.set(Calendar.HOUR_OF_DAY, 0);
		this.setStart(start);
		this.setEnd(end);
		this.setName(name);
		this.setColor(color);
	}
	
	public Calendar getStart() {
		return start;
	}
	public void setStart(Calendar start) {
		this.start = start;
	}
	public Calendar getEnd() {
		return end;
	}
	public void setEnd(Calendar end) {
		this.end = end;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getDaysUntil() {
		Calendar now = Calendar.getInstance();
		now.set(Calendar.MILLISECOND,0);
		now.set(Calendar.SECOND,0);
		now.set(Calendar.HOUR,0);
		now.set(Calendar.MINUTE,0);
		now.set(Calendar.HOUR_OF_DAY, 0);
		long timeNow = now.getTimeInMillis();
		long timeStart = start.getTimeInMillis();
		// Example: a start at midnight on the 10th with today the 8th gives 2; a 47-hour span
		// across a clock change gives 1.96, which rounds to 2. The result turns negative once the
		// start has passed.
		return (int) Math.round((((double)(timeStart-timeNow))/(1000*60*60*24)));
	}
	public int getDaysUntil(Calendar now) {
		// Truncates the passed calendar itself, so the caller's value loses its time of day.
		now.set(Calendar.MILLISECOND,0);
		now.set(Calendar.SECOND,0);
		now.set(Calendar.HOUR,0);
		now.set(Calendar.MINUTE,0);
		now.set(Calendar.HOUR_OF_DAY, 0);
		long timeNow = now.getTimeInMillis();
		long timeStart = start.getTimeInMillis();
		return (int) Math.round((((double)(timeStart-timeNow))/(1000*60*60*24)));
	}
	public int getDaysLeft() {
		Calendar now = Calendar.getInstance();
		now.set(Calendar.MILLISECOND,0);
		now.set(Calendar.SECOND,0);
		now.set(Calendar.HOUR,0);
		now.set(Calendar.MINUTE,0);
		now.set(Calendar.HOUR_OF_DAY, 0);
		long timeNow = now.getTimeInMillis();
		long timeEnd = end.getTimeInMillis();
		return (int) Math.round((((double)(timeEnd-timeNow))/(1000*60*60*24)));
	}
	public int getDaysLeft(Calendar now) {
		now.set(Calendar.MILLISECOND,0);
		now.set(Calendar.SECOND,0);
		now.set(Calendar.HOUR,0);
		now.set(Calendar.MINUTE,0);
		now.set(Calendar.HOUR_OF_DAY, 0);
		long timeNow = now.getTimeInMillis();
		long timeEnd = end.getTimeInMillis();
		return (int) Math.round((((double)(timeEnd-timeNow))/(1000*60*60*24)));
	}
	public int getColor() {
		return color;
	}
	public void setColor(int color) {
		this.color = color;
	}
	public boolean isNow() {
		Calendar now = Calendar.getInstance();
		// now keeps its time of day, so it lies strictly between start and end on inner days; the
		// two day checks cover the first and last day.
		return getDaysUntil() == 0 || getDaysLeft() == 0 || (now.after(start) && now.before(end));
	}
	public boolean intersectsWith(Calendar c) {
		return getDaysUntil(c) == 0 || getDaysLeft(c) == 0 || (c.after(start) && c.before(end));
	}
	public static boolean isHoliday(Context c) {
		Stundenplan stundenplan = (Stundenplan) c.getApplicationContext();
		Vector<Holiday> holidays = stundenplan.getHolidays();
		for (Holiday h : holidays) {
			if (h.isNow()) return true;
		}
		return false;
	}
	public boolean intersects(Calendar start, Calendar end) {
		// True only when one of the two given dates falls within this holiday; both calendars are
		// truncated to midnight as a side effect.
		return intersectsWith(start) || intersectsWith(end);
	}
	public int getIndex() {
		Vector<Holiday> holidays = Stundenplan.getInstance().getHolidays();
		for (int i=0;i<holidays.size();i++) {
			if (holidays.elementAt(i)==this) {
				return i;
			}
		}
		return -1;
	}
	public static Holiday getCurrent(Context c) {
		Vector<Holiday> holidays = ((Stundenplan)c.getApplicationContext()).getHolidays();
		for (Holiday h : holidays) {
			if (h.isNow()) return h;
		}
		return null;
	}

	public static Holiday getNext() {
		Stundenplan s = Stundenplan.getInstance();
		Vector<Holiday> h = s.getHolidays();
		if (h.size() == 0) return null;
		Holiday nextHoliday = null;
		Calendar now = Calendar.getInstance();
		for (Holiday holiday : h) {
			// Start is at midnight, so a holiday starting today is not after now and is not
			// returned; among later starts the earliest wins.
			if (holiday.getStart().after(now) && (nextHoliday == null || holiday.getStart().before(nextHoliday.getStart()))) {
				nextHoliday = holiday;
			}
		}
		return nextHoliday;
	}
}
