package mmi.android.timetable.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the unexcused and excused pages: fills the page once its view exists.
 */
public class BasedNotTotalMissedClassesFragment extends BaseMissedClassesFragment
{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View v = super.onCreateView(inflater, container, savedInstanceState);

		// Runs with update false so creating this page does not force refreshes of the other
		// pages.
		update(getActivity(), false);

		// From here on, sibling pages may call update on this page.
		init = true;

		return v;
	}
}
