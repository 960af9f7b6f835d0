/*
 * Shows each subject with its name, its colour as a background and, when weighting is enabled, its
 * weighting as a percentage. The weighting flag is fixed at construction and applies to every row.
 * Rows are recycled through SubjectHolder, and the context must be an Activity.
 */
package mmi.android.timetable.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import mmi.android.timetable.R;
import mmi.android.timetable.object.Subject;

public class SubjectAdapter extends ArrayAdapter<Subject> {
	Context context;
	List<Subject> subjects;
	/**
	 * When false, the weighting view is hidden in every row; since the flag never changes,
	 * recycled rows stay consistent.
	 */
	private boolean weighting;

	public SubjectAdapter(Context context, List<Subject> data, boolean weighting) {
		super(context, R.layout.subject_list_item, data);
		this.context = context;
		this.subjects = data;
		this.weighting = weighting;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View listItem = convertView;

		SubjectHolder holder = null;

		if (listItem == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			listItem = inflater.inflate(R.layout.subject_list_item, parent, false);
			holder = new SubjectHolder();
			holder.color = (LinearLayout) listItem.findViewById(R.id.llListItemSubjectColor);
			holder.subjectName = (TextView) listItem.findViewById(R.id.tvListItemSubjectName);
			holder.weighting = (TextView) listItem.findViewById(R.id.tvSubjectWeight);
			listItem.setTag(holder);
		}
		else {
			holder = (SubjectHolder) listItem.getTag();
		}

		Subject s = subjects.get(position);
		if (!weighting) {
			holder.weighting.setVisibility(View.GONE);
		}
		else {
			// The weighting is shown with a percent sign, so a weighting of 25 reads as "25%".
			holder.weighting.setText(s.getWeighting() + "%");
		}
		holder.subjectName.setText(s.getName());
		// The stripe view is cast to LinearLayout, so the layout must use one for
		// llListItemSubjectColor.
		holder.color.setBackgroundColor(s.getColor());

		return listItem;
	}

	static class SubjectHolder {
		LinearLayout color;
		TextView subjectName;
		TextView weighting;
	}
}
