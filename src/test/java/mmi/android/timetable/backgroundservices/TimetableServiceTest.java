/*
 * Tests the timetable's background services under Robolectric with a faked clock: ringer muting
 * during lessons, the mute and reminder notifications and the screens they open, the tick alarm
 * set each minute, and the start at boot. Most tests write lessons or reminder entries first, then
 * start a service through start() or Robolectric.buildService. They then move time with tick(),
 * which sets TestClock, broadcasts the app's tick action and drains the main looper, so the
 * service has reacted before the asserts run. Tests that start a service destroy it at the end,
 * and tearDown resets TestClock after each test.
 */
package mmi.android.timetable.backgroundservices;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import java.util.Calendar;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import mmi.android.timetable.R;
import mmi.android.timetable.TestClock;
import mmi.android.timetable.TestSupport;
import mmi.android.timetable.activity.ExamActivity;
import mmi.android.timetable.activity.HomeworkActivity;
import mmi.android.timetable.activity.MissedClassesActivity;
import mmi.android.timetable.activity.Stundenplan;
import mmi.android.timetable.activity.TimetableActivity;
import mmi.android.timetable.database.ExamDatabase;
import mmi.android.timetable.database.HomeworkDatabase;
import mmi.android.timetable.database.MissedClassDatabase;
import mmi.android.timetable.database.TimetableObjectDatabase;
import mmi.android.timetable.object.Exam;
import mmi.android.timetable.object.Homework;
import mmi.android.timetable.object.MissedClass;
import mmi.android.timetable.object.Subject;
import mmi.android.timetable.object.Time;
import mmi.android.timetable.object.Timetable;
import mmi.android.timetable.object.TimetableObject;

@RunWith(RobolectricTestRunner.class)
public class TimetableServiceTest
{
	/**
	 * These are built again for each test instance; audio and notifications are the app's system
	 * services that the asserts read back.
	 */
	private final Stundenplan app = TestSupport.app();
	private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	private Subject maths;

	@Before
	public void setUp()
	{
		// A fresh Maths subject is made before each test; lessons() and most of the entries the
		// tests write refer to it.
		maths = TestSupport.subject("Maths", "M", 0xFF0000FF);
	}

	@After
	public void tearDown()
	{
		// Undoes the test's TestClock.set calls so that a faked time does not carry into the next
		// test.
		TestClock.reset();
	}

	/** Lessons 8:00-8:45 and 9:00-9:45 on the given day (TimetableObject's numbering), loaded as at a start. */
	private void lessons(int day)
	{
		TimetableObjectDatabase database = new TimetableObjectDatabase(app);
		database.add(new TimetableObject(new Time(8, 0), new Time(8, 45), maths, "R1", day, 0, TimetableObject.WEEK_AB));
		database.add(new TimetableObject(new Time(9, 0), new Time(9, 45), maths, "R1", day, 1, TimetableObject.WEEK_AB));
		// Comes after the database writes; the service tests expect both lessons to be present
		// once the service starts.
		TestSupport.restart();
	}

	/** Started as MainActivity and BootReceiver start it. */
	private ServiceController<TimetableService> start()
	{
		// Runs create() and then startCommand with zero flags and a zero start id; the controller
		// is returned so that the test can destroy() the service later.
		return Robolectric.buildService(TimetableService.class, new Intent(app, TimetableService.class)).create().startCommand(0, 0);
	}

