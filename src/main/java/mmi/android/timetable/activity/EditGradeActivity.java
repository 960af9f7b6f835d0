/*
 * Edits the grade at the intent's "gradePosition". onCreate fills the inherited grade form from
 * that grade, and save rebuilds the grade from the form and replaces both the list entry and the
 * database row at that index.
 */
package mmi.android.timetable.activity;

import android.os.Bundle;

import mmi.android.timetable.R;
import mmi.android.timetable.database.GradeDatabase;
import mmi.android.timetable.object.CustomGrade;
import mmi.android.timetable.object.Grade;

/**
 * Bearbeiten einer Note
 * 
 */

public class EditGradeActivity extends CreateGradeActivity {

	private int gradeIndex, examIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gradeIndex = getIntent().getIntExtra("gradePosition", -1);
		Grade grade = stundenplan.getGrades().elementAt(gradeIndex);

		// Kept so that the rebuilt grade stays linked to the same exam; -1 means the grade has no
		// linked exam.
		examIndex = grade.getExamIndex();

		type = grade.getType();
		if (type.length() != 0)
			chooseType.setText(type);

		if (stundenplan.isShowCustomGrade())
			spGrades.setSelection(CustomGrade.getIndex(CustomGrade
					.getClosestGrade(grade.getGrade())));
		else
			etGrade.setText(Float.toString(grade.getGrade()));
		etPercent.setText(Integer.toString(grade.getWeighting()));
		sbPercent.setProgress(grade.getWeighting());
		spSubjects.setSelection(grade.getSubject().getPosition(this));
		setGradeGroup(grade.getGradeGroup());
		setTitle(R.string.editGrade);
	}

	@Override
	protected void save() {
		// When the grade text fails the number check, an error is shown and nothing is saved.
		if (isNumberFormatException())
			etGrade.setError(getString(R.string.textFieldError));
		else {
			etGrade.setError(null);

			grade = new Grade(gradeValue, weighting, type, subject, gradeGroup);
			if (examIndex != -1)
				grade.setExamIndex(examIndex);
			stundenplan.getGrades().set(gradeIndex, grade);
			new GradeDatabase(this).updateRow(gradeIndex, grade, examIndex);
			setResult(RESULT_OK);
			finish();
			sendDataToClient();
		}

	}

}
