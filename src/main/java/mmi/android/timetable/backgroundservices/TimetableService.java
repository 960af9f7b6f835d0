/*
 * Runs in the background and, once a minute, mutes the phone during enabled lessons, restores the
 * ringer in breaks and after the last lesson, and posts notifications for unexcused absences, due
 * homework reminders and upcoming exams. onStartCommand fills the fields, registers the receiver
 * for the custom TIME_TICK action and starts a chain of one-shot alarms; each broadcast sets the
 * next alarm and then runs setVolume. The alarm intent's action must match in startSchedule, the
 * filter and onDestroy, which cancels the chain. breakUnmute carries state between ticks.
 */
package mmi.android.timetable.backgroundservices;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Vector;

import mmi.android.timetable.R;
import mmi.android.timetable.activity.ExamActivity;
import mmi.android.timetable.activity.HomeworkActivity;
import mmi.android.timetable.activity.MainActivity;
import mmi.android.timetable.activity.MissedClassesActivity;
import mmi.android.timetable.activity.Stundenplan;
import mmi.android.timetable.activity.TimetableActivity;
import mmi.android.timetable.object.Exam;
import mmi.android.timetable.object.Holiday;
import mmi.android.timetable.object.Homework;
import mmi.android.timetable.object.MissedClass;
import mmi.android.timetable.object.Time;
import mmi.android.timetable.object.TimetableObject;
import mmi.android.timetable.tools.Constants;
import mmi.android.timetable.tools.Tools;

/**
 * Runs setVolume once per minute, on each TIME_TICK broadcast sent by the alarm set in
 * startSchedule.
 */
public class TimetableService extends Service {

	/**
	 * True from onStartCommand until onDestroy; it is static so other code can ask isRunning
	 * without binding to the service.
	 */
	private static boolean running;
	private AudioManager audioManager;

