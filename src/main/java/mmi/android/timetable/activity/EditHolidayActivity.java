/*
 * Edits a holiday. onCreate copies its name, color and start and end days into the inherited form,
 * and save replaces the holiday both in the shared list and in the database row at the same
 * position.
 */
package mmi.android.timetable.activity;

import android.graphics.Color;
import android.os.Bundle;

import java.util.Calendar;
import java.util.Vector;

import mmi.android.timetable.R;
import mmi.android.timetable.database.HolidayDatabase;
import mmi.android.timetable.object.Holiday;
import mmi.android.timetable.tools.Tools;

/**
 * Bearbeiten von Ferien
 * 
 */
public class EditHolidayActivity extends CreateHolidayActivity {
	/**
	 * Intent extra key for the holiday's index in the list.
	 */
	public static final String HOLIDAY_POSITION = "holiday_position";
	private int position;

	private Holiday holiday;
	private Vector<Holiday> holidays;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		position = getIntent().getIntExtra(HOLIDAY_POSITION, -1);

		holidays = stundenplan.getHolidays();
		// Without the extra, the first holiday's values are shown.
		if (position != -1)
			holiday = holidays.elementAt(position);
		else
			holiday = holidays.elementAt(0);

		etName.setText(holiday.getName());

		color = holiday.getColor();
		colorView.setBackgroundColor(color);
		int textColor = Color.WHITE;
		// Dark colors get white text and lighter ones black text. For example, RGB (100, 100, 100)
		// sums to 300, which is above 170, so the text is black; (0, 0, 128) sums to 128, so it is
		// white.
		if (Color.red(color) + Color.green(color) + Color.blue(color) > 170)
			textColor = Color.BLACK;
		tvTabToChange.setTextColor(textColor);

		// Only the year, month and day are copied; the time of day stays as Calendar.getInstance()
		// left it.
		cStart = Calendar.getInstance();
		cStart.set(Calendar.YEAR, holiday.getStart().get(Calendar.YEAR));
		cStart.set(Calendar.MONTH, holiday.getStart().get(Calendar.MONTH));
		cStart.set(Calendar.DAY_OF_MONTH, holiday.getStart().get(
				Calendar.DAY_OF_MONTH));

		cEnd.set(Calendar.YEAR, holiday.getEnd().get(Calendar.YEAR));
		cEnd.set(Calendar.MONTH, holiday.getEnd().get(Calendar.MONTH));
		cEnd.set(Calendar.DAY_OF_MONTH, holiday.getEnd().get(
				Calendar.DAY_OF_MONTH));

		btnStart.setText(Tools.formatCalendar(this, cStart, true));
		btnEnd.setText(Tools.formatCalendar(this, cEnd, true));
	}

	@Override
	protected void save() {
		String name = etName.getText().toString();
		// An empty name shows an error and keeps the activity open.
		if (name.length() == 0) {
			etName.setError(getString(R.string.textFieldError));
		} else {
			Holiday holiday = new Holiday(cStart, cEnd, name, color);

			holidays.set(position, holiday);
			new HolidayDatabase(this).updateRow(position, holiday);

			setResult(RESULT_OK);
			finish();
			sendDataToClient();
		}
	}
}
