/*
 * Supplies the rows of the single-day timetable widget's list. The constructor and
 * onDataSetChanged load today's lessons. If today has no last lesson, or the last one has already
 * ended, they load the lessons of the day given by the next-lesson calendar instead. During a
 * holiday they load an empty list. The lessons are then ordered by lesson number. getViewAt
 * renders each row from the shared lessons and calendar fields, so the strike-through state and
 * the click data always refer to the day being shown.
 */
package mmi.android.timetable.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.Calendar;
import java.util.Collections;
import java.util.Vector;

import mmi.android.timetable.R;
import mmi.android.timetable.activity.Stundenplan;
import mmi.android.timetable.object.Holiday;
import mmi.android.timetable.object.Time;
import mmi.android.timetable.object.TimetableObject;
import mmi.android.timetable.tools.Tools;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
class TimetableStackRemoteViewsFactory implements
		RemoteViewsService.RemoteViewsFactory {

	/**
	 * Lessons of the displayed day, kept in ascending getLesson() order; getCount and getViewAt
	 * index straight into it.
	 */
	private Vector<TimetableObject> lessons;
	private Context context;
	/**
	 * The day being displayed, either now or the next lesson day; getViewAt passes it to isEnabled
	 * and puts its millis into each row's click intent.
	 */
	private Calendar calendar;
	/**
	 * Whether row texts are drawn white instead of black, read from the widget settings on each
	 * load.
	 */
	private boolean whiteText;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public TimetableStackRemoteViewsFactory(Context context, Intent intent) {
		this.context = context;
		this.calendar = Calendar.getInstance();
		int dayOfWeek = Stundenplan.getDayOfWeek(calendar);
		Stundenplan stundenplan = (Stundenplan) context.getApplicationContext();
		int weekmode = Tools.getWeekMode(context, calendar);
		if (!Holiday.isHoliday(context)) {
			lessons = TimetableObject.getLessons(dayOfWeek,
					stundenplan.getLessons(), weekmode);
			TimetableObject last = TimetableObject.getLast(context,
					Tools.getWeekMode(context), calendar.get(Calendar.DAY_OF_WEEK),
					lessons);
			// Today is skipped once nothing is left to show, e.g. the last lesson ends 13:00 and
			// it is now 14:30, so the next lesson day's list is shown instead.
			if (last == null || last.getTimeEnd().isBefore(Time.getInstance())) {
				// The next lesson day is computed differently when A/B weeks are enabled.
				calendar = stundenplan.abWeekIsEnabled() ? Tools
						.getNextLessonCalendarAB(context) : Tools
						.getNextLessonCalendar(context);
				dayOfWeek = Stundenplan.getDayOfWeek(calendar);
				// The week mode is recomputed for the new day, since that day can fall into the
				// other A/B week.
				weekmode = Tools.getWeekMode(context, calendar);
				lessons = TimetableObject.getLessons(dayOfWeek,
						stundenplan.getLessons(), weekmode);
			}
		}else{
			lessons = new Vector<>();
		}
		lessons = sortLessons(lessons);
		whiteText = stundenplan.isTimetableWidgetWhiteFont();
	}

	public void onCreate() {
		// The list is already sorted by the constructor, so this call only runs one pass without
		// swaps.
		lessons = sortLessons(lessons);
	}

	/**
	 * Bubble sort in place by lesson number, repeating passes until one pass makes no swap, and
	 * returning the same vector. Lessons with equal numbers keep their relative order. Empty or
	 * one-element lists finish after one pass. Example [3,1,2]: pass one gives [1,3,2], then
	 * [1,2,3]; pass two swaps nothing and ends the loop.
	 */
	private Vector<TimetableObject> sortLessons(Vector<TimetableObject> sort) {
		boolean sorted = false;
		while (!sorted) {
			sorted = true;
			for (int i = 1; i < sort.size(); i++) {
				if (sort.elementAt(i - 1).getLesson() > sort.elementAt(i)
						.getLesson()) {
					Collections.swap(sort, i - 1, i);
					sorted = false;
				}
			}
		}
		return sort;
	}

	@Override
	public void onDestroy() {
		// nothing to do
	}

	@Override
	public int getCount() {
		return lessons.size();
	}

	@Override
	public RemoteViews getViewAt(int position) {
		final TimetableObject lesson = lessons.elementAt(position);
		RemoteViews rv = new RemoteViews(context.getPackageName(),
				R.layout.timetable_widget_list_item);
		rv.setTextViewText(R.id.tvWidgetTime, lesson.getTimeStart().toString()
				+ " \u2013 " + lesson.getTimeEnd().toString());
		// An empty room hides the room view entirely instead of leaving a blank line.
		if (lesson.getRoom().length() > 0) {
			rv.setViewVisibility(R.id.tvWidgetRoom, View.VISIBLE);
			rv.setTextViewText(R.id.tvWidgetRoom, lesson.getRoom());
		} else
			rv.setViewVisibility(R.id.tvWidgetRoom, View.GONE);
		rv.setTextViewText(R.id.tvWidgetSubject, lesson.getSubject().toString());
		// getLesson() is zero-based, so 0 is shown as the 1st lesson.
		int iLesson = lesson.getLesson() + 1;
		String sLesson;
		if (iLesson == 1) {
			sLesson = "1" + context.getString(R.string.st);
		} else if (iLesson == 2) {
			sLesson = "2" + context.getString(R.string.nd);
		} else if (iLesson == 3) {
			sLesson = "3" + context.getString(R.string.rd);
		} else {
			// Every number from 4 up uses the th suffix, e.g. 21 gives "21" + th.
			sLesson = iLesson + context.getString(R.string.th);
		}
		sLesson += " " + context.getString(R.string.lessonWidget);
		rv.setTextViewText(R.id.tvWidgetLesson, sLesson);
		// This intent is merged into the pending-intent template that the provider sets on the
		// list, which targets EditLessonActivity.
		Intent fillInIntent = new Intent();
		fillInIntent.putExtra("lessonPosition", lesson.getPosition(context));
		fillInIntent.putExtra("calendar", calendar.getTimeInMillis());
		rv.setOnClickFillInIntent(R.id.timetable_widget_list_item,
				fillInIntent);
		// Paint flags are set in both branches, so a reused row view never keeps a strike-through
		// from a disabled lesson.
		if (!lesson.isEnabled(calendar)) {
			rv.setInt(R.id.tvWidgetSubject, "setPaintFlags", Paint.STRIKE_THRU_TEXT_FLAG
					| Paint.ANTI_ALIAS_FLAG);
			rv.setInt(R.id.tvWidgetRoom, "setPaintFlags", Paint.STRIKE_THRU_TEXT_FLAG
					| Paint.ANTI_ALIAS_FLAG);
			rv.setInt(R.id.tvWidgetTime, "setPaintFlags", Paint.STRIKE_THRU_TEXT_FLAG
					| Paint.ANTI_ALIAS_FLAG);
			rv.setInt(R.id.tvWidgetLesson, "setPaintFlags", Paint.STRIKE_THRU_TEXT_FLAG
					| Paint.ANTI_ALIAS_FLAG);
		} else {
			rv.setInt(R.id.tvWidgetSubject, "setPaintFlags",
					Paint.ANTI_ALIAS_FLAG);
			rv.setInt(R.id.tvWidgetRoom, "setPaintFlags", Paint.ANTI_ALIAS_FLAG);
			rv.setInt(R.id.tvWidgetTime, "setPaintFlags", Paint.ANTI_ALIAS_FLAG);
			rv.setInt(R.id.tvWidgetLesson, "setPaintFlags", Paint.ANTI_ALIAS_FLAG);
		}
		rv.setInt(R.id.llWidgetSubjectColor, "setBackgroundColor", lesson
				.getSubject().getColor());
		if (whiteText) {
			rv.setTextColor(R.id.tvWidgetRoom, Color.WHITE);
			rv.setTextColor(R.id.tvWidgetTime, Color.WHITE);
			rv.setTextColor(R.id.tvWidgetSubject, Color.WHITE);
			rv.setTextColor(R.id.tvWidgetLesson, Color.WHITE);
		} else {
			rv.setTextColor(R.id.tvWidgetRoom, Color.BLACK);
			rv.setTextColor(R.id.tvWidgetTime, Color.BLACK);
			rv.setTextColor(R.id.tvWidgetSubject, Color.BLACK);
			rv.setTextColor(R.id.tvWidgetLesson, Color.BLACK);
		}
		return rv;
	}

	@Override
	public RemoteViews getLoadingView() {
		// Returning null lets the host show its default loading view.
		return null;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public void onDataSetChanged() {
		// Rebuilds the list the same way as the constructor. It also checks the holiday state
		// again after moving to the next lesson day and empties the list in that case.
		calendar = Calendar.getInstance();
		int dayOfWeek = Stundenplan.getDayOfWeek(calendar);
		Stundenplan stundenplan = (Stundenplan) context.getApplicationContext();
		int weekmode = Tools.getWeekMode(context, calendar);
		if(!Holiday.isHoliday(context)) {
			lessons = TimetableObject.getLessons(dayOfWeek, stundenplan.getLessons(), weekmode);
			TimetableObject last = TimetableObject.getLast(context,
					Tools.getWeekMode(context), calendar.get(Calendar.DAY_OF_WEEK),
					lessons);
			if (last == null || last.getTimeEnd().isBefore(Time.getInstance())) {
				calendar = stundenplan.abWeekIsEnabled() ? Tools
						.getNextLessonCalendarAB(context) : Tools
						.getNextLessonCalendar(context);
				dayOfWeek = Stundenplan.getDayOfWeek(calendar);
				weekmode = Tools.getWeekMode(context, calendar);
				if(!Holiday.isHoliday(context)) {
					lessons = TimetableObject.getLessons(dayOfWeek, stundenplan.getLessons(), weekmode);
				}else{
					lessons = new Vector<>();
				}
			}
		}else {
			lessons = new Vector<>();
		}
		lessons = sortLessons(lessons);
		whiteText = stundenplan.isTimetableWidgetWhiteFont();
	}
}
