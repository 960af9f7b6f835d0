package mmi.android.timetable.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import mmi.android.timetable.R;
import mmi.android.timetable.fragment.GradeFragment;

/**
 * Activity to display the {@link mmi.android.timetable.fragment.GradeFragment GradeFragment}; the up arrow closes it.
 */
public class GradeActivity extends MmiActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blank);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.placeholder, new GradeFragment());
		ft.commit();
		setTitle(R.string.grades);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home)
			finish();
		return super.onOptionsItemSelected(item);
	}
}
