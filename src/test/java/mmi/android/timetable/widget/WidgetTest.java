/*
 * Checks the four home-screen widgets (single day, week, homework and exams) through Robolectric's
 * ShadowAppWidgetManager. Each test writes rows straight into a database and restarts the app so
 * they are loaded. It then creates the widget, reads its header views, and renders the rows from
 * the widget's RemoteViewsFactory. tap plays the host by clicking a rendered row and returns the
 * intent it starts, and configure runs a configure screen and checks its result. setUp fixes the
 * clock to Tuesday 8:10 and tearDown resets it, and the Wallpaper shadow gives the configure
 * screens a drawable.
 */
package mmi.android.timetable.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

import mmi.android.timetable.R;
import mmi.android.timetable.TestClock;
import mmi.android.timetable.TestSupport;
import mmi.android.timetable.activity.EditLessonActivity;
import mmi.android.timetable.activity.ShowExamActivity;
import mmi.android.timetable.activity.ShowHomeworkActivity;
import mmi.android.timetable.activity.Stundenplan;
import mmi.android.timetable.database.ExamDatabase;
import mmi.android.timetable.database.HomeworkDatabase;
import mmi.android.timetable.database.TimetableObjectDatabase;
import mmi.android.timetable.object.Exam;
import mmi.android.timetable.object.Homework;
import mmi.android.timetable.object.Subject;
import mmi.android.timetable.object.Time;
import mmi.android.timetable.object.Timetable;
import mmi.android.timetable.object.TimetableObject;
import mmi.android.timetable.tools.Tools;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.Wallpaper.class)
public class WidgetTest
{
	/**
	 * The phone's wallpaper, which the configure screens draw behind their preview. Robolectric's
	 * WallpaperManager has none (and its own shadow does not load on SDK 35).
	 */
	@Implements(WallpaperManager.class)
	public static class Wallpaper
	{
		@Implementation
		protected Drawable getDrawable()
		{
			// A blank 1080 × 1920 bitmap is enough to give the configure screens a non-null
			// drawable.
			return new BitmapDrawable(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
		}
	}

	private final Stundenplan app = TestSupport.app();
	/**
	 * One shadow of the widget manager is shared by all helpers, so widgets created in a test can
	 * be looked up by id.
	 */
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
	private Subject maths, art;

	@Before
	public void setUp()
	{
		// The day widget shows Tuesday's lessons and its title because of this clock setting.
		TestClock.set(Calendar.TUESDAY, 8, 10);
		maths = TestSupport.subject("Maths", "M", 0xFF0000FF);
		art = TestSupport.subject("Art", "A", 0xFFFF0000);
	}

	@After
	public void tearDown()
	{
		TestClock.reset();
	}

	private void lesson(Subject subject, int day, int number)
	{
		// Lesson number n runs from (8+n):00 to (8+n):45 in room Rn in both weeks; for example,
		// number 1 is 9:00 to 9:45 in R1. Because the row goes only into the database, the tests
		// call TestSupport.restart before reading it.
		new TimetableObjectDatabase(app).add(new TimetableObject(new Time(8 + number, 0), new Time(8 + number, 45), subject,
				"R" + number, day, number, TimetableObject.WEEK_AB));
	}

	private Calendar inDays(int days)
	{
		Calendar date = Calendar.getInstance();
		date.add(Calendar.DATE, days);
		return date;
	}

	private RemoteViewsService.RemoteViewsFactory rows(Class<? extends RemoteViewsService> service)
	{
		// The service is created and asked for its factory with an intent naming it, as the host
		// would ask.
		return Robolectric.buildService(service).create().get().onGetViewFactory(new Intent(app, service));
	}

