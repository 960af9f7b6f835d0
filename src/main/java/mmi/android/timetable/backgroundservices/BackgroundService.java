/*
 * Runs as a started service that checks the timetable each minute and switches the phone's ringer.
 * It schedules an exact alarm for its own TIME_TICK broadcast, and each tick schedules the next
 * one, so the chain lasts only while the receiver is registered. A tick mutes the phone during an
 * enabled current lesson. It restores the after-lessons ringer after a break or after the day's
 * last lesson, and it can post exam and homework reminders. The state it shares is read from and
 * written to the Stundenplan application object. onStartCommand registers the receiver and starts
 * the chain. onDestroy unregisters it and cancels the pending alarm.
 */
package mmi.android.timetable.backgroundservices;

import android.annotation.TargetApi;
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
import android.util.Log;

import java.util.Calendar;
import java.util.Vector;

import mmi.android.timetable.R;
import mmi.android.timetable.activity.ExamActivity;
import mmi.android.timetable.activity.HomeworkActivity;
import mmi.android.timetable.activity.MainActivity;
import mmi.android.timetable.activity.Stundenplan;
import mmi.android.timetable.object.Exam;
import mmi.android.timetable.object.Holiday;
import mmi.android.timetable.object.Homework;
import mmi.android.timetable.object.Time;
import mmi.android.timetable.object.TimetableObject;
import mmi.android.timetable.tools.Constants;
import mmi.android.timetable.tools.Tools;

public class BackgroundService extends Service {

    private NotificationManager nm;
    private Stundenplan stundenplan;
    private Context theContext;
    private AudioManager audioManager;
    private Vector<TimetableObject> lessons;
    private Vector<Homework> homework;
    /**
     * The lesson this service last muted for. It is cleared when a lesson reaches zero minutes
     * remaining, so the next lesson is seen as new.
     */
    private TimetableObject tto;
    /**
     * The day's last lesson, looked up again on every tick.
     */
    private TimetableObject last;
    /**
     * Lets the break unmute fire only once per break. It is cleared when that unmute happens and
     * set again each time a lesson mutes the phone.
     */
    private boolean breakUnmute = true;

    /**
     * Static flag set in onStartCommand and cleared in onDestroy.
     */
    public static boolean isRunning = false;
    /**
     * The number of broadcasts between exam checks. At one tick per minute, 4 * 60 = 240 is about
     * four hours.
     */
    private final int timeintervall = 4 * 60;
    private int tickCount = 0;
    /**
     * Counts every broadcast this receiver gets, including clock and date changes.
     */
    private int minuteCount;
    /**
     * The lesson whose start most recently muted the phone. Restoring the ringer after a lesson
     * only applies to this lesson.
     */
    private TimetableObject lastCurrentLesson;

