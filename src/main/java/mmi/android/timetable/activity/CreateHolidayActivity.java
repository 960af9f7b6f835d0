package mmi.android.timetable.activity;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Random;

import mmi.android.timetable.R;
import mmi.android.timetable.database.HolidayDatabase;
import mmi.android.timetable.object.Holiday;
import mmi.android.timetable.tools.Constants;
import mmi.android.timetable.tools.Tools;

/**
 * Anlegen von Ferien. EditHolidayActivity reuses the views and fields and replaces save().
 */
public class CreateHolidayActivity extends MmiActivity {
	protected EditText etName;
	protected int color;
	protected View colorView;
	protected TextView tvTabToChange;
	protected Calendar cStart;
	protected Calendar cEnd;
	protected Button btnStart;
	protected Button btnEnd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_holiday);
		setTitle(R.string.holiday);

		etName = (EditText) findViewById(R.id.etName);
		tvTabToChange = (TextView) findViewById(R.id.tvTabToChange);
		btnStart = (Button) findViewById(R.id.btnStart);
		btnEnd = (Button) findViewById(R.id.btnEnd);

		colorView = findViewById(R.id.colorView);
		colorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setColor(Tools.nextColor(color));
			}
		});
		setColor(Constants.colors[new Random().nextInt(Constants.colors.length)]);

		cStart = Calendar.getInstance();
		cEnd = Calendar.getInstance();
		btnStart.setText(Tools.formatCalendar(this, cStart, true));
		btnEnd.setText(Tools.formatCalendar(this, cEnd, true));

		// The pickers read and write the fields when they are used, since EditHolidayActivity
		// replaces cStart after this method.
		btnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DatePickerDialog(CreateHolidayActivity.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						cStart.set(year, month, day);
						btnStart.setText(Tools.formatCalendar(CreateHolidayActivity.this, cStart, true));
					}
				}, cStart.get(Calendar.YEAR), cStart.get(Calendar.MONTH), cStart.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		btnEnd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DatePickerDialog(CreateHolidayActivity.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						cEnd.set(year, month, day);
						btnEnd.setText(Tools.formatCalendar(CreateHolidayActivity.this, cEnd, true));
					}
				}, cEnd.get(Calendar.YEAR), cEnd.get(Calendar.MONTH), cEnd.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
	}

	private void setColor(int c) {
		color = c;
		colorView.setBackgroundColor(c);
		// Black text when the RGB sum exceeds 170, as in EditHolidayActivity.
		tvTabToChange.setTextColor(Color.red(c) + Color.green(c) + Color.blue(c) > 170 ? Color.BLACK : Color.WHITE);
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

	protected void save() {
		String name = etName.getText().toString();
		if (name.length() == 0) {
			etName.setError(getString(R.string.textFieldError));
		} else {
			Holiday holiday = new Holiday(cStart, cEnd, name, color);

			// HolidayFragment shows this very vector, so list and database stay in the same order.
			stundenplan.getHolidays().add(holiday);
			new HolidayDatabase(this).add(holiday);

			setResult(RESULT_OK);
			finish();
			sendDataToClient();
		}
	}
}
