/*
 * Edits a homework entry. onCreate loads the entry at "homeworkPosition" into the inherited form,
 * including its images, subject, due date and reminder. save rebuilds the entry and replaces it
 * both in the shared list and in the database row at that position, then refreshes the homework
 * widget.
 */
package mmi.android.timetable.activity;

import android.os.Bundle;
import android.widget.Toast;

import java.util.Calendar;

import mmi.android.timetable.R;
import mmi.android.timetable.database.HomeworkDatabase;
import mmi.android.timetable.object.Homework;
import mmi.android.timetable.object.Time;
import mmi.android.timetable.tools.Tools;
import mmi.android.timetable.widget.HomeworkWidgetProvider;

/**
 * Bearbeiten eines Hausaufgabeneintrags
 * 
 */
public class EditHomeworkActivity extends CreateHomeworkActivity {

	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the flag is already true while the inherited setup runs.
		reminderDateSet = true;
		super.onCreate(savedInstanceState);

		position = getIntent().getIntExtra("homeworkPosition", -1);
		Homework homework = stundenplan.getHomework().elementAt(position);

		filepaths = homework.getImageFilePaths();

		subject = homework.getSubject();

		// Spinner position 0 stands for no subject, so a stored subject is shifted by one: a
		// subject at position 2 is selected as item 3.
		if (subject == null)
			spSubjects.setSelection(0);
		else
			spSubjects.setSelection(subject.getPosition(this) + 1);

		// Only the date is copied; the time fields keep the current time of day.
		calendar = Calendar.getInstance();
		calendar.set(homework.getCalendar().get(Calendar.YEAR), homework
				.getCalendar().get(Calendar.MONTH), homework.getCalendar().get(
				Calendar.DAY_OF_MONTH));

		// Without a stored reminder, reminderDate is null: no reminder is added.
		reminderDate = homework.getReminder() == null ? null : (Calendar) homework.getReminder().clone();

		date.setText(Tools.formatCalendar(this, calendar, true));
		etHomework.setText(homework.getHomework());
		// Puts the cursor at the end of the loaded text.
		etHomework.setSelection(homework.getHomework().length());
		if (homework.getReminder() != null)
			addReminder.setText(Tools.formatCalendar(this, homework.getReminder(), true) + ", "
					+ new Time(homework.getReminder().get(Calendar.HOUR_OF_DAY), homework
							.getReminder().get(Calendar.MINUTE)).toString());

		if (filepaths.size() > 0) {
			try {
				new ShowImageActivity.BitmapImporter().execute();
			} catch (Exception e) {
				Toast.makeText(this, "Decodefail", Toast.LENGTH_SHORT).show();
			}
		}

		setTitle(R.string.edit);
	}

	@Override
	protected void save() {
		// An entry needs text or at least one image; with neither, an error is shown and nothing
		// is saved.
		if (filepaths.size() == 0 && etHomework.getText().toString().length() == 0)
			etHomework.setError(getString(R.string.homeworkError));
		else {
			Homework h = new Homework(etHomework.getText().toString(), subject, calendar, filepaths);
			h.setNotifyTime(reminderDate);
			// The done state is carried over from the entry being replaced.
			h.setDone(stundenplan.getHomework().elementAt(position).isDone());

			stundenplan.getHomework().set(position, h);
			new HomeworkDatabase(this).set(position, h);
			setResult(RESULT_OK);
			sendDataToClient();
			finish();

			HomeworkWidgetProvider.update(this);
		}
	}
}
