/*
 * Shows each Exam as a list row with its subject, weekday and date, exam type, an optional
 * comment, and either a countdown or the grade. getView reuses rows through the TestHolder tag and
 * then sets every field, including visibility, so a recycled row carries nothing over from its
 * earlier exam. The showcomment flag, fixed at construction, decides whether comments can appear,
 * and the Stundenplan custom grade setting decides how grades are written.
 */
package mmi.android.timetable.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import mmi.android.timetable.R;
import mmi.android.timetable.activity.Stundenplan;
import mmi.android.timetable.object.CustomGrade;
import mmi.android.timetable.object.Exam;
import mmi.android.timetable.object.Grade;
import mmi.android.timetable.tools.Tools;

public class ExamAdapter extends ArrayAdapter<Exam> {
	private Context context;
	private int layoutResourceId;
	private List<Exam> testlist;
	private boolean showcomment;

	/**
	 * The layout behind layoutResourceId must contain all six view ids looked up in getView.
	 */
	public ExamAdapter(Context context, int layoutResourceId,
			List<Exam> testlist, boolean showcomment) {
		super(context, layoutResourceId, testlist);
		this.context = context;
		this.layoutResourceId = layoutResourceId;
		this.testlist = testlist;
		this.showcomment = showcomment;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TestHolder holder;
		View listItem = convertView;

		if (listItem == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			listItem = inflater.inflate(layoutResourceId, parent, false);
			holder = new TestHolder();
			holder.subjectName = (TextView) listItem
					.findViewById(R.id.tvListItemSubjectForTest);
			holder.date = (TextView) listItem
					.findViewById(R.id.tvListItemTestDate);
			holder.comment = (TextView) listItem.findViewById(R.id.tvCommand);
			holder.subjectColor = listItem
					.findViewById(R.id.showLesson_llSubjectColor);
			holder.examtype = (TextView) listItem.findViewById(R.id.tvExamType);
			holder.daysLeft = (TextView) listItem.findViewById(R.id.tvDaysLeft);

			listItem.setTag(holder);
		} else {
			holder = (TestHolder) listItem.getTag();
		}

		Exam exam = testlist.get(position);

		Log.d(this.toString(), "NullExam: "+exam.getSubject());

		holder.subjectName.setText(exam.getSubject().toString());
		// The typeface is loaded from assets again on every bind.
		holder.subjectName.setTypeface(Typeface.createFromAsset(context
				.getAssets(), "fonts/robotoLight.ttf"));

		if (showcomment)
			holder.comment.setText(exam.getCommantary());
		else
			holder.comment.setVisibility(View.GONE);

		// The comment is hidden when comments are off or the comment is empty, and shown
		// otherwise, which restores it on a recycled row that an earlier bind hid.
		if (!showcomment || exam.getCommantary().length() == 0)
			holder.comment.setVisibility(View.GONE);
		else
			holder.comment.setVisibility(View.VISIBLE);

		int daysLeft = exam.getDaysLeft();
		// A closed exam shows its grade instead of a countdown, or hides the line when no grade is
		// set.
		if (exam.isClosed()) {
			Grade grade = exam.getGrade();
			if (grade != null) {
				holder.daysLeft.setVisibility(View.VISIBLE);
				String strGrade = context.getString(R.string.grade) + ": ";
				// With the custom grade setting on, the closest custom grade's text is shown;
				// otherwise the grade is written with one decimal by Tools.formatFloat.
				if (Stundenplan.getInstance().isShowCustomGrade())
					strGrade += CustomGrade.getClosestGradeString(grade.getGrade());
				else
					strGrade += Tools.formatFloat(grade.getGrade(), 1);
				holder.daysLeft.setText(strGrade);
			} else {
				holder.daysLeft.setVisibility(View.GONE);
			}
		} else {
			holder.daysLeft.setVisibility(View.VISIBLE);
			// 0 shows the today text and 1 the tomorrow text; any other count is written out, so 5
			// gives "5 " followed by the days_lower string.
			if (daysLeft == 0) {
				holder.daysLeft.setText(R.string.today);
			} else if (daysLeft == 1) {
				holder.daysLeft.setText(R.string.tomorrow);
			} else {
				holder.daysLeft.setText(daysLeft + " "
						+ context.getString(R.string.days_lower));
			}
		}

		// "EEEE" gives the full weekday name in the default locale, which is put before the
		// formatted date.
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.getDefault());
		String day = sdf.format(exam.getCalendar().getTime());

		holder.subjectColor.setBackgroundColor(exam.getSubject().getColor());

		String s = Tools.formatCalendar(context, exam.getCalendar(), false);
		holder.date.setText(day + ", " + s);
		holder.examtype.setText(exam.getExamType());

		return listItem;
	}

	static class TestHolder {
		TextView subjectName;
		TextView date;
		TextView comment;
		View subjectColor;
		TextView examtype;
		TextView daysLeft;
	}
}
