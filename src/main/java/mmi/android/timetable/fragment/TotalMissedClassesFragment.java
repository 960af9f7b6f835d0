/*
 * Page that counts all missed classes, together with their excused and unexcused parts, and lists
 * them. The filter comes from category and subject: a null category applies no category filter,
 * and a category with an empty title is queried as null. A null subject lists subjects, while a
 * set subject lists that subject's classes. With update set to true, update() also refreshes the
 * sibling pages 1 and 2.
 */
package mmi.android.timetable.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mmi.android.timetable.adapter.MissedClassAdapter;
import mmi.android.timetable.adapter.SubjectWithMissedClassesAdapter;
import mmi.android.timetable.object.MissedClass;

public class TotalMissedClassesFragment extends BaseMissedClassesFragment
{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View v = super.onCreateView(inflater, container, savedInstanceState);

		// The first draw uses the activity as context, and it must run after super has built the
		// views so that the null checks below find them.
		update(getActivity(), false);

		// Setting init lets the parent fragment and the sibling pages refresh this page from now
		// on.
		init = true;

		return v;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == Activity.RESULT_OK)
		{
			// The parent refreshes every initialized page, this one included.
			missedClassesFragment.update();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void update(final Context context, boolean update)
	{
		int total;

		// Choose the count query. For example, a category titled "" with subject S calls
		// getTotalMissedClassesForCategoryAndSubject(null, S), while a null category with no
		// subject calls getTotalMissedClasses().
		if (category == null)
			if (subject == null)
				total = MissedClass.getTotalMissedClasses();
			else
				total = MissedClass.getTotalAmount(subject);
		else
			if (category.getTitle().length() == 0)
				if (subject == null)
					total = MissedClass.getTotalMissedClassesForCategory(null);
				else
					total = MissedClass.getTotalMissedClassesForCategoryAndSubject(null, subject);
			else
				if (subject == null)
					total = MissedClass.getTotalMissedClassesForCategory(category);
				else
					total = MissedClass.getTotalMissedClassesForCategoryAndSubject(category, subject);

		// A total of zero or less goes to the empty-state branch below.
		if (total > 0)
		{
			// tvTotal is null until this page's view exists, so update() can safely run before
			// then.
			if (tvTotal != null)
				tvTotal.setText(Integer.toString(total));

			int excused, unexcused;

			if (category == null)
			{
				if (subject == null)
					excused = MissedClass.getExcusedClasses();
				else
					excused = MissedClass.getExcusedAmount(subject);

				if (subject == null)
					unexcused = MissedClass.getClassesWithoutExcuse();
				else
					unexcused = MissedClass.getWithoutExcusedAmount(subject);
			}
			else
				if (category.getTitle().length() == 0)
				{
					if (subject == null)
						excused = MissedClass.getTotalExcusedMissedClassesForCategory(null);
					else
						excused = MissedClass.getTotalExcusedMissedClassesForCategoryAndSubject(null, subject);

					if (subject == null)
						unexcused = MissedClass.getTotalUnexcusedMissedClassesForCategory(null);
					else
						unexcused = MissedClass.getTotalUnexcusedMissedClassesForCategoryAndSubject(null, subject);
				}
				else
				{
					if (subject == null)
						excused = MissedClass.getTotalExcusedMissedClassesForCategory(category);
					else
						excused = MissedClass.getTotalExcusedMissedClassesForCategoryAndSubject(category, subject);

					if (subject == null)
						unexcused = MissedClass.getTotalUnexcusedMissedClassesForCategory(category);
					else
						unexcused = MissedClass.getTotalUnexcusedMissedClassesForCategoryAndSubject(category, subject);
				}
			// tvWithoutExcuse is written under the same check, so the two views are expected to
			// exist together.
			if (tvExcused != null)
			{
				tvExcused.setText(Integer.toString(excused));
				tvWithoutExcuse.setText(Integer.toString(unexcused));
			}

			// This subject list skips the empty-title mapping and passes the category as it is.
			subjects = category == null ? MissedClass.getSubjectsWithMissedClasses() : MissedClass.getSubjectsWithMissedClassesForCategory(category);

			// Without a subject the list shows subjects, passing ALL to the adapter. With a subject
			// it shows that subject's single missed classes.
			if (subject == null)
				adapter = new SubjectWithMissedClassesAdapter(context, subjects, category, SubjectWithMissedClassesAdapter.ALL);
			else
			{
				// Pick the classes with the same three-way category mapping as the counts.
				if (category == null)
					vmc = MissedClass.getMissedClassesForSubject(subject);
				else
					if (category.getTitle().length() == 0)
						vmc = MissedClass.getMissedClassesForCategoryAndSubject(null, subject);
					else
						vmc = MissedClass.getMissedClassesForCategoryAndSubject(category, subject);
				adapter = new MissedClassAdapter(context, vmc);
			}

			if (lvSubjects != null)
			{
				lvSubjects.setAdapter(adapter);
				lvSubjects.setVisibility(View.VISIBLE);
				noMissedClasses.setVisibility(View.GONE);
			}
		}
		else if (lvSubjects != null)
		{
			// Like the list above, the views are set only once this page's view exists.
			lvSubjects.setVisibility(View.GONE);
			noMissedClasses.setVisibility(View.VISIBLE);
			// The counts are reset to 0 so that figures from an earlier total do not remain.
			tvExcused.setText("0");
			tvWithoutExcuse.setText("0");
			tvTotal.setText("0");
		}

		// Pages 1 and 2 are refreshed with false, so they do not call back into this page and
		// start an update loop.
		if (missedClassesFragment != null && update)
		{
			if (missedClassesFragment.pagerFrags[1].init)
				missedClassesFragment.pagerFrags[1].update(context, false);
			if (missedClassesFragment.pagerFrags[2].init)
				missedClassesFragment.pagerFrags[2].update(context, false);
		}
	}

}
