/*
 * load reads the lessons and the current week mode, decides which of the seven cells shows which
 * day, and counts the rows. The constructor and onDataSetChanged call it. getViewAt treats the row
 * position as the lesson number. For each visible cell it looks up that day's lesson in the
 * current week mode and fills the cell with the subject's short name and colour, or blanks it.
 */
package mmi.android.timetable.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.Vector;

import mmi.android.timetable.R;
import mmi.android.timetable.activity.Stundenplan;
import mmi.android.timetable.object.TimetableObject;
import mmi.android.timetable.tools.Tools;

/**
 * Builds the rows of the week widget: one row per lesson number, one cell per weekday column of
 * WeekTimetableWidgetProvider's header.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
class WeekTimetableStackRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
	/**
	 * Cell i pairs with cellDays[i]; the order follows the widget's header columns.
	 */
	private static final int[] CELLS = {R.id.weekTimetableCell1, R.id.weekTimetableCell2, R.id.weekTimetableCell3,
			R.id.weekTimetableCell4, R.id.weekTimetableCell5, R.id.weekTimetableCell6, R.id.weekTimetableCell7};

	private Context context;
	private Vector<TimetableObject> lessons;
	private int weekmode;
	/** The day shown in each cell, as the header's weekday1..7; 0 = cell hidden. */
	private int[] cellDays;
	/** Lesson numbers 0 to the highest one present this week. */
	private int rows;

	public WeekTimetableStackRemoteViewsFactory(Context context, Intent intent) {
		this.context = context;
		load();
	}

	private void load() {
		Stundenplan stundenplan = (Stundenplan) context.getApplicationContext();
		lessons = stundenplan.getLessons();
		weekmode = Tools.getWeekMode(context);
		int[] weekdays = Tools.getWeekdays(context);
		boolean saturday = stundenplan.saturdayIsEnabled();
		// The first five cells always show weekdays[0..4]. When Saturday is enabled, Sunday is
		// weekdays[6]; when it is not, Sunday moves to weekdays[5]. For example, with Saturday off
		// and Sunday on, cell 6 is hidden and cell 7 shows weekdays[5].
		cellDays = new int[] {weekdays[0], weekdays[1], weekdays[2], weekdays[3], weekdays[4],
				saturday ? weekdays[5] : 0, stundenplan.isSundayEnabled() ? weekdays[saturday ? 6 : 5] : 0};
		// The row count is the highest lesson number plus 1, taken over every entry of weekdays,
		// hidden days included. Lessons 0..5 give 6 rows, and a week with no lessons gives 0 rows.
		rows = 0;
		for (int day : weekdays) {
			for (TimetableObject lesson : TimetableObject.getLessons(day, lessons, weekmode)) {
				rows = Math.max(rows, lesson.getLesson() + 1);
			}
		}
	}

	@Override
	public void onCreate() {

	}

	@Override
	public void onDestroy() {

	}

	@Override
	public int getCount() {
		return rows;
	}

	@Override
	public RemoteViews getViewAt(int position) {
		RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.week_timetable_widget_list_item);
		for (int i = 0; i < CELLS.length; i++) {
			rv.setViewVisibility(CELLS[i], cellDays[i] == 0 ? View.GONE : View.VISIBLE);
			// The position serves as the lesson number, so row 0 shows lesson 0 of each visible
			// day.
			TimetableObject lesson = cellDays[i] == 0 ? null : TimetableObject.getLesson(cellDays[i], position, weekmode, lessons);
			// Every cell is set both ways, because the host reuses row views.
			if (lesson == null) {
				rv.setTextViewText(CELLS[i], "");
				rv.setInt(CELLS[i], "setBackgroundColor", Color.TRANSPARENT);
			} else {
				int color = lesson.getSubject().getColor();
				rv.setTextViewText(CELLS[i], lesson.getSubject().getShortName());
				rv.setInt(CELLS[i], "setBackgroundColor", color);
				// The text colour depends on the sum of the background's RGB parts, from 0 to 765.
				// (100, 50, 10) sums to 160, which is not above 170, so the text is white. (200,
				// 0, 0) sums to 200, so the text is black.
				rv.setTextColor(CELLS[i], Color.red(color) + Color.green(color) + Color.blue(color) > 170 ? Color.BLACK : Color.WHITE);
			}
		}
		return rv;
	}

	@Override
	public RemoteViews getLoadingView() {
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
		// A refresh reloads lessons, week mode and visible days, which can change both the row
		// count and the cell layout.
		load();
	}
}