	/**
	 * The service is only started, never bound, so no binder is handed out.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	private NotificationManager notificationManager;

	/**
	 * The application object cast to Stundenplan; it holds the lessons, exams and every setting
	 * read on each tick.
	 */
	private Stundenplan stundenplan;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		running = true;
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		stundenplan = (Stundenplan) getApplicationContext();
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The fields above must be set before the alarm chain starts, because the first tick
		// arrives at once and setVolume reads them.
		IntentFilter filter = new IntentFilter("mmi.android.timetable.TIME_TICK");
		registerReceiver(receiver, filter);
		startSchedule(0);
		// START_STICKY lets the system recreate the service after it is killed, which runs this
		// method again and restarts the chain.
		return START_STICKY;
	}

	private void unregister() {
		unregisterReceiver(receiver);
	}

	public static boolean isRunning() {
		return running;
	}

	@Override
	public void onDestroy() {
		running = false;
		unregister();
		Intent tickIntent = new Intent();
		tickIntent.setAction("mmi.android.timetable.TIME_TICK");
		((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(this, 0, tickIntent, 0));
		super.onDestroy();
	}

	private void startSchedule(long triggerAtMillis) {
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent tickIntent = new Intent();
		tickIntent.setAction("mmi.android.timetable.TIME_TICK");
		// With the same action and request code, getBroadcast yields the same PendingIntent each
		// time, so the new alarm replaces any one still pending.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, tickIntent, 0);
		// Repeating alarms are inexact from API 19 on, so each tick is a
		// single exact alarm: the first at trigger time 0, already past, so it comes at once, and
		// each tick sets the next for the start of the following minute. Several checks below
		// compare whole minutes for equality, so they rely on exactly one tick per minute.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
		else
			alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
	}

	private final BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Rounds down to the whole minute and adds one, e.g. 1,000,030,500 ms gives 16667 *
			// 60000 + 60000 = 1,000,080,000, the start of the next minute; the next alarm is set
			// before this tick's work.
			startSchedule(System.currentTimeMillis() / 60000 * 60000 + 60000);
			setVolume();
		}

	};

	/**
	 * Set while a lesson mutes the phone and cleared when a break restores the ringer, so the
	 * break restore runs once and not on every minute of the break.
	 */
	private boolean breakUnmute;

	private void setVolume() {
		boolean holiday = Holiday.isHoliday(this);
		// The lesson and mute logic runs only with lessons, muting on and no holiday; the homework
		// and exam checks below run regardless.
		if (stundenplan.getLessons().size() > 0 && (stundenplan.muteDevice()) && (!holiday)) {
			int weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
			boolean dailyNotice = stundenplan.getMcNotificationMode() == Stundenplan.MC_NOTIFICATION_DAILY;
			boolean lessonStartNotice = stundenplan.getMcNotificationMode() == Stundenplan.MC_NOTIFICATION_LESSON;
			// Last lesson of today for the current week mode; null when today has none, which
			// skips all muting below.
			TimetableObject last = TimetableObject.getLast(this, Tools.getWeekMode(this), weekday, stundenplan.getLessons());
			if (MissedClass.getClassesWithoutExcuse() != 0) {
				// Both absence notice modes fire only on the tick whose minute equals the
				// configured notice time; the per-subject mode also needs one of today's lessons
				// to have unexcused absences, and stops at the first such lesson.
				if (dailyNotice && stundenplan.getMcNotificationTime().getMinutes() == Time.getInstance().getMinutes()) {
					notifyHoursAbsent();
				} else if (stundenplan.getMcNotificationMode() == Stundenplan.MC_NOTIFICATION_DAY_SUBJECT && stundenplan.getMcNotificationTime().getMinutes() == Time.getInstance().getMinutes()) {
					for (TimetableObject timetableObject : TimetableObject.getLessons(Stundenplan.getDayOfWeek(), stundenplan.getLessons(), Tools.getWeekMode(this))) {
						if (MissedClass.getWithoutExcusedAmount(timetableObject.getSubject()) > 0) {
							notifyHoursAbsent();
							break;
						}
					}

				}
			}
			if (last != null) {
				if (Time.getInstance().isBefore(last.getTimeEnd())) {
					Time time = Time.getInstance();
					TimetableObject lesson = TimetableObject.getCurrent(this);
					// A current lesson with minutes left counts as "in a lesson"; no lesson, or
					// one in its last minute, falls to the break branch.
					if (!(lesson == null || lesson.getMinutesRemaining() == 0)) {
						if (lesson != null && lesson.isEnabled()) {
							breakUnmute = true;
							// Fires only on the tick that falls on the lesson's start minute, and
							// only for a subject with unexcused absences.
							if (lessonStartNotice && lesson.getTimeStart().getMinutes() - Time.getInstance().getMinutes() == 0
									&& MissedClass.getWithoutExcusedAmount(lesson.getSubject()) > 0)
							{
								notifyHoursAbsent();
							}
							// Posted on each tick, so the title shows the minutes remaining as
							// they count down.
							Tools.notify(
									this,
									stundenplan,
									lesson.getSubject().toString() + " (" + lesson.getMinutesRemaining() + getString(R.string.min) + ")",
									getString(R.string.yourPhoneIsSilent),
									TimetableActivity.class,
									(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) ? R.drawable.ic_timetable_notification
											: R.drawable.ic_timetable_notification_material, Notification.DEFAULT_LIGHTS, Constants.LESSON_NOTIFICATION_KEY, true);
							audioManager.setRingerMode(stundenplan.getPreferedSilentMode());
						}
					} else {
						notificationManager.cancel(Constants.LESSON_NOTIFICATION_KEY);
						TimetableObject firstlesson = TimetableObject.getFirst(this, Tools.getWeekMode(this), Stundenplan.getDayOfWeek());
						if (stundenplan.isDisableMuteInBreaks()) {
							// Only between the end of the first lesson and the end of the last, so
							// time before school never unmutes.
							if (time.isBefore(last.getTimeEnd()) && firstlesson.getTimeEnd().isBefore(time)) {
								// unmute only if no lesson was running the configured minutes ago
								time = new Time(time);
								// Looks back by the configured minutes less one: with 5 minutes
								// and now 10:20 it checks 10:16, so the ringer returns only once
								// no lesson covers that moment.
								time.setMinute(time.getMinute() - stundenplan.getRingermodeMinutes() + 1);
								if (TimetableObject.getLessonAtTime(this, time) == null) {
									if (breakUnmute) {
										breakUnmute = false;
										setPreferedRinger();
									}
								}
							}
						}
					}
				} else {
					notificationManager.cancel(Constants.LESSON_NOTIFICATION_KEY);
					Time time = Time.getInstance();
					time.setHour(last.getTimeEnd().getHour());
					time.setMinute(last.getTimeEnd().getMinute());
					// Restore moment is last lesson end plus the configured minutes, e.g. end
					// 13:05 and 10 minutes give 13:15; the equality check makes it fire on that
					// one tick only.
					time.setMinute(time.getMinute() + stundenplan.getRingermodeMinutes());
					if (time.getMinutes() == Time.getInstance().getMinutes()) {
						setPreferedRinger();
					}
				}
			}
		}
		if (getReminderHomework() != null) {
			// Cancelled first so the reminder is posted anew.
			notificationManager.cancel(Constants.HOMEWORK_NOTIFICATION_KEY);
			Tools.notify(this, stundenplan, getString(R.string.homeworkMultiple), getString(R.string.thereIsHomeworkToBeDone), stundenplan.isTablet() ? MainActivity.class : HomeworkActivity.class,
					(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) ? R.drawable.ic_homework_notification : R.drawable.ic_homework_notification_material, Notification.DEFAULT_VIBRATE, Constants.HOMEWORK_NOTIFICATION_KEY, true);
		}
		// Needs the exam notice switched on, at least one configured day and the current time
		// matching the configured exam notice time.
		if (stundenplan.isExamNotification() && !(stundenplan.getExamNotiDaysString().length() == 0) && Time.getInstance().compareTo(stundenplan.getExamNotiTime())) {
			Vector<Exam> exams = stundenplan.getExams();
			boolean send = false;
			for (Exam exam : exams) {
				for (int i : stundenplan.getExamNotiDays()) {
					// send becomes true if any exam's days left equals any configured day; the
					// break only leaves the inner loop.
					if (exam.getDaysLeft() == i) {
						send = true;
						break;
					}
				}
			}
			if (send) {
				Tools.notify(this, stundenplan, getString(R.string.tests), getString(R.string.examInNextDays), stundenplan.isTablet() ? MainActivity.class : ExamActivity.class,
						(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) ? R.drawable.ic_exam_notification : R.drawable.ic_exam_notification_material, Notification.DEFAULT_ALL, Constants.EXAM_NOTIFICATION_KEY, true,
								getExamInboxStyleLines(), getString(R.string.tests));
			}
		}
	}

	/**
	 * Silent and vibrate are set as ringer modes; any other value raises the ring stream to its
	 * maximum volume instead.
	 */
	private void setPreferedRinger() {
		// unmute
		int ringerMode = stundenplan.getRingermodeAfterLessons();
		if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
			audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		} else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
			audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		} else {
			audioManager.setStreamVolume(AudioManager.STREAM_RING, audioManager.getStreamMaxVolume(AudioManager.STREAM_RING), 0);
		}
	}

	/**
	 * Lines for every exam due today up to three days ahead, e.g. days left 0 and 3 are listed and
	 * 4 is not, regardless of the configured notice days.
	 */
	private Vector<String> getExamInboxStyleLines() {
		Vector<String> lines = new Vector<>();
		Vector<Exam> exams = stundenplan.getExams();
		for (Exam exam : exams) {
			if (exam.getDaysLeft() <= 3 && exam.getDaysLeft() >= 0) {
				lines.add(exam.getSubject() + " - " + Tools.formatCalendar(this, exam.getCalendar(), true));
			}
		}
		return lines;
	}

	/**
	 * Returns the first undone homework whose reminder matches now by Tools.compareDatesWithTime,
	 * or null when none does.
	 */
	private Homework getReminderHomework() {
		Vector<Homework> homeworks = Homework.getUndoneReminderHomework(this);
		Calendar calendar = Calendar.getInstance();
		for (Homework homework : homeworks) {
			homework.getReminder();
			Calendar homeworkCal = homework.getReminder();
			if (homeworkCal != null) {
				if (Tools.compareDatesWithTime(calendar, homeworkCal)) {
					return homework;
				}
			}
		}
		return null;
	}

	/**
	 * All three absence paths post under the same notification key.
	 */
	private void notifyHoursAbsent() {
		Tools.notify(this, stundenplan, getString(R.string.unexcusedAbsences), getString(R.string.unexcusedAbsencesMessage), MissedClassesActivity.class,
				(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) ? R.drawable.ic_missed_class_notification : R.drawable.ic_missed_class_notification_material, Notification.DEFAULT_VIBRATE, Constants.MISSED_CLASS_NOTIFICATION_KEY, true);
	}

}
