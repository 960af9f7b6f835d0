/*
 * Static helpers for the timetable app. They compare and shift Calendar dates, work out the A/B
 * week mode from the parity of the week number, find the lesson running now or coming next, post
 * notifications, decode and scale images, and format numbers. Most methods cast
 * getApplicationContext() to Stundenplan to read settings and the shared lesson list, so the
 * Context passed in must belong to an application whose class is Stundenplan. getWeekMode builds
 * on isAWeek and feeds lessonIsAtTime, which in turn backs getNextLessonAtTime, getLessonNow and
 * getNextLesson. Lessons store Sunday as TimetableObject.SUNDAY, so callers holding a Calendar
 * weekday convert Calendar.SUNDAY before comparing.
 */
package mmi.android.timetable.tools;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import mmi.android.timetable.R;
import mmi.android.timetable.activity.Stundenplan;
import mmi.android.timetable.object.Holiday;
import mmi.android.timetable.object.Homework;
import mmi.android.timetable.object.Subject;
import mmi.android.timetable.object.Time;
import mmi.android.timetable.object.TimetableObject;

/**
 * 
 * This abstract class contains global static functions which are used all over the application.
 * 
 */

public abstract class Tools {
	
	/**
	 * Checks for a given weekday and week mode if a lesson already exists.
	 * @param v !=null
	 * @param dayOfWeek
	 * @param lesson
	 * @param weekmode
	 * @return true if the lesson is already taken. False otherwise.
	 */
	public static boolean lessonAlreadyTaken(Vector<TimetableObject> v, int dayOfWeek, int lesson, int weekmode) {
		// A slot counts as taken when an entry has the same day and lesson number and either the
		// same week mode or WEEK_AB, because an AB lesson occupies the slot in both weeks.
		for(int i=0; i<v.size(); i++) {
			if(v.elementAt(i).getDayOfWeek() == dayOfWeek && v.elementAt(i).getLesson() == lesson) {
				if(v.elementAt(i).getWeekMode() == weekmode || v.elementAt(i).getWeekMode() == TimetableObject.WEEK_AB) {
					return true;
				}
			}
		}
		return false;
	}	
	
