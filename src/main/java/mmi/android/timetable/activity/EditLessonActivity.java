/*
 * Shows a one-item dialog for one lesson and one date, both taken from the intent. If the lesson
 * is enabled on that date, the item disables it for that date; otherwise the item re-enables it.
 * Picking the item updates the lesson, refreshes the timetable widget, writes the lesson back to
 * its database row and closes the activity, while cancelling the dialog just closes it.
 */
package mmi.android.timetable.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.Calendar;

import mmi.android.timetable.R;
import mmi.android.timetable.database.TimetableObjectDatabase;
import mmi.android.timetable.object.TimetableObject;
import mmi.android.timetable.tools.Tools;
import mmi.android.timetable.widget.TimetableWidgetProvider;

/**
 * This class is showing you a dialog, where the user can choose to enable or
 * disable a lesson for a selected date.
 * 
 * 
 */

public class EditLessonActivity extends MmiActivity {

	/**
	 * Intent extra key holding the date as epoch milliseconds.
	 */
	public static final String CALENDAR = "calendar";
	private Calendar calendar;
	/**
	 * Weekday numbers in display order, starting at the first day of the week; 8 follows 7 when
	 * both extra days are on.
	 */
	private int[] weekdays;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Turns off the opening animation so that only the dialog appears.
		overridePendingTransition(0, 0);
		int size = 5;
		if (stundenplan.saturdayIsEnabled())
			size++;
		if (stundenplan.isSundayEnabled())
			size++;

		weekdays = new int[size];

		int weekday = stundenplan.getFirstDayOfWeek();

		// Traces with a first day of 2: with neither extra day enabled, the result is 2..6. With
		// the Saturday setting on, 7 is kept after 6. With only the Sunday setting on, 7 is
		// skipped to 8. With both on, the result ends 7 then 8. Values past the allowed end wrap
		// to 2, so a first day of 3 with neither extra day gives 3, 4, 5, 6, 2.
		for (int i = 0; i < size; i++) {
			if (weekday == 7 && !stundenplan.saturdayIsEnabled())
				weekday = 8;
			if (weekday > 7 && !stundenplan.isSundayEnabled())
				weekday = 2;
			else if (weekday > 8)
				weekday = 2;
			weekdays[i] = weekday;
			weekday++;
		}

		final int lessonIndex = getIntent().getExtras().getInt("lessonPosition");

		calendar = Calendar.getInstance();
		calendar.setTimeInMillis(getIntent().getExtras().getLong(CALENDAR));

		final TimetableObject lesson = stundenplan.getLessons().elementAt(lessonIndex);

		String[] items;
		if (lesson.isEnabled(calendar)) {
			items = new String[] { String.format(getString(R.string.disable_for), Tools.formatCalendar(this, calendar, true)) };
		} else {
			items = new String[] { getString(R.string.enable_lesson) };
		}

		new AlertDialog.Builder(this).setTitle(lesson.getSubject().toString())
				.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {

							// Disabling records the chosen date; enabling clears it by passing
							// null.
							if (lesson.isEnabled(calendar)) {
								lesson.setDisable(calendar);
								lesson.setEnabled(false);
							} else {
								lesson.setDisable(null);
								lesson.setEnabled(true);
							}

							TimetableWidgetProvider.update(EditLessonActivity.this);

							new TimetableObjectDatabase(EditLessonActivity.this).set(lesson
									.getPosition(EditLessonActivity.this), lesson);
							finish();
						}
					}

				}).setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				}).show();
	}

	@SuppressWarnings("unused")
	private int getIndex(int weekday) {
		for (int i = 0; i < weekdays.length; i++)
			if (weekdays[i] == weekday)
				return i;
		return -1;
	}

	@SuppressWarnings("unused")
	private Calendar getDate(int weekday, int weekmode) {
		Calendar c = Calendar.getInstance();

		int weekNow = Tools.getWeekMode(this);

		int day = getIndex(Stundenplan.getDayOfWeek());
		int index = getIndex(weekday);
		if (weekmode > weekNow)
			day -= 7;
		else if (weekmode < weekNow)
			day += 7;

		int add = index - day;

		c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) + add);

		return c;
	}
}
