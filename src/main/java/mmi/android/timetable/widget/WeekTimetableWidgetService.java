package mmi.android.timetable.widget;

import android.annotation.TargetApi;
import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Supplies WeekTimetableStackRemoteViewsFactory for the week list and passes it the binding
 * intent.
 */
@TargetApi(11)
public class WeekTimetableWidgetService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new WeekTimetableStackRemoteViewsFactory(getApplicationContext(), intent);
	}

}