	/**
	 * @param c1 !=null
	 * @param c2 !=null
	 * @return true if c1 and c2 are the same day
	 * 			false otherwise.
	 */
	public static boolean compareDates(Calendar c1, Calendar c2) {
		// Time of day is ignored, so 08:00 and 23:59 on the same date compare equal; a null
		// argument yields false rather than an exception.
		if(c1 == null || c2 == null) return false;
		if(c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH)
				&& c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Like compareDates but also matches hour and minute, while seconds and milliseconds are
	 * ignored; null on either side yields false.
	 */
	public static boolean compareDatesWithTime(Calendar c1, Calendar c2) {
		if(c1 == null || c2 == null) return false;
		if(c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH)
				&& c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH)
				&& c1.get(Calendar.HOUR_OF_DAY) == c2.get(Calendar.HOUR_OF_DAY)
				&& c1.get(Calendar.MINUTE) == c2.get(Calendar.MINUTE)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Resets the time of both calendars to midnight.
	 * @param cal1 !=null
	 * @param cal2 !=null
	 * @return difference in days
	 */
	public static int getDays(Calendar cal1, Calendar cal2) {
		// Both arguments are modified in place and left at midnight, so callers who still need the
		// original times must pass copies.
		cal1.set(Calendar.HOUR, 0);		cal1.set(Calendar.HOUR_OF_DAY, 0);
		cal1.set(Calendar.MINUTE, 0);	cal1.set(Calendar.SECOND, 0);
		cal1.set(Calendar.SECOND, 0);	cal1.set(Calendar.MILLISECOND, 0);
		cal2.set(Calendar.HOUR, 0);		cal2.set(Calendar.HOUR_OF_DAY, 0);
		cal2.set(Calendar.MINUTE, 0);	cal2.set(Calendar.SECOND, 0);
		cal2.set(Calendar.SECOND, 0);	cal2.set(Calendar.MILLISECOND, 0);		
		// The result is positive when cal2 is later than cal1.
		double daysBetween  = (cal2.getTimeInMillis() - cal1.getTimeInMillis())/(1000.0*60*60*24);
		// Rounding absorbs daylight-saving shifts: across a 23-hour day the quotient is about
		// 0.958, which rounds to 1.
		return (int) Math.round(daysBetween);
	}	
	
	/**
	 * Sunday is represented by 8.
	 * @param c
	 * @return All weekdays that should be visible. Filters weekend
	 */
	public static int[] getWeekdays(Context c) {
		Stundenplan s = (Stundenplan) c.getApplicationContext();
		// Monday to Friday are always shown, and each enabled weekend day adds one slot.
		int limit = 5;
		if(s.saturdayIsEnabled()) limit++;
		if(s.isSundayEnabled()) limit++;
		int[] weekdays = new int[limit];
		int i=s.getFirstDayOfWeek();
		for(int j=0; j<limit; j++) {
			// Walking from the configured first day wraps around the week. A disabled Saturday is
			// skipped to Sunday, a disabled Sunday is skipped to Monday, and anything past Sunday
			// wraps to Monday. Example: first day Monday, Saturday off, Sunday on gives 2,3,4,5,6
			// and then Sunday.
			if(i == Calendar.SATURDAY && !s.saturdayIsEnabled()) i=TimetableObject.SUNDAY;
			if(i > Calendar.SATURDAY && !s.isSundayEnabled()) i=Calendar.MONDAY;
			else if(i > TimetableObject.SUNDAY) i=Calendar.MONDAY;
			weekdays[j]=i;
			i++;
		}
		return weekdays;
	}		
	
	/**
	 * 
	 * @param c
	 * @param weekday
	 * @return the shortcut name of a given weekday
	 */
	public static String getShortDay(Context c, int weekday) {
		// A value with no case here yields null, so Sunday must arrive in the
		// TimetableObject.SUNDAY form.
		switch(weekday) {
			case Calendar.MONDAY: return c.getString(R.string.shortmonday);
			case Calendar.TUESDAY: return c.getString(R.string.shorttuesday);
			case Calendar.WEDNESDAY: return c.getString(R.string.shortwednesday);
			case Calendar.THURSDAY: return c.getString(R.string.shortthursday);
			case Calendar.FRIDAY: return c.getString(R.string.shortfriday);
			case Calendar.SATURDAY: return c.getString(R.string.shortsaturday);
			case TimetableObject.SUNDAY: return c.getString(R.string.shortsunday);
		}
		return null;
	}
	
	/**
	 * @param c
	 * @param tocompare !=null
	 * @param dayOfWeek
	 * @param to
	 * @return true if {@code to} is at the time {@code tocompare}
	 */
	public static boolean lessonIsAtTime(Context c, Time tocompare, int dayOfWeek, TimetableObject to) {
		// Disabled lessons and holidays never match, whatever the time.
		if(!to.isEnabled() || Holiday.isHoliday(c)) return false;
		// Converts the Calendar form of Sunday so it matches the value stored in lessons.
		if(dayOfWeek == Calendar.SUNDAY) dayOfWeek = TimetableObject.SUNDAY;		
		boolean weekmodeIsOk = false;
		boolean dayIsOk = false;
		boolean hourIsOk = false;
		boolean minuteIsOk = true;
		int weekmode = Tools.getWeekMode(c);
		if(to.getWeekMode() == weekmode || to.getWeekMode() == TimetableObject.WEEK_AB) weekmodeIsOk = true;
		if(to.getDayOfWeek() == dayOfWeek) dayIsOk = true;
		// The hour range is inclusive at both ends, and the two minute checks below trim the
		// boundary hours. Example: for a lesson from 8:00 to 8:45, 8:50 passes the hour test but
		// fails the end-minute test.
		if(tocompare.getHour() >= to.getTimeStart().getHour() && tocompare.getHour() <= to.getTimeEnd().getHour()) hourIsOk = true;
		if(tocompare.getHour() == to.getTimeEnd().getHour() && tocompare.getMinute() > to.getTimeEnd().getMinute()) minuteIsOk = false;
		if(tocompare.getHour() == to.getTimeStart().getHour() && tocompare.getMinute() < to.getTimeStart().getMinute()) minuteIsOk = false;
		if(weekmodeIsOk && dayIsOk && hourIsOk && minuteIsOk) return true;
		else return false;
	}
	
	public static TimetableObject getNextLessonAtTime(Time tocompare, Context c, int dayOfWeek) {
		if(dayOfWeek == Calendar.SUNDAY) dayOfWeek = TimetableObject.SUNDAY;
		Stundenplan s = (Stundenplan) c.getApplicationContext();
		Vector<TimetableObject> v = s.getLessons();
		// Returns the first matching lesson in list order, so when lessons overlap the earlier
		// entry wins.
		for(int i=0; i<v.size(); i++) {
			if(lessonIsAtTime(c, tocompare, dayOfWeek, v.elementAt(i))) return v.elementAt(i);
		}
		return null;
	}
	
	public static TimetableObject getNextLesson(TimetableObject of, Vector<TimetableObject> v) {
		boolean first = false;
		TimetableObject next = null;
		for(int i=0; i<v.size(); i++) {
			TimetableObject in = v.elementAt(i);
			if(in.getDayOfWeek() != of.getDayOfWeek()) continue;
			if(first == false) {
				if(in.getLesson() > of.getLesson()) continue;
			} else if(in.getLesson() > of.getLesson() && in.getLesson() < next.getLesson())  continue;
		}
		return next;
	}
	
	
	public static Calendar getNextLessonCalendarAB(Context c) {
		Calendar cal = Calendar.getInstance();
		Stundenplan s = Stundenplan.getInstance();
		// With no lessons at all, the current time is returned immediately.
		if(s.getLessons().size() == 0) return cal;
		isAWeek(c);
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		int dayi = day;
		int add_days = 0;
		int weekmode = Tools.getWeekMode(c);
		// Steps forward one day at a time starting tomorrow. Moving from Sunday to Monday flips
		// the week mode, so the following week is searched with the other A/B schedule.
		while(true) {
			if(dayi != TimetableObject.SUNDAY) {
				dayi++;
				add_days++;
			}
			else {
				dayi = Calendar.MONDAY;
				add_days++;
				if(weekmode == TimetableObject.WEEK_A) weekmode = TimetableObject.WEEK_B;
				else weekmode = TimetableObject.WEEK_A;
			}
			
			//ein gelesener Tag.
			Vector<TimetableObject> vtto = TimetableObject.getLessons(dayi, s.getLessons(), weekmode);
			if(vtto.size() != 0) {
				Calendar c2 = Calendar.getInstance();
				// Calendar is lenient by default, so adding days past the month's end rolls over,
				// for example January 30 plus 3 becomes February 2.
				c2.set(Calendar.DATE, c2.get(Calendar.DATE)+add_days);
				return c2;
			}
			if(dayi == day) break;
			// The cap ends the loop even when dayi never equals day again, which happens when
			// today is Sunday because dayi counts Sunday as TimetableObject.SUNDAY.
			if(add_days > 100) break;
		}
		return Calendar.getInstance();
	}
	
	public static Calendar getCalendarNextLesson(Context c) {
		Stundenplan s = (Stundenplan) c.getApplicationContext();
		// With A/B weeks on, the search alternates week modes. Otherwise only the A schedule is
		// searched, which also includes AB lessons.
		if(s.abWeekIsEnabled()) return getNextLessonCalendarAB(c);
		else return getNextLessonCalendar(c);
	}
	
	public static Calendar getNextLessonCalendar(Context c) {		
		Stundenplan s = Stundenplan.getInstance();
		// As in the A/B variant, an empty lesson list gives the current time.
		if(s.getLessons().size() == 0) return Calendar.getInstance();
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		int dayi = day;
		int add_days = 0;
		Tools.getLessonsForSingleWeek(s.getLessons());
		while(true) {
			if(dayi != TimetableObject.SUNDAY) {
				dayi++;
				add_days++;
			}
			else {
				dayi = Calendar.MONDAY;
				add_days++;
			}
			if(dayi == day) break;
			if(add_days > 100) break;
			// Only WEEK_A is queried, since without A/B weeks every lesson is treated as belonging
			// to week A.
			Vector<TimetableObject> vtto = TimetableObject.getLessons(dayi, s.getLessons(), TimetableObject.WEEK_A);
			if(vtto.size() != 0) {
				Calendar c2 = Calendar.getInstance();
				c2.set(Calendar.DATE, c2.get(Calendar.DATE)+add_days);
				return c2;		
			}
		}
		return Calendar.getInstance();
	}
	
	/**
	 * @param weekday The weekday to check
	 * @param c Context
	 * @return true if a homework exists for {@code weekday}
	 */
	public static boolean homeworkForWeekday(int weekday, Context c, int weekmode) {
		if(weekday == Calendar.SUNDAY) weekday = TimetableObject.SUNDAY; //Spezialbehandlung Sonntag
		Stundenplan s = (Stundenplan) c.getApplicationContext();
		Vector<Homework> vhw = s.getHomework();
		if(vhw != null) {
			// The target date is today shifted by the weekday difference, where B weeks count as
			// days 8 to 14. Example: today is Wednesday (4) in an A week and Friday (6) of a B
			// week is asked for, giving 13 - 4 = 9 days ahead.
			int currentDayOfTheWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
			//if it is B-Week, so add 7 days; the same for the asked weekday of a B week
			if(Tools.getWeekMode(c) == TimetableObject.WEEK_B) currentDayOfTheWeek += 7;
			if(weekmode == TimetableObject.WEEK_B) weekday += 7;
			Calendar my_date = Calendar.getInstance();
			my_date.set(my_date.get(Calendar.YEAR), my_date.get(Calendar.MONTH), my_date.get(Calendar.DAY_OF_MONTH)+weekday-currentDayOfTheWeek);
			for(int i=0; i<vhw.size(); i++) {
				Homework hw = vhw.elementAt(i);
				Calendar c_hw_date = hw.getCalendar();
				// Only the calendar date is compared, so any homework due on the target day
				// counts.
				if(c_hw_date.get(Calendar.YEAR) == my_date.get(Calendar.YEAR) &&
					c_hw_date.get(Calendar.MONTH) == my_date.get(Calendar.MONTH) &&
					c_hw_date.get(Calendar.DAY_OF_MONTH) == my_date.get(Calendar.DAY_OF_MONTH)) {
						return true;
				}
			}
		}
		return false;
	}
	
	public static String formatCalendar(Context c, Calendar cal, boolean withDayOfTheWeek) {
		SimpleDateFormat dfString = new SimpleDateFormat(c.getString(R.string.dateFormat));
		String date = dfString.format(cal.getTime());
		if(withDayOfTheWeek) {
			// The "EE, " pattern prefixes the abbreviated weekday name in the default locale, such
			// as "Mon, ".
			SimpleDateFormat day = new SimpleDateFormat("EE, ");
			date = day.format(cal.getTime()) + date;
		}
		return date;
	}
	
	/** The colour after the given one in Constants.colors, or the first one for a colour not in the list. */
	public static int nextColor(int color) {
		int next = 0;
		// When the colour appears more than once, the last match decides. With four colours, a
		// match at index 3 wraps to index 0.
		for (int i = 0; i < Constants.colors.length; i++)
			if (Constants.colors[i] == color)
				next = (i + 1) % Constants.colors.length;
		return Constants.colors[next];
	}
	
	public static Vector<Subject> getSubjects(Vector<TimetableObject> lesson) {
		Vector<Subject> s = new Vector<Subject>();
		// Keeps one entry per lesson in list order, duplicates included.
		for(int i=0; i<lesson.size(); i++) s.add(lesson.elementAt(i).getSubject());
		return s;
	}

	public static void notify(Context c, Stundenplan s, String title, String text, Class<?> cls, int icon_res, 
			int flags, int notification_id, boolean withIcon) {
		// The flags argument is passed through as how_to_notify, which later goes to setDefaults.
		notify(c, s, title, text, cls, icon_res, flags, notification_id, withIcon, null, null);
	}

	public static void notify(Context c, Stundenplan s, String title, String text, Class<?> cls, int icon_res, 
			int how_to_notify, int notification_id, boolean withIcon, Vector<String> summaryText, String summaryTitle) {
		// Builds an explicit Intent for the given activity class and delegates.
		Intent notificationIntent = new Intent(c, cls);
		notify(c, s, title, text, notificationIntent, icon_res, how_to_notify, notification_id, withIcon, summaryText, summaryTitle);
	}
	
	@SuppressWarnings("deprecation")
	public static void notify(Context c, Stundenplan s, String title, String text, Intent notificationIntent, int icon_res, 
			int how_to_notify, int notification_id, boolean withIcon, Vector<String> summaryText, String summaryTitle) {
		// FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent with request code 0, so
		// the tap always carries this call's intent.
		PendingIntent intent = PendingIntent.getActivity(c, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		NotificationManager manager = (NotificationManager)c.getSystemService(Context.NOTIFICATION_SERVICE);
	    
		NotificationCompat.InboxStyle inboxStyle = null;
		// The expanded inbox layout is built only when summary lines are given, and each string
		// becomes one line.
		if(summaryText != null) {
		    inboxStyle = new NotificationCompat.InboxStyle();
		    inboxStyle.setBigContentTitle(summaryTitle);
		    for(String line : summaryText) {
		    	inboxStyle.addLine(line);
		    }
		}
	    
		NotificationCompat.Builder builder = new NotificationCompat.Builder(c);		
	    builder.setSmallIcon(R.drawable.ic_status);
		Bitmap largeicon;
		largeicon = BitmapFactory.decodeResource(c.getResources(), icon_res);
		builder.setLargeIcon(largeicon);
		builder.setContentText(text);
		builder.setContentTitle(title);
		builder.setContentIntent(intent);		
		// how_to_notify is a NotificationCompat defaults bitmask controlling sound, vibration and
		// lights.
		builder.setDefaults(how_to_notify);
		
		if(inboxStyle != null) {
			builder.setStyle(inboxStyle);
			// The badge number shows how many summary lines were added.
			builder.setNumber(summaryText.size());
		}

	    // Posting again with the same notification_id replaces the notification already shown.
	    manager.notify(notification_id, builder.build());
	}	
	
	/**
	 * @param c Context
	 * @return the lesson ongoing now or null if there is currently no one.
	 */
	public static TimetableObject getLessonNow(Context c) {
		Stundenplan s = (Stundenplan) c.getApplicationContext();
		Vector<TimetableObject> lessons = s.getLessons();
		// Returns the first lesson in list order that lessonIsAtTime accepts for the current
		// weekday.
		for(Iterator<TimetableObject> iter = lessons.iterator(); iter.hasNext(); ) {
			TimetableObject lesson = iter.next();
			if(lessonIsAtTime(c, Time.getInstance(), Calendar.getInstance().get(Calendar.DAY_OF_WEEK), lesson)) return lesson;
		}
		return null;
	}
	
	/**
	 * @param c Context
	 * @return the next lesson today after now
	 */
	public static TimetableObject getNextLesson(Context c) {
		Stundenplan s = (Stundenplan) c.getApplicationContext();
		Vector<TimetableObject> lessons = s.getLessons();
		if(lessons.size() == 0) return null;
		Time t = Time.getInstance();
		TimetableObject lesson = null;
		int day = Stundenplan.getDayOfWeek();
		if(Tools.getLessonNow(c) != null) lesson = Tools.getLessonNow(c);
		
		// Today's last lesson bounds the search: with none, or when it has already ended, there is
		// no next lesson.
		TimetableObject last = TimetableObject.getLast(c, getWeekMode(c), day, lessons);
		if(last == null) return null;
		if(last.getTimeEnd().isBefore(t)) return null;
		
		TimetableObject next;
		// Probes forward in 10-minute steps until a matching lesson is found or the last lesson's
		// end is reached. It skips disabled lessons, lessons that are not the first of a block,
		// and the lesson running now.
		while(true) {
			if(!t.isBefore(last.getTimeEnd())) return null;
			t.setMinute(t.getMinute()+10);
			next = Tools.getNextLessonAtTime(t, c, day);
			if(next == null) continue;
			if(!next.isEnabled()) continue;
			if(!next.isFirstOrSingleLesson(c, Tools.getWeekMode(c))) continue;
			if(lesson != null && lesson.equals(next)) continue;
			return next;
		}
	}
	
	public static int getWeekMode(Context c) {
		// With A/B weeks off, isAWeek reports true, so everything resolves to WEEK_A.
		return isAWeek(c)?TimetableObject.WEEK_A:TimetableObject.WEEK_B;
	}
	
	public static int getWeekMode(Context c, Calendar cal) {
		return isAWeek(c, cal)?TimetableObject.WEEK_A:TimetableObject.WEEK_B;
	}	
	
	public static Bitmap getResizedBitmap(Bitmap bm, int displayWidth) {
	    int width = bm.getWidth();
	    int height = bm.getHeight();
	    // Width and height are scaled independently to a square with a side of a quarter of
	    // displayWidth, so the aspect ratio is not kept. Example: displayWidth 1080 gives 270 by
	    // 270 before the 90-degree rotation.
	    float scaleWidth = (displayWidth/4f) / width;
	    float scaleHeight = (displayWidth/4f) / height;
	    Matrix matrix = new Matrix();
	    matrix.postScale(scaleWidth, scaleHeight);
	    matrix.postRotate(90);
	    Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
	    return resizedBitmap;
	}
	
	public static boolean isAWeek(Context c) {
		Stundenplan s = (Stundenplan) c.getApplicationContext();
		// With A/B weeks off, every week counts as an A week.
		if(!s.abWeekIsEnabled()) return true;
		int w = Stundenplan.getWeek();
			// aIsEven chooses which parity is the A week. Example: week 14 is an A week when
			// aIsEven is true and a B week otherwise.
			if(s.aIsEven()) {
				if(w%2 == 0) return true;
				else return false;
			} else {
				if(w%2 == 1) return true;
				else return false;
			}		
	}
	
	public static boolean isAWeek(Context c, Calendar cal) {
		Stundenplan s = (Stundenplan) c.getApplicationContext();
		// Same parity rule as isAWeek(Context), but uses the week number of cal instead of the
		// current week.
		if(!s.abWeekIsEnabled()) return true;
		int w = Stundenplan.getWeek(cal);		
			if(s.aIsEven()) {
				if(w%2 == 0) return true;
				else return false;
			} else {
				if(w%2 == 1) return true;
				else return false;
			}		
	}	
	
	public static Vector<TimetableObject> getLessonsForSingleWeek(Vector<TimetableObject> v) {
		Vector<TimetableObject> n = new Vector<TimetableObject>();
		for(TimetableObject to : v) {
			// Drops B-only lessons and returns a new vector, leaving the input unchanged.
			if(to.getWeekMode() == TimetableObject.WEEK_A || to.getWeekMode() == TimetableObject.WEEK_AB) {
				n.add(to);
			}
		}
		return n;
	}
	
	public static String formatDouble(double d, int nachkommastellen) {
		// Rounds to the given number of decimals before formatting. Example: 3.14159 with 2
		// becomes 314.159, then 314, then 3.14, printed as "3.14 " with a trailing space and the
		// locale's decimal separator.
		double j = Math.round(d*Math.pow(10, nachkommastellen)) / Math.pow(10, nachkommastellen);
		return String.format(Locale.getDefault(), "%."+nachkommastellen+"f ", j);
	}
	
	
	public static String formatFloat(float ff, int nachkommastellen) {
		return formatDouble(ff, nachkommastellen);
	}
	
	public static Bitmap decodeImageFile(File f, int reqWidth, int reqHeight) {
		
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    // The first pass decodes only the bounds into options.outWidth and outHeight, which
	    // calculateInSampleSize needs before the real decode.
	    options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getAbsolutePath(), options);
		
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		// BitmapFactory rounds inSampleSize down to a power of two. Example: a 4000x3000 image
		// requested at 200x200 gets ratio 15, is decoded with 8 to 500x375, cropped to 375x375,
		// then scaled to 200x200.
		Bitmap b = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
		
		int returndim = 50;
		int bmpwidth = b.getWidth();
		int bmpheight = b.getHeight();
		Bitmap resizedbmp = null;
		// Crops the top-left square whose side is the shorter dimension, then scales it to the
		// requested size.
		if(bmpwidth > bmpheight) returndim = bmpheight;
		else returndim = bmpwidth;
		resizedbmp = Bitmap.createBitmap(b, 0, 0, returndim, returndim);
		Bitmap b2 = Bitmap.createScaledBitmap(resizedbmp, reqWidth, reqHeight, false);
		return b2;
	}
	
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    // Images already within the requested size keep a sample size of 1.
	    if (height > reqHeight || width > reqWidth) {

	        // Calculate ratios of height and width to requested height and width
	        final int heightRatio = Math.round((float) height / (float) reqHeight);
	        final int widthRatio = Math.round((float) width / (float) reqWidth);

	        // The smaller ratio is chosen, so both decoded dimensions stay at or above the request
	        // apart from rounding.
	        if(heightRatio < widthRatio) {
	        	inSampleSize = heightRatio;
	        } else {
	        	inSampleSize = widthRatio;
	        }
	    }

	    return inSampleSize;
	}
	

