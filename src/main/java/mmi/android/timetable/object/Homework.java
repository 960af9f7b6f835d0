/*
 * Models one homework entry with text, subject, due date, optional image file paths, a done flag
 * and an optional reminder time, and provides static queries over the homework vector held by the
 * Stundenplan application object. The queries filter that vector by done state, reminder, due day
 * or the date of the next lesson, and return new vectors. Positions are found with equals, which
 * Homework does not override, so they identify the exact object. Date checks either truncate
 * calendars to midnight or compare the year, month and day fields.
 */
package mmi.android.timetable.object;

import android.content.Context;

import java.util.Calendar;
import java.util.Vector;

import mmi.android.timetable.R;
import mmi.android.timetable.activity.Stundenplan;
import mmi.android.timetable.tools.Tools;

public class Homework {
	
	public static final String HOMEWORK_POSITION = "homeworkPosition";
	
	private Subject subject;
	private String homework;
	private Calendar calendar;
	private Vector<String> imageFilePaths;
	private boolean done;
	private Calendar notifyTime;
	
	/**
	 * done starts false and the reminder null until setDone and setNotifyTime are called.
	 */
	public Homework(String homework, Subject subject, Calendar date, Vector<String> imageFilePaths) {
		this.homework = homework;
		this.subject = subject;
		this.calendar = date;
		this.imageFilePaths = imageFilePaths;
	}
	public void setDone(boolean done)
	{
		this.done = done;
	}
	public boolean isDone()
	{
			return this.done;
	}
	public String getHomework() {
		return homework;
	}
	public void setHomework(String homework) {
		this.homework = homework;
	}

	public Subject getSubject() {
		return subject;
	}
	public void setSubject(Subject subject) {
		this.subject = subject;
	}
	public Calendar getCalendar() {
		return calendar;
	}
	public void setCalendar(Calendar date) {
		this.calendar = date;
	}
	@Override
	public String toString() {
		// Needs a non-null subject; the text part is used as it is, even when empty.
		return subject.toString()+" - "+homework;
	}
	public String getHomeworkToString(Context c) {
		// Empty homework text is replaced by the images string resource, so an entry holding only
		// images still shows a label.
		return subject.toString()+" - "+(homework.length() == 0 ? c.getString(R.string.images) : homework);
	}
	
	public Vector<String> getImageFilePaths() {
		return imageFilePaths;
	}
	
	public void setImageFilePaths(Vector<String> imageFilePaths) {
		this.imageFilePaths = imageFilePaths;
	}
	
	public static int getPositionInHomeworkVector(Context c, Homework homework) {
		Stundenplan stundenplan = (Stundenplan) c.getApplicationContext();
		Vector<Homework> vHomework = stundenplan.getHomework();
		for (int i=0;i<vHomework.size();i++) {
			Homework h = vHomework.elementAt(i);
			if (h.equals(homework)) {
				return i;
			}
		}
		return -1;
	}
	
	public static int getUpcomingCount(Context c) {
		Stundenplan stundenplan = (Stundenplan) c.getApplicationContext();
		Vector<Homework> vh = stundenplan.getHomework();
		int counter = 0;
		Calendar c1 = Calendar.getInstance();
		// c1 becomes today's midnight, so homework due today at any time after midnight counts
		// along with every later date. Example: at 15:00 on the 5th, homework due at 08:00 on the
		// 5th counts, while homework due on the 4th does not.
		c1.set(Calendar.HOUR,0);
		c1.set(Calendar.HOUR_OF_DAY,0);
		c1.set(Calendar.MINUTE,0);
		c1.set(Calendar.SECOND,0);
		c1.set(Calendar.MILLISECOND,0);
		for (Homework h : vh) {
			if (h.getCalendar().after(c1)) {
				counter++;
			}
		}
		return counter;
	}
	
	public int getPosition() {
		Stundenplan stundenplan = Stundenplan.getInstance();
		Vector<Homework> vector = stundenplan.getHomework();
		for (int i=0;i<vector.size();i++) {
			Homework h = vector.elementAt(i);
			// Homework does not override equals, so this finds the same object; an equal-looking
			// copy gives -1.
			if (h.equals(this)) {
				return i;
			}
		}
		return -1;
	}
	
