/*
 * Lists missed-class categories by title, one recycled row per category, with the row's views kept
 * in a Holder on the view's tag. The context must be an Activity, because rows are inflated
 * through its layout inflater.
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
import mmi.android.timetable.object.MissedClassCategory;

public class MissedClassCategoryAdapter extends ArrayAdapter<MissedClassCategory> {

	private Context context;
	private List<MissedClassCategory> missedClassCategories;

	public MissedClassCategoryAdapter(Context context, List<MissedClassCategory> missedClassCategories) {
		super(context, R.layout.missed_class_catergory_list_item, missedClassCategories);

		this.missedClassCategories = missedClassCategories;
		this.context = context;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		MissedClassCategory missedClassCategory = missedClassCategories.get(position);
		Holder holder;

		// Views are looked up only when a row is first inflated; recycled rows reuse the holder
		// from the tag.
		if (v == null) {
			holder = new Holder();

			v = ((Activity) context).getLayoutInflater().inflate(R.layout.missed_class_catergory_list_item, parent, false);
			holder.tvName = (TextView) v.findViewById(R.id.categoryName);
			holder.excusedClasses = (TextView) v.findViewById(R.id.categoryExcused);
			holder.withoutExcuse = (TextView) v.findViewById(R.id.categoryWithoutExcuse);

			v.setTag(holder);
		}
		else {
			holder = (Holder) v.getTag();
		}

		// Only the title is written for each position.
		holder.tvName.setText(missedClassCategory.getTitle());

		return v;
	}

	static class Holder {
		TextView tvName;
		TextView excusedClasses;
		TextView withoutExcuse;
	}

}
