package mmi.android.timetable.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import mmi.android.timetable.R;
import mmi.android.timetable.fragment.HomeworkFragment;

/**
 * Activity to display the {@link mmi.android.timetable.fragment.HomeworkFragment HomeworkFragment}; the up arrow closes it.
 */
public class HomeworkActivity extends MmiActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blank);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.placeholder, new HomeworkFragment());
		ft.commit();
		setTitle(R.string.homeworkMultiple);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home)
			finish();
		return super.onOptionsItemSelected(item);
	}
}