	public static Vector<Homework> getHomeworkForNextLesson(Context c) {
		Stundenplan stundenplan = (Stundenplan) c.getApplicationContext();
		Vector<Homework> homework = stundenplan.getHomework();
		Vector<Homework> filteredHomework = new Vector<Homework>();
		Calendar cNext;
		// The next lesson date comes from the AB-week variant when that mode is enabled.
		if (stundenplan.abWeekIsEnabled()) {
			cNext= Tools.getNextLessonCalendarAB(c);
		} else {
			cNext= Tools.getNextLessonCalendar(c);
		}
		// When no next lesson is found, the full vector is returned unchanged, and it may be null;
		// otherwise a null vector becomes an empty one.
		if (cNext != null) {
			Vector<Integer> previousHomeworkPositions = new Vector<Integer>();
			if (homework == null) {
				homework = new Vector<Homework>();
			} else {
				for (int i=0;i<homework.size();i++) {
					// Matches on the calendar day only, so the homework's time of day does not
					// matter.
					if ((homework.elementAt(i).getCalendar().get(Calendar.YEAR) == cNext.get(Calendar.YEAR)) && homework.elementAt(i).getCalendar().get(Calendar.MONTH) == cNext.get(Calendar.MONTH) && homework.elementAt(i).getCalendar().get(Calendar.DAY_OF_MONTH) == cNext.get(Calendar.DAY_OF_MONTH)) {
						filteredHomework.add(homework.elementAt(i));
						previousHomeworkPositions.add(Integer.valueOf(i));
					}
				} // filter out homework for next lesson date
				homework = filteredHomework;
			}
		}
		return homework;
	}
	
	/**
	 * 
	 * @return 0 when today, 1 when tomorrow, etc
	 */
	public int getDaysLeft() {
		// A copy of the due date is truncated to midnight, so the homework keeps its own time.
		// Rounding absorbs daylight-saving days. Past dates give negative values.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.MILLISECOND,0);
		c.set(Calendar.SECOND,0);
		c.set(Calendar.MINUTE,0);
		c.set(Calendar.HOUR,0);
		c.set(Calendar.HOUR_OF_DAY,0);
		// Example: for homework due tomorrow at 14:00 and a call today at 09:00, both become
		// midnight and the result is 1.
		Calendar cHomework = (Calendar) getCalendar().clone();
		cHomework.set(Calendar.MILLISECOND,0);
		cHomework.set(Calendar.SECOND,0);
		cHomework.set(Calendar.MINUTE,0);
		cHomework.set(Calendar.HOUR,0);
		cHomework.set(Calendar.HOUR_OF_DAY,0);
		return (int) Math.round(((double)(cHomework.getTimeInMillis() - c.getTimeInMillis())/(1000*60*60*24)));
	}
	
	public static Vector<Homework> getDoneHomework(Context c) {
		Stundenplan s = (Stundenplan) c.getApplicationContext();
		Vector<Homework> homework = s.getHomework();
		Vector<Homework> doneHomework = new Vector<Homework>();
		for (Homework h : homework) {
			if (h.isDone()) {
				doneHomework.add(h);
			}
		}
		return doneHomework;
	}
	public static Vector<Homework> getUndoneHomework(Context c) {
		Stundenplan s =(Stundenplan)c.getApplicationContext();
		Vector<Homework> homework = s.getHomework();
		Vector<Homework> undoneHomework = new Vector<Homework>();
		for (Homework h : homework) {
			if (!h.isDone()) {
				undoneHomework.add(h);
			}
		}
		return undoneHomework;
	}
	
	public static Vector<Homework> getUndoneReminderHomework(Context c) {
		Stundenplan s = (Stundenplan) c.getApplicationContext();
		Vector<Homework> homework = s.getHomework();
		Vector<Homework> result = new Vector<Homework>();
		for (Homework hw : homework) {
			// Only entries not yet done whose reminder was set through setNotifyTime are returned.
			if (!hw.isDone() && hw.getReminder() != null) {
				result.add(hw);
			}
		}
		return result;
	}
	
	public static Vector<Homework> getHomeworkForToday(Context c) {
		Stundenplan s = (Stundenplan) c.getApplicationContext();
		Vector<Homework> homework = s.getHomework();
		Vector<Homework> todayHomework = new Vector<Homework>();
		Calendar now = Calendar.getInstance();
		for (Homework hw : homework) {
			Calendar cHW = hw.getCalendar();
			// Compares calendar fields rather than milliseconds, so any time on today's date
			// matches.
			if (cHW.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH) &&
				cHW.get(Calendar.MONTH) == now.get(Calendar.MONTH) &&
				cHW.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
				todayHomework.add(hw);
			}
		}
		return todayHomework;
	}

	public Calendar getReminder() {
		return notifyTime;
	}

	public void setNotifyTime(Calendar calNotify) {
		this.notifyTime = calNotify;
	}

}
