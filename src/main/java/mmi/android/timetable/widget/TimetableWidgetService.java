/*
 * Backs the single-day widget's list by returning a TimetableStackRemoteViewsFactory, built with
 * the application context, that loads and renders the lesson rows.
 */
package mmi.android.timetable.widget;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViewsService;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class TimetableWidgetService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new TimetableStackRemoteViewsFactory(getApplicationContext(),
				intent);
	}

}
