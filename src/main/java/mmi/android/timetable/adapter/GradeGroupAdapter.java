package mmi.android.timetable.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.Vector;

import mmi.android.timetable.R;
import mmi.android.timetable.database.GradeGroupDatabase;
import mmi.android.timetable.object.GradeGroup;

/**
 * Grade group rows with a checkbox. activatedGroups holds the checked positions, and every toggle
 * writes the group to GradeGroupDatabase.
 */
public class GradeGroupAdapter extends ArrayAdapter<GradeGroup> {
	private Context context;
	private Holder holder;
	private Vector<GradeGroup> gradeGroups;
	private Vector<Integer> activatedGroups;

	public GradeGroupAdapter(Context context, Vector<GradeGroup> objects) {
		super(context, R.layout.grade_group_list_item, objects);
		this.context = context;
		this.gradeGroups = objects;
		activatedGroups = new Vector<Integer>();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View listItem = convertView;
		final GradeGroup gradeGroup = gradeGroups.get(position);

		if (listItem == null) {
			listItem = ((Activity) context).getLayoutInflater().inflate(
					R.layout.grade_group_list_item, parent, false);

			holder = new Holder();

			holder.tvName = (TextView) listItem
					.findViewById(R.id.tvGradeGroupName);
			holder.weighting = (TextView) listItem
					.findViewById(R.id.tvGradeGroupWeighting);
			holder.activate = (CheckBox) listItem
					.findViewById(R.id.gradeGroupListItemcb);

			holder.activate
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// The tag holds the position the row shows now, so a recycled row
							// changes its current group.
							int shownPosition = (Integer) buttonView.getTag();
							GradeGroup gradeGroup = gradeGroups
									.elementAt(shownPosition);
							if (isChecked) {
								if (!activatedGroups.contains(shownPosition))
									activatedGroups.add(shownPosition);
								gradeGroup.setActivated(true);
							} else {
								// Integer.valueOf selects remove(Object), removing the stored
								// position by value; remove(int) would remove by index instead.
								activatedGroups
										.remove(Integer.valueOf(shownPosition));
								gradeGroup.setActivated(false);
							}
							new GradeGroupDatabase(context).update(shownPosition,
									gradeGroup);
						}
					});

			listItem.setTag(holder);
		} else {
			holder = (Holder) listItem.getTag();
		}

		holder.activate.setTag(position);
		// Runs on every bind, after the listener is attached, so the row shows its current group's
		// state; where that differs from the box, the listener fires here, recording its position
		// and writing the database.
		holder.activate.setChecked(gradeGroup.isActivated());

		holder.tvName.setText(gradeGroup.getName());
		holder.weighting
				.setText(context.getString(R.string.weighting) + ": "
						+ gradeGroup.getWeighting() + "%");

		return listItem;
	}

	static class Holder {
		TextView tvName;
		TextView weighting;
		CheckBox activate;
	}

	/**
	 * Returns an array with the positions of all activated grade groups,
	 * sorted ascending
	 */
	public int[] getActivatedGradeGroups() {
		// activatedGroups is in toggle order; it is copied, then sorted.
		int[] result = new int[activatedGroups.size()];
		for (int i = 0; i < activatedGroups.size(); i++) {
			result[i] = activatedGroups.elementAt(i);
		}
		sort(result);
		return result;
	}

	/**
	 * Sorts an array of grade group positions in ascending order
	 */
	private void sort(int[] values) {
		// Selection sort: each pass swaps the smallest of values[i..] into slot i, e.g. {3,1,2}
		// becomes {1,3,2}, then {1,2,3}.
		for (int i = 0; i < values.length; i++) {
			int min = values[i];
			int index = i;
			for (int j = i; j < values.length; j++) {
				if (values[j] < min) {
					min = values[j];
					index = j;
				}
			}
			swap(values, index, i);
		}
	}

	/**
	 * swap the items in an array
	 */
	private void swap(int[] array, int pos1, int pos2) {
		// Swapping a slot with itself leaves the array unchanged.
		int temp = array[pos1];
		array[pos1] = array[pos2];
		array[pos2] = temp;
	}
}
