/*
 * Fills the excused-missed-classes view from the inherited category and subject fields. Together
 * they pick one of six count queries, and a category with an empty title counts as no category, so
 * null is passed. A positive total fills the list with subjects when no subject is set, or with
 * that subject's missed classes otherwise. A total of 0 shows the empty view instead. When update
 * is true, page 0 of the parent fragment is refreshed too.
 */
package mmi.android.timetable.fragment;

import android.content.Context;
import android.view.View;

import mmi.android.timetable.adapter.MissedClassAdapter;
import mmi.android.timetable.adapter.SubjectWithMissedClassesAdapter;
import mmi.android.timetable.object.MissedClass;

public class ExcusedMissedClassesFragment extends
		BasedNotTotalMissedClassesFragment {

	@Override
	public void update(Context context, boolean update) {
		int total;

		if (category == null) {
			if (subject == null) {
				total = MissedClass.getExcusedClasses();
			} else {
				total = MissedClass.getExcusedAmount(subject);
			}
		} else {
			// An empty title stands for the unassigned group, so null is passed to the queries.
			if (category.getTitle().length() == 0) {
				// keine Kategory zugeordnet
				if (subject == null)
					/* alle */total = MissedClass.getExcusedAmountForCategory(null);
				else
					/* nur ein fach */total = MissedClass.getTotalExcusedMissedClassesForCategoryAndSubject(
							null, subject);
			} else {
				if (subject == null)
					/* alle */total = MissedClass.getExcusedAmountForCategory(category);
				else
					/* nur ein fach */total = MissedClass.getTotalExcusedMissedClassesForCategoryAndSubject(
							category, subject);
			}
		}
		// The list is only replaced when the total is above zero.
		if (total > 0) {
			if (tvTotal != null)
				tvTotal.setText(Integer.toString(total));
			if (subject == null) {

				if (category == null)
					subjects = MissedClass.getSubjectsWithExcusedMissedClasses();
				else
					subjects = MissedClass
							.getSubjectsWithExcusedMissedClassesForCategory(category);

				adapter = new SubjectWithMissedClassesAdapter(context,
						subjects, category, SubjectWithMissedClassesAdapter.EXCUSED);
			} else {
				if (category == null)
					vmc = MissedClass.getExcusedMissedClassesForSubject(subject);
				else {
					if (category.getTitle().length() == 0)
						vmc = MissedClass
								.getExcusedMissedClassForCategoryAndSubject(
										subject, null);
					else
						vmc = MissedClass
								.getExcusedMissedClassForCategoryAndSubject(
										subject, category);

				}
				adapter = new MissedClassAdapter(context, vmc);
			}
			if (lvSubjects != null) {
				lvSubjects.setAdapter(adapter);
				lvSubjects.setVisibility(View.VISIBLE);
				noMissedClasses.setVisibility(View.GONE);
			}
		} else {
			// The empty-view branch runs only while tvTotal exists, and that check also guards the
			// other two views.
			if (tvTotal != null) {
				tvTotal.setText("0");
				noMissedClasses.setVisibility(View.VISIBLE);
				lvSubjects.setVisibility(View.GONE);
			}
		}
		// Page 0 is refreshed only once its init flag is set, and with update false.
		if (missedClassesFragment != null && update) {
			if (missedClassesFragment.pagerFrags[0].init)
				missedClassesFragment.pagerFrags[0].update(context, false);
		}

	}

}
