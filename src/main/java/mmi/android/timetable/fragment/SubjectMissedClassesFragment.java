/*
 * Shows one subject's missed classes as three pager pages: all, unexcused and excused.
 * onCreateView takes the subject from the application object's subject list at its stored subject
 * position. set() builds the pages and gives each of them this fragment and that subject. When a
 * started activity returns RESULT_OK, update() refreshes every page that has already drawn itself.
 */
package mmi.android.timetable.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;

import java.util.Vector;

import mmi.android.timetable.R;
import mmi.android.timetable.activity.Stundenplan;
import mmi.android.timetable.adapter.MissedClassAdapter;
import mmi.android.timetable.object.AutoResizeTextView;
import mmi.android.timetable.object.MissedClass;
import mmi.android.timetable.object.Subject;

public class SubjectMissedClassesFragment extends MissedClassesFragment implements OnItemClickListener, OnItemLongClickListener
{
	private Stundenplan stundenplan;
	private Subject subject;
	private ListView lv;

	private Vector<MissedClass> vmc;
	private MissedClassAdapter adapter;

	private Context context;

	private AutoResizeTextView tvTotal;
	private AutoResizeTextView tvWithoutExcuse;
	private AutoResizeTextView tvExcused;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The application object must be a Stundenplan, or this cast throws a ClassCastException.
		stundenplan = (Stundenplan) getActivity().getApplicationContext();

		// The subject is read before delegating, so it is already assigned when set() hands it to
		// the pages. A stored position outside the subject list makes Vector.get throw.
		subject = stundenplan.getSubjects().get(stundenplan.getSubjectPosition());

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void set()
	{
		// The titles follow the same order as the pages in pagerFrags.
		final String[] titles = new String[] { getString(R.string.all), getString(R.string.unexcused), getString(R.string.excused) };

		// The indices are fixed: TotalMissedClassesFragment refreshes pagerFrags[1] and [2], and
		// UnexcusedMissedClassesFragment refreshes pagerFrags[0], so reordering these pages breaks
		// their cross-updates.
		pagerFrags = new BaseMissedClassesFragment[3];

		pagerFrags[0] = new TotalMissedClassesFragment();
		pagerFrags[0].setMissedClassesFragment(this);
		pagerFrags[0].setSubject(subject);

		pagerFrags[1] = new UnexcusedMissedClassesFragment();
		pagerFrags[1].setMissedClassesFragment(this);
		pagerFrags[1].setSubject(subject);

		pagerFrags[2] = new ExcusedMissedClassesFragment();
		pagerFrags[2].setMissedClassesFragment(this);
		pagerFrags[2].setSubject(subject);

		super.set(pagerFrags, titles);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id)
	{

		// Returning true marks the long click as handled, so Android does not also treat it as a
		// normal click.
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Other result codes, such as a cancelled activity, leave the pages as they are.
		if (resultCode == Activity.RESULT_OK)
		{
			update();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		onItemLongClick(adapterView, view, position, id);
	}

	@Override
	public void onUpdate()
	{

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:
			// The activity is finished, and the event is still passed on to super afterwards.
			getActivity().finish();
			break;

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void setPagerIndex(int index)
	{
		super.setPagerIndex(index);

	}

	@Override
	public void update()
	{
		for (BaseMissedClassesFragment f : pagerFrags)
		{
			// Pages that have not set init yet are skipped; a TotalMissedClassesFragment sets it
			// after its first draw. Passing false keeps each page from cascading to its siblings,
			// because this loop already reaches all of them.
			if (f.init)
				f.update(getActivity(), false);
		}
	}

}
