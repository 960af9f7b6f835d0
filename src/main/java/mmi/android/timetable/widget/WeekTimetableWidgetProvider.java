/*
 * Draws the week timetable widget. It reacts to the same custom update broadcast as the single-day
 * widget by marking the list stale and rerunning onUpdate. For each widget, onUpdate writes the
 * weekday headers with today in black and the other days gray. The title shows the A/B week or
 * today's date, and the Saturday and Sunday columns are hidden unless enabled. The list is bound
 * to WeekTimetableWidgetService. If the collection API is missing at runtime, the thrown error is
 * caught, an error text goes into the empty view, and the widget is still updated.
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
import android.view.View;
import android.widget.RemoteViews;

import java.util.Calendar;

import mmi.android.timetable.R;
import mmi.android.timetable.activity.MainActivity;
import mmi.android.timetable.activity.Stundenplan;
import mmi.android.timetable.activity.TimetableActivity;
import mmi.android.timetable.tools.Tools;

public class WeekTimetableWidgetProvider extends AppWidgetProvider {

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
		if (intent.getAction().equals("mmi.android.TIMETABLE_WIDGET_UPDATE")) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				AppWidgetManager mgr = AppWidgetManager.getInstance(context);
				ComponentName cn = new ComponentName(context,
						WeekTimetableWidgetProvider.class);
				mgr.notifyAppWidgetViewDataChanged(mgr.getAppWidgetIds(cn),
						R.id.weekTimetableList);
				onUpdate(context, mgr, mgr.getAppWidgetIds(cn));
			}
		}
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		for (int i = 0; i < appWidgetIds.length; i++) {
			RemoteViews rv = new RemoteViews(context.getPackageName(),
					R.layout.timetablewidget);
			try {
				// here we setup the intent which points to the
				// WeekTimetableWidgetService which will
				// provide the views for this collection.
				Intent intent = new Intent(context,
						WeekTimetableWidgetService.class);
				// widget ID so the service knows which app to
				// bind to.
				intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
						appWidgetIds[i]);
				// When intents are compared, the extras are ignored, so we need
				// to embed the extras into the data so that the extras will not
				// be ignored. We just create a new data for the intent.
				intent.setData(Uri
						.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
				Stundenplan stundenplan = (Stundenplan) context
						.getApplicationContext();
				// The first five entries fill the fixed header columns; later entries are read
				// only when Saturday or Sunday are enabled.
				int[] weekdays = Tools.getWeekdays(context);
				rv.setTextViewText(R.id.weekday1,
						Tools.getShortDay(context, weekdays[0]));

				// Only the column matching today's day of week is drawn black.
				rv.setTextColor(R.id.weekday1, weekdays[0] == Stundenplan
						.getDayOfWeek() ? Color.BLACK : Color.GRAY);
				rv.setTextViewText(R.id.weekday2,
						Tools.getShortDay(context, weekdays[1]));

				rv.setTextColor(R.id.weekday2, weekdays[1] == Stundenplan
						.getDayOfWeek() ? Color.BLACK : Color.GRAY);
				rv.setTextViewText(R.id.weekday3,
						Tools.getShortDay(context, weekdays[2]));

				rv.setTextColor(R.id.weekday3, weekdays[2] == Stundenplan
						.getDayOfWeek() ? Color.BLACK : Color.GRAY);
				rv.setTextViewText(R.id.weekday4,
						Tools.getShortDay(context, weekdays[3]));

				rv.setTextColor(R.id.weekday4, weekdays[3] == Stundenplan
						.getDayOfWeek() ? Color.BLACK : Color.GRAY);
				rv.setTextViewText(R.id.weekday5,
						Tools.getShortDay(context, weekdays[4]));

				rv.setTextColor(R.id.weekday5, weekdays[4] == Stundenplan
						.getDayOfWeek() ? Color.BLACK : Color.GRAY);
				String text;
				if (stundenplan.abWeekIsEnabled()) {
					// The title names the current A or B week; without A/B weeks it shows today's
					// formatted date.
					text = String.format(context.getString(R.string.xWeek), Tools.isAWeek(context) ? "A" : "B");
				} else {
					text = Tools.formatCalendar(context, Calendar.getInstance(), true);
				}
				rv.setTextViewText(R.id.weektimetablewidgettitle, text);

				if (stundenplan.saturdayIsEnabled()) {
					rv.setTextViewText(R.id.weekday6,
							Tools.getShortDay(context, weekdays[5]));
				} else {
					rv.setViewVisibility(R.id.weekday6, View.GONE);
				}

				if (stundenplan.isSundayEnabled()) {
					rv.setTextViewText(
							R.id.weekday7,
							Tools.getShortDay(context,
									weekdays[stundenplan.saturdayIsEnabled() ? 6
											: 5]));
				} else {
					rv.setViewVisibility(R.id.weekday7, View.GONE);
				}

				// This overload binds the adapter to the specific widget id.
				rv.setRemoteAdapter(appWidgetIds[i], R.id.weekTimetableList,
						intent);

				Intent in = new Intent(context,
						Stundenplan.getInstance().isTablet() ? MainActivity.class
								: TimetableActivity.class);
				in.putExtra("startFromWidget", true);
				PendingIntent pi = PendingIntent.getActivity(context, 0, in, 0);
				rv.setOnClickPendingIntent(R.id.ivShowTimetable, pi);

				rv.setEmptyView(R.id.weekTimetableList, R.id.empty_view);

				// Tell the collection view to notify the widget.
				appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds,
						R.id.weekTimetableList);
			} catch (NoClassDefFoundError e) {
				// Reached on devices without the collection API, where a class or method is
				// missing. The error text is shown, and whatever was set on rv before the failure
				// is still pushed below.
				rv.setTextViewText(R.id.empty_view,
						context.getString(R.string.listwidgeterror));
			} catch (NoSuchMethodError e) {
				rv.setTextViewText(R.id.empty_view,
						context.getString(R.string.listwidgeterror));
			}
			appWidgetManager.updateAppWidget(appWidgetIds[i], rv);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	/**
	 * Sends the same action as TimetableWidgetProvider.update(), so either call refreshes both
	 * widget kinds.
	 */
	public static void update(Context context) {
		Intent i = new Intent();
		i.setAction("mmi.android.TIMETABLE_WIDGET_UPDATE");
		context.sendBroadcast(i);
	}

}
