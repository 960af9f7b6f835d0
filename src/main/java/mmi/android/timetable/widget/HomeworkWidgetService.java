package mmi.android.timetable.widget;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViewsService;

/**
 * service to add functions which a listview needs (it's a more or less empty
 * service)
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class HomeworkWidgetService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		// The factory gets the application context rather than the service itself.
		return new StackRemoteViewsFactory(this.getApplicationContext(), intent);
	}

}
