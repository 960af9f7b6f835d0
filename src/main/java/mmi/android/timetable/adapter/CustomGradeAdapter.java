/*
 * Fills list rows with a CustomGrade's title and value. getView reuses a recycled row through the
 * Holder stored as its tag, and it inflates the layout and looks up the two text views only when
 * no row is supplied.
 */
package mmi.android.timetable.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import mmi.android.timetable.R;
import mmi.android.timetable.object.CustomGrade;
import mmi.android.timetable.tools.Tools;

public class CustomGradeAdapter extends ArrayAdapter<CustomGrade> {
	private Context context;
	private List<CustomGrade> data;

	public CustomGradeAdapter(Context context, List<CustomGrade> data) {
		super(context, R.layout.custom_grade_list_item, data);
		this.context = context;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View listItem = convertView;
		Holder holder;
		CustomGrade grade = data.get(position);

		if (listItem == null) {
			// The context given to the constructor must be an Activity, because its layout
			// inflater is used here.
			listItem = ((Activity) context).getLayoutInflater().inflate(
					R.layout.custom_grade_list_item, parent, false);

			holder = new Holder();
			holder.tvTitle = (TextView) listItem
					.findViewById(R.id.custom_grade_list_item_tvGrade);
			holder.tvValue = (TextView) listItem
					.findViewById(R.id.custom_grade_list_item_tvValue);

			listItem.setTag(holder);
		} else {
			holder = (Holder) listItem.getTag();
		}
		holder.tvTitle.setText(grade.getTitle());
		// The value is formatted by Tools.formatFloat with 3 as its precision argument.
		holder.tvValue.setText(Tools.formatFloat(grade.getValue(), 3));

		return listItem;
	}

	/**
	 * Caches a row's two text views, so that recycled rows skip findViewById.
	 */
	static class Holder {
		TextView tvTitle;
		TextView tvValue;
	}
}