	@SuppressWarnings("deprecation")
	public static String getFilePath(Activity a, Uri uri) {
		try {
			// Resolves a content URI to a filesystem path through the MediaStore DATA column.
			String[] proj = { MediaStore.Images.Media.DATA };
		    @SuppressWarnings("deprecation")
			Cursor cursor = a.managedQuery(uri, proj, null, null, null);
		    int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		    if(column_index < 0 || !cursor.moveToFirst()) return null;	//no row or no path column
		    return cursor.getString(column_index);
		} catch(NullPointerException e) {
			return null;	//path could not be resolved
		}
	}
	
	public static boolean isWeekend(Context c) {
		//Weekend
		Stundenplan s = (Stundenplan) c.getApplicationContext();
		// True only when today is Saturday or Sunday and that day is switched off in the settings.
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		if((!s.saturdayIsEnabled() && day == Calendar.SATURDAY)
				|| (!s.isSundayEnabled() && day == Calendar.SUNDAY)) return true;
		else return false;
	}	
	
	public static Calendar getDate(Context c, int weekday, int weekmode) {	
		int weekmodeNow = getWeekMode(c);
		int dayToday = Stundenplan.getDayOfWeek();
		int firstDayOfWeek = ((Stundenplan) c.getApplicationContext()).getFirstDayOfWeek();
		// The offset counts from today within the displayed week. Days before the configured first
		// day belong to the next week and get 7 added. Example: with the first day Wednesday (4),
		// Tuesday (3) asked on Thursday (5) gives -2 + 7 = 5 days ahead.
		int dif = weekday - dayToday;
		if(weekday < firstDayOfWeek) {
			dif += 7;
		}
		// A week mode numerically greater than the current one moves the date a week forward, and
		// a smaller one moves it a week back.
		if(weekmode>weekmodeNow) {
			dif += 7;
		} else if(weekmode<weekmodeNow) {
			dif -= 7;
		}
		Calendar c2 = Calendar.getInstance();
		// Calendar leniency lets a negative or large dif cross month boundaries.
		c2.set(Calendar.DATE, c2.get(Calendar.DATE)+dif);
		return c2;	
	}
	
}
