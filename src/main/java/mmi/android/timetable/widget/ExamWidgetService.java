/*
 * Gives the widget host an ExamStackRemoteViewsFactory, built with the application context, that
 * supplies the exam widget's list rows.
 */
package mmi.android.timetable.widget;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViewsService;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ExamWidgetService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new ExamStackRemoteViewsFactory(this.getApplicationContext(), intent);
	}
}
