/*
 * Caches one holiday row's color view, name, date range and countdown views for HolidayAdapter.
 */
package mmi.android.timetable.adapter;

import android.view.View;
import android.widget.TextView;

class Holder {
	View color;
	TextView name;
	TextView timeIntervall;
	TextView daysLeft;
}