	private String text(View view, int id)
	{
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private Activity open(Class<? extends Activity> screen, int widgetId)
	{
		// The widget id travels as EXTRA_APPWIDGET_ID, as it does when a host opens a configure
		// screen.
		return Robolectric.buildActivity(screen, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
	}

	/** Opens the widget's configure screen, turns on white text, sets 80 % opacity and saves. */
	private void configure(Class<? extends ListViewWidgetConfigurationActivity> screen, int widgetId)
	{
		Activity activity = open(screen, widgetId);
		activity.findViewById(R.id.toggleWhite).performClick();
		((SeekBar) activity.findViewById(R.id.seekOpacity)).setProgress(80);
		shadowOf(activity).clickMenuItem(R.id.createMenuSave);
		assertAccepted(activity, widgetId);
	}

	private void assertAccepted(Activity screen, int widgetId)
	{
		// Idling the main looper runs the work the save posted, so finishing and the result are in
		// place before they are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// The default -1 makes a missing id extra fail the comparison.
		assertEquals(widgetId, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
	}

	/**
	 * The host's part: it marks a factory row as a collection item, shows it in the widget's list and
	 * taps it; the list's template intent filled in by the row's intent starts the screen.
	 */
	private Intent tap(int widgetId, int listId, RemoteViews row)
	{
		ListView list = (ListView) widgets.getViewFor(widgetId).findViewById(listId);
		row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
		// The row is applied with the list as parent, so its click fill-in can combine with the
		// list's template intent.
		final View view = row.apply(app, list);
		list.setAdapter(new BaseAdapter()
		{
			public int getCount() { return 1; }
			public Object getItem(int position) { return null; }
			public long getItemId(int position) { return position; }
			public View getView(int position, View convertView, ViewGroup parent) { return view; }
		});
		// Measuring and laying out the list at 480 × 800 makes it create its child, without which
		// getChildAt(0) would be null.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// This pops the next recorded start; it returns null if the tap started nothing.
		return shadowOf(app).getNextStartedActivity();
	}

	private int background(int widgetId, int viewId)
	{
		// The cast requires the background to be a plain colour drawable.
		return ((ColorDrawable) widgets.getViewFor(widgetId).findViewById(viewId).getBackground()).getColor();
	}

	@Test
	public void dayWidgetShowsTodaysLessonsAndARowDisablesItsLesson()
	{
		// Lessons are added out of order and with a Wednesday one, so two rows with Maths first
		// show the rows are filtered to today and ordered by number.
		lesson(art, TimetableObject.TUESDAY, 1);
		lesson(maths, TimetableObject.TUESDAY, 0);
		lesson(art, TimetableObject.WEDNESDAY, 0);
		TestSupport.restart();
		int widget = widgets.createWidget(TimetableWidgetProvider.class, R.layout.timetable_widget_singleday);
		assertEquals(app.getString(R.string.tuesday), text(widgets.getViewFor(widget), R.id.tvTimetableWidgetTitle));

		RemoteViewsService.RemoteViewsFactory rows = rows(TimetableWidgetService.class);
		assertEquals(2, rows.getCount());
		View first = rows.getViewAt(0).apply(app, null);
		assertEquals("Maths", text(first, R.id.tvWidgetSubject));
		// Lesson number 0 is labelled 1 plus the ordinal suffix, so labels start at 1.
		assertEquals("1" + app.getString(R.string.st) + " " + app.getString(R.string.lessonWidget), text(first, R.id.tvWidgetLesson));
		assertEquals("Art", text(rows.getViewAt(1).apply(app, null), R.id.tvWidgetSubject));

		Intent edit = tap(widget, R.id.timetableWidgetListView, rows.getViewAt(0));
		assertEquals(EditLessonActivity.class.getName(), edit.getComponent().getClassName());
		Robolectric.buildActivity(EditLessonActivity.class, edit).setup();
		// Item 0 of the dialog is the choice that disables the lesson for today, as the
		// strike-through and the assertion after the restart show.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		// The factory reloads only when told its data changed, as the host would tell it.
		rows.onDataSetChanged();
		TextView struck = (TextView) rows.getViewAt(0).apply(app, null).findViewById(R.id.tvWidgetSubject);
		assertTrue((struck.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		TestSupport.restart();
		assertFalse(app.getLessons().get(edit.getIntExtra("lessonPosition", -1)).isEnabled(Calendar.getInstance()));

		configure(TimetableWidgetConfigActivity.class, widget);
		assertTrue(app.isTimetableWidgetWhiteFont());
		assertEquals(80, app.getTimetableWidgetOpacity());
		// 80 % of 255 is 204, so the saved opacity becomes the alpha of the background colour.
		assertEquals(Color.argb(204, 255, 255, 255), background(widget, R.id.timetableWidgetBackground));
	}

	@Test
	public void weekWidgetShowsTheWeeksLessonsPerWeekday()
	{
		lesson(maths, TimetableObject.MONDAY, 0);
		lesson(art, TimetableObject.TUESDAY, 1);
		lesson(art, TimetableObject.FRIDAY, 0);
		TestSupport.restart();
		int widget = widgets.createWidget(WeekTimetableWidgetProvider.class, R.layout.timetablewidget);
		View view = widgets.getViewFor(widget);
		assertEquals(app.getString(R.string.shortmonday), text(view, R.id.weekday1));
		// The header hides the sixth weekday column.
		assertEquals(View.GONE, view.findViewById(R.id.weekday6).getVisibility());

		RemoteViewsService.RemoteViewsFactory rows = rows(WeekTimetableWidgetService.class);
		assertEquals(2, rows.getCount());
		View first = rows.getViewAt(0).apply(app, null);
		// Cell n holds weekday n's short subject name for that lesson number: row 0 has M on
		// Monday and A on Friday, with Tuesday empty.
		assertEquals("M", text(first, R.id.weekTimetableCell1));
		assertEquals("", text(first, R.id.weekTimetableCell2));
		assertEquals("A", text(first, R.id.weekTimetableCell5));
		assertEquals(View.GONE, first.findViewById(R.id.weekTimetableCell6).getVisibility());
		// Row 1 is lesson number 1, where Art sits on Tuesday.
		assertEquals("A", text(rows.getViewAt(1).apply(app, null), R.id.weekTimetableCell2));
	}

	@Test
	public void weekWidgetConfigureRedrawsTheWidget()
	{
		int widget = widgets.createWidget(WeekTimetableWidgetProvider.class, R.layout.timetablewidget);
		// AB weeks are turned on after the widget exists, so only a redraw can put the week letter
		// into the title.
		app.setAbWeekEnabled(true);

		// Opening this screen accepts right away, with no save click.
		assertAccepted(open(ListWidgetConfigActivity.class, widget), widget);
		// The expected title is built from Tools.isAWeek, so the test holds in either week.
		String week = String.format(app.getString(R.string.xWeek), Tools.isAWeek(app) ? "A" : "B");
		assertEquals(week, text(widgets.getViewFor(widget), R.id.weektimetablewidgettitle));
	}

	@Test
	public void homeworkWidgetListsTheUndoneHomeworkAndOpensIt()
	{
		HomeworkDatabase database = new HomeworkDatabase(app);
		database.add(new Homework("p. 12", maths, inDays(2), new Vector<String>()));
		// A homework entry with no text and no subject is due tomorrow, so it sorts first and
		// shows the images and general labels.
		database.add(new Homework("", null, inDays(1), new Vector<String>()));
		Homework done = new Homework("p. 3", art, inDays(1), new Vector<String>());
		done.setDone(true);
		// The done entry is left out, which is why only two rows remain.
		database.add(done);
		TestSupport.restart();
		int widget = widgets.createWidget(HomeworkWidgetProvider.class, R.layout.homework_widget);
		assertEquals(app.getString(R.string.homeworkMultiple), text(widgets.getViewFor(widget), R.id.tvWidgetTitle));

		RemoteViewsService.RemoteViewsFactory rows = rows(HomeworkWidgetService.class);
		assertEquals(2, rows.getCount());
		View first = rows.getViewAt(0).apply(app, null);
		assertEquals(app.getString(R.string.images), text(first, R.id.tvHomeworkWidget));
		assertEquals(app.getString(R.string.general), text(first, R.id.tvHomeworkSubjectWidget));
		assertEquals(app.getString(R.string.tomorrow), text(first, R.id.tvHomeworkDaysLeftWidget));
		View second = rows.getViewAt(1).apply(app, null);
		assertEquals("Maths", text(second, R.id.tvHomeworkSubjectWidget));
		assertEquals("2 " + app.getString(R.string.days), text(second, R.id.tvHomeworkDaysLeftWidget));

		Intent show = tap(widget, R.id.widgetListView, rows.getViewAt(1));
		assertEquals(ShowHomeworkActivity.class.getName(), show.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(ShowHomeworkActivity.class, show).setup().get();
		// The homework text appears in the view with id showExam_picturesTitle.
		assertEquals("p. 12", text(screen.getWindow().getDecorView(), R.id.showExam_picturesTitle));

		configure(HomeworkWidgetConfigActivity.class, widget);
		assertTrue(app.isHomeworkWidgetWhiteFont());
		assertEquals(80, app.getHomeworkWidgetOpacity());
		assertEquals(Color.argb(204, 255, 255, 255), background(widget, R.id.homeworkWidgetBackground));
	}

	@Test
	public void examWidgetListsTheUpcomingExamsAndOpensThem()
	{
		ExamDatabase database = new ExamDatabase(app);
		String timetable = Timetable.getSelected(app).toString();
		database.createExam(new Exam(maths, "algebra", inDays(3), new Vector<String>(), "Test"), timetable);
		// The art exam two days back is past and is dropped, and the tomorrow exam sorts before
		// the one in three days.
		database.createExam(new Exam(art, "", inDays(-2), new Vector<String>(), "Test"), timetable);
		database.createExam(new Exam(art, "colours", inDays(1), new Vector<String>(), "Test"), timetable);
		TestSupport.restart();
		int widget = widgets.createWidget(ExamWidgetProvider.class, R.layout.exam_widget);
		assertEquals(app.getString(R.string.tests), text(widgets.getViewFor(widget), R.id.tvExamWidgetTitle));

		RemoteViewsService.RemoteViewsFactory rows = rows(ExamWidgetService.class);
		assertEquals(2, rows.getCount());
		View first = rows.getViewAt(0).apply(app, null);
		assertEquals("Art", text(first, R.id.tvListItemSubjectForTestWidget));
		assertEquals(app.getString(R.string.tomorrow), text(first, R.id.tvDaysLeftWidget));
		assertEquals("Maths", text(rows.getViewAt(1).apply(app, null), R.id.tvListItemSubjectForTestWidget));

		Intent show = tap(widget, R.id.examWidgetListView, rows.getViewAt(1));
		assertEquals(ShowExamActivity.class.getName(), show.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(ShowExamActivity.class, show).setup().get();
		assertEquals("algebra", text(screen.getWindow().getDecorView(), R.id.showExam_tvCommantary));

		configure(ExamWidgetConfigActivity.class, widget);
		assertTrue(app.isExamWidgetWhiteFont());
		assertEquals(80, app.getExamWidgetOpacity());
		assertEquals(Color.argb(204, 255, 255, 255), background(widget, R.id.examWidgetBackground));
	}

	@Test
	public void widgetsWithNothingToShowShowTheirEmptyViews()
	{
		assertEmpty(TimetableWidgetProvider.class, R.layout.timetable_widget_singleday, R.id.timetableWidgetListView, R.id.timetableEmpty_view);
		assertEmpty(WeekTimetableWidgetProvider.class, R.layout.timetablewidget, R.id.weekTimetableList, R.id.empty_view);
		assertEmpty(HomeworkWidgetProvider.class, R.layout.homework_widget, R.id.widgetListView, R.id.empty_view);
		assertEmpty(ExamWidgetProvider.class, R.layout.exam_widget, R.id.examWidgetListView, R.id.exam_empty_view);
	}

	private void assertEmpty(Class<? extends AppWidgetProvider> provider, int layout, int listId, int emptyId)
	{
		View view = widgets.getViewFor(widgets.createWidget(provider, layout));
		// assertSame checks that the list's empty view is the exact view with the given id inside
		// the widget layout.
		assertSame(view.findViewById(emptyId), ((ListView) view.findViewById(listId)).getEmptyView());
	}
}
