/*
 * Shows each Grade as a row with a type label, the value on a box in the subject's color, and the
 * weighting in percent. Rows are recycled through the Holder tag. The value's text color is chosen
 * from the brightness of the subject color, and the Stundenplan custom grade setting decides how
 * the value is written.
 */
package mmi.android.timetable.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import mmi.android.timetable.R;
import mmi.android.timetable.activity.Stundenplan;
import mmi.android.timetable.object.CustomGrade;
import mmi.android.timetable.object.Grade;
import mmi.android.timetable.tools.Tools;

public class GradeAdapter extends ArrayAdapter<Grade> {
	private List<Grade> grades;
	private Context context;

	public GradeAdapter(Context context, List<Grade> grades) {
		super(context, R.layout.grade_list_item, grades);
		this.context = context;
		this.grades = grades;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View listItem = convertView;
		Holder holder;
		Grade grade = grades.get(position);

		if (listItem == null) {
			listItem = ((Activity) context).getLayoutInflater().inflate(
					R.layout.grade_list_item, parent, false);

			holder = new Holder();
			holder.gradetype = (TextView) listItem
					.findViewById(R.id.tvGradeGroupName);
			holder.subjectColor = (LinearLayout) listItem
					.findViewById(R.id.gli_llSubjectColor);
			holder.grade = (TextView) listItem.findViewById(R.id.gli_tvGrade);
			holder.weighting = (TextView) listItem
					.findViewById(R.id.tvGradeGroupWeighting);

			listItem.setTag(holder);
		} else {
			holder = (Holder) listItem.getTag();
		}

		String type = grade.getType();
		// An empty type falls back to a label: the grade text when getExamIndex returns -2, and
		// the test text for any other index.
		holder.gradetype.setText(type.length() == 0 ? (grade.getExamIndex() == -2 ? context
				.getString(R.string.grade)
				: context.getString(R.string.test))
				: type);

		int subjectColor = grade.getSubject().getColor();

		// Sums the three color channels: a color of 50,50,50 sums to 150 and gets white text,
		// while 100,100,100 sums to 300 and gets black.
		int textColor = ((Color.red(subjectColor) + Color.green(subjectColor) + Color
				.blue(subjectColor)) <= 170) ? Color.WHITE : Color.BLACK;

		holder.grade.setTextColor(textColor);

		holder.subjectColor.setBackgroundColor(grade.getSubject().getColor());

		// Custom grade mode shows the closest custom grade's text; otherwise the value is written
		// with one decimal.
		if(Stundenplan.getInstance().isShowCustomGrade())
			holder.grade.setText(CustomGrade.getClosestGradeString(grade.getGrade()));
		else
			holder.grade.setText(Tools.formatFloat(grade.getGrade(), 1));
		
		// The weighting is shown as given, followed by a percent sign, so 25 becomes "25%".
		holder.weighting.setText(grade.getWeighting() + "%");

		return listItem;
	}

	static class Holder {
		TextView gradetype;
		TextView grade;
		TextView weighting;
		LinearLayout subjectColor;
	}
}
