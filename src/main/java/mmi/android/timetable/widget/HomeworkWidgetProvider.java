/*
 * Draws the homework widget: a title, an add button that opens CreateHomeworkActivity, and a list
 * whose rows come from HomeworkWidgetService and open ShowHomeworkActivity through a shared
 * template. The update method broadcasts a custom action. onReceive answers it by telling every
 * homework widget's list that its data changed and then calling onUpdate, which rebuilds each
 * widget's views from the settings stored on the application object.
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

import mmi.android.timetable.R;
import mmi.android.timetable.activity.CreateHomeworkActivity;
import mmi.android.timetable.activity.ShowHomeworkActivity;
import mmi.android.timetable.activity.Stundenplan;

public class HomeworkWidgetProvider extends AppWidgetProvider {
	/**
	 * Same key string as ExamWidgetProvider.START_FROM_WIDGET; set to true on the add button's
	 * intent.
	 */
	public static final String START_FROM_WIDGET = "startFromWidget";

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

		if (intent.getAction().equals("mmi.android.HOMEWORK_WIDGET_UPDATE")) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // honeycomb or newer
				AppWidgetManager mgr = AppWidgetManager.getInstance(context);
				ComponentName cn = new ComponentName(context, HomeworkWidgetProvider.class);
				// Tells each list's factory to reload its rows before onUpdate rebuilds the
				// surrounding views.
				mgr.notifyAppWidgetViewDataChanged(mgr.getAppWidgetIds(cn), R.id.widgetListView);
				onUpdate(context, mgr, mgr.getAppWidgetIds(cn));
			}
		}
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int i = 0; i < appWidgetIds.length; i++) {
			RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.homework_widget);
			try {
				Intent intent = new Intent(context, HomeworkWidgetService.class);
				intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
				// Encoding the intent, extras included, into its data URI keeps intents for
				// different widget ids distinct, because intent matching ignores extras.
				intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
				rv.setTextViewText(R.id.tvWidgetTitle, context.getString(R.string.homeworkMultiple));
				rv.setRemoteAdapter(appWidgetIds[i], R.id.widgetListView, intent);
				final Intent in = new Intent(context, CreateHomeworkActivity.class);
				in.putExtra(START_FROM_WIDGET, true);
				PendingIntent pi = PendingIntent.getActivity(context, 0, in, 0);
				rv.setOnClickPendingIntent(R.id.ivAdd, pi);
				rv.setEmptyView(R.id.widgetListView, R.id.empty_view);
				Intent showIntent = new Intent(context, ShowHomeworkActivity.class);
				PendingIntent pShow = PendingIntent.getActivity(context, 0, showIntent, 0);
				rv.setPendingIntentTemplate(R.id.widgetListView, pShow);
				Stundenplan stundenplan = (Stundenplan) context.getApplicationContext();
				// In this method only the empty-view text takes the chosen font colour.
				if (stundenplan.isHomeworkWidgetWhiteFont()) {
					rv.setTextColor(R.id.empty_view, Color.WHITE);
				} else {
					rv.setTextColor(R.id.empty_view, Color.BLACK);
				}
				// Opacity is a 0 to 100 setting scaled to alpha 0 to 255: 50 gives 127, 0 gives
				// fully transparent.
				int alpha = (int) (2.55f * stundenplan.getHomeworkWidgetOpacity());
				int grey;
				if (stundenplan.isHomeworkWidgetBlackBackground()) {
					grey = 0;
				} else {
					grey = 255;
				}
				rv.setInt(
						R.id.homeworkWidgetBackground,
						"setBackgroundColor",
						Color.argb(alpha, grey, grey, grey));
			} catch (NoClassDefFoundError ncdfe) {
				ncdfe.printStackTrace();
				rv.setTextViewText(R.id.empty_view, context.getString(R.string.listwidgeterror));
			} catch (NoSuchMethodError ncdfe) {
				ncdfe.printStackTrace();
				rv.setTextViewText(R.id.empty_view, context.getString(R.string.listwidgeterror));
			}
			// Pushed whether or not an error was caught, so a failing widget still shows the error
			// text.
			appWidgetManager.updateAppWidget(appWidgetIds[i], rv);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	/**
	 * Sends the action that onReceive checks for; HomeworkWidgetConfigActivity calls this after
	 * saving.
	 */
	public static void update(Context context) {
		Intent i = new Intent();
		i.setAction("mmi.android.HOMEWORK_WIDGET_UPDATE");
		context.sendBroadcast(i);
	}
}
