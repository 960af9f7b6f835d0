package mmi.android.timetable.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Vector;

import mmi.android.timetable.R;
import mmi.android.timetable.adapter.CustomGradeAdapter;
import mmi.android.timetable.database.CustomGradeDatabase;
import mmi.android.timetable.object.CustomGrade;

/**
 * Lists, adds, edits and deletes the custom grades and switches the display between numbers and
 * custom grades. The caller always gets RESULT_OK, so it redraws the average.
 */
public class CustomGradeActivity extends MmiActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private Vector<CustomGrade> customGrades;
	private CustomGradeAdapter adapter;
	private CustomGradeDatabase database;
	private CheckBox cbShowCustomGrade;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_grade);
		setTitle(R.string.customGrades);

		customGrades = stundenplan.getCustomGrades();
		database = new CustomGradeDatabase(this);
		adapter = new CustomGradeAdapter(this, customGrades);
		ListView lv = (ListView) findViewById(R.id.lvCustomGrades);
		lv.setEmptyView(findViewById(R.id.tvNoCustomGrades));
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		lv.setOnItemLongClickListener(this);

		cbShowCustomGrade = (CheckBox) findViewById(R.id.cbShowCustomGrade);
		cbShowCustomGrade.setChecked(stundenplan.isShowCustomGrade());
		cbShowCustomGrade.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				stundenplan.setShowCustomGrade(isChecked);
				// The getter turns the setting off while there are no custom grades.
				cbShowCustomGrade.setChecked(stundenplan.isShowCustomGrade());
			}
		});

		if (!stundenplan.customGradeInstructionsShown()) {
			new AlertDialog.Builder(this).setTitle(R.string.customGrades).setMessage(R.string.customGradeInstructions)
					.setPositiveButton(R.string.ok, null).show();
			stundenplan.setCustomGradeInstructionsShown(true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		onItemLongClick(parent, view, position, id);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		String[] actions = {getString(R.string.edit), getString(R.string.delete)};
		new MaterialDialog.Builder(this).title(customGrades.get(position).getTitle()).items(actions)
				.itemsCallback(new MaterialDialog.ListCallback() {
					@Override
					public void onSelection(MaterialDialog materialDialog, View view, int which, String s) {
						if (which == 0)
							editGrade(position);
						else
							new AlertDialog.Builder(CustomGradeActivity.this).setMessage(R.string.areYouSure)
									.setNegativeButton(R.string.cancel, null)
									.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int w) {
											// Vector and database change at the same position.
											customGrades.remove(position);
											database.remove(position);
											update();
										}
									}).show();
					}
				}).build().show();
		return true;
	}

	/**
	 * Opens the dialog for title, value and description. An index of -1 adds a new grade, any
	 * other index replaces the grade there. Empty title or a value that is no number shows a toast
	 * and opens the dialog again.
	 */
	private void editGrade(final int index) {
		final EditText etTitle = new EditText(this);
		etTitle.setHint(R.string.name);
		final EditText etValue = new EditText(this);
		etValue.setHint(R.string.value);
		etValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
		final EditText etDescription = new EditText(this);
		etDescription.setHint(R.string.descriptionOptional);
		if (index != -1) {
			CustomGrade g = customGrades.get(index);
			etTitle.setText(g.getTitle());
			etValue.setText(Float.toString(g.getValue()));
			etDescription.setText(g.getDescription());
		}
		LinearLayout host = new LinearLayout(this);
		host.setOrientation(LinearLayout.VERTICAL);
		host.setPadding(5, 5, 5, 5);
		host.addView(etTitle);
		host.addView(etValue);
		host.addView(etDescription);

		new MaterialDialog.Builder(this).title(index == -1 ? R.string.add : R.string.edit).customView(host)
				.negativeText(R.string.cancel).positiveText(R.string.save).callback(new MaterialDialog.Callback() {
					@Override
					public void onNegative(MaterialDialog materialDialog) {}

					@Override
					public void onPositive(MaterialDialog materialDialog) {
						float value;
						try {
							value = Float.parseFloat(etValue.getText().toString());
						} catch (NumberFormatException e) {
							value = Float.NaN;
						}
						if (etTitle.getText().length() == 0 || Float.isNaN(value)) {
							Toast.makeText(CustomGradeActivity.this, R.string.textFieldError, Toast.LENGTH_LONG).show();
							editGrade(index);
							return;
						}
						CustomGrade grade = new CustomGrade(etTitle.getText().toString(), value);
						grade.setDescription(etDescription.getText().toString());
						if (index == -1) {
							customGrades.add(grade);
							database.add(grade);
						} else {
							customGrades.set(index, grade);
							database.set(index, grade);
						}
						update();
					}
				}).build().show();
	}

	private void update() {
		adapter.notifyDataSetChanged();
		cbShowCustomGrade.setChecked(stundenplan.isShowCustomGrade());
		sendDataToClient();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.addmenu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.addMenuAdd)
			editGrade(-1);
		else if (item.getItemId() == android.R.id.home)
			finish();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void finish() {
		setResult(RESULT_OK);
		super.finish();
	}
}
