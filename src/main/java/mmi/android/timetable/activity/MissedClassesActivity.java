/*
 * Shows the missed classes by placing a MissedClassesFragment into the placeholder of an otherwise
 * blank layout and titling the action bar with the absent-hours string.
 */
package mmi.android.timetable.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import mmi.android.timetable.R;
import mmi.android.timetable.fragment.MissedClassesFragment;

public class MissedClassesActivity extends MmiActivity
{
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blank);
		
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(R.id.placeholder, new MissedClassesFragment());
		transaction.commit();
		getSupportActionBar().setTitle(R.string.hoursAbsent);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The up button closes the screen; every item is still passed on to the superclass.
		if (item.getItemId() == android.R.id.home)
			finish();
		return super.onOptionsItemSelected(item);
	}
}
