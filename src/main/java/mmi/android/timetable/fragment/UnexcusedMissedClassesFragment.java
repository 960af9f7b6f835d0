/*
 * Page that counts and lists only unexcused missed classes, using the same category and subject
 * filter rules as the total page. With no subject it lists subjects that have unexcused classes,
 * otherwise that subject's unexcused classes. Only the total count view is written. With update
 * set to true it refreshes page 0, whose unexcused figure depends on the same data.
 */
package mmi.android.timetable.fragment;

import android.content.Context;
import android.view.View;

import mmi.android.timetable.adapter.MissedClassAdapter;
import mmi.android.timetable.adapter.SubjectWithMissedClassesAdapter;
import mmi.android.timetable.object.MissedClass;

public class UnexcusedMissedClassesFragment extends BasedNotTotalMissedClassesFragment
{

	@Override
	public void update(final Context context, boolean update)
	{
		int total;

		// For example, a category titled "" with no subject calls
		// getUnexcusedAmountForCategory(null).
		if (category == null)
			if (subject == null)
				total = MissedClass.getClassesWithoutExcuse();
			else
				total = MissedClass.getWithoutExcusedAmount(subject);
		else
			if (category.getTitle().length() == 0)
				if (subject == null)
					total = MissedClass.getUnexcusedAmountForCategory(null);
				else
					total = MissedClass.getTotalUnexcusedMissedClassesForCategoryAndSubject(null, subject);
			else
				if (subject == null)
					total = MissedClass.getUnexcusedAmountForCategory(category);
				else
					total = MissedClass.getTotalUnexcusedMissedClassesForCategoryAndSubject(category, subject);

		// A total of zero or less shows the empty state instead.
		if (total > 0)
		{
			if (tvTotal != null)
				tvTotal.setText(Integer.toString(total));

			if (subject == null)
			{
				subjects = category == null ? MissedClass.getSubjectsWithUnexcusedMissedClasses() : MissedClass.getSubjectsWithUnexcusedMissedClassesForCategory(category);

				// Passes UNEXCUSED to the adapter where the total page passes ALL.
				adapter = new SubjectWithMissedClassesAdapter(context, subjects, category, SubjectWithMissedClassesAdapter.UNEXCUSED);
			}
			else
			{
				// getUnexcusedMissedClassForCategoryAndSubject takes the subject first and the
				// category second, which is the reverse of the order of the count queries above.
				if (category == null)
					vmc = MissedClass.getUnexcusedMissedClassesForSubject(subject);
				else
					if (category.getTitle().length() == 0)
						vmc = MissedClass.getUnexcusedMissedClassForCategoryAndSubject(subject, null);
					else
						vmc = MissedClass.getUnexcusedMissedClassForCategoryAndSubject(subject, category);

				adapter = new MissedClassAdapter(context, vmc);
			}

			if (lvSubjects != null)
			{
				lvSubjects.setAdapter(adapter);
				lvSubjects.setVisibility(View.VISIBLE);
				noMissedClasses.setVisibility(View.GONE);
			}
		}
		else if (tvTotal != null)
		{
			// With nothing to show, the count reads 0 and the empty-state view replaces the list,
			// once this page's view exists.
			tvTotal.setText("0");

			noMissedClasses.setVisibility(View.VISIBLE);
			lvSubjects.setVisibility(View.GONE);
		}

		// Page 0 is refreshed with false, so it does not refresh this page again.
		if (missedClassesFragment != null && update && missedClassesFragment.pagerFrags[0].init)
			missedClassesFragment.pagerFrags[0].update(context, false);
	}

}
