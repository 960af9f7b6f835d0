/*
 * Edits a subject and carries the change to everything that refers to it. onCreate fills the
 * inherited form with the subject's names, teachers and color. save checks both names and rejects
 * a name already used by another subject, then replaces the subject. It then walks lessons, exams,
 * homework, grades, notes and missed classes, swapping in the new subject wherever the old name
 * matches and rewriting each changed row at its list index, before storing the subject itself.
 */
package mmi.android.timetable.activity;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Bundle;

import java.util.Vector;

import mmi.android.timetable.R;
import mmi.android.timetable.database.ExamDatabase;
import mmi.android.timetable.database.GradeDatabase;
import mmi.android.timetable.database.HomeworkDatabase;
import mmi.android.timetable.database.MissedClassDatabase;
import mmi.android.timetable.database.NoteDatabase;
import mmi.android.timetable.database.TimetableObjectDatabase;
import mmi.android.timetable.object.Exam;
import mmi.android.timetable.object.Grade;
import mmi.android.timetable.object.Homework;
import mmi.android.timetable.object.MissedClass;
import mmi.android.timetable.object.Note;
import mmi.android.timetable.object.Subject;
import mmi.android.timetable.object.Teacher;
import mmi.android.timetable.object.TimetableObject;

/**
 * Bearbeiten eines Faches
 * 
 */

public class EditSubjectActivity extends CreateSubjectActivity {

	/**
	 * position indexes the shared subject list; subject holds the subject loaded for editing.
	 */
	private int position;
	private Subject subject;

	@Override
	@TargetApi(14)
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the inherited setup already sees the edit flag.
		edit = true;
		super.onCreate(savedInstanceState);
		btnAdd.setText(R.string.edit);
		position = getIntent().getIntExtra("subjectIndex", -1);
		subjects = stundenplan.getSubjects();
		subject = subjects.elementAt(position);
		etSubjectName.setText(subject.getName());
		etSubjectNameShort.setText(subject.getShortName());
		teacher = subject.getTeacher();

		// Adds one button per stored teacher, then one more from the no-argument call.
		for (Teacher t : teacher)
			addTeacherButton(t);

		addTeacherButton();

		subjectColor = subject.getColor();
		llColor.setBackgroundColor(subjectColor);
		// Uses the same contrast rule as the other edit screens: an RGB sum above 170 gives black
		// text, so (200, 50, 0), which sums to 250, gets black.
		int textColor = Color.WHITE;
		if (Color.red(subjectColor) + Color.green(subjectColor)
				+ Color.blue(subjectColor) > 170)
			textColor = Color.BLACK;
		
		tvTabToChange.setTextColor(textColor);

		tvTabToChange.setTextColor(textColor);
	}

	@Override
	protected void save() {
		// Both fields are checked before anything returns, so each empty field shows its own
		// error.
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

		if (!error) {
			// Captured before the list entry is replaced, because the update steps below find
			// linked items by this old name.
			String oldSubjectName = subjects.elementAt(position).toString();

			// A name equal to another subject's name is refused, but keeping the current name
			// passes. Renaming "Math" to "Physics" fails when "Physics" already exists, while
			// saving "Math" unchanged does not.
			for (int i = 0; i < subjects.size(); i++)
				if (subjects.elementAt(i).toString().equals(
						etSubjectName.getText().toString())
						&& !etSubjectName.getText().toString().equals(
								oldSubjectName)) {
					etSubjectName.setError(getString(R.string.subjectTaken));
					return;
				}

			Subject subject = new Subject(etSubjectName.getText().toString(), teacher, etSubjectNameShort.getText().toString(), subjectColor);
			// The old subject's weighting is carried over to the new subject.
			subject.setWeighting(subjects.elementAt(position).getWeighting());
			subjects.set(position, subject);

			updateTimetableObjects(oldSubjectName, subject);
			updateExams(oldSubjectName, subject);
			updateHomework(oldSubjectName, subject);
			updateGrades(oldSubjectName, subject);
			updateNotes(oldSubjectName, subject);
			updateMissedClasses(oldSubjectName, subject);

			stundenplan.setVectorSubject(subjects);
			setResult(RESULT_OK);
			subjectDatabase.set(position, subject);
			sendDataToClient();
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Replaces the subject on each grade whose subject name equals the old name, and rewrites that
	 * grade's row while keeping its exam link.
	 */
	private void updateGrades(String oldSubjectName, Subject subject) {
		Vector<Grade> grades = stundenplan.getGrades();
		GradeDatabase gradeDatabase = new GradeDatabase(this);
		for (int i = 0; i < grades.size(); i++)
			if (grades.elementAt(i).getSubject().toString()
					.equals(oldSubjectName)) {
				grades.elementAt(i).setSubject(subject);
				gradeDatabase.updateRow(i, grades.elementAt(i), grades.elementAt(i).getExamIndex());
			}
		stundenplan.setGrades(grades);
	}

	/**
	 * Replaces the subject on each matching missed class and rewrites that entry's row.
	 */
	private void updateMissedClasses(String oldSubjectName, Subject subject) {
		Vector<MissedClass> vmc = stundenplan.getMissedClasses();
		MissedClassDatabase database = new MissedClassDatabase(this);
		for (int i = 0; i < vmc.size(); i++)
			if (vmc.elementAt(i).getSubject().toString().equals(oldSubjectName)) {
				vmc.elementAt(i).setSubject(subject);
				database.set(i, vmc.elementAt(i));
			}
		stundenplan.setMissedClasses(vmc);
	}

	/**
	 * Lessons, exams, homework and notes follow the same match-and-rewrite pattern, where row i in
	 * each database is written from list element i.
	 */
	private void updateTimetableObjects(String oldSubjectName, Subject subject) {
		TimetableObjectDatabase tob = new TimetableObjectDatabase(this);
		Vector<TimetableObject> lessons = stundenplan.getLessons();

		for (int i = 0; i < lessons.size(); i++)
			if (lessons.elementAt(i).getSubject().toString()
					.equals(oldSubjectName)) {
				lessons.elementAt(i).setSubject(subject);
				tob.set(i, lessons.elementAt(i));
			}
	}

	private void updateExams(String oldSubjectName, Subject subject) {
		ExamDatabase ed = new ExamDatabase(this);
		Vector<Exam> exams = stundenplan.getExams();

		for (int i = 0; i < exams.size(); i++)
			if (exams.elementAt(i).getSubject().toString()
					.equals(oldSubjectName)) {
				exams.elementAt(i).setSubject(subject);
				ed.set(i, exams.elementAt(i));
			}
	}

	private void updateHomework(String oldSubjectName, Subject subject) {
		HomeworkDatabase hd = new HomeworkDatabase(this);
		Vector<Homework> homework = stundenplan.getHomework();

		// Homework may have no subject, so entries with a null subject are skipped before the
		// names are compared.
		for (int i = 0; i < homework.size(); i++)
			if (homework.elementAt(i).getSubject() != null
					&& homework.elementAt(i).getSubject().toString()
							.equals(oldSubjectName)) {
				homework.elementAt(i).setSubject(subject);
				hd.set(i, homework.elementAt(i));
			}

	}

	private void updateNotes(String oldSubjectName, Subject subject) {
		NoteDatabase nd = new NoteDatabase(this);
		Vector<Note> notes = stundenplan.getNotes();

		for (int i = 0; i < notes.size(); i++)
			if (notes.elementAt(i).getSubject().toString()
					.equals(oldSubjectName)) {
				notes.elementAt(i).setSubject(subject);
				nd.set(i, notes.elementAt(i));
			}
	}
}