    /**
     * Only started, never bound, so no binder is returned.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.i(toString(), "Service gestartet");
        isRunning = true;

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        // Set here, so that a clock or date change before the first tick finds them.
        stundenplan = (Stundenplan) getApplicationContext();
        nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Saves the ringer mode the phone has before any muting.
        stundenplan.setRingermode(audioManager.getRingerMode());

        IntentFilter intentFilter = new IntentFilter(
                "mmi.android.timetable.TIME_TICK");
        intentFilter.addAction("android.intent.action.TIME_SET");
        intentFilter.addAction("android.intent.action.DATE_CHANGED");

        // Registered dynamically, so ticks are handled only while this service lives.
        registerReceiver(timetickReceiver, intentFilter);

        // The trigger time 0 is already past, so the first tick comes at once and starts the
        // chain.
        setAlarm(0);

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Schedules the next TIME_TICK broadcast exactly at the given time. Repeating alarms are
     * inexact from API 19 on, so each tick sets the next one; 0 is already past and comes at once.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setAlarm(long triggerAtMillis) {

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        Intent i = new Intent();
        i.setAction("mmi.android.timetable.TIME_TICK");

        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, i, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        else
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
    }

    private final BroadcastReceiver timetickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            minuteCount++;

            String action = intent.getAction();

            if (intent.getAction().equals("android.intent.action.TIME_SET")
                    || intent.getAction().equals("android.intent.action.DATE_CHANGED")) {
                // The clock moved, so the pending alarm time is stale. Setting an alarm with an
                // equal PendingIntent replaces the old one, and 0 fires it at once.
                setAlarm(0);
            } else if (action.equals("mmi.android.timetable.TIME_TICK")) {

                // The next tick, at the start of the following minute.
                setAlarm(System.currentTimeMillis() / 60000 * 60000 + 60000);

                // Unlike minuteCount, this counts only TIME_TICK broadcasts. It is used for the
                // log alone.
                Log.d(toString(), Integer.toString(++tickCount));

                // These are fetched lazily on the first tick broadcast, if onStartCommand has not
                // set them, and kept afterwards.
                if (nm == null) {
                    nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                }

                if (theContext == null) {
                    theContext = getApplicationContext();
                }

                if (stundenplan == null) {
                    stundenplan = (Stundenplan) theContext;

                }

                if (lessons == null) {
                    lessons = stundenplan.getLessons();
                }

                if (homework == null) {
                    homework = stundenplan.getHomework();
                }

                if (audioManager == null) {

                    audioManager = (AudioManager) theContext.getSystemService(AUDIO_SERVICE);
                }

                last = TimetableObject.getLast(
                        getApplicationContext(),
                        Tools.getWeekMode(context),
                        Stundenplan.getDayOfWeek(),
                        stundenplan.getLessons());

                // Zum entstummen der Ringtoene nach dem Unterricht
                if (!Holiday.isHoliday(BackgroundService.this) && last != null) {

                    Time timeLast = new Time(last.getTimeEnd());

                    // Nach den Pausen entstummen
                    TimetableObject first = TimetableObject.getFirst(context, Tools.getWeekMode(context), Stundenplan.getDayOfWeek());

                    // Break unmuting needs the day's first lesson, because it only applies after
                    // that lesson has ended.
                    if (first != null) {

                        Time now = Time.getInstance();

                        // True only when break unmuting is enabled and now lies after the first
                        // lesson's end and before the last lesson's end, that is, between lessons.
                        if (stundenplan.isDisableMuteInBreaks() &&
                                now.isBefore(timeLast) && first.getTimeEnd().isBefore(now)) {

                            // Looks back ringermodeMinutes - 1 minutes. For example, at 10:47 with
                            // 5 minutes set, the point checked is 10:43. If no lesson runs then,
                            // the break has lasted long enough to unmute.
                            Time time = new Time(now);
                            time.setMinute(time.getMinute()
                                    - stundenplan.getRingermodeMinutes() + 1);

                            if (TimetableObject.getLessonAtTime(context, time) == null) {

                                if (breakUnmute) {

                                    breakUnmute = false;
                                    setPreferedRinger();
                                }
                            }
                        }
                    }

                    // Nach dem Schluss entstummen
                    timeLast.setMinute(timeLast.getMinute()
                            + stundenplan.getRingermodeMinutes());

                    // Restores the after-lessons ringer when Time.compareTo reports true for the
                    // last lesson's end plus ringermodeMinutes against the current time.
                    if (timeLast.compareTo(Time.getInstance())) {

                        setPreferedRinger();
                    }
                }

                boolean isHoliday = Holiday.isHoliday(BackgroundService.this);

                // Muting is considered only while muting is enabled, the day is not a holiday and
                // today has at least one lesson for the current week mode.
                if (stundenplan.muteDevice() && !isHoliday && TimetableObject.getLessons(
                        Stundenplan.getDayOfWeek(),
                        stundenplan.getLessons(),
                        Tools.getWeekMode(BackgroundService.this)).size() > 0) {

                    TimetableObject lesson = TimetableObject.getCurrent(context);

                    // Mutes when an enabled lesson still has minutes left and is either a new
                    // lesson or finds the ringer differing from the preferred silent mode. A
                    // ringer changed by hand during the lesson is therefore set back on the next
                    // tick.
                    if (lesson != null &&
                            (tto == null ||
                                    !lesson.equals(tto) ||
                                    audioManager.getRingerMode() != stundenplan.getPreferedSilentMode()) &&
                            lesson.getMinutesRemaining() != 0 && lesson.isEnabled()) { // Muten

                        lastCurrentLesson = lesson;

                        // Any homework notification is removed while a lesson starts muting.
                        nm.cancel(Constants.HOMEWORK_NOTIFICATION_KEY);

                        tto = lesson;

                        // Saves the mode in use just before switching it, so the mode stored in
                        // Stundenplan is the one from before this lesson.
                        stundenplan.setRingermode(audioManager.getRingerMode());

                        audioManager.setRingerMode(stundenplan.getPreferedSilentMode());
                        breakUnmute = true;

                        Tools.notify(getApplicationContext(),
                                stundenplan,
                                lesson.getSubject().toString(),
                                getString(stundenplan.getPreferedSilentMode() == AudioManager.RINGER_MODE_SILENT ? R.string.yourPhoneIsSilent : R.string.yourPhoneIsSilentVibrate),
                                DisableMuteActivity.class,
                                R.drawable.ic_timetable_notification,
                                Notification.DEFAULT_SOUND,
                                Constants.LESSON_NOTIFICATION_KEY,
                                false);

                    } else if (lesson != null && lesson.getMinutesRemaining() == 0) { // Minuten verbleibend

                        // The lesson ends in this minute. Clearing tto makes the next lesson count
                        // as new, even if it equals this one.
                        tto = null;

                        nm.cancel(Constants.LESSON_NOTIFICATION_KEY);

                        // With no delay set, the ringer is restored right at the end of the lesson
                        // this service muted for. This happens only if that lesson is the day's
                        // last one or break unmuting is enabled.
                        if (stundenplan.getRingermodeMinutes() == 0 &&
                                (last.equals(lesson) ||
                                        stundenplan.isDisableMuteInBreaks()) &&
                                lastCurrentLesson != null &&
                                lastCurrentLesson.equals(lesson)) {
                            setPreferedRinger();
                        }
                    } else { // Entstummen nach kurzer Pause

                        Time time = Time.getInstance();

                        // Without break unmuting, the delayed restore below applies only after the
                        // day's last lesson, so any other muted lesson is forgotten here.
                        if (!stundenplan.isDisableMuteInBreaks() &&
                                !TimetableObject.getLast(
                                        getApplicationContext(),
                                        Tools.getWeekMode(context),
                                        Stundenplan.getDayOfWeek(),
                                        stundenplan.getLessons()).equals(lastCurrentLesson)) {
                            lastCurrentLesson = null;
                        }

                        if (lastCurrentLesson != null) {

                            // Builds the restore time as the lesson's end plus the delay. For
                            // example, an end at 12:30 with 10 minutes set gives hour 12, minute
                            // 40.
                            time.setHour(lastCurrentLesson.getTimeEnd().getHour());
                            time.setMinute(lastCurrentLesson.getTimeEnd().getMinute() +
                                    stundenplan.getRingermodeMinutes());

                            // Restores the ringer when Time.compareTo reports true for now against
                            // that time. Otherwise, once the lesson's end is before now, only the
                            // lesson notification is cleared.
                            if (Time.getInstance().compareTo(time)) {

                                setPreferedRinger();
                            } else if (lastCurrentLesson.getTimeEnd().isBefore(Time.getInstance())) {

                                nm.cancel(Constants.LESSON_NOTIFICATION_KEY);
                            }
                        }
                    }
                } else {

                    // Muting is off, it is a holiday or today has no lessons, so no lesson
                    // notification should remain.
                    nm.cancel(Constants.LESSON_NOTIFICATION_KEY);
                }

                // The exam check waits for at least 240 broadcasts and for a moment with no
                // current lesson. The counter resets only when the check runs, so a check missed
                // during a lesson happens at the next free tick.
                if (minuteCount >= timeintervall &&
                        TimetableObject.getCurrent(BackgroundService.this) == null &&
                        !isHoliday) {

                    minuteCount = 0;

                    Vector<Exam> exams = stundenplan.getExams();

                    if (!isHoliday && stundenplan.isExamNotification()) {

                        for (Exam exam : exams) {

                            // Notifies when an exam is one to three days away. A single
                            // notification lists all such exams, so the loop stops after the first
                            // match.
                            if (exam.getDaysLeft() <= 3 && exam.getDaysLeft() >= 1) {
                                Tools.notify(context,
                                        stundenplan,
                                        context.getString(R.string.tests),
                                        getString(R.string.examInNextDays),
                                        stundenplan.isTablet() ? MainActivity.class : ExamActivity.class,
                                        R.drawable.ic_exam_notification,
                                        Notification.DEFAULT_ALL,
                                        Constants.EXAM_NOTIFICATION_KEY,
                                        true,
                                        getExamInboxStyleLines(),
                                        context.getString(R.string.tests));
                                break;
                            }
                        }
                    }
                }
            }

            // Runs on every broadcast, including clock and date changes, not only on ticks.
            if (!Holiday.isHoliday(BackgroundService.this)) {

                Homework homework = getReminderHomework();

                // Cancels any earlier homework notification, so only one is shown at a time.
                if (homework != null) {
                    nm.cancel(Constants.HOMEWORK_NOTIFICATION_KEY);
                    Tools.notify(BackgroundService.this,
                            stundenplan,
                            getString(R.string.homeworkMultiple),
                            getString(R.string.thereIsHomeworkToBeDone),
                            stundenplan.isTablet() ? MainActivity.class : HomeworkActivity.class,
                            R.drawable.ic_homework_notification,
                            Notification.DEFAULT_VIBRATE,
                            Constants.HOMEWORK_NOTIFICATION_KEY,
                            true);
                }
            }

            // Recomputes muteDevice on every broadcast from the disable-mute settings. When muting
            // is not disabled, the stored disable date, lesson and index are reset.
            if (stundenplan.isDisableMute()) {

                stundenplan.setMuteDevice(false);
            } else {

                stundenplan.setDisableMuteDate(null);
                stundenplan.setDisableMuteLesson(null);
                stundenplan.setMuteDevice(true);
                stundenplan.setDisableMuteIndex(0);
            }
        }

        // Silent and vibrate are set as ringer modes. Any other value sets the ring stream to its
        // maximum volume, with flags 0, so no volume UI appears.
        private void setPreferedRinger() {
            int ringerMode = stundenplan.getRingermodeAfterLessons();

            if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            } else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            } else {
                audioManager.setStreamVolume(AudioManager.STREAM_RING,
                        audioManager.getStreamMaxVolume(AudioManager.STREAM_RING), 0);
            }
        }

        // Lines for the exam notification's inbox style, one per exam zero to three days away. An
        // exam today is listed even though it alone does not trigger the notification.
        private Vector<String> getExamInboxStyleLines() {

            Vector<String> result = new Vector<>();
            Vector<Exam> exams = stundenplan.getExams();

            for (Exam exam : exams) {

                if (exam.getDaysLeft() <= 3 && exam.getDaysLeft() >= 0) {

                    result.add(exam.getSubject() +
                            " - " +
                            Tools.formatCalendar(BackgroundService.this, exam.getCalendar(), true));
                }
            }

            return result;
        }

        // One line per homework item for the next lesson, as subject and text. An empty text shows
        // the images string instead.
        private Vector<String> getHomeworkLines() {

            Vector<String> result = new Vector<>();
            Vector<Homework> homework = Homework.getHomeworkForNextLesson(stundenplan);

            for (Homework h : homework) {

                result.add(h.getSubject().toString() +
                        " - " +
                        (h.getHomework().length() == 0 ?
                                getString(R.string.images) :
                                h.getHomework()));
            }

            return result;
        }
    };

    /**
     * Unregisters the receiver and cancels the alarm with an equal PendingIntent, using the same
     * action and request code 0, so the tick chain stops.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.i(toString(), "Service beendet");
        isRunning = false;

        unregisterReceiver(timetickReceiver);

        Intent i = new Intent();
        i.setAction("mmi.android.timetable.TIME_TICK");
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(this, 0, i, 0));
    }

    /**
     * Returns next Homework to remind
     *
     * @return next Homework to remind
     */
    private Homework getReminderHomework() {

        Vector<Homework> homework = Homework.getUndoneHomework(this);
        Calendar calendar = Calendar.getInstance();

        // Returns the first undone item whose reminder falls in the current minute.
        for (Homework homeworkItem : homework) {

            homeworkItem.getReminder();
            Calendar reminder = homeworkItem.getReminder();

            if (reminder == null) {
                continue;
            }

            // Compares down to the minute and ignores seconds. For example, a reminder at 18:30:00
            // matches a tick at 18:30:45. A reminder whose minute passes without a tick is not
            // returned on later ticks.
            if (reminder.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) &&
                    reminder.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) &&
                    reminder.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH) &&
                    reminder.get(Calendar.HOUR_OF_DAY) == calendar.get(Calendar.HOUR_OF_DAY) &&
                    reminder.get(Calendar.MINUTE) == calendar.get(Calendar.MINUTE)) {

                return homeworkItem;
            }
        }

        return null;
    }
}
