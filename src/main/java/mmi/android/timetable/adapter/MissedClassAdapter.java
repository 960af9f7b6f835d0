/*
 * Shows each missed-class entry as a row with its reason, the amount, a date or date range with
 * its excused state, and a coloured marker. Rows are recycled through Holder, and each item's
 * fields are written again on every getView call. The context must be an Activity for inflation.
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
import mmi.android.timetable.object.MissedClass;
import mmi.android.timetable.tools.Tools;

public class MissedClassAdapter extends ArrayAdapter<MissedClass> {
	private Context context;
	private List<MissedClass> missedClasses;

	public MissedClassAdapter(Context context, List<MissedClass> missedClasses) {
		super(context, R.layout.missed_class_list_item, missedClasses);
		this.context = context;
		this.missedClasses = missedClasses;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		MissedClass mc = missedClasses.get(position);
		Holder holder;

		if (v == null) {
			v = ((Activity) context).getLayoutInflater().inflate(R.layout.missed_class_list_item, parent, false);

			holder = new Holder();

			holder.note = (TextView) v.findViewById(R.id.missed_class_list_item_note);
			holder.amount = (TextView) v.findViewById(R.id.missed_class_list_item_amount);
			holder.date = (TextView) v.findViewById(R.id.missed_class_list_item_date);

			holder.color = v.findViewById(R.id.missed_class_list_item_color);

			v.setTag(holder);
		}
		else {
			holder = (Holder) v.getTag();
		}

		// The reason line appears only for a non-null, non-empty reason and is hidden otherwise.
		if (mc.justGiveMeAReason() != null && mc.justGiveMeAReason().length() != 0) {
			holder.note.setVisibility(View.VISIBLE);
			holder.note.setText(mc.justGiveMeAReason());
		}
		else
			holder.note.setVisibility(View.GONE);

		holder.amount.setText(Integer.toString(mc.getAmount()));

		String strDate;

		// When Tools.compareDates(end, start) returns true, a single start date is shown;
		// otherwise start and end are joined by an en dash.
		if (Tools.compareDates(mc.getEndDate(), mc.getStartDate()))
			strDate = Tools.formatCalendar(context, mc.getStartDate(), true);
		else
			strDate = Tools.formatCalendar(context, mc.getStartDate(), true) + "\u2013" + Tools.formatCalendar(context, mc.getEndDate(), true);

		// The excused or unexcused label is appended after a comma, so a row reads as the date,
		// then the state.
		strDate += ", " + (mc.isExcused() ? context.getString(R.string.excused) : context.getString(R.string.unexcused));


		holder.date.setText(strDate);

		// The marker gets one fixed opaque ARGB colour for excused entries and another for all
		// others.
		holder.color.setBackgroundColor(mc.isExcused() ? 0xFF99CC00 : 0xFFCC0000);

		return v;
	}

	static class Holder {
		TextView note;
		TextView amount;
		TextView date;

		View color;
	}

}
