/*
 * Edits a missed-class entry. onCreate loads the entry at MISSED_CLASS_INDEX into the inherited
 * form. save validates the amount, rebuilds the entry with the selected subject and the kept
 * category, and replaces it both in the shared list and in the database row at that index.
 */
package mmi.android.timetable.activity;

import android.os.Bundle;

import mmi.android.timetable.R;
import mmi.android.timetable.database.MissedClassDatabase;
import mmi.android.timetable.object.MissedClass;
import mmi.android.timetable.object.Subject;
import mmi.android.timetable.tools.Tools;

/**
 * EditMissedClassActivity
 * 
 */

public class EditMissedClassAcitivity extends AddMissedClasses {
	public static final String MISSED_CLASS_INDEX = "missed_class_index";
	private int index;
	private MissedClass mc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the inherited setup already sees the edit flag.
		edit = true;
		super.onCreate(savedInstanceState);

		index = getIntent().getIntExtra(MISSED_CLASS_INDEX, -1);
		mc = stundenplan.getMissedClasses().get(index);

		calendar = mc.getStartDate();
		endDate = mc.getEndDate();

		btnDate.setText(Tools.formatCalendar(this, mc.getStartDate(), true));
		btnEndDate.setText(Tools.formatCalendar(this, mc.getEndDate(), true));
		etNote.setText(mc.justGiveMeAReason());
		etAmount.setText(Integer.toString(mc.getAmount()));
		cbExcused.setChecked(mc.isExcused());
		spinner.setSelection(Subject.getSubjectIndex(mc.getSubject()));
		// The range box is checked when compareDates does not match the start and end dates.
		cbTo.setChecked(!Tools.compareDates(calendar, endDate));

		if ((category = mc.getCategory()) != null)
			btnCategory.setText(mc.getCategory().getTitle());
	}

	@Override
	protected void save() {

		// An empty amount and an amount of 0 each show their own error; only a non-zero amount is
		// saved.
		if (etAmount.getText().length() == 0)
			etAmount.setError(getString(R.string.textFieldError));
		else if (Integer.parseInt(etAmount.getText().toString()) == 0)
			etAmount.setError(getString(R.string.mcAmountZero));
		else {
			MissedClassDatabase database = new MissedClassDatabase(this);

			MissedClass mc = new MissedClass(stundenplan
					.getSubjects().elementAt(spinner.getSelectedItemPosition()),
					etNote.getText().toString(), calendar, endDate, Integer
							.parseInt(etAmount.getText().toString()), cbExcused
							.isChecked(), null);
			// Restores the category that was loaded in onCreate or changed in the form, because
			// the constructor receives null for it.
			mc.setCategory(category);
			stundenplan.getMissedClasses().set(index, mc);
			database.set(index, mc);

			setResult(RESULT_OK);
			finish();
		}

	}

}
