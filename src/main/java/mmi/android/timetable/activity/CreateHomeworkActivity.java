package mmi.android.timetable.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;

import java.io.File;
import java.util.Calendar;
import java.util.Vector;

import mmi.android.timetable.R;
import mmi.android.timetable.database.HomeworkDatabase;
import mmi.android.timetable.object.Homework;
import mmi.android.timetable.object.Subject;
import mmi.android.timetable.object.Time;
import mmi.android.timetable.tools.Tools;
import mmi.android.timetable.widget.HomeworkWidgetProvider;

/**
 * Anlegen einer Hausaufgabe. EditHomeworkActivity reuses the views and fields and replaces save().
 */
public class CreateHomeworkActivity extends ShowImageActivity {
	/** Set by EditHomeworkActivity before super.onCreate; then reminderDate is stored. */
	protected boolean reminderDateSet = false;
	/** null means general homework. */
	protected Subject subject;
	protected Spinner spSubjects;
	protected Calendar calendar;
	/** null means no reminder. */
	protected Calendar reminderDate;
	protected Button date;
	protected EditText etHomework;
	protected Button addReminder;

	private Vector<Subject> subjects;
	private boolean startFromWidget;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_homework);
		setTitle(R.string.createhomework);
		startFromWidget = getIntent().getBooleanExtra(HomeworkWidgetProvider.START_FROM_WIDGET, false);

		// Set before returning, because EditHomeworkActivity starts the importer right after super.
		folder = new File(Environment.getExternalStorageDirectory(), ".mmi.android.timetable/Homework");
		folder.mkdirs();
		filepaths = new Vector<String>();
		pictures = new Vector<Bitmap>();
		llPictures = (LinearLayout) findViewById(R.id.llPictures);

		// Entry 0 is general homework, entry i + 1 is subject i.
		subjects = stundenplan.getSubjects();
		Vector<String> names = new Vector<String>();
		names.add(getString(R.string.general));
		for (Subject s : subjects)
			names.add(s.getName());
		spSubjects = (Spinner) findViewById(R.id.spSubjects);
		spSubjects.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, names));
		int position = getIntent().getIntExtra("subjectIndex", -1) + 1;
		spSubjects.setSelection(position);
		subject = position == 0 ? null : subjects.elementAt(position - 1);
		spSubjects.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				subject = position == 0 ? null : subjects.elementAt(position - 1);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});

		calendar = Tools.getCalendarNextLesson(this);
		date = (Button) findViewById(R.id.date);
		date.setText(Tools.formatCalendar(this, calendar, true));
		etHomework = (EditText) findViewById(R.id.etHomework);
		addReminder = (Button) findViewById(R.id.addReminder);

		date.setOnClickListener(this);
		addReminder.setOnClickListener(this);
		setupPictureButtons();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.date) {
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month, int day) {
					calendar.set(year, month, day);
					date.setText(Tools.formatCalendar(CreateHomeworkActivity.this, calendar, true));
				}
			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
		} else if (v.getId() == R.id.addReminder) {
			final Calendar c = reminderDate == null ? Calendar.getInstance() : reminderDate;
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, final int year, final int month, final int day) {
					new TimePickerDialog(CreateHomeworkActivity.this, new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							if (reminderDate == null)
								reminderDate = Calendar.getInstance();
							reminderDate.set(year, month, day, hourOfDay, minute, 0);
							reminderDateSet = true;
							addReminder.setText(Tools.formatCalendar(CreateHomeworkActivity.this, reminderDate, true) + ", "
									+ new Time(hourOfDay, minute).toString());
						}
					}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), Time.is24()).show();
				}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
		} else {
			super.onClick(v);
		}
	}

	@Override
	protected void updateObject() {
		paintImageCollection();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.createmenu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.createMenuSave)
			save();
		else if (item.getItemId() == android.R.id.home)
			onBackPressed();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		finish();
		if (startFromWidget)
			moveTaskToBack(true);
	}

	protected void save() {
		// A homework needs either text or at least one picture.
		if (filepaths.size() == 0 && etHomework.getText().toString().length() == 0) {
			etHomework.setError(getString(R.string.homeworkError));
		} else {
			Homework h = new Homework(etHomework.getText().toString(), subject, calendar, filepaths);
			if (reminderDateSet)
				h.setNotifyTime(reminderDate);

			stundenplan.getHomework().add(h);
			new HomeworkDatabase(this).add(h);
			setResult(RESULT_OK);
			sendDataToClient();
			finish();
			HomeworkWidgetProvider.update(this);
			if (startFromWidget)
				moveTaskToBack(true);
		}
	}
}
