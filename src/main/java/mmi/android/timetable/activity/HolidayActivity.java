package mmi.android.timetable.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import mmi.android.timetable.R;
import mmi.android.timetable.fragment.HolidayFragment;

/**
 * Activity to display the {@link mmi.android.timetable.fragment.HolidayFragment HolidayFragment}; the up arrow closes it.
 */
public class HolidayActivity extends MmiActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blank);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.placeholder, new HolidayFragment());
		ft.commit();
		setTitle(R.string.holidays);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home)
			finish();
		return super.onOptionsItemSelected(item);
	}
}
