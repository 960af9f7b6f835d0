/*
 * Finishes at once, after returning the widget id to the host and asking
 * WeekTimetableWidgetProvider to refresh.
 */
package mmi.android.timetable.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import mmi.android.timetable.R;

public class ListWidgetConfigActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int widgetID = -1;
		Bundle b = getIntent().getExtras();
		if (b != null) {
			widgetID = b.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
		}
		Intent i = new Intent();
		i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
		// Below HONEYCOMB no result is set, so the activity ends with the default cancelled result
		// and a toast shows the list-widget error.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setResult(RESULT_OK, i);
		} else {
			Toast.makeText(this, R.string.listwidgeterror, Toast.LENGTH_LONG).show();
		}
		WeekTimetableWidgetProvider.update(this);
		finish();
	}
}
