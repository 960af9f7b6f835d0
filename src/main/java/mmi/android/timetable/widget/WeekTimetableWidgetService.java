/*
 * Backs the week widget's list by returning a WeekTimetableStackRemoteViewsFactory, built with the
 * application context and the binding intent, for each adapter request.
 */
package mmi.android.timetable.widget;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViewsService;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class WeekTimetableWidgetService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new WeekTimetableStackRemoteViewsFactory(getApplicationContext(), intent);
	}

}
