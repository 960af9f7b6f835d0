/*
 * load takes a snapshot of the undone homework, sorted by HomeworkFragment.sortHomework, and of
 * the font-colour setting. The constructor and onDataSetChanged call it, so the list changes only
 * when the host asks for a refresh. getViewAt builds one row per position from that snapshot:
 * text, subject label and colour strip, due date, a days-left note and the font colour. It also
 * attaches a fill-in intent naming the homework's position, which the provider's click template
 * then opens. Item ids are the list positions.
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
import mmi.android.timetable.fragment.HomeworkFragment;
import mmi.android.timetable.object.Homework;
import mmi.android.timetable.tools.Tools;

/**
 * Builds the rows of the homework widget list: the undone homework, soonest due first.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
class StackRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
	/**
	 * load replaces this vector; getCount and getViewAt only read it.
	 */
	private Vector<Homework> homework;
	private Context context;
	private boolean whiteText;

	public StackRemoteViewsFactory(Context context, Intent intent) {
		this.context = context;
		load();
	}

	private void load() {
		homework = HomeworkFragment.sortHomework(Homework.getUndoneHomework(context), false);
		// One colour choice applies to all four text fields of every row.
		whiteText = ((Stundenplan) context.getApplicationContext()).isHomeworkWidgetWhiteFont();
	}

	@Override
	public void onCreate() {

	}

	@Override
	public void onDestroy() {

	}

	@Override
	public int getCount() {
		return homework.size();
	}

	@Override
	public RemoteViews getViewAt(int position) {
		Homework h = homework.elementAt(position);
		RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.homework_widget_list_item);
		// Homework with empty text shows the "images" label in its place.
		rv.setTextViewText(R.id.tvHomeworkWidget, h.getHomework().length() > 0 ? h.getHomework() : context.getString(R.string.images));
		// General homework has no subject: black strip and the "general" label.
		if (h.getSubject() == null) {
			rv.setTextViewText(R.id.tvHomeworkSubjectWidget, context.getString(R.string.general));
			rv.setInt(R.id.llHomeworkSubjectColorWidget, "setBackgroundColor", Color.BLACK);
		} else {
			rv.setTextViewText(R.id.tvHomeworkSubjectWidget, h.getSubject().toString());
			rv.setInt(R.id.llHomeworkSubjectColorWidget, "setBackgroundColor", h.getSubject().getColor());
		}
		rv.setTextViewText(R.id.tvHomeworkDateWidget, Tools.formatCalendar(context, h.getCalendar(), true));
		// This maps days to a label. For example, 3 gives "3 days", 1 gives "tomorrow" and 0 gives
		// "today". A negative value, such as a past due date, leaves the label empty, and the line
		// below then hides the field.
		int days = h.getDaysLeft();
		String sDays = "";
		if (days > 1) {
			sDays = days + " " + context.getString(R.string.days);
		} else if (days == 1) {
			sDays = context.getString(R.string.tomorrow);
		} else if (days == 0) {
			sDays = context.getString(R.string.today);
		}
		rv.setTextViewText(R.id.tvHomeworkDaysLeftWidget, sDays);
		rv.setViewVisibility(R.id.tvHomeworkDaysLeftWidget, sDays.length() > 0 ? View.VISIBLE : View.GONE);
		int color = whiteText ? Color.WHITE : Color.BLACK;
		rv.setTextColor(R.id.tvHomeworkWidget, color);
		rv.setTextColor(R.id.tvHomeworkSubjectWidget, color);
		rv.setTextColor(R.id.tvHomeworkDateWidget, color);
		rv.setTextColor(R.id.tvHomeworkDaysLeftWidget, color);
		// Merged into the template HomeworkWidgetProvider sets, which opens ShowHomeworkActivity.
		Intent fillInIntent = new Intent();
		// The position extra identifies which homework the opened screen shows.
		fillInIntent.putExtra(Homework.HOMEWORK_POSITION, h.getPosition());
		fillInIntent.putExtra(HomeworkWidgetProvider.START_FROM_WIDGET, true);
		rv.setOnClickFillInIntent(R.id.homeworkWidgetListItem, fillInIntent);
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
		// Ids are list positions, so a row's id moves when the list reloads.
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public void onDataSetChanged() {
		// The host calls this on a data refresh; the new snapshot serves the next getCount and
		// getViewAt.
		load();
	}
}
