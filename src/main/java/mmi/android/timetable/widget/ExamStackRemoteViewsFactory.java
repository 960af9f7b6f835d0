/*
 * Builds one list row per upcoming exam for the exam widget; the widget host asks for the rows
 * through the RemoteViewsFactory callbacks. The constructor and onDataSetChanged both load the
 * exams, sort them by days left and read the white-font setting into fields, which getCount and
 * getViewAt then read. onDataSetChanged runs after ExamWidgetProvider calls
 * notifyAppWidgetViewDataChanged, so a refresh picks up new exams and a changed font colour.
 */
package mmi.android.timetable.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.Vector;

import mmi.android.timetable.R;
import mmi.android.timetable.activity.Stundenplan;
import mmi.android.timetable.object.Exam;
import mmi.android.timetable.tools.Tools;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
class ExamStackRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
	/**
	 * Sorted by days left, soonest first; the index in this vector is the row position that
	 * getViewAt and getItemId use.
	 */
	private Vector<Exam> exams;
	private Context context;
	private boolean whiteText;

	public ExamStackRemoteViewsFactory(Context context, Intent intent) {
		this.context = context;
		exams = Exam.getUpcomingExams();
		exams = sortExams(exams);
		whiteText = ((Stundenplan) context.getApplicationContext()).isExamWidgetWhiteFont();
	}

	@Override
	public void onCreate() {

	}

	@Override
	public void onDestroy() {

	}

	@Override
	public int getCount() {
		return exams.size();
	}

	@Override
	public RemoteViews getViewAt(int position) {
		Exam exam = exams.elementAt(position);
		RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.exam_widget_list_item);
		rv.setTextViewText(R.id.tvListItemSubjectForTestWidget, exam.getSubject().toString());
		rv.setInt(R.id.showLesson_llSubjectColorWidget, "setBackgroundColor", exam.getSubject().getColor());
		final Intent fillInIntent = new Intent();
		fillInIntent.putExtra(ExamWidgetProvider.START_FROM_WIDGET, true);
		// The host merges this into the ShowExamActivity template set in ExamWidgetProvider, so a
		// tap starts that activity with the widget flag and this exam's getPosition value.
		fillInIntent.putExtra("examPosition", exam.getPosition());
		rv.setOnClickFillInIntent(R.id.widgetExamListItem, fillInIntent);
		String s = Tools.formatCalendar(context, exam.getCalendar(), true);
		rv.setTextViewText(R.id.tvListItemTestDateWidget, s);
		int days = exam.getDaysLeft();
		// Stays empty for a negative day count, so the block below is skipped and the label stays
		// hidden; 3 gives "3 " plus the days string, 1 gives the tomorrow string.
		String sDays = "";
		if (days > 1) {
			sDays = days + " " + context.getString(R.string.days);
		} else if (days == 1) {
			sDays = context.getString(R.string.tomorrow);
		} else if (days == 0) {
			sDays = context.getString(R.string.today);
		} else {
			rv.setViewVisibility(R.id.tvDaysLeftWidget, View.GONE);
		}
		if (sDays.length() > 0) {
			rv.setTextViewText(R.id.tvDaysLeftWidget, sDays);
			rv.setViewVisibility(R.id.tvDaysLeftWidget, View.VISIBLE);
		}
		rv.setTextViewText(R.id.tvExamTypeWidget, exam.getExamType());
		if (whiteText) {
			int white = Color.WHITE;
			rv.setTextColor(R.id.tvDaysLeftWidget, white);
			rv.setTextColor(R.id.tvListItemSubjectForTestWidget, white);
			rv.setTextColor(R.id.tvListItemTestDateWidget, white);
			rv.setTextColor(R.id.tvExamTypeWidget, white);
		} else {
			int black = Color.BLACK;
			rv.setTextColor(R.id.tvDaysLeftWidget, black);
			rv.setTextColor(R.id.tvListItemSubjectForTestWidget, black);
			rv.setTextColor(R.id.tvListItemTestDateWidget, black);
			rv.setTextColor(R.id.tvExamTypeWidget, black);
		}
		return rv;
	}

	@Override
	public RemoteViews getLoadingView() {
		return null;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public void onDataSetChanged() {
		exams = Exam.getUpcomingExams();
		exams = sortExams(exams);
		whiteText = ((Stundenplan) context.getApplicationContext()).isExamWidgetWhiteFont();
	}

	/**
	 * Bubble sort by getDaysLeft, ascending, repeating passes until one makes no swap; only a
	 * strictly smaller value swaps, so exams with equal days keep their order. For days [3, 1, 2]
	 * the first pass gives [1, 3, 2] then [1, 2, 3], and the second pass finds nothing to swap. An
	 * empty vector is returned as it is.
	 */
	private Vector<Exam> sortExams(Vector<Exam> exams) {
		int size = exams.size();
		if (size != 0) {
			boolean sorted = false;
			while (sorted == false) {
				sorted = true;
				for (int i = 1; i < size; i++) {
					if (exams.elementAt(i).getDaysLeft() < exams.elementAt(i - 1).getDaysLeft()) {
						exams = swapExam(exams, i, i - 1);
						sorted = false;
					}
				}
			}
		}
		return exams;
	}

	/**
	 * Returns a new vector with the two entries exchanged and leaves the argument untouched, which
	 * is why sortExams reassigns exams after each swap.
	 */
	private Vector<Exam> swapExam(Vector<Exam> exams, int pos1, int pos2) {
		Exam[] e = new Exam[exams.size()];
		for (int i = 0; i < e.length; i++) {
			e[i] = exams.elementAt(i);
		}
		Exam übergang = e[pos1];
		e[pos1] = e[pos2];
		e[pos2] = übergang;
		Vector<Exam> re = new Vector<Exam>();
		for (int i = 0; i < e.length; i++) {
			re.add(e[i]);
		}
		return re;
	}
}
