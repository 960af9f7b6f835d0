package mmi.android.timetable.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import mmi.android.timetable.R;
import mmi.android.timetable.fragment.TimetableFragment;

/**
 * Activity to display the {@link mmi.android.timetable.fragment.TimetableFragment TimetableFragment}
 */
public class TimetableActivity extends MmiActivity {
	/** Whether the timetable is being edited; read by the fragment when it builds its view. */
	public static boolean editMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blank);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.placeholder, new TimetableFragment());
		ft.commit();
		setTitle(R.string.timetable);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home)
			this.onBackPressed();
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Opens this screen anew. The new instance is created after the caller returns, so a change of
	 * editMode made right after this call is seen by the new fragment.
	 */
	public void restart() {
		finish();
		startActivity(getIntent());
	}
}
