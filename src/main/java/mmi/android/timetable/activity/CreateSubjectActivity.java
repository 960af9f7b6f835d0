package mmi.android.timetable.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Vector;

import mmi.android.timetable.R;
import mmi.android.timetable.database.SubjectDatabase;
import mmi.android.timetable.object.Subject;
import mmi.android.timetable.object.Teacher;
import mmi.android.timetable.tools.Constants;
import mmi.android.timetable.tools.Tools;

/**
 * Anlegen eines Faches. EditSubjectActivity reuses the views and fields and replaces save().
 */
public class CreateSubjectActivity extends MmiActivity {
	private static final int SELECT_TEACHER = 1;

	/** Set by EditSubjectActivity before super.onCreate. */
	protected boolean edit = false;
	protected Button btnAdd;
	protected Vector<Subject> subjects;
	protected EditText etSubjectName;
	protected EditText etSubjectNameShort;
	protected Vector<Teacher> teacher;
	protected int subjectColor;
	protected View llColor;
	protected TextView tvTabToChange;
	protected SubjectDatabase subjectDatabase;

	private LinearLayout llTeacher;
	private Button btnAddTeacher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_subject);
		setTitle(R.string.subject);

		subjects = stundenplan.getSubjects();
		subjectDatabase = new SubjectDatabase(this);
		teacher = new Vector<Teacher>();

		etSubjectName = (EditText) findViewById(R.id.etSubjectName);
		etSubjectNameShort = (EditText) findViewById(R.id.etSubjectNameShort);
		llTeacher = (LinearLayout) findViewById(R.id.llTeacher);
		tvTabToChange = (TextView) findViewById(R.id.tvTabToChange);

		btnAdd = (Button) findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});

		llColor = findViewById(R.id.llColor);
		llColor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSubjectColor(Tools.nextColor(subjectColor));
			}
		});

		if (!edit) {
			addTeacherButton();
			setSubjectColor(Constants.colors[0]);
		}
	}

	private void setSubjectColor(int color) {
		subjectColor = color;
		llColor.setBackgroundColor(color);
		// Black text when the RGB sum exceeds 170, as in EditSubjectActivity.
		tvTabToChange.setTextColor(Color.red(color) + Color.green(color) + Color.blue(color) > 170 ? Color.BLACK : Color.WHITE);
	}

	/**
	 * Adds the button that opens SelectTeacherActivity as a picker.
	 */
	protected void addTeacherButton() {
		btnAddTeacher = new Button(this);
		btnAddTeacher.setText(R.string.addTeacher);
		btnAddTeacher.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(CreateSubjectActivity.this, SelectTeacherActivity.class), SELECT_TEACHER);
			}
		});
		llTeacher.addView(btnAddTeacher);
	}

	/**
	 * Adds a button for the teacher before the add button (at the end while there is none). A tap
	 * removes the teacher from the subject.
	 */
	protected void addTeacherButton(final Teacher t) {
		Button b = new Button(this);
		b.setText(t.getName());
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				teacher.remove(t);
				llTeacher.removeView(v);
			}
		});
		// indexOfChild gives -1 while there is no add button, and addView appends for -1.
		llTeacher.addView(b, llTeacher.indexOfChild(btnAddTeacher));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SELECT_TEACHER && resultCode == RESULT_OK) {
			Teacher t = stundenplan.getTeachers().elementAt(data.getIntExtra(Teacher.POSITION, -1));
			teacher.add(t);
			addTeacherButton(t);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home)
			onBackPressed();
		return super.onOptionsItemSelected(item);
	}

	protected void save() {
		boolean error = false;

		if (etSubjectName.getText().toString().length() == 0) {
			etSubjectName.setError(getString(R.string.textFieldError));
			error = true;
		} else
			etSubjectName.setError(null);

		if (etSubjectNameShort.getText().toString().length() == 0) {
			etSubjectNameShort.setError(getString(R.string.textFieldError));
			error = true;
		} else
			etSubjectNameShort.setError(null);

		if (error)
			return;

		String name = etSubjectName.getText().toString();
		for (Subject s : subjects)
			if (s.toString().equals(name)) {
				etSubjectName.setError(getString(R.string.subjectTaken));
				return;
			}

		Subject subject = new Subject(name, teacher, etSubjectNameShort.getText().toString(), subjectColor);
		subjects.add(subject);
		subjectDatabase.createSubject(subject);

		setResult(RESULT_OK);
		sendDataToClient();
		finish();
	}
}