	private void tick(int dayOfWeek, int hour, int minute)
	{
		TestClock.set(dayOfWeek, hour, minute);
		// Broadcasting the tick action runs the service's per-minute work on demand, and idling
		// the main looper delivers the broadcast before the caller asserts.
		app.sendBroadcast(new Intent("mmi.android.timetable.TIME_TICK"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Notification notification(int id)
	{
		// Yields null when no notification with that id is posted, which is how the asserts check
		// that a notice was removed.
		return shadowOf(notifications).getNotification(id);
	}

	private String opens(Notification notification)
	{
		// The class name of the activity that a tap on the notice starts, read from the intent
		// saved inside its PendingIntent.
		return shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName();
	}

	@Test
	public void mutesDuringLessonsAndRestoresInBreaksAndAfterTheLast()
	{
		lessons(TimetableObject.TUESDAY);
		// With this setting on, the ringer goes back to vibrate mode in the break and after the
		// last lesson, as the asserts below expect.
		app.setDisableMuteInBreaks(true);
		ServiceController<TimetableService> service = start();

		tick(Calendar.TUESDAY, 8, 10);
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		Notification muted = notification(123);
		// At 8:10 the 8:00-8:45 lesson has 35 minutes left, so the title is the subject name, then
		// 35 and the app's minute string in brackets.
		assertEquals("Maths (35" + app.getString(R.string.min) + ")", muted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(TimetableActivity.class.getName(), opens(muted));

		// Muting lasts a few minutes past the 8:45 end: the ringer is still silent at 8:49 and
		// back to vibrate at 8:50, and notice 123 is gone by then.
		tick(Calendar.TUESDAY, 8, 49);
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		tick(Calendar.TUESDAY, 8, 50);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		assertNull(notification(123));

		// The second lesson mutes again and releases at 9:50 after its 9:45 end, the same margin
		// as the first; nothing follows it that day.
		tick(Calendar.TUESDAY, 9, 10);
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		tick(Calendar.TUESDAY, 9, 49);
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		tick(Calendar.TUESDAY, 9, 50);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		service.destroy();
	}

	@Test
	public void remindersComeAtTheirMinuteAndOpenTheirScreens()
	{
		// The clock is set before the Calendar instances below are taken, and the homework's
		// notify time is the one taken then; the asserts expect its notice at the 7:30 tick and
		// not at 7:29.
		TestClock.set(Calendar.TUESDAY, 7, 30);
		Calendar inThreeDays = Calendar.getInstance();
		inThreeDays.add(Calendar.DATE, 3);
		Homework homework = new Homework("p. 12", maths, inThreeDays, new Vector<String>());
		homework.setNotifyTime(Calendar.getInstance());
		new HomeworkDatabase(app).add(homework);
		// The exam is stored under the selected timetable, passed as its toString().
		new ExamDatabase(app).createExam(new Exam(maths, "algebra", inThreeDays, new Vector<String>(), "Test"),
				Timetable.getSelected(app).toString());
		new MissedClassDatabase(app).add(new MissedClass(maths, "", Calendar.getInstance(), Calendar.getInstance(), 2, false, null));
		// The exam notice and the daily missed-class notice are both set to 7:30, so a single tick
		// should raise all three reminders.
		app.setExamNotiTime(new Time(7, 30));
		app.setMcNotificationMode(Stundenplan.MC_NOTIFICATION_DAILY);
		app.setMcNotificationTime(new Time(7, 30));
		// lessons() ends with TestSupport.restart(), which comes after every reminder entry above
		// has been written.
		lessons(TimetableObject.TUESDAY);
		ServiceController<TimetableService> service = start();

		tick(Calendar.TUESDAY, 7, 29);
		// Nothing is posted a minute early, not even a mute notice, because the first lesson only
		// starts at 8:00.
		assertEquals(0, shadowOf(notifications).size());
		tick(Calendar.TUESDAY, 7, 30);
		assertEquals(HomeworkActivity.class.getName(), opens(notification(1234)));
		assertEquals(ExamActivity.class.getName(), opens(notification(12345)));
		assertEquals(MissedClassesActivity.class.getName(), opens(notification(2344)));
		// the missed-class screen takes its notice away
		Robolectric.buildActivity(MissedClassesActivity.class).setup();
		assertNull(notification(2344));
		service.destroy();
	}

	@Test
	public void noExamNoticeWhenTheSettingIsOff()
	{
		TestClock.set(Calendar.TUESDAY, 8, 0);
		Calendar inThreeDays = Calendar.getInstance();
		inThreeDays.add(Calendar.DATE, 3);
		new ExamDatabase(app).createExam(new Exam(maths, "algebra", inThreeDays, new Vector<String>(), "Test"),
				Timetable.getSelected(app).toString());
		// The restart comes after the exam is written; the exam setting is switched off after it
		// and before the service starts.
		TestSupport.restart();
		app.setExamNotification(false);
		ServiceController<TimetableService> service = start();

		// The exam is three days ahead, yet with the setting off, id 12345, the exam notice in the
		// reminder test, must stay absent.
		tick(Calendar.TUESDAY, 8, 0);
		assertNull(notification(12345));
		service.destroy();
	}

	@Test
	public void missedClassNoticeFollowsItsMode()
	{
		// Art gets an unexcused entry but has no lesson on Tuesday, whose two lessons are both
		// Maths.
		Subject art = TestSupport.subject("Art", "A", 0xFFFF0000);
		new MissedClassDatabase(app).add(new MissedClass(art, "", Calendar.getInstance(), Calendar.getInstance(), 1, false, null));
		lessons(TimetableObject.TUESDAY);
		app.setMcNotificationTime(new Time(7, 0));
		ServiceController<TimetableService> service = start();

		// mode 2 (the default): at the set time, only when one of today's subjects has unexcused absences
		tick(Calendar.TUESDAY, 7, 0);
		assertNull(notification(2344));
		// After Maths gets an unexcused entry and the app reloads, the same 7:00 tick posts the
		// notice.
		new MissedClassDatabase(app).add(new MissedClass(maths, "", Calendar.getInstance(), Calendar.getInstance(), 1, false, null));
		TestSupport.restart();
		tick(Calendar.TUESDAY, 7, 0);
		assertNotNull(notification(2344));
		// Clearing everything means the lesson-mode checks below start with notice 2344 absent.
		notifications.cancelAll();
		// mode 3: when a lesson of such a subject starts
		app.setMcNotificationMode(Stundenplan.MC_NOTIFICATION_LESSON);
		// 8:01 is one minute after the first lesson starts and gives no notice; 9:00, the second
		// lesson's start minute, does.
		tick(Calendar.TUESDAY, 8, 1);
		assertNull(notification(2344));
		tick(Calendar.TUESDAY, 9, 0);
		assertNotNull(notification(2344));
		service.destroy();
	}

	@Test
	public void aDestroyedServiceNoLongerMutes()
	{
		lessons(TimetableObject.TUESDAY);
		// The service is destroyed straight after starting, so a tick inside a lesson must leave
		// the ringer in its normal mode.
		start().destroy();

		tick(Calendar.TUESDAY, 8, 10);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
	}

	@Test
	public void aSundayBreakRestoresTheRinger()
	{
		// The lesson day uses TimetableObject's constant while tick() takes Calendar's; both stand
		// for Sunday here.
		lessons(TimetableObject.SUNDAY);
		app.setDisableMuteInBreaks(true);
		ServiceController<TimetableService> service = start();

		tick(Calendar.SUNDAY, 8, 10);
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		tick(Calendar.SUNDAY, 8, 50);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		service.destroy();
	}

	@Test
	public void bootCompletedStartsTheService()
	{
		// The boot broadcast is expected to lead to a start of TimetableService, which the shadow
		// app records as the next started service.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(TimetableService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void backgroundServiceMutesAndDisableMuteTurnsMutingOffForToday()
	{
		lessons(TimetableObject.TUESDAY);
		// Unlike start(), this builds BackgroundService without an explicit intent.
		ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class).create().startCommand(0, 0);

		tick(Calendar.TUESDAY, 8, 10);
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		// With this service, the mute notice opens DisableMuteActivity rather than the timetable.
		assertEquals(DisableMuteActivity.class.getName(), opens(notification(123)));

		ActivityController<DisableMuteActivity> disable = Robolectric.buildActivity(DisableMuteActivity.class).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the activity's dialog turns muting off for today: the activity finishes, the
		// ringer moves to vibrate and the mute notice is removed.
		shadowOf(dialog).clickOnItem(1);
		assertTrue(disable.get().isFinishing());
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		assertNull(notification(123));

		// A later tick in the same lesson leaves the ringer unmuted, so the choice lasts beyond a
		// single minute.
		tick(Calendar.TUESDAY, 8, 11);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		service.destroy();
	}

	@Test
	public void backgroundServiceTicksEveryMinute()
	{
		ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class).create().startCommand(0, 0);

		assertTicksEachMinuteUntil(service);
	}

	@Test
	public void timetableServiceTicksEveryMinute()
	{
		assertTicksEachMinuteUntil(start());
	}

	/** The tick alarm is exact, each tick sets the next at the start of the following minute, and it ends with the service. */
	private void assertTicksEachMinuteUntil(ServiceController<?> service)
	{
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// The first alarm is already set once the service has started, and it is exact too.
		assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarms.peekNextScheduledAlarm().getWindowLengthMs());
		// Two ticks, at 8:10 and 8:11; after each one the next alarm must have been set again.
		for (int minute = 10; minute < 12; minute++)
		{
			long before = System.currentTimeMillis();
			tick(Calendar.TUESDAY, 8, minute);
			long after = System.currentTimeMillis();
			ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
			assertEquals(ShadowAlarmManager.WINDOW_EXACT, next.getWindowLengthMs());
			// A remainder of zero puts the trigger on a whole minute of epoch time, with no
			// leftover seconds or milliseconds.
			assertEquals(0, next.getTriggerAtMs() % 60000);
			// The trigger must come after the moment before the tick and at most a minute after
			// the moment after it, so it is the next minute boundary and not a later one.
			assertTrue(next.getTriggerAtMs() > before && next.getTriggerAtMs() <= after + 60000);
		}
		service.destroy();
		// Once the service is destroyed, no alarm is left pending.
		assertNull(alarms.peekNextScheduledAlarm());
	}

	/** A clock change before the first tick leaves the service running and muting. */
	@Test
	public void backgroundServiceTakesAClockChangeBeforeItsFirstTick()
	{
		lessons(TimetableObject.TUESDAY);
		ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class).create().startCommand(0, 0);

		app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		tick(Calendar.TUESDAY, 8, 10);
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		service.destroy();
	}
}
