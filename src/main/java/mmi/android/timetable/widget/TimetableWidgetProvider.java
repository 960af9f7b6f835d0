/*
 * Draws the single-day timetable widget. A broadcast with the custom update action makes onReceive
 * mark the list data stale and rerun onUpdate for every instance of this provider. For each
 * widget, onUpdate sets a weekday title and binds the list to TimetableWidgetService. It also
 * applies the background color and opacity, fills the empty-view text (with the holiday name
 * during a holiday), and wires a launch click and a row-click template. The rows themselves come
 * from TimetableStackRemoteViewsFactory.
 */
package mmi.android.timetable.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import java.util.Calendar;

import mmi.android.timetable.R;
import mmi.android.timetable.activity.EditLessonActivity;
import mmi.android.timetable.activity.MainActivity;
import mmi.android.timetable.activity.Stundenplan;
import mmi.android.timetable.activity.TimetableActivity;
import mmi.android.timetable.object.Holiday;
import mmi.android.timetable.object.TimetableObject;
import mmi.android.timetable.tools.Tools;

public class TimetableWidgetProvider extends AppWidgetProvider {

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {

		super.onEnabled(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The same action string is sent by update() here and in WeekTimetableWidgetProvider.
		if (intent.getAction().equals("mmi.android.TIMETABLE_WIDGET_UPDATE")) {
			// The collection-widget calls exist only from Honeycomb on, so older devices skip the
			// refresh.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				AppWidgetManager mgr = AppWidgetManager.getInstance(context);
				ComponentName cn = new ComponentName(context,
						TimetableWidgetProvider.class);
				// Notifying first makes the factory's onDataSetChanged reload the lessons before
				// the views are rebuilt.
				mgr.notifyAppWidgetViewDataChanged(mgr.getAppWidgetIds(cn),
						R.id.timetableWidgetListView);
				onUpdate(context, mgr, mgr.getAppWidgetIds(cn));
			}
		}
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		for (int i = 0; i < appWidgetIds.length; i++) {
			Stundenplan stundenplan = (Stundenplan) context
					.getApplicationContext();
			int appWidgetId = appWidgetIds[i];
			RemoteViews rv = new RemoteViews(context.getPackageName(),
					R.layout.timetable_widget_singleday);
			// here we setup the intent which points to the
			// TimetableWidgetService which will
			// provide the views for this collection.
			Intent intent = new Intent(context, TimetableWidgetService.class);
			// widget ID so the service knows which app to
			// bind to.
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// When intents are compared, the extras are ignored, so we need to
			// embed the extras into the data so that the extras will not be
			// ignored. We just create a new data for the intent.
			intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

			String s;
			Calendar cal;
			// With no lesson running now, the title names the next lesson day; otherwise it names
			// today.
			if (TimetableObject.getCurrent(context) == null) {
				cal = stundenplan.abWeekIsEnabled() ? Tools
						.getNextLessonCalendarAB(context) : Tools
						.getNextLessonCalendar(context);
			} else {
				cal = Calendar.getInstance();
			}

			// The default branch covers Sunday and any other value.
			switch (Stundenplan.getDayOfWeek(cal)) {
			case Calendar.MONDAY:
				s = context.getString(R.string.monday);
				break;
			case Calendar.TUESDAY:
				s = context.getString(R.string.tuesday);
				break;

			case Calendar.WEDNESDAY:
				s = context.getString(R.string.wednesday);
				break;
			case Calendar.THURSDAY:
				s = context.getString(R.string.thursday);
				break;
			case Calendar.FRIDAY:
				s = context.getString(R.string.friday);
				break;
			case Calendar.SATURDAY:
				s = context.getString(R.string.saturday);
				break;
			default:
				s = context.getString(R.string.sunday);
				break;
			}
			rv.setTextViewText(R.id.tvTimetableWidgetTitle, s);

			rv.setRemoteAdapter(R.id.timetableWidgetListView, intent);
			int rgb;
			// A black background uses 0 for all three channels; otherwise all three are 255,
			// giving white.
			if (stundenplan.isTimetableWidgetBlackBackground()) {
				rgb = 0;
			} else {
				rgb = 255;
			}
			// Scales the stored opacity by 2.55, so a value of 50 gives alpha 127 (127.5
			// truncated).
			int alpha = (int) (2.55f * stundenplan.getTimetableWidgetOpacity());
			rv.setTextColor(R.id.timetableEmpty_view,
					stundenplan.isTimetableWidgetWhiteFont() ? Color.WHITE
							: Color.BLACK);
			rv.setInt(R.id.timetableWidgetBackground, "setBackgroundColor",
					Color.argb(alpha, rgb, rgb, rgb));

			// On tablets the launch click opens MainActivity, otherwise TimetableActivity.
			Intent in = new Intent(context,
					Stundenplan.getInstance().isTablet() ? MainActivity.class
							: TimetableActivity.class);
			in.putExtra("startFromWidget", true);

			PendingIntent pi = PendingIntent.getActivity(context, 0, in, 0);
			rv.setOnClickPendingIntent(R.id.ivStartTimetable, pi);

			rv.setEmptyView(R.id.timetableWidgetListView,
					R.id.timetableEmpty_view);

			// The factory yields no rows during a holiday, so the empty view appears and shows the
			// holiday name above the no-lesson text.
			if (Holiday.isHoliday(context)) {
				Holiday holiday = Holiday.getCurrent(context);
				rv.setTextViewText(
						R.id.timetableEmpty_view,
						holiday.getName() + "\n"
								+ context
										.getString(R.string.noLessonSingleDayTimetable));
			} else {
				rv.setTextViewText(R.id.timetableEmpty_view, context
						.getString(R.string.noLessonSingleDayTimetable));
			}

			// set the click intent so that we can handle the list item clicks in
			// the widget.
			Intent showIntent = new Intent(context, EditLessonActivity.class);
			// Template that each row's fill-in intent (lessonPosition and calendar millis)
			// completes when a row is tapped.
			PendingIntent pShow = PendingIntent.getActivity(context, 0,
					showIntent, 0);
			rv.setPendingIntentTemplate(R.id.timetableWidgetListView, pShow);

			// Tell the collection view to notify the widget.
			appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds,
					R.id.timetableWidgetListView);
			appWidgetManager.updateAppWidget(appWidgetIds[i], rv);

		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	/**
	 * Triggers a redraw of all single-day and week widgets through the shared custom action.
	 */
	public static void update(Context context) {
		Intent i = new Intent();
		i.setAction("mmi.android.TIMETABLE_WIDGET_UPDATE");
		context.sendBroadcast(i);
	}

}
