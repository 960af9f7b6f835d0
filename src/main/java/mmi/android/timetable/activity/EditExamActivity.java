/*
 * Edits an existing exam: it loads the exam at the intent's "examPosition" into the inherited exam
 * form, then writes the changed exam back into the shared exam list and into its database row at
 * that same position. onCreate fills the form and remembers the exam's grade index and database
 * position. save rebuilds the Exam and then adds, updates or removes the linked grade, so the
 * grade list and the grade database follow what the form now holds.
 */
package mmi.android.timetable.activity;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.view.View.OnClickListener;
import android.widget.Toast;

import java.util.Calendar;

import mmi.android.timetable.R;
import mmi.android.timetable.database.ExamDatabase;
import mmi.android.timetable.database.GradeDatabase;
import mmi.android.timetable.object.CustomGrade;
import mmi.android.timetable.object.Exam;
import mmi.android.timetable.object.ExamType;
import mmi.android.timetable.object.Grade;
import mmi.android.timetable.tools.Tools;
import mmi.android.timetable.widget.ExamWidgetProvider;

/**
 * Bearbeiten einer Arbeit
 * 
 */
public class EditExamActivity extends CreateExamActivity implements
		OnClickListener {

	/**
	 * position indexes the shared exam list. gradeIndex is the linked grade's index in the grade
	 * list, or -1 when there is none. dbPos is the exam's database position, which is copied onto
	 * any grade saved with it.
	 */
	private int position, gradeIndex, dbPos;
	/**
	 * True when the exam already had a grade on opening; save uses it to tell an edited grade
	 * apart from one newly added during this edit.
	 */
	private boolean editGrade;

	@Override
	@TargetApi(14)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.edit);

		position = getIntent().getIntExtra("examPosition", -1);

		Exam exam = stundenplan.getExams().elementAt(position);
		Grade grade = exam.getGrade();

		editGrade = grade != null;

		String type = exam.getExamType();
		if (type.length() > 0)
			chooseType.setText(type);

		if (grade != null)
			if (stundenplan.isShowCustomGrade())
				gradeButton.setText(CustomGrade.getClosestGradeString(grade
						.getGrade()));
			else
				gradeButton.setText(Tools.formatDouble(grade.getGrade(), 2));

		spSubjects.setSelection(exam.getSubject().getPosition(this));
		comment.setText(exam.getCommantary());
		calendar = exam.getCalendar();

		date.setText(Tools.formatCalendar(this, calendar, true));
		this.grade = exam.getGrade();
		gradeIndex = exam.getGradeIndex();
		dbPos = exam.getDatabasePosition();

		filepaths = exam.getImagePaths();
		if (filepaths.size() > 0) {
			try {
				new ShowImageActivity.BitmapImporter().execute();
			} catch (Exception e) {
				Toast.makeText(this, "Decodefail", Toast.LENGTH_SHORT).show();
			}
		}

		// Hands the loaded grade, which may be null, to the shared timetable as the exam's current
		// grade.
		stundenplan.setCreatedExamGrade(grade);
	}

	@Override
	protected void save() {
		boolean typeDoesntExist = false;

		ExamDatabase examDB = new ExamDatabase(this);
		// Clears the time of day, so the stored exam date is midnight of the chosen day.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		// A type text that ExamType.getIndex cannot find is saved as an empty string.
		if (ExamType.getIndex(chooseType.getText().toString()) == -1)
			typeDoesntExist = true;

		Exam exam = new Exam(subject, comment.getText().toString(), calendar,
				filepaths, typeDoesntExist ? "" : chooseType.getText()
						.toString(), dbPos);

		exams.set(position, exam);
		examDB.set(position, exam);

		// The checks run in this order. If the exam had a grade that is now cleared (grade null,
		// gradeIndex not -1), the grade is deleted. If the grade was kept, it replaces its entry
		// at gradeIndex. If the grade was added during this edit, it is appended.
		if (grade == null && gradeIndex != -1) {
			stundenplan.getGrades().remove(gradeIndex);
			new GradeDatabase(this).deleteRow(gradeIndex);
		} else if (editGrade) {
			grade.setExamIndex(dbPos);
			stundenplan.getGrades().set(gradeIndex, grade);
			new GradeDatabase(this).updateRow(gradeIndex, grade,
					exam.getDatabasePosition());
		} else if (grade != null) {
			grade.setExamIndex(dbPos);
			stundenplan.getGrades().add(grade);
			new GradeDatabase(this).add(grade, exam.getDatabasePosition());
		}

		sendDataToClient();
		setResult(RESULT_OK);
		finish();
		ExamWidgetProvider.update(this);
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
