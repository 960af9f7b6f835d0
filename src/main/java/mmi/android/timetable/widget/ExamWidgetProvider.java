/*
 * Draws the exam widget: a title, an add button and a list whose rows come from ExamWidgetService.
 * A refresh starts when update sends the custom broadcast; onReceive turns it into a data-changed
 * notice for every exam widget, then calls onUpdate to rebuild each frame with the stored opacity
 * and background. onUpdate reads all styling from the application object on each call.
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
import mmi.android.timetable.activity.CreateExamActivity;
import mmi.android.timetable.activity.ExamActivity;
import mmi.android.timetable.activity.MainActivity;
import mmi.android.timetable.activity.ShowExamActivity;
import mmi.android.timetable.activity.Stundenplan;

public class ExamWidgetProvider extends AppWidgetProvider {
	/**
	 * Extra key set to true on the add button's intent and on each row's fill-in intent.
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

		// Only this app-defined action is handled here; every broadcast, the standard widget ones
		// included, still goes to super.onReceive afterwards.
		if (intent.getAction().equals("mmi.android.EXAM_WIDGET_UPDATE")) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // honeycomb or newer
				AppWidgetManager mgr = AppWidgetManager.getInstance(context);
				ComponentName cn = new ComponentName(context, ExamWidgetProvider.class);

				// Makes each ExamStackRemoteViewsFactory run onDataSetChanged, so it reloads and
				// re-sorts the exams before onUpdate redraws the frame.
				mgr.notifyAppWidgetViewDataChanged(mgr.getAppWidgetIds(cn), R.id.examWidgetListView);

				onUpdate(context, mgr, mgr.getAppWidgetIds(cn));

			}
		}

		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		final Stundenplan stundenplan = (Stundenplan) context.getApplicationContext();
		for (int i = 0; i < appWidgetIds.length; i++) {
			RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.exam_widget);
			try {
				Intent intent = new Intent(context, ExamWidgetService.class);
				intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
				// Writing the extras into the data URI makes the intent differ per widget id,
				// since intent matching ignores extras; each widget therefore gets its own
				// adapter.
				intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
				rv.setTextViewText(R.id.tvExamWidgetTitle, context.getString(R.string.tests));
				rv.setRemoteAdapter(appWidgetIds[i], R.id.examWidgetListView, intent);
				final Intent in = new Intent(context, CreateExamActivity.class);
				in.putExtra(START_FROM_WIDGET, true);
				PendingIntent pi = PendingIntent.getActivity(context, 0, in, 0);
				rv.setOnClickPendingIntent(R.id.ivAddExam, pi);

				Intent examIntent;
				// Tapping the title opens MainActivity on tablets and ExamActivity otherwise.
				if (stundenplan.isTablet()) {
					examIntent = new Intent(context, MainActivity.class);
				} else {
					examIntent = new Intent(context, ExamActivity.class);
				}
				PendingIntent examPIntent = PendingIntent.getActivity(context, 0, examIntent, 0);
				rv.setOnClickPendingIntent(R.id.tvExamWidgetTitle, examPIntent);
				int grey;
				if (stundenplan.isExamWidgetBlackBackground()) {
					grey = 0;
				} else {
					grey = 255;
				}
				// Opacity runs from 0 to 100 and scales to alpha 0 to 255, so 50 gives (int) 127.5
				// = 127. grey picks black (0) or white (255).
				rv.setInt(
						R.id.examWidgetBackground,
						"setBackgroundColor",
						Color.argb((int) (2.55f * stundenplan.getExamWidgetOpacity()), grey, grey, grey));

				rv.setEmptyView(R.id.examWidgetListView, R.id.exam_empty_view);
				Intent showIntent = new Intent(context, ShowExamActivity.class);
				PendingIntent pShow = PendingIntent.getActivity(context, 0, showIntent, 0);
				// Template that each row's fill-in intent from ExamStackRemoteViewsFactory
				// completes.
				rv.setPendingIntentTemplate(R.id.examWidgetListView, pShow);
				appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds[i], R.id.examWidgetListView);
			} catch (NoClassDefFoundError ncdfe) {
				rv.setTextViewText(R.id.exam_empty_view, context.getString(R.string.listwidgeterror));
			} catch (NoSuchMethodError ncdfe) {
				rv.setTextViewText(R.id.exam_empty_view, context.getString(R.string.listwidgeterror));
			}
			// Runs in both the normal and the error case, so the widget gets the views built so
			// far.
			appWidgetManager.updateAppWidget(appWidgetIds[i], rv);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	/**
	 * Sends the broadcast that onReceive handles; ExamWidgetConfigActivity calls this after
	 * saving.
	 */
	public static void update(Context context) {
		Intent i = new Intent();
		i.setAction("mmi.android.EXAM_WIDGET_UPDATE");
		context.sendBroadcast(i);
	}
}
