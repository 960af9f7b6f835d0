/*
 * Shows each Holiday as a row with its name, color, date or date range, and a countdown that
 * counts either toward the start or down the remaining days. getView recycles rows through the
 * package-level Holder and makes the countdown visible again on each bind, because an earlier bind
 * may have hidden it.
 */
package mmi.android.timetable.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Vector;

import mmi.android.timetable.R;
import mmi.android.timetable.object.Holiday;
import mmi.android.timetable.tools.Tools;

public class HolidayAdapter extends ArrayAdapter<Holiday> {

	private Context context;
	private int layoutId;
	private Vector<Holiday> holidays;

	public HolidayAdapter(Context context, Vector<Holiday> objects) {
		super(context, R.layout.holiday_list_item, objects);
		this.context = context;
		holidays = objects;
		layoutId = R.layout.holiday_list_item;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		View listItem = convertView;

		if (listItem == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			listItem = inflater.inflate(layoutId, parent, false);
			holder = new Holder();
			holder.name = (TextView) listItem.findViewById(R.id.hliName);
			holder.daysLeft = (TextView) listItem.findViewById(R.id.hliDaysLeft);
			holder.timeIntervall = (TextView) listItem
					.findViewById(R.id.hliTimeIntervall);
			holder.color = listItem.findViewById(R.id.hliColorView);

			listItem.setTag(holder);
		} else {
			holder = (Holder) listItem.getTag();
		}
		holder.daysLeft.setVisibility(View.VISIBLE);
		Holiday holiday = holidays.elementAt(position);

		holder.name.setText(holiday.getName());
		holder.name.setTypeface(Typeface.createFromAsset(context.getAssets(),
				"fonts/robotoLight.ttf"));

		// A positive value means the holiday lies ahead: 1 shows the tomorrow text, and 4, for
		// example, fills the inDays format with 4.
		int daysUntil = holiday.getDaysUntil();
		if (daysUntil > 0) {
			holder.daysLeft.setText(daysUntil == 1 ? context
					.getString(R.string.tomorrow) : String.format(
					context.getString(R.string.inDays), daysUntil));
		} else {
			// The remaining count is raised by one before display: getDaysLeft 0 gives 1 and the
			// singular dayLeft text, 2 gives 3 with the daysLeft text, and -1 gives 0, which hides
			// the line.
			int daysLeft = holiday.getDaysLeft() + 1;
			if (daysLeft > 0) {
				holder.daysLeft.setText(String.format((daysLeft == 1) ? context
						.getString(R.string.dayLeft) : context
						.getString(R.string.daysLeft), daysLeft));
			} else {
				holder.daysLeft.setVisibility(View.GONE);
			}
		}

		// When Tools.compareDates reports the start and end as matching, only the start is shown;
		// otherwise the start and end are joined by an en dash.
		if (Tools.compareDates(holiday.getStart(), holiday.getEnd()))
			holder.timeIntervall.setText(Tools.formatCalendar(context,
					holiday.getStart(), true));
		else
			holder.timeIntervall.setText(Tools.formatCalendar(context,
					holiday.getStart(), true)
					+ " "
					+ "\u2013" + " " // en dash
					+ Tools.formatCalendar(context, holiday.getEnd(), true));

		holder.color.setBackgroundColor(holiday.getColor());
		return listItem;
	}

}
